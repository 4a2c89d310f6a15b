package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;
import java.util.Timer;

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
                                    Application.ActivityLifecycleCallbacks {
    private long nativeCanvas;
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;

    private boolean mIsTemporaryStroking;

    private SpenSelectionChangeListener mSelectionChangeListener = null;

    private SpenShapeChangeListener mShapeChangeListener = null;

    private SpenPageDragListener mPageDragListener = null;

    private boolean mIsDrawingCachePageDocCompleted;
    private Handler mSetPageDocHandler;

    private SpenGLImageAnimation mImageAnimation;
    private SpenNotePad mNotePad;
    private SpenHapticSound mSpenHapticSound;
    private SpenStrokeFrame mStrokeFrame;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private boolean mMagicPenEnabled = true;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;
    private boolean mInitDragShadowBitmap;
    private boolean mEnableHapticSound;
    private Timer mShapeRecognitionTimer;
    private SpenAutoRecognizer mAutoRecognizer;

    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo info) {
        if (nativeCanvas == 0) {
            return;
        } else if (info == null) {
            SpenError.ThrowUncheckedException(7, " info instance must not be null");
        }

        if (mIsToolTip) {
            if (mHoverPointer != null && mToolTip != null) {
                if (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                        && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                        && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                        && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(info.type));
                }
            }
        }

        Native_setSelectionType(nativeCanvas, info.type);
        if (mSelectionChangeListener != null) {
            mSelectionChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        SpenSettingSelectionInfo info = new SpenSettingSelectionInfo();
        info.type = Native_getSelectionType(nativeCanvas);
        return info;
    }

    @Override
    public void setShapeSettingInfo(SpenSettingShapeInfo info) {
        if ((nativeCanvas == 0) || info == null) {
            // A missing native canvas or a null info is ignored silently here, whereas
            // setSelectionSettingInfo throws on a null info.
            return;
        }
        if (mIsToolTip) {
            if (mHoverPointer != null) {
                if (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                        && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                        && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                        && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) {
                    mHoverPointer.setPointerDrawable(null);
                }
            }
        }

        Native_setShapeLineSize(nativeCanvas, info.lineSize);
        Native_setShapeLineColor(nativeCanvas, info.lineColor);
        Native_enableShapeLineStroke(nativeCanvas, info.isStroke);
        Native_setShapeFillColor(nativeCanvas, info.fillColor);
        Native_enableShapeFill(nativeCanvas, info.isFillEnabled);

        if (mShapeChangeListener != null) {
            mShapeChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingShapeInfo getShapeSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        SpenSettingShapeInfo info = new SpenSettingShapeInfo();
        info.lineSize = Native_getShapeLineSize(nativeCanvas);
        info.lineColor = Native_getShapeLineColor(nativeCanvas);
        info.fillColor = Native_getShapeFillColor(nativeCanvas);
        info.isFillEnabled = Native_isShapeFillEnabled(nativeCanvas);
        info.isStroke = Native_isShapeLineStroke(nativeCanvas);
        return info;
    }

    @Override
    public synchronized boolean setPageDoc(SpenPageDoc pageDoc, boolean immediatelySet) {
        if (nativeCanvas == 0) {
            return false;
        }

        // An equal page counts as success with no work done. A page that is no longer valid is
        // refused before any state is torn down.
        if (pageDoc != null && pageDoc.equals(mPageDoc)) {
            Log.e("SpenInfinityInView", "setPageDoc is same");
            return true;
        } else if (pageDoc != null && !pageDoc.isValid()) {
            Log.e("SpenInfinityInView", "setPageDoc is closed");
            return false;
        } else if (Native_isWorkingAnimation(nativeCanvas)
                || ((mImageAnimation != null) && (mImageAnimation.isWorking()))) {
            return false;
        }

        if ((mSpenHapticSound != null) && mEnableHapticSound) {
            mSpenHapticSound.registerPensoundSolution();
        }

        if (mShapeRecognitionTimer != null) {
            mShapeRecognitionTimer.cancel();
            mShapeRecognitionTimer = null;
        }

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        if (mAutoRecognizer != null) {
            mAutoRecognizer.close();
        }

        closeControl();

        if (pageDoc != null) {
            this.mBitmapWidth = pageDoc.getWidth();
            this.mBitmapHeight = pageDoc.getHeight();
        } else {
            this.mBitmapWidth = 0;
            this.mBitmapHeight = 0;
        }

        mPageDoc = pageDoc;

        if ((mPageDoc != null) && mPageDoc.isValid()) {
            if (mBackgroundColorChangeListener != null) {
                int backgroundColor = mPageDoc.getBackgroundColor();
                // The top byte of an ARGB color is alpha, so only a fully opaque background color
                // counts; for example 0x80FFFFFF gives 0x80, which is 128, and does not count,
                // while 0xFFFFFFFF gives 255 and does.
                boolean hasBackground = ((backgroundColor >> 24) & 0xFF) == 255;
                hasBackground |= mPageDoc.hasBackgroundImage();
                // The listener fires only when the result flips, and mMagicPenEnabled caches the
                // last value sent so repeated page changes with the same background raise no
                // duplicate events.
                if (hasBackground != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(hasBackground);
                    mMagicPenEnabled = hasBackground;
                }
            }
        }

        // If native rejects the page, mPageDoc is reset to null, but the method still returns true
        // and the bitmap size set above is kept.
        if (Native_setPageDoc(nativeCanvas, mPageDoc, immediatelySet)) {
            if (immediatelySet) {
                // The handler message is sent only when the page is applied immediately; a
                // deferred set leaves the follow-up to whoever completes it later.
                mSetPageDocHandler.sendEmptyMessage(0);
            }
        } else {
            mPageDoc = null;
        }

        deltaZoomSizeChanged();

        return true;
    }

    @Override
    public boolean setPageDoc(SpenPageDoc pageDoc, int animationType, int animationEffect, float scrollY) {
        if (nativeCanvas == 0) {
            return false;
        }

        if (pageDoc != null && pageDoc.equals(mPageDoc)) {
            Log.e("SpenInfinityInView", "setPageDoc is same");
            return true;
        } else if (pageDoc != null && !pageDoc.isValid()) {
            Log.e("SpenInfinityInView", "setPageDoc is closed");
            return false;
        } else if ((mImageAnimation != null) && (mImageAnimation.isWorking())) {
            mImageAnimation.close();
        }

        if ((mSpenHapticSound != null) && mEnableHapticSound) {
            mSpenHapticSound.registerPensoundSolution();
        }

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        if(mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        Log.d("SpenInfinityInView", "setPageDoc, direction=" + animationType);

        Native_setAnimationType(nativeCanvas, animationEffect);

        boolean useAnimation = true;
        // The first screenshot captures the outgoing page. If it cannot be stored for lack of
        // memory, the page is switched with no transition effect.
        if (!Native_saveScreenshotForAnimation(nativeCanvas, true)) {
            Log.e("SpenInfinityInView", "setPageDoc. No enough memory1."
                    + " Change to PAGE_TRANSITION_EFFECT_NONE");
            useAnimation = false;
        }

        closeControl();

        // The page and pan must be set before the second screenshot, so that the incoming page is
        // what gets captured.
        mPageDoc = pageDoc;
        Native_setPan(nativeCanvas, 0, scrollY, false);

        if ((mPageDoc != null) && mPageDoc.isValid()) {
            if (mBackgroundColorChangeListener != null) {
                int backgroundColor = mPageDoc.getBackgroundColor();
                boolean hasBackground = ((backgroundColor >> 24) & 0xFF) == 255;
                hasBackground |= mPageDoc.hasBackgroundImage();
                if (hasBackground != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(hasBackground);
                    mMagicPenEnabled = hasBackground;
                }
            }
        }

        if (useAnimation) {
            // The page is loaded deferred so it is captured and animated; if the second capture
            // fails, the handler message is sent so the page-set completion still runs, without an
            // animation.
            Native_setPageDoc(nativeCanvas, mPageDoc, false);

            if (!Native_saveScreenshotForAnimation(nativeCanvas, false)) {
                Log.e("SpenInfinityInView", "setPageDoc. No enough memory2."
                        + " Change to PAGE_TRANSITION_EFFECT_NONE");
                mSetPageDocHandler.sendEmptyMessage(0);
            } else {
                Native_startAnimation(nativeCanvas, animationType);
            }
        } else {
            if (Native_setPageDoc(nativeCanvas, mPageDoc, true)) {
                mSetPageDocHandler.sendEmptyMessage(0);
            } else {
                mPageDoc = null;
            }
        }

        return true;
    }

    @Override
    public boolean setPageDocDrag(final SpenPageDoc prevPageDoc,
                                  final SpenPageDoc pageDoc,
                                  final SpenPageDoc nextPageDoc,
                                  boolean dragMultiThread) {
        Log.w("SpenInfinityInView", "page drag : onMultiThread = " + dragMultiThread);

        // A running replay is stopped first so the page swap below does not happen mid-replay.
        if (getReplayState() != 0) {
            stopReplay();
        }

        // This delegates to the synchronized overload, so it is refused while an animation is
        // running and returns false before the neighbor pages are stored.
        if (!setPageDoc(pageDoc, true)) {
            return false;
        }

        if (mPageDragListener == null) {
            Log.e("SpenInfinityInView", "page drag: mPageDragListener is null");
            return false;
        }

        createBitmap(prevPageDoc, nextPageDoc);

        mPrevPageDoc = prevPageDoc;
        mNextPageDoc = nextPageDoc;

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        if(mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        // Pass the previous and next pageDoc to native
        if (prevPageDoc != null || nextPageDoc != null) {
            mIsDrawingCachePageDocCompleted = false;

            if (dragMultiThread) {
                // With dragMultiThread, neighbor caching runs off the calling thread and any
                // failure is only logged.
                AsyncTask<Void, Void, Void> setPageDocTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            Native_setPageDocDrag(nativeCanvas, prevPageDoc, nextPageDoc);
                        } catch (Exception e) {
                            Log.e("SpenInfinityInView", "page drag: Native_setPageDocDrag failed", e);
                        }
                        return null;
                    }
                };

                setPageDocTask.execute();
            } else {
                Native_setPageDocDrag(nativeCanvas, prevPageDoc, nextPageDoc);
            }
        } else {
            mIsDrawingCachePageDocCompleted = true;
        }

        return true;
    }

    /**
     * This runs once per mInitDragShadowBitmap request; the flag is cleared only after the bitmap
     * reaches native, so a missing drawable or a memory failure leaves it set for a later retry.
     */
    private void createShadowDragBitmap() {
        if (nativeCanvas != 0 && mInitDragShadowBitmap) {
            Drawable shadowDrawable = getResourceDrawable("snote_pageturn_shadow");

            if (shadowDrawable == null) {
                return;
            }

            int width = shadowDrawable.getIntrinsicWidth();
            int height = shadowDrawable.getIntrinsicHeight();
            Bitmap bitmap = null;

            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e("SpenInfinityInView", "Out of memory error");
                return;
            }

            Canvas canvas = new Canvas(bitmap);

            shadowDrawable.setBounds(new Rect(0, 0, width, height));
            shadowDrawable.draw(canvas);

            ArrayList<Object> objList = new ArrayList<>();
            objList.add(bitmap);

            // command 12 hands the page drag shadow image to native
            Native_command(nativeCanvas, 12, objList, objList.size());

            // The bitmap is recycled right after the native command, so native must have taken
            // what it needs during the call.
            bitmap.recycle();
            mInitDragShadowBitmap = false;
        }
    }

    @Override
    public boolean setPageDocDrag(SpenPageDoc pageDoc, int type) {
        if (nativeCanvas == 0) {
            return false;
        } else if (mPageDoc == null) {
            Log.e("SpenInfinityInView", "page drag: mPageDoc is null");
            return false;
        } else if (mPageDragListener == null) {
            Log.e("SpenInfinityInView", "page drag: mPageDragListener is null");
            return false;
        } else if (!mIsDrawingCachePageDocCompleted) {
            Log.i("SpenInfinityInView", "page drag: drawing cache pagedoc is not completed");
            return false;
        } else if (mPageDragHandler == null) {
            return false;
        } else if (mPageDragHandler.isForceWorking()) {
            Log.i("SpenInfinityInView", "page drag: previous animation is not completed");
            return false;
        }

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        if (getReplayState() != 0) {
            stopReplay();
        }

        // A null pageDoc means moving to an existing neighbor. A non-null pageDoc inserts that
        // page as the new previous or next page. Type 0 is left and type 1 is right.
        if (pageDoc == null) {
            // move page drag
            String direction = "none";
            if (type == 0) {
                direction = "left";
            } else if (type == 1) {
                direction = "right";
            }
            Log.d("SpenInfinityInView", "page drag: move page by button direction = " + direction
                    + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth));

            // When the zoomed page is wider than the screen, the swipe animation is skipped and
            // the neighbors are swapped directly, with listener callbacks sent at once.
            if (mRatioBitmapWidth > mScreenWidth) {
                // if zoom screen size is bigger, move page by button
                if (type == 1 && mNextPageDoc != null) {
                    // The next page becomes current, the old current page becomes its previous
                    // neighbor, and it has no next neighbor yet.
                    setPageDocDrag(mPageDoc, mNextPageDoc, null, true);

                    Log.d("SpenInfinityInView", "page drag: onRelease & onFinish right");

                    mPageDragListener.onRelease(type);
                    mPageDragListener.onFinish(type);
                    return true;
                } else if (type == 0 && mPrevPageDoc != null) {
                    setPageDocDrag(null, mPrevPageDoc, mPageDoc, true);

                    Log.d("SpenInfinityInView", "page drag: onRelease & onFinish left");

                    mPageDragListener.onRelease(type);
                    mPageDragListener.onFinish(type);
                    return true;
                }
            } else {
                // pass screen and canvas geometry to the drag handler
                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY,
                        mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);

                // move page by button left or right
                if (type == 1 && mNextPageDoc != null) {
                    mPageDragHandler.startAnimator(type);
                } else if (type == 0 && mPrevPageDoc != null) {
                    mPageDragHandler.startAnimator(type);
                } else {
                    return false;
                }
                return true;
            }
        } else {
            // add page drag
            String direction = "none";
            if (type == 0) {
                direction = "left";
            } else if (type == 1) {
                direction = "right";
            }
            Log.d("SpenInfinityInView", "page drag: add page by button direction = " + direction
                    + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth));

            // Type 2 is refused for inserts after the direction is logged.
            if (type == 2) {
                return false;
            }

            // Zoomed-in inserts swap straight to the new page; a left insert with no previous page
            // does nothing, yet the method still returns true.
            if (mRatioBitmapWidth > mScreenWidth) {
                // if zoom screen size is bigger, add page by button
                if (type == 1) {
                    setPageDocDrag(mPageDoc, pageDoc, mNextPageDoc, true);

                    Log.d("SpenInfinityInView", "page drag: onRelease & onFinish right");

                    mPageDragListener.onRelease(type);
                    mPageDragListener.onFinish(type);
                } else if (type == 0) {
                    if (mPrevPageDoc != null) {
                        setPageDocDrag(mPrevPageDoc, pageDoc, mPageDoc, true);

                        Log.d("SpenInfinityInView", "page drag: onRelease & onFinish left");

                        mPageDragListener.onRelease(type);
                        mPageDragListener.onFinish(type);
                    }
                }

                return true;
            } else {
                // add to prev or next pagedoc by button
                if (type == 1) {
                    // The inserted page replaces the stored neighbor on that side, and the
                    // neighbor bitmaps and native cache are rebuilt synchronously before
                    // animating.
                    mNextPageDoc = pageDoc;
                } else if (type == 0) {
                    mPrevPageDoc = pageDoc;
                }

                createBitmap(mPrevPageDoc, mNextPageDoc);

                Native_setPageDocDrag(nativeCanvas, mPrevPageDoc, mNextPageDoc);

                // pass screen and canvas geometry to the drag handler
                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY,
                        mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                mPageDragHandler.startAnimator(type);

                return true;
            }
        }
        // This is reached only when zoomed in with no neighbor on the requested side.
        return false;
    }

    @Override
    public boolean cancelPageDrag() {
        boolean ret = false;
        // Only a drag that is currently working is finished as canceled; otherwise this returns
        // false.
        if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
            Log.d("SpenInfinityInView", "page drag: cancelPageDrag");
            mPageDragHandler.finish(true);
            ret = true;
        }

        return ret;
    }

    @Override
    public void cancelStrokeFrame() {
        if(mStrokeFrame != null) {
            SpenObjectContainer container = mStrokeFrame.cancel();
            // Only a container tagged with STROKE_FRAME 2 is made visible again on cancel, and the
            // frame is dropped in every case.
            if(container != null
                    && container.getExtraDataInt("STROKE_FRAME") == 2) {
                container.setVisibility(true);
                update();
            }
            mStrokeFrame = null;
        }
    }

    @Override
    public void changeStrokeFrame(SpenObjectContainer container) {
        if(mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if(container == null) {
            throw new IllegalArgumentException("container is null");
        }

        // This assumes the container has at least two children and toggles which of the first two
        // is shown, so exactly one of them stays visible.
        if(container.getObject(0).isVisible()) {
            container.getObject(0).setVisibility(false);
            container.getObject(1).setVisibility(true);
        } else {
            container.getObject(1).setVisibility(false);
            container.getObject(0).setVisibility(true);
        }
        update();
    }

}
