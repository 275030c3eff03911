/*
 * Turns millisecond values into display text. Two countdown formatters split a remaining duration
 * into days, hours, minutes and seconds and write them into a pattern's dd, HH, mm and ss
 * placeholders. One returns plain text and the other puts each digit pair in its own color span;
 * both share the unit constants and the zero-padding helper. A third formatter shows a message
 * timestamp as a clock time, a weekday or a full date, depending on its age.
 */
package com.bratatro.ehugroup.utilitie.utils

import android.text.SpannableStringBuilder
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 时间处理类
 *
 */
class MineTimeUtils {
    companion object {
        //毫秒
        private const val secondMillis = 1000L
        /**
         * dayMillis works out to 86,400,000.
         */
        private const val minuteMillis = 60 * secondMillis
        private const val hourMillis = 60 * minuteMillis
        private const val dayMillis = 24 * hourMillis

        /**
         * 倒计时文本
         *
         * @param diff 剩余毫秒数
         * @param time 格式
         */
        fun getCountDownTimeString(diff: Long, time: String): String? {
            return try {
                // A zero or negative diff is thrown to the catch, which returns the pattern from
                // 'H' on with every field set to 00.
                if (diff > 0) {
                    // For example, 90,061,000 ms gives day 1, hour 1, minute 1 and second 1.
                    val day = diff / dayMillis
                    val hour = diff % dayMillis / hourMillis
                    val minute = diff % dayMillis % hourMillis / minuteMillis
                    val second = diff % dayMillis % hourMillis % minuteMillis / secondMillis
                    // Under a day, the text from the first 'd' up to the first 'H' is cut, so
                    // 'dd:HH:mm:ss' becomes 'HH:mm:ss'.
                    var t = if (day <= 0) {
                        val t1 = time.substring(0, time.indexOf('d'))
                        val t2 = time.substring(time.indexOf('H'))
                        t1 + t2
                    } else {
                        time.replaceFirst("dd", day.toString())
                    }
                    // 3,723,000 ms with 'dd:HH:mm:ss' ends as '01:02:03'.
                    t = t.replaceFirst("HH", getWithZeroText(hour))
                    t = t.replaceFirst("mm", getWithZeroText(minute))
                    t = t.replaceFirst("ss", getWithZeroText(second))
                    t
                } else {
                    throw Exception()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                time.substring(time.indexOf('H')).replaceFirst("HH", "00").replaceFirst("mm", "00").replaceFirst("ss", "00")
            }

        }


        /**
         * 倒计时 换颜色
         * @param diff 剩余毫秒数
         * @param time 格式
         */
        fun getCountDownColorTimeString(diff: Long, time: String): CharSequence? {
            return try {
                // Unlike the plain version, a diff of zero is formatted normally rather than by
                // the fallback.
                if (diff < 0) {
                    throw Exception()
                } else {
                    val day = diff / dayMillis
                    val hour = diff % dayMillis / hourMillis
                    val minute = diff % dayMillis % hourMillis / minuteMillis
                    val second = diff % dayMillis % hourMillis % minuteMillis / secondMillis
                    val t = if (day <= 0) {
                        val t1 = time.substring(0, time.indexOf('d'))
                        val t2 = time.substring(time.indexOf('H'))
                        t1 + t2
                    } else {
                        time.replaceFirst("dd", day.toString())
                    }
                    // Each field is found by the first occurrence of its letter and taken as two
                    // characters wide, hence the + 2 skips.
                    val startH = t.indexOf('H') //开始位置
                    val startm = t.indexOf('m') //开始位置
                    val starts = t.indexOf('s') //开始位置

                    val builder = SpannableStringBuilder()
                    builder.append(t.substring(0, startH))
                    builder.append(SpanUtils().append(getWithZeroText(hour)).setForegroundColor(-0x1).create())
                    builder.append(t.substring(startH + 2, startm))
                    builder.append(SpanUtils().append(getWithZeroText(minute)).setForegroundColor(-0x1).create())
                    builder.append(t.substring(startm + 2, starts))
                    builder.append(SpanUtils().append(getWithZeroText(second)).setForegroundColor(-0x1).create())
                    builder.append(t.substring(starts + 2, t.length))
                    builder
                }
            } catch (e: Exception) {
                e.printStackTrace()
                time.substring(time.indexOf('H')).replaceFirst("HH", "00").replaceFirst("mm", "00").replaceFirst("ss", "00")
            }

        }

        /**
         * 不足两位时补零
         */
        private fun getWithZeroText(value: Long): String {
            return if (value < 10) {
                "0$value"
            } else value.toString()
        }

        /**
         * 获取消息的实际的时间
         * @param time 消息的时间
         */
        @Throws(ParseException::class)
        fun getMessageTime(time: Long): String? {
            // Zero means no timestamp.
            if (time == 0L) {
                return ""
            }
            val yyyyMMdd = SimpleDateFormat("yy/MM/dd", Locale.getDefault())

            // Formatting now and parsing it back truncates to local midnight today, so this is the
            // last millisecond of yesterday.
            val yesterday = Date(yyyyMMdd.parse(yyyyMMdd.format(Date())).time - 1L)//昨天23:59:59
            // Today and future times show only the clock time.
            if (time > yesterday.time) {
                return TimeUtils.millis2String(time, "HH:mm")
            } else {
                val d = Calendar.getInstance()
                d.timeInMillis = yesterday.time
                d.firstDayOfWeek = Calendar.MONDAY

                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; if yesterday was Wednesday
                // (4), minDate is the end of Sunday, so times from Monday on show the weekday.
                val dayOfWeek = d.get(Calendar.DAY_OF_WEEK)
                val minDate = yesterday.time - dayMillis * (dayOfWeek - 1)

                return if (time > minDate) {
                    TimeUtils.millis2String(time, "本E HH:mm")
                } else {
                    TimeUtils.millis2String(time, "yy/MM/dd  HH:mm")
                }
            }
        }
    }
}
