/*
 * Requests the ReturnInfo for one order by passing the Long order id straight to
 * GoodsService.getReturnInfo.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.data.model.ReturnInfo
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs

import retrofit2.Call

/**
 * 退货理由请求
 * @property orderId order id
 */
class ReturnReasontRequest(private val orderId: Long): InfoRequestAbs<ReturnInfo>() {
    /**
     * This only builds the Retrofit Call. No network traffic happens until the caller executes or
     * enqueues it.
     */
    override fun getRequestCall(): Call<ReturnInfo> = RetrofitManager.retrofit.create(GoodsService::class.java).getReturnInfo(orderId)
}
