/*
 * Checks MoneyTextUtil's formatting of doubles as money text: rounding to cents, plain notation,
 * trailing zeros and the ¥ sign.
 */
package com.bratatro.ehugroup.utilitie.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class MoneyTextUtilTest {

    @Test
    fun getTextRoundsHalfUpToCentsWithoutExponent() {
        // 1.005 is 1.00499... as a double: rounding must go by the decimal form the server sent
        assertEquals("1.01", MoneyTextUtil.getText(1.005))
        assertEquals("12.50", MoneyTextUtil.getText(12.5))
        // Double.toString gives 1.0E7 for this value; the money text must be written out in full.
        assertEquals("10000000.00", MoneyTextUtil.getText(1.0E7))
    }

    @Test
    fun getNoZeroTextDropsTrailingZeros() {
        assertEquals("12.5", MoneyTextUtil.getNoZeroText(12.50))
        assertEquals("3", MoneyTextUtil.getNoZeroText(3.0))
        assertEquals("100", MoneyTextUtil.getNoZeroText(100.0))
        assertEquals("2.35", MoneyTextUtil.getNoZeroText(2.345, 2))
    }

    @Test
    fun getMoneyTextHasTheCurrencySign() {
        // The sum is 0.30000000000000004 as a double and still shows as ¥0.30.
        assertEquals("¥0.30", MoneyTextUtil.getMoneyText(0.1 + 0.2))
    }
}
