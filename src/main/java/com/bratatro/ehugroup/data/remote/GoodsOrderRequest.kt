/*
 * Builds the call that loads GoodsOrder entries from GoodsService for one goods status and one
 * goods id.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.data.model.GoodsOrder
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.ListRequestAbs
import retrofit2.Call

class GoodsOrderRequest(private val goodsStatus:Int,private val goodsId:Long):ListRequestAbs<GoodsOrder>() {
    override fun getRequestCall(): Call<List<GoodsOrder>> {
        // Both values are sent as decimal strings, followed by the fixed arguments 1 and "30".
        return RetrofitManager.retrofit.create(GoodsService::class.java).getGoodsOrders(goodsStatus.toString(),goodsId.toString(),1,"30")
    }

}
