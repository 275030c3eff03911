/*
 * Mutable holder for one month's order list and its totals. Numbers default to zero and text to
 * null.
 */
package com.bratatro.ehugroup.data.model

class MonthOrderInfo {
    var orders: List<OrderRecord>? = null
    var orderCount //成交笔数
            = 0
    var orderAmount //成交金额
            = 0.0
    var actualServiceAmount //实际提成总额(账户入账金额)
            = 0.0
    var serviceAmount //预计提成总额
            = 0.0
    var orderMonth //月份
            : String? = null
}
