package com.bratatro.ehugroup.data.model.finance

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A row of the income list: type 1 is a month header, 2 a day; itemInfo is the IncomeMonth. */
data class IncomeMultiple(var multiItemType: Int = 0, var itemInfo: Any? = null) : MultiItemEntity {
    override val itemType: Int
        get() = multiItemType
}
