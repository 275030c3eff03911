/*
 * Pages a Retrofit list endpoint by reusing one Call and, before each run, writing the current
 * pageId into its stored arguments through reflection. The call executes on an IO coroutine, and
 * the results, load status and refresh or load-more outcome are posted to the LiveData bundled in
 * listing. Whether a run counts as a refresh depends only on pageId being null. After a successful
 * page, updatePageStatus moves pageId into lastPage and lets updatePageId derive the next pageId
 * from the last item.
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

open class ListRequest2<R>(call: Call<List<R>>) {
    var pageId: Long? = null
    var lastPage: Long? = 1

    /**
     * This call is reused across pages; request() rewrites its pageId argument instead of building
     * a new call.
     */
    private var call: Call<List<R>> = call

    //加载状态
    val loadStatus = MutableLiveData<LoadStatus>()

    //刷新状态
    private val refreshState = MutableLiveData<Status>()

    private val resultLiveData = MutableLiveData<List<R>>()

    /**
     * Refresh clears pageId first so the run counts as a refresh, while loadMore keeps the pageId
     * set by the previous page.
     */
    val listing = Resource<List<R>>(
        data = resultLiveData,
        loadStatus,
        refreshState = refreshState,
        refresh = {
            resetRefresh()
            request()
        },
        loadMore = {
            request()
        },
    )

    open fun request(): Resource<List<R>> {
        loadStatus.postValue(LoadStatus.LOADING)
        //核心Code:替换Retrofit中的参数值（将最后一页的id加进去）
        try {
            val delegate: Any? = ReflectUtils.reflect(call).field("delegate").get()
            if (delegate != null) {
                val requestFactory: Any = ReflectUtils.reflect(delegate).field("requestFactory").get()
                val args = ReflectUtils.reflect(delegate).field("args").get() as Array<Any?>
                val handlers = ReflectUtils.reflect(requestFactory).field("parameterHandlers").get() as Array<Any>
                // If no parameter is named pageId, index is -1 and the assignment throws; the
                // catch only logs it, so the call runs with its old arguments.
                val index = handlers.indexOfFirst { //索引，根据自己API进行获取
                    "pageId" == ReflectUtils.reflect(it).field("name").get<Any?>()
                }
                args[index] = pageId
            }
        } catch (e: Exception) {
            LogUtils.e("Replace Failed: ", e)
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A Retrofit Call can execute only once, so every run after the first uses a
                // clone.
                val response = (if (call.isExecuted) call.clone() else call).execute()
                // A non-2xx response goes to the catch below, so it is reported as a failure.
                if (!response.isSuccessful) throw HttpException(response)
                withContext(Dispatchers.Main) {
                    //最后的body就是请求到的数据
                    val body = response.body()
                    //存储pageId和lastPage
                    if (isPageRefresh()) {
                        refreshState.postValue(Status.REFRESH_SUCCESS)
                    } else {
                        refreshState.postValue(if (body?.isEmpty() == true) Status.LOAD_MORE_END else Status.LOAD_MORE_SUCCESS) //根据list的长度来判断是否加载完了（跟Api有关）
                    }
                    loadStatus.postValue(LoadStatus.LOADED)
                    // An empty load-more page leaves pageId and lastPage unchanged. A refresh
                    // always updates them, e.g. a refresh returning [a, b] sets lastPage to null
                    // and passes b to updatePageId.
                    if (!(body.isNullOrEmpty()) || isPageRefresh()) {
                        updatePageStatus(body.orEmpty())
                    }
                    resultLiveData.postValue(body)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    //更新刷新状态
                    if (isPageRefresh()) {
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

    /*重置*/
    private fun resetRefresh() {
        pageId = null
    }

    //是否是刷新状态，pageId为null时为true
    internal fun isPageRefresh() = pageId == null

    //更新PageId和lastPage，参数为列表
    internal fun updatePageStatus(list: List<R>) {
        //last为倒数第二页
        lastPage = pageId
        //pageId更新为新请求的最后一页（空列表时不变）
        list.lastOrNull()?.let { updatePageId(it) }
    }

    /**
     * This is a hook for subclasses to set pageId from the last item. Left empty, pageId stays
     * null, so every request is treated as a refresh.
     */
    open fun updatePageId(last: R) {}

}
