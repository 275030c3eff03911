/*
 * Holds one reward or payout record as plain fields that fastjson fills through the annotated
 * constructor. Every field has a default, so a no-argument instance starts at zero or empty
 * strings.
 */
package com.bratatro.ehugroup.data.model.finance

import com.alibaba.fastjson.annotation.JSONCreator

data class RewardRecord @JSONCreator constructor(
    var recordId: Int = 0,
    var userId: Int = 0,
    var amount: Double = 0.0,
    var account: String? = "",
    var status: Int = 0,
    var accountType: Int = 0,
    var updateTime: Long = 0L,
    var createTime: Long = 0L,
    var beginTime: Long = 0L,
    var endTime: Long = 0L,
    var storeId: Int = 0,
    var bankName: String? = "",
    var rejectReason: String? = "",
    var type: Int = 0
)

/** The other version's name for a payout record. */
typealias WithdrawRecord = RewardRecord
