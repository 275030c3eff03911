/*
 * Binds each GoodsOrderDetail row to the views: buyer nickname, product name, quantity, three
 * amounts formatted by MoneyTextUtil, a status label, and the product image loaded through Glide.
 * Because it implements LoadMoreModule, the adapter provides the load-more control that the
 * activity drives.
 */
package com.bratatro.ehugroup.module.income.detail

import android.widget.ImageView
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseLiveQuickAdapter
import com.bratatro.ehugroup.data.model.GoodsOrderDetail
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil

class GoodsOrderDetailApt :
    BaseLiveQuickAdapter<GoodsOrderDetail, BaseViewHolder>(R.layout.item_goods_order_detail),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: GoodsOrderDetail) {
        helper.setText(R.id.tv_name, item.userNick)
            .setText(R.id.tv_product_name, item.goodsName)
            .setText(R.id.tv_quality, "数量：${item.buyCount}")
            .setText(R.id.tv_sale_amount, "销售金额：${MoneyTextUtil.getText(item.totalAmount)}")
            .setText(R.id.tv_refund, "退货：${MoneyTextUtil.getText(item.returnAmount)}")
            .setText(R.id.tv_commission, "佣金：${MoneyTextUtil.getText(item.serviceAmount)}")
            .setText(R.id.tv_status, getStatusText(item.orderStatus))
        GlideApp.with(context).load(item.goodsImage).simpleOptions().into(helper.getView<ImageView>(R.id.iv_product))
    }

    /**
     * Status 3 gives the picked-up label and 7 gives the returned label; any other code gives an
     * empty string, which leaves the status view blank.
     */
    private fun getStatusText(status: Int): String {
        return when (status) {
            3 -> "已取货"
            7 -> "已退货"
            else -> {
                ""
            }
        }
    }

}
