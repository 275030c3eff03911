/*
 * Builds the call that loads GoodsOrderDetail entries from FinanceService for a date string, which
 * is passed through unparsed.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.FinanceService
import com.bratatro.ehugroup.data.model.GoodsOrderDetail
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.ListRequestAbs
import retrofit2.Call

class GoodsOrderDetailRequest(private val date:String):ListRequestAbs<GoodsOrderDetail>() {
    override fun getRequestCall(): Call<List<GoodsOrderDetail>> {
        return RetrofitManager.retrofit
            .create(FinanceService::class.java)
            .getGoodsOrderDetail(date, 1, "30")
    }
}
