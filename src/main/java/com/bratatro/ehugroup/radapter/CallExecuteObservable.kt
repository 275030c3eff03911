/*
 * Runs the call synchronously on the subscribing thread. It gives the observer a CallDisposable
 * first, then emits the Response and completes unless disposed in between, and routes failures to
 * onError or to the global handler.
 */
package com.bratatro.ehugroup.radapter

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.Call
import retrofit2.Response

/**
 * Runs a clone of originalCall on subscription and emits its Response. originalCall stays readable
 * so ResourceRequest can rebuild the call with another page.
 */
class CallExecuteObservable<T>(val originalCall: Call<T>) : Observable<Response<T>>() {

    override fun subscribeActual(observer: Observer<in Response<T>>) {
        // A Call executes only once, so cloning lets this observable be subscribed again, for
        // example on retry.
        val call = originalCall.clone()
        val disposable = CallDisposable(call)
        observer.onSubscribe(disposable)
        // The observer may dispose inside onSubscribe, and then the request is never sent.
        if (disposable.isDisposed) return
        var terminated = false
        try {
            // This blocks until the reply arrives. A non-2xx status still arrives as a Response;
            // I/O failure and cancellation throw.
            val response = call.execute()
            if (!disposable.isDisposed) observer.onNext(response)
            if (!disposable.isDisposed) {
                terminated = true
                observer.onComplete()
            }
        } catch (t: Throwable) {
            Exceptions.throwIfFatal(t)
            // An exception thrown out of onComplete comes after termination, so it cannot go to
            // onError.
            if (terminated) {
                RxJavaPlugins.onError(t)
            } else if (!disposable.isDisposed) {
                try {
                    observer.onError(t)
                } catch (inner: Throwable) {
                    Exceptions.throwIfFatal(inner)
                    RxJavaPlugins.onError(CompositeException(t, inner))
                }
            }
        }
    }

    private class CallDisposable(private val call: Call<*>) : Disposable {
        /**
         * Volatile because dispose can run on another thread while execute blocks this one.
         */
        @Volatile
        private var disposed = false

        override fun dispose() {
            disposed = true
            call.cancel()
        }

        override fun isDisposed() = disposed
    }
}
