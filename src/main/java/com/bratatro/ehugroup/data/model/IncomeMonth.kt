/*
 * Holds shipped-order counts and amounts for one day or one month, and fastjson fills it from
 * JSON.
 */
package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * dailyFinances reuses this type, so a month record can nest its day records; missing fields stay
 * null or zero.
 */
data class IncomeMonth @JSONCreator constructor(
    var completeDay: String? = null, // 发货日期：yyyy-MM-dd
    var completeMonth: String? = null, // 发货日期：yyyy-MM
    var completeDayShort: String? = null, // 日期几号
    var orderCount: Int = 0, // 发货订单
    var buyCount: Int = 0, // 发货件数
    var orderAmount: Double = 0.0, // 订单金额
    var serviceAmount: Double = 0.0, // 服务费
    var fOrderCount: Int = 0, // 配送完结、确认收货 订单量
    var returnAmount: Double = 0.0, // 本日预计入账
    var dailyFinances: List<IncomeMonth>? = null // 同completeMonth
) {

}
