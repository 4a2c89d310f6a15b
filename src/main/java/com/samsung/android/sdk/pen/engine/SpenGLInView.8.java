package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SpenGLInView implements SpenInViewInterface {
    private int mBitmapWidth = 0;
    private SpenControlBase mControl;
    private Context mContext = null;
    private SpenHapticSound mSpenHapticSound;
    private SpenStrokeFrame mStrokeFrame;
    private boolean mIsTemporaryStroking;
    private SpenNotePad mNotePad;
    private long nativeCanvas;
    private int mStrokeFrameType;

    private SpenGLImageAnimation mImageAnimation;
    private boolean mEnableHapticSound;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;

    private Handler mSetPageDocHandler;
    private SpenPageDoc mPageDoc = null;
    private boolean mMagicPenEnabled = true;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;

    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenPageDragListener mPageDragListener = null;
    private boolean mInitDragShadowBitmap;
    private boolean mIsDrawingCachePageDocCompleted;
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;


    @Override
    public boolean setPageDoc(SpenPageDoc pageDoc, int direction, int effect, float top) {
        boolean useAnimation = false;
        // Nothing can be done until the native canvas exists; a zero handle means it was never
        // created or is already released.
        if (this.nativeCanvas == 0) {
            return false;
        }
        // A null page detaches the current page from the native canvas and still reports failure.
        if (pageDoc == null) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            Native_setPageDoc(this.nativeCanvas, pageDoc, false);
            this.mPageDoc = null;
            return false;
        } else if (pageDoc.equals(this.mPageDoc)) {
            Log.e("SpenGLInView", "setPageDoc is same");
            return true;
        } else if (!pageDoc.isValid()) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            return false;
        } else if (Native_isWorkingAnimation(this.nativeCanvas)) {
            return false;
        } else {
            if (this.mImageAnimation != null && this.mImageAnimation.isWorking()) {
                return false;
            }
            // Temporary stroking, stroke frames and the zoom pad are ended before the page changes
            // so none of them keeps working on the old page.
            if (this.mSpenHapticSound != null && this.mEnableHapticSound) {
                this.mSpenHapticSound.registerPensoundSolution();
            }
            if (this.mIsTemporaryStroking) {
                stopTemporaryStroke();
            }
            if (this.mStrokeFrame != null) {
                cancelStrokeFrame();
            }
            if (this.mNotePad != null && this.mNotePad.isEnabled()) {
                stopZoomPad();
            }
            Log.d("SpenGLInView", "setPageDoc, direction=" + direction);
            Native_setAnimationType(this.nativeCanvas, effect);
            // The first screenshot captures the outgoing page before anything is replaced; if it
            // cannot be saved, the switch proceeds without a transition effect instead of failing.
            if (Native_saveScreenshotForAnimation(this.nativeCanvas, true)) {
                useAnimation = true;
            } else {
                Log.e("SpenGLInView", "setPageDoc. No enough memory1. Change to PAGE_TRANSITION_EFFECT_NONE");
            }

            // The control is closed and the bitmap recreated for the new page size before mPageDoc
            // is reassigned, so both match the new page when the native side draws it.
            closeControl();
            createBitmap(pageDoc);
            this.mPageDoc = pageDoc;
            // The pan is reset horizontally to zero and vertically to the requested top for every
            // new page.
            Native_setPan(this.nativeCanvas, 0.0f, top, false);

            // Only runs with a valid page and a registered listener; the listener is notified, and
            // the flag updated, only when the magic pen state actually changes, so repeated pages
            // with the same background produce no callback.
            if (!(this.mPageDoc == null || !this.mPageDoc.isValid() || this.mBackgroundColorChangeListener == null)) {
                // An opaque background colour or a background image enables the magic pen
                boolean magicPenState = ((this.mPageDoc.getBackgroundColor() >> 24) & 255) == 255
                        | this.mPageDoc.hasBackgroundImage();
                if (magicPenState != this.mMagicPenEnabled) {
                    this.mBackgroundColorChangeListener.onChanged(magicPenState);
                    this.mMagicPenEnabled = magicPenState;
                }
            }

            // With animation, the new page is set without redraw and a second screenshot captures
            // the incoming page; the animation starts only when both screenshots exist, otherwise
            // the handler is signalled as in the non-animated path.
            if (useAnimation) {
                Native_setPageDoc(this.nativeCanvas, this.mPageDoc, false);
                if (Native_saveScreenshotForAnimation(this.nativeCanvas, false)) {
                    Native_startAnimation(this.nativeCanvas, direction);
                } else {
                    Log.e("SpenGLInView", "setPageDoc. No enough memory2. Change to PAGE_TRANSITION_EFFECT_NONE");
                    this.mSetPageDocHandler.sendEmptyMessage(0);
                }
            } else if (Native_setPageDoc(this.nativeCanvas, this.mPageDoc, true)) {
                this.mSetPageDocHandler.sendEmptyMessage(0);
            } else {
                this.mPageDoc = null;
            }
            return true;
        }
    }

    /**
     * Sets the current page and caches its neighbours for dragging. Neighbours may be null; when
     * both are null the cache counts as complete at once, otherwise it completes only after the
     * native side has prepared it.
     */
    @Override
    public boolean setPageDocDrag(final SpenPageDoc prevPage, final SpenPageDoc currentPage, final SpenPageDoc nextPage, final boolean onMultiThread) {
        Log.w("SpenGLInView", "page drag : onMultiThread = " + onMultiThread);
        // A running replay is stopped before the page changes.
        if (getReplayState() != 0) {
            stopReplay();
        }
        if (!setPageDoc(currentPage, true)) {
            return false;
        }
        if (this.mPageDragListener == null) {
            Log.e("SpenGLInView", "page drag: mPageDragListener is null");
            return false;
        }
        createBitmap(prevPage, nextPage);
        this.mPrevPageDoc = prevPage;
        this.mNextPageDoc = nextPage;
        if (this.mIsTemporaryStroking) {
            stopTemporaryStroke();
        }
        if (this.mStrokeFrame != null) {
            cancelStrokeFrame();
        }
        if (this.mNotePad != null && this.mNotePad.isEnabled()) {
            stopZoomPad();
        }
        if (prevPage == null && nextPage == null) {
            this.mIsDrawingCachePageDocCompleted = true;
        } else {
            this.mIsDrawingCachePageDocCompleted = false;
            // On the multi-threaded path the native preparation runs in the background and this
            // method returns before it finishes; failures there are only logged.
            if (onMultiThread) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            SpenGLInView.Native_setPageDocDrag(SpenGLInView.this.nativeCanvas, prevPage, nextPage);
                        } catch (Exception e) {
                            Log.e("SpenGLInView", "page drag: Native_setPageDocDrag failed", e);
                        }
                        return null;
                    }
                }.execute(new Void[0]);
            } else {
                Native_setPageDocDrag(this.nativeCanvas, prevPage, nextPage);
            }
        }
        return true;
    }

    /**
     * Builds the page-turn shadow bitmap once and hands it to the native canvas; the flag is
     * cleared only after success, so a missing drawable or out-of-memory error leads to a retry on
     * the next call.
     */
    private void createShadowDragBitmap() {
        if (this.nativeCanvas != 0 && this.mInitDragShadowBitmap) {
            Drawable drawable = getResourceDrawable("snote_pageturn_shadow");
            if (drawable != null) {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                Bitmap shdwBitmap;
                try {
                    shdwBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    Log.e("SpenGLInView", "Out of memory error");
                    return;
                }
                Canvas shdwBitmapCanvas = new Canvas(shdwBitmap);
                drawable.setBounds(new Rect(0, 0, width, height));
                drawable.draw(shdwBitmapCanvas);
                ArrayList<Object> args = new ArrayList<>();
                args.add(shdwBitmap);
                Native_command(this.nativeCanvas, 12, args, args.size());
                // The bitmap is recycled right after the native command, so the native side must
                // have copied the pixels during that call.
                shdwBitmap.recycle();
                this.mInitDragShadowBitmap = false;
            }
        }
    }

    /**
     * Moves to a neighbouring page by button. Direction 0 is left, 1 is right, and 2 is treated as
     * none. A null page means move to an already cached neighbour; a non-null page is inserted as
     * the new neighbour in that direction.
     */
    @Override
    public boolean setPageDocDrag(SpenPageDoc page, int direction) {
        if (this.nativeCanvas == 0) {
            return false;
        }
        if (this.mPageDoc == null) {
            Log.e("SpenGLInView", "page drag: mPageDoc is null");
            return false;
        } else if (this.mPageDragListener == null) {
            Log.e("SpenGLInView", "page drag: mPageDragListener is null");
            return false;
        } else if (!this.mIsDrawingCachePageDocCompleted) {
            Log.i("SpenGLInView", "page drag: drawing cache pagedoc is not completed");
            return false;
        } else if (this.mPageDragHandler == null) {
            return false;
        } else {
            if (this.mPageDragHandler.isForceWorking()) {
                Log.i("SpenGLInView", "page drag: previous animation is not completed");
                return false;
            }

            if (this.mIsTemporaryStroking) {
                stopTemporaryStroke();
            }
            if (this.mStrokeFrame != null) {
                cancelStrokeFrame();
            }
            if (this.mNotePad != null && this.mNotePad.isEnabled()) {
                stopZoomPad();
            }
            if (getReplayState() != 0) {
                stopReplay();
            }
            if (page == null) {
                // No page to add: move to the already cached neighbouring page
                Log.d("SpenGLInView", "page drag: move page by button direction = " + (direction == 0 ? "left" : direction == 1 ? "right" : "none") + ", bigger than screen? " + (this.mRatioBitmapWidth > this.mScreenWidth));
                // When the scaled page fits on the screen, the drag handler animates the turn.
                // When it is wider than the screen, the page is switched directly and onRelease
                // and onFinish are fired without an animation.
                if (this.mRatioBitmapWidth <= this.mScreenWidth) {
                    this.mPageDragHandler.setScreenResolution(this.mScreenWidth, this.mScreenHeight);
                    this.mPageDragHandler.setCanvasInfo(this.mScreenStartX, this.mScreenStartY, this.mRtoBmpItstScrWidth, this.mRtoBmpItstScrHeight);
                    this.mPageDragHandler.setPageDoc(this.mPrevPageDoc, this.mPageDoc, this.mNextPageDoc);
                    if (direction == 1 && this.mNextPageDoc != null) {
                        this.mPageDragHandler.startAnimator(direction);
                    } else if (direction != 0 || this.mPrevPageDoc == null) {
                        return false;
                    } else {
                        this.mPageDragHandler.startAnimator(direction);
                    }
                } else if (direction == 1 && this.mNextPageDoc != null) {
                    // The current page becomes the previous neighbour of the new current page. Its
                    // next neighbour stays null because no page beyond it is cached.
                    setPageDocDrag(this.mPageDoc, this.mNextPageDoc, null, true);
                    Log.d("SpenGLInView", "page drag: onRelease & onFinish right");
                    this.mPageDragListener.onRelease(direction);
                    this.mPageDragListener.onFinish(direction);
                } else if (direction != 0 || this.mPrevPageDoc == null) {
                    return false;
                } else {
                    setPageDocDrag(null, this.mPrevPageDoc, this.mPageDoc, true);
                    Log.d("SpenGLInView", "page drag: onRelease & onFinish left");
                    this.mPageDragListener.onRelease(direction);
                    this.mPageDragListener.onFinish(direction);
                }
            } else {
                Log.d("SpenGLInView", "page drag: add page by button direction = " + (direction == 0 ? "left" : direction == 1 ? "right" : "none") + ", bigger than screen? " + (this.mRatioBitmapWidth > this.mScreenWidth));
                if (direction == 2) {
                    return false;
                }

                if (this.mRatioBitmapWidth <= this.mScreenWidth) {
                    if (direction == 1) {
                        this.mNextPageDoc = page;
                    } else if (direction == 0) {
                        this.mPrevPageDoc = page;
                    }
                    // The neighbour bitmaps are recreated and sent to the native side
                    // synchronously so the animator starts with the new neighbour already in
                    // place.
                    createBitmap(this.mPrevPageDoc, this.mNextPageDoc);
                    Native_setPageDocDrag(this.nativeCanvas, this.mPrevPageDoc, this.mNextPageDoc);
                    this.mPageDragHandler.setScreenResolution(this.mScreenWidth, this.mScreenHeight);
                    this.mPageDragHandler.setCanvasInfo(this.mScreenStartX, this.mScreenStartY, this.mRtoBmpItstScrWidth, this.mRtoBmpItstScrHeight);
                    this.mPageDragHandler.setPageDoc(this.mPrevPageDoc, this.mPageDoc, this.mNextPageDoc);
                    this.mPageDragHandler.startAnimator(direction);
                } else if (direction == 1) {
                    setPageDocDrag(this.mPageDoc, page, this.mNextPageDoc, true);
                    Log.d("SpenGLInView", "page drag: onRelease & onFinish right");
                    this.mPageDragListener.onRelease(direction);
                    this.mPageDragListener.onFinish(direction);
                } else if (direction == 0 && this.mPrevPageDoc != null) {
                    setPageDocDrag(this.mPrevPageDoc, page, this.mPageDoc, true);
                    Log.d("SpenGLInView", "page drag: onRelease & onFinish left");
                    this.mPageDragListener.onRelease(direction);
                    this.mPageDragListener.onFinish(direction);
                }
            }
            return true;
        }
    }

    /**
     * Returns whether a drag animation was running; only then is it finished.
     */
    @Override
    public boolean cancelPageDrag() {
        boolean isWorking = false;
        if (this.mPageDragHandler != null && this.mPageDragHandler.isWorking()) {
            Log.d("SpenGLInView", "page drag: cancelPageDrag");
            isWorking = true;
            this.mPageDragHandler.finish(true);
        }
        return isWorking;
    }

    /**
     * Container type 2 was hidden while being edited, so it is shown again when the frame is
     * cancelled.
     */
    @Override
    public void cancelStrokeFrame() {
        if (this.mStrokeFrame != null) {
            SpenObjectContainer objectContainer = this.mStrokeFrame.cancel();
            if (objectContainer != null && objectContainer.getExtraDataInt("STROKE_FRAME") == 2) {
                objectContainer.setVisibility(true);
                update();
            }
            this.mStrokeFrame = null;
        }
    }

    /**
     * Expects a container with at least two objects and toggles which one of the first two is
     * visible: if the first is visible, the second is shown instead; otherwise the first is shown.
     */
    @Override
    public void changeStrokeFrame(SpenObjectContainer objectContainer) {
        if (this.mPageDoc == null || !this.mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (objectContainer == null) {
            throw new IllegalArgumentException("container is null");
        }
        if (objectContainer.getObject(0).isVisible()) {
            objectContainer.getObject(0).setVisibility(false);
            objectContainer.getObject(1).setVisibility(true);
        } else {
            objectContainer.getObject(1).setVisibility(false);
            objectContainer.getObject(0).setVisibility(true);
        }
        update();
    }

    /**
     * The strokes are moved off the page into a new container, behind an empty image slot, before
     * the frame capture. The combined parent stays hidden until the frame completes. The list must
     * not be empty, because its first stroke decides whether the magic pen background is captured.
     */
    @Override
    public void takeStrokeFrame(Activity ownerActivity, ViewGroup viewGroup, List<SpenObjectStroke> strokeList, SpenStrokeFrameListener listener) {
        if (this.mPageDoc == null || !this.mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (ownerActivity == null || viewGroup == null || strokeList == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + ownerActivity + " viewgroup = " + viewGroup + " stroke = " + strokeList + " listener = " + listener);
        } else if (SpenEngineUtil.checkMDMCameraLock(this.mContext)) {
            if (SpenEngineUtil.isCameraInUse()) {
                listener.onCanceled(33, null);
            } else if (this.mNotePad == null || !this.mNotePad.isEnabled()) {
                SpenPageDoc pageDoc = this.mPageDoc;
                SpenObjectContainer container = new SpenObjectContainer();
                container.appendObject(new SpenObjectImage());
                for (SpenObjectStroke stroke : strokeList) {
                    pageDoc.removeObject(stroke);
                    container.appendObject(stroke);
                }
                update();
                SpenObjectContainer background = new SpenObjectContainer();
                background.appendObject(new SpenObjectImage());
                SpenObjectContainer parent = new SpenObjectContainer();
                parent.setRotatable(false);
                parent.setVisibility(false);
                parent.appendObject(container);
                parent.appendObject(background);
                parent.setExtraDataInt("STROKE_FRAME", 1);
                this.mUpdateStrokeFrameListener = listener;
                boolean isMagicPen = strokeList.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen");
                Bitmap magicPenBg = null;
                if (isMagicPen) {
                    try {
                        magicPenBg = Bitmap.createBitmap(this.mBitmapWidth, this.mBitmapHeight, Bitmap.Config.ARGB_8888);
                        if (magicPenBg != null) {
                            Native_getBackgroundBitmap(this.nativeCanvas, magicPenBg);
                        }
                    } catch (OutOfMemoryError e) {
                        Log.e("SpenGLInView", "Out of memory error");
                        // Returning here on out-of-memory leaves the strokes removed from the page
                        // and no frame started, and the listener is not told.
                        return;
                    }
                }
                this.mStrokeFrame = new SpenStrokeFrame();
                this.mStrokeFrame.take(ownerActivity, captureCurrentView(true), magicPenBg, this.mPageDoc.getWidth(), this.mPageDoc.getHeight(), this.mStrokeFrameType, parent, this.mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), viewGroup);
            }
        } else {
            listener.onCanceled(33, new SpenObjectContainer());
        }
    }

    /**
     * Reuses an existing frame container. Object 0 is searched for a magic pen stroke, which
     * decides whether the background bitmap is captured. Cancellation uses code 34.
     */
    @Override
    public void retakeStrokeFrame(Activity ownerActivity, ViewGroup viewGroup, SpenObjectContainer objectContainer, final SpenStrokeFrameListener listener) {
        if (this.mPageDoc == null || !this.mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (ownerActivity == null || viewGroup == null || objectContainer == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + ownerActivity + " viewgroup = " + viewGroup + " stroke = " + objectContainer + " listener = " + listener);
        } else if (SpenEngineUtil.checkMDMCameraLock(this.mContext)) {
            if (SpenEngineUtil.isCameraInUse()) {
                listener.onCanceled(34, objectContainer);
            } else if (this.mNotePad == null || !this.mNotePad.isEnabled()) {
                objectContainer.setVisibility(false);
                update();
                // Touch on the control is turned off while the frame is captured and turned back
                // on 30 ms later, so touches during the capture do not reach the control.
                if (this.mControl != null) {
                    this.mControl.setTouchEnabled(false);
                }
                SpenObjectContainer background = (SpenObjectContainer) objectContainer.getObject(0);
                boolean isMagicPen = false;
                Iterator<SpenObjectBase> it = background.getObjectList().iterator();
                while (it.hasNext()) {
                    SpenObjectBase stroke = it.next();
                    if (stroke.getType() == 1 && ((SpenObjectStroke) stroke).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                        isMagicPen = true;
                        break;
                    }
                }
                Bitmap magicPenBg = null;
                if (isMagicPen) {
                    try {
                        magicPenBg = Bitmap.createBitmap(this.mBitmapWidth, this.mBitmapHeight, Bitmap.Config.ARGB_8888);
                        if (magicPenBg != null) {
                            Native_getBackgroundBitmap(this.nativeCanvas, magicPenBg);
                        }
                    } catch (OutOfMemoryError e) {
                        Log.e("SpenGLInView", "Out of memory error");
                        return;
                    }
                }
                if (this.mStrokeFrame != null) {
                    cancelStrokeFrame();
                }
                this.mStrokeFrame = new SpenStrokeFrame();
                this.mStrokeFrame.retake(ownerActivity, captureCurrentView(true), magicPenBg, this.mPageDoc.getWidth(), this.mPageDoc.getHeight(), this.mStrokeFrameType, objectContainer, this.mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), viewGroup);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SpenGLInView.this.mControl != null) {
                            SpenGLInView.this.mControl.setTouchEnabled(true);
                        }
                    }
                }, 30);
            }
        } else {
            listener.onCanceled(34, objectContainer);
        }
    }

}
