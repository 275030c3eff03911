/*
 * Requests a verification SMS by posting phone and type to a full URL, which is chosen by the
 * build's debug flag.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.MerchantService
import com.bratatro.ehugroup.constant.Constants
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs

import retrofit2.Call

/**
 * 发送短信请求
 * @property phone String
 * @property type String
 */
class SendSmsRequest(private val phone: String, private val type: String): InfoRequestAbs<Result>() {
    /**
     * When Constants.DEBUGGABLE is true, the plain-HTTP test host is used; otherwise the HTTPS
     * host is used. Both values are sent unchanged in a two-entry map keyed "phone" and "type".
     */
    override fun getRequestCall(): Call<Result> = RetrofitManager.retrofit.create(MerchantService::class.java).sendSms(
            if (Constants.DEBUGGABLE) {
                "http://test.backend.example/commons/sms/verify"
            } else {
                "https://web.backend.example/commons/sms/verify"
            },
            hashMapOf("phone" to phone, "type" to type))
}
