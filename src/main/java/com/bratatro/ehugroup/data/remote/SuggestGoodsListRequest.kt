/*
 * Builds the call that loads suggested Goods. It has no constructor parameters and always passes
 * the fixed arguments 1 and "20".
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.data.model.Goods
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.ListRequestAbs

import retrofit2.Call

/**
 * 推荐商品列表请求
 */
class SuggestGoodsListRequest: ListRequestAbs<Goods>() {
    override fun getRequestCall(): Call<List<Goods>> = RetrofitManager.retrofit.create(GoodsService::class.java).getSuggestGoodsList(1, "20")
}
