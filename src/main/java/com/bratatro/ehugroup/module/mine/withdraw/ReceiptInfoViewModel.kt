/*
 * Drives two independent requests: saving a WXAuth record through the finance repository and
 * uploading an image file through the common repository. Each method posts the repository's
 * Resource into a MutableLiveData, and switchMap views expose its loadStatus and data, following
 * only the most recent request.
 */
package com.bratatro.ehugroup.module.mine.withdraw

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.ehugroup.data.model.finance.WXAuth
import com.bratatro.ehugroup.repository.CommonRepository
import com.bratatro.ehugroup.repository.FinanceRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Result
import java.io.File

class ReceiptInfoViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each repository is obtained lazily, on first use by its request method.
     */
    private val financeRepository by lazy { FinanceRepository.getInstance() }
    private val commonRepository by lazy { CommonRepository.getInstance() }

    val authResult = MutableLiveData<Resource<Result>>()

    val authStatus: LiveData<LoadStatus> = Transformations.switchMap(authResult) { it.loadStatus }
    val auth: LiveData<Result> = Transformations.switchMap(authResult) { it.data }

    fun requestSaveAuth(req: WXAuth) {
        authResult.postValue(financeRepository.requestSaveWXAuth(req))
    }

    val imgUrlResult = MutableLiveData<Resource<List<String>>>()

    val imgUrlStatus: LiveData<LoadStatus> = Transformations.switchMap(imgUrlResult) { it.loadStatus }
    val imgUrl: LiveData<List<String>> = Transformations.switchMap(imgUrlResult) { it.data }

    fun requestUpload(file: File) {
        // The single file is wrapped in a one-element list with the "image" argument, and the
        // result arrives as a list of strings.
        imgUrlResult.postValue(commonRepository.uploadFile("image", arrayListOf(file)))
    }

}
