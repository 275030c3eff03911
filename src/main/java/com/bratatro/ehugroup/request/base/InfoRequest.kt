/*
 * Wraps one Retrofit Call so that it runs off the main thread and reports through LiveData.
 * request() posts LOADING, executes the call on the IO dispatcher, and then posts LOADED with the
 * body, or an error status. detailing bundles both LiveData with a refresh action that just calls
 * request() again.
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
import retrofit2.Response

/**
 * 网络数据请求入口
 *
 */
class InfoRequest<R>(call: Call<R>) {
    internal var call = call
    val loadStatus = MutableLiveData<LoadStatus>()
    internal val resultLiveData = MutableLiveData<R>()
    val detailing: Resource<R> = Resource(
        resultLiveData, loadStatus, refresh = { request() })


    fun request(): Resource<R> {
        loadStatus.postValue(LoadStatus.LOADING)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A Call runs only once, so a repeat request, such as refresh, runs a clone.
                val response: Response<R> = (if (call.isExecuted) call.clone() else call).execute()
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        loadStatus.postValue(LoadStatus.LOADED)
                        resultLiveData.postValue(response.body())
                    } else {
                        // This throw happens inside withContext, so the catch below also handles
                        // it, and non-2xx responses and network failures both end as
                        // LoadStatus.error.
                        throw HttpException(response)
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    loadStatus.postValue(LoadStatus.error(e))
                }
            }
        }
        // Returned at once, before the call finishes; the result arrives later through its
        // LiveData.
        return detailing
    }
}
