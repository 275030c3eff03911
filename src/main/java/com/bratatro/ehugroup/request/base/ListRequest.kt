/*
 * Loads a paged list from a Retrofit call and publishes each page, the load status and a refresh
 * or load-more outcome as LiveData. pageNo is the shared state: request writes it into the call's
 * arguments, runs the call on an IO coroutine, then advances it after a page arrives. listing's
 * refresh action resets to page 1 before requesting, while its load-more action requests the
 * current page.
 */
package com.bratatro.ehugroup.request.base

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ReflectUtils
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Status
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.HttpException

open class ListRequest<R>(call: Call<List<R>>) {

    /**
     * Page 1 marks the next result as a refresh.
     */
    var pageNo = 1

    private var call = call

    val loadStatus = MutableLiveData<LoadStatus>()

    internal val refreshState = MutableLiveData<Status>()

    internal val resultLiveData = MutableLiveData<List<R>>()

    val listing = Resource(resultLiveData, loadStatus, refreshState, {
        resetRefresh()
        request()
    }, {
        request()
    })

    open fun request(): Resource<List<R>> {
        loadStatus.postValue(LoadStatus.LOADING)

        try {
            // Reaches into Retrofit's call fields to overwrite the argument of the parameter named
            // pageNo. If a field is missing or no parameter has that name (indexOfFirst gives -1,
            // so the write throws), the failure is logged and the call runs with its earlier
            // arguments.
            val retrofitCall = ReflectUtils.reflect(call).field("delegate").get<Any>()

            if (retrofitCall != null) {
                val requestFactory = ReflectUtils.reflect(retrofitCall).field("requestFactory").get<Any>()
                val args = ReflectUtils.reflect(retrofitCall).field("args").get<Any>() as Array<Any>
                val parameterHandlers = ReflectUtils.reflect(requestFactory).field("parameterHandlers").get<Any>() as Array<Any>
                // 使用原有的对象替换对象中的值
                val replaceIndex = parameterHandlers.indexOfFirst { "pageNo" == ReflectUtils.reflect(it).field("name").get<Any>() }
                args[replaceIndex] = pageNo
            }

        } catch (e: Exception) {
            LogUtils.e("Replace Failed: ", e)
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {

                // Any repeat request runs a clone, since a Retrofit call executes only once.
                val callTmp = if (call.isExecuted) call.clone() else call
                val listResponse = callTmp.execute()
                // A non-2xx response goes to the catch below, so it is reported as a failure.
                if (!listResponse.isSuccessful) throw HttpException(listResponse)

                withContext(Dispatchers.Main) {
                    val body = listResponse.body()
                    if (isPageRefresh()) {
                        refreshState.postValue(Status.REFRESH_SUCCESS)
                    } else {
                        // An empty later page means the list has ended; a null body still counts
                        // as LOAD_MORE_SUCCESS.
                        refreshState.postValue(if (body != null && body.isEmpty()) Status.LOAD_MORE_END else Status.LOAD_MORE_SUCCESS)
                    }

                    loadStatus.postValue(LoadStatus.LOADED)
                    // Checked before the increment, so states describe the page just loaded. E.g.
                    // pageNo 1 with 10 items posts REFRESH_SUCCESS and moves to 2; pageNo 2 with
                    // an empty list posts LOAD_MORE_END and stays at 2.
                    if (!body.isNullOrEmpty() || isPageRefresh()) {
                        updatePageStatus()
                    }

                    resultLiveData.postValue(body)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    if (isPageRefresh()) {
                        // A failure leaves pageNo unchanged, so the next load-more retries the
                        // same page.
                        refreshState.postValue(Status.REFRESH_FAILED)
                    } else {
                        refreshState.postValue(Status.LOAD_MORE_FAILED)
                    }

                    loadStatus.postValue(LoadStatus.error(e))
                }
            }
        }
        return listing
    }

    private fun resetRefresh() {
        pageNo = 1
    }

    internal fun isPageRefresh() = pageNo == 1

    internal fun updatePageStatus() {
        pageNo++
    }
}
