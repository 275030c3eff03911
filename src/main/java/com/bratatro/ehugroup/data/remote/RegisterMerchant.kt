/*
 * Wraps merchant registration as a request: the Store given to the constructor goes unchanged to
 * MerchantService.registerMerchant, and the reply is typed as Result.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.MerchantService
import com.bratatro.ehugroup.data.model.Store
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs

import retrofit2.Call

class RegisterMerchant(private val info: Store): InfoRequestAbs<Result>() {
    override fun getRequestCall(): Call<Result> =
        RetrofitManager.retrofit.create(MerchantService::class.java).registerMerchant(info)
}
