/*
 * Fetches the list of share posters. The request takes no parameters, so every instance builds the
 * same call to MerchantService.getSharePoster.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.MerchantService
import com.bratatro.ehugroup.data.model.Poster
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs

import retrofit2.Call

/**
 * 共享海报请求
 */
class SharePosterRequest: InfoRequestAbs<List<Poster>>() {
    override fun getRequestCall(): Call<List<Poster>> = RetrofitManager.retrofit.create(MerchantService::class.java).getSharePoster()
}
