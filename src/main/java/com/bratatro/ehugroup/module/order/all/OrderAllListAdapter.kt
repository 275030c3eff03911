/*
 * Binds a mixed list of monthly summary headers (view type 1) and single order rows (view type 2)
 * from OrderMultiple items, casting each item's itemInfo to the model that matches its type.
 * Header rows are made full-span in grid and staggered layouts through FullSpanUtil hooks on
 * attach. Paging data arrives through addNewData, which either appends a page or, after
 * setWaitRefresh(true), replaces the whole list once. So a caller refreshing the list must set the
 * flag before the first new page is delivered.
 */
package com.bratatro.ehugroup.module.order.all

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.data.model.MonthOrderInfo
import com.bratatro.ehugroup.data.model.OrderMultiple
import com.bratatro.ehugroup.data.model.OrderRecord
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.github.carecluse.superutil.SizeUtils
import com.github.carecluse.superutil.SpannableStringUtils
import com.github.carecluse.superutil.TimeUtils
import com.oubowu.stickyitemdecoration.FullSpanUtil

import java.text.SimpleDateFormat
import java.util.Date
import com.chad.library.adapter.base.module.LoadMoreModule

class OrderAllListAdapter : BaseMultiItemQuickAdapter<OrderMultiple, BaseViewHolder>(null), LoadMoreModule {

    /**
     * Read and cleared by the next addNewData call only, so a single flag covers exactly one
     * replacing page.
     */
    private var waitRefresh = false

    /**
     * Formats orderTime epoch millis in the device's default locale and time zone, with two spaces
     * between date and time.
     */
    @SuppressLint("SimpleDateFormat")
    val dateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")

    init {
        // 1: monthly summary header, 2: single order record
        addItemType(1, R.layout.item_order_day_info)
        addItemType(2, R.layout.item_order_day_list)
    }

    /**
     * The view type comes from each OrderMultiple's item type. A mismatch between that type and
     * itemInfo's class throws on the cast. Any type other than 1 or 2 leaves the row unbound.
     */
    override fun convert(helper: BaseViewHolder, item: OrderMultiple) {
        when (helper.itemViewType) {
            1 -> {
                val monthOrderInfo = item.itemInfo as MonthOrderInfo
                helper.setText(
                    R.id.tv_time,
                    monthOrderInfo.orderMonth ?: ""
                )
                    .setText(
                        R.id.tv_all_money,
                        MoneyTextUtil.getMoneyText(monthOrderInfo.orderAmount, 10, 12)
                    )
                    .setText(
                        R.id.tv_income_money,
                        MoneyTextUtil.getMoneyText(monthOrderInfo.serviceAmount, 10, 12)
                    )
            }
            2 -> {
                val orderRecord = item.itemInfo as OrderRecord
                // Unknown statuses, 6 included, yield an empty label.
                val orderTypeDes: String = formatOrderType(orderRecord.orderStatus)
                helper.setText(R.id.tv_name, orderRecord.userNick ?: "")
                    .setText(R.id.tv_time, dateFormat.format(Date(orderRecord.orderTime)))
                    .setText(R.id.tv_order_state, orderTypeDes)
                    .setText(R.id.tv_order_name, orderRecord.goodsName ?: "")
                    .setText(R.id.tv_sale_price, "售价 " + MoneyTextUtil.getText(orderRecord.currentPrice))
                    .setText(R.id.tv_sale_count, "数量 " + MoneyTextUtil.getNoZeroText(orderRecord.buyCount))
                    .setText(R.id.tv_income_money, "佣金 " + MoneyTextUtil.getText(orderRecord.serviceAmount))

                val orderTypeView = helper.getView<View>(R.id.tv_order_state)
                // Only statuses 1 and 2 mark the view selected, so a state-list background can
                // style them apart from 3, 4, 5 and 7.
                orderTypeView.isSelected = orderRecord.orderStatus == 2 || orderRecord.orderStatus == 1

                // The image request is made on each bind, and into() targets the recycled
                // ImageView, so the last bound record's image is what shows.
                GlideApp.with(context)
                    .load(orderRecord.goodsImage)
                    .simpleRoundedOptions(4f)
                    .into(helper.getView<ImageView>(R.id.iv_image))
            }
            else -> {
            }
        }
    }

    val rounded: Float = SizeUtils.dp2px(2f).toFloat()


    /**
     * Status codes are matched exactly. There is no entry for 6.
     */
    private fun formatOrderType(orderType: Int): String {
        return when (orderType) {
            1 -> {
                "已付款"
            }
            2 -> {
                "待取货"
            }
            3 -> {
                "已取货"
            }
            4 -> {
                "已取消"
            }
            5 -> {
                "已退款"
            }
            7 -> {
                "已退货"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Shows "today" for a same-day time, otherwise MM/dd. The HH:mm part is appended and coloured
     * red; for example, 09:05 yesterday gives "MM/dd 09:05" with the time in red.
     */
    private fun getUseDayTime(time: Long): CharSequence {
        val day = if (TimeUtils.isSameDay(time)) "今天" else TimeUtils.millis2String(time, "MM/dd")
        val timeStr = TimeUtils.millis2String(time, "HH:mm")

        return SpannableStringUtils.getBuilder(day)
            .append(" ")
            .append(
                SpannableStringUtils.getBuilder(timeStr)
                    .setForegroundColor(Color.RED).create()
            )
            .create()
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Gives type-1 headers the full span count when the layout manager is a GridLayoutManager.
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, 1)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Sets full span per attached header holder, which covers StaggeredGridLayoutManager,
        // where span lookup does not apply.
        FullSpanUtil.onViewAttachedToWindow(holder, this, 1)
    }

    fun addNewData(newData: List<OrderMultiple>) {
        if (waitRefresh) {
            waitRefresh = false
            // Replaces all items instead of appending.
            setNewData(newData.toMutableList())
            // Turns load-more off if this first page does not fill the screen, so no load-more
            // call is left waiting on an empty tail.
            loadMoreModule.checkDisableLoadMoreIfNotFullPage()
        } else {
            super.addData(newData)
        }
    }

    fun setWaitRefresh(wait: Boolean) {
        waitRefresh = wait
    }
}
