/*
 * Mutable holder for one order's identifiers, customer, table, times and amounts. Numbers default
 * to zero and text to null.
 */
package com.bratatro.ehugroup.data.model

class OrderInfo {
    var discount = 0.0
    var orderId: Long = 0
    var orderNo: String? = null
    var orderStatus: String? = null
    var orderTime: Long = 0
    var payTime: Long = 0
    var storeId: Long = 0
    var tableInfo: String? = null
    var totalAmount = 0.0
    var useTime: Long = 0
    var userId: Long = 0
    var userNick: String? = null
    var userPhone: String? = null
}
