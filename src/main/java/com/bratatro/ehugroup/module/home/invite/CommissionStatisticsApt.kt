/*
 * Shows commission statistics in two row kinds chosen by MultiType.type. Type 1 uses the monthly
 * title layout and type 2 the per-invitee layout. convert treats every row's data as
 * CommissionStatistics. Title rows show the month and a reason line from getReason. Detail rows
 * show the invitee name, the order count with a 单 suffix, the invite level and a circular avatar
 * loaded through Glide.
 */
package com.bratatro.ehugroup.module.home.invite

import android.widget.ImageView

import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.data.model.CommissionStatistics
import com.bratatro.ehugroup.data.model.MultiType
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil

class CommissionStatisticsApt(data: MutableList<MultiType>?) :
    BaseDelegateMultiAdapter<MultiType, BaseViewHolder>(data) {

    init {
        /**
         * 设置条目类型和不同样式的item布局
         */
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<MultiType>() {
            // The row type comes straight from MultiType.type, so only 1 and 2 have layouts
            // registered below.
            override fun getItemType(data: List<MultiType>, position: Int): Int {
                return data[position].type
            }
        })
        getMultiTypeDelegate()?.run {
            addItemType(1, R.layout.item_commission_statistics_title)
                ?.addItemType(2, R.layout.item_commission_statistics)
        }
    }

    override fun convert(holder: BaseViewHolder, item: MultiType) {
        // The cast holds for rows built by CommissionStatisticsAct.getData, which always wraps a
        // CommissionStatistics.
        val model = item.data as CommissionStatistics
        when (holder.itemViewType) {
            1 -> {
                holder.setText(R.id.tv_month, model.orderMonth)
                    .setText(R.id.tv_reason, getReason(model))
            }
            2 -> {
                holder.setText(R.id.tv_nick_name, model.invitedCommunityName)
                    .setText(R.id.tv_amount, "${model.orderCount}单")
                    .setText(R.id.tv_type, model.inviteLevel)
                GlideApp.with(context).load(model.invitedHeadAvatar)
                    .simpleCircleOptions()
                    .into(holder.getView<ImageView>(R.id.iv_type))
            }
        }
    }

    /**
     * A non-blank rejectReason wins. Otherwise a non-zero monthCommissionAmount gives "累计提成" plus
     * the MoneyTextUtil text plus "元", and anything else gives an empty string. For example, a
     * null reason and amount 12.5 yield the accumulated-commission text.
     */
    private fun getReason(model: CommissionStatistics): String {
        return model.rejectReason?.takeIf {
            it.isNotBlank()
        } ?: kotlin.run {
            // Uses an exact comparison with 0.0, so any non-zero amount, negative included,
            // produces the text.
            if (model.monthCommissionAmount != 0.0)
                "累计提成${MoneyTextUtil.getMoneyText(model.monthCommissionAmount)}元"
            else ""
        }
    }
}
