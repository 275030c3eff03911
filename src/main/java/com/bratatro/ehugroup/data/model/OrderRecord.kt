/*
 * Mutable holder for one order line: goods, price, count, buyer and service amount. Here
 * orderStatus is an Int, while OrderInfo stores it as a String.
 */
package com.bratatro.ehugroup.data.model

class OrderRecord {
    var fid = 0
    var goodsName: String? = null
    var currentPrice = 0.0
    var buyCount = 0.0
    var orderStatus = 0
    var userNick: String? = null
    var userPhone: String? = null
    var orderMonth: String? = null
    var orderNo: String? = null
    var orderTime: Long = 0
    var userId: Long = 0
    var orderId: Long = 0
    var serviceAmount = 0.0
    var goodsImage: String? = null
}
