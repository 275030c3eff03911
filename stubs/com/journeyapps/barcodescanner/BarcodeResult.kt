/*
 * Stand-in for zxing-android-embedded's BarcodeResult (com.journeyapps.barcodescanner; the served
 * artifact has no CaptureManager with a ScanResultListener, so this package replaces it): a code
 * read by CaptureManager.
 */
package com.journeyapps.barcodescanner

import com.google.zxing.Result

class BarcodeResult(val result: Result) {
    val text: String get() = result.text
}
