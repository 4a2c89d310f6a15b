/*
 * Drives a pen drawing surface on behalf of a host View that forwards its layout, draw, touch,
 * hover and window callbacks here, while a native engine reached through the nativeDirect handle
 * renders the current SpenPageDoc into Java-allocated bitmaps. Pan and zoom live in mDeltaX,
 * mDeltaY and mRatio, which onZoom sets. From them getVariableForOnUpdateCanvas derives the
 * centered page rectangle (mScreenStartX/Y, mRtoBmpItstScr*), which every draw, touch offset,
 * capture and control coordinate request uses. Each touch passes in order through an open
 * selection control, the eraser cursor, the listeners and haptics, the gesture detectors and
 * recognizers in page-rectangle coordinates, and finally the native engine in view coordinates.
 * Selecting objects builds a SpenControlBase overlay that is added to the host's parent layout.
 * close() must be the last call, because it frees the native handle, and most public methods
 * return early once that handle is zero.
 */
package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Trace;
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
import com.samsung.android.sdk.pen.util.SpenToolTip;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpenInDirectView implements SpenInDirectViewInterface {
    private static final String TAG = "SpenInDirectView";
    /**
     * Handle of the native engine returned by Native_init. Zero means construction failed or
     * close() has run. Almost every public method tests it first and then returns a neutral value
     * (null, 0 or false) instead of reaching the engine.
     */
    private long nativeDirect; // must be a long type

    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;

    /**
     * Extra-data key stored on stroke-frame containers. TAKE marks a container built by
     * takeStrokeFrame that is not on the page yet, so the completion callback appends it.
     * Completion rewrites the key to RETAKE, and cancelStrokeFrame restores visibility only for
     * RETAKE containers, which retakeStrokeFrame had hidden.
     */
    public static final String STROKE_FRAME_KEY = "STROKE_FRAME";
    public static final int STROKE_FRAME_TAKE = 1;
    public static final int STROKE_FRAME_RETAKE = 2;

    /**
     * Longest finger path, in dp, that still counts as a long press. construct multiplies it by
     * the display density, so at density 3.0 any path longer than 45 px makes onLongPress return
     * without notifying anyone.
     */
    private static final float MIN_STROKE_LENGTH = 15.0f;

    private Context mContext;
    private View mView;
    private SpenPageDoc mPageDoc;
    /**
     * Page size in page pixels, copied from the page doc in createBitmap. The frame buffer and the
     * floating layer are allocated at this size and the thumbnail at a quarter of each side; both
     * values stay 0 until a page is set.
     */
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    /**
     * View size reported by onLayout; zero until the first non-empty layout.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Page size at the current zoom, truncated to int: a 1440-wide page at ratio 0.75 gives 1080.
     * The double-tap handler compares this width with the view width to choose its target zoom.
     */
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    private int mScreenOrientation;

    private static final float TEXT_OBJECT_DEFAULT_SIZE_FONT = 36.0f;

    /**
     * Full-resolution page image registered with the engine through Native_setBitmap and cropped
     * by pan and zoom in updateCanvas. It is replaced only when createBitmap sees a size or layer
     * change, and it is recycled when the page is set to null or on close().
     */
    private Bitmap mFrameBuffer = null;
    /**
     * Quarter-size page image registered through Native_setThumbBitmap. It is drawn instead of the
     * frame buffer when mIsScreenFramebuffer or mShowThumbnail is set, and is stretched back to
     * screen size with the filtering paint.
     */
    private Bitmap mThumbBuffer = null;
    /**
     * Page-size overlay that is created lazily, only by callers that need it (two named pens, tool
     * actions 6 and 8, the start of a morph), and is then registered with the engine. updateCanvas
     * draws it with the same source and destination rectangles as the page, so the two stay
     * aligned; drawObjectList uses it as scratch space.
     */
    private Bitmap mFloatingLayer = null;
    /**
     * Flag from the last onUpdateCanvas call. doDraw passes it to updateCanvas to choose between
     * the thumbnail and the full frame buffer.
     */
    private boolean mIsScreenFramebuffer;

    /**
     * While true, onTouchEvent and onHoverEvent pass the current gesture to no listener and not to
     * the engine. It starts true, so moves that arrive before any down are dropped. A touch down
     * or a hover enter decides it again, and a cancel, stopTouch or a stylus-button event sets it
     * again. Touch and hover share this one flag.
     */
    private boolean mIsSkipTouch = true;
    /**
     * Milliseconds the last fully processed touch event spent in onTouchEvent. It is reset to 0 on
     * each down and forms part of the allowance in the hover-enter lag check.
     */
    private long mTouchProcessingTime = 0;
    /**
     * Id of the thread that constructed this object; onUpdateCanvas compares against it to choose
     * between invalidate and postInvalidate.
     */
    private long mThreadId = 0;

    // delta fields for zoom
    private float mDeltaX = 0;
    /**
     * Pan offset, in page pixels, of the page point shown at the top-left of the page rectangle.
     * getVariableForOnUpdateCanvas clamps it to at most the matching mMaxDelta value.
     */
    private float mDeltaY = 0;
    /**
     * Zoom as screen pixels per page pixel. At 0.5 a 1000-wide page covers 500 screen pixels and
     * is centered with blank margins when it no longer fills the view.
     */
    private float mRatio = 1;
    /**
     * Largest pan that still keeps the view inside the page: page size minus view size divided by
     * ratio, floored at 0. For a 2000-high page in a 1920-high view at ratio 1.08 this is 2000 -
     * 1777.8 = 222.2.
     */
    private float mMaxDeltaX = 0;
    private float mMaxDeltaY = 0;
    /**
     * Width in screen pixels of the page rectangle actually shown: the smaller of the view width
     * and the zoomed page width.
     */
    private int mRtoBmpItstScrWidth; // Ratio of Bitmap Intersection with
                                     // Screen
    private int mRtoBmpItstScrHeight;
    private boolean mIsStrokeDrawing;
    /**
     * True from the down of an eraser or remover action until its up or cancel. updateCanvas draws
     * the circle cursor only while it is set, and stopTouch forwards to the engine when it is set,
     * even if the touch is being skipped.
     */
    private boolean mIsEraserDrawing;

    /**
     * Paint for the blank area around the page. Its color is the one setBlankColor and
     * getBlankColor manage, and the same Paint object is handed to the page effect manager, so
     * transitions fill their margins with the same color.
     */
    private Paint mBlackPaint = null;
    private Paint mDebugPaint = null;
    /**
     * Bitmap-filtering, anti-aliased paint used when the thumbnail or a page-effect layer is
     * scaled onto a canvas; the full frame buffer is drawn without a paint.
     */
    private Paint mAntiAliasPaint = null;

    /**
     * Cache that getPenSettingInfo refreshes from the engine before it builds the object it
     * returns. Its sizeLevel and isEraserEnabled are written only by setPenSettingInfo, because
     * the engine is not asked for them.
     */
    private SpenSettingPenInfo mPenInfo;

    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenPageEffectManager mPageEffectManager = null;
    /**
     * Last value sent to the background color listener: true when the page background color has an
     * alpha byte of 0xff or the page has a background image. The listener fires only when a newly
     * computed value differs from this one. The field starts true, so a first page that qualifies
     * produces no call.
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
     * Internal listener handed to every SpenStrokeFrame. It updates the page first and then
     * forwards to mUpdateStrokeFrameListener, the listener given to the most recent
     * takeStrokeFrame call.
     */
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private SpenSetPageDocListener mSpenSetPageDocListener = null;

    /**
     * Overlay for the current selection, or null. It is set in setControl and set back to null
     * only in BaseControlListener.onClosed. While it is non-null, touch-enabled and has a style
     * other than 3, onTouchControl takes this view's touches.
     */
    private SpenControlBase mControl;
    private final boolean mSmartGuideEnabled = true;
    /**
     * True while the current touch has tool action 7; text and shape controls receive it through
     * setShowSoftInputEnable when they are created.
     */
    private boolean mIsTouchPre = false;
    /**
     * Set by setControl and cleared on the next down or up. While it is set, the rest of the
     * gesture that created the control is delivered to that control.
     */
    private boolean mIsControlSelect = false;
    /**
     * Re-entry guard: closeControl returns at once while an earlier call is still inside
     * mControl.close().
     */
    private boolean mTransactionClosingControl = false;
    private SpenScrollBar mScroll = null;
    private ViewGroup mParentLayout = null;
    /**
     * Broadcast receiver that setPenDetachmentListener registers at most once and close()
     * unregisters.
     */
    private DetachReceiver mDetachReceiver = null;

    private Paint mCirclePaint = null;
    /**
     * Center of the eraser or remover cursor in view coordinates. It is parked at (-100, -100),
     * outside the view, whenever no cursor should show.
     */
    private PointF mCirclePoint = new PointF(-100, -100);
    /**
     * Cursor radii in screen pixels. onTouchCursor sets them to -100 on release, so the
     * positive-radius checks in updateCanvas skip drawing.
     */
    private float mCircleRadius = 0;
    private float mRemoverRadius = 0;
    /**
     * Screen position of the top-left corner of the page rectangle. It is non-zero only when the
     * zoomed page is smaller than the view: a 500-wide page rectangle in a 1080-wide view gives
     * (1080 - 500) / 2 = 290. Touch events are shifted by it before they reach the gesture
     * detectors.
     */
    private int mScreenStartX;
    private int mScreenStartY;
    /**
     * Which of a stroke-frame container's two children (0 or 1) the last completed frame showed.
     * It is passed as the starting type to the next take or retake.
     */
    private int mStrokeFrameType = 1;

    private SpenHapticSound mSpenHapticSound;
    /**
     * Text settings used while no text control is selected. setTextSettingInfo stores the caller's
     * own object here rather than a new one. onSelectObject applies it to a newly selected text
     * box or shape, and creates a default instance first if none was set.
     */
    private SpenSettingTextInfo mTextSettingInfo = null;
    private SpenHoverPointerIconWrapper mHoverPointer;
    private SpenToolTip mToolTip = null;
    /**
     * Tooltip mode: while it is set, setting and tool changes update the hover pointer drawable.
     */
    private boolean mIsToolTip = false;
    private boolean mIsDoubleTap = false;

    /**
     * Resources of the Spen package, loaded in construct. They stay null if the package is not
     * found, and getResourceString then returns null.
     */
    private Resources mSdkResources = null;
    private Toast mRemoverToastMessage = null;

    /**
     * Handler bound to the looper of the constructing thread. It runs the delayed visibility
     * updates that BaseControlListener.onVisibleUpdated posts.
     */
    private final Handler mTextUpdateHandler = new Handler();
    /**
     * Reusable runnables for the delayed visible and invisible updates. Posting one removes any
     * pending instance of the other, so only the latest visibility request for the control's
     * object reaches the engine.
     */
    private UpdateRunnable mTextVisibleUpdateRunnable;
    private UpdateRunnable mTextInvisibleUpdateRunnable;
    /**
     * Display size and density captured once in construct; onHoverHyperText clips the link preview
     * rectangle to this size.
     */
    private DisplayInfo mDisplayInfo = null;

    // SpenAutoRecognizer
    private SpenAutoRecognizer.Listener mAutoRecognizerListenr = null;

    // Text Hyperlink
    private final int HOVER_INTERVAL = 300;
    /**
     * Time at which hover first rested on a hyperlink span, or -1 when there is none. A link
     * preview is shown on a later hover move once more than HOVER_INTERVAL ms have passed.
     */
    private long mHoverEnterTime = -1;
    /**
     * Span whose preview is showing. Hovering over a span with the same start and end does nothing
     * more until the preview is reset.
     */
    private SpenHyperTextSpan mHoverSpan = null;
    /**
     * Text layout helper, created on first use, that finds which character lies under the hover
     * point.
     */
    private SpenTextMeasure mTextMeasure = null;

    // Shape Recognition
    private final int RECOGNITION_TOUCH_UP_INTERVAL_MS = 600;
    /**
     * Timer that runs shape recognition RECOGNITION_TOUCH_UP_INTERVAL_MS after an up. A new down,
     * setPageDoc or close() cancels it.
     */
    private Timer mShapeRecognitionTimer = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;

    /**
     * Non-null while a stroke frame take or retake is in progress. Either callback of
     * mThisStrokeFrameListener clears it, and so does cancelStrokeFrame.
     */
    private SpenStrokeFrame mStrokeFrame;
    private SpenZoomAnimation mSpenZoomAnimation;
    /**
     * When set, updateCanvas draws the thumbnail instead of the full frame buffer.
     */
    private boolean mShowThumbnail = false;
    /**
     * Gate that decides whether pen-action touches are fed to the auto recognizer.
     */
    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    /**
     * True between the auto recognizer listener's onStartAnimation and onFinish. While it is set,
     * updateCanvas draws the floating layer even if the engine reports it cleared, and new downs
     * are skipped.
     */
    private boolean mIsMorphing = false;
    private SpenDirectView.AutoRecognitionListener mAutoReconitionListener = null;

    /* Underline */
    private boolean mIsAbleUnderline = false;
    private boolean mIsDrawUnderline = false;
    private Paint mUnderlinePaint = null;
    /**
     * Underline spacing, side margin and width in page pixels; updateCanvas multiplies them by
     * mRatio.
     */
    private float mUnderlineSpace = 0;
    private float mUnderlineMargin = 0;
    private float mUnderlineWidth = 0;

    /**
     * Monitor held by onTouchEvent, onHoverEvent and the two-argument setPageDoc, so a page swap
     * cannot interleave with event handling. The synchronized methods lock the object itself,
     * which is a different monitor.
     */
    private Object mLock = new Object();

    // Touch path used to ignore a long press after the finger has moved
    private Path mTouchPath;
    private PathMeasure mTouchMeasure;
    /**
     * mMinStrokeLength after construct has converted it to pixels.
     */
    private float mMinStrokeLength;
    /**
     * Records whether hover was last outside a smart-scale hover point. onHoverEvent uses it to
     * send the pointer wrapper an enter when hover moves back out.
     */
    private boolean mIsHoverPointer = false;
    /**
     * Button state of the previous hover event. A change swaps the pointer between the actions
     * mapped to tool types 6 and 2.
     */
    private int mPrevHoverButtonState = 0;

    /**
     * Creates the native engine before construct() runs so construct can check the handle.
     * construct raises an unchecked SpenError when the handle or the context is missing or when
     * native construction fails.
     */
    public SpenInDirectView(Context context, View view) {
        mContext = context;
        mView = view;
        nativeDirect = Native_init();
        construct();
    }

    /**
     * Builds the Java-side helpers once the native engine exists. Several listeners created here
     * capture fields such as mPageDoc, mFloatingLayer and mBitmapWidth, and those fields are read
     * only when the listeners fire, so they see the values current at that time.
     */
    private void construct() {
        Log.e(TAG, "nativeDirect = " + nativeDirect);

        // A zero handle or a missing context stops construction before any native call or context
        // lookup uses them.
        if (nativeDirect == 0) {
            SpenError.ThrowUncheckedException(8, " : nativeDirect must not be null");
            return;
        }
        if (mContext == null) {
            SpenError.ThrowUncheckedException(8, " : context must not be null");
            return;
        }

        // Resources of the Spen package are needed only for the remover toast string. A missing
        // package prints the stack trace and leaves mSdkResources null.
        try {
            mSdkResources = mContext.getPackageManager().getResourcesForApplication(Spen.getSpenPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mPenInfo = new SpenSettingPenInfo();

        RectF size = new RectF();
        // Native_construct receives this object and a RectF that is not read afterwards. On
        // failure the native error code is raised as an unchecked exception.
        if (!Native_construct(nativeDirect, mContext, this, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }

        mBlackPaint = new Paint();
        mBlackPaint.setStyle(Paint.Style.FILL);
        // Default blank color painted around the page; setBlankColor replaces it.
        mBlackPaint.setColor(0xff0d3a4f);

        mDebugPaint = new Paint();
        mDebugPaint.setStyle(Paint.Style.STROKE);
        mDebugPaint.setColor(0xffffffff);

        // FILTER_BITMAP_FLAG gives bilinear filtering when the quarter-size thumbnail is stretched
        // to the screen.
        mAntiAliasPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mAntiAliasPaint.setAntiAlias(true);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(0xff000000);

        // GestureDetector built without a Handler uses the current thread's looper for its
        // long-press and double-tap timeouts, so construction must happen on a looper thread.
        mGestureDetector = new GestureDetector(mContext, new OnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The engine receives the full display size here; the view size arrives separately through
        // onLayout.
        Native_setResolution(nativeDirect, metrics.widthPixels, metrics.heightPixels);

        if (mDisplayInfo == null) {
            mDisplayInfo = new DisplayInfo();
        }
        // Converts the dp threshold to pixels: at density 2.75 the limit is 41.25 px.
        mMinStrokeLength = metrics.density * MIN_STROKE_LENGTH;
        mDisplayInfo.width = metrics.widthPixels;
        mDisplayInfo.height = metrics.heightPixels;
        mDisplayInfo.density = metrics.density;
        mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(mContext, metrics.densityDpi);
        mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());

        // The page effect manager shares mBlackPaint, so later blank-color changes reach
        // transitions without another call.
        mPageEffectManager = new SpenPageEffectManager(new OnPageEffectListener());
        mPageEffectManager.setPaint(mBlackPaint);

        mToolTip = new SpenToolTip(mContext);
        mHoverPointer = new SpenHoverPointerIconWrapper(mContext, mView);
        // Remembered so onUpdateCanvas can tell whether it is running on the constructing thread.
        mThreadId = Thread.currentThread().getId();
        mSpenHapticSound = new SpenHapticSound(mContext);

        // An empty Toast, so onShowRemoverMessage can cancel the previous toast before the first
        // real message.
        mRemoverToastMessage = new Toast(mContext);
        mScroll = new SpenScrollBar(mContext);

        mThisStrokeFrameListener = new SpenStrokeFrameListener() {

            // A completed take appends its container, still marked TAKE, to the page. Each
            // completed container is then made visible and marked RETAKE, so a later cancel of a
            // retake restores it. Child 0 is the container that holds the original strokes (see
            // takeStrokeFrame), and the type decides which child stays visible.
            @Override
            public void onCompleted(int type, SpenObjectContainer container) {
                mStrokeFrame = null;
                if (container.getExtraDataInt(STROKE_FRAME_KEY) == STROKE_FRAME_TAKE) {
                    mPageDoc.appendObject(container);
                }
                container.setVisibility(true);
                container.setExtraDataInt(STROKE_FRAME_KEY, STROKE_FRAME_RETAKE);

                // Type 0 shows child 0 and hides child 1, and type 1 does the reverse. Any other
                // type changes no visibility and leaves mStrokeFrameType as it was.
                if (type == 0) {
                    container.getObject(0).setVisibility(true);
                    container.getObject(1).setVisibility(false);
                    mStrokeFrameType = type;
                } else if (type == 1) {
                    container.getObject(1).setVisibility(true);
                    container.getObject(0).setVisibility(false);
                    mStrokeFrameType = type;
                }
                update();
                if (mUpdateStrokeFrameListener != null) {
                    mUpdateStrokeFrameListener.onCompleted(type, container);
                }
            }

            @Override
            public void onCanceled(int type, SpenObjectContainer container) {
                mStrokeFrame = null;
                // Only when bit 0 of the type is clear is a non-null container made visible again;
                // with bit 0 set it is left as it is. The caller's listener hears about the cancel
                // either way.
                if ((type & 1) == 0x00) {
                    if (null != container) {
                        container.setVisibility(true);
                        update();
                    }
                }
                if (mUpdateStrokeFrameListener != null) {
                    mUpdateStrokeFrameListener.onCanceled(type, container);
                }
            }
        };
        mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());

        mAutoRecognizerListenr = new SpenAutoRecognizer.Listener() {
            // Before the morph starts, pending drawing is committed, the native temporary stroke
            // is dropped and a page-size floating layer is created if none exists. updateCanvas
            // draws that layer unconditionally while mIsMorphing is set, so the layer must exist
            // first.
            @Override
            public void onStartAnimation() {
                update();
                Native_stopTemporaryStroke(nativeDirect);
                if (mFloatingLayer == null) {
                    mFloatingLayer = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                }
                Native_setFloatingBitmap(nativeDirect, mFloatingLayer);
                mIsMorphing = true;
            }

            @Override
            public void onUpdate(ArrayList<SpenObjectBase> objList) {
                // Each animation step draws the current intermediate objects at full alpha (255)
                // and removes nothing.
                Native_drawTemporaryObject(nativeDirect, objList, new ArrayList<SpenObjectBase>(), 255);
            }

            @Override
            public void onFinish() {
                // Redraws the page with the final objects and drops the temporary stroke before
                // clearing the morph flag, so the next updateCanvas no longer forces the floating
                // layer.
                update();
                Native_stopTemporaryStroke(nativeDirect);
                mIsMorphing = false;
            }

            @Override
            public boolean onRecognized(int type) {
                // When an app listener is set, the recognized type goes to it and false is
                // reported; without one, true is reported.
                boolean result = true;
                if (mAutoReconitionListener != null) {
                    mAutoReconitionListener.onRecognized(type);
                    result = false;
                }
                return result;
            }
        };

        // Path and measurer that onTouchLongPressSkip and onLongPress use to ignore a long press
        // after the finger has moved.
        mTouchPath = new Path();
        mTouchMeasure = new PathMeasure();
    }

    /**
     * Releases everything in dependency order. The detach receiver goes first while mContext is
     * still set, and the control goes while the native handle is still non-zero, because
     * closeControl returns early once it is 0. Then come the engine, the bitmaps, the helpers and
     * the listeners. A second call finds the released members null or zero and skips their release
     * steps.
     */
    @Override
    public void close() {
        if (mContext != null && mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }
        closeControl();
        if (nativeDirect != 0) {
            Native_finalize(nativeDirect);
            nativeDirect = 0;
        }

        if (mFloatingLayer != null && !mFloatingLayer.isRecycled()) {
            mFloatingLayer.recycle();
            mFloatingLayer = null;
        }

        if (mFrameBuffer != null && !mFrameBuffer.isRecycled()) {
            mFrameBuffer.recycle();
            mFrameBuffer = null;
        }

        if (mThumbBuffer != null && !mThumbBuffer.isRecycled()) {
            mThumbBuffer.recycle();
            mThumbBuffer = null;
        }

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }

        if (mRemoverToastMessage != null) {
            mRemoverToastMessage.cancel();
            mRemoverToastMessage = null;
        }

        if (mScroll != null) {
            // The scroll bar was added to the host's parent in onAttachedToWindow, so it is
            // removed from there before it is closed.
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
        if (mPageEffectManager != null) {
            mPageEffectManager.close();
            mPageEffectManager = null;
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
        mTextChangeListener = null;
        mTextScrollListener = null;
        mShapeChangeListener = null;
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
    }

    /**
     * Reallocates the frame buffer and the quarter-size thumbnail and registers both with the
     * engine, but only when the new page differs from the current one in a way that needs it;
     * otherwise the existing buffers are kept. A page with zero width or height raises an
     * unchecked SpenError. It returns without work for a null or invalid page or a closed engine.
     */
    private void createBitmap(SpenPageDoc pageDoc) {
        if (nativeDirect == 0) {
            return;
        }

        if (pageDoc != null && pageDoc.isValid()) {

            // Keeps the previous size so it can be compared after the fields are overwritten with
            // the new page's size.
            int oWidth = mBitmapWidth;
            int oHeight = mBitmapHeight;

            mBitmapWidth = pageDoc.getWidth();
            mBitmapHeight = pageDoc.getHeight();

            if (mBitmapWidth == 0) {
                SpenError
                        .ThrowUncheckedException(6, "The width of pageDoc is 0");
                return;
            }
            if (mBitmapHeight == 0) {
                SpenError.ThrowUncheckedException(6,
                        "The height of pageDoc is 0");
                return;
            }

            // Reallocation happens when the size differs, the page reports a layer change, there
            // is no current page, or the layer counts differ. mPageDoc still holds the old page
            // here, because setPageDoc calls this before replacing it.
            if ((oWidth != mBitmapWidth || oHeight != mBitmapHeight || pageDoc.isLayerChanged())
                    || (mPageDoc == null || mPageDoc.getLayerCount() != pageDoc.getLayerCount())) {
                Log.e(TAG, "createBitmap Width=" + mBitmapWidth + " Height=" + mBitmapHeight);
                try {
                    if (mFrameBuffer != null) {
                        mFrameBuffer.recycle();
                    }
                    // At 4 bytes per pixel a 1440 x 2560 page costs 14,745,600 bytes. The old
                    // buffer is recycled first, so the old and new buffers are not alive together.
                    mFrameBuffer = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                    Native_setBitmap(nativeDirect, mFrameBuffer);
                    if (mThumbBuffer != null) {
                        mThumbBuffer.recycle();
                    }
                    // Integer division: a 1001 x 1001 page gets a 250 x 250 thumbnail, and
                    // updateCanvas divides its source coordinates by 4 to match.
                    mThumbBuffer = Bitmap.createBitmap(mBitmapWidth / 4, mBitmapHeight / 4,
                            Bitmap.Config.ARGB_8888);
                    Native_setThumbBitmap(nativeDirect, mThumbBuffer);
                } catch (Exception e) {
                    SpenError.ThrowUncheckedException(2,
                            "Failed to create bitmap of frame buffer");
                }
                // The page size changed, so the pan limits and the centered page rectangle are
                // recomputed.
                deltaZoomSizeChanged();
            }
        }
    }

    /**
     * Composes one frame in this order: blank margins, optional ruled underlines, the page bitmap
     * cropped by pan and zoom into the centered page rectangle, the floating layer, and the eraser
     * cursors. It is synchronized on this object so a page swap or layout change cannot
     * interleave. Without a canvas, or when a buffer is missing or recycled, it draws nothing.
     */
    private synchronized void updateCanvas(Canvas canvas, boolean screenFramebuffer) {

        if (canvas == null) {
            return;
        }
        if (mFrameBuffer == null || mFrameBuffer.isRecycled()
                || mThumbBuffer == null || mThumbBuffer.isRecycled()) {
            return;
        }
        long starttime = SystemClock.uptimeMillis();
        if (mPageDoc != null) {

            float width = mPageDoc.getWidth();

            // Because the page is centered, a positive start X means there is a band on both
            // sides, and both bands are painted.
            if (mScreenStartX > 0) {
                canvas.drawRect(0, 0, mScreenStartX, mScreenHeight, mBlackPaint);
                canvas.drawRect(mScreenStartX + mRtoBmpItstScrWidth, 0, mScreenWidth, mScreenHeight,
                        mBlackPaint);
            }
            if (mScreenStartY > 0) {
                canvas.drawRect(0, 0, mScreenWidth, mScreenStartY, mBlackPaint);
            }
            // The bottom band is tested separately from the top so an odd remainder is covered: in
            // a 1001-high view with a 1000-high page rectangle, start Y is 0, but a 1 px band is
            // still painted at the bottom.
            if (mScreenStartY + mRtoBmpItstScrHeight < mScreenHeight) {
                canvas.drawRect(0, mScreenStartY + mRtoBmpItstScrHeight, mScreenWidth, mScreenHeight,
                        mBlackPaint);
            }

            Rect srcRect = new Rect();
            Rect dstRect = new Rect();
            // Source rectangle in page pixels for the visible page area, derived from pan and
            // zoom; the destination is the page rectangle on screen.
            SpenEngineUtil.absoluteCoordinate(srcRect, 0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight,
                    mDeltaX, mDeltaY, mRatio);
            dstRect.set(0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
            dstRect.offset(mScreenStartX, mScreenStartY);
            {
                // Underlines are painted before the page bitmap, so they show only through
                // transparent page pixels. startX is 0 when the left margin is scrolled out of
                // view and is otherwise the margin's screen position; stopX does the same at the
                // right page edge.
                if (mIsAbleUnderline && mIsDrawUnderline && mUnderlinePaint != null) {
                    mUnderlinePaint.setStrokeWidth(mUnderlineWidth * mRatio);
                    int startX = srcRect.left > (int) mUnderlineMargin ? 0 : (int) ((mUnderlineMargin - srcRect.left) * mRatio);
                    int stopX = width - mUnderlineMargin > srcRect.right ? mScreenWidth : mScreenWidth
                            - (int) ((srcRect.right - width + mUnderlineMargin) * mRatio);

                    // Offset of the first rule below the top of the visible area. With spacing 50
                    // and a source top of 120 it is (2 * 50) + 50 - 120 = 30 page pixels, drawn at
                    // 60 screen pixels at ratio 2 and then every 100.
                    float firstLineY = ((int) (srcRect.top / mUnderlineSpace) * mUnderlineSpace) + mUnderlineSpace
                            - srcRect.top;
                    float lineOffset = mUnderlineSpace * mRatio;
                    for (float line = (firstLineY * mRatio); line < mRtoBmpItstScrHeight; line += lineOffset) {
                        canvas.drawLine(startX, line, stopX, line, mUnderlinePaint);
                    }
                }
            }
            // The thumbnail is drawn with mAntiAliasPaint, the frame buffer without a paint
            if (screenFramebuffer || mShowThumbnail) {
                // Thumbnail source in quarter-scale pixels, rounded outward. At ratio 2, pan x 100
                // and a 1080-wide page rectangle, left = floor(100 / 4) = 25 and right = ceil((540
                // + 100) / 4) = 160.
                srcRect.left = (int) Math.floor((0 / mRatio + mDeltaX) / 4);
                srcRect.right = (int) Math.ceil((mRtoBmpItstScrWidth / mRatio + mDeltaX) / 4);
                srcRect.top = (int) Math.floor((0 / mRatio + mDeltaY) / 4);
                srcRect.bottom = (int) Math.ceil((mRtoBmpItstScrHeight / mRatio + mDeltaY) / 4);

                // Read and write back one pixel before drawing the bitmap
                mThumbBuffer.setPixel(0, 0, mThumbBuffer.getPixel(0, 0));
                canvas.drawBitmap(mThumbBuffer, srcRect, dstRect, mAntiAliasPaint);
                Log.i(TAG, "Performance updateCanvas thumb " + (SystemClock.uptimeMillis() - starttime)
                        + " ms");
            } else {
                Log.i(TAG, "Performance updateCanvas srcRect=" + srcRect.toShortString() + ", dstRect="
                        + dstRect.toShortString());
                // Read and write back one pixel before drawing the bitmap
                mFrameBuffer.setPixel(0, 0, mFrameBuffer.getPixel(0, 0));
                canvas.drawBitmap(mFrameBuffer, srcRect, dstRect, null);
            }

            // The floating layer uses the same source and destination as the page, so overlay
            // strokes line up with the page content underneath.
            if (mFloatingLayer != null && !Native_isClearedFloatingLayer(nativeDirect) || mIsMorphing) {
                Log.i(TAG, "Performance floating srcRect=" + srcRect.toShortString() + ", dstRect="
                        + dstRect.toShortString());

                // Read and write back one pixel before drawing the bitmap
                mFloatingLayer.setPixel(0, 0, mFloatingLayer.getPixel(0, 0));
                canvas.drawBitmap(mFloatingLayer, srcRect, dstRect, null);
            }
            // The cursor circles are drawn last, so they stay above the page and the floating
            // layer.
            if (mIsEraserDrawing && mCircleRadius > 0) {
                canvas.drawCircle(mCirclePoint.x, mCirclePoint.y, mCircleRadius, mCirclePaint);
            }

            if (mIsEraserDrawing && mRemoverRadius > 0) {
                canvas.drawCircle(mCirclePoint.x, mCirclePoint.y, mRemoverRadius, mCirclePaint);
            }

        } else {
            // Without a page the whole canvas shows the blank color.
            canvas.drawColor(mBlackPaint.getColor());
        }
        Log.i(TAG, "Performance updateCanvas end " + (SystemClock.uptimeMillis() - starttime) + " ms");
    }

    /**
     * Records which buffer the next draw should use and requests a redraw. View.invalidate must
     * run on the UI thread, so calls from other threads than the constructing one use
     * postInvalidate.
     */
    private void onUpdateCanvas(RectF arg0, boolean screenFramebuffer) {
        mIsScreenFramebuffer = screenFramebuffer;

        if (mThreadId == Thread.currentThread().getId()) {
            mView.invalidate();
        } else {
            mView.postInvalidate();
        }
    }

    /**
     * Derives the pan limits and the centered page rectangle from page size, view size and zoom. A
     * 1000 x 2000 page in a 1080 x 1920 view at ratio 0.5 becomes a 500 x 1000 rectangle at (290,
     * 460), and both pan limits become 0. At ratio 1.08 the rectangle fills the view and the
     * vertical limit is 222.2.
     */
    private void getVariableForOnUpdateCanvas() {
        mMaxDeltaX = mBitmapWidth - mScreenWidth / mRatio;
        if (mMaxDeltaX < 0) {
            mMaxDeltaX = 0;
        }

        // A pan beyond the new limit, for example after zooming in, is pulled back to the limit;
        // negative pans are not raised here.
        if (mDeltaX > mMaxDeltaX) {
            mDeltaX = mMaxDeltaX;
        }

        mMaxDeltaY = mBitmapHeight - mScreenHeight / mRatio;
        if (mMaxDeltaY < 0) {
            mMaxDeltaY = 0;
        }

        if (mDeltaY > mMaxDeltaY) {
            mDeltaY = mMaxDeltaY;
        }

        mRatioBitmapWidth = (int) (mBitmapWidth * mRatio);
        mRatioBitmapHeight = (int) (mBitmapHeight * mRatio);

        mRtoBmpItstScrWidth = mRatioBitmapWidth >= mScreenWidth ? mScreenWidth : mRatioBitmapWidth;
        mRtoBmpItstScrHeight = mRatioBitmapHeight >= mScreenHeight ? mScreenHeight : mRatioBitmapHeight;

        // Centers the page rectangle; the half is truncated, so a 581 px difference puts it at 290
        // and leaves 291 px on the other side.
        mScreenStartX = (int) ((mScreenWidth - mRtoBmpItstScrWidth) / 2f);
        mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2f);
    }

    /**
     * Recomputes the derived geometry and pushes it to the smart-scale detector, the scroll bar
     * and the haptic helper. It must run after any change to pan, zoom or page size, or touches
     * and scroll bars use stale rectangles.
     */
    private void deltaZoomSizeChanged() {
        getVariableForOnUpdateCanvas();
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
            mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
        }
        if (mScroll != null) {
            // Skip the scroll bar update while zooming
            if (mSmartScaleGestureDetector != null &&
                    mSmartScaleGestureDetector.getState() != SpenSmartScaleGestureDetector.State.ZOOMED_STATE &&
                    mSmartScaleGestureDetector.getState() != SpenSmartScaleGestureDetector.State.ZOOMIN_STATE &&
                    mSmartScaleGestureDetector.getState() != SpenSmartScaleGestureDetector.State.ZOOMOUT_STATE) {
                // The zoom animation's onCompleted calls deltaZoomSizeChanged again, and that call
                // gives the scroll bar the final values.
                mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatioBitmapWidth,
                        mRatioBitmapHeight);
                mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
            }
        }
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX,
                    mScreenStartY);
        }

        Log.d(TAG, "onZoom. dx : " + mDeltaX + ", dy : " + mDeltaY + ", r : " + mRatio + ", MaxDx : "
                + mMaxDeltaX + ", MaxDy : " + mMaxDeltaY);
    }

    /**
     * Stores the new pan and zoom, derives geometry (which may clamp mDeltaX and mDeltaY) and
     * notifies the app listener with the unclamped arguments. An open control then refits to the
     * new scale.
     */
    private void onZoom(float deltaX, float deltaY, float ratio) {
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mRatio = ratio;
        deltaZoomSizeChanged();
        if (mZoomListener != null) {
            mZoomListener.onZoom(deltaX, deltaY, ratio);
        }
        if (null != mControl) {
            // Text boxes and shapes refit their internal layout before the generic control onZoom
            // runs.
            if (mControl instanceof SpenControlTextBox) {
                ((SpenControlTextBox) mControl).fitInternal(false);
            } else if (mControl instanceof SpenControlShape) {
                ((SpenControlShape) mControl).fitInternal(false);
            }
            mControl.onZoom();
        }
    }

    /**
     * Reports a picked color. When a text control is open and has a non-transparent pixel at that
     * point, the control's pixel is blended over the picked color and the result is made opaque.
     * At pixel alpha 128 (0.502) with red 200 over a color red of 100, the result is 200 * 0.502 +
     * 100 * 0.498 = 150.
     */
    private void onColorPickerChanged(int x, int y, int color) {
        Log.d(TAG, "onColorPickerChanged color" + color);
        if (mColorPickerListener != null && mControl != null && mControl instanceof SpenTextBoxInterface) {
            // x and y are relative to the page rectangle; adding the rectangle's origin gives the
            // view coordinates the control samples.
            int pixel = mControl.getPixel(mScreenStartX + x, mScreenStartY + y);
            if (pixel != 0) {
                float alpha = Color.alpha(pixel) / 255.0f;
                float invAlpha = 1.0f - alpha;
                color = Color.argb(
                        0xFF,
                        (int) (Color.red(pixel) * alpha + Color.red(color) * invAlpha),
                        (int) (Color.green(pixel) * alpha + Color.green(color) * invAlpha),
                        (int) (Color.blue(pixel) * alpha + Color.blue(color) * invAlpha));
            }
        }

        if (mColorPickerListener != null) {
            mColorPickerListener.onChanged(color, x, y);
        }
    }

    /**
     * Adds the scroll bar to the host's parent once, as a sibling drawn above the host, and
     * remembers that parent so setControl can add control overlays to it.
     */
    @Override
    public void onAttachedToWindow() {
        ViewParent parentView = mView.getParent();
        if (parentView != null) {
            if (mScroll != null && mScroll.getParent() == null) {
                ((ViewGroup) parentView).addView(mScroll);
            }
        }
        mParentLayout = (ViewGroup) parentView;
    }

    @Override
    public void onDetachedFromWindow() {
        mParentLayout = null;
    }

    /**
     * The pen sound solution is registered only while the window has focus and is released when
     * focus goes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d(TAG, "onWindowFocusChanged() - Start");
        if (hasWindowFocus == true) {
            Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : true");
            if (null != mSpenHapticSound) {
                mSpenHapticSound.registerPensoundSolution();
            }
        } else {
            Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : false");
            if (null != mSpenHapticSound) {
                mSpenHapticSound.unregisterPensoundSolution();
            }
        }
        Log.d(TAG, "onWindowFocusChanged() - End");
    }

    /**
     * While a page transition runs, the effect manager draws the whole frame; otherwise the normal
     * composite is drawn.
     */
    @Override
    public void doDraw(Canvas canvas) {
        if (nativeDirect == 0) {
            return;
        }

        if (mPageEffectManager != null && mPageEffectManager.isWorking()) {
            mPageEffectManager.drawAnimation(canvas);
        } else {
            Trace.beginSection("updateCanvas");
            updateCanvas(canvas, mIsScreenFramebuffer);
            Trace.endSection();
        }
    }

    /**
     * Stores a new non-empty view size and passes it to the scroll bar, the page effect manager
     * and the engine. Unchanged or empty layouts are ignored. The derived page rectangle is
     * recomputed only the next time deltaZoomSizeChanged runs.
     */
    @Override
    public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (width == 0 || height == 0) {
            return;
        }

        if (width == mScreenWidth && height == mScreenHeight) {
            return;
        }
        Log.d(TAG, "onLayout(" + changed + ", " + left + ", " + top + ", " + right + ", " + bottom + ")");

        mScreenWidth = width;
        mScreenHeight = height;
        if (mScroll != null) {
            mScroll.setScreenSize(width, height);
        }
        if (mPageEffectManager != null) {
            mPageEffectManager.setScreenResolution(width, height);
        }

        Native_setScreenSize(nativeDirect, width, height);
    }

    /**
     * Runs one event under mLock. During a zoom animation only the gesture detector sees it.
     * Otherwise the event passes through the long-press path, an open control, the
     * far-off-coordinate check, the cursor, the pre-touch listener, haptics, the detectors and
     * shape recognition, the engine, auto recognition and the touch listener. Every path returns
     * true, so the host keeps receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        synchronized (mLock) {
            if (motionEvent == null || nativeDirect == 0) {
                return true;
            }
            if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
                // The detector works in page-rectangle coordinates; the event is not shifted back
                // on this path.
                motionEvent.offsetLocation(-mScreenStartX, -mScreenStartY);
                if (mGestureDetector != null) {
                    mGestureDetector.onTouchEvent(motionEvent);
                }
                return true;
            }

            // The path is recorded for every event, including ones skipped later, so the
            // long-press length covers the whole gesture.
            onTouchLongPressSkip(motionEvent);
            // Below API 23 the stylus button is reported as BUTTON_SECONDARY.
            int buttonA = MotionEvent.BUTTON_STYLUS_PRIMARY;
            if (Build.VERSION.SDK_INT < 23) {
                buttonA = MotionEvent.BUTTON_SECONDARY;
            }

            int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
            // A down decides for the whole gesture: it is skipped while a page effect, a morph
            // handler or an auto-recognition morph is running.
            if (action == MotionEvent.ACTION_DOWN) {
                long diffTime = SystemClock.uptimeMillis() - motionEvent.getDownTime();
                if (diffTime > mTouchProcessingTime + 600) {
                    mIsSkipTouch = true;
                } else {
                    mIsSkipTouch = false;
                }
                if ((mPageEffectManager != null && mPageEffectManager.isWorking())
                        || (mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning() || mIsMorphing)) {
                    mIsSkipTouch = true;
                    Log.d(TAG, "onTouchEvent skip touch");
                } else {
                    mIsSkipTouch = false;
                }
                if (mIsSkipTouch) {
                    Log.v(TAG, "skiptouch action = " + action + " eventTime = " + motionEvent.getEventTime()
                            + " downTime = " + motionEvent.getDownTime() + " systemTime = " + SystemClock.uptimeMillis()
                            + " diffTime = " + diffTime + " mTouchProcessingTime = " + mTouchProcessingTime);
                }
                mTouchProcessingTime = 0;
            } else if (motionEvent.getButtonState() == buttonA) { // Ignore Button S Pen Event
                mIsSkipTouch = true;
            }

            // Action assigned to the first pointer's tool type. Cursor, recognition and haptics
            // below depend on it.
            int toolTypeAction = Native_getToolTypeAction(nativeDirect,
                    motionEvent.getToolType(0));


            // An open control takes the event and stops the pipeline here.
            if (onTouchControl(motionEvent, toolTypeAction)) {
                return true;
            }

            // Cancel the stroke if x or y is far outside the screen
            if (motionEvent.getX() < -mScreenWidth || motionEvent.getX() > (mScreenWidth << 2)) {
                // The bounds are one view width left of 0 and four widths right: for a 1080-wide
                // view, x below -1080 or above 4320 turns the event into a cancel.
                Log.e(TAG, "onTouchEvent " + motionEvent.getX() + "," + motionEvent.getY());
                motionEvent.setAction(MotionEvent.ACTION_CANCEL);
            } else if (motionEvent.getY() < -mScreenHeight || motionEvent.getY() > (mScreenHeight << 2)) {
                Log.e(TAG, "onTouchEvent " + motionEvent.getX() + "," + motionEvent.getY());
                motionEvent.setAction(MotionEvent.ACTION_CANCEL);
            }

            if (!mIsSkipTouch) {
                // Cursor state is updated before any listener can consume the event.
                onTouchCursor(motionEvent, toolTypeAction);
                long startTime = SystemClock.uptimeMillis();
                // A pre-touch listener that returns true consumes the event before haptics, the
                // detectors and the engine.
                if (mPreTouchListener != null) {
                    if (mPreTouchListener.onTouch(mView, motionEvent)) {
                        return true;
                    }
                }
                Log.v(TAG, "Performance mPreTouchListener.onTouch end " + (SystemClock.uptimeMillis() - startTime) + " ms");

                if (mSpenHapticSound != null && mSpenHapticSound.onTouchHaptic(motionEvent, toolTypeAction)) {
                    return true;
                }
                // The detectors, the scroll bar and recognition expect page-rectangle coordinates,
                // while the engine takes view coordinates, so the offset is applied here and
                // undone before Native_onTouch.
                motionEvent.offsetLocation(-mScreenStartX, -mScreenStartY);
                mSmartScaleGestureDetector.onTouchEvent(motionEvent);
                mScroll.onTouch(motionEvent);
                mGestureDetector.onTouchEvent(motionEvent);
                onTouchRecognition(motionEvent, toolTypeAction);
                motionEvent.offsetLocation(mScreenStartX, mScreenStartY);

                if (!Native_onTouch(nativeDirect, motionEvent, motionEvent.getToolType(0))) {
                    // Fall back to a SpenPenEvent when the native side cannot read the MotionEvent
                    Log.e(TAG, "Cannot access private variable in MotionEvent.");
                    SpenPenEvent event = new SpenPenEvent(motionEvent);
                    Native_transmitMotionEvent(nativeDirect, event);
                }
                motionEvent.offsetLocation(-mScreenStartX, -mScreenStartY);
                // Auto recognition also uses page-rectangle coordinates.
                onTouchAutoRecognition(motionEvent, toolTypeAction);
                motionEvent.offsetLocation(mScreenStartX, mScreenStartY);
                Log.v(TAG, "Performance Native_onTouch end " + (SystemClock.uptimeMillis() - startTime) + " ms");
                // A consuming touch listener ends processing before mTouchProcessingTime is
                // updated, so the previous measurement stays in effect.
                if (mTouchListener != null) {
                    if (mTouchListener.onTouch(mView, motionEvent)) {
                        Log.v(TAG, "Performance mTouchListener.onTouch end "
                                + (SystemClock.uptimeMillis() - startTime) + " ms" + " action = " + action);
                        return true;
                    }
                }
                mTouchProcessingTime = SystemClock.uptimeMillis() - startTime;
                Log.v(TAG, "Performance mTouchListener.onTouch end " + (SystemClock.uptimeMillis() - startTime)
                        + " ms" + " action = " + action);
            }
            // A cancel, including one synthesized above for far-off coordinates, ends the gesture
            // for every later event.
            if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                mIsSkipTouch = true;
            }

            return true;
        }
    }

    /**
     * Starts a new path on down and extends it with every other event; the return value is not
     * used.
     */
    private boolean onTouchLongPressSkip(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouchPath.reset();
            mTouchPath.moveTo(event.getX(), event.getY());
        } else {
            mTouchPath.lineTo(event.getX(), event.getY());
        }
        return false;
    }

    /**
     * Ends a stroke or erase in progress in the engine, passing arg0 through as the commit flag,
     * and marks the gesture as skipped. A call with nothing in progress does nothing.
     */
    @Override
    public void stopTouch(boolean arg0) {
        if (mIsSkipTouch == false || mIsEraserDrawing == true) {
            mIsSkipTouch = true;
            mIsEraserDrawing = false;
            Native_stopTouch(nativeDirect, arg0);
        }
    }

    @Override
    public void setAutoRecognition(boolean enable) {
        mbAutoRecogniztion = enable;
    }

    @Override
    public void doAutoRecognition() {
        if (mAutoRecognizer != null)
            mAutoRecognizer.doRecognition();
    }

    @Override
    public void setAutoReconitionListener(SpenDirectView.AutoRecognitionListener listener) {
        mAutoReconitionListener = listener;
    }

    /**
     * Lets an open, touch-enabled control with a style other than 3 take the event. If setControl
     * ran during this gesture, events keep going to the control. Otherwise the gesture reaches
     * only the gesture detector, and its up closes the control. Returns true whenever a control
     * takes the event.
     */
    private boolean onTouchControl(MotionEvent event, int toolTypeAction) {
        int action = event.getActionMasked();
        mIsTouchPre = false;
        if (toolTypeAction == 7) {
            mIsTouchPre = true;
        }
        // Any new down, touch or pen, clears the link to the gesture that created the control.
        if (action == MotionEvent.ACTION_DOWN
                || action == SpenEngineUtil.ACTION_PEN_DOWN) {
            mIsControlSelect = false;
        }

        if (mControl != null && mControl.isTouchEnabled() && (mControl.getStyle() != 3)) {
            if (mIsControlSelect) {
                if (action == MotionEvent.ACTION_UP) {
                    mIsControlSelect = false;
                }
                mControl.onTouchEvent(event);
                event.setAction(MotionEvent.ACTION_MOVE);
            } else if (action == MotionEvent.ACTION_UP
                    || action == SpenEngineUtil.ACTION_PEN_UP) {
                // An up on this view while a control from an earlier gesture is open closes that
                // control.
                closeControl();
                mIsTouchPre = false;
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
     * Maintains the circle cursor that updateCanvas draws. It applies to tool actions 3 and 4, and
     * to the SpenEngineUtil pen action codes when tool type 6 maps to action 3 or 4. Up, cancel or
     * a second pointer hides the cursor. It returns false in every path.
     */
    private boolean onTouchCursor(MotionEvent event, int toolTypeAction) {
        int action = event.getActionMasked();
        int removerType = Native_getRemoverType(nativeDirect);

        // With tooltips on, a stylus or mouse down with action 2 or 8 clears the hover pointer
        // drawable.
        if (action == MotionEvent.ACTION_DOWN && mIsToolTip
                && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)
                && (toolTypeAction == 2 || toolTypeAction == 8)) {
            mHoverPointer.setPointerDrawable(null);
        }

        int toolTypeEraser = getToolTypeAction(6);
        boolean isActionEraser = (action == SpenEngineUtil.ACTION_PEN_DOWN || action == SpenEngineUtil.ACTION_PEN_MOVE
                || action == SpenEngineUtil.ACTION_PEN_UP || action == SpenEngineUtil.ACTION_PEN_CANCEL)
                && (toolTypeEraser == 3 || toolTypeEraser == 4);
        if (toolTypeAction != 3 && toolTypeAction != 4 && !isActionEraser) {
            return false;
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_DOWN
                || action == SpenEngineUtil.ACTION_PEN_UP
                || action == SpenEngineUtil.ACTION_PEN_CANCEL) {
            mIsEraserDrawing = false;
            mCircleRadius = -100;
            mRemoverRadius = -100;
            mCirclePoint.x = -100;
            mCirclePoint.y = -100;
            return false;
        } else if (action == SpenEngineUtil.ACTION_PEN_DOWN
                || action == SpenEngineUtil.ACTION_PEN_MOVE) {
            if (!isActionEraser) {
                return false;
            }
        }

        if (action == MotionEvent.ACTION_DOWN) {
            mIsEraserDrawing = true;
        }
        // The eraser radius is half the engine's eraser size at the current zoom. The remover
        // radius is 20 or 40 page units by remover type 0 or 1, halved and scaled, so type 1 at
        // zoom 2 gives 40 px.
        if (toolTypeAction == 3 || toolTypeEraser == 3) {
            mCircleRadius = Native_getEraserSize(nativeDirect) * mRatio / 2;
        } else if (toolTypeAction == 4 || toolTypeEraser == 4) {
            if (removerType == 0) {
                mRemoverRadius = 20 * mRatio / 2;
            } else if (removerType == 1) {
                mRemoverRadius = 40 * mRatio / 2;
            }
        }
        mCirclePoint.x = event.getX();
        mCirclePoint.y = event.getY();
        // The outline width scales with zoom: 2 px at 1x, 4 px at 2x.
        mCirclePaint.setStrokeWidth(2 * mRatio);
        return false;

    }

    /**
     * Applies only to action 8. A down cancels a pending recognition. An up schedules one
     * RECOGNITION_TOUCH_UP_INTERVAL_MS later, so quick follow-up strokes are included. Returns
     * false in every path.
     */
    private boolean onTouchRecognition(MotionEvent event, int toolTypeAction) {
        if (toolTypeAction != 8) {
            return false;
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && mShapeRecognitionTimer != null) {
            mShapeRecognitionTimer.cancel();
            mShapeRecognitionTimer = null;
        } else if (action == MotionEvent.ACTION_UP) {
            TimerTask task = new TimerTask() {
                // Runs on the Timer's background thread, so it hands the engine's temporary
                // strokes to the morphing handler as a message instead of touching views.
                @Override
                public void run() {
                    if (mMorphingAnimationHandler != null) {
                        mMorphingAnimationHandler.setZoomRatio(getZoomRatio());
                        mMorphingAnimationHandler.setPageDoc(mPageDoc);
                        ArrayList<SpenObjectStroke> tempStrokeList = new ArrayList<SpenObjectStroke>();
                        Native_getTemporaryStroke(nativeDirect, tempStrokeList);
                        Message msg = new Message();
                        msg.obj = tempStrokeList;
                        mMorphingAnimationHandler.sendMessage(msg);
                    }
                }
            };
            // The timer is reused, so each up adds another task to the same thread.
            if (mShapeRecognitionTimer == null) {
                mShapeRecognitionTimer = new Timer();
            }
            Log.d(TAG, "Recognition Start Timer!!");
            mShapeRecognitionTimer.schedule(task, RECOGNITION_TOUCH_UP_INTERVAL_MS);
        }
        return false;
    }

    /**
     * Forwards pen-action (2) touches to the auto recognizer only when it exists and auto
     * recognition is on, refreshing its zoom ratio first.
     */
    private boolean onTouchAutoRecognition(MotionEvent event, int toolTypeAction) {
        if (mAutoRecognizer != null && toolTypeAction == 2 && mbAutoRecogniztion) {
            mAutoRecognizer.setZoomRatio(getZoomRatio());
            mAutoRecognizer.onTouch(event, toolTypeAction);
        }
        return false;
    }

    /**
     * Handles hover under mLock. It drops the cached text measure, updates the tooltip pointer and
     * the control hover, applies the same lag-based skip as touch, feeds the smart-scale detector,
     * swaps the pointer on button changes, and drives the pointer wrapper from the hover-point
     * test. Returns true in every path.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        synchronized (mLock) {
            if (event == null || nativeDirect == 0) {
                return true;
            }

            // Each hover event disposes of the cached SpenTextMeasure, so the next use builds it
            // again from current text.
            MotionEvent recycle = MotionEvent.obtain(event);
            if (null != recycle) {
                if (null != mTextMeasure) {
                    try {
                        mTextMeasure.finalize();
                    } catch (Throwable t) {
                        Log.d(TAG, "text measure finalize fail");
                        t.printStackTrace();
                    }
                    mTextMeasure = null;
                }
                recycle.recycle();
            }

            // On hover enter, the control is told only if its first object is still on the page.
            if (mIsToolTip && mHoverPointer != null) {
                mHoverPointer.onHoverEvent(event);
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    if (mControl != null && mControl.getObjectList() != null &&
                            mPageDoc != null && mPageDoc.isObjectContained(mControl.getObjectList().get(0))) {
                        mControl.onCanvasHoverEnter();
                    }
                }
            }

            int action = event.getAction();

            // A hover enter that arrives late skips the hover sequence until the next enter. With
            // mTouchProcessingTime 20 ms, an event 150 ms old exceeds 20 + 100 and is skipped.
            if (action == MotionEvent.ACTION_HOVER_ENTER) {
                long diffTime = SystemClock.uptimeMillis() - event.getEventTime();
                if (diffTime > mTouchProcessingTime + 100) {
                    mIsSkipTouch = true;
                } else {
                    mIsSkipTouch = false;
                }
                if (mIsSkipTouch) {
                    Log.d(TAG, "skiptouch hover action = " + action + " eventTime = " + event.getEventTime()
                            + " downTime = " + event.getDownTime() + " systemTime = " + SystemClock.uptimeMillis()
                            + " diffTime = " + diffTime);
                }
            }
            if (mIsSkipTouch) {
                return true;
            }

            // Hover feeds the smart-scale detector only while no control is open.
            if (mControl == null && mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onHoverEvent(event);
            }

            int buttonA = MotionEvent.BUTTON_STYLUS_PRIMARY;
            if (Build.VERSION.SDK_INT < 23) {
                buttonA = MotionEvent.BUTTON_SECONDARY;
            }

            // A stylus-button change switches the pointer to the action of tool type 6 while the
            // button is held, and back to tool type 2 when it is released.
            int buttonState = event.getButtonState();
            if (buttonState != mPrevHoverButtonState) {
                if (buttonState == buttonA) {
                    setHoverPointer(getToolTypeAction(6));
                } else {
                    setHoverPointer(getToolTypeAction(2));
                }
            }
            mPrevHoverButtonState = buttonState;

            // About Hover Pointer
            if (mSmartScaleGestureDetector != null) {
                boolean isHoverPoint = mSmartScaleGestureDetector.isHoverPoint((int) event.getX(),
                        (int) event.getY());
                if (mIsToolTip && mHoverPointer != null) {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        mIsHoverPointer = false;
                        mHoverPointer.onHoverEvent(event);
                    } else if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER && !isHoverPoint) {
                        mIsHoverPointer = true;
                        mHoverPointer.onHoverEvent(event);
                    } else if (mIsHoverPointer && isHoverPoint) {
                        mIsHoverPointer = false;
                    } else if (!mIsHoverPointer && !isHoverPoint) {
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

    /**
     * With a control open, the settings go to the text control and the listener with code 2.
     * Otherwise the caller's object is stored and its negative size and style are replaced with
     * defaults, which writes into the caller's object, and the listener gets code 1.
     */
    @Override
    public void setTextSettingInfo(SpenSettingTextInfo info) {
        if (nativeDirect == 0 || info == null) {
            return;
        }
        Log.d(TAG, "setTextSettingInfo()\nfont size = " + info.size);
        if (null != mControl) {
            if (mControl instanceof SpenTextBoxInterface) {
                ((SpenTextBoxInterface) mControl).setTextSettingInfo(info);
            }
            if (mTextChangeListener != null) {
                mTextChangeListener.onChanged(info, 2);
            }
        } else {
            /* when we did not select TextBox */
            mTextSettingInfo = info;
            if (mIsToolTip) {
                // The pointer drawable is cleared only when none of tool types 1 to 4 maps to
                // action 5.
                if (getToolTypeAction(1) != 5
                        && getToolTypeAction(2) != 5
                        && getToolTypeAction(4) != 5
                        && getToolTypeAction(3) != 5) {
                    mHoverPointer.setPointerDrawable(null);
                }
            }

            // set Default size if there is no value;
            if (null != mTextSettingInfo) {
                if (mTextSettingInfo.size < 0) {
                    // Default size is a twentieth of the canvas width: a 1440-wide page gives 72.
                    // With no page set the width is 0, and so is the size.
                    mTextSettingInfo.size = (float) ((double) getCanvasWidth() / 200.0) * 10.0f;
                }
                if (mTextSettingInfo.style < 0) {
                    mTextSettingInfo.style = 0;
                }
            }

            if (mTextChangeListener != null) {
                Log.d(TAG, "setTextSettingInfo() - onChanged() - unselected");
                mTextChangeListener.onChanged(mTextSettingInfo, 1);
            }
        }
    }

    /**
     * Returns the open text control's settings, or a new object filled from the stored settings.
     */
    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        if (nativeDirect == 0) {
            return null;
        }
        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            return ((SpenTextBoxInterface) mControl).getTextSettingInfo();
        } else {
            SpenSettingTextInfo info = new SpenSettingTextInfo();
            // Without stored settings, the default size is scaled by canvas width / 200, so a
            // 1440-wide page gives 7.2 times the default.
            info.size *= (float) ((double) getCanvasWidth() / 200.0);
            if (null != mTextSettingInfo) {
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

    /**
     * Converts a size level to a size, writing it back into the caller's object, mirrors the
     * settings into mPenInfo and pushes them to the engine. Afterwards it updates the tooltip
     * pointer and haptics and notifies the listener.
     */
    @Override
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        if (nativeDirect == 0) {
            return;
        }

        if (info == null) { // Validity check
            return;
        }

        Log.i(TAG, "<<=== setPenSettingInfo =====");
        Log.i(TAG, "setPenSettingInfo name=" + info.name);
        Log.i(TAG, "setPenSettingInfo size=" + info.size);
        Log.i(TAG, "setPenSettingInfo sizeLevel=" + info.sizeLevel);
        Log.i(TAG, "setPenSettingInfo color=" + info.color);

        // A non-zero sizeLevel overrides the given size.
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

        // These two pens draw into the floating layer, which is sized from the page. A page must
        // therefore be set first, because Bitmap.createBitmap rejects a size of 0.
        if (info.name.compareTo("com.samsung.android.sdk.pen.pen.preload.Marker") == 0 || // Marker
                info.name.compareTo("com.samsung.android.sdk.pen.pen.preload.Pencil2") == 0) { // Pencil
            if (mFloatingLayer == null) {
                mFloatingLayer = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            }
            Native_setFloatingBitmap(nativeDirect, mFloatingLayer);
        }

        Native_setPenStyle(nativeDirect, info.name);
        Native_setPenColor(nativeDirect, info.color);
        Native_setPenSize(nativeDirect, info.size);
        Native_enablePenCurve(nativeDirect, info.isCurvable);
        Native_setAdvancedSetting(nativeDirect, info.advancedSetting);

        // The tooltip pointer is replaced only when none of tool types 1 to 4 maps to action 5.
        // The pen hover point is set only when tool type 2 maps to action 2.
        if (mIsToolTip && (mToolTip != null) && (mHoverPointer != null)) {
            if ((getToolTypeAction(1) != 5)
                    && (getToolTypeAction(2) != 5)
                    && (getToolTypeAction(4) != 5)
                    && (getToolTypeAction(3) != 5)) {
                mHoverPointer.setPointerDrawable(mToolTip, info.name, info.color, info.size);
                if (getToolTypeAction(2) == 2) {
                    mHoverPointer.setPenHoverPoint(info.name);
                }
            }
        }

        // The haptic helper reads the size back from the engine after it has been set.
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setPenSize(info.name, Native_getPenSize(nativeDirect));
        }
        if (mPenChangeListener != null) {
            mPenChangeListener.onChanged(info);
        }
    }

    /**
     * Refreshes the engine-held fields of mPenInfo and returns a new object built from it;
     * sizeLevel and isEraserEnabled come from the last setPenSettingInfo.
     */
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

    /**
     * Sets the eraser size, updates the tooltip pointer under the same tool-type rule as pens, and
     * gives haptics the size read back from the engine.
     */
    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        if (nativeDirect == 0) {
            return;
        }

        if (info == null) { // Validity check
            return;
        }

        Native_setEraserSize(nativeDirect, info.size);
        if (mIsToolTip && (mToolTip != null) && (mHoverPointer != null)) {
            if ((getToolTypeAction(1) != 5)
                    && (getToolTypeAction(2) != 5)
                    && (getToolTypeAction(4) != 5)
                    && (getToolTypeAction(3) != 5)) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size));
            }
        }
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeDirect));
        }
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

    /**
     * Remover type 0 gets the 20-unit pointer image and type 1 the 40-unit one; the type and size
     * then go to the engine.
     */
    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        if (nativeDirect == 0 || info == null) { // Validity check
            return;
        }

        if (mIsToolTip && (mHoverPointer != null) && (mToolTip != null)) {
            if ((getToolTypeAction(1) != 5)
                    && (getToolTypeAction(2) != 5)
                    && (getToolTypeAction(4) != 5)
                    && (getToolTypeAction(3) != 5)) {
                if (info.type == 0) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                } else if (info.type == 1) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                }
            }
        }

        Native_setRemoverType(nativeDirect, info.type);
        Native_setRemoverSize(nativeDirect, info.size);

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

    /**
     * Ends any stroke in progress without commit before the mapping changes. The scroll bar learns
     * the mapping, and the hover pointer follows it only for tool type 2. Actions 6 and 8 need the
     * floating layer, which requires a page to be set.
     */
    @Override
    public void setToolTypeAction(int arg0, int arg1) {
        if (nativeDirect == 0) {
            return;
        }
        stopTouch(false);
        mScroll.setToolTypeAction(arg0, arg1);
        if (mIsToolTip && (mHoverPointer != null) && (arg0 == 2)) {
            setHoverPointer(arg1);
        }
        if (arg1 == 6 || arg1 == 8) {
            if (mFloatingLayer == null) {
                mFloatingLayer = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            }
            Native_setFloatingBitmap(nativeDirect, mFloatingLayer);
        }
        Native_setToolTypeAction(nativeDirect, arg0, arg1);
    }

    /**
     * Chooses the pointer drawable for an action from the engine's current settings: 2 pen, 3
     * eraser size, 4 remover type, 6 selection type, 5 hover image. Any other action, or a missing
     * tooltip, clears both drawable and hover point.
     */
    private void setHoverPointer(int arg1) {
        if (arg1 == 2 && mToolTip != null) {
            mHoverPointer.setPointerDrawable(mToolTip, Native_getPenStyle(nativeDirect),
                    Native_getPenColor(nativeDirect), Native_getPenSize(nativeDirect));
            mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeDirect));
        } else if (arg1 == 3 && mToolTip != null) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeDirect)));
            mHoverPointer.setPenHoverPoint(null);
        } else if (arg1 == 4 &&
                mToolTip != null) {
            if (Native_getRemoverType(nativeDirect) == 0) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
            } else {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
            }
        } else if (arg1 == 6 && mToolTip != null) {
            SpenSettingSelectionInfo selectionInfo = getSelectionSettingInfo();
            if (selectionInfo != null) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(selectionInfo.type));
                mHoverPointer.setPenHoverPoint(null);
            }
        } else if (arg1 == 5 && mToolTip != null) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
            mHoverPointer.setPenHoverPoint(null);
        } else {
            mHoverPointer.setPointerDrawable(null);
            mHoverPointer.setPenHoverPoint(null);
        }
    }

    /**
     * Returns 0 once the engine is closed.
     */
    @Override
    public int getToolTypeAction(int arg0) {
        if (nativeDirect == 0) {
            return 0;
        }

        return Native_getToolTypeAction(nativeDirect, arg0);
    }

    /**
     * Page size in page pixels, or 0 without a page or engine.
     */
    @Override
    public int getCanvasWidth() {
        if (nativeDirect == 0) {
            return 0;
        }

        return mPageDoc != null ? mPageDoc.getWidth() : 0;
    }

    @Override
    public int getCanvasHeight() {
        if (nativeDirect == 0) {
            return 0;
        }

        return mPageDoc != null ? mPageDoc.getHeight() : 0;
    }

    @Override
    public void setBackgroundColor(int arg0) {

    }

    /**
     * Stores the listener, unless the first argument is null, and immediately reports a changed
     * background state for the current page.
     */
    @Override
    public void setBackgroundColorChangeListener(Object arg0,
            SpenSettingViewPenInterface.SpenBackgroundColorChangeListener arg1) {
        if (nativeDirect == 0) {
            return;
        }

        if (arg0 == null) {
            return;
        }
        Log.d(TAG, "setBackgroundColorListener");
        mBackgroundColorChangeListener = arg1;
        if (mPageDoc != null && mPageDoc.isValid() && (mBackgroundColorChangeListener != null)) {
            // Fully opaque means the top byte is 0xff: 0x80FFFFFF gives 0x80 and counts only if
            // the page has a background image.
            boolean isCurrentMagicPenEnabled = ((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 0xff
                    | mPageDoc.hasBackgroundImage();
            if (isCurrentMagicPenEnabled != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(isCurrentMagicPenEnabled);
                mMagicPenEnabled = isCurrentMagicPenEnabled;
            }
        }
    }

    @Override
    public void setZoom(float arg0, float arg1, float arg2) {
        if (nativeDirect == 0) {
            return;
        }

        Native_setZoom(nativeDirect, arg0, arg1, arg2);
    }

    @Override
    public float getZoomRatio() {
        if (nativeDirect == 0) {
            return 0;
        }

        return Native_getZoomRatio(nativeDirect);
    }

    @Override
    public boolean setMaxZoomRatio(float arg0) {
        if (nativeDirect == 0) {
            return false;
        }

        return Native_setMaxZoomRatio(nativeDirect, arg0);
    }

    @Override
    public float getMaxZoomRatio() {
        if (nativeDirect == 0) {
            return 0;
        }

        return Native_getMaxZoomRatio(nativeDirect);
    }

    @Override
    public boolean setMinZoomRatio(float arg0) {
        if (nativeDirect == 0) {
            return false;
        }

        return Native_setMinZoomRatio(nativeDirect, arg0);
    }

    @Override
    public float getMinZoomRatio() {
        if (nativeDirect == 0) {
            return 0;
        }

        return Native_getMinZoomRatio(nativeDirect);
    }

    /**
     * A null position raises an unchecked SpenError; otherwise the pan goes to the engine with
     * adaptCoordinate true.
     */
    @Override
    public void setPan(PointF arg0) {
        if (nativeDirect == 0) {
            return;
        }

        if (arg0 == null) {
            SpenError.ThrowUncheckedException(7, " position instance must not be null");
            return;
        }

        Native_setPan(nativeDirect, arg0.x, arg0.y, true);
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

    /**
     * Repaints only when the color actually changes; the page effect manager is handed the same
     * paint again.
     */
    @Override
    public void setBlankColor(int arg0) {
        if (nativeDirect == 0) {
            return;
        }

        if (arg0 != mBlackPaint.getColor()) {
            mBlackPaint.setColor(arg0);
            mPageEffectManager.setPaint(mBlackPaint);
            onUpdateCanvas(null, false);
        }
    }

    @Override
    public int getBlankColor() {
        if (nativeDirect == 0) {
            return 0;
        }

        return mBlackPaint.getColor();
    }

    /**
     * Switches pages under both this object's monitor and mLock. Null detaches the page and frees
     * the buffers (returns false). The same page returns true, and an invalid page or a running
     * transition returns false. Otherwise pending recognition, stroke frame, recognizer and
     * control are ended, buffers are prepared and the engine gets the page.
     */
    @Override
    public synchronized boolean setPageDoc(SpenPageDoc arg0, boolean arg1) {
        synchronized (mLock) {
            if (nativeDirect == 0) {
                return false;
            }

            if (arg0 == null) {
                Log.e(TAG, "setPageDoc is closed");
                Native_setPageDoc(nativeDirect, null, arg1);
                mPageDoc = null;
                if (mFrameBuffer != null && !mFrameBuffer.isRecycled()) {
                    mFrameBuffer.recycle();
                    mFrameBuffer = null;
                }
                if (mThumbBuffer != null && !mThumbBuffer.isRecycled()) {
                    mThumbBuffer.recycle();
                    mThumbBuffer = null;
                }
                return false;
            }
            Log.d(TAG, "setPageDoc " + arg0.toString());
            // The same page returns true without touching buffers or the engine.
            if (arg0.equals(mPageDoc)) {
                Log.e(TAG, "setPageDoc is same");
                return true;
            }
            if (!arg0.isValid()) {
                Log.e(TAG, "setPageDoc is closed");
                return false;
            }
            if (mPageEffectManager != null && mPageEffectManager.isWorking()) {
                return false;
            }
            if (null != mSpenHapticSound) {
                mSpenHapticSound.registerPensoundSolution();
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
            // createBitmap compares against the old mPageDoc, so it must run before the assignment
            // below.
            createBitmap(arg0);
            mPageDoc = arg0;
            if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
                boolean isCurrentMagicPenEnabled = ((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 0xff
                        | mPageDoc.hasBackgroundImage();
                if (isCurrentMagicPenEnabled != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(isCurrentMagicPenEnabled);
                    mMagicPenEnabled = isCurrentMagicPenEnabled;
                }
            }
            boolean isSetPageDoc = Native_setPageDoc(nativeDirect, arg0, arg1);
            if (isSetPageDoc) {
                mPageDoc = arg0;
                // Underlines are allowed only on a page without a background image and with
                // background color 0.
                mIsAbleUnderline = !mPageDoc.hasBackgroundImage() && mPageDoc.getBackgroundColor() == 0;
                SpenPageDoc.BackgroundEffect effect = mPageDoc.getBackgroundEffect();
                if (effect != null) {
                    setUnderline(effect.color, effect.width, effect.space, effect.margin);
                }
            }
            Log.d(TAG, "setPageDoc done");
            return true;
        }

    }

    /**
     * Switches pages with a transition. The screenshot of the old page is saved before
     * createBitmap replaces the buffers. The engine gets vertical pan arg3 and the new page, and
     * then the animation starts in direction arg1 with effect type arg2. Unlike the two-argument
     * form it does not take mLock, and it returns false without a page effect manager.
     */
    @Override
    public synchronized boolean setPageDoc(SpenPageDoc arg0, int arg1, int arg2, float arg3) {
        if (nativeDirect == 0) {
            return false;
        }

        if (arg0 == null) {
            Log.e(TAG, "setPageDoc is closed");
            Native_setPageDoc(nativeDirect, null, false);
            mPageDoc = null;
            if (mFrameBuffer != null && !mFrameBuffer.isRecycled()) {
                mFrameBuffer.recycle();
                mFrameBuffer = null;
            }
            if (mThumbBuffer != null && !mThumbBuffer.isRecycled()) {
                mThumbBuffer.recycle();
                mThumbBuffer = null;
            }
            return false;
        }
        if (arg0.equals(mPageDoc)) {
            Log.e(TAG, "setPageDoc is same");
            return true;
        }
        if (!arg0.isValid()) {
            Log.e(TAG, "setPageDoc is closed");
            return false;
        }

        if (mPageEffectManager == null || mPageEffectManager.isWorking()) {
            return false;
        }

        if (null != mSpenHapticSound) {
            mSpenHapticSound.registerPensoundSolution();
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
        Log.d(TAG, "setPageDoc, direction=" + arg1);
        mPageEffectManager.setType(arg2);
        mPageEffectManager.setCanvasInformation(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth,
                mRtoBmpItstScrHeight);
        mPageEffectManager.saveScreenshot();
        createBitmap(arg0);
        if (arg0 != null && arg0.isValid() && mBackgroundColorChangeListener != null) {
            boolean isCurrentMagicPenEnabled = ((arg0.getBackgroundColor() >> 24) & 0xff) == 0xff
                    | arg0.hasBackgroundImage();
            if (isCurrentMagicPenEnabled != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(isCurrentMagicPenEnabled);
                mMagicPenEnabled = isCurrentMagicPenEnabled;
            }
        }
        // The new page starts at horizontal pan 0 and vertical pan arg3, with adaptCoordinate
        // false.
        Native_setPan(nativeDirect, 0, arg3, false);
        Native_setPageDoc(nativeDirect, arg0, false);
        mPageDoc = arg0;
        mPageEffectManager.startAnimation(arg1);

        return true;
    }

    @Override
    public synchronized SpenPageDoc getPageDoc() {
        return mPageDoc;
    }

    /**
     * Has the engine redraw the page and raises the native error if it refuses; then re-reports
     * the background state if it changed.
     */
    @Override
    public synchronized void update() {
        if (nativeDirect == 0) {
            return;
        }

        if (!Native_update(nativeDirect)) {
            SpenError.ThrowUncheckedException(SpenError.getError(),
                    "We can't update this state, we can update just for append object");
        }
        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            boolean isCurrentMagicPenEnabled = ((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 0xff
                    | mPageDoc.hasBackgroundImage();
            if (isCurrentMagicPenEnabled != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(isCurrentMagicPenEnabled);
                mMagicPenEnabled = isCurrentMagicPenEnabled;
            }
        }

    }

    /**
     * An empty or null list is logged and ignored. A stroke frame in progress is cancelled first,
     * and afterwards the control is refitted or closed if its object is gone.
     */
    @Override
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeDirect == 0) {
            return;
        }

        if (userDataList == null || userDataList.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return;
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if (!Native_updateUndo(nativeDirect, userDataList, userDataList.length)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }

        fitControlToObject();
    }

    @Override
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeDirect == 0) {
            return;
        }

        if (userDataList == null || userDataList.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return;
        }

        if (!Native_updateRedo(nativeDirect, userDataList, userDataList.length)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }

        fitControlToObject();
    }

    /**
     * The listener setters store the reference only while the engine is open; passing null clears
     * the listener.
     */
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
    public void setZoomListener(SpenZoomListener listener) {
        if (nativeDirect == 0) {
            return;
        }

        mZoomListener = listener;
    }

    @Override
    public void setPageEffectListener(SpenPageEffectListener listener) {
        if (nativeDirect == 0) {
            return;
        }

        mPageEffectListener = listener;
    }

    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
        if (nativeDirect == 0) {
            return;
        }

        mPenChangeListener = listener;
    }

    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (nativeDirect == 0) {
            return;
        }

        mEraserChangeListener = listener;
    }

    @Override
    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        if (nativeDirect == 0) {
            return;
        }

        mRemoverChangeListener = listener;
    }

    @Override
    public void setTextChangeListener(SpenTextChangeListener listener) {
        if (nativeDirect == 0) {
            return;
        }

        mTextChangeListener = listener;
    }

    @Override
    public void setTextScrollListener(SpenTextScrollListener listener) {
        if (nativeDirect == 0) {
            return;
        }

        mTextScrollListener = listener;
    }

    @Override
    public void setShapeChangeListener(SpenShapeChangeListener listener) {
        if (nativeDirect == 0) {
            return;
        }

        mShapeChangeListener = listener;
    }

    @Override
    public void setControlListener(SpenControlListener listener) {
        if (nativeDirect == 0) {
            return;
        }

        mControlListener = listener;
    }

    /**
     * Renders the current view into a new bitmap. arg0 true gives the full view size with margins.
     * False gives only the page rectangle, with the canvas shifted so that, for example, a 500 x
     * 1000 rectangle at (290, 460) lands at the origin. Returns null when the page rectangle is
     * empty.
     */
    @Override
    public Bitmap captureCurrentView(boolean arg0) {
        if (nativeDirect == 0) {
            return null;
        }

        Bitmap ret = null;

        try {
            Log.d(TAG, "RtoCvs[" + mRtoBmpItstScrWidth + ", " + mRtoBmpItstScrHeight + "]"
                    + " Frame[" + mScreenWidth + ", " + mScreenHeight + "]");
            if (mRtoBmpItstScrWidth == 0 || mRtoBmpItstScrHeight == 0) {
                return null;
            }

            if (arg0) {
                ret = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            } else {
                ret = Bitmap.createBitmap(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }

        Canvas canvas = new Canvas(ret);
        if (!arg0) {
            canvas.translate(-mScreenStartX, -mScreenStartY);
        }
        // Capture uses the full frame buffer even when the screen shows the thumbnail.
        updateCanvas(canvas, false);

        return ret;
    }

    /**
     * Scales the whole page buffer with filtering: scale 0.5 of a 1440 x 2560 page gives 720 x
     * 1280.
     */
    @Override
    public Bitmap capturePage(float arg0) {
        if (mFrameBuffer == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(mFrameBuffer, (int) (mBitmapWidth * arg0),
                (int) (mBitmapHeight * arg0), true);
    }

    /**
     * Same scaling, but over a background filled with color arg1, which shows through transparent
     * page pixels.
     */
    @Override
    public Bitmap capturePage(float arg0, int arg1) {
        if (mFrameBuffer == null) {
            return null;
        }

        Bitmap ret = Bitmap.createBitmap((int) (mBitmapWidth * arg0), (int) (mBitmapHeight * arg0),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(ret);
        canvas.drawColor(arg1);
        canvas.drawBitmap(mFrameBuffer, null,
                new Rect(0, 0, ret.getWidth(), ret.getHeight()), null);

        return ret;
    }

    @Override
    public void setZoomable(boolean enabled) {
        if (nativeDirect == 0) {
            return;
        }

        Native_enableZoom(nativeDirect, enabled);
    }

    @Override
    public boolean isZoomable() {
        if (nativeDirect == 0) {
            return false;
        }

        return Native_isZoomable(nativeDirect);
    }

    /**
     * Switches the screen to the thumbnail and, when enabling, first refreshes it by downscaling
     * the current frame buffer. Buffers must exist, that is, a page must be set.
     */
    @Override
    public void showThumbnail(boolean enable) {
        mShowThumbnail = enable;
        if (enable) {
            Canvas thumbnailCanvas = new Canvas(mThumbBuffer);
            thumbnailCanvas.drawBitmap(mFrameBuffer, null,
                    new Rect(0, 0, mThumbBuffer.getWidth(), mThumbBuffer.getHeight()), null);
        }
        mView.invalidate();
    }

    @Override
    public void setToolTipEnabled(boolean enable) {
        Log.d(TAG, "setToolTipEnabled=" + enable);
        mIsToolTip = enable;
    }

    @Override
    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    @Override
    public void setDoubleTapEnabled(boolean enable) {
        Log.d(TAG, "setDoubleTapEnabled=" + enable);
        mIsDoubleTap = enable;
    }

    @Override
    public boolean isDoubleTapEnabled() {
        return mIsDoubleTap;
    }

    /**
     * Replaces any open control with this one. It marks the current gesture as feeding the new
     * control, wires the listener before fitting, adds text action listeners to text boxes and
     * shapes, and adds the control to the parent layout if the view is attached. Null raises an
     * unchecked SpenError.
     */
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

        // Must be set before the control starts receiving events, so the rest of the current
        // gesture goes to it.
        mIsControlSelect = true;
        mControl = control;
        mControl.setListener(new BaseControlListener());
        mControl.setViewType(1);
        mControl.setSmartGuideEnabled(mSmartGuideEnabled);
        mControl.fit();
        if (control instanceof SpenTextBoxInterface) {
            if (control instanceof SpenControlTextBox) {
                ((SpenControlTextBox) mControl).setActionListener(new OnTextActionListener());
                ((SpenControlTextBox) mControl).setDisableDoubleTapTextSelection(true);
            } else if (control instanceof SpenControlShape) {
                ((SpenControlShape) mControl).setActionListener(new OnTextActionListener());
                ((SpenControlShape) mControl).setDisableDoubleTapTextSelection(true);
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

    /**
     * Asks the open control to close. mControl is not cleared here; BaseControlListener.onClosed
     * is where it becomes null.
     */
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
    public void setScrollBarEnabled(boolean arg0) {
        if (nativeDirect == 0) {
            return;
        }

        // Toggling the scroll bar triggers a redraw so the change shows at once.
        if (mScroll != null) {
            mScroll.enableScroll(arg0);
            onUpdateCanvas(null, false);
        }
    }

    @Override
    public boolean isScrollBarEnabled() {
        if (nativeDirect == 0) {
            return false;
        }

        return (mScroll != null) ? mScroll.isScroll() : false;
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean arg0) {
        if (nativeDirect == 0) {
            return;
        }

        if (mScroll != null) {
            mScroll.enableHorizontalScroll(arg0);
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
    public void setVerticalScrollBarEnabled(boolean arg0) {
        if (nativeDirect == 0) {
            return;
        }

        if (mScroll != null) {
            mScroll.enableVerticalScroll(arg0);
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
        if (mControl != null && mControl instanceof SpenTextBoxInterface
                && ((SpenTextBoxInterface) mControl).isEditable()) {
            return true;
        }
        return false;
    }

    /**
     * Cancels a take or retake in progress. A container marked RETAKE had been hidden by
     * retakeStrokeFrame, so it is shown again and the page is redrawn.
     */
    @Override
    public void cancelStrokeFrame() {
        if (mStrokeFrame != null) {
            SpenObjectContainer canceled = mStrokeFrame.cancel();
            if (canceled != null) {
                if (canceled.getExtraDataInt(STROKE_FRAME_KEY) == STROKE_FRAME_RETAKE) {
                    canceled.setVisibility(true);
                    update();
                }
            }
            mStrokeFrame = null;
        }
    }

    /**
     * Flips which of the container's two children is visible and redraws. A missing page raises an
     * unchecked SpenError, and a null container throws IllegalArgumentException.
     */
    @Override
    public void changeStrokeFrame(SpenObjectContainer arg0) {

        if (mPageDoc == null || mPageDoc.isValid() == false) {
            SpenError.ThrowUncheckedException(8,
                    "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if (arg0 == null) {
            throw new IllegalArgumentException("container is null");
        }

        if (arg0.getObject(0).isVisible()) {
            arg0.getObject(0).setVisibility(false);
            arg0.getObject(1).setVisibility(true);
        } else {

            arg0.getObject(1).setVisibility(false);
            arg0.getObject(0).setVisibility(true);
        }
        update();
    }

    /**
     * Starts a stroke frame for the given strokes. The list must hold at least one stroke, since
     * the first stroke's pen name is read. If the camera is locked or in use, the listener is
     * cancelled with code 33 and nothing changes. Otherwise the strokes move off the page into a
     * hidden container, and SpenStrokeFrame runs with a capture of the current view.
     */
    @Override
    public void takeStrokeFrame(Activity arg0, ViewGroup arg1, List<SpenObjectStroke> arg2, SpenStrokeFrameListener arg3) {

        if (mPageDoc == null || mPageDoc.isValid() == false) {
            SpenError.ThrowUncheckedException(8,
                    "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if (arg0 == null || arg1 == null || arg2 == null
                || arg3 == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + arg0 + " viewgroup = " + arg1
                    + " stroke = " + arg2 + " listener = " + arg3);
        }

        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            // The camera-lock cancel passes an empty container; the camera-in-use cancel passes
            // null.
            arg3.onCanceled(33, new SpenObjectContainer());
            return;
        }

        if (SpenEngineUtil.isCameraInUse()) {
            arg3.onCanceled(33, null);
            return;
        }

        // Child 0 of the final container is an image placeholder followed by the removed strokes;
        // child 1 holds only an image placeholder.
        SpenObjectContainer oldStroke = new SpenObjectContainer();
        oldStroke.appendObject(new SpenObjectImage());
        for (SpenObjectStroke oneStroke : arg2) {
            mPageDoc.removeObject(oneStroke);
            oldStroke.appendObject(oneStroke);
        }
        update();

        SpenObjectContainer stroke = new SpenObjectContainer();
        stroke.appendObject(new SpenObjectImage());

        SpenObjectContainer container = new SpenObjectContainer();
        container.setRotatable(false);
        container.setVisibility(false);
        container.appendObject(oldStroke);
        container.appendObject(stroke);
        // TAKE tells the completion callback to append this container to the page.
        container.setExtraDataInt(STROKE_FRAME_KEY, STROKE_FRAME_TAKE);

        mUpdateStrokeFrameListener = arg3;

        Bitmap mpBuffer = null;
        // For this pen the engine's background bitmap is copied into a page-size buffer for the
        // frame; running out of memory abandons the take after the strokes were already removed.
        if (arg2.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
            try {
                mpBuffer = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Out of memory error");
                return;
            }
            if (mpBuffer != null) {
                Native_getBackgroundBitmap(nativeDirect, mpBuffer);
            }
        }

        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.take(
                arg0,
                captureCurrentView(true),
                mpBuffer,
                mPageDoc.getWidth(),
                mPageDoc.getHeight(),
                mStrokeFrameType,
                container,
                mThisStrokeFrameListener,
                getPan(),
                getZoomRatio(),
                getFrameStartPosition(),
                arg1);
    }

    /**
     * Re-runs a stroke frame on an existing container. Camera lock or use cancels with code 34 and
     * the same container. Otherwise the container is hidden, the control is blocked from touches,
     * and the original strokes are scanned for the pen that needs the background bitmap.
     */
    @Override
    public void retakeStrokeFrame(Activity arg0, ViewGroup arg1, SpenObjectContainer arg2,
            SpenStrokeFrameListener arg3) {

        if (mPageDoc == null || mPageDoc.isValid() == false) {
            SpenError.ThrowUncheckedException(8,
                    "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if (arg0 == null || arg1 == null || arg2 == null
                || arg3 == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + arg0 + " viewgroup = " + arg1
                    + " stroke = " + arg2 + " listener = " + arg3);
        }

        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            arg3.onCanceled(34, arg2);
            return;
        }

        if (SpenEngineUtil.isCameraInUse()) {
            arg3.onCanceled(34, arg2);
            return;
        }

        arg2.setVisibility(false);
        update();

        if (mControl != null) {
            mControl.setTouchEnabled(false);
        }

        SpenObjectContainer oldStroke = (SpenObjectContainer) arg2.getObject(0);
        Bitmap mpBuffer = null;
        // Only stroke objects (type 1) are checked, and the first match stops the scan.
        for (SpenObjectBase objStroke : oldStroke.getObjectList()) {
            if (objStroke.getType() == 1) {
                if (((SpenObjectStroke) objStroke).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                    try {
                        mpBuffer = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        Log.e(TAG, "Out of memory error");
                        return;
                    }
                    if (mpBuffer != null) {
                        Native_getBackgroundBitmap(nativeDirect, mpBuffer);
                    }
                    break;
                }
            }
        }

        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.retake(
                arg0,
                captureCurrentView(true),
                mpBuffer,
                mPageDoc.getWidth(),
                mPageDoc.getHeight(),
                mStrokeFrameType,
                arg2,
                mThisStrokeFrameListener,
                getPan(),
                getZoomRatio(),
                getFrameStartPosition(),
                arg1);

        // Touch returns to the control 30 ms later, posted on the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mControl != null) {
                    mControl.setTouchEnabled(true);
                }
            }
        }, 30);
    }

    /**
     * Screen position of the page rectangle, as used for touch offsets and captures.
     */
    @Override
    public PointF getFrameStartPosition() {
        if (nativeDirect == 0) {
            return null;
        }

        PointF startPoint = new PointF(mScreenStartX, mScreenStartY);
        return startPoint;
    }

    /**
     * The smart-scale and smart-scroll calls forward to the detector and do nothing without an
     * engine or detector.
     */
    @Override
    public void setSmartScaleEnabled(boolean arg0, Rect arg1, int arg2, int arg3, float arg4,
            float arg5) {
        if (nativeDirect == 0) {
            return;
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableSmartScale(arg0, arg1, arg2, arg3, arg4, arg5);
        }
    }

    @Override
    public boolean isSmartScaleEnabled() {
        if (nativeDirect == 0) {
            return false;
        }

        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isSmartScaleEnabled();
        }
        return false;
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean arg0, Rect arg1, Rect arg2, int arg3,
            int arg4) {
        if (nativeDirect == 0) {
            return;
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(arg0, arg1, arg2, arg3, arg4);
        }
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        if (nativeDirect == 0) {
            return false;
        }

        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
        }
        return false;
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean arg0, Rect arg1, Rect arg2, int arg3,
            int arg4) {
        if (nativeDirect == 0) {
            return;
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(arg0, arg1, arg2, arg3, arg4);
        }
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
        if (nativeDirect == 0) {
            return false;
        }

        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
        }
        return false;
    }

    /**
     * Updates the selection pointer under the same tool-type rule as pens, then the engine's
     * selection type and the listener.
     */
    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo info) {
        if (nativeDirect == 0) {
            return;
        }

        if (info == null) { // Validity check
            return;
        }

        if (mIsToolTip && (mHoverPointer != null) && (mToolTip != null)) {
            if ((getToolTypeAction(1) != 5)
                    && (getToolTypeAction(2) != 5)
                    && (getToolTypeAction(4) != 5)
                    && (getToolTypeAction(3) != 5)) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(info.type));
            }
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
    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        if (nativeDirect == 0) {
            return;
        }

        mSelectionChangeListener = listener;
    }

    @Override
    public void setHyperTextListener(SpenHyperTextListener listener) {
        if (nativeDirect == 0) {
            return;
        }

        mHyperTextListener = listener;
    }

    @Override
    public void setHyperTextViewEnabled(boolean enable) {
        if (nativeDirect == 0) {
            return;
        }

        Native_setHyperTextViewEnabled(nativeDirect, enable);
    }

    @Override
    public boolean isHyperTextViewEnabled() {
        if (nativeDirect == 0) {
            return false;
        }

        return Native_isHyperTextViewEnabled(nativeDirect);
    }

    /**
     * The pen insert broadcast receiver is registered the first time a non-null listener is set
     * and stays registered until close().
     */
    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        if (nativeDirect == 0) {
            return;
        }

        mPenDetachmentListener = listener;
        if (mPenDetachmentListener != null && mContext != null) {
            if (mDetachReceiver == null) {
                IntentFilter intentFilter = new IntentFilter("com.samsung.pen.INSERT");
                intentFilter.addAction("com.samsung.pen.INSERT");
                mDetachReceiver = new DetachReceiver();
                mContext.registerReceiver(mDetachReceiver, intentFilter);
            }
        }
    }

    @Override
    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if (nativeDirect == 0) {
            return;
        }

        mZoomAnimationListener = listener;
    }

    /**
     * Unlike the other setters this one works even after close().
     */
    @Override
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        mSpenSetPageDocListener = listener;
    }

    /**
     * Stops a running auto-recognition morph.
     */
    @Override
    public void stopAnimation() {
        if (mAutoRecognizer != null && mIsMorphing) {
            mAutoRecognizer.stop();
        }
    }

    /**
     * A zero color or a width that is not positive, NaN included, disables underlines. The other
     * values are in page pixels and are scaled by zoom when drawn.
     */
    public void setUnderline(int color, float width, float space, float margin) {
        if (color == 0 || !(width > 0)) {
            mUnderlinePaint = null;
            return;
        }
        mUnderlinePaint = new Paint();
        mUnderlinePaint.setColor(color);
        mUnderlinePaint.setStrokeWidth(width);
        mUnderlineSpace = space;
        mUnderlineMargin = margin;
        mUnderlineWidth = width;
    }

    @Override
    public void setUnderline(boolean enable) {
        Log.d(TAG, "setUnderline " + enable);
        mIsDrawUnderline = enable;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
    }

    /**
     * A size of 0 lets the other overload use the objects' own bounds.
     */
    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> arg0, int arg1) {
        return drawObjectList(arg0, 0, 0, arg1);
    }

    /**
     * Renders objects through the scratch floating layer. The union of their drawn rectangles,
     * clipped to the page, is the source. Width or height 0 uses that union's size; otherwise the
     * region is scaled to the given size over background arg3. The floating layer must already
     * exist.
     */
    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> arg0, int arg1, int arg2, int arg3) {
        if (arg0 == null || arg0.size() == 0) {
            return null;
        }
        Bitmap returnBitmap = null;

        /* Calculate bitmap images regardless of ratio and pan. */
        RectF antiAbsouluteRect = new RectF();
        for (SpenObjectBase oneStroke : arg0) {
            SpenEngineUtil.joinRect(antiAbsouluteRect, oneStroke.getDrawnRect());
        }
        // Objects partly outside the page are cut off: a union from -10 to 50 becomes 0 to 50.
        antiAbsouluteRect.intersect(0, 0, mFloatingLayer.getWidth(), mFloatingLayer.getHeight());

        if (arg1 == 0) {
            arg1 = (int) antiAbsouluteRect.width();
        }
        if (arg2 == 0) {
            arg2 = (int) antiAbsouluteRect.height();
        }
        Native_drawObjectList(nativeDirect, arg0);
        try {
            returnBitmap = Bitmap.createBitmap(arg1, arg2, Bitmap.Config.ARGB_8888);
            Canvas returnCanvas = new Canvas(returnBitmap);
            returnCanvas.drawColor(arg3);
            Rect destRect = new Rect(0, 0, arg1, arg2);
            Rect srcRect = new Rect((int) antiAbsouluteRect.left, (int) antiAbsouluteRect.top,
                    (int) antiAbsouluteRect.right, (int) antiAbsouluteRect.bottom);

            returnCanvas.drawBitmap(mFloatingLayer, srcRect, destRect, new Paint());
            // The scratch layer is cleared so the borrowed content does not appear on screen.
            new Canvas(mFloatingLayer).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } catch (Exception e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2);
            return null;
        }
        return returnBitmap;
    }

    /**
     * Maps a screen rectangle into page coordinates, modifying the caller's rectangle, and
     * searches the page. With the page rectangle at (290, 460), zoom 0.5 and pan 0, the screen
     * point (390, 560) maps to (200, 200). Returns null without a page.
     */
    @Override
    public ArrayList<SpenObjectBase> findObjectInRect(int objectType, RectF rect, boolean bApproximation) {
        if (mPageDoc != null) {
            Log.d(TAG, "findObjectInRect " + rect.toString());
            float zoom = 1.0F / getZoomRatio();
            PointF pan = getPan();
            PointF startPoint = getFrameStartPosition();
            if (pan != null && startPoint != null) {
                Matrix canvasMatrix = new Matrix();
                canvasMatrix.setScale(zoom, zoom);
                canvasMatrix.postTranslate(pan.x, pan.y);
                // The pre-translate is applied first: the page-rectangle offset comes off, then
                // the point is scaled by 1/zoom, then the pan is added.
                canvasMatrix.preTranslate(-startPoint.x, -startPoint.y);
                canvasMatrix.mapRect(rect);
            }
            return mPageDoc.findObjectInRect(objectType, rect, bApproximation);
        }
        return null;
    }

    /**
     * Looks a string up by name in the Spen package; returns null when the resources or the name
     * are missing.
     */
    private String getResourceString(String arg0) {
        int resID = 0;

        if (mSdkResources == null) {
            return null;
        }

        resID = mSdkResources.getIdentifier(arg0, "string", Spen.getSpenPackageName());

        if (resID == 0) {
            return null;
        }

        return mSdkResources.getString(resID);
    }

    /**
     * Cancels the previous toast before showing the new one, so messages do not queue up.
     */
    private void onShowRemoverMessage() {
        Log.d(TAG, "onShowRemoverMessage");
        mRemoverToastMessage.cancel();
        mRemoverToastMessage = Toast.makeText(mContext,
                getResourceString("pen_string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT);
        mRemoverToastMessage.show();
    }

    /**
     * Builds a control for objects the engine selected. While a control is open, arg2 0 keeps it;
     * otherwise it is closed unless it is touch-disabled. Several objects get a list control, and
     * one object gets a control chosen by its type code. The app's control listener may veto
     * creation. Returns true when a control was created or vetoed.
     */
    private boolean onSelectObject(ArrayList<SpenObjectBase> arg0, int arg1, int arg2, float arg3, float arg4,
            int arg5) {

        if (mControl != null && arg2 == 0) {
            return false;
        }

        if (mControl != null) {
            if (mControl.isTouchEnabled() == false) {
                return false;
            }
            closeControl();
        }

        if (arg0 == null) {
            Log.d(TAG, "onSelectObject ObjectList is nulll");
            return false;
        }

        if (arg0.size() == 0) {
            Log.d(TAG, "onSelectObject : selected list size is zero.");
            return false;
        }

        // Each boundary is the object's rectangle converted to screen coordinates and rounded,
        // which is what the app listener receives.
        ArrayList<Rect> boundaryList = new ArrayList<Rect>();
        ArrayList<SpenContextMenuItemInfo> menuItems = new ArrayList<SpenContextMenuItemInfo>();
        ArrayList<Integer> styleList = new ArrayList<Integer>();
        PointF touchPoint = new PointF(arg3, arg4);

        RectF boundaryTemp = new RectF();
        Rect boundaryList_relativeCoordinate = new Rect(0, 0, 0, 0);
        Log.d(TAG, "onSelectObject : objectList.size() =" + arg0.size());
        for (int i = 0; i < arg0.size(); i++) {
            SpenObjectBase oneObject = arg0.get(i);
            if (null == oneObject) {
                Log.d(TAG, "onSelectObject : object is null.");
                return false;
            }
            Rect oneBoundary = new Rect();
            SpenEngineUtil.relativeCoordinate(boundaryTemp, oneObject.getRect(), mDeltaX, mDeltaY, mRatio);
            boundaryTemp.round(oneBoundary);
            boundaryList.add(oneBoundary);
            boundaryList_relativeCoordinate.union(oneBoundary);
        }
        Log.d(TAG, "onSelectObject : boundaryRect finished");

        // Style 0 is the default; the app listener may replace the entry before it is applied.
        styleList.add(0);
        if (arg0.size() > 1) {
            SpenControlList control = null;
            if (mControlListener != null && !mControlListener.onCreated(arg0, boundaryList, menuItems, styleList, arg2,
                    touchPoint)) {
                return true;
            }
            // The page selection is set only if nothing is selected yet. An object outside the
            // current layer or an unloaded page aborts with false.
            if (mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(arg0);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e(TAG, "selectObject : pageDoc is not loaded");
                    return false;
                }
            }
            control = new SpenControlList(mContext, mPageDoc);
            control.setStyle(styleList.get(0));
            control.setContextMenu(menuItems);
            control.setObject(arg0);
            setControl(control);
            return true;
        }

        SpenControlBase mSubControl = null;
        SpenObjectBase oneObject = arg0.get(0);
        if (mPageDoc.getSelectedObjectCount() == 0) {
            try {
                mPageDoc.selectObject(oneObject);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "selectObject : object is not in current layer");
                return false;
            } catch (IllegalStateException e) {
                Log.e(TAG, "selectObject : pageDoc is not loaded");
                return false;
            }
        }

        // Types 4, 3, 1, 2, 7 and 8 get matching controls; any other type leaves mSubControl null,
        // so the method returns false after the listener is consulted.
        switch (oneObject.getType()) {
            case 4:
                Log.d(TAG, "TYPE_CONTAINER");
                mSubControl = new SpenControlContainer(mContext, mPageDoc);
                ((SpenControlContainer) mSubControl).setObject((SpenObjectContainer) oneObject);
                break;
            case 3:
                Log.d(TAG, "TYPE_IMAGE");
                mSubControl = new SpenControlImage(mContext, mPageDoc);
                ((SpenControlImage) mSubControl).setObject((SpenObjectImage) oneObject);

                break;
            case 1:
                Log.d(TAG, "TYPE_STROKE");
                mSubControl = new SpenControlStroke(mContext, mPageDoc);
                ((SpenControlStroke) mSubControl).setObject((SpenObjectStroke) oneObject);
                break;
            case 2: {
                Log.d(TAG, "TYPE_TEXT_BOX");
                // Not editable when any tool type uses action 6 or the finger action is 2
                boolean isFixedTextBox = (getToolTypeAction(1) == 6
                        || getToolTypeAction(2) == 6
                        || getToolTypeAction(3) == 6
                        || getToolTypeAction(4) == 6 || arg2 == 2);
                // A text box is fixed, shown but not editable, when any of tool types 1 to 4 maps
                // to action 6 or arg2 is 2. Soft input is offered only to an editable box selected
                // with arg2 0, following mIsTouchPre.
                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape) oneObject, mTextSettingInfo);
                mSubControl = new SpenControlTextBox(mContext, mPageDoc);
                ((SpenControlTextBox) mSubControl).setObject((SpenObjectTextBox) oneObject);
                /* Must be called after setObject() */
                if (arg2 == 0 && !isFixedTextBox) {
                    ((SpenControlTextBox) mSubControl).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlTextBox) mSubControl).setEditable(!isFixedTextBox);
            }
                break;
            case 7: {
                Log.d(TAG, "TYPE_SHAPE");
                // A shape is editable only when arg2 is 1 and tool type 1, 2 or 3 maps to action
                // 7.
                boolean isEditableShape = (getToolTypeAction(1) == 7 || getToolTypeAction(2) == 7
                        || getToolTypeAction(3) == 7) && arg2 == 1;
                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape) oneObject, mTextSettingInfo);
                mSubControl = new SpenControlShape(mContext, mPageDoc);
                ((SpenControlShape) mSubControl).setObject((SpenObjectShape) oneObject);
                // We should be called after setObject
                if (isEditableShape) {
                    ((SpenControlShape) mSubControl).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlShape) mSubControl).setEditable(isEditableShape);
            }
                break;
            case 8:
                Log.d(TAG, "TYPE_LINE");
                mSubControl = new SpenControlLine(mContext, mPageDoc);
                ((SpenControlLine) mSubControl).setObject((SpenObjectLine) oneObject);
                break;
        }

        // Returning false from onCreated vetoes the single-object control, which is then
        // discarded.
        if (mControlListener != null && !mControlListener.onCreated(arg0, boundaryList, menuItems, styleList, arg2,
                touchPoint)) {
            return true;
        }

        if (mSubControl != null) {
            mSubControl.setStyle(styleList.get(0));
            mSubControl.setContextMenu(menuItems);
            // A focused control receives key events
            mSubControl.setFocusable(true);
            mSubControl.requestFocus();
            mSubControl.setNextFocusDownId(240784);
            mSubControl.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && mControl != null) {
                        int mKeycode = android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
                        mControl.onKeyDown(mKeycode, new KeyEvent(KeyEvent.ACTION_DOWN, mKeycode));
                    }
                }
            });

            setControl(mSubControl);
            return true;
        }

        return false;
    }

    /**
     * Reports a selected hyperlink. A text box (type 2) is passed as is, and a shape (type 7) has
     * its text, spans and paragraphs copied into a new text box first. arg2 is the runtime handle
     * of the object.
     */
    private void onHyperText(String arg0, int arg1, int arg2) {
        if (mHyperTextListener != null && mPageDoc != null) {
            SpenObjectBase temp = mPageDoc.getObjectByRuntimeHandle(arg2);
            if (temp.getType() == 2) {
                mHyperTextListener.onSelected(arg0, arg1, (SpenObjectTextBox) temp);
            } else if (temp.getType() == 7) {
                SpenObjectTextBox temp_text = new SpenObjectTextBox(false);
                temp_text.setText(((SpenObjectShape) temp).getText());
                temp_text.setTextSpan(((SpenObjectShape) temp).getTextSpan());
                temp_text.setTextParagraph(((SpenObjectShape) temp).getTextParagraph());
                mHyperTextListener.onSelected(arg0, arg1, temp_text);
            }
        }
    }

    /**
     * Dismisses a showing preview and clears the hover timing and the more-icon.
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
     * Shows a link preview when the pen rests on a hyperlink span of type 3. It returns true only
     * while a hover move is tracking such a span, and false otherwise.
     */
    private boolean onHoverHyperText(MotionEvent event) {
        if (event == null || nativeDirect == 0 || mPageDoc == null ||
                mPageDoc.isValid() == false || mHoverPointer == null ||
                mParentLayout == null) {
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

            // The hover point is converted to page coordinates by treating it as the far corner of
            // a rectangle from the origin.
            RectF absoluteRectF = new RectF(0, 0, event.getX(), event.getY());
            SpenEngineUtil.absoluteCoordinate(absoluteRectF, absoluteRectF, mDeltaX, mDeltaY, mRatio);
            PointF mTouchPoint = new PointF(absoluteRectF.right, absoluteRectF.bottom);

            SpenObjectTextBox temp = null;
            if (mPageDoc != null) {
                // Only the topmost text box (type 2) under the point is considered; hidden or
                // unselectable boxes, and the one being edited, reset the preview.
                temp = (SpenObjectTextBox) mPageDoc.findTopObjectAtPosition(2,
                        mTouchPoint.x, mTouchPoint.y);
            }
            if (temp != null && (temp.isSelectable() == false || temp.isVisible() == false)) {
                resetVariableForHoverHyperText();
                return false;
            }
            if (temp != null) {
                if (mControl != null && mControl instanceof SpenTextBoxInterface &&
                        mControl.getObjectBase().equals(temp) == true &&
                        ((SpenTextBoxInterface) mControl).isEditable() == true) {
                    resetVariableForHoverHyperText();
                    return false;
                }
                PointF mTouchPointForTemp = new PointF(mTouchPoint.x, mTouchPoint.y);
                if (temp.getText() == null) {
                    resetVariableForHoverHyperText();
                    return false;
                }
                int charCount = temp.getText().length();
                if (charCount > 0) {
                    /*
                     * Transform for rotate
                     */
                    float tempAngle = temp.getRotation();
                    RectF tempRect = temp.getDrawnRect();
                    RectF tempObjectRect = temp.getRect();
                    if (tempAngle != 0) {
                        // Undoes the box rotation around its drawn center. At 90 degrees the angle
                        // used is 270 (cos 0, sin -1), so an offset of (10, 0) becomes (0, -10).
                        double seta = (360.0f - tempAngle) / 180.0 * Math.PI;
                        double cosx = Math.cos(seta);
                        double siny = Math.sin(seta);
                        double dx = mTouchPointForTemp.x - tempRect.centerX();
                        double dy = mTouchPointForTemp.y - tempRect.centerY();
                        mTouchPointForTemp.x = (float) (dx * cosx - dy * siny) + tempRect.centerX();
                        mTouchPointForTemp.y = (float) (dx * siny + dy * cosx) + tempRect.centerY();
                    }
                    // Character rectangles are relative to the object's rectangle, so the point is
                    // moved into that space.
                    mTouchPointForTemp.offset(-tempObjectRect.left, -tempObjectRect.top);
                    int index = -1;
                    if (mTextMeasure == null) {
                        mTextMeasure = new SpenTextMeasure();
                    }
                    mTextMeasure.setObjectText(temp);
                    // Linear search for the first character whose rectangle contains the point;
                    // none found resets the preview.
                    for (int i = 0; i < charCount; i++) {
                        RectF charRect = mTextMeasure.getTextRect(i);
                        if (charRect != null && charRect.contains(mTouchPointForTemp.x, mTouchPointForTemp.y)) {
                            index = i;
                            break;
                        }
                    }

                    if (index < 0 || index >= charCount) {
                        resetVariableForHoverHyperText();
                        return false;
                    }
                    ArrayList<SpenTextSpanBase> mList = temp.findTextSpan(index, index);

                    if (mList != null) {
                        SpenHyperTextSpan span = null;
                        // Keeps the first hyperlink span of type 3 among those covering the
                        // character; any other span leaves the result null.
                        for (int i = 0; i < mList.size(); i++) {
                            SpenTextSpanBase spanTemp = mList.get(i);
                            if (spanTemp != null && spanTemp instanceof SpenHyperTextSpan) {
                                span = (SpenHyperTextSpan) spanTemp;
                                if (span.getHyperTextType() == 3) {
                                    break;
                                }
                            }
                            span = null;
                        }
                        if (span == null) {
                            resetVariableForHoverHyperText();
                            return false;
                        }
                        int start = 0;
                        if (span.getStart() > start) {
                            start = span.getStart();
                        }
                        // The span is clamped to the text: a span from 5 to 40 in a 30-character
                        // text gives 5 to 30.
                        int end = charCount;
                        if (span.getEnd() <= end) {
                            end = span.getEnd();
                        }
                        String str = temp.getText().substring(start, end);
                        /*
                         * Over Char Count
                         */
                        if (str == null || str.length() <= 0) {
                            resetVariableForHoverHyperText();
                            return false;
                        }
                        // The same span as the showing preview needs no new work.
                        if (mHoverSpan != null && start == mHoverSpan.getStart() && end == mHoverSpan.getEnd()) {
                            return false;
                        }
                        // The first move over a span only records the time and shows the
                        // more-icon; a move after more than HOVER_INTERVAL ms shows the preview.
                        if (mHoverEnterTime > 0) {
                            if (System.currentTimeMillis() - mHoverEnterTime > HOVER_INTERVAL) {
                                if (mHoverSpan != null) {
                                    SpenEngineUtil.dismissHermes(mContext);
                                }
                                mHoverEnterTime = -1;
                                mHoverSpan = span;
                                RectF rect = null;
                                rect = mTextMeasure.getTextRect(index);
                                if (rect == null) {
                                    resetVariableForHoverHyperText();
                                    return false;
                                }
                                // The character rectangle goes from object-local to page, then to
                                // view, then to screen space, and is finally rotated with the box
                                // around its on-screen center.
                                rect.offset(tempObjectRect.left, tempObjectRect.top);
                                SpenEngineUtil.relativeCoordinate(rect, rect, mDeltaX, mDeltaY, mRatio);
                                SpenEngineUtil.relativeCoordinate(tempObjectRect, tempObjectRect, mDeltaX, mDeltaY,
                                        mRatio);
                                rect.offset(mScreenStartX, mScreenStartY);
                                tempObjectRect.offset(mScreenStartX, mScreenStartY);
                                if (tempAngle != 0) {
                                    Matrix m = new Matrix();
                                    m.reset();
                                    m.setRotate(tempAngle, tempObjectRect.centerX(), tempObjectRect.centerY());
                                    m.mapRect(rect);
                                }

                                Rect absRect = new Rect();
                                mView.getGlobalVisibleRect(absRect);
                                rect.offset(absRect.left, absRect.top);

                                RectF absoluteRect = null;
                                RectF screenRect1 = new RectF(0, 0, mDisplayInfo.width, mDisplayInfo.height);
                                RectF screenRect2 = new RectF(0, 0, mDisplayInfo.height, mDisplayInfo.width);
                                // For orientation values 0 and 8 the display rectangle with width
                                // and height swapped is used for clipping.
                                if (mScreenOrientation == 0 || mScreenOrientation == 8) {
                                    absoluteRect = screenRect2;
                                } else {
                                    absoluteRect = screenRect1;
                                }

                                rect.intersect(absoluteRect);
                                // Keeps the character's vertical extent but narrows the rectangle
                                // to a 1 px column at the hover's raw x.
                                rect.left = rect.right = (int) event.getRawX();
                                rect.right++;

                                Rect calcPreviewRect = new Rect(
                                        (int) rect.left,
                                        (int) rect.top,
                                        (int) rect.right,
                                        (int) rect.bottom);

                                SpenEngineUtil.showHermes(mContext, str, calcPreviewRect);

                            }
                        } else {
                            mHoverEnterTime = System.currentTimeMillis();
                            if (mHoverPointer != null) {
                                mHoverPointer.setSpenIconMore(true);
                            }
                        }
                    } else {
                        resetVariableForHoverHyperText();
                        return false;
                    }
                } else {
                    resetVariableForHoverHyperText();
                    return false;
                }
            } else {
                resetVariableForHoverHyperText();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Keeps an open control only if its first object is still on the page after undo or redo,
     * refitting it; otherwise it is closed.
     */
    private void fitControlToObject() {
        if (mControl != null) {
            ArrayList<SpenObjectBase> list = mControl.getObjectList();
            if (mPageDoc.isObjectContained(list.get(0))) {
                mControl.fit();
                mControl.invalidate();
            } else {
                closeControl();
            }
        }
    }

    /**
     * Skips the native call only when both lists are null or both are empty; one null list with
     * the other empty still goes through.
     */
    private void drawTemporaryObject(ArrayList<SpenObjectBase> addObjectList, ArrayList<SpenObjectBase> removeObjectList,
            int alpha) {
        if (addObjectList == null && removeObjectList == null) {
            return;
        } else if ((addObjectList != null && addObjectList.size() == 0) && (removeObjectList != null && removeObjectList.size() == 0)) {
            return;
        }

        Native_drawTemporaryObject(nativeDirect, addObjectList, removeObjectList, alpha);
    }

    /**
     * Notifies the set-page listener with the current page, whatever arg0 holds.
     */
    private void onPageDocCompleted(int arg0) {
        Log.d(TAG, "onPageDocCompleted");
        if (mSpenSetPageDocListener != null) {
            mSpenSetPageDocListener.onCompleted(mPageDoc);
        }
    }

    /**
     * Forwards a pointer icon to the scroll bar through a View method looked up by reflection. On
     * platforms without that method, the reflective exception is swallowed and nothing happens.
     */
    @Override
    public void semSetPointerIcon(int pointerType, PointerIcon pointerIcon) {
        if (mScroll != null) {
            try { View.class.getMethod("semSetPointerIcon", int.class, PointerIcon.class).invoke(mScroll, pointerType, pointerIcon); } catch (ReflectiveOperationException e) { }
        }
    }

    /**
     * Display size and density captured at construction; it is not refreshed on rotation.
     */
    private static class DisplayInfo {
        public int width;
        public int height;
        public float density;
    }

    /**
     * Forwards the broadcast's penInsert extra, false when absent, to the detachment listener.
     */
    private class DetachReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean penInsert = intent.getBooleanExtra("penInsert", false);
            Log.d(TAG, "intent=" + intent.getAction() + " penInsert=" + penInsert);
            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(penInsert);
            }
        }
    }

    /**
     * Fades the temporary objects: alpha runs 200, 150, 100, then stays at 50 until onFinish
     * redraws the page and resets it to 200.
     */
    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {
        private int mAlpha = 200;

        @Override
        public void onUpdate(ArrayList<SpenObjectBase> arg0, ArrayList<SpenObjectBase> arg1) {
            drawTemporaryObject(arg0, arg1, mAlpha);
            mAlpha -= 50;
            if (mAlpha < 50) {
                mAlpha = 50;
            }
        }

        @Override
        public void onFinish() {
            update();
            Native_stopTemporaryStroke(nativeDirect);
            mAlpha = 200;
        }
    }

    private class OnGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        /**
         * Only a fling whose first event's tool type maps to action 1 goes to the smart-scale
         * detector, which consumes it.
         */
        @Override
        public boolean onFling(MotionEvent first, MotionEvent second, float velX, float velY) {
            if (first != null && getToolTypeAction(first.getToolType(0)) == 1) {
                if (mSmartScaleGestureDetector != null) {
                    mSmartScaleGestureDetector.onFling(first, second, velX, velY);
                    return true;
                }
            }
            return false;
        }

        /**
         * Ignored for skipped gestures and when the finger path is longer than mMinStrokeLength.
         * Otherwise the app listener is told first, then the engine, and the view is redrawn.
         */
        @Override
        public void onLongPress(MotionEvent event) {
            if (nativeDirect == 0) {
                return;
            }

            if (mIsSkipTouch) return;

            mTouchMeasure.setPath(mTouchPath, false);
            if (mTouchMeasure.getLength() > mMinStrokeLength) {
                return;
            }
            if (mLongPressListener != null) {
                mLongPressListener.onLongPressed(event);
            }
            Native_onLongPress(nativeDirect, event, event.getToolType(0));
            mView.invalidate();
        }

        @Override
        public boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        /**
         * Passes the tap to the engine and returns false, so the gesture detector keeps treating
         * the tap as unhandled.
         */
        @Override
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
         * Toggles zoom with a one-finger double tap (action 1) when zooming, double tap and no
         * control are all allowed. It always returns false, so other handling continues.
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (!isZoomable()) {
                return false;
            }

            if (mIsDoubleTap && getToolTypeAction(event.getToolType(0)) == 1 &&
                    mControl == null) {
                Log.d(TAG, "one finger double tab");
                float targetRatio;

                // With the page exactly filling the view width the target is 1.5 times fit-width;
                // otherwise it is fit-width. A 1440-wide page in a 1080 view toggles between 0.75
                // and 1.125.
                if (mRatioBitmapWidth == mScreenWidth) {
                    // targetWidth : size = mScreenWidth : mBitmapWidth
                    targetRatio = (mScreenWidth * 1.5f) / mBitmapWidth;
                } else {
                    targetRatio = (float) mScreenWidth / mBitmapWidth;
                }

                if (mSpenZoomAnimation != null) {
                    mSpenZoomAnimation.startAnimation(event.getX(), event.getY(), mRatio, targetRatio);
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

    }

    /**
     * An open control other than style 3 is closed before the scale changes. Zoom is enabled
     * around the native call and left disabled afterwards.
     */
    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {
        @Override
        public void onChangeScale(float arg0, float arg1, float arg2) {
            if (mControl != null && mControl.getStyle() != 3) {
                closeControl();
            }
            setZoomable(true);
            setZoom(arg0, arg1, arg2);
            setZoomable(false);
        }

        /**
         * An open control other than style 3 is closed before panning; the pan goes to the engine
         * with adaptCoordinate true.
         */
        @Override
        public void onChangePan(float arg0, float arg1) {
            if (nativeDirect == 0) {
                return;
            }

            if (mControl != null && mControl.getStyle() != 3) {
                closeControl();
            }
            Native_setPan(nativeDirect, arg0, arg1, true);
        }

        /**
         * From API 16 on, an additional redraw is scheduled for the next animation frame.
         */
        @Override
        public void onUpdate() {
            mView.postInvalidate();

            if (Build.VERSION.SDK_INT >= 16) {
                mView.postInvalidateOnAnimation();
            }
        }

        /**
         * Flicks are consumed while a page transition runs, so no page change can start in the
         * middle of one.
         */
        @Override
        public boolean onFlick(int direction) {
            Log.d(TAG, "onFlick direction = " + direction);
            // Ignore flicks while a page effect is running
            if (mPageEffectManager.isWorking()) {
                return true;
            }

            if (mFlickListener != null) {
                return mFlickListener.onFlick(direction);
            }
            return false;
        }

        @Override
        public void onUpdateScreenFrameBuffer() {
        }
    }

    private class BaseControlListener implements SpenControlBase.ActionListener {

        /**
         * Removes the overlay from the parent layout and clears the page selection. mControl is
         * set to null before the app listener runs, so the listener sees no open control. The page
         * is redrawn only if it holds objects.
         */
        @Override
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
            if (mPageDoc != null && mPageDoc.isValid()
                    && mPageDoc.getObjectCount(true) > 0) {
                update();
            }
        }

        /**
         * Passes the change to the app and redraws; it is ignored once the control is gone or the
         * engine is closed.
         */
        @Override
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
         * Drives how the control's object is hidden or shown while it is edited. drawImmediately
         * updates the engine at once. Otherwise the update runs after 20 ms, and any pending
         * opposite request is removed, so rapid toggles end with the latest state. Null or empty
         * lists, and a null first object, are ignored.
         */
        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean visible, boolean drawImmediately) {
            Log.d(TAG, "onVisibleUpdated : visible = " + (visible ? "true" : "false")
                    + ", drawImmediately = " + (drawImmediately ? "true" : "false"));
            if (objectList == null) {
                Log.d(TAG, "onVisibleUpdated : objectList is null.");
                return;
            }

            if (objectList.size() == 0 || (objectList.size() > 0 && objectList.get(0) == null)) {
                Log.d(TAG, "onVisibleUpdated : the size of list is zero.");
                return;
            }

            if (visible == false) {
                if (mTextVisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                }

                if (drawImmediately) {
                    Log.d(TAG, "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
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
            } else if (visible) {
                if (mTextInvisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
                }

                if (drawImmediately) {
                    Log.d(TAG, "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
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

        @Override
        public void onRectChanged(RectF rect, SpenObjectBase object) {
            if (mControlListener != null) {
                mControlListener.onRectChanged(rect, object);
            }
        }

        @Override
        public Bitmap onRequestBackground() {
            return null;
        }

        /**
         * The control's frame is the page rectangle on screen, together with the engine's current
         * pan and zoom.
         */
        @Override
        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo coordinateInfo) {
            coordinateInfo.frameRect.set(mScreenStartX, mScreenStartY, mScreenStartX
                    + mRtoBmpItstScrWidth, mScreenStartY + mRtoBmpItstScrHeight);
            coordinateInfo.pan = getPan();
            coordinateInfo.zoomRatio = getZoomRatio();
        }

        @Override
        public Drawable onRequestHoveringImage() {
            if (mHoverPointer == null) {
                return null;
            }
            return mHoverPointer.getPointerDrawable();
        }

        /**
         * Adds the scroll distance to the engine's current pan. adaptCoordinate is true while a
         * text box is being edited, or otherwise only at zoom exactly 1.
         */
        @Override
        public void onRequestScroll(float distanceX, float distanceY) {
            if (nativeDirect == 0) {
                return;
            }

            PointF curPan = new PointF();
            Native_getPan(nativeDirect, curPan);
            curPan.x += distanceX;
            curPan.y += distanceY;
            if (isEditableTextBox()) {
                Native_setPan(nativeDirect, curPan.x, curPan.y, true);
            } else {
                Native_setPan(nativeDirect, curPan.x, curPan.y, (mRatio == 1.0f));
            }
        }

        /**
         * Reads a page-pixel color from the frame buffer and returns 0 outside it or when there is
         * none.
         */
        @Override
        public int onRequestPixel(int x, int y) {
            int result = 0;
            if ((mFrameBuffer != null) && (mFrameBuffer.getWidth() > x)
                    && (mFrameBuffer.getHeight() > y) && (x >= 0) && (y >= 0)) {
                result = mFrameBuffer.getPixel(x, y);
            }
            return result;
        }

        @Override
        public void onRotationChanged(float angle, SpenObjectBase object) {
            if (mControlListener != null) {
                mControlListener.onRotationChanged(angle, object);
            }

        }

        @Override
        public void onMenuSelected(ArrayList<SpenObjectBase> objectList, int itemId) {
            if (mControlListener != null) {
                mControlListener.onMenuSelected(objectList, itemId);
            }
        }

    }

    private class OnPageEffectListener implements SpenPageEffectHandler.Listener {
        @Override
        public void onUpdate() {
            mView.invalidate();
        }

        @Override
        public void onFinish() {
            mView.invalidate();
            if (mPageEffectListener != null) {
                mPageEffectListener.onFinish();
            }
        }

        /**
         * Full composite for one layer of the transition, margins included.
         */
        @Override
        public void onUpdateCanvasLayer(Canvas arg0) {
            updateCanvas(arg0, false);
        }

        /**
         * Draws only the visible page region at the canvas origin, without margins or overlays;
         * without a page it fills the blank color.
         */
        @Override
        public void onUpdateCanvasLayer2(Canvas canvas) {
            /*
             * Draw blank screen if there is no this.pageDoc
             */
            if (null != mPageDoc) {
                Rect srcRect = new Rect();
                Rect dstRect = new Rect();
                SpenEngineUtil.absoluteCoordinate(srcRect, 0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight,
                        mDeltaX, mDeltaY, mRatio);
                dstRect.set(0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                canvas.drawBitmap(mFrameBuffer, srcRect, dstRect, mAntiAliasPaint);
            } else {
                canvas.drawColor(mBlackPaint.getColor());
            }
        }
    }

    /**
     * Each animation step goes through setZoom. Completion recomputes geometry, so parts skipped
     * during the zoom states, such as the scroll bar, catch up.
     */
    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {

        @Override
        public void onChangeScale(float zoom, float deltaX, float deltaY) {
            setZoom(zoom, deltaX, deltaY);
        }

        @Override
        public void onCompleted() {
            deltaZoomSizeChanged();
            if (null != mZoomAnimationListener) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }
    }

    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {

        @Override
        public void onFocusChanged(boolean hasFocus) {
            if (mTextChangeListener != null) {
                mTextChangeListener.onFocusChanged(hasFocus);
            }
        }

        @Override
        public void onSettingTextInfoChanged(SpenSettingTextInfo settingInfo) {
            if (mTextChangeListener != null) {
                mTextChangeListener.onChanged(settingInfo, 0);
            }
        }

        /**
         * With no text listener the selection change is accepted (true).
         */
        @Override
        public boolean onSelectionChanged(int start, int end) {
            if (mTextChangeListener != null) {
                return mTextChangeListener.onSelectionChanged(start, end);
            }
            return true;
        }

        @Override
        public void onUpdateCursorRect(RectF cursorRect) {
            if (mTextScrollListener != null) {
                mTextScrollListener.onUpdateCursorRect(cursorRect);
            }
        }

        /**
         * Routes the more button by object type: text boxes (2) to the text listener and shapes
         * (7) to the shape listener.
         */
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
    }

    /**
     * Delayed visibility update for one object. The page and the object can be swapped on a reused
     * instance, and validity is checked at run time, because the page may have closed during the
     * delay.
     */
    private class UpdateRunnable implements Runnable {

        private SpenPageDoc doc;
        private SpenObjectBase obj;
        private final boolean isVisible;

        UpdateRunnable(SpenPageDoc arg0, SpenObjectBase arg1, boolean arg2) {
            doc = arg0;
            obj = arg1;
            isVisible = arg2;
        }

        public void setPageDoc(SpenPageDoc doc) {
            this.doc = doc;
        }

        public void setObject(SpenObjectBase obj) {
            this.obj = obj;
        }

        /**
         * Visible runs pass true for both flags to Native_inVisibleUpdate, and hidden runs pass
         * false for both.
         */
        @Override
        public void run() {

            if (doc == null || doc.isValid() == false || obj == null) {
                Log.d(TAG, "onVisibleUpdated : UpdateRunnable.. invalid state");
                return;
            }

            Log.d(TAG, "onVisibleUpdated : UpdateRunnable.. isVisible = " + (isVisible ? "true" : "false"));
            if (isVisible) {
                Native_inVisibleUpdate(nativeDirect, obj.getRuntimeHandle(), true, true);
            } else {
                Native_inVisibleUpdate(nativeDirect, obj.getRuntimeHandle(), false, false);
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Native interface methods
    // ///////////////////////////////////////////////////////////////////////////////////////////

    private static native long Native_init();

    /**
     * Receives this instance and the RectF from construct; false means construction failed.
     */
    private static native boolean Native_construct(long nativeDirect, Context activity, SpenInDirectView thiz,
            RectF position);

    /**
     * Frees the engine; close() sets nativeDirect to 0 right after so the Java wrappers stop
     * calling in.
     */
    private static native void Native_finalize(long nativeDirect);

    private static native void Native_setBitmap(long nativeDirect, Bitmap bitmap);

    private static native void Native_setThumbBitmap(long nativeDirect, Bitmap bitmap);

    private static native void Native_setZoom(long nativeDirect, float delta, float deltaX, float deltaY);

    private static native float Native_getZoomRatio(long nativeDirect);

    private static native boolean Native_setMaxZoomRatio(long nativeDirect, float ratio);

    private static native float Native_getMaxZoomRatio(long nativeDirect);

    private static native boolean Native_setMinZoomRatio(long nativeDirect, float ratio);

    private static native float Native_getMinZoomRatio(long nativeDirect);

    /**
     * adaptCoordinate is true for user and gesture pans and false when the transition form of
     * setPageDoc positions a new page.
     */
    private static native void Native_setPan(long nativeDirect, float x, float y, boolean adaptCoordinate);

    private static native void Native_getPan(long nativeDirect, PointF position);

    private static native boolean Native_setResolution(long nativeDirect, int width, int height);

    private static native void Native_setScreenSize(long nativeDirect, int width, int height);

    /**
     * Receives the boolean argument of the two-argument setPageDoc; the transition form passes
     * false.
     */
    private static native boolean Native_setPageDoc(long nativeDirect, SpenPageDoc pageDoc, boolean keepHistory);

    private static native boolean Native_update(long nativeDirect);

    private static native boolean Native_updateHistory(long nativeDirect);

    private static native boolean Native_updateUndo(long nativeDirect, SpenPageDoc.HistoryUpdateInfo[] userDataList,
            int max);

    private static native boolean Native_updateRedo(long nativeDirect, SpenPageDoc.HistoryUpdateInfo[] userDataList,
            int max);

    private static native boolean Native_onTouch(long nativeDirect, MotionEvent event, int toolType);

    private static native boolean Native_onSingleTapUp(long nativeDirect, MotionEvent event, int toolType);

    private static native void Native_stopTouch(long nativeDirect, boolean commit);

    private static native boolean Native_onLongPress(long nativeDirect, MotionEvent event, int toolType);

    private static native boolean Native_onHover(long nativeDirect, MotionEvent event, int toolType);

    private static native void Native_enableZoom(long nativeDirect, boolean enable);

    private static native boolean Native_isZoomable(long nativeDirect);

    private static native String Native_getAdvancedSetting(long nativeDirect);

    private static native boolean Native_setPenStyle(long nativeDirect, String text);

    private static native String Native_getPenStyle(long nativeDirect);

    private static native void Native_setPenSize(long nativeDirect, float size);

    private static native float Native_getPenSize(long nativeDirect);

    private static native void Native_setPenColor(long nativeDirect, int color);

    private static native int Native_getPenColor(long nativeDirect);

    private static native void Native_enablePenCurve(long nativeDirect, boolean arg1);

    private static native boolean Native_isPenCurve(long nativeDirect);

    private static native void Native_setAdvancedSetting(long nativeDirect, String setting);

    private static native boolean Native_setEraserSize(long nativeDirect, float size);

    private static native float Native_getEraserSize(long nativeDirect);

    private static native int Native_getEraserType(long nativeDirect);

    /* For SpenControlTextBox */
    private static native void Native_inVisibleUpdate(long nativeDirect, int handle, boolean visible,
            boolean update);

    private static native boolean Native_setToolTypeAction(long nativeDirect, int tooltype, int action);

    private static native int Native_getToolTypeAction(long nativeDirect, int tooltype);

    private static native boolean Native_transmitMotionEvent(long nativeDirect, SpenPenEvent event);

    /**
     * Registers the lazily created floating layer; it is called again each time a caller needs
     * that layer.
     */
    private static native void Native_setFloatingBitmap(long nativeDirect, Bitmap bitmap);

    private static native void Native_setRemoverType(long nativeDirect, int arg0);

    private static native void Native_setRemoverSize(long nativeDirect, float arg0);

    private static native int Native_getRemoverType(long nativeDirect);

    private static native float Native_getRemoverSize(long nativeDirect);

    private static native void Native_stopTemporaryStroke(long nativeDirect);

    private static native void Native_getTemporaryStroke(long nativeDirect, ArrayList<SpenObjectStroke> arg0);

    private static native void Native_drawTemporaryObject(long nativeDirect, ArrayList<SpenObjectBase> arg0,
            ArrayList<SpenObjectBase> arg1, int arg2);

    private static native void Native_setSelectionType(long nativeDirect, int arg0);

    private static native int Native_getSelectionType(long nativeDirect);

    private static native void Native_drawObjectList(long nativeDirect, ArrayList<SpenObjectBase> arg0);

    private static native void Native_setHyperTextViewEnabled(long nativeDirect, boolean arg0);

    private static native boolean Native_isHyperTextViewEnabled(long nativeDirect);

    private static native boolean Native_isClearedFloatingLayer(long nativeDirect);

    private static native void Native_getBackgroundBitmap(long nativeDirect, Bitmap bitmap);

    private static native ArrayList<Object> Native_command(long nativeDirect, int id, ArrayList<Object> params,
            int viewSize);

    private static native void Native_setUnderline(long nativeDirect, int color, float width, float space, float margin);
}
