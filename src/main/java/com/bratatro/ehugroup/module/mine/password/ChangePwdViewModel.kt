/*
 * Backs the change-password and reset-password screen. Each of the two requests, the SMS code
 * request and the password update, posts the repository's Resource into a MutableLiveData.
 * switchMap then splits that Resource into a load-status stream and a data stream for the screen
 * to observe. A resend countdown runs on a Handler and posts a seconds label every second into
 * countDownLiveData. When it reaches zero it posts the get-code label, and onCleared removes the
 * pending callback.
 */
package com.bratatro.ehugroup.module.mine.password

import android.app.Application
import android.os.Handler
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.repository.MerchantRepository
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Result

class ChangePwdViewModel(application: Application) : AndroidViewModel(application) {

    private val merchantRepository = MerchantRepository.getInstance()

    private var countDownTime = 0
    /**
     * Set when a countdown starts and cleared only when the runnable finds zero, so codeCountDown
     * calls in between do nothing.
     */
    private var isCountDown = false

    val updatePwdResult = MutableLiveData<Resource<Result>>()
    /**
     * Each posted Resource replaces the previous source, so observers see only the latest
     * request's status and data.
     */
    val updatePwdStatus = Transformations.switchMap(updatePwdResult) { it.loadStatus }
    val updatePwd = Transformations.switchMap(updatePwdResult) {
        it.data
    }

    val countDownLiveData = MutableLiveData<String>()

    val verifyCodeResult = MutableLiveData<Resource<Result>>()
    val verifyCodeStatus = Transformations.switchMap(verifyCodeResult) { it.loadStatus }
    val verifyCode = Transformations.switchMap(verifyCodeResult) {
        it.data
    }

    fun requestVerifyCode(phone: String) {
        verifyCodeResult.postValue(merchantRepository.sendSms(phone, "9,3"))
    }

    fun requestUpdatePwd(phone: String, passWord: String, smsCode: String) {
        updatePwdResult.postValue(merchantRepository.updatePwd(phone, passWord, smsCode))
    }

    /**
     * Starts from 60; while a countdown runs (the sent code delivered again to a recreated screen)
     * it goes on as it is.
     */
    fun codeCountDown() {
        if (isCountDown) return
        countDownTime = 60
        isCountDown = true
        handler.post(countDown)
    }

    private val handler: Handler by lazy {
        Handler()
    }

    /**
     * For example, the first run turns 60 into 59 and shows it at once, then counts down each
     * second to 0 at 59 s. The run at 60 s finds 0, clears the flag and restores the get-code
     * label.
     */
    private val countDown = object : Runnable {
        override fun run() {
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
                countDownLiveData.postValue(getApplication<Application>().getString(R.string.get_verification_code))
            }
        }
    }

    override fun onCleared() {
        handler.removeCallbacks(countDown)
    }
}
