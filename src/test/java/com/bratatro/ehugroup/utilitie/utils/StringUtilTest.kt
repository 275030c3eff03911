/*
 * Checks that hidePhoneMiddle keeps three leading and four trailing digits, starring the four
 * between.
 */
package com.bratatro.ehugroup.utilitie.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class StringUtilTest {

    @Test
    fun hidePhoneMiddleMasksDigitsFourToSeven() {
        assertEquals("138****5678", StringUtil.hidePhoneMiddle("13812345678"))
    }
}
