package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/** Daily averages of sales count and amount over last week and this week. */
data class WeeklyAverageDailyOrderStatistics @JSONCreator constructor(
    var lastWeekAverageDailySaleCount: Double = 0.0,
    var lastWeekAverageDailyAmount: Double = 0.0,
    var thisWeekAverageDailySaleCount: Double = 0.0,
    var thisWeekAverageDailyAmount: Double = 0.0
)
