/*
 * Connects an Android View to a native drawing engine that renders through a hardware UI functor,
 * and passes pen, touch, hover, zoom and page changes between the two. Construction creates the
 * native handle and functor, wires a SpenHwuiHandler, and builds the gesture detectors, hover
 * pointer, tool tip, scroll bar and haptic helpers. Touch and hover events go through control,
 * cursor, gesture, recognition and native stages in a fixed order; coordinates are shifted by the
 * screen start offset for the Java-side detectors and shifted back before native calls. Native
 * code calls private methods such as onZoom, onUpdateCanvas, onSelectObject and
 * onColorPickerChanged, which refresh cached zoom and pan geometry, invalidate the view and create
 * selection controls. Most public methods return early once nativeDirect is 0, which
 * finalizeOnHwuiThread sets; mLock keeps touch handling, layout, page swaps, capture and zoom from
 * running at the same time.
 */
package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenToolTip;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides the view interface, the class receives component and activity-lifecycle callbacks. A
 * complete memory trim releases native resources, and the next resume of the owning activity
 * restores them; both registrations exist only when getActivity found an Activity.
 */
public class SpenHwuiInDirectView implements SpenInDirectViewInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    /**
     * Extra-data key stored on a stroke-frame container. TAKE marks a container that is not yet in
     * the page, so the completion handler appends it. RETAKE is written after the first
     * completion, so a later completion of the same container is not appended a second time.
     */
    public static final String STROKE_FRAME_KEY = "STROKE_FRAME";
    public static final int STROKE_FRAME_TAKE = 1;
    public static final int STROKE_FRAME_RETAKE = 2;

    /**
     * Effect type and direction values that callers pass to the animated setPageDoc overload. That
     * overload hands them straight to Native_setAnimationType and Native_startAnimation.
     */
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;

    private static final String TAG = "SpenHwuiInDirectView";

    /**
     * Base length in density-independent units, scaled by display density in construct. A long
     * press is ignored when the finger has already travelled farther than the scaled length. For
     * example, density 3.0 gives 45 pixels.
     */
    private static final float MIN_STROKE_LENGTH = 15f;
    private static final float TEXT_OBJECT_DEFAULT_SIZE_FONT = 36f;
    /**
     * Handle of the native functor created from nativeDirect. It is set back to 0 together with
     * nativeDirect in finalizeOnHwuiThread, so both handles are released exactly once.
     */
    private long mNativeHwuiFunctor = 0L;
    private SpenHwuiHandler mHwuiHandler = null;
    /**
     * Page size in page units, copied from the document in setPageDoc. It is used for the
     * zoomed-bitmap geometry, the floating bitmap size, capturePage dimensions and background
     * bitmaps.
     */
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    /**
     * View size from the last onLayout that had a non-zero, changed size. Until the first such
     * layout both values are 0, and captureCurrentView refuses to run.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Page size multiplied by mRatio, recomputed in getVariableForOnUpdateCanvas.
     */
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    /**
     * Size of the part of the screen that the zoomed page covers, which is the smaller of the
     * zoomed page size and the screen size on each axis.
     */
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    /**
     * Offset that centres the zoomed page when it is smaller than the view. Touch events are
     * shifted by this offset before the Java detectors see them, and it is reported as the frame
     * start position.
     */
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mScreenOrientation;
    /**
     * Starts true, so moves that arrive before a first ACTION_DOWN are not processed. Each
     * ACTION_DOWN, a stylus-button move, a cancel or stopTouch sets it again.
     */
    private boolean mIsSkipTouch = true;
    private float mMinStrokeLength;
    /**
     * Time the last fully processed touch event took. The ACTION_DOWN skip test and the
     * hover-enter skip test use it as extra slack.
     */
    private long mTouchProcessingTime = 0;
    /**
     * Thread that ran construct. onUpdateCanvas compares the calling thread against it to choose
     * between invalidate and postInvalidate.
     */
    private long mThreadId = 0L;

    /**
     * Pan offset in page units, as reported by native onZoom. getVariableForOnUpdateCanvas clamps
     * it to the mMaxDelta limits.
     */
    private float mDeltaX = 0f;
    private float mDeltaY = 0f;
    /**
     * Current zoom scale from native onZoom. It starts at 1.0 so that the geometry is well defined
     * before the first zoom callback.
     */
    private float mRatio = 1.0f;
    /**
     * Largest pan on each axis that still keeps the screen inside the page. It is never negative.
     */
    private float mMaxDeltaX = 0f;
    private float mMaxDeltaY = 0f;
    private View mView;
    /**
     * Native engine handle returned by Native_init. A value of 0 means construction never
     * succeeded or the engine has been finalized, and almost every method checks it first.
     */
    private long nativeDirect;
    private Context mContext;
    private SpenPageDoc mPageDoc;
    /**
     * Screen-framebuffer flag from the last onUpdateCanvas call.
     */
    private boolean mIsScreenFramebuffer;
    private Paint mBlackPaint = null;
    private Paint mDebugPaint = null;
    private Paint mAntiAliasPaint = null;

    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    /**
     * Last value reported to the background colour listener. The listener is only called when the
     * newly computed value differs, so with the starting value of true a page that qualifies
     * produces no first call.
     */
    private boolean mMagicPenEnabled = true;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenFlickListener mFlickListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenHoverListener mHoverListener = null;
    private SpenHyperTextListener mHyperTextListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenTextScrollListener mTextScrollListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenPageEffectListener mPageEffectListener = null;
    private SpenControlListener mControlListener = null;

    /**
     * Internal stroke-frame listener that updates the page. The second field holds the caller's
     * listener, which receives each result afterwards.
     */
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private SpenSetPageDocListener mSpenSetPageDocListener = null;
    private SpenAutoRecognizer.Listener mAutoRecognizerListenr = null;

    private SpenSettingPenInfo mPenInfo;

    private SpenControlBase mControl;
    /**
     * True when the current event's tool action is 7. onSelectObject passes it to
     * setShowSoftInputEnable on text and shape controls.
     */
    private boolean mIsTouchPre = false;
    /**
     * Set by setControl so the gesture that created the control keeps feeding events to it until
     * ACTION_UP. It is cleared at every new down.
     */
    private boolean mIsControlSelect = false;

    /**
     * Re-entrancy guard for closeControl, so a control whose close leads back into closeControl is
     * not closed twice.
     */
    private boolean mTransactionClosingControl = false;

    private Paint mCirclePaint = null;
    /**
     * Eraser cursor position. The value -100 on both axes places it off screen when no cursor
     * should show.
     */
    private PointF mCirclePoint = new PointF(-100f, -100f);
    private float mCircleRadius = 0;
    private float mRemoverRadius = 0;
    private SpenSettingTextInfo mTextSettingInfo = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;
    private boolean mIsDoubleTap = false;
    private ViewGroup mParentLayout = null;
    private Resources mSdkResources = null;
    private DetachReceiver mDetachReceiver;
    private Toast mRemoverToastMessage = null;
    private SpenScrollBar mScroll = null;

    /**
     * Frame id from the last completed stroke frame. take and retake receive it, so the next frame
     * starts in the mode last chosen.
     */
    private int mStrokeFrameType = STROKE_FRAME_TAKE;
    private SpenStrokeFrame mStrokeFrame;

    private boolean mIsStrokeDrawing = false;
    private boolean mIsEraserDrawing = false;
    /**
     * Pending delayed visibility updates for a control's object. One instance is kept for each
     * direction and reused, so a new request removes the opposite pending one before posting.
     */
    private UpdateRunnable mTextVisibleUpdateRunnable;
    private UpdateRunnable mTextInvisibleUpdateRunnable;
    private final Handler mTextUpdateHandler = new Handler();

    private DisplayInfo mDisplayInfo = null;

    /**
     * Minimum hover dwell in milliseconds on a hyper-text span before onHoverHyperText calls
     * SpenEngineUtil.showHermes.
     */
    private final int HOVER_INTERVAL = 300;
    private long mHoverEnterTime = -1;
    private SpenHyperTextSpan mHoverSpan = null;
    private SpenTextMeasure mTextMeasure = null;

    /**
     * Delay in milliseconds before shape recognition runs after ACTION_UP. It is also the slack in
     * the ACTION_DOWN skip test.
     */
    private final int RECOGNITION_TOUCH_UP_INTERVAL_MS = 600;
    private Timer mShapeRecognitionTimer = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    private SpenZoomAnimation mSpenZoomAnimation;

    private boolean mShowThumbnail = false;

    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    private boolean mIsMorphing;
    private SpenDirectView.AutoRecognitionListener mAutoReconitionListener = null;

    private boolean mIsAbleUnderline = false;
    private boolean mIsDrawUnderline = false;
    private Paint mUnderlinePaint = null;
    private float mUnderlineSpace = 0f;
    private float mUnderlineMargin = 0f;
    private float mUnderlineWidth = 0f;
    /**
     * Lock shared by onLayout, onTouchEvent, onHoverEvent, page swaps, zoom, capture,
     * drawObjectList and stopTouch, so a page change or resize cannot happen in the middle of
     * handling an event.
     */
    private Object mLock = new Object();

    /**
     * Display size and density cached in construct. The hover hyper-text code uses them to clip
     * the popup rectangle to the screen.
     */
    private static class DisplayInfo {
        public int width;
        public int height;
        public float density;
    }

    /**
     * Owning activity, found by unwrapping the context. mIsMemoryTrimed records that onTrimMemory
     * released native resources, so onActivityResumed knows it must restore them.
     */
    private Activity mActivity = null;
    private boolean mIsMemoryTrimed = false;

    /**
     * Uptime of the previous doDraw call, used only to log the frame interval.
     */
    long mLastDrawTime = 0;
    private final boolean mSmartGuideEnabled = true;
    private boolean mIsHoverPointer = false;
    private int mPrevHoverButtonState = 0;
    private int mPrevHoverToolType = 0;
    /**
     * Path of the current touch gesture and a measurer for it. onLongPress reads the length to
     * tell a press from a drawn stroke.
     */
    private Path mTouchPath;
    private PathMeasure mTouchMeasure;

    /**
     * Builds everything that depends on nativeDirect and mContext, so the constructor must set
     * both first. Missing values or a failed native build are reported through SpenError before
     * any helper objects are created.
     */
    private void construct() {
        Log.e(TAG, "nativeDirect = " + nativeDirect);

        if (nativeDirect == 0L) {
            SpenError.ThrowUncheckedException(8, " : nativeDirect must not be null");
            return;
        }

        if (mContext == null) {
            SpenError.ThrowUncheckedException(8, " : context must not be null");
            return;
        }

        try {
            // SDK resources used by getResourceString. When the package is not found the field
            // stays null, and resource lookups then return null.
            mSdkResources = mContext.getPackageManager().getResourcesForApplication(Spen.getSpenPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mPenInfo = new SpenSettingPenInfo();

        // The functor must exist before the handler is constructed with it, and the handler must
        // exist before Native_construct, which receives it.
        mNativeHwuiFunctor = Native_createHwuiFunctor(nativeDirect);
        mHwuiHandler = new SpenHwuiHandler();
        mHwuiHandler.construct(mView, mNativeHwuiFunctor);

        RectF canvasBox = new RectF();
        boolean boolNativeBuilt = Native_construct(nativeDirect, mContext, this, canvasBox, mHwuiHandler);
        if (!boolNativeBuilt) {
            int errno = SpenError.getError();
            SpenError.ThrowUncheckedException(errno);
        }

        mBlackPaint = new Paint();
        mBlackPaint.setStyle(Paint.Style.FILL);
        // Default blank colour. setBlankColor compares against it and replaces it, and
        // getBlankColor returns it.
        mBlackPaint.setColor(0xff0d3a4f);

        mDebugPaint = new Paint();
        mDebugPaint.setStyle(Paint.Style.STROKE);
        mDebugPaint.setColor(0xffffffff);

        mAntiAliasPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mAntiAliasPaint.setAntiAlias(true);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(0xff000000);

        mGestureDetector = new GestureDetector(mContext, new OnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());

        // Resolution, density and the minimum stroke length all come from the display metrics at
        // construction time. They are not refreshed later in this class.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        Native_setResolution(nativeDirect, metrics.widthPixels, metrics.heightPixels);
        if (mDisplayInfo == null)
            mDisplayInfo = new DisplayInfo();
        mMinStrokeLength = metrics.density * MIN_STROKE_LENGTH;
        mDisplayInfo.width = metrics.widthPixels;
        mDisplayInfo.height = metrics.heightPixels;
        mDisplayInfo.density = metrics.density;

        Native_setDensity(nativeDirect, metrics.density);

        // The smart-scale detector needs densityDpi, and its listener drives zoom and pan through
        // the native calls.
        mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(mContext, metrics.densityDpi);
        mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
        mToolTip = new SpenToolTip(mContext);
        mHoverPointer = new SpenHoverPointerIconWrapper(mContext, mView);

        // Records the constructing thread for onUpdateCanvas.
        mThreadId = Thread.currentThread().getId();
        mSpenHapticSound = new SpenHapticSound(mContext);
        // Pen sound starts registered. onWindowFocusChanged later unregisters and re-registers it
        // as focus changes.
        mSpenHapticSound.registerPensoundSolution();

        mRemoverToastMessage = new Toast(mContext);

        mScroll = new SpenScrollBar(mContext);
        // Handles results of take and retake. Clearing mStrokeFrame first allows a new frame to
        // start from the caller's callback.
        mThisStrokeFrameListener = new SpenStrokeFrameListener() {
            @Override
            public void onCompleted(int id, SpenObjectContainer strokeContainer) {
                mStrokeFrame = null;

                // Only a TAKE container is appended. Marking it RETAKE right after means a later
                // retake completion leaves the page alone.
                if (strokeContainer.getExtraDataInt(STROKE_FRAME_KEY) == STROKE_FRAME_TAKE)
                    mPageDoc.appendObject(strokeContainer);

                strokeContainer.setVisibility(true);
                strokeContainer.setExtraDataInt(STROKE_FRAME_KEY, STROKE_FRAME_RETAKE);
                // Ids 0 and 1 choose which of the two children is shown and become the remembered
                // frame type. Any other id leaves the children and mStrokeFrameType unchanged.
                if (id == 0) {
                    strokeContainer.getObject(0).setVisibility(true);
                    strokeContainer.getObject(1).setVisibility(false);
                    mStrokeFrameType = id;
                } else if (id == 1) {
                    strokeContainer.getObject(1).setVisibility(true);
                    strokeContainer.getObject(0).setVisibility(false);
                    mStrokeFrameType = id;
                }
                update();
                if (mUpdateStrokeFrameListener != null) {
                    mUpdateStrokeFrameListener.onCompleted(id, strokeContainer);
                }
            }

            @Override
            public void onCanceled(int id, SpenObjectContainer strokeContainer) {
                mStrokeFrame = null;
                // Only even ids with a non-null container make the hidden container visible again
                // and redraw. For example, id 34 restores it and id 33 does not.
                if (((id & 1) == 0) && strokeContainer != null) {
                    strokeContainer.setVisibility(true);
                    update();
                }
                if (mUpdateStrokeFrameListener != null) {
                    mUpdateStrokeFrameListener.onCanceled(id, strokeContainer);
                }
            }

        };
        mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());
        mAutoRecognizerListenr = new AutoRecognizerListener();

        mTouchPath = new Path();
        mTouchMeasure = new PathMeasure();

        // Component and lifecycle registration happens last and only when an Activity was found;
        // close removes both registrations.
        if (mActivity != null) {
            mActivity.registerComponentCallbacks(this);
            mActivity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Constructor for SpenHwuiInDirectView
     *
     * @param context The context
     * @param view    The view
     */
    public SpenHwuiInDirectView(Context context, View view) {
        // The context and view must be set before getActivity and construct, because both read
        // these fields.
        mContext = context;
        mView = view;
        mActivity = getActivity();
        // Native_init must run before construct, which checks for a non-zero handle.
        nativeDirect = Native_init();
        construct();
    }

    @Override
    public void close() {
        // Tears down in dependency order. The receiver and callbacks are removed first, then the
        // control is closed while nativeDirect is still valid, then the Java helpers are released,
        // and the native engine is finalized last.
        Log.d(TAG, " close()");
        if (mContext != null && mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }

        if (mActivity != null) {
            mActivity.unregisterComponentCallbacks(this);
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            mActivity = null;
        }

        // closeControl does nothing once nativeDirect is 0, so it has to run before any native
        // finalization.
        closeControl();

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }

        if (mRemoverToastMessage != null) {
            mRemoverToastMessage.cancel();
            mRemoverToastMessage = null;
        }

        if (mScroll != null) {
            if (mScroll.getParent() != null && mParentLayout != null) {
                mParentLayout.removeView(mScroll);
            }
            mScroll.close();
            mScroll = null;
        }

        mPenInfo = null;

        mBlackPaint = null;
        mDebugPaint = null;
        mAntiAliasPaint = null;
        mCirclePaint = null;

        mCirclePoint = null;
        mHoverPointer = null;

        mGestureDetector = null;

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.close();
            mSmartScaleGestureDetector = null;
        }

        mBackgroundColorChangeListener = null;
        mFlickListener = null;
        mLongPressListener = null;
        mColorPickerListener = null;
        mEraserChangeListener = null;
        mHoverListener = null;
        mPenChangeListener = null;
        mTouchListener = null;
        mPreTouchListener = null;
        mZoomListener = null;
        mPageEffectListener = null;
        mControlListener = null;

        mContext = null;

        mPageDoc = null;

        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }

        if (mShapeRecognitionTimer != null) {
            mShapeRecognitionTimer.cancel();
            mShapeRecognitionTimer = null;
        }

        if (mMorphingAnimationHandler != null) {
            mMorphingAnimationHandler.close();
            mMorphingAnimationHandler = null;
        }

        if (mSpenZoomAnimation != null) {
            mSpenZoomAnimation.close();
            mSpenZoomAnimation = null;
        }

        if (mAutoRecognizer != null) {
            mAutoRecognizer.close();
            mAutoRecognizer = null;
        }
        mSdkResources = null;
        mParentLayout = null;

        // When the view is already detached, finalization happens here. Otherwise mView is set to
        // null, and onDetachedFromWindow finalizes when the view later detaches.
        if (mView != null && !mView.isAttachedToWindow()) {
            finalizeOnHwuiThread();
        }
        mView = null;
        // The handler is closed only after the native functor may have been finalized, because
        // finalization uses the functor.
        if (mHwuiHandler != null) {
            mHwuiHandler.close();
        }
        mHwuiHandler = null;
        mTextChangeListener = null;
        mTextScrollListener = null;
        mSpenSetPageDocListener = null;
        mAutoReconitionListener = null;
        mAutoRecognizerListenr = null;
        mShapeChangeListener = null;
    }

    private void finalizeOnHwuiThread() {
        // Guard that makes finalization idempotent. A second call, from close or from
        // onDetachedFromWindow, finds both handles at 0 and returns.
        if (nativeDirect == 0L || mNativeHwuiFunctor == 0L) {
            return;
        }
        Native_finalizeOnHwuiThread(nativeDirect, mNativeHwuiFunctor);
        nativeDirect = 0L;
        mNativeHwuiFunctor = 0L;
    }

    /**
     * Called by native code
     *
     * @param bound             Rect of canvas for updating
     * @param isScreenFrameBuff true if content need to paint with screen frame buffer
     */
    private void onUpdateCanvas(RectF bound, boolean isScreenFrameBuff) {
        // Stores the framebuffer flag and invalidates the view. When called on the constructing
        // thread it invalidates directly; any other thread, such as a native render thread, posts
        // the invalidate.
        mIsScreenFramebuffer = isScreenFrameBuff;

        if (mThreadId == Thread.currentThread().getId()) {
            mView.invalidate();
        } else {
            mView.postInvalidate();
        }
    }

    /**
     * Recomputes the derived geometry from page size, screen size and zoom. For example, a
     * 1000x2000 page on a 1080x1920 screen at ratio 0.5 becomes 500x1000, covers 500x1000 of the
     * screen and starts at (290,460). At ratio 1.08 it becomes 1080x2160, covers 1080x1920 and
     * starts at (0,0), with a maximum vertical pan of 2000-1920/1.08, about 222.
     */
    private void getVariableForOnUpdateCanvas() {

        // Maximum pan is the page size minus the visible page-unit span. A negative result,
        // meaning the page is narrower than the screen, is clamped to 0, and the current pan is
        // pulled back inside the limit.
        mMaxDeltaX = mBitmapWidth - mScreenWidth / mRatio;
        if (mMaxDeltaX < 0) {
            mMaxDeltaX = 0f;
        }
        if (mDeltaX > mMaxDeltaX) {
            mDeltaX = mMaxDeltaX;
        }

        mMaxDeltaY = mBitmapHeight - mScreenHeight / mRatio;
        if (mMaxDeltaY < 0) {
            mMaxDeltaY = 0f;
        }
        if (mDeltaY > mMaxDeltaY) {
            mDeltaY = mMaxDeltaY;
        }

        mRatioBitmapWidth = (int) (mBitmapWidth * mRatio);
        mRatioBitmapHeight = (int) (mBitmapHeight * mRatio);

        int min;

        if (mRatioBitmapWidth >= mScreenWidth) {
            min = mScreenWidth;
        } else {
            min = mRatioBitmapWidth;
        }
        mRtoBmpItstScrWidth = min;

        if (mRatioBitmapHeight >= mScreenHeight) {
            min = mScreenHeight;
        } else {
            min = mRatioBitmapHeight;
        }
        mRtoBmpItstScrHeight = min;

        // Centres the covered area. The offset is 0 on any axis where the zoomed page fills the
        // screen.
        mScreenStartX = (int) ((mScreenWidth - mRtoBmpItstScrWidth) / 2f);
        mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2f);
    }

    /**
     * Refreshes the geometry and pushes it to the smart-scale detector, the scroll bar and the
     * haptic sound helper. Setting a new page and ending a zoom animation also call it.
     */
    private void deltaZoomSizeChanged() {
        getVariableForOnUpdateCanvas();

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
            mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
        }
        if (mScroll != null) {
            // The scroll bar is not updated while the detector reports a zoom in progress, so it
            // does not follow intermediate values.
            if (mSmartScaleGestureDetector != null
                    && mSmartScaleGestureDetector.getState() != SpenSmartScaleGestureDetector.State.ZOOMED_STATE
                    && mSmartScaleGestureDetector.getState() != SpenSmartScaleGestureDetector.State.ZOOMIN_STATE
                    && mSmartScaleGestureDetector.getState() != SpenSmartScaleGestureDetector.State.ZOOMOUT_STATE) {
                mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatioBitmapWidth,
                        mRatioBitmapHeight);
                mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX,
                        mScreenStartY);
            }

        }
        // set region to SpenHapticSound
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX,
                    mScreenStartY);
        }
        Log.d(TAG, "onZoom. dx : " + mDeltaX + ", dy : " + mDeltaY + ", r : " + mRatio + ", MaxDx : " + mMaxDeltaX + ", MaxDy : " +
                mMaxDeltaY);
    }

    /**
     * Called by native code
     *
     * @param dx    The distance along the X axis to scroll
     * @param dy    The distance along the Y axis to scroll
     * @param ratio The zoom scale
     */
    private void onZoom(float dx, float dy, float ratio) {
        mDeltaX = dx;
        mDeltaY = dy;
        mRatio = ratio;

        deltaZoomSizeChanged();

        if (mZoomListener != null) {
            mZoomListener.onZoom(dx, dy, ratio);
        }

        // Text boxes and shapes get fitInternal(false) before the common onZoom, so the control
        // follows the new zoom.
        if (mControl != null) {
            if (mControl instanceof SpenControlTextBox) {
                ((SpenControlTextBox) mControl).fitInternal(false);
            } else if (mControl instanceof SpenControlShape) {
                ((SpenControlShape) mControl).fitInternal(false);
            }
            mControl.onZoom();
        }
    }

    /**
     * Called by native code
     *
     * @param x     The coordinate x of selected point
     * @param y     The coordinate y of selected point
     * @param color The color which choose
     */
    private void onColorPickerChanged(int x, int y, int color) {
        Log.d(TAG, "onColorPickerChanged color" + color);

        if (mColorPickerListener != null) {
            if (mControl != null && mControl instanceof SpenTextBoxInterface) {
                // The control is drawn in view coordinates, so its pixel is read at the page-area
                // point shifted by the screen start offset.
                int pixel = mControl.getPixel(mScreenStartX + x, mScreenStartY + y);

                if (pixel != 0) {
                    // The control pixel is treated as foreground over the native colour. For
                    // example, an alpha of 128 gives fgRatio of about 0.5, so pixel red 255 over
                    // colour red 0 yields red 128; the result is then made fully opaque.
                    float fgRatio = Color.alpha(pixel) / 255.0f;
                    float bgRatio = 1.0f - fgRatio;

                    int red = (int) ((Color.red(pixel) * fgRatio) + (Color.red(color) * bgRatio));
                    int green = (int) ((Color.green(pixel) * fgRatio) + (Color.green(color) * bgRatio));
                    int blue = (int) ((Color.blue(pixel) * fgRatio) + (Color.blue(color) * bgRatio));
                    color = Color.argb(255, red, green, blue);
                }
            }

            mColorPickerListener.onChanged(color, x, y);
        }
    }

    /**
     * Called when the view is attached to window
     */
    @Override
    public void onAttachedToWindow() {
        Log.d(TAG, " onAttachedToWindow()");

        ViewParent parent = mView.getParent();
        if (parent != null) {
            if (mScroll != null && mScroll.getParent() == null) {
                ((ViewGroup) parent).addView(mScroll);
            }
        }

        mParentLayout = (ViewGroup) parent;
    }

    /**
     * Called when the view is detached from window
     */
    @Override
    public void onDetachedFromWindow() {
        // Finalizes here only when close has already run and set mView to null. Otherwise the
        // native engine stays alive for a later re-attach.
        mParentLayout = null;
        Log.d(TAG, " onDetachedFromWindow() nativeDirect=" + nativeDirect);
        if (mView == null) {
            finalizeOnHwuiThread();
        }

    }

    /**
     * Check this device is supported.
     *
     * @return true if this device is supported, otherwise false.
     */
    public static boolean isSupported() {
        // Needs both hardware UI support in the handler and native support.
        return SpenHwuiHandler.isHWUISupported() && Native_isSupported();
    }

    @Override
    public void doDraw(Canvas canvas) {
        if (nativeDirect == 0) {
            return;
        }
        if (mHwuiHandler == null) {
            return;
        }
        mHwuiHandler.setGLDrawCallback(canvas);
        long timeMs = SystemClock.uptimeMillis();
        Log.d(TAG, "frame rate " + (timeMs - mLastDrawTime) + "ms");
        mLastDrawTime = timeMs;
    }

    @Override
    public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        synchronized (mLock) {
            int newWidth = right - left;
            int newHeight = bottom - top;

            if (newWidth == 0 || newHeight == 0) {
                return;
            }

            if (newWidth == mScreenWidth && newHeight == mScreenHeight) {
                return;
            }

            Log.d(TAG, "onLayout(" + changed + ", " + left + ", " + top + ", " + right + ", " + bottom + ")");

            mScreenWidth = newWidth;
            mScreenHeight = newHeight;

            if (mScroll != null) {
                mScroll.setScreenSize(newWidth, newHeight);
            }

            if (nativeDirect != 0) {
                Native_setScreenSize(nativeDirect, newWidth, newHeight);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d(TAG, "onWindowFocusChanged() - Start");
        if (mSpenHapticSound != null) {
            synchronized (mSpenHapticSound) {
                if (mSpenHapticSound != null) {
                    if (hasWindowFocus) {
                        Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : true");
                        mSpenHapticSound.registerPensoundSolution();
                    } else {
                        Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : false");
                        mSpenHapticSound.unregisterPensoundSolution();
                    }
                }
            }
        }
        Log.d(TAG, "onWindowFocusChanged() - End");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        synchronized (mLock) {
            if (event == null || nativeDirect == 0) {
                return true;
            }

            int action;
            // While a zoom animation runs, only the gesture detector sees the event, shifted into
            // page-area coordinates, so a double tap can still be recognised. The native engine
            // does not receive it.
            if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
                event.offsetLocation(-mScreenStartX, -mScreenStartY);
                if (mGestureDetector != null) {
                    mGestureDetector.onTouchEvent(event);
                }
                return true;
            }
            // Records the gesture path before any stage can consume or cancel the event, so
            // onLongPress measures the whole path.
            onTouchLongPressSkip(event);
            // From API 23 on, the stylus primary button constant is used; on older versions the
            // secondary mouse button is used.
            int stylusButton = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                    MotionEvent.BUTTON_STYLUS_PRIMARY : MotionEvent.BUTTON_SECONDARY;

            action = event.getAction() & MotionEvent.ACTION_MASK;

            // On each down the skip flag is decided afresh. Native page animations, a running
            // morphing handler and an active morphing recognition all block the gesture until the
            // next down.
            if (MotionEvent.ACTION_DOWN == action) {
                long systemTime = SystemClock.uptimeMillis();
                long eventTime = event.getDownTime();
                long diffTime = systemTime - eventTime;

                mIsSkipTouch = diffTime > (mTouchProcessingTime + RECOGNITION_TOUCH_UP_INTERVAL_MS);

                if (Native_isWorkingAnimation(nativeDirect) ||
                        mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning() ||
                        mIsMorphing) {
                    mIsSkipTouch = true;
                    Log.d(TAG, "onTouchEvent skip touch");
                } else {
                    mIsSkipTouch = false;
                }
                if (mIsSkipTouch) {
                    Log.v(TAG, "skiptouch action = " + action + " eventTime = " + event.getEventTime() + " downTime = " + event.getDownTime() +
                            " systemTime = " + SystemClock.uptimeMillis() + " diffTime = " + diffTime + " mTouchProcessingTime = " + mTouchProcessingTime);
                }
                // The processing time is reset so the slack of one gesture does not carry over to
                // the next.
                mTouchProcessingTime = 0;
            } else if (event.getButtonState() == stylusButton) {
                mIsSkipTouch = false;
            }

            int toolAction = Native_getToolTypeAction(nativeDirect, event.getToolType(0));
            // When an open control takes the event, the rest of the pipeline is bypassed.
            if (onTouchControl(event, toolAction)) {
                return true;
            }
            // Coordinates far outside the view are turned into a cancel before dispatch. For a
            // 1080-pixel-wide view, x below -1080 or above 4320 is cancelled; the cancel later
            // sets the skip flag.
            if (event.getX() < -mScreenWidth || event.getX() > (mScreenWidth << 2)) {
                Log.e(TAG, "onTouchEvent " + event.getX() + "," + event.getY());
                event.setAction(MotionEvent.ACTION_CANCEL);
            } else if (event.getY() < -mScreenHeight || event.getY() > (mScreenHeight << 2)) {
                Log.e(TAG, "onTouchEvent " + event.getX() + "," + event.getY());
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
            if (!mIsSkipTouch) {
                onTouchCursor(event, toolAction);
                long preTime1 = SystemClock.uptimeMillis();
                // The pre-touch listener runs before haptics, the detectors and native code. It
                // can consume the event and stop the whole gesture stage.
                if (mPreTouchListener != null && mPreTouchListener.onTouch(mView, event)) {
                    return true;
                }
                Log.v(TAG, "Performance mPreTouchListener.onTouch end " + (SystemClock.uptimeMillis() - preTime1) + " ms");

                if (mSpenHapticSound != null) {
                    // Haptic handling is only tried for single-pointer events, and it can consume
                    // them.
                    if (event.getPointerCount() == 1) {
                        if (mSpenHapticSound.onTouchHaptic(event, toolAction)) {
                            return true;
                        }
                    }
                }
                // The Java detectors and the scroll bar work in page-area coordinates, so the
                // event is shifted by the screen start offset. It is shifted back before the
                // native call, which expects view coordinates.
                event.offsetLocation(-mScreenStartX, -mScreenStartY);

                mSmartScaleGestureDetector.onTouchEvent(event);
                mScroll.onTouch(event);

                mGestureDetector.onTouchEvent(event);
                onTouchRecognition(event, toolAction);

                event.offsetLocation(mScreenStartX, mScreenStartY);

                if (!Native_onTouch(nativeDirect, event, event.getToolType(0))) {
                    // Fall back to a SpenPenEvent copy when the native side can't read the MotionEvent
                    Log.e(TAG, "Cannot access private variable in MotionEvent.");
                    SpenPenEvent motionEvent = new SpenPenEvent(event);
                    Native_transmitMotionEvent(nativeDirect, motionEvent);
                }
                // Auto recognition also uses page-area coordinates. The final shift returns the
                // event to view coordinates before the caller's touch listener sees it.
                event.offsetLocation(-mScreenStartX, -mScreenStartY);
                onTouchAutoRecognition(event, toolAction);
                event.offsetLocation(mScreenStartX, mScreenStartY);

                Log.v(TAG, "Performance Native_onTouch end " + (SystemClock.uptimeMillis() - preTime1) + " ms");

                if (mTouchListener != null && mTouchListener.onTouch(mView, event)) {
                    Log.v(TAG, "Performance mTouchListener.onTouch end " + (SystemClock.uptimeMillis() - preTime1) +
                            " ms action = " + action);
                    return true;
                }
                // Recorded only when the caller's listener does not consume the event. The next
                // down's skip test uses it.
                mTouchProcessingTime = SystemClock.uptimeMillis() - preTime1;
                Log.v(TAG, "Performance mTouchListener.onTouch end " + (SystemClock.uptimeMillis() - preTime1) +
                        " ms action = " + action);
            }

            // A cancel, whether from the system or created above, stops processing for the rest of
            // the gesture.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                mIsSkipTouch = true;
            }

            return true;
        }
    }

    /**
     * Keeps mTouchPath in step with the gesture: a down resets it, and every other action extends
     * it to the event point. It does not affect dispatch.
     */
    private boolean onTouchLongPressSkip(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchPath.reset();
            mTouchPath.moveTo(event.getX(), event.getY());
        } else {
            mTouchPath.lineTo(event.getX(), event.getY());
        }
        return false;
    }

    @Override
    public void stopTouch(boolean onlyWhenSpenKeyIsNotDown) {
        if (mIsSkipTouch == false || mIsEraserDrawing) {
            mIsSkipTouch = true;
            mIsEraserDrawing = false;
            synchronized (mLock) {
                Native_stopTouch(nativeDirect, onlyWhenSpenKeyIsNotDown);
            }
        }
    }

    @Override
    public void setAutoRecognition(boolean isEnable) {
        // Only sets the flag. onTouchAutoRecognition uses it together with tool action 2.
        mbAutoRecogniztion = isEnable;
    }

    @Override
    public void doAutoRecognition() {
        if (mAutoRecognizer != null) {
            mAutoRecognizer.doRecognition();
        }
    }

    @Override
    public void setAutoReconitionListener(SpenDirectView.AutoRecognitionListener listener) {
        mAutoReconitionListener = listener;
    }

    /**
     * Decides whether an open control takes this event. A control that accepts touch, and whose
     * style is not 3, consumes the event: while mIsControlSelect is set the event is passed to it
     * and then relabelled as a move, otherwise an up closes it. In both cases only the gesture
     * detector also sees the event.
     */
    private boolean onTouchControl(MotionEvent event, int toolAction) {
        int action = event.getActionMasked();
        mIsTouchPre = false;
        if (toolAction == 7) {
            mIsTouchPre = true;
        }
        if (action == MotionEvent.ACTION_DOWN || action == SpenEngineUtil.ACTION_PEN_DOWN) {
            mIsControlSelect = false;
        }

        if (mControl != null && mControl.isTouchEnabled() && mControl.getStyle() != 3) {
            if (mIsControlSelect) {
                if (action == MotionEvent.ACTION_UP) {
                    mIsControlSelect = false;
                }
                mControl.onTouchEvent(event);
                // After the control has handled it, the event becomes a move, so the detectors
                // downstream do not see a fresh down or up from the control gesture.
                event.setAction(MotionEvent.ACTION_MOVE);
            } else {
                if (action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_UP) {
                    closeControl();
                    mIsTouchPre = false;
                }
            }
            event.offsetLocation(-mScreenStartX, -mScreenStartY);

            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            return true;
        }
        return false;
    }

    /**
     * Updates the eraser or remover cursor circle; it never consumes the event. The circle is
     * shown for tool actions 3 and 4, or for pen events while the action assigned to tool type 6
     * is 3 or 4, and it is hidden again on up, cancel or a second pointer.
     */
    private boolean onTouchCursor(MotionEvent event, int toolAction) {
        int action = event.getActionMasked();
        int type = Native_getRemoverType(nativeDirect);

        if (action == MotionEvent.ACTION_DOWN) {
            // With tool tips on, a stylus or mouse down under action 2 or 8 clears the hover
            // pointer image.
            if (mIsToolTip == true && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)) {
                if (toolAction == 2 || toolAction == 8) {
                    mHoverPointer.setPointerDrawable(null);
                }
            }
        }

        boolean isStylusCursor = false;
        int buttonAction = getToolTypeAction(6);

        if (((action == SpenEngineUtil.ACTION_PEN_DOWN) || (action == SpenEngineUtil.ACTION_PEN_MOVE)
                || (action == SpenEngineUtil.ACTION_PEN_UP) || (action == SpenEngineUtil.ACTION_PEN_CANCEL))
                && (buttonAction == 3 || buttonAction == 4)) {
            isStylusCursor = true;
        }

        if ((toolAction == 3 || toolAction == 4) || isStylusCursor == true) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_DOWN
                    || action == SpenEngineUtil.ACTION_PEN_UP || action == SpenEngineUtil.ACTION_PEN_CANCEL) {

                mIsEraserDrawing = false;
                mCircleRadius = -100f;
                mRemoverRadius = -100f;
                mCirclePoint.x = -100f;
                mCirclePoint.y = -100f;
            } else {
                // Pen down and move events outside the stylus-button case leave the cursor
                // unchanged.
                if (((action == SpenEngineUtil.ACTION_PEN_DOWN) || (action == SpenEngineUtil.ACTION_PEN_MOVE)) && (isStylusCursor == false)) {
                    return false;
                } else {
                    if (action == MotionEvent.ACTION_DOWN) {
                        mIsEraserDrawing = true;
                    }
                }

                // The radius is half the size scaled by zoom. For example, eraser size 40 at ratio
                // 1.5 gives a radius of 30; remover type 0 at ratio 2 gives 20 and type 1 gives
                // 40.
                if (toolAction == 3 || buttonAction == 3) {
                    float removerSize = Native_getEraserSize(nativeDirect);
                    mCircleRadius = (float) ((removerSize * mRatio) / 2.0f);
                } else if (toolAction == 4 || buttonAction == 4) {
                    if (type == 0) {
                        mRemoverRadius = (float) ((20 * mRatio) / 2.0f);
                    } else if (type == 1) {
                        mRemoverRadius = (float) ((40 * mRatio) / 2.0f);
                    }
                }

                mCirclePoint.x = event.getX();
                mCirclePoint.y = event.getY();
                mCirclePaint.setStrokeWidth(2.0f * mRatio);
            }
        }

        return false;
    }

    /**
     * Runs only for tool action 8. A down cancels a pending recognition, and an up schedules one
     * 600 ms later on the Timer's thread. That task sends the native temporary strokes to the
     * morphing handler when one is set.
     */
    private boolean onTouchRecognition(MotionEvent event, int toolAction) {
        if (toolAction != 8) {
            return false;
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (mShapeRecognitionTimer != null) {
                // A cancelled Timer cannot schedule again, so the field is cleared and the next up
                // creates a new one.
                mShapeRecognitionTimer.cancel();
                mShapeRecognitionTimer = null;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mMorphingAnimationHandler != null) {
                        mMorphingAnimationHandler.setZoomRatio(getZoomRatio());
                        mMorphingAnimationHandler.setPageDoc(mPageDoc);

                        ArrayList<SpenObjectStroke> strokeList = new ArrayList<SpenObjectStroke>();
                        Native_getTemporaryStroke(nativeDirect, strokeList);

                        Message msg = new Message();
                        msg.obj = strokeList;
                        mMorphingAnimationHandler.sendMessage(msg);
                    }
                }
            };
            if (mShapeRecognitionTimer == null) {
                mShapeRecognitionTimer = new Timer();
            }

            Log.d(TAG, "Recognition Start Timer!!");
            mShapeRecognitionTimer.schedule(timerTask, RECOGNITION_TOUCH_UP_INTERVAL_MS);
        }

        return false;
    }

    /**
     * Passes the event to the auto recognizer only when one exists, the tool action is 2 and auto
     * recognition is enabled. The current zoom is set before each touch.
     */
    private boolean onTouchAutoRecognition(MotionEvent event, int toolAction) {
        if (mAutoRecognizer != null) {
            if (toolAction == 2 && mbAutoRecogniztion) {
                mAutoRecognizer.setZoomRatio(getZoomRatio());
                mAutoRecognizer.onTouch(event, toolAction);
            }
        }
        return false;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        synchronized (mLock) {
            if (event == null || nativeDirect == 0) {
                return true;
            }

            // The copied event is only used as a non-null check before mTextMeasure is dropped,
            // and it is recycled at once.
            MotionEvent m = MotionEvent.obtain(event);
            if (m != null) {
                if (mTextMeasure != null) {
                    try {
                        mTextMeasure.finalize();
                    } catch (Throwable e) {
                        Log.d(TAG, "text measure finalize fail");
                        e.printStackTrace();
                    }
                    mTextMeasure = null;
                }
                m.recycle();
            }
            if (mIsToolTip && mHoverPointer != null && event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                if (mControl != null && mControl.getObjectList() != null) {
                    // The control hears the hover enter only if its first object is still in the
                    // page.
                    if (mPageDoc != null && mPageDoc.isObjectContained(mControl.getObjectList().get(0))) {
                        mControl.onCanvasHoverEnter();
                    }
                }
            }
            int action = event.getAction();
            if (action == MotionEvent.ACTION_HOVER_ENTER) {
                long systemTime = SystemClock.uptimeMillis();
                long eventTime = event.getEventTime();
                long diffTime = systemTime - eventTime;
                final long timeInterval = 100;

                // Hover uses a 100 ms slack instead of 600 ms. Like the touch path, it skips until
                // the next hover enter.
                mIsSkipTouch = diffTime > (mTouchProcessingTime + timeInterval);
                if (mIsSkipTouch) {
                    Log.d(TAG, "skiptouch hover action = " + action + " eventTime = " + event.getEventTime() +
                            " downTime = " + event.getDownTime() + " systemTime = " + SystemClock.uptimeMillis() + " diffTime = " + diffTime);
                }
            }
            if (mIsSkipTouch) {
                return true;
            }

            if (mControl == null) {
                if (mSmartScaleGestureDetector != null) {
                    mSmartScaleGestureDetector.onHoverEvent(event);
                }
            }

            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                final int toolType = event.getToolType(0);

                // The pointer image is refreshed only when the tool type changes between hover
                // enters. An eraser tip uses its own action; every other tool uses the stylus
                // action.
                if (mPrevHoverToolType != toolType) {
                    mPrevHoverToolType = toolType;

                    if (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER)
                        setHoverPointer(getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER));
                    else
                        setHoverPointer(getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS));
                }
            }
            int stylusButton = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                    MotionEvent.BUTTON_STYLUS_PRIMARY : MotionEvent.BUTTON_SECONDARY;

            int currentHoverButtonState = event.getButtonState();
            Log.d(TAG, "onHoverEvent buttonState : " + currentHoverButtonState);

            // Pressing or releasing the stylus button while hovering switches the pointer between
            // the action of tool type 6 and the stylus action.
            if (currentHoverButtonState != mPrevHoverButtonState) {
                if (currentHoverButtonState == stylusButton) {
                    setHoverPointer(getToolTypeAction(6));
                } else {
                    setHoverPointer(getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS));
                }
            }

            mPrevHoverButtonState = currentHoverButtonState;

            if (mSmartScaleGestureDetector != null) {
                // Inside the smart-scale hover zone the tool-tip pointer is not fed. On leaving
                // the zone the event is re-sent as a hover enter, so the pointer reappears.
                boolean ret = mSmartScaleGestureDetector.isHoverPoint((int) event.getX(), (int) event.getY());
                if (mIsToolTip && mHoverPointer != null) {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        mIsHoverPointer = false;
                        mHoverPointer.onHoverEvent(event);
                    } else if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER && !ret) {
                        mIsHoverPointer = true;
                        mHoverPointer.onHoverEvent(event);
                    } else if (ret) {
                        if (mIsHoverPointer) {
                            mIsHoverPointer = false;
                        }
                    } else if (!mIsHoverPointer && !ret) {
                        mIsHoverPointer = true;
                        event.setAction(MotionEvent.ACTION_HOVER_ENTER);
                        mHoverPointer.onHoverEvent(event);
                    } else {
                        mHoverPointer.onHoverEvent(event);
                    }
                }
            } else if (mIsToolTip && mHoverPointer != null) {
                mHoverPointer.onHoverEvent(event);
            }

            return true;
        }
    }

    @Override
    public void setTextSettingInfo(SpenSettingTextInfo settingInfo) {
        if (nativeDirect == 0) {
            return;
        }
        if (settingInfo == null) {
            return;
        }
        Log.d(TAG, "setTextSettingInfo()" + "\n" + "font size = " + settingInfo.size);

        if (mControl != null) {
            if (mControl instanceof SpenTextBoxInterface) {
                ((SpenTextBoxInterface) mControl).setTextSettingInfo(settingInfo);
            }

            SpenTextChangeListener l = mTextChangeListener;
            if (l != null) {
                l.onChanged(settingInfo, 2);
            }
        } else {
            mTextSettingInfo = settingInfo;

            // The hover pointer image is cleared only when no tool type is assigned action 5.
            if (mIsToolTip && (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5)) {
                mHoverPointer.setPointerDrawable(null);
            }

            if (mTextSettingInfo != null) {
                if (mTextSettingInfo.size < 0f) {
                    // A negative size becomes one twentieth of the canvas width. For example, a
                    // 1440-wide canvas gives (1440/200)*10 = 72; a null page gives 0.
                    mTextSettingInfo.size = (float) ((double) getCanvasWidth() / 200.0) * 10.0f;
                }
                if (mTextSettingInfo.style < 0) {
                    mTextSettingInfo.style = Typeface.NORMAL;
                }
            }

            if (mTextChangeListener != null) {
                Log.d(TAG, "setTextSettingInfo() - onChanged() - unselected");
                mTextChangeListener.onChanged(mTextSettingInfo, 1);
            }
        }
    }

    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        if (nativeDirect == 0) {
            return null;
        }

        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            SpenSettingTextInfo info = ((SpenTextBoxInterface) mControl).getTextSettingInfo();
            return info;
        } else {
            SpenSettingTextInfo info = new SpenSettingTextInfo();
            // The default size is scaled by canvas width over 200. When stored settings exist,
            // this value is replaced by the stored size.
            info.size = info.size * (float) ((double) getCanvasWidth() / 200d);
            if (mTextSettingInfo != null) {
                info.style = mTextSettingInfo.style;
                info.color = mTextSettingInfo.color;
                info.size = mTextSettingInfo.size;
                info.font = mTextSettingInfo.font;
                info.align = mTextSettingInfo.align;
                info.lineIndent = mTextSettingInfo.lineIndent;
                info.lineSpacing = mTextSettingInfo.lineSpacing;
                info.lineSpacingType = mTextSettingInfo.lineSpacingType;
                info.bulletType = mTextSettingInfo.bulletType;
                info.isRTLmode = mTextSettingInfo.isRTLmode;
            }
            return info;
        }
    }

    @Override
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        if (nativeDirect == 0) {
            return;
        }
        if (info == null) {
            return;
        }

        Log.i(TAG, "<<=== setPenSettingInfo =====");
        Log.i(TAG, "setPenSettingInfo name=" + info.name);
        Log.i(TAG, "setPenSettingInfo size=" + info.size);
        Log.i(TAG, "setPenSettingInfo sizeLevel=" + info.sizeLevel);
        Log.i(TAG, "setPenSettingInfo color=" + info.color);

        // A non-zero size level wins over the explicit size. The converted size is written back
        // into info, so native code, the hover pointer and the listener all receive it.
        if (info.sizeLevel != 0) {
            info.size = SpenEngineUtil.convertSizeLevelToSize(mContext, info.name, info.sizeLevel);
            Log.i(TAG, "setPenSettingInfo size2=" + info.size);
        }
        Log.i(TAG, "===== setPenSettingInfo ===>>");

        mPenInfo.name = info.name;
        mPenInfo.size = info.size;
        mPenInfo.sizeLevel = info.sizeLevel;
        mPenInfo.color = info.color;
        mPenInfo.isCurvable = info.isCurvable;
        mPenInfo.isEraserEnabled = info.isEraserEnabled;
        mPenInfo.advancedSetting = info.advancedSetting;

        // These three pen names need the floating bitmap sized to the page before the style is
        // set.
        if (info.name.compareTo("com.samsung.android.sdk.pen.pen.preload.Marker") == 0 ||
                info.name.compareTo("com.samsung.android.sdk.pen.pen.preload.ObliquePen") == 0 ||
                info.name.compareTo("com.samsung.android.sdk.pen.pen.preload.Pencil2") == 0) {
            Native_setFloatingBitmapSize(nativeDirect, mBitmapWidth, mBitmapHeight);
        }

        Native_setPenStyle(nativeDirect, info.name);
        Native_setPenColor(nativeDirect, info.color);
        Native_setPenSize(nativeDirect, info.size);
        Native_enablePenCurve(nativeDirect, info.isCurvable);
        Native_setAdvancedSetting(nativeDirect, info.advancedSetting);

        if (mToolTip != null && (mHoverPointer != null)
                && (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5)) {
            mHoverPointer.setPointerDrawable(mToolTip, info.name, info.color, info.size);
            if (getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 2) {
                mHoverPointer.setPenHoverPoint(info.name);
            }
        }

        // set pen size to SpenHapticSound
        if (mSpenHapticSound != null) {
            synchronized (mSpenHapticSound) {
                if (mSpenHapticSound != null) {
                    // The haptic helper gets the size read back from native code, which can differ
                    // from the requested one.
                    mSpenHapticSound.setPenSize(info.name, Native_getPenSize(nativeDirect));
                }
            }
        }

        // call onChange
        if (mPenChangeListener != null) {
            mPenChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        if (nativeDirect == 0) {
            return null;
        }

        mPenInfo.name = Native_getPenStyle(nativeDirect);
        mPenInfo.size = Native_getPenSize(nativeDirect);
        mPenInfo.color = Native_getPenColor(nativeDirect);
        mPenInfo.isCurvable = Native_isPenCurve(nativeDirect);
        mPenInfo.advancedSetting = Native_getAdvancedSetting(nativeDirect);
        return new SpenSettingPenInfo(mPenInfo);
    }

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        if (nativeDirect == 0) {
            return;
        }
        if (info == null) {
            return;
        }

        Native_setEraserSize(nativeDirect, info.size);

        if (mToolTip != null && (mHoverPointer != null)
                && (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5)) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size));
        }

        // set Eraser size to SpenHapticSound
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeDirect));
        }

        // call onChanged
        if (mEraserChangeListener != null) {
            mEraserChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        if (nativeDirect == 0) {
            return null;
        }
        SpenSettingEraserInfo info = new SpenSettingEraserInfo();
        info.size = Native_getEraserSize(nativeDirect);
        return info;
    }

    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        if (nativeDirect == 0) {
            return;
        }
        if (info == null) {
            return;
        }

        if (mHoverPointer != null && mToolTip != null &&
                (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                        && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                        && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                        && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5)) {
            if (info.type == 0) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
            } else if (info.type == 1) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
            }
        }

        Native_setRemoverType(nativeDirect, info.type);
        Native_setRemoverSize(nativeDirect, info.size);

        // set Remover size to SpenHapticSound
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeDirect));
        }

        if (mRemoverChangeListener != null) {
            mRemoverChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        if (nativeDirect == 0) {
            return null;
        }
        SpenSettingRemoverInfo info = new SpenSettingRemoverInfo();
        info.type = Native_getRemoverType(nativeDirect);
        info.size = Native_getRemoverSize(nativeDirect);
        return info;
    }

    @Override
    public void setToolTypeAction(int toolType, int toolTypeAction) {
        if (nativeDirect == 0) {
            return;
        }
        Log.d(TAG, "setToolTypeAction toolType:" + toolType + " action:" + toolTypeAction);
        stopTouch(false);
        mScroll.setToolTypeAction(toolType, toolTypeAction);

        if (mHoverPointer != null && toolType == MotionEvent.TOOL_TYPE_STYLUS) {
            setHoverPointer(toolTypeAction);
        }
        // Actions 6 and 8 need the floating bitmap sized to the page before native code switches
        // the action.
        if (toolTypeAction == 6 || toolTypeAction == 8) {
            Native_setFloatingBitmapSize(nativeDirect, mBitmapWidth, mBitmapHeight);
        }
        Native_setToolTypeAction(nativeDirect, toolType, toolTypeAction);
    }

    /**
     * Sets the hover pointer image and hover point for a tool action. Actions 2, 3, 4, 5 and 6
     * build an image from native settings when a tool tip exists; any other action, or a missing
     * tool tip, clears both.
     */
    private void setHoverPointer(int action) {

        Log.d(TAG, "setHoverPointer action:" + action);
        if (action == 2 && mToolTip != null) {
            mHoverPointer.setPointerDrawable(mToolTip, Native_getPenStyle(nativeDirect),
                    Native_getPenColor(nativeDirect), Native_getPenSize(nativeDirect));
            mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeDirect));
        } else if (action == 3 && mToolTip != null) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeDirect)));
            mHoverPointer.setPenHoverPoint(null);
        } else if (action == 4 && mToolTip != null) {
            int removerType = Native_getRemoverType(nativeDirect);

            if (removerType == 0) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
            } else {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
            }
            mHoverPointer.setPenHoverPoint(null);
        } else if (action == 6 && mToolTip != null) {
            SpenSettingSelectionInfo info = getSelectionSettingInfo();
            if (info != null) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(info.type));
                mHoverPointer.setPenHoverPoint(null);
            }
        } else if (action == 5 && mToolTip != null) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
            mHoverPointer.setPenHoverPoint(null);
        } else {
            mHoverPointer.setPointerDrawable(null);
            mHoverPointer.setPenHoverPoint(null);
        }
    }

    @Override
    public int getToolTypeAction(int toolType) {
        if (nativeDirect == 0)
            return 0;
        return Native_getToolTypeAction(nativeDirect, toolType);
    }

    @Override
    public int getCanvasWidth() {
        if (nativeDirect == 0) {
            return 0;
        }
        if (mPageDoc != null) {
            return mPageDoc.getWidth();
        }
        return 0;
    }

    @Override
    public int getCanvasHeight() {
        if (nativeDirect == 0) {
            return 0;
        }
        if (mPageDoc != null) {
            return mPageDoc.getHeight();
        }
        return 0;
    }

    @Override
    public void setBackgroundColorChangeListener(Object thizO, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        if (nativeDirect == 0) {
            return;
        }
        if (thizO == null) {
            return;
        }
        Log.d(TAG, "setBackgroundColorListener");

        mBackgroundColorChangeListener = listener;

        if (mPageDoc == null || !mPageDoc.isValid()) {
            return;
        }
        if (mBackgroundColorChangeListener != null) {
            boolean magicPen = false;
            if (((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 0xff || mPageDoc.hasBackgroundImage()) {
                magicPen = true;
            }

            if (magicPen != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(magicPen);
                mMagicPenEnabled = magicPen;
            }
        }
    }

    @Override
    public void setZoom(float cx, float cy, float zoomScale) {
        if (nativeDirect == 0)
            return;
        synchronized (mLock) {
            Native_setZoom(nativeDirect, cx, cy, zoomScale);
        }
    }

    @Override
    public float getZoomRatio() {
        if (nativeDirect == 0)
            return 0.0f;
        return Native_getZoomRatio(nativeDirect);
    }

    @Override
    public boolean setMaxZoomRatio(float maxZoomRatio) {
        if (nativeDirect == 0)
            return false;
        return Native_setMaxZoomRatio(nativeDirect, maxZoomRatio);
    }

    @Override
    public float getMaxZoomRatio() {
        if (nativeDirect == 0)
            return 0.0f;
        return Native_getMaxZoomRatio(nativeDirect);
    }

    @Override
    public boolean setMinZoomRatio(float minZoomRatio) {
        if (nativeDirect == 0)
            return false;
        return Native_setMinZoomRatio(nativeDirect, minZoomRatio);
    }

    @Override
    public float getMinZoomRatio() {
        if (nativeDirect == 0)
            return 0.0f;
        return Native_getMinZoomRatio(nativeDirect);
    }

    @Override
    public void setPan(PointF position) {
        if (nativeDirect == 0) {
            return;
        }
        if (position == null) {
            SpenError.ThrowUncheckedException(7, " position instance must not be null");
            return;
        }
        Native_setPan(nativeDirect, position.x, position.y, true);
    }

    @Override
    public PointF getPan() {
        if (nativeDirect == 0) {
            return null;
        }

        PointF position = new PointF();
        Native_getPan(nativeDirect, position);

        return position;
    }

    @Override
    public void setBlankColor(int blankColor) {
        if (nativeDirect == 0) {
            return;
        }

        if (blankColor != mBlackPaint.getColor()) {
            mBlackPaint.setColor(blankColor);
            onUpdateCanvas(null, false);
        }
    }

    @Override
    public int getBlankColor() {
        if (nativeDirect == 0)
            return 0;

        return mBlackPaint.getColor();
    }

    @Override
    public synchronized boolean setPageDoc(SpenPageDoc document, boolean clearCache) {
        synchronized (mLock) {
            if (nativeDirect == 0) {
                return false;
            }

            if (document == null) {
                Log.e(TAG, "setPageDoc is closed");
                Native_setPageDoc(nativeDirect, null, clearCache);
                mPageDoc = null;
                return false;
            }

            Log.d(TAG, "setPageDoc " + document.toString());
            if (document.equals(mPageDoc)) {
                Log.e(TAG, "setPageDoc is same");
                return true;
            }

            if (!document.isValid()) {
                Log.e(TAG, "setPageDoc is closed");
                return false;
            }

            if (Native_isWorkingAnimation(nativeDirect)) {
                return false;
            }

            if (mShapeRecognitionTimer != null) {
                mShapeRecognitionTimer.cancel();
                mShapeRecognitionTimer = null;
            }

            if (mStrokeFrame != null) {
                cancelStrokeFrame();
            }
            if (mAutoRecognizer != null) {
                // The recognizer is closed but the field is kept, so recognition hooks still find
                // it afterwards.
                mAutoRecognizer.close();
            }

            closeControl();

            mPageDoc = document;

            // The page size must be stored before deltaZoomSizeChanged, which derives limits and
            // covered areas from it.
            mBitmapWidth = document.getWidth();
            mBitmapHeight = document.getHeight();

            deltaZoomSizeChanged();

            if (mBackgroundColorChangeListener != null) {
                boolean magicPen = false;
                if (((document.getBackgroundColor() >> 24) & 0xff) == 0xff || document.hasBackgroundImage()) {
                    magicPen = true;
                }

                if (magicPen != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(magicPen);
                    mMagicPenEnabled = magicPen;
                }
            }


            if(Native_setPageDoc(nativeDirect, document, clearCache)) {
                mPageDoc = document;
            }

            Log.d(TAG, "setPageDoc done");
            return true;
        }
    }

    @Override
    public synchronized boolean setPageDoc(SpenPageDoc document, int effectDirection, int effectType, float flickVelocity) {
        if (nativeDirect == 0) {
            return false;
        }

        synchronized (mLock) {
            if (document == null) {
                Log.e(TAG, "setPageDoc is closed");
                Native_setPageDoc(nativeDirect, null, false);
                mPageDoc = null;
                return false;
            }

            if (document.equals(mPageDoc)) {
                Log.e(TAG, "setPageDoc is same");
                return true;
            }

            if (!document.isValid()) {
                Log.e(TAG, "setPageDoc is closed");
                return false;
            }

            if (Native_isWorkingAnimation(nativeDirect)) {
                return false;
            }

            // Pen sound is re-registered here and not in the plain overload.
            if (mSpenHapticSound != null) {
                synchronized (mSpenHapticSound) {
                    if (mSpenHapticSound != null) {
                        mSpenHapticSound.registerPensoundSolution();
                    }
                }
            }

            if (mShapeRecognitionTimer != null) {
                mShapeRecognitionTimer.cancel();
                mShapeRecognitionTimer = null;
            }

            if (mStrokeFrame != null) {
                cancelStrokeFrame();
            }

            if (mAutoRecognizer != null) {
                mAutoRecognizer.close();
            }

            closeControl();
            mPageDoc = null;

            Log.d(TAG, "setPageDoc, direction=" + effectDirection);

            Native_setAnimationType(nativeDirect, effectType);
            Native_saveScreenshotForAnimation(nativeDirect, true);

            mBitmapWidth = document.getWidth();
            mBitmapHeight = document.getHeight();

            // update Current page info.
            deltaZoomSizeChanged();

            if (mBackgroundColorChangeListener != null) {
                boolean magicPen = false;
                if (((document.getBackgroundColor() >> 24) & 0xff) == 0xff || document.hasBackgroundImage()) {
                    magicPen = true;
                }

                if (magicPen != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(magicPen);
                    mMagicPenEnabled = magicPen;
                }
            }

            Native_setPan(nativeDirect, 0.0f, flickVelocity, false);
            Native_setPageDoc(nativeDirect, document, false);
            mPageDoc = document;
            Native_saveScreenshotForAnimation(nativeDirect, false);
            Native_startAnimation(nativeDirect, effectDirection);
            return true;
        }
    }

    @Override
    public synchronized SpenPageDoc getPageDoc() {
        return mPageDoc;
    }

    @Override
    public synchronized void update() {
        if (nativeDirect == 0) {
            return;
        }

        synchronized (mLock) {
            if (!Native_update(nativeDirect)) {
                int errno = SpenError.getError();
                SpenError.ThrowUncheckedException(errno, "We can't update this state, we can update just for append object");
            }
        }

        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            boolean magicPen = false;
            if (((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 0xff || mPageDoc.hasBackgroundImage()) {
                magicPen = true;
            }

            if (magicPen != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(magicPen);
                mMagicPenEnabled = magicPen;
            }
        }
    }

    @Override
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] updateInfoArray) {
        if (nativeDirect == 0) {
            return;
        }

        if (updateInfoArray == null || updateInfoArray.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return;
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        boolean ret = Native_updateUndo(nativeDirect, updateInfoArray, updateInfoArray.length);
        if (ret == false) {
            int errno = SpenError.getError();
            SpenError.ThrowUncheckedException(errno);
        }

        fitControlToObject();
    }

    @Override
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] updateInfoArray) {
        if (nativeDirect == 0) {
            return;
        }

        if (updateInfoArray == null || updateInfoArray.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return;
        }

        boolean ret = Native_updateRedo(nativeDirect, updateInfoArray, updateInfoArray.length);
        if (ret == false) {
            int errno = SpenError.getError();
            SpenError.ThrowUncheckedException(errno);
        }

        fitControlToObject();
    }

    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
        if (nativeDirect == 0) {
            return;
        }
        mPreTouchListener = listener;
    }

    @Override
    public void setTouchListener(SpenTouchListener listener) {
        if (nativeDirect == 0) {
            return;
        }
        mTouchListener = listener;
    }

    @Override
    public void setFlickListener(SpenFlickListener listener) {
        if (nativeDirect == 0) {
            return;
        }
        mFlickListener = listener;
    }

    @Override
    public void setHoverListener(SpenHoverListener listener) {
        if (nativeDirect == 0) {
            return;
        }
        mHoverListener = listener;
    }

    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
        if (nativeDirect == 0) {
            return;
        }
        mLongPressListener = listener;
    }

    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
        if (nativeDirect == 0) {
            return;
        }
        mColorPickerListener = listener;
    }

    @Override
    public void setZoomListener(SpenZoomListener l) {
        if (nativeDirect == 0) {
            return;
        }
        mZoomListener = l;
    }

    @Override
    public void setPageEffectListener(SpenPageEffectListener l) {
        if (nativeDirect == 0) {
            return;
        }
        mPageEffectListener = l;
    }

    @Override
    public void setPenChangeListener(SpenPenChangeListener l) {
        if (nativeDirect == 0) {
            return;
        }
        mPenChangeListener = l;
    }

    @Override
    public void setEraserChangeListener(SpenEraserChangeListener l) {
        if (nativeDirect == 0) {
            return;
        }
        mEraserChangeListener = l;
    }

    @Override
    public void setRemoverChangeListener(SpenRemoverChangeListener l) {
        if (nativeDirect == 0) {
            return;
        }
        mRemoverChangeListener = l;
    }

    @Override
    public void setTextChangeListener(SpenTextChangeListener l) {
        if (nativeDirect == 0) {
            return;
        }
        mTextChangeListener = l;
    }

    @Override
    public void setTextScrollListener(SpenTextScrollListener l) {
        if (nativeDirect == 0) {
            return;
        }
        mTextScrollListener = l;
    }

    @Override
    public void setShapeChangeListener(SpenShapeChangeListener l) {
        if (nativeDirect == 0) {
            return;
        }
        mShapeChangeListener = l;
    }

    @Override
    public void setControlListener(SpenControlListener l) {
        if (nativeDirect == 0) {
            return;
        }
        mControlListener = l;
    }

    @Override
    public Bitmap captureCurrentView(boolean withSdkView) {
        synchronized (mLock) {
            if (nativeDirect == 0) {
                Log.e(TAG, "Native canvas is null!");
                return null;
            }
            if (mScreenWidth == 0 || mScreenHeight == 0) {
                Log.e(TAG, "Not yet to create view");
                SpenError.ThrowUncheckedException(4, " : ScreenWidth or ScreenHeight is zero.");
                return null;
            }

            // Capturing before the hardware UI handler can run is reported through SpenError.
            if (!mHwuiHandler.canInvoke()) {
                Log.e(TAG, "CapturePage FAILED!: HWUI is not initialized yet");
                SpenError.ThrowUncheckedException(4, " : HWUI is not initialized yet.");
                return null;
            }
            Bitmap bitmap = null;
            try {
                if (!withSdkView) {
                    bitmap = Bitmap.createBitmap(mRtoBmpItstScrWidth,
                            mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);
                } else {
                    bitmap = Bitmap.createBitmap(mScreenWidth,
                            mScreenHeight, Bitmap.Config.ARGB_8888);
                }
            } catch (Throwable t) {
                Log.e(TAG, "Failed to create bitmap");
                SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
                return bitmap;
            }
            try {
                boolean boolCaptured = Native_captureCurrentView(nativeDirect, bitmap, withSdkView);
                // A failed native capture recycles the bitmap and returns null.
                if (boolCaptured == false) {
                    Log.e(TAG, "Native_captureCurrentView failed");
                    bitmap.recycle();
                    return null;
                }
            } catch (Throwable t) {
                Log.e(TAG, "Failed to create bitmap");
                SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
                return bitmap;
            }

            return bitmap;
        }
    }

    @Override
    public Bitmap capturePage(float scale) {
        return capturePage(scale, Color.TRANSPARENT);
    }

    @Override
    public Bitmap capturePage(float scale, int bgColor) {
        synchronized (mLock) {
            Log.d(TAG, "capturePage ratio:" + scale + " bgColor:" + String.format("%x", bgColor));

            if (nativeDirect == 0) {
                return null;
            }
            if (!mHwuiHandler.canInvoke()) {
                Log.e(TAG, "CapturePage FAILED!: HWUI is not initialized yet");
                SpenError.ThrowUncheckedException(4, " : HWUI is not initialized yet.");
                return null;
            }
            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap((int) (mBitmapWidth * scale), (int) (mBitmapHeight * scale),
                        Bitmap.Config.ARGB_8888);


                boolean captured = Native_capturePage(nativeDirect, bitmap, bgColor);
                if (captured == false) {
                    Log.e(TAG, "Failed to capture page");
                    bitmap.recycle();
                    return null;
                }
            } catch (Throwable t) {
                Log.e(TAG, "Failed to create bitmap");
                return null;
            }

            return bitmap;
        }
    }

    @Override
    public void setZoomable(boolean mode) {
        if (nativeDirect == 0) {
            return;
        }
        Native_enableZoom(nativeDirect, mode);
    }

    @Override
    public boolean isZoomable() {
        if (nativeDirect == 0) {
            return false;
        }
        return Native_isZoomable(nativeDirect);
    }

    @Override
    public void showThumbnail(boolean isShow) {
        Log.d(TAG, "showThumbnail");
    }

    @Override
    public void setToolTipEnabled(boolean enabled) {
        Log.d(TAG, "setToolTipEnabled=" + enabled);
        mIsToolTip = enabled;

        if (!mIsToolTip && mHoverPointer != null) {
            mHoverPointer.setPenHoverPoint(null);
            mHoverPointer.removeHoveringIcon();
        }
    }

    @Override
    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    @Override
    public void setDoubleTapEnabled(boolean enabled) {
        Log.d(TAG, "setDoubleTapEnabled=" + enabled);
        mIsDoubleTap = enabled;
    }

    @Override
    public boolean isDoubleTapEnabled() {
        return mIsDoubleTap;
    }

    @Override
    public void setControl(SpenControlBase control) {
        if (nativeDirect == 0) {
            return;
        }
        if (control == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
            return;
        }

        if (mControl != null) {
            mControl.close();
            mControl = null;
        }
        Log.d(TAG, "setControl");

        mIsControlSelect = true;
        mControl = control;
        mControl.setListener(new BaseControlListener());
        mControl.setViewType(1);
        mControl.setSmartGuideEnabled(mSmartGuideEnabled);
        mControl.fit();

        if (control instanceof SpenTextBoxInterface) {
            if (control instanceof SpenControlTextBox) {
                ((SpenControlTextBox) control).setActionListener(new OnTextActionListener());
            } else if (control instanceof SpenControlShape) {
                ((SpenControlShape) control).setActionListener(new OnTextActionListener());
            }
        }

        if (mParentLayout != null) {
            mParentLayout.addView(mControl);
        }
    }

    @Override
    public SpenControlBase getControl() {
        if (nativeDirect == 0) {
            return null;
        }
        return mControl;
    }

    @Override
    public void closeControl() {
        if (nativeDirect == 0 || mTransactionClosingControl) {
            return;
        }

        mTransactionClosingControl = true;

        if (mControl != null) {
            try {
                mControl.close();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        mTransactionClosingControl = false;
    }

    @Override
    public void setScrollBarEnabled(boolean enabled) {
        if (nativeDirect == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableScroll(enabled);
            onUpdateCanvas(null, false);
        }
    }

    @Override
    public boolean isScrollBarEnabled() {
        if (nativeDirect == 0) {
            return false;
        }
        return mScroll != null ? mScroll.isScroll() : false;
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        if (nativeDirect == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableHorizontalScroll(enabled);
        }
    }

    @Override
    public boolean isHorizontalScrollBarEnabled() {
        if (nativeDirect == 0) {
            return false;
        }
        return (mScroll != null) ? mScroll.isHorizontalScroll() : false;
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        if (nativeDirect == 0) {
            return;
        }

        if (mScroll != null) {
            mScroll.enableVerticalScroll(enabled);
        }
    }

    @Override
    public boolean isVerticalScrollBarEnabled() {
        if (nativeDirect == 0) {
            return false;
        }

        return (mScroll != null) ? mScroll.isVerticalScroll() : false;
    }

    @Override
    public boolean isEditableTextBox() {
        if (mControl == null) {
            return false;
        }

        if (mControl instanceof SpenTextBoxInterface) {
            return ((SpenTextBoxInterface) mControl).isEditable();
        }

        return false;
    }

    @Override
    public void cancelStrokeFrame() {
        if (mStrokeFrame != null) {
            SpenObjectContainer cancelFrame = mStrokeFrame.cancel();
            if (cancelFrame != null && cancelFrame.getExtraDataInt(
                    SpenHwuiInDirectView.STROKE_FRAME_KEY) == SpenHwuiInDirectView.STROKE_FRAME_RETAKE) {
                cancelFrame.setVisibility(true);
                update();
            }

            mStrokeFrame = null;
        }

    }

    @Override
    public void changeStrokeFrame(SpenObjectContainer changeFrame) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if (changeFrame == null) {
            throw new IllegalArgumentException("container is null");
        }

        if (changeFrame.getObject(0).isVisible()) {
            changeFrame.getObject(0).setVisibility(false);
            changeFrame.getObject(1).setVisibility(true);
        } else {
            changeFrame.getObject(1).setVisibility(false);
            changeFrame.getObject(0).setVisibility(true);
        }
        update();
    }

    @Override
    public void takeStrokeFrame(Activity curActivity, ViewGroup viewGroup, List<SpenObjectStroke> strokes,
                                SpenStrokeFrameListener listener) {

        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if (curActivity == null || viewGroup == null || strokes == null || listener == null) {
            throw new IllegalArgumentException(
                    "Arguments is null. activity = " + curActivity + " viewgroup = " + viewGroup + " stroke = " +
                            strokes + " listener = " + listener);
        }

        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            listener.onCanceled(33, new SpenObjectContainer());
            return;
        }

        if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(33, null);
            return;
        }

        SpenObjectContainer beforeContainer = new SpenObjectContainer();
        beforeContainer.appendObject(new SpenObjectImage());
        for (SpenObjectStroke stroke : strokes) {
            mPageDoc.removeObject(stroke);
            beforeContainer.appendObject(stroke);
        }

        update();

        SpenObjectContainer afterContainer = new SpenObjectContainer();
        afterContainer.appendObject(new SpenObjectImage());

        SpenObjectContainer strokeContainer = new SpenObjectContainer();

        strokeContainer.setRotatable(false);
        strokeContainer.setVisibility(false);
        strokeContainer.appendObject(beforeContainer);
        strokeContainer.appendObject(afterContainer);
        strokeContainer.setExtraDataInt(STROKE_FRAME_KEY, STROKE_FRAME_TAKE);

        mUpdateStrokeFrameListener = listener;

        // For magicpen
        Bitmap bg = null;

        // Only the first stroke's pen name decides whether the page background is captured. An
        // out-of-memory error ends the call after the strokes have already been moved into the
        // container.
        if (strokes.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
            try {
                bg = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Out of memory error");
                return;
            }
            if (bg != null) {
                Native_getBackgroundBitmap(nativeDirect, bg);
            }
        }

        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.take(curActivity, captureCurrentView(true), bg, mPageDoc.getWidth(), mPageDoc.getHeight(),
                mStrokeFrameType, strokeContainer, mThisStrokeFrameListener, getPan(), getZoomRatio(),
                getFrameStartPosition(), viewGroup);
    }

    @Override
    public void retakeStrokeFrame(Activity curActivity, ViewGroup viewGroup, SpenObjectContainer container,
                                  SpenStrokeFrameListener listener) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if (curActivity == null || viewGroup == null || container == null || listener == null) {
            throw new IllegalArgumentException(
                    "Arguments is null. activity = " + curActivity + " viewgroup = " + viewGroup + " stroke = " +
                            container + " listener = " + listener);
        }

        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            listener.onCanceled(34, container);
            return;
        }

        if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(34, container);
            return;
        }

        container.setVisibility(false);

        update();

        if (mControl != null)
            mControl.setTouchEnabled(false);

        SpenObjectContainer bgTemp = (SpenObjectContainer) container.getObject(0);
        Bitmap bg = null;
        // Only the first stroke decides whether a background bitmap is needed
        for (SpenObjectBase curObj : bgTemp.getObjectList()) {
            if (curObj.getType() == 1) {
                if (((SpenObjectStroke) curObj).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                    try {
                        bg = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        Log.e(TAG, "Out of memory error");
                        return;
                    }
                    if (bg != null) {
                        Native_getBackgroundBitmap(nativeDirect, bg);
                    }
                }
                break;
            }
        }

        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.retake(curActivity, captureCurrentView(true), bg, mPageDoc.getWidth(), mPageDoc.getHeight(),
                mStrokeFrameType, container, mThisStrokeFrameListener, getPan(), getZoomRatio(),
                getFrameStartPosition(), viewGroup);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mControl != null)
                    mControl.setTouchEnabled(true);
            }

        }, 30L);
    }

    @Override
    public PointF getFrameStartPosition() {
        if (nativeDirect == 0) {
            return null;
        }
        return new PointF(mScreenStartX, mScreenStartY);
    }

    /**
     * Connects smart-scale gestures to zoom and pan. Any open control whose style is not 3 is
     * closed first.
     */
    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {
        @Override
        public void onChangeScale(float dx, float dy, float scale) {
            if (mControl != null) {
                if (mControl.getStyle() != 3)
                    closeControl();
            }

            // Zoom is enabled just long enough to apply the scale and then disabled, whatever the
            // earlier setting was.
            setZoomable(true);
            setZoom(dx, dy, scale);
            setZoomable(false);
        }

        @Override
        public void onChangePan(float cx, float cy) {
            if (nativeDirect == 0) {
                return;
            }

            if (mControl != null) {
                if (mControl.getStyle() != 3)
                    closeControl();
            }
            Native_setPan(nativeDirect, cx, cy, true);
        }

        @Override
        public boolean onFlick(int direction) {
            Log.d(TAG, "onFlick direction = " + direction);

            if (Native_isWorkingAnimation(nativeDirect)) {
                return true;
            }

            if (mFlickListener != null) {
                return mFlickListener.onFlick(direction);
            }

            return false;
        }

        @Override
        public void onUpdate() {
            mView.postInvalidate();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mView.postInvalidateOnAnimation();
            }
        }

        @Override
        public void onUpdateScreenFrameBuffer() {
        }

    }

    @Override
    public void setSmartScaleEnabled(boolean isEnable, Rect drawingRect, int deltaY, int maxHeight, float minScale, float maxScale) {
        if (nativeDirect == 0) {
            return;
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableSmartScale(isEnable, drawingRect, deltaY, maxHeight,
                    minScale, maxScale);
        }
    }

    @Override
    public boolean isSmartScaleEnabled() {
        if (nativeDirect == 0) {
            return false;
        }
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isSmartScaleEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean enable, Rect drawingRect, Rect viewRect, int leftOffset, int rightOffset) {
        if (nativeDirect == 0) {
            return;
        }
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enable, drawingRect, viewRect, leftOffset, rightOffset);
        }
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        if (nativeDirect == 0) {
            return false;
        }

        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean enable, Rect drawingRect, Rect viewRect, int topOffset, int bottomOffset) {
        if (nativeDirect == 0) {
            return;
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enable, drawingRect, viewRect, topOffset, bottomOffset);
        }
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
        if (nativeDirect == 0) {
            return false;
        }
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo info) {
        if (nativeDirect == 0) {
            return;
        }
        if (info == null) {
            return;
        }

        if (mHoverPointer != null && mToolTip != null &&
                (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                        && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                        && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                        && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5)) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(info.type));
        }
        Native_setSelectionType(nativeDirect, info.type);

        if (mSelectionChangeListener != null) {
            mSelectionChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        if (nativeDirect == 0) {
            return null;
        }
        SpenSettingSelectionInfo info = new SpenSettingSelectionInfo();
        info.type = Native_getSelectionType(nativeDirect);
        return info;
    }

    @Override
    public void setSelectionChangeListener(SpenSelectionChangeListener l) {
        if (nativeDirect == 0) {
            return;
        }
        mSelectionChangeListener = l;
    }

    @Override
    public void setHyperTextListener(SpenHyperTextListener l) {
        if (nativeDirect == 0) {
            return;
        }
        mHyperTextListener = l;
    }

    @Override
    public void setHyperTextViewEnabled(boolean enabled) {
        if (nativeDirect == 0) {
            return;
        }
        Native_setHyperTextViewEnabled(nativeDirect, enabled);
    }

    @Override
    public boolean isHyperTextViewEnabled() {
        if (nativeDirect == 0) {
            return false;
        }

        return Native_isHyperTextViewEnabled(nativeDirect);
    }

    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener l) {
        if (nativeDirect == 0) {
            return;
        }
        mPenDetachmentListener = l;

        if (mPenDetachmentListener != null && mContext != null && mDetachReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.samsung.pen.INSERT");
            intentFilter.addAction("com.samsung.pen.INSERT");
            mDetachReceiver = new DetachReceiver();
            mContext.registerReceiver(mDetachReceiver, intentFilter);
        }
    }

    @Override
    public void setZoomAnimationListener(SpenZoomAnimationListener l) {
        if (nativeDirect == 0) {
            return;
        }
        mZoomAnimationListener = l;
    }

    @Override
    public void setSetPageDocListener(SpenSetPageDocListener l) {
        mSpenSetPageDocListener = l;
    }

    @Override
    public void stopAnimation() {
        if (mAutoRecognizer != null && mIsMorphing) {
            mAutoRecognizer.stop();
        }
    }

    @Override
    public void setUnderline(boolean enable) {
        Log.d(TAG, "setUnderline " + enable);

        Native_setUnderline(nativeDirect, enable);
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int original) {
        if (objectList == null || objectList.size() == 0) {
            return null;
        }

        RectF boundRect = new RectF();
        for (SpenObjectBase curObj : objectList) {
            SpenEngineUtil.joinRect(boundRect, curObj.getDrawnRect());
        }

        return drawObjectList(objectList, (int) boundRect.width(), (int) boundRect.height(), original);
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int width, int height, int original) {
        if (objectList == null || objectList.size() == 0) {
            return null;
        }

        synchronized (mLock) {
            Bitmap bitmap = null;

            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                boolean captured = Native_drawObjectList(nativeDirect, bitmap, objectList);
                if (captured == false) {
                    bitmap.recycle();
                    return null;
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to create bitmap");
                SpenError.ThrowUncheckedException(2);
                return null;
            }

            return bitmap;
        }
    }

    /**
     * Connects the auto recognizer to native temporary drawing. Start and finish both commit the
     * page and clear the temporary stroke, and the morphing flag blocks new touch gestures in
     * between.
     */
    private class AutoRecognizerListener implements SpenAutoRecognizer.Listener {
        @Override
        public void onStartAnimation() {
            SpenHwuiInDirectView.this.update();
            Native_stopTemporaryStroke(nativeDirect);
            Native_setFloatingBitmapSize(nativeDirect, mBitmapWidth, mBitmapHeight);
            mIsMorphing = true;
            Native_setMorphing(nativeDirect, mIsMorphing);
        }

        @Override
        public void onUpdate(ArrayList<SpenObjectBase> list) {
            // Each frame draws the recognizer's objects fully opaque with nothing removed.
            Native_drawTemporaryObject(nativeDirect, list, new ArrayList<SpenObjectBase>(), 0xff);
        }

        @Override
        public void onFinish() {
            SpenHwuiInDirectView.this.update();
            Native_stopTemporaryStroke(nativeDirect);
            mIsMorphing = false;
            Native_setMorphing(nativeDirect, mIsMorphing);
        }

        @Override
        public boolean onRecognized(int recognizedObject) {
            if (mAutoReconitionListener != null) {
                mAutoReconitionListener.onRecognized(recognizedObject);
                return false;
            }
            return true;
        }
    }

    /**
     * Zoom animation steps go through setZoom, and on completion the geometry is recomputed before
     * the listener runs.
     */
    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
        public void onChangeScale(float dx, float dy, float scale) {
            setZoom(dx, dy, scale);
        }

        public void onCompleted() {
            deltaZoomSizeChanged();
            if (mZoomAnimationListener != null) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }
    }

    /**
     * Looks up a string by name in the SDK package. It returns null when resources are missing or
     * the name is unknown.
     */
    private String getResourceString(String name) {
        String result = null;
        if (mSdkResources != null) {
            int resId = mSdkResources.getIdentifier(name, "string", Spen.getSpenPackageName());
            if (resId == 0) {
                return null;
            }
            result = mSdkResources.getString(resId);
        }
        return result;
    }

    /**
     * Called when native code selects objects; it returns whether a control took over. An open
     * control blocks replacement when the count is 0 or it does not accept touch, and is otherwise
     * closed. Screen rectangles are built for each object, then a list control is made for several
     * objects or a type-specific control for one, subject to the control listener's approval.
     */
    private boolean onSelectObject(ArrayList<SpenObjectBase> objectList, int type, int objectCount, float x, float y, int opaque) {
        if (mControl != null) {
            if (objectCount == 0) {
                return false;
            }

            if (!mControl.isTouchEnabled()) {
                return false;
            }

            closeControl();
        }

        if (objectList == null) {
            Log.d(TAG, "onSelectObject ObjectList is nulll");
            return false;
        }

        if (objectList.size() == 0) {
            Log.d(TAG, "onSelectObject : selected list size is zero.");
            return false;
        }

        SpenObjectBase object = null;
        ArrayList<Rect> objRectList = new ArrayList<Rect>();
        ArrayList<SpenContextMenuItemInfo> menuList = new ArrayList<SpenContextMenuItemInfo>();
        ArrayList<Integer> regionHint = new ArrayList<Integer>();
        PointF point = new PointF(x, y);

        Rect boundaryRect = new Rect(0, 0, 0, 0);
        RectF rectTemp = new RectF();
        Rect rectInt = new Rect();

        Log.d(TAG, "onSelectObject : objectList.size() =" + objectList.size());

        for (int i = 0; i < objectList.size(); i++) {
            object = objectList.get(i);

            if (object == null) {
                Log.d(TAG, "onSelectObject : object is null.");
                return false;
            }

            rectInt = new Rect();
            // Each page rectangle is converted to screen coordinates with the current pan and
            // zoom, rounded, and added to the list and to the union.
            SpenEngineUtil.relativeCoordinate(rectTemp, object.getRect(), mDeltaX, mDeltaY, mRatio);
            rectTemp.round(rectInt);
            objRectList.add(rectInt);
            boundaryRect.union(rectInt);
        }

        Log.d(TAG, "onSelectObject : boundaryRect finished");

        // Default style hint. The control listener can replace it in onCreated before the control
        // reads it.
        regionHint.add(0);

        if (objectList.size() > 1) {
            if (mControlListener == null || mControlListener.onCreated(objectList, objRectList, menuList, regionHint, objectCount,
                    point)) {
                // The page selection is set only when nothing is selected yet. Selection errors
                // end with false.
                if (mPageDoc.getSelectedObjectCount() == 0) {
                    try {
                        mPageDoc.selectObject(objectList);
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "selectObject : object is not in current layer");
                        return false;
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "selectObject : pageDoc is not loaded");
                        return false;
                    }
                }
                SpenControlList control = new SpenControlList(mContext, mPageDoc);
                control.setStyle(regionHint.get(0));
                control.setContextMenu(menuList);
                control.setObject(objectList);
                setControl(control);
                return true;
            }
            // A rejecting listener still returns true for several objects, so the selection is
            // treated as handled.
            return true;
        }

        object = objectList.get(0);
        SpenControlBase control = null;

        if (mPageDoc.getSelectedObjectCount() == 0) {
            try {
                mPageDoc.selectObject(object);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "selectObject : object is not in current layer");
                return false;
            } catch (IllegalStateException e) {
                Log.e(TAG, "selectObject : pageDoc is not loaded");
                return false;
            }
        }

        switch (object.getType()) {
            case 8:
                Log.d(TAG, "TYPE_LINE");

                control = new SpenControlLine(mContext, mPageDoc);
                ((SpenControlLine) control).setObject((SpenObjectLine) object);
                break;
            case 1:
                Log.d(TAG, "TYPE_STROKE");
                control = new SpenControlStroke(mContext, mPageDoc);
                ((SpenControlStroke) control).setObject((SpenObjectStroke) object);
                break;
            case 3:
                Log.d(TAG, "TYPE_IMAGE");
                control = new SpenControlImage(mContext, mPageDoc);
                ((SpenControlImage) control).setObject((SpenObjectImage) object);
                break;
            case 2:
                Log.d(TAG, "TYPE_TEXT_BOX");

                // The text box is editable unless some tool type is assigned action 6 or
                // objectCount is 2. The soft keyboard is only allowed when objectCount is 0.
                boolean editable = (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) == 6 ||
                        getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 6 ||
                        getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) == 6 ||
                        getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) == 6 ||
                        objectCount == 2) ? false : true;

                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);
                control = new SpenControlTextBox(mContext, mPageDoc);
                ((SpenControlTextBox) control).setObject((SpenObjectTextBox) object);
                if (objectCount == 0 && editable) {
                    ((SpenControlTextBox) control).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlTextBox) control).setEditable(editable);
                break;
            case 4:
                Log.d(TAG, "TYPE_CONTAINER");
                control = new SpenControlContainer(mContext, mPageDoc);
                ((SpenControlContainer) control).setObject((SpenObjectContainer) object);
                break;
            case 7:
                Log.d(TAG, "TYPE_SHAPE");

                // A shape becomes editable only when finger, stylus or mouse is assigned action 7
                // and exactly one object is counted.
                boolean editable2 = (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) == 7 ||
                        getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 7 ||
                        getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) == 7) &&
                        objectCount == 1;

                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);
                control = new SpenControlShape(mContext, mPageDoc);
                ((SpenControlShape) control).setObject((SpenObjectShape) object);
                if (editable2) {
                    ((SpenControlShape) control).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlShape) control).setEditable(editable2);
                break;
            default:
                break;
        }

        if (mControlListener == null || mControlListener.onCreated(objectList, objRectList, menuList, regionHint, objectCount, point)) {
            if (control != null) {
                control.setStyle(regionHint.get(0));
                control.setContextMenu(menuList);
                control.setFocusable(true);
                control.requestFocus();
                // The focus listener sends a DPAD_RIGHT key down to the control whenever the
                // control gains focus.
                control.setNextFocusDownId(240784);
                control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            if (mControl != null) {
                                mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                            }
                        }
                    }
                });
                setControl(control);
                return true;
            }
            // A type with no matching control returns false even when the listener approves.
            return false;
        }

        return true;
    }

    /**
     * Called with a native runtime handle. Text boxes are passed on directly; shapes are wrapped
     * in a new text box carrying their text, spans and paragraphs, since the listener takes a text
     * box.
     */
    private void onHyperText(String str, int type, int handle) {
        if (mHyperTextListener == null || mPageDoc == null) {
            return;
        }
        SpenObjectBase object = mPageDoc.getObjectByRuntimeHandle(handle);
        if (object.getType() == 2) {
            mHyperTextListener.onSelected(str, type, (SpenObjectTextBox) object);
        } else if (object.getType() == 7) {
            SpenObjectTextBox text = new SpenObjectTextBox(false);
            text.setText(((SpenObjectShape) object).getText());
            text.setTextSpan(((SpenObjectShape) object).getTextSpan());
            text.setTextParagraph(((SpenObjectShape) object).getTextParagraph());
            mHyperTextListener.onSelected(str, type, text);
        }
    }

    /**
     * Replaces any visible remover toast with one showing the SDK string. It needs mContext, so it
     * must not run after close.
     */
    private void onShowRemoverMessage() {
        Log.d(TAG, "onShowRemoverMessage");

        mRemoverToastMessage.cancel();
        mRemoverToastMessage = Toast.makeText(mContext, getResourceString("pen_string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT);
        mRemoverToastMessage.show();
    }

    /**
     * Dismisses a shown preview, restarts dwell timing and clears the more-icon flag.
     */
    private void resetVariableForHoverHyperText() {
        if (mHoverSpan != null) {
            SpenEngineUtil.dismissHermes(mContext);
            mHoverSpan = null;
        }
        mHoverEnterTime = -1;
        if (mHoverPointer != null) {
            mHoverPointer.setSpenIconMore(false);
        }
    }

    /**
     * Finds the hyper-text span of type 3 under a hover move on a text box and shows its text
     * after a 300 ms dwell. The first qualifying move records the time and returns true; a later
     * move past the interval calls showHermes. Hovering the same span again shows nothing new, and
     * any failed step resets the state.
     */
    private boolean onHoverHyperText(MotionEvent event) {
        if (event == null || nativeDirect == 0) {
            return false;
        }
        if (mPageDoc == null || !mPageDoc.isValid()) {
            return false;
        }
        if (mHoverPointer == null || mParentLayout == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_EXIT) {
            resetVariableForHoverHyperText();
            return false;
        }
        if (!SpenEngineUtil.isLinkPreviewEnabled(mContext, event.getToolType(0))) {
            return false;
        }
        if (action == MotionEvent.ACTION_HOVER_MOVE) {
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            // The point is converted from page-area to page coordinates through a rectangle whose
            // corner is the point.
            RectF r = new RectF(0f, 0f, event.getX(), event.getY());
            SpenEngineUtil.absoluteCoordinate(r, r, mDeltaX, mDeltaY, mRatio);
            PointF point = new PointF(r.right, r.bottom);
            SpenObjectBase target = null;
            SpenPageDoc pageDoc = mPageDoc;
            if (pageDoc != null) {
                target = pageDoc.findTopObjectAtPosition(2, point.x, point.y);
            }
            if (target == null || !target.isSelectable() || target.isVisible() == false) {
                resetVariableForHoverHyperText();
                return false;
            }
            if (mControl != null && mControl instanceof SpenTextBoxInterface && mControl.getObjectBase().equals(target)) {
                if (((SpenTextBoxInterface) mControl).isEditable()) {
                    resetVariableForHoverHyperText();
                    return false;
                }
            }
            if (((SpenObjectTextBox) target).getText() == null) {
                resetVariableForHoverHyperText();
                return false;
            }
            int targetSize = ((SpenObjectTextBox) target).getText().length();
            if (targetSize <= 0) {
                resetVariableForHoverHyperText();
                return false;
            }
            point = new PointF(point.x, point.y);
            float rotateDegree = ((SpenObjectTextBox) target).getRotation();
            RectF drawnRect = ((SpenObjectTextBox) target).getDrawnRect();
            RectF rectF = ((SpenObjectTextBox) target).getRect();
            // For a rotated box the point is rotated by 360 minus the angle around the drawn
            // centre, which undoes the rotation. It is then made relative to the box origin so it
            // matches the text measurer's rectangles.
            if (rotateDegree != 0.0) {
                double radian = (360.0f - rotateDegree) / 180.0 * Math.PI;
                double cos = Math.cos(radian);
                double sin = Math.sin(radian);
                double ex = point.x - drawnRect.centerX();
                double ey = point.y - drawnRect.centerY();
                point.x = (float) (cos * ex - sin * ey) + drawnRect.centerX();
                point.y = (float) (sin * ex + cos * ey) + drawnRect.centerY();
            }
            point.offset(-rectF.left, -rectF.top);
            int findIndex = -1;
            if (mTextMeasure == null) {
                mTextMeasure = new SpenTextMeasure();
            }
            mTextMeasure.setObjectText((SpenObjectTextBox) target);
            for (int cursor = 0; cursor < targetSize; cursor++) {
                RectF cursorRect = mTextMeasure.getTextRect(cursor);
                if (cursorRect != null && cursorRect.contains(point.x, point.y)) {
                    findIndex = cursor;
                    break;
                }
            }
            if (findIndex < 0 || findIndex >= targetSize) {
                resetVariableForHoverHyperText();
                return false;
            }
            ArrayList<SpenTextSpanBase> spanList = ((SpenObjectTextBox) target).findTextSpan(findIndex, findIndex);
            if (spanList == null) {
                resetVariableForHoverHyperText();
                return false;
            }
            SpenTextSpanBase tempSpanBase = null;
            SpenHyperTextSpan span = null;
            for (int j = 0; j < spanList.size(); j++) {
                tempSpanBase = spanList.get(j);
                if (tempSpanBase != null && tempSpanBase instanceof SpenHyperTextSpan) {
                    span = (SpenHyperTextSpan) tempSpanBase;
                    if (3 == span.getHyperTextType()) {
                        break;
                    }
                }
                span = null;
            }
            if (span == null) {
                resetVariableForHoverHyperText();
                return false;
            }
            // The span range is clamped to the text. A span ending past the text keeps the text
            // length as its end.
            int startIndex = 0;
            int endIndex = targetSize;
            if (span.getStart() > startIndex) {
                startIndex = span.getStart();
            }
            if (span.getEnd() <= targetSize) {
                endIndex = span.getEnd();
            }
            String str = ((SpenObjectTextBox) target).getText().substring(startIndex, endIndex);
            if (str == null || str.length() <= 0) {
                resetVariableForHoverHyperText();
                return false;
            }
            if (mHoverSpan != null && startIndex == mHoverSpan.getStart() && endIndex == mHoverSpan.getEnd()) {
                return false;
            }
            if (mHoverEnterTime > 0) {
                if (System.currentTimeMillis() - mHoverEnterTime > HOVER_INTERVAL) {
                    if (mHoverSpan != null) {
                        SpenEngineUtil.dismissHermes(mContext);
                    }
                    mHoverEnterTime = -1;
                    mHoverSpan = span;
                    RectF cursorRect = mTextMeasure.getTextRect(findIndex);
                    if (cursorRect == null) {
                        resetVariableForHoverHyperText();
                        return false;
                    }
                    // The character rectangle is mapped back to screen: box offset, page-to-view
                    // conversion, screen start offset, re-applied rotation, then window position.
                    cursorRect.offset(rectF.left, rectF.top);
                    SpenEngineUtil.relativeCoordinate(cursorRect, cursorRect, mDeltaX, mDeltaY, mRatio);
                    SpenEngineUtil.relativeCoordinate(rectF, rectF, mDeltaX, mDeltaY, mRatio);
                    cursorRect.offset(mScreenStartX, mScreenStartY);
                    rectF.offset(mScreenStartX, mScreenStartY);
                    if (rotateDegree != 0.0) {
                        Matrix matrix = new Matrix();
                        matrix.reset();
                        matrix.setRotate(rotateDegree, rectF.centerX(), rectF.centerY());
                        matrix.mapRect(cursorRect);
                    }
                    Rect viewRect = new Rect();
                    mView.getGlobalVisibleRect(viewRect);
                    cursorRect.offset(viewRect.left, viewRect.top);
                    RectF screenRect = new RectF(0f, 0f, mDisplayInfo.width, mDisplayInfo.height);
                    if (mScreenOrientation == 0 ||
                            mScreenOrientation == 8) {
                        screenRect = new RectF(0f, 0f, mDisplayInfo.height, mDisplayInfo.width);
                    }
                    // The rectangle is clipped to the display and narrowed to one pixel at the raw
                    // hover x, so the popup anchors at the pointer.
                    cursorRect.intersect(screenRect);
                    cursorRect.left = (int) event.getRawX();
                    cursorRect.right = cursorRect.left + 1;
                    Rect displayRect = new Rect((int) cursorRect.left, (int) cursorRect.top, (int) cursorRect.right, (int) cursorRect.bottom);
                    SpenEngineUtil.showHermes(mContext, str, displayRect);
                }
            } else {
                mHoverEnterTime = System.currentTimeMillis();
                if (mHoverPointer != null) {
                    mHoverPointer.setSpenIconMore(true);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * After undo or redo, refits the control when its first object is still in the page; otherwise
     * it closes the control.
     */
    private void fitControlToObject() {
        if (mControl != null) {
            if (mPageDoc.isObjectContained(mControl.getObjectList().get(0))) {
                mControl.fit();
                mControl.invalidate();
            } else {
                closeControl();
            }
        }
    }

    private SpenHapticSound mSpenHapticSound;

    /**
     * Skips the native call when both lists are null or both are empty. A null list paired with an
     * empty list still reaches native code.
     */
    private void drawTemporaryObject(ArrayList<SpenObjectBase> addObjectList, ArrayList<SpenObjectBase> removeObjectList,
                                     int alpha) {
        if (addObjectList == null && removeObjectList == null) {
            return;
        }
        if ((addObjectList != null && addObjectList.size() == 0) &&
                (removeObjectList != null && removeObjectList.size() == 0)) {
            return;
        }
        Native_drawTemporaryObject(nativeDirect, addObjectList, removeObjectList, alpha);
    }

    /**
     * Called when native page loading finishes, and passes the current page to the listener.
     */
    private void onPageDocCompleted(int requestId) {
        Log.d(TAG, "onPageDocCompleted");
        if (mSpenSetPageDocListener != null) {
            mSpenSetPageDocListener.onCompleted(mPageDoc);
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. It returns null for an application
     * context or a chain without an activity.
     */
    private Activity getActivity() {
        for (Context context = mContext; context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof Activity) {
                Log.d(TAG, "getActivity - Activity found");
                return (Activity) context;
            }
        }
        Log.d(TAG, "getActivity - Activity NOT found");
        return null;
    }

    /**
     * Fades morphing frames: alpha goes 200, 150, 100, 50 and then stays at 50. Finishing commits
     * the page, clears the temporary stroke and resets alpha for the next run.
     */
    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {
        private int mAlpha = 200;
        private final int DECREASE_TRANSPARENCY = 50;

        @Override
        public void onUpdate(ArrayList<SpenObjectBase> addObject, ArrayList<SpenObjectBase> removeObject) {
            drawTemporaryObject(addObject, removeObject, mAlpha);
            mAlpha -= DECREASE_TRANSPARENCY;

            if (mAlpha < DECREASE_TRANSPARENCY) {
                mAlpha = DECREASE_TRANSPARENCY;
            }
        }

        @Override
        public void onFinish() {
            SpenHwuiInDirectView.this.update();
            Native_stopTemporaryStroke(nativeDirect);
            mAlpha = 200;
        }
    }

    private class OnGestureListener implements GestureDetector.OnGestureListener {
        public boolean onDown(MotionEvent event) {
            return false;
        }

        /**
         * A long press reaches the listener and native code only while touch is active and the
         * gesture path is no longer than mMinStrokeLength. A drawn stroke therefore never becomes
         * a long press.
         */
        public void onLongPress(MotionEvent event) {
            if (nativeDirect == 0) {
                return;
            }
            if (mIsSkipTouch)
                return;
            if (mView == null)
                return;

            mTouchMeasure.setPath(mTouchPath, false);
            float length = mTouchMeasure.getLength();
            if (length > mMinStrokeLength) {
                return;
            }

            if (mLongPressListener != null) {
                mLongPressListener.onLongPressed(event);
            }

            Native_onLongPress(nativeDirect, event, event.getToolType(0));
            mView.invalidate();
        }

        /**
         * Only gestures that start with a tool type mapped to action 1 fling through the
         * smart-scale detector.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 != null && getToolTypeAction(e1.getToolType(0)) == 1) {
                if (mSmartScaleGestureDetector != null) {
                    mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
                    return true;
                }
            }

            return false;
        }

        public void onShowPress(MotionEvent event) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /**
         * Forwards taps to native code but returns false, so tap detection continues.
         */
        public boolean onSingleTapUp(MotionEvent event) {
            if (nativeDirect == 0) {
                return false;
            }

            Native_onSingleTapUp(nativeDirect, event, event.getToolType(0));
            return false;
        }
    }

    private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        /**
         * With double tap and zoom enabled, a tool type mapped to action 1 with no control open
         * animates between fit-width and 1.5 times fit-width. For example, a 720-wide page on a
         * 1080 view: at fit width the zoomed width equals 1080, so the target is 2.25; otherwise
         * it is 1.5.
         */
        public boolean onDoubleTap(MotionEvent event) {
            if (!isZoomable()) {
                return false;
            }

            if (mIsDoubleTap) {
                if (getToolTypeAction(event.getToolType(0)) == 1 && mControl == null) {
                    Log.d(TAG, "one finger double tab");
                    float ratio = 0;
                    if (mRatioBitmapWidth == mScreenWidth)
                        ratio = (mScreenWidth * 1.5f) / mBitmapWidth;
                    else
                        ratio = mScreenWidth / (float) mBitmapWidth;
                    if (mSpenZoomAnimation != null) {
                        mSpenZoomAnimation.startAnimation(event.getX(), event.getY(), mRatio, ratio);
                    }
                }
            }
            return false;
        }

        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }
    }

    /**
     * Relays text control events to the text, scroll and shape listeners. Settings changes made
     * inside the control are reported with code 0.
     */
    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {

        public void onSettingTextInfoChanged(SpenSettingTextInfo info) {
            SpenTextChangeListener l = mTextChangeListener;
            if (l != null) {
                l.onChanged(info, 0);
            }
        }

        public boolean onSelectionChanged(int start, int end) {
            SpenTextChangeListener l = mTextChangeListener;
            if (l != null) {
                return l.onSelectionChanged(start, end);
            } else {
                // With no text listener the selection change is accepted.
                return true;
            }
        }

        @Override
        public void onMoreButtonDown(SpenObjectShape object) {
            if (object.getType() == 2) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) object);
                }
            } else if (object.getType() == 7) {
                if (mShapeChangeListener != null) {
                    mShapeChangeListener.onTextMoreButtonDown(object);
                }
            }
        }

        public void onFocusChanged(boolean focused) {
            if (mTextChangeListener != null) {
                mTextChangeListener.onFocusChanged(focused);
            }
        }

        public void onUpdateCursorRect(RectF rect) {
            if (mTextScrollListener != null) {
                mTextScrollListener.onUpdateCursorRect(rect);
            }
        }

    }

    private class BaseControlListener implements SpenControlBase.ActionListener {

        /**
         * Runs when a control closes. It removes the view, clears the page selection, drops
         * mControl, tells the listener, and redraws only when the page has objects.
         */
        public void onClosed(ArrayList<SpenObjectBase> objectList) {
            Log.d(TAG, "BaseControlListener onClosed");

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

            if (mPageDoc != null && mPageDoc.isValid() && mPageDoc.getObjectCount(true) > 0) {
                update();
            }
        }

        /**
         * Ignored once there is no control or native engine. Otherwise the listener hears of the
         * change before the page is redrawn.
         */
        public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {
            Log.d(TAG, "onObjectChanged");

            if (nativeDirect == 0) {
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

        /**
         * Shows or hides the control's object while it is edited. Erase requests go to native code
         * at once; others are delayed 20 ms, and the opposite pending runnable is removed so the
         * last request wins.
         */
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean isVisible, boolean isErase) {
            Log.d(TAG, "onVisibleUpdated : visible = " + (isVisible ? "true" : "false") + ", drawImmediately = " + (isErase ? "true" : "false"));

            if (objectList == null) {
                Log.d(TAG, "onVisibleUpdated : objectList is null.");
                return;
            }
            if ((objectList.size() == 0) || (objectList.get(0) == null)) {
                Log.d(TAG, "onVisibleUpdated : the size of list is zero.");
                return;
            }


            if (!isVisible) {
                if (mTextVisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                }
                if (isErase) {
                    Log.d(TAG, "onVisibleUpdated : handle = " +
                            mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeDirect, mControl.getObjectBase().getRuntimeHandle(), false, false);
                } else {
                    if (mTextInvisibleUpdateRunnable == null) {
                        mTextInvisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), false);
                    } else {
                        mTextInvisibleUpdateRunnable.setPageDoc(mPageDoc);
                        mTextInvisibleUpdateRunnable.setObject(objectList.get(0));
                    }
                    mTextUpdateHandler.postDelayed(mTextInvisibleUpdateRunnable, 20);
                }
            } else if (isVisible) {
                if (mTextInvisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
                }

                if (isErase) {
                    Log.d(TAG, "onVisibleUpdated : handle = " +
                            mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeDirect, mControl.getObjectBase().getRuntimeHandle(), true, true);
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

        public void onRectChanged(RectF rect, SpenObjectBase object) {
            if (mControlListener != null) {
                mControlListener.onRectChanged(rect, object);
            }
        }

        public void onRotationChanged(float rotation, SpenObjectBase object) {
            if (mControlListener != null) {
                mControlListener.onRotationChanged(rotation, object);
            }
        }

        public void onMenuSelected(ArrayList<SpenObjectBase> objectList, int menuId) {
            if (mControlListener != null) {
                mControlListener.onMenuSelected(objectList, menuId);
            }
        }

        /**
         * Gives the control the covered page area in view coordinates plus the current pan and
         * zoom, which it needs to place itself.
         */
        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo coord) {
            coord.frameRect.set(mScreenStartX, mScreenStartY, mScreenStartX + mRtoBmpItstScrWidth, mScreenStartY + mRtoBmpItstScrHeight);
            coord.pan = getPan();
            coord.zoomRatio = getZoomRatio();
        }

        public int onRequestPixel(int x, int y) {
            return 0;
        }

        public Bitmap onRequestBackground() {
            return null;
        }

        /**
         * Scrolls by the control's request relative to the current native pan. Pen mode is on for
         * an editable text box, or when the zoom is exactly 1.0.
         */
        public void onRequestScroll(float dx, float dy) {

            if (nativeDirect == 0) {
                return;
            }

            PointF point = new PointF();
            Native_getPan(nativeDirect, point);
            point.x += dx;
            point.y += dy;

            if (isEditableTextBox()) {
                Native_setPan(nativeDirect, point.x, point.y, true);
            } else {
                Native_setPan(nativeDirect, point.x, point.y, mRatio == 1.0f);
            }
        }

        public Drawable onRequestHoveringImage() {
            if (mHoverPointer == null) {
                return null;
            }

            return mHoverPointer.getPointerDrawable();
        }

    }

    /**
     * Delayed visibility update for one object. The direction is fixed at creation, while the page
     * and object can be replaced before each post.
     */
    private class UpdateRunnable implements Runnable {
        private final boolean isVisible;
        private SpenPageDoc mPageDoc;

        private SpenObjectBase mSobject;

        UpdateRunnable(SpenPageDoc pageDoc, SpenObjectBase object, boolean visible) {
            mPageDoc = pageDoc;
            mSobject = object;
            isVisible = visible;
        }

        public void setPageDoc(SpenPageDoc pageDoc) {
            mPageDoc = pageDoc;
        }

        public void setObject(SpenObjectBase object) {
            mSobject = object;
        }

        @Override
        public void run() {
            // Checks again at run time, because the page may have closed during the 20 ms delay.
            if (mPageDoc == null || !mPageDoc.isValid() || mSobject == null) {
                Log.d(TAG, "onVisibleUpdated : UpdateRunnable.. invalid state");
                return;
            }

            Log.d(TAG, "onVisibleUpdated : UpdateRunnable.. isVisible = " + (isVisible ? "true" : "false"));
            if (isVisible) {
                Native_inVisibleUpdate(nativeDirect, mSobject.getRuntimeHandle(), true, true);
            } else {
                Native_inVisibleUpdate(nativeDirect, mSobject.getRuntimeHandle(), false, false);
            }
        }
    }

    /**
     * Native entry points. Every call except Native_init and Native_isSupported takes the engine
     * handle as its first argument, so none of them may run once nativeDirect is 0.
     */
    private static native long Native_init();

    private static native boolean Native_construct(long nativeDirect, Context context, SpenHwuiInDirectView inDirect, RectF canvasBox, SpenHwuiHandler spenHwuiHandler);

    private static native boolean Native_setResolution(long nativeDirect, int width, int height);

    private static native void Native_setDensity(long nativeDirect, float density);

    private static native boolean Native_isSupported();

    private static native ArrayList<Object> Native_command(long nativeDirect, int id, ArrayList<Object> values, int flags);

    private static native void Native_progressUiThread(long nativeDirect);

    private static native boolean Native_update(long nativeDirect);

    private static native boolean Native_updateHistory(long nativeDirect);

    private static native void Native_setScreenSize(long nativeDirect, int width, int height);

    private static native boolean Native_setPenStyle(long nativeDirect, String penStyle);

    private static native void Native_setPenColor(long nativeDirect, int penColor);

    private static native void Native_setPenSize(long nativeDirect, float penSize);

    private static native String Native_getPenStyle(long nativeDirect);

    private static native int Native_getPenColor(long nativeDirect);

    private static native float Native_getPenSize(long nativeDirect);

    private static native void Native_enablePenCurve(long nativeDirect, boolean enablePenCurve);

    private static native boolean Native_isPenCurve(long nativeDirect);

    private static native void Native_setAdvancedSetting(long nativeDirect, String advancedSetting);

    private static native String Native_getAdvancedSetting(long nativeDirect);

    private static native int Native_getEraserType(long nativeDirect);

    private static native boolean Native_setEraserSize(long nativeDirect, float eraserSize);

    private static native float Native_getEraserSize(long nativeDirect);

    private static native void Native_setRemoverType(long nativeDirect, int type);

    private static native int Native_getRemoverType(long nativeDirect);

    private static native void Native_setRemoverSize(long nativeDirect, float size);

    private static native float Native_getRemoverSize(long nativeDirect);

    private static native void Native_setSelectionType(long nativeDirect, int selectionType);

    private static native int Native_getSelectionType(long nativeDirect);

    private static native void Native_setZoom(long nativeDirect, float delatX, float deltaY, float ratio);

    private static native void Native_setPan(long nativeDirect, float deltaX, float deltaY, boolean isPenMode);

    private static native float Native_getZoomRatio(long nativeDirect);

    private static native void Native_getPan(long nativeDirect, PointF point);

    private static native boolean Native_setMaxZoomRatio(long nativeDirect, float maxRatio);

    private static native float Native_getMaxZoomRatio(long nativeDirect);

    private static native boolean Native_setMinZoomRatio(long nativeDirect, float minRatio);

    private static native float Native_getMinZoomRatio(long nativeDirect);

    private static native boolean Native_setPageDoc(long nativeDirect, SpenPageDoc document, boolean boolClearHistory);

    private static native boolean Native_setToolTypeAction(long nativeDirect, int toolType, int toolTypeAction);

    private static native int Native_getToolTypeAction(long nativeDirect, int toolType);

    private static native void Native_stopTouch(long nativeDirect, boolean ignoreconUp);

    private static native boolean Native_onTouch(long nativeDirect, MotionEvent event, int eventType);

    private static native void Native_setBackgoundColor(long nativeDirect, int color);

    private static native void Native_stopTemporaryStroke(long nativeDirect);

    private static native void Native_startAnimation(long nativeDirect, int type);

    private static native boolean Native_isWorkingAnimation(long nativeDirect);

    private static native void Native_setAnimationType(long nativeDirect, int animationType);

    private static native boolean Native_onHover(long nativeDirect, MotionEvent event, int eventType);

    private static native boolean Native_isZoomable(long nativeDirect);

    private static native void Native_enableZoom(long nativeDirect, boolean zoomEnable);

    private static native boolean Native_captureCurrentView(long nativeDirect, Bitmap bitmap, boolean captureAll);

    private static native void Native_onTrimMemory(long nativeDirect);

    private static native void Native_onResume(long nativeDirect);

    private static native boolean Native_transmitMotionEvent(long nativeDirect, SpenPenEvent motionEvent);

    private static native boolean Native_drawObjectList(long nativeDirect, Bitmap bitmap, ArrayList<SpenObjectBase> objectList);

    private static native boolean Native_onSingleTapUp(long nativeDirect, MotionEvent event, int eventType);

    private static native boolean Native_onLongPress(long nativeDirect, MotionEvent event, int eventType);

    private static native boolean Native_updateUndo(long nativeDirect, SpenPageDoc.HistoryUpdateInfo[] updateInfoArray, int undoCount);

    private static native boolean Native_updateRedo(long nativeDirect, SpenPageDoc.HistoryUpdateInfo[] updateInfoArray, int redoCount);

    private static native long Native_createHwuiFunctor(long nativeDirect);

    private static native void Native_finalizeOnHwuiThread(long nativeDirect, long nativeHwuiFunctor);

    private static native void Native_drawTemporaryObject(long nativeDirect, ArrayList<SpenObjectBase> addObjectList, ArrayList<SpenObjectBase>
            removeObjectList, int alpha);

    private static native void Native_getTemporaryStroke(long nativeDirect, ArrayList<SpenObjectStroke> strokeList);

    private static native void Native_setFloatingBitmapSize(long nativeDirect, int floatingBitmapWidth, int floatingBitmapHeight);

    private static native void Native_setUnderline(long nativeDirect, boolean isDraw);

    private static native boolean Native_capturePage(long nativeDirect, Bitmap bitmap, int bgColor);

    private static native void Native_setHyperTextViewEnabled(long nativeDirect, boolean enable);

    private static native boolean Native_isHyperTextViewEnabled(long nativeDirect);

    private static native boolean Native_saveScreenshotForAnimation(long nativeDirect, boolean isNewScreenshot);

    private static native void Native_onPageAnimationStop(long nativeDirect);

    private static native boolean Native_isClearedFloatingLayer(long nativeDirect);

    private static native void Native_setMorphing(long nativeDirect, boolean enable);

    private static native void Native_inVisibleUpdate(long nativeDirect, int objHandle, boolean isVisibleObj, boolean drawImmediately);

    private static native void Native_getBackgroundBitmap(long nativeDirect, Bitmap backgroundBitmap);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_COMPLETE && nativeDirect != 0) {
            Log.d(TAG, "onTrimMemory. Force to clear gl resourced");
            Native_onTrimMemory(nativeDirect);
            mIsMemoryTrimed = true;
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == mActivity && mIsMemoryTrimed && nativeDirect != 0) {
            Log.d(TAG, "onResume. Restore GL resources");
            Native_onResume(nativeDirect);
            mIsMemoryTrimed = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void setBackgroundColor(int color) {
        if (nativeDirect == 0) {
            return;
        }

        synchronized (mLock) {
            Native_setBackgoundColor(nativeDirect, color);
        }
    }

    /**
     * Called by native code when a page animation ends; the work is posted to the view's thread.
     * The handle is checked again inside the runnable, because close may have finalized the engine
     * before it runs.
     */
    private void onPageAnimationEnd() {
        if (nativeDirect == 0)
            return;

        if (mView != null) {

            mView.post(new Runnable() {
                @Override
                public void run() {

                    if (nativeDirect == 0) {
                        Log.w(TAG, "in animation mUpdateHandler.post() nativeDirect == 0");
                        return;
                    }

                    if (mPageEffectListener != null)
                        mPageEffectListener.onFinish();
                    Native_onPageAnimationStop(nativeDirect);
                    SpenHwuiInDirectView.this.onUpdateCanvas(null, false);

                    Log.i(TAG, "animation onFinish page turn call");
                }
            });
        }
    }

    @Override
    public ArrayList<SpenObjectBase> findObjectInRect(int objectTypeFlag, RectF rect, boolean isObjectAllContain) {
        if (mPageDoc == null)
            return null;

        Log.d(TAG, "findObjectInRect " + rect.toString());

        float invZoomRatio = 1.0f / getZoomRatio();
        PointF pan = getPan();
        PointF startPosition = getFrameStartPosition();

        if (pan != null && startPosition != null) {
            Matrix m = new Matrix();
            m.setScale(invZoomRatio, invZoomRatio);
            m.postTranslate(pan.x, pan.y);
            m.preTranslate((-startPosition.x), (-startPosition.y));
            m.mapRect(rect);
        }

        return mPageDoc.findObjectInRect(objectTypeFlag, rect, isObjectAllContain);
    }

    /**
     * Posts the native UI-thread work to the looper of the calling thread.
     */
    public void invokeUiThread() {
        Log.d(TAG, "InvokeUiThread");

        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                if (nativeDirect != 0)
                    Native_progressUiThread(nativeDirect);
            }
        });
    }

    /**
     * Forwards the penInsert extra, false when absent, to the detachment listener.
     */
    private class DetachReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            boolean penInsert = intent.getBooleanExtra("penInsert", false);

            Log.d(TAG, "intent=" + intent.getAction() + " penInsert=" + penInsert);

            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(penInsert);
            }
        }

    }

    @Override
    public void semSetPointerIcon(int action, PointerIcon pointerIcon) {
        if (mScroll != null) {
            try { View.class.getMethod("semSetPointerIcon", int.class, PointerIcon.class).invoke(mScroll, action, pointerIcon); } catch (ReflectiveOperationException e) { }
        }
    }
}
