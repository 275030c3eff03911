/*
 * Builds the call that fetches a FilterOfReceipt from GoodsService for the given date. The date is
 * passed as the raw Long the constructor receives, without any formatting.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.data.model.FilterOfReceipt
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class GetFilterOfReceiptRequest(private val date:Long):InfoRequestAbs<FilterOfReceipt>() {
    override fun getRequestCall(): Call<FilterOfReceipt> {
        return RetrofitManager.retrofit.create(GoodsService::class.java).getFilterOfReceipt(date)
    }

}
