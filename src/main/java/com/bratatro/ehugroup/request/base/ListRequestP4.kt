/*
 * Base for list requests with four arguments. The mutable p1 to p4 are read only inside
 * createRequest(), which runs anew on each request() call.
 */
package com.bratatro.ehugroup.request.base

import com.bratatro.ehugroup.repository.Listing
import com.bratatro.ehugroup.repository.NetworkState

import io.reactivex.Observable

abstract class ListRequestP4<R, P1, P2, P3, P4>(var p1: P1?, var p2: P2?, var p3: P3?, var p4: P4?) : ListRequest<R>() {

    override fun request(): Listing<R> {
        networkState.postValue(NetworkState.LOADING)
        mapRequest(createRequest())
        return listing
    }

    abstract fun createRequest(): Observable<List<R>>
}
