/*
 * Builds the call that fetches ReturnGoods records for one return query type. The other arguments
 * to getReturnGoodsList are fixed.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.data.model.ReturnGoods
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.ListRequestAbs

import retrofit2.Call

/**
 * 退货退款请求
 * @property returnQueryType Int
 */
class ReturnGoodsListRequest(private val returnQueryType: Int): ListRequestAbs<ReturnGoods>() {
    /**
     * The Int type is sent as its decimal string, so 2 becomes "2". The literals 1 and "10" are
     * the same on every call.
     */
    override fun getRequestCall(): Call<List<ReturnGoods>> =
            RetrofitManager.retrofit.create(GoodsService::class.java)
                    .getReturnGoodsList(returnQueryType.toString(), 1, "10")
}
