/*
 * Binds a mixed list of month header rows and order group rows, with the view type deciding the
 * layout and how itemInfo is cast. Header rows show itemInfo as a String, and their month text
 * view is registered for child clicks, which the list screen uses to toggle its date panel. Group
 * rows show the contact name, creation time, goods count, total amount and up to five thumbnails.
 * Implementing LoadMoreModule gives the adapter the load-more footer that the activity drives.
 */
package com.bratatro.ehugroup.module.order.all

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseLiveDelegateMultiAdapter
import com.bratatro.ehugroup.data.model.OrderGroupSimpleInfo
import com.bratatro.ehugroup.data.model.OrderMultiple
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil

import java.text.SimpleDateFormat
import java.util.Date

class OrderGroupListAdapter : BaseLiveDelegateMultiAdapter<OrderMultiple, BaseViewHolder>(), LoadMoreModule {

    init {
        // Types 1 and 2 must match the itemType values of the OrderMultiple items, since convert
        // branches on the same numbers.
        addItemType(1, R.layout.item_order_group_month)
        addItemType(2, R.layout.item_order_group_list)

        // Registering this id makes taps on a header's month text reach
        // setOnItemChildClickListener.
        addChildClickViewIds(R.id.tv_order_month)
    }

    /**
     * Formats createTime, read as epoch milliseconds, with two spaces between the date and the
     * time.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")
    override fun convert(helper: BaseViewHolder, item: OrderMultiple) {
        when (helper.itemViewType) {
            1 -> helper.setText(
                R.id.tv_order_month, item.itemInfo as String
            )
            2 -> {
                // The cast assumes every type-2 item holds an OrderGroupSimpleInfo; any other
                // payload throws ClassCastException.
                val groupInfo = item.itemInfo as OrderGroupSimpleInfo
                // The name view is filled and then hidden when linkName is null or blank, so rows
                // without a name show no empty label.
                helper.setText(
                    R.id.tv_mine_user_head,
                    groupInfo.linkName ?: ""
                )
                    .setText(R.id.tv_order_name, dateFormat.format(Date(groupInfo.createTime)))
                    .setText(
                        R.id.tv_order_detail_product_count,
                        "共" + groupInfo.totalGoodsCount + "件商品"
                    )
                    .setText(
                        R.id.tv_order_detail_price, MoneyTextUtil.getMoneyText(groupInfo.totalAmount)
                    )
                    .setGone(
                        R.id.tv_mine_user_head,
                        groupInfo.linkName.isNullOrBlank()
                    )

                // Null goodsImages is treated as an empty list, which makes all five thumbnails
                // invisible.
                refreshIcons(helper, groupInfo.goodsImages ?: mutableListOf())
            }
        }
    }

    // Shows up to five thumbnails; the "more" tag appears when there are more than five
    private fun refreshIcons(helper: BaseViewHolder, imagePath: MutableList<String>) {
        helper.setVisible(R.id.tv_more_icon_tag, imagePath.size > 5)
        listOf(
            helper.getView<ImageView>(R.id.iv_icon_00),
            helper.getView<ImageView>(R.id.iv_icon_01),
            helper.getView<ImageView>(R.id.iv_icon_02),
            helper.getView<ImageView>(R.id.iv_icon_03),
            helper.getView<ImageView>(R.id.iv_icon_04)
        ).forEachIndexed { index, imageView ->
            if (index < imagePath.size) {
                GlideApp.with(context)
                    .load(imagePath[index])
                    .simpleRoundedOptions(2f).into(imageView)
                imageView.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps each slot's space, so thumbnails stay in the
                // same positions across rows. Recycled rows also have unused slots reset here.
                imageView.visibility = View.INVISIBLE
            }
        }
    }
}
