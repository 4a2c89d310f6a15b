package com.samsung.android.sdk.pen.engine;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;

class SpenGLInView implements SpenInViewInterface {
    private SpenControlBase mControl;
    private SpenGLImageAnimation mImageAnimation;
    private SpenNotePad mNotePad;
    private SpenSettingPenInfo mPenInfo;
    private SpenHapticSound mSpenHapticSound;
    private SpenZoomAnimation mSpenZoomAnimation;
    private SpenStrokeFrame mStrokeFrame;
    private PathMeasure mTouchMeasure;
    private Path mTouchPath;
    private ContextMenu mContextMenu = null;
    // Attached window context.
    private Context mContext = null;
    private Resources mSdkResources = null;
    // The current page document which is visible.
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    private ArrayList<Bitmap> mZoomPadLayer = null;
    private SpenControlListener mControlListener = null;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenDrawListener mPreDrawListener = null;
    private SpenDrawListener mPostDrawListener = null;
    private SpenFlickListener mFlickListener = null;
    private SpenHoverListener mHoverListener = null;
    private SpenPageEffectListener mPageEffectListener = null;
    private SpenHyperTextListener mHyperTextListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenReplayListener mReplayListener = null;
    private SpenLayeredReplayListener mLayeredReplayListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenTextScrollListener mTextScrollListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private OrientationEventListener mOrientationListener = null;
    private SpenSettingTextInfo mTextSettingInfo = null;
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
    ArrayList<SpenObjectBase> mSelectObjectList = null;
    private DetachReceiver mDetachReceiver = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private Paint mBlackPaint;
    // The internal view.
    private View mView;
    private int mStrokeFrameType;
    private Toast mRemoverToastMessage;
    private DisplayInfo mDisplayInfo;
    private float MIN_STROKE_LENGTH;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler;
    private boolean mIsMorphing;
    private SpenAutoRecognizer.Listener mAutoRecognizerListenr;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener;
    private long nativeCanvas;

    public static class DisplayInfo {
        public float density;
        public int height;
        public int width;
    }

    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {
        private int mAlpha = 200;
        @Override
        public void onUpdate(ArrayList<SpenObjectBase> morphingObjectList, ArrayList<SpenObjectBase> drawingObjectList) {
            drawTemporaryObject(morphingObjectList, drawingObjectList, mAlpha);
            // Each update lowers the alpha by 50 with a floor of 50, giving 200, 150, 100, 50, 50
            // and so on; onFinish resets it to 200 for the next morph.
            mAlpha -= 50;
            if(mAlpha < 50) {
                mAlpha = 50;
            }
        }

        @Override
        public void onFinish() {
            // Redraws the page before leaving temporary-stroke mode so the finished objects
            // replace the animated ones without a blank frame.
            update();
            stopTemporaryStroke();
            cancelStroke();
            mAlpha = 200;
        }
    }

    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
        @Override
        public void onChangeScale(float scaleEnd, float x, float y) {

            setZoom(scaleEnd, x, y);
        }

        @Override
        public void onCompleted() {

            deltaZoomSizeChanged();

            if (mZoomAnimationListener != null) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }
    }

    private void construct() {
        Log.d("SpenGLInView", "construct() - nativeCanvas = " + nativeCanvas);
        // The native handle and the context are both required; everything below either calls into
        // native code or creates views from the context.
        if (nativeCanvas == 0) {
            SpenError.ThrowUncheckedException(8, " : nativeCanvas must not be null");
            return;
        } else if (mContext == null) {
            SpenError.ThrowUncheckedException(8, " : context must not be null");
            return;
        }

        try {
            // Resources from the pen package are optional; a missing package leaves mSdkResources
            // null and construction goes on.
            mSdkResources = mContext.getPackageManager().getResourcesForApplication(Spen.getSpenPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mPenInfo = new SpenSettingPenInfo();

        // Native construction must succeed before any other native call, because they all use the
        // same handle.
        if (Native_construct(nativeCanvas, mContext, this) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        mGestureDetector = new GestureDetector(mContext, new OnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());

        Resources res = mContext.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        // When metrics are missing, no density, display info or smart scale detector is set, so
        // mSmartScaleGestureDetector stays null.
        if (displayMetrics != null) {
            if(mDisplayInfo==null) {
                mDisplayInfo = new DisplayInfo();
            }

            // Converts the minimum stroke length from dp to pixels; with density 2.0 a value of 10
            // becomes 20. This runs once per construct, so calling construct again would scale it
            // twice.
            MIN_STROKE_LENGTH *= displayMetrics.density;
            mDisplayInfo.width = displayMetrics.widthPixels;
            mDisplayInfo.height = displayMetrics.heightPixels;
            mDisplayInfo.density = displayMetrics.density;

            Native_setDensity(nativeCanvas, displayMetrics.density);

            // Pass the display info to the native canvas.
            ArrayList<Object> objList = new ArrayList<Object>();
            objList.add(mDisplayInfo);
            // Command 10 hands the DisplayInfo object to the native canvas; it must come after
            // width, height and density are filled in.
            Native_command(nativeCanvas, 10, objList, 0);

            mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(mContext, displayMetrics.densityDpi);
            mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
        }

        mScroll = new SpenScrollBar(mContext);
        mHoverPointer = new SpenHoverPointerIconWrapper(mContext, mScroll);

        mBlackPaint = new Paint();
        mBlackPaint.setStyle(Paint.Style.FILL);
        mBlackPaint.setColor(0xFF0D3A4F);

        mPageDragHandler = new SpenGLPageDragHandler(new OnPageDragListener());
        mPageDragHandler.setPaint(mBlackPaint);

        mZoomPadLayer = new ArrayList<Bitmap>();

        mToolTip = new SpenToolTip(mContext);
        mSelectObjectList = new ArrayList<SpenObjectBase>();
        mNotePad = new SpenNotePad(mContext, true);
        mNotePad.setActionListener(new OnNotePadActionListener());

        mRemoverToastMessage = new Toast(mContext);

        mSpenHapticSound = new SpenHapticSound(mContext);

        mThisStrokeFrameListener = new SpenStrokeFrameListener() {
            @Override
            public void onCompleted(int type, SpenObjectContainer strokeFrame) {
                // Cleared first so a new stroke frame can start even if the outer listener throws
                // or starts another one.
                mStrokeFrame = null;
                // A frame marked 1 is not yet on the page, so it is appended once here; it is then
                // marked 2 so later completions do not append it again.
                if(strokeFrame.getExtraDataInt("STROKE_FRAME") == 1) {
                    mPageDoc.appendObject(strokeFrame);
                }
                strokeFrame.setVisibility(true);
                strokeFrame.setExtraDataInt("STROKE_FRAME", 2);
                // Object 0 and object 1 are alternative renderings of the frame; exactly one is
                // shown, and only types 0 and 1 change mStrokeFrameType.
                if (type == 0) {
                    strokeFrame.getObject(0).setVisibility(true);
                    strokeFrame.getObject(1).setVisibility(false);
                    mStrokeFrameType = type;
                } else if (type == 1) {
                    strokeFrame.getObject(1).setVisibility(true);
                    strokeFrame.getObject(0).setVisibility(false);
                    mStrokeFrameType = type;
                }
                update();
                if (mUpdateStrokeFrameListener != null) {
                    mUpdateStrokeFrameListener.onCompleted(type, strokeFrame);
                }
            }

            @Override
            public void onCanceled(int type, SpenObjectContainer strokeFrame) {
                mStrokeFrame = null;
                // Only cancels whose low bit is clear make the frame visible again and redraw; a
                // null frame is passed on to the outer listener unchanged.
                if ((type & 1) == 0 && strokeFrame != null) {
                    strokeFrame.setVisibility(true);
                    update();
                }
                if (mUpdateStrokeFrameListener != null) {
                    mUpdateStrokeFrameListener.onCanceled(type, strokeFrame);
                }
            }
        };
        mTouchPath = new Path();
        mTouchMeasure = new PathMeasure();
        mImageAnimation = new SpenGLImageAnimation(new OnImageAnimationListener());
        mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());
        mMorphingAnimationHandler = new SpenMorphingAnimationHandler(mContext, new SpenGLInView.OnMorphingAnimation());
        mOrientationListener = new OrientationEventListener(mContext) {
            @Override
            public void onOrientationChanged(int orientation) {
                Log.d("TEST", "onOrientationChanged");
                // Orientation events can arrive after close has released the native canvas, so the
                // handle is checked before use.
                if(nativeCanvas != 0) {
                    WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    int rotation = display.getRotation();
                    Native_setScreenOrientation(nativeCanvas, rotation);
                }
            }
        };

        // Pushes the current display rotation to native code once at start, before any orientation
        // event arrives; the angle argument is ignored.
        mOrientationListener.onOrientationChanged(0);
        mAutoRecognizerListenr = new SpenAutoRecognizer.Listener() {
            @Override
            public void onStartAnimation() {
                update();
                startTemporaryStroke();
                mIsMorphing = true;
            }

            @Override
            public void onUpdate(ArrayList<SpenObjectBase> morphingObjectList) {
                SpenGLInView.this.drawTemporaryObject(morphingObjectList, new ArrayList<SpenObjectBase>(), 255);
            }

            @Override
            public void onFinish() {
                SpenGLInView.this.update();
                SpenGLInView.this.stopTemporaryStroke();
                SpenGLInView.this.cancelStroke();
                mIsMorphing = false;
            }

            @Override
            public boolean onRecognized(int resultCode) {
                // If an outer recognition listener exists it receives the result and the
                // recognized shape is not drawn here.
                boolean isDraw = true;
                if(mAutoReconitionListener != null) {
                    mAutoReconitionListener.onRecognized(resultCode);
                    isDraw = false;
                }
                return isDraw;
            }
        };
    }

    @Override
    public boolean surfaceCreated(Surface surface) {
        if (nativeCanvas == 0) {
            return false;
        }
        // The blank color is set before the surface is created so the first frame is cleared with
        // the pad color and not left undefined.
        Native_setBlankColor(nativeCanvas, mBlackPaint.getColor());
        return Native_surfaceCreated(nativeCanvas, surface);
    }

    @Override
    public void surfaceDestroyed() {
        if (nativeCanvas == 0) {
            return;
        }
        Native_surfaceDestroyed(nativeCanvas);
    }

    @Override
    public boolean surfaceChanged(Surface surface, int width, int height) {
        if (nativeCanvas == 0) {
            return false;
        }
        // Rotation is synced again because a surface change often follows a screen rotation.
        mOrientationListener.onOrientationChanged(0);
        return Native_surfaceChanged(nativeCanvas, surface, width, height);
    }

    @Override
    public void close() {
        // Detach
        if (mContext != null && mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }

        this.closeControl();

        // Stop replay.
        if (nativeCanvas != 0 && getReplayState() != 0) {
            stopReplay();
        }

        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(null);
            mUpdateHandler = null;
        }

        if (nativeCanvas != 0) {
            Native_finalize(nativeCanvas);
            // Zeroed so every later native call sees the guard and returns early.
            nativeCanvas = 0;
        }

        // mSelectObjectList is created in construct and is assumed non-null here; it is set to
        // null only when it was not empty.
        if (!mSelectObjectList.isEmpty()) {
            mSelectObjectList.clear();
            mSelectObjectList = null;
        }

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }

        if (mScroll != null) {
            if (mScroll.getParent() != null) {
                if (mParentLayout != null) {
                    mParentLayout.removeView(mScroll);
                }
            }
            mScroll.close();
            mScroll = null;
        }
        mHoverPointer = null;

        if (mPageDragHandler != null) {
            mPageDragHandler.close();
            mPageDragHandler = null;
        }

        if (mGestureDetector != null) {
            mGestureDetector.setOnDoubleTapListener(null);
            mGestureDetector = null;
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.close();
            mSmartScaleGestureDetector = null;
        }

        if (mRemoverToastMessage != null) {
            mRemoverToastMessage.cancel();
            mRemoverToastMessage = null;
        }

        if (mImageAnimation != null) {
            mImageAnimation.close();
            mImageAnimation = null;
        }

        if (mSpenZoomAnimation != null) {
            mSpenZoomAnimation.close();
            mSpenZoomAnimation = null;
        }

        if (mMorphingAnimationHandler != null) {
            mMorphingAnimationHandler.close();
            mMorphingAnimationHandler = null;
        }


        mPenInfo = null;
        mBlackPaint = null;
        mTextSettingInfo = null;
        mHighlightInfoList = null;

        mControlListener = null;
        mEraserChangeListener = null;
        mRemoverChangeListener = null;
        mColorPickerListener = null;
        mPreDrawListener = null;
        mPostDrawListener = null;
        mFlickListener = null;
        mHoverListener = null;
        mPageEffectListener = null;
        mHyperTextListener = null;
        mLongPressListener = null;
        mPenChangeListener = null;
        mReplayListener = null;
        mLayeredReplayListener = null;
        mPenDetachmentListener = null;
        mTextChangeListener = null;
        mTextScrollListener = null;
        mSelectionChangeListener = null;
        mShapeChangeListener = null;
        mThisStrokeFrameListener = null;
        mUpdateStrokeFrameListener = null;
        mTouchListener = null;
        mPreTouchListener = null;
        mZoomListener = null;
        mZoomPadListener = null;
        mImageAnimationListener = null;
        mZoomAnimationListener = null;
        mBackgroundColorChangeListener = null;

        if (mSetPageDocHandler != null) {
            mSetPageDocHandler.removeCallbacks(null);
            mSetPageDocHandler = null;
        }

        if (mNotePad != null) {
            // The zoom pad is stopped before the note pad is closed, because stopping it still
            // uses the note pad.
            stopZoomPad();
            mNotePad.close();
            mNotePad = null;
        }

        mContext = null;
        mSdkResources = null;
        mControl = null;
        mContextMenu = null;
        mPageDoc = null;
        mPrevPageDoc = null;
        mNextPageDoc = null;
        mParentLayout = null;
        mView = null;
        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }
        mHoverSpan = null;
        // Disabled so the sensor stops sending events to a listener whose context and canvas are
        // gone.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }

        if (mAutoRecognizer != null) {
            mAutoRecognizer.close();
            mAutoRecognizer = null;
        }

    }

    /**
     * Called when the window focus of the application is changed.
     *
     * @param hasWindowFocus The current focus state.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d("SpenGLInView", "onWindowFocusChanged() - Start");
        // Pen sound is only registered while the window has focus, so a window in the background
        // never holds it.
        if (hasWindowFocus == true) {
            Log.d("SpenGLInView", "onWindowFocusChanged() - hasWindowFocus : true");
            if (mSpenHapticSound != null) {
                mSpenHapticSound.registerPensoundSolution();
            }
        } else {
            Log.d("SpenGLInView", "onWindowFocusChanged() - hasWindowFocus : false");
            if (mSpenHapticSound != null) {
                mSpenHapticSound.unregisterPensoundSolution();
            }
        }
        Log.d("SpenGLInView", "onWindowFocusChanged() - End");
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        if (mOrientationListener != null) {
            // The orientation sensor runs only while the view is visible, which saves sensor
            // events when hidden.
            if (visibility == View.VISIBLE) {
                mOrientationListener.enable();

            } else {
                mOrientationListener.disable();
            }
        }
    }

    @Override
    public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (nativeCanvas == 0) {
            return;
        }
        final int width = right - left;
        final int height = bottom - top;

        // A zero-sized layout is ignored, which keeps the last valid size for native rendering.
        if (width == 0 || height == 0) {
            return;
        }
        // Nothing to do when the size is unchanged; this avoids a native resize and a full redraw
        // on every layout pass.
        if ((width == mScreenWidth) && (height == mScreenHeight)) {
            return;
        }
        Log.d("SpenGLInView", "onLayout(" + changed + ", " + left + ", " + top + ", " + right + ", " + bottom + ")");

        mScreenWidth = width;
        mScreenHeight = height;
        mScreenOrientation = SpenEngineUtil.getScreenOrientation(mContext);

        if (mScroll != null) {
            mScroll.setScreenSize(width, height);
        }

        if (mPageDragHandler != null) {
            // A page drag that is still running is finished at once because its geometry belongs
            // to the old size.
            if (mPageDragHandler.isWorking()) {
                mPageDragHandler.finish(true);
            }
        }

        // The native size is set after the helper views are updated, and the canvas is redrawn
        // with the new size.
        Native_setScreenSize(nativeCanvas, width, height);
        onUpdateCanvas();
    }
}
