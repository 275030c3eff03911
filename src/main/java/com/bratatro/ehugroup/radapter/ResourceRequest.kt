/*
 * Wraps a request Observable into a Resource that exposes the result, the network state and the
 * paging status as LiveData, with refresh and load-more callbacks that both rerun request. Paging
 * is detected by reflection: when the call's service method has a parameter named isPaging, the
 * call is rebuilt before every request with the current pageNo in its pageNo argument. A paged
 * success moves pageNo forward, and a refresh first resets it to 1, or to null when usePageNo is
 * false. Refresh and load-more outcomes are told apart by whether pageNo still holds its starting
 * value.
 */
package com.bratatro.ehugroup.radapter

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData

import com.bratatro.ehugroup.repository.NetworkState
import com.bratatro.ehugroup.repository.Status
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.utilitie.utils.ClassUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Call

/**
 * 请求分页包装
 */
@Suppress("UNCHECKED_CAST")
class ResourceRequest<R>(requestObservable: Observable<R>) {


	/**
	 * Matched against the name of each of the service method's parameter handlers.
	 */
	companion object {

		//检测请求是否是分页
		const val IS_PAGING = "isPaging"
	}

	//请求Observable
	private var requestObservable: Observable<R> = requestObservable
	//是否是分页
	private var isPaging: Boolean = false
	//是否使用pageNo
	var usePageNo: Boolean = true
	//最后一个pageNo
	private var lastPage: Long? = 1
	//当前pageNo
	private var pageNo: Long? = 1

	//网络状态
	val networkState = MutableLiveData<NetworkState>()
	//刷新状态
	private val refreshState = MutableLiveData<Status>()
	//请求结果
	private val resultLiveData = MutableLiveData<R>()
	//资源对象
	val listing: Resource<R> = Resource(resultLiveData, networkState, refreshState, {
		//刷新操作
		resetRefresh()
		// Resetting first puts pageNo 1 into the rebuilt call and makes isPageRefresh report a
		// refresh.
		request()
	}, {
		//加载更多操作
		request()
	})


	/**
	 * 请求接口
	 */
	@SuppressLint("CheckResult")
	fun request(): Resource<R> {
		// postValue lets the state be set from whichever thread calls request.
		networkState.postValue(NetworkState.LOADING)
		resetObservable()
		requestObservable
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({
				if (isPaging) {
					// A body that is not a List gives null here, so it counts as neither empty nor
					// non-empty.
					val list = (it as? List<*>)
					// Example: with usePageNo true, pageNo 1 posts REFRESH_SUCCESS; pageNo 3 with
					// an empty list posts LOAD_MORE_END.
					if (isPageRefresh()) {
						//刷新请求
						refreshState.postValue(Status.REFRESH_SUCCESS)
					} else {
						//等待更多
						refreshState.postValue(if (list?.isEmpty() == true) Status.LOAD_MORE_END else Status.LOAD_MORE_SUCCESS)
					}
					networkState.postValue(NetworkState.LOADED)
					//只有在数据不为空情况下才更新，避免分页最后一页时候出现页码越界
					if (list?.isNotEmpty() == true || isPageRefresh()) updatePage(list)
					resultLiveData.postValue(it)
				} else {
					networkState.postValue(NetworkState.LOADED)
					resultLiveData.postValue(it)
				}
			}, {
				// A failed non-paged request only reports the error through networkState.
				if (isPaging) {
					if (isPageRefresh()) {
						refreshState.postValue(Status.REFRESH_FAILED)
					} else {
						refreshState.postValue(Status.LOAD_MORE_FAILED)
					}
				}
				networkState.postValue(NetworkState.error(it))
			})
		return listing
	}

	/**
	 * 重置请求参数
	 */
	private fun resetObservable() {
		try {
			// Reaches Retrofit's call through BodyObservable.upstream and
			// CallExecuteObservable.originalCall; any other Observable shape returns early and the
			// current request is reused.
			val originalCall = (((requestObservable as? BodyObservable<*>)?.upstream as? CallExecuteObservable<*>)?.originalCall
				?: return)
			val serviceMethod = ClassUtil.getPrivateParameter(originalCall, "serviceMethod")
			val args = ClassUtil.getPrivateParameter(originalCall, "args") as? Array<Any?>
			val parameterHandlers =
				ClassUtil.getPrivateParameter(serviceMethod, "parameterHandlers") as? Array<Any?>
			val pageIndex = parameterHandlers?.indexOfFirst {
				IS_PAGING == ClassUtil.getPrivateParameter(it, "name")
			} ?: -1
			// isPaging only ever becomes true here and is not reset afterwards.
			if (pageIndex != -1) isPaging = true
			if (!isPaging) return
			val pageNoIndex = parameterHandlers?.indexOfFirst {
				"pageNo" == ClassUtil.getPrivateParameter(it, "name")
			} ?: -1
			// If no handler is named pageNo the index is -1, the assignment throws, and the catch
			// keeps the previous Observable.
			args!![pageNoIndex] = pageNo
			// Builds a new call of the same class from the service method and the edited args, so
			// the next execution sends the current pageNo.
			val constructor = originalCall::class.java.getDeclaredConstructor(
				serviceMethod!!::class.java, Array<Any>::class.java
			)
			constructor.isAccessible = true
			val call: Call<R> = constructor.newInstance(serviceMethod, args) as Call<R>
			requestObservable = BodyObservable(CallExecuteObservable<R>(call))
		} catch (e: Exception) {
			//反射失败时沿用原请求
		}
	}

	/**
	 * 重置加载更多状态
	 */
	private fun resetRefresh() {
		// Id-based paging starts from null, which isPageRefresh treats as a refresh.
		pageNo = if (usePageNo) 1 else null
	}

	/**
	 * 更新分页id
	 */
	open fun updatePageId(last: Any?) {

	}

	/**
	 * 是否是刷新数据
	 */
	private fun isPageRefresh(): Boolean = if (usePageNo) {
		//使用pageNo时判断当前pageNo是否为1,是则为刷新
		pageNo == 1L
	} else {
		//使用pageId时，判断当前id是否为起始下标，是则为刷新
		pageNo == null
	}

	/**
	 * Numbered paging just increments; otherwise the current pageNo is stored in lastPage and the
	 * list's last item, or null for an empty list, goes to updatePageId, whose body is empty here.
	 */
	private fun updatePage(list: List<*>?) {
		if (usePageNo && pageNo != null) {
			pageNo = pageNo!! + 1
		} else {
			lastPage = pageNo
			updatePageId(list?.takeIf {
				it.isNotEmpty()
			}?.last())
		}
	}

}
