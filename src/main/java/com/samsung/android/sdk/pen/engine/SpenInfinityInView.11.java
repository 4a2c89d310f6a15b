package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import java.util.ArrayList;

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
        Application.ActivityLifecycleCallbacks {
    private boolean mIsSkipTouch;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mScreenHeight = 0;
    private int mRtoBmpItstScrHeight = 0;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenTextScrollListener mTextScrollListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    private ArrayList<Bitmap> mZoomPadLayer = null;
    private SpenControlBase mControl;
    private SpenGLImageAnimation mImageAnimation;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private View mView;
    private SpenFlickListener mFlickListener = null;
    private SpenPageDragListener mPageDragListener = null;
    private long nativeCanvas;
    private ViewGroup mParentLayout;
    private SpenNotePad mNotePad;
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;
    private float mMaxDeltaX;
    private float mMaxDeltaY;
    
    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }

    public static class DisplayInfo {
        public float density;
        public int height;
        public int width;
    }

    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {
        @Override
        public boolean onSelectionChanged(int selectionStart, int selectionEnd) {
            if (mControl != null) {
                SpenObjectBase objectBase = mControl.getObjectBase();
                if (objectBase != null) {
                    // Type 2 goes to the text-box listener and type 7 to the shape listener. Any
                    // other type falls through to returning true.
                    if (objectBase.getType() == 2) {
                        if (mTextChangeListener != null) {
                            return mTextChangeListener.onSelectionChanged(selectionStart, selectionEnd);
                        }
                    } else if (objectBase.getType() == 7 && mShapeChangeListener != null) {
                        mShapeChangeListener.onTextSelectionChanged(selectionStart, selectionEnd);
                    }
                }
            }
            return true;
        }

        @Override
        public void onSettingTextInfoChanged(SpenSettingTextInfo textInfo) {
            if (mControl != null) {
                SpenObjectBase objectBase = mControl.getObjectBase();
                if (objectBase != null) {
                    if (objectBase.getType() == 2) {
                        if (mTextChangeListener != null) {
                            mTextChangeListener.onChanged(textInfo, 0);
                        }
                    } else if (objectBase.getType() == 7 && mShapeChangeListener != null) {
                        mShapeChangeListener.onTextChanged(textInfo, 0);
                    }
                }
            }
        }

        @Override
        public void onUpdateCursorRect(RectF rect) {
            if (mControl != null) {
                SpenObjectBase objectBase = mControl.getObjectBase();
                if (objectBase != null && objectBase.getType() == 2 && mTextScrollListener != null) {
                    mTextScrollListener.onUpdateCursorRect(rect);
                }
            }
        }

        @Override
        public void onFocusChanged(boolean onOff) {
            if (mControl != null) {
                SpenObjectBase objectBase = mControl.getObjectBase();
                if (objectBase != null) {
                    if (objectBase.getType() == 2) {
                        if (mTextChangeListener != null) {
                            mTextChangeListener.onFocusChanged(onOff);
                        }
                    } else if (objectBase.getType() == 7 && mShapeChangeListener != null) {
                        mShapeChangeListener.onTextFocusChanged(onOff);
                    }
                }
            }
        }

        @Override
        public void onMoreButtonDown(SpenObjectShape spenobjectshape) {
            // This reads the type from the passed shape rather than the current control's object.
            // The cast to text box relies on type 2 being a text box.
            if (spenobjectshape.getType() == 2) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) spenobjectshape);
                }
            } else if (spenobjectshape.getType() == 7 && mShapeChangeListener != null) {
                mShapeChangeListener.onTextMoreButtonDown(spenobjectshape);
            }
        }
    }
    
    private class OnPageDragListener implements SpenGLPageDragHandler.Listener {
        @Override
        public void onUpdate() {
            if (nativeCanvas == 0) {
                return;
            }
            onUpdateCanvas(null, false);
            return;
        }

        @Override
        public void onFinished() {
            if (nativeCanvas == 0) {
                return;
            }
            Log.d("SpenInfinityInView", "page drag: onFinished()");
            Native_setDragState(nativeCanvas, 0);
            return;
        }

        @Override
        public void onFinish(int direction, float velocity) {
            if (nativeCanvas == 0) {
                return;
            }
            if (direction == 0) {
                // shift the cached pages so the previous page becomes current
                if (mPrevPageDoc != null) {
                    // The three cached pages rotate rather than reload: the old next page becomes
                    // the new previous slot. This keeps three documents cached, and the native
                    // cache is told which side to shift with the same direction value.
                    SpenPageDoc doc = mNextPageDoc;
                    mNextPageDoc = mPageDoc;
                    mPageDoc = mPrevPageDoc;
                    mPrevPageDoc = doc;
                    // The bitmap size is read from the new current page only after the swap,
                    // because the new page may differ in size from the old one.
                    Native_loadCachePageDoc(nativeCanvas, 0);
                    mBitmapWidth = mPageDoc.getWidth();
                    mBitmapHeight = mPageDoc.getHeight();
                }
                // Zoom limits are recomputed even when no previous page exists, so a drag that
                // ends at the first page still refreshes them.
                deltaZoomSizeChanged();
                if (mPageDragListener != null) {
                    Log.v("SpenInfinityInView", "page drag: onFinish left");
                    mPageDragListener.onFinish(0);
                }
            } else if (direction == 1) {
                // shift the cached pages so the next page becomes current
                if (mNextPageDoc != null) {
                    SpenPageDoc doc = mPrevPageDoc;
                    mPrevPageDoc = mPageDoc;
                    mPageDoc = mNextPageDoc;
                    mNextPageDoc = doc;
                    Native_loadCachePageDoc(nativeCanvas, 1);
                    mBitmapWidth = mPageDoc.getWidth();
                    mBitmapHeight = mPageDoc.getHeight();
                }
                deltaZoomSizeChanged();
                if (mPageDragListener != null) {
                    Log.v("SpenInfinityInView", "page drag: onFinish right");
                    mPageDragListener.onFinish(1);
                }
            } else {
                if (mPageDragListener != null) {
                    Log.v("SpenInfinityInView", "page drag: onFinish none");
                    mPageDragListener.onFinish(2);
                }
            }
            onUpdateCanvas(null, false);
            // Touch input is accepted again only once the drag has fully settled and the canvas
            // has been redrawn.
            mIsSkipTouch = false;
            return;
        }

        @Override
        public void onRelease(int direction) {
            if (mPageDragListener != null) {
                Log.v("SpenInfinityInView", "page drag: onRelease "
                        + (direction == 0 ? "left" : direction == 1 ? "right" : "none"));
                mPageDragListener.onRelease(direction);
            }
        }

        @Override
        public void onDrag() {
            if (mPageDragListener != null) {
                mPageDragListener.onDrag();
            }
            
        }

        @Override
        public void onDrawAnimation(Rect rect1, Rect rect2, Rect rect3, Rect rect4, Rect rect5, int i, boolean flag) {
            if (nativeCanvas == 0) {
                return;
            }
            // The shadow bitmap is prepared before native code gets the drag state and rectangles
            // for this frame.
            createShadowDragBitmap();
            Native_setDragState(nativeCanvas, i);
            RectF rect1F = new RectF(rect1);
            RectF rect2F = new RectF(rect2);
            RectF rect3F = new RectF(rect3);
            RectF rect4F = new RectF(rect4);
            RectF rect5F = new RectF(rect5);
            Native_updateDragRects(nativeCanvas, rect1F, rect2F, rect3F, rect4F, rect5F);
            // When the flag is set, native code gets the new rectangles but the screen is not
            // updated in this call.
            if (!flag) {
                Native_updateScreen(nativeCanvas);
            }

        }
    }
    
    private class OnImageAnimationListener implements SpenGLImageAnimation.Listener {
        @Override
        public void onFinish() {
            if (nativeCanvas == 0) {
                return;
            }
            // The image-animation state is cleared before the final screen update, so the last
            // frame is drawn without the animation overlay.
            Native_setImgAniState(nativeCanvas, 0);
            Native_updateScreen(nativeCanvas);
            Log.d("SpenInfinityInView", "onCompleleImageAnimation()");
            if (mImageAnimationListener != null) {
                mImageAnimationListener.onCompleleImageAnimation();
            }
        }

        @Override
        public void onUpdate(RectF rectf, float f) {
            if (nativeCanvas == 0) {
                return;
            }
            Native_setImgAniState(nativeCanvas, 1);
            // The animation alpha arrives on a 0 to 255 scale and is normalised for native code;
            // 127.5 becomes 0.5.
            Native_updateImgAniParams(nativeCanvas, rectf, f / 255.0F);
            Native_updateScreen(nativeCanvas);
            return;
        }

    }
    
    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
        @Override
        public void onChangeScale(float f, float f1, float f2) {
            setZoom(f, f1, f2);
            return;
        }

        @Override
        public void onCompleted() {
            deltaZoomSizeChanged();
            if (mZoomAnimationListener != null) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }
    }

    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {
        @Override
        public void onUpdateScreenFrameBuffer() {

        }

        @Override
        public void onUpdate() {

        }

        @Override
        public void onChangeScale(float ratio, float px, float py) {
            // Any control except style 3 is closed before zooming or panning so it does not stay
            // at stale screen coordinates.
            if (mControl != null && mControl.getStyle() != 3) {
                closeControl();
            }
            setZoom(ratio, px, py);
        }

        @Override
        public boolean onFlick(int dir) {
            if (nativeCanvas == 0) {
                return false;
            }
            Log.d("SpenInfinityInView", "onFlick direction = " + dir);
            // a running animation or page drag consumes the flick
            if (!Native_isWorkingAnimation(nativeCanvas) && (mImageAnimation == null || !mImageAnimation.isWorking())
                    && (mPageDragHandler == null || !mPageDragHandler.isWorking())) {
                if (mFlickListener != null) {
                    return mFlickListener.onFlick(dir);
                }
                return false;
            }
            return true;
        }

        @Override
        public void onChangePan(float dx, float dy) {
            if (nativeCanvas == 0) {
                return;
            } else if (mControl != null && mControl.getStyle() != 3) {
                closeControl();
            }
            setPan(new PointF(dx, dy));
        }
    }

    private class OnNotePadActionListener implements SpenNotePad.ActionListener {
        @Override
        public void onChangePan(float dx, float dy) {
            if (nativeCanvas == 0) {
                return;
            }
            Log.i("SpenInfinityInView", " onChangePan() ");
            // The pan is applied natively, then the pad is re-synced with the refreshed delta and
            // ratio so both views stay aligned.
            Native_setPan(nativeCanvas, dx, dy, false);
            updateScreen();
            if (mNotePad != null && mNotePad.isEnabled()) {
                mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
                mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            }
        }

        @Override
        public void onUpdate(MotionEvent event) {
            if (nativeCanvas == 0) {
                return;
            }
            if (mPageDoc != null && event != null) {
                Native_onTouch(nativeCanvas, event, event.getToolType(0));
            }
        }

        @Override
        public void onStop() {
            Log.d("SpenInfinityInView", " onStop() called");
            if (nativeCanvas == 0) {
                return;
            }
            Native_setNotePadState(nativeCanvas, false);
            if (mParentLayout != null) {
                mParentLayout.removeView(mNotePad);
            }
            // The canvas layout values are recomputed before the screen start is pushed to native
            // code, since the pad had shifted that start while open.
            getVariableForOnUpdateCanvas();
            Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
            updateScreen();
            if (mControl != null) {
                // Controls are refitted after the pad is removed, because their screen position
                // depends on the restored start point.
                mControl.fit();
            }
            if (mZoomPadListener != null) {
                mZoomPadListener.onStop();
            }
        }

        private MotionEvent makeMotionEvent(MotionEvent event, float dx, float dy, float ratioWidth, float ratioHeight) {
            MotionEvent e = event;
            float x = e.getX(), y = e.getY();
            int action = e.getAction() & MotionEvent.ACTION_MASK;
            long downTime = e.getDownTime(), eventTime = e.getEventTime();
            int metaState = e.getMetaState();
            int buttonState = e.getButtonState();
            float xPrecision = e.getXPrecision(), yPrecision = e.getYPrecision();
            int deviceId = e.getDeviceId(), edgeFlags = e.getEdgeFlags();
            int source = e.getSource(), flags = e.getFlags();
            // Only the first pointer is copied, so the rebuilt event always has a pointer count of
            // one and pointer id 0, whatever the source event carried.
            MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties()};
            pp[0].toolType = e.getToolType(0);
            MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords()};
            pp[0].id = 0;
            // The pad touch is mapped into canvas coordinates: scaled by the pad-to-canvas ratio,
            // offset by the pad origin, then shifted back by the screen start. With x = 10,
            // ratioWidth = 2, dx = 100 and mScreenStartX = 30, the result is 10*2 + 100 - 30 = 90.
            pc[0].x = x * ratioWidth + dx - mScreenStartX;
            pc[0].y = y * ratioHeight + dy - mScreenStartY;

            MotionEvent ev = MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc,
                    metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
            return ev;
        }

        @Override
        public void onViewTouchEvent(MotionEvent event, float left, float top, float ratioWidth, float ratioHeight) {
            if (nativeCanvas == 0) {
                return;
            }
            if (mNotePad != null) {
                MotionEvent ev = null;

                ev = makeMotionEvent(event, left, top, ratioWidth, ratioHeight);
                Native_onTouch(nativeCanvas, ev, ev.getToolType(0));
                // The event came from MotionEvent.obtain in makeMotionEvent and is owned here, so
                // it is recycled once native code has consumed it.
                ev.recycle();
            }
        }

        @Override
        public boolean onPreTouch(MotionEvent event) {
            if (mPreTouchListener != null && mPreTouchListener.onTouch(mView, event)) {
                Log.v("SpenInfinityInView", "Performance pretouch listener has consumed action = " + event.getAction());
                return true;
            }
            return false;
        }

        @Override
        public boolean onPostTouch(MotionEvent event) {
            if (mTouchListener != null && mTouchListener.onTouch(mView, event)) {
                Log.v("SpenInfinityInView", "Performance posttouch listener has consumed action = " + event.getAction());
                return true;
            }
            return false;
        }

        @Override
        public void onSizeChanged() {
            Log.i("SpenInfinityInView", " onSizeChanged() ");
            if (mNotePad == null) {
                return;
            }
            //calculate new mScreenStartY
            mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2f);
            // Unlike the other native calls here, this one is not guarded by a nativeCanvas check.
            // The only early return is for a missing note pad.
            Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
            //should set new mScreenStartY informations to setPanAndZoom() and setScreenStart() of NotePad
            mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
            mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
        }

        @Override
        public boolean onMoveCanvas(float dy) {
            if (nativeCanvas == 0) {
                return false;
            }
            Log.i("SpenInfinityInView", "onMoveCanvas() " + mScreenStartY);
            // The float dy is added to an int field and truncated on each call, so fractional
            // moves are lost.
            mScreenStartY += dy;
            Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
            // Here mNotePad is dereferenced without a null check, unlike in onSizeChanged.
            mNotePad.setScreenStart(mScreenStartX, mScreenStartY);

            Native_updateScreen(nativeCanvas);
            if (mControl != null) {
                mControl.fit();
            }
            return true;
        }

        @Override
        public void onCancelStroke() {
            Log.i("SpenInfinityInView", "onCancelStroke() ");
            cancelStroke();
        }

        @Override
        public boolean onCropBitmap(Bitmap zoompadBitmap, RectF rect, boolean fullUpdate) {
            if (nativeCanvas == 0) {
                return false;
            }
            Log.i("SpenInfinityInView", " onCropBitmap() " + fullUpdate);

            if (!fullUpdate) {
                Log.d("SpenInfinityInView", " crop partial update floating pad");
                // The partial crop converts the pad rectangle to absolute coordinates, then widens
                // it to whole pixels so no edge column or row is left out of the copy.
                SpenEngineUtil.absoluteCoordinate(rect, rect, mDeltaX, mDeltaY, mRatio);
                Rect rt = new Rect();
                SpenEngineUtil.ExtendRectFromRectF(rt, rect);
                rect.set(rt);
                drawPartOfNativeLayer(zoompadBitmap, rect);
            } else {
                Log.d("SpenInfinityInView", " crop FULL update floating pad");
                // A full update always redraws the whole page into the first zoom-pad layer, and
                // returns false while the partial path returns true.
                drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));
                return false;
            }
            return true;
        }
    }

    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {
        private int mAlpha = 200;

        @Override
        public void onUpdate(ArrayList<SpenObjectBase> oldObjectList, ArrayList<SpenObjectBase> newObjectList) {
            drawTemporaryObject(oldObjectList, newObjectList, mAlpha);
            // Each morphing frame fades the temporary objects by 50, from 200 down to a floor of
            // 50. onFinish resets it to 200 for the next run.
            mAlpha -= 50;
            if (mAlpha < 50) {
                mAlpha = 50;
            }
        }

        @Override
        public void onFinish() {
            // The canvas is refreshed before the temporary stroke is dropped and cancelled, and
            // the fade is then rearmed.
            update();
            stopTemporaryStroke();
            cancelStroke();
            mAlpha = 200;
        }

    }

}
