package com.samsung.android.sdk.pen.engine;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Drawing view whose work is done by a native canvas referenced through nativeCanvas. A value of 0
 * means no native canvas exists, so the listener callbacks below return early in that case instead
 * of calling into native code.
 */
class SpenGLInView implements SpenInViewInterface {
    private long          nativeCanvas = 0;
    private int           mBitmapWidth = 0;
    private int           mBitmapHeight = 0;
    private int           mScreenHeight = 0;
    private int           mScreenStartX = 0;
    private int           mScreenStartY = 0;
    private int           mRtoBmpItstScrHeight = 0;

    private SpenPageDoc mPageDoc = null;
    private View mView;

    private ArrayList<Bitmap> mZoomPadLayer = null;               // zoom pad layer

    private float                mDeltaX;
    private float                mDeltaY;
    private float                mRatio;
    private float                mMaxDeltaX;
    private float                mMaxDeltaY;
    private SpenControlBase mControl;

    private SpenFlickListener             mFlickListener = null;
    private SpenTextChangeListener        mTextChangeListener = null;
    private SpenTextScrollListener        mTextScrollListener = null;
    private SpenShapeChangeListener       mShapeChangeListener = null;
    private SpenTouchListener             mTouchListener = null;
    private SpenTouchListener             mPreTouchListener = null;
    private SpenZoomPadListener           mZoomPadListener = null;
    private SpenImageAnimationListener    mImageAnimationListener = null;
    private SpenZoomAnimationListener     mZoomAnimationListener = null;

    private SpenGLImageAnimation          mImageAnimation;
    private SpenGLPageDragHandler         mPageDragHandler = null;
    private ViewGroup                     mParentLayout;
    private SpenNotePad                   mNotePad = null;

    // Display info.
    public static class DisplayInfo {
        public int width = 0;
        public int height = 0;
        public float density = 0;
    }

    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }

    private static class SetPageDocHandler extends Handler {
        private final WeakReference<SpenGLInView> mSpenView;

        SetPageDocHandler(SpenGLInView handlerInstance) {
            this.mSpenView = new WeakReference<SpenGLInView>(handlerInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler holds the view only weakly, so queued messages do not keep it alive.
            // Once the view is collected, the message is dropped.
            SpenGLInView spenView = this.mSpenView.get();
            if (spenView == null) {
                return;
            }
            Log.d("SpenGLInView", "SetPageDocHandler");
            // The canvas is updated before the notepad so the notepad reflects the new page
            // content.
            spenView.onUpdateCanvas();
            spenView.updateNotepad();
        }
    }

     private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {

        @Override
        public void onChangeScale(float scale, float pointX, float pointY) {
            // Each animation step applies its scale directly through setZoom.
            setZoom(scale, pointX, pointY);
        }

        @Override
        public void onCompleted() {
            // Dependent sizes are recalculated for the final zoom before the completion listener
            // is notified.
            deltaZoomSizeChanged();
            if (mZoomAnimationListener != null)
                mZoomAnimationListener.onCompleleZoomAnimation();
        }
    };

    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {
        private int mAlpha = 200;

        @Override
        public void onUpdate(ArrayList<SpenObjectBase> startObjects, ArrayList<SpenObjectBase> endObjects) {

            drawTemporaryObject(startObjects, endObjects, mAlpha);

            // The alpha sent to drawTemporaryObject steps down on each update: 200, 150, 100, 50.
            // It then stays clamped at 50.
            mAlpha = mAlpha - 50;
            if (mAlpha < 50) mAlpha = 50;
        }

        @Override
        public void onFinish() {
            // The page is redrawn before the temporary stroke is stopped and cancelled.
            update();
            stopTemporaryStroke();
            cancelStroke();
            // The alpha is reset so the next morphing run starts again from 200.
            mAlpha = 200;
        }
    };

    private class OnNotePadActionListener implements SpenNotePad.ActionListener {
        @Override
        public void onViewTouchEvent(MotionEvent event, float startX, float startY, float xRatio, float yRatio) {

            if (nativeCanvas == 0 || mNotePad == null) {
                return;
            }

            float eventX = 0, eventY = 0;
            int action = 0;
            int edgeFlags = 0;

            MotionEvent.PointerCoords mpc[] = {new MotionEvent.PointerCoords()};
            MotionEvent.PointerProperties mpp[] = {new MotionEvent.PointerProperties()};

            eventX = event.getX();
            eventY = event.getY();
            // ACTION_MASK strips the pointer index bits. The rebuilt event carries only one
            // pointer, so an index from the original event would not match it.
            action = event.getAction() & MotionEvent.ACTION_MASK;
            long downTime = event.getDownTime();
            long eventTime = event.getEventTime();
            int metaState = event.getMetaState();
            int buttonState = event.getButtonState();
            float xPrecision = event.getXPrecision();
            float yPrecision = event.getYPrecision();
            int deviceId = event.getDeviceId();
            edgeFlags = event.getEdgeFlags();
            int source = event.getSource();
            int flags = event.getFlags();
            mpp[0].toolType = event.getToolType(0);

            mpp[0].id = 0;

            // map the notepad touch point into canvas screen coordinates
            mpc[0].x = eventX*xRatio + startX - mScreenStartX;
            mpc[0].y = eventY*yRatio + startY - mScreenStartY;

            // Only the first pointer is forwarded. Its id is forced to 0 so the native side always
            // sees a single-pointer event.
            MotionEvent forwardedEvent = MotionEvent.obtain(downTime, eventTime, action, /* pointerCount */1, mpp, mpc, metaState,
                            buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            Native_onTouch(nativeCanvas, forwardedEvent, forwardedEvent.getToolType(0));
            // The obtained event is returned to the pool once native handling is done, because it
            // is not referenced afterwards.
            forwardedEvent.recycle();
        }

        @Override
        public void onChangePan(float deltaX, float deltaY) {
            if (nativeCanvas == 0) {
                return;
            }
            Log.i("SpenGLInView", " onChangePan() ");
            // Pans driven by the notepad are marked as not coming from a gesture.
            Native_setPan(nativeCanvas, deltaX, deltaY, /* isGesture */ false);
            updateScreen();

            if (mNotePad != null && mNotePad.isEnabled()) {
                // After native code applies the pan, the notepad receives the current pan, maximum
                // pan and ratio fields along with the screen start.
                mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
                mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            }
        }

        @Override
        public boolean onPreTouch(MotionEvent event) {

            // A true result from the pre-touch listener consumes the event. False lets normal
            // handling continue.
            if (mPreTouchListener != null) {
                if (mPreTouchListener.onTouch(mView, event)) {
                    Log.v("SpenGLInView", "Performance pretouch listener has consumed action = " + event.getAction());
                    return true;
                }

            }

            return false;
        }

        @Override
        public boolean onPostTouch(MotionEvent event) {

            if (mTouchListener != null) {
                if (mTouchListener.onTouch(mView, event)) {
                    Log.v("SpenGLInView", "Performance posttouch listener has consumed action = " + event.getAction());
                    return true;
                }
            }

            return false;
        }

        @Override
        public void onSizeChanged() {
            Log.i("SpenGLInView", " onSizeChanged() ");
            if (mNotePad != null) {
                // Centers the bitmap region vertically when the notepad resizes. For example, with
                // a screen height of 1000 and an intersect height of 600, the start Y is 200. The
                // int cast truncates, so an odd difference of 401 gives 200.
                mScreenStartY = ((int)((mScreenHeight - mRtoBmpItstScrHeight)/2f));
                Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
                mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
                mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            }
        }

        @Override
        public void onStop() {
            Log.d("SpenGLInView", " onStop() called");
            if (nativeCanvas == 0) {
                return;
            }
            // Notepad mode is switched off in native code before the notepad view is removed from
            // the parent.
            Native_setNotePadState(nativeCanvas, false);

            if (mParentLayout != null) {
                mParentLayout.removeView(mNotePad);
            }
            // Screen variables are recomputed first so that the start Y pushed to native code
            // below is the value without the notepad.
            getVariableForOnUpdateCanvas();

            Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
            updateScreen();

            if (mControl != null) {
                mControl.fit();
            }
            if (mZoomPadListener != null) {
                mZoomPadListener.onStop();
            }
        }

        @Override
        public boolean onMoveCanvas(float transY) {
            if (nativeCanvas == 0) {
                return false;
            }
            Log.i("SpenGLInView", "onMoveCanvas() " + mScreenStartY);
            // The int cast truncates the fractional part of the translation on every move, so the
            // fractions are not accumulated.
            mScreenStartY = (int)(mScreenStartY + transY);
            Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
            // The notepad is given the new start so its canvas moves with the main canvas.
            mNotePad.setScreenStart(mScreenStartX, mScreenStartY); // for move notepad canvas
            Native_updateScreen(nativeCanvas);
            if (mControl != null) {
                mControl.fit();
            }
            return true;
        }

        @Override
        public void onCancelStroke() {
            Log.i("SpenGLInView", "onCancelStroke() ");
            cancelStroke();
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
        public boolean onCropBitmap(Bitmap bitmap, RectF zoompadRect, boolean isFullAreaUpdate) {
            if (nativeCanvas == 0) {
                return false;
            }

            Log.i("SpenGLInView", " onCropBitmap() " + isFullAreaUpdate);

            // For a partial update, the pad rect is converted in place to absolute page
            // coordinates using the current pan and ratio. It is then widened to whole pixels by
            // way of a Rect, and only that area is drawn into the given bitmap. This path returns
            // true; the full-area path returns false.
            if (!isFullAreaUpdate) {
                Log.d("SpenGLInView", " crop partial update floating pad");

                SpenEngineUtil.absoluteCoordinate(zoompadRect, zoompadRect, mDeltaX, mDeltaY, mRatio);
                Rect absoluteRect = new Rect();
                SpenEngineUtil.ExtendRectFromRectF(absoluteRect, zoompadRect);
                zoompadRect.set(absoluteRect);

                drawPartOfNativeLayer(bitmap, zoompadRect);
                return true;
            } else {
                Log.d("SpenGLInView", " crop FULL update floating pad");

                // A full update redraws the whole bitmap area into the first zoom pad layer rather
                // than into the passed bitmap.
                drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));
                return false;
            }
        }

    }

    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {

        @Override
        public void onMoreButtonDown(SpenObjectShape objectShape) {
            // Type 2 objects are cast to SpenObjectTextBox for the text listener. Type 7 objects
            // go to the shape listener. Any other type is ignored.
            if (objectShape.getType() == 2) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) objectShape);
                }
            } else if (objectShape.getType() == 7) {
                if (mShapeChangeListener != null) {
                    mShapeChangeListener.onTextMoreButtonDown(objectShape);
                }
            }
        }

        @Override
        public void onFocusChanged(boolean focus) {
            if (mControl != null) {
                SpenObjectBase controlObject = mControl.getObjectBase();
                // Without a selected object there is no listener to route to, so the callback
                // returns.
                if (controlObject == null) {
                    return;
                }

                if (controlObject.getType() == 2) {
                    if (mTextChangeListener != null) {
                        mTextChangeListener.onFocusChanged(focus);
                    }
                } else if (controlObject.getType() == 7) {
                    if (mShapeChangeListener != null) {
                        mShapeChangeListener.onTextFocusChanged(focus);
                    }
                }
            }
        }

        @Override
        public boolean onSelectionChanged(int selectionStart, int selectionEnd) {
            if (mControl != null) {
                SpenObjectBase controlObject = mControl.getObjectBase();
                if (controlObject == null) {
                    // True is returned when there is no control object, when a type 2 object has
                    // no text listener, and for every type 7 or other object. Only the text
                    // listener can return false.
                    return true;
                }

                if (controlObject.getType() == 2) {
                    if (mTextChangeListener == null) {
                        return true;
                    } else {
                        return mTextChangeListener.onSelectionChanged(selectionStart, selectionEnd);
                    }
                } else if (controlObject.getType() == 7) {
                    if (mShapeChangeListener != null) {
                        mShapeChangeListener.onTextSelectionChanged(selectionStart, selectionEnd);
                    }
                }
            }

            return true;
        }

        @Override
        public void onSettingTextInfoChanged(SpenSettingTextInfo info) {
            if (mControl != null) {
                SpenObjectBase controlObject = mControl.getObjectBase();
                if (controlObject == null) {
                    return;
                }

                if (controlObject.getType() == 2) {
                    if (mTextChangeListener != null) {
                        // The second argument is always 0 here.
                        mTextChangeListener.onChanged(info, 0);
                    }
                } else if (controlObject.getType() == 7) {
                    if (mShapeChangeListener != null) {
                        mShapeChangeListener.onTextChanged(info, 0);
                    }
                }
            }
        }

        @Override
        public void onUpdateCursorRect(RectF cursorRect) {
            if (mControl != null) {
                SpenObjectBase controlObject = mControl.getObjectBase();
                if (controlObject == null) {
                    return;
                }

                // Cursor rect updates are forwarded only for type 2 objects. Shape text does not
                // report them.
                if (controlObject.getType() == 2) {
                    if (mTextScrollListener != null) {
                        mTextScrollListener.onUpdateCursorRect(cursorRect);
                    }
                }
            }
        }
    }

    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {

        @Override
        public void onUpdate() {}

        @Override
        public void onUpdateScreenFrameBuffer() {}

        @Override
        public void onChangeScale(float deltaScale, float focusX, float focusY) {
            if (mControl != null) {
                // A control whose style is 3 stays open during zoom and pan. Any other control is
                // closed before the change is applied.
                if (mControl.getStyle() != 3) {
                    closeControl();
                }
            }
            // Scaling is applied even when no control is present.
            setZoom(deltaScale, focusX, focusY);
        }

        @Override
        public void onChangePan(float deltaX, float deltaY) {
            if (nativeCanvas == 0) {
                return;
            }
            if (mControl != null) {
                if (mControl.getStyle() != 3) {
                    closeControl();
                }
            }
            setPan(new PointF(deltaX, deltaY));
        }

        @Override
        public boolean onFlick(int flickDirection) {

            if (nativeCanvas == 0) {
                return false;
            }
            Log.d("SpenGLInView", "onFlick direction = " + flickDirection);
            // While a native animation, the image animation or a page drag is running, the flick
            // is reported as consumed. It is not passed to mFlickListener.
            if (Native_isWorkingAnimation(nativeCanvas) || (mImageAnimation != null && mImageAnimation.isWorking())
                    || (mPageDragHandler != null && mPageDragHandler.isWorking())) {
                return true;
            }

            // With no flick listener, false is returned and the flick stays unhandled.
            if (mFlickListener != null) {
                return mFlickListener.onFlick(flickDirection);
            }

            return false;
        }
    }

    private class OnImageAnimationListener implements SpenGLImageAnimation.Listener {

        @Override
        public void onUpdate(RectF rect, float alpha) {
            if (nativeCanvas == 0) {
                return;
            }
            // The image animation state is 1 while frames are running and is set back to 0 in
            // onFinish.
            Native_setImgAniState(nativeCanvas, 1);
            // Alpha arrives in the 0–255 range and native code takes 0–1. For example, 255 maps to
            // 1.0 and 128 maps to about 0.502.
            Native_updateImgAniParams(nativeCanvas, rect, alpha / 255f);
            Native_updateScreen(nativeCanvas);
            // After the native screen update, the Java-side canvas update also runs for each
            // frame.
            onUpdateCanvas();
        }

        @Override
        public void onFinish() {
            if (nativeCanvas == 0) {
                return;
            }
            // The state is cleared and the screen redrawn before the completion listener runs, so
            // the listener sees the final frame.
            Native_setImgAniState(nativeCanvas, 0);
            Native_updateScreen(nativeCanvas);

            Log.d("SpenGLInView", "onCompleleImageAnimation()");
            if (mImageAnimationListener != null)
                mImageAnimationListener.onCompleleImageAnimation();
        }
    };

    @Override
    public void UpdateCanvas(Canvas canvas, RectF updateRect, boolean isFill) {
    }

    @Override
    public boolean getPageDocTransparency() {
        return false;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    }

    /**
     * Every native call takes the nativeCanvas handle as its first argument.
     */
    private static native void Native_stopTouch(long nativeCanvas, boolean flush);
    private static native void Native_surfaceDestroyed(long nativeCanvas);
    private static native boolean Native_surfaceCreated(long nativeCanvas, Surface surface);
    private static native boolean Native_surfaceChanged(long nativeCanvas, Surface surface, int width, int height);

    private static native void Native_update(long nativeCanvas);
    private static native void Native_startTemporaryStroke(long nativeCanvas);
    private static native void Native_stopTemporaryStroke(long nativeCanvas);

    private static native void Native_updateScreen(long nativeCanvas);

    private static native void Native_setSelectionType(long nativeCanvas, int type);
    private static native void Native_setPenColor(long nativeCanvas, int color);
    private static native void Native_setPenSize(long nativeCanvas, float size);
    private static native boolean Native_setPenStyle(long nativeCanvas, String penName);

    private static native void Native_setRemoverSize(long nativeCanvas, float size);
    private static native void Native_setEraserSize(long nativeCanvas, float size);

    private static native void Native_setRemoverType(long nativeCanvas, int type);
    private static native void Native_setEraserType(long nativeCanvas, int type);

    private static native void Native_setZoom(long nativeCanvas, float deltaScale, float dPx, float dPy);

    private static native void Native_setPan(long nativeCanvas, float deltaX, float deltaY, boolean isGesture);

    private static native void Native_setZoomDistance(long nativeCanvas, int distance);

    private static native boolean Native_updateUndo(long nativeCanvas, SpenPageDoc.HistoryUpdateInfo[] updateInfoList,
                                                    int listCount);

    private static native boolean Native_updateRedo(long nativeCanvas, SpenPageDoc.HistoryUpdateInfo[] updateInfoList,
                                                    int listCount);

    private static native void Native_setNextCanvasBitmap(long nativeCanvas, int type, int color, int count);

    private static native void Native_setPrevCanvasBitmap(long nativeCanvas, int type, int color, int count);

    private static native void Native_updateWithAnimation(long nativeCanvas);

    private static native void Native_startAnimation(long nativeCanvas, int type);

    private static native boolean Native_startReplay(long nativeCanvas);

    private static native boolean Native_stopReplay(long nativeCanvas);

    private static native void Native_setToolTypeAction(long nativeCanvas, int toolType, int toolAction);

    private static native void Native_setScreenSize(long nativeCanvas, int screenWidth, int screenHeight);

    /**
     * The screen start Y is kept in mScreenStartY on the Java side and pushed to native code
     * through this call whenever it changes.
     */
    private static native void Native_setScreenStartPointY(long nativeCanvas, int screenStartY);

    private static native void Native_setScreenOrientation(long nativeCanvas, int orientation);

    private static native void Native_setHyperTextViewEnabled(long nativeCanvas, boolean enabled);

    private static native void Native_setNotePadState(long nativeCanvas, boolean enabled);

    private static native void Native_setImgAniState(long nativeCanvas, int type);

    private static native void Native_setUnderline(long nativeCanvas, boolean enabled);

    private static native void Native_setDensity(long nativeCanvas, float density);

    private static native void Native_setHighLight(long nativeCanvas, RectF loc, float lineSize, int lineColor);

    private static native void Native_updateHighLight(long nativeCanvas, int shapeType, RectF loc,
                                                      float lineSize, int lineColor);

    private static native void Native_updateDottedLine(long nativeCanvas);

    private static native void Native_updateDragRects(long nativeCanvas, RectF pageRect, RectF doc1Rect,
                                                      RectF doc2Rect, RectF doc3Rect, RectF rectSelection);

    private static native void Native_setDottedLineEnabled(long nativeCanvas, boolean enabled, int shapeType,
                                                           int starty, int endy, float[] locx, int locsize,
                                                           float bottom);

    private static native void Native_setDragState(long nativeCanvas, int dragState);

    private static native void Native_updateImgAniParams(long nativeCanvas, RectF dragRect, float opacity);

    private static native boolean Native_setTransparentBackgroundImage(long nativeCanvas, Bitmap resPath,
                                                                       int top, int left, int right, boolean ninepatch);

    private static native boolean Native_setTransparentBackgroundColor(long nativeCanvas, boolean enabled, int color);

    private static native void Native_setPageDocDrag(long nativeCanvas, SpenPageDoc pageDoc1, SpenPageDoc pageDoc2);

    private static native boolean Native_setPageDoc(long nativeCanvas, SpenPageDoc pageDoc, boolean uncroppedFit);

    private static native void Native_setShapeLineColor(long nativeCanvas, int color);

    private static native void Native_setShapeFillColor(long nativeCanvas, int color);

    private static native void Native_setShapeLineAlpha(long nativeCanvas, int alpha);

    private static native void Native_setShapeFillAlpha(long nativeCanvas, int alpha);

    private static native void Native_setShapeLineSize(long nativeCanvas, float size);

    private static native boolean Native_setMinZoomRatio(long nativeCanvas, float ratio);

    private static native boolean Native_setMaxZoomRatio(long nativeCanvas, float ratio);

    private static native boolean Native_setReplaySpeed(long nativeCanvas, int speed);

    private static native boolean Native_setReplayPosition(long nativeCanvas, int time);
}
