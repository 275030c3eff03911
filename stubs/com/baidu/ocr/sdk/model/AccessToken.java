/*
 * Stand-in for the Baidu OCR SDK's AccessToken (com.baidu.ocr.sdk.model, not served): the token of
 * a granted licence (never granted here).
 */
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
