// Stand-in for the pen SDK's line style effect of a shape.
package com.samsung.android.sdk.pen.document.shapeeffect;

public class SpenLineStyleEffect {
    private float mWidth;

    public float getWidth() {
        return mWidth;
    }
}
