/*
 * Builds the Retrofit call that fetches one merchant's Store record by id; the int id is sent as a
 * string.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.MerchantService
import com.bratatro.ehugroup.data.model.Store
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class MerchantInfoRequest(private val merchantId: Int) : InfoRequestAbs<Store>() {

    override fun getRequestCall(): Call<Store> =
        RetrofitManager.retrofit
            .create(MerchantService::class.java)
            .getMerchant(merchantId.toString())
}
