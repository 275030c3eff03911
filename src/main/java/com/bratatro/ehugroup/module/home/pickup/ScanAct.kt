/*
 * Shows a QR-code scanning screen built on CaptureActivity. initUI sets up the status bar and back
 * button and configures the capture helper. Each non-blank decoded text is published as a sticky
 * event.
 */
package com.bratatro.ehugroup.module.home.pickup

import androidx.appcompat.widget.AppCompatImageView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.eventbus.ScanResultEvent
import com.gyf.immersionbar.ImmersionBar
import com.king.zxing.CaptureActivity
import com.king.zxing.DecodeFormatManager
import org.greenrobot.eventbus.EventBus

class ScanAct : CaptureActivity() {

    override fun initUI() {
        super.initUI()

        ImmersionBar.with(this)
                .statusBarView(findViewById(R.id.status_bar))
                .init()

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }

        // Vibrates and beeps on each decode, and only QR formats are decoded.
        captureHelper.vibrate(true)
                .playBeep(true)
                .decodeFormats(DecodeFormatManager.QR_CODE_FORMATS)
    }

    override fun getLayoutId(): Int = R.layout.act_scan

    override fun onResultCallback(result: String?): Boolean {
        // Null or blank results publish no event.
        if (!result.isNullOrBlank()) {
            // A sticky post is kept, so a subscriber that registers after this scan still receives
            // the result.
            EventBus.getDefault().postSticky(ScanResultEvent(result))
        }
        return false
    }
}
