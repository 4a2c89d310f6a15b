// Stand-in for the pen SDK's line colour effect of a shape.
package com.samsung.android.sdk.pen.document.shapeeffect;

public class SpenLineColorEffect {
    private int mSolidColor;

    public void setSolidColor(int solidColor) {
        mSolidColor = solidColor;
    }
}
