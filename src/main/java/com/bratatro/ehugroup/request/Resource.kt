package com.bratatro.ehugroup.request

import androidx.lifecycle.LiveData

/**
 * 数据资源
 * @param T
 * @property data LiveData<T> 数据对象
 * @property loadStatus LiveData<LoadStatus> 请求状态监听
 * @property refreshState LiveData<Status>? 下拉刷新状态
 * @property refresh Function0<Unit> 下拉刷新回调
 * @property loadMore Function0<Unit> 加载更多回调
 */
data class Resource<T>(
    val data: LiveData<T>,
    val loadStatus: LiveData<LoadStatus>,
    val refreshState: LiveData<Status>? = null,
    val refresh: () -> Unit = {},
    val loadMore: () -> Unit = {}
)
