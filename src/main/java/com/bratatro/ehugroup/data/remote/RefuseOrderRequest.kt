/*
 * Builds the GoodsService refuseReturn call for one order. The order id is sent as a string, with
 * a form map that holds the reject reason and the operator.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class RefuseOrderRequest(private val orderId: Long, private val rejectReason: String = "") : InfoRequestAbs<Result>(){

    override fun getRequestCall(): Call<Result> {
        return RetrofitManager.retrofit.create(GoodsService::class.java).refuseReturn(
            "$orderId",
            HashMap<String, String>().apply {
                put("rejectReason", rejectReason)
                // operName is the cached user's id as a string; it is empty when no login info is
                // cached.
                put("operName", CacheMgt.queryLoginInfo()?.user?.userId?.toString() ?: "")
            }
        )
    }

}
