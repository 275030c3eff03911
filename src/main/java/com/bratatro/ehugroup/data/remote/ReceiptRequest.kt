/*
 * Builds the GoodsService call for a list of ReceiptList entries. It takes a date as a Long, a
 * sort type and an optional supplier and goods type filter.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.data.model.ReceiptList
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.ListRequestAbs
import retrofit2.Call

class ReceiptRequest(
        private val date: Long,
        private val sortType: Int,
        private val supplierId: Long?,
        private val goodsTypeId: Long?
) : ListRequestAbs<ReceiptList>() {

    override fun getRequestCall(): Call<List<ReceiptList>> {
        return RetrofitManager.retrofit.create(GoodsService::class.java).getReceipt(date, sortType, supplierId, goodsTypeId, 1, "30")
    }

}
