/*
 * Asks the merchant service to send a reminder for one community and returns the plain Result.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.MerchantService
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs

import retrofit2.Call

/**
 * 发送提示请求
 * @property communityId Int
 */
class SendRemindRequest(private val communityId: Int): InfoRequestAbs<Result>() {
    /**
     * The Int community id is converted with toString, so 15 goes out as "15".
     */
    override fun getRequestCall(): Call<Result> = RetrofitManager.retrofit.create(MerchantService::class.java).sendRemind(communityId.toString())
}
