// Stand-in for the recognition plugins' pen style holder (pen name, size and colour of a stroke).
package com.samsung.android.sdk.pen.recognition.preload;

class NRRPenSettings {
    private final String mPenName;
    private final float mPenSize;
    private final int mColor;

    NRRPenSettings(String penName, float penSize, int color) {
        mPenName = penName;
        mPenSize = penSize;
        mColor = color;
    }

    String getPenName() {
        return mPenName;
    }

    float getPenSize() {
        return mPenSize;
    }

    int getColor() {
        return mColor;
    }
}
