/*
 * Describes one order placed by a user, with buy count, status and order time.
 */
package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * Only the user fields are nullable, and buyCount is a Double here.
 */
data class GoodsOrder @JSONCreator constructor(
    var orderId: Long = 0,
    var userId: Long = 0,
    var userNick: String? = null,
    var userAvatar: String? = null,
    var userPhone: String? = null,
    var buyCount: Double = 0.0,
    var status: Int = 0,
    var orderTime: Long = 0
)
