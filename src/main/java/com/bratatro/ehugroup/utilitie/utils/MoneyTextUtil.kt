package com.bratatro.ehugroup.utilitie.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Amounts as text, rounded half up to cents through their shortest decimal form (so 0.125 gives
 * "0.13" and 1.005 gives "1.01"), never in exponent form.
 */
object MoneyTextUtil {

    private const val SIGN = "¥"

    private fun round(value: Double, decimals: Int) = BigDecimal(value.toString()).setScale(decimals, RoundingMode.HALF_UP)

    /** Two decimals: 12.5 gives "12.50". */
    fun getText(value: Double): String = round(value, 2).toPlainString()

    /** Without trailing zeros: 12.50 gives "12.5", 3.0 gives "3". */
    fun getNoZeroText(value: Double, decimals: Int = 2): String = round(value, decimals).stripTrailingZeros().toPlainString()

    /** With the currency sign: 12.5 gives "¥12.50". */
    fun getMoneyText(value: Double): String = SIGN + getText(value)

    /** With the currency sign, the sign in signSize sp and the amount in textSize sp. */
    fun getMoneyText(value: Double, signSize: Int, textSize: Int): CharSequence {
        val text = SpannableString(getMoneyText(value))
        text.setSpan(AbsoluteSizeSpan(signSize, true), 0, SIGN.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(AbsoluteSizeSpan(textSize, true), SIGN.length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
}
