/*
 * Tests EditTextUtil.RangeFilter by typing into a real EditText that carries only that filter and
 * reading back the text it kept.
 */
package com.bratatro.ehugroup.utilitie.utils

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EditTextUtilTest {

    private fun type(filter: EditTextUtil.RangeFilter, keys: String): String {
        val et = EditText(RuntimeEnvironment.getApplication())
        et.filters = arrayOf(filter)
        // Each append goes through the filter as one key would, and a refused key leaves the text
        // as it was.
        keys.forEach { et.text.append(it) }
        return et.text.toString()
    }

    @Test
    fun rangeFilterRefusesKeysThatBreakMaxOrDecimals() {
        // a refund of at most 50.5 with cents: the third decimal and the digit past 50.5 are refused
        assertEquals("50.5", type(EditTextUtil.RangeFilter(false, 0.0, 50.5, 2), "50.59"))
        assertEquals("12.34", type(EditTextUtil.RangeFilter(false, 0.0, 99999.0, 2), "12.345"))
        // a count: no decimal point
        assertEquals("7", type(EditTextUtil.RangeFilter(false, 0.0, 10.0, 0), "7.5"))
    }

    @Test
    fun rangeFilterLetsValuesBelowMinPassWhileTyping() {
        // The first key gives 1, below min 10, yet is kept, or 15 could never be typed.
        assertEquals("15", type(EditTextUtil.RangeFilter(false, 10.0, 20.0, 0), "15"))
    }
}
