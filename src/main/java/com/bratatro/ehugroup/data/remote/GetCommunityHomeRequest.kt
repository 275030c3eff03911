/*
 * Builds the call that loads a list of CommunityHome entries for one goods type from GoodsService.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.data.model.CommunityHome
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.ListRequestAbs
import retrofit2.Call

class GetCommunityHomeRequest(private var goodsTypeId:Long):ListRequestAbs<CommunityHome>() {
    override fun getRequestCall(): Call<List<CommunityHome>> {
        // The arguments 1 and "10" are fixed, so only goodsTypeId varies between instances.
        return RetrofitManager.retrofit.create(GoodsService::class.java).getCommunityHome(goodsTypeId,1,"10")
    }
}
