/*
 * Runs one Retrofit call for a single result and exposes it through LiveData. request posts
 * LOADING, executes the subclass's call on an IO coroutine, then posts LOADED with the body or an
 * error status. detailing bundles both LiveData with a refresh action that repeats request.
 */
package com.bratatro.ehugroup.request.base

import androidx.lifecycle.MutableLiveData
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.HttpException

abstract class InfoRequestAbs<R> {

    abstract fun getRequestCall(): Call<R>

    val loadStatus = MutableLiveData<LoadStatus>()

    internal val resultLiveData = MutableLiveData<R>()

    val detailing = Resource(resultLiveData, loadStatus, refresh = {
        request()
    })

    fun request(): Resource<R> {
        loadStatus.postValue(LoadStatus.LOADING)

        val call = getRequestCall()

        CoroutineScope(Dispatchers.IO).launch {
            try {

                // A Retrofit call can be executed only once, so a repeat request runs a clone
                // instead.
                val callTmp = if (call.isExecuted) call.clone() else call
                val tResponse = callTmp.execute()

                withContext(Dispatchers.Main) {

                    if (tResponse.isSuccessful) {
                        loadStatus.postValue(LoadStatus.LOADED)
                        resultLiveData.postValue(tResponse.body())
                    } else {
                        // Thrown inside the Main block, this leaves withContext and lands in the
                        // catch below, which posts it as an error status.
                        throw HttpException(tResponse)
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    loadStatus.postValue(LoadStatus.error(e))
                }
            }
        }
        return detailing
    }

}
