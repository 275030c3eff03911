/*
 * Builds the call for one order's details, using orderId as the key. isGroup picks between the
 * group-order endpoint and the normal order endpoint of FinanceService.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.FinanceService
import com.bratatro.ehugroup.data.model.OrderDetail
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class OrderDetailRequest(
    private val orderId: Long,
    private val isGroup: Boolean
) : InfoRequestAbs<OrderDetail>() {

    override fun getRequestCall(): Call<OrderDetail> {
        // Both branches send the id as a string and expect the same OrderDetail type, so callers
        // handle either result the same way.
        return if (isGroup) {
            RetrofitManager.retrofit
                .create(FinanceService::class.java)
                .getGroupOrderDetail(orderId.toString())
        } else {
            RetrofitManager.retrofit
                .create(FinanceService::class.java)
                .getOrderDetail(orderId.toString())
        }
    }
}
