/*
 * Requests weekly average daily order statistics for one community, passing the community id
 * string unchanged to FinanceService.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.FinanceService
import com.bratatro.ehugroup.data.model.WeeklyAverageDailyOrderStatistics
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs

import retrofit2.Call

/**
 * 每周平均每日订单统计请求
 * @property communityId String
 */
class WeeklyAverageDailyOrderStatisticsRequest(private val communityId: String): InfoRequestAbs<WeeklyAverageDailyOrderStatistics>() {
    /**
     * The reply is a single WeeklyAverageDailyOrderStatistics object, not a list, which matches
     * the InfoRequestAbs base type.
     */
    override fun getRequestCall(): Call<WeeklyAverageDailyOrderStatistics> = RetrofitManager.retrofit.create(FinanceService::class.java)
        .getweeklyAverageDailyOrderStatistics(communityId)
}
