/*
 * Withdrawal request body with the target account, its type and holder name.
 */
package com.bratatro.ehugroup.data.model.finance

import com.alibaba.fastjson.annotation.JSONCreator

data class WithdrawReq @JSONCreator constructor(
        var account: String = "",
        var accountType: Int = 0,
        var accountName: String = ""
)
