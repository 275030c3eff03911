// Stand-in for uCrop (androidx build not served): UCrop.of(source, output) starts UCropActivity for
// a result (REQUEST_CROP); the activity cuts the middle of the source image to the aspect ratio,
// writes it as a JPEG to the output Uri and returns that Uri (read with getOutput). The activity
// must be declared in the manifest.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment

class UCrop private constructor(source: Uri, output: Uri) {
    private val extras = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, output)
    }

    fun withOptions(options: Options) = apply { extras.putAll(options.bundle) }

    fun withAspectRatio(x: Float, y: Float) = apply {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x)
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y)
    }

    fun start(context: Context, fragment: Fragment) {
        fragment.startActivityForResult(Intent(context, UCropActivity::class.java).putExtras(extras), REQUEST_CROP)
    }

    class Options {
        internal val bundle = Bundle()

        fun setToolbarColor(color: Int) = bundle.putInt(EXTRA_TOOL_BAR_COLOR, color)

        fun setStatusBarColor(color: Int) = bundle.putInt(EXTRA_STATUS_BAR_COLOR, color)
    }

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96
        private const val PREFIX = "com.yalantis.ucrop."
        const val EXTRA_INPUT_URI = PREFIX + "InputUri"
        const val EXTRA_OUTPUT_URI = PREFIX + "OutputUri"
        const val EXTRA_ERROR = PREFIX + "Error"
        const val EXTRA_ASPECT_RATIO_X = PREFIX + "AspectRatioX"
        const val EXTRA_ASPECT_RATIO_Y = PREFIX + "AspectRatioY"
        const val EXTRA_TOOL_BAR_COLOR = PREFIX + "ToolbarColor"
        const val EXTRA_STATUS_BAR_COLOR = PREFIX + "StatusBarColor"

        @JvmStatic
        fun of(source: Uri, destination: Uri) = UCrop(source, destination)

        @JvmStatic
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
    }
}

/** Crops as soon as it starts (no editing), then finishes with the result. */
class UCropActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the status bar colour is applied here. The toolbar colour set through Options is
        // never read, since this screen has no toolbar, whereas uCrop colours its toolbar with it.
        if (intent.hasExtra(UCrop.EXTRA_STATUS_BAR_COLOR)) window.statusBarColor = intent.getIntExtra(UCrop.EXTRA_STATUS_BAR_COLOR, 0)
        val output: Uri? = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)
        // uCrop shows an editing screen where the user moves and scales the image before saving.
        // This stub never shows one, so the result is always the fixed centre cut, with no user
        // choice.
        try {
            val source: Uri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)!!
            val bitmap = contentResolver.openInputStream(source)!!.use { BitmapFactory.decodeStream(it) }!!
            val ratio = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f) / intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1f)
            var w = bitmap.width
            var h = bitmap.height
            if (ratio > 0) {
                if (w > h * ratio) w = (h * ratio).toInt() else h = (w / ratio).toInt()
            }
            val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - w) / 2, (bitmap.height - h) / 2, w, h)
            contentResolver.openOutputStream(output!!)!!.use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }
}
