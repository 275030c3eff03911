package com.bratatro.ehugroup.data.model

/**
 * 退款退货商品提交类
 * @property [refundAmount] 退款退货权益总额
 * @property [operName] 操作员名称
 * @property [returnReason] 退款退货原因描述
 * @property [reasonMarker] 退款退货原因标识
 * @property [returnPics] 退款退货图片
 */
data class ReasonCommit(
    var refundAmount: Double = 0.0,
    var operName: String = "",
    var returnReason: String = "",
    var reasonMarker: Int = 1,
    var returnPics: MutableList<String> = arrayListOf()
)
