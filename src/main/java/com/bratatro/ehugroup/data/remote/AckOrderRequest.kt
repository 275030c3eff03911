/*
 * Builds the Retrofit call that claims an order through GoodsService. The order id is sent as its
 * decimal string form.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class AckOrderRequest(private val orderId:Long):InfoRequestAbs<Result>() {
    override fun getRequestCall(): Call<Result> {
       return RetrofitManager.retrofit.create(GoodsService::class.java).claimOrder(orderId.toString())
    }

}
