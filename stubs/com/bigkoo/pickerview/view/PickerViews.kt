// Stand-in for Android-PickerView (not served): the time picker (a wheel per shown field: year,
// month, day, hour, minute, second, within the start and end dates) and the options picker (one
// wheel for the first list, one for the second list of the selected first item; the wheels show
// each item's toString()). A picker shows at the bottom of the decor view (the activity's content
// view by default) over a dimmed backdrop; the wheels are the platform's NumberPicker.
package com.bigkoo.pickerview.view

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.configure.PickerOptions
import java.util.Calendar

open class BasePickerView(protected val options: PickerOptions) {
    protected val context = options.context!!
    private val backdrop = FrameLayout(context).apply {
        setBackgroundColor(0x66000000)
        setOnClickListener { if (options.cancelable) dismiss() }
    }
    protected val contentContainer = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        isClickable = true
        backdrop.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }
    protected val wheels = LinearLayout(context)

    val isShowing: Boolean
        get() = backdrop.parent != null

    fun show() {
        if (isShowing) return
        val parent = options.decorView ?: (context as Activity).findViewById<ViewGroup>(android.R.id.content) ?: return
        parent.addView(backdrop, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun dismiss() {
        (backdrop.parent as? ViewGroup)?.removeView(backdrop)
    }

    /** Adds the bar with cancel, title and confirm; confirm runs onConfirm then closes the picker. */
    protected fun addTitleBar(title: String?, onConfirm: (View) -> Unit) {
        val bar = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        val pad = (context.resources.displayMetrics.density * 12).toInt()
        listOf("取消", title ?: "", "确定").forEachIndexed { i, text ->
            bar.addView(TextView(context).apply {
                this.text = text
                textSize = 16f
                gravity = Gravity.CENTER
                setPadding(pad, pad, pad, pad)
                when (i) {
                    0 -> setOnClickListener { dismiss() }
                    2 -> setOnClickListener { onConfirm(it); dismiss() }
                }
            }, LinearLayout.LayoutParams(if (i == 1) 0 else ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, if (i == 1) 1f else 0f))
        }
        contentContainer.addView(bar)
    }

    protected fun newWheel(): NumberPicker = NumberPicker(context).apply {
        descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        wrapSelectorWheel = options.cyclic
        // Below Android 10 the wheel text keeps the platform's default size in this stub, while
        // the library applies the content text size on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent.toFloat(), context.resources.displayMetrics)
        }
        wheels.addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    }
}

class TimePickerView(options: PickerOptions) : BasePickerView(options) {
    private val current = (options.date?.clone() as Calendar?) ?: Calendar.getInstance()
    private val start = options.startDate ?: Calendar.getInstance().apply { set(1900, 0, 1, 0, 0, 0) }
    private val end = options.endDate ?: Calendar.getInstance().apply { set(2100, 11, 31, 23, 59, 59) }
    private val pickers = arrayOfNulls<NumberPicker>(6)

    init {
        addTitleBar(options.textContentTitle) { options.timeSelectListener?.onTimeSelect(current.time, it) }
        clamp()
        for (i in 0 until 6) {
            if (!options.type.getOrElse(i) { false }) continue
            pickers[i] = newWheel().apply {
                setFormatter { value -> "$value${LABELS[i]}" }
                setOnValueChangedListener { _, _, value ->
                    if (i == 1) current.set(Calendar.MONTH, value - 1) else current.set(FIELDS[i], value)
                    clamp()
                    refresh()
                }
            }
        }
        contentContainer.addView(wheels)
        refresh()
    }

    private fun clamp() {
        if (current.before(start)) current.timeInMillis = start.timeInMillis
        if (current.after(end)) current.timeInMillis = end.timeInMillis
    }

    private fun refresh() {
        for (i in 0 until 6) {
            val picker = pickers[i] ?: continue
            picker.minValue = when (i) { 0 -> start.get(Calendar.YEAR); 1, 2 -> 1; else -> 0 }
            picker.maxValue = when (i) {
                0 -> end.get(Calendar.YEAR)
                1 -> 12
                2 -> current.getActualMaximum(Calendar.DAY_OF_MONTH)
                else -> current.getActualMaximum(FIELDS[i])
            }
            picker.value = current.get(FIELDS[i]) + if (i == 1) 1 else 0
        }
    }

    private companion object {
        val FIELDS = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)
        val LABELS = arrayOf("年", "月", "日", "时", "分", "秒")
    }
}

class OptionsPickerView<T>(options: PickerOptions) : BasePickerView(options) {
    private var items1: List<T>? = null
    private var items2: List<List<T>>? = null
    private val wheel1 = newWheel()
    private val wheel2 = newWheel()
    private var header: View = contentContainer

    init {
        if (options.layoutRes != 0) {
            header = LayoutInflater.from(context).inflate(options.layoutRes, contentContainer, false)
            contentContainer.addView(header)
            options.customListener?.customLayout(header)
        } else {
            addTitleBar(null) { header = it; returnData() }
        }
        contentContainer.addView(wheels)
        wheel1.setOnValueChangedListener { _, _, _ -> fill(wheel2, items2?.getOrNull(wheel1.value)) }
    }

    fun setPicker(options1Items: List<T>?, options2Items: List<List<T>>?) {
        items1 = options1Items
        items2 = options2Items
        fill(wheel1, options1Items)
        fill(wheel2, options2Items?.getOrNull(0))
        wheel2.visibility = if (options2Items == null) View.GONE else View.VISIBLE
    }

    /** Hands the selected positions to the OnOptionsSelectListener. */
    fun returnData() {
        // The stub has no third wheel, so options3 is always 0; the library also offers a
        // setPicker with a third list.
        options.optionsSelectListener?.onOptionsSelect(wheel1.value, wheel2.value, 0, header)
    }

    private fun fill(wheel: NumberPicker, items: List<T>?) {
        // The library shows items that implement its IPickerViewData by getPickerViewText(); this
        // stub uses toString() for every item.
        val names = items?.map { it.toString() }?.toTypedArray()
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = maxOf(0, (names?.size ?: 0) - 1)
        wheel.displayedValues = if (names.isNullOrEmpty()) arrayOf("") else names
        wheel.value = 0
    }
}
