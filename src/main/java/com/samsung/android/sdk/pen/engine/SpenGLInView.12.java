package com.samsung.android.sdk.pen.engine;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class SpenGLInView implements SpenInViewInterface {
    private View mView = null;

    // Screen valuables
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private float mRatio = 0.f;

    // Document
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;

    // Stroke
    private boolean mIsStrokeDrawing = false;

    // Eraser
    private boolean mIsEraserDrawing = false;
    private float MIN_STROKE_LENGTH;

    // Settings
    private ViewGroup mParentLayout = null;

    // Callback
    private SpenControlListener mControlListener = null;

    // Control
    private SpenControlBase mControl = null;

    // Long press
    private SpenLongPressListener mLongPressListener = null;
    // Page Doc Detach
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    // Pen Hovering
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    // Special Zoom
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    // Page Doc Dragging
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenPageDragListener mPageDragListener = null;

    // Text column
    private UpdateRunnable mTextInvisibleUpdateRunnable;
    private UpdateRunnable mTextVisibleUpdateRunnable;

    private SpenHapticSound mSpenHapticSound = null;
    private boolean mIsLongPressEnable;
    private boolean mIsSkipTouch = false;
    private Path mTouchPath = null;
    private PathMeasure mTouchMeasure = null;

    // C++ object pointer value
    private long nativeCanvas = 0;
    // Double tab zoom
    private boolean mDoubleTapZoomable = false;
    // Zoom
    private SpenZoomAnimation mSpenZoomAnimation;
    private SpenNotePad mNotePad;
    // Handler
    private final Handler mTextUpdateHandler;

    private class OnPageDragListener implements SpenGLPageDragHandler.Listener {
        @Override
        public void onUpdate() {
            if (nativeCanvas == 0) {
                return;
            }
            onUpdateCanvas();
        }

        @Override
        public void onDrag() {
            if (mPageDragListener != null) {
                mPageDragListener.onDrag();
            }
        }

        @Override
        public void onRelease(int pan) {
            if (mPageDragListener != null) {
                String direction = (pan == 0) ? "left"
                        : (pan == 1) ? "right" : "none";
                Log.v("SpenGLInView", "page drag: onRelease " + direction);
                mPageDragListener.onRelease(pan);
            }
        }

        @Override
        public void onFinish(int pan, float pan_contraction_ratio) {
            if (nativeCanvas == 0) {
                return;
            }

            // The pan codes used here are 0 for left (previous page), 1 for right (next page) and
            // anything else for no page change, which is reported to the listener as 2.
            if (pan == 0) {

                // The three page slots rotate: previous becomes current, current becomes next, and
                // the old next moves into the previous slot. That slot is reloaded by whoever owns
                // the cache, so any page it held is no longer shown here.
                if (mPrevPageDoc != null) {
                    SpenPageDoc temp = mNextPageDoc;
                    mNextPageDoc = mPageDoc;
                    mPageDoc = mPrevPageDoc;
                    mPrevPageDoc = temp;

                    // The native cache must be switched before the bitmap size is read, so the
                    // native canvas and the Java-side size both describe the new current page.
                    Native_loadCachePageDoc(
                            nativeCanvas, 0);
                    mBitmapWidth = mPageDoc.getWidth();
                    mBitmapHeight = mPageDoc.getHeight();
                }
                // Runs even when there was no previous page, so the zoom and layout are
                // recalculated after every left-drag finish.
                deltaZoomSizeChanged();
                if (mPageDragListener != null) {
                    Log.v("SpenGLInView", "page drag: onFinish left");
                    mPageDragListener.onFinish(0);
                }

            } else if (pan == 1) {

                // Mirror of the left case: next becomes current, current becomes previous, and the
                // old previous goes into the next slot.
                if (mNextPageDoc != null) {
                    SpenPageDoc temp = mPrevPageDoc;
                    mPrevPageDoc = mPageDoc;
                    mPageDoc = mNextPageDoc;
                    mNextPageDoc = temp;

                    Native_loadCachePageDoc(
                            nativeCanvas, 1);
                    mBitmapWidth = mPageDoc.getWidth();
                    mBitmapHeight = mPageDoc.getHeight();
                }
                deltaZoomSizeChanged();
                if (mPageDragListener != null) {
                    Log.v("SpenGLInView", "page drag: onFinish right");
                    mPageDragListener.onFinish(1);
                }
            } else {

                Log.v("SpenGLInView", "page drag: onFinish none");
                if (mPageDragListener != null) {
                    mPageDragListener.onFinish(2);
                }
            }

            // The redraw and re-enabling touch happen for every pan value, including "none", so
            // input is never left blocked after a drag ends.
            onUpdateCanvas();
            mIsSkipTouch = false;
        }

        @Override
        public void onDrawAnimation(Rect clip, Rect clip1, Rect clip2, Rect clip3, Rect clip4, int state, boolean toast) {
            if (nativeCanvas == 0) {
                return;
            }

            // The shadow bitmap is prepared before the drag state and clip rects reach the native
            // side, so the first animated frame can draw it.
            createShadowDragBitmap();

            Native_setDragState(nativeCanvas, state);
            Native_updateDragRects(nativeCanvas,
                    new RectF(clip), new RectF(clip1), new RectF(clip2), new RectF(clip3), new RectF(clip4));
            // When a toast is showing, the screen is not refreshed here; the drag state and rects
            // are still updated for the next redraw.
            if (!toast) {
                Native_updateScreen(nativeCanvas);
            }
        }

        @Override
        public void onFinished() {
            if (nativeCanvas == 0) {
                return;
            }

            Log.d("SpenGLInView", "page drag: onFinished()");
            Native_setDragState(nativeCanvas, 0);
        }
    }

    private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            if (mNotePad != null && mNotePad.isEnabled()) {
                return false;
            }
            // Zoom on double tap only runs when no control is open, there is no replay, and the
            // first pointer's tool action is not one of the excluded action codes.
            if (mDoubleTapZoomable && getToolTypeAction(e.getToolType(0)) != 2
                    && getToolTypeAction(e.getToolType(0)) != 3
                    && getToolTypeAction(e.getToolType(0)) != 4
                    && getToolTypeAction(e.getToolType(0)) != 5
                    && getToolTypeAction(e.getToolType(0)) != 8
                    && getToolTypeAction(e.getToolType(0)) != 0
                    && mControl == null && getReplayState() == 0) {
                Log.d("SpenGLInView", "one finger double tab");

                // A page drag in progress is finished without completing the page change, so the
                // zoom animation does not fight the drag animation.
                if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
                    mPageDragHandler.finish(false);
                }
                float ratio;
                // This toggles between two zoom levels. When the page already fills the screen
                // width, it zooms to 1.5x that fit. For example, a 1000 px screen and an 800 px
                // bitmap give a ratio of 1.875. Otherwise it returns to fit-width, 1000/800 =
                // 1.25.
                if (mRatioBitmapWidth == mScreenWidth) {
                    ratio = (float) mScreenWidth * 1.5f / (float) mBitmapWidth;
                } else {
                    ratio = (float) mScreenWidth / (float) mBitmapWidth;
                }
                if (mSpenZoomAnimation != null) {
                    mSpenZoomAnimation.startAnimation(e.getX(), e.getY(), mRatio,
                            ratio);
                }
            }
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

    private class OnGestureListener implements GestureDetector.OnGestureListener {
        public boolean onSingleTapUp(MotionEvent event) {
            if (nativeCanvas == 0) {
                return false;
            }
            Native_onSingleTapUp(nativeCanvas, event, event.getToolType(0));
            return false;
        }

        public boolean onDown(MotionEvent arg0) {
            return false;
        }

        public void onShowPress(MotionEvent arg0) {
        }

        public void onLongPress(MotionEvent event) {

            Log.d("SpenGLInView", "onLongPress");
            if (nativeCanvas == 0) {
                return;
            }
            if (mIsSkipTouch) {
                return;
            }

            if (!mIsLongPressEnable) {
                return;
            }

            // A long press during a stroke or erase only counts while the finger has barely moved.
            // If the traced path is longer than MIN_STROKE_LENGTH, the gesture is treated as
            // drawing and the long press is ignored.
            if (mIsStrokeDrawing || mIsEraserDrawing) {
                mTouchMeasure.setPath(mTouchPath, false);

                if (mTouchMeasure.getLength() > MIN_STROKE_LENGTH) {
                    return;
                }

                resetEraserInfo();
            }

            if (mLongPressListener != null) {
                Log.d("SpenGLInView", "mLongPressListener.onLongPressed");
                mLongPressListener.onLongPressed(event);
            }

            // The drawing flags are cleared and haptic feedback is cancelled, so the stroke that
            // was in progress does not keep going after the long press.
            mIsEraserDrawing = false;
            mIsStrokeDrawing = false;

            if (null != mSpenHapticSound) {
                mSpenHapticSound.cancelStroke();
            }

            Native_onLongPress(nativeCanvas, event, event.getToolType(0));
        }

        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                               float velocityY) {

            // Flings go to the smart-scale detector only for tool action 1. event1 can be null, so
            // it is checked first.
            if (event1 != null && getToolTypeAction(event1.getToolType(0)) == 1) {

                if (mSmartScaleGestureDetector != null) {
                    mSmartScaleGestureDetector.onFling(event1, event2, velocityX, velocityY);
                    return true;
                }
            }
            return false;
        }

        public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
            return false;
        }
    }

    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean penInsert = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenGLInView", "intent=" + intent.getAction() + " penInsert=" + penInsert);
            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(penInsert);
            }
        }
    }

    private class UpdateRunnable implements Runnable {

        private SpenPageDoc doc;
        private SpenObjectBase obj;
        private final boolean isVisible;

        UpdateRunnable(SpenPageDoc doc, SpenObjectBase obj, boolean isVisible) {
            this.doc = doc;
            this.obj = obj;
            this.isVisible = isVisible;
        }

        public void setPageDoc(SpenPageDoc doc) {
            this.doc = doc;
        }

        public void setObject(SpenObjectBase obj) {
            this.obj = obj;
        }

        @Override
        public void run() {
            // The runnable runs later than it was posted. The canvas, page or object may have been
            // released or invalidated by then, so all of them are checked again before the native
            // call.
            if (nativeCanvas == 0 || doc == null || !doc.isValid() || obj == null) {
                Log.d("SpenGLInView", "onVisibleUpdated : UpdateRunnable.. invalid state");
            } else {
                Log.d("SpenGLInView", "onVisibleUpdated : UpdateRunnable.. isVisible = " + (isVisible ? "true" : "false"));
                if (isVisible) {
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), true, true);
                } else {
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), false, false);
                }
            }

        }
    }

    private class BaseControlListener implements SpenControlBase.ActionListener {

        @Override
        public void onClosed(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenGLInView", "BaseControlListener onClosed");
            // The control's view is removed and the selection cleared before the listener is told,
            // and mControl is set to null before the listener runs, so the listener sees no open
            // control.
            if (mControl != null && mParentLayout != null) {
                mParentLayout.removeView(mControl);
            }
            if (mPageDoc != null && mPageDoc.isValid()) {
                try {
                    mPageDoc.selectObject((SpenObjectBase) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mControl = null;
            if (mControlListener != null) {
                mControlListener.onClosed(objectList);
            }
            // A redraw happens only when the page still has objects; an empty or invalid page
            // skips it.
            if (mPageDoc != null && mPageDoc.isValid() && mPageDoc.getObjectCount(true) > 0) {
                update();
            }
        }

        @Override
        public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenGLInView", "onObjectChanged");
            if (nativeCanvas == 0) {
                return;
            }

            if (mControl == null) {
                return;
            }

            if (mControlListener != null) {
                mControlListener.onObjectChanged(objectList);
            }

            update();
        }

        @Override
        public void onRectChanged(RectF arg0, SpenObjectBase arg1) {
            if (mControlListener != null) {
                mControlListener.onRectChanged(arg0, arg1);
            }
        }

        @Override
        public void onRotationChanged(float arg0, SpenObjectBase arg1) {
            if (mControlListener != null) {
                mControlListener.onRotationChanged(arg0, arg1);
            }
        }

        @Override
        public Bitmap onRequestBackground() {
            Bitmap bitmap = null;

            if (mView instanceof SurfaceView) {
                bitmap = captureCurrentView(true);
            }

            return bitmap;
        }

        @Override
        public void onRequestScroll(float deltaX, float deltaY) {
            if (nativeCanvas == 0) {
                return;
            }

            // The scroll is applied on top of the current native pan rather than replacing it. For
            // example, a pan of (100, 50) plus a delta of (10, -5) becomes (110, 45).
            PointF pan = new PointF();
            Native_getPan(nativeCanvas, pan);
            pan.x += deltaX;
            pan.y += deltaY;
            Native_setPan(nativeCanvas, pan.x, pan.y, true);
        }

        @Override
        public void onMenuSelected(ArrayList<SpenObjectBase> objectList, int arg1) {
            if (mControlListener != null) {
                mControlListener.onMenuSelected(objectList, arg1);
            }
        }

        @Override
        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo info) {
            // The frame is the on-screen part of the bitmap, starting at the screen origin offset
            // and spanning the scaled bitmap's intersection with the screen.
            info.frameRect.set(mScreenStartX, mScreenStartY,
                    mScreenStartX + mRtoBmpItstScrWidth,
                    mScreenStartY + mRtoBmpItstScrHeight);
            info.pan = getPan();
            info.zoomRatio = getZoomRatio();
        }

        @Override
        public Drawable onRequestHoveringImage() {
            if (mHoverPointer == null) {
                return null;
            }

            return mHoverPointer.getPointerDrawable();
        }

        @Override
        public int onRequestPixel(int x, int y) {
            if (nativeCanvas == 0) {
                Log.e("SpenGLInView", "onRequestPixel : nativeCanvas is not created");
                return Color.TRANSPARENT;
            }
            return Native_getCanvasPixel(nativeCanvas, x, y);
        }

        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean visible, boolean drawImmediately) {
            Log.d("SpenGLInView", "onVisibleUpdated : visible = "
                    + (visible ? "true" : "false") + ", drawImmediately = " + (drawImmediately ? "true" : "false"));
            // Only the first object of the list is used. An empty list, a null list, or a null
            // first entry is ignored.
            if (objectList == null || objectList.size() == 0 || objectList.get(0) == null) {
                Log.d("SpenGLInView", "onVisibleUpdated : " + (objectList == null ? "objectList is null." : "the size of list is zero."));
                return;
            }
            // Showing and hiding cancel each other: a pending update of the opposite kind is
            // removed first, so only the latest request takes effect.
            if (!visible) {
                if (mTextVisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                }
                if (drawImmediately) {
                    // The immediate path uses the control's current object instead of the list, so
                    // it requires mControl to be non-null.
                    Log.d("SpenGLInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), false, false);
                } else {
                    // A single runnable is reused for each kind. Its page and object are replaced,
                    // and the update is posted to run after 20 ms, so repeated calls within that
                    // window keep resending the latest state.
                    if (mTextInvisibleUpdateRunnable == null) {
                        mTextInvisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), false);
                    } else {
                        mTextInvisibleUpdateRunnable.setPageDoc(mPageDoc);
                        mTextInvisibleUpdateRunnable.setObject(objectList.get(0));
                    }
                    mTextUpdateHandler.postDelayed(mTextInvisibleUpdateRunnable, 20);
                }
            } else {
                if (visible) {
                    if (mTextInvisibleUpdateRunnable != null) {
                        mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
                    }
                    if (drawImmediately) {
                        Log.d("SpenGLInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                        Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), true, true);
                    } else {
                        if (mTextVisibleUpdateRunnable == null) {
                            mTextVisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), true);
                        } else {
                            mTextVisibleUpdateRunnable.setPageDoc(mPageDoc);
                            mTextVisibleUpdateRunnable.setObject(objectList.get(0));
                        }
                        mTextUpdateHandler.postDelayed(mTextVisibleUpdateRunnable, 20);
                    }
                }
            }
        }
    }

    public static class StretchInfo {
        public boolean isStretch = false;
        public int stretchHeight = 0;
        public int stretchWidth = 0;
    }

    private static class UpdateHandler extends Handler {
        private final WeakReference<SpenGLInView> mSpenView;

        UpdateHandler(SpenGLInView view) {
            mSpenView = new WeakReference<SpenGLInView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenGLInView view = mSpenView.get();
            if (view == null) {
                return;
            }
            view.onUpdateCanvas();
        }
    }
}
