/*
 * Binds each reward settlement record to a paged list row. convert fills in the period, amount and
 * settlement time. setStatus runs last and rewrites the status text and the visibility of the
 * shared date/reason view, so its choice overrides the earlier updateTime check.
 */
package com.bratatro.ehugroup.module.mine.withdraw

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseLiveQuickAdapter
import com.bratatro.ehugroup.data.model.finance.RewardRecord
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil

class RewardAdapter : BaseLiveQuickAdapter<RewardRecord, BaseViewHolder>(R.layout.item_reward_record),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: RewardRecord) {
        // The period shows the begin and end dates as month-day only, so the year is dropped,
        // followed by the type label; for example, type 2 appends the second label.
        holder.setText(
            R.id.tv_withdraw_duration,
            TimeUtils.millis2String(item.beginTime, "MM-dd")
                    + "至"
                    + TimeUtils.millis2String(item.endTime, "MM-dd")
                    + getTypeStr(item.type)
        )
            .setText(R.id.tv_withdraw_amount, MoneyTextUtil.getMoneyText(item.amount))
            .setText(
                R.id.tv_withdraw_settle_date,
                "结算：${TimeUtils.millis2String(item.createTime, "MM-dd HH:mm")}"
            )
            .setText(
                R.id.tv_withdraw_opera_date,
                TimeUtils.millis2String(item.updateTime, "MM-dd HH:mm")
            )
            .setGone(R.id.tv_withdraw_opera_date, item.updateTime == 0L)
        // Must stay after the setGone above, because for status 0 to 4 it resets the visibility of
        // that same view.
        setStatus(holder, item)
    }

    private fun setStatus(holder: BaseViewHolder, item: RewardRecord) {
        val statusTxtView = holder.getView<TextView>(R.id.tv_withdraw_status)
        // This is the same view as the operation date in convert, so it shows either the update
        // time or the reject reason.
        val rejectTxtView = holder.getView<TextView>(R.id.tv_withdraw_opera_date)
        when (item.status) {
            0, 1 -> {
                statusTxtView.text = "审核中"
                rejectTxtView.visibility = View.GONE
            }
            2, 4 -> {
                statusTxtView.text = "打款失败"
                rejectTxtView.visibility = View.VISIBLE
                if (!item.rejectReason.isNullOrBlank())
                    // When the reason is null or blank, the view keeps the update time that
                    // convert wrote.
                    holder.setText(R.id.tv_withdraw_opera_date, item.rejectReason)
            }
            3 -> {
                statusTxtView.text = "已打款"
                rejectTxtView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Any type other than 1 or 2, including 0, maps to the third label.
     */
    private fun getTypeStr(type: Int): String {
        return when (type) {
            1 -> "佣金"
            2 -> "奖励"
            else -> "提成"
        }
    }
}
