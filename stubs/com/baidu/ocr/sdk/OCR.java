/*
 * Stand-in for the Baidu OCR SDK's OCR (com.baidu.ocr.sdk, not served). Its licence check always
 * refuses: initAccessToken answers onError, so no access token exists and recognizeIDCard answers
 * onError too (both on the main thread); the app's own error path runs. No key is made.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) instance = new OCR();
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        refuse(listener, new OCRError(OCRError.LICENSE_REFUSED, "OCR licence check refused: no licence on this device"));
    }

    /** The licence read after a granted access token; there is none. */
    public String getLicense() {
        return null;
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        refuse(listener, new OCRError(OCRError.NO_ACCESS_TOKEN, "OCR refused: no access token (licence check refused)"));
    }

    private static void refuse(final OnResultListener<?> listener, final OCRError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
