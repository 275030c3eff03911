/*
 * Stand-in for ZXingLite 1.x's DecodeFormatManager (com.king.zxing, not served): sets of barcode
 * formats for CaptureHelper.decodeFormats.
 */
package com.king.zxing

import com.google.zxing.BarcodeFormat
import java.util.EnumSet

object DecodeFormatManager {
    @JvmField
    val QR_CODE_FORMATS: Set<BarcodeFormat> = EnumSet.of(BarcodeFormat.QR_CODE)
}
