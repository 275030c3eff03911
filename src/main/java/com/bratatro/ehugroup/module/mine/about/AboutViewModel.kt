/*
 * Turns each repository agreement request into LiveData for the about screen. requestAgreement
 * posts the request's Resource, and two switchMaps expose that Resource's load status and data
 * separately.
 */
package com.bratatro.ehugroup.module.mine.about

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.bratatro.ehugroup.data.model.Agreement
import com.bratatro.ehugroup.repository.CommonRepository
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.repository.NetworkState

class AboutViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The repository is fetched lazily, on the first request.
     */
    private val repository by lazy { CommonRepository.getInstance() }
    val agreementResult = MutableLiveData<Resource<Agreement>>()
    /**
     * switchMap re-points both derived LiveData at each newly posted Resource, so observers
     * follow the latest request only.
     */
    val agreementStatus: LiveData<NetworkState> = Transformations.switchMap(agreementResult) { it.loadStatus }
    val agreement: LiveData<Agreement> = Transformations.switchMap(agreementResult) { it.data }

    fun requestAgreement(type: Int) {
        // postValue may be called from any thread, and if several posts happen before dispatch,
        // only the last one reaches observers.
        agreementResult.postValue(repository.requestAgreement(type))
    }
}
