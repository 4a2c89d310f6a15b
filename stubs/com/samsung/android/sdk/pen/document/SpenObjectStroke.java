// Stand-in for the pen SDK's stroke object: the pen, its points, colour and size.
package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;

import java.util.Arrays;

public class SpenObjectStroke extends SpenObjectBase {
    String mPenName;
    PointF[] mPoints;
    float[] mPressures;
    int[] mTimestamps;
    int mColor;
    float mPenSize;
    float[] mTilts;
    float[] mOrientations;

    public SpenObjectStroke(String penName, PointF[] points, float[] pressures, int[] timestamps) {
        super(TYPE_STROKE);
        mPenName = penName;
        mPoints = points;
        mPressures = pressures;
        mTimestamps = timestamps;
    }

    public SpenObjectStroke(String penName) {
        this(penName, new PointF[0], new float[0], new int[0]);
    }

    public SpenObjectStroke(String penName, PointF[] points, float[] pressures, int[] timestamps, float[] tilts,
            float[] orientations) {
        this(penName, points, pressures, timestamps);
        mTilts = tilts;
        mOrientations = orientations;
    }

    public void addPoint(PointF point, float pressure, int timestamp) {
        int n = mPoints.length;
        mPoints = Arrays.copyOf(mPoints, n + 1);
        mPoints[n] = point;
        mPressures = Arrays.copyOf(mPressures, n + 1);
        mPressures[n] = pressure;
        mTimestamps = Arrays.copyOf(mTimestamps, n + 1);
        mTimestamps[n] = timestamp;
    }

    public String getPenName() {
        return mPenName;
    }

    public float[] getPressures() {
        return mPressures;
    }

    public int[] getTimeStamps() {
        return mTimestamps;
    }

    public float[] getTilts() {
        return mTilts;
    }

    public float[] getOrientations() {
        return mOrientations;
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
