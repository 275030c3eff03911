/*
 * Unwraps CallExecuteObservable's stream of Responses into bodies. BodyObserver forwards the
 * subscription, emits each good body, and turns any other reply into an error. After that it drops
 * upstream's later terminal events through terminated, so the observer gets one terminal event.
 */
package com.bratatro.ehugroup.radapter

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.HttpException
import retrofit2.Response

/**
 * Emits the body of each successful Response of upstream, and an HttpException for any other.
 * upstream stays readable for ResourceRequest.
 */
class BodyObservable<T>(val upstream: Observable<Response<T>>) : Observable<T>() {

    override fun subscribeActual(observer: Observer<in T>) {
        upstream.subscribe(BodyObserver(observer))
    }

    private class BodyObserver<R>(private val observer: Observer<in R>) : Observer<Response<R>> {
        private var terminated = false

        override fun onSubscribe(d: Disposable) = observer.onSubscribe(d)

        override fun onNext(response: Response<R>) {
            val body = response.body()
            // A successful status with a null body also fails; for example, a 204 reply becomes an
            // HttpException with code 204.
            if (response.isSuccessful && body != null) {
                observer.onNext(body)
            } else {
                // This is set before onError so that upstream's following onComplete is dropped.
                terminated = true
                val t = HttpException(response)
                try {
                    observer.onError(t)
                } catch (inner: Throwable) {
                    Exceptions.throwIfFatal(inner)
                    // An onError that throws cannot be reported downstream, so both throwables go
                    // to the global handler.
                    RxJavaPlugins.onError(CompositeException(t, inner))
                }
            }
        }

        override fun onComplete() {
            if (!terminated) observer.onComplete()
        }

        override fun onError(t: Throwable) {
            // An upstream error after termination goes to the global handler instead of a second
            // onError.
            if (!terminated) observer.onError(t) else RxJavaPlugins.onError(t)
        }
    }
}
