/*
 * Drives a store profile form: fetching, editing and registering a store, uploading images,
 * loading provinces and sending an SMS code, plus a 60-second resend countdown. Each request
 * method posts the repository's Resource into a private MutableLiveData. Paired switchMap views
 * expose that Resource's status and data LiveData, so observers follow the newest request of each
 * kind. The countdown is a self-reposting Runnable on a Handler that writes its label into
 * countDownLiveData. It is removed when the view model is cleared.
 */
package com.bratatro.ehugroup.module.mine.merchant

import android.app.Application
import android.os.Handler
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.blankj.utilcode.util.Utils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.data.model.Province
import com.bratatro.ehugroup.data.model.Store
import com.bratatro.ehugroup.repository.CommonRepository
import com.bratatro.ehugroup.repository.MerchantRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Result
import java.io.File

/**
 * 商家信息viewModel
 */
class MerchantInfoViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * 验证码倒计时
     */
    private var countDownTime: Int = 0
    /**
     * True from startCountDown until the tick that finds the counter at zero, or until
     * cancelCountDown.
     */
    private var isCountDown: Boolean = false

    /**
     * 仓库
     */
    private val commonRepository: CommonRepository by lazy { CommonRepository.getInstance() }
    private val merchantRepo: MerchantRepository by lazy { MerchantRepository.getInstance() }

    // 修改商家信息
    private val editResult = MutableLiveData<Resource<Result>>()
    /**
     * A newly posted Resource makes switchMap drop the previous one's LiveData, so a late reply to
     * an earlier edit no longer reaches editStatus or edit; every pair below works the same way.
     */
    val editStatus: LiveData<LoadStatus> = Transformations.switchMap(editResult) { it.loadStatus }
    val edit: LiveData<Result> = Transformations.switchMap(editResult) { it.data }

    // 注册商家信息
    private val registerResult = MutableLiveData<Resource<Result>>()
    val registerStatus: LiveData<LoadStatus> = Transformations.switchMap(registerResult) { it.loadStatus }
    val register: LiveData<Result> = Transformations.switchMap(registerResult) { it.data }

    // 图片上传
    private val uploadResult = MutableLiveData<Resource<List<String>>>()
    val uploadStatus: LiveData<LoadStatus> = Transformations.switchMap(uploadResult) { it.loadStatus }
    val upload: LiveData<List<String>> = Transformations.switchMap(uploadResult) { it.data }

    /**
     * 重新提交申请
     */
    private val authResult = MutableLiveData<Resource<Result>>()
    val authStatus: LiveData<LoadStatus> = Transformations.switchMap(authResult) { it.loadStatus }
    val auth: LiveData<Result> = Transformations.switchMap(authResult) { it.data }

    /**
     * 省列表
     */
    private val provinceResult = MutableLiveData<Resource<List<Province>>>()
    val provinceStatus: LiveData<LoadStatus> = Transformations.switchMap(provinceResult) { it.loadStatus }
    val province: LiveData<List<Province>> = Transformations.switchMap(provinceResult) { it.data }

    // 短信验证码
    val verifyCodeResult = MutableLiveData<Resource<Result>>()
    val verifyCodeStatus: LiveData<LoadStatus> = Transformations.switchMap(verifyCodeResult) { it.loadStatus }
    val verifyCode: LiveData<Result> = Transformations.switchMap(verifyCodeResult) { it.data }

    /**
     * 获取
     */
    val infoResult = MutableLiveData<Resource<Store>>()
    val infoStatus: LiveData<LoadStatus> = Transformations.switchMap(infoResult) { it.loadStatus }
    val info: LiveData<Store> = Transformations.switchMap(infoResult) { it.data }


    val countDownLiveData: MutableLiveData<String> = MutableLiveData()
    /**
     * The no-argument Handler binds to the looper of the thread that first reads this lazy
     * property, so the countdown methods must first run on a looper thread.
     */
    private val handler: Handler by lazy { Handler() }
    private val countDown: Runnable = object : Runnable {
        override fun run() {
            // The counter is decremented before posting, so from 60 the first label, shown at
            // once, reads 59; 0 appears after 59 seconds and the reset runs one second later.
            if (countDownTime > 0) {
                --countDownTime
                countDownLiveData.postValue(Utils.getApp().getString(R.string.number_second, countDownTime))
                // Reposting itself keeps the chain alive; removeCallbacks with this same object
                // stops it.
                handler.postDelayed(this, 1000)
            } else {
                isCountDown = false
                countDownLiveData.postValue(Utils.getApp().getString(R.string.get_verification_code))
            }
        }
    }


    /**
     * 获取商户信息
     */
    fun getMerchant(id: Int) {
        // With postValue these methods may be called off the main thread; if two posts land before
        // the main thread runs, only the last Resource is observed.
        infoResult.postValue(merchantRepo.getMerchant(id))
    }

    /**
     * 修改商户信息
     */
    fun editMerchant(info: Store) {
        editResult.postValue(merchantRepo.editMerchant(info))
    }

    /**
     * 注册商户信息
     */
    fun registerMerchant(info: Store) {
        registerResult.postValue(merchantRepo.registerMerchant(info))
    }

    /**
     * 上传图片
     */
    fun requestUpload(files: List<File>) {
        uploadResult.postValue(commonRepository.uploadFile("image", files))
    }

    /**
     * 获取省列表
     */
    fun getProvinceList() {
        provinceResult.postValue(commonRepository.getAllowProvinces())
    }

    /**
     * 发送短信验证码
     */
    fun requestVerifyCode(phone: String) {
        verifyCodeResult.postValue(merchantRepo.sendSms(phone, "9,1"))
    }

    /**
     * 验证码倒计时
     */
    fun startCountDown() {
        // A running countdown (the sent code delivered again to a recreated screen) goes on as it
        // is, so one tick chain decrements the counter.
        if (isCountDown) return
        countDownTime = 60
        isCountDown = true
        handler.post(countDown)
    }

    /**
     * Drops the pending tick, so a later start runs again; countDownTime and the last label are left
     * as they were.
     */
    fun cancelCountDown() {
        handler.removeCallbacks(countDown)
        isCountDown = false
    }

    override fun onCleared() {
        // Removes the queued tick so the Runnable, which refers to this view model, does not
        // outlive it.
        cancelCountDown()
    }
}
