// Stand-in for the pen SDK's canvas scroll bars: it keeps which bars are on and the canvas position.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

public class SpenScrollBar extends View {
    private final SparseIntArray mToolTypeActions = new SparseIntArray();
    private boolean mScroll;
    private boolean mHorizontalScroll = true;
    private boolean mVerticalScroll = true;
    private float mDeltaX;
    private float mDeltaY;
    private float mMaxDeltaX;
    private float mMaxDeltaY;

    public SpenScrollBar(Context context) {
        super(context);
    }

    public void enableScroll(boolean enable) {
        mScroll = enable;
    }

    public boolean isScroll() {
        return mScroll;
    }

    public void enableHorizontalScroll(boolean enable) {
        mHorizontalScroll = enable;
    }

    public boolean isHorizontalScroll() {
        return mHorizontalScroll;
    }

    public void enableVerticalScroll(boolean enable) {
        mVerticalScroll = enable;
    }

    public boolean isVerticalScroll() {
        return mVerticalScroll;
    }

    public void setToolTypeAction(int toolType, int action) {
        mToolTypeActions.put(toolType, action);
    }

    public void setDeltaValue(float deltaX, float deltaY, float maxDeltaX, float maxDeltaY, int bitmapWidth,
            int bitmapHeight) {
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mMaxDeltaX = maxDeltaX;
        mMaxDeltaY = maxDeltaY;
        invalidate();
    }

    public void setScreenInfo(int width, int height, int startX, int startY) {
    }

    public void setScreenSize(int width, int height) {
    }

    public void onTouch(MotionEvent event) {
    }

    public void close() {
    }
}
