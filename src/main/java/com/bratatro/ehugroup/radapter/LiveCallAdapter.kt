/*
 * Retrofit CallAdapter that executes the call, unwraps the body, optionally subscribes on the
 * given scheduler and hands the Observable to ResourceRequest.
 */
package com.bratatro.ehugroup.radapter

import io.reactivex.Observable
import io.reactivex.Scheduler

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.CallAdapter

class LiveCallAdapter<R>(private val responseType: Type, private val scheduler: Scheduler?) : CallAdapter<R, Any> {

	override fun responseType(): Type {
		return responseType
	}

	@Suppress("UNCHECKED_CAST")
	override fun adapt(call: Call<R>): Any {
		var observable: Observable<*> = BodyObservable<R>(CallExecuteObservable<R>(call))
		scheduler?.run {
			observable = observable.subscribeOn(scheduler)
		}
		// request() starts the network call inside adapt and returns its Resource.
		return ResourceRequest(observable as Observable<List<R>>).request()
	}
}
