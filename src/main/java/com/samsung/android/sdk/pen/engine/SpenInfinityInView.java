package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import com.samsung.android.spen.libwrapper.CscFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
		Application.ActivityLifecycleCallbacks {
	/**
	 * Debug logging is on only for "eng" platform builds.
	 */
	private final static boolean DBG = "eng".equals(Build.TYPE) ? true : false;

	/**
	 * Holds the view weakly, so pending messages do not keep a discarded view alive. After a page
	 * document is set, it redraws the canvas and then refreshes the note pad.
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
	 * Display size in pixels and its density, passed to the native text box code.
	 */
	public static class DisplayInfo {
		public int width;
		public int height;
		public float density;
	}

	private SpenNotePad mNotePad;

	private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
		@Override
		public void onChangeScale(float scale, float x, float y) {
			setZoom(scale, x, y);
		}

		/**
		 * Applies the final zoom delta before notifying the listener, so the listener sees the
		 * settled zoom.
		 */
		@Override
		public void onCompleted() {
			deltaZoomSizeChanged();
			if (mZoomAnimationListener != null) {
				mZoomAnimationListener.onCompleleZoomAnimation();
			}
		}
	}

	/**
	 * Forwards the "penInsert" extra to the pen detachment listener; if the extra is missing, it
	 * reports false.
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
	 * Passes the chosen action-link index straight to the native canvas.
	 */
	private class ActionLinkSelectListener implements SpenActionLink.SelectListener {
		@Override
		public void onSelect(int index) {
			Native_onActionLinkSelected(nativeCanvas, index);
		}
	}

	/**
	 * Posts canvas redraws without holding a strong reference to the view; a message that arrives
	 * after the view has been collected is ignored.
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

	private static final String STROKE_FRAME_KEY = "STROKE_FRAME";
	private static final int STROKE_FRAME_TAKE = 1;
	private static final int STROKE_FRAME_RETAKE = 2;
	public static final int REPLAY_STATE_STOPPED = 0;
	public static final int REPLAY_STATE_PLAYING = 1;
	public static final int REPLAY_STATE_PAUSED = 2;
    public static final int CAPTURE_NONE = 0;
    /**
     * Capture flags are bit masks that can be combined with OR; each flag occupies its own bit.
     */
    public static final int CAPTURE_STROKE = 0x01;
    public static final int CAPTURE_IMAGE = 0x0100;
    public static final int CAPTURE_TEXTBOX = 0x010;
    public static final int CAPTURE_BACKGROUND_IMAGE = 0x01000000;
    public static final int CAPTURE_BACKGROUND_COLOR = 0x10000000;
    public static final int CAPTURE_FOREGROUND_ALL = CAPTURE_STROKE | CAPTURE_TEXTBOX | CAPTURE_IMAGE;
    /**
     * CAPTURE_TEXTBOX is already part of CAPTURE_FOREGROUND_ALL, so OR-ing it in again changes
     * nothing; the mask is 0x11000111.
     */
    public static final int CAPTURE_ALL = CAPTURE_FOREGROUND_ALL | CAPTURE_TEXTBOX | CAPTURE_BACKGROUND_IMAGE | CAPTURE_BACKGROUND_COLOR;

    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;

    public static final int RECOGNITION_FAILURE_ACTION_REMOVE_STROKE = 0;
    public static final int RECOGNITION_FAILURE_ACTION_REMAIN_STROKE = 1;

    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;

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
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    private long mThreadId = 0;
    private long nativeCanvas;
    private long mNativeHwuiFunctor = 0;
    private SpenHwuiHandler mHwuiHandler = null;
    private Activity mActivity = null;
    private View mView = null;
    private ViewGroup mParentLayout = null;
    private boolean mIsMemoryTrimed = false;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private ContextMenu mContextMenu = null;
    private Toast mRemoverToastMessage = null;
    private boolean mIsStretch = false;
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    private float mStretchXRatio = 1.0f;
    private float mStretchYRatio = 1.0f;
    private boolean mInitDragShadowBitmap = true;
    private static final String TAG = "SpenInfinityInView";
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    private boolean mIsDrawingCachePageDocCompleted = false;

    private Context mContext = null;
    private Resources mSdkResources = null;

    private boolean mIsSkipTouch = true;
    private boolean mIsLongPressEnable = true;
    private long mTouchProcessingTime = 0;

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
    private ArrayList<Bitmap> mZoomPadLayer = null;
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
     * Interval in milliseconds used for hover handling.
     */
    private final int HOVER_INTERVAL = 300;
    private long mHoverEnterTime = -1;
    private SpenHyperTextSpan mHoverSpan = null;
    private SpenTextMeasure mTextMeasure = null;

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
    private int mStrokeFrameType = 1;
    private DisplayInfo mDisplayInfo = null;
    private boolean mIsStrokeDrawing = false;
    private boolean mIsEraserDrawing = false;
    private float MIN_STROKE_LENGTH = 15.0f;
    private boolean mDisableDoubleTapTextSelection = true;
    private boolean mIsTouchPre = false;
    private boolean mEnableHapticSound = true;
    private boolean mIsTemporaryStroking = false;

    /**
     * Interval in milliseconds after touch-up used for shape recognition.
     */
    private final int RECOGNITION_TOUCH_UP_INTERVAL_MS = 600;
    private Timer mShapeRecognitionTimer = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    private boolean mIsMorphing = false;
    private SpenAutoRecognizer.Listener mAutoRecognizerListenr = null;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener = null;

    private final Handler mTextUpdateHandler = new Handler();
    private Handler mUpdateHandler = new UpdateHandler(this);
    private int mPrevHoverButtonState = 0;
    private Handler mSetPageDocHandler = new SetPageDocHandler(this);


	public SpenInfinityInView(Context context, View parent) {
        mContext = context;
        try {
            // If the platform feature cannot be read, double-tap text selection stays disabled,
            // which matches the field's default.
            mDisableDoubleTapTextSelection = CscFeatureWrapper.create(mContext)
					.getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", false);
        } catch (PlatformException e) {
            mDisableDoubleTapTextSelection = true;
			e.printStackTrace();
        }

		nativeCanvas = Native_init();

        construct(parent);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	private void construct(View parent) {
		Log.d(TAG, "nativeCanvas = " + nativeCanvas);

		// Construction stops here if the native canvas could not be created, because every later
		// native call takes this handle.
		if (nativeCanvas == 0) {
			SpenError.ThrowUncheckedException(8,
					" : nativeCanvas must not be null");
			// Reached only if ThrowUncheckedException returns instead of throwing.
			return;
		}
		if (mContext == null) {
			SpenError.ThrowUncheckedException(8,
					" : context must not be null");
			return;
		}
        try {
            // If the pen package is not installed, mSdkResources stays null and construction
            // continues.
            mSdkResources = mContext.getPackageManager().getResourcesForApplication(Spen.getSpenPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

		mPenInfo = new SpenSettingPenInfo();

		mView = parent;
		mActivity = getActivity();
		// Records the constructing thread's id, presumably so that later calls can be compared
		// against it.
		mThreadId = Thread.currentThread().getId();

		mNativeHwuiFunctor = Native_createHwuiFunctor(nativeCanvas);
        mHwuiHandler = new SpenHwuiHandler();
        mHwuiHandler.construct(mView, mNativeHwuiFunctor);

		// The HWUI functor and its handler must exist before Native_construct, which receives the
		// handler. A false result is turned into an unchecked exception carrying the native error.
		if (!Native_construct(nativeCanvas, mContext.getApplicationContext(), this, mHwuiHandler)) {
			SpenError.ThrowUncheckedException(SpenError.getError());
		}

		mGestureDetector = new GestureDetector(mContext, new OnGestureListener());
		mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());

		constructDisplay();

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
        mThisStrokeFrameListener  = new SpenStrokeFrameListener() {
			@Override
			public void onCompleted(final int reason,
					final SpenObjectContainer container) {
				mStrokeFrame = null;
				// Only a container marked as a first take is appended to the page. Retakes are
				// already on the page and would be added twice.
				if (container.getExtraDataInt(STROKE_FRAME_KEY) == STROKE_FRAME_TAKE) {
					mPageDoc.appendObject(container);
				}
				container.setVisibility(true);
				// Marks the container as a retake, so that a later completion on the same
				// container does not append it again.
				container.setExtraDataInt(STROKE_FRAME_KEY, STROKE_FRAME_RETAKE);
				// Child 0 and child 1 are alternate renderings; exactly one is left visible for
				// reason 0 or 1. For any other reason both keep their current visibility and
				// mStrokeFrameType is unchanged.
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
				// The container is shown again only when bit 0 of the reason is clear. A null
				// container is tolerated here, unlike in onCompleted.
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

        mAutoRecognizerListenr = new SpenAutoRecognizer.Listener() {
            @Override
            public void onStartAnimation() {
                update();
                // update() runs before the temporary stroke starts, so the canvas is current when
                // morph frames begin drawing over it.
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
                // The morph has been drawn as a temporary stroke, so the temporary layer is
                // stopped and the pending stroke is cancelled before the morphing flag is cleared.
                cancelStroke();
                mIsMorphing = false;
            }

            @Override
            public boolean onRecognized(int id) {
                if (mAutoReconitionListener != null) {
                    mAutoReconitionListener.onRecognized(id);
                    // When an outside recognition listener is set, it handles the result and false
                    // is returned; with no listener, true is returned.
                    return false;
                }
                return true;
            }
        };

        // Component and lifecycle callbacks are registered only when the view's context resolves
        // to an Activity. Without one, trim-memory and lifecycle events are never received.
        if (mActivity != null) {
            mActivity.registerComponentCallbacks(this);
            mActivity.getApplication().registerActivityLifecycleCallbacks(this);
        }
	}

	/**
	 * Reads the real display size and density, including system decorations, and pushes them to
	 * the native canvas. If the window manager or display is unavailable, mDisplayInfo and the
	 * smart-scale detector stay null.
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
			// Reuses an existing DisplayInfo instead of allocating a new one, because the same
			// object is handed to the native text box command.
			if (mDisplayInfo == null) {
				mDisplayInfo = new DisplayInfo();
			}

			DisplayMetrics dm = new DisplayMetrics();
			disp.getRealMetrics(dm);
			// Scales the minimum stroke length from density-independent units to pixels, e.g. 15 *
			// 3.0 = 45 px. Because it multiplies the field in place, calling constructDisplay more
			// than once would compound the factor.
			MIN_STROKE_LENGTH *= dm.density;

			mDisplayInfo.width = dm.widthPixels;
			mDisplayInfo.height = dm.heightPixels;
			mDisplayInfo.density = dm.density;
			Native_setDensity(nativeCanvas, dm.density);

			// The native command takes its arguments as an untyped list; this command expects a
			// single DisplayInfo.
			ArrayList<Object> commandData = new ArrayList<Object>();
			commandData.add(mDisplayInfo);
			Native_command(nativeCanvas, NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO_2, commandData, 0);

			mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(mContext, dm.densityDpi);
	        mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
		} else {
			Log.e(TAG, "Fail to get display");
		}
	}

}
