/*
 * Settlement account record; every parameter has a default, so fastjson can build it without
 * arguments.
 */
package com.bratatro.ehugroup.data.model.finance

import com.alibaba.fastjson.annotation.JSONCreator

data class Account @JSONCreator constructor(
        var communityId: Long = 0,
        var account: String = "",
        var accountName: String = "",
        var accountType: Int = 0,
        var bankName: String = "")
