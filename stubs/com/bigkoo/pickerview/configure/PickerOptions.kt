// Stand-in for Android-PickerView (not served): the settings of a picker, filled in directly or
// by TimePickerBuilder / OptionsPickerBuilder.
package com.bigkoo.pickerview.configure

import android.content.Context
import android.view.ViewGroup
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

class PickerOptions(buildType: Int) {
    @JvmField var context: Context? = null
    /** Which of year, month, day, hour, minute, second the time picker shows. */
    @JvmField var type = booleanArrayOf(true, true, true, false, false, false)
    @JvmField var date: Calendar? = null
    @JvmField var startDate: Calendar? = null
    @JvmField var endDate: Calendar? = null
    @JvmField var timeSelectListener: OnTimeSelectListener? = null
    @JvmField var optionsSelectListener: OnOptionsSelectListener? = null
    @JvmField var layoutRes = 0
    @JvmField var customListener: CustomListener? = null
    @JvmField var textContentTitle: String? = null
    @JvmField var cancelable = true
    @JvmField var cyclic = false
    @JvmField var isCenterLabel = false
    /** Where the picker shows; null: the activity's content view. */
    @JvmField var decorView: ViewGroup? = null
    /** Text size of the wheels, in sp. */
    @JvmField var textSizeContent = 18
    @JvmField var lineSpacingMultiplier = 1.6f

    companion object {
        const val TYPE_PICKER_OPTIONS = 1
        const val TYPE_PICKER_TIME = 2
    }
}
