// Stand-in for the pen SDK's highlight of an area of the canvas.
package com.samsung.android.sdk.pen.engine;

import android.graphics.RectF;

public class SpenHighlightInfo {
    public RectF rect;
    public float size;
    public int color;
}
