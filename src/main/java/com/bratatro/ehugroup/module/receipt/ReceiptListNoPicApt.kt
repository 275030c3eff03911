/*
 * Renders a receipt list that mixes category header rows with goods rows, and records which goods
 * are checked for the query day. Header rows show a category label. Goods rows show the name,
 * total count, a shortage label and a check icon. The input tip and the check icon appear only
 * when queryDate falls on today. Each check toggle is saved in a cache keyed by day, as a
 * comma-joined list of goodsIds.
 */
package com.bratatro.ehugroup.module.receipt

import android.annotation.SuppressLint
import android.view.View
import com.blankj.utilcode.constant.CacheConstants
import com.blankj.utilcode.util.CacheDoubleStaticUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseLiveDelegateMultiAdapter
import com.bratatro.ehugroup.data.model.MultiItemData
import com.bratatro.ehugroup.data.model.ReceiptList

class ReceiptListNoPicApt(var queryDate: Long) :
    BaseLiveDelegateMultiAdapter<MultiItemData, BaseViewHolder>(), LoadMoreModule {

    companion object {
        const val ITEM_TYPE_CATEGORY = 1
        const val ITEM_TYPE_GOODS = 2
    }

    init {
        addItemType(ITEM_TYPE_CATEGORY, R.layout.item_receipt_list_no_pic_category)
        addItemType(ITEM_TYPE_GOODS, R.layout.item_receipt_list_no_pic)
        addChildClickViewIds(R.id.iv_check_status)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: MultiItemData) {
        // item.item holds the row type registered in init, and item.data holds a String for
        // headers and a ReceiptList for goods.
        when (item.item) {
            ITEM_TYPE_CATEGORY -> {
                helper.setText(R.id.tv_category, item.data as String)
                    .setVisible(R.id.iv_input_tip, TimeUtils.isToday(queryDate))
            }
            ITEM_TYPE_GOODS -> {
                val data = item.data as ReceiptList
                helper.setText(R.id.tv_name, data.goodsName)
                    .setText(R.id.tv_quantity, data.totalCount.toString())
                    .setText(R.id.tv_lake, "缺 ${data.lackCount}")
                    .setVisible(R.id.tv_lake, data.lackCount != 0)
                    .setImageResource(
                        R.id.iv_check_status, if (data.checkStatus) {
                            R.drawable.circle_selected
                        } else {
                            R.drawable.circle_unselected
                        }
                    )
                    .setGone(R.id.iv_check_status, !TimeUtils.isToday(queryDate))
            }
        }
    }

    /** 点击单选框，修改选择状态 */
    fun toggleClickStatus(v: View, position: Int) {
        // position must point at a goods row, because a category row holds a String and this cast
        // would throw.
        val clickData = this.data[position].data as ReceiptList
        clickData.checkStatus = !clickData.checkStatus
        // The cache key is the query date formatted as yyyy-MM-dd, so each day keeps its own id
        // list.
        val savedIds = CacheDoubleStaticUtils.getString(TimeUtils.millis2String(queryDate, "yyyy-MM-dd"), "")
        val arr = savedIds.split(",").toMutableList()
        // Every goods row is reconciled, not only the clicked one. For example, a saved "3,5" with
        // row 5 now unchecked and row 7 checked becomes "3,7". Ids of goods that are not in this
        // list stay untouched.
        this.data.forEach {
            if (it.data is ReceiptList) {
                val data = it.data as ReceiptList
                if (data.checkStatus) {
                    if (!arr.contains(data.goodsId.toString())) arr.add(data.goodsId.toString())
                } else {
                    if (arr.contains(data.goodsId.toString())) arr.remove(data.goodsId.toString())
                }
            }
        }
        // The saved list expires after CacheConstants.DAY.
        CacheDoubleStaticUtils.put(
            TimeUtils.millis2String(queryDate, "yyyy-MM-dd"),
            arr.joinToString(","),
            CacheConstants.DAY
        )
        notifyItemChanged(position)
    }
}
