package com.bratatro.ehugroup.base

import android.os.Bundle
import com.bratatro.ehugroup.R
import com.journeyapps.barcodescanner.CaptureManager

/**
 * Base of the scanning screens: [capture] decodes from the layout's R.id.zxing_barcode_scanner
 * (a DecoratedBarcodeView) while the screen is in front; the subclass sets its layout before
 * super.init() and listens on [capture].
 */
abstract class BaseScanActivity : BaseActivity() {

    lateinit var capture: CaptureManager

    override fun init(savedInstanceState: Bundle?) {
        capture = CaptureManager(this, findViewById(R.id.zxing_barcode_scanner))
        capture.initializeFromIntent(intent, savedInstanceState)
        capture.decode()
        super.init(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        capture.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
