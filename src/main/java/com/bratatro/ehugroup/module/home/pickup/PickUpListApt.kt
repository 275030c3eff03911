/*
 * Binds pickup orders to list rows with phone, goods, total, quantity, a pickup-day label and an
 * action view. The action's text and background follow order status. It appears only once the
 * service time has passed, and taps on it go through the adapter's child-click listener.
 */
package com.bratatro.ehugroup.module.home.pickup

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseLiveQuickAdapter
import com.bratatro.ehugroup.data.model.Order
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import java.util.Calendar

class PickUpListApt(var clientName: String = "") :
    BaseLiveQuickAdapter<Order, BaseViewHolder>(R.layout.item_scan_check), LoadMoreModule {

    init {
        // Registers the action view so the host can handle taps on it through the child-click
        // listener.
        addChildClickViewIds(R.id.tv_check)
    }

    override fun convert(helper: BaseViewHolder, item: Order) {
        helper.setText(R.id.tv_nick_name, item.phone)
            .setText(R.id.tv_goods_name, item.goodsName)
            .setText(R.id.tv_total_amount, "总金额 ${MoneyTextUtil.getText(item.totalAmount)}")
            .setText(R.id.tv_count, "数量 ${item.buyCount}")

        setPickTime(helper, item.serviceTime)

        if (item.goodsImage.isNotBlank())
            GlideApp.with(context).load(item.goodsImage).simpleRoundedOptions(4f)
                .into(helper.getView<ImageView>(R.id.iv_goods_image))
        // A recycled row must not keep an earlier order's picture.
        else GlideApp.with(context).clear(helper.getView<ImageView>(R.id.iv_goods_image))
        val view = helper.getView<TextView>(R.id.tv_check)
        // Statuses 1 and 2 show an active pickup button; every other status shows a plain "picked
        // up" label with no background.
        if (item.status == 2 || item.status == 1) {
            view.setBackgroundResource(R.drawable.slt_btn_4dp)
            view.text = "取货"
        } else {
            view.background = null
            view.text = "已取货"
        }
        // Set on every bind, so recycled rows are checked again against the current time.
        view.isVisible = TimeUtils.getNowMills() > item.serviceTime
    }

    /**
     * 设置取货时间
     */
    private fun setPickTime(helper: BaseViewHolder, time: Long) {
        // Both calendars are truncated to local midnight so the difference counts calendar days,
        // not 24-hour spans from now.
        val arrivalDate = Calendar.getInstance()
        arrivalDate.timeInMillis = time
        arrivalDate[Calendar.HOUR_OF_DAY] = 0
        arrivalDate[Calendar.MINUTE] = 0
        arrivalDate[Calendar.SECOND] = 0
        arrivalDate[Calendar.MILLISECOND] = 0

        val currentDate = Calendar.getInstance()
        currentDate[Calendar.HOUR_OF_DAY] = 0
        currentDate[Calendar.MINUTE] = 0
        currentDate[Calendar.SECOND] = 0
        currentDate[Calendar.MILLISECOND] = 0

        // Example: service at 15:00 tomorrow, viewed at 09:00 today, gives 86,400,000 ms between
        // midnights, so diff is 1 and the label reads "tomorrow". Past days give negative diffs
        // and fall through to the MM-dd format.
        val diff =
            ((arrivalDate.timeInMillis - currentDate.timeInMillis) / (24 * 60 * 60 * 1000)).toInt()
        val text = when (diff) {
            0 -> "今天取货"
            1 -> "明天取货"
            else -> TimeUtils.millis2String(time, "MM-dd取货")
        }
        val tvTime = helper.getView<TextView>(R.id.tv_arrival_time)
        tvTime.text = text
        // Future days are red; today and past dates are blue.
        tvTime.setTextColor(
            Color.parseColor(
                if (diff > 0) "#FF0000" else "#00A2FF"
            )
        )
    }

}
