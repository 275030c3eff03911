/*
 * Stand-in for the Baidu OCR UI's CameraNativeHelper (com.baidu.ocr.ui.camera, not served): init is
 * the licence check of the native quality control; it always refuses (callback onError with
 * CameraView.NATIVE_AUTH_FAIL, on the main thread). No key is made.
 */
package com.baidu.ocr.ui.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CameraNativeHelper {

    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }

    public static void init(Context context, String license, final CameraNativeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(CameraView.NATIVE_AUTH_FAIL, new IllegalStateException("native quality control licence check refused"));
            }
        });
    }
}
