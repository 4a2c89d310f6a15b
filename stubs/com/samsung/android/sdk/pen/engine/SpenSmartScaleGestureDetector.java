// Stand-in for the pen SDK's smart scale gesture detector (zoom and scroll by pen gestures): it keeps what is enabled and stays idle; no gestures are recognised.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

public class SpenSmartScaleGestureDetector {
    public enum State {
        IDLE_STATE, ZOOMED_STATE, ZOOMIN_STATE, ZOOMOUT_STATE
    }

    public interface Listener {
        void onChangePan(float deltaX, float deltaY);

        void onChangeScale(float deltaScale, float focusX, float focusY);

        boolean onFlick(int direction);

        void onUpdate();

        void onUpdateScreenFrameBuffer();
    }

    private Listener mListener;
    private boolean mSmartScale;
    private boolean mHorizontalScroll;
    private boolean mVerticalScroll;

    public SpenSmartScaleGestureDetector(Context context, int densityDpi) {
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void enableSmartScale(boolean enable, Rect region, int effectFrame, int zoomOutResponseTime, float zoomRatio) {
        mSmartScale = enable;
    }

    public void enableSmartScale(boolean enable, Rect region, int effectFrame, int zoomOutResponseTime, float zoomRatio,
            float zoomOutRatio) {
        mSmartScale = enable;
    }

    public boolean isSmartScaleEnabled() {
        return mSmartScale;
    }

    public void enableHorizontalSmartScroll(boolean enable, Rect visibleRegion, Rect responseRegion, int responseTime,
            int velocity) {
        mHorizontalScroll = enable;
    }

    public boolean isHorizontalSmartScrollEnabled() {
        return mHorizontalScroll;
    }

    public void enableVerticalSmartScroll(boolean enable, Rect visibleRegion, Rect responseRegion, int responseTime,
            int velocity) {
        mVerticalScroll = enable;
    }

    public boolean isVerticalSmartScrollEnabled() {
        return mVerticalScroll;
    }

    public State getState() {
        return State.IDLE_STATE;
    }

    public boolean isHoverPoint(int x, int y) {
        return false;
    }

    public void onTouchEvent(MotionEvent event) {
    }

    public void onHoverEvent(MotionEvent event) {
    }

    public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    }

    public void onZoom(float deltaX, float deltaY, float ratio) {
    }

    public void setLimitHeight(float maxDeltaX, float maxDeltaY) {
    }

    public void close() {
    }
}
