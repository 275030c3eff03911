/*
 * Binds each ReceiptList row to item_receipt_list and keeps the checked goodsIds of each day in
 * CacheDoubleStaticUtils, so a day's checks survive when its list is loaded again. convert draws a
 * row, and toggleClickStatus flips one row, rebuilds that day's cached id list from the loaded
 * rows, and redraws the row.
 */
package com.bratatro.ehugroup.module.receipt

import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.constant.CacheConstants
import com.blankj.utilcode.util.CacheDoubleStaticUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseLiveQuickAdapter
import com.bratatro.ehugroup.data.model.ReceiptList
import com.bratatro.ehugroup.utilitie.glide.GlideApp

/**
 * The arrival list with pictures; twin of ReceiptListNoPicApt. queryDate is the day being viewed,
 * in millis: the check icon only shows when it falls on today.
 */
class ReceiptListApt(var queryDate: Long = TimeUtils.getNowMills()) :
    BaseLiveQuickAdapter<ReceiptList, BaseViewHolder>(R.layout.item_receipt_list), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: ReceiptList) {
        // The shortage text shows only for a non-zero lackCount, and the check icon is gone on any
        // day but today, whatever checkStatus holds.
        helper.setText(R.id.tv_name, item.goodsName)
            .setText(R.id.tv_type, item.typeName)
            .setText(R.id.tv_supplier, item.abbreviationName)
            .setText(R.id.tv_quantity, item.totalCount.toString())
            .setText(R.id.tv_lake, "缺 ${item.lackCount}")
            .setVisible(R.id.tv_lake, item.lackCount != 0)
            .setImageResource(
                R.id.iv_check_status,
                if (item.checkStatus) R.drawable.circle_selected else R.drawable.circle_unselected
            )
            .setGone(R.id.iv_check_status, !TimeUtils.isToday(queryDate))
        GlideApp.with(context)
            .load(item.goodsImage)
            .simpleRoundedOptions(4f)
            .into(helper.getView<ImageView>(R.id.iv_goods))
    }

    /** 点击单选框，修改选择状态（与 ReceiptListNoPicApt 共用同一份按日期缓存的已选 goodsId） */
    fun toggleClickStatus(v: View, position: Int) {
        val clickData = data[position]
        clickData.checkStatus = !clickData.checkStatus
        // Only the day part of queryDate is used, so every time of the same day maps to one cache
        // entry.
        val key = TimeUtils.millis2String(queryDate, "yyyy-MM-dd")
        val arr = CacheDoubleStaticUtils.getString(key, "").split(",").toMutableList()
        // Only loaded rows add or remove ids; other cached ids stay. For example, cached "12,34"
        // with row 34 unchecked and row 56 checked becomes "12,56".
        data.forEach {
            val id = it.goodsId.toString()
            if (it.checkStatus) {
                if (!arr.contains(id)) arr.add(id)
            } else {
                arr.remove(id)
            }
        }
        // The joined list is kept for CacheConstants.DAY seconds.
        CacheDoubleStaticUtils.put(key, arr.joinToString(","), CacheConstants.DAY)
        // Only the clicked row changes checkStatus here, so only it is redrawn.
        notifyItemChanged(position)
    }
}
