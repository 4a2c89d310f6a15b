/*
 * Runs a timed fade-in on a Handler, reporting a screen rect and an opacity to the listener each
 * frame. startAnimation sends the first update and queues one message. handleMessage advances a
 * frame without requeuing, so the next tick comes only when the caller calls drawAnimation, and
 * mSended keeps at most one tick pending. After sixteen updates the next tick calls onFinish.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/*
 * Scales the image shape frame by frame and animates it,
 * raising its opacity step by step.
 */
class SpenGLImageAnimation extends Handler {

    /*
     * Listener Interface definition
     */
    public interface Listener {
        /**
         * Called when the animation is updated
         */
        void onUpdate(RectF rect, float opacity);
        /**
         * Called when the animation is finished
         */
        void onFinish();
    }

    private boolean mWorking;
    private int mStartX;
    private int mStartY;
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;
    private Rect mSrcRect;
    private Rect mDstRect;
    private Rect mDrawRect;
    private int mCount;
    private static final int TIMER_INTERVAL = 30;
    private static final int NUMBER_FRAME = 15;
    private boolean mSended = false;
    /**
     * Opacity values from 0 to 255; its 16 entries match updates at mCount 0 through 15.
     */
    private static final int[] mArrOpacity = {
        15, 25, 35, 45, 75, 95, 105, 115, 120, 170, 190, 210, 230, 250, 255, 255
    };
    private Listener mListener;

    public SpenGLImageAnimation(Listener listener) {
        mListener = listener;
        mDrawRect = new Rect();
    }

    public void startAnimation(Rect dstRect) {
        mSrcRect = new Rect(0, 0, dstRect.width(), dstRect.height());
        mDstRect = dstRect;
        mCount = 0;
        mWorking = true;
        relativeCoordinate(mDrawRect, mDstRect);
        mDrawRect.offset(mStartX, mStartY);
        if (mListener != null) {
            mListener.onUpdate(new RectF(mDrawRect), mArrOpacity[mCount]);
        }
        sendEmptyMessageDelayed(0, TIMER_INTERVAL);
        mSended = true;
    }

    public void close() {
        // Cancels pending ticks without calling onFinish, unlike endAnimation.
        SpenGLImageAnimation.this.removeMessages(0);
        mWorking = false;
    }

    /**
     * x and y offset the result on screen; startX and startY are subtracted before scaling by
     * ratio.
     */
    public void setCanvasInformation(int x, int y, float startX, float startY, float ratio) {
        mStartX = x;
        mStartY = y;
        mDeltaX = startX;
        mDeltaY = startY;
        mRatio = ratio;
    }

    private void endAnimation() {
        SpenGLImageAnimation.this.removeMessages(0);
        mWorking = false;
        if (mListener != null) {
            mListener.onFinish();
        }
    }

    public boolean isWorking() {
        return mWorking;
    }

    public void drawAnimation() {
        Log.d("animdev", "drawAnimationGL srcRect="+mSrcRect.toShortString()+" dstRect="+mDstRect.toShortString()+" mDrawRect="+mDrawRect.toShortString());

        if (!mSended) {
            sendEmptyMessageDelayed(0, TIMER_INTERVAL);
            mSended = true;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        mSended = false;
        // Post-increment: the tick after start uses index 1, and the tick after index 15 ends.
        if (mCount++ == NUMBER_FRAME) {
            endAnimation();
        } else {
            relativeCoordinate(mDrawRect,mDstRect);
            mDrawRect.offset(mStartX, mStartY);
            if (mListener != null) {
                mListener.onUpdate(new RectF(mDrawRect), mArrOpacity[mCount]);
            }
        }
    }

    private void relativeCoordinate(Rect dst, Rect src) {
        // Left and top floor while right and bottom ceil, so partial pixels are covered: left 10,
        // delta 2.5, ratio 1.5 gives floor(11.25)=11, and right 30 gives ceil(41.25)=42.
        dst.left = (int)Math.floor((src.left-mDeltaX)*mRatio);
        dst.right = (int)Math.ceil((src.right-mDeltaX)*mRatio);
        dst.top = (int)Math.floor((src.top-mDeltaY)*mRatio);
        dst.bottom = (int)Math.ceil((src.bottom-mDeltaY)*mRatio);
    }
}
