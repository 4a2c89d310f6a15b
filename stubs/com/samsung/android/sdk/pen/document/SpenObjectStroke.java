// Stand-in for the pen SDK's stroke object: the pen, its points, colour and size.
package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;

public class SpenObjectStroke extends SpenObjectBase {
    String mPenName;
    PointF[] mPoints;
    float[] mPressures;
    int[] mTimestamps;
    int mColor;
    float mPenSize;

    public SpenObjectStroke(String penName, PointF[] points, float[] pressures, int[] timestamps) {
        mPenName = penName;
        mPoints = points;
        mPressures = pressures;
        mTimestamps = timestamps;
    }

    public PointF[] getPoints() {
        return mPoints;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setPenSize(float size) {
        mPenSize = size;
    }

    public float getPenSize() {
        return mPenSize;
    }
}
