/*
 * Runs one Rx Observable on the io scheduler and exposes its outcome as LiveData. request() posts
 * LOADING and subscribes; the subscriber then posts LOADED plus the emitted value, or an error
 * state. Every call returns the same Detailing, which bundles both LiveData streams.
 */
package com.bratatro.ehugroup.request.base

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData

import com.bratatro.ehugroup.repository.Detailing
import com.bratatro.ehugroup.repository.NetworkState

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InfoRequestNew<R>(private var requestObservable: Observable<R>) {

    val networkState = MutableLiveData<NetworkState>()

    private val results = MutableLiveData<R>()

    /**
     * The lambda passed to Detailing calls request() again, so holders of the Detailing can
     * re-subscribe to the same observable.
     */
    val detailing =
        Detailing(
            results,
            networkState,
            {
                request()
            }
        )

    @SuppressLint("CheckResult")
    fun request(): Detailing<R> {
        networkState.postValue(NetworkState.LOADING)
        mapRequest()
        return detailing
    }

    @SuppressLint("CheckResult")
    fun mapRequest() {

        requestObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // State is posted before the value, and each emission repeats both posts.
                    networkState.postValue(NetworkState.LOADED)
                    results.postValue(it)
                },
                {
                    networkState.postValue(NetworkState.error(it))
                }
            )
    }
}
