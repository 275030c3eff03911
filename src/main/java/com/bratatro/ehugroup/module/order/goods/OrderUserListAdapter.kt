/*
 * Adapter for the order rows of one goods listing, showing buyer nick, avatar, bought quantity,
 * order time and a status label; with LoadMoreModule it also provides the paging footer the
 * activity drives.
 */
package com.bratatro.ehugroup.module.order.goods

import android.widget.ImageView
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseLiveQuickAdapter
import com.bratatro.ehugroup.data.model.GoodsOrder
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import java.text.SimpleDateFormat
import java.util.Date

class OrderUserListAdapter : BaseLiveQuickAdapter<GoodsOrder, BaseViewHolder>(R.layout.item_order_user), LoadMoreModule {

    /**
     * One formatter per adapter, reused for every row; note the two spaces between date and time.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")

    override fun convert(helper: BaseViewHolder, item: GoodsOrder) {
        helper.setText(R.id.tv_order_user, item.userNick ?: "")
                .setText(R.id.tv_order_count, "${MoneyTextUtil.getNoZeroText(item.buyCount)}份")
                .setText(R.id.tv_order_time, dateFormat.format(Date(item.orderTime)))
                .setText(R.id.tv_order_state, getOrderStatus(item))
                .setGone(R.id.tv_order_user, item.userNick.isNullOrBlank())
        GlideApp.with(context).load(item.userAvatar).simpleCircleOptions().into(helper.getView<ImageView>(R.id.iv_order_icon))
    }

    private fun getOrderStatus(item: GoodsOrder): String {
        /** 1-已付款 2-待取货 3-已取货 4-已取消 5/6-已退款 7-已退货 */
        return when (item.status) {
            1 -> "已付款"
            2 -> "待取货"
            3 -> "已取货"
            4 -> "已取消"
            // Codes 5 and 6 share one label, and any unlisted code gives an empty label.
            5, 6-> "已退款"
            7 -> "已退货"
            else -> ""
        }
    }
}
