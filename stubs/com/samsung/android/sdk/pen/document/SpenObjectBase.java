// Stand-in for the pen SDK's page object: its place on the page.
package com.samsung.android.sdk.pen.document;

import android.graphics.RectF;

public class SpenObjectBase {
    RectF mRect = new RectF();

    public void setRect(RectF rect, boolean regardRotation) {
        mRect = new RectF(rect);
    }

    public RectF getRect() {
        return new RectF(mRect);
    }
}
