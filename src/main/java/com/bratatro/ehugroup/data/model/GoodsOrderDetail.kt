/*
 * Holds one order's amounts, goods name and image, and buyer, as fastjson reads them from JSON.
 */
package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * completeDay is text and buyCount an Int; no field is nullable.
 */
data class GoodsOrderDetail @JSONCreator constructor(
    var orderId: Long = 0,
    var completeDay: String = "",
    var orderStatus: Int = 0,
    var totalAmount: Double = 0.0,
    var returnAmount: Double = 0.0,
    var serviceAmount: Double = 0.0,
    var buyCount: Int = 0,
    var goodsName: String = "",
    var goodsImage: String = "",
    var userId: Long = 0,
    var userNick: String = ""
)
