/*
 * Connects the cancel and finish buttons in the custom city picker layout to the activity's
 * optionsPickerView. That view may be null.
 */
package com.bratatro.ehugroup.module.mine.merchant

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.bratatro.ehugroup.R

/** 省市级联选择器的自定义布局 */
internal class CityPickerCustomLayout(private val act: MerchantInfoAct)
    : CustomListener {

    override fun customLayout(view: View) {
        val cancelButton: TextView = view.findViewById(R.id.iv_cancel)
        val finishButton: TextView = view.findViewById(R.id.tv_finish)

        cancelButton.setOnClickListener { act.optionsPickerView?.dismiss() }
        finishButton.setOnClickListener {
            // returnData hands back the current selection before dismiss closes the picker. Both
            // calls are skipped while optionsPickerView is null.
            act.optionsPickerView?.returnData()
            act.optionsPickerView?.dismiss()
        }
    }

}
