package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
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
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class SpenInfinityInView implements SpenInViewHWUIInterface,
        ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private static class UpdateHandler extends Handler {
        private final WeakReference<SpenInfinityInView> mSpenInfinityView;

        UpdateHandler(SpenInfinityInView view) {
            mSpenInfinityView = new WeakReference<SpenInfinityInView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler holds the view weakly so queued messages do not keep a closed view
            // alive; a collected view makes the message a no-op.
            SpenInfinityInView view = mSpenInfinityView.get();
            if (view == null) {
                return;
            }
            view.onUpdateCanvas(null, false);
        }
    }

    private SpenNotePad mNotePad;
    private SpenActionLink mActionLink;
    private SpenControlBase mControl;
    private UpdateRunnable mTextVisibleUpdateRunnable;
    private UpdateRunnable mTextInvisibleUpdateRunnable;
    private final Handler mTextUpdateHandler;
    private Path mTouchPath;
    private PathMeasure mTouchMeasure;
    private int mBitmapWidth = 0;
    private int mScreenWidth = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private SpenPageDoc mPageDoc = null;
    private SpenZoomAnimation mSpenZoomAnimation;
    private SpenControlListener mControlListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private boolean mIsLongPressEnable;
    private boolean mIsSkipTouch;
    private long nativeCanvas;
    private float mRatio;
    private boolean mDoubleTapZoomable;
    private View mView;
    private ViewGroup mParentLayout;
    private boolean mIsStrokeDrawing;
    private boolean mIsEraserDrawing;
    private float MIN_STROKE_LENGTH;

    // Inner classes.
    private class UpdateRunnable implements Runnable {
        private SpenPageDoc doc = null;
        private SpenObjectBase obj = null;
        private final boolean isVisible;

        UpdateRunnable(SpenPageDoc pageDoc, SpenObjectBase object, boolean visible) {
            doc = pageDoc;
            obj = object;
            isVisible = visible;
        }

        public void setPageDoc(SpenPageDoc pageDoc) {
            doc = pageDoc;
        }

        public void setObject(SpenObjectBase object) {
            obj = object;
        }

        @Override
        public void run() {
            // The view may have been closed or the page replaced during the delay, so the native
            // canvas, document and object are rechecked before touching native state.
            if (nativeCanvas == 0 || doc == null || !doc.isValid() || obj == null) {
                Log.d("SpenInfinityInView", "onVisibleUpdated : UpdateRunnable.. invalid state");
                return;
            }

            Log.d("SpenInfinityInView", "onVisibleUpdated : UpdateRunnable.. isVisible = " + (isVisible ? "true" : "false"));
            if (isVisible) {
                Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), true, true);
            } else {
                Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), false, false);
            }
        }
    }

    private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // With the note pad active, double tap is left to it and no zoom is started.
            if (mNotePad != null && mNotePad.isEnabled()) {
                return false;
            }

            // Zoom only for tool actions other than 2, 3, 4, 5, 8 and 0, with no control open and replay idle.
            if (mDoubleTapZoomable && getToolTypeAction(event.getToolType(0)) != 2 &&
                    getToolTypeAction(event.getToolType(0)) != 3 &&
                    getToolTypeAction(event.getToolType(0)) != 4 &&
                    getToolTypeAction(event.getToolType(0)) != 5 &&
                    getToolTypeAction(event.getToolType(0)) != 8 &&
                    getToolTypeAction(event.getToolType(0)) != 0 &&
                    mControl == null && getReplayState() == 0) {

                Log.d("SpenInfinityInView", "one finger double tab");
                // An active page drag is finished before zooming so the two do not move the canvas
                // at the same time.
                if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
                    mPageDragHandler.finish(false);
                }

                float xPos = event.getX();
                float yPos = event.getY();
                float zoomLevel;
                // When the fitted-to-bitmap width already equals the screen width, zoom in to 1.5x
                // screen width; otherwise zoom back to fit. Example: screen 1080, bitmap 720 gives
                // 2.25 when fitted, 1.5 when not.
                if (mRatioBitmapWidth == mScreenWidth) {
                    zoomLevel = (mScreenWidth * 1.5f) / mBitmapWidth;
                } else {
                    zoomLevel = mScreenWidth / (float) mBitmapWidth;
                }

                if (mSpenZoomAnimation != null) {
                    mSpenZoomAnimation.startAnimation(xPos, yPos, mRatio, zoomLevel);
                }
            }
            // Always returns false so the event is not consumed and other listeners still see it.
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }

    private class BaseControlListener implements SpenControlBase.ActionListener {
        @Override
        public void onClosed(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenInfinityInView", "BaseControlListener onClosed");
            // Both overlay views are removed from the parent before the fields are cleared,
            // otherwise they would stay attached with no reference to remove them later.
            if (mControl != null && mParentLayout != null) {
                mParentLayout.removeView(mControl);
            }
            if (mActionLink != null && mParentLayout != null) {
                mParentLayout.removeView(mActionLink);
            }
            // Selection is cleared only on a valid page; failures are logged so closing still
            // completes.
            if (mPageDoc != null && mPageDoc.isValid()) {
                try {
                    mPageDoc.selectObject((SpenObjectBase) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mControl = null;
            mActionLink = null;
            if (mControlListener != null) {
                mControlListener.onClosed(objectList);
            }
            // Redraw only when the page still holds objects.
            if (mPageDoc != null && mPageDoc.isValid() && mPageDoc.getObjectCount(true) > 0) {
                update();
            }
        }

        @Override
        public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenInfinityInView", "onObjectChanged");
            if (nativeCanvas == 0) {
                return;
            }
            // Changes that arrive after the control has closed are ignored.
            if (mControl == null) {
                return;
            }
            if (mControlListener != null) {
                mControlListener.onObjectChanged(objectList);
            }
            update();
        }

        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean isVisible,
                                     boolean visibleImmediately) {
            Log.d("SpenInfinityInView", "onVisibleUpdated : visible = " + (isVisible ? "true" : "false") +
                    ", drawImmediately = " + (visibleImmediately ? "true" : "false"));

            if (objectList == null) {
                Log.d("SpenInfinityInView", "onVisibleUpdated : objectList is null.");
                return;
            }
            if (objectList.size() == 0 || objectList.get(0) == null) {
                Log.d("SpenInfinityInView", "onVisibleUpdated : the size of list is zero.");
                return;
            }

            if (!isVisible) {
                // Cancel any pending opposite update first, so a stale delayed runnable cannot
                // undo this state change.
                if (mTextVisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                }
                if (visibleImmediately) {
                    // The immediate path uses the control's object rather than the list's first
                    // element, so it relies on mControl being non-null here.
                    Log.d("SpenInfinityInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), false, false);
                } else {
                    // The runnable is reused and retargeted, so only one invisible update is ever
                    // queued and it always uses the latest page and object.
                    if (mTextInvisibleUpdateRunnable == null) {
                        mTextInvisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), false);
                    } else {
                        mTextInvisibleUpdateRunnable.setPageDoc(mPageDoc);
                        mTextInvisibleUpdateRunnable.setObject(objectList.get(0));
                    }
                    // The 20 ms delay lets a later opposite call cancel this one through
                    // removeCallbacks, so rapid visible/invisible toggles only apply the last
                    // state.
                    mTextUpdateHandler.postDelayed(mTextInvisibleUpdateRunnable, 20);
                }
            } else if (isVisible) {
                if (mTextInvisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
                }
                if (visibleImmediately) {
                    Log.d("SpenInfinityInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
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

        @Override
        public void onRectChanged(RectF rect, SpenObjectBase object) {
            if (mControlListener != null) {
                mControlListener.onRectChanged(rect, object);
            }
        }

        @Override
        public void onRotationChanged(float rotation, SpenObjectBase object) {
            if (mControlListener != null) {
                mControlListener.onRotationChanged(rotation, object);
            }
        }

        @Override
        public void onMenuSelected(ArrayList<SpenObjectBase> objectList, int itemId) {
            if (mControlListener != null) {
                mControlListener.onMenuSelected(objectList, itemId);
            }
        }

        @Override
        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo info) {
            // The frame is the intersection of the scaled bitmap and the screen, starting at the
            // screen offset.
            info.frameRect.set(mScreenStartX, mScreenStartY,
                    mScreenStartX + mRtoBmpItstScrWidth, mScreenStartY + mRtoBmpItstScrHeight);
            info.pan = getPan();
            info.zoomRatio = getZoomRatio();
        }

        @Override
        public void onRequestScroll(float distanceX, float distanceY) {
            if (nativeCanvas == 0) {
                return;
            }
            // The scroll is applied relative to the current native pan, so distances accumulate.
            PointF pan = new PointF();
            Native_getPan(nativeCanvas, pan);
            pan.x += distanceX;
            pan.y += distanceY;
            Native_setPan(nativeCanvas, pan.x, pan.y, true);
        }

        @Override
        public Bitmap onRequestBackground() {
            // Only a SurfaceView needs a captured bitmap as background; other views return null.
            if (mView instanceof SurfaceView) {
                return captureCurrentView(true);
            }
            return null;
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
            // Returns 0 as the pixel value when no native canvas exists.
            if (nativeCanvas == 0) {
                Log.e("SpenInfinityInView", "onRequestPixel : nativeCanvas is not created");
                return 0;
            }
            int pixel = Native_getCanvasPixel(nativeCanvas, x, y);
            return pixel;
        }
    }

    private class ActionLinkSelectListener implements SpenActionLink.SelectListener {
        @Override
        public void onSelect(int objectType) {
            Native_onActionLinkSelected(nativeCanvas, objectType);
        }
    }

    private class OnGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (nativeCanvas == 0) {
                return false;
            }

            Native_onSingleTapUp(nativeCanvas, event, event.getToolType(0));

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            Log.d("SpenInfinityInView", "onLongPress");
            if (nativeCanvas == 0) {
                return;
            }

            if (mIsSkipTouch) {
                return;
            }

            if (mIsLongPressEnable == false) {
                return;
            }

            // A long press during a stroke or erase only counts if the path so far is no longer
            // than MIN_STROKE_LENGTH; a longer path means the user is drawing, so the press is
            // ignored.
            if (mIsStrokeDrawing || mIsEraserDrawing) {
                mTouchMeasure.setPath(mTouchPath, false);
                if (mTouchMeasure.getLength() > MIN_STROKE_LENGTH) {
                    return;
                }
                // The short erase is discarded before the long press is handled.
                resetEraserInfo();
            }

            if (mLongPressListener != null) {
                Log.d("SpenInfinityInView", "mLongPressListener.onLongPressed");
                mLongPressListener.onLongPressed(event);
            }
            // Erasing ends here so the following touch events are not treated as part of an erase.
            mIsEraserDrawing = false;
            Native_onLongPress(nativeCanvas, event, event.getToolType(0));
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Fling is passed to smart scale only for tool action 1; e1 can be null, so it is
            // checked first.
            if (e1 != null && getToolTypeAction(e1.getToolType(0)) == 1 &&
                    mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
                return true;
            }
            return false;
        }
    }

    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra is read as false, meaning the pen was not inserted.
            final boolean penInsert = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenInfinityInView", "intent=" + intent.getAction() + " penInsert=" + penInsert);

            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(penInsert);
            }
        }
    }

    // Static inner classes.
    public static class StretchInfo {
        public boolean isStretch;
        public int stretchWidth;
        public int stretchHeight;
    }
}
