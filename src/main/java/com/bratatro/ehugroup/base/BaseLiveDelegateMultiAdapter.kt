package com.bratatro.ehugroup.base

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * BaseLiveQuickAdapter's paging (isRefresh + addNewData) for lists of several item types, which
 * subclasses register with addItemType.
 */
abstract class BaseLiveDelegateMultiAdapter<T : MultiItemEntity, VH : BaseViewHolder>(data: MutableList<T>? = null) :
    BaseMultiItemQuickAdapter<T, VH>(data) {

    @set:JvmName("setIsRefresh")
    var isRefresh: Boolean = false

    fun setRefresh(refresh: Boolean) { isRefresh = refresh }

    /** After setRefresh(true) the next page replaces the list once; every other page is appended. */
    fun addNewData(newData: List<T>, disableLoadMoreIfNotFullPage: Boolean = true) {
        if (isRefresh) {
            isRefresh = false
            setNewInstance(newData.toMutableList())
            if (disableLoadMoreIfNotFullPage) {
                loadMoreModule.checkDisableLoadMoreIfNotFullPage()
            }
        } else {
            addData(newData)
        }
    }
}
