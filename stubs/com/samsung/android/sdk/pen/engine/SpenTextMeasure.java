// Stand-in for the pen SDK's text measurement of a text object (layout is the native engine's part).
package com.samsung.android.sdk.pen.engine;

import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

public class SpenTextMeasure {
    private SpenObjectBase mObjectText;

    public void setObjectText(SpenObjectBase object) {
        mObjectText = object;
    }

    // no laid-out characters
    public RectF getTextRect(int index) {
        return null;
    }

    public float getMinHeight() {
        return mObjectText == null ? 0 : mObjectText.getMinHeight();
    }

    public void finalize() {
        mObjectText = null;
    }
}
