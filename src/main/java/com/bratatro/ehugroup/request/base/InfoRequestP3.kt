/*
 * Base for detail requests with three arguments: each request() posts LOADING, builds a fresh
 * Observable from p1 to p3 and returns the shared Detailing.
 */
package com.bratatro.ehugroup.request.base

import com.bratatro.ehugroup.repository.Detailing
import com.bratatro.ehugroup.repository.NetworkState

import io.reactivex.Observable

abstract class InfoRequestP3<R, P1, P2, P3>(var p1: P1?, var p2: P2?, var p3: P3?) : InfoRequest<R>() {

    override fun request(): Detailing<R> {
        networkState.postValue(NetworkState.LOADING)
        mapRequest(createRequest())
        return detailing
    }

    abstract fun createRequest(): Observable<R>
}
