package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Fades a destination bitmap in over a background bitmap on the main looper; messages with what 0
 * drive one frame each, and the listener is asked to redraw after each step.
 */
class SpenImageAnimation extends Handler {

    /**
     * Index of the last animation frame.
     */
    private static final int NUMBER_FRAME = 15;

    /**
     * Frame interval in milliseconds.
     */
    private static final int TIMER_INTERVAL = 30;

    /**
     * Listener that invoked by Callback method.
     */
    private Listener mListener;

    /**
     * Use drawing source Bitmap.
     */
    private Paint mSrcPaint;

    /**
     * Use drawing destination Bitmap. Applied Opacity.
     */
    private Paint mBitmapPaint;

    /**
     * Current Frame Index.
     */
    private int mCount;

    /**
     * Regular frame opacity Value.
     */
    private final static int[] mArrOpacity = {
        15, 25, 35, 45,
        75, 95, 105, 115,
        120, 170, 190, 210,
        230, 250, 255, 255,
    };

    /**
     * Source Bitmap.
     */
    private Bitmap mSrc;

    /**
     * Destination Bitmap.
     */
    private Bitmap mDst;

    /**
     * Whole area of the destination Bitmap.
     */
    private Rect mSrcRect;

    /**
     * Bitmap area in page coordinates.
     */
    private Rect mDstRect;

    /**
     * Bitmap Draw Rectangle Area.
     */
    private Rect mDrawRect;

    /**
     * Whether the animation is running.
     */
    private boolean mWorking;

    private float mRatio;

    private float mDeltaX;

    private float mDeltaY;

    private int mStartX;

    private int mStartY;

    /**
     * Constructor.
     *
     * @param r Listener that is invoked by Callback method
     */
    public SpenImageAnimation(Listener r) {
        mListener = r;
        mSrcPaint = new Paint();
        mSrcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mSrcPaint.setAntiAlias(true);

        mBitmapPaint = new Paint();

        // Init draw area.
        mDrawRect = new Rect();
    }

    public void setBackground(Bitmap src) {
        if (mSrc != null && !mSrc.isRecycled()) {
            // The previous background is recycled when replaced; passing the same bitmap again
            // would recycle it and then store it.
            mSrc.recycle();
        }

        mSrc = src;
    }

    /**
     * Set Variable and Send Handler.
     *
     * @param dst destination Bitmap
     * @param dstRect Bitmap area that draw in full page.
     */
    public void startAnimation(Bitmap dst, Rect dstRect) {
        // Any bitmap from an earlier run is recycled here, so a caller must not reuse the bitmap
        // it passed before.
        if (mDst != null && !mDst.isRecycled()) {
            mDst.recycle();
        }

        mDst = dst;

        // Source area covers the whole destination bitmap.
        mSrcRect = new Rect(0, 0, mDst.getWidth(), mDst.getHeight());
        mDstRect = dstRect;

        // Reset frame index and opacity.
        mCount = 0;
        // The first frame uses opacity 15, so the bitmap starts nearly transparent before any
        // message arrives.
        mBitmapPaint.setAlpha(mArrOpacity[mCount]);

        mWorking = true;
        // Each frame is scheduled about 30 ms after the previous one; 15 steps give roughly half a
        // second before onFinish.
        sendEmptyMessageDelayed(0, TIMER_INTERVAL);
    }

    /**
     * Remove timer and recycle Bitmap.
     */
    public void close() {
        // Remove timer.
        removeMessages(0);
        // close does not call onFinish, unlike endAnimation, so listeners get no completion notice
        // when stopped this way.
        mWorking = false;

        // Bitmap recycle.
        if (mSrc != null && !mSrc.isRecycled()) {
            mSrc.recycle();
            mSrc = null;
        }
        if (mDst != null && !mDst.isRecycled()) {
            mDst.recycle();
            mDst = null;
        }
    }

    /**
     * Values used by relativeCoordinate: page coordinates minus the delta, times the ratio, plus
     * the start offset give view coordinates.
     */
    public void setCanvasInformation(int startX, int startY, float deltaX, float deltaY, float ratio) {
        mStartX = startX;
        mStartY = startY;
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mRatio = ratio;
    }

    /**
     * Finish animation. Remove timer and recycle Bitmap.
     */
    private void endAnimation() {
        // Remove timer.
        this.removeMessages(0);
        mWorking = false;

        if (mListener != null) {
            // onFinish runs before the bitmaps are recycled, so the listener can still draw the
            // last frame from them.
            mListener.onFinish();
        }

        // Bitmap recycle.
        if (mSrc != null && !mSrc.isRecycled()) {
            mSrc.recycle();
            mSrc = null;
        }
        if (mDst != null && !mDst.isRecycled()) {
            mDst.recycle();
            mDst = null;
        }
    }

    public boolean isWorking() {
        return mWorking;
    }

    /**
     * Draw current animation frame.
     *
     * @param canvas buffer Canvas
     */
    public void drawAnimation(Canvas canvas) {
        // Bitmap draw.
        Log.d("jdoe", "drawAnimation srcRect=" + mSrcRect.toShortString() + " dstRect=" + mDstRect.toShortString());

        // The listener repaints the layer beneath first; both bitmaps are then drawn over it in
        // the same canvas.
        if (mListener != null) {
            mListener.onUpdateCanvasLayer(canvas);
        }

        if (mSrc != null && !mSrc.isRecycled()) {
            // The SRC mode replaces pixels under the rectangle, so the background hides what the
            // listener drew there.
            canvas.drawBitmap(mSrc, mSrcRect, mDrawRect, mSrcPaint);
        }

        if (mDst != null && !mDst.isRecycled()) {
            // The destination uses mSrcRect too, so both bitmaps are assumed to share the
            // destination's size.
            canvas.drawBitmap(mDst, mSrcRect, mDrawRect, mBitmapPaint);
        }

    }

    /**
     * Calculate draw area and opacity of the next frame.
     *
     * @param msg message
     */
    @Override
    public void handleMessage(Message msg) {
        // Finish animation.
        if (mCount++ == NUMBER_FRAME) {
            // The post-increment compares the old index: with NUMBER_FRAME 15, frames 1 to 15 are
            // drawn and the sixteenth message ends the run, keeping mArrOpacity indexes within its
            // 16 entries.
            endAnimation();
            return;
        }

        // Convert page area to view coordinates.
        relativeCoordinate(mDrawRect, mDstRect);
        // Recomputed every frame so a pan or zoom set through setCanvasInformation during the
        // animation is followed.
        mDrawRect.offset(mStartX, mStartY);

        mBitmapPaint.setAlpha(mArrOpacity[mCount]);

        if (mListener != null) {
            mListener.onUpdate();
        }

        sendEmptyMessageDelayed(0, TIMER_INTERVAL);
    }

    private void relativeCoordinate(Rect out, Rect data) {
        // floor on left and top and ceil on right and bottom round outward, e.g. left 10.4 becomes
        // 10 and right 20.2 becomes 21, so the bitmap is never clipped.
        out.left = (int) Math.floor((data.left - mDeltaX) * mRatio);
        out.right = (int) Math.ceil((data.right - mDeltaX) * mRatio);
        out.top = (int) Math.floor((data.top - mDeltaY) * mRatio);
        out.bottom = (int) Math.ceil((data.bottom - mDeltaY) * mRatio);
    }

    /**
     * Interface that is invoked by Callback method.
     */
    public interface Listener {

        /**
         * Called on each animation frame.
         */
        void onUpdate();

        /**
         * Called when the animation is finished.
         */
        void onFinish();

        /**
         * Gives the canvas to the listener before the animation bitmaps are drawn on it.
         */
        void onUpdateCanvasLayer(Canvas canvas);
    }
}
