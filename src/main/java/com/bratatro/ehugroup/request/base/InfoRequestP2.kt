/*
 * Base for detail requests with two arguments; createRequest() runs again on every request(), so
 * new p1 or p2 values apply to the next call.
 */
package com.bratatro.ehugroup.request.base

import com.bratatro.ehugroup.repository.Detailing
import com.bratatro.ehugroup.repository.NetworkState

import io.reactivex.Observable

abstract class InfoRequestP2<R, P1, P2>(var p1: P1?, var p2: P2?) : InfoRequest<R>() {

    override fun request(): Detailing<R> {
        networkState.postValue(NetworkState.LOADING)
        mapRequest(createRequest())
        return detailing
    }

    abstract fun createRequest(): Observable<R>
}
