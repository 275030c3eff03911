/*
 * Builds the call that fetches goods categories from GoodsService for a scene, with an optional
 * city id and supplier id.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.GoodsService
import com.bratatro.ehugroup.data.model.GoodsCategory
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class GetGoodsCategoryRequest(private var scene:Int, private var cityId:Int?=null,private var supplierId:Long?=null):InfoRequestAbs<List<GoodsCategory>>() {
    override fun getRequestCall(): Call<List<GoodsCategory>> {
       // cityId and supplierId default to null and are passed to getGoodsCategory as null when not
       // given.
       return RetrofitManager.retrofit.create(GoodsService::class.java).getGoodsCategory(scene, cityId, supplierId)
    }

}
