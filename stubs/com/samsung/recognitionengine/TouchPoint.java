// Stand-in for the signature engine's touch point.
package com.samsung.recognitionengine;

public class TouchPoint {
    private PointF mPoint;
    private float mPressure;
    private float mOrientation;
    private float mTilt;
    private double mTimestamp;

    public void setPoint(PointF point) {
        mPoint = point;
    }

    public void setPressure(float pressure) {
        mPressure = pressure;
    }

    public void setOrientation(float orientation) {
        mOrientation = orientation;
    }

    public void setTilt(float tilt) {
        mTilt = tilt;
    }

    public void setTimestamp(double timestamp) {
        mTimestamp = timestamp;
    }
}
