/*
 * Shows a countdown: a Runnable posted on the view's own queue subtracts one interval from
 * millisInFuture per tick and renders the result through MineTimeUtils with timeFormat. A tick
 * with no timer cancels, so timer must be set before start; the timer's timeOver runs as the count
 * crosses zero. With showBlock, onDraw paints three rounded blocks behind the hour, minute and
 * second digits before the text.
 */
package com.bratatro.ehugroup.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.blankj.utilcode.util.Utils
import com.bratatro.ehugroup.utilitie.utils.MineTimeUtils

class CountDownTextView : AppCompatTextView {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    private var countDownInterval = 1000L //倒计时的间隔

    private var millisInFuture: Long = 0
    var timer: MCountDownTimer? = null

    var timeFormat: String = ""
    var showBlock: Boolean = true

    private val paint = Paint()
    private val density: Float
    /**
     * Same day length as MineTimeUtils, 24 * 60 * 60 * 1000.
     */
    private val dayMillis = 86400000L

    private val countDown: Runnable = object : Runnable {
        override fun run() {
            millisInFuture -= countDownInterval
            if (timer != null) {
                if (millisInFuture > 0) {
                    text = if (showBlock) {
                        MineTimeUtils.getCountDownColorTimeString(millisInFuture, timeFormat)
                    } else {
                        MineTimeUtils.getCountDownTimeString(millisInFuture, timeFormat)
                    }
                    // Removing first keeps at most one pending copy of this tick.
                    removeCallbacks(this)
                    postDelayed(this, countDownInterval)
                } else {
                    // Only the tick that lands in (-interval, 0] fires timeOver; after cancel sets
                    // -interval, a restart without a new value reaches -interval again and skips
                    // it.
                    if (millisInFuture > -countDownInterval) {
                        timer!!.timeOver(this@CountDownTextView)
                    }
                    text = if (showBlock) {
                        MineTimeUtils.getCountDownColorTimeString(0, timeFormat)
                    } else {
                        MineTimeUtils.getCountDownTimeString(0, timeFormat)
                    }
                    cancel()
                }
            } else {
                cancel()
            }
        }
    }

    init {
        density = Utils.getApp().resources.displayMetrics.density
        paint.color = currentTextColor
        paint.flags = Paint.ANTI_ALIAS_FLAG
        // Blocks are painted in the text color read here.
        paint.textSize = textSize //字体大小
        setPadding((2 * density).toInt(), density.toInt(), (2 * density).toInt(), density.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        if (showBlock) {
            var startMeasureWidth = 0f
            if (timeFormat.length > 0) {
                // Uses the same day split as MineTimeUtils, so the measured prefix matches the
                // drawn text. Under a day, a format without 'd' is drawn from 'H' on: no prefix.
                val day = millisInFuture / dayMillis
                if (day > 0) {
                    startMeasureWidth = paint.measureText(timeFormat.substring(0, timeFormat.indexOf('H')).replaceFirst("dd", day.toString()))
                } else {
                    startMeasureWidth = paint.measureText(timeFormat.substringBefore('d', ""))
                }
            }

            // Each block spans two digits plus 4 * density and the full view height.
            val shapeWidth = paint.measureText("00") + 4 * density
            val shapeRect = RectF(0f, 0f, shapeWidth, measuredHeight.toFloat())
            shapeRect.offset(startMeasureWidth, 0f) //距离左边
            canvas.drawRoundRect(shapeRect, 4 * density, 4 * density, paint)

            val scaleWidth = paint.measureText("：")

            // Stepping by a block plus one '：' width, less 4 * density, lines the blocks up only
            // when the separators are that full-width colon.
            shapeRect.offset(shapeWidth + scaleWidth - 4 * density, 0f)//距离左边
            canvas.drawRoundRect(shapeRect, 4 * density, 4 * density, paint)

            shapeRect.offset(shapeWidth + scaleWidth - 4 * density, 0f)//距离左边
            canvas.drawRoundRect(shapeRect, 4 * density, 4 * density, paint)
        }

        // Drawing the blocks before super.onDraw puts the digits on top of them.
        super.onDraw(canvas)
    }

    @Synchronized
    fun cancel() {
        millisInFuture = -countDownInterval
        this.removeCallbacks(countDown)
    }

    @Synchronized
    fun start() {
        this.removeCallbacks(countDown)
        // Adding one interval offsets the subtraction in the first tick, so with 'HH:mm:ss' a
        // value of 5000 shows 00:00:05 at once.
        millisInFuture += countDownInterval
        this.post(countDown)
    }

    fun setMillisInFuture(millisInFuture: Long) {
        this.millisInFuture = millisInFuture
    }
}
