/*
 * Turns pages by a horizontal drag: the current page slides across the canvas while the previous
 * or next page is revealed beside it. Touch events move a drag anchor, and calculateRect turns the
 * offset into source and destination rects for two screenshots. drawAnimation paints those
 * screenshots, and a ValueAnimator carries a released or programmatic turn to its end. The
 * Listener hears onDrag, onUpdate, onRelease and onFinish. setScreenResolution and setCanvasInfo
 * must run before setPageDoc, because setPageDoc derives page geometry from them. Touch handling
 * and animator callbacks share the anchor, the offset and the working flags.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

class SpenPageDragHandler {

    private static final String TAG = "SpenPageTurn";

    /**
     * Total horizontal travel, summed as absolute steps, under which a gesture is still a tap and
     * the pages are not moved.
     */
    private static final float PAGE_TURN_TAP_THRESHOLD = 50f;
    /**
     * On release, an offset beyond this many pixels that does not reach one eighth of the canvas
     * width still animates, but only back to rest.
     */
    private static final float PAGE_TURN_ANIMATION_THRESHOLD = 50f;

    /**
     * Milliseconds for the animation started when a finger is lifted.
     */
    private static final int PAGE_TURN_ANIMATION_DURATION = 200;
    /**
     * Milliseconds for a turn started through the public startAnimator(int).
     */
    private static final int PAGE_ADD_ANIMATION_DURATION = 300;

    /**
     * LEFT matches a positive offset (finger moved right, previous page shown); RIGHT matches a
     * negative offset (next page shown). calculateRect uses the literals 0, 1 and 2 for the same
     * cases.
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;

    /**
     * Tolerance for comparing the float anchor with the canvas right edge in calculateRect.
     */
    private static final float EPSILON = 0.0000001f;

    private Listener mListener;

    /**
     * Sum of absolute x steps since the drag began, compared against the tap threshold.
     */
    private float mMoveSumX;
    /**
     * Anchor from which the drag offset is measured; calculateRect moves it to the finger when
     * there is no neighbour to reveal.
     */
    private float mDownX;
    private float mPrevX;
    /**
     * Last offset from the anchor; finish uses it to choose a direction, and catching a running
     * animation uses it to rebuild the anchor.
     */
    private float mDx = 0f;

    /**
     * mWorking covers a drag or animation in progress. mForceWorking is set only by
     * startAnimator(int) and cleared when its animation ends; while it is set, touches are dropped
     * and finish does nothing.
     */
    private boolean mWorking = false;
    private boolean mTap = false;
    private boolean mAnimating = false;
    private boolean mForceWorking = false;
    /**
     * Written by getDirection and read on ACTION_UP to choose between animating and snapping at
     * once.
     */
    private boolean mNeedAnimation;

    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Canvas size in screen pixels; setPageDoc may raise the height to the scaled page height.
     */
    private int mCanvasWidth;
    private int mCanvasHeight;

    private PageInfo mPageInfo;
    /**
     * Geometry of the pages before and after the current one; a null pageDoc means that neighbour
     * does not exist.
     */
    private PageInfo mPrevPageInfo;
    private PageInfo mNextPageInfo;

    private ValueAnimator mAnimator = null;

    private Drawable mDrawableShadow;
    private Paint mBackPaint;

    /**
     * Left and right halves of the split picture; each layer bitmap is drawn with the same src and
     * dst.
     */
    private Screenshot mLeftScreen;
    private Screenshot mRightScreen;

    private static class Screenshot {
        public Screenshot() {
            src = new Rect();
            dst = new Rect();
        }

        public void clean() {
            src.setEmpty();
            dst.setEmpty();
            layer = null;
        }
        public Rect src;
        public Rect dst;
        public ArrayList<Bitmap> layer;
    }

    /**
     * Page size in document units, screen pixels per unit in ratio, and the page's screen rect
     * from startX,startY to endX,endY.
     */
    private static class PageInfo {
        SpenPageDoc pageDoc;
        ArrayList<Bitmap> canvasLayer;
        public int width;
        public int height;
        public float ratio;

        public int startX;
        public int endX;
        public int startY;
        public int endY;

        /**
         * Vertical scroll added to the top and bottom of each source rect.
         */
        public float panY;

        public void clean() {
            pageDoc = null;
            canvasLayer = null;
            width = 0;
            height = 0;
            ratio = 1.0f;
            startX = 0;
            endX = 0;
            startY = 0;
            endY = 0;
            panY = 0.0f;
        }
    }

    /**
     * onRelease comes when a turn's direction is decided, onFinish when it is done with the panY
     * of the page that becomes current, onDrag on moves past the tap threshold, and onUpdate on
     * each animation frame.
     */
    public interface Listener {
        void onRelease(int direction) ;
        void onFinish(int direction, float panY);
        void onDrag();
        void onUpdate();
    }


    SpenPageDragHandler(Listener listener) {
        mListener = listener;

        mPageInfo = new PageInfo();
        mPrevPageInfo = new PageInfo();
        mNextPageInfo = new PageInfo();

        mLeftScreen = new Screenshot();
        mRightScreen = new Screenshot();
    }

    public void setScreenResolution(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    /**
     * Only the start point goes into the page info; endX and endY are derived later in setPageDoc
     * from the stored width.
     */
    public void setCanvasInfo(int startX, int startY, int width, int height) {
        Log.d(TAG, "page drag: setCanvasInfo: x = " + startX + ", y = " + startY + ", w = " + width + ", h = " + height);

        mPageInfo.startX = startX;
        mPageInfo.startY = startY;
        mCanvasWidth = width;
        mCanvasHeight = height;
    }

    public void setPanY(float height) {
        // The cast drops the fraction, so panY is always a whole number.
        mPageInfo.panY = (int) height;
    }

    /**
     * pageDoc must be non-null because its size is read right away; a null neighbour only clears
     * that neighbour's document and layers.
     */
    public void setPageDoc(SpenPageDoc prevPageDoc, SpenPageDoc pageDoc, SpenPageDoc nextPageDoc,
                           ArrayList<Bitmap> prevCanvasLayer, ArrayList<Bitmap> canvasLayer,
                           ArrayList<Bitmap> nextCanvasLayer) {

        mPageInfo.pageDoc = pageDoc;
        mPageInfo.canvasLayer = canvasLayer;
        mPageInfo.width = pageDoc.getWidth();
        mPageInfo.height = pageDoc.getHeight();
        // Canvas width over page width; e.g. a canvas 1080 wide and a page 720 wide give 1.5, so a
        // 1000-unit page ends at startY + 1500.
        mPageInfo.ratio = (float) mCanvasWidth / mPageInfo.width;
        mPageInfo.endX = mPageInfo.startX + mCanvasWidth;
        mPageInfo.endY = (int) (mPageInfo.startY + mPageInfo.ratio * mPageInfo.height);

        mPrevPageInfo.pageDoc = prevPageDoc;
        mPrevPageInfo.canvasLayer = prevCanvasLayer;
        if (prevPageDoc != null) {
            mPrevPageInfo.width = prevPageDoc.getWidth();
            mPrevPageInfo.height = prevPageDoc.getHeight();
            mPrevPageInfo.startX = mPageInfo.startX;
            mPrevPageInfo.endX = mPageInfo.endX;

            // A neighbour of the same size reuses the current page's scale and vertical placement.
            if (mPrevPageInfo.width == mPageInfo.width && mPrevPageInfo.height == mPageInfo.height) {
                mPrevPageInfo.ratio = mPageInfo.ratio;
                mPrevPageInfo.startY = mPageInfo.startY;
                mPrevPageInfo.endY = mPageInfo.endY;
            } else {
                // Otherwise the neighbour is fitted to the canvas width, top-aligned if taller
                // than the screen, else centred; e.g. a 2000 px screen and a scaled height of 1500
                // give startY 250 and endY 1750.
                mPrevPageInfo.ratio = (float) mCanvasWidth / mPrevPageInfo.width;
                if (mPrevPageInfo.ratio * mPrevPageInfo.height > mScreenHeight) {
                    mPrevPageInfo.startY = 0;
                } else {
                    mPrevPageInfo.startY = (int) ((mScreenHeight - mPrevPageInfo.ratio * mPrevPageInfo.height) / 2.0f);
                }
                mPrevPageInfo.endY = (int) (mPrevPageInfo.startY + mPrevPageInfo.ratio * mPrevPageInfo.height);
            }
        }

        mNextPageInfo.pageDoc = nextPageDoc;
        mNextPageInfo.canvasLayer = nextCanvasLayer;
        if (nextPageDoc != null) {
            mNextPageInfo.width = nextPageDoc.getWidth();
            mNextPageInfo.height = nextPageDoc.getHeight();
            mNextPageInfo.startX = mPageInfo.startX;
            mNextPageInfo.endX = mPageInfo.endX;

            if (mNextPageInfo.width == mPageInfo.width && mNextPageInfo.height == mPageInfo.height) {
                mNextPageInfo.ratio = mPageInfo.ratio;
                mNextPageInfo.startY = mPageInfo.startY;
                mNextPageInfo.endY = mPageInfo.endY;
            } else {
                mNextPageInfo.ratio = (float) mCanvasWidth / mNextPageInfo.width;
                if (mNextPageInfo.ratio * mNextPageInfo.height > mScreenHeight) {
                    mNextPageInfo.startY = 0;
                } else {
                    mNextPageInfo.startY = (int) ((mScreenHeight - mNextPageInfo.ratio * mNextPageInfo.height) / 2.0f);
                }
                mNextPageInfo.endY = (int) (mNextPageInfo.startY + mNextPageInfo.ratio * mNextPageInfo.height);
            }
        }

        // The canvas height is raised to the scaled page height only when it is short by more than
        // one pixel, so rounding differences are ignored.
        int canvasHeight = (int) (mPageInfo.height * mPageInfo.ratio);
        if (canvasHeight - mCanvasHeight > 1) {
            mCanvasHeight = canvasHeight;
            mPageInfo.endY = mPageInfo.startY + canvasHeight;
        }

        Log.d(TAG, "page drag: pageWidth = " + mPageInfo.width + ", pageHeight = " + mPageInfo.height +
              ", ratio = " + mPageInfo.ratio);
    }

    public void setPaint(Paint backPaint) {
        mBackPaint = backPaint;
    }

    public void setDrawableShadow(Drawable drawable) {
        mDrawableShadow = drawable;
    }

    public boolean isWorking() {
        return mWorking;
    }

    public boolean isForceWorking() {
        return mForceWorking;
    }

    public boolean isTap() {
        return mTap;
    }

    /**
     * Ends a drag without animation. With animate set, the listener gets onRelease and onFinish
     * for the direction read from the last offset.
     */
    public void finish(boolean animate) {
        if (mForceWorking) {
            return;
        }

        // Cancelling clears mAnimating in onAnimationCancel before the end callback runs, so that
        // callback does not report a second finish.
        if (mAnimating) {
            mAnimator.cancel();
        }

        mWorking = false;

        if (animate && mListener != null) {
            int direction = getDirection(mDx);
            mListener.onRelease(direction);
            mListener.onFinish(direction, getPanY(direction));
        }

        mDx = 0f;
        mTap = false;
    }

    /**
     * Drops every page, screenshot and listener reference; no other method may be called after
     * this, since they use these objects.
     */
    public void close() {
        if (mAnimator != null && mAnimating) {
            mAnimator.cancel();
            mAnimator = null;
        }

        if (mPageInfo != null) {
            mPageInfo.clean();
            mPageInfo = null;
        }

        if (mPrevPageInfo != null) {
            mPrevPageInfo.clean();
            mPrevPageInfo = null;
        }

        if (mNextPageInfo != null) {
            mNextPageInfo.clean();
            mNextPageInfo = null;
        }

        if (mLeftScreen != null) {
            mLeftScreen.clean();
            mLeftScreen = null;
        }

        if (mRightScreen != null) {
            mRightScreen.clean();
            mRightScreen = null;
        }

        mListener = null;
    }

    /**
     * Nothing is drawn until a current page is set. setPaint and setDrawableShadow must have run
     * first.
     */
    public void drawAnimation(Canvas canvas) {
        if (mPageInfo.pageDoc == null) {
            return;
        }

        if (mLeftScreen.layer != null && mRightScreen.layer != null) {
            // The background is painted only when the canvas does not cover the whole screen
            // exactly, so the uncovered margins are cleared.
            if (mPageInfo.startX != 0 || mPageInfo.startY != 0 ||
                mCanvasWidth != mScreenWidth || mCanvasHeight != mScreenHeight) {
                canvas.drawRect(new RectF(0, 0, mScreenWidth, mScreenHeight), mBackPaint);
            }
            for (Bitmap bitmap : mLeftScreen.layer) {
                canvas.drawBitmap(bitmap, mLeftScreen.src, mLeftScreen.dst, null);
            }
            for (Bitmap bitmap : mRightScreen.layer) {
                canvas.drawBitmap(bitmap, mRightScreen.src, mRightScreen.dst, null);
            }
            // The shadow follows the right screenshot's destination, the edge that moves during
            // the turn.
            mDrawableShadow.setBounds(mRightScreen.dst);
            mDrawableShadow.draw(canvas);
        } else {
            Log.e(TAG, "page drag: screen is null. left = "+ mLeftScreen.layer + ", right = " + mRightScreen.layer);
        }
    }

    /**
     * scrollY becomes the current page's vertical scroll on every event, even for events that are
     * then dropped.
     */
    public void onTouch(MotionEvent event, float scrollY) {
        if (mPageInfo.pageDoc == null) {
            return;
        }

        // A stylus joining as the second pointer ends the current drag
        if (mWorking && event.getPointerCount() > 1) {
            if (event.getToolType(1) == MotionEvent.TOOL_TYPE_STYLUS) {
                finish(true);
            }
        }

        mPageInfo.panY = (int) scrollY;
        // Cleared so that only this event's getDirection call can ask for an animation.
        mNeedAnimation = false;

        // A programmatic turn is running, so the event is dropped and the offset and tap state
        // stay reset.
        if (mForceWorking) {
            mDx = 0f;
            mTap = false;
            return;
        }

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Catching a running animation rebuilds the anchor so the finger holds the current
                // offset; e.g. offset 300 with the finger at 500 gives an anchor at 200. mWorking
                // stays set and the travel sum is kept.
                if (mAnimating) {
                    mDownX = event.getX() - mDx;
                    mAnimator.cancel();
                } else {
                    mWorking = true;
                    mMoveSumX = 0;
                    mDownX = event.getX();
                    mPrevX = mDownX;
                    mDx = 0f;
                }
                calculateRect(mDownX);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mWorking) {
                    float x = event.getX();
                    mMoveSumX += Math.abs(x - mPrevX);
                    mPrevX = x;
                    mDx = x - mDownX;
                    // Until the travel sum reaches 50 px the gesture counts as a tap and the pages
                    // are not redrawn.
                    if (mMoveSumX < PAGE_TURN_TAP_THRESHOLD && mMoveSumX > -PAGE_TURN_TAP_THRESHOLD) {
                        mTap = true;
                    } else {
                        mTap = false;
                        if (mListener != null) {
                            mListener.onDrag();
                        }
                        calculateRect(event.getX());
                        // mPrevX follows every move, so each path segment is counted only once.
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mWorking) {
                    float x = event.getX();
                    // The direction is read from the finger's full offset, and this call also sets
                    // mNeedAnimation.
                    int direction = getDirection(x - mDownX);
                    // An animated release runs from the finger's position to the target chosen by
                    // direction, and onFinish follows when it ends.
                    if (mNeedAnimation) {
                        mListener.onRelease(direction);
                        startAnimator(direction, x,
                                PAGE_TURN_ANIMATION_DURATION);
                    } else {
                        // An offset of zero resets the split picture to the resting layout before
                        // the drag is closed.
                        calculateRect(mDownX);
                        mWorking = false;

                        // A tap reports nothing; any other release that needs no animation reports
                        // the turn at once.
                        if (!mTap) {
                            mListener.onRelease(direction);
                            mListener.onFinish(direction, getPanY(direction));
                        }

                        mDx = 0f;
                    }
                    mTap = false;
                }
                break;
            }
            // A second finger ends the drag immediately, reporting whatever turn the last offset
            // implies.
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (mWorking) {
                    finish(true);
                }
                break;
            }
        }
    }

    /**
     * Starts a turn with no touch. The anchor is put at the page edge that calculateRect treats as
     * an offset of zero for that direction, and the turn runs for 300 ms. NONE and unknown values
     * return without doing anything.
     */
    public void startAnimator(int direction) {
        switch (direction) {
            case PAGE_TRANSITION_EFFECT_LEFT: {
                mDownX = 0;
                break;
            }

            case PAGE_TRANSITION_EFFECT_RIGHT: {
                mDownX = mPageInfo.startX + mCanvasWidth;
                break;
            }
            default:
                return;
        }

        // mForceWorking blocks touch input and finish until onAnimationEnd clears it.
        mWorking = true;
        mForceWorking = true;

        if (mListener != null) {
            mListener.onRelease(direction);
        }
        startAnimator(direction, mDownX, PAGE_ADD_ANIMATION_DURATION);
    }

    /**
     * header is the offset from the anchor in screen pixels, and left and right are that offset in
     * each page's document units. A positive header puts the previous page left and the current
     * page right; a negative one puts the current page left and the next page right.
     */
    private void calculateRect(float x) {
        float max = mCanvasWidth;
        float header = x - mDownX;
        // Clamped to one canvas width each way, so a page never slides past the far edge.
        header = header < -max ? -max : header > max ? max : header;

        int direction;
        if (header > 0) {
            direction = 0;
        } else if (header < 0) {
            direction = 1;
        } else {
            // With no offset, the anchor shows which side a programmatic turn starts from: 0 for
            // the left edge, the canvas right edge for the right, otherwise the page stays still.
            if (mDownX == 0) {
                direction = 0;
            } else if (Math.abs(mDownX - (mPageInfo.startX + mCanvasWidth)) < EPSILON) {
                direction = 1;
            } else {
                direction = 2;
            }
        }

        float left, right;
        PageInfo leftPage, rightPage;

        switch (direction) {
            case 0: {
                mLeftScreen.layer = mPrevPageInfo.canvasLayer;
                mRightScreen.layer = mPageInfo.canvasLayer;

                // An unscrolled current page shows the neighbour from its top. A neighbour taller
                // than the screen inherits the current scroll, capped at its own range, and a
                // centred shorter neighbour is never panned.
                if (mPageInfo.panY == 0) {
                    mPrevPageInfo.panY = 0;
                } else if (mPrevPageInfo.startY == 0) {
                    mPrevPageInfo.panY = mPageInfo.panY;

                    float panYmax = (mPrevPageInfo.height * mPrevPageInfo.ratio) - mScreenHeight;
                    if (mPrevPageInfo.panY > panYmax) {
                        mPrevPageInfo.panY = panYmax;
                    }
                } else {
                    mPrevPageInfo.panY = 0;
                }

                leftPage = mPrevPageInfo;
                rightPage = mPageInfo;
                // Dividing by each page's ratio turns screen pixels into page units; e.g. a header
                // of 300 at ratio 1.5 is 200 units.
                left = header / mPrevPageInfo.ratio;
                right = header / mPageInfo.ratio;
                break;
            }

            case 1: {
                mLeftScreen.layer = mPageInfo.canvasLayer;
                mRightScreen.layer = mNextPageInfo.canvasLayer;

                if (mPageInfo.panY == 0) {
                    mNextPageInfo.panY = 0;
                } else if (mNextPageInfo.startY == 0) {
                    mNextPageInfo.panY = mPageInfo.panY;

                    float panYmax = (mNextPageInfo.height * mNextPageInfo.ratio) - mScreenHeight;
                    if (mNextPageInfo.panY > panYmax) {
                        mNextPageInfo.panY = panYmax;
                    }
                } else {
                    mNextPageInfo.panY = 0;
                }

                leftPage = mPageInfo;
                rightPage = mNextPageInfo;
                left = header / mPageInfo.ratio;
                right = header / mNextPageInfo.ratio;
                break;
            }

            default: {
                mLeftScreen.layer = mRightScreen.layer = mPageInfo.canvasLayer;

                leftPage = mPageInfo;
                rightPage = mPageInfo;
                left = right = 0;
                break;
            }
        }

        // Previous page on the left: with width 720 and 200 units moved, the left src is its strip
        // 520..720 drawn at startX..startX+300, and the current page's 0..520 is drawn from
        // startX+300 to endX.
        if (header > 0) {
            if (mPrevPageInfo.pageDoc != null) {
                mLeftScreen.src.set(leftPage.width - (int) left, (int) leftPage.panY,
                        leftPage.width, leftPage.height + (int) leftPage.panY);
                mLeftScreen.dst.set(leftPage.startX, leftPage.startY,
                        (int) (leftPage.startX + header), leftPage.endY);
                mRightScreen.src.set(0, (int) rightPage.panY,
                        rightPage.width - (int) right, rightPage.height + (int) rightPage.panY);
                mRightScreen.dst.set((int)(rightPage.startX + header), rightPage.startY,
                        rightPage.endX, rightPage.endY);
            } else {
                // With no previous page, the anchor follows the finger, so the offset stays near
                // zero and the current page is drawn whole and still.
                mDownX = x;
                mLeftScreen.src.setEmpty();
                mLeftScreen.dst.setEmpty();
                mRightScreen.src.set(0, (int) rightPage.panY,
                        rightPage.width, rightPage.height + (int) rightPage.panY);
                mRightScreen.dst.set(rightPage.startX, rightPage.startY, rightPage.endX, rightPage.endY);
            }
        } else if (header < 0) {
            if (mNextPageInfo.pageDoc != null) {
                // Next page on the right: with header -300, the current page's 200..720 is drawn
                // at startX..endX-300, and the next page's 0..200 fills endX-300..endX.
                mLeftScreen.src.set((int)-left, (int) leftPage.panY,
                        leftPage.width, leftPage.height + (int) leftPage.panY);
                mLeftScreen.dst.set(leftPage.startX, leftPage.startY,
                        leftPage.endX + (int) header, leftPage.endY);
                mRightScreen.src.set(0, (int) rightPage.panY,
                        (int)-right, rightPage.height + (int) rightPage.panY);
                mRightScreen.dst.set(rightPage.endX + (int) header, rightPage.startY,
                        rightPage.endX, rightPage.endY);
            } else {
                mDownX = x;
                mLeftScreen.src.set(0, (int) leftPage.panY,
                        leftPage.width, leftPage.height + (int) leftPage.panY);
                mLeftScreen.dst.set(leftPage.startX, leftPage.startY, leftPage.endX, leftPage.endY);
                mRightScreen.src.setEmpty();
                mRightScreen.dst.setEmpty();
            }
        } else {
            // Resting layout: only one screenshot is drawn, covering the whole page rect, and the
            // other's rects are emptied so nothing is painted for it.
            if (mDownX == 0) {
                mLeftScreen.src.setEmpty();
                mLeftScreen.dst.setEmpty();
                mRightScreen.src.set(0, (int) rightPage.panY,
                        rightPage.width, rightPage.height + (int) rightPage.panY);
                mRightScreen.dst.set(rightPage.startX, rightPage.startY, rightPage.endX, rightPage.endY);
            } else {
                mLeftScreen.src.set(0, (int) leftPage.panY,
                        leftPage.width, leftPage.height + (int) leftPage.panY);
                mLeftScreen.dst.set(leftPage.startX, leftPage.startY, leftPage.endX, leftPage.endY);
                mRightScreen.src.setEmpty();
                mRightScreen.dst.setEmpty();
            }
        }
    }

    /**
     * Animates the finger position from start to a target derived from the anchor, recomputing the
     * rects on each frame.
     */
    private void startAnimator(int direction, float start, int duration) {
        float finish = 0f;
        switch (direction) {
            case PAGE_TRANSITION_EFFECT_LEFT: {
                // LEFT ends one canvas width right of the anchor and RIGHT one width left, the
                // fully turned positions; NONE works out to the anchor itself, an offset of zero,
                // so the page springs back.
                finish = mDownX + mCanvasWidth;
                break;
            }

            case PAGE_TRANSITION_EFFECT_RIGHT: {
                finish = mDownX - mCanvasWidth;
                break;
            }

            case PAGE_TRANSITION_EFFECT_NONE: {
                finish = start - (start - mDownX);
                break;
            }
        }

        mAnimator = ValueAnimator.ofFloat(start, finish);
        // On API 21 and later the curve starts steep and eases into the end; older versions use
        // linear timing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAnimator.setInterpolator(new PathInterpolator(0.f, 0.f, 0.2f, 1.f));
        } else {
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            linearInterpolator.getInterpolation(0.8f);
            mAnimator.setInterpolator(linearInterpolator);
        }
        mAnimator.setDuration(duration);

        final float startX = start;
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) animation.getAnimatedValue();
                // A frame still at the start value is skipped, so the layout set by touch is not
                // recomputed needlessly.
                if (startX == x) {
                    return;
                }

                calculateRect(x);
                mDx = x - mDownX;

                if (mListener != null) {
                    mListener.onUpdate();
                }
            }
        });

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // mAnimating is still true only when the animation was not cancelled, so only a
                // completed turn ends the work and reports onFinish.
                if (mAnimating) {
                    mWorking = false;
                    mAnimating = false;

                    if (mListener != null) {
                        mListener.onFinish(direction, getPanY(direction));
                    }

                    mDx = 0f;
                }

                // Cleared whether the animation completed or was cancelled.
                mForceWorking = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Leaves mWorking alone so a finger that caught the animation can continue the
                // drag.
                mAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mAnimator.start();
    }

    /**
     * With a canvas 1080 wide, one eighth is 135. An offset of 1080 or more reports LEFT with no
     * animation. An offset of 200 animates LEFT only if a previous page exists, otherwise NONE
     * with no animation. An offset of 100 animates back to rest as NONE. An offset of 30 snaps as
     * NONE.
     */
    private int getDirection(float deltaX) {
        int direction = 2;

        int maxXmove = mCanvasWidth;
        if (deltaX >= maxXmove) {
            mNeedAnimation = false;
            direction = 0;
        } else if (deltaX <= -maxXmove) {
            mNeedAnimation = false;
            direction = 1;
        } else {
            if (deltaX == 0) {
                mNeedAnimation = false;
                direction = 2;
            } else if (deltaX > maxXmove / 8f) {
                if (mPrevPageInfo.pageDoc != null) {
                    direction = 0;
                    mNeedAnimation = true;
                } else {
                    mNeedAnimation = false;
                }
            } else if (deltaX < -maxXmove / 8f) {
                if (mNextPageInfo.pageDoc != null) {
                    direction = 1;
                    mNeedAnimation = true;
                } else {
                    mNeedAnimation = false;
                }
            } else if (deltaX > PAGE_TURN_ANIMATION_THRESHOLD || deltaX < -PAGE_TURN_ANIMATION_THRESHOLD) {
                mNeedAnimation = true;
            } else {
                mNeedAnimation = false;
            }
        }
        return direction;
    }

    /**
     * Returns the scroll of the page that becomes current after the turn, and 0 for any unknown
     * direction.
     */
    private float getPanY(int direction) {
        float height = 0f;
        switch(direction) {
            case PAGE_TRANSITION_EFFECT_LEFT:
                height = mPrevPageInfo.panY;
                break;
            case PAGE_TRANSITION_EFFECT_RIGHT:
                height = mNextPageInfo.panY;
                break;
            case PAGE_TRANSITION_EFFECT_NONE:
                height = mPageInfo.panY;
                break;
        }
        return height;
    }
}
