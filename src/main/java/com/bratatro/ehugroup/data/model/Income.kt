/*
 * Holds a date string together with that day's and the overall income and order counts; every
 * field has a default value.
 */
package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

data class Income @JSONCreator constructor(
    var date: String = "",
    var incomeToday: Double = 0.0,
    var incomeTotal: Double = 0.0,
    var orderToday: Int = 0,
    var orderTotal: Int = 0)
