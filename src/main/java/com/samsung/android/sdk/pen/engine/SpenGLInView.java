/*
 * Connects an Android view to a native canvas engine that draws page documents onto a GL surface.
 * The constructor gets a native handle. Nearly every method then sends settings, touch, hover,
 * zoom, pan, replay and capture requests to static native functions keyed by that handle, and
 * returns early once close() has set it back to 0. The class keeps a Java copy of the view
 * geometry: pan deltas, zoom ratio, screen start offsets and page size. deltaZoomSizeChanged and
 * updateNotepad push that copy to the scroll bar, gesture detectors, haptics, note pad, page-drag
 * handler and object controls. Handlers such as onZoom, onSelectObject and onUpdateCanvas turn
 * engine state into controls and listener calls.
 */
package com.samsung.android.sdk.pen.engine;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Trace;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.PointerIcon;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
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
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import com.samsung.android.spen.libwrapper.CscFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class SpenGLInView implements SpenInViewInterface {
    /**
     * Equals the OR of the background colour, background image and all-foreground flags: 268435456
     * + 16777216 + 273 = 285212945. capturePage sends it when the caller asks for target 0.
     */
    public static final int CAPTURE_ALL = 285212945;
    public static final int CAPTURE_BACKGROUND_COLOR = 268435456;
    public static final int CAPTURE_BACKGROUND_IMAGE = 16777216;
    /**
     * Combines the image, text box and stroke flags below: 256 + 16 + 1 = 273.
     */
    public static final int CAPTURE_FOREGROUND_ALL = 273;
    public static final int CAPTURE_IMAGE = 256;
    public static final int CAPTURE_NONE = 0;
    public static final int CAPTURE_STROKE = 1;
    public static final int CAPTURE_TEXTBOX = 16;
    /**
     * Codes passed as the cmd argument of Native_command. Several call sites pass the literal
     * numbers, so search for both the names and the values when tracing a command.
     */
    private static final int NATIVE_COMMAND_CAPTUREONBG = 14;
    private static final int NATIVE_COMMAND_CAPTUREPAGE = 9;
    private static final int NATIVE_COMMAND_CAPTUREPAGE_TRANSPARENT = 6;
    private static final int NATIVE_COMMAND_CAPTUREPAGE_WITH_BLANK_COLOR = 11;
    private static final int NATIVE_COMMAND_CROP = 2;
    private static final int NATIVE_COMMAND_CROP_RECT = 13;
    private static final int NATIVE_COMMAND_PENBUTTON_SELECTION_ENABLE = 5;
    private static final int NATIVE_COMMAND_SET_DRAG_SHADOW = 12;
    private static final int NATIVE_COMMAND_SET_LOCALE = 8;
    private static final int NATIVE_COMMAND_STRETCH = 1;
    private static final int NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO = 3;
    private static final int NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO_2 = 10;
    /**
     * Direction values. setPageDoc(pageDoc, direction, effect, top) passes these to
     * Native_startAnimation, and the page-drag code logs 0 as left, 1 as right and 2 as none.
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    /**
     * Effect values that setPageDoc(pageDoc, direction, effect, top) hands to
     * Native_setAnimationType before it takes the first screenshot.
     */
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;
    private static final float RECOGNITION_CONNECTION_TRESHOLD = 70.0f;
    public static final int RECOGNITION_FAILURE_ACTION_REMAIN_STROKE = 1;
    public static final int RECOGNITION_FAILURE_ACTION_REMOVE_STROKE = 0;
    /**
     * Values reported by getReplayState. Code here checks only for non-zero before it stops a
     * replay, and updateScreen refuses to redraw while the state is non-zero.
     */
    public static final int REPLAY_STATE_PAUSED = 2;
    public static final int REPLAY_STATE_PLAYING = 1;
    public static final int REPLAY_STATE_STOPPED = 0;
    /**
     * Extra-data key on the stroke frame container, which the code writes as a literal. Value 1
     * marks a frame just taken and not yet appended to the page. Value 2 marks a frame already on
     * the page.
     */
    private static final String STROKE_FRAME_KEY = "STROKE_FRAME";
    private static final int STROKE_FRAME_RETAKE = 2;
    private static final int STROKE_FRAME_TAKE = 1;
    private static final String TAG = "SpenGLInView";
    /**
     * True only on builds whose Build.TYPE is "eng". It gates printTrace, so the per-event trace
     * sections are recorded on those builds alone.
     */
    private static final boolean DBG = "eng".equals(Build.TYPE);
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    /**
     * Step sizes for mouse-wheel input. onGenericMotionEvent uses the same values as literals: 5
     * page units of pan, or 0.05 of zoom ratio, per wheel notch.
     */
    private final float PAN_SCROLL_STEP = 5.0f;
    private final float ZOOM_RATIO_STEP = 0.05f;
    /**
     * The same 600 ms appears twice as a literal: as the extra staleness margin in onTouchEvent
     * and as the shape recognition delay in onTouchRecognition.
     */
    private final int RECOGNITION_TOUCH_UP_INTERVAL_MS = 600;
    private ContextMenu mContextMenu = null;
    private Context mContext = null;
    private SpenGLImageAnimation mImageAnimation = null;
    private Resources mSdkResources = null;
    /**
     * Handle to the native canvas. 0 means construction failed or close() already ran, and almost
     * every method checks this first so calls after close do nothing.
     */
    private long nativeCanvas = 0;
    /**
     * Page size in page pixels. createBitmap sets it from the page document, and a completed page
     * drag sets it again.
     */
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    /**
     * View size recorded by onLayout. The page is centred in it, and the capture, drag and
     * geometry code read it.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenOrientation = 0;
    /**
     * Offset of the drawn page inside the view. The page is centred when it is smaller than the
     * view. The note pad callbacks move the Y offset while the pad is open.
     */
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    /**
     * Page size after zoom and stretch, in screen pixels. It may be larger than the view.
     */
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    /**
     * Scaled page size clipped to the view size: the area of the screen actually covered by the
     * page.
     */
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    /**
     * Last value reported to the background colour listener. Every path compares against it, so
     * the listener is told only when the opaque-background state flips.
     */
    private boolean mMagicPenEnabled = true;
    /**
     * Button state from the previous hover event. onHoverEvent swaps the pointer icon only when
     * the state changes.
     */
    private int mPrevHoverButtonState = 0;
    /**
     * Both handlers hold the view through a WeakReference, so a queued message does not keep a
     * closed view reachable.
     */
    private Handler mSetPageDocHandler = new SetPageDocHandler(this);
    private Handler mUpdateHandler = new UpdateHandler(this);
    private SpenZoomAnimation mSpenZoomAnimation = null;
    /**
     * Runs the delayed visibility updates posted by BaseControlListener.onVisibleUpdated.
     */
    private final Handler mTextUpdateHandler = new Handler();
    /**
     * Path of the current stroke or eraser gesture, collected by onTouchLongPressSkip and measured
     * in onLongPress to tell a long press from a short drawn line.
     */
    private PathMeasure mTouchMeasure = null;
    private Path mTouchPath = null;
    /**
     * Pending visibility runnables. They are kept so the opposite update can be removed before it
     * runs, and they are reused instead of being created again.
     */
    private UpdateRunnable mTextVisibleUpdateRunnable = null;
    private UpdateRunnable mTextInvisibleUpdateRunnable = null;
    private SpenControlBase mControl;
    private SpenNotePad mNotePad;
    private SpenSettingPenInfo mPenInfo;
    private SpenHapticSound mSpenHapticSound;
    private SpenStrokeFrame mStrokeFrame;
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    /**
     * One bitmap per page layer, handed to the zoom pad. It is filled in startZoomPad and recycled
     * in startZoomPad and stopZoomPad.
     */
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
    /**
     * Internal listener passed to SpenStrokeFrame. It appends or refreshes the frame on the page
     * and then forwards the result to mUpdateStrokeFrameListener, the caller's listener.
     */
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
    private SpenPageDragListener mPageDragListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private OrientationEventListener mOrientationListener = null;
    private SpenSetPageDocListener mSpenSetPageDocListener = null;
    private SpenSettingTextInfo mTextSettingInfo = null;
    /**
     * Highlights last set. The list is kept by reference, so updateHighlight re-sends each entry
     * by index whenever zoom or pan changes.
     */
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
    /**
     * Objects handed to the last onSelectObject call. The method compares a new list against it to
     * ignore a repeated selection.
     */
    ArrayList<SpenObjectBase> mSelectObjectList = null;
    private DetachReceiver mDetachReceiver = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;
    /**
     * Hover dwell time. onHoverHyperText uses the same 300 ms as a literal before it shows the
     * link popup.
     */
    private final int HOVER_INTERVAL = 300;
    /**
     * Time the pointer first rested on a link span, or -1 when no dwell is in progress.
     */
    private long mHoverEnterTime = -1L;
    /**
     * Span whose popup is showing. A later hover over the same start and end range is ignored, so
     * the popup is not redrawn.
     */
    private SpenHyperTextSpan mHoverSpan = null;
    private SpenTextMeasure mTextMeasure = null;
    /**
     * When true, the rest of the current gesture or hover is dropped. It starts true, so events
     * are dropped until a DOWN or HOVER_ENTER passes the staleness check.
     */
    private boolean mIsSkipTouch = true;
    private boolean mIsLongPressEnable = true;
    /**
     * Milliseconds the last accepted touch took to handle. It widens the staleness window, so a
     * slow handler does not make the next gesture count as stale.
     */
    private long mTouchProcessingTime = 0L;
    /**
     * Pan offset in page units, zoom ratio, and the largest pan the current zoom allows. onZoom
     * sets these, and getVariableForOnUpdateCanvas clamps them.
     */
    private float mDeltaX = 0.0f;
    private float mDeltaY = 0.0f;
    private float mRatio = 1.0f;
    private float mMaxDeltaX = 0.0f;
    private float mMaxDeltaY = 0.0f;
    /**
     * Holds the blank colour painted outside the page. setBlankColor changes it, and
     * surfaceCreated and the page-drag handler read it.
     */
    private Paint mBlackPaint = null;
    private boolean mDottedLineEnable = false;
    private boolean mDoubleTapZoomable = true;
    private boolean mIsHyperText = false;
    private boolean mIsControlSelect = false;
    private View mView = null;
    private ViewGroup mParentLayout = null;
    /**
     * Which of the two stroke frame children was shown last (0 or 1). The next take or retake
     * starts from it.
     */
    private int mStrokeFrameType = 1;
    private Toast mRemoverToastMessage = null;
    /**
     * Stretch state set by setForceStretchView. The ratios are stretched size over page size, and
     * stay 1 when stretch is off or the page size is still 0.
     */
    private boolean mIsStretch = false;
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    private float mStretchXRatio = 1.0f;
    private float mStretchYRatio = 1.0f;
    /**
     * The drag shadow bitmap is sent to native once. The flag clears only after a successful send.
     */
    private boolean mInitDragShadowBitmap = true;
    private DisplayInfo mDisplayInfo = null;
    private boolean mIsStrokeDrawing = false;
    private boolean mIsEraserDrawing = false;
    /**
     * Stroke length under which a long press still counts. construct multiplies it by display
     * density, so on density 3 it becomes 45 px.
     */
    private float MIN_STROKE_LENGTH = 15.0f;
    private boolean mDisableDoubleTapTextSelection = true;
    /**
     * True while the current event's tool action is 7. onSelectObject passes it on so text
     * controls decide whether to show the soft keyboard.
     */
    private boolean mIsTouchPre = false;
    private boolean mEnableHapticSound = true;
    private boolean mIsTemporaryStroking = false;
    private Timer mShapeRecognitionTimer = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    /**
     * Enables onTouchAutoRecognition. It is set only through setAutoRecognition.
     */
    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    private boolean mIsMorphing = false;
    private SpenAutoRecognizer.Listener mAutoRecognizerListenr = null;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener = null;
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface = null;
    /**
     * True once the neighbour pages are cached, or immediately when there are none. Touch and
     * button page drags are refused while it is false.
     */
    private boolean mIsDrawingCachePageDocCompleted = false;
    private boolean mMouseWheelZoomEnabled = false;
    /**
     * Set when a DOWN lands on the text cue button. The rest of that gesture is then claimed, and
     * the flag clears on UP.
     */
    private boolean mIsTextCueButtonDown = false;

    /**
     * Builds the engine link: reads the device flag for double-tap text selection, gets a native
     * handle, then runs construct, which throws if the handle is 0.
     */
    public SpenGLInView(Context context, View view) {
        this.mContext = context;
        this.mView = view;
        // The device CSC feature decides whether double tap selects text; fall back to disabled
        try {
            mDisableDoubleTapTextSelection = CscFeatureWrapper.create(context)
                    .getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", false);
        } catch (PlatformException e) {
            mDisableDoubleTapTextSelection = true;
            e.printStackTrace();
        }
        // The handle must exist before construct, because construct passes it to Native_construct
        // and to every setup command.
        nativeCanvas = Native_init();
        construct();
    }

    /**
     * Display size and density taken from DisplayMetrics. It is sent to native by construct and
     * read by the hover popup and text cue hit tests.
     */
    public static class DisplayInfo {
        public float density;
        public int height;
        public int width;
    }

    /**
     * Runs after a page document switch. It redraws the canvas and refreshes the note pad once the
     * message loop reaches the queued message.
     */
    private static class SetPageDocHandler extends Handler {
        private final WeakReference<SpenGLInView> mSpenView;

        SetPageDocHandler(SpenGLInView ref) {
            this.mSpenView = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(Message message) {
            SpenGLInView ref = this.mSpenView.get();
            if (ref != null) {
                Log.d("SpenGLInView", "SetPageDocHandler");
                ref.onUpdateCanvas();
                ref.updateNotepad();
            }
        }
    }

    /**
     * Passes the "penInsert" boolean extra, default false, of each received broadcast to the pen
     * detachment listener when one is set.
     */
    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean penInsert = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenGLInView", "intent=" + intent.getAction() + " penInsert=" + penInsert);
            if (SpenGLInView.this.mPenDetachmentListener != null) {
                SpenGLInView.this.mPenDetachmentListener.onDetached(penInsert);
            }
        }
    }

    /**
     * Redraws the canvas on the handler's thread. close() sets the field to null, so later posts
     * are skipped.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<SpenGLInView> mSpenView;

        UpdateHandler(SpenGLInView ref) {
            this.mSpenView = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(Message message) {
            SpenGLInView ref = this.mSpenView.get();
            if (ref != null) {
                ref.onUpdateCanvas();
            }
        }
    }

    /**
     * Fades the morphing preview. alpha starts at 200 and drops by 50 per update down to a floor
     * of 50, giving 200, 150, 100, 50, 50, and so on.
     */
    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {
        private int mAlpha = 200;
        @Override
        public void onUpdate(ArrayList<SpenObjectBase> morphingObjectList, ArrayList<SpenObjectBase> drawingObjectList) {
            drawTemporaryObject(morphingObjectList, drawingObjectList, mAlpha);
            mAlpha -= 50;
            if(mAlpha < 50) {
                mAlpha = 50;
            }
        }

        /**
         * Redraws, leaves temporary stroke mode and discards the in-progress stroke, then restores
         * alpha to 200 for the next recognition.
         */
        @Override
        public void onFinish() {
            update();
            stopTemporaryStroke();
            cancelStroke();
            mAlpha = 200;
        }
    }

    /**
     * Drives double-tap zoom animation steps into setZoom and reports the end to the public
     * listener.
     */
    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
        @Override
        public void onChangeScale(float scaleEnd, float x, float y) {

            setZoom(scaleEnd, x, y);
        }

        @Override
        public void onCompleted() {

            // Geometry derived from zoom is recomputed once at the end, not on every step.
            deltaZoomSizeChanged();

            if (mZoomAnimationListener != null) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }
    }

    /**
     * Sets up helpers in order. The handle and context are checked first, then the engine is
     * constructed, then the gesture detectors, display info, scroll bar, drag handler, note pad,
     * stroke frame listener, animations, orientation tracking and recognizer listener.
     */
    private void construct() {
        Log.d("SpenGLInView", "construct() - nativeCanvas = " + nativeCanvas);
        if (nativeCanvas == 0) {
            SpenError.ThrowUncheckedException(8, " : nativeCanvas must not be null");
            return;
        } else if (mContext == null) {
            SpenError.ThrowUncheckedException(8, " : context must not be null");
            return;
        }

        try {
            // Resources come from the pen package. If it is not installed, mSdkResources stays
            // null and getResourceString and getResourceDrawable return null.
            mSdkResources = mContext.getPackageManager().getResourcesForApplication(Spen.getSpenPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mPenInfo = new SpenSettingPenInfo();

        // The engine receives this object along with the context. A false result throws with the
        // engine's last error.
        if (Native_construct(nativeCanvas, mContext, this) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        mGestureDetector = new GestureDetector(mContext, new OnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());

        Resources res = mContext.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        if (displayMetrics != null) {
            if(mDisplayInfo==null) {
                mDisplayInfo = new DisplayInfo();
            }

            // Runs once per instance, turning the 15 dp threshold into pixels.
            MIN_STROKE_LENGTH *= displayMetrics.density;
            mDisplayInfo.width = displayMetrics.widthPixels;
            mDisplayInfo.height = displayMetrics.heightPixels;
            mDisplayInfo.density = displayMetrics.density;

            Native_setDensity(nativeCanvas, displayMetrics.density);

            // Pass the display info to the native canvas.
            ArrayList<Object> objList = new ArrayList<Object>();
            objList.add(mDisplayInfo);
            // Command 10 is NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO_2, which sends the
            // DisplayInfo object.
            Native_command(nativeCanvas, 10, objList, 0);

            // Smart scale gets the density DPI. Its events come back through
            // OnSmartScaleGestureDetectorListener.
            mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(mContext, displayMetrics.densityDpi);
            mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
        }

        mScroll = new SpenScrollBar(mContext);
        mHoverPointer = new SpenHoverPointerIconWrapper(mContext, mScroll);

        // Default blank colour. surfaceCreated pushes it to native, and the page-drag handler
        // paints with the same Paint.
        mBlackPaint = new Paint();
        mBlackPaint.setStyle(Paint.Style.FILL);
        mBlackPaint.setColor(0xFF0D3A4F);

        mPageDragHandler = new SpenGLPageDragHandler(new OnPageDragListener());
        mPageDragHandler.setPaint(mBlackPaint);

        mZoomPadLayer = new ArrayList<Bitmap>();

        mToolTip = new SpenToolTip(mContext);
        mSelectObjectList = new ArrayList<SpenObjectBase>();
        // The note pad is built up front and attached to the parent layout only while the zoom pad
        // runs.
        mNotePad = new SpenNotePad(mContext, true);
        mNotePad.setActionListener(new OnNotePadActionListener());

        mRemoverToastMessage = new Toast(mContext);

        mSpenHapticSound = new SpenHapticSound(mContext);

        // Called by SpenStrokeFrame when a take or retake ends. It clears mStrokeFrame so a new
        // frame can start.
        mThisStrokeFrameListener = new SpenStrokeFrameListener() {
            @Override
            public void onCompleted(int type, SpenObjectContainer strokeFrame) {
                mStrokeFrame = null;
                // A frame marked 1 is a new take not yet on the page, so it is appended. The mark
                // then becomes 2, so a later retake does not append it twice.
                if(strokeFrame.getExtraDataInt("STROKE_FRAME") == 1) {
                    mPageDoc.appendObject(strokeFrame);
                }
                strokeFrame.setVisibility(true);
                strokeFrame.setExtraDataInt("STROKE_FRAME", 2);
                // Type 0 shows child 0 and type 1 shows child 1. Any other type leaves visibility
                // and mStrokeFrameType as they were.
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
                // For even cancel types the hidden frame is shown again and the canvas redrawn.
                // Odd types leave it hidden.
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
        // Ignores the sensor angle and reads the display's current rotation, so the engine always
        // gets a Surface rotation value.
        mOrientationListener = new OrientationEventListener(mContext) {
            @Override
            public void onOrientationChanged(int orientation) {
                Log.d("TEST", "onOrientationChanged");
                if(nativeCanvas != 0) {
                    WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    int rotation = display.getRotation();
                    Native_setScreenOrientation(nativeCanvas, rotation);
                }
            }
        };

        // Sends the current rotation at once. Otherwise the engine would wait for the first sensor
        // event, which only arrives after enable() in onVisibilityChanged.
        mOrientationListener.onOrientationChanged(0);
        // Links the auto recognizer's morph animation to temporary stroke mode. mIsMorphing makes
        // onTouchEvent skip new gestures while it runs.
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

            // With an external recognition listener set, that listener gets the result and the
            // recognizer is told not to draw its own result.
            @Override
            public boolean onRecognized(int resultCode) {
                boolean isDraw = true;
                if(mAutoReconitionListener != null) {
                    mAutoReconitionListener.onRecognized(resultCode);
                    isDraw = false;
                }
                return isDraw;
            }
        };
    }

    /**
     * The blank colour is set before the surface is handed over, so the first frame already uses
     * it.
     */
    @Override
    public boolean surfaceCreated(Surface surface) {
        if (nativeCanvas == 0) {
            return false;
        }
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
        // A surface change may come from rotation, so the current display rotation is sent again
        // first.
        mOrientationListener.onOrientationChanged(0);
        return Native_surfaceChanged(nativeCanvas, surface, width, height);
    }

    /**
     * Tears down in an order that matters. The receiver and control go first, then replay is
     * stopped while the handle is still valid, then the native canvas is finalized, and only then
     * the Java helpers and listeners are released.
     */
    @Override
    public void close() {
        // Detach
        if (mContext != null && mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }

        // closeControl returns early once the handle is 0, so it has to run before
        // Native_finalize.
        this.closeControl();

        // Stop replay.
        if (nativeCanvas != 0 && getReplayState() != 0) {
            stopReplay();
        }

        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(null);
            mUpdateHandler = null;
        }

        // After this, nativeCanvas is 0 and every guarded method becomes a no-op.
        if (nativeCanvas != 0) {
            Native_finalize(nativeCanvas);
            nativeCanvas = 0;
        }

        if (!mSelectObjectList.isEmpty()) {
            mSelectObjectList.clear();
            mSelectObjectList = null;
        }

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }

        // The scroll bar was added to the parent in setParent, so it is removed from there before
        // it is closed.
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
        // Disabling stops orientation callbacks, which would otherwise keep arriving from the
        // sensor.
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
        // Registers the pen sound while the window has focus and unregisters it when focus is
        // lost.
        Log.d("SpenGLInView", "onWindowFocusChanged() - Start");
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

    /**
     * Orientation tracking runs only while the view is VISIBLE. Any other visibility turns it off.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        if (mOrientationListener != null) {
            if (visibility == View.VISIBLE) {
                mOrientationListener.enable();

            } else {
                mOrientationListener.disable();
            }
        }
    }

    /**
     * Sends size changes to the engine. Calls where width or height is 0, or where the size did
     * not change, return early, so a same-size relayout keeps the current geometry.
     */
    @Override
    public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (nativeCanvas == 0) {
            return;
        }
        final int width = right - left;
        final int height = bottom - top;

        if (width == 0 || height == 0) {
            return;
        }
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
            if (mPageDragHandler.isWorking()) {
                // A drag in progress assumes the old size, so it is finished first.
                mPageDragHandler.finish(true);
            }
        }

        Native_setScreenSize(nativeCanvas, width, height);
        onUpdateCanvas();
    }

	/**
	 * Sent to native with command 1 by setForceStretchView.
	 */
	public static class StretchInfo {
		public boolean isStretch;
		public int stretchWidth;
		public int stretchHeight;
	}

	/**
	 * Rebuilds the engine's per-layer buffers for a page. A rebuild happens when the size changed,
	 * the page reports changed layers, there is no current page, or the layer count differs from
	 * the current page. Then the geometry is recomputed.
	 */
	private void createBitmap(SpenPageDoc pageDoc) {
		if (nativeCanvas == 0 || pageDoc == null) {
			return;
		}
		if (pageDoc.isValid() == false) {
			return;
		}
		
		// The previous size is saved to detect a change. The fields are overwritten before the
		// zero checks, so a 0-size page leaves them at 0.
		int tmpWidth = mBitmapWidth;
		int tmpHeight = mBitmapHeight;
		boolean isBufferChanged = false;
		mBitmapWidth = pageDoc.getWidth();
		mBitmapHeight = pageDoc.getHeight();
		if(mBitmapWidth == 0) {
			SpenError.ThrowUncheckedException(6, "The width of pageDoc is 0");
			return;
		} else if(mBitmapHeight == 0) {
			SpenError.ThrowUncheckedException(6, "The height of pageDoc is 0");
			return;
		}
		if (tmpWidth != mBitmapWidth || tmpHeight != mBitmapHeight) {
			isBufferChanged = true;
		}
		// Nothing changed in size or layers, and the current page has the same layer count, so the
		// existing buffers are kept. When mPageDoc is null the check falls through and the buffers
		// are rebuilt.
		if (!isBufferChanged && pageDoc.isLayerChanged() == false) {
			if (mPageDoc != null) {
				if (mPageDoc.getLayerCount() == pageDoc.getLayerCount()) {
					return;
				}
			}
		}
		
		Log.d("SpenGLInView", "createBitmap "+"Width="+mBitmapWidth+" Height="+mBitmapHeight+" IsLayerChanged="+pageDoc.isLayerChanged());
		
		Native_setBitmapSize(nativeCanvas, mBitmapWidth, mBitmapHeight);
		int i;
		int layerId = 0;
		Log.d("SpenGLInView", "Added Layer Count="+pageDoc.getLayerCount());
		// Old buffers are dropped and one buffer is created per layer, keyed by layer id in page
		// order.
		Native_removeCanvasBitmap(nativeCanvas);
		for (i = 0; i < pageDoc.getLayerCount(); i++) {
			layerId = pageDoc.getLayerIdByIndex(i);
			Native_setCanvasBitmap(nativeCanvas, layerId, mBitmapWidth, mBitmapHeight);
		}
		
		deltaZoomSizeChanged();
	}

	/**
	 * Allocates buffers for the cached neighbour pages. Each side is compared with the neighbour
	 * page cached now, so callers must run this before reassigning mPrevPageDoc and mNextPageDoc.
	 * A null side is left untouched.
	 */
	private void createBitmap(SpenPageDoc prevPageDoc, SpenPageDoc nextPageDoc) {
		if (nativeCanvas == 0) {
			return;
		}
		
		if (prevPageDoc != null) {
			int tmpWidth = prevPageDoc.getWidth();
			int tmpHeight = prevPageDoc.getHeight();
			int layerCount = prevPageDoc.getLayerCount();
			boolean isBufferChanged = true;
			if (mPrevPageDoc != null) {
				if (mPrevPageDoc.getWidth() == tmpWidth
					&& mPrevPageDoc.getHeight() == tmpHeight
					&& mPrevPageDoc.getLayerCount() == layerCount) {
					isBufferChanged = false;
				}
			}
			if (isBufferChanged) {
				Native_removePrevCanvasBitmap(nativeCanvas);
				int i;
				for (i = 0; i < layerCount; i++) {
					int layerId = prevPageDoc.getLayerIdByIndex(i);
					Native_setPrevCanvasBitmap(nativeCanvas, layerId, tmpWidth, tmpHeight);
				}
			}
		}
		if (nextPageDoc != null) {
			int tmpWidth = nextPageDoc.getWidth();
			int tmpHeight = nextPageDoc.getHeight();
			int layerCount = nextPageDoc.getLayerCount();
			boolean isBufferChanged = true;
			if (mNextPageDoc != null) {
				if (mNextPageDoc.getWidth() == tmpWidth
					&& mNextPageDoc.getHeight() == tmpHeight
					&& mNextPageDoc.getLayerCount() == layerCount) {
					isBufferChanged = false;
				}
			}
			if (isBufferChanged) {
				Native_removeNextCanvasBitmap(nativeCanvas);
				int i;
				for (i = 0; i < layerCount; i++) {
					int layerId = nextPageDoc.getLayerIdByIndex(i);
					Native_setNextCanvasBitmap(nativeCanvas, layerId, tmpWidth, tmpHeight);
				}
			}
		}
	}

	/**
	 * Runs only while the dotted line is enabled, so the engine redraws it at the new zoom and
	 * pan.
	 */
	private void updateDottedLine() {
		if (mDottedLineEnable) {
			if (nativeCanvas == 0) {
				return;
			}
			Native_updateDottedLine(nativeCanvas);
		}
	}

	/**
	 * Re-sends each stored highlight by index after zoom or pan, so the engine can reposition it.
	 */
	private void updateHighlight() {
		if (mHighlightInfoList != null && nativeCanvas != 0) {
			int count = mHighlightInfoList.size();
			RectF screenRect = new RectF();
			
			for (int i = 0; i < count; i++) {
				SpenHighlightInfo info = mHighlightInfoList.get(i);
				
				screenRect.left = (info.rect.left-mDeltaX)*mRatio;
				screenRect.top = (info.rect.top-mDeltaY)*mRatio;
				screenRect.right = (info.rect.right-mDeltaX)*mRatio;
				screenRect.bottom = (info.rect.bottom-mDeltaY)*mRatio;
				screenRect.intersect(0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
				screenRect.offset(mScreenStartX, mScreenStartY);
				screenRect.intersect(0, 0, mScreenWidth, mScreenHeight);
				Native_updateHighLight(nativeCanvas, i, info.rect, info.size, info.color);
			}
		}
	}

	/**
	 * Finishes a page transition on the handler's thread. The handle is checked again inside the
	 * runnable, because close() may run before it does.
	 */
	private void onPageAnimationEnd() {
		if (nativeCanvas == 0)
			return;
		
		if (mView != null && mUpdateHandler != null) {
			mUpdateHandler.post(new Runnable() {
				public void run() {
					if (nativeCanvas == 0) {
						Log.w("SpenGLInView", "in animation mUpdateHandler.post() nativeCanvas == 0");
						return;
					}
					
					if (mPageEffectListener != null) {
						mPageEffectListener.onFinish();
					}
					// Order: stop the engine animation, sync the note pad to the new page, then
					// redraw.
					Native_onPageAnimationStop(nativeCanvas);
					updateNotepad();
					Native_updateScreen(nativeCanvas);
					Log.i("SpenGLInView", "animation onFinish page turn call");
				}
			});
		}
	}

	/**
	 * Picks one redraw path. An engine page animation draws itself and is only logged. Otherwise a
	 * non-tap page drag, then an image animation, then a plain redraw (with a scroll bar refresh)
	 * is used. Without a page the screen is simply redrawn.
	 */
	private void onUpdateCanvas() {
		if (nativeCanvas == 0) {
			return;
		}

		if (mPageDoc != null) {
			if (Native_isWorkingAnimation(nativeCanvas)) {
				Log.i("SpenGLInView", "thread animation running...");

			} else if (mPageDragHandler != null && mPageDragHandler.isWorking() && !mPageDragHandler.isTap()) {
				mPageDragHandler.drawAnimation(null);

			} else if (mImageAnimation != null && mImageAnimation.isWorking()) {
				mImageAnimation.drawAnimation();

			} else {
				Native_updateScreen(nativeCanvas);
				if (mScroll != null && mScroll.isScroll()) {
					mScroll.invalidate();
				}
			}
		} else {
			Native_updateScreen(nativeCanvas);
		}
	}

	/**
	 * Makes a Surface backed by a texture of the given id, sized to the view, so the draw
	 * listeners can paint with an ordinary Canvas. Any previous pair is released first.
	 */
	private void createSurfaceTexture(int textureId) {
		releaseSurfaceTexture();
		mSurfaceTexture = new SurfaceTexture(textureId);
		mSurfaceTexture.setDefaultBufferSize(mScreenWidth, mScreenHeight);
		mSurface = new Surface(mSurfaceTexture);
	}

	private void releaseSurfaceTexture() {
		if (mSurface != null) {
			mSurface.release();
		}
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
		}
		mSurface = null;
		mSurfaceTexture = null;
	}

	/**
	 * Gives the pre-draw listener a software Canvas on the texture surface, together with the
	 * current pan, zoom and frame offset. After the listener draws, the frame is posted and
	 * latched into the texture with updateTexImage.
	 */
	private void preDrawing(RectF inval) {
		if (nativeCanvas == 0) {
			return;
		}
		
		if (mSurface == null) {
			Log.d("SpenGLInView", "preDrawing - mSurface is null");
			return;
		}
		
		// Get canvas from the surface.
		Canvas canvas = mSurface.lockCanvas(null);

		if (mPreDrawListener != null) {
			mPreDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, inval);
		}
		
		// Post a updated canvas.
		mSurface.unlockCanvasAndPost(canvas);
		mSurfaceTexture.updateTexImage();
	}

	/**
	 * Same sequence as preDrawing, for the listener that draws over the page.
	 */
	private void postDrawing(RectF inval) {
		if (nativeCanvas == 0) {
			return;
		}
		
		if (mSurface == null) {
			Log.d("SpenGLInView", "postDrawing - mSurface is null");
			return;
		}
		
		// Get canvas from the surface.
		Canvas canvas = mSurface.lockCanvas(null);
		
		if (mPostDrawListener != null) {
			mPostDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, inval);
		}
		
		// Post a updated canvas.
		mSurface.unlockCanvasAndPost(canvas);
		mSurfaceTexture.updateTexImage();
	}

	/**
	 * Stores stretch state and works out the ratios. With a 1600 x 1200 stretch over an 800 x 600
	 * page, both ratios are 2.0. A ratio stays 1 if that page dimension is still 0.
	 */
	@Override
	public boolean setForceStretchView(boolean isStretch, int stretchWidth, int stretchHeight) {
		if (nativeCanvas == 0) {
			return false;
		}

		StretchInfo info = new StretchInfo();
		mIsStretch = isStretch;
		info.isStretch = isStretch;
		mStretchWidth = stretchWidth;
		info.stretchWidth = stretchWidth;
		mStretchHeight = stretchHeight;
		info.stretchHeight = stretchHeight;
		mStretchXRatio = mStretchYRatio = 1;
		if (mIsStretch) {
			if (mBitmapWidth > 0)
				mStretchXRatio = (float) mStretchWidth / mBitmapWidth;
			if (mBitmapHeight > 0)
				mStretchYRatio = (float) mStretchHeight / mBitmapHeight;
		}

		ArrayList<Object> objList = new ArrayList<Object>();
		objList.add(info);
		// Command 1 is NATIVE_COMMAND_STRETCH. Geometry is then recomputed with the new ratios.
		Native_command(nativeCanvas, 1, objList, objList.size());
		deltaZoomSizeChanged();
		return true;
	}

	/**
	 * Derives the view geometry from zoom. For example, a 1000 px wide page, an 800 px view and
	 * ratio 2 show 400 page units, so max pan is 600. At ratio 0.5 the scaled width is 500, max
	 * pan is 0, the covered width is 500 and start X is (800 - 500) / 2 = 150.
	 */
	private void getVariableForOnUpdateCanvas() {
		if (nativeCanvas == 0) {
			return;
		}

		if (mIsStretch) {
			// With stretch on, the visible span is taken from the stretched width and converted
			// back to page units. A 2000 stretch width, 800 view, ratio 1 and X ratio 2 give (2000
			// - 800) / 2 = 600.
			mMaxDeltaX = (mStretchWidth - mScreenWidth / mRatio) / mStretchXRatio;
		} else {
			mMaxDeltaX = mBitmapWidth - (mScreenWidth / mRatio);
		}
		// A page narrower than the view allows no pan, and any pan beyond the new limit is pulled
		// back.
		if (mMaxDeltaX < 0) {
			mMaxDeltaX = 0;
		}
		if (mDeltaX > mMaxDeltaX) {
			mDeltaX = mMaxDeltaX;
		}

		if (mIsStretch) {
			mMaxDeltaY = (mStretchHeight - mScreenHeight / mRatio) / mStretchYRatio;
		} else {
			mMaxDeltaY = mBitmapHeight - (mScreenHeight / mRatio);
		}
		if (mMaxDeltaY < 0) {
			mMaxDeltaY = 0;
		}
		if (mDeltaY > mMaxDeltaY) {
			mDeltaY = mMaxDeltaY;
		}

		if (mIsStretch) {
			mRatioBitmapWidth = (int) (mBitmapWidth * mRatio * mStretchXRatio);
			mRatioBitmapHeight = (int) (mBitmapHeight * mRatio * mStretchYRatio);
		} else {
			mRatioBitmapWidth = (int) (mBitmapWidth * mRatio);
			mRatioBitmapHeight = (int) (mBitmapHeight * mRatio);
		}

		mRtoBmpItstScrWidth = mRatioBitmapWidth;
		if (mRatioBitmapWidth >= mScreenWidth) {
			mRtoBmpItstScrWidth = mScreenWidth;
		}
		mRtoBmpItstScrHeight = mRatioBitmapHeight;
		if (mRatioBitmapHeight >= mScreenHeight) {
			mRtoBmpItstScrHeight = mScreenHeight;
		}

		mScreenStartX = (int) ((mScreenWidth - mRtoBmpItstScrWidth) / 2f);

		// Vertical centring is skipped while the note pad is open, because its onSizeChanged and
		// onMoveCanvas callbacks own mScreenStartY then.
		if (mNotePad != null && !mNotePad.isEnabled()) {
			mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2f);
		}
	}

	/**
	 * Recomputes geometry and pushes it to every helper that keeps its own copy of pan, limits and
	 * frame: smart scale, scroll bar and haptics.
	 */
	private void deltaZoomSizeChanged() {
		getVariableForOnUpdateCanvas();

		if (mSmartScaleGestureDetector != null) {
			mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
			mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
		}
		if (mScroll != null) {
			mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatioBitmapWidth, mRatioBitmapHeight);
			mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
		}
		if (mSpenHapticSound != null) {
			mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
		}
		Log.d("SpenGLInView", "onZoom. dx : " + mDeltaX + ", dy : " + mDeltaY + ", r : " + mRatio + ", MaxDx : " + mMaxDeltaX + ", MaxDy : " + mMaxDeltaY);
	}

	/**
	 * Takes a new pan and zoom. The dotted line and highlights are refreshed, geometry is
	 * recomputed, and the result goes to the drag handler, image animation, zoom listener and any
	 * open control. The listener gets the raw arguments, not the clamped fields.
	 */
	private void onZoom(float deltaX, float deltaY, float ratio) {
		if (nativeCanvas == 0) {
			return;
		}
		mDeltaX = deltaX;
		mDeltaY = deltaY;
		mRatio = ratio;
		updateDottedLine();
		updateHighlight();
		deltaZoomSizeChanged();
		
		if (mPageDragHandler != null) {
			mPageDragHandler.setPanY(mDeltaY);
		}
		if (mImageAnimation != null) {
			mImageAnimation.setCanvasInformation(mScreenStartX, mScreenStartY, mDeltaX, mDeltaY, mRatio);
		}
		
		if (mZoomListener != null) {
			mZoomListener.onZoom(deltaX, deltaY, ratio);
		}
		
		// Text box and shape controls refit their layout before the generic onZoom repositions the
		// control.
		if (mControl != null) {
			if (mControl instanceof SpenControlTextBox) {
				((SpenControlTextBox)mControl).fitInternal(false);
			} else if (mControl instanceof SpenControlShape) {
				((SpenControlShape)mControl).fitInternal(false);
			}
			mControl.onZoom();
		}
	}

	/**
	 * Reports a picked colour. Over a text control the control's own pixel, converted to screen
	 * coordinates, is blended on top, so the colour matches what the user sees. With background
	 * alpha 128 (0.502), a red 255 background over picked red 0 gives about 128, and the result is
	 * made opaque.
	 */
	private void onColorPickerChanged(int x, int y, int color) {
		Log.d("SpenGLInView", "onColorPickerChanged color" + color);
		if (null != mColorPickerListener) {
			if (mControl != null && mControl instanceof SpenTextBoxInterface) {
				int bgColor = mControl.getPixel(x + mScreenStartX, y + mScreenStartY);
				// A pixel of 0 is fully transparent, so the picked colour is kept as it is.
				if(bgColor != 0) {
					float bgAlpha = Color.alpha(bgColor) / 255f;
					float bgAlphaInv = 1 - bgAlpha;
					
					int r = (int)(Color.red(bgColor) * bgAlpha + Color.red(color) * bgAlphaInv);
					int g = (int)(Color.green(bgColor) * bgAlpha + Color.green(color) * bgAlphaInv);
					int b = (int)(Color.blue(bgColor) * bgAlpha + Color.blue(color) * bgAlphaInv);
					color = Color.argb(255, r, g, b);
				}
			}
			mColorPickerListener.onChanged(color, x, y);
		}
	}

	private void onProgressChanged(int lastElementIndex, int progress) {
		if (null != mReplayListener) {
			mReplayListener.onProgressChanged(lastElementIndex, progress);
		}
	}

	/**
	 * Layered progress goes to both replay listeners. Only the layered one also gets the last
	 * element index.
	 */
	private void onProgressChanged(int layerId, int lastElementIndex, int progress) {
		if (null != mReplayListener) {
			mReplayListener.onProgressChanged(layerId, progress);
		}
		if(mLayeredReplayListener != null) {
			mLayeredReplayListener.onProgressChanged(layerId, lastElementIndex, progress);
		}
	}

	private void onCompleted() {
		Log.d("SpenGLInView", "Replay onCompleted");
		if (null != mReplayListener) {
			mReplayListener.onCompleted();
		}
		if(mLayeredReplayListener != null) {
			mLayeredReplayListener.onCompleted();
		}
	}

	/**
	 * Turns a selection from the engine into a control. A repeat tap on the same selection and a
	 * control that refuses touch both return false. Otherwise the old control is closed and the
	 * selection recorded, one control is built (a list control for several objects, a
	 * type-specific one for a single object), the control listener may veto it, and the result is
	 * set and returns true.
	 */
	private boolean onSelectObject(ArrayList<SpenObjectBase> objectList, int action, int actionType, float x, float y,
								   int objectsType) {

		if (mControl != null) {
			// actionType 0 with an unchanged list while a control is open counts as a repeat, and
			// nothing changes.
			if (actionType == 0) {
				if (objectList.equals(mSelectObjectList))
					return false;
			}
		}

		if (mControl != null) {
			// A control with touch disabled keeps priority. The new selection is refused and the
			// control stays open.
			if (!mControl.isTouchEnabled()) {
				return false;
			} else {
				closeControl();
			}
		}

		if (!mSelectObjectList.isEmpty()) {
			mSelectObjectList.clear();
			mSelectObjectList = null;
			mSelectObjectList = new ArrayList<SpenObjectBase>();
		}

		// The field takes the incoming reference even when it is empty, or an empty list when it
		// is null. The checks after it therefore run with the field already overwritten.
		mSelectObjectList = objectList != null ? objectList : new ArrayList<SpenObjectBase>();

		if (objectList == null) {
			Log.d("SpenGLInView", "onSelectObject ObjectList is nulll");
			return false;
		}

		if(objectList.size() == 0) {
			Log.d("SpenGLInView", "onSelectObject : selected list size is zero.");
			return false;
		}

		// One screen rectangle per object plus their union. The menu and style lists start empty
		// and the control listener may fill them before the control is built.
		ArrayList<Rect> rectList = new ArrayList<Rect>();
		ArrayList<SpenContextMenuItemInfo> menuItemList = new ArrayList<SpenContextMenuItemInfo>();
		ArrayList<Integer> styleList = new ArrayList<Integer>();

		PointF point = new PointF(x, y);

		RectF boundaryRectF = new RectF();
		Rect boundaryRect = new Rect(0, 0, 0, 0);

		Log.d("SpenGLInView", "onSelectObject : objectList.size() =" + objectList.size());
		for (int i = 0; i < objectList.size(); i++) {
			final SpenObjectBase object = objectList.get(i);

			// A null entry rejects the whole selection after the old control has already been
			// closed.
			if (object == null) {
				Log.d("SpenGLInView", "onSelectObject : object is null.");
				return false;
			}

			Rect rect = new Rect();

			// Page coordinates are turned into screen coordinates from the current pan and zoom.
			SpenEngineUtil.relativeCoordinate(boundaryRectF, object.getRect(), mDeltaX, mDeltaY, mRatio);
			boundaryRectF.round(rect);
			rectList.add(rect);
			boundaryRect.union(rect);
		}

		Log.d("SpenGLInView", "onSelectObject : boundaryRect finished");

		// Default style 0. The listener may replace entry 0, which the control then uses.
		styleList.add(0);

		if (objectList.size() > 1) {
			if (mControlListener != null) {
				// Returning false from onCreated vetoes the control. The method still reports
				// true, so the selection counts as handled.
				if (!mControlListener.onCreated(objectList, rectList, menuItemList, styleList, actionType, point)) {
					return true;
				}
			}

			// The page document is told about the selection only when it holds none yet. An object
			// outside the current layer or an unloaded page gives false.
			if (mPageDoc.getSelectedObjectCount() == 0) {
				try {
					mPageDoc.selectObject(objectList);
				} catch (IllegalArgumentException e) {
					Log.e("SpenGLInView", "selectObject : object is not in current layer");
					return false;
				} catch (IllegalStateException e) {
					Log.e("SpenGLInView", "selectObject : pageDoc is not loaded");
					return false;
				}
			}
			SpenControlList controlList = new SpenControlList(mContext, mPageDoc);
			controlList.setStyle(styleList.get(0));
			controlList.setContextMenu(menuItemList);
			controlList.setObject(objectList);

			setControl(controlList);

			return true;
		} else {
			final SpenObjectBase object = (SpenObjectBase) objectList.get(0);

			if (mPageDoc.getSelectedObjectCount() == 0) {
				try {
					mPageDoc.selectObject(object);
				} catch (IllegalArgumentException e) {
					Log.e("SpenGLInView", "selectObject : object is not in current layer");
					return false;
				} catch (IllegalStateException e) {
					Log.e("SpenGLInView", "selectObject : pageDoc is not loaded");
					return false;
				}
			}

			SpenControlBase control = null;

			// Object types as shown by the logs: 1 stroke, 4 container, 2 text box, 8 line, 7
			// shape, 3 image. Any other type leaves control null.
			switch (object.getType()) {
				case 1: {
					Log.d("SpenGLInView", "TYPE_STROKE");
					control = new SpenControlStroke(mContext, mPageDoc);
					SpenControlStroke stroke = (SpenControlStroke) control;
					stroke.setObject((SpenObjectStroke) object);
					break;
				}

				case 4: {
					Log.d("SpenGLInView", "TYPE_CONTAINER");
					control = new SpenControlContainer(mContext, mPageDoc);
					SpenControlContainer container = (SpenControlContainer) control;
					container.setObject((SpenObjectContainer) object);
					break;
				}

				case 2: {
					Log.d("SpenGLInView", "TYPE_TEXT_BOX");

					boolean isObjectEditable = true;
					// A text box opens read-only when any of tool types 1 to 4 maps to action 6 or
					// when actionType is 2.
					if (getToolTypeAction(1) == 6 ||
							getToolTypeAction(2) == 6 ||
							getToolTypeAction(3) == 6 ||
							getToolTypeAction(4) == 6 ||
							actionType == 2) {
						isObjectEditable = false;
					}

					if (mTextSettingInfo == null) {
						mTextSettingInfo = new SpenSettingTextInfo();
					}
					SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);
					control = new SpenControlTextBox(mContext, mPageDoc);
					SpenControlTextBox textBox = (SpenControlTextBox) control;
					textBox.setObject((SpenObjectTextBox) object);
					// The soft keyboard is offered only for actionType 0 on an editable box, and
					// only if the gesture came with tool action 7.
					if (actionType == 0 && isObjectEditable) {
						textBox.setShowSoftInputEnable(mIsTouchPre);
					}
					textBox.setEditable(isObjectEditable);
					break;
				}

				case 8: {
					Log.d("SpenGLInView", "TYPE_LINE");
					control = new SpenControlLine(mContext, mPageDoc);
					SpenControlLine line = (SpenControlLine) control;
					line.setObject((SpenObjectLine) object);
					break;
				}

				case 7: {
					Log.d("SpenGLInView", "TYPE_SHAPE");
					boolean isUseSoftInputWindow = false;
					// Shape text is editable only when one of tool types 1 to 3 maps to action 7
					// and actionType is 1.
					if (getToolTypeAction(1) == 7 ||
							getToolTypeAction(2) == 7 ||
							getToolTypeAction(3) == 7) {
						if (actionType == 1) {
							isUseSoftInputWindow = true;
						}
					}
					if (mTextSettingInfo == null) {
						mTextSettingInfo = new SpenSettingTextInfo();
					}
					SpenObjectShape shape = (SpenObjectShape) object;
					SpenEngineUtil.applyTextSetting(shape, mTextSettingInfo);
					control = new SpenControlShape(mContext, mPageDoc);
					SpenControlShape shapeControl = (SpenControlShape) control;
					shapeControl.setObject((SpenObjectShape) object);
					if (isUseSoftInputWindow) {
						shapeControl.setShowSoftInputEnable(mIsTouchPre);
					}
					shapeControl.setEditable(isUseSoftInputWindow);
					break;
				}

				case 3: {
					Log.d("SpenGLInView", "TYPE_IMAGE");
					control = new SpenControlImage(mContext, mPageDoc);
					SpenControlImage image = (SpenControlImage) control;
					image.setObject((SpenObjectImage) object);
					break;
				}

				default:
					break;
			}

			if (mControlListener != null) {
				if (!mControlListener.onCreated(objectList, rectList, menuItemList, styleList, actionType, point)) {
					return true;
				}
			}

			// A control exists, so it is styled, given focus and installed. Without one, for
			// example an unknown type, the method returns false after the listener call.
			if (control != null) {
				control.setStyle(styleList.get(0));
				control.setContextMenu(menuItemList);
				control.setFocusable(true);
				control.requestFocus();
				control.setNextFocusDownId(240784);
				// When the control gains focus it gets a synthetic DPAD_RIGHT key down, sent to
				// whatever control is current at that moment.
				control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus && mControl != null) {
							mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
						}
					}
				});
				setControl(control);
				return true;
			}
			return false;
		}
	}

	/**
	 * Passes a tapped link to the listener as a text box. For a shape, a temporary text box
	 * carrying its text, spans and paragraphs is built, so the listener always gets the same type.
	 */
	private void onHyperText(String text, int type, int huuid) {
		if (mHyperTextListener != null && mPageDoc != null) {
			SpenObjectBase objectBase = mPageDoc.getObjectByRuntimeHandle(huuid);
			if (objectBase.getType() == 2) {
				mHyperTextListener.onSelected(text, type, (SpenObjectTextBox)objectBase);
			} else if (objectBase.getType() == 7) {
				SpenObjectTextBox textBoxObject = new SpenObjectTextBox(false);
				SpenObjectShape shapeObject = (SpenObjectShape) objectBase;
				textBoxObject.setText(shapeObject.getText());
				textBoxObject.setTextSpan(shapeObject.getTextSpan());
				textBoxObject.setTextParagraph(shapeObject.getTextParagraph());

				mHyperTextListener.onSelected(text, type, textBoxObject);
			}
		}
	}

	/**
	 * Closes any open link popup and returns the dwell state and pointer icon to normal.
	 */
	private void resetVariableForHoverHyperText() {
		if (mHoverSpan != null) {
			SpenEngineUtil.dismissHermes(mContext);
			mHoverSpan = null;
		}
		mHoverEnterTime = -1L;
		if (mHoverPointer != null) {
			mHoverPointer.setSpenIconMore(false);
		}
	}

	/**
	 * Shows a link preview after a hover dwell, in two steps. The first move over a type 3
	 * hypertext span records the time and switches on the "more" pointer icon. A later move more
	 * than 300 ms after that opens the popup. Returns true while the pointer is over a link, false
	 * otherwise.
	 */
	private boolean onHoverHyperText(MotionEvent motionEvent) {
		if (motionEvent == null) {
			return false;
		}

		if (nativeCanvas == 0) {
			return false;
		}
		if (mPageDoc == null || !mPageDoc.isValid()) {
			return false;
		}

		if (mView == null || mHoverPointer == null) {
			return false;
		}

		if (mParentLayout == null) {
			return false;
		}

		int action = motionEvent.getActionMasked();
		// Leaving the view ends any dwell or popup, whatever the tool.
		if (action == MotionEvent.ACTION_HOVER_EXIT) {
			resetVariableForHoverHyperText();
			return false;
		}

		int toolType = motionEvent.getToolType(0);
		if (!SpenEngineUtil.isLinkPreviewEnabled(mContext, toolType)) {
			return false;
		}

		if (action == MotionEvent.ACTION_HOVER_MOVE) {
			// The caller's event is shifted into frame coordinates in place. The point is stored
			// as the right and bottom of a RectF so absoluteCoordinate can turn it into page
			// coordinates.
			motionEvent.offsetLocation(-mScreenStartX, -mScreenStartY);
			RectF hoverRect = new RectF(0, 0, motionEvent.getX(), motionEvent.getY());
			SpenEngineUtil.absoluteCoordinate(hoverRect, hoverRect, mDeltaX, mDeltaY, mRatio);

			final PointF hoverPoint = new PointF(hoverRect.right, hoverRect.bottom);

			SpenObjectTextBox hoverObject = null;
			if (mPageDoc != null) {
				// The search is limited to type 2 objects, so the result is cast to a text box.
				hoverObject = (SpenObjectTextBox)(mPageDoc.findTopObjectAtPosition(2, hoverPoint.x, hoverPoint.y));
			}

			// hoverObject is null : if hover is out of text box object
			if (hoverObject == null || !hoverObject.isSelectable() || !hoverObject.isVisible()) {
				resetVariableForHoverHyperText();
				return false;
			}

			// If the text box object is being edited by SpenControlTextBox
			if (mControl != null && mControl instanceof SpenTextBoxInterface &&
					mControl.getObjectBase().equals(hoverObject) && ((SpenTextBoxInterface) mControl).isEditable()) {
				resetVariableForHoverHyperText();
				return false;
			}

			// If the text box object has no text
			if (hoverObject.getText() == null) {
				resetVariableForHoverHyperText();
				return false;
			}

			final String hoverText = hoverObject.getText();
			final int size = hoverText.length();
			if (size <= 0) {   // Object has no text
				resetVariableForHoverHyperText();
				return false;
			}

			int hoveredTextIndex = -1;
			PointF hoverPointInObject = new PointF(hoverPoint.x, hoverPoint.y);

			final float angle = hoverObject.getRotation();
			final RectF visibleRect = hoverObject.getDrawnRect();
			final RectF originalRect = hoverObject.getRect();

			// Undoes the box rotation by rotating the point by 360 - angle degrees around the
			// drawn centre, so it can be tested against unrotated glyph rectangles. An angle of 90
			// turns the point by 270.
			if (angle != 0) {
				final double degree = 360 - angle;
				final double rad = (degree / 180.0f) * Math.PI;

				final double c = Math.cos(rad);
				final double s = Math.sin(rad);

				final double tranX = hoverPointInObject.x - visibleRect.centerX();
				final double tranY = hoverPointInObject.y - visibleRect.centerY();

				hoverPointInObject.x = (float)(c * tranX - s * tranY) + visibleRect.centerX();
				hoverPointInObject.y = (float)(s * tranX + c * tranY) + visibleRect.centerY();
			}

			hoverPointInObject.offset(-originalRect.left, -originalRect.top);    // getTextRect() is based on 0, 0 so hover point in object should be in same pos

			if (mTextMeasure == null) {
				mTextMeasure = new SpenTextMeasure();
			}
			mTextMeasure.setObjectText(hoverObject);

			// Linear scan for the first character whose rectangle holds the point. -1 remains when
			// the point is between glyphs.
			for (int i = 0; i < size; i++) {
				RectF rect = mTextMeasure.getTextRect(i);
				if (rect != null && rect.contains(hoverPointInObject.x, hoverPointInObject.y)) {
					hoveredTextIndex = i;
					break;
				}
			}

			if (hoveredTextIndex < 0 || hoveredTextIndex >= size)  {
				resetVariableForHoverHyperText();
				return false;
			}

			final ArrayList<SpenTextSpanBase> textSpans = hoverObject.findTextSpan(hoveredTextIndex, hoveredTextIndex);

			// textSpans is null : 'hover is in object but out of text' or 'object doesn't have text span'
			if (textSpans == null) {
				resetVariableForHoverHyperText();
				return false;
			}

			// Find an appropriate text spans
			SpenHyperTextSpan hyperTextSpan = null;

			for (int i = 0; i < textSpans.size(); i++) {
				SpenTextSpanBase tempSpan = textSpans.get(i);

				if (tempSpan == null || !(tempSpan instanceof SpenHyperTextSpan))
					continue;

				// Only hypertext type 3 counts. Other span kinds at this index are skipped.
				if (((SpenHyperTextSpan)tempSpan).getHyperTextType() == 3) {
					hyperTextSpan = (SpenHyperTextSpan)tempSpan;
					break;
				}
			}

			// hyperTextSpan is null : 'point is out of link area' or 'object doesn't have hyper text span'
			if (hyperTextSpan == null) {
				resetVariableForHoverHyperText();
				return false;
			}

			// Clamp the span range to the text length
			int endSize = hyperTextSpan.getEnd() <= size ? hyperTextSpan.getEnd() : size;
			int startSize = hyperTextSpan.getStart() > 0 ? hyperTextSpan.getStart() : 0;
			String spanText = hoverObject.getText().substring(startSize, endSize);

			if (spanText == null || spanText.length() <= 0) {
				resetVariableForHoverHyperText();
				return false;
			}

			// Prevent hermes flickering
			if (mHoverSpan != null && (startSize == mHoverSpan.getStart()) && (endSize == mHoverSpan.getEnd())) {
				return false;
			}

			// mHoverEnterTime : first step of hermes
			if (mHoverEnterTime > 0L) {
				// if 300ms elapsed
				if (System.currentTimeMillis() - mHoverEnterTime > 300L) {
					if (mHoverSpan != null) {
						SpenEngineUtil.dismissHermes(mContext);
					}
					// reset mHoverEnterTime to -1
					mHoverEnterTime = -1L;

					// remember last hovered span for preventing flickering
					mHoverSpan = hyperTextSpan;

					// convert RectF from text index
					RectF textRect = mTextMeasure.getTextRect(hoveredTextIndex);
					if (textRect == null) {
						resetVariableForHoverHyperText();
						return false;
					}
					// The glyph rectangle goes from object-local to page coordinates, then to
					// screen coordinates, then is shifted by the frame start. The object rect gets
					// the same conversion so it can serve as the rotation centre.
					textRect.offset(originalRect.left, originalRect.top);
					SpenEngineUtil.relativeCoordinate(textRect, textRect, mDeltaX, mDeltaY, mRatio);
					SpenEngineUtil.relativeCoordinate(originalRect, originalRect, mDeltaX, mDeltaY, mRatio);
					textRect.offset(mScreenStartX, mScreenStartY);
					originalRect.offset(mScreenStartX, mScreenStartY);

					// if object is rotated : need to rotate rectangle
					if (angle != 0) {
						Matrix matrix = new Matrix();
						matrix.reset();
						// Rotated boxes get their glyph rectangle rotated forward again around the
						// object's screen centre.
						matrix.setRotate(angle, originalRect.centerX(), originalRect.centerY());
						matrix.mapRect(textRect);
					}

					// Add offset from calling SpenSurfaceView Layout position and create bounds
					Rect globalOffsets = new Rect();
					mView.getGlobalVisibleRect(globalOffsets);
					textRect.offset(globalOffsets.left, globalOffsets.top);

					final RectF possibleBounds = new RectF(0.0f, 0.0f, mDisplayInfo.width, mDisplayInfo.height);
					final RectF rotatePossibleBounds;
					// For screen orientation 0 or 8 the allowed bounds use display height and
					// width swapped. Other values use them as stored.
					if (mScreenOrientation == 0 || mScreenOrientation == 8) {
						rotatePossibleBounds = new RectF(0.0f, 0.0f, mDisplayInfo.height, mDisplayInfo.width);
					} else {
						rotatePossibleBounds = possibleBounds;
					}
					textRect.intersect(rotatePossibleBounds);
					// Anchor the popup horizontally at the raw hover position
					final int hoverX = (int)motionEvent.getRawX();
					// The popup is anchored at the raw hover X with a 1 px wide rectangle, keeping
					// the glyph's vertical extent.
					textRect.left = hoverX;
					textRect.right = hoverX + 1;
					Rect hermesAnchor = new Rect((int)textRect.left, (int)textRect.top, (int)textRect.right, (int)textRect.bottom);
					SpenEngineUtil.showHermes(mContext, spanText, hermesAnchor);
				}
			} else {
				// this code is first step of hermes : mHoverEnterTime is -1 now
				mHoverEnterTime = System.currentTimeMillis();

				// set more icon on pointer
				if (mHoverPointer != null) {
					mHoverPointer.setSpenIconMore(true);
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * After undo or redo, the control's first object may no longer be on the page. The control is
	 * refitted if the object is still there and closed if not.
	 */
	private void fitControlToObject() {
		if(mControl != null) {
			SpenObjectBase object = (SpenObjectBase) mControl.getObjectList().get(0);
			if(mPageDoc.isObjectContained(object))
			{
				mControl.fit();
				mControl.invalidate();
			} else {
				closeControl();
			}
		}
	}

	/**
	 * Copies pan, zoom, limits and frame start to the note pad, then lets it recheck its box and
	 * redraw. Does nothing while the pad is closed.
	 */
	private void updateNotepad() {
		if (mNotePad == null || !mNotePad.isEnabled())
			return;
		mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
		mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
		mNotePad.checkBox();
		mNotePad.updateLayout();
		mNotePad.updatePad();
	}

	/**
	 * Only mode 1 starts an image animation. Other modes are logged and ignored, and a failure to
	 * start is logged, not rethrown.
	 */
	private void onNotifyImageAnimation(int mode, int left, int top, int right, int bottom) {
		Log.d("SpenGLInView", "onNotifyImageAnimation=" + mode + " left=" + left + " top=" + top
				+ " right=" + right + " bottom="+bottom);

		Rect rect = new Rect(left,top,right,bottom);

		if(mode == 1) {
			try {
				mImageAnimation.startAnimation(rect);
			} catch (Exception e)
			{
				Log.d("SpenGLInView", "onNotifyImageAnimation="+e.getMessage());
			}
		}
	}

	/**
	 * Full refresh: rebuilds buffers if the page size or layers changed, has the engine redraw,
	 * reports the background state, then syncs the note pad.
	 */
	@Override
	public synchronized void update() {
		if(nativeCanvas == 0)
			return;

		createBitmap(mPageDoc);
		Native_update(nativeCanvas);
		if(mPageDoc != null && mPageDoc.isValid()) {
			if(mBackgroundColorChangeListener != null) {
				boolean changeEnable = false;
				int background = mPageDoc.getBackgroundColor();
				// The alpha byte is the top 8 bits. 0xFF000000 >> 24 & 0xFF gives 255, so the
				// state is on. 0x80FFFFFF gives 0x80, so it is off unless there is a background
				// image.
				if (((background >> 24) & 0xFF) == 0xFF || mPageDoc.hasBackgroundImage()) {
					changeEnable = true;
				}

				if(changeEnable != mMagicPenEnabled) {
					mBackgroundColorChangeListener.onChanged(changeEnable);
					mMagicPenEnabled = changeEnable;
				}
			}
		}
		updateNotepad();

	}

	/**
	 * Like update, but the engine animates the change. It neither rebuilds buffers nor touches the
	 * note pad.
	 */
	@Override
	public synchronized void updateWithAnimation() {
		if(nativeCanvas == 0)
			return;

		Native_updateWithAnimation(nativeCanvas);
		if(mPageDoc != null && mPageDoc.isValid()) {
			if(mBackgroundColorChangeListener != null) {
				boolean changeEnable = false;
				int background = mPageDoc.getBackgroundColor();
				if (((background >> 24) & 0xFF) == 0xFF || mPageDoc.hasBackgroundImage()) {
					changeEnable = true;
				}

				if(changeEnable != mMagicPenEnabled) {
					mBackgroundColorChangeListener.onChanged(changeEnable);
					mMagicPenEnabled = changeEnable;
				}
			}
		}
	}

    /**
     * Redraws without reloading page data. Refused during replay so the replay frames are not
     * overwritten.
     */
    @Override
    public void updateScreen() {
        if (nativeCanvas == 0)
            return;
        if (getReplayState() != 0)
            return;

        Log.d("SpenGLInView", "updateScreen");
        Native_updateScreen(nativeCanvas);
    }

    /**
     * Applies undo records. An active stroke frame is cancelled first and buffers follow any size
     * change. After the engine applies the records, the control is refitted or closed and the note
     * pad synced.
     */
    @Override
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0)
            return;
        if (userDataList == null || userDataList.length == 0) {
            Log.e("SpenGLInView", "The parameter 'userDataList' cannot be null.");
            return;
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }
        createBitmap(mPageDoc);
        if (!Native_updateUndo(nativeCanvas, userDataList, userDataList.length)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        fitControlToObject();
        updateNotepad();
    }

    /**
     * Redo counterpart of updateUndo. It does not cancel a stroke frame first.
     */
    @Override
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0)
            return;
        if (userDataList == null || userDataList.length == 0) {
            Log.e("SpenGLInView", "The parameter 'userDataList' cannot be null.");
            return;
        }

        createBitmap(mPageDoc);
        if (!Native_updateRedo(nativeCanvas, userDataList, userDataList.length))
            SpenError.ThrowUncheckedException(SpenError.getError());
        fitControlToObject();
        updateNotepad();
    }

    /**
     * Main touch path. A gesture may be claimed, in order, by zoom animation, the open note pad,
     * the text cue button and an open control. Unclaimed gestures that are not stale go through
     * long-press tracking, page drag, gesture detectors, the pre-touch listener, haptics,
     * recognition, the engine and the post-touch listener. Always returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if ((event == null) || (nativeCanvas == 0))
            return true;

        // During a zoom animation only the gesture detector sees events, in frame coordinates, so
        // a double tap can still register.
        if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null)
                mGestureDetector.onTouchEvent(event);
            return true;
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            return true;
        }

        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            // Staleness test on DOWN. If the previous touch took 50 ms and this DOWN is handled
            // 700 ms after it happened, 700 > 650 and the whole gesture is skipped.
            final long diffTime = SystemClock.uptimeMillis() - event.getDownTime();
            mIsSkipTouch = diffTime > (mTouchProcessingTime + 600);

            // Any running engine page animation, image animation, forced page drag or morph also
            // skips the new gesture.
            if (Native_isWorkingAnimation(nativeCanvas)
                    || (mImageAnimation != null && mImageAnimation.isWorking())
                    || (mPageDragHandler != null && mPageDragHandler.isForceWorking())
                    || (mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning())
                    || (mIsMorphing)) {
                mIsSkipTouch = true;
            }

            if (mIsSkipTouch) {
                Log.v("SpenGLInView", "skiptouch action = " + (event.getAction() & MotionEvent.ACTION_MASK)
                        + " eventTime = " + event.getEventTime()
                        + " downTime = " + event.getDownTime()
                        + " systemTime = " + SystemClock.uptimeMillis()
                        + " diffTime = " + diffTime
                        + " mTouchProcessingTime = " + mTouchProcessingTime);
            }

            // Cleared here and set again after this gesture is handled, so only the latest touch
            // widens the next window.
            mTouchProcessingTime = 0;
        }

        // The tool action comes from the first pointer's tool type and is used by every stage
        // below.
        final int toolAction = Native_getToolTypeAction(nativeCanvas, event.getToolType(0));
        if (onTextCueButtonDown(event, toolAction)) {
            return true;
        }

        if (onTouchControl(event, toolAction)) {
            return true;
        }

        // Skipped gestures still reached the cue button and control checks above, but nothing past
        // this point.
        if (!mIsSkipTouch) {
            // skip long press
            onTouchLongPressSkip(event, toolAction);

            // Start or stop page drag operation.
            onTouchPageDrag(event, toolAction);

            // Touch listening by GestureDetector
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mSmartScaleGestureDetector != null)
                mSmartScaleGestureDetector.onTouchEvent(event);
            if (mScroll != null)
                mScroll.onTouch(event);
            if (mGestureDetector != null)
                mGestureDetector.onTouchEvent(event);

            long beforeTouch;
            long afterTouch;
            long afterPretouch;
            long afterPosttouch;

            beforeTouch = SystemClock.uptimeMillis();
            Log.v("SpenGLInView", "Performance touch process start");

            // PreTouch Listener
            if (mPreTouchListener != null) {
                // A consuming pre-touch listener stops the event before haptics and the engine,
                // and leaves mTouchProcessingTime at 0.
                if (mPreTouchListener.onTouch(mView, event)) {
                    Log.v("SpenGLInView", "Performance pretouch listener has consumed action = " +
                            (event.getAction() & MotionEvent.ACTION_MASK));
                    return true;
                }
            }
            afterPretouch = SystemClock.uptimeMillis();

            // Convert to screen coordinates.
            event.offsetLocation(mScreenStartX, mScreenStartY);

            // SpenHaptic onTouch function execute
            if (mSpenHapticSound != null && event.getPointerCount() == 1) {
                if( mSpenHapticSound.onTouchHaptic(event, toolAction))
                    return true;
            }

            // restore
            event.offsetLocation(-mScreenStartX, -mScreenStartY);

            // Reset drawing tooltip.
            if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                    && mIsToolTip
                    && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event
                    .getToolType(0) == MotionEvent.TOOL_TYPE_ERASER)
                    && (toolAction == 2 || toolAction == 8)) {
                mHoverPointer.setPointerDrawable(null);
            }

            onTouchRecognition(event, toolAction);

            // Send event to native.
            if(!mPageDragHandler.isWorking() || (event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP){
                if (DBG) {
                    printTrace(event); // print logs for debugging
                }
                Native_onTouch(nativeCanvas, event, event.getToolType(0));
            }
            onTouchAutoRecognition(event, toolAction);
            afterTouch = SystemClock.uptimeMillis();

            // PostTouch Listener
            if (mTouchListener != null) {
                if (mTouchListener.onTouch(mView, event)) {
                    afterPosttouch = SystemClock.uptimeMillis();
                    mTouchProcessingTime = SystemClock.uptimeMillis() - beforeTouch;

                    Log.v("SpenGLInView", "Performance touch process end total = " +
                            (SystemClock.uptimeMillis() - beforeTouch) + " ms pretouch = " +
                            (afterPretouch - beforeTouch) + " ms spenview = " +
                            (afterTouch - afterPretouch) + " ms posttouch = " +
                            (afterPosttouch - afterTouch) + " ms action = " +
                            (event.getAction() & MotionEvent.ACTION_MASK));
                    return true;
                }
            }
            afterPosttouch = SystemClock.uptimeMillis();
            // Processing time is recorded whether or not the post-touch listener consumed the
            // event.
            mTouchProcessingTime = SystemClock.uptimeMillis() - beforeTouch;

            Log.v("SpenGLInView", "Performance touch process end total = " +
                    (SystemClock.uptimeMillis() - beforeTouch) + " ms pretouch = " +
                    (afterPretouch - beforeTouch) + " ms spenview = " +
                    (afterTouch - afterPretouch) + " ms posttouch = " +
                    (afterPosttouch - afterTouch) + " ms action = " +
                    (event.getAction() & MotionEvent.ACTION_MASK));
        }
        return true;
    }

    /**
     * Handles mouse-wheel scroll from pointer sources. With wheel zoom on, each vertical notch
     * changes zoom by 0.05 around the pointer, so 1.0 with +1 becomes 1.05. Otherwise the pan
     * moves 5 units per notch against the axis value, so a vertical value of -1 adds 5 to pan Y.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0)
                && (event.getAction() == MotionEvent.ACTION_SCROLL)) {

            if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0) {
                Log.v("SpenGLInView", "ACTION_SCROLL:Zoom Out = " + event.getAxisValue(MotionEvent.AXIS_VSCROLL));
            } else {
                Log.v("SpenGLInView", "ACTION_SCROLL:Zoom In = " + event.getAxisValue(MotionEvent.AXIS_VSCROLL));
            }

            if (mMouseWheelZoomEnabled) {
                setZoom(getZoomRatio() + event.getAxisValue(MotionEvent.AXIS_VSCROLL) * 0.05f, event.getX(), event.getY());
            } else {
                PointF panPoint = getPan();
                if (panPoint != null) {
                    panPoint.x -= 5.0f * event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                    panPoint.y -= 5.0f * event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    setPan(panPoint);
                }
            }
        }
        return true;
    }

    /**
     * Hit-tests the "more" button in the bottom-right corner of a text box or shape whose text
     * overflows its box. Only tool action 7 is considered. On DOWN the result is stored, later
     * events of the gesture return it, and UP clears it.
     */
    private boolean onTextCueButtonDown(MotionEvent event, int toolAction) {
        boolean isDown = false;

        if (toolAction != 7) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // The point goes into the right and bottom of a RectF so absoluteCoordinate can map it
            // to page coordinates.
            RectF rectF = new RectF(0, 0, event.getX() - mScreenStartX, event.getY() - mScreenStartY);
            SpenEngineUtil.absoluteCoordinate(rectF, rectF, mDeltaX, mDeltaY, mRatio);

            PointF point = new PointF(rectF.right, rectF.bottom);

            SpenObjectShape object = null;
            if (mPageDoc != null) {
                // type filter for text boxes and shapes
                object = (SpenObjectShape)
                        mPageDoc.findTopObjectAtPosition(66, point.x, point.y);
            }

            // A box the control is already editing is not claimed, so touches go to the editor.
            if (object != null) {
                if (mControl != null
                        && mControl instanceof SpenTextBoxInterface
                        && mControl.getObjectBase().equals(object)
                        && ((SpenTextBoxInterface) mControl).isEditable()) {
                    return false;
                }

                PointF rotated = new PointF(point.x, point.y);

                float angle = object.getRotation();
                RectF objectRect = new RectF();
                SpenEngineUtil.getTextRegionRect(object, objectRect);
                // On rotated objects the point is rotated back around the text region centre and
                // then made relative to the region's top-left corner.
                if (angle != 0)
                    rotated = SpenControlUtil.getRotatePoint((int) rotated.x, (int) rotated.y, objectRect.centerX(), objectRect.centerY(), 360 - object.getRotation());
                rotated.offset(-objectRect.left, -objectRect.top);

                if (mTextMeasure == null)
                    mTextMeasure = new SpenTextMeasure();

                mTextMeasure.setObjectText(object);
                float minHeight = mTextMeasure.getMinHeight();

                // The button area scales with the shorter display side. For 1080 x 2400 at density
                // 3 it extends 15 + 54 * 1080 / 1280 ≈ 60.6 px in from the right and bottom edges.
                int buttonSize = mDisplayInfo.width < mDisplayInfo.height ? mDisplayInfo.width : mDisplayInfo.height;

                // The button counts only when the text's minimum height exceeds the region height,
                // that is when the text overflows.
                if (minHeight > objectRect.height()
                        && ((rotated.x > (objectRect.width() - mDisplayInfo.density * 5) - (54 * buttonSize / 1280f))
                        && (rotated.x <= objectRect.width()))
                        && ((rotated.y > (objectRect.height() - mDisplayInfo.density * 5) - (54 * buttonSize / 1280f))
                        && (rotated.y <= objectRect.height()))) {

                    // 2: text box, 7: shape
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                            mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) object);
                            mIsTextCueButtonDown = true;
                            isDown = true;
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextMoreButtonDown(object);
                            mIsTextCueButtonDown = true;
                            isDown = true;
                        }
                    }
                }

                // The measure is released after each DOWN test, so every test builds a fresh one.
                try {
                    mTextMeasure.finalize();
                } catch (Throwable e) {
                    Log.d("SpenGLInView", "text measure finalize fail");
                }
                mTextMeasure = null;
            }
        } else {
            isDown = mIsTextCueButtonDown;

            if (event.getAction() == MotionEvent.ACTION_UP) {
                mIsTextCueButtonDown = false;
            }
        }

        return isDown;
    }

    @Override
    public void setAutoRecognition(boolean enable) {
        mbAutoRecogniztion = enable;
    }

    @Override
    public void stopAnimation() {
        if (mAutoRecognizer != null && mIsMorphing) {
            mAutoRecognizer.stop();
        }
    }

    @Override
    public void doAutoRecognition() {
        if (mAutoRecognizer != null) {
            mAutoRecognizer.doRecognition();
        }
    }

    /**
     * Routes touches to an open control whose touch is enabled and whose style is not 3, and
     * claims the event. The gesture that created the control is sent to it with the action
     * rewritten to MOVE afterwards. A later gesture closes the control on its UP.
     */
    private boolean onTouchControl(MotionEvent event, int toolAction) {
        final int action = event.getActionMasked();

        mIsTouchPre = false;
        if(toolAction == 7) {
            mIsTouchPre = true;
        }

        // A new DOWN ends the link to the control that setControl created during the previous
        // gesture.
        if (action == MotionEvent.ACTION_DOWN || action == SpenEngineUtil.ACTION_PEN_DOWN)
            mIsControlSelect = false;

        if (mControl != null && mControl.isTouchEnabled() && mControl.getStyle() != 3) {
            if (mIsControlSelect) {
                if (action == MotionEvent.ACTION_UP)
                    mIsControlSelect = false;
                mControl.onTouchEvent(event);
                event.setAction(MotionEvent.ACTION_MOVE);
            } else {
                if (action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_UP) {
                    closeControl();
                    mIsTouchPre = false;
                }
            }
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null)
                mGestureDetector.onTouchEvent(event);

            return true;
        }

        return false;
    }

    /**
     * Records the path of a stroke (actions 2 and 8) or eraser (3 and 4) gesture so onLongPress
     * can measure it. A second pointer, pen button events, UP or CANCEL end the tracking. Always
     * returns false, so it never claims the event.
     */
    private boolean onTouchLongPressSkip(MotionEvent event, int toolAction) {
        final int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            if (toolAction == 2 || toolAction == 8) {
                mIsStrokeDrawing = true;
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            } else if (toolAction == 3 || toolAction == 4) {
                mIsEraserDrawing = true;
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            }
        } else if (mIsStrokeDrawing || mIsEraserDrawing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == SpenEngineUtil.ACTION_PEN_UP) {
                mIsStrokeDrawing = false;
                mIsEraserDrawing = false;
            } else if (action == MotionEvent.ACTION_POINTER_DOWN || action == SpenEngineUtil.ACTION_PEN_DOWN
                    || action == SpenEngineUtil.ACTION_PEN_MOVE) {
                mIsStrokeDrawing = false;
                mIsEraserDrawing = false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                mTouchPath.lineTo(event.getX(), event.getY());
            }
        }
        return false;
    }

    /**
     * Shape recognition for tool action 8. DOWN cancels any pending recognition and starts
     * temporary stroke mode. UP schedules the temporary strokes to be sent to the morphing handler
     * 600 ms later, on the Timer's background thread.
     */
    private boolean onTouchRecognition(MotionEvent event, int toolAction) {
        final int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN && toolAction == 8) {
            if (mShapeRecognitionTimer != null) {
                mShapeRecognitionTimer.cancel();
                mShapeRecognitionTimer = null;
            }
            startTemporaryStroke();
        } else if (action == MotionEvent.ACTION_UP && toolAction == 8) {
            TimerTask shapeRecogTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mMorphingAnimationHandler != null) {
                        mMorphingAnimationHandler.setZoomRatio(getZoomRatio());
                        mMorphingAnimationHandler.setPageDoc(mPageDoc);
                        ArrayList<SpenObjectStroke> strokeList = getTemporaryStroke();
                        Message msg = new Message();
                        msg.obj = strokeList;
                        mMorphingAnimationHandler.sendMessage(msg);
                    }
                }
            };

            if (mShapeRecognitionTimer == null) {
                mShapeRecognitionTimer = new Timer();
            }
            Log.d("SpenGLInView", "Recognition Start Timer!!");
            mShapeRecognitionTimer.schedule(shapeRecogTimerTask, 600L);
        }
        return false;
    }

    /**
     * Feeds touches to the page-drag handler only for tool action 1, when the zoomed page fits the
     * view width and the neighbour cache is ready. DOWN refreshes the handler's geometry and
     * pages. The drag also needs at least one neighbour page.
     */
    private boolean onTouchPageDrag(MotionEvent event, int toolAction) {

        if (toolAction == 1
                && (mRatioBitmapWidth <= mScreenWidth
                && mIsDrawingCachePageDocCompleted)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mPageDragHandler != null) {
                    mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                    mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY,
                            mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                    mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                }
            }

            if ((mPrevPageDoc != null || mNextPageDoc != null)
                    && mPageDragHandler != null) {
                PointF panPoint = getPan();
                if (panPoint != null) {
                    mPageDragHandler.onTouch(event, panPoint.y);
                }
            }
        }
        return false;
    }

    /**
     * Bitmap, target rectangle and scale passed to native crop commands.
     */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }

    /**
     * Hover path: finishes a drag when the stylus no longer pans, switches the pointer icon on
     * button changes, runs tooltip and link hover, applies a 100 ms staleness check on enter, then
     * informs the engine, smart scale and hover listener.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if ((event == null) || (nativeCanvas == 0)) {
            return true;
        }

        // Tool type 2 is MotionEvent.TOOL_TYPE_STYLUS. Its action decides whether a running drag
        // may continue.
        if (mPageDragHandler != null && mPageDragHandler.isWorking() && Native_getToolTypeAction(nativeCanvas, 2) != 1) {
            mPageDragHandler.finish(true);
        }

        // Any cached text measure is released on each hover event.
        MotionEvent copyEvent = MotionEvent.obtain(event);

        if (copyEvent != null) {
            if (mTextMeasure != null) {
                try {
                    mTextMeasure.finalize();
                }
                catch (Throwable throwable) {
                    Log.d("SpenGLInView", "text measure finalize fail");
                    throwable.printStackTrace();
                }
                mTextMeasure = null;
            }
            copyEvent.recycle();
        }

        int actionPriCondition;
        // The button that swaps the pointer is BUTTON_SECONDARY before API 23 and
        // BUTTON_STYLUS_PRIMARY from API 23.
        if (Build.VERSION.SDK_INT < 23) {
            actionPriCondition = MotionEvent.BUTTON_SECONDARY;
        } else {
            actionPriCondition = MotionEvent.BUTTON_STYLUS_PRIMARY;
        }
        int curButtonState = event.getButtonState();

        // Only a change in buttons swaps the pointer. Holding the button selects the pointer for
        // type 6's action, releasing it selects the one for type 2.
        if (curButtonState != mPrevHoverButtonState) {
            if (curButtonState == actionPriCondition) {
                setHoverPointer(getToolTypeAction(6));
            } else {
                setHoverPointer(getToolTypeAction(2));
            }
        }
        mPrevHoverButtonState = curButtonState;

        if (mIsToolTip && mHoverPointer != null) {
            mHoverPointer.onHoverEvent(event);

            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                if (mControl != null && mControl.getObjectList() != null && mPageDoc != null && mPageDoc.isObjectContained((SpenObjectBase) mControl.getObjectList().get(0))) {
                    mControl.onCanvasHoverEnter();
                }
            }
        }

        int actionType = event.getAction();
        if (actionType == MotionEvent.ACTION_HOVER_ENTER) {
            // Skip hover events that arrive too late to be processed in time
            long diffTime = SystemClock.uptimeMillis() - event.getEventTime();
            mIsSkipTouch = diffTime > 100 + mTouchProcessingTime;
            if (mIsSkipTouch) {
                Log.d("SpenGLInView", "skiptouch hover action = " + actionType + " eventTime = " + event.getEventTime() + " downTime = " + event.getDownTime() + " systemTime = " + SystemClock.uptimeMillis() + " diffTime = " + diffTime);
            }
        }
        if (mIsSkipTouch) {
            return true;
        }

        Native_onHover(nativeCanvas, event, event.getToolType(0));

        // Smart scale sees hover only while no control is open.
        if (mControl == null && mSmartScaleGestureDetector != null) {
           mSmartScaleGestureDetector.onHoverEvent(event);
        }

        if (mHoverListener != null) {
            mHoverListener.onHover(mView, event);
        }

        return true;
    }

    @Override
    public boolean isLongPressEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }

        return mIsLongPressEnable;
    }

    @Override
    public boolean setLongPressEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return false;
        }

        mIsLongPressEnable = enable;

        return true;
    }

    /**
     * The flag is a static field of SpenTextBox, so this setting is shared by every view in the
     * process.
     */
    @Override
    public boolean isTextCursorEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }

        return SpenTextBox.mHoverCursorEnable;
    }

    @Override
    public boolean setTextCursorEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return false;
        }

        SpenTextBox.mHoverCursorEnable = enable;

        return true;
    }

    /**
     * Redraws, then captures into a new bitmap. Without fitToScreen the bitmap is sized to the
     * page area on screen and filled with command 2 (NATIVE_COMMAND_CROP) at ratio 1. With
     * fitToScreen it is view-sized and filled with command 11
     * (NATIVE_COMMAND_CAPTUREPAGE_WITH_BLANK_COLOR).
     */
    @Override
    public Bitmap captureCurrentView(boolean fitToScreen) {
        if (nativeCanvas == 0) {
            return null;
        }

        if (mScreenWidth == 0 || mScreenHeight == 0) {
            Log.e("SpenGLInView", "Not yet to create view");
            SpenError.ThrowUncheckedException(4, " : ScreenWidth or ScreenHeight is zero.");
            return null;
        }
        Native_updateScreen(nativeCanvas);

        Bitmap bitmap1 = null;
        if (!fitToScreen) {
            try {
                bitmap1 = Bitmap.createBitmap(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);
            } catch (Throwable throwable) {
                Log.e("SpenGLInView", "Failed to create bitmap");
                SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
            }
        } else {
            try {
                bitmap1 = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            } catch (Throwable throwable) {
                Log.e("SpenGLInView", "Failed to create bitmap");
                SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
            }
        }

        if (!fitToScreen) {
            BitmapInfo info = new BitmapInfo();
            info.bitmap = bitmap1;
            info.rect = new RectF(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
            info.ratioX = 1.0f;
            info.ratioY = 1.0f;

            ArrayList<Object> list = new ArrayList<Object>();
            list.add(info);
            Native_command(nativeCanvas, 2, list, list.size());
        } else {
            ArrayList<Object> list = new ArrayList<Object>();
            list.add(bitmap1);
            Native_command(nativeCanvas, 11, list, list.size());
        }
        return bitmap1;
    }

    @Override
    public boolean setTransparentBackgroundImage(Bitmap bitmap, int width, int height, int flags, boolean keepRatio) {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_setTransparentBackgroundImage(nativeCanvas, bitmap, width, height, flags, keepRatio);
    }

    @Override
    public boolean setTransparentBackgroundColor(boolean enable, int color) {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_setTransparentBackgroundColor(nativeCanvas, enable, color);
    }

    /**
     * Captures the whole page at page size with command 9 and every capture flag, then scales. A
     * 1000 x 1400 page at scale 0.5 gives 500 x 700. The full-size bitmap is recycled.
     */
    @Override
    public Bitmap capturePage(float scale) {
        if (nativeCanvas == 0) {
            return null;
        }

        Bitmap bitmap1 = null;
        try {
            bitmap1 = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable throwable) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
            bitmap1 = null;
        }

        ArrayList<Object> list = new ArrayList<Object>();
        list.add(bitmap1);
        // The fixed target mode passed here matches the value used by the targetType overload for
        // its default case.
        list.add(Integer.valueOf(CAPTURE_ALL));
        Native_command(nativeCanvas, 9, list, list.size());

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap1, (int) (mBitmapWidth * scale), (int) (mBitmapHeight * scale), true);
        bitmap1.recycle();

        return scaledBitmap;
    }

    /**
     * With usePaint, command 6 (NATIVE_COMMAND_CAPTUREPAGE_TRANSPARENT) is used instead. Without
     * it, the call is the same as capturePage(scale).
     */
    @Override
    public Bitmap capturePage(float scale, boolean usePaint) {
        if (nativeCanvas == 0) {
            return null;
        }

        if (!usePaint) {
            return capturePage(scale);
        }

        Bitmap bitmap1 = null;
        try {
            bitmap1 = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable throwable) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
            bitmap1 = null;
        }

        if (bitmap1 != null) {
            ArrayList<Object> list = new ArrayList<Object>();
            list.add(bitmap1);
            Native_command(nativeCanvas, 6, list, list.size());

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap1, (int) (mBitmapWidth * scale), (int) (mBitmapHeight * scale), true);
            bitmap1.recycle();

            return scaledBitmap;
        } else {
            return null;
        }
    }

    @Override
    public Bitmap capturePage(float scale, int targetType)
   {
       if (nativeCanvas == 0)
           return null;

       // Target 0 (CAPTURE_NONE) is treated as CAPTURE_ALL. Other values pass through as a flag
       // mask.
       int targetMode = targetType;
       if (targetType == 0)
           targetMode = CAPTURE_ALL;
       Bitmap bitmap1 = null;
       try
       {
           bitmap1 = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
       }
       catch (Throwable throwable)
       {
           Log.e("SpenGLInView", "Failed to create bitmap");
           SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
           bitmap1 = null;
       }
       if (bitmap1 != null)
       {
           ArrayList<Object> list = new ArrayList<Object>();
           list.add(bitmap1);
           list.add(Integer.valueOf(targetMode));
           Native_command(nativeCanvas, 9, list, list.size());
           Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap1, (int) (mBitmapWidth * scale), (int) (mBitmapHeight * scale), true);
           bitmap1.recycle();
           return scaledBitmap;
       }
       else
           return null;
   }

    /**
     * The bitmap is sized to the page's background image and filled with command 14
     * (NATIVE_COMMAND_CAPTUREONBG), without scaling.
     */
    @Override
    public Bitmap captureOnBackground() {
        if (nativeCanvas == 0) {
            return null;
        }

        Bitmap bitmap1 = null;
        try {
            Bitmap bgImage = mPageDoc.getBackgroundImage();
            bitmap1 = Bitmap.createBitmap(bgImage.getWidth(), bgImage.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Throwable throwable) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
            bitmap1 = null;
        }

        if (bitmap1 != null) {
            ArrayList<Object> list = new ArrayList<Object>();
            list.add(bitmap1);
            Native_command(nativeCanvas, 14, list, list.size());

            return bitmap1;
        } else {
            return null;
        }
    }

    /**
     * Maps an input tool type to an action. It is ignored during an eraser gesture, and a stroke
     * in progress is cancelled. The control, scroll bar, pointer, note pad and engine all get the
     * new mapping.
     */
    @Override
    public void setToolTypeAction(int type, int toolType) {
        if (nativeCanvas == 0) {
            return;
        }

        if (mIsEraserDrawing == true) {
            return;
        }
        if (mIsStrokeDrawing == true) {
           cancelStroke();
        }

        // Mapping a tool type other than 5 to action 5 disables touch on the open control. Any
        // other action enables it again.
        if (mControl != null && type != 5) {
            if (toolType == 5) {
                mControl.setTouchEnabled(false);
            } else {
                mControl.setTouchEnabled(true);
            }
        }

        if (mScroll != null) {
            mScroll.setToolTypeAction(type, toolType);
        }

        if (type == 2) {
            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
                setHoverPointer(toolType);
            }
        }

        if (mNotePad != null) {
            mNotePad.setToolTypeAction(type, toolType);

            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        Native_setToolTypeAction(nativeCanvas, type, toolType);
    }

    /**
     * Picks the hover pointer for an action. Actions 2 and 8 show the pen preview, 3 the eraser at
     * its size and stretch, 4 the remover (20 for remover type 0, 40 for type 1), 6 the selection
     * type, 5 the hover image. Anything else clears it.
     */
    private void setHoverPointer(int toolTipAction) {
        if (toolTipAction == 2 || toolTipAction == 8) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeCanvas), Native_getPenColor(nativeCanvas), Native_getPenSize(nativeCanvas)));
            mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeCanvas));
        } else if (toolTipAction == 3 && mToolTip != null) {
            if (mIsStretch) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas), mStretchXRatio, mStretchYRatio));
            } else {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas)));
            }
            mHoverPointer.setPenHoverPoint(null);
        } else if (toolTipAction == 4) {
            int removeType = Native_getRemoverType(nativeCanvas);
            if (removeType == 0) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchXRatio, mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                }
            } else if (removeType == 1) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchXRatio, mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                }
            }
            mHoverPointer.setPenHoverPoint(null);
        } else if (toolTipAction == 6) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(Native_getSelectionType(nativeCanvas)));
           mHoverPointer.setPenHoverPoint(null);
        } else if (toolTipAction == 5) {
           mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
            mHoverPointer.setPenHoverPoint(null);
        } else {
            mHoverPointer.setPointerDrawable(null);
            mHoverPointer.setPenHoverPoint(null);
        }
    }

    @Override
    public int getToolTypeAction(int type) {
        if (nativeCanvas == 0) {
            return 0;
        }

        return Native_getToolTypeAction(nativeCanvas, type);
    }

    @Override
    public void setZoomable(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }

        Native_enableZoom(nativeCanvas, enable);
    }

    @Override
    public boolean isZoomable() {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_isZoomable(nativeCanvas);
    }

    /**
     * Zooms around (x, y) in the engine, then syncs the note pad. The Java geometry fields are
     * updated through onZoom.
     */
    @Override
    public void setZoom(float zoom, float x, float y) {
        if (nativeCanvas == 0) {
            return;
        }

        Native_setZoom(nativeCanvas, zoom, x, y);
        updateNotepad();
    }

    @Override
    public float getZoomRatio() {
        if (nativeCanvas == 0) {
            return 0;
        }

        return Native_getZoomRatio(nativeCanvas);
    }

    @Override
    public PointF getFrameStartPosition() {
        if (nativeCanvas == 0) {
            return null;
        }

        return new PointF(mScreenStartX, mScreenStartY);
    }

    @Override
    public boolean setMaxZoomRatio(float maxZoomRatio) {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_setMaxZoomRatio(nativeCanvas, maxZoomRatio);
    }

    @Override
    public float getMaxZoomRatio() {
        if (nativeCanvas == 0) {
            return 0;
        }

        return Native_getMaxZoomRatio(nativeCanvas);
    }

    @Override
    public boolean setMinZoomRatio(float minZoomRatio) {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_setMinZoomRatio(nativeCanvas, minZoomRatio);
    }

    @Override
    public float getMinZoomRatio() {
        if (nativeCanvas == 0) {
            return 0;
        }

        return Native_getMinZoomRatio(nativeCanvas);
    }

    /**
     * Any positive pan component stops text controls from checking the cursor on scroll before the
     * pan is applied as a gesture.
     */
    @Override
    public void setPan(PointF pan) {
        if (nativeCanvas == 0) {
            return;
        }

        if (pan.x > 0 || pan.y > 0) {
            if (mControl != null && mControl instanceof SpenTextBoxInterface) {
                if (mControl instanceof SpenControlTextBox) {
                    ((SpenControlTextBox) mControl).setCheckCursorOnScroll(false);
                } else if (mControl instanceof SpenControlShape) {
                    ((SpenControlShape) mControl).setCheckCursorOnScroll(false);
                }
            }
        }

        Native_setPan(nativeCanvas, pan.x, pan.y, true);
    }

    @Override
    public PointF getPan() {
        if (nativeCanvas == 0) {
            return null;
        }

        PointF pan = new PointF();
        Native_getPan(nativeCanvas, pan);

        return pan;
    }

    /**
     * The colour goes to the Paint, the engine and the page-drag handler, so the gaps drawn by all
     * three match.
     */
    @Override
    public void setBlankColor(int color) {
        if (nativeCanvas == 0) {
            return;
        }

        mBlackPaint.setColor(color);
        Native_setBlankColor(nativeCanvas, color);

        if (mPageDragHandler != null) {
            mPageDragHandler.setPaint(mBlackPaint);
        }
    }

    @Override
    public int getBlankColor() {
        if (nativeCanvas == 0) {
            return 0;
        }

        return mBlackPaint.getColor();
    }

    @Override
    public int getCanvasWidth() {
        if (nativeCanvas == 0) {
            return 0;
        }

        int width = 0;
        if (mPageDoc != null) {
            width = mPageDoc.getWidth();
        }

        return width;
    }

    @Override
    public int getCanvasHeight() {
        if (nativeCanvas == 0) {
            return 0;
        }

        int height = 0;
        if (mPageDoc != null) {
            height = mPageDoc.getHeight();
        }

        return height;
    }

    /**
     * A non-null obj is required. If a page is loaded and its state differs from the last reported
     * one, the new listener is told at once.
     */
    @Override
    public void setBackgroundColorChangeListener(Object obj, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        if (obj != null) {
            Log.d("SpenGLInView", "setBackgroundColorListener");

            mBackgroundColorChangeListener = listener;
            if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
                boolean onPage = false;
                if (mPageDoc.hasBackgroundImage()) {
                    onPage = true;
                }
                int bgAlpha = (int) (mPageDoc.getBackgroundColor() >> 24) & 0x000000FF;
                if (bgAlpha == 255)
                    onPage = true;

                if (onPage != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(onPage);
                    mMagicPenEnabled = onPage;
                }
            }
        }
    }

    /**
     * With a control open, the settings go to the text control and the listeners with code 2, and
     * nothing is stored. Otherwise they are stored as defaults for new text, negative fields are
     * given defaults, and the listeners get code 1.
     */
    @Override
    public void setTextSettingInfo(SpenSettingTextInfo info) {
        if (nativeCanvas == 0 || info == null) {
            return;
        }
        Log.d("SpenGLInView", "setTextSettingInfo()\nfont size = " + info.size);
        if (mControl != null) {
            if (mControl instanceof SpenTextBoxInterface) {
                ((SpenTextBoxInterface) mControl).setTextSettingInfo(info);
            }

            SpenObjectBase obj = mControl.getObjectBase();
            if (obj != null) {
                if (obj.getType() == 2) {
                    if (this.mTextChangeListener != null) {
                        this.mTextChangeListener.onChanged(info, 2);
                    }
                } else if (obj.getType() == 7) {
                    if (this.mShapeChangeListener != null) {
                        this.mShapeChangeListener.onTextChanged(info, 2);
                    }
                }
            }
            return;
        } else {
            this.mTextSettingInfo = info;
        }

        if ((mIsToolTip) && (mHoverPointer != null)) {
            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                mHoverPointer.setPointerDrawable(null);
            }
        }

        if (mTextSettingInfo != null) {
            if (mTextSettingInfo.size < 0) {
                // Negative size defaults to 10 per 200 px of page width, so a 1440 px page gives
                // 72.
                mTextSettingInfo.size = (float) (getCanvasWidth() / 200.0) * 10.0f;
            }
            if (mTextSettingInfo.style < 0) {
                mTextSettingInfo.style = 0;
            }
        }

        if (this.mTextChangeListener != null) {
            this.mTextChangeListener.onChanged(mTextSettingInfo, 1);
        }
        if (this.mShapeChangeListener != null) {
            this.mShapeChangeListener.onTextChanged(mTextSettingInfo, 1);
        }
    }

    /**
     * An open text control answers directly. Otherwise the default size is scaled by page width /
     * 200 (factor 7.2 for a 1440 px page), and the stored settings, if any, replace every field.
     */
    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        if (mControl != null) {
            if (mControl instanceof SpenTextBoxInterface) {
                return ((SpenTextBoxInterface) mControl).getTextSettingInfo();
            }
        }

        SpenSettingTextInfo info = new SpenSettingTextInfo();
        info.size = info.size * (float) (getCanvasWidth() / 200.0);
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

    /**
     * Applies pen settings unless a stroke is in progress. A non-zero sizeLevel replaces the
     * caller's size in place. The copy is kept, and the settings are pushed to the tooltip
     * pointer, engine, note pad and haptics before the listener is told.
     */
    @Override
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        if (nativeCanvas == 0 || mIsStrokeDrawing || info == null) {
            return;
        }

        Log.i("SpenGLInView", "<<=== setPenSettingInfo =====");
        Log.i("SpenGLInView", "setPenSettingInfo name=" + info.name);
        Log.i("SpenGLInView", "setPenSettingInfo size=" + info.size);
        Log.i("SpenGLInView", "setPenSettingInfo sizeLevel=" + info.sizeLevel);
        Log.i("SpenGLInView", "setPenSettingInfo color=" + info.color);
        if (info.sizeLevel != 0) {
            info.size = SpenEngineUtil.convertSizeLevelToSize(mContext, info.name, info.sizeLevel);
            Log.i("SpenGLInView", "setPenSettingInfo size2=" + info.size);
        }
        Log.i("SpenGLInView", "===== setPenSettingInfo ===>>");

        mPenInfo.name = info.name;
        mPenInfo.size = info.size;
        mPenInfo.sizeLevel = info.sizeLevel;
        mPenInfo.color = info.color;
        mPenInfo.isCurvable = info.isCurvable;
        mPenInfo.isEraserEnabled = info.isEraserEnabled;
        mPenInfo.advancedSetting = info.advancedSetting;

        if ((mIsToolTip) && (mHoverPointer != null) && (mToolTip != null)) {

            // The pointer preview is skipped while any of tool types 1 to 4 maps to action 5.
            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                Drawable d = mToolTip.getDrawableImage(info.name, info.color, info.size);
                mHoverPointer.setPointerDrawable(d);

                if ((getToolTypeAction(2) == 2)
                        || (getToolTypeAction(2) == 8)) {
                    mHoverPointer.setPenHoverPoint(info.name);
                }
            }
        }

        Native_setPenStyle(nativeCanvas, info.name);
        Native_setPenColor(nativeCanvas, info.color);
        Native_setPenSize(nativeCanvas, info.size);
        Native_enablePenCurve(nativeCanvas, info.isCurvable);
        Native_setAdvancedSetting(nativeCanvas, info.advancedSetting);

        if (mNotePad != null) {
            mNotePad.setPenSettingInfo(info);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (mSpenHapticSound != null) {
            // Haptics get the size read back from the engine, which may differ from the requested
            // one.
            mSpenHapticSound.setPenSize(info.name, Native_getPenSize(nativeCanvas));
        }

        if (this.mPenChangeListener != null) {
            this.mPenChangeListener.onChanged(info);
        }
    }

    /**
     * Refreshes the cached copy from the engine. sizeLevel and isEraserEnabled keep the values
     * last set here. The caller gets a new copy, so changes to it do not touch this state.
     */
    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }
        mPenInfo.name = Native_getPenStyle(nativeCanvas);
        mPenInfo.size = Native_getPenSize(nativeCanvas);
        mPenInfo.color = Native_getPenColor(nativeCanvas);
        mPenInfo.isCurvable = Native_isPenCurve(nativeCanvas);
        mPenInfo.advancedSetting = Native_getAdvancedSetting(nativeCanvas);

        return new SpenSettingPenInfo(mPenInfo);
    }

    /**
     * Applies eraser settings unless an eraser gesture is running. Order: pointer preview, engine,
     * haptics with the engine's size, note pad, listener.
     */
    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        if (nativeCanvas == 0 || mIsEraserDrawing || info == null) {
            return;
        }

        if ((mIsToolTip) && (mHoverPointer != null) && (mToolTip != null)) {

            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                if (mIsStretch) {
                    Drawable d = mToolTip.getDrawableEraserImage(info.size, mStretchXRatio,
                            mStretchYRatio);
                    mHoverPointer.setPointerDrawable(d);
                } else {
                    Drawable d = mToolTip.getDrawableEraserImage(info.size);
                    mHoverPointer.setPointerDrawable(d);
                }
            }
        }

        Native_setEraserType(nativeCanvas, info.type);
        Native_setEraserSize(nativeCanvas, info.size);

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeCanvas));
        }

        if (mNotePad != null) {
            mNotePad.setEraserSettingInfo(info);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (this.mEraserChangeListener != null) {
            this.mEraserChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        SpenSettingEraserInfo settingEraserInfo = new SpenSettingEraserInfo();
        settingEraserInfo.size = Native_getEraserSize(nativeCanvas);
        settingEraserInfo.type = Native_getEraserType(nativeCanvas);

        return settingEraserInfo;
    }

    /**
     * Applies remover settings. Remover type 0 previews at size 20 and type 1 at 40, scaled by
     * stretch when it is on.
     */
    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        if (nativeCanvas == 0) {
            return;
        }

        if (info == null) {
            SpenError
                    .ThrowUncheckedException(7, " info instance must not be null");
        }

        if ((mIsToolTip) && (mHoverPointer != null) && (mToolTip != null)) {

            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                if (info.type == 0) {
                    if (mIsStretch) {
                        Drawable d = mToolTip.getDrawableRemoverImage(
                                20.0f, mStretchXRatio,
                                mStretchYRatio);
                        mHoverPointer.setPointerDrawable(d);
                    } else {
                        Drawable d = mToolTip
                                .getDrawableRemoverImage(20);
                        mHoverPointer.setPointerDrawable(d);
                    }
                } else if (info.type == 1) {
                    if (mIsStretch) {
                        Drawable d = mToolTip
                                .getDrawableRemoverImage(
                                        40.0f,
                                        mStretchXRatio, mStretchYRatio);
                        mHoverPointer.setPointerDrawable(d);
                    } else {
                        Drawable d = mToolTip
                                .getDrawableRemoverImage(40);
                        mHoverPointer.setPointerDrawable(d);
                    }
                }
            }
        }

        Native_setRemoverType(nativeCanvas, info.type);
        Native_setRemoverSize(nativeCanvas, info.size);

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeCanvas));
        }

        if (mNotePad != null) {
            mNotePad.setRemoverSettingInfo(info);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (this.mRemoverChangeListener != null) {
            this.mRemoverChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        SpenSettingRemoverInfo settingRemoverInfo = new SpenSettingRemoverInfo();

        settingRemoverInfo.type = Native_getRemoverType(nativeCanvas);
        settingRemoverInfo.size = Native_getRemoverSize(nativeCanvas);

        return settingRemoverInfo;
    }

    /**
     * Sets the selection type. The pointer shows the matching selection image when no tool type
     * maps to action 5.
     */
    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo info) {
        if (nativeCanvas == 0) {
            return;
        }

        if (info == null) {
            SpenError
                    .ThrowUncheckedException(7, " info instance must not be null");
        }

        if ((mIsToolTip) && (mHoverPointer != null) && (mToolTip != null)) {

            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                Drawable d = mToolTip.getDrawableSelectionImage(info.type);
                mHoverPointer.setPointerDrawable(d);
            }
        }

        Native_setSelectionType(nativeCanvas, info.type);

        if (this.mSelectionChangeListener != null) {
            this.mSelectionChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        SpenSettingSelectionInfo settingSelectionInfo = new SpenSettingSelectionInfo();
        settingSelectionInfo.type = Native_getSelectionType(nativeCanvas);

        return settingSelectionInfo;
    }

    /**
     * Sets shape line and fill settings in the engine. The pointer is cleared, as for text, when
     * no tool type maps to action 5.
     */
    @Override
    public void setShapeSettingInfo(SpenSettingShapeInfo info) {
        if (nativeCanvas == 0 || info == null) {
            return;
        }

        if ((mIsToolTip) && (mHoverPointer != null)) {

            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                mHoverPointer.setPointerDrawable(null);
            }
        }

        Native_setShapeLineSize(nativeCanvas, info.lineSize);
        Native_setShapeLineColor(nativeCanvas, info.lineColor);
        Native_enableShapeLineStroke(nativeCanvas, info.isStroke);
        Native_setShapeFillColor(nativeCanvas, info.fillColor);
        Native_enableShapeFill(nativeCanvas, info.isFillEnabled);

        if (this.mShapeChangeListener != null) {
            this.mShapeChangeListener.onChanged(info);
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

    /**
     * Switches to a page without a transition. Null clears the engine's page. The same page
     * returns true, an invalid page or a running animation returns false. Otherwise pending
     * recognition, temporary strokes, stroke frame, zoom pad, recognizer and control are stopped
     * before buffers and the engine are switched.
     */
    @Override
    public synchronized boolean setPageDoc(SpenPageDoc doc, boolean afterAnimation) {
        if (nativeCanvas == 0) {
            return false;
        }

        if (doc == null) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            Native_setPageDoc(nativeCanvas, null, afterAnimation);
            mPageDoc = null;
            return false;
        }

        if (doc.equals(mPageDoc)) {
            Log.e("SpenGLInView", "setPageDoc is same");
            return true;
        }

        if (!doc.isValid()) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            return false;
        }

        if (Native_isWorkingAnimation(nativeCanvas)
                || (mImageAnimation != null && mImageAnimation.isWorking())) {
            return false;
        }

        if (mSpenHapticSound != null && mEnableHapticSound) {
            mSpenHapticSound.registerPensoundSolution();
        }

        if (mShapeRecognitionTimer != null) {
            mShapeRecognitionTimer.cancel();
            mShapeRecognitionTimer = null;
        }

        if (mIsTemporaryStroking == true) {
            stopTemporaryStroke();
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if (mNotePad != null && mNotePad.isEnabled() == true) {
            stopZoomPad();
        }

        if (mAutoRecognizer != null) {
            mAutoRecognizer.close();
        }

        closeControl();

        // Buffers are built before mPageDoc changes, because createBitmap compares the new page's
        // layer count with the current page.
        createBitmap(doc);
        mPageDoc = doc;

        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            int color = (mPageDoc.getBackgroundColor() >> 24) & 0xff;
            boolean enable = (color == 255) | mPageDoc.hasBackgroundImage();
            if (enable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(enable);
                mMagicPenEnabled = enable;
            }
        }

        // The page is kept only if the engine accepts it, and afterAnimation queues a redraw. On
        // rejection mPageDoc is cleared, yet true is returned.
        if (Native_setPageDoc(nativeCanvas, mPageDoc, afterAnimation)) {
            if (afterAnimation) {
                mSetPageDocHandler.sendEmptyMessage(0);
            }
            return true;
        }

        mPageDoc = null;
        return true;
    }

    /**
     * Switches pages with a transition. The engine saves a screenshot of the old page, the new
     * page is set with pan (0, top), and a second screenshot is saved before the animation starts
     * in the given direction. If either screenshot fails for lack of memory, the switch goes on
     * without animation.
     */
    @Override
    public boolean setPageDoc(SpenPageDoc pageDoc, int direction, int effect, float top) {
        boolean useAnimation = false;
        if (this.nativeCanvas == 0) {
            return false;
        }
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
            // A failed first screenshot makes useAnimation false, and the page is then set
            // directly further down.
            if (Native_saveScreenshotForAnimation(this.nativeCanvas, true)) {
                useAnimation = true;
            } else {
                Log.e("SpenGLInView", "setPageDoc. No enough memory1. Change to PAGE_TRANSITION_EFFECT_NONE");
            }

            closeControl();
            createBitmap(pageDoc);
            this.mPageDoc = pageDoc;
            Native_setPan(this.nativeCanvas, 0.0f, top, false);

            if (!(this.mPageDoc == null || !this.mPageDoc.isValid() || this.mBackgroundColorChangeListener == null)) {
                // An opaque background colour or a background image enables the magic pen
                boolean magicPenState = ((this.mPageDoc.getBackgroundColor() >> 24) & 255) == 255
                        | this.mPageDoc.hasBackgroundImage();
                if (magicPenState != this.mMagicPenEnabled) {
                    this.mBackgroundColorChangeListener.onChanged(magicPenState);
                    this.mMagicPenEnabled = magicPenState;
                }
            }

            // The animated path sets the page with false and the plain path with true, and only
            // the plain path checks the result.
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
     * Sets the current page and caches its neighbours for dragging. Replay is stopped, the current
     * page is set through setPageDoc, and the drag listener is required. Neighbour buffers are
     * built before the fields change. When neighbours exist, the cache flag starts false and the
     * engine caches them, on a background AsyncTask if onMultiThread is set.
     */
    @Override
    public boolean setPageDocDrag(final SpenPageDoc prevPage, final SpenPageDoc currentPage, final SpenPageDoc nextPage, final boolean onMultiThread) {
        Log.w("SpenGLInView", "page drag : onMultiThread = " + onMultiThread);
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
        // Must run before the assignments below, because createBitmap(prev, next) compares against
        // the neighbours cached now.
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
     * Draws the page-turn shadow drawable into a bitmap and sends it with command 12
     * (NATIVE_COMMAND_SET_DRAG_SHADOW), once. A missing drawable or out-of-memory error leaves the
     * flag set, so a later drag tries again.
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
                shdwBitmap.recycle();
                this.mInitDragShadowBitmap = false;
            }
        }
    }

    /**
     * Turns pages by button. With page null, it moves to a cached neighbour: animated when the
     * page fits the view width, otherwise switched directly with onRelease and onFinish fired at
     * once. With a page, that page is inserted as the neighbour on the given side first. Direction
     * 1 is right, 0 left, and 2 is refused when a page is given.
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
                    // A direct right move shifts pages so the old next becomes current and the old
                    // current becomes previous.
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

                // When the page fits the width, the new page is cached on its side and the engine
                // is given both neighbours before the handler animates the turn.
                if (this.mRatioBitmapWidth <= this.mScreenWidth) {
                    if (direction == 1) {
                        this.mNextPageDoc = page;
                    } else if (direction == 0) {
                        this.mPrevPageDoc = page;
                    }
                    createBitmap(this.mPrevPageDoc, this.mNextPageDoc);
                    Native_setPageDocDrag(this.nativeCanvas, this.mPrevPageDoc, this.mNextPageDoc);
                    this.mPageDragHandler.setScreenResolution(this.mScreenWidth, this.mScreenHeight);
                    this.mPageDragHandler.setCanvasInfo(this.mScreenStartX, this.mScreenStartY, this.mRtoBmpItstScrWidth, this.mRtoBmpItstScrHeight);
                    this.mPageDragHandler.setPageDoc(this.mPrevPageDoc, this.mPageDoc, this.mNextPageDoc);
                    this.mPageDragHandler.startAnimator(direction);
                } else if (direction == 1) {
                    // Wider pages skip the animation: the given page becomes current, with the old
                    // current before it and the old next after it.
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
     * Returns true only if a drag was running and has been finished.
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
     * Stops a take or retake in progress. A container already on the page (mark 2) is made visible
     * again and the canvas redrawn.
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
     * Swaps which of the container's two children is visible, then redraws.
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
     * Starts a stroke frame capture. It needs an MDM camera-lock check that passes, and a camera
     * not already in use; otherwise it cancels with code 33. It does nothing while the zoom pad is
     * open. Strokes move from the page into a hidden, non-rotatable parent container marked 1, and
     * the current view capture is handed to SpenStrokeFrame.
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
                // The first stroke decides the MagicPen case, so the list must hold at least one
                // stroke. That case also needs the engine's background at page size.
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
     * Retakes an existing frame. The container is hidden and control touch paused while
     * SpenStrokeFrame starts. Child 0 is scanned for MagicPen strokes, and any running frame is
     * cancelled first.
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
                // Control touch is turned back on 30 ms later through a Handler on the calling
                // thread's looper.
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

    /*
     * Updates smart scale enabled state.
     */
    @Override
    public void setSmartScaleEnabled(boolean enable, Rect margin, int minZoomRatio, int maxZoomRatio, float initialZoomRatio) {
        if (nativeCanvas == 0) {
            return;
        }
        if (margin == null) {
            SpenError.ThrowUncheckedException(
                    7,
                    " region instance must not be null");
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableSmartScale(enable, margin, minZoomRatio, maxZoomRatio, initialZoomRatio);
        }
    }

    /*
     * Returns whether smart scale is enabled or not.
     */
    @Override
    public boolean isSmartScaleEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isSmartScaleEnabled();
        } else {
            return false;
        }
    }

    /*
     * Updates horizontal smart scrolling enabled state.
     */
    @Override
    public void setHorizontalSmartScrollEnabled(boolean enable, Rect viewPosition,
            Rect viewMargin, int leftLimit, int rightLimit) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enable, viewPosition,
                    viewMargin, leftLimit, rightLimit);
        }
    }

    /*
     * Returns whether horizontal smart scrolling is enabled or not.
     */
    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
        } else {
            return false;
        }
    }

    /*
     * Updates vertical smart scrolling enabled state.
     */
    @Override
    public void setVerticalSmartScrollEnabled(boolean enable, Rect viewPosition, Rect viewMargin,
            int leftLimit, int rightLimit) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enable, viewPosition, viewMargin,
                    leftLimit, rightLimit);
        }
    }

    /*
     * Returns whether vertical smart scrolling is enabled or not.
     */
    @Override
    public boolean isVerticalSmartScrollEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
	    if (mSmartScaleGestureDetector != null) {
			return mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
		} else {
			return false;
		}
    }

    /**
     * Updates hyper text view enabled state.
     */
    @Override
    public void setHyperTextViewEnabled(boolean flag) {
        if (nativeCanvas == 0) {
            return;
        }
        mIsHyperText = flag;
        Native_setHyperTextViewEnabled(nativeCanvas, flag);
    }

    /**
     * Returns hyper text view enabled state.
     */
    @Override
    public boolean isHyperTextViewEnabled() {
        return mIsHyperText;
    }

    @Override
    public void setToolTipEnabled(boolean enable) {
        Log.d("SpenGLInView","setToolTipEnabled=" + enable);
        mIsToolTip = enable;
        if (mNotePad != null)
            mNotePad.setToolTipEnabled(enable);
    }

    @Override
    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    @Override
    public void setView(View view) {
        mView = view;
    }

    /**
     * The scroll bar is added to the first non-null parent it gets and stays there until close
     * removes it.
     */
    @Override
    public void setParent(ViewGroup parent) {
        if (mScroll != null && mScroll.getParent() == null && parent != null) {
            parent.addView(mScroll);
        }
        mParentLayout = parent;
    }

    /**
     * Sets a control which can move, scale, and rotate the selected object. The previously set
     * control is closed.
     *
     * @param ctrl
     *            An instance of {@link SpenControlBase}.
     */
    @Override
    public void setControl(SpenControlBase ctrl) {
        if (nativeCanvas == 0) {
            return;
        }
        if (ctrl == null) {
            SpenError.ThrowUncheckedException(7,
                    " control instance must not be null");
        }

        if (mControl != null) {
            mControl.close();
            mControl = null;
        }

        Log.d("SpenGLInView", "setControl");

        // Stop zoom pad
        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }
        mIsControlSelect = true;

        mControl = ctrl;
        mControl.setListener(new BaseControlListener());

        mControl.fit();
        if (ctrl instanceof SpenControlTextBox) {
            SpenControlTextBox control = (SpenControlTextBox) ctrl;
            control.setActionListener(new OnTextActionListener());
            control.setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);

        } else if (ctrl instanceof SpenControlShape) {
            SpenControlShape control = (SpenControlShape) ctrl;
            control.setActionListener(new OnTextActionListener());
            control.setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        }
        // Without a parent layout the control is configured but never shown.
        if (mParentLayout != null) {
            mParentLayout.addView(mControl);
        }
    }

    /**
     * Gets a control which can scale and rotate the selected object. This method returns null if no
     * control is set.
     *
     * @return A {@link SpenControlBase} object.
     */
    @Override
    public SpenControlBase getControl() {
        if (nativeCanvas == 0) {
            return null;
        }
        return mControl;
    }

    /**
     * Closes a control.
     *
     * @see #setControl(SpenControlBase)
     * @see #getControl()
     */
    @Override
    public synchronized void closeControl() {
        if (nativeCanvas == 0) {
            return;
        }
        if (mControl != null) {
            try {
                mControl.close();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the replay. Any open control is closed first.
     */
    @Override
    public void startReplay() {
        closeControl();
        if (nativeCanvas == 0) {
            return;
        }
        if (Native_startReplay(nativeCanvas) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    /**
     * Stops the replay.
     */
    @Override
    public void stopReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (Native_stopReplay(nativeCanvas) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    /**
     * Pauses the replay.
     *
     * @see #resumeReplay()
     */
    @Override
    public void pauseReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (Native_pauseReplay(nativeCanvas) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    /**
     * Resumes the replay.
     *
     * @see #pauseReplay()
     */
    @Override
    public void resumeReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (Native_resumeReplay(nativeCanvas) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    /**
     * Returns the current state of replay.
     *
     * @return The replay state reported by the native canvas, or 0 if there is no native canvas.
     */
    @Override
    public int getReplayState() {
        if (nativeCanvas == 0) {
            return 0;
        }
        return Native_getReplayState(nativeCanvas);
    }

    /**
     * Sets the replay speed.
     *
     * @param speed
     *            The replay speed.
     */
    @Override
    public void setReplaySpeed(int speed) {
        if (nativeCanvas == 0) {
            return;
        }
        if (Native_setReplaySpeed(nativeCanvas, speed) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    /**
     * Updates the replay position.
     *
     * @param position
     *            The replay position.
     */
    @Override
    public void setReplayPosition(int position) {
        if (nativeCanvas == 0) {
            return;
        }
        if (Native_setReplayPosition(nativeCanvas, position) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    /**
     * Enables or disables the dotted line drawn by the native canvas.
     *
     * @param dottedLineEnabled
     *            True to enable the dotted line, false to disable it.
     * @param ellipseWidth
     *            The X-axis diameter of an arc used to round the corners of a rectangle.
     * @param ellipseHeight
     *            The Y-axis diameter of an arc used to round the corners of a rectangle.
     * @param thickness
     *            The width of the rectangle outline.
     * @param pattern
     *            The dash pattern; its length is passed along with it.
     * @param dottedLineWidth
     *            The line width.
     */
    @Override
    public void setDottedLineEnabled(boolean dottedLineEnabled, int ellipseWidth,
            int ellipseHeight, int thickness, float[] pattern, float dottedLineWidth) {
        if (nativeCanvas == 0) {
            return;
        }
        // The pattern length is sent along with the array. The enabled flag is stored only after
        // the engine call.
        Native_setDottedLineEnabled(nativeCanvas, dottedLineEnabled, ellipseWidth, ellipseHeight,
                thickness, pattern, pattern.length, dottedLineWidth);
        mDottedLineEnable = dottedLineEnabled;
    }

    /**
     * Checks whether the dotted line is enabled.
     *
     * @return True if enabled, false if not.
     */
    @Override
    public boolean isDottedLineEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        return mDottedLineEnable;
    }

    /**
     * Highlights the location on the screen to emphasize stroke information. Marks the locations
     * with the given rectangle information.
     *
     * @param highlightInfoList
     *            A list of {@link SpenHighlightInfo} objects.
     */
    @Override
    public void setHighlight(ArrayList<SpenHighlightInfo> highlightInfoList) {
        if (nativeCanvas == 0) {
            return;
        }

        // Old highlights are cleared first. The list is then kept by reference, so later changes
        // by the caller show up in updateHighlight.
        clearHighlight();
        mHighlightInfoList = highlightInfoList;
        if (mHighlightInfoList != null) {
            int size = mHighlightInfoList.size();
            for (int i = 0; i < size; i++) {
                SpenHighlightInfo info = mHighlightInfoList.get(i);
                Native_setHighLight(nativeCanvas, info.rect, info.size, info.color);
            }
        }
    }

    /**
     * Removes all the highlights set on the screen.
     *
     * @see #setHighlight(ArrayList)
     */
    @Override
    public void clearHighlight() {
        if (nativeCanvas == 0) {
            return;
        }
        // The engine is asked to clear only when a list was set, so repeated calls do nothing.
        if (mHighlightInfoList != null) {
            mHighlightInfoList = null;
            Native_clearHighLight(nativeCanvas);
        }
    }

    /**
     * Starts temporary stroke mode. The zoom pad is stopped first if it is enabled.
     */
    @Override
    public void startTemporaryStroke() {
        if (nativeCanvas == 0) {
            return;
        }
        // Stop zoom pad
        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        mIsTemporaryStroking = true;
        Native_startTemporaryStroke(nativeCanvas);
    }

    /**
     * Stops temporary stroke mode.
     *
     * @see #startTemporaryStroke()
     */
    @Override
    public void stopTemporaryStroke() {
        if (nativeCanvas == 0) {
            return;
        }
        mIsTemporaryStroking = false;
        Native_stopTemporaryStroke(nativeCanvas);
        updateNotepad();
    }

    /**
     * Gets a list of the temporary strokes.
     *
     * @return A list of {@link SpenObjectStroke} objects.
     * @see #startTemporaryStroke()
     * @see #stopTemporaryStroke()
     */
    @Override
    public ArrayList<SpenObjectStroke> getTemporaryStroke() {
        if (nativeCanvas == 0) {
            return null;
        }
        // The engine fills a new list, so callers own the result.
        ArrayList<SpenObjectStroke> resultList = new ArrayList<SpenObjectStroke>();
        Native_getTemporaryStroke(nativeCanvas, resultList);
        return resultList;
    }

    /**
     * Enables or disables the scroll bar.
     *
     * @param enabled
     *            True to enable scroll, false to disable scroll.
     */
    @Override
    public void setScrollBarEnabled(boolean enabled) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableScroll(enabled);
        }
    }

    /**
     * Checks whether scrolling of the window is enabled.
     *
     * @return The whether scroll state. True if enabled, false if not.
     * @see #setScrollBarEnabled(boolean)
     */
    @Override
    public boolean isScrollBarEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        return mScroll != null ? mScroll.isScroll() : false;
    }

    /**
     * Enables or disables the horizontal scroll bar.
     *
     * @param enabled
     *            True to enable scroll, false to disable scroll.
     */
    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableHorizontalScroll(enabled);
        }
    }

    /**
     * Checks whether horizontal scrolling of the window is enabled.
     *
     * @return The whether scroll state. True if enabled, false if not.
     * @see #setHorizontalScrollBarEnabled(boolean)
     */
    @Override
    public boolean isHorizontalScrollBarEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        return mScroll != null ? mScroll.isHorizontalScroll() : false;
    }

    /**
     * Enables or disables the vertical scroll bar.
     *
     * @param enabled
     *            True to enable scroll, false to disable scroll.
     */
    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableVerticalScroll(enabled);
        }
    }

    /**
     * Checks whether vertical scrolling of the window is enabled.
     *
     * @return The whether scroll state. True if enabled, false if not.
     * @see #setVerticalScrollBarEnabled(boolean)
     */
    @Override
    public boolean isVerticalScrollBarEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        return mScroll != null ? mScroll.isVerticalScroll() : false;
    }

    @Override
    public boolean isEditableTextBox() {
        if (mControl != null) {
            if (mControl instanceof SpenTextBoxInterface) {
                if (((SpenTextBoxInterface) mControl).isEditable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The zoom pad getters and setters below return null, false or 0, or do nothing, when the
     * handle is 0 or there is no note pad.
     */
    @Override
    public RectF getZoomPadBoxRect() {
        if (nativeCanvas != 0 && mNotePad != null) {
            return mNotePad.getStrokeBoxRectF();
        } else {
            return null;
        }
    }

    @Override
    public RectF getZoomPadRect() {
        if (nativeCanvas != 0 && mNotePad != null) {
            Log.d("ZoomPad", "getZoomPadRect [" + mNotePad.getPadRectF().left + ", "
                    + mNotePad.getPadRectF().top + "]");
            return mNotePad.getPadRectF();
        } else {
            return null;
        }
    }

    @Override
    public boolean isZoomPadDrawing() {
        if (nativeCanvas != 0 && mNotePad != null) {
            return mNotePad.isStroking();
        } else {
            return false;
        }
    }

    @Override
    public void setZoomPadBoxHeight(float height) {
        if (nativeCanvas != 0 && mNotePad != null) {
            Log.d("ZoomPad", "setZoomPadBoxHeight [" + height + "]");
            mNotePad.setBoxHeight(height);
        }
    }

    @Override
    public float getZoomPadBoxHeight() {
        if (nativeCanvas != 0 && mNotePad != null) {
            return mNotePad.getBoxHeight();
        } else {
            return 0;
        }
    }

    @Override
    public void setZoomPadBoxPosition(PointF boxPoint) {
        if (nativeCanvas != 0 && boxPoint != null && mNotePad != null) {
            Log.d("ZoomPad", "setZoomPadBoxPosition [" + boxPoint.x + ", " + boxPoint.y + "]");
            mNotePad.setBoxPosition(boxPoint.x, boxPoint.y);
        }
    }

    @Override
    public PointF getZoomPadBoxPosition() {
        if (nativeCanvas != 0 && mNotePad != null) {
            PointF boxPoint = new PointF(0, 0);
            boxPoint.x = mNotePad.getStrokeBoxRectF().left;
            boxPoint.y = mNotePad.getStrokeBoxRectF().top;
            Log.d("ZoomPad", "getZoomPadBoxPosition [" + boxPoint.x + ", " + boxPoint.y + "]");
            return boxPoint;
        } else {
            return null;
        }
    }

    @Override
    public void setZoomPadPosition(PointF point) {
        if (nativeCanvas != 0 && point != null && mNotePad != null) {
            Log.d("ZoomPad", "setZoomPadPosition [" + point.x + ", " + point.y + "]");
            mNotePad.setPadPosition(point.x, point.y);
        }
    }

    @Override
    public PointF getZoomPadPosition() {
        if (nativeCanvas != 0 && mNotePad != null) {
            PointF point = new PointF(0, 0);
            point.x = mNotePad.getPadRectF().left;
            point.y = mNotePad.getPadRectF().top;
            Log.d("ZoomPad", "getZoomPadPosition [" + point.x + ", " + point.y + "]");
            return point;
        } else {
            return null;
        }
    }

    /**
     * Clears the eraser-gesture flag so setToolTypeAction and setEraserSettingInfo stop refusing
     * changes.
     */
    private void resetEraserInfo() {
        if (mIsEraserDrawing) {
            mIsEraserDrawing = false;
        }
    }

    /**
     * Opens the zoom pad. It needs a handle, note pad, parent and page, and the pad must not be
     * open already. The control is closed, and if a stroke frame is active the method stops there.
     * Otherwise eraser, temporary stroke and current stroke are ended, and the pad view is added.
     * The pad then gets the background bitmap, per-layer bitmaps and geometry, and the engine is
     * told it is open.
     */
    @Override
    public void startZoomPad() {
        Log.d("SpenGLInView", "startZoomPad() called");
        if (nativeCanvas == 0 || mNotePad == null || mParentLayout == null || mPageDoc == null) {
            return;
        }
        if (mNotePad.isEnabled()) {
            return;
        }
        closeControl();

        if (mStrokeFrame != null)
            return;

        resetEraserInfo();

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        cancelStroke();

        mParentLayout.addView(mNotePad);
        Bitmap backgroundImage = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        Native_getBackgroundBitmap(nativeCanvas, backgroundImage);

        // Bitmaps left from an earlier run are recycled before new ones are made, one per layer at
        // page size.
        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap b : mZoomPadLayer) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            mZoomPadLayer.clear();
        }
        for (int i = 0; i < mPageDoc.getLayerCount(); i++) {
            Bitmap layerImg = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            mZoomPadLayer.add(layerImg);
        }
        // Only layer 0 is filled, from the engine over the whole page. onCropBitmap refreshes it
        // later.
        drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));

        mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
        mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
        mNotePad.setLayer(mZoomPadLayer);
        mNotePad.start(mParentLayout, mBitmapWidth, mBitmapHeight);
        mNotePad.setReference(backgroundImage);
        Native_setNotePadState(nativeCanvas, true);
    }

    /**
     * Stops the pad and recycles its layer bitmaps. The note pad's onStop callback restores the
     * frame and removes the view.
     */
    @Override
    public void stopZoomPad() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        mNotePad.stop();

        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap b : mZoomPadLayer) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            mZoomPadLayer.clear();
        }
    }

    @Override
    public boolean isZoomPadEnabled() {
        if (nativeCanvas != 0 && mNotePad != null) {
            return mNotePad.isEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void setZoomPadBoxHeightEnabled(boolean isEnabled) {
        if (nativeCanvas != 0 && mNotePad != null) {
            mNotePad.setBoxHeightEnabled(isEnabled);
        }
    }

    @Override
    public void setZoomPadButtonEnabled(boolean isEnabled, boolean pen, boolean eraser, boolean extension, boolean exit) {
        if (nativeCanvas != 0 && mNotePad != null) {
            mNotePad.setButtonEnabled(isEnabled, pen, eraser, extension, exit);
        }
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList) {
        return drawObjectList(objectList, 0);
    }

    /**
     * Renders objects into a bitmap sized to the union of their drawn rectangles. A non-zero
     * background colour is painted under the result in a second bitmap, and the first is recycled.
     * Null or empty input returns null, as does a failed native draw.
     */
    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int backgroundColor) {
        if (objectList == null || objectList.size() == 0) {
            return null;
        }

        RectF rect = new RectF();
        for (SpenObjectBase object : objectList) {
            SpenEngineUtil.joinRect(rect, object.getDrawnRect());
        }

        try {
            Bitmap objectBitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
            if (Native_drawObjectList(nativeCanvas, objectBitmap, objectList, objectList.size())) {
                if (backgroundColor != 0) {
                    Bitmap finalBitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(finalBitmap);
                    canvas.drawColor(backgroundColor);
                    canvas.drawBitmap(objectBitmap, 0f, 0f, new Paint());
                    objectBitmap.recycle();
                    return finalBitmap;
                } else {
                    return objectBitmap;
                }
            }
        } catch (Exception e) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2);
        }
        return null;
    }

    /**
     * Discards the stroke in progress in the engine and haptics and clears the drawing flag, so
     * setPenSettingInfo and long press work again.
     */
    public void cancelStroke() {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mIsStrokeDrawing = false;
        if ( mSpenHapticSound != null ) {
            mSpenHapticSound.cancelStroke();
        }
        Native_cancelStroke(nativeCanvas);
    }

    public void setPreTouchListener(SpenTouchListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mPreTouchListener = listener;
    }

    public void setTouchListener(SpenTouchListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mTouchListener = listener;
    }

    public void setHoverListener(SpenHoverListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mHoverListener = listener;
    }

    public void setLongPressListener(SpenLongPressListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mLongPressListener = listener;
    }

    public void setReplayListener(SpenReplayListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mReplayListener = listener;
    }

    public void setReplayListener(SpenLayeredReplayListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mLayeredReplayListener = listener;
    }

    public void setColorPickerListener(SpenColorPickerListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mColorPickerListener = listener;
    }

    public void setZoomListener(SpenZoomListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mZoomListener = listener;
    }

    public void setPageEffectListener(SpenPageEffectListener listener) {
        mPageEffectListener = listener;
    }

    /**
     * The insert receiver is registered once, the first time a listener is set, and close()
     * unregisters it.
     */
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mPenDetachmentListener = listener;
        if ( mPenDetachmentListener != null && mContext != null && mDetachReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter("com.samsung.pen.INSERT");
            intentFilter.addAction("com.samsung.pen.INSERT");

            mDetachReceiver = new DetachReceiver();
            mContext.registerReceiver(mDetachReceiver, intentFilter);
        }
    }

    public void setPenChangeListener(SpenPenChangeListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mPenChangeListener = listener;
    }

    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mEraserChangeListener = listener;
    }

    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mRemoverChangeListener = listener;
    }

    public void setTextChangeListener(SpenTextChangeListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mTextChangeListener = listener;
    }

    public void setTextScrollListener(SpenTextScrollListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mTextScrollListener = listener;
    }

    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mSelectionChangeListener = listener;
    }

    public void setShapeChangeListener(SpenShapeChangeListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mShapeChangeListener = listener;
    }

    public void setControlListener(SpenControlListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mControlListener = listener;
    }

    public void setFlickListener(SpenFlickListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mFlickListener = listener;
    }

    /**
     * The engine calls back for pre-drawing only while a listener is set. null turns the hook off.
     */
    public void setPreDrawListener(SpenDrawListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        Log.d("SpenGLInView", "Register setPreDrawListener");
        mPreDrawListener = listener;
        if ( listener == null ) {
            Native_enablePreDraw(nativeCanvas, false);
        } else {
            Native_enablePreDraw(nativeCanvas, true);
        }
    }

    public void setPostDrawListener(SpenDrawListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        Log.d("SpenGLInView", "Register setPostDrawListener");
        mPostDrawListener = listener;
        if ( listener == null ) {
            Native_enablePostDraw(nativeCanvas, false);
        } else {
            Native_enablePostDraw(nativeCanvas, true);
        }
    }

    public void setHyperTextListener(SpenHyperTextListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mHyperTextListener = listener;
    }

    public void setZoomPadListener(SpenZoomPadListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mZoomPadListener = listener;
    }

    public void setPageDragListener(SpenPageDragListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mPageDragListener = listener;
    }

    public void setImageAnimationListener(SpenImageAnimationListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mImageAnimationListener = listener;
    }

    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mZoomAnimationListener = listener;
    }

    public void setDoubleTapZoomable(boolean enabled) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mDoubleTapZoomable = enabled;
    }

    // For tooltip
    public void setPenTooltipImage(String toolType, Drawable image) {
        if ( mToolTip == null ) {
            return;
        }

        mToolTip.setPenTooltipImage(toolType, image);
    }

    /**
     * Maps a screen rectangle to page coordinates in place, then searches. The matrix subtracts
     * the frame start, divides by zoom and adds pan. With zoom 2, pan (100, 50) and start (20, 0),
     * screen (220, 100) becomes (200, 100), then (100, 50), then (200, 100).
     */
    public ArrayList<SpenObjectBase> findObjectInRect( int type, RectF rect, boolean includeLine ) {
        if ( mPageDoc != null ) {
            Log.d("SpenGLInView", "findObjectInRect " + rect.toString());
            // Coordinate Converting
            float ratio = 1.f / getZoomRatio();
            PointF pan = getPan();
            PointF pos = getFrameStartPosition();
            if (pan != null && pos != null) {
                Matrix m = new Matrix();
                m.setScale(ratio, ratio);
                m.postTranslate(pan.x, pan.y);
                // Start position of image zoom border is (0, 0) + start position.
                m.preTranslate(-pos.x, -pos.y);
                m.mapRect(rect);
            }
            return mPageDoc.findObjectInRect( type, rect, includeLine );
        }
        return null;
    }

    public boolean GetPageEffectWorking() {
        if(nativeCanvas == 0) {
            return false;
        }
        return Native_isWorkingAnimation(nativeCanvas);
    }

    public int GetScreenStartX() {
        return  mScreenStartX;
    }

    public int GetScreenStartY() {
        return  mScreenStartY;
    }

    public int GetScreenWidth() {
        return  mScreenWidth;
    }

    public int GetScreenHeight() {
        return  mScreenHeight;
    }

    public int GetRtoBmpItstScrWidth() {
        return mRtoBmpItstScrWidth;
    }

    public int GetRtoBmpItstScrHeight() {
        return mRtoBmpItstScrHeight;
    }

    /**
     * Fills bmp with the page area rect through command 13 (NATIVE_COMMAND_CROP_RECT).
     */
    private void drawPartOfNativeLayer(Bitmap bmp, RectF rect) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        BitmapInfo info = new BitmapInfo();
        info.bitmap = bmp;
        info.rect = rect;
        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(info);
        Native_command(nativeCanvas, 0x0D, arrayList, arrayList.size());
    }

    /**
     * Looks a name up in the pen package resources. Returns null when they are not loaded or the
     * name is unknown.
     */
    private String getResourceString(String name) {
        String string = null;
        if ( mSdkResources != null ) {
            int id = mSdkResources.getIdentifier(name, "string", Spen.getSpenPackageName());
            if ( id == 0 ) {
                return null;
            }
            string = mSdkResources.getString(id);
        }
        return string;
    }

    private Drawable getResourceDrawable(String name) {
        Drawable drawable = null;
        if ( mSdkResources != null ) {
            int id = mSdkResources.getIdentifier(name, "drawable", Spen.getSpenPackageName());
            if ( id == 0 ) {
                return null;
            }
            drawable = mSdkResources.getDrawable(id);
        }
        return drawable;
    }

    /**
     * Replaces any toast still showing with the remover warning from the pen package strings.
     */
    private void onShowRemoverMessage() {
        Log.d("SpenGLInView", "onShowRemoverMessage");
        mRemoverToastMessage.cancel();
        mRemoverToastMessage = Toast.makeText(mContext,
                getResourceString("pen_string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT);
        mRemoverToastMessage.show();
	}

    public void setZoomDistance(int distance) {
        Native_setZoomDistance(nativeCanvas, distance);
    }

    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        mSpenSetPageDocListener = listener;
    }

    public static boolean isSupported() {
        return Native_isSupported();
    }

    private void onPageDocCompleted( int canvas ) {
        Log.d("SpenGLInView", "onPageDocCompleted");
        if ( mSpenSetPageDocListener != null ) {
            mSpenSetPageDocListener.onCompleted(mPageDoc);
        }
    }

    /**
     * Draws or removes preview objects. Nothing happens when both lists are null or both empty.
     * mIsSkipTouch is true during the call and false afterwards, whatever it was before.
     */
    private void drawTemporaryObject( ArrayList<SpenObjectBase> addedObjectList, ArrayList<SpenObjectBase> deletedObjectList, int alpha) {
        if ( addedObjectList == null && deletedObjectList == null ) {
            return;
        }
        if ( addedObjectList != null && addedObjectList.size() == 0 && deletedObjectList != null && deletedObjectList.size() == 0 ) {
            return;
        }
        mIsSkipTouch = true;
        Native_drawTemporaryObject(nativeCanvas, addedObjectList, deletedObjectList, alpha);
        mIsSkipTouch = false;
    }

    /**
     * Feeds the recognizer only when it exists, auto recognition is on, and the second argument
     * equals TOOL_TYPE_STYLUS. The current zoom is set first.
     */
    private boolean onTouchAutoRecognition(MotionEvent event, int toolType) {
        if ( mAutoRecognizer != null && toolType == MotionEvent.TOOL_TYPE_STYLUS && mbAutoRecogniztion ) {
            mAutoRecognizer.setZoomRatio(getZoomRatio());
            mAutoRecognizer.onTouch(event, toolType);
        }
        return false;
    }

    public void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener l) {
        mAutoReconitionListener = l;
    }

    public void setUnderline(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        Native_setUnderline(nativeCanvas, enable);
    }

    public void stopTouch(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        Native_stopTouch(nativeCanvas, enable);
    }

    public void enableHapticSound(boolean enable) {
        mEnableHapticSound = enable;
    }

    public void setMouseWheelZoomEnabled(boolean enable) {
        mMouseWheelZoomEnabled = enable;
    }

    /**
     * On API 18 and later, writes systrace sections for each historical position and for the
     * current local and raw positions.
     */
    private void printTrace( MotionEvent event ) {
        if ( SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
            int SIZE_MAX = event.getHistorySize();
            for( int i = 0; i < SIZE_MAX; i++ ) {
                Trace.beginSection( "SPenSDK InputPosition historicalX : " + event.getHistoricalX(i)
                        + " , historicalY : " + event.getHistoricalY(i));
                Trace.endSection();
            }
            Trace.beginSection( "SPenSDK InputPosition X : " + event.getX()
                    + " , Y : " + event.getY());
            Trace.endSection();
            Trace.beginSection( "SPenSDK InputPosition rawX : " + event.getRawX()
                    + " , rawY : " + event.getRawY());
            Trace.endSection();
        }
    }

    /**
     * Calls the hidden View.semSetPointerIcon by reflection. Where the method is missing the
     * exception is ignored.
     */
    public void semSetPointerIcon ( int curtype, PointerIcon pointerIcon ) {
        if ( mScroll != null ) {
            try { View.class.getMethod("semSetPointerIcon", int.class, PointerIcon.class).invoke(mScroll, curtype, pointerIcon); } catch (ReflectiveOperationException e) { }
        }
    }

    // Native methods
    private static native boolean Native_isSupported();

    private static native long Native_init();

    private static native void Native_finalize(long nativeCanvas);

    private static native boolean Native_construct(long nativeCanvas, Context sdkContext, SpenGLInView inView);

    private static native ArrayList<Object> Native_command(long nativeCanvas, int cmd, ArrayList<Object> arrayList, int width);

    private static native void Native_setBitmapSize(long nativeCanvas, int width, int height);

    private static native boolean Native_saveScreenshotForAnimation(long nativeCanvas, boolean isNeedAnimation);

    private static native boolean Native_onHover(long nativeCanvas, MotionEvent event, int toolType);

    private static native boolean Native_onTouch(long nativeCanvas, MotionEvent event, int toolType);

    private static native boolean Native_onLongPress(long nativeCanvas, MotionEvent event, int toolType);

    private static native boolean Native_onSingleTapUp(long nativeCanvas, MotionEvent event, int toolType);

    private static native int Native_getToolTypeAction(long nativeCanvas, int toolType);

    private static native void Native_onPageAnimationStop(long nativeCanvas);

    private static native void Native_setCanvasBitmap(long nativeCanvas, int index, int level, int recycle);

    private static native void Native_setBlankColor(long nativeCanvas, int color);

    private static native void Native_inVisibleUpdate(long nativeCanvas, int level, boolean bPagetDoc, boolean bReplay);

    private static native int Native_getCanvasPixel(long nativeCanvas, int transX, int transY);

    private static native void Native_loadCachePageDoc(long nativeCanvas, int isPageDoc);

    private static native boolean Native_pauseReplay(long nativeCanvas);

    private static native boolean Native_resumeReplay(long nativeCanvas);

    private static native int Native_getReplayState(long nativeCanvas);

    private static native void Native_cancelStroke(long nativeCanvas);

    private static native void Native_enablePreDraw(long nativeCanvas, boolean enable);

    private static native void Native_enablePostDraw(long nativeCanvas, boolean enable);

    private static native void Native_enableShapeFill(long nativeCanvas, boolean enable);

    private static native void Native_enableShapeLineStroke(long nativeCanvas, boolean enable);

    private static native void Native_enableZoom(long nativeCanvas, boolean enable);

    private static native float Native_getEraserSize(long nativeCanvas);

    private static native int Native_getEraserType(long nativeCanvas);

    private static native float Native_getPenSize(long nativeCanvas);

    private static native int Native_getPenColor(long nativeCanvas);

    private static native String Native_getPenStyle(long nativeCanvas);

    private static native int Native_getShapeLineColor(long nativeCanvas);

    private static native float Native_getShapeLineSize(long nativeCanvas);

    private static native int Native_getSelectionType(long nativeCanvas);

    private static native void Native_getTemporaryStroke(long nativeCanvas, ArrayList<SpenObjectStroke> strokeList);

    private static native String Native_getAdvancedSetting(long nativeCanvas);

    private static native void Native_setAdvancedSetting(long nativeCanvas, String info);

    private static native void Native_setAnimationType(long nativeCanvas, int type);

    private static native float Native_getZoomRatio(long nativeCanvas);

    private static native float Native_getMaxZoomRatio(long nativeCanvas);

    private static native float Native_getMinZoomRatio(long nativeCanvas);

    private static native int Native_getRemoverType(long nativeCanvas);

    private static native float Native_getRemoverSize(long nativeCanvas);

    private static native boolean Native_isShapeLineStroke(long nativeCanvas);

    private static native boolean Native_isShapeFillEnabled(long nativeCanvas);

    private static native int Native_getShapeFillColor(long nativeCanvas);

    private static native void Native_getPan(long nativeCanvas, PointF pt);

    private static native void Native_getBackgroundBitmap(long nativeCanvas, Bitmap bitmap);

    private static native int Native_getShapeLineAlpha(long nativeCanvas);

    private static native int Native_getShapeFillAlpha(long nativeCanvas);

    private static native void Native_removeNextCanvasBitmap(long nativeCanvas);

    private static native void Native_removePrevCanvasBitmap(long nativeCanvas);

    private static native void Native_removeCanvasBitmap(long nativeCanvas);

    private static native void Native_clearHighLight(long nativeCanvas);

    private static native boolean Native_drawObjectList(long nativeCanvas, Bitmap bitmap, ArrayList<SpenObjectBase> arrayList, int clip);

    private static native void Native_drawObjectPreview(long nativeCanvas, SpenObjectBase spenObjectBase);

    private static native void Native_drawTemporaryObject(long nativeCanvas, ArrayList<SpenObjectBase> addedObjectList, ArrayList<SpenObjectBase> deletedObjectList, int point);

    private static native boolean Native_isZoomable(long nativeCanvas);

    private static native boolean Native_isPenCurve(long nativeCanvas);

    private static native void Native_enablePenCurve(long nativeCanvas, boolean enable);

    private static native boolean Native_isWorkingAnimation(long nativeCanvas);

    /**
     * Connects the floating zoom pad to the canvas. Pad touches, pans, size changes, moves and
     * crop requests are turned into engine calls using the current geometry.
     */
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

            MotionEvent forwardedEvent = MotionEvent.obtain(downTime, eventTime, action, /* pointerCount */1, mpp, mpc, metaState,
                            buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            Native_onTouch(nativeCanvas, forwardedEvent, forwardedEvent.getToolType(0));
            forwardedEvent.recycle();
        }

        @Override
        public void onChangePan(float deltaX, float deltaY) {
            if (nativeCanvas == 0) {
                return;
            }
            Log.i("SpenGLInView", " onChangePan() ");
            Native_setPan(nativeCanvas, deltaX, deltaY, /* isGesture */ false);
            updateScreen();

            if (mNotePad != null && mNotePad.isEnabled()) {
                mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
                mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            }
        }

        @Override
        public boolean onPreTouch(MotionEvent event) {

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
            Native_setNotePadState(nativeCanvas, false);

            if (mParentLayout != null) {
                mParentLayout.removeView(mNotePad);
            }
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
            mScreenStartY = (int)(mScreenStartY + transY);
            Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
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

                drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));
                return false;
            }
        }

    }

    /**
     * Sends text control events to the text listener for text boxes (type 2) or the shape listener
     * for shapes (type 7).
     */
    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {

        @Override
        public void onMoreButtonDown(SpenObjectShape objectShape) {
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

        /**
         * Only a text box with a text listener can refuse a selection change. Every other case
         * returns true.
         */
        @Override
        public boolean onSelectionChanged(int selectionStart, int selectionEnd) {
            if (mControl != null) {
                SpenObjectBase controlObject = mControl.getObjectBase();
                if (controlObject == null) {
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

                if (controlObject.getType() == 2) {
                    if (mTextScrollListener != null) {
                        mTextScrollListener.onUpdateCursorRect(cursorRect);
                    }
                }
            }
        }
    }

    /**
     * Smart scale zoom and pan close any control whose style is not 3 before applying the change.
     */
    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {

        @Override
        public void onUpdate() {}

        @Override
        public void onUpdateScreenFrameBuffer() {}

        @Override
        public void onChangeScale(float deltaScale, float focusX, float focusY) {
            if (mControl != null) {
                if (mControl.getStyle() != 3) {
                    closeControl();
                }
            }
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

        /**
         * During a page animation, image animation or page drag a flick is reported as handled and
         * never reaches the flick listener.
         */
        @Override
        public boolean onFlick(int flickDirection) {

            if (nativeCanvas == 0) {
                return false;
            }
            Log.d("SpenGLInView", "onFlick direction = " + flickDirection);
            if (Native_isWorkingAnimation(nativeCanvas) || (mImageAnimation != null && mImageAnimation.isWorking())
                    || (mPageDragHandler != null && mPageDragHandler.isWorking())) {
                return true;
            }

            if (mFlickListener != null) {
                return mFlickListener.onFlick(flickDirection);
            }

            return false;
        }
    }

    /**
     * Sends each animation frame to the engine. The state is 1 while running and 0 at the end, and
     * 0 to 255 alpha is sent as 0 to 1 opacity.
     */
    private class OnImageAnimationListener implements SpenGLImageAnimation.Listener {

        @Override
        public void onUpdate(RectF rect, float alpha) {
            if (nativeCanvas == 0) {
                return;
            }
            Native_setImgAniState(nativeCanvas, 1);
            Native_updateImgAniParams(nativeCanvas, rect, alpha / 255f);
            Native_updateScreen(nativeCanvas);
            onUpdateCanvas();
        }

        @Override
        public void onFinish() {
            if (nativeCanvas == 0) {
                return;
            }
            Native_setImgAniState(nativeCanvas, 0);
            Native_updateScreen(nativeCanvas);

            Log.d("SpenGLInView", "onCompleleImageAnimation()");
            if (mImageAnimationListener != null)
                mImageAnimationListener.onCompleleImageAnimation();
        }
    };

    /**
     * Has no body, so nothing is drawn. getPageDocTransparency always returns false.
     */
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

    /**
     * Connects the page-drag animation to the canvas. Frames are drawn by the engine, and on
     * finish the cached pages rotate so the page turned to becomes current.
     */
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

            // Left turn with a previous page: current becomes A from (A prev, B current, C next),
            // so the order becomes (C, A, B). The engine loads cache 0, and the page size follows
            // the new current page.
            if (pan == 0) {

                if (mPrevPageDoc != null) {
                    SpenPageDoc temp = mNextPageDoc;
                    mNextPageDoc = mPageDoc;
                    mPageDoc = mPrevPageDoc;
                    mPrevPageDoc = temp;

                    Native_loadCachePageDoc(
                            nativeCanvas, 0);
                    mBitmapWidth = mPageDoc.getWidth();
                    mBitmapHeight = mPageDoc.getHeight();
                }
                deltaZoomSizeChanged();
                if (mPageDragListener != null) {
                    Log.v("SpenGLInView", "page drag: onFinish left");
                    mPageDragListener.onFinish(0);
                }

            } else if (pan == 1) {

                // Right turn mirrors the left one: (A, B, C) becomes (B, C, A) and the engine
                // loads cache 1.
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

            onUpdateCanvas();
            // Touch is unblocked after the drag, whichever way it ended.
            mIsSkipTouch = false;
        }

        @Override
        public void onDrawAnimation(Rect clip, Rect clip1, Rect clip2, Rect clip3, Rect clip4, int state, boolean toast) {
            if (nativeCanvas == 0) {
                return;
            }

            createShadowDragBitmap();

            Native_setDragState(nativeCanvas, state);
            Native_updateDragRects(nativeCanvas,
                    new RectF(clip), new RectF(clip1), new RectF(clip2), new RectF(clip3), new RectF(clip4));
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

    /**
     * Double tap toggles between fit-width and 1.5 times fit-width. Tool actions 0, 2, 3, 4, 5 and
     * 8 are excluded, as are an open control and a running replay. A 1080 px view over a 1440 px
     * page fits at 0.75, so a double tap at fit zooms to 1.125.
     */
    private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            if (mNotePad != null && mNotePad.isEnabled()) {
                return false;
            }
            if (mDoubleTapZoomable && getToolTypeAction(e.getToolType(0)) != 2
                    && getToolTypeAction(e.getToolType(0)) != 3
                    && getToolTypeAction(e.getToolType(0)) != 4
                    && getToolTypeAction(e.getToolType(0)) != 5
                    && getToolTypeAction(e.getToolType(0)) != 8
                    && getToolTypeAction(e.getToolType(0)) != 0
                    && mControl == null && getReplayState() == 0) {
                Log.d("SpenGLInView", "one finger double tab");

                if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
                    mPageDragHandler.finish(false);
                }
                float ratio;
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
        /**
         * Single taps go to the engine and are never reported as consumed.
         */
        public boolean onSingleTapUp(MotionEvent event) {
            if (nativeCanvas == 0) {
                return false;
            }
            Native_onSingleTapUp(nativeCanvas, event, event.getToolType(0));
            return false;
        }

        public boolean onDown(MotionEvent event) {
            return false;
        }

        public void onShowPress(MotionEvent event) {
        }

        /**
         * Sends a long press to the listener and engine, unless touch is skipped, long press is
         * off, or the gesture already drew a path longer than MIN_STROKE_LENGTH (45 px at density
         * 3). Drawing flags and the haptic stroke are cancelled first.
         */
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

            mIsEraserDrawing = false;
            mIsStrokeDrawing = false;

            if (null != mSpenHapticSound) {
                mSpenHapticSound.cancelStroke();
            }

            Native_onLongPress(nativeCanvas, event, event.getToolType(0));
        }

        /**
         * Flings for tool action 1 go to smart scale for scrolling. All other flings are ignored.
         */
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                               float velocityY) {

            if (event1 != null && getToolTypeAction(event1.getToolType(0)) == 1) {

                if (mSmartScaleGestureDetector != null) {
                    mSmartScaleGestureDetector.onFling(event1, event2, velocityX, velocityY);
                    return true;
                }
            }
            return false;
        }

        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            return false;
        }
    }

    /**
     * Posted with a delay to show or hide one object in the engine. The page and object can be
     * swapped before it runs, and it checks again that both are still valid.
     */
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

    /**
     * Connects the open control to this view and the public control listener.
     */
    private class BaseControlListener implements SpenControlBase.ActionListener {

        /**
         * Removes the control view, clears the page selection and mControl, tells the listener,
         * and redraws if the page has objects.
         */
        @Override
        public void onClosed(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenGLInView", "BaseControlListener onClosed");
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
        public void onRectChanged(RectF rect, SpenObjectBase object) {
            if (mControlListener != null) {
                mControlListener.onRectChanged(rect, object);
            }
        }

        @Override
        public void onRotationChanged(float angle, SpenObjectBase object) {
            if (mControlListener != null) {
                mControlListener.onRotationChanged(angle, object);
            }
        }

        /**
         * A background capture is given only when the host view is a SurfaceView.
         */
        @Override
        public Bitmap onRequestBackground() {
            Bitmap bitmap = null;

            if (mView instanceof SurfaceView) {
                bitmap = captureCurrentView(true);
            }

            return bitmap;
        }

        /**
         * Adds the requested delta to the engine's current pan as a gesture pan.
         */
        @Override
        public void onRequestScroll(float deltaX, float deltaY) {
            if (nativeCanvas == 0) {
                return;
            }

            PointF pan = new PointF();
            Native_getPan(nativeCanvas, pan);
            pan.x += deltaX;
            pan.y += deltaY;
            Native_setPan(nativeCanvas, pan.x, pan.y, true);
        }

        @Override
        public void onMenuSelected(ArrayList<SpenObjectBase> objectList, int itemId) {
            if (mControlListener != null) {
                mControlListener.onMenuSelected(objectList, itemId);
            }
        }

        /**
         * Gives the control the page frame on screen, the pan and the zoom, so it can convert
         * coordinates.
         */
        @Override
        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo info) {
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

        /**
         * Shows or hides the edited object in the engine. A request cancels the pending opposite
         * one, so hiding and then showing within 20 ms leaves only the show. The immediate path
         * uses the control's object and the delayed path the list's first object.
         */
        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean visible, boolean drawImmediately) {
            Log.d("SpenGLInView", "onVisibleUpdated : visible = "
                    + (visible ? "true" : "false") + ", drawImmediately = " + (drawImmediately ? "true" : "false"));
            if (objectList == null || objectList.size() == 0 || objectList.get(0) == null) {
                Log.d("SpenGLInView", "onVisibleUpdated : " + (objectList == null ? "objectList is null." : "the size of list is zero."));
                return;
            }
            if (!visible) {
                if (mTextVisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                }
                if (drawImmediately) {
                    Log.d("SpenGLInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), false, false);
                } else {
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
}
