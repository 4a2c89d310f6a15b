// Stand-in for the pen SDK's page object: its place on the page.
package com.samsung.android.sdk.pen.document;

import android.graphics.RectF;

import java.util.HashMap;

public class SpenObjectBase {
    public static final int TYPE_STROKE = 1;
    int mType;
    RectF mRect = new RectF();
    final HashMap<String, String> mExtraData = new HashMap<>();

    public int getType() {
        return mType;
    }

    public void copy(SpenObjectBase source) {
        mRect = new RectF(source.mRect);
    }

    public void setRect(RectF rect, boolean regardRotation) {
        mRect = new RectF(rect);
    }

    public RectF getRect() {
        return new RectF(mRect);
    }

    public void setExtraDataString(String key, String value) {
        mExtraData.put(key, value);
    }
}
