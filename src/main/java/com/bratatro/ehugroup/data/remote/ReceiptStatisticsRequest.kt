/*
 * Builds the GoodsService call for the receipt statistics of a date, with an optional supplier and
 * goods type filter. It takes no sort type.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.data.model.ReceiptStatistics
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class ReceiptStatisticsRequest(
        private val date: Long,
        private val supplierId: Long?,
        private val goodsTypeId: Long?
) : InfoRequestAbs<ReceiptStatistics>() {


    override fun getRequestCall(): Call<ReceiptStatistics> {
        return RetrofitManager.retrofit.create(GoodsService::class.java).getReceiptStatistics(date, supplierId, goodsTypeId)
    }

}
