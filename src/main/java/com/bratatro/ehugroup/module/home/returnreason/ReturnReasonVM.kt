/*
 * Holds two request flows for the return-request screen: uploading photos and submitting the
 * return. Each call posts the repository's Resource into a private MutableLiveData. The public
 * LiveData switchMap onto that Resource's loadStatus and data, so observers always follow the most
 * recent request.
 */
package com.bratatro.ehugroup.module.home.returnreason

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.bratatro.ehugroup.data.model.ReasonCommit
import com.bratatro.ehugroup.repository.CommonRepository
import com.bratatro.ehugroup.repository.GoodsRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Result
import java.io.File

/**
 * @Description    申请退货界面viewmodel
 */
class ReturnReasonVM : ViewModel() {
    private val commonRepo: CommonRepository by lazy { CommonRepository.getInstance() }
    private val goodsRepo = GoodsRepository.getInstance()

    //申请售后的上传图片的结果
    private val uploadResult = MutableLiveData<Resource<List<String>>>()
    /**
     * When a new Resource is posted, switchMap drops the previous one's source, so an earlier
     * upload's status and URLs are no longer delivered.
     */
    val uploadStatus: LiveData<LoadStatus> = Transformations.switchMap(uploadResult) { it.loadStatus }
    val imgUrl: LiveData<List<String>> = Transformations.switchMap(uploadResult) { it.data }

    fun requestUpload(files: List<File>) {
        // postValue lets this be called off the main thread. Files are uploaded under the "image"
        // type.
        uploadResult.postValue(commonRepo.uploadFile("image", files))
    }

    //提交申请售后的结果
    private val agreeResult = MutableLiveData<Resource<Result>>()
    val agree: LiveData<Result> = Transformations.switchMap(agreeResult) { it.data }
    val agreeNetworkState: LiveData<LoadStatus> = Transformations.switchMap(agreeResult) { it.loadStatus }

    fun agreeReturn(orderId: Long, body: ReasonCommit) {
        // This screen always submits with isOneExpress = false.
        agreeResult.postValue(goodsRepo.agreeReturn(orderId, isOneExpress = false, body = body))
    }
}
