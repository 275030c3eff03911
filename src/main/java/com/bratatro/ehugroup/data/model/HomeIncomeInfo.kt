/*
 * Holds daily order counts and income amounts as mutable fields that fastjson fills from JSON.
 */
package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * Fastjson builds instances through this constructor, and any field missing from the JSON keeps
 * its zero default.
 */
data class HomeIncomeInfo @JSONCreator constructor(
    var todayFOrderCount: Int = 0, // 今日确认收货订单量
    var todayServiceBuyCount: Int = 0, // 今日支付订单量
    var totalUnpickBuyCount: Int = 0, // 今日待自提订单量
    var todayOrderAmount: Double = 0.0, // 今日实收
    var todayCompleteAmount: Double = 0.0, // 今日订单金额
    var todayCompleteServiceAmount: Double = 0.0, // 今日服务费
    var minDeliveryAmount: Double = 0.0, // 今日起送配送费
    var tomorrowSendOrderAmount: Double = 0.0 // 明天预计收入
) {

}
