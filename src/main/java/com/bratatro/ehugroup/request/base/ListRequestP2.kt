/*
 * Base for list requests with two arguments; createRequest() is rebuilt on every request(), so
 * updated p1 or p2 values shape the next load.
 */
package com.bratatro.ehugroup.request.base

import com.bratatro.ehugroup.repository.Listing
import com.bratatro.ehugroup.repository.NetworkState

import io.reactivex.Observable

abstract class ListRequestP2<R, P1, P2>(var p1: P1?, var p2: P2?) : ListRequest<R>() {

    override fun request(): Listing<R> {
        networkState.postValue(NetworkState.LOADING)
        mapRequest(createRequest())
        return listing
    }

    abstract fun createRequest(): Observable<List<R>>
}
