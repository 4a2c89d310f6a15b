// Stand-in for the signature engine's point.
package com.samsung.recognitionengine;

public class PointF {
    private float mX;
    private float mY;

    public PointF() {
    }

    public PointF(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
