/*
 * Groups finance calls for income, orders, rewards, commission statistics and authorization info
 * as thin wrappers that build a fresh request object per call and hand back its result, keeping no
 * state between calls. The constructor is private, so access is only through the single instance
 * from getInstance.
 */
package com.bratatro.ehugroup.repository

import com.bratatro.ehugroup.data.model.finance.WXAuth
import com.bratatro.ehugroup.data.remote.AuthInfoRequest
import com.bratatro.ehugroup.data.remote.CommissionStatisticsRequest
import com.bratatro.ehugroup.data.remote.GoodsOrderDetailRequest
import com.bratatro.ehugroup.data.remote.HomeIncomeRequest
import com.bratatro.ehugroup.data.remote.IncomeListRequest
import com.bratatro.ehugroup.data.remote.OrderDetailRequest
import com.bratatro.ehugroup.data.remote.OrderGroupListRequest
import com.bratatro.ehugroup.data.remote.OrderListRequest
import com.bratatro.ehugroup.data.remote.RewardListRequest
import com.bratatro.ehugroup.data.remote.SaveAuthRequest
import com.bratatro.ehugroup.data.remote.WeeklyAverageDailyOrderStatisticsRequest

class FinanceRepository private constructor(){

    /**
     * Unlike most wrappers here, this goes through requestIncomeData with a named month argument
     * instead of request(), and a null month is passed straight through.
     */
    fun requestIncomeList(month: String?) =IncomeListRequest().requestIncomeData(month = month)

    /**
     * Defaults leave the time range and status null but the search text as an empty string, and
     * all four are forwarded in the same order.
     */
    fun requestOrderGroupList(
        beginTime: String? = null,
        endTime: String? = null,
        searchContent: String? = "",
        status: Int? = null
    ) = OrderGroupListRequest().requestOrderList(
        beginTime,
        endTime,
        searchContent,
        status
    )

    fun requestOrderDetail(orderId:Long,isGroup:Boolean) = OrderDetailRequest(orderId, isGroup).request()

    fun requestHomeIncome() =
        HomeIncomeRequest().request()

    fun requestAuthInfo() = AuthInfoRequest().request()

    fun requestSaveWXAuth(request: WXAuth) = SaveAuthRequest(request).request()


    /**
     * requestWithdrawList reuses this with type 1 and repackages the result into a Listing from
     * data, loadStatus, refreshState, refresh and loadMore, so refreshState must be non-null there
     * because it is unwrapped with !!.
     */
    fun requestReward(type:Int,beginTime: String?,endTime:String?)= RewardListRequest(type, beginTime, endTime)
        .request()

    /** The other version's payout records: the commission rewards (type 1), as a Listing. */
    fun requestWithdrawList(beginTime: String?, endTime: String?) = requestReward(1, beginTime, endTime)
        .let { Listing(it.data, it.loadStatus, it.refreshState!!, it.refresh, loadMore = it.loadMore) }

    fun requestOrderList(beginTime: String?, endTime: String?) = OrderListRequest().requestOrderList(beginTime, endTime)

    fun requestCommissionStatistics() = CommissionStatisticsRequest().request()

    fun requestWeeklyAverageDailyOrderStatistics(communityId:String) = WeeklyAverageDailyOrderStatisticsRequest(communityId)
        .request()

    fun getGoodsOrderDetail(date: String) =
        GoodsOrderDetailRequest(date).request()

    companion object {
        @Volatile
        private var instance: FinanceRepository? = null

        // Same double-checked singleton: the volatile field plus a second check under the lock
        // give one instance even when the first calls race.
        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: FinanceRepository().also { instance = it }
            }
    }
}
