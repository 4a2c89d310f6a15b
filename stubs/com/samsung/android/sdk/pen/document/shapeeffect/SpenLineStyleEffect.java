// Stand-in for the pen SDK's line style effect of a shape: its width and arrow heads.
package com.samsung.android.sdk.pen.document.shapeeffect;

public class SpenLineStyleEffect {
    private float mWidth;
    private int mBeginArrowType;
    private int mBeginArrowSize;
    private int mEndArrowType;
    private int mEndArrowSize;

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public void setBeginArrow(int type, int size) {
        mBeginArrowType = type;
        mBeginArrowSize = size;
    }

    public int getBeginArrowType() {
        return mBeginArrowType;
    }

    public void setEndArrow(int type, int size) {
        mEndArrowType = type;
        mEndArrowSize = size;
    }

    public int getEndArrowType() {
        return mEndArrowType;
    }
}
