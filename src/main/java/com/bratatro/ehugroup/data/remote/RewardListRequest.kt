/*
 * Builds the call for a list of RewardRecord entries, filtered by reward type and an optional time
 * range.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.FinanceService
import com.bratatro.ehugroup.data.model.finance.RewardRecord
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.ListRequestAbs

import retrofit2.Call

/**
 * 奖励列表请求
 * @property type Int 奖励类型
 * @property beginTime String?
 * @property endTime String?
 */
class RewardListRequest(private val type: Int, private val beginTime: String?, private val endTime: String?): ListRequestAbs<RewardRecord>() {
    /**
     * beginTime and endTime are forwarded as given, null included. type stays an Int, and the last
     * two arguments are always the fixed values 1 and "30".
     */
    override fun getRequestCall(): Call<List<RewardRecord>> =
            RetrofitManager.retrofit.create(FinanceService::class.java)
                    .getRewardList(type, beginTime, endTime, 1, "30")
}
