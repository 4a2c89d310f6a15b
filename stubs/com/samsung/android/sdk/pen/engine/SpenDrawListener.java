// Stand-in for the pen SDK's listener for drawing of the canvas.
package com.samsung.android.sdk.pen.engine;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface SpenDrawListener {
    void onDraw(Canvas canvas, float x, float y, float ratio, int frameStartX, int frameStartY, RectF updateRect);
}
