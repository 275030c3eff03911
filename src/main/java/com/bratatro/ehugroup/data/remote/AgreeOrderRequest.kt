/*
 * Builds the call that agrees to an order's return, choosing one of two GoodsService endpoints by
 * isOneExpress.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.ReasonCommit
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import retrofit2.Call

class AgreeOrderRequest(private val orderId:Long,private val refundAmount:Double,private var isOneExpress:Boolean = true,private var body: ReasonCommit = ReasonCommit()):InfoRequestAbs<Result>() {
    override fun getRequestCall(): Call<Result> {
        val call: Call<Result>
        // When isOneExpress is true (the default), a map with the formatted refund amount and the
        // operator id is sent. Otherwise only the order id and body go out, and body defaults to
        // an empty ReasonCommit.
        if (isOneExpress) {
            val service = RetrofitManager.retrofit.create(GoodsService::class.java)
            val map = hashMapOf<String, String>()
            map["refundAmount"] = MoneyTextUtil.getText(refundAmount)
            // Uses the logged-in user's userId as text, or an empty string when the login info,
            // the user or the id is null.
            map["operName"] = CacheMgt.queryLoginInfo()?.user?.userId?.toString() ?: ""
            call = service.agreeReturn(
                orderId.toString(), map
            )
        } else {
            call = RetrofitManager.retrofit.create(GoodsService::class.java)
                .agreeReturnPlatOrMer(orderId.toString(),body)
        }
        return call
    }

}
