/*
 * Holds the outcome of adding a sub-account. addSubAccount posts the repository's Resource, and
 * two derived streams expose its load status and data separately to the activity.
 */
package com.bratatro.ehugroup.module.mine.subaccount

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.ehugroup.repository.MerchantRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Result

class AddSubAccountViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val repository by lazy {
        MerchantRepository.getInstance()
    }

    val addResult = MutableLiveData<Resource<Result>>()

    /**
     * switchMap re-points both streams at the LiveData inside each newly posted Resource, so only
     * the latest request drives the UI.
     */
    val addStatus: LiveData<LoadStatus> = Transformations.switchMap(addResult) { it.loadStatus }
    val add: LiveData<Result> = Transformations.switchMap(addResult) { it.data }

    fun addSubAccount(phone: String, password: String) {
        addResult.postValue(repository.addSubAccount(phone, password))
    }
}
