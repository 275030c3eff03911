// Stand-in for Android-PickerView (not served): the builders of the time and options pickers.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.view.ViewGroup
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(context: Context, listener: OnTimeSelectListener) {
    private val options = PickerOptions(PickerOptions.TYPE_PICKER_TIME).apply {
        this.context = context
        timeSelectListener = listener
    }

    fun setType(type: BooleanArray) = apply { options.type = type }
    fun setDate(date: Calendar) = apply { options.date = date }
    fun setTitleText(text: String) = apply { options.textContentTitle = text }
    fun setOutSideCancelable(cancelable: Boolean) = apply { options.cancelable = cancelable }
    fun isCyclic(cyclic: Boolean) = apply { options.cyclic = cyclic }
    /**
     * Stored only; the stub labels every value, while the library with true labels only the centre
     * item.
     */
    fun isCenterLabel(isCenterLabel: Boolean) = apply { options.isCenterLabel = isCenterLabel }
    fun setDecorView(decorView: ViewGroup?) = apply { options.decorView = decorView }
    fun build() = TimePickerView(options)
}

class OptionsPickerBuilder(context: Context, listener: OnOptionsSelectListener) {
    private val options = PickerOptions(PickerOptions.TYPE_PICKER_OPTIONS).apply {
        this.context = context
        optionsSelectListener = listener
    }

    fun setLayoutRes(res: Int, listener: CustomListener) = apply {
        options.layoutRes = res
        options.customListener = listener
    }

    fun setContentTextSize(size: Int) = apply { options.textSizeContent = size }
    /**
     * Stored only; the library spaces its wheel lines by this factor.
     */
    fun setLineSpacingMultiplier(multiplier: Float) = apply { options.lineSpacingMultiplier = multiplier }
    fun <T> build() = OptionsPickerView<T>(options)
}
