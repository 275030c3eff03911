// Stand-in for MagicIndicator (not served): a tab title: a TextView in normalColor, in
// selectedColor while its page is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

open class ColorTransitionPagerTitleView(context: Context) : TextView(context), IPagerTitleView {
    var normalColor = 0
        set(value) { field = value; if (!isSelected) setTextColor(value) }
    var selectedColor = 0

    init {
        gravity = Gravity.CENTER
        val pad = (context.resources.displayMetrics.density * 10).toInt()
        setPadding(pad, 0, pad, 0)
        setSingleLine()
    }

    override fun onSelected(index: Int, totalCount: Int) {
        isSelected = true
        setTextColor(selectedColor)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        isSelected = false
        setTextColor(normalColor)
    }
}
