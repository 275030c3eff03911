/*
 * Stand-in for ZXingLite 1.x (com.king.zxing, not served; 2.x has another API): the scanning screen.
 * The camera is a device: its frames come from an image file, decoded with the served zxing core.
 * Settings (Java system properties, read at call time):
 *   stub.camera.frame  path of the image file the camera sees (unset: the camera sees nothing).
 * Views looked up in the subclass's layout (by id name, optional): "preview" (an ImageView that
 * shows the camera frame).
 */
package com.king.zxing

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

open class CaptureActivity : AppCompatActivity() {

    companion object {
        const val KEY_RESULT = "SCAN_RESULT"
    }

    lateinit var captureHelper: CaptureHelper
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getLayoutId() != 0) setContentView(getLayoutId())
        initUI()
    }

    /** The subclass's layout; 0 shows no layout. */
    open fun getLayoutId(): Int = 0

    open fun initUI() {
        val previewId = resources.getIdentifier("preview", "id", packageName)
        captureHelper = CaptureHelper(this, if (previewId != 0) findViewById<ImageView>(previewId) else null) { text ->
            // true: the subclass handled the result; false: return it to the caller and close
            if (!onResultCallback(text)) {
                setResult(RESULT_OK, Intent().putExtra(KEY_RESULT, text))
                finish()
            }
        }
    }

    /** Called with each decoded text; returning true keeps this screen open. */
    open fun onResultCallback(result: String?): Boolean = false

    override fun onResume() {
        super.onResume()
        captureHelper.onResume()
    }

    override fun onPause() {
        captureHelper.onPause()
        super.onPause()
    }
}
