/*
 * Returns the device clock shifted by the cached SP_TIME_DIFFERENCE offset, defaulting to zero.
 */
package com.bratatro.ehugroup.utilitie.utils

import com.blankj.utilcode.util.CacheDoubleUtils
import com.bratatro.ehugroup.constant.SpKeys

object SystemTimeUtil {
    fun currentTimeMillis(): Long {
        return System.currentTimeMillis() + CacheDoubleUtils.getInstance().getSerializable(SpKeys.SP_TIME_DIFFERENCE, 0L) as Long
    }
}
