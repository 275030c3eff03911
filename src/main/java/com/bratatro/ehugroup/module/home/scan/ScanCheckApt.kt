/*
 * Binds each pending pick-up Order to an item_scan_check row showing the buyer phone, goods name,
 * price, count, image, a pick-up day label and a status label. convert fills the fields and calls
 * setPickTime, which turns serviceTime into a relative day label. Taps on the status label reach
 * the host through the child-click id registered at construction.
 */
package com.bratatro.ehugroup.module.home.scan

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseLiveQuickAdapter
import com.bratatro.ehugroup.data.model.Order
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.github.carecluse.superutil.TimeUtils

import java.util.Calendar
import com.chad.library.adapter.base.module.LoadMoreModule

class ScanCheckApt(var clientName: String = "") : BaseLiveQuickAdapter<Order, BaseViewHolder>(R.layout.item_scan_check), LoadMoreModule {
    init {
        // The host gets taps on the status label through the adapter's child-click listener, keyed
        // by this view id.
        addChildClickViewIds(R.id.tv_status)
    }

    override fun convert(helper: BaseViewHolder, item: Order) {
        helper.setText(R.id.tv_nick_name, item.phone)
            .setText(R.id.tvGoodsName, item.goodsName)
            .setText(R.id.tv_sell_price, "售价 " + MoneyTextUtil.getText(item.currentPrice))
            .setText(R.id.tv_count, "数量 " + item.buyCount)

        setPickTime(helper, item.serviceTime)
        if (!item.goodsImage.isBlank()) {
            GlideApp.with(context).load(item.goodsImage).simpleRoundedOptions(4f).into(helper.getView<ImageView>(R.id.iv_goods_img))
        } else {
            // A recycled row must not keep an earlier order's picture.
            GlideApp.with(context).clear(helper.getView<ImageView>(R.id.iv_goods_img))
        }
        helper.getView<TextView>(R.id.tv_status).apply {
            // Statuses 1 and 2 still await pick-up
            if (item.status == 2 || item.status == 1) {
                setBackgroundResource(R.drawable.sdcs_yellow_4dp)
                text = "取货"
            } else {
                background = null
                text = "已取货"
            }
            // The status label only appears once the current time is past serviceTime, so orders
            // that are not yet due hide it.
            visibility =if (TimeUtils.getNowTimeMills() > item.serviceTime) View.VISIBLE else View.GONE
        }
    }

    private fun setPickTime(helper: BaseViewHolder, time: Long) {
        //取货时间
        val pickTimeTv = helper.getView<TextView>(R.id.tv_arrival_time)
        // Both calendars are cut back to local midnight, so their difference is a whole number of
        // days whatever the time of day.
        val orderDate = Calendar.getInstance()
        orderDate.run {
            timeInMillis = time
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val now = Calendar.getInstance()
        now.run {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // For example, an order due tomorrow at 15:00, viewed today at 09:00, gives two midnights
        // 86,400,000 ms apart, so days is 1 and the label reads tomorrow; an earlier day gives a
        // negative count and falls to the dated text.
        val days = ((orderDate.timeInMillis - now.timeInMillis) / (1000 * 60 * 60 * 24)).toInt()
        val daysText = when (days) {
            0 -> "今天取货"
            1 -> "明天取货"
            else -> TimeUtils.millis2String(time, "yyyy-MM-dd取货")

        }
        pickTimeTv.text = daysText
        // Today and past dates are blue, and any later day, tomorrow included, is red.
        pickTimeTv.setTextColor(Color.parseColor(if (days <= 0) "#00A2FF" else "#FF0000"))

    }

}
