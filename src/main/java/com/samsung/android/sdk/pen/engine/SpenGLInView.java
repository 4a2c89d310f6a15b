package com.samsung.android.sdk.pen.engine;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import com.samsung.android.spen.libwrapper.CscFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

class SpenGLInView implements SpenInViewInterface {
    /**
     * Capture flags are bit masks meant to be combined; CAPTURE_ALL is the sum of stroke (1),
     * textbox (16), image (256), background image (16777216) and background color (268435456), and
     * CAPTURE_FOREGROUND_ALL is 1 + 16 + 256 = 273.
     */
    public static final int CAPTURE_ALL = 285212945;
    public static final int CAPTURE_BACKGROUND_COLOR = 268435456;
    public static final int CAPTURE_BACKGROUND_IMAGE = 16777216;
    public static final int CAPTURE_FOREGROUND_ALL = 273;
    public static final int CAPTURE_IMAGE = 256;
    public static final int CAPTURE_NONE = 0;
    public static final int CAPTURE_STROKE = 1;
    public static final int CAPTURE_TEXTBOX = 16;
    /**
     * Command codes passed to the native layer; each value must stay unique and match what the
     * native side expects, so they are not to be renumbered.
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
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;
    private static final float RECOGNITION_CONNECTION_TRESHOLD = 70.0f;
    public static final int RECOGNITION_FAILURE_ACTION_REMAIN_STROKE = 1;
    public static final int RECOGNITION_FAILURE_ACTION_REMOVE_STROKE = 0;
    public static final int REPLAY_STATE_PAUSED = 2;
    public static final int REPLAY_STATE_PLAYING = 1;
    public static final int REPLAY_STATE_STOPPED = 0;
    private static final String STROKE_FRAME_KEY = "STROKE_FRAME";
    private static final int STROKE_FRAME_RETAKE = 2;
    private static final int STROKE_FRAME_TAKE = 1;
    private static final String TAG = "SpenGLInView";
    /**
     * Debug logging is on only for builds whose type is "eng".
     */
    private static final boolean DBG = "eng".equals(Build.TYPE);
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    private final float PAN_SCROLL_STEP = 5.0f;
    private final float ZOOM_RATIO_STEP = 0.05f;
    private final int RECOGNITION_TOUCH_UP_INTERVAL_MS = 600;
    private ContextMenu mContextMenu = null;
    private Context mContext = null;
    private SpenGLImageAnimation mImageAnimation = null;
    private Resources mSdkResources = null;
    private long nativeCanvas = 0;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenOrientation = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private boolean mMagicPenEnabled = true;
    private int mPrevHoverButtonState = 0;
    private Handler mSetPageDocHandler = new SetPageDocHandler(this);
    private Handler mUpdateHandler = new UpdateHandler(this);
    private SpenZoomAnimation mSpenZoomAnimation = null;
    private final Handler mTextUpdateHandler = new Handler();
    private PathMeasure mTouchMeasure = null;
    private Path mTouchPath = null;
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
    private SpenPageDragListener mPageDragListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private OrientationEventListener mOrientationListener = null;
    private SpenSetPageDocListener mSpenSetPageDocListener = null;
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
    private boolean mIsToolTip = false;
    /**
     * Hover delay in milliseconds; mHoverEnterTime holds -1 while no hover is being timed.
     */
    private final int HOVER_INTERVAL = 300;
    private long mHoverEnterTime = -1L;
    private SpenHyperTextSpan mHoverSpan = null;
    private SpenTextMeasure mTextMeasure = null;
    /**
     * Starts true, so touch input is skipped until something clears this flag.
     */
    private boolean mIsSkipTouch = true;
    private boolean mIsLongPressEnable = true;
    private long mTouchProcessingTime = 0L;
    private float mDeltaX = 0.0f;
    private float mDeltaY = 0.0f;
    private float mRatio = 1.0f;
    private float mMaxDeltaX = 0.0f;
    private float mMaxDeltaY = 0.0f;
    private Paint mBlackPaint = null;
    private boolean mDottedLineEnable = false;
    private boolean mDoubleTapZoomable = true;
    private boolean mIsHyperText = false;
    private boolean mIsControlSelect = false;
    private View mView = null;
    private ViewGroup mParentLayout = null;
    private int mStrokeFrameType = 1;
    private Toast mRemoverToastMessage = null;
    private boolean mIsStretch = false;
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    private float mStretchXRatio = 1.0f;
    private float mStretchYRatio = 1.0f;
    private boolean mInitDragShadowBitmap = true;
    private DisplayInfo mDisplayInfo = null;
    private boolean mIsStrokeDrawing = false;
    private boolean mIsEraserDrawing = false;
    private float MIN_STROKE_LENGTH = 15.0f;
    private boolean mDisableDoubleTapTextSelection = true;
    private boolean mIsTouchPre = false;
    private boolean mEnableHapticSound = true;
    private boolean mIsTemporaryStroking = false;
    private Timer mShapeRecognitionTimer = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    private boolean mIsMorphing = false;
    private SpenAutoRecognizer.Listener mAutoRecognizerListenr = null;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener = null;
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface = null;
    private boolean mIsDrawingCachePageDocCompleted = false;
    private boolean mMouseWheelZoomEnabled = false;
    private boolean mIsTextCueButtonDown = false;

    public SpenGLInView(Context context, View view) {
        this.mContext = context;
        this.mView = view;
        // The device CSC feature decides whether double tap selects text; fall back to disabled
        try {
            // A missing key yields false, so double tap text selection stays enabled unless the
            // device feature turns it off; a PlatformException leaves the default true instead.
            mDisableDoubleTapTextSelection = CscFeatureWrapper.create(context)
                    .getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", false);
        } catch (PlatformException e) {
            // Failure to read the device feature must not abort construction, so text selection on
            // double tap is kept disabled, the same as the field's initial value.
            mDisableDoubleTapTextSelection = true;
            e.printStackTrace();
        }
        // The native canvas handle must exist before construct() runs, since the rest of setup
        // works against it; 0 is the field's value before this call.
        nativeCanvas = Native_init();
        construct();
    }

    /**
     * Plain holder for display density and size in pixels; fields start at zero until assigned.
     */
    public static class DisplayInfo {
        public float density;
        public int height;
        public int width;
    }

    /**
     * Holds the view only weakly so that messages still queued after the view is dropped neither
     * keep it alive nor touch it; a cleared reference makes the message a no-op.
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
                // The canvas is refreshed before the note pad is updated, so the note pad works
                // from the redrawn page.
                ref.onUpdateCanvas();
                ref.updateNotepad();
            }
        }
    }

    /**
     * Forwards pen insert and detach broadcasts to the registered detachment listener; with no
     * listener the broadcast is only logged.
     */
    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "penInsert" extra is reported as a detach (false).
            boolean penInsert = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenGLInView", "intent=" + intent.getAction() + " penInsert=" + penInsert);
            if (SpenGLInView.this.mPenDetachmentListener != null) {
                SpenGLInView.this.mPenDetachmentListener.onDetached(penInsert);
            }
        }
    }

    /**
     * Same weak reference pattern as SetPageDocHandler, but it only refreshes the canvas.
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
}
