/*
 * Does Double arithmetic through BigDecimal values built from each operand's decimal string, so
 * 0.1.plusCalc(0.2) returns 0.3 rather than 0.30000000000000004. Every public function routes into
 * calc with a CalcType. Only the multiply and divide overloads that take decimals change the
 * result's scale.
 */
package com.bratatro.ehugroup.utilitie.utils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * True only when the BigDecimal difference is exactly zero, so 0.3.compareCalc(0.1.plusCalc(0.2))
 * is true.
 */
fun Double.compareCalc(a: Double): Boolean {
    return this.minusCalc(a).compareTo(0.0) == 0
}

fun Double.plusCalc(a: Double): Double {
    return calc(this, a, CalcType.TYPE_ADD)
}

fun Double.minusCalc(a: Double): Double {
    return calc(this, a, CalcType.TYPE_SUBTRACT)
}

fun Double.multiplyCalc(a: Double): Double {
    return calc(this, a, CalcType.TYPE_MULTIPLY)
}

fun Double.divCalc(a: Double): Double {
    return calc(this, a, CalcType.TYPE_DIVIDE)
}

fun Double.multiplyCalc(a: Double, decimals: Int, mode: RoundingMode?): Double {
    return calc(this, a, CalcType.TYPE_MULTIPLY, decimals, mode)
}

fun Double.divCalc(a: Double, decimals: Int, mode: RoundingMode?): Double {
    return calc(this, a, CalcType.TYPE_DIVIDE, decimals, mode)
}


private fun calc(
    a: Double,
    b: Double,
    type: CalcType,
    decimals: Int = -1,
    mode: RoundingMode? = null
): Double {
    // toString gives the shortest decimal form, so 0.1 becomes exactly 0.1; NaN or infinite inputs
    // make this constructor throw NumberFormatException.
    var c = BigDecimal(a.toString())
    val d = BigDecimal(b.toString())
    when (type) {
        CalcType.TYPE_ADD -> {
            c = c.add(d)
        }
        CalcType.TYPE_SUBTRACT -> {
            c = c.subtract(d)
        }
        CalcType.TYPE_MULTIPLY -> {
            c = c.multiply(d)
        }
        CalcType.TYPE_DIVIDE -> {
            // Non-terminating quotients fall back to three decimal places
            c = try {
                // Throws for non-terminating quotients such as 1/3, which become 0.333, and for a
                // zero divisor, which throws again in the fallback.
                c.divide(d)
            } catch (e: ArithmeticException) {
                c.divide(d, 3, RoundingMode.HALF_DOWN)
            }
        }
    }
    // -1 keeps the scale of the result unchanged
    if (mode == null) {
        if (decimals != -1) {
            // Without a mode, setScale throws ArithmeticException if digits would be dropped, e.g.
            // 1.375 with decimals 2.
            c = c.setScale(decimals)
        }
    } else if (decimals != -1) {
        // Division can round twice: 2.0.divCalc(3.0, 2, HALF_UP) gives 0.667, then 0.67.
        c = c.setScale(decimals, mode)
    }
    // Trailing zeros from setScale are lost, so 1.50 returns as 1.5.
    return c.toDouble()
}
