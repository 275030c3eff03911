/*
 * Stand-in for ZXingLite 1.x's CaptureHelper (com.king.zxing, not served): while the screen is
 * resumed it reads a camera frame every 500 ms until one holds a code of the chosen formats, then
 * beeps and vibrates if asked and hands the text on (scanning stops there).
 * Settings (Java system properties, read at call time):
 *   stub.camera.frame  path of the image file the camera sees (unset or no code: keep looking).
 */
package com.king.zxing

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

class CaptureHelper(
    private val activity: Activity,
    private val preview: ImageView?,
    private val onResult: (String) -> Unit
) {
    private var vibrate = false
    private var playBeep = false
    private var formats: Collection<BarcodeFormat> = BarcodeFormat.values().toList()
    private val handler = Handler(Looper.getMainLooper())
    private var done = false

    private val frame = object : Runnable {
        override fun run() {
            val text = readFrame()
            if (text == null) {
                handler.postDelayed(this, 500)
                return
            }
            done = true
            if (playBeep) ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP, 150)
            if (vibrate) (activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(200)
            onResult(text)
        }
    }

    fun vibrate(vibrate: Boolean): CaptureHelper = apply { this.vibrate = vibrate }

    fun playBeep(playBeep: Boolean): CaptureHelper = apply { this.playBeep = playBeep }

    fun decodeFormats(formats: Collection<BarcodeFormat>): CaptureHelper = apply { this.formats = formats }

    fun onResume() {
        if (!done) handler.post(frame)
    }

    fun onPause() = handler.removeCallbacks(frame)

    /** The text of the code in the current frame, or null. */
    private fun readFrame(): String? {
        val path = System.getProperty("stub.camera.frame") ?: return null
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        preview?.setImageBitmap(bitmap)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        return try {
            MultiFormatReader().decode(image, mapOf(DecodeHintType.POSSIBLE_FORMATS to formats, DecodeHintType.TRY_HARDER to true)).text
        } catch (e: ReaderException) {
            null
        }
    }
}
