package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * One order (goodsInfo) or one group order (orderSubInfos) with its buyer, amounts and times.
 * Times are epoch milliseconds; returnApplyStatus is null when no return was asked for.
 */
data class OrderDetail @JSONCreator constructor(
    var orderNo: String? = null,
    var fno: String? = null,
    var status: Int = 0,
    var orderType: Int = 0,
    var totalAmount: Double = 0.0,
    var paymentAmount: Double = 0.0,
    var redPacketAmount: Double = 0.0,
    var refundAmount: Double = 0.0,
    var refundType: Int = 0,
    var returnApplyStatus: Int? = null,
    var goodsInfo: OrderGoods? = null,
    var orderSubInfos: List<OrderGoods>? = null,
    var orderSubPromote: OrderSubPromote? = null,
    var userInfo: UserInfo? = null,
    var linkName: String? = null,
    var consigneeInfo: ConsigneeInfo? = null,
    var createTime: Long = 0,
    var payTime: Long = 0,
    var completeTime: Long = 0,
    var refundTime: Long = 0,
    var returnApplyTime: Long = 0,
    var returnOperTime: Long = 0,
    var agreeReturnApplyTime: Long = 0,
    var cancelReturnApplyTime: Long = 0,
    var refuseReturnApplyTime: Long = 0
) {
    /** The buyer's account as the order shows it. */
    data class UserInfo @JSONCreator constructor(var nickName: String? = null)
}
