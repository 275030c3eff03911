/*
 * Builds the GoodsService call for pending pick orders, filtered by the given phone and openId,
 * for ListRequestAbs to run.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.data.model.Order
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.ListRequestAbs
import retrofit2.Call

class PendingPickOrdersRequest(private val phone: String?, private val openId: String?) : ListRequestAbs<Order>() {

    override fun getRequestCall(): Call<List<Order>> {
        return RetrofitManager.retrofit.create(GoodsService::class.java).getPendingPickOrder(phone,openId,1,"30")
    }

}
