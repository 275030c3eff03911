/*
 * Stand-in for the CaptureManager of zxing-android-embedded (com.journeyapps.barcodescanner) in
 * the form the app calls (setScanResultListener, resetScanSame), which no published version has;
 * it replaces the served artifact. The camera is a device: its frames come from an image file,
 * decoded with the served zxing core.
 * Use: CaptureManager(activity, preview?) and decode() to start; onResume()/onPause()/onDestroy()
 * from the activity (initializeFromIntent/onSaveInstanceState keep the last code across recreation). While decoding and resumed, a frame is read every 500 ms; a code is reported
 * once through ScanResultListener.returnResult and decoding pauses until resetScanSame(ms), which
 * resumes it after ms, ignoring the code just reported while it stays in front of the camera.
 * 60 s of scanning without a code report returnResultTimeout (scanning goes on).
 * Settings (Java system properties, read at call time):
 *   stub.camera.frame  path of the image file the camera sees (unset or no code: keep looking).
 */
package com.journeyapps.barcodescanner

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer

class CaptureManager(private val activity: Activity, private val preview: ImageView? = null) {

    interface ScanResultListener {
        fun returnResultTimeout()
        fun returnResult(result: BarcodeResult?)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: ScanResultListener? = null
    private var decoding = false
    private var resumed = false
    private var ignored: String? = null
    private var idleFrames = 0

    private val frame = object : Runnable {
        override fun run() {
            val result = readFrame()
            if (result?.text != ignored) ignored = null
            if (result != null && ignored == null) {
                decoding = false
                idleFrames = 0
                ignored = result.text
                listener?.returnResult(BarcodeResult(result))
                return
            }
            if (++idleFrames >= 120) {
                idleFrames = 0
                listener?.returnResultTimeout()
            }
            handler.postDelayed(this, 500)
        }
    }

    fun setScanResultListener(listener: ScanResultListener) {
        this.listener = listener
    }

    fun decode() {
        decoding = true
        schedule(0)
    }

    fun resetScanSame(delayMs: Int) {
        decoding = true
        schedule(delayMs.toLong())
    }

    fun onResume() {
        resumed = true
        schedule(0)
    }

    fun onPause() {
        resumed = false
        handler.removeCallbacks(frame)
    }

    fun onDestroy() = onPause()

    /** Restores the code last reported, so a recreated screen does not report it again. */
    fun initializeFromIntent(intent: android.content.Intent?, savedInstanceState: android.os.Bundle?) {
        ignored = savedInstanceState?.getString("stub.capture.ignored") ?: ignored
    }

    fun onSaveInstanceState(outState: android.os.Bundle) = outState.putString("stub.capture.ignored", ignored)

    /** The camera permission is asked by the screen itself; nothing to do here. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}

    private fun schedule(delayMs: Long) {
        handler.removeCallbacks(frame)
        if (decoding && resumed) handler.postDelayed(frame, delayMs)
    }

    /** The code in the current frame, or null. */
    private fun readFrame(): Result? {
        val path = System.getProperty("stub.camera.frame") ?: return null
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        preview?.setImageBitmap(bitmap)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        return try {
            MultiFormatReader().decode(image, mapOf(DecodeHintType.TRY_HARDER to true))
        } catch (e: ReaderException) {
            null
        }
    }
}
