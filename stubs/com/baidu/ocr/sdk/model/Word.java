/*
 * Stand-in for the Baidu OCR SDK's Word (com.baidu.ocr.sdk.model, not served): one recognised text.
 */
package com.baidu.ocr.sdk.model;

public class Word {
    private String words;

    public String getWords() { return words; }

    @Override
    public String toString() { return words; }
}
