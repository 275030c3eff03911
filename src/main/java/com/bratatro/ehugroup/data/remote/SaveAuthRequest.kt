/*
 * Sends a WXAuth object to FinanceService.saveWechatAuth to be stored, and reads the reply as a
 * Result.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.FinanceService
import com.bratatro.ehugroup.data.model.finance.WXAuth
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs

import retrofit2.Call

/**
 * 保存微信认证请求
 * @property request WXAuth
 */
class SaveAuthRequest(private val request: WXAuth): InfoRequestAbs<Result>() {
    /**
     * The WXAuth passed to the constructor is sent as is, with no checks added here.
     */
    override fun getRequestCall(): Call<Result> = RetrofitManager.retrofit.create(FinanceService::class.java).saveWechatAuth(request)
}
