// Stand-in for the handwriting SDK's text recognizer (its recognition type and mode).
package com.samsung.android.sdk.handwriting.text;

public class TextRecognizer {
    public enum RecognitionType {
        TEXT_PLAIN, EMAIL, URL, NUMBER, PHONE
    }

    public enum RecognitionMode {
        CHARACTER, SINGLE_LINE, MULTI_LINE, OVERLAY
    }
}
