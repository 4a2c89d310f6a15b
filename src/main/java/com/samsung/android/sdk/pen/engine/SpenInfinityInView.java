/*
 * Connects an Android host view to a native drawing canvas for an endless-scroll page. It forwards
 * touch, hover, layout, settings and page changes to native methods through the nativeCanvas
 * handle. It also receives engine events such as zoom changes, object selection, replay progress
 * and page completion. The pan (mDeltaX/mDeltaY), zoom (mRatio), page size and view size are
 * recomputed in getVariableForOnUpdateCanvas after each zoom, page or stretch change, then pushed
 * to the scroll bar, smart-scale detector, haptics, page-drag handler and zoom pad. Editing
 * controls, action links, the zoom pad and the scroll bar are child views added to mParentLayout.
 * Public entry points test nativeCanvas first, and close() followed by finalizeOnHwuiThread()
 * releases the native side.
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
import android.content.pm.ActivityInfo;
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
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Trace;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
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
import com.samsung.android.sdk.pen.engine.hyperlink.CustomLinkify;
import com.samsung.android.sdk.pen.engine.hyperlink.DateTimeLinkify;
import android.util.Patterns;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.recognition.SPenRecognitionWorker;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenTextureInfo;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import com.samsung.android.spen.R;
import com.samsung.android.spen.libwrapper.CscFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ComponentCallbacks2 so onTrimMemory can drop GL resources, and
 * ActivityLifecycleCallbacks so onActivityResumed can restore them. Both registrations exist only
 * when construct finds an Activity behind the context, and close() removes them.
 */
class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
		Application.ActivityLifecycleCallbacks {
	/**
	 * True only on "eng" builds. onTouchEvent uses it to decide whether printTrace writes each
	 * touch position into system trace sections.
	 */
	private final static boolean DBG = "eng".equals(Build.TYPE) ? true : false;

	/**
	 * Holds the view only through a WeakReference, so a message still queued after the view is
	 * dropped does not keep it alive, and it is ignored when the referent is gone. setPageDoc
	 * sends an empty message after the native page is set, and the handler then redraws the canvas
	 * and resyncs the zoom pad with the new page.
	 */
	private static class SetPageDocHandler extends Handler {
		private final WeakReference<SpenInfinityInView> mSpenInfinityView;

		SetPageDocHandler(SpenInfinityInView infinityInView) {
			mSpenInfinityView = new WeakReference<SpenInfinityInView>(infinityInView);
		}

		@Override
		public void handleMessage(Message msg) {
			SpenInfinityInView infinityInView = mSpenInfinityView.get();
			if(infinityInView == null) {
				return;
			}

			Log.d(TAG, "SetPageDocHandler");
			infinityInView.onUpdateCanvas(null, false);
			infinityInView.updateNotepad();
		}
	}

	/**
	 * Real display size in pixels and density, filled by constructDisplay. The same instance is
	 * passed to native as text-box display info, and the hover link preview and the text-cue
	 * button hit test read it.
	 */
	public static class DisplayInfo {
		public int width;
		public int height;
		public float density;
	}

	/**
	 * Zoom pad child view. While it is enabled, onTouchEvent swallows touches on the main canvas,
	 * and page changes, new controls and temporary strokes stop it first through stopZoomPad.
	 */
	private SpenNotePad mNotePad;

	/**
	 * Drives the double-tap zoom animation. Each animation frame calls setZoom with the
	 * interpolated scale around the tap point. On completion the geometry is recomputed through
	 * deltaZoomSizeChanged before the client is told the animation ended.
	 */
	private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
		@Override
		public void onChangeScale(float scale, float x, float y) {
			setZoom(scale, x, y);
		}

		@Override
		public void onCompleted() {
			deltaZoomSizeChanged();
			if (mZoomAnimationListener != null) {
				mZoomAnimationListener.onCompleleZoomAnimation();
			}
		}
	}

	/**
	 * Receives the pen insert broadcast registered in setPenDetachmentListener. The "penInsert"
	 * extra defaults to false when missing, and the value is passed unchanged to the detachment
	 * listener.
	 */
	private class DetachReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean penExist;
			penExist = intent.getBooleanExtra("penInsert", false);

			Log.d(TAG, "intent=" + intent.getAction() + " penInsert=" + penExist);
			if (mPenDetachmentListener != null) {
				mPenDetachmentListener.onDetached(penExist);
			}
		}
	}

	/**
	 * Passed to each SpenActionLink so the index the user picks is sent back to the native canvas
	 * for the current handle.
	 */
	private class ActionLinkSelectListener implements SpenActionLink.SelectListener {
		@Override
		public void onSelect(int index) {
			Native_onActionLinkSelected(nativeCanvas, index);
		}
	}

	/**
	 * Weak-reference handler like SetPageDocHandler, but it only redraws. onPageAnimationEnd posts
	 * its finishing runnable here, and close() sets it to null.
	 */
	private static class UpdateHandler extends Handler {
		private final WeakReference<SpenInfinityInView> mSpenInfinityView;

		UpdateHandler(SpenInfinityInView infinityInView) {
			mSpenInfinityView = new WeakReference<SpenInfinityInView>(infinityInView);
		}

		@Override
		public void handleMessage(Message msg) {
			SpenInfinityInView infinityInView = mSpenInfinityView.get();
			if (infinityInView == null) {
				return;
			}

			infinityInView.onUpdateCanvas(null, false);
		}
	}

	/**
	 * Extra-data key on a stroke-frame container. TAKE (1) marks a container built by
	 * takeStrokeFrame that is not yet on the page. RETAKE (2) marks one already appended, so
	 * completion appends it only once and cancelStrokeFrame can tell the two apart.
	 */
	private static final String STROKE_FRAME_KEY = "STROKE_FRAME";
	private static final int STROKE_FRAME_TAKE = 1;
	private static final int STROKE_FRAME_RETAKE = 2;
	/**
	 * Replay states as returned by getReplayState. Several methods treat any non-zero value as a
	 * replay in progress and stop it or skip screen updates.
	 */
	public static final int REPLAY_STATE_STOPPED = 0;
	public static final int REPLAY_STATE_PLAYING = 1;
	public static final int REPLAY_STATE_PAUSED = 2;
    /**
     * Capture flags form a bitmask for capturePage(size, mode). CAPTURE_FOREGROUND_ALL is 0x01 |
     * 0x010 | 0x0100 = 0x111, and CAPTURE_ALL adds both background bits for 0x11000111. ORing
     * CAPTURE_TEXTBOX a second time does not change the value.
     */
    public static final int CAPTURE_NONE = 0;
    public static final int CAPTURE_STROKE = 0x01;
    public static final int CAPTURE_IMAGE = 0x0100;
    public static final int CAPTURE_TEXTBOX = 0x010;
    public static final int CAPTURE_BACKGROUND_IMAGE = 0x01000000;
    public static final int CAPTURE_BACKGROUND_COLOR = 0x10000000;
    public static final int CAPTURE_FOREGROUND_ALL = CAPTURE_STROKE | CAPTURE_TEXTBOX | CAPTURE_IMAGE;
    public static final int CAPTURE_ALL = CAPTURE_FOREGROUND_ALL | CAPTURE_TEXTBOX | CAPTURE_BACKGROUND_IMAGE | CAPTURE_BACKGROUND_COLOR;

    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;

    public static final int RECOGNITION_FAILURE_ACTION_REMOVE_STROKE = 0;
    public static final int RECOGNITION_FAILURE_ACTION_REMAIN_STROKE = 1;

    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;

    /**
     * Command ids for Native_command. Several call sites pass the literal value rather than the
     * name: 1 in setForceStretchView, 2 and 11 in captureCurrentView, 6 and 9 in capturePage, 12
     * for the drag shadow and 13 in drawPartOfNativeLayer.
     */
    private final static int NATIVE_COMMAND_CROP = 2;
    private final static int NATIVE_COMMAND_STRETCH = 1;
    private final static int NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO = 3;
    private final static int NATIVE_COMMAND_PENBUTTON_SELECTION_ENABLE = 5;
    private final static int NATIVE_COMMAND_CAPTUREPAGE_TRANSPARENT = 6;
    private final static int NATIVE_COMMAND_SET_LOCALE = 8;
    private final static int NATIVE_COMMAND_CAPTUREPAGE = 9;
    private final static int NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO_2 = 10;
    private final static int NATIVE_COMMAND_CAPTUREPAGE_WITH_BLANK_COLOR = 11;
    private final static int NATIVE_COMMAND_SET_DRAG_SHADOW = 12;
    private final static int NATIVE_COMMAND_CROP_RECT = 13;

    private final static float RECOGNITION_CONNECTION_TRESHOLD = 70f;
    private static final boolean USE_NATIVE_HIGHLIGHT = false;
    /**
     * Captured once at class load. printTrace compares it against 18 before using the Trace calls.
     */
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * Id of the thread that built the view. onUpdateCanvas calls invalidate() directly on this
     * thread and postInvalidate() from any other thread.
     */
    private long mThreadId = 0;
    /**
     * Native canvas handle. Zero means creation failed or finalizeOnHwuiThread has released it,
     * and nearly every method returns early on zero.
     */
    private long nativeCanvas;
    /**
     * Native hardware-UI draw functor paired with nativeCanvas. The two are released together on
     * the main looper and zeroed together.
     */
    private long mNativeHwuiFunctor = 0;
    private SpenHwuiHandler mHwuiHandler = null;
    private Activity mActivity = null;
    private View mView = null;
    private ViewGroup mParentLayout = null;
    /**
     * Set when onTrimMemory frees GL resources at TRIM_MEMORY_COMPLETE. onActivityResumed restores
     * them only when this is true and then clears it, so a resume without a prior trim does no
     * native work.
     */
    private boolean mIsMemoryTrimed = false;
    /**
     * Size of the current page in page units, taken from the page doc. It is 0 when no page is
     * set, and page-drag completion updates it when pages rotate.
     */
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    /**
     * View size in pixels, set by onLayout. captureCurrentView throws while either value is still
     * 0.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Offset in view pixels of the drawn page frame. When the zoomed page is narrower or shorter
     * than the view it is centered, otherwise the offset is 0. Touch and hover events are shifted
     * by it before reaching native code.
     */
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    /**
     * Page size multiplied by zoom, and by the stretch ratio when stretch is on, in view pixels.
     */
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    /**
     * Zoomed page size clipped to the view size, which is the width and height of the visible
     * drawn frame.
     */
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private ContextMenu mContextMenu = null;
    private Toast mRemoverToastMessage = null;
    /**
     * Stretch state set by setForceStretchView. Each ratio is stretch size divided by page size
     * and stays 1 when stretch is off or the page dimension is 0.
     */
    private boolean mIsStretch = false;
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    private float mStretchXRatio = 1.0f;
    private float mStretchYRatio = 1.0f;
    /**
     * Stays true until the page-turn shadow bitmap has been handed to native once.
     */
    private boolean mInitDragShadowBitmap = true;
    private static final String TAG = "SpenInfinityInView";
    /**
     * The current page plus the previous and next pages cached for page drag. Page-drag completion
     * rotates the three references.
     */
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    /**
     * Gate for touch and button page drag. setPageDocDrag sets it false when neighbor pages are
     * handed to native and true when there are none.
     */
    private boolean mIsDrawingCachePageDocCompleted = false;

    private Context mContext = null;
    private Resources mSdkResources = null;

    /**
     * When true, onTouchEvent skips everything after control routing and onHoverEvent returns
     * early. It is recomputed at each ACTION_DOWN and hover enter, and drawTemporaryObject and
     * page-drag completion also write it.
     */
    private boolean mIsSkipTouch = true;
    private boolean mIsLongPressEnable = true;
    /**
     * Milliseconds the last fully processed touch took. onHoverEvent adds it to the hover
     * staleness allowance. onTouchEvent resets it at each down and measures it again at the end of
     * each processed event.
     */
    private long mTouchProcessingTime = 0;

    /**
     * Path of the current pen or eraser drag from its down point. onLongPress measures it to tell
     * a deliberate long press from the start of a stroke.
     */
    private PathMeasure mTouchMeasure = null;
    private Path mTouchPath = null;

    private SpenGLImageAnimation mImageAnimation = null;
    private SpenZoomAnimation mSpenZoomAnimation = null;

    private OrientationEventListener mOrientationListener = null;
    private int mScreenOrientation;

    private SpenActionLink mActionLink;
    private Handler mActionLinkHandler;
    private Runnable mActionLinkRunnable;
    private SpenControlBase mControl;
    private SpenSettingPenInfo mPenInfo;
    private SpenHapticSound mSpenHapticSound;
    private SpenStrokeFrame mStrokeFrame;
    private UpdateRunnable mTextInvisibleUpdateRunnable;
    private UpdateRunnable mTextVisibleUpdateRunnable;
    /**
     * One bitmap per page layer, created by startZoomPad for the zoom pad and recycled by
     * stopZoomPad or the next startZoomPad.
     */
    private ArrayList<Bitmap> mZoomPadLayer = null;
    /**
     * Last background state reported to the background color listener: true when the page
     * background is fully opaque or has an image. Only changes are reported, so the listener sees
     * transitions, not every update.
     */
    private boolean mMagicPenEnabled = true;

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
    private SpenSetPageDocListener mSpenSetPageDocListener = null;
    private SpenActionLinkListener mActionLinkListener = null;

    private SpenSettingTextInfo mTextSettingInfo = null;
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
    ArrayList<SpenObjectBase> mSelectObjectList = null;
    private ActionLinkSelectListener mActionLinkTouchListener = null;
    private DetachReceiver mDetachReceiver = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;
    /**
     * Hover dwell before a link preview appears. onHoverHyperText uses the same value, 300, as a
     * literal.
     */
    private final int HOVER_INTERVAL = 300;
    /**
     * Time the pointer started dwelling over a link span, or -1 when no dwell is pending.
     */
    private long mHoverEnterTime = -1;
    private SpenHyperTextSpan mHoverSpan = null;
    private SpenTextMeasure mTextMeasure = null;

    /**
     * Pan in page units (mDeltaX, mDeltaY) and zoom ratio, set by onZoom. mMaxDeltaX and
     * mMaxDeltaY are the pan limits derived in getVariableForOnUpdateCanvas.
     */
    private float mDeltaX = 0.0f;
    private float mDeltaY = 0.0f;
    private float mRatio = 1.0f;
    private float mMaxDeltaX = 0.0f;
    private float mMaxDeltaY = 0.0f;
    /**
     * Holds the blank color painted outside the page. getBlankColor reads the color back from this
     * paint, and the page-drag handler receives the same paint.
     */
    private Paint mBlackPaint = null;
    private boolean mDottedLineEnable = false;
    private boolean mDoubleTapZoomable = true;
    private boolean mIsHyperText = false;
    private boolean mIsControlSelect = false;
    /**
     * Which child of a stroke-frame container is shown next (0 strokes, 1 image). The frame
     * completion callback updates it when the reason is 0 or 1.
     */
    private int mStrokeFrameType = 1;
    private DisplayInfo mDisplayInfo = null;
    private boolean mIsStrokeDrawing = false;
    private boolean mIsEraserDrawing = false;
    /**
     * Long-press stroke threshold. It starts in density-independent units and is overwritten with
     * a pixel value by constructDisplay.
     */
    private float MIN_STROKE_LENGTH = 15.0f;
    /**
     * Defaults to true and is replaced by the device feature flag in the constructor. setControl
     * passes it to text and shape controls.
     */
    private boolean mDisableDoubleTapTextSelection = true;
    /**
     * True while the current touch tool maps to action 7. Text and shape controls receive it as
     * their soft-input enable flag.
     */
    private boolean mIsTouchPre = false;
    private boolean mEnableHapticSound = true;
    private boolean mIsTemporaryStroking = false;

    /**
     * Delay between pen up and shape recognition. onTouchRecognition schedules its task with the
     * same value, 600, as a literal.
     */
    private final int RECOGNITION_TOUCH_UP_INTERVAL_MS = 600;
    private Timer mShapeRecognitionTimer = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    /**
     * Turned on by setAutoRecognition. onTouchAutoRecognition forwards events to the recognizer
     * only while it is set.
     */
    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    private boolean mIsMorphing = false;
    private SpenAutoRecognizer.Listener mAutoRecognizerListenr = null;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener = null;

    /**
     * Posts delayed visibility updates for the object under a control, 20 ms after the request.
     * onVisibleUpdated removes the runnable for the opposite state before posting, so a show does
     * not follow a later hide.
     */
    private final Handler mTextUpdateHandler = new Handler();
    private Handler mUpdateHandler = new UpdateHandler(this);
    private int mPrevHoverButtonState = 0;
    private Handler mSetPageDocHandler = new SetPageDocHandler(this);


	/**
	 * Reads the double-tap text selection feature flag and falls back to true when the platform
	 * wrapper fails. The native canvas is created before construct runs so construct can reject a
	 * zero handle.
	 */
	public SpenInfinityInView(Context context, View parent) {
        mContext = context;
        try {
            mDisableDoubleTapTextSelection = CscFeatureWrapper.create(mContext)
					.getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", false);
        } catch (PlatformException e) {
            mDisableDoubleTapTextSelection = true;
			e.printStackTrace();
        }

		nativeCanvas = Native_init();

        construct(parent);
	}

	/**
	 * Only chains to the superclass. Native memory is released through close() and
	 * finalizeOnHwuiThread, not here.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Wires every helper to the native canvas. The functor and hardware-UI handler must exist
	 * before Native_construct, because that call receives the handler. Display info is sent only
	 * after the native side is constructed.
	 */
	private void construct(View parent) {
		Log.d(TAG, "nativeCanvas = " + nativeCanvas);

		// A zero handle or missing context throws an unchecked error with code 8. The return after
		// each throw only ends the method if the throw does not leave it.
		if (nativeCanvas == 0) {
			SpenError.ThrowUncheckedException(8,
					" : nativeCanvas must not be null");
			return;
		}
		if (mContext == null) {
			SpenError.ThrowUncheckedException(8,
					" : context must not be null");
			return;
		}
        try {
            // Resources of the SDK package by name. On failure the field stays null, and
            // getResourceString and getResourceDrawable then return null.
            mSdkResources = mContext.getPackageManager().getResourcesForApplication(Spen.getSpenPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

		mPenInfo = new SpenSettingPenInfo();

		mView = parent;
		// Needs mContext already set, since getActivity walks the wrapper chain from it. A null
		// result skips lifecycle registration at the end.
		mActivity = getActivity();
		mThreadId = Thread.currentThread().getId();

		// The functor must be created from the canvas before the handler is built around the view,
		// and both are handed to Native_construct below.
		mNativeHwuiFunctor = Native_createHwuiFunctor(nativeCanvas);
        mHwuiHandler = new SpenHwuiHandler();
        mHwuiHandler.construct(mView, mNativeHwuiFunctor);

		// A false return raises the native side's last error as an unchecked exception.
		if (!Native_construct(nativeCanvas, mContext.getApplicationContext(), this, mHwuiHandler)) {
			SpenError.ThrowUncheckedException(SpenError.getError());
		}

		// The double-tap listener is attached separately because GestureDetector takes it through
		// its own setter.
		mGestureDetector = new GestureDetector(mContext, new OnGestureListener());
		mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());

		// Runs after Native_construct because it sends density and display info to the native
		// canvas. It also creates the smart-scale detector, which needs the density dpi.
		constructDisplay();

		mScroll = new SpenScrollBar(mContext);
		mHoverPointer = new SpenHoverPointerIconWrapper(mContext, mScroll);

		mBlackPaint = new Paint();
		mBlackPaint.setStyle(Paint.Style.FILL);
		// Initial blank color. setBlankColor replaces it and passes the paint to the page-drag
		// handler again.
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
        // Completion handler for take and retake. A container still marked TAKE is appended to the
        // page once, then every completed container is re-marked RETAKE so a later retake does not
        // append it twice. Reason 0 shows child 0 (strokes) and hides child 1 (image), reason 1
        // does the reverse, and other reasons leave both children and mStrokeFrameType unchanged.
        mThisStrokeFrameListener  = new SpenStrokeFrameListener() {
			@Override
			public void onCompleted(final int reason,
					final SpenObjectContainer container) {
				mStrokeFrame = null;
				if (container.getExtraDataInt(STROKE_FRAME_KEY) == STROKE_FRAME_TAKE) {
					mPageDoc.appendObject(container);
				}
				container.setVisibility(true);
				container.setExtraDataInt(STROKE_FRAME_KEY, STROKE_FRAME_RETAKE);
				if (reason == 0) {
					container.getObject(0).setVisibility(true);
					container.getObject(1).setVisibility(false);
					mStrokeFrameType = reason;
				} else if (reason == 1) {
					container.getObject(1).setVisibility(true);
					container.getObject(0).setVisibility(false);
					mStrokeFrameType = reason;
				}
				update();
				if (mUpdateStrokeFrameListener != null) {
					mUpdateStrokeFrameListener.onCompleted(reason, container);
				}
			}

			@Override
			public void onCanceled(final int reason,
					final SpenObjectContainer container) {
				mStrokeFrame = null;
				if ((reason & 1) == 0) {
					if (container != null) {
						container.setVisibility(true);
						update();
					}
				}

				if (mUpdateStrokeFrameListener != null) {
					mUpdateStrokeFrameListener.onCanceled(reason, container);
				}
			}
		};

		mTouchPath = new Path();
		mTouchMeasure = new PathMeasure();
		mImageAnimation = new SpenGLImageAnimation(new OnImageAnimationListener());
		mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());

        // Bridges recognizer events to the temporary-stroke layer. Start begins a temporary stroke
        // and marks morphing, which makes onTouchEvent skip new downs. Updates draw the recognized
        // objects at full alpha, and finish discards the temporary stroke and the real stroke.
        // onRecognized returns false when the client's recognition listener took the id and true
        // otherwise.
        mAutoRecognizerListenr = new SpenAutoRecognizer.Listener() {
            @Override
            public void onStartAnimation() {
                update();
                startTemporaryStroke();
                mIsMorphing = true;
            }

            @Override
            public void onUpdate(ArrayList<SpenObjectBase> objects) {
                drawTemporaryObject(objects,
                        new ArrayList<SpenObjectBase>(),
                        255);
            }

            @Override
            public void onFinish() {
                update();
                stopTemporaryStroke();
                cancelStroke();
                mIsMorphing = false;
            }

            @Override
            public boolean onRecognized(int id) {
                if (mAutoReconitionListener != null) {
                    mAutoReconitionListener.onRecognized(id);
                    return false;
                }
                return true;
            }
        };

        // Registered only when an Activity was found, matching the unregister calls in close().
        if (mActivity != null) {
            mActivity.registerComponentCallbacks(this);
            mActivity.getApplication().registerActivityLifecycleCallbacks(this);
        }
	}

	/**
	 * Reads the real display metrics, including any system bar areas, and pushes density and
	 * display info to native. It runs at construction and again from onLayout whenever the view
	 * size changes. The smart-scale detector is created on the first successful call only, so
	 * later calls keep the detector created with the first density dpi.
	 */
	private void constructDisplay() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = null;
		if (wm != null) {
			disp = wm.getDefaultDisplay();
		} else {
			Log.e(TAG, "Fail to get window manager");
		}
		if (disp != null) {
			if (mDisplayInfo == null) {
				mDisplayInfo = new DisplayInfo();
			}

			DisplayMetrics dm = new DisplayMetrics();
			disp.getRealMetrics(dm);
			// Scales the minimum stroke length from density-independent units to pixels, e.g. 15 *
			// 3.0 = 45 px. It starts from the base value each time, so calling constructDisplay
			// more than once does not compound the factor.
			MIN_STROKE_LENGTH = 15.0f * dm.density;

			mDisplayInfo.width = dm.widthPixels;
			mDisplayInfo.height = dm.heightPixels;
			mDisplayInfo.density = dm.density;
			Native_setDensity(nativeCanvas, dm.density);

			ArrayList<Object> commandData = new ArrayList<Object>();
			commandData.add(mDisplayInfo);
			Native_command(nativeCanvas, NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO_2, commandData, 0);

			if (mSmartScaleGestureDetector == null) {
				mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(mContext, dm.densityDpi);
		        mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
			}
		} else {
			Log.e(TAG, "Fail to get display");
		}
	}

    @Override
    public void close() {
        Log.d("SpenInfinityInView", " close()");

        if (mContext == null) return;

        if (mContext != null && mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }

        if (mActivity != null) {
            mActivity.unregisterComponentCallbacks(this);
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        closeControl();
        // Replay is stopped only when its state is not REPLAY_STATE_STOPPED (0), and only while
        // the handle is still valid.
        if (nativeCanvas != 0 && getReplayState() != 0) {
            stopReplay();
        }

        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(null);
            mUpdateHandler = null;
        }

        if (mSelectObjectList != null) {
            if (!mSelectObjectList.isEmpty()) {
                mSelectObjectList.clear();
            }
            mSelectObjectList = null;
        }

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }

        if (mScroll != null) {
            if (mScroll.getParent() != null && mParentLayout != null) {
                mParentLayout.removeView(mScroll);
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

        // stopZoomPad runs before the pad is closed because it calls mNotePad.stop() and recycles
        // the layer bitmaps.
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

        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }
        mHoverSpan = null;
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        if (mAutoRecognizer != null) {
            mAutoRecognizer.close();
            mAutoRecognizer = null;
        }

        // Attached views keep the native handle until onDetachedFromWindow, which releases it
        // because mView is null by then.
        if (mView != null) {
            if (!mView.isAttachedToWindow()) {
                finalizeOnHwuiThread();
            }

            mView = null;
        }
    }

    /**
     * Zeroes both handles at once so every guarded method becomes a no-op immediately, while the
     * native finalize itself is posted to the main looper. A second call sees the zeroed handles
     * and posts nothing.
     */
    private void finalizeOnHwuiThread() {
        Log.d("SpenInfinityInView", "finalizeOnHwuiThread() - Start");
        if (nativeCanvas != 0 && mNativeHwuiFunctor != 0) {
            postFinalizeOnHwuiThread(nativeCanvas, mNativeHwuiFunctor);
            nativeCanvas = 0;
            mNativeHwuiFunctor = 0;
        }
    }

    /**
     * The parameters shadow the fields on purpose: the runnable captures the handle values passed
     * in, and the fields are zeroed right after the post.
     */
    private boolean postFinalizeOnHwuiThread(long nativeCanvas, long nativeFunctor) {
        Log.d("SpenInfinityInView", "postFinalizeOnHwuiThread() start");
        return new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Native_finalizeOnHwuiThread(nativeCanvas, nativeFunctor);
                if (mHwuiHandler != null) {
                    mHwuiHandler.close();
                    mHwuiHandler = null;
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d("SpenInfinityInView", "onWindowFocusChanged() - Start");
        if (hasWindowFocus) {
            Log.d("SpenInfinityInView", "onWindowFocusChanged() - hasWindowFocus : true");
            if (mSpenHapticSound != null)
                mSpenHapticSound.registerPensoundSolution();
        } else {
            Log.d("SpenInfinityInView", "onWindowFocusChanged() - hasWindowFocus : false");
            if (mSpenHapticSound != null)
                mSpenHapticSound.unregisterPensoundSolution();
        }
        Log.d("SpenInfinityInView", "onWindowFocusChanged() - End");
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public synchronized void onLayout(boolean changed, int l, int t, int r, int b) {

        if (nativeCanvas == 0) {
            return;
        }

        int view_w = r - l;
        int view_h = b - t;
        if (view_w == 0 || view_h == 0 || (view_w == mScreenWidth && view_h == mScreenHeight)) {
            return;
        }

        Log.d("SpenInfinityInView", "onLayout(" + changed + ", " + l + ", " + t + ", " + r + ", " + b + ")");

        mScreenWidth = view_w;
        mScreenHeight = view_h;        // set view layout size
        if (mContext != null) {
            // Orientation is cached for the hover link preview, which swaps the clip width and
            // height in landscape.
            mScreenOrientation = SpenEngineUtil.getScreenOrientation(mContext);
            constructDisplay();
        }

        if (mScroll != null)
            mScroll.setScreenSize(view_w, view_h);

        if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
            mPageDragHandler.finish(true);
        }

        Native_setScreenSize(nativeCanvas, view_w, view_h);
    }

    /**
     * Reallocates native bitmaps for the previous and next pages only when the page size or layer
     * count differs from the cached neighbor. It must run before mPrevPageDoc and mNextPageDoc are
     * replaced, because it compares against the old references. A null doc leaves that side's
     * bitmaps as they are.
     */
    private void createBitmap(SpenPageDoc doc1, SpenPageDoc doc2) {
        if (nativeCanvas == 0) {
            return;
        }

        int layerID;
        int currWidth;
        int currHeight;

        if (doc1 != null) {
            currWidth = doc1.getWidth();
            currHeight = doc1.getHeight();
            int layerCount = doc1.getLayerCount();
            if (mPrevPageDoc == null || mPrevPageDoc.getWidth() != currWidth ||
                    mPrevPageDoc.getHeight() != currHeight || mPrevPageDoc.getLayerCount() != layerCount) {
                // Old neighbor bitmaps are removed before one bitmap per layer is registered under
                // that layer's id.
                Native_removePrevCanvasBitmap(nativeCanvas);

                for (int i = 0; i < layerCount; i++) {
                    layerID = doc1.getLayerIdByIndex(i);
                    Native_setPrevCanvasBitmap(nativeCanvas, layerID, currWidth, currHeight);
                }
            }
        }

        if (doc2 != null) {
            currWidth = doc2.getWidth();
            currHeight = doc2.getHeight();
            int layerCount = doc2.getLayerCount();
            if (mNextPageDoc == null || mNextPageDoc.getWidth() != currWidth ||
                    mNextPageDoc.getHeight() != currHeight || mNextPageDoc.getLayerCount() != layerCount) {
                Native_removeNextCanvasBitmap(nativeCanvas);

                for (int j = 0; j < layerCount; j++) {
                    layerID = doc2.getLayerIdByIndex(j);
                    Native_setNextCanvasBitmap(nativeCanvas, layerID, currWidth, currHeight);
                }
            }
        }
    }

    /**
     * Refreshes native dotted lines after a zoom, only when they were enabled through
     * setDottedLineEnabled.
     */
    private void updateDottedLine() {
        if (mDottedLineEnable && nativeCanvas != 0) {
            Native_updateDottedLine(nativeCanvas);
        }
    }

    /**
     * Re-sends each stored highlight to native by its list index after pan or zoom changes.
     */
    private void updateHighlight() {
        if (mHighlightInfoList == null || nativeCanvas == 0) {
            return;
        }

        int size = mHighlightInfoList.size();
        SpenHighlightInfo info;
        RectF rectF = new RectF();
        for (int i = 0; i < size; i++) {
            info = mHighlightInfoList.get(i);
            // Maps the page rect to view pixels: subtract pan, scale by zoom, clip to the drawn
            // frame, shift by the frame start, then clip to the view. For a left of 200, mDeltaX
            // 100, ratio 2 and start 290, the result is (200 - 100) * 2 + 290 = 490.
            rectF.left = (info.rect.left - mDeltaX) * mRatio;
            rectF.top = (info.rect.top - mDeltaY) * mRatio;
            rectF.right = (info.rect.right - mDeltaX) * mRatio;
            rectF.bottom = (info.rect.bottom - mDeltaY) * mRatio;
            rectF.intersect(0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
            rectF.offset(mScreenStartX, mScreenStartY);
            rectF.intersect(0, 0, mScreenWidth, mScreenHeight);
            Native_updateHighLight(nativeCanvas, i, info.rect, info.size, info.color);
        }
    }

    /**
     * Walks base contexts until an Activity appears. A plain application context ends the loop and
     * returns null.
     */
    private Activity getActivity() {
        Context context = mContext;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Log.d("SpenInfinityInView", "getActivity - Activity found");
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        Log.d("SpenInfinityInView", "getActivity - Activity NOT found");
        return null;
    }

    @Override
    public void onAttachedToWindow() {
        Log.d("SpenInfinityInView", " onAttachedToWindow() nativeCanvas=" + nativeCanvas);
    }

    @Override
    public void onDetachedFromWindow() {
        Log.d("SpenInfinityInView", " onDetachedFromWindow() nativeCanvas=" + nativeCanvas);
        if (mView == null) {
            finalizeOnHwuiThread();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == mActivity && mIsMemoryTrimed && nativeCanvas != 0) {
            Log.d("SpenInfinityInView", "onResume. Restore GL resources");
            Native_onResume(nativeCanvas);
            mIsMemoryTrimed = false;
        }
    }

    @Override
    public void onTrimMemory(int level) {

        if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE && nativeCanvas != 0) {
            Log.d("SpenInfinityInView", "onTrimMemory. Force to clear gl resourced");
            Native_onTrimMemory(nativeCanvas);
            mIsMemoryTrimed = true;
        }
    }

    /**
     * Finishes a page-turn animation on the main handler. The runnable checks the handle again
     * because close() may run between the post and its execution. The page-effect listener is told
     * first, then native stops the animation and the screen is redrawn.
     */
    private void onPageAnimationEnd() {
        if (nativeCanvas == 0) {
            return;
        }

        if (mView != null && mUpdateHandler != null) {
            mUpdateHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (nativeCanvas == 0) {
                        Log.w("SpenInfinityInView", "in animation mUpdateHandler.post() nativeCanvas == 0");
                        return;
                    }

                    if (mPageEffectListener != null) {
                        mPageEffectListener.onFinish();
                    }
                    Native_onPageAnimationStop(nativeCanvas);
                    updateNotepad();
                    Native_updateScreen(nativeCanvas);
                    Log.i("SpenInfinityInView", "animation onFinish page turn call");
                }
            });
        }
    }

    /**
     * Chooses the redraw path. While a native page animation runs nothing is drawn here. A page
     * drag that is not a tap draws its drag frame. A running image animation draws and returns
     * without invalidating. Otherwise the full screen is updated and a visible scroll bar is
     * refreshed. Without a page, the screen is updated directly.
     */
    private void onUpdateCanvas(RectF rect, boolean isQuick) {
        if (nativeCanvas == 0 || mView == null) {
            return;
        }

        if (mPageDoc != null) {
            if (Native_isWorkingAnimation(nativeCanvas)) {
                Log.i("SpenInfinityInView", "thread animation running...");
            } else {
                if (mPageDragHandler != null && mPageDragHandler.isWorking() && !mPageDragHandler.isTap()) {
                    mPageDragHandler.drawAnimation(null);
                } else if (mImageAnimation != null && mImageAnimation.isWorking()) {
                    mImageAnimation.drawAnimation();
                    return;
                } else {
                    Native_updateScreen(nativeCanvas);
                    if (mScroll != null && mScroll.isScroll()) {
                        mScroll.invalidate();
                    }
                }
            }
        } else {
            Native_updateScreen(nativeCanvas);
        }

        // invalidate() is allowed only on the thread that built the view; other threads use
        // postInvalidate().
        if (mThreadId == Thread.currentThread().getId() && mView != null) {
            mView.invalidate();
        } else {
            mView.postInvalidate();
        }
    }

    /**
     * Stretch request handed to native through command 1 (NATIVE_COMMAND_STRETCH).
     */
    public static class StretchInfo {
        public boolean isStretch;
        public int stretchWidth;
        public int stretchHeight;
    }

    @Override
    public boolean setForceStretchView(boolean isStretch, int stretchWidth, int stretchHeight) {
        if (nativeCanvas == 0) {
            return false;
        }
        ArrayList<Object> args = new ArrayList<>();
        StretchInfo stretchInfo = new StretchInfo();
        mIsStretch = isStretch;
        stretchInfo.isStretch = isStretch;
        mStretchWidth = stretchWidth;
        stretchInfo.stretchWidth = stretchWidth;
        mStretchHeight = stretchHeight;
        stretchInfo.stretchHeight = stretchHeight;
        mStretchXRatio = 1;
        mStretchYRatio = 1;
        if (mIsStretch) {
            if (mBitmapWidth > 0) {
                mStretchXRatio = (float) mStretchWidth / mBitmapWidth;
            }

            if (mBitmapHeight > 0) {
                mStretchYRatio = (float) mStretchHeight / mBitmapHeight;
            }
        }

        args.add(stretchInfo);
        Native_command(nativeCanvas, 1, args, args.size());
        deltaZoomSizeChanged();
        return true;
    }

    /**
     * Derives pan limits and the drawn frame from the page size, view size and zoom, and clamps
     * the current pan into range. With a 1000-unit page, a 1080-px view and ratio 0.5: maxDeltaX =
     * 1000 - 2160 < 0, so 0; zoomed width 500, frame 500, startX (1080 - 500) / 2 = 290. At ratio
     * 1.08 the zoomed width is 1080, the frame fills the view and startX is 0.
     */
    private void getVariableForOnUpdateCanvas() {
        if (nativeCanvas == 0) {
            // Native Engine has been released
            return;
        }

        if (mIsStretch) {
            // With stretch on, the limit is measured in stretched units and divided back by the
            // ratio to give a pan in page units.
            mMaxDeltaX = (mStretchWidth - (float) mScreenWidth / mRatio) / mStretchXRatio;
        } else {
            mMaxDeltaX = mBitmapWidth - (float) mScreenWidth / mRatio;
        }
        if (mMaxDeltaX < 0) {
            mMaxDeltaX = 0;
        }
        if (mDeltaX > mMaxDeltaX) {
            mDeltaX = mMaxDeltaX;
        }
        // A positive native max height replaces the page-based vertical limit, letting the endless
        // page scroll beyond the current page height.
        if (getMaxHeight() > 0) {
            mMaxDeltaY = getMaxHeight();
        } else {
            if (mIsStretch) {
                mMaxDeltaY = (mStretchHeight - (float) mScreenHeight / mRatio) / mStretchYRatio;
            } else {
                mMaxDeltaY = mBitmapHeight - (float) mScreenHeight / mRatio;
            }
        }
        if (mMaxDeltaY < 0) {
            mMaxDeltaY = 0;
        }
        if (mDeltaY > mMaxDeltaY) {
            mDeltaY = mMaxDeltaY;
        }
        if (mIsStretch) {
            mRatioBitmapWidth = (int)(mBitmapWidth * mRatio * mStretchXRatio);
            mRatioBitmapHeight = (int)(mBitmapHeight * mRatio * mStretchYRatio);
        } else {
            mRatioBitmapWidth = (int)(mBitmapWidth * mRatio);
            mRatioBitmapHeight = (int)(mBitmapHeight * mRatio);
        }
        mRtoBmpItstScrWidth = ((mRatioBitmapWidth >= mScreenWidth) ? mScreenWidth : mRatioBitmapWidth);
        mRtoBmpItstScrHeight = ((mRatioBitmapHeight >= mScreenHeight) ? mScreenHeight : mRatioBitmapHeight);

        mScreenStartX = (int) ((mScreenWidth - mRtoBmpItstScrWidth) / 2.0f);
        // The vertical start is recomputed only while the zoom pad is off. With the pad on,
        // onSizeChanged and onMoveCanvas of the pad listener own mScreenStartY.
        if (mNotePad != null && !mNotePad.isEnabled()) {
            mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2.0f);
        }
    }

    /**
     * Recomputes geometry and pushes it to every helper that keeps its own copy: the smart-scale
     * detector's limits, the scroll bar and the haptic screen info. It runs after zoom, page
     * change, stretch, max-height change and page-drag completion.
     */
    private void deltaZoomSizeChanged() {
        getVariableForOnUpdateCanvas();
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
            if (getMaxHeight() > 0) {
                mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, getMaxHeight());
            } else {
                mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
            }
        }
        if (mScroll != null) {
            // The vertical scroll range subtracts the visible height in page units. For mMaxDeltaY
            // 4000, a 1920-px frame and ratio 1.08, the range is 4000 - 1777.8 = 2222.2.
            mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY - mRtoBmpItstScrHeight/ mRatio, mRatioBitmapWidth, mRatioBitmapHeight);
            mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }

        Log.d("SpenInfinityInView", "onZoom. dx : " + mDeltaX + ", dy : " + mDeltaY + ", r : " + mRatio + ", MaxDx : " + mMaxDeltaX + ", MaxDy : " + mMaxDeltaY
                + ", ScreenWidth : " + mRtoBmpItstScrWidth + ", ScreenHeight : " + mRtoBmpItstScrHeight);
    }

    /**
     * Stores the new pan and zoom before anything else, because every step below reads the fields.
     * It then refreshes dotted lines and highlights, recomputes geometry, updates the drag handler
     * and image animation, notifies the client and refits an open text or shape control.
     */
    private void onZoom(float dx, float dy, float r) {
        if (nativeCanvas == 0) {
            // Native Engine has been released
            return;
        }

        mDeltaX = dx;
        mDeltaY = dy;
        mRatio = r;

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
            mZoomListener.onZoom(dx, dy, r);
        }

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
     * When a text control is open, the control's own pixel at the pick point is alpha-blended over
     * the canvas color. A control pixel with red 200 and alpha 128 (overlay 0.502) over canvas red
     * 100 gives about 200 * 0.502 + 100 * 0.498 = 150. The result is forced opaque. A control
     * pixel of exactly 0 leaves the canvas color unchanged.
     */
    private void onColorPickerChanged(int x, int y, int color) {
        Log.d("SpenInfinityInView", "onColorPickerChanged color" + color);
        if (mColorPickerListener == null) {
            return;
        }

        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            // Blend the control's pixel over the picked canvas color
            int canvasPixel = mControl.getPixel(mScreenStartX + x, mScreenStartY + y);
            if (canvasPixel != 0) {
                float overlayAlpha = (Color.alpha(canvasPixel) / 255.0f);
                float defaultAlpha = 1.0f - overlayAlpha;
                int a = 255;
                int r = (int) (Color.red(canvasPixel) * overlayAlpha + Color.red(color) * defaultAlpha);
                int g = (int) (Color.green(canvasPixel) * overlayAlpha + Color.green(color) * defaultAlpha);
                int b = (int) (Color.blue(canvasPixel) * overlayAlpha + Color.blue(color) * defaultAlpha);

                color = Color.argb(a, r, g, b);
            }
        }

        mColorPickerListener.onChanged(color, x, y);
    }

    /**
     * The two-argument progress report reaches only the plain replay listener. The layered
     * listener is served by the three-argument overload.
     */
    private void onProgressChanged(int progress, int totalRepeat) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, totalRepeat);
        }
    }

    private void onProgressChanged(int progress, int progressMode, int totalRepeat) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, totalRepeat);
        }
        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onProgressChanged(progress, progressMode, totalRepeat);
        }
    }

    /**
     * Replay completion goes to both the plain and the layered replay listeners.
     */
    private void onCompleted() {
        Log.d("SpenInfinityInView", "Replay onCompleted");
        if (mReplayListener != null) {
            mReplayListener.onCompleted();
        }
        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onCompleted();
        }
    }

    /**
     * Builds a control for newly selected objects and returns true when the selection was handled,
     * including when the client listener vetoes the control. Re-selecting the same list with
     * controlType 0 keeps the open control. An open control with touch disabled blocks any new
     * selection.
     */
    private boolean onSelectObject(final ArrayList<SpenObjectBase> objectList,
                                   int type, int controlType, float downX, float downY, int style) {

        if (mControl != null
                && controlType == 0
                && objectList.equals(mSelectObjectList)) {
            return false;
        }

        if (mControl != null) {
            if (!mControl.isTouchEnabled()) {
                return false;
            }
            closeControl();
        }

        // The previous selection is dropped before the new list is stored. A null list is replaced
        // by an empty one so later size checks do not fail.
        if (!mSelectObjectList.isEmpty()) {
            mSelectObjectList.clear();
            mSelectObjectList = null;
            mSelectObjectList = new ArrayList<>();
        }
        mSelectObjectList = objectList != null ? objectList : new ArrayList<SpenObjectBase>();
        if (objectList == null) {
            Log.d("SpenInfinityInView", "onSelectObject ObjectList is nulll");
            return false;
        }
        if (mSelectObjectList.size() == 0) {
            Log.d("SpenInfinityInView", "onSelectObject : selected list size is zero.");
            return false;
        }

        ArrayList<Rect> rectList = new ArrayList<>();
        ArrayList<SpenContextMenuItemInfo> contextMenuInfo = new ArrayList<>();
        ArrayList<Integer> styleList = new ArrayList<>();
        PointF tapPoint = new PointF(downX, downY);
        RectF tempRectF = new RectF();
        Rect boundaryRect = new Rect(0, 0, 0, 0);

        Log.d("SpenInfinityInView", "onSelectObject : objectList.size() =" + mSelectObjectList.size());
        for (int i = 0; i < mSelectObjectList.size(); i++) {
            SpenObjectBase selectObject = mSelectObjectList.get(i);
            // A null entry aborts the whole selection, so no control is created for a partly
            // invalid list.
            if (selectObject == null) {
                Log.d("SpenInfinityInView", "onSelectObject : object is null.");
                return false;
            }

            Rect objectRect = new Rect();
            // Converts each object's page rect to view coordinates with the current pan and zoom,
            // rounds it to whole pixels and grows the union rect.
            SpenEngineUtil.relativeCoordinate(tempRectF, selectObject.getRect(), mDeltaX, mDeltaY, mRatio);
            tempRectF.round(objectRect);

            rectList.add(objectRect);
            boundaryRect.union(objectRect);
        }
        Log.d("SpenInfinityInView", "onSelectObject : boundaryRect finished");
        // A single default style 0. The client listener may change it, and the control later
        // applies styleList.get(0).
        styleList.add(0);

        // Several objects share one list control. The client may veto it, in which case the method
        // still returns true but no control appears.
        if (mSelectObjectList.size() > 1) {
            if (mControlListener != null && !mControlListener.onCreated(mSelectObjectList,
                    rectList, contextMenuInfo, styleList, controlType, tapPoint)) {
                return true;
            }
            // The page doc is told about the selection only if nothing is selected yet. The two
            // exceptions mean the object is not in the current layer or the page is not loaded,
            // and both abort with false.
            if (mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(mSelectObjectList);
                } catch (IllegalArgumentException e) {
                    Log.e("SpenInfinityInView", "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e("SpenInfinityInView", "selectObject : pageDoc is not loaded");
                    return false;
                }
            }
            SpenControlList controlList = new SpenControlList(mContext, mPageDoc);
            controlList.setStyle(styleList.get(0));
            controlList.setContextMenu(contextMenuInfo);
            controlList.setObject(mSelectObjectList);
            controlList.setDrawHighlight(true);
            setControl(controlList);
            return true;
        }

        SpenObjectBase selectObject = mSelectObjectList.get(0);

        if (mPageDoc.getSelectedObjectCount() == 0) {
            try {
                mPageDoc.selectObject(selectObject);
            } catch (IllegalArgumentException e) {
                Log.e("SpenInfinityInView", "selectObject : object is not in current layer");
                return false;
            } catch (IllegalStateException e) {
                Log.e("SpenInfinityInView", "selectObject : pageDoc is not loaded");
                return false;
            }
        }

        SpenControlBase control = null;
        int objectType = selectObject.getType();
        // Object types as labeled by the logs: 8 line, 4 container, 3 image, 2 text box, 7 shape,
        // 1 stroke. Any other type creates no control, and the method returns false after
        // consulting the listener.
        switch (objectType) {
            case 8:
                Log.d("SpenInfinityInView", "TYPE_LINE");
                control = new SpenControlLine(mContext, mPageDoc);
                ((SpenControlLine) control).setObject((SpenObjectLine) selectObject);
                break;

            case 4:
                Log.d("SpenInfinityInView", "TYPE_CONTAINER");
                control = new SpenControlContainer(mContext, mPageDoc);
                ((SpenControlContainer) control).setObject((SpenObjectContainer) selectObject);
                break;

            case 3:
                Log.d("SpenInfinityInView", "TYPE_IMAGE");
                control = new SpenControlImage(mContext, mPageDoc);
                ((SpenControlImage) control).setObject((SpenObjectImage) selectObject);
                break;

            case 2:
                Log.d("SpenInfinityInView", "TYPE_TEXT_BOX");
                boolean isEditableAtNextLongPress = false;
                // A text box becomes editable on the next long press only when none of tool types
                // 1 to 4 maps to action 6 and the control type is not 2. The soft keyboard flag is
                // applied only for control type 0.
                if (getToolTypeAction(1) != 6 &&
                        getToolTypeAction(2) != 6 &&
                        getToolTypeAction(3) != 6 &&
                        getToolTypeAction(4) != 6 &&
                        controlType != 2) {
                    isEditableAtNextLongPress = true;
                }
                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape) selectObject, mTextSettingInfo);
                control = new SpenControlTextBox(mContext, mPageDoc);
                ((SpenControlTextBox) control).setObject((SpenObjectTextBox) selectObject);
                if (controlType == 0 && isEditableAtNextLongPress) {
                    ((SpenControlTextBox) control).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlTextBox) control).setEditable(isEditableAtNextLongPress);
                break;

            case 7:
                Log.d("SpenInfinityInView", "TYPE_SHAPE");
                boolean isTextMode = false;
                // A shape enters text mode only when tool type 1, 2 or 3 maps to action 7 and the
                // control type is 1. Only then does it receive the soft-input flag.
                if ((getToolTypeAction(1) == 7 ||
                        getToolTypeAction(2) == 7 ||
                        getToolTypeAction(3) == 7) &&
                        controlType == 1) {
                    isTextMode = true;
                }
                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape) selectObject, mTextSettingInfo);
                control = new SpenControlShape(mContext, mPageDoc);
                ((SpenControlShape) control).setObject((SpenObjectShape) selectObject);
                if (isTextMode) {
                    ((SpenControlShape) control).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlShape) control).setEditable(isTextMode);
                break;

            case 1:
                Log.d("SpenInfinityInView", "TYPE_STROKE");
                control = new SpenControlStroke(mContext, mPageDoc);
                ((SpenControlStroke) control).setObject((SpenObjectStroke) selectObject);
                control.setDrawHighlight(true);
                break;

            default:
                break;
        }
        // For single objects the client is asked after the control is built. A false answer drops
        // the control and still reports the selection as handled.
        if (mControlListener != null && !mControlListener.onCreated(mSelectObjectList, rectList,
                contextMenuInfo, styleList, controlType, tapPoint)) {
            return true;
        }

        if (control != null) {
            control.setStyle(styleList.get(0));
            control.setContextMenu(contextMenuInfo);
            // Focus chain setup. Whenever the control gains focus, a DPAD_RIGHT key down is sent
            // to it.
            control.setFocusable(true);
            control.requestFocus();
            control.setNextFocusDownId(R.id.scrollView1);
            control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && mControl != null) {
                        mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                                new KeyEvent(KeyEvent.ACTION_DOWN,
                                        KeyEvent.KEYCODE_DPAD_RIGHT));
                    }
                }
            });
            setControl(control);
            return true;
        }
        return false;
    }

    /**
     * Looks up the tapped object by runtime handle. Text boxes go to the listener directly. Shapes
     * (type 7) are copied into a temporary text box with their text, spans and paragraphs, because
     * the listener takes a text box. Other types are ignored.
     */
    private void onHyperText(String text, int index, int objectID) {
        if (mHyperTextListener != null && mPageDoc != null) {
            SpenObjectBase object = mPageDoc.getObjectByRuntimeHandle(objectID);
            if (object.getType() == 2) {
                mHyperTextListener.onSelected(text, index, (SpenObjectTextBox) object);
            } else if (object.getType() == 7) {
                SpenObjectTextBox textBox = new SpenObjectTextBox(false);
                SpenObjectShape shape = (SpenObjectShape)object;
                textBox.setText(shape.getText());
                textBox.setTextSpan(shape.getTextSpan());
                textBox.setTextParagraph(shape.getTextParagraph());
                mHyperTextListener.onSelected(text, index, textBox);
            }
        }
    }

    /**
     * Dismisses a shown preview, clears the dwell timer and removes the "more" pointer icon. Every
     * failed step of onHoverHyperText goes through here.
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
     * Shows a link preview after the pen dwells over a phone-type hypertext span (type 3). The
     * first move over a span starts a 300 ms dwell and shows the "more" icon. Moves within 300 ms
     * return true without acting, and the next move after that opens the preview. Any move off a
     * qualifying span resets everything.
     */
    private boolean onHoverHyperText(MotionEvent event) {
        if (event == null || nativeCanvas == 0 || mPageDoc == null
               || !mPageDoc.isValid()
               || mView == null || mHoverPointer == null
               || mParentLayout == null) {
            return false;
        }

        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_HOVER_EXIT) {
            resetVariableForHoverHyperText();
            return false;
        }

        if ( !SpenEngineUtil.isLinkPreviewEnabled(mContext, event.getToolType(0)) ) {
            return false;
        }

        if (action == MotionEvent.ACTION_HOVER_MOVE) {
            // Shifts the event into frame coordinates in place, so callers see the changed event
            // afterward.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);

            RectF position = new RectF();
            position.right = event.getX();
            position.bottom = event.getY();
            // Converts the view point to page coordinates. The rect's right and bottom carry the
            // point because left and top stay 0.
            SpenEngineUtil.absoluteCoordinate(position, position, mDeltaX, mDeltaY, mRatio);

            PointF point = new PointF(position.right, position.bottom);

            SpenObjectTextBox textBox = null;
            if (mPageDoc != null) {
                textBox = (SpenObjectTextBox) mPageDoc.findTopObjectAtPosition(
                        SpenObjectBase.TYPE_TEXT_BOX, point.x, point.y);
            }
            if (textBox == null || !textBox.isSelectable() || !textBox.isVisible()) {
                resetVariableForHoverHyperText();
                return false;
            }

            if (mControl != null && mControl instanceof SpenTextBoxInterface
                 && mControl.getObjectBase().equals(textBox)
                 && ((SpenTextBoxInterface) mControl).isEditable() ) {
                resetVariableForHoverHyperText();
                return false;
            }

            if (textBox.getText() == null) {
                resetVariableForHoverHyperText();
                return false;
            }
            int textLength = textBox.getText().length();
            if (textLength <= 0) {
                resetVariableForHoverHyperText();
                return false;
            }

            PointF pivotPos = new PointF();
            pivotPos.x = position.right;
            pivotPos.y = position.bottom;
            float angle = textBox.getRotation();
            RectF boundRect = textBox.getDrawnRect();
            RectF textRect = textBox.getRect();

            // Undoes the box rotation by rotating the point by 360 - angle around the box center.
            // At angle 90 this rotates by 270 degrees, which puts the point into the box's
            // unrotated frame.
            double calAngle = angle;
            if (calAngle != 0) {
                double theta = 360 - angle;
                theta = theta / 180 * Math.PI;
                double cos = Math.cos(theta);
                double sin = Math.sin(theta);
                double eventX = pivotPos.x - boundRect.centerX();
                double eventY = pivotPos.y - boundRect.centerY();
                pivotPos.x = (float) (eventX * cos - eventY * sin) + boundRect.centerX();
                pivotPos.y = (float) (eventX * sin + eventY * cos) + boundRect.centerY();
            }
            // Text measure rects are relative to the text rect origin, so the point is made
            // relative to it as well.
            pivotPos.offset(-textRect.left, -textRect.top);

            int index = -1;
            if (mTextMeasure == null) {
                mTextMeasure = new SpenTextMeasure();
            }
            mTextMeasure.setObjectText(textBox);
            // Linear scan for the first glyph rect containing the point. No hit leaves index at
            // -1.
            for (int i = 0; i < textLength; i++) {
                RectF curTextRect = mTextMeasure.getTextRect(i);
                if (curTextRect != null && curTextRect.contains(pivotPos.x, pivotPos.y)) {
                    index = i;
                    break;
                }
            }

            if (index < 0 || index >= textLength) {
                resetVariableForHoverHyperText();
                return false;
            }
            ArrayList<SpenTextSpanBase> textSpanList = textBox.findTextSpan(index, index);
            if (textSpanList == null) {
                resetVariableForHoverHyperText();
                return false;
            }
            SpenHyperTextSpan curSpan = null;
            // Keeps the first hypertext span of type 3. curSpan is reset at the end of every
            // iteration that does not break, so a span of another type never survives the loop.
            for (int curSpanIndex = 0; curSpanIndex < textSpanList.size(); curSpanIndex++) {
                SpenTextSpanBase textSpan = textSpanList.get(curSpanIndex);
                if (textSpan != null && textSpan instanceof SpenHyperTextSpan) {
                    curSpan = (SpenHyperTextSpan) textSpan;
                    if (curSpan.getHyperTextType() == 3) {
                        break;
                    }
                }
                curSpan = null;
            }

            if (curSpan == null) {
                resetVariableForHoverHyperText();
                return false;
            }

            // Clamps the span to the text: a start below 1 becomes 0 and an end past the length
            // becomes the length.
            int spanStart = 0;
            int spanEnd = textLength;
            if (curSpan.getStart() > 0) {
                spanStart = curSpan.getStart();
            }
            if (curSpan.getEnd() <= textLength) {
                spanEnd = curSpan.getEnd();
            }
            String spanString = textBox.getText().substring(spanStart, spanEnd);
            if (spanString == null || spanString.length() <= 0) {
                resetVariableForHoverHyperText();
                return false;
            }

            // The span already shown gives false without showing it again, so the preview does not
            // flicker while the pen stays on it.
            if (mHoverSpan != null && spanStart == mHoverSpan.getStart()
                 && spanEnd == mHoverSpan.getEnd()) {
                return false;
            }

            // Dwell timing: a first qualifying move at t=1000 starts the timer and returns true. A
            // move at 1200 is within 300 ms and also returns true. A move at 1301 passes and opens
            // the preview.
            if (mHoverEnterTime <= 0) {
                mHoverEnterTime = System.currentTimeMillis();

                if (mHoverPointer != null) {
                    mHoverPointer.setSpenIconMore(true);
                }

                return true;
            } else if (System.currentTimeMillis() - mHoverEnterTime
                    <= 300) {
                return true;
            }
            if (mHoverSpan != null) {
                SpenEngineUtil.dismissHermes(mContext);
            }
            mHoverEnterTime = -1;
            mHoverSpan = curSpan;

            RectF curTextRect = mTextMeasure.getTextRect(index);
            if (curTextRect == null) {
                resetVariableForHoverHyperText();
                return false;
            }
            // Maps the glyph rect back to page units, then to view pixels, and shifts it by the
            // frame start. Rotated boxes also rotate the glyph rect around the text rect center.
            curTextRect.offset(textRect.left, textRect.top);
            SpenEngineUtil.relativeCoordinate(curTextRect, curTextRect, mDeltaX, mDeltaY, mRatio);
            SpenEngineUtil.relativeCoordinate(textRect, textRect, mDeltaX, mDeltaY, mRatio);
            curTextRect.offset(mScreenStartX, mScreenStartY);
            textRect.offset(mScreenStartX, mScreenStartY);
            if (calAngle != 0) {
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.setRotate(angle, textRect.centerX(), textRect.centerY());
                matrix.mapRect(curTextRect);
            }

            Rect tempRect =  new Rect();
            // Converts to screen coordinates through the view's visible rect and clips to the
            // display. Landscape orientations clip with width and height swapped.
            mView.getGlobalVisibleRect(tempRect);
            curTextRect.offset(tempRect.left, tempRect.top);
            RectF viewArea = new RectF(0, 0, mDisplayInfo.width, mDisplayInfo.height);
            if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                viewArea = new RectF(0, 0, mDisplayInfo.height, mDisplayInfo.width);
            }
            curTextRect.intersect(viewArea);

            // The anchor is one pixel wide at the pointer's raw x, with the glyph's top and bottom
            // as its vertical extent.
            int mouseX = (int) event.getRawX();
            curTextRect.left = mouseX;
            curTextRect.right = curTextRect.left + 1;
            Rect visibleRect = new Rect((int) curTextRect.left, (int) curTextRect.top, (int) curTextRect.right, (int) curTextRect.bottom);
            SpenEngineUtil.showHermes(mContext, spanString, visibleRect);
            return true;
        }

        return false;
    }

    /**
     * For Resize control if the object is removed by Undo/Redo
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

    /**
     * Pushes the current pan, zoom and frame start into the zoom pad and refreshes its box, layout
     * and content. It does nothing while the pad is off.
     */
    private void updateNotepad() {
        if (mNotePad != null && mNotePad.isEnabled()) {
            mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
            mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            mNotePad.checkBox();
            mNotePad.updateLayout();
            mNotePad.updatePad();
        }
    }

    /**
     * Mode 1 starts the image animation over the given rect, and any exception is logged and
     * swallowed. All other modes are ignored.
     */
    private void onNotifyImageAnimation(int mode, int left, int top, int right, int bottom) {
        Log.d("SpenInfinityInView", "onNotifyImageAnimation=" + mode +
                " left=" + left + " top=" + top + " right=" + right + " bottom=" + bottom);
        Rect insert = new Rect(left, top, right, bottom);

        switch (mode) {
            case 1:
                try {
                    mImageAnimation.startAnimation(insert);
                } catch (Exception e) {
                    Log.d("SpenInfinityInView", "onNotifyImageAnimation=" + e.getMessage());
                }
                break;
            default:
                break;
        }

    }

    @Override
    public synchronized void update() {
        if (nativeCanvas == 0) return;
        Native_update(nativeCanvas);
        if (mPageDoc != null && mPageDoc.isValid()
                && mBackgroundColorChangeListener != null) {
            boolean magicPenEnabled = ((mPageDoc.getBackgroundColor() >> 24 & 0xff) == 255)
                    | mPageDoc.hasBackgroundImage();
            if (magicPenEnabled != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(magicPenEnabled);
                mMagicPenEnabled = magicPenEnabled;
            }
        }

        updateNotepad();
    }

    @Override
    public synchronized void updateWithAnimation() {
        if (nativeCanvas == 0) return;
        Native_updateWithAnimation(nativeCanvas);
        if (mPageDoc != null && mPageDoc.isValid()
                && mBackgroundColorChangeListener != null) {
            boolean magicPenEnabled = ((mPageDoc.getBackgroundColor() >> 24 & 0xff) == 255)
                    | mPageDoc.hasBackgroundImage();
            if (magicPenEnabled != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(magicPenEnabled);
                mMagicPenEnabled = magicPenEnabled;
            }
        }
    }

    @Override
    public void updateScreen() {
        if (nativeCanvas == 0) return;
        if (getReplayState() != 0) {
            return;
        }

        Log.d("SpenInfinityInView", "updateScreen");
        Native_updateScreen(nativeCanvas);
    }

    @Override
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0) return;
        if (userDataList == null || userDataList.length == 0) {
            Log.e("SpenInfinityInView", "The parameter 'userDataList' cannot be null.");
            return;
        }
        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }
        boolean result = Native_updateUndo(nativeCanvas, userDataList, userDataList.length);
        if (!result) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        fitControlToObject();

        updateNotepad();

    }

    @Override
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0) return;
        if (userDataList == null || userDataList.length == 0) {
            Log.e("SpenInfinityInView", "The parameter 'userDataList' cannot be null.");
            return;
        }
        boolean result = Native_updateRedo(nativeCanvas, userDataList, userDataList.length);
        if (!result) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        fitControlToObject();

        updateNotepad();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) return true;
        if (nativeCanvas == 0) return true;
        if (mContext == null) return true;

        if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            return true;
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            return true;
        }

        // The stylus primary button constant depends on the API level: BUTTON_STYLUS_PRIMARY from
        // M onward and BUTTON_SECONDARY before.
        int stylusButtonState = MotionEvent.BUTTON_STYLUS_PRIMARY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            stylusButtonState = MotionEvent.BUTTON_SECONDARY;
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            // Whether a down is skipped ends up depending on whether a native page animation,
            // image animation, forced page drag or morph is running. The time since the down is
            // reported in the log.
            long spareTime = SystemClock.uptimeMillis() - event.getDownTime();
            mIsSkipTouch = spareTime > (600L + mTouchProcessingTime);
            if (Native_isWorkingAnimation(nativeCanvas)
                || (mImageAnimation != null && mImageAnimation.isWorking())
                || (mPageDragHandler != null && mPageDragHandler.isForceWorking())
                || (mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning())
                || mIsMorphing) {
                mIsSkipTouch = true;
            } else {
                mIsSkipTouch = false;
            }

            if (mIsSkipTouch) {
                Log.v("SpenInfinityInView", "skiptouch action = " + action + " eventTime = " + event.getEventTime()
                        + " downTime = " + event.getDownTime() + " systemTime = " + SystemClock.uptimeMillis() + " diffTime = " + spareTime + " mTouchProcessingTime = " + mTouchProcessingTime);
            }

            mTouchProcessingTime = 0;

        } else if (event.getButtonState() == stylusButtonState) {
            mIsSkipTouch = false;
        }

        // Converts the MotionEvent tool type into the action configured for it. The text-cue,
        // control and page-drag steps use this value rather than the raw tool type.
        int toolType = Native_getToolTypeAction(nativeCanvas, event.getToolType(0));
        if (onTextCueButtonDown(event, toolType)) {
            return true;
        }

        if (onTouchControl(event, toolType)) {
            return true;
        }

        if (!mIsSkipTouch) {
            onTouchLongPressSkip(event, toolType);
            onTouchPageDrag(event, toolType);

            // Shifts the event in place into frame coordinates. Every consumer below receives
            // frame-relative positions.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onTouchEvent(event);
            }
            if (mScroll != null) {
                mScroll.onTouch(event);
            }
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            // Performance check log.
            long startTime = SystemClock.uptimeMillis();
            Log.v("SpenInfinityInView", "Performance touch process start");

            // A pre-touch listener that consumes the event stops it before the native canvas sees
            // it.
            if (mPreTouchListener != null) {
                if (mPreTouchListener.onTouch(mView, event)) {
                    // It cancels the event of the canvas.
                    Log.v("SpenInfinityInView", "Performance pretouch listener has consumed action = " + action);
                    return true;
                }
            }

            long preTouchTime = SystemClock.uptimeMillis();

            // On a stylus or mouse down with drawing action 2 or 8 and tooltips on, the hover
            // pointer drawable is cleared.
            if (action == MotionEvent.ACTION_DOWN && mIsToolTip == true && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS ||
                                event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) && (toolType == 2 ||
                                toolType == 8) ) {
                mHoverPointer.setPointerDrawable(null);
                Log.d("SpenInfinityInView", "onTouchEvent - tooltip hoverPointer null");
            }
            onTouchRecognition(event, toolType);

            // While a page drag is active, the up event is held back from the native canvas.
            if(mPageDragHandler.isWorking() && action == MotionEvent.ACTION_UP) {
            } else {
                if (DBG) {
                    printTrace(event);
                }
                Native_onTouch(nativeCanvas, event, event.getToolType(0));
            }

            // Haptics expect view coordinates, so the event is shifted back to view space for that
            // call and then returned to frame space.
            if (mIsStrokeDrawing) {
                if (mSpenHapticSound != null) {
                    event.offsetLocation(mScreenStartX, mScreenStartY);
                    mSpenHapticSound.onTouchHaptic(event, toolType);
                    event.offsetLocation(-mScreenStartX, -mScreenStartY);
                }
                onTouchAutoRecognition(event, toolType);
            } else {
                Log.i("SpenInfinityInView", "onTouchEvent - mIsStrokeDrawing:false");
            }

            long beforePostTouch = SystemClock.uptimeMillis();
            // A post-touch listener that consumes the event ends processing. The processing time
            // is recorded in either case for the next skip check.
            if (mTouchListener != null) {
                if (mTouchListener.onTouch(mView, event)) {
                    long endTime = SystemClock.uptimeMillis();
                    mTouchProcessingTime = SystemClock.uptimeMillis() - startTime;
                    Log.v("SpenInfinityInView", "Performance touch process end total = " + (endTime - startTime) + " ms"
                            + " pretouch = " + (preTouchTime - startTime) + " ms"
                            + " SpenInfinityView = " + (beforePostTouch - preTouchTime) + " ms"
                            + " posttouch = " + (endTime - beforePostTouch) + " ms"
                            + " action = " + action);
                    // It cancels the event of the canvas.
                    return true;
                }
            }

            long endTime = SystemClock.uptimeMillis();
            mTouchProcessingTime = SystemClock.uptimeMillis() - startTime;
            Log.v("SpenInfinityInView", "Performance touch process end total = " + (endTime - startTime) + " ms"
                    + " pretouch = " + (preTouchTime - startTime) + " ms"
                    + " SpenInfinityView = " + (beforePostTouch - preTouchTime) + " ms"
                    + " posttouch = " + (endTime - beforePostTouch) + " ms"
                    + " action = " + action);
        }

        return true;
    }

    /**
     * Bitmap and target rect passed to native commands 2 and 13. The ratio fields carry scale
     * factors, and drawPartOfNativeLayer leaves them at 0.
     */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }

    @Override
    public void setAutoRecognition(boolean enabled) {
        mbAutoRecogniztion = enabled;
    }

    @Override
    public void stopAnimation() {
        // Stops the recognizer only while a morph is running.
        if ((null != mAutoRecognizer) && (mIsMorphing)) {
            mAutoRecognizer.stop();
        }
    }

    @Override
    public void doAutoRecognition() {
        if (null != mAutoRecognizer) {
            mAutoRecognizer.doRecognition();
        }
    }

    /**
     * On a down with tool action 7, checks whether the touch lands on the "more" button of an
     * overflowing text box or shape and reports it to the matching listener. An object already
     * open in an editable text control is left to that control.
     */
    private boolean onTextCueButtonDown(MotionEvent event, int pen) {
        int action = event.getAction();
        boolean result = false;

        if ((action == MotionEvent.ACTION_DOWN) && (pen == 7)) {
            RectF moreRect = new RectF(0, 0, event.getX() - mScreenStartX, event.getY() - mScreenStartY);
            SpenEngineUtil.absoluteCoordinate(moreRect, moreRect, mDeltaX, mDeltaY, mRatio);
            PointF offset = new PointF(moreRect.right, moreRect.bottom);

            SpenObjectShape object = null;
            if (mPageDoc != null) {
                // 66 is the object-kind value passed to the page search here. The result is cast
                // to a shape, so it covers text boxes and shapes.
                object = (SpenObjectShape) mPageDoc.findTopObjectAtPosition(66, offset.x, offset.y);
            }
            if (object != null) {
                if ((mControl != null)
                        && (mControl instanceof SpenTextBoxInterface)
                        && (mControl.getObjectBase().equals(object))
                        && (((SpenTextBoxInterface) mControl).isEditable())) {
                    return false;
                }

                PointF offsetRotate = new PointF(offset.x, offset.y);
                float rotation = object.getRotation();
                RectF textRegion = new RectF();
                SpenEngineUtil.getTextRegionRect(object, textRegion);

                // Undoes the object rotation around the text region center, so the hit test below
                // works on the unrotated region.
                if (rotation != 0) {
                    offsetRotate = SpenControlUtil.getRotatePoint((int) offsetRotate.x, (int) offsetRotate.y,
                            textRegion.centerX(), textRegion.centerY(), (360.0f - object.getRotation()));
                }
                offsetRotate.offset(-textRegion.left, -textRegion.top);

                if (mTextMeasure == null) {
                    mTextMeasure = new SpenTextMeasure();
                }

                mTextMeasure.setObjectText(object);
                float textMinHeight = mTextMeasure.getMinHeight();
                // deff is the shorter display side, which scales the button's hit area.
                int deff = (mDisplayInfo.width < mDisplayInfo.height) ? mDisplayInfo.width : mDisplayInfo.height;

                // The more button sits in the bottom-right corner of a text region that overflows
                if (textMinHeight > textRegion.height()) {
                    // The button occupies a bottom-right square of 5 * density + deff * 54 / 1280
                    // units, in text-region units. With density 3 and deff 1080 that is 15 + 45.6
                    // = 60.6. The square is tested only when the measured minimum text height
                    // exceeds the region height, which means the text overflows.
                    if ((offsetRotate.x > textRegion.width() - mDisplayInfo.density * 5 - (deff * 54 / 1280.0f)) &&
                            (offsetRotate.x <= textRegion.width() &&
                                    offsetRotate.y > textRegion.height() - mDisplayInfo.density * 5 -
                                            (deff * 54 / 1280.0f)) &&
                            (offsetRotate.y <= textRegion.height())) {
                        if (object.getType() == 2) {
                            if (mTextChangeListener != null) {
                                mTextChangeListener.onMoreButtonDown(
                                        (SpenObjectTextBox) object);
                                result = true;
                            }
                        } else if (object.getType() == 7) {
                            if (mShapeChangeListener != null) {
                                mShapeChangeListener.onTextMoreButtonDown(object);
                                result = true;
                            }
                        }
                    }
                }

                // The measure is finalized and dropped after every check, so the next check builds
                // a new one.
                try {
                    mTextMeasure.finalize();
                } catch (Throwable th) {
                    Log.d(TAG, "text measure finalize fail");
                }
                mTextMeasure = null;
            }
        }
        return result;
    }

    /**
     * An open, touch-enabled control with a style other than 3 takes every event. setControl sets
     * mIsControlSelect and the next ACTION_DOWN clears it, so only the rest of the gesture during
     * which the control appeared goes to the control. The up of a later gesture closes the
     * control.
     */
    private boolean onTouchControl(MotionEvent event, int pen) {
        int action = event.getActionMasked();
        mIsTouchPre = false;

        if (pen == 7) {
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
                // The action is rewritten to ACTION_MOVE after the control has the event, so the
                // gesture detector below sees it as a move.
                event.setAction(MotionEvent.ACTION_MOVE);
            } else {
                if (action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_UP) {
                    closeControl();
                    mIsTouchPre = false;
                }
            }
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (null != mGestureDetector) {
                mGestureDetector.onTouchEvent(event);
            }
            return true;
        }
        return false;
    }

    /**
     * Records the drag path from a down with tool action 2 or 8. Actions 3 and 4 also set the
     * eraser flag. An up, cancel, second pointer or pen event ends both drawing flags, and moves
     * extend the path. Every call returns false.
     */
    private boolean onTouchLongPressSkip(MotionEvent event, int pen) {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            if (pen == 2 || pen == 8) {
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            } else if (pen == 3 || pen == 4) {
                mIsEraserDrawing = true;
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            }
        } else {
            if (mIsStrokeDrawing || mIsEraserDrawing) {
                if (action == MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_CANCEL ||
                        action == MotionEvent.ACTION_POINTER_DOWN ||
                        action == SpenEngineUtil.ACTION_PEN_DOWN ||
                        action == SpenEngineUtil.ACTION_PEN_UP ||
                        action == SpenEngineUtil.ACTION_PEN_MOVE) {
                    mIsStrokeDrawing = false;
                    mIsEraserDrawing = false;
                    Log.d(TAG, "onTouchLongPressSkip - mIsStrokeDrawing:false");
                } else if (action == MotionEvent.ACTION_MOVE) {
                    mTouchPath.lineTo(event.getX(), event.getY());
                }
            }
        }
        return false;
    }

    /**
     * For tool action 8, a down cancels any pending recognition timer, which discards its
     * scheduled task, and starts collecting a temporary stroke. An up schedules a task 600 ms
     * later on the timer thread that hands the collected strokes, zoom ratio and page to the
     * morphing handler. A new down inside those 600 ms cancels it.
     */
    private boolean onTouchRecognition(MotionEvent event, int pen) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (pen == 8) {
                if (mShapeRecognitionTimer != null) {
                    mShapeRecognitionTimer.cancel();
                    mShapeRecognitionTimer = null;
                }
                startTemporaryStroke();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (pen == 8) {
                // Hand the collected strokes to the morphing handler after a short delay
                TimerTask task = new TimerTask() {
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
                Log.d(TAG, "Recognition Start Timer!!");
                mShapeRecognitionTimer.schedule(task, 600);
            }
        }
        return false;
    }

    /**
     * Touch page drag runs only for tool action 1, a page no wider than the view and completed
     * neighbor caches. Each down hands fresh geometry and the three pages to the drag handler.
     * Without any neighbor page the touch goes no further. The method returns false on every path,
     * so touch handling continues.
     */
    private boolean onTouchPageDrag(MotionEvent event, int pen) {
        if (pen != 1 || mRatioBitmapWidth > mScreenWidth ||
                !mIsDrawingCachePageDocCompleted) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN && mPageDragHandler != null) {
            mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
            mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
            mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
        }

        if (mPrevPageDoc == null && mNextPageDoc == null) {
            return false;
        }

        if (mPageDragHandler != null) {
            // This local shadows the scroll-bar field and holds the current pan, whose y is passed
            // as the drag handler's vertical offset.
            PointF mScroll = getPan();

            if (mScroll != null) {
                mPageDragHandler.onTouch(event, mScroll.y);
            }
        }

        return false;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        int button;

        if (event == null || nativeCanvas == 0) {
            return true;
        }

        if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
            int toolAction = Native_getToolTypeAction(nativeCanvas, 2);
            if (toolAction != 1) {
                mPageDragHandler.finish(true);
            }
        }

        // The copy is obtained and recycled around dropping the text measure cache. That cache is
        // released on each hover event for which the copy could be obtained.
        MotionEvent cancelEvent = MotionEvent.obtain(event);
        if (cancelEvent != null) {
            if (mTextMeasure != null) {
                try {
                    mTextMeasure.finalize();
                } catch (Throwable th) {
                    Log.d(TAG, "text measure finalize fail");
                    th.printStackTrace();
                }
                mTextMeasure = null;
            }

            cancelEvent.recycle();
        }

        int buttonPrimary = MotionEvent.BUTTON_SECONDARY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            buttonPrimary = MotionEvent.BUTTON_STYLUS_PRIMARY;
        }
        button = event.getButtonState();
        // The icon changes only when the button state changes. A held primary button shows the
        // action mapped to tool type 6, otherwise the stylus tool type 2.
        if (button != mPrevHoverButtonState) {
            if (button == buttonPrimary) {
                setHoverPointer(getToolTypeAction(6));
            } else {
                setHoverPointer(getToolTypeAction(2));
            }
        }
        mPrevHoverButtonState = button;
        if (mHoverPointer != null && mIsToolTip) {
            mHoverPointer.onHoverEvent(event);
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER &&
                    mControl != null && mControl.getObjectList() != null &&
                    mPageDoc != null &&
                    mPageDoc.isObjectContained(mControl.getObjectList().get(0))) {
                mControl.onCanvasHoverEnter();
            }
        }

        button = event.getAction();
        if (button == MotionEvent.ACTION_HOVER_ENTER) {
            // A hover enter older than the last touch processing time plus 100 ms starts skipping
            // until the next enter. With 20 ms processing, an enter 150 ms old gives 150 > 120 and
            // is skipped. This flag is shared with touch handling.
            long l = SystemClock.uptimeMillis() - event.getEventTime();
            mIsSkipTouch = l > (mTouchProcessingTime + 100);
            if (mIsSkipTouch) {
                Log.d(TAG, "skiptouch hover action = " + button
                        + " eventTime = " + event.getEventTime()
                        + " downTime = " + event.getDownTime()
                        + " systemTime = " + (SystemClock.uptimeMillis())
                        + " diffTime = " + l);
            }
        }
        if (mIsSkipTouch) {
            return true;
        }

        Native_onHover(nativeCanvas, event, event.getToolType(0));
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
    public boolean setLongPressEnabled(boolean enabled) {
        if (nativeCanvas == 0) {
            return false;
        }

        mIsLongPressEnable = enabled;

        return true;
    }

    @Override
    public boolean isTextCursorEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }

        return SpenTextBox.mHoverCursorEnable;
    }

    @Override
    public boolean setTextCursorEnabled(boolean enabled) {
        if (nativeCanvas == 0) {
            return false;
        }

        SpenTextBox.mHoverCursorEnable = enabled;

        return true;
    }

    @Override
    public Bitmap captureCurrentView(boolean isWithSpenContentOnly) {
        if (nativeCanvas == 0) {
            return null;
        }

        if (mScreenWidth == 0 || mScreenHeight == 0) {
            Log.e(TAG, "Not yet to create view");
            SpenError.ThrowUncheckedException(4,
                    " : ScreenWidth or ScreenHeight is zero.");
            return null;
        }
        Bitmap bitmap = null;

        Native_updateScreen(nativeCanvas);

        try {
            if (isWithSpenContentOnly == false) {
                bitmap = Bitmap.createBitmap(mRtoBmpItstScrWidth,
                        mRtoBmpItstScrHeight,
                        Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(mScreenWidth,
                        mScreenHeight,
                        Bitmap.Config.ARGB_8888);
            }
        } catch (Throwable th) {
            Log.e(TAG, "Failed to create bitmap");

            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
        }

        if (isWithSpenContentOnly == false) {
            ArrayList<Object> param = new ArrayList<Object>();
            BitmapInfo bmpInfo = new BitmapInfo();
            bmpInfo.bitmap = bitmap;
            bmpInfo.rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            bmpInfo.ratioX = 1;
            bmpInfo.ratioY = 1;
            param.add(bmpInfo);
            Native_command(nativeCanvas, 2,
                    param, param.size());
        } else {
            ArrayList<Object> param = new ArrayList<Object>();
            param.add(bitmap);
            Native_command(nativeCanvas, 11,
                    param, param.size());
        }

        return bitmap;
    }

    @Override
    public boolean setTransparentBackgroundImage(Bitmap bgImage, int offsetX,
            int offsetY, int bgColor,
            boolean needTouchCoordinateChange) {
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_setTransparentBackgroundImage(nativeCanvas, bgImage,
                offsetX, offsetY, bgColor, needTouchCoordinateChange);
    }

    @Override
    public boolean setTransparentBackgroundColor(boolean isTransparent, int color) {
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_setTransparentBackgroundColor(nativeCanvas, isTransparent, color);
    }

    @Override
    public Bitmap capturePage(float size) {
        if (nativeCanvas == 0) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight,
                    Bitmap.Config.ARGB_8888);
        } catch (Throwable th) {
            Log.e(TAG, "Failed to create bitmap");

            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
        }

        ArrayList<Object> param = new ArrayList<Object>();
        param.add(bitmap);
        param.add(CAPTURE_ALL);
        Native_command(nativeCanvas, 9, param, param.size());
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, ((int) (mBitmapWidth * size)),
                ((int) (mBitmapHeight * size)), true);
        bitmap.recycle();

        return scaledBitmap;
    }

    @Override
    public Bitmap capturePage(float size, boolean isWithSpenContentOnly) {
        if (nativeCanvas == 0) {
            return null;
        }

        Bitmap bitmap = null;

        if (isWithSpenContentOnly == false) {
            return capturePage(size);
        }

        try {
            bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable th) {
            Log.e(TAG, "Failed to create bitmap");

            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
            bitmap = null;
        }

        if (bitmap != null) {
            ArrayList<Object> param = new ArrayList<Object>();
            param.add(bitmap);
            Native_command(nativeCanvas, 6,
                    param, param.size());
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, ((int) (mBitmapWidth * size)),
                    ((int) (mBitmapHeight * size)), true);
            bitmap.recycle();
            return scaledBitmap;
        }

        return null;
    }

    @Override
    public Bitmap capturePage(float size, int mode) {
        if (nativeCanvas == 0) {
            return null;
        }

        // Default drawing mode when none is given
        if (mode == 0) {
            mode = CAPTURE_ALL;
        }

        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight,
                    Bitmap.Config.ARGB_8888);
        } catch (Throwable th) {
            Log.e(TAG, "Failed to create bitmap");

            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
            bitmap = null;
        }

        if (bitmap != null) {
            ArrayList<Object> param = new ArrayList<Object>();
            param.add(bitmap);
            param.add(mode);
            Native_command(nativeCanvas, 9, param, param.size());
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                    ((int) (mBitmapWidth * size)),
                    ((int) (mBitmapHeight * size)), true);
            bitmap.recycle();
            return scaledBitmap;
        }
        return null;
    }

    @Override
    public void setToolTypeAction(int toolType, int action) {
        if (nativeCanvas == 0) {
            return;
        }

        if (mIsEraserDrawing) {
            return;
        } else if (mIsStrokeDrawing) {
            Log.d(TAG, "setToolTypeAction : now stroke drawing");
            cancelStroke();
        }

        if (mControl != null && toolType != 5) {
            if (action == 5) {
                mControl.setTouchEnabled(false);
            } else {
                mControl.setTouchEnabled(true);
            }
        }

        if (mScroll != null) {
            mScroll.setToolTypeAction(toolType, action);
        }

        if (toolType == 2 && mIsToolTip) {
            if (mHoverPointer != null && mToolTip != null) {
                setHoverPointer(action);
            }
        }

        if (mNotePad != null) {
            mNotePad.setToolTypeAction(toolType, action);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        Native_setToolTypeAction(nativeCanvas, toolType, action);
    }

    // toolAction is a tool action value as returned by getToolTypeAction(), not a MotionEvent tool type
    private void setHoverPointer(int toolAction) {

        if ((toolAction == 2) || (toolAction == 8)) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeCanvas),
                    Native_getPenColor(nativeCanvas), Native_getPenSize(nativeCanvas)));
            mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeCanvas));

        } else if (toolAction == 3) {
            if (mToolTip != null) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(
                            Native_getEraserSize(nativeCanvas), mStretchXRatio, mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip
                            .getDrawableEraserImage(Native_getEraserSize(nativeCanvas)));
                }

                mHoverPointer.setPenHoverPoint(null);
            } else {
                mHoverPointer.setPointerDrawable(null);
                mHoverPointer.setPenHoverPoint(null);
            }

        } else if (toolAction == 4) {
            int rType = Native_getRemoverType(nativeCanvas);

            if (rType == 0) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchXRatio,
                            mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                }

            } else if (rType == 1) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchXRatio,
                            mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                }
            }
            mHoverPointer.setPenHoverPoint(null);

        } else if (toolAction == 5) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
            mHoverPointer.setPenHoverPoint(null);

        } else if (toolAction == 6) {
            int type = Native_getSelectionType(nativeCanvas);
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(type));
            mHoverPointer.setPenHoverPoint(null);

        } else {
            mHoverPointer.setPointerDrawable(null);
            mHoverPointer.setPenHoverPoint(null);
        }
    }

    @Override
    public int getToolTypeAction(int toolType) {
        if (nativeCanvas == 0) {
            return 0;
        }

        return Native_getToolTypeAction(nativeCanvas, toolType);
    }

    @Override
    public void setZoomable(boolean zoomable) {
        if (nativeCanvas == 0) {
            return;
        }

        Native_enableZoom(nativeCanvas, zoomable);
    }

    @Override
    public boolean isZoomable() {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_isZoomable(nativeCanvas);
    }

    @Override
    public void setZoom(float zoomRatio, float panX, float panY) {
        if (nativeCanvas == 0) {
            return;
        }

        Native_setZoom(nativeCanvas, zoomRatio, panX, panY);
        updateNotepad();
    }

    @Override
    public float getZoomRatio() {
        if (nativeCanvas == 0) {
            return 0.0f;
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
            return 0.0f;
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
            return 0.0f;
        }

        return Native_getMinZoomRatio(nativeCanvas);
    }

    @Override
    public void setPan(PointF panPoint) {
        if (nativeCanvas == 0) {
            return;
        }

        if (panPoint.x > 0 || panPoint.y > 0) {
            if (mControl != null && mControl instanceof SpenTextBoxInterface) {
                if (mControl instanceof SpenControlTextBox) {
                    ((SpenControlTextBox) mControl).setCheckCursorOnScroll(false);

                } else if (mControl instanceof SpenControlShape) {
                    ((SpenControlShape) mControl).setCheckCursorOnScroll(false);
                }
            }
        }

        Native_setPan(nativeCanvas, panPoint.x, panPoint.y, true);
    }

    @Override
    public PointF getPan() {
        if (nativeCanvas == 0) {
            return null;
        }

        PointF panPoint = new PointF();
        Native_getPan(nativeCanvas, panPoint);
        return panPoint;
    }

    @Override
    public void setBlankColor(int blankColor) {
        if (nativeCanvas == 0) {
            return;
        }

        mBlackPaint.setColor(blankColor);
        Native_setBlankColor(nativeCanvas, blankColor);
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

        return (mPageDoc != null) ? mPageDoc.getWidth() : 0;
    }

    @Override
    public int getCanvasHeight() {
        if (nativeCanvas == 0) {
            return 0;
        }

        return (mPageDoc != null) ? mPageDoc.getHeight() : 0;
    }

    @Override
    public void setBackgroundColorChangeListener(Object senderObject,
                                                 SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        if (senderObject == null) {
            return;
        }
        Log.d(TAG, "setBackgroundColorListener");
        mBackgroundColorChangeListener = listener;

        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            boolean currentState = ((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 0xFF
                    | mPageDoc.hasBackgroundImage();

            if (currentState != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(currentState);
                mMagicPenEnabled = currentState;
            }
        }
    }

    @Override
    public void setTextSettingInfo(SpenSettingTextInfo spenSettingTextInfo) {
        if (nativeCanvas == 0) {
            return;
        }

        if (spenSettingTextInfo == null) {
            return;
        }

        Log.d(TAG, "setTextSettingInfo()\nfont size = " + spenSettingTextInfo.size);
        if (mControl != null) {
            if (mControl instanceof SpenTextBoxInterface) {
                ((SpenTextBoxInterface) mControl).setTextSettingInfo(spenSettingTextInfo);
            }

            SpenObjectBase objectBase = mControl.getObjectBase();

            if (objectBase != null) {
                if (objectBase.getType() == 2) {
                    if (mTextChangeListener != null) {
                        mTextChangeListener.onChanged(spenSettingTextInfo, 2);
                    }

                } else if (objectBase.getType() == 7) {
                    if (mShapeChangeListener != null) {
                        mShapeChangeListener.onTextChanged(spenSettingTextInfo, 2);
                    }
                }
            }
            return;
        }

        mTextSettingInfo = spenSettingTextInfo;

        if (mIsToolTip && mHoverPointer != null) {
            if (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) {

                mHoverPointer.setPointerDrawable(null);
            }
        }

        if (mTextSettingInfo != null) {
            if (mTextSettingInfo.size < 0) {
                mTextSettingInfo.size = (float) (getCanvasWidth() / 200.0) * 10.0f;
            }

            if (mTextSettingInfo.style < 0) {
                mTextSettingInfo.style = 0;
            }
        }

        if (mTextChangeListener != null) {
            mTextChangeListener.onChanged(mTextSettingInfo, 1);
        }

        if (mShapeChangeListener != null) {
            mShapeChangeListener.onTextChanged(mTextSettingInfo, 1);
        }
    }

    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            return ((SpenTextBoxInterface) mControl).getTextSettingInfo();

        } else {
            SpenSettingTextInfo settingInfo = new SpenSettingTextInfo();

            settingInfo.size = settingInfo.size * (float) (getCanvasWidth() / 200.0);

            if (mTextSettingInfo != null) {
                settingInfo.style = mTextSettingInfo.style;
                settingInfo.color = mTextSettingInfo.color;
                settingInfo.size = mTextSettingInfo.size;

                settingInfo.font = mTextSettingInfo.font;
                settingInfo.align = mTextSettingInfo.align;
                settingInfo.lineIndent = mTextSettingInfo.lineIndent;
                settingInfo.lineSpacing = mTextSettingInfo.lineSpacing;
                settingInfo.lineSpacingType = mTextSettingInfo.lineSpacingType;
                settingInfo.bulletType = mTextSettingInfo.bulletType;
                settingInfo.isRTLmode = mTextSettingInfo.isRTLmode;
            }
            return settingInfo;
        }
    }

    @Override
    public void setPenSettingInfo(SpenSettingPenInfo penSettingInfo) {
        if (nativeCanvas == 0) {
            return;
        }

        if (mIsStrokeDrawing == true) {
            return;
        }

        if (penSettingInfo == null) {
            return;
        }

        Log.i(TAG, "<<=== setPenSettingInfo =====");
        Log.i(TAG, "setPenSettingInfo name=" + penSettingInfo.name);
        Log.i(TAG, "setPenSettingInfo size=" + penSettingInfo.size);
        Log.i(TAG, "setPenSettingInfo sizeLevel=" + penSettingInfo.sizeLevel);
        Log.i(TAG, "setPenSettingInfo color=" + penSettingInfo.color);
        if (penSettingInfo.sizeLevel != 0) {
            penSettingInfo.size = SpenEngineUtil.convertSizeLevelToSize(mContext, penSettingInfo.name,
                    penSettingInfo.sizeLevel);
            Log.i(TAG, "setPenSettingInfo size2=" + penSettingInfo.size);
        }
        Log.i(TAG, "===== setPenSettingInfo ===>>");

        mPenInfo.name = penSettingInfo.name;
        mPenInfo.size = penSettingInfo.size;
        mPenInfo.sizeLevel = penSettingInfo.sizeLevel;
        mPenInfo.color = penSettingInfo.color;
        mPenInfo.isCurvable = penSettingInfo.isCurvable;
        mPenInfo.isEraserEnabled = penSettingInfo.isEraserEnabled;
        mPenInfo.advancedSetting = penSettingInfo.advancedSetting;
        if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(penSettingInfo.name, penSettingInfo.color,
                        penSettingInfo.size));

                if (getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 2
                        || getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 8) {
                    mHoverPointer.setPenHoverPoint(penSettingInfo.name);
                }
            }
        }
        Native_setPenStyle(nativeCanvas, penSettingInfo.name);
        Native_setPenColor(nativeCanvas, penSettingInfo.color);
        Native_setPenSize(nativeCanvas, penSettingInfo.size);
        Native_enablePenCurve(nativeCanvas, penSettingInfo.isCurvable);
        Native_setAdvancedSetting(nativeCanvas, penSettingInfo.advancedSetting);

        if (mNotePad != null) {
            mNotePad.setPenSettingInfo(penSettingInfo);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setPenSize(penSettingInfo.name, Native_getPenSize(nativeCanvas));
        }

        if (mPenChangeListener != null) {
            mPenChangeListener.onChanged(penSettingInfo);
        }
    }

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

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo eraserInfo) {
        if (nativeCanvas == 0) {
            return;
        }

        if (mIsEraserDrawing == true) {
            return;
        }

        if (eraserInfo == null) {
            return;
        }

        if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) {

                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(eraserInfo.size, mStretchXRatio,
                            mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(eraserInfo.size));
                }
            }
        }

        Native_setEraserType(nativeCanvas, eraserInfo.type);
        Native_setEraserSize(nativeCanvas, eraserInfo.size);

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeCanvas));
        }

        if (mNotePad != null) {
            mNotePad.setEraserSettingInfo(eraserInfo);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (mEraserChangeListener != null) {
            mEraserChangeListener.onChanged(eraserInfo);
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        SpenSettingEraserInfo settingInfo = new SpenSettingEraserInfo();

        settingInfo.size = Native_getEraserSize(nativeCanvas);
        settingInfo.type = Native_getEraserType(nativeCanvas);

        return settingInfo;
    }

    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo settingInfo) {
        if (nativeCanvas == 0) {
            return;
        }

        if (settingInfo == null)
            SpenError.ThrowUncheckedException(7, " info instance must not be null");

        if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) {

                if (settingInfo.type == 0) {
                    if (mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchXRatio,
                                mStretchYRatio));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                    }

                } else if (settingInfo.type == 1) {
                    if (mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchXRatio,
                                mStretchYRatio));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                    }
                }
            }
        }

        Native_setRemoverType(nativeCanvas, settingInfo.type);
        Native_setRemoverSize(nativeCanvas, settingInfo.size);
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeCanvas));
        }

        if (mNotePad != null) {
            mNotePad.setRemoverSettingInfo(settingInfo);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (mRemoverChangeListener != null) {
            mRemoverChangeListener.onChanged(settingInfo);
        }
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        if (nativeCanvas == 0) {
            return null;
        }

        SpenSettingRemoverInfo settingInfo = new SpenSettingRemoverInfo();

        settingInfo.type = Native_getRemoverType(nativeCanvas);
        settingInfo.size = Native_getRemoverSize(nativeCanvas);

        return settingInfo;
    }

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
            // Page size drives all geometry. With no page it is 0, which sets both stretch ratios
            // to 1 and zeroes the zoomed size.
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
                boolean hasBackground = ((backgroundColor >> 24) & 0xFF) == 255;
                hasBackground |= mPageDoc.hasBackgroundImage();
                if (hasBackground != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(hasBackground);
                    mMagicPenEnabled = hasBackground;
                }
            }
        }

        if (Native_setPageDoc(nativeCanvas, mPageDoc, immediatelySet)) {
            if (immediatelySet) {
                // The native set does not redraw by itself here. The handler message redraws and
                // resyncs the zoom pad on the next loop pass.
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
        if (!Native_saveScreenshotForAnimation(nativeCanvas, true)) {
            Log.e("SpenInfinityInView", "setPageDoc. No enough memory1."
                    + " Change to PAGE_TRANSITION_EFFECT_NONE");
            useAnimation = false;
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

        if (getReplayState() != 0) {
            stopReplay();
        }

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
                AsyncTask<Void, Void, Void> setPageDocTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            // Runs on the AsyncTask worker thread, and exceptions are logged there
                            // and not passed back to the caller.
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
     * Renders the page-turn shadow drawable into a temporary bitmap and hands it to native through
     * command 12. The bitmap is recycled afterward. The flag is cleared only after success, so a
     * missing drawable or out-of-memory error retries on the next drag frame.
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

            if (mRatioBitmapWidth > mScreenWidth) {
                // if zoom screen size is bigger, move page by button
                if (type == 1 && mNextPageDoc != null) {
                    // Moving right: the old current page becomes the previous page, the next page
                    // becomes current, and no next page remains.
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

            // Type 2, meaning no direction, cannot insert a page.
            if (type == 2) {
                return false;
            }

            if (mRatioBitmapWidth > mScreenWidth) {
                // if zoom screen size is bigger, add page by button
                if (type == 1) {
                    // Inserting right while zoomed makes the new page current, with the old
                    // current page as previous and the existing next kept. Inserting left requires
                    // a previous page and otherwise does nothing, yet still returns true.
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
                    // Unzoomed insert: the new page becomes the neighbor on that side, neighbor
                    // bitmaps and native caches are refreshed, and the turn animates toward it.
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
        return false;
    }

    @Override
    public boolean cancelPageDrag() {
        boolean ret = false;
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

        if(container.getObject(0).isVisible()) {
            container.getObject(0).setVisibility(false);
            container.getObject(1).setVisibility(true);
        } else {
            container.getObject(1).setVisibility(false);
            container.getObject(0).setVisibility(true);
        }
        update();
    }

    @Override
    public void takeStrokeFrame(Activity activity, ViewGroup parent, List<SpenObjectStroke> list,
            SpenStrokeFrameListener listener) {
        if(mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if(activity == null || parent == null || list == null || listener == null) {
            throw new IllegalArgumentException (
                    "Arguments is null. activity = " + activity + " viewgroup = " + parent + " stroke = " + list + " listener = " + listener
            );
        }

        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            listener.onCanceled(33, new SpenObjectContainer());
            return;
        }
        if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(33, null);
            return;
        }

        if (mNotePad != null && mNotePad.isEnabled())
            return;

        SpenObjectContainer strokeContainer = new SpenObjectContainer();
        strokeContainer.appendObject(new SpenObjectImage());
        for (SpenObjectStroke stroke : list) {
            mPageDoc.removeObject(stroke);
            strokeContainer.appendObject(stroke);
        }

        update();

        SpenObjectContainer imageContainer = new SpenObjectContainer();
        imageContainer.appendObject(new SpenObjectImage());
        SpenObjectContainer container = new SpenObjectContainer();
        container.setRotatable(false);
        container.setVisibility(false);
        container.appendObject(strokeContainer);
        container.appendObject(imageContainer);
        container.setExtraDataInt("STROKE_FRAME", 1);

        mUpdateStrokeFrameListener = listener;

        Bitmap bitmap = null;
        // Only the first stroke's pen name decides whether the page background bitmap is captured
        // for the frame.
        if (list.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
            try {
                bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e("SpenInfinityInView", "Out of memory error");
                return;
            }

            if (bitmap != null) {
                Native_getBackgroundBitmap(nativeCanvas, bitmap);
            }
        }
        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.take(activity, captureCurrentView(true), bitmap, mPageDoc.getWidth(), mPageDoc.getHeight(), mStrokeFrameType, container, mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), parent);
    }

    @Override
    public void retakeStrokeFrame(Activity activity, ViewGroup parent, SpenObjectContainer container, SpenStrokeFrameListener listener) {
        if(mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if(activity == null || parent == null || container == null || listener == null) {
            throw new IllegalArgumentException (
                    "Arguments is null. activity = " + activity + " viewgroup = " + parent + " stroke = " + container + " listener = " + listener
            );
        }

        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            listener.onCanceled(34, container);
            return;
        }
        if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(34, container);
            return;
        }

        if(mNotePad != null && mNotePad.isEnabled())
            return;
        container.setVisibility(false);
        update();
        if (mControl != null) {
            mControl.setTouchEnabled(false);
        }
        SpenObjectContainer strokeContainer = (SpenObjectContainer) container.getObject(0);
        Bitmap bitmap = null;
        // Only the first stroke decides whether a background bitmap is needed.
        for (SpenObjectBase strokeBase : strokeContainer.getObjectList()) {
            if (strokeBase.getType() == 1) {
                SpenObjectStroke stroke = (SpenObjectStroke) strokeBase;
                if (stroke.getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                    try {
                        bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        Log.e("SpenInfinityInView", "Out of memory error");
                        return;
                    }

                    if (bitmap != null) {
                        Native_getBackgroundBitmap(nativeCanvas, bitmap);
                    }
                }
                break;
            }
        }
        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.retake(activity, captureCurrentView(true), bitmap, mPageDoc.getWidth(), mPageDoc.getHeight(), mStrokeFrameType, container, mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), parent);

        Handler handler = new Handler();
        // Control touch returns 30 ms later on the calling thread's looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mControl != null) {
                    mControl.setTouchEnabled(true);
                }
            }
        }, 30);
    }

    @Override
    public void setSmartScaleEnabled(boolean enabled, Rect rect, int width, int height, float scale) {
        if (nativeCanvas == 0)
            return;
        if (rect == null) {
            SpenError.ThrowUncheckedException(7, " region instance must not be null");
        }
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableSmartScale(enabled, rect, width, height, scale);
        }
    }

    @Override
    public boolean isSmartScaleEnabled() {
        if (nativeCanvas == 0)
            return false;
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isSmartScaleEnabled();
        }
        return false;
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean enabled, Rect loadRect, Rect targetRect, int width, int height) {
        if (nativeCanvas == 0)
            return;
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enabled, loadRect, targetRect, width, height);
        }
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        if (nativeCanvas == 0)
            return false;
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
        }
        return false;
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean enabled, Rect loadRect, Rect targetRect, int width, int height) {
        if (nativeCanvas == 0)
            return;
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enabled, loadRect, targetRect, width, height);
        }
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
        if (nativeCanvas == 0)
            return false;
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
        }
        return false;
    }

    @Override
    public void setHyperTextViewEnabled(boolean enabled) {
        if (nativeCanvas == 0)
            return;
        mIsHyperText = enabled;
        Native_setHyperTextViewEnabled(nativeCanvas, mIsHyperText);
    }

    @Override
    public boolean isHyperTextViewEnabled() {
        return mIsHyperText;
    }

    @Override
    public void setToolTipEnabled(boolean enabled) {
        Log.d("SpenInfinityInView", "setToolTipEnabled=" + enabled);
        mIsToolTip = enabled;
        if (mNotePad != null) {
            mNotePad.setToolTipEnabled(enabled);
        }
    }

    @Override
    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    @Override
    public void setView(View view) {
        mView = view;
    }

    @Override
    public void setParent(ViewGroup parentLayout) {
        if (mScroll != null && mScroll.getParent() == null && parentLayout != null) {
            parentLayout.addView(mScroll);
        }
        mParentLayout = parentLayout;
    }

    @Override
    public void setControl(SpenControlBase control) {
        if (nativeCanvas == 0)
            return;
        if (control == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
        }

        if (mControl != null) {
            mControl.close();
            mControl = null;
        }

        Log.d("SpenInfinityInView", "setControl");

        if(mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }
        mIsControlSelect = true;
        mControl = control;
        mControl.setListener(new BaseControlListener());
        mControl.fit();
        if (control instanceof SpenControlTextBox) {
            SpenControlTextBox textControl = (SpenControlTextBox) control;
            textControl.setActionListener(new OnTextActionListener());
            textControl.setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        } else if(control instanceof SpenControlShape) {
            SpenControlShape shapeControl = (SpenControlShape) control;
            shapeControl.setActionListener(new OnTextActionListener());
            shapeControl.setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        }
        if (mParentLayout != null) {
            mParentLayout.addView(mControl);
        }
    }

    @Override
    public SpenControlBase getControl() {
        if (nativeCanvas == 0)
            return null;

        return mControl;
    }

    @Override
    public synchronized void closeControl() {
        if (nativeCanvas == 0)
            return;

        if (mControl != null) {
            try {
                mControl.close();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors setControl for action links. It shares mIsControlSelect and a BaseControlListener,
     * so closing either a link or a control clears both fields.
     */
    public void setActionLink(SpenActionLink actionLink) {
        if (nativeCanvas == 0)
            return;
        if (actionLink == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
        }

        if (mActionLink != null) {
            mActionLink.close();
            mActionLink = null;
        }

        Log.d("SpenInfinityInView", "setActionLink");

        if(mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }
        mIsControlSelect = true;
        mActionLink = actionLink;
        mActionLink.setListener(new BaseControlListener());
        mActionLink.fit();
        if (mParentLayout != null) {
            mParentLayout.addView(mActionLink);
        }
    }

    /**
     * The reference is cleared only when close succeeds. An IllegalArgumentException keeps it.
     */
    public synchronized void closeActionLink() {
        if (nativeCanvas == 0)
            return;
        if (mActionLink != null) {
            try {
                mActionLink.close();
                mActionLink = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startReplay() {
        closeControl();

        if (nativeCanvas == 0)
            return;

        if (!Native_startReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void stopReplay() {
        if (nativeCanvas == 0)
            return;

        if (!Native_stopReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void pauseReplay() {
        if (nativeCanvas == 0)
            return;

        if (!Native_pauseReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void resumeReplay() {
        if (nativeCanvas == 0)
            return;

        if (!Native_resumeReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public int getReplayState() {
        if (nativeCanvas == 0)
            return 0;

        return Native_getReplayState(nativeCanvas);
    }

    @Override
    public void setReplaySpeed(int speed) {
        if (nativeCanvas == 0)
            return;

        if (!Native_setReplaySpeed(nativeCanvas, speed)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void setReplayPosition(int pos) {
        if (nativeCanvas == 0)
            return;
        if (!Native_setReplayPosition(nativeCanvas, pos)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void setDottedLineEnabled(boolean enabled, int type, int colorLine, int colorPage, float[] intervals, float phase) {
        if (nativeCanvas == 0)
            return;
        Native_setDottedLineEnabled(nativeCanvas, enabled, type, colorLine, colorPage, intervals, intervals.length, phase);
        mDottedLineEnable = enabled;
    }

    @Override
    public boolean isDottedLineEnabled() {
        if (nativeCanvas == 0)
            return false;
        return mDottedLineEnable;
    }

    @Override
    public void setHighlight(ArrayList<SpenHighlightInfo> list) {
        if (nativeCanvas == 0)
            return;
        clearHighlight();
        mHighlightInfoList = list;
        if (mHighlightInfoList != null) {
            SpenHighlightInfo info = null;
            int size = mHighlightInfoList.size();
            for (int i = 0; i < size; i++) {
                info = mHighlightInfoList.get(i);
                Native_setHighLight(nativeCanvas, info.rect, info.size, info.color);
            }
        }
    }

    @Override
    public void clearHighlight() {
        if (nativeCanvas == 0)
            return;
        if (mHighlightInfoList != null) {
            mHighlightInfoList = null;
            Native_clearHighLight(nativeCanvas);
        }
    }

    @Override
    public void startTemporaryStroke() {
        if (nativeCanvas == 0)
            return;

        if(mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        mIsTemporaryStroking = true;
        Native_startTemporaryStroke(nativeCanvas);
    }

    @Override
    public void stopTemporaryStroke() {
        if (nativeCanvas == 0)
            return;
        mIsTemporaryStroking = false;
        Native_stopTemporaryStroke(nativeCanvas);
        updateNotepad();
    }

    @Override
    public ArrayList<SpenObjectStroke> getTemporaryStroke() {
        if (nativeCanvas == 0)
            return null;
        ArrayList<SpenObjectStroke> strokeList = new ArrayList<SpenObjectStroke>();
        Native_getTemporaryStroke(nativeCanvas, strokeList);

        return strokeList;
    }

    @Override
    public void setScrollBarEnabled(boolean enable) {
        if (nativeCanvas == 0)
            return;

        if (mScroll != null)
            mScroll.enableScroll(enable);
    }

    @Override
    public boolean isScrollBarEnabled() {
        if (nativeCanvas == 0)
            return false;

        if (mScroll != null)
            return mScroll.isScroll();

        return false;
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enable) {
        if (nativeCanvas == 0)
            return;

        if (mScroll != null)
            mScroll.enableHorizontalScroll(enable);
    }

    @Override
    public boolean isHorizontalScrollBarEnabled() {
        if (nativeCanvas == 0)
            return false;

        if (mScroll != null)
            return mScroll.isHorizontalScroll();

        return false;
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enable) {
        if (nativeCanvas == 0)
            return;

        if (mScroll != null)
            mScroll.enableVerticalScroll(enable);
    }

    @Override
    public boolean isVerticalScrollBarEnabled() {
        if (nativeCanvas == 0)
            return false;

        if (mScroll != null)
            return mScroll.isVerticalScroll();

        return false;
    }

    @Override
    public boolean isEditableTextBox() {
        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            SpenTextBoxInterface textBox = (SpenTextBoxInterface) mControl;
            return textBox.isEditable();
        }
        return false;
    }

    @Override
    public RectF getZoomPadBoxRect() {
        if (nativeCanvas == 0)
            return null;
        if(mNotePad == null) {
            return null;
        }
        return mNotePad.getStrokeBoxRectF();
    }

    @Override
    public RectF getZoomPadRect() {
        if (nativeCanvas == 0)
            return null;
        if(mNotePad == null) {
            return null;
        }
        Log.d("ZoomPad", "getZoomPadRect [" + mNotePad.getPadRectF().left + ", " + mNotePad.getPadRectF().top + "]");
        return mNotePad.getPadRectF();
    }

    @Override
    public boolean isZoomPadDrawing() {
        if (nativeCanvas == 0)
            return false;
        if(mNotePad == null) {
            return false;
        }
        return mNotePad.isStroking();
    }

    @Override
    public void setZoomPadBoxHeight(float height) {
        if (nativeCanvas == 0)
            return;
        if(mNotePad == null) {
            return;
        }
        Log.d("ZoomPad", "setZoomPadBoxHeight [" + height + "]");
        mNotePad.setBoxHeight(height);
    }

    @Override
    public float getZoomPadBoxHeight() {
        if (nativeCanvas == 0)
            return 0;
        if(mNotePad == null) {
            return 0;
        }
        return mNotePad.getBoxHeight();
    }

    @Override
    public void setZoomPadBoxPosition(PointF point) {
        if (nativeCanvas == 0 || point== null)
            return;
        if(mNotePad == null) {
            return;
        }
        Log.d("ZoomPad", "setZoomPadBoxPosition [" + point.x + ", " + point.y + "]");
        mNotePad.setBoxPosition(point.x, point.y);
    }

    /**
     * Copies the stroke box's top-left into a new point, so changing it does not move the box.
     */
    @Override
    public PointF getZoomPadBoxPosition() {
        if (nativeCanvas == 0) {
            return null;
        }

        if (null == mNotePad) {
            return null;
        }

        PointF position = new PointF(0, 0);

        position.x = mNotePad.getStrokeBoxRectF().left;
        position.y = mNotePad.getStrokeBoxRectF().top;

        Log.d("ZoomPad", "getZoomPadBoxPosition [" + position.x + ", " + position.y + "]");

        return position;
    }

    @Override
    public void setZoomPadPosition(PointF position) {
        if (nativeCanvas == 0) {
            return;
        }
        if (position == null || mNotePad == null) {
            return;
        }
        Log.d("ZoomPad", "setZoomPadPosition [" + position.x + ", " + position.y + "]");
        mNotePad.setPadPosition(position.x, position.y);
    }

    @Override
    public PointF getZoomPadPosition() {
        if (nativeCanvas == 0) {
            return null;
        }

        if (null == mNotePad) {
            return null;
        }

        PointF position = new PointF(0, 0);

        position.x = mNotePad.getPadRectF().left;
        position.y = mNotePad.getPadRectF().top;
        Log.d("ZoomPad", "getZoomPadPosition [" + position.x + ", " + position.y + "]");

        return position;

    }

    /**
     * Clears the eraser-drawing flag, which otherwise blocks setToolTypeAction and
     * setEraserSettingInfo.
     */
    private void resetEraserInfo() {
        if (mIsEraserDrawing) {
            mIsEraserDrawing = false;
        }
    }

    @Override
    public void startZoomPad() {
        Log.d("SpenInfinityInView", "startZoomPad() called");

        if (nativeCanvas == 0 || mNotePad == null || mParentLayout == null || mPageDoc == null) {
            return;
        }

        if (mNotePad.isEnabled()) {
            return;
        }

        closeControl();

        if (mStrokeFrame != null) {
            return;
        }

        resetEraserInfo();

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        cancelStroke();

        mParentLayout.addView(mNotePad);

        // The preview bitmap is handed to the pad through setReference and is not recycled here.
        Bitmap bmpPreview = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        Native_getBackgroundBitmap(nativeCanvas, bmpPreview);

        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap prevlayer : mZoomPadLayer) {
                if (prevlayer != null && !prevlayer.isRecycled()) {
                    prevlayer.recycle();
                }
            }
            mZoomPadLayer.clear();
        }

        for (int i = 0; i < mPageDoc.getLayerCount(); i += 1) {
            Bitmap layer = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            mZoomPadLayer.add(layer);
        }

        drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth,
                mBitmapHeight));

        mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
        mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
        mNotePad.setLayer(mZoomPadLayer);
        mNotePad.start(mParentLayout, mBitmapWidth, mBitmapHeight);
        mNotePad.setReference(bmpPreview);
        Native_setNotePadState(nativeCanvas, true);
    }

    @Override
    public void stopZoomPad() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        mNotePad.stop();

        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap prevlayer : mZoomPadLayer) {
                if (prevlayer != null && !prevlayer.isRecycled()) {
                    prevlayer.recycle();
                }
            }
            mZoomPadLayer.clear();
        }
    }

    @Override
    public boolean isZoomPadEnabled() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return false;
        }

        return mNotePad.isEnabled();
    }

    @Override
    public void setZoomPadBoxHeightEnabled(boolean enable) {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        mNotePad.setBoxHeightEnabled(enable);

    }

    @Override
    public void setZoomPadButtonEnabled(boolean increase, boolean decrease,
                                        boolean move, boolean start, boolean stop) {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        mNotePad.setButtonEnabled(increase, decrease, move, start, stop);
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objList) {
        return drawObjectList(objList, Color.TRANSPARENT);
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objList, int backgroundColor) {
        if (objList == null || objList.size() == 0) {
            return null;
        }

        RectF rect = new RectF();
        Bitmap result = null;

        for (SpenObjectBase objBase : objList) {
            SpenEngineUtil.joinRect(rect, objBase.getDrawnRect());
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
            if (Native_drawObjectList(nativeCanvas, bitmap, objList, objList.size())) {
                if (backgroundColor != Color.TRANSPARENT) {
                    result = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    canvas.drawColor(backgroundColor);
                    canvas.drawBitmap(bitmap, 0, 0, new Paint());

                    bitmap.recycle();
                } else {
                    result = bitmap;
                }
            }
        } catch (Exception e) {
            Log.e("SpenInfinityInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2);
        }
        return result;
    }

    @Override
    public void cancelStroke() {

        Log.d("SpenInfinityInView", "cancelStroke");

        if (nativeCanvas == 0) {
            return;
        }

        mIsStrokeDrawing = false;
        if (mSpenHapticSound != null) {
            mSpenHapticSound.cancelStroke();
        }
        Native_cancelStroke(nativeCanvas);
    }

    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
        if (nativeCanvas == 0) {
            return;
        }

        mPreTouchListener = listener;
    }

    @Override
    public void setTouchListener(SpenTouchListener listener)
    {
        if (nativeCanvas == 0) return;

        mTouchListener = listener;
    }

    @Override
    public void setHoverListener(SpenHoverListener listener)
    {
        if (nativeCanvas == 0) return;

        mHoverListener = listener;
    }

    @Override
    public void setLongPressListener(SpenLongPressListener listener)
    {
        if (nativeCanvas == 0) return;

        mLongPressListener = listener;
    }

    @Override
    public void setReplayListener(SpenReplayListener listener)
    {
        if (nativeCanvas == 0) return;

        mReplayListener = listener;
    }

    @Override
    public void setReplayListener(SpenLayeredReplayListener listener)
    {
        if (nativeCanvas == 0) return;

        mLayeredReplayListener = listener;
    }

    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
        if (nativeCanvas == 0) return;

        mColorPickerListener = listener;
    }

    @Override
    public void setZoomListener(SpenZoomListener listener)
    {
        if (nativeCanvas == 0) return;

        mZoomListener = listener;
    }

    @Override
    public void setPageEffectListener(SpenPageEffectListener listener)
    {
        // Unlike the other setters, this one is stored even after release.
        mPageEffectListener = listener;
    }

    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener)
    {
        // The first non-null listener registers the pen insert receiver. Clearing the listener
        // leaves the receiver registered until close().
        if (nativeCanvas == 0) return;

        mPenDetachmentListener = listener;

        if(mPenDetachmentListener != null) {
            if (mContext != null && mDetachReceiver == null) {
                IntentFilter intentFilter = new IntentFilter("com.samsung.pen.INSERT");
                intentFilter.addAction("com.samsung.pen.INSERT");
                mDetachReceiver = new DetachReceiver();
                mContext.registerReceiver(mDetachReceiver, intentFilter);
            }
        }
    }

    @Override
    public void setPenChangeListener(SpenPenChangeListener listener)
    {
        if (nativeCanvas == 0) return;

        mPenChangeListener = listener;
    }

    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (nativeCanvas == 0) return;

        mEraserChangeListener = listener;
    }

    @Override
    public void setRemoverChangeListener(SpenRemoverChangeListener listener)
    {
        if (nativeCanvas == 0) return;

        mRemoverChangeListener = listener;
    }

    @Override
    public void setTextChangeListener(SpenTextChangeListener listener)
    {
        if (nativeCanvas == 0) return;

        mTextChangeListener = listener;
    }

    @Override
    public void setTextScrollListener(SpenTextScrollListener listener)
    {
        if (nativeCanvas == 0) return;

        mTextScrollListener = listener;
    }

    @Override
    public void setSelectionChangeListener(SpenSelectionChangeListener listener)
    {
        if (nativeCanvas == 0) return;

        mSelectionChangeListener = listener;
    }

    @Override
    public void setShapeChangeListener(SpenShapeChangeListener listener)
    {
        if (nativeCanvas == 0) return;

        mShapeChangeListener = listener;
    }

    @Override
    public void setControlListener(SpenControlListener listener)
    {
        if (nativeCanvas == 0) return;

        mControlListener = listener;
    }

    @Override
    public void setFlickListener(SpenFlickListener listener)
    {
        if (nativeCanvas == 0) return;

        mFlickListener = listener;
    }

    @Override
    public void setPreDrawListener(SpenDrawListener listener)
    {
        if (nativeCanvas == 0) return;

        Log.d("SpenInfinityInView", "Register setPreDrawListener");
        mPreDrawListener = listener;
    }

    @Override
    public void setPostDrawListener(SpenDrawListener listener)
    {
        if (nativeCanvas == 0) return;

        Log.d("SpenInfinityInView", "Register setPostDrawListener");
        mPostDrawListener = listener;
    }

    @Override
    public boolean isActionLinkEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_isActionLinkEnabled(nativeCanvas);
    }

    @Override
    public boolean setActionLinkEnabled(boolean active) {
        if (nativeCanvas == 0) {
            return false;
        }

        SPenRecognitionWorker.initializeSelf(mContext);

        return Native_setActionLink(nativeCanvas, active);
    }

    @Override
    public void setActionLinkListener(SpenActionLinkListener listener) {
        if (nativeCanvas == 0) {
            return;
        }

        mActionLinkListener = listener;
    }

    @Override
    public void setHyperTextListener(SpenHyperTextListener listener)
    {
        if (nativeCanvas == 0) return;

        mHyperTextListener = listener;
    }

    @Override
    public void setZoomPadListener(SpenZoomPadListener listener)
    {
        if (nativeCanvas == 0) return;

        mZoomPadListener = listener;
    }

    @Override
    public void setPageDragListener(SpenPageDragListener listener)
    {
        if (nativeCanvas == 0) return;

        mPageDragListener = listener;
    }

    @Override
    public void setImageAnimationListener(SpenImageAnimationListener listener)
    {
        if (nativeCanvas == 0) return;

        mImageAnimationListener = listener;
    }

    @Override
    public void setZoomAnimationListener(SpenZoomAnimationListener listener)
    {
        if (nativeCanvas == 0) return;

        mZoomAnimationListener = listener;
    }

    @Override
    public void setDoubleTapZoomable(boolean enabled)
    {
        if (nativeCanvas == 0) return;
        mDoubleTapZoomable = enabled;
    }

    @Override
    public void setPenTooltipImage(String toolType, Drawable drawable) {
        if (mToolTip == null) {
            return;
        }
        mToolTip.setPenTooltipImage(toolType, drawable);
    }

    @Override
    public ArrayList<SpenObjectBase> findObjectInRect(int type, RectF rect, boolean fullOut) {
        if (mPageDoc == null){
            return null;
        }
        Log.d("SpenInfinityInView", "findObjectInRect " + rect.toString());
        float zoom = 1/getZoomRatio();
        PointF pan = getPan();
        PointF frameStartPos = getFrameStartPosition();
        if (pan != null) {
            if(frameStartPos != null) {
                Matrix m = new Matrix();
                m.setScale(zoom, zoom);
                m.postTranslate(pan.x, pan.y);
                m.preTranslate(-frameStartPos.x, -frameStartPos.y);
                m.mapRect(rect);
            }
        }

        return mPageDoc.findObjectInRect(type, rect, fullOut);
    }

    @Override
    public boolean GetPageEffectWorking() {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_isWorkingAnimation(nativeCanvas);
    }

    // Get coordinate of top left
    @Override
    public int GetScreenStartX() { return mScreenStartX; }

    @Override
    public int GetScreenStartY() { return mScreenStartY; }

    @Override
    public int GetScreenWidth() { return mScreenWidth; }

    @Override
    public int GetScreenHeight() { return mScreenHeight; }

    @Override
    public int GetRtoBmpItstScrWidth() { return mRtoBmpItstScrWidth; }

    @Override
    public int GetRtoBmpItstScrHeight() { return mRtoBmpItstScrHeight; }

    /**
     * Draws the native layer content inside rect into the bitmap through command 13. The ratio
     * fields are left at 0.
     */
    private void drawPartOfNativeLayer(Bitmap bitmap, RectF rect) {
        if(nativeCanvas == 0) return;
        BitmapInfo bitmapinfo = new BitmapInfo();
        bitmapinfo.bitmap = bitmap;
        bitmapinfo.rect = rect;
        
        ArrayList<Object> objectList = new ArrayList<Object>();
        objectList.add(bitmapinfo);
        
        // Command 13 draws part of the native layer into the given bitmap
        Native_command(nativeCanvas, 13, objectList, objectList.size());
    }

    /**
     * Looks a string up by name in the SDK package. A missing id (0) or missing resources return
     * null.
     */
    private String getResourceString(String name) {
        // Load SDK resources
        if(mSdkResources != null) {
            String packageName = Spen.getSpenPackageName();
            int srcNum = mSdkResources.getIdentifier(name, "string", packageName);
            if(srcNum == 0) {
                return null;
            }
            
            return mSdkResources.getString(srcNum);
        }
        
        return null;
    }

    /**
     * Same lookup as getResourceString for drawables, used for the page-turn shadow.
     */
    private Drawable getResourceDrawable(String name) {
        // Load SDK resources
        if(mSdkResources != null) {
            String packageName = Spen.getSpenPackageName();
            int dstNum = mSdkResources.getIdentifier(name, "drawable", packageName);
            if(dstNum == 0) {
                return null;
            }
            
            return mSdkResources.getDrawable(dstNum);
            
        }
        
        return null;
    }

    /**
     * ================================ Removal message method ================================
     */
    private void onShowRemoverMessage() {
        Log.d("SpenInfinityInView", "onShowRemoverMessage");
        mRemoverToastMessage.cancel();
        mRemoverToastMessage = Toast.makeText(mContext, getResourceString("pen_string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT);
        mRemoverToastMessage.show();
    }

    @Override
    public void setZoomDistance(int distance) {
        Native_setZoomDistance(nativeCanvas, distance);
    }

    @Override
    public void UpdateCanvas(Canvas canvas, RectF rect, boolean invalid) {
        if (nativeCanvas == 0) {
            return;
        }
        Log.d("SpenInfinityInView", "UpdateCanvas() called");
        mHwuiHandler.setGLDrawCallback(canvas);

        if (!Native_isWorkingAnimation(nativeCanvas)) {
            if (mPageDragHandler == null) {
                return;
            }
            // Stop drawing if page is being dragged.
            if (mPageDragHandler.isWorking() || mPageDragHandler.isTap()) {
                return;
            }

            if (mImageAnimation != null) {
                if (!mImageAnimation.isWorking()) {
                    if (mPostDrawListener != null) {
                        mPostDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, rect);
                    }
                }
            }
        }
    }

    @Override
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        mSpenSetPageDocListener = listener;
    }

    private static native boolean Native_isSupported();

    private static native long Native_init();

    private static native boolean Native_construct(long canvas, Context context, SpenInfinityInView inView, SpenHwuiHandler handler);

    private static native long Native_createHwuiFunctor(long canvas);

    private static native void Native_finalizeOnHwuiThread(long canvas, long functor);

    /**
     * Both hardware UI support and native support are required.
     */
    public static boolean isSupported() {
        return SpenHwuiHandler.isHWUISupported() && Native_isSupported();
    }

    /**
     * Reports the current page to the set-page listener. nId is not used.
     */
    private void onPageDocCompleted(int nId) {
        Log.d("SpenInfinityInView", "onPageDocCompleted");

        if (mSpenSetPageDocListener != null) {
            mSpenSetPageDocListener.onCompleted(mPageDoc);
        }
    }

    /**
     * Draws inserted and erased objects on the temporary layer. Both lists null, or both empty, do
     * nothing. mIsSkipTouch is true during the native call and false afterward, whatever it was
     * before.
     */
    private void drawTemporaryObject(final ArrayList<SpenObjectBase> arrInsertedObjectList,
                                     final ArrayList<SpenObjectBase> arrErasedObjectList, int nType) {
        if(arrInsertedObjectList == null && arrErasedObjectList == null) {
            return;
        }

        if (arrInsertedObjectList != null && arrInsertedObjectList.size() == 0 && arrErasedObjectList != null && arrErasedObjectList.size() == 0) {
            return;
        }

        mIsSkipTouch = true;
        Native_drawTemporaryObject(nativeCanvas, arrInsertedObjectList, arrErasedObjectList, nType);
        mIsSkipTouch = false;
    }

    /**
     * Forwards the event to the auto recognizer with the current zoom ratio when a recognizer
     * exists, auto recognition is on and the second argument equals MotionEvent.ACTION_MOVE. It
     * returns false in every case.
     */
    private boolean onTouchAutoRecognition(MotionEvent event, int touchAction) {
        if (mAutoRecognizer != null && touchAction == MotionEvent.ACTION_MOVE && mbAutoRecogniztion == true) {
            mAutoRecognizer.setZoomRatio(getZoomRatio());
            mAutoRecognizer.onTouch(event, touchAction);
        }

        return false;
    }

    @Override
    public void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener listener) {
        mAutoReconitionListener = listener;
    }

    @Override
    public void setUnderline(boolean bUnderline) {
        if(nativeCanvas == 0) return;

        Native_setUnderline(nativeCanvas, bUnderline);
    }

    @Override
    public void stopTouch(boolean bStop) {
        if(nativeCanvas == 0) return;

        Native_stopTouch(nativeCanvas, bStop);
    }

    @Override
    public void enableHapticSound(boolean enable) {
        mEnableHapticSound = enable;
    }

    /**
     * From API 18, each historical position and the current and raw positions become system trace
     * section names. Each section opens and closes at once, so only the name carries data.
     */
    private void printTrace(MotionEvent event) {
        if(SDK_VERSION >= 18) {
            int historySize = event.getHistorySize();
            for(int i = 0; i < historySize; i++) {
                Trace.beginSection("SPenSDK InputPosition historicalX : " + event.getHistoricalX(i)
                        + " , historicalY : " + event.getHistoricalY(i));
                Trace.endSection();
            }
            Trace.beginSection("SPenSDK InputPosition X : " + event.getX() + " , Y : " + event.getY());
            Trace.endSection();
            Trace.beginSection("SPenSDK InputPosition rawX : " + event.getRawX() + " , rawY : " + event.getRawY());
            Trace.endSection();
        }
    }

    /**
     * Posts to a handler on the calling thread's looper. The runnable checks the handle again
     * because the canvas may be released before it runs.
     */
    public void invokeUiThread() {
        Log.d("SpenInfinityInView", "InvokeUiThread");

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(nativeCanvas == 0) return;
                Native_progressUiThread(nativeCanvas);
            }
        };
        handler.post(runnable);
    }

    /**
     * Shows an action link for a recognized object group. The same id already shown is left as it
     * is. Otherwise the old link is closed and a new one is installed through setActionLink. The
     * previous timeout is removed, so only the newest link closes itself 3000 ms later.
     */
    private void onActionLink(int id, ArrayList<SpenObjectBase> objects, String hyperText, int type, int hyperTextType) {
        Log.d("SpenInfinityInView", "onActionLink, id:" + id + ", type:" + type + ", hyperText:" + hyperText);

        if (mActionLink!= null) {
            if (mActionLink.getmActionLinkId() == id) {
                Log.d("SpenInfinityInView", "ActionLink is already enabled");
                return;
            }
        }

        closeActionLink();

        SpenActionLink actionLink = new SpenActionLink(mContext, mPageDoc);
        actionLink.setObject(objects);
        actionLink.setActionLinkInfo(id, type, hyperText, hyperTextType);
        actionLink.setActionLinkListener(mActionLinkListener);
        actionLink.setActionLinkSelectListener(new ActionLinkSelectListener());

        setActionLink(actionLink);

        if (mActionLinkHandler != null) {
            mActionLinkHandler.removeCallbacks(mActionLinkRunnable);
        }

        mActionLinkRunnable = new Runnable() {
            @Override
            public void run() {
                closeActionLink();
            }
        };

        mActionLinkHandler = new Handler();
        mActionLinkHandler.postDelayed(mActionLinkRunnable, 3000); // the action link closes after 3 seconds
    }

    @Override
    public void semSetPointerIcon(int nType, PointerIcon icon) {
        if (mScroll != null) {
            try { View.class.getMethod("semSetPointerIcon", int.class, PointerIcon.class).invoke(mScroll, nType, icon); } catch (ReflectiveOperationException e) { }
        }
    }

    @Override
    public Bitmap captureOnBackground() {
        return null;
    }

    @Override
    public boolean getPageDocTransparency() {
        return false;
    }

    private static native void Native_update(long canvas);

    private static native void Native_updateScreen(long canvas);

    private static native void Native_updateWithAnimation(long canvas);

    private static native void Native_progressUiThread(long canvas);

    private static native void Native_cancelStroke(long canvas);

    private static native int Native_getSelectionType(long canvas);

    private static native void Native_setSelectionType(long canvas, int nType);

    private static native float Native_getPenSize(long canvas);

    private static native void Native_setPenSize(long canvas, float fWidth);

    private static native void Native_setPenColor(long canvas, int color);

    private static native int Native_getPenColor(long canvas);

    private static native String Native_getPenStyle(long canvas);

    private static native boolean Native_setPenStyle(long canvas, String strPenName);

    private static native float Native_getEraserSize(long canvas);

    private static native void Native_setEraserSize(long canvas, float fSize);

    private static native int Native_getRemoverType(long canvas);

    private static native void Native_setRemoverType(long canvas, int Type);

    private static native float Native_getRemoverSize(long canvas);

    private static native void Native_setRemoverSize(long canvas, float fWidth);

    private static native void Native_updateDragRects(long canvas, RectF rectOut, RectF rectIn, RectF rectDst, RectF rectSrc, RectF rectBitmap);

    private static native void Native_resetExternalTexture(long canvas, int Type);

    private static native boolean Native_setExternalTexture(long canvas, int Type, SpenTextureInfo[] textureInfos);

    private static native SpenTextureInfo[] Native_getCurrentTexture(long canvas, int Type);

    /**
     * Texture calls forward to native and do nothing, or return false or null, once the canvas is
     * released.
     */
    @Override
    public void resetExternalTexture(int Type) {
        if(nativeCanvas == 0) return;

        Native_resetExternalTexture(nativeCanvas, Type);
    }

    @Override
    public boolean setExternalTexture(int Type, SpenTextureInfo[] textureInfos) {
        if(nativeCanvas == 0) return false;

        return Native_setExternalTexture(nativeCanvas, Type, textureInfos);
    }

    @Override
    public SpenTextureInfo[] getCurrentTexture(int Type) {
        if(nativeCanvas == 0) return null;

        return Native_getCurrentTexture(nativeCanvas, Type);
    }

    private static native String Native_getCanvasCacheFilePath(long canvas, int nPageNum);

    @Override
    public String getCanvasCacheFilePath(int nPageNum) {
        if(nativeCanvas == 0) return null;

        return Native_getCanvasCacheFilePath(nativeCanvas, nPageNum);
    }

    private static native int Native_getCanvasPixel(long canvas, int x, int y);

    private native static void Native_setZoom(long canvas, float fZoomRatio, float px, float py);

    private native static void Native_setZoomDistance(long canvas, int nNumber);

    private native static float Native_getZoomRatio(long canvas);

    private native static void Native_setMaxHeight(long viewHandle, int maxHeight);

    @Override
    public void setMaxHeight(int maxHeight) {
        Native_setMaxHeight(nativeCanvas, maxHeight);
        deltaZoomSizeChanged();
    }

    private native static int Native_getMaxHeight(long viewHandle);

    @Override
    public int getMaxHeight() {
        return Native_getMaxHeight(nativeCanvas);
    }

    /**
     * Detects link kinds in text. Only when exactly one candidate span is found are range and
     * hypertext type filled in and returned. No span or several spans return 0 and leave range
     * untouched.
     */
    private int checkHyperText(String text, Point range) {
        if(text != null && !text.isEmpty()) {
            Log.d("SpenInfinityInView", "checkHyperText :" + text);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ArrayList<SpenTextSpan> spanList = new ArrayList<SpenTextSpan>();
            CustomLinkify.addLinks(builder, 15, spanList);

            // Any URLSpan left by the custom pass is removed, so the loop after the phone pass
            // reads only phone spans.
            URLSpan[] urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
            for(int i = urlSpans.length - 1; i >= 0; i--) {
                builder.removeSpan(urlSpans[i]);
            }

            // phone numbers are accepted only when longer than 6 characters
            Linkify.MatchFilter phoneFilter = new Linkify.MatchFilter() {
                @Override
                public boolean acceptMatch(CharSequence sequence, int start, int end) {
                    return end > start + 6;
                }
            };
            Linkify.addLinks(builder, Patterns.PHONE, "tel:", phoneFilter, null);
            for(URLSpan urlSpan : builder.getSpans(0, builder.length(), URLSpan.class)) {
                int spanStart = builder.getSpanStart(urlSpan);
                int spanEnd = builder.getSpanEnd(urlSpan);
                SpenTextSpan phoneSpan = new SpenTextSpan(16, spanStart, spanEnd, 2);
                phoneSpan.setHypertextType(3);
                spanList.add(phoneSpan);
            }

            DateTimeLinkify.addLinks(builder, 16, mContext, spanList);
            for(SpenTextSpan textSpan : spanList) {
                Log.d("SpenInfinityInView", "hyperType:" + textSpan.getHypertextType() + ", dateType:" + textSpan.getDateTimeType()
                        + ", [" + textSpan.getStart() + "~" + textSpan.getEnd() + "]");
            }

            if(spanList.size() == 1) {
                SpenTextSpan textSpan = spanList.get(0);
                range.x = textSpan.getStart();
                range.y = textSpan.getEnd();
                return textSpan.getHypertextType();
            }
        }
        return 0;
    }

    /**
     * Marks a stroke in progress. Haptics, setPenSettingInfo and onLongPress all read this flag.
     */
    private void onStartDrawStroke() {
        Log.d("SpenInfinityInView", "onStartDrawStroke - mIsStrokeDrawing:true");
        mIsStrokeDrawing = true;
    }

    private void onEndDrawStroke() {
        Log.d("SpenInfinityInView", "onEndDrawStroke - mIsStrokeDrawing:false");
        mIsStrokeDrawing = false;
    }

    private native static void Native_setScreenSize(long viewHandle, int nWidth, int nHeight);

    private native static void Native_setScreenStartPointY(long viewHandle, int nStartY);

    private native static void Native_inVisibleUpdate(long canvas, int nWidth, boolean bIsWidth, boolean bOneTime);

    private native static int Native_getReplayState(long canvas);

    private static native void Native_setDensity(long canvas, float density);

    private static native void Native_setScreenFrameBuffer(long viewHandle, Bitmap bitmap);

    private native static boolean Native_startReplay(long canvas);

    private native static boolean Native_pauseReplay(long canvas);

    private native static boolean Native_resumeReplay(long canvas);

    private native static boolean Native_stopReplay(long canvas);

    private native static boolean Native_setReplayPosition(long canvas, int position);

    private native static boolean Native_setReplaySpeed(long canvas, int position);

    private static native boolean Native_setPageDoc(long canvas, SpenPageDoc pageDoc, boolean bHWUIOnly);

    private static native boolean Native_setActionLink(long canvas, boolean enable);

    private static native boolean Native_isActionLinkEnabled(long canvas);

    private static native boolean Native_onActionLinkSelected(long canvas, int nLinkId);

    private static native void Native_setObjectHighlight(long canvas, ArrayList<SpenObjectBase> objectBaseList);

    private static native boolean Native_drawObjectList(long canvas, Bitmap bitmap, ArrayList<SpenObjectBase> list, int nStartPage);

    private static native void Native_drawTemporaryObject(long canvas, ArrayList<SpenObjectBase> arrInsertedObjectList, ArrayList<SpenObjectBase> arrErasedObjectList, int nType);

    private static native void Native_drawObjectPreview(long canvas, SpenObjectBase objectBase);

    private static native void Native_startTemporaryStroke(long canvas);

    private static native void Native_stopTemporaryStroke(long canvas);

    private static native void Native_getTemporaryStroke(long canvas, ArrayList<SpenObjectStroke> resultList);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onLowMemory() {
    }

    private static native void Native_onTrimMemory(long canvas);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    private static native void Native_onResume(long canvas);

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

    /**
     * Size changes are handled in onLayout, which compares the new size with the stored one.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
    }

    private static native boolean Native_isWorkingAnimation(long canvas);

    @Override
    public void setMouseWheelZoomEnabled(boolean bEnable) {
    }

    @Override
    public void surfaceDestroyed() {
    }

    @Override
    public boolean surfaceCreated(Surface surface) {
        return false;
    }

    @Override
    public boolean surfaceChanged(Surface surface, int format, int ratio) {
        return false;
    }

    /**
     * Closes the current action link when run, whatever id it was built with.
     */
    private class actionLinkRunnable implements Runnable {
        private int mId;

        actionLinkRunnable(int id) {
            mId = id;
        }

        @Override
        public void run() {
            closeActionLink();
        }
    }

    private static native void Native_startAnimation(long canvas, int Direction);

    private static native void Native_setAnimationType(long canvas, int Type);

    private static native void Native_getBackgroundBitmap(long canvas, Bitmap bitmapResource);

    private static native void Native_enableZoom(long canvas, boolean enableZoom);

    private static native void Native_loadCachePageDoc(long canvas, int nPageIndex);

    private static native void Native_onPageAnimationStop(long canvas);

    private static native void Native_removePrevCanvasBitmap(long canvas);

    private static native void Native_removeNextCanvasBitmap(long canvas);

    private static native void Native_removeCanvasBitmap(long canvas);

    private static native void Native_setPrevCanvasBitmap(long canvas, int width, int height, int id);

    private static native void Native_setNextCanvasBitmap(long canvas, int width, int height, int id);

    private static native boolean Native_saveScreenshotForAnimation(long canvas, boolean onBitmapClear);

    private static native void Native_enablePreDraw(long canvas, boolean enable);

    private static native void Native_enablePostDraw(long canvas, boolean enable);

    private static native void Native_setDottedLineEnabled(long canvas, boolean enable, int nColor, int nWidth, int nPenSize, float[] resultList, int nLength, float fZoomFactor);

    private static native void Native_updateDottedLine(long canvas);

    private static native void Native_enablePenCurve(long canvas, boolean enable);

    private static native boolean Native_isPenCurve(long canvas);

    private static native void Native_enableShapeFill(long canvas, boolean enable);

    private static native boolean Native_isShapeFillEnabled(long canvas);

    private static native void Native_setShapeFillColor(long canvas, int color);

    private static native int Native_getShapeFillColor(long canvas);

    private static native void Native_setShapeFillAlpha(long canvas, int alpha);

    private static native int Native_getShapeFillAlpha(long canvas);

    private static native void Native_enableShapeLineStroke(long canvas, boolean enable);

    private static native boolean Native_isShapeLineStroke(long canvas);

    private static native void Native_setShapeLineColor(long canvas, int color);

    private static native int Native_getShapeLineColor(long canvas);

    private static native void Native_setShapeLineSize(long canvas, float size);

    private static native float Native_getShapeLineSize(long canvas);

    private static native void Native_setShapeLineAlpha(long canvas, int alpha);

    private static native int Native_getShapeLineAlpha(long canvas);

    private static native boolean Native_isZoomable(long canvas);

    private static native void Native_setPan(long canvas, float x, float y, boolean bFlag);

    private static native void Native_getPan(long canvas, PointF pointF);

    private static native float Native_getMinZoomRatio(long canvas);

    private static native boolean Native_setMinZoomRatio(long canvas, float minZoomRatio);

    private static native float Native_getMaxZoomRatio(long canvas);

    private static native boolean Native_setMaxZoomRatio(long canvas, float maxZoomRatio);

    private static native void Native_setNotePadState(long canvas, boolean bState);

    private static native void Native_setPageDocDrag(long canvas, SpenPageDoc pageDoc, SpenPageDoc selectedPageDoc);

    private static native void Native_setDragState(long canvas, int dragState);

    private static native void Native_setBlankColor(long canvas, int nColor);

    private static native void Native_setBitmapSize(long canvas, int nWidth, int nHeight);

    private static native void Native_setCanvasBitmap(long canvas, int nWidth, int nHeight, int nId);

    private static native boolean Native_onHover(long canvas, MotionEvent event, int action);

    private static native boolean Native_onLongPress(long canvas, MotionEvent event, int action);

    private static native boolean Native_onSingleTapUp(long canvas, MotionEvent event, int action);

    private static native void Native_updateImgAniParams(long canvas, RectF rectf, float scale);

    private static native void Native_setAdvancedSetting(long canvas, String strSetting);

    private static native String Native_getAdvancedSetting(long canvas);

    private static native void Native_setEraserType(long canvas, int eraserType);

    private static native int Native_getEraserType(long canvas);

    private static native ArrayList<Object> Native_command(long canvas, int command, ArrayList<Object> newAtrributeList, int flags);

    private static native void Native_setScreenOrientation(long canvas, int orientation);

    private static native void Native_updateHighLight(long canvas, int nType, RectF rect, float nTickness, int nColor);

    private static native void Native_setHighLight(long canvas, RectF rect, float nTickness, int nColor);

    private static native void Native_clearHighLight(long canvas);

    private static native void Native_setHyperTextViewEnabled(long canvas,  boolean enable);

    private static native void Native_setImgAniState(long canvas, int imgAniState);

    private static native void Native_setUnderline(long canvas, boolean bUnderline);

    private static native void Native_stopTouch(long canvas, boolean bStop);

    private static native boolean Native_onTouch(long canvas, MotionEvent event, int action);

    private static native boolean Native_updateUndo(long canvas, SpenPageDoc.HistoryUpdateInfo[] arrUpdateInfo, int nPageIndex);

    private static native boolean Native_updateRedo(long canvas, SpenPageDoc.HistoryUpdateInfo[] arrUpdateInfo, int nPageIndex);

    private static native void Native_setToolTypeAction(long canvas, int toolType, int action);

    private static native int Native_getToolTypeAction(long canvas, int toolType);

    private static native boolean Native_setTransparentBackgroundColor(long canvas, boolean setBackground, int backgroundColor);

    private static native boolean Native_setTransparentBackgroundImage(long canvas, Bitmap backgroundImage, int backgroundImageMode, int offsetX, int offsetY, boolean showDefault);

    /**
     * Routes text-editing events from the open control to the text-change listener for text boxes
     * (type 2) or the shape listener for shapes (type 7). onSelectionChanged returns the text
     * listener's answer for text boxes and true in every other case.
     */
    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {
        @Override
        public boolean onSelectionChanged(int selectionStart, int selectionEnd) {
            if (mControl != null) {
                SpenObjectBase objectBase = mControl.getObjectBase();
                if (objectBase != null) {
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

        /**
         * Uses the object passed in rather than the open control, so it also works for the button
         * hit found by onTextCueButtonDown.
         */
        @Override
        public void onMoreButtonDown(SpenObjectShape spenobjectshape) {
            if (spenobjectshape.getType() == 2) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) spenobjectshape);
                }
            } else if (spenobjectshape.getType() == 7 && mShapeChangeListener != null) {
                mShapeChangeListener.onTextMoreButtonDown(spenobjectshape);
            }
        }
    }

    /**
     * Receives page-drag animation events. onUpdate redraws and onFinished resets the native drag
     * state to 0. onFinish rotates the cached pages on a completed turn, recomputes geometry,
     * notifies the client and clears touch skipping.
     */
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
            // Turning left with pages A, B, C (previous, current, next) leaves A current, B next
            // and C previous, and native loads cache 0. Turning right mirrors this and loads cache
            // 1. Without a neighbor on that side the pages stay, but geometry and the listener
            // still update.
            if (direction == 0) {
                // shift the cached pages so the previous page becomes current
                if (mPrevPageDoc != null) {
                    SpenPageDoc doc = mNextPageDoc;
                    mNextPageDoc = mPageDoc;
                    mPageDoc = mPrevPageDoc;
                    mPrevPageDoc = doc;
                    Native_loadCachePageDoc(nativeCanvas, 0);
                    mBitmapWidth = mPageDoc.getWidth();
                    mBitmapHeight = mPageDoc.getHeight();
                }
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
            createShadowDragBitmap();
            Native_setDragState(nativeCanvas, i);
            RectF rect1F = new RectF(rect1);
            RectF rect2F = new RectF(rect2);
            RectF rect3F = new RectF(rect3);
            RectF rect4F = new RectF(rect4);
            RectF rect5F = new RectF(rect5);
            Native_updateDragRects(nativeCanvas, rect1F, rect2F, rect3F, rect4F, rect5F);
            if (!flag) {
                Native_updateScreen(nativeCanvas);
            }

        }
    }

    /**
     * Image animation frames set native state 1 and pass alpha normalized to 0..1, so 128 becomes
     * about 0.502. Finish sets state 0, redraws and notifies the client.
     */
    private class OnImageAnimationListener implements SpenGLImageAnimation.Listener {
        @Override
        public void onFinish() {
            if (nativeCanvas == 0) {
                return;
            }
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
            Native_updateImgAniParams(nativeCanvas, rectf, f / 255.0F);
            Native_updateScreen(nativeCanvas);
            return;
        }

    }

    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {
        @Override
        public void onUpdateScreenFrameBuffer() {

        }

        @Override
        public void onUpdate() {

        }

        /**
         * Gesture scale and pan close an open control unless its style is 3, then apply the change
         * through setZoom or setPan.
         */
        @Override
        public void onChangeScale(float ratio, float px, float py) {
            if (mControl != null && mControl.getStyle() != 3) {
                closeControl();
            }
            setZoom(ratio, px, py);
        }

        /**
         * A flick during a page animation, image animation or page drag returns true without
         * reaching the client, so it does nothing. Otherwise the client decides, and without a
         * client the flick is not consumed.
         */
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

    /**
     * Connects the zoom pad to the canvas. The pad's pan moves the native view, its strokes arrive
     * as touches mapped back to view coordinates, and its size and movement changes shift the
     * canvas's vertical start. Pre- and post-touch listeners get the same veto they have in
     * onTouchEvent.
     */
    private class OnNotePadActionListener implements SpenNotePad.ActionListener {
        @Override
        public void onChangePan(float dx, float dy) {
            if (nativeCanvas == 0) {
                return;
            }
            Log.i("SpenInfinityInView", " onChangePan() ");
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

        /**
         * Builds a one-pointer event in frame coordinates from a pad event: pad position * ratio +
         * pad offset - frame start. A pad x of 100 with ratio 0.5, left 300 and start 290 maps to
         * 60. All other fields are copied from the original event.
         */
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
            MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties()};
            pp[0].toolType = e.getToolType(0);
            MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords()};
            pp[0].id = 0;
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
                // The caller recycles the synthesized event after native has used it.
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
            mScreenStartY += dy;
            Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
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
                SpenEngineUtil.absoluteCoordinate(rect, rect, mDeltaX, mDeltaY, mRatio);
                Rect rt = new Rect();
                SpenEngineUtil.ExtendRectFromRectF(rt, rect);
                rect.set(rt);
                drawPartOfNativeLayer(zoompadBitmap, rect);
            } else {
                Log.d("SpenInfinityInView", " crop FULL update floating pad");
                drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));
                return false;
            }
            return true;
        }
    }

    /**
     * Fades the old shape through alpha 200, 150, 100, then holds at 50 for every further frame.
     * Finish redraws, drops the temporary strokes and resets the alpha for the next morph.
     */
    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {
        private int mAlpha = 200;

        @Override
        public void onUpdate(ArrayList<SpenObjectBase> oldObjectList, ArrayList<SpenObjectBase> newObjectList) {
            drawTemporaryObject(oldObjectList, newObjectList, mAlpha);
            mAlpha -= 50;
            if (mAlpha < 50) {
                mAlpha = 50;
            }
        }

        @Override
        public void onFinish() {
            update();
            stopTemporaryStroke();
            cancelStroke();
            mAlpha = 200;
        }

    }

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
        /**
         * Double tap zooms only for tool actions other than 0, 2, 3, 4, 5 and 8, with no control
         * open, replay stopped and the zoom pad off. It always returns false.
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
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
                if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
                    mPageDragHandler.finish(false);
                }

                float xPos = event.getX();
                float yPos = event.getY();
                float zoomLevel;
                // At fit width the target is 1.5 times fit: a 1080-px view over a 1000-unit page
                // zooms to 1.62. At any other zoom the target is fit width, 1.08.
                if (mRatioBitmapWidth == mScreenWidth) {
                    zoomLevel = (mScreenWidth * 1.5f) / mBitmapWidth;
                } else {
                    zoomLevel = mScreenWidth / (float) mBitmapWidth;
                }

                if (mSpenZoomAnimation != null) {
                    mSpenZoomAnimation.startAnimation(xPos, yPos, mRatio, zoomLevel);
                }
            }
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

    /**
     * Shared by controls and action links. Closing either removes both views, clears the page
     * selection, clears both references and notifies the client. The canvas is redrawn if the page
     * still has objects.
     */
    private class BaseControlListener implements SpenControlBase.ActionListener {
        @Override
        public void onClosed(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenInfinityInView", "BaseControlListener onClosed");
            if (mControl != null && mParentLayout != null) {
                mParentLayout.removeView(mControl);
            }
            if (mActionLink != null && mParentLayout != null) {
                mParentLayout.removeView(mActionLink);
            }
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
                if (mTextVisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                }
                if (visibleImmediately) {
                    Log.d("SpenInfinityInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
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
            PointF pan = new PointF();
            Native_getPan(nativeCanvas, pan);
            pan.x += distanceX;
            pan.y += distanceY;
            Native_setPan(nativeCanvas, pan.x, pan.y, true);
        }

        @Override
        public Bitmap onRequestBackground() {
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
            if (nativeCanvas == 0) {
                Log.e("SpenInfinityInView", "onRequestPixel : nativeCanvas is not created");
                return 0;
            }
            int pixel = Native_getCanvasPixel(nativeCanvas, x, y);
            return pixel;
        }
    }

    /**
     * Only single tap, long press and fling do work. Single taps go to the native canvas, and none
     * of these handlers claims the event except a handled fling.
     */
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

        /**
         * Skipped while touches are skipped or long press is disabled. During a stroke or erase, a
         * path longer than MIN_STROKE_LENGTH counts as drawing and cancels the long press. At
         * density 3 the threshold is 45 px, so a 30-px path still long-presses. The client hears
         * of it before native.
         */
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

            if (mIsStrokeDrawing || mIsEraserDrawing) {
                mTouchMeasure.setPath(mTouchPath, false);
                if (mTouchMeasure.getLength() > MIN_STROKE_LENGTH) {
                    return;
                }
                resetEraserInfo();
            }

            if (mLongPressListener != null) {
                Log.d("SpenInfinityInView", "mLongPressListener.onLongPressed");
                mLongPressListener.onLongPressed(event);
            }
            mIsEraserDrawing = false;
            Native_onLongPress(nativeCanvas, event, event.getToolType(0));
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings go to the smart-scale detector only when the first event's tool maps to
            // action 1.
            if (e1 != null && getToolTypeAction(e1.getToolType(0)) == 1 &&
                    mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
                return true;
            }
            return false;
        }
    }

}
