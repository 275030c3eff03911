/*
 * Base for list requests with three arguments: request() posts LOADING, builds a new list
 * Observable from p1 to p3 and returns the same Listing.
 */
package com.bratatro.ehugroup.request.base

import com.bratatro.ehugroup.repository.Listing
import com.bratatro.ehugroup.repository.NetworkState

import io.reactivex.Observable

abstract class ListRequestP3<R, P1, P2, P3>(var p1: P1?, var p2: P2?, var p3: P3?) : ListRequest<R>() {

    override fun request(): Listing<R> {
        networkState.postValue(NetworkState.LOADING)
        mapRequest(createRequest())
        return listing
    }

    abstract fun createRequest(): Observable<List<R>>
}
