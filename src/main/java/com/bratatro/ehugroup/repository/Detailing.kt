package com.bratatro.ehugroup.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The other version's single result: data, the request's state (read as networkState) and a retry.
 */
data class Detailing<T>(
    val data: MutableLiveData<T>,
    val networkState: LiveData<NetworkState>,
    val retry: () -> Unit = {}
)
