/*
 * Turns a touch sequence into one of four swipe directions and reports it to a listener. onTouch
 * saves the down position, and on the matching up compares it with the up position. The on*Swipe
 * methods log and forward the matching direction constant. A listener must be set before any swipe
 * is detected, because the handlers call it directly.
 */
package com.samsung.android.sdk.pen.settingui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class SpenSwipeDetector implements View.OnTouchListener {
    private static final long DOUBLE_CLICK_TIME_DELTA = 400;
    static final int MIN_DISTANCE = 100;
    public static final int SWIPE_DOWN_TO_UP = 3;
    public static final int SWIPE_LEFT_TO_RIGHT = 0;
    public static final int SWIPE_RIGHT_TO_LEFT = 1;
    public static final int SWIPE_UP_TO_DOWN = 2;
    static final String TAG = "SpenSwipeDetector";
    private float downX;
    private float downY;
    private long lastClickTime = 0;
    private SwipeDetectListener mSwipeListener;
    private float upX;
    private float upY;

    public interface SwipeDetectListener {
        void onSwipe(int direction);
    }

    public void setSwipeDetectListener(SwipeDetectListener swipeDetectListener) {
        this.mSwipeListener = swipeDetectListener;
    }

    public void onRightSwipe() {
        Log.i(TAG, "RightToLeftSwipe!");
        this.mSwipeListener.onSwipe(1);
    }

    public void onLeftSwipe() {
        Log.i(TAG, "LeftToRightSwipe!");
        this.mSwipeListener.onSwipe(0);
    }

    public void onDownSwipe() {
        Log.i(TAG, "onTopToBottomSwipe!");
        this.mSwipeListener.onSwipe(2);
    }

    public void onUpSwipe() {
        Log.i(TAG, "onBottomToTopSwipe!");
        this.mSwipeListener.onSwipe(3);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; all other actions return false. Down also
        // returns false, so the view's own touch handling still runs.
        if (action == 0) {
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
            return false;
        } else if (action != 1) {
            return false;
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            // An up within 400 ms of the previous up counts as a double click and is not treated
            // as a swipe. The time is still recorded, so rapid taps keep extending the window.
            if (currentTimeMillis - this.lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
                Log.i(TAG, "onTouch double click!");
                this.lastClickTime = currentTimeMillis;
                return false;
            }
            this.lastClickTime = currentTimeMillis;
            this.upX = motionEvent.getX();
            this.upY = motionEvent.getY();
            // Deltas are down minus up. A finger moving left gives a positive deltaX and reports
            // right-to-left (1); moving up gives a positive deltaY and reports bottom-to-top (3).
            // Example: down (300,200) and up (150,230) give deltaX 150 and deltaY -30, a
            // right-to-left swipe.
            float deltaX = this.downX - this.upX;
            float deltaY = this.downY - this.upY;
            // Only the dominant direction counts, and only past the minimum distance
            if (Math.abs(deltaX) > Math.abs(deltaY) ? Math.abs(deltaX) > 100.0f : Math.abs(deltaY) > 100.0f) {
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (deltaX > 0.0f) {
                        onRightSwipe();
                        return true;
                    } else if (deltaX < 0.0f) {
                        onLeftSwipe();
                        return true;
                    }
                } else if (deltaY < 0.0f) {
                    onDownSwipe();
                } else if (deltaY > 0.0f) {
                    onUpSwipe();
                }
                return true;
            }
            return false;
        }
    }
}
