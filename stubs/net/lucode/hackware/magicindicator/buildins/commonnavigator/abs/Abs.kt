// Stand-in for MagicIndicator (not served): the parts of CommonNavigator: its adapter (count, a
// title view per page, the indicator), the title-view and indicator interfaces.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

abstract class CommonNavigatorAdapter {
    /** Called back by notifyDataSetChanged(); set by the CommonNavigator using this adapter. */
    internal var onChanged: (() -> Unit)? = null

    abstract fun getCount(): Int
    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView
    open fun getIndicator(context: Context): IPagerIndicator? = null

    fun notifyDataSetChanged() {
        onChanged?.invoke()
    }
}

interface IPagerTitleView {
    fun onSelected(index: Int, totalCount: Int)
    fun onDeselected(index: Int, totalCount: Int)
}

interface IPagerIndicator {
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
    fun onPageSelected(position: Int)
    fun onPageScrollStateChanged(state: Int)
    fun onPositionDataProvide(dataList: List<PositionData>)
}
