package com.bratatro.ehugroup.request

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * 详情数据
 * @param T
 * @property data MutableLiveData<T> 数据对象
 * @property loadStatus LiveData<LoadStatus> 请求状态监听
 * @property retry Function0<Unit> 错误重试回调
 */
data class Detailing<T>(
    val data: MutableLiveData<T>,
    val loadStatus: LiveData<LoadStatus>,
    val retry: () -> Unit//错误重试
)
