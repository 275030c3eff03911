/*
 * Builds the Retrofit call that sends a LakeCommitBody through the commitLake endpoint of
 * GoodsService and expects a Result back.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.data.model.LakeCommitBody
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class LakeCommitRequest(private val info: LakeCommitBody) : InfoRequestAbs<Result>() {

    override fun getRequestCall(): Call<Result> =
        RetrofitManager.retrofit.create(GoodsService::class.java)
            .commitLake(info)
}
