package com.bratatro.ehugroup.utilitie.utils

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText

object EditTextUtil {

    /** Shows the message on the field and moves the focus there. */
    fun setError(editText: EditText?, msg: String) {
        editText?.error = msg
        editText?.requestFocus()
    }

    /**
     * Refuses an edit that would make the number larger than max or give it more than decimals
     * decimals (0: no decimal point). Typed text may pass through values below min on the way
     * (typing 15 with min 10 passes through 1), so min is checked only when checkMin is set; the
     * callers check it on the whole text.
     */
    class RangeFilter(
        private val checkMin: Boolean,
        private val min: Double,
        private val max: Double,
        private val decimals: Int
    ) : InputFilter {

        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            val text = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString()
            if (text.isEmpty()) return null
            val point = text.indexOf('.')
            val tooManyDecimals = point >= 0 && (decimals == 0 || text.length - point - 1 > decimals)
            val value = text.toDoubleOrNull()
            return if (tooManyDecimals || value == null || value > max || (checkMin && value < min)) "" else null
        }
    }
}
