/*
 * Replaces the list on the first page after a refresh and appends every later page. Callers set
 * isRefresh before a refresh request, and addNewData uses up the flag once.
 */
package com.bratatro.ehugroup.base

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseLiveQuickAdapter<T, VH : BaseViewHolder> @JvmOverloads
constructor(layoutResId: Int = 0, data: MutableList<T>? = null) : BaseQuickAdapter<T, VH>(layoutResId, data) {

    // The JvmName is needed because Kotlin would otherwise name this setter setRefresh, which has
    // the same JVM signature as the method below.
    @set:JvmName("setIsRefresh")
    var isRefresh: Boolean = false

    fun setRefresh(refresh: Boolean) { isRefresh = refresh }
    /** The other version's name for setRefresh. */
    fun setWaitRefresh(refresh: Boolean) = setRefresh(refresh)

    //参数1：请求到的新的数据，参数2是否使用差异更新，参数3当数据分页时默认数据不满一页时关闭上拉处理
    fun addNewData(newData: List<T>, isDiff: Boolean = false, disableLoadMoreIfNotFullPage: Boolean = true) {
        if (isRefresh) {
            // The flag is cleared first, so only one batch replaces the list and the following
            // batches append.
            isRefresh = false
            if (isDiff) {
                setDiffNewData(newData as MutableList<T>?)
            } else {
                setNewData(newData.toMutableList())
            }
            // This check runs only after a replace. A first page shorter than a full page then
            // turns off load-more.
            if (disableLoadMoreIfNotFullPage) {
                loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            }
        } else {
            super.addData(newData)
        }
    }

}
