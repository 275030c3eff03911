/*
 * Holds income totals, order counts and new-user counts, along with fields for single income
 * entries. dayTime and month are worked out from date the first time they are read and then
 * cached. date must be set before either is read, because later changes to date do not refresh
 * them.
 */
package com.bratatro.ehugroup.data.model.finance

import com.github.carecluse.superutil.TimeUtils

import java.util.Calendar

class IncomeData {
    var incomeToday: Double = 0.0
    var incomeTotal: Double = 0.0

    var orderToday: Int = 0//今日付款订单数
    var singleOrderNum: Int = 0//付款单品订单数
    var groupOrderNum: Int = 0//已成团订单数
    var orderTotal: Int = 0//累计订单数
    var platformSubsidy: Double = 0.0
    var dayNewUserNum: Int = 0//昨日新增用户
    var monthNewUserNum: Int = 0//本月新增用户

    var amount: Double = 0.0//收益金额
    var nickName: String = ""//昵称
    var content: String = ""
    var type: Int = 0
    var buyCount: Int = 0
    var consumeCount: Int = 0

    var dayTime: String? = null
        get() {
            if (field == null) {
                field = TimeUtils.millis2String(date, "MM-dd")
            }
            return field
        }
        private set

    var date: Long = 0L
    var dateTime: Long = 0L//云豆交易记录

    /**
     * Yields 本月 only when both the month and the year match today, otherwise an MM月 label; e.g. a
     * date in March of this year, read in May, gives 03月.
     */
    var month: String? = null
        get() {
            if (field == null) {
                val toDayCalendar = Calendar.getInstance()
                val cal = Calendar.getInstance()
                cal.timeInMillis = date
                field =
                    if (cal.get(Calendar.MONTH) == toDayCalendar.get(Calendar.MONTH) && cal.get(Calendar.YEAR) == toDayCalendar.get(
                            Calendar.YEAR
                        )
                    ) "本月"
                else TimeUtils.millis2String(date, "MM月")
            }
            return field
        }
        private set


}
