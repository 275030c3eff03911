/*
 * Binds each withdrawal record to one list row. convert fills the period, amount, settlement time
 * and operation time as text, then getOperStatus sets the status label and decides whether the
 * operation time stays visible. LoadMoreModule gives the adapter the paging hooks that the
 * fragment drives.
 */
package com.bratatro.ehugroup.module.mine.withdraw

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseLiveQuickAdapter
import com.bratatro.ehugroup.data.model.finance.WithdrawRecord
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.github.carecluse.superutil.TimeUtils
import com.chad.library.adapter.base.module.LoadMoreModule

class WithdrawAdapter : BaseLiveQuickAdapter<WithdrawRecord, BaseViewHolder>(R.layout.item_withdraw_record), LoadMoreModule {

    //提现记录
    override fun convert(holder: BaseViewHolder, item: WithdrawRecord) {
        // Both ends of the period are formatted as month-day, so a record spanning the first to
        // the last of March reads "03-01至03-31佣金".
        holder.setText(R.id.tv_withdraw_duration, "${TimeUtils.millis2String(item.beginTime, "MM-dd")}至${TimeUtils.millis2String(item.endTime, "MM-dd")}佣金")
            .setText(R.id.tv_withdraw_amount, MoneyTextUtil.getMoneyText(item.amount))
            .setText(R.id.tv_withdraw_settle_date, "结算：${TimeUtils.millis2String(item.createTime, "yyyy-MM-dd HH:mm")}")
            .setText(R.id.tv_withdraw_opera_date, TimeUtils.millis2String(item.updateTime, "yyyy-MM-dd HH:mm"))
        getOperStatus(holder, item)
    }

    private fun getOperStatus(holder: BaseViewHolder, item: WithdrawRecord) {
        val tvWithdrawStatus = holder.getView<TextView>(R.id.tv_withdraw_status)
        val tvOperDate = holder.getView<TextView>(R.id.tv_withdraw_opera_date)
        // Codes 0 and 1 are pending and hide the operation time, 2 and 4 are failed, and 3 is
        // paid. Any other code matches no branch, so the label and visibility keep whatever this
        // holder showed before.
        when (item.status) {
            0, 1 -> {
                tvWithdrawStatus.text = "审核中"
                tvOperDate.visibility = View.GONE
            }
            2, 4 -> {
                tvWithdrawStatus.text = "打款失败"
                tvOperDate.visibility = View.VISIBLE
            }
            3 -> {
                tvWithdrawStatus.text = "已打款"
                tvOperDate.visibility = View.VISIBLE
            }
        }
    }

}
