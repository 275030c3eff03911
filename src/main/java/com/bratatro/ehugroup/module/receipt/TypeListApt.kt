/*
 * Binds filter entries to a one-text row, showing a supplier's abbreviation or a goods type's
 * name, and an empty string for any other type.
 */
package com.bratatro.ehugroup.module.receipt

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.data.model.GoodsTypeFilter
import com.bratatro.ehugroup.data.model.SupplierInfoFilter

class TypeListApt<T>(data: List<T>)
    : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_type_list, data.toMutableList()) {

    override fun convert(helper: BaseViewHolder, item: T) {
        val name = when (item) {
            is SupplierInfoFilter -> item.abbreviationName
            is GoodsTypeFilter -> item.typeName
            else -> ""
        }
        helper.setText(R.id.tv_name, name)
    }
}
