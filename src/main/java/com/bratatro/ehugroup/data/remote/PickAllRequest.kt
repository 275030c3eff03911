/*
 * Builds the GoodsService pickAll call for the given openId and phone; both default to null and
 * are passed through unchanged.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class PickAllRequest(private val openId: String? = null, private val phone: String? = null) : InfoRequestAbs<Result>() {

    override fun getRequestCall(): Call<Result> {
        return RetrofitManager.retrofit.create(GoodsService::class.java).pickAll(openId, phone)
    }

}
