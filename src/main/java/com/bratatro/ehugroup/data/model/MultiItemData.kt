package com.bratatro.ehugroup.data.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A list row of type item carrying any data; the adapters pick the layout by item. */
data class MultiItemData(var item: Int = 0, var data: Any? = null) : MultiItemEntity {
    override val itemType: Int
        get() = item
}
