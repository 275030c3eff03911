/*
 * Declares the goods endpoints as a Retrofit interface; each method targets a path relative to the
 * base URL and returns a Call that runs only when executed or enqueued. Reads are GETs with query
 * parameters. Actions are form-encoded POSTs whose @Field values go in the body, except
 * agreeReturnPlatOrMer and commitLake, which send JSON bodies. The pick-up calls identify the
 * customer by phone or openId, and the receipt calls take a day plus supplier and goods type
 * filters.
 */
package com.bratatro.ehugroup.api

import com.bratatro.ehugroup.data.model.CommunityHome
import com.bratatro.ehugroup.data.model.FilterOfReceipt
import com.bratatro.ehugroup.data.model.Goods
import com.bratatro.ehugroup.data.model.GoodsCategory
import com.bratatro.ehugroup.data.model.GoodsOrder
import com.bratatro.ehugroup.data.model.LakeCommitBody
import com.bratatro.ehugroup.data.model.Order
import com.bratatro.ehugroup.data.model.PickableCount
import com.bratatro.ehugroup.data.model.ReasonCommit
import com.bratatro.ehugroup.data.model.ReceiptList
import com.bratatro.ehugroup.data.model.ReceiptStatistics
import com.bratatro.ehugroup.data.model.ReturnGoods
import com.bratatro.ehugroup.data.model.ReturnInfo
import com.bratatro.ehugroup.request.Result
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Goods, pickups, returns and the daily arrival list. Paged lists take "pageNo".
 */
interface GoodsService {

    @GET("goods/list")
    fun getGoodsList(
        @Query("goodsStatus") goodsStatus: String,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: String
    ): Call<List<Goods>>

    @GET("goods/suggestList")
    fun getSuggestGoodsList(
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: String
    ): Call<List<Goods>>

    @GET("goods/orders")
    fun getGoodsOrders(
        @Query("goodsStatus") goodsStatus: String,
        @Query("goodsId") goodsId: String,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: String
    ): Call<List<GoodsOrder>>

    /**
     * cityId and supplierId are omitted from the query when null; scene is always sent.
     */
    @GET("goods/category")
    fun getGoodsCategory(
        @Query("scene") scene: Int,
        @Query("cityId") cityId: Int?,
        @Query("supplierId") supplierId: Long?
    ): Call<List<GoodsCategory>>

    @GET("goods/communityHome")
    fun getCommunityHome(
        @Query("goodsTypeId") goodsTypeId: Long,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: String
    ): Call<List<CommunityHome>>

    /**
     * phone comes before openId here but after it in getPickableCount, so positional calls must
     * follow each signature. A null one is left out of the query.
     */
    @GET("goods/pendingPickOrders")
    fun getPendingPickOrder(
        @Query("phone") phone: String?,
        @Query("openId") openId: String?,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: String
    ): Call<List<Order>>

    @GET("goods/pickableCount")
    fun getPickableCount(
        @Query("openId") openId: String?,
        @Query("phone") phone: String?
    ): Call<PickableCount>

    /**
     * Null fields are not written to the form, so either openId or phone can be passed alone.
     */
    @FormUrlEncoded
    @POST("goods/pickAll")
    fun pickAll(@Field("openId") openId: String?, @Field("phone") phone: String?): Call<Result>

    @FormUrlEncoded
    @POST("goods/claimOrder")
    fun claimOrder(@Field("orderId") orderId: String): Call<Result>

    @GET("goods/returnList")
    fun getReturnGoodsList(
        @Query("returnQueryType") returnQueryType: String,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: String
    ): Call<List<ReturnGoods>>

    /**
     * orderId is a Long here, while agreeReturn, refuseReturn and agreeReturnPlatOrMer take it as
     * a String.
     */
    @GET("goods/returnInfo")
    fun getReturnInfo(@Query("orderId") orderId: Long): Call<ReturnInfo>

    /** map: refundAmount, operName. */
    @FormUrlEncoded
    @POST("goods/agreeReturn")
    fun agreeReturn(@Field("orderId") orderId: String, @FieldMap map: Map<String, String>): Call<Result>

    /**
     * orderId goes in the query string and the ReasonCommit goes as a JSON body, unlike the two
     * form-encoded return calls.
     */
    @POST("goods/agreeReturnPlatOrMer")
    fun agreeReturnPlatOrMer(@Query("orderId") orderId: String, @Body body: ReasonCommit): Call<Result>

    /** map: rejectReason, operName. */
    @FormUrlEncoded
    @POST("goods/refuseReturn")
    fun refuseReturn(@Field("orderId") orderId: String, @FieldMap map: Map<String, String>): Call<Result>

    /**
     * date is a Long here and in getReceipt and getReceiptStatistics, so the same value can be
     * passed to all three.
     */
    @GET("goods/filterOfReceipt")
    fun getFilterOfReceipt(@Query("date") date: Long): Call<FilterOfReceipt>

    @GET("goods/receipt")
    fun getReceipt(
        @Query("date") date: Long,
        @Query("sortType") sortType: Int,
        @Query("supplierId") supplierId: Long?,
        @Query("goodsTypeId") goodsTypeId: Long?,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: String
    ): Call<List<ReceiptList>>

    /**
     * Takes the same supplier and goods type filters as getReceipt but without paging; null
     * filters are left out of the query.
     */
    @GET("goods/receiptStatistics")
    fun getReceiptStatistics(
        @Query("date") date: Long,
        @Query("supplierId") supplierId: Long?,
        @Query("goodsTypeId") goodsTypeId: Long?
    ): Call<ReceiptStatistics>

    /**
     * The converter serialises the whole LakeCommitBody as the JSON body; the reply is a Result.
     */
    @POST("goods/commitLack")
    fun commitLake(@Body info: LakeCommitBody): Call<Result>
}
