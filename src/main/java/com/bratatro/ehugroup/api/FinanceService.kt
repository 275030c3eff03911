/*
 * Declares the finance endpoints as a Retrofit interface. Each method maps to one path relative to
 * the Retrofit base URL, and its parameters become query strings or a JSON body. A Call sends
 * nothing until execute() or enqueue() is called on it. getIncomeList is overloaded on one path:
 * the four-argument form returns a Call, the three-argument form an Observable, and Kotlin picks
 * the form by the arguments given. A null @Query value is left out of the URL, which is how
 * optional filters and first-page cursors are sent.
 */
package com.bratatro.ehugroup.api

import com.bratatro.ehugroup.data.model.CommissionStatistics
import com.bratatro.ehugroup.data.model.GoodsOrderDetail
import com.bratatro.ehugroup.data.model.HomeIncomeInfo
import com.bratatro.ehugroup.data.model.IncomeMonth
import com.bratatro.ehugroup.data.model.MonthOrderInfo
import com.bratatro.ehugroup.data.model.OrderDetail
import com.bratatro.ehugroup.data.model.OrderGroupSimpleInfo
import com.bratatro.ehugroup.data.model.WeeklyAverageDailyOrderStatistics
import com.bratatro.ehugroup.data.model.finance.HeadWXAuth
import com.bratatro.ehugroup.data.model.finance.RewardRecord
import com.bratatro.ehugroup.data.model.finance.WXAuth
import com.bratatro.ehugroup.request.Result
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Income, orders, rewards and the payee's WeChat authorisation. Paged lists take "pageNo".
 */
interface FinanceService {

    /**
     * Reads the WeChat authorisation stored for the payee; saveWechatAuth below writes it.
     */
    @GET("finance/authInfo")
    fun getAuthInfo(): Call<HeadWXAuth>

    /**
     * The converter serialises the WXAuth object as the JSON request body; the reply is only a
     * Result.
     */
    @POST("finance/wechatAuth")
    fun saveWechatAuth(@Body request: WXAuth): Call<Result>

    @GET("finance/commissionStatistics")
    fun getCommissionStatistics(): Call<List<CommissionStatistics>>

    /**
     * date is sent as the caller formats it. pageSize is a String, e.g. "20", like the other
     * Call-based lists here.
     */
    @GET("finance/goodsOrderDetail")
    fun getGoodsOrderDetail(
        @Query("date") date: String,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: String
    ): Call<List<GoodsOrderDetail>>

    @GET("finance/homeIncome")
    fun getHomeIncomeInfo(): Call<HomeIncomeInfo>

    /** date: the last day already loaded (a cursor), null for the first page. */
    @GET("finance/incomeList")
    fun getIncomeList(
        @Query("month") month: String?,
        @Query("date") date: String?,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: String
    ): Call<List<IncomeMonth>>

    /** The other version's form (IncomeListRemote), through utilitie.RetrofitManager's RxJava adapter. */
    @GET("finance/incomeList")
    fun getIncomeList(
        @Query("month") month: String?,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<List<IncomeMonth>>

    /** pageId: fid of the last order already loaded (a cursor), null for the first page. */
    @GET("finance/orderGroupList")
    fun getOrderGroupList(
        @Query("communityId") communityId: String,
        @Query("searchContent") searchContent: String?,
        @Query("status") status: Int?,
        @Query("startTime") startTime: String?,
        @Query("endTime") endTime: String?,
        @Query("pageId") pageId: Long?,
        @Query("pageSize") pageSize: String
    ): Call<List<OrderGroupSimpleInfo>>

    /** The other version's form (OrderListRequest): orders grouped by month. */
    @GET("finance/orderList")
    fun getOrderList(
        @Query("startTime") startTime: String?,
        @Query("endTime") endTime: String?,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<List<MonthOrderInfo>>

    /**
     * Both detail calls take the order id as text and return OrderDetail; a group order fills
     * orderSubInfos, a single order fills goodsInfo.
     */
    @GET("finance/groupOrderDetail")
    fun getGroupOrderDetail(@Query("orderId") orderId: String): Call<OrderDetail>

    @GET("finance/orderDetail")
    fun getOrderDetail(@Query("orderId") orderId: String): Call<OrderDetail>

    /**
     * beginTime and endTime are dropped from the query when null, so a call with both null sends
     * only type, pageNo and pageSize.
     */
    @GET("finance/rewardList")
    fun getRewardList(
        @Query("type") type: Int,
        @Query("beginTime") beginTime: String?,
        @Query("endTime") endTime: String?,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: String
    ): Call<List<RewardRecord>>

    /**
     * Takes the community id as text and returns one statistics object rather than a paged list.
     */
    @GET("finance/weeklyAverageDailyOrderStatistics")
    fun getweeklyAverageDailyOrderStatistics(
        @Query("communityId") communityId: String
    ): Call<WeeklyAverageDailyOrderStatistics>
}
