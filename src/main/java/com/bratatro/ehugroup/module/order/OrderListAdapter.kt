/*
 * Binds goods entries to order list rows with load-more paging. The status label comes from the
 * adapter-wide goodsStatus rather than from each item, so every row shows the same label.
 */
package com.bratatro.ehugroup.module.order

import android.widget.ImageView
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseLiveQuickAdapter
import com.bratatro.ehugroup.data.model.Goods
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Changing goodsStatus only affects rows bound afterwards.
 */
class OrderListAdapter constructor(var goodsStatus: Int = 1) :
    BaseLiveQuickAdapter<Goods, BaseViewHolder>(R.layout.item_order_list), LoadMoreModule {
    
    /**
     * Formats shelfTime as epoch milliseconds in the device's default time zone and locale.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    
    init {
        // Registers the pick-up view so its taps reach the adapter's child click listener.
        addChildClickViewIds(
            R.id.tv_pick_up
        )
    }

    override fun convert(helper: BaseViewHolder, item: Goods) {
        helper.setText(R.id.tv_name, item.goodsName ?: "")
            .setText(R.id.tv_date, dateFormat.format(Date(item.shelfTime)))
            .setText(R.id.tv_status, getOrderStatus())
            .setText(R.id.tv_price, "售价：${MoneyTextUtil.getText(item.currentPrice)}")
            .setText(R.id.tv_count, "订单数：${item.fOrderCount}")
            .setText(R.id.tv_sale_amount, "销量：${MoneyTextUtil.getNoZeroText(item.saleCount)}")
            .setText(R.id.tv_commission, "佣金：${MoneyTextUtil.getText(item.serviceIncome)}")

        GlideApp.with(context)
            .load(item.goodsImage)
            .simpleRoundedOptions(4f)
            .into(helper.getView<ImageView>(R.id.iv_goods))
    }

    /**
     * Status 1 and 2 get their own labels; any other value, including 3 and 4, gets the third.
     */
    private fun getOrderStatus() = when (goodsStatus) {
        1 -> "销售中"
        2 -> "待处理"
        else -> "已完成"
    }
}
