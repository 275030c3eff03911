/*
 * Summary of one order built from JSON: its number, contact, amounts, goods count, status and
 * creation time, plus an optional list of goods image strings.
 */
package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

data class OrderGroupSimpleInfo @JSONCreator constructor(
        var fno: String? = null,// 订单编号
        var linkName: String? = null,// 联系人
        var fid: Long = 0,// 订单id
        var totalGoodsCount: Int = 0,// 订单商品数量
        var status: Int = 0,// 订单状态
        var createTime: Long = 0,// 创建时间
        var paymentAmount: Double = 0.0,// 支付金额
        var totalAmount: Double = 0.0, // 总金额
        var goodsImages: MutableList<String>? = null
)
