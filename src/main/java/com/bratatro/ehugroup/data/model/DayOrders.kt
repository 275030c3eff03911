/*
 * Gathers one store's order figures for a date: counts, total income and the individual orders as
 * OrderInfo entries.
 */
package com.bratatro.ehugroup.data.model

class DayOrders {
    var refundCount = 0 // 退款订单数
    var storeId: Long = 0
    var successCount = 0
    var date: Long = 0
    var totalCount = 0
    var totalIncome = 0.0
    var storeOrders: List<OrderInfo>? = null
}
