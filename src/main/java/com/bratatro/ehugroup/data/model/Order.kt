package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * A row of the pick-up list: one customer's order of one goods item. status 1 and 2 are still to
 * be picked up, 3 is picked up. totalCount is the number of pending pick-ups of the whole list.
 */
data class Order @JSONCreator constructor(
    var orderId: Long = 0,
    var phone: String? = null,
    var goodsName: String? = null,
    var goodsImage: String = "",
    var currentPrice: Double = 0.0,
    var totalAmount: Double = 0.0,
    var buyCount: Int = 0,
    var serviceTime: Long = 0,
    var status: Int = 0,
    var totalCount: Int? = null
)
