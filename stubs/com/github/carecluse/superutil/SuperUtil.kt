// Stand-in for superutil (not served): the static helpers the older screens call (time, toast,
// sizes, regex, keyboard, app version, JSON, SharedPreferences, cache, coloured text), each doing
// the work through blankj utilcode (served) or fastjson.
package com.github.carecluse.superutil

import android.app.Activity
import android.content.Context
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.SpanUtils
import java.util.Date

object TimeUtils {
    @JvmStatic
    fun millis2String(millis: Long, pattern: String): String = com.blankj.utilcode.util.TimeUtils.millis2String(millis, pattern)

    @JvmStatic
    fun date2String(date: Date, pattern: String): String = com.blankj.utilcode.util.TimeUtils.date2String(date, pattern)

    @JvmStatic
    fun getNowTimeString(pattern: String) = millis2String(System.currentTimeMillis(), pattern)

    @JvmStatic
    fun getNowTimeMills() = System.currentTimeMillis()

    /** Whether the time falls on today. */
    @JvmStatic
    fun isSameDay(millis: Long) = com.blankj.utilcode.util.TimeUtils.isToday(millis)
}

object ToastUtils {
    @JvmStatic
    fun showShortToast(text: CharSequence) = com.blankj.utilcode.util.ToastUtils.showShort(text)
}

object SizeUtils {
    @JvmStatic
    fun dp2px(dpValue: Float) = com.blankj.utilcode.util.SizeUtils.dp2px(dpValue)
}

object ScreenUtils {
    @JvmStatic
    fun getScreenWidth() = com.blankj.utilcode.util.ScreenUtils.getScreenWidth()
}

object RegexUtils {
    @JvmStatic
    fun isMobileSimple(input: CharSequence?) = com.blankj.utilcode.util.RegexUtils.isMobileSimple(input)
}

object KeyboardUtils {
    @JvmStatic
    fun hideSoftInput(activity: Activity) = com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(activity)
}

object AppUtils {
    @JvmStatic
    fun getAppVersionName(context: Context): String = com.blankj.utilcode.util.AppUtils.getAppVersionName(context.packageName)
}

object JsonUtils {
    @JvmStatic
    fun <T> parseObject(text: String?, clazz: Class<T>): T? =
        try { JSON.parseObject(text, clazz) } catch (e: com.alibaba.fastjson.JSONException) { null }
}

/** The default SharedPreferences file of blankj's SPUtils. */
object SPUtils {
    private val sp get() = com.blankj.utilcode.util.SPUtils.getInstance()

    @JvmStatic
    fun getString(key: String): String = sp.getString(key)

    @JvmStatic
    fun getString(key: String, defaultValue: String): String = sp.getString(key, defaultValue)

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean) = sp.getBoolean(key, defaultValue)

    @JvmStatic
    fun put(key: String, value: String) = sp.put(key, value)

    @JvmStatic
    fun put(key: String, value: Boolean) = sp.put(key, value)
}

/** The double (memory and disk) cache: blankj's. */
object CacheDoubleUtils {
    @JvmStatic
    fun getInstance(): com.blankj.utilcode.util.CacheDoubleUtils = com.blankj.utilcode.util.CacheDoubleUtils.getInstance()
}

/** getBuilder(text) starts a coloured text; setForegroundColor colours the text appended last. */
object SpannableStringUtils {
    @JvmStatic
    fun getBuilder(text: CharSequence): SpanUtils = SpanUtils().append(text)
}
