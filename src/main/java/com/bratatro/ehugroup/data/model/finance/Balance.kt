/*
 * Pairs a balance amount with an optional Account, both defaulting empty.
 */
package com.bratatro.ehugroup.data.model.finance

import com.alibaba.fastjson.annotation.JSONCreator

data class Balance @JSONCreator constructor(var balance: Double = 0.0, var account: Account? = null)
