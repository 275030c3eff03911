/*
 * Binds each CommunityHome goods item into an item_goods_list row of a load-more list. Each row
 * shows the name, description and image, plus three money amounts formatted by MoneyTextUtil. A
 * sold-out state is driven by inventory, and taps on the share button go to the adapter's
 * child-click listener.
 */
package com.bratatro.ehugroup.module.home

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseLiveQuickAdapter
import com.bratatro.ehugroup.data.model.CommunityHome
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil

class CategoryGoodsApt :
    BaseLiveQuickAdapter<CommunityHome, BaseViewHolder>(R.layout.item_goods_list),
    LoadMoreModule {

    init {
        addChildClickViewIds(R.id.tv_share_btn)
    }

    override fun convert(holder: BaseViewHolder, item: CommunityHome) {
        holder.setText(R.id.tv_goods_name, item.goodsName)
            .setText(R.id.tv_price, "售价 ${MoneyTextUtil.getText(item.currentPrice)}")
            .setText(R.id.tv_commission, "佣金 ${MoneyTextUtil.getText(item.serviceAmount)}")
            .setText(R.id.tv_rewards, "奖励 ${MoneyTextUtil.getText(item.serviceRewardAmount)}")
            .setGone(R.id.tv_rewards, item.serviceRewardAmount == 0.0)
            .setText(R.id.tv_desc, item.goodsDescription)

        // Stock of zero or below counts as sold out. For inventory 0 the sold-out label shows and
        // name and price are selected, so their selectors can restyle them. For inventory 3 the
        // label is gone and both are unselected. Both states are set on every bind, so a recycled
        // row never keeps the old one.
        val isSaleOver: Boolean = item.inventory <= 0
        holder.setGone(R.id.tv_sale_over, !isSaleOver)
        holder.getView<View>(R.id.tv_goods_name).isSelected = isSaleOver
        holder.getView<View>(R.id.tv_price).isSelected = isSaleOver

        GlideApp.with(context)
            .load(item.goodsImage)
            .simpleRoundedOptions(4f)
            .into(holder.getView<ImageView>(R.id.item_iv_goods_image))
    }
}
