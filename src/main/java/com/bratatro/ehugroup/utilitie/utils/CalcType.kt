/*
 * Selects which BigDecimal operation calc applies to its two operands.
 */
package com.bratatro.ehugroup.utilitie.utils

enum class CalcType {
    TYPE_ADD, TYPE_MULTIPLY, TYPE_DIVIDE, TYPE_SUBTRACT
}
