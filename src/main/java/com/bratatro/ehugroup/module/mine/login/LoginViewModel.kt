/*
 * Backs a login screen. Each request method posts a repository Resource into a MutableLiveData,
 * and paired switchMap views expose that resource's loadStatus and data, so observers follow the
 * latest request. codeCountDown runs a once-per-second Handler countdown that publishes label text
 * through countDownLiveData, and onCleared removes its pending step.
 */
package com.bratatro.ehugroup.module.mine.login

import android.app.Application
import android.os.Handler

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.data.model.LoginInfo
import com.bratatro.ehugroup.repository.MerchantRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.data.model.Agreement
import com.bratatro.ehugroup.repository.CommonRepository

class LoginViewModel(application: Application) : AndroidViewModel(application) {
    private val merchantRepository by lazy {
        MerchantRepository.getInstance()
    }
    val countDownLiveData = MutableLiveData<String>()

    private var countDownTime: Int = 0
    private var isCountDown = false
    /**
     * Handler() binds to the Looper of the thread that first reads this lazy value, which is the
     * caller of codeCountDown.
     */
    private val handler: Handler by lazy {
        Handler()
    }

    private val countDown: Runnable = object : Runnable {
        override fun run() {
            // Starting from 60, each run decrements before posting, so the label shows 59 down to
            // 0. One more run at 0 then clears the flag and restores the prompt.
            if (countDownTime > 0) {
                countDownTime--
                countDownLiveData.postValue(
                    getApplication<Application>().getString(
                        R.string.number_second,
                        countDownTime
                    )
                )
                handler.postDelayed(this, 1000)
            } else {
                isCountDown = false
                countDownLiveData.postValue(
                    getApplication<Application>().getString(R.string.get_verification_code)
                )
            }
        }
    }

    /**
     * 登录
     */
    val loginResult = MutableLiveData<Resource<LoginInfo>>()
    /**
     * switchMap detaches from the previous Resource's inner LiveData whenever loginResult receives
     * a new one.
     */
    val loginStatus: LiveData<LoadStatus> = Transformations.switchMap(loginResult) {
        it.loadStatus
    }
    val login: LiveData<LoginInfo> = Transformations.switchMap(loginResult) {
        it.data
    }

    fun requestLogin(phone: String, passWord: String?, smsCode: String? = null) {
        // postValue lets this be called off the main thread, but several posts before delivery
        // keep only the last.
        loginResult.postValue(merchantRepository.login(phone, passWord, smsCode))
    }

    /** SMS code for the code login (LoginActivity): "9,1", the type the store's login phone is verified with (MerchantInfoViewModel); "9,3" is the password change's. */
    private val verifyCodeResult = MutableLiveData<Resource<Result>>()
    val verifyCode: LiveData<Result> = Transformations.switchMap(verifyCodeResult) { it.data }
    val verifyCodeStatus: LiveData<LoadStatus> = Transformations.switchMap(verifyCodeResult) { it.loadStatus }

    fun requestVerifyCode(phone: String) {
        verifyCodeResult.postValue(merchantRepository.sendSms(phone, "9,1"))
    }

    private val agreementResult = MutableLiveData<Resource<Agreement>>()
    val agreementStatus: LiveData<LoadStatus> = Transformations.switchMap(agreementResult) { it.loadStatus }
    val agreement: LiveData<Agreement> = Transformations.switchMap(agreementResult) { it.data }

    fun requestAgreement(type: Int) {
        agreementResult.postValue(CommonRepository.getInstance().requestAgreement(type))
    }

    /** A running countdown (the sent code delivered again to a recreated screen) goes on as it is. */
    fun codeCountDown() {
        // Without this guard a second posted chain would decrement the same counter, making the
        // countdown run twice as fast.
        if (isCountDown) return
        countDownTime = 60
        isCountDown = true
        handler.post(countDown)
    }

    override fun onCleared() {
        // Stops the self-reposting chain so no tick outlives the cleared model.
        handler.removeCallbacks(countDown)
    }
}
