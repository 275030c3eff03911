package com.bratatro.ehugroup.request

import androidx.lifecycle.LiveData

/**
 * 数据列表
 * @param T
 * @property pagedList LiveData<List<T>> 分页数据集合
 * @property networkState LiveData<LoadStatus> 请求状态监听
 * @property refreshState LiveData<Status> 下拉刷新状态
 * @property refresh Function0<Unit> 下拉刷新回调
 * @property retry Function0<Unit> 错误重试回调
 * @property loadMore Function0<Unit> 加载更多回调
 */
data class Listing<T>(
    val pagedList: LiveData<List<T>>,
    val networkState: LiveData<LoadStatus>,
    val refreshState: LiveData<Status>,
    val refresh: () -> Unit,
    val retry: () -> Unit = {},//错误重试
    val loadMore: () -> Unit = {}//加载更多
)
