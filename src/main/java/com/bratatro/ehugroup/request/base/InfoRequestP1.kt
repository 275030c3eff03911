/*
 * Base for detail requests with one argument: the subclass builds its Observable from p1, and
 * request() posts LOADING before handing it to mapRequest.
 */
package com.bratatro.ehugroup.request.base

import com.bratatro.ehugroup.repository.Detailing
import com.bratatro.ehugroup.repository.NetworkState

import io.reactivex.Observable

abstract class InfoRequestP1<R, P1>(var p1: P1?) : InfoRequest<R>() {

    override fun request(): Detailing<R> {
        networkState.postValue(NetworkState.LOADING)
        mapRequest(createRequest())
        return detailing
    }

    abstract fun createRequest(): Observable<R>
}
