/*
 * Turns a horizontal touch drag over a page canvas into a sliding transition between the previous,
 * current and next page, and finishes or reverts it with a ValueAnimator. Callers first give the
 * screen size and canvas placement, then the three page documents, and setPageDoc derives each
 * page's scale and on-screen box from them. onTouch and the animator both feed an x position into
 * calculateRect, which rebuilds a source rectangle in page units and a destination rectangle in
 * screen pixels for a left and a right image. The Listener receives those rectangles to draw. The
 * flags mWorking, mAnimating and mForceWorking are shared by touch handling, finish and the
 * animator callbacks, and they decide which of these may still act.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

class SpenGLPageDragHandler {
    /**
     * calculateRect stores 1 in mDraggingDirection when the layout is on the previous-page side
     * and 2 when it is on the next-page side, otherwise 0. getDirection numbers its release
     * results differently: 0 for the previous page, 1 for the next page and 2 for staying on the
     * current page.
     */
    public static final int PAGE_DRAGGING_NONE = 0;
    public static final int PAGE_DRAGGING_LEFT = 1;
    public static final int PAGE_DRAGGING_RIGHT = 2;

    /**
     * Values of the local step in calculateRect: 0 puts the previous page left of the current one,
     * 1 puts the current page left of the next one, and 2 shows the current page alone.
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;

    private static final String TAG = "SpenGLPageDragHandler";
    /**
     * Durations in milliseconds: 200 for finishing or reverting a released drag, and 300 for the
     * page turn started by the public startAnimator.
     */
    private static final int PAGE_TURN_ANIMATION_DURATION = 200;
    private static final int PAGE_ADD_ANIMATION_DURATION = 300;
    /**
     * While total horizontal finger travel, in pixels, stays below this value, the gesture still
     * counts as a tap and nothing is drawn.
     */
    private static final float PAGE_TURN_TAP_THRESHOLD = 50.f;
    /**
     * A release offset beyond this many pixels but inside an eighth of the canvas width animates
     * the page back instead of snapping it.
     */
    private static final float PAGE_TURN_ANIMATION_THRESHOLD = 50.f;
    /**
     * Tolerance used when comparing mDownX with the canvas right edge, which the public
     * startAnimator stores exactly.
     */
    private static final float EPSILON = 0.0000001f;

    private SpenGLPageDragHandler.Listener mListener;

    /**
     * Current horizontal offset of the drag, the finger x minus mDownX; finish uses it to pick the
     * release direction.
     */
    private float mDx = 0.f;
    /**
     * Sum of absolute x steps since ACTION_DOWN, so a back-and-forth wiggle still leaves the tap
     * state.
     */
    private float mMoveSumX = 0.f;
    /**
     * Anchor x that offsets are measured from. calculateRect moves it to the finger when there is
     * no neighbour page in the drag direction, and the public startAnimator sets it to 0 or to the
     * canvas right edge.
     */
    private float mDownX;
    private float mPrevX;
    private int mDraggingDirection, mCanvasWidth, mCanvasHeight;
    private int mScreenWidth, mScreenHeight;
    /**
     * mWorking is true from touch down, or from a forced animation, until the gesture is settled.
     * mAnimating is true only between the animator's start and its end or cancel.
     */
    private boolean mWorking = false, mTap = false, mAnimating = false;
    /**
     * Set by the public startAnimator and cleared when that animation ends; while it is set,
     * touches and finish are ignored.
     */
    private boolean mForceWorking = false;
    /**
     * Result of the last getDirection call, telling whether the release should be animated;
     * onTouch clears it on every event.
     */
    private boolean mNeedAnimation;
    private PageInfo mPageInfo;
    private PageInfo mNextPageInfo;
    private PageInfo mPrevPageInfo;
    private SpenGLPageDragHandler.Screenshot mLeftScreen;
    private SpenGLPageDragHandler.Screenshot mRightScreen;
    private ValueAnimator mAnimator = null;

    /**
     * Receives the drawing rectangles and the stages of a gesture. onDrag fires for each move past
     * the tap threshold and onUpdate for each animation frame. onRelease carries the chosen
     * direction, onFinished fires once dragging stops, and onFinish gives the final direction and
     * the vertical pan of the page that ends up shown.
     */
    public interface Listener {
        /**
         * leftSrc and rightSrc are in page units and the destination rectangles in screen pixels;
         * isDragging is true only for calls made from ACTION_MOVE.
         */
        void onDrawAnimation(Rect leftSrc, Rect leftDst, Rect rightSrc, Rect rightDst, Rect screenRect, int draggingDirection, boolean isDragging);

        void onRelease(int direction);

        void onDrag();

        void onUpdate();

        void onFinished();

        void onFinish(int direction, float panY);
    }

    /**
     * Every PageInfo and Screenshot is created once here and reused. calculateRect overwrites the
     * rectangles in place, so the listener gets the same Rect objects on each call.
     */
    SpenGLPageDragHandler(SpenGLPageDragHandler.Listener listener) {
        this.mListener = listener;
        this.mPageInfo = new PageInfo();
        this.mPrevPageInfo = new PageInfo();
        this.mNextPageInfo = new PageInfo();
        this.mLeftScreen = new SpenGLPageDragHandler.Screenshot();
        this.mRightScreen = new SpenGLPageDragHandler.Screenshot();
    }

    /**
     * setPageDoc uses the screen height to center or top-align neighbour pages, and calculateRect
     * uses it to clamp their pan, so it must be set before setPageDoc.
     */
    public void setScreenResolution(int width, int height) {
        this.mScreenWidth = width;
        this.mScreenHeight = height;
    }

    /**
     * The canvas width sets every page's scale in setPageDoc, so call this before setPageDoc,
     * which may also grow the stored height.
     */
    public void setCanvasInfo(int startX, int startY, int width, int height) {
        Log.d("SpenGLPageDragHandler", "page drag: setCanvasInfo: x = " + startX + ", y = " + startY + ", w = " + width + ", h = " + height);
        this.mPageInfo.startX = startX;
        this.mPageInfo.startY = startY;
        this.mCanvasWidth = width;
        this.mCanvasHeight = height;
    }

    public void setDrawableShadow(Drawable drawable) {
    }

    public void setPaint(Paint paint) {
    }

    /**
     * The pan is truncated to whole pixels, as onTouch also does, so the source rectangles start
     * on integer rows.
     */
    public void setPanY(float panY) {
        this.mPageInfo.panY = (float) ((int) panY);
    }

    /**
     * Fits each page to the canvas width: ratio is canvas width over page width. An 800 px canvas
     * and a 1000 unit page give 0.8, and a 1250 unit tall page then ends 1000 px below startY.
     * currentDoc must be non-null. A null neighbour keeps its old geometry, and calculateRect then
     * stops any drag toward it.
     */
    public void setPageDoc(SpenPageDoc prevDoc, SpenPageDoc currentDoc, SpenPageDoc nextDoc) {
        this.mPageInfo.pageDoc = currentDoc;
        this.mPageInfo.width = currentDoc.getWidth();
        this.mPageInfo.height = currentDoc.getHeight();
        this.mPageInfo.ratio = (float) this.mCanvasWidth / (float) this.mPageInfo.width;
        this.mPageInfo.endX = this.mPageInfo.startX + this.mCanvasWidth;
        this.mPageInfo.endY = (int) ((float) this.mPageInfo.startY + this.mPageInfo.ratio * (float) this.mPageInfo.height);
        this.mPrevPageInfo.pageDoc = prevDoc;
        if (prevDoc != null) {
            this.mPrevPageInfo.width = prevDoc.getWidth();
            this.mPrevPageInfo.height = prevDoc.getHeight();
            this.mPrevPageInfo.startX = this.mPageInfo.startX;
            this.mPrevPageInfo.endX = this.mPageInfo.endX;
            // A neighbour of the same size reuses the current page's placement, so it keeps the
            // same vertical position.
            if (this.mPrevPageInfo.width == this.mPageInfo.width && this.mPrevPageInfo.height == this.mPageInfo.height) {
                this.mPrevPageInfo.ratio = this.mPageInfo.ratio;
                this.mPrevPageInfo.startY = this.mPageInfo.startY;
                this.mPrevPageInfo.endY = this.mPageInfo.endY;
            } else {
                this.mPrevPageInfo.ratio = (float) this.mCanvasWidth / (float) this.mPrevPageInfo.width;
                // A neighbour of a different size is top-aligned when its scaled height exceeds
                // the screen and centered otherwise. At ratio 0.8 a 1000 unit page is 800 px, so
                // on a 1280 px screen it starts at (1280 - 800) / 2 = 240.
                if (this.mPrevPageInfo.ratio * (float) this.mPrevPageInfo.height > (float) this.mScreenHeight) {
                    this.mPrevPageInfo.startY = 0;
                } else {
                    this.mPrevPageInfo.startY = (int) (((float) this.mScreenHeight - this.mPrevPageInfo.ratio * (float) this.mPrevPageInfo.height) / 2.0F);
                }

                this.mPrevPageInfo.endY = (int) ((float) this.mPrevPageInfo.startY + this.mPrevPageInfo.ratio * (float) this.mPrevPageInfo.height);
            }
        }

        this.mNextPageInfo.pageDoc = nextDoc;
        if (nextDoc != null) {
            this.mNextPageInfo.width = nextDoc.getWidth();
            this.mNextPageInfo.height = nextDoc.getHeight();
            this.mNextPageInfo.startX = this.mPageInfo.startX;
            this.mNextPageInfo.endX = this.mPageInfo.endX;
            if (this.mNextPageInfo.width == this.mPageInfo.width && this.mNextPageInfo.height == this.mPageInfo.height) {
                this.mNextPageInfo.ratio = this.mPageInfo.ratio;
                this.mNextPageInfo.startY = this.mPageInfo.startY;
                this.mNextPageInfo.endY = this.mPageInfo.endY;
            } else {
                this.mNextPageInfo.ratio = (float) this.mCanvasWidth / (float) this.mNextPageInfo.width;
                if (this.mNextPageInfo.ratio * (float) this.mNextPageInfo.height > (float) this.mScreenHeight) {
                    this.mNextPageInfo.startY = 0;
                } else {
                    this.mNextPageInfo.startY = (int) (((float) this.mScreenHeight - this.mNextPageInfo.ratio * (float) this.mNextPageInfo.height) / 2.0F);
                }

                this.mNextPageInfo.endY = (int) ((float) this.mNextPageInfo.startY + this.mNextPageInfo.ratio * (float) this.mNextPageInfo.height);
            }
        }

        // When the scaled page is more than one pixel taller than the canvas height given earlier,
        // the canvas height and the page bottom grow to match the page.
        int pageCanvasHeight = (int) ((float) this.mPageInfo.height * this.mPageInfo.ratio);
        if (pageCanvasHeight - this.mCanvasHeight > 1) {
            this.mCanvasHeight = pageCanvasHeight;
            this.mPageInfo.endY = this.mPageInfo.startY + pageCanvasHeight;
        }

        Log.d("SpenGLPageDragHandler", "page drag: pageWidth = " + this.mPageInfo.width + ", pageHeight = " + this.mPageInfo.height + ", ratio = " + this.mPageInfo.ratio);
    }

    public boolean isWorking() {
        return this.mWorking;
    }

    public boolean isForceWorking() {
        return this.mForceWorking;
    }

    public boolean isTap() {
        return this.mTap;
    }

    /**
     * Ends the gesture at once without animating; while a forced animation runs it does nothing.
     */
    public void finish(boolean isDrag) {
        if (this.mForceWorking) {
            return;
        }

        // Cancelling clears mAnimating in onAnimationCancel before onAnimationEnd runs. The
        // animator's own finish callbacks are therefore skipped, and only this method reports the
        // end.
        if (this.mAnimating) {
            this.mAnimator.cancel();
        }

        this.mWorking = false;
        if (this.mListener != null) {
            this.mListener.onFinished();
        }

        // With isDrag set, the release direction comes from the last offset mDx, using the same
        // thresholds as ACTION_UP.
        if (isDrag && this.mListener != null) {
            int direction = this.getDirection(this.mDx);
            this.mListener.onRelease(direction);
            this.mListener.onFinish(direction, this.getPanY(direction));
        }

        this.mDx = 0.f;
        this.mTap = false;
    }

    /**
     * Cancels a running animation and drops the pages, rectangles and listener. The fields become
     * null, so no other method may be called afterwards.
     */
    public void close() {
        if (this.mAnimator != null && this.mAnimating) {
            this.mAnimator.cancel();
            this.mAnimator = null;
        }

        if (this.mPageInfo != null) {
            this.mPageInfo.clean();
            this.mPageInfo = null;
        }

        if (this.mPrevPageInfo != null) {
            this.mPrevPageInfo.clean();
            this.mPrevPageInfo = null;
        }

        if (this.mNextPageInfo != null) {
            this.mNextPageInfo.clean();
            this.mNextPageInfo = null;
        }

        if (this.mLeftScreen != null) {
            this.mLeftScreen.clean();
            this.mLeftScreen = null;
        }

        if (this.mRightScreen != null) {
            this.mRightScreen.clean();
            this.mRightScreen = null;
        }

        this.mListener = null;
    }

    /**
     * The canvas is not drawn on. The last rectangles from calculateRect go to the listener with
     * isDragging false, together with a full-screen rectangle.
     */
    public void drawAnimation(Canvas canvas) {
        if (this.mPageInfo.pageDoc == null) {
            return;
        }

        if (this.mListener != null) {
            this.mListener.onDrawAnimation(this.mLeftScreen.src,
                    this.mLeftScreen.dst,
                    this.mRightScreen.src,
                    this.mRightScreen.dst,
                    new Rect(0, 0, this.mScreenWidth, this.mScreenHeight),
                    this.mDraggingDirection,
                    false);
        }
    }

    /**
     * ACTION_DOWN anchors the drag, and ACTION_MOVE updates the offset and draws once the tap
     * threshold is passed. ACTION_UP picks the outcome, and a second pointer ends the drag.
     */
    public void onTouch(MotionEvent motionEvent, float panY) {
        if (this.mPageInfo.pageDoc == null) {
            return;
        }

        // A second pointer whose tool type is 2 (MotionEvent.TOOL_TYPE_STYLUS) ends a running drag
        // as a release at the current offset.
        if (this.mWorking && motionEvent.getPointerCount() > 1 && motionEvent.getToolType(1) == 2) {
            this.finish(true);
        }

        // The pan is stored before the forced-animation check, so even ignored events keep the
        // current page's pan up to date.
        this.mPageInfo.panY = (float) ((int) panY);
        this.mNeedAnimation = false;
        // During a forced page turn a touch only clears the offset and the tap state.
        if (this.mForceWorking) {
            this.mDx = 0.f;
            this.mTap = false;
            return;
        }

        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Touching during an animation re-anchors mDownX so that the finger continues from
                // the shown offset. mWorking stays true because, after cancel, onAnimationEnd
                // skips its reset.
                if (this.mAnimating) {
                    this.mDownX = motionEvent.getX() - this.mDx;
                    this.mAnimator.cancel();
                } else {
                    this.mWorking = true;
                    this.mMoveSumX = 0.f;
                    this.mPrevX = this.mDownX = motionEvent.getX();
                    this.mDx = 0.f;
                }

                // Lays out the rectangles for zero offset from the anchor; the listener is not
                // notified here.
                this.calculateRect(this.mDownX);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!this.mWorking) {
                    return;
                }

                float currentX = motionEvent.getX();
                // This is path length, not net offset: moving 30 px right and 25 px back gives 55
                // and ends the tap state, though mDx is only 5.
                this.mMoveSumX += Math.abs(currentX - this.mPrevX);
                this.mPrevX = currentX;
                // mDx is updated even while the gesture is still a tap, so finish sees the real
                // offset.
                this.mDx = currentX - this.mDownX;
                if (this.mMoveSumX < PAGE_TURN_TAP_THRESHOLD && this.mMoveSumX > -PAGE_TURN_TAP_THRESHOLD) {
                    this.mTap = true;
                } else {
                    this.mTap = false;
                    if (this.mListener != null) {
                        this.mListener.onDrag();
                    }


                    this.calculateRect(motionEvent.getX());
                    if (this.mListener != null) {
                        this.mListener.onDrawAnimation(this.mLeftScreen.src, this.mLeftScreen.dst, this.mRightScreen.src, this.mRightScreen.dst, new Rect(0, 0, this.mScreenWidth, this.mScreenHeight), this.mDraggingDirection, true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!this.mWorking) {
                    return;
                }

                float upX = motionEvent.getX();
                // getDirection also sets mNeedAnimation, which chooses between animating and
                // finishing at once.
                int direction = this.getDirection(upX - this.mDownX);
                // For an animated release the animator later calls onFinished and onFinish, and
                // mWorking stays true until it ends.
                if (this.mNeedAnimation) {
                    this.mListener.onRelease(direction);
                    this.startAnimator(direction, upX, PAGE_TURN_ANIMATION_DURATION);
                } else {
                    // Without animation the rectangles snap back to zero offset and the listener
                    // is told at once; a tap reports only onFinished.
                    this.calculateRect(this.mDownX);
                    this.mWorking = false;
                    if (this.mListener != null) {
                        this.mListener.onFinished();
                    }

                    if (!this.mTap && this.mListener != null) {
                        this.mListener.onRelease(direction);
                        this.mListener.onFinish(direction, this.getPanY(direction));
                    }

                    this.mDx = 0.f;
                }
                this.mTap = false;
                break;
            // A second finger ends the drag as a release at the current offset.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (this.mWorking) {
                    this.finish(true);
                }
        }

    }

    /**
     * Starts a page turn without a touch: 0 slides the previous page in from the left, 1 slides
     * the next page in from the right, and any other value is ignored. mDownX is placed so that
     * calculateRect's zero-offset rules show only the current page at the start. mForceWorking
     * blocks touches until the 300 ms animation ends.
     */
    public void startAnimator(int direction) {
        switch (direction) {
            case PAGE_DRAGGING_NONE:
                this.mDownX = 0.f;
                break;
            case PAGE_DRAGGING_LEFT:
                this.mDownX = (float) (this.mPageInfo.startX + this.mCanvasWidth);
                break;
            default:
                return;
        }

        this.mWorking = true;
        this.mForceWorking = true;
        if (this.mListener != null) {
            this.mListener.onRelease(direction);
        }

        this.startAnimator(direction, this.mDownX, PAGE_ADD_ANIMATION_DURATION);
    }

    /**
     * Lays out both images for the finger at currentX. dx is clamped to one canvas width, so a
     * page never slides further than fully in.
     */
    private void calculateRect(float currentX) {
        float dx = currentX - this.mDownX;
        if (dx < (float) (-this.mCanvasWidth)) {
            dx = (float) (-this.mCanvasWidth);
        } else if (dx > (float) this.mCanvasWidth) {
            dx = (float) this.mCanvasWidth;
        }

        // With dx zero, the side is taken from the anchor: mDownX at 0 or exactly at the canvas
        // right edge are the starting points set by the public startAnimator.
        int step = 0;
        if (dx > 0.f) {
            this.mDraggingDirection = 1;
            step = 0;
        } else if (dx < 0.f) {
            this.mDraggingDirection = 2;
            step = 1;
        } else if (this.mDownX == 0.f) {
            this.mDraggingDirection = 1;
            step = 0;
        } else if (Math.abs(this.mDownX - (this.mPageInfo.startX + this.mCanvasWidth)) < EPSILON) {
            this.mDraggingDirection = 2;
            step = 1;
        } else {
            this.mDraggingDirection = 0;
            step = 2;
        }

        // setting is the page drawn on the left side, stableFrame the page drawn on the right side
        SpenGLPageDragHandler.PageInfo setting = null;
        SpenGLPageDragHandler.PageInfo stableFrame = this.mPageInfo;
        float dragFrame = 0.f;
        float stableDragFrame = 0.f;

        // A neighbour keeps the current page's pan only when the current page is scrolled and the
        // neighbour is top-aligned, clamped to the neighbour's own range. A 2000 unit page at
        // ratio 0.8 is 1600 px, so on a 1280 px screen its pan is at most 320. A centered
        // neighbour is drawn unscrolled.
        switch (step) {
            case PAGE_TRANSITION_EFFECT_LEFT:
                if (this.mPageInfo.panY == 0.f) {
                    this.mPrevPageInfo.panY = 0.f;
                } else if (this.mPrevPageInfo.startY == 0) {
                    this.mPrevPageInfo.panY = this.mPageInfo.panY;
                    float maxPanY = this.mPrevPageInfo.height * this.mPrevPageInfo.ratio - this.mScreenHeight;
                    if (this.mPrevPageInfo.panY > maxPanY) {
                        this.mPrevPageInfo.panY = maxPanY;
                    }
                } else {
                    this.mPrevPageInfo.panY = 0.f;
                }

                setting = this.mPrevPageInfo;
                stableFrame = this.mPageInfo;
                // dragFrame converts the screen offset into page units of the left page and
                // stableDragFrame into those of the right page, since the two can have different
                // ratios.
                dragFrame = dx / setting.ratio;
                stableDragFrame = dx / this.mPageInfo.ratio;
                break;
            case PAGE_TRANSITION_EFFECT_RIGHT:
                if (this.mPageInfo.panY == 0.f) {
                    this.mNextPageInfo.panY = 0.f;
                } else if (this.mNextPageInfo.startY == 0) {
                    this.mNextPageInfo.panY = this.mPageInfo.panY;
                    float maxPanY = this.mNextPageInfo.height * this.mNextPageInfo.ratio - this.mScreenHeight;
                    if (this.mNextPageInfo.panY > maxPanY) {
                        this.mNextPageInfo.panY = maxPanY;
                    }
                } else {
                    this.mNextPageInfo.panY = 0.f;
                }

                setting = this.mPageInfo;
                stableFrame = this.mNextPageInfo;
                dragFrame = dx / setting.ratio;
                stableDragFrame = dx / this.mNextPageInfo.ratio;
                break;
            case PAGE_TRANSITION_EFFECT_NONE:
                setting = this.mPageInfo;
                stableFrame = this.mPageInfo;
        }

        // Dragging right with a previous page shows that page's rightmost part at the left and
        // pushes the current page right. With an 800 px canvas, page width 1000 (ratio 0.8) and dx
        // 200, dragFrame is 250. The left source x 750 to 1000 fills startX to startX + 200, and
        // the right source x 0 to 750 fills startX + 200 to endX.
        if (dx > 0.f) {
            if (this.mPrevPageInfo.pageDoc != null) {
                this.mLeftScreen.src.set(setting.width - (int) dragFrame, (int) setting.panY, setting.width, setting.height + (int) setting.panY);
                this.mLeftScreen.dst.set(setting.startX, setting.startY, (int) ((float) setting.startX + dx), setting.endY);
                this.mRightScreen.src.set(0, (int) stableFrame.panY, stableFrame.width - (int) stableDragFrame, stableFrame.height + (int) stableFrame.panY);
                this.mRightScreen.dst.set((int) ((float) stableFrame.startX + dx), stableFrame.startY, stableFrame.endX, stableFrame.endY);
            } else {
                // With no previous page the anchor follows the finger, so the offset stays zero
                // and the current page is drawn in place.
                this.mDownX = currentX;
                this.mLeftScreen.src.setEmpty();
                this.mLeftScreen.dst.setEmpty();
                this.mRightScreen.src.set(0, (int) this.mPageInfo.panY, this.mPageInfo.width, this.mPageInfo.height + (int) this.mPageInfo.panY);
                this.mRightScreen.dst.set(this.mPageInfo.startX, this.mPageInfo.startY, this.mPageInfo.endX, this.mPageInfo.endY);
            }
        } else if (dx < 0.f) {
            // Dragging left with a next page makes dragFrame negative. With dx -200 at ratio 0.8,
            // the current page's source starts at x 250 and fills startX to endX - 200, and the
            // next page's x 0 to 250 fills the last 200 pixels.
            if (this.mNextPageInfo.pageDoc != null) {
                this.mLeftScreen.src.set(-(int) dragFrame, (int) setting.panY, setting.width, setting.height + (int) setting.panY);
                this.mLeftScreen.dst.set(setting.startX, setting.startY, setting.endX + (int) dx, setting.endY);
                this.mRightScreen.src.set(0, (int) stableFrame.panY, -(int) stableDragFrame, stableFrame.height + (int) stableFrame.panY);
                this.mRightScreen.dst.set(stableFrame.endX + (int) dx, stableFrame.startY, stableFrame.endX, stableFrame.endY);
            } else {
                // With no next page the anchor is rebased the same way, and the current page stays
                // whole on the left image.
                this.mDownX = currentX;
                this.mLeftScreen.src.set(0, (int) setting.panY, setting.width, setting.height + (int) setting.panY);
                this.mLeftScreen.dst.set(setting.startX, setting.startY, setting.endX, setting.endY);
                this.mRightScreen.src.setEmpty();
                this.mRightScreen.dst.setEmpty();
            }
        } else if (this.mDownX == 0.f) {
            // At zero offset from the left-edge anchor only the current page is drawn, on the
            // right image, matching the dx > 0 layout it slides from.
            this.mLeftScreen.src.setEmpty();
            this.mLeftScreen.dst.setEmpty();
            this.mRightScreen.src.set(0, (int) this.mPageInfo.panY, this.mPageInfo.width, this.mPageInfo.height + (int) this.mPageInfo.panY);
            this.mRightScreen.dst.set(this.mPageInfo.startX, this.mPageInfo.startY, this.mPageInfo.endX, this.mPageInfo.endY);
        } else {
            // For other zero offsets, including the right-edge anchor, setting is the current page
            // and is drawn whole on the left image.
            this.mLeftScreen.src.set(0, (int) setting.panY, setting.width, setting.height + (int) setting.panY);
            this.mLeftScreen.dst.set(setting.startX, setting.startY, setting.endX, setting.endY);
            this.mRightScreen.src.setEmpty();
            this.mRightScreen.dst.setEmpty();
        }

    }

    /**
     * Animates the finger position from currentX to the end point for the direction. Direction 0
     * moves the offset to plus one canvas width, 1 to minus one canvas width, and 2 back to
     * mDownX, which is zero offset.
     */
    private void startAnimator(final int direction, float currentX, final int duration) {
        float endX;
        switch (direction) {
            case PAGE_DRAGGING_NONE:
                endX = this.mDownX + (float) this.mCanvasWidth;
                break;
            case PAGE_DRAGGING_LEFT:
                endX = this.mDownX - (float) this.mCanvasWidth;
                break;
            case PAGE_DRAGGING_RIGHT:
                endX = currentX - (currentX - this.mDownX);
                break;
            default:
                endX = 0.f;
        }

        this.mAnimator = ValueAnimator.ofFloat(currentX, endX);
        // On API 21 and later an ease-out curve is used; older platforms move linearly.
        if (Build.VERSION.SDK_INT >= 21) {
            this.mAnimator.setInterpolator(new PathInterpolator(0, 0, 0.2f, 1.f));
        } else {
            LinearInterpolator interpolator = new LinearInterpolator();
            interpolator.getInterpolation(0.8f);
            this.mAnimator.setInterpolator(interpolator);
        }

        this.mAnimator.setDuration((long) duration);
        // Frames still at the captured start value are skipped, so the first frame does not redraw
        // an unchanged position.
        final float startX = currentX;
        this.mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float updateX = (Float) animation.getAnimatedValue();
                if (startX == updateX) {
                    return;
                }

                SpenGLPageDragHandler.this.calculateRect(updateX);
                // mDx follows the animation so that a touch down during it can resume from the
                // shown offset.
                SpenGLPageDragHandler.this.mDx = updateX - SpenGLPageDragHandler.this.mDownX;
                if (SpenGLPageDragHandler.this.mListener != null) {
                    SpenGLPageDragHandler.this.mListener.onUpdate();
                }

            }
        });
        this.mAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animator) {
                SpenGLPageDragHandler.this.mAnimating = true;
            }

            // mAnimating is false here after a cancel, so a cancelled animation reports nothing
            // and leaves mWorking as it was. Only a completed animation settles the gesture and
            // passes the pan of the page shown for its direction.
            public void onAnimationEnd(Animator animator) {
                if (SpenGLPageDragHandler.this.mAnimating) {
                    SpenGLPageDragHandler.this.mWorking = false;
                    SpenGLPageDragHandler.this.mAnimating = false;
                    if (SpenGLPageDragHandler.this.mListener != null && !SpenGLPageDragHandler.this.mWorking) {
                        SpenGLPageDragHandler.this.mListener.onFinished();
                    }

                    if (SpenGLPageDragHandler.this.mListener != null) {
                        SpenGLPageDragHandler.this.mListener.onFinish(direction, SpenGLPageDragHandler.this.getPanY(direction));
                    }

                    SpenGLPageDragHandler.this.mDx = 0.f;
                }

                // Cleared in both cases so that touches are accepted again.
                SpenGLPageDragHandler.this.mForceWorking = false;
            }

            public void onAnimationCancel(Animator animator) {
                SpenGLPageDragHandler.this.mAnimating = false;
            }

            public void onAnimationRepeat(Animator animator) {
            }
        });
        this.mAnimator.start();
    }

    /**
     * Maps a release offset to a direction and sets mNeedAnimation. With an 800 px canvas, 150 is
     * over 800 / 8 = 100, so it turns to the previous page with animation if that page exists. An
     * offset of 70 stays but animates back, while 30 and exactly 0 stay without animation. A full
     * 800 turns without animation because the page is already in place.
     */
    private int getDirection(float dx) {
        if (dx >= (float) this.mCanvasWidth) {
            this.mNeedAnimation = false;
            return 0;
        } else if (dx <= (float) (-this.mCanvasWidth)) {
            this.mNeedAnimation = false;
            return 1;
        } else if (dx == 0.f) {
            this.mNeedAnimation = false;
            return 2;
        } else if (dx > (float) this.mCanvasWidth / 8.f) {
            if (this.mPrevPageInfo.pageDoc != null) {
                this.mNeedAnimation = true;
                return 0;
            } else {
                this.mNeedAnimation = false;
                return 2;
            }
        } else if (dx < -((float) this.mCanvasWidth / 8.f)) {
            if (this.mNextPageInfo.pageDoc != null) {
                this.mNeedAnimation = true;
                return 1;
            } else {
                this.mNeedAnimation = false;
                return 2;
            }
        } else {
            if (dx > PAGE_TURN_ANIMATION_THRESHOLD) {
                this.mNeedAnimation = true;
            } else if (dx < -PAGE_TURN_ANIMATION_THRESHOLD) {
                this.mNeedAnimation = true;
            } else {
                this.mNeedAnimation = false;
            }

            return 2;
        }
    }

    /**
     * Gives the pan to restore after the turn: the neighbour's pan set in calculateRect, or the
     * current page's own pan for direction 2.
     */
    private float getPanY(int direction) {
        float panY;
        switch (direction) {
            case PAGE_DRAGGING_NONE:
                panY = this.mPrevPageInfo.panY;
                break;
            case PAGE_DRAGGING_LEFT:
                panY = this.mNextPageInfo.panY;
                break;
            case PAGE_DRAGGING_RIGHT:
                panY = this.mPageInfo.panY;
                break;
            default:
                panY = 0.f;
        }

        return panY;
    }

    /**
     * Width and height are in page units from the document, and ratio converts page units to
     * screen pixels. startX to endX and startY to endY are the page's box on screen, and panY is
     * added to the top of its source rectangle.
     */
    private static class PageInfo {
        public float ratio;
        public int width;
        public int height;
        public int startX;
        public int endX;
        public int startY;
        public int endY;
        public float panY;
        SpenPageDoc pageDoc;

        /**
         * Resets to an empty page with ratio 1 and releases the document reference.
         */
        public void clean() {
            this.pageDoc = null;
            this.width = 0;
            this.height = 0;
            this.ratio = 1.f;
            this.startX = 0;
            this.endX = 0;
            this.startY = 0;
            this.endY = 0;
            this.panY = 0.f;
        }
    }

    /**
     * Holds a source rectangle in page units and a destination rectangle in screen pixels for one
     * of the two images of a transition.
     */
    private static class Screenshot {
        public Rect src = new Rect();
        public Rect dst = new Rect();

        public Screenshot() {
        }

        public void clean() {
            this.src.setEmpty();
            this.dst.setEmpty();
        }
    }
}
