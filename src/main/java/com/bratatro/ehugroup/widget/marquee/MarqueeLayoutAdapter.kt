/*
 * Supplies one view per item in mDatas to whatever displays this adapter. Each getView call
 * inflates the subclass's layout, lets the subclass fill it through initView, then attaches the
 * click listener. Clicks go to the whole item view when no ids were given, otherwise only to the
 * matching child views. Views built before setItemClickListener is called get no click handling.
 */
package com.bratatro.ehugroup.widget.marquee

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

abstract class MarqueeLayoutAdapter<T>(
    var mDatas: List<T>?
) : BaseAdapter() {

    private var mItemClickListener: OnItemClickListener? = null
    private var mClickIds: IntArray? = null

    /**
     * A null list counts as zero items.
     */
    override fun getCount(): Int = mDatas?.size ?: 0

    override fun getItem(position: Int): T = mDatas!![position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new view is inflated on every call; the recycled convertView parameter is ignored.
        val convertView = LayoutInflater.from(parent?.context).inflate(getItemLayoutId(), parent, false)
        initView(convertView, position, getItem(position))

        mItemClickListener?.let {
            // Without specific click ids the whole item view is clickable
            if (mClickIds?.isEmpty() != false) {
                convertView.setOnClickListener {
                    mItemClickListener!!.onClick(it, position)
                }
            } else {
                mClickIds!!.forEach { id ->
                    val subView = convertView.findViewById<View?>(id)
                    // Ids not found in the inflated layout are skipped silently.
                    subView?.setOnClickListener {
                        mItemClickListener!!.onClick(it, position)
                    }
                }
            }
        }

        return convertView
    }

    protected abstract fun getItemLayoutId(): Int

    protected abstract fun initView(view: View, position: Int, item: T)

    fun setItemClickListener(itemClickListener: OnItemClickListener, vararg ids: Int) {
        this.mItemClickListener = itemClickListener
        this.mClickIds = ids
    }

}
