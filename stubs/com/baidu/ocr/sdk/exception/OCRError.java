/*
 * Stand-in for the Baidu OCR SDK's OCRError (com.baidu.ocr.sdk.exception, not served): why an OCR
 * call failed.
 */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public static final int LICENSE_REFUSED = 1;
    public static final int NO_ACCESS_TOKEN = 2;

    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
