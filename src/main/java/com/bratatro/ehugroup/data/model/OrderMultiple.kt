package com.bratatro.ehugroup.data.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A row of the order lists: type 1 is a month header (itemInfo a String), type 2 an order.
 * spanSize is always 0 and read by nothing.
 */
data class OrderMultiple(
    var multiItemType: Int = 0,
    var spanSize: Int = 0,
    var itemInfo: Any? = null
) : MultiItemEntity {
    override val itemType: Int
        get() = multiItemType
}
