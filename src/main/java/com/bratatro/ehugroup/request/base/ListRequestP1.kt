/*
 * Base for list requests with one argument: the subclass turns p1 into an Observable of a list,
 * and request() posts LOADING before mapRequest subscribes.
 */
package com.bratatro.ehugroup.request.base

import com.bratatro.ehugroup.repository.Listing
import com.bratatro.ehugroup.repository.NetworkState

import io.reactivex.Observable

abstract class ListRequestP1<R, P1>(var p1: P1?) : ListRequest<R>() {

    override fun request(): Listing<R> {
        networkState.postValue(NetworkState.LOADING)
        mapRequest(createRequest())
        return listing
    }

    abstract fun createRequest(): Observable<List<R>>
}
