/*
 * Base for list requests with five arguments: each request() posts LOADING, asks the subclass for
 * a fresh list Observable built from p1 to p5, and returns the shared Listing.
 */
package com.bratatro.ehugroup.request.base

import com.bratatro.ehugroup.repository.Listing
import com.bratatro.ehugroup.repository.NetworkState

import io.reactivex.Observable

abstract class ListRequestP5<R, P1, P2, P3, P4, P5>(
    var p1: P1?,
    var p2: P2?,
    var p3: P3?,
    var p4: P4?,
    var p5: P5?
) : ListRequest<R>() {

    override fun request(): Listing<R> {
        networkState.postValue(NetworkState.LOADING)
        mapRequest(createRequest())
        return listing
    }

    abstract fun createRequest(): Observable<List<R>>
}
