/*
 * Base for detail requests with four arguments. Since p1 to p4 are mutable and read only in
 * createRequest(), changes take effect on the next request() call.
 */
package com.bratatro.ehugroup.request.base

import com.bratatro.ehugroup.repository.Detailing
import com.bratatro.ehugroup.repository.NetworkState

import io.reactivex.Observable

abstract class InfoRequestP4<R, P1, P2, P3, P4>(var p1: P1?, var p2: P2?, var p3: P3?, var p4: P4?) : InfoRequest<R>() {

    override fun request(): Detailing<R> {
        networkState.postValue(NetworkState.LOADING)
        mapRequest(createRequest())
        return detailing
    }

    abstract fun createRequest(): Observable<R>
}
