/*
 * Renders the income list, where month header rows and day rows share one list of IncomeMultiple
 * items that each carry an IncomeMonth. The init block gives each view type its own layout.
 * convert fills the views that match the row's type. The two attach hooks let FullSpanUtil treat
 * the month type as full width, and taps on a day row's ll_day container are reported as child
 * clicks.
 */
package com.bratatro.ehugroup.module.income

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseLiveDelegateMultiAdapter
import com.bratatro.ehugroup.data.model.IncomeMonth
import com.bratatro.ehugroup.data.model.finance.IncomeMultiple
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.oubowu.stickyitemdecoration.FullSpanUtil

class IncomeListAdapter : BaseLiveDelegateMultiAdapter<IncomeMultiple, BaseViewHolder>(), LoadMoreModule {
    init {
        addItemType(TYPE_MONTH, R.layout.item_income_month)
        addItemType(TYPE_DAY, R.layout.item_income_day)

        // Registers ll_day for child clicks, and the activity's child-click listener reads the
        // item at the reported position.
        addChildClickViewIds(R.id.ll_day)
    }

    override fun convert(helper: BaseViewHolder, item: IncomeMultiple) {
        // The cast expects every item, header or day, to carry an IncomeMonth, and any other
        // itemInfo type throws ClassCastException.
        val incomeMonth = item.itemInfo as IncomeMonth
        when (helper.itemViewType) {
            // Null dates fall back to an empty string, so a recycled view does not keep the
            // previous row's text.
            TYPE_MONTH -> helper.setText(R.id.tv_time_month, incomeMonth.completeMonth ?: "")
            TYPE_DAY -> helper.setText(R.id.tv_time_day, incomeMonth.completeDayShort ?: "")
                    .setText(R.id.tv_sale_amount, MoneyTextUtil.getNoZeroText(incomeMonth.orderAmount))
                    .setText(R.id.tv_refund, MoneyTextUtil.getNoZeroText(incomeMonth.returnAmount))
                    .setText(R.id.tv_commision, MoneyTextUtil.getNoZeroText(incomeMonth.serviceAmount))
        }

    }

    // Month header items span the full row
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, TYPE_MONTH)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // This hook works on each holder as it attaches, and the one above works when the adapter
        // joins the RecyclerView.
        FullSpanUtil.onViewAttachedToWindow(holder, this, TYPE_MONTH)
    }
}

/**
 * These values must match the type each IncomeMultiple reports, or convert fills nothing.
 */
const val TYPE_MONTH = 1
const val TYPE_DAY = 2
