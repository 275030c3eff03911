/*
 * Pages through a Retrofit list endpoint and exposes the results and progress as LiveData bundled
 * into one Resource. Subclasses supply the call. request() writes the current pageNo by reflection
 * into the call's argument whose handler is named "pageNo", runs the call on an IO coroutine, and
 * then posts refresh state, load status and the page body. pageNo is shared state: refresh resets
 * it to 1, and a successful fetch advances it, so loadMore asks for the following page.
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

abstract class ListRequestAbs<R> {

    /**
     * The service method needs a parameter named "pageNo"; otherwise the index is -1, the
     * assignment throws, and the failure is only logged.
     */
    abstract fun getRequestCall(): Call<List<R>>

    var pageNo: Int = 1

    val loadStatus = MutableLiveData<LoadStatus>()

    internal val refreshState = MutableLiveData<Status>()

    internal val resultLiveData = MutableLiveData<List<R>>()

    val listing = Resource<List<R>>(
        data = resultLiveData,
        loadStatus = loadStatus,
        refreshState = refreshState,
        refresh = {
            // 刷新
            resetRefresh()
            request()
        },
        loadMore = {
            // 加载更多
            request()
        }
    )

    open fun request(): Resource<List<R>> {
        loadStatus.postValue(LoadStatus.LOADING)
        // 修改分页参数
        val call = getRequestCall()
        try {
            // Reads the call's private fields by name; args is the same array the pending call
            // holds, so writing into it changes the request that runs.
            val delegate = ReflectUtils.reflect(call).field("delegate").get<Any?>()
            if (delegate != null) {
                val requestFactory = ReflectUtils.reflect(delegate).field("requestFactory").get<Any?>()
                val args = ReflectUtils.reflect(delegate).field("args").get<Array<Any?>>()
                val parameterHandlers =
                    ReflectUtils.reflect(requestFactory).field("parameterHandlers").get<Array<Any?>>()
                // 找不到pageNo参数时为-1，赋值会抛异常并记录日志
                val i = parameterHandlers.indexOfFirst {
                    "pageNo" == ReflectUtils.reflect(it).field("name").get<Any?>()
                }
                // 把分页参数加入请求参数
                args[i] = pageNo
            }
        } catch (e: Exception) {
            LogUtils.e("Replace Failed: ", e)
        }

        // The scope is created per request and not kept, so this class cannot cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // An executed call cannot run again, so it is cloned; the clone carries the args
                // written above.
                val response = if (call.isExecuted) call.clone().execute() else call.execute()
                // A non-2xx response goes to the catch below, so it is reported as a failure.
                if (!response.isSuccessful) throw HttpException(response)
                withContext(Dispatchers.Main) {
                    val responseBody = response.body()
                    // Checked before updatePageStatus, so this describes the page just fetched:
                    // with pageNo 1 it posts REFRESH_SUCCESS, and pageNo then becomes 2.
                    if (isPageRefresh()) {
                        //第一页请求成功
                        refreshState.postValue(Status.REFRESH_SUCCESS)
                    } else {
                        // A null body counts as success, not end. An empty later page leaves
                        // pageNo unchanged, so another loadMore repeats it.
                        if (responseBody?.isEmpty() == true) {
                            //最后一页请求结束
                            refreshState.postValue(Status.LOAD_MORE_END)
                        } else {
                            //还有后续页，请求成功
                            refreshState.postValue(Status.LOAD_MORE_SUCCESS)
                        }
                    }
                    //本次请求成功
                    loadStatus.postValue(LoadStatus.LOADED)

                    //有结果更新
                    if (responseBody?.isNotEmpty() == true || isPageRefresh()) {
                        //请求成功
                        updatePageStatus()
                    }
                    // A null body is posted as null.
                    resultLiveData.postValue(responseBody)

                }
            } catch (e: Exception) {
                // Non-2xx responses land here too; pageNo is not advanced, so a retry fetches the
                // same page.
                withContext(Dispatchers.Main) {
                    if (isPageRefresh()) {
                        //第一页请求失败
                        refreshState.postValue(Status.REFRESH_FAILED)
                    } else {
                        //还有后续页，请求失败
                        refreshState.postValue(Status.LOAD_MORE_FAILED)
                    }
                    //本次请求结果：失败
                    loadStatus.postValue(LoadStatus.error(e))
                }
            }
        }
        // Returns at once; results arrive later through the LiveData.
        return listing
    }

    /**
     * pageNo重置
     */
    private fun resetRefresh() {
        pageNo = 1
    }

    /**
     * 当前为第一页（刷新）时返回true
     *
     */
    internal fun isPageRefresh(): Boolean {
        return pageNo == 1
    }

    /**
     * 页码加一
     */
    internal fun updatePageStatus() {
        pageNo++
    }
}
