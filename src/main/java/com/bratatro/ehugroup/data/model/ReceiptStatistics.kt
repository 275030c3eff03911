/*
 * Pairs a date string with a count and a total count for fastjson.
 */
package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

data class ReceiptStatistics @JSONCreator constructor(
        var date: String = "",
        var count: Int = 0,
        var totalCount: Int = 0
)
