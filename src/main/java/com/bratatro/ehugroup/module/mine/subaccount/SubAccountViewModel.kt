/*
 * Runs three sub-account operations (update, delete and list) as parallel pipelines. Each method
 * posts the Resource returned by the repository into its MutableLiveData. Two switchMap views then
 * unwrap that Resource into its loadStatus and data LiveData, and each new request replaces the
 * source they follow.
 */
package com.bratatro.ehugroup.module.mine.subaccount

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.ehugroup.data.model.SubAccount
import com.bratatro.ehugroup.repository.MerchantRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Result

class SubAccountViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created on first access rather than when the view model is built.
     */
    private val repository by lazy { MerchantRepository.getInstance() }

    val updateResult = MutableLiveData<Resource<Result>>()

    /**
     * When a new Resource is posted, switchMap stops forwarding the old one's status, so observers
     * see only the latest update's progress.
     */
    val updateStatus: LiveData<LoadStatus> = Transformations.switchMap(updateResult) { it.loadStatus }
    val update: LiveData<Result> = Transformations.switchMap(updateResult) { it.data }

    fun updateSubAccount(uid: Int, phone: String, password: String) {
        // postValue works from any thread, but two calls before the main thread runs deliver only
        // the second Resource.
        updateResult.postValue(repository.updateSubAccount(uid, phone, password))
    }

    val deleteResult = MutableLiveData<Resource<Result>>()

    val deleteStatus: LiveData<LoadStatus> = Transformations.switchMap(deleteResult) { it.loadStatus }
    val delete: LiveData<Result> = Transformations.switchMap(deleteResult) { it.data }

    fun deleteSubAccount(uid: Int) {
        deleteResult.postValue(repository.deleteSubAccount(uid))
    }

    val listResult = MutableLiveData<Resource<List<SubAccount>>>()

    val listStatus: LiveData<LoadStatus> = Transformations.switchMap(listResult) { it.loadStatus }
    val list: LiveData<List<SubAccount>> = Transformations.switchMap(listResult) { it.data }

    fun querySubAccountList() {
        listResult.postValue(repository.querySubAccountList())
    }

}
