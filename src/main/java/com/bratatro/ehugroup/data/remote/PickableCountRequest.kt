/*
 * Builds the GoodsService call that returns the pickable count for the given openId and phone.
 * Both are nullable and default to null.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.data.model.PickableCount
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class PickableCountRequest(private val openId: String? = null, private val phone: String? = null) : InfoRequestAbs<PickableCount>(){

    override fun getRequestCall(): Call<PickableCount> {
        return RetrofitManager.retrofit.create(GoodsService::class.java).getPickableCount(openId,phone)
    }

}
