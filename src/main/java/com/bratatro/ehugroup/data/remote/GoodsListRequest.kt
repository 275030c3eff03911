/*
 * Builds the call that loads a list of Goods from GoodsService for one goods status.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.data.model.Goods
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.ListRequestAbs
import retrofit2.Call

class GoodsListRequest(private val goodsStatus:Int):ListRequestAbs<Goods>() {
    override fun getRequestCall(): Call<List<Goods>> {
        // The status is sent as a string, and the fixed arguments 1 and "20" are the same for
        // every instance.
        return RetrofitManager.retrofit.create(GoodsService::class.java).getGoodsList(goodsStatus.toString(),1,"20")
    }

}
