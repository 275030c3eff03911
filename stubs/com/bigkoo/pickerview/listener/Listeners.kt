// Stand-in for Android-PickerView (not served): the listeners of the time and options pickers.
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View)
}

fun interface OnOptionsSelectListener {
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View)
}

/** Given the view inflated from the picker's custom layout, to wire its buttons. */
fun interface CustomListener {
    fun customLayout(v: View)
}
