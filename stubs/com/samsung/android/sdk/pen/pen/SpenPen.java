// Stand-in for the pen SDK's created pen; the pens run on the native engine, which is not here.
package com.samsung.android.sdk.pen.pen;

public class SpenPen {
    public float getSize() {
        return 0;
    }
}
