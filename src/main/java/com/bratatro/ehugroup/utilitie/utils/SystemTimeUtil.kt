package com.bratatro.ehugroup.utilitie.utils

import com.blankj.utilcode.util.CacheDoubleUtils

object SystemTimeUtil {
    fun currentTimeMillis(): Long {
        // Device clock plus the cached offset, or 0 if none is stored.
        return System.currentTimeMillis() + CacheDoubleUtils.getInstance().getSerializable("system_time_difference", 0L) as Long
    }
}
