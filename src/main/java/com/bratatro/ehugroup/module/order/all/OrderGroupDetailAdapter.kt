/*
 * Binds an order detail list that mixes two row kinds: date header rows (view type 0, data is a
 * Long timestamp) and goods rows (view type 1, data is OrderGoods). convert dispatches on the
 * holder's view type. For goods rows it derives a status label from status and returnApplyStatus.
 * It also builds a promotion label through getPromoteText, which relies on getDiscountText to turn
 * a decimal rate into the digits shown before "折".
 */
package com.bratatro.ehugroup.module.order.all

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.data.model.MultiItemData
import com.bratatro.ehugroup.data.model.OrderGoods
import com.bratatro.ehugroup.data.model.PromoteInfo
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil

import java.text.SimpleDateFormat
import java.util.Date

/**
 * 订单详情列表
 */
class OrderGroupDetailAdapter : BaseMultiItemQuickAdapter<MultiItemData, BaseViewHolder>(null) {

    /**
     * Shared by every header bind; it prints only month and day, in the default locale and time
     * zone.
     */
    val dateFormat = SimpleDateFormat("MM月dd日")

    init {
        // These view type ids must match the branches in convert; other ids fall through to the
        // empty else branch.
        addItemType(0, R.layout.item_order_group_detail_item_time)
        addItemType(1, R.layout.item_order_group_detail_item_goods)
    }

    /**
     * 处理多类型数据
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemData) {
        when (helper.itemViewType) {

            0 -> {
                // 标题
                val createTime = item.data as? Long
                // If data is null or not a Long, the timestamp falls back to 0, so the header
                // shows the epoch date.
                helper.setText(
                    R.id.tv_send_time, "送达日期：" + dateFormat.format(
                        Date(
                            createTime ?: 0
                        )
                    )
                )
            }

            1 -> {
                // 内容
                val goods = item.data as OrderGoods
                // Unknown status codes give an empty label.
                val statusStr = when (goods.status) {
                    1 -> {
                        "已付款"
                    }

                    2 -> {
                        // For codes 2 and 3, a returnApplyStatus of -1 or 1 overrides the normal
                        // pickup wording.
                        if (goods.returnApplyStatus == -1 || goods.returnApplyStatus == 1) {
                            "退货处理中"
                        } else {
                            "待取货"
                        }
                    }

                    3 -> {
                        if (goods.returnApplyStatus == -1 || goods.returnApplyStatus == 1) {
                            "退货处理中"
                        } else {
                            "已取货"
                        }
                    }

                    4 -> {
                        "已取消"
                    }

                    5 -> {
                        "已退款"
                    }

                    6 -> {
                        "退款处理中"
                    }

                    7 -> {
                        "已退货"
                    }

                    else -> {
                        ""
                    }
                }
                // With no orderSubPromote the type becomes 0, so the text is empty and tv_promote
                // is hidden below.
                val promoteText =
                    getPromoteText(
                        goods.orderSubPromote?.promoteType ?: 0,
                        goods.orderSubPromote?.promoteInfo
                    )

                // 设置中划线
                helper.getView<TextView>(R.id.tv_goods_original_price).paint.flags =
                    Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

                // tv_refund_success is shown only for status 5 or 7. tv_promote is hidden whenever
                // the built text is blank.
                helper
                    .setText(R.id.tv_name, goods.goodsName ?: "")
                    .setText(R.id.tv_buy_count, "x" + goods.buyCount)
                    .setText(R.id.tv_price, MoneyTextUtil.getMoneyText(goods.currentPrice))
                    .setText(R.id.tv_goods_original_price, MoneyTextUtil.getMoneyText(goods.originalPrice))
                    .setText(R.id.tv_status, statusStr)
                    .setText(R.id.tv_promote, promoteText)
                    .setGone(
                        R.id.tv_refund_success,
                        !(goods.status == 5 || goods.status == 7)
                    )
                    .setGone(R.id.tv_promote, promoteText.isBlank())
                // Uses the adapter's context; simpleOptions comes from the app's generated Glide
                // API.
                GlideApp.with(context).load(goods.goodsImage).simpleOptions()
                    .into(helper.getView<ImageView>(R.id.iv_goods_icon))
            }

            else -> {}
        }
    }

    /**
     * 获取优惠类容
     */
    private fun getPromoteText(type: Int, promoteInfo: PromoteInfo?) =
        when (type) {
            0 -> {
                ""
            }

            // result must be non-null here or the !! throws. For example, "0.85" renders as "85折".
            2 -> {
                "${getDiscountText(promoteInfo?.result!!)}折"
            }

            // Condition and result are printed as given, for example "满100减20".
            3 -> {
                "满${promoteInfo?.condition}减${promoteInfo?.result}"
            }

            4 -> {
                "特价秒杀"
            }

            5 -> {
                // result must be non-null, as in type 2. A rate that reduces to "5" (0.5) reads as
                // half price. Any other rate, such as 0.8, reads as "第2件8折" for a condition of 2.
                val result = promoteInfo?.result!!
                if (getDiscountText(result).contentEquals("5")) {
                    "第${promoteInfo.condition}件半价"
                } else {
                    "第${promoteInfo.condition}件${getDiscountText(result)}折"
                }
            }

            else -> {
                ""
            }
        }

    /**
     * 获取折扣文案
     */
    private fun getDiscountText(str: String): String {
        // 四舍五入，避免浮点误差导致少一位（如 0.29 * 100）
        val intStr = Math.round(str.toDouble() * 100).toInt().toString()
        // The scan drops trailing zeros from the right. "0.8" becomes 80 and then "8"; "0.85"
        // stays "85"; "1.0" becomes 100 and then "1".
        intStr.indices.reversed().forEach {
            if (intStr[it] != '0') {
                return intStr.substring(0, it + 1)
            }
        }
        // Reached only when every digit is zero, for example a rate of "0".
        return ""
    }

}
