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
    int mToolType;
    boolean mCurveEnabled;
    float mFixedWidth;
    boolean mFixedWidthEnabled;
    float[] mTilts;
    float[] mOrientations;

    public SpenObjectStroke() {
        this(null, new PointF[0], new float[0], new int[0]);
    }

    public SpenObjectStroke(String penName) {
        this(penName, new PointF[0], new float[0], new int[0]);
    }

    public SpenObjectStroke(String penName, PointF[] points, float[] pressures, int[] timestamps) {
        super(TYPE_STROKE);
        mPenName = penName;
        mPoints = points;
        mPressures = pressures;
        mTimestamps = timestamps;
    }

    public SpenObjectStroke(String penName, PointF[] points, float[] pressures, int[] timestamps, float[] tilts,
            float[] orientations) {
        this(penName, points, pressures, timestamps);
        mTilts = tilts;
        mOrientations = orientations;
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

    public void setPenName(String penName) {
        mPenName = penName;
    }

    public String getPenName() {
        return mPenName;
    }

    public void setPoints(PointF[] points, float[] pressures, int[] timestamps) {
        mPoints = points;
        mPressures = pressures;
        mTimestamps = timestamps;
    }

    public void addPoint(PointF point, float pressure, int timestamp) {
        int n = mPoints.length;
        mPoints = Arrays.copyOf(mPoints, n + 1);
        mPressures = Arrays.copyOf(mPressures, n + 1);
        mTimestamps = Arrays.copyOf(mTimestamps, n + 1);
        // The rect is not grown to take in the new point here, unlike the SDK, where a stroke's
        // rect follows its points.
        mPoints[n] = point;
        mPressures[n] = pressure;
        mTimestamps[n] = timestamp;
    }

    public float[] getPressures() {
        return mPressures;
    }

    public int[] getTimeStamps() {
        return mTimestamps;
    }

    // Finger input has no tilt or orientation: zero for each point
    public float[] getTilts() {
        return mTilts != null ? mTilts : new float[mPoints.length];
    }

    public float[] getOrientations() {
        return mOrientations != null ? mOrientations : new float[mPoints.length];
    }

    public void setToolType(int toolType) {
        mToolType = toolType;
    }

    public void setCurveEnabled(boolean enabled) {
        mCurveEnabled = enabled;
    }

    public void setFixedWidth(float width) {
        mFixedWidth = width;
    }

    public void setFixedWidthEnabled(boolean enabled) {
        mFixedWidthEnabled = enabled;
    }
}
