/*
 * Stand-in for the Baidu OCR UI's CameraView (com.baidu.ocr.ui.camera, not served): only its error
 * codes of the native quality control are used.
 */
package com.baidu.ocr.ui.camera;

public class CameraView {
    public static final int NATIVE_SOLOAD_FAIL = 10;
    public static final int NATIVE_AUTH_FAIL = 11;
    public static final int NATIVE_INIT_FAIL = 12;
}
