/*
 * Animates a zoom ratio toward a target in steps that get smaller, reporting each new ratio
 * through Listener.onChangeScale and ending with onCompleted. startAnimation picks the direction
 * and runs the first step at once. Each later step is a zero-delay message to this Handler, which
 * handleMessage routes to ZoomIn or ZoomOut according to mZoomState. Finishing sets the state back
 * to IDLE_STATE and the step index back to 0.
 */
package com.samsung.android.sdk.pen.engine;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SpenZoomAnimation extends Handler {
    private static final String TAG = "SpenZoomAnimation";

    private static final int ZOOM_HANDLER_TIME = 0;

    private enum ZoomState {
        IDLE_STATE,
        ZOOMIN_STATE,
        ZOOMOUT_STATE
    }

    /**
     * Static, so every instance shares one step index; it selects the next entry of mZoomFactor.
     */
    private static int mIndexZoomFactor = 0;
    private Listener mListener = null;
    private ZoomState mZoomState = ZoomState.IDLE_STATE;
    /**
     * Fractions of mDeltaRatio added per step, largest first. Because mDeltaRatio is twice the
     * distance, the first seven entries (summing to 0.54, so 1.08 of the distance) already pass
     * the target, and the last step is clamped.
     */
    private final float[] mZoomFactor = {
            0.100f, 0.100f, 0.100f, 0.070f, 0.070f, 0.050f, 0.050f,
            0.020f, 0.020f, 0.020f, 0.020f, 0.020f, 0.020f, 0.020f,
            0.020f, 0.020f, 0.020f, 0.020f, 0.020f
    };
    private float mZoomRatio = 1.5f;
    private float mCenterX = 0;
    private float mCenterY = 0;
    private float mRatio = 0;
    private float mDeltaRatio = 1;
    private boolean mDoubleTapZoomable = true;

    public interface Listener {
        void onChangeScale(float x, float y, float ratio);
        void onCompleted();
    }

    public SpenZoomAnimation(Listener listener) {
        mListener = listener;
    }

    public void close() {
        removeMessages(ZOOM_HANDLER_TIME);
    }

    public boolean isWorking() {
        boolean zoom = false;
        if (mZoomState != ZoomState.IDLE_STATE) {
            zoom = true;
        }
        return zoom;
    }

    public void startAnimation(float x, float y, float ratio, float zoomRatio) {
        if (mDoubleTapZoomable == false) {
            return;
        }

        mCenterX = x;
        mCenterY = y;
        mRatio = ratio;
        mZoomRatio = zoomRatio;

        // Equal ratios take the zoom-out branch with a delta of 0, and its first step sees the
        // target already reached and calls onCompleted at once. Example: 1.0 toward 2.0 gives a
        // delta of 2.0 and ratios 1.2, 1.4, 1.6, 1.74, 1.88, 1.98, then 2.0 after clamping, with
        // onCompleted on the next message.
        if (mRatio < mZoomRatio) {
            mDeltaRatio = (mZoomRatio - mRatio) / 0.5f;
            ZoomIn();
        } else {
            mDeltaRatio = (mRatio - mZoomRatio) / 0.5f;
            ZoomOut();
        }
    }

    public void setDoubleTapEnable(boolean enable) {
        mDoubleTapZoomable = enable;
    }

    private void ZoomIn() {
        // Ends when the target is reached or the index reaches the last slot, snapping to the
        // target either way.
        if (mRatio >= mZoomRatio || (mIndexZoomFactor >= mZoomFactor.length - 1)) {
            mRatio = mZoomRatio;
            mZoomState = ZoomState.IDLE_STATE;
            mIndexZoomFactor = 0;

            Log.d(TAG, "onCompleleZoomAnimation(), ZoomIn->IDLE");

            if (mListener != null){
                mListener.onCompleted();
            }
        } else {
            mZoomState = ZoomState.ZOOMIN_STATE;
            mRatio += (mZoomFactor[mIndexZoomFactor++] * mDeltaRatio);

            if (mRatio > mZoomRatio) {
                mRatio = mZoomRatio;
            }

            if (mListener != null){
                mListener.onChangeScale(mCenterX, mCenterY, mRatio);
            }

            removeMessages(ZOOM_HANDLER_TIME);
            sendEmptyMessageDelayed(ZOOM_HANDLER_TIME, 0);
        }
    }

    private void ZoomOut() {
        if (mRatio <= mZoomRatio || (mIndexZoomFactor >= mZoomFactor.length - 1)) {
            mRatio = mZoomRatio;
            mZoomState = ZoomState.IDLE_STATE;
            mIndexZoomFactor = 0;

            Log.d(TAG, "onCompleleZoomAnimation(), ZoomOut->IDLE");

            if (mListener != null){
                mListener.onCompleted();
            }
        } else {
            mIndexZoomFactor++;
            mRatio -= (mZoomFactor[mIndexZoomFactor - 1] * mDeltaRatio);

            if (mRatio < mZoomRatio) {
                mRatio = mZoomRatio;
            }

            mZoomState = ZoomState.ZOOMOUT_STATE;

            if (mListener != null){
                mListener.onChangeScale(mCenterX, mCenterY, mRatio);
            }

            removeMessages(ZOOM_HANDLER_TIME);
            sendEmptyMessageDelayed(ZOOM_HANDLER_TIME, 0);
        }
    }

    public void handleMessage(Message msg) {
        switch (mZoomState) {
            case ZOOMIN_STATE:
                ZoomIn();
                break;
            case ZOOMOUT_STATE:
                ZoomOut();
                break;

            default:
                break;
        }
        super.handleMessage(msg);
    }
}
