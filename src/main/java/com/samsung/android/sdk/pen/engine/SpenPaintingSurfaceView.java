/*
 * A SurfaceView that hosts a native painting engine reached through the handle nativePainting,
 * passing it surface lifecycle, layout size, rotation, pen and eraser settings, zoom, pan, replay
 * and capture requests through static native methods. Touch input goes through onTouchEvent: an
 * optional pre-touch listener and the haptic helper may consume it, then it is shifted into
 * canvas-frame coordinates for the gesture, smart-scale and scroll-bar helpers, optionally snapped
 * to the ruler, shifted back for native drawing, and finally given to the touch listener. Wet-dry
 * strokes are committed at once or later by a handler, and setPenSettingInfo and cancelStroke
 * first flush a queued commit. The handle is created in construct and zeroed in close, and most
 * public methods check it and return a neutral value once it is zero.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.PointerIcon;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenPaintingDoc;
import com.samsung.android.sdk.pen.util.SPenLogInjector;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import com.samsung.android.spen.R;

public class SpenPaintingSurfaceView extends SurfaceView implements SpenPaintingViewInterface{

    /**
     * Bit flags for capture modes. CAPTURE_FOREGROUND_ALL joins the three low flags into 1 | 16 |
     * 256 = 273, and CAPTURE_ALL adds the background image and color bits but not CAPTURE_PAPER,
     * which a caller must OR in separately.
     */
    private static final int CAPTURE_STROKE = 1;
    private static final int CAPTURE_IMAGE = 256;
    private static final int CAPTURE_TEXTBOX = 16;

    public static final int CAPTURE_FOREGROUND_ALL = CAPTURE_STROKE | CAPTURE_TEXTBOX | CAPTURE_IMAGE;
    public static final int CAPTURE_BACKGROUND_IMAGE = 1 << 24;
    public static final int CAPTURE_BACKGROUND_COLOR = 1 << 28;
    public static final int CAPTURE_PAPER = 1 << 20;
    public static final int CAPTURE_ALL = CAPTURE_FOREGROUND_ALL | CAPTURE_BACKGROUND_IMAGE |
            CAPTURE_BACKGROUND_COLOR;
    /**
     * Projection distance, in the units SpenRuler.ProjectionInfo reports, below which a touch is
     * moved onto the ruler: a distance of 99 snaps, a distance of 100 leaves the touch where it
     * was.
     */
    private static final float RULER_THRESHOLD = 100f;
    /**
     * Milliseconds between a wet-dry pen-up and the next pen-down below which stroke history
     * commit is turned off for the new stroke, so a down 300 ms after the last up continues it
     * while a down 600 ms later does not.
     */
    private static final int WETDRY_TIME = 500;
    /**
     * Pen name that marks eraser settings: setPenSettingInfo mirrors settings with this name into
     * mEraserPenInfo, and getPenSettingInfo takes sizeLevel from that copy when the native pen has
     * this name.
     */
    private static final String ERASER_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Eraser";
    private static final String TAG = "SpenPaintingSurfaceView";

    /**
     * Handle of the native painting object; zero if Native_init failed and after close, and most
     * methods treat zero as do nothing and return 0, false or null.
     */
    private long nativePainting;
    private Context mContext = null;
    private HolderCallback mHolderCallback = null;
    /**
     * Last state sent to the background color listener. It starts true, so a document with an
     * opaque background or a background image causes no first callback, while one without either
     * fires onChanged(false).
     */
    private boolean mMagicPenEnabled = true;
    /**
     * Message code that UpdateHandle turns into Native_updateForce; posted after every surface
     * change.
     */
    static final int HANDLE_UPDATE = 1;

    /**
     * View size from onLayout; stays 0 until the first layout, and captureCurrentView refuses to
     * run while either value is 0.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Offsets that center the visible canvas frame inside the view, set in onZoom to half the
     * unused width and height; touch events are shifted by minus these before gesture handling.
     */
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    /**
     * Set in onZoom to the smaller of scaled canvas size and view size, and used as the bitmap
     * size by captureCurrentView(false).
     */
    private int mRtoCvsItstFrmWidth = 0; // Rect to Canvas Intersect Rect
    private int mRtoCvsItstFrmHeight = 0;
    /**
     * Set on each touch-down and hover-enter when the event was handled late; while true, touches
     * skip ruler snapping and hover pointer handling is skipped. Starts true, so hover is ignored
     * until a hover-enter or down recomputes it.
     */
    private boolean mIsSkipTouch = true;
    /**
     * Whether setPaintingDoc loads the paper texture and sketch image; it is read only there, so a
     * change takes effect with the next document.
     */
    private boolean mIsPaper = true;
    private Bitmap mPaperBitmap;
    private Bitmap mDepthBitmap;
    private BitmapDrawable mPaperDrawable;
    private BitmapDrawable mDepthDrawable;
    /**
     * Duration of the previous onTouchEvent pass, added to the lateness allowance of the next down
     * (600 ms) or hover-enter (100 ms); reset to 0 on each down after the check.
     */
    private long mTouchProcessingTime = 0;
    private SpenScrollBar mScroll = null;
    private SpenHapticSound mSpenHapticSound;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;
    private DetachReceiver mDetachReceiver = null;
    /**
     * Force-stretch state from setForceStretchView. mStretchRatio is stretch size over canvas size
     * per axis and stays 1.0 until a stretch is set against a non-empty canvas.
     */
    private boolean mIsStretch = false;
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    private PointF mStretchRatio = new PointF(1.0f, 1.0f);
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private OrientationEventListener mOrientationListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private SpenZoomAnimation mSpenZoomAnimation;
    private SpenSetPaintingDocListener mSpenSetPaintingDocListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private View.OnKeyListener mKeyListener = null;
    private SpenRuler mRuler = null;
    private ViewGroup mParentLayout = null;
    private SpenLayeredReplayListener mReplayListener = null;
    private SpenPaintingDoc mPaintingDoc;
    private SpenWetdryStrokeHandler mWetdryStrokeHandler = null;
    /**
     * Event time of the last wet-dry pen-up, compared with the next down against WETDRY_TIME and
     * sent with the queued commit message.
     */
    private long mTouchUpTime = 0;
    /**
     * Settings applied while the eraser side is active (eraser tool hover, stylus eraser button,
     * SpenEngineUtil.ACTION_PEN_DOWN); filled only when setPenSettingInfo gets the eraser pen
     * name, so it keeps its defaults until then.
     */
    private SpenSettingPenInfo mEraserPenInfo = new SpenSettingPenInfo();
    /**
     * Last settings given to setPenSettingInfo; setEraserPen(false) applies them again.
     */
    private SpenSettingPenInfo mCurPenInfo = new SpenSettingPenInfo();
    /**
     * Which cached side setEraserPen last applied, so a repeated request for the same side returns
     * early.
     */
    private boolean mIsEraserPenEnable = false;
    /**
     * True while Ctrl is held (through mKeyListener) or after setMouseWheelZoomEnabled(true);
     * makes the vertical wheel zoom instead of pan.
     */
    private boolean mMouseWheelZoomEnabled = false;
    /**
     * Zoom change per wheel unit: an AXIS_VSCROLL of 2 adds 0.1 to the current ratio.
     */
    private final float ZOOM_RATIO_STEP = 0.05f;
    /**
     * Pan distance per wheel unit: an AXIS_VSCROLL of -1 raises pan.y by 5.
     */
    private final float PAN_SCROLL_STEP = 5f;
    /**
     * Whether onHoverEvent has last sent the hover icon into its shown state; cleared inside a
     * smart-scale hover point and on exit, set again when the pen moves out.
     */
    private boolean mIsHoverPointer = false;
    /**
     * Previous hover button state and tool type, so eraser switching in onHoverEvent only runs
     * when they change; the button state is reset to 0 on hover exit.
     */
    private int mPrevHoverButtonState = 0;
    private int mPrevHoverToolType = 0;

    /**
     * Each constructor lets SurfaceView finish its own setup and then runs construct.
     */
    public SpenPaintingSurfaceView( Context context) {
        super( context);
        construct( context);
    }

    public SpenPaintingSurfaceView( Context context,  AttributeSet attrs) {
        super( context,  attrs);
        construct( context);
    }

    public SpenPaintingSurfaceView( Context context,  AttributeSet attrs,  int defStyle) {
        super( context,  attrs, defStyle);
        construct( context);
    }

    /**
     * The native engine is created first, since the helpers and holder callbacks below act on a
     * non-zero handle; if Native_init returns 0 or the context is null, an unchecked error is
     * raised and the rest of the setup is skipped.
     */
    private void construct( Context context) {
        Log.d(TAG, "construct");

        nativePainting = Native_init();
        Log.d(TAG, "nativePainting = " + nativePainting);
        if (nativePainting == 0) {
            SpenError.ThrowUncheckedException(8,
                    " : nativePainting must not be null");
            return;
        }

        if ( context == null) {
            SpenError.ThrowUncheckedException(7,
                    " : context must not be null");
            return;
        }
        mContext = context;

        // Native receives the application context and this view; a false result is raised as an
        // unchecked error with SpenError's last code.
        if (!Native_construct(nativePainting,  context.getApplicationContext(), this)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }

        mSpenHapticSound = new SpenHapticSound(mContext);

        mScroll = new SpenScrollBar(mContext);
        mHoverPointer = new SpenHoverPointerIconWrapper(context, mScroll);
        mToolTip = new SpenToolTip(context);

        mGestureDetector = new GestureDetector( context, new OnGestureListener());
        mGestureDetector.setOnDoubleTapListener( new OnDoubleTapListener());
        // Native gets the full display resolution here; the view's own size arrives later through
        // onLayout.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Native_setResolution(nativePainting, metrics.widthPixels, metrics.heightPixels);
        mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector( context, metrics.densityDpi);
        mSmartScaleGestureDetector.setListener( new OnSmartScaleGestureDetectorListener());
        mHolderCallback = new HolderCallback();
        SurfaceHolder holder = getHolder();
        holder.addCallback( mHolderCallback);
        // Requests a 32-bit surface with an alpha channel.
        holder.setFormat( PixelFormat.RGBA_8888 );

        // The listener ignores its orientation argument and reads the display's current rotation,
        // so any call, including the one with 0 from surfaceChanged, pushes the real rotation to
        // native.
        mOrientationListener = new OrientationEventListener( context) {
            public void onOrientationChanged( int orientation) {
                synchronized ( this) {
                    if (nativePainting != 0) {
                        Log.i(TAG, "onOrientationChanged, orientation = " + orientation);
                        WindowManager window = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE);
                        Display display = window.getDefaultDisplay();
                        Native_setScreenOrientation(nativePainting,  display.getRotation());
                    }
                }
            }
        };
        // Ctrl key handler: pressing either Ctrl key turns wheel zoom on and releasing it turns it
        // off; only Ctrl keys are consumed, every other key returns false.
        mKeyListener = new OnKeyListener(){
            public boolean onKey(View v, int keyCode, KeyEvent event){
                Log.d(TAG, "onKey(keyCode : " + keyCode + ", event.Action : "+  event.getAction() + ")");
                int action = event.getAction();

                if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                    if (KeyEvent.ACTION_DOWN == action) {
                        mMouseWheelZoomEnabled = true;
                    } else if (KeyEvent.ACTION_UP == action) {
                        mMouseWheelZoomEnabled = false;
                    }
                    return true;
                }
                return false;
            }
        };

        mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());
        mRuler = new SpenRuler(context);
        mWetdryStrokeHandler = new SpenWetdryStrokeHandler();
        mWetdryStrokeHandler.setListener(new OnWetdryStrokeHandlerListener());
        mIsPaper = true;
    }

    /**
     * Tears down in dependency order: the broadcast receiver and surface callback go first so no
     * callback arrives mid-teardown, then the native handle is zeroed and finalized, then helpers
     * are closed and references dropped. After this, methods that check the handle do nothing.
     */
    public void close() {
        if (mDetachReceiver != null){
            getContext().unregisterReceiver( mDetachReceiver);
            mDetachReceiver = null;
        }
        getHolder().removeCallback( mHolderCallback);
        mHolderCallback = null;
        mContext = null;
        if ( nativePainting != 0) {
            // The field is zeroed before Native_finalize, so code that reads nativePainting during
            // or after finalization sees 0 rather than a released handle.
            long _nativePainting = nativePainting;
            nativePainting = 0;

            Native_finalize( _nativePainting);
        }

        if (mSpenHapticSound != null){
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }

        if (mRuler != null){
            // The ruler sits in the parent only while enabled, so it is removed just when it has a
            // parent and the parent is known.
            if (mRuler.getParent() != null && mParentLayout != null){
                mParentLayout.removeView(mRuler);
            }
            mRuler.close();
            mRuler = null;
        }

        if (mWetdryStrokeHandler != null) {
            mWetdryStrokeHandler.close();
            mWetdryStrokeHandler = null;
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.close();
            mSmartScaleGestureDetector = null;
        }

        if (mScroll != null) {
            mScroll.close();
            mScroll = null;
        }
        if (mOrientationListener != null){
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        mParentLayout = null;
        mReplayListener = null;

        if (mHoverPointer != null){
            mHoverPointer.removeHoveringIcon();
            mHoverPointer.close();
        }
        mHoverPointer = null;

        mPreTouchListener = null;
        mSpenSetPaintingDocListener = null;
        if (mSpenZoomAnimation != null){
            mSpenZoomAnimation.close();
            mSpenZoomAnimation = null;
        }
        if (mToolTip != null){
            mToolTip.close();
            mToolTip = null;
        }

        if (mPaperBitmap != null) {
            mPaperBitmap = null;
        }
        if (mPaperDrawable != null) {
            mPaperDrawable = null;
        }
        if (mDepthBitmap != null) {
            mDepthBitmap = null;
        }
        if (mDepthDrawable != null) {
            mDepthDrawable = null;
        }
    }

    /**
     * Stores the settings as the current pen and applies them. The eraser-named pen is also cached
     * for eraser switching, and any stroke in progress is cancelled before the new settings reach
     * native.
     */
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        if (nativePainting == 0 || info == null) {
            return;
        }

        // sizeLevel 0 keeps the caller's raw size; any other level replaces info.size with
        // SpenEngineUtil's conversion, writing into the caller's object.
        if(info.sizeLevel != 0) {
            info.size = SpenEngineUtil.convertSizeLevelToSize(mContext, info.name, info.sizeLevel);
            Log.i(TAG, "setPenSettingInfo size2=" + info.size);
        }

        mCurPenInfo.name = info.name;
        mCurPenInfo.color = info.color;
        mCurPenInfo.size = info.size;
        mCurPenInfo.sizeLevel = info.sizeLevel;
        mCurPenInfo.isCurvable = info.isCurvable;
        mCurPenInfo.advancedSetting = info.advancedSetting;

        if(info.name.equals(ERASER_PEN_NAME)) {
            mEraserPenInfo.name = info.name;
            mEraserPenInfo.color = info.color;
            mEraserPenInfo.size = info.size;
            mEraserPenInfo.sizeLevel = info.sizeLevel;
            mEraserPenInfo.isCurvable = info.isCurvable;
            mEraserPenInfo.advancedSetting = info.advancedSetting;
        }

        // A wet-dry commit queued by the last pen-up is removed and the stroke committed right
        // away, so the queued stroke is stored before Native_cancelStroke and the settings change.
        if (mWetdryStrokeHandler.hasMessages(0)) {
            mWetdryStrokeHandler.removeMessages(0);
            Native_commitStroke(nativePainting);
        }
        Native_cancelStroke(nativePainting);
        applyPenSettingInfo(info);
    }

    /**
     * Pushes settings to native and notifies listeners, unless they equal the native state read
     * back by getPenSettingInfo; then nothing happens, not even the pen-change callback. The
     * sizeLevel in that comparison comes from the cached copies.
     */
    private void applyPenSettingInfo(SpenSettingPenInfo info){
        if (isEqual(getPenSettingInfo(), info)) {
            return;
        }

        // The hover pointer is refreshed only when tooltips are on and none of the stylus, finger,
        // mouse or eraser tool types has action 5; the pen hover point is set only when the stylus
        // action is 2 or 8.
        if (mIsToolTip && mHoverPointer != null && mToolTip != null && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                && getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5
                && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5){
            mHoverPointer.setPointerDrawable(mToolTip, info.name, info.color, info.size);
            if (getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 2 ||
                    getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 8){
                mHoverPointer.setPenHoverPoint(info.name);
            }
        }

        // Native receives the eraser flag with the pen name, then style, color, size, curve and
        // advanced setting; the size read back afterwards is what the haptic sound gets.
        Native_setEraserEnabled(nativePainting, info.name, info.isEraserEnabled);
        Native_setPenStyle(nativePainting, info.name);
        Native_setPenColor(nativePainting, info.color);
        Native_setPenSize(nativePainting, info.size);
        Native_enablePenCurve(nativePainting, info.isCurvable);
        Native_setAdvancedPenSetting(nativePainting, info.advancedSetting);

        Log.d(TAG, "[paintingSurfaceView] =================================================");
        Log.d(TAG, "[paintingSurfaceView] setPenSettingInfo name=" + info.name);
        Log.d(TAG, "[paintingSurfaceView] setPenSettingInfo size=" + info.size);
        Log.d(TAG, "[paintingSurfaceView] setPenSettingInfo sizeLevel=" + info.sizeLevel);
        Log.d(TAG, "[paintingSurfaceView] setPenSettingInfo color=" + Integer.toHexString(info.color));
        Log.d(TAG, "[paintingSurfaceView] setPenSettingInfo isCurvable=" + info.isCurvable);
        Log.d(TAG, "[paintingSurfaceView] setPenSettingInfo isEraserEnabled=" + info.isEraserEnabled);
        Log.d(TAG, "[paintingSurfaceView] =================================================");

        if (mSpenHapticSound != null){
            mSpenHapticSound.setPenSize( info.name, Native_getPenSize(nativePainting));
        }

        if (mPenChangeListener != null){
            mPenChangeListener.onChanged(info);
        }
    }

    /**
     * Builds a new info from native state on each call. sizeLevel is not read from native but
     * taken from mEraserPenInfo or mCurPenInfo by pen name. Returns null after close.
     */
    public SpenSettingPenInfo getPenSettingInfo() {
        if (nativePainting == 0) {
            return null;
        }

        SpenSettingPenInfo info = new SpenSettingPenInfo();
        info.name = Native_getPenStyle(nativePainting);
        info.size = Native_getPenSize(nativePainting);
        info.color = Native_getPenColor(nativePainting);
        info.isCurvable = Native_isPenCurve(nativePainting);
        info.advancedSetting = Native_getAdvancedPenSetting(nativePainting);
        info.isEraserEnabled = Native_isEraserEnabled(nativePainting);

        if(info.name.equals(ERASER_PEN_NAME)) {
            info.sizeLevel = mEraserPenInfo.sizeLevel;
        } else {
            info.sizeLevel = mCurPenInfo.sizeLevel;
        }

        return info;
    }

    /**
     * The stylus hover pointer follows the new action only with tooltips on; the scroll bar and
     * native receive every tool type's action.
     */
    public void setToolTypeAction( int toolType, int toolTool) {
        if ( nativePainting == 0) {
            return;
        }
        if (mIsToolTip && mHoverPointer != null && mToolTip != null && toolType == MotionEvent.TOOL_TYPE_STYLUS) {
            setHoverPointer( toolTool);
        }
        mScroll.setToolTypeAction(toolType, toolTool);
        Native_setToolTypeAction(nativePainting, toolType, toolTool);
    }

    /**
     * Picks the stylus hover pointer by tool action: 2 shows the current pen's tooltip image and
     * hover point, 3 the eraser image sized from native eraser size, 5 the hover image, and any
     * other value clears both.
     */
    private void setHoverPointer( int toolTool){

        // Pen style, color and size are read from native, so the pointer matches the settings now
        // in effect rather than cached ones.
        if (toolTool == 2){
            mHoverPointer.setPointerDrawable(mToolTip,
                    Native_getPenStyle(nativePainting),
                    Native_getPenColor(nativePainting),
                    Native_getPenSize(nativePainting));
            mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativePainting));
        }
        else if (toolTool == 3){
            SpenSettingEraserInfo info = getEraserSettingInfo();
            if (info != null){
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size));
                mHoverPointer.setPenHoverPoint(null);
            }
        }
        else if (toolTool == 5){
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
            mHoverPointer.setPenHoverPoint(null);
        }
        else {
            mHoverPointer.setPointerDrawable(null);
            mHoverPointer.setPenHoverPoint(null);
        }
    }

    /**
     * Returns 0 after close, so callers testing for a specific action match none of theirs.
     */
    public int getToolTypeAction( int toolType) {
        if ( nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return  Native_getToolTypeAction(nativePainting, toolType);
    }

    /**
     * Canvas size comes from the document and is 0 without one; the capture methods then fail at
     * bitmap creation.
     */
    public int getCanvasWidth() {
        if ( nativePainting == 0) {
            return 0;
        }
        return  (mPaintingDoc != null) ? mPaintingDoc.getWidth() : 0;
    }

    public int getCanvasHeight() {
        if ( nativePainting == 0) {
            return 0;
        }
        return  (mPaintingDoc != null) ? mPaintingDoc.getHeight() : 0;
    }

    /**
     * The object argument only gates the call: null leaves the listener unchanged. Right after
     * storing, the current document is checked so a new listener hears of a state that differs
     * from mMagicPenEnabled.
     */
    public void setBackgroundColorChangeListener(Object object, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        if (object == null) {
            return;
        }
        Log.d(TAG, "setBackgroundColorListener");
        mBackgroundColorChangeListener = listener;

        if (mPaintingDoc != null && mBackgroundColorChangeListener != null) {
            // Opaque means alpha byte 0xff: 0xFF336699 >> 24 & 0xff gives 0xff and true, while
            // 0x80FFFFFF gives 0x80 and false unless the document has a background image. The
            // non-short-circuit | calls hasBackgroundImage in both cases.
            boolean ismagictpen = ((((mPaintingDoc.getBackgroundColor() >> 24) & 0xff) == 0xff)
                    | mPaintingDoc.hasBackgroundImage());
            if (ismagictpen != mMagicPenEnabled){
                mBackgroundColorChangeListener.onChanged(ismagictpen);
                mMagicPenEnabled = ismagictpen;
            }
        }
    }

    /**
     * Synchronized on the view. Null clears the native document and returns false; the same
     * document by equals returns true with no further work. Otherwise mPaintingDoc is assigned
     * before the native call, so the magic-pen check reads the new document, and it is reset to
     * null if native rejects it.
     */
    public boolean setPaintingDoc( SpenPaintingDoc paintingDoc,  boolean reset) { synchronized ( SpenPaintingSurfaceView.this) {
        if ( nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }
        if (paintingDoc == null){
            Log.e(TAG, "setPaintingDoc is closed");
            Native_setPaintingDoc(nativePainting, null, reset);
            mPaintingDoc = null;
            return false;
        }
        if (paintingDoc.equals(mPaintingDoc)){
            Log.e(TAG, "setPaintingDoc is same");
            return true;
        }
        mPaintingDoc = paintingDoc;

        if (mPaintingDoc != null && mBackgroundColorChangeListener != null) {
            boolean ismagictpen = ((((mPaintingDoc.getBackgroundColor() >> 24) & 0xff) == 0xff)
                    | mPaintingDoc.hasBackgroundImage());
            if (ismagictpen != mMagicPenEnabled){
                mBackgroundColorChangeListener.onChanged(ismagictpen);
                mMagicPenEnabled = ismagictpen;
            }
        }

        // The haptic sound registers its pen sound handling before the native document is set.
        if(mSpenHapticSound != null){
            mSpenHapticSound.registerPensoundSolution();
        }

        if ( !Native_setPaintingDoc(nativePainting,  paintingDoc, reset)) {
            Log.e(TAG, "setPaintingDoc failed");
            mPaintingDoc = null;
            return false;
        }
        // The depth map is loaded for every document, paper mode or not, and passed to native
        // after the optional paper setup.
        mDepthDrawable = null;
        mDepthDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.paper_kent_depthmap);
        mDepthBitmap = null;
        mDepthBitmap = mDepthDrawable.getBitmap();

        // Paper mode also turns on coloring foreground and installs the paper bitmap as sketch
        // image with mode 3 and strength 100; setPaperEnabled only takes effect on the next
        // setPaintingDoc.
        if (mIsPaper) {
            mPaperDrawable = null;
            mPaperDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.paper_kent);
            mPaperBitmap = null;
            mPaperBitmap = mPaperDrawable.getBitmap();
            setColoringForegroundEnabled(true);
            setSketchImage(mPaperBitmap, 3, 100);
        }
        Native_setPaperDepthMap(nativePainting, mDepthBitmap);
        // The document listener is told of completion only on this path; the null, same-document
        // and failure paths do not call it.
        onPaintingDocCompleted(0);
        return true;
    }}

    public void setZoomable(boolean zoomable) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return;
        }
        Native_enableZoom(nativePainting, zoomable);
    }

    public boolean isZoomable() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }
        return Native_isZoomable(nativePainting);
    }

    public void setZoom(float zoomX, float zoomY, float ratio) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return;
        }
        Native_setZoom(nativePainting, zoomX, zoomY, ratio);
    }

    public float getZoomRatio() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getZoomRatio(nativePainting);
    }

    public boolean setMaxZoomRatio(float max) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }
        return Native_setMaxZoomRatio(nativePainting, max);
    }

    public float getMaxZoomRatio() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getMaxZoomRatio(nativePainting);
    }

    public boolean setMinZoomRatio(float min) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }
        return Native_setMinZoomRatio(nativePainting, min);
    }

    public float getMinZoomRatio() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getMinZoomRatio(nativePainting);
    }


    /**
     * Pan is applied with limits on (last argument true); the point must not be null.
     */
    public void setPan( PointF point) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return;
        }
        Native_setPan(nativePainting, point.x, point.y, true);
    }


    /**
     * Native writes into a new PointF; null after close, which onGenericMotionEvent checks before
     * panning.
     */
    public PointF getPan() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }

        PointF point = new PointF();
        Native_getPan(nativePainting, point);
        return point;
    }

    public void setBlankColor(int color) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return;
        }
        Native_setBlankColor(nativePainting, color);
    }

    public int getBlankColor() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getBlankColor(nativePainting);
    }

    public void setPenChangeListener(SpenPenChangeListener listener) {
        mPenChangeListener = listener;
    }

    /**
     * Returns true for every event it takes, so the whole gesture keeps arriving here.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are refused after close, and so is a secondary-button down; returning false on a
        // down stops the rest of that gesture from reaching this view.
        if (nativePainting == 0 || (event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY)) {
            return false;
        }

        // During a zoom animation, events only feed the gesture detector, so double taps are still
        // seen, and nothing reaches native drawing or the listeners.
        if ( mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            mGestureDetector.onTouchEvent( event);
            return true;
        }

        // Action of the tool that produced the first pointer; action 2 drives the wet-dry handling
        // below.
        int toolTool = getToolTypeAction(event.getToolType(0));
        invalidate(0,0,0,0);
        // Masking drops the pointer index bits, so multi-pointer variants compare equal to their
        // base action.
        int action = ((event.getAction()) & 0xff);
        // One specific masked action code adds a log entry tagged with this app's package name.
        if(action == 211) {
            Context context = this.getContext();
            SPenLogInjector.insertLog(context, "P001", context.getPackageName());
        }
        // On down with tooltips on, a stylus or mouse under action 2 or 8 using a non-eraser pen
        // hides the hover pointer image.
        if (action == MotionEvent.ACTION_DOWN) {
            String penname = Native_getPenStyle(nativePainting);
            if(mIsToolTip && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS ||
                    event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)){
                if(toolTool == 2 || toolTool == 8){
                    if (penname != null && !penname.equals(ERASER_PEN_NAME)){
                        mHoverPointer.setPointerDrawable(null);
                    }
                }
            }

            // Lateness is uptime minus the down time. If the last pass took 40 ms and the down is
            // handled 700 ms after it happened, 700 > 640 marks it late, which turns off ruler
            // snapping for this gesture.
            long eventTime = SystemClock.uptimeMillis() - event.getDownTime();
            mIsSkipTouch = eventTime > (600 + mTouchProcessingTime);
            if (mIsSkipTouch) {
                Log.v(TAG, "skiptouch action = " + action + " eventTime = " + event.getEventTime()
                        + " downTime = " + event.getDownTime() + " systemTime = " + SystemClock.uptimeMillis()
                        + " diffTime = " + eventTime + " mTouchProcessingTime = " + mTouchProcessingTime);
            }
            mTouchProcessingTime = 0;
        } else if (action == SpenEngineUtil.ACTION_PEN_DOWN) {
            setEraserPen(true);
        }

        long time1 = SystemClock.uptimeMillis();
        Log.v(TAG, "Performance touch process start");
        // A pre-touch listener returning true consumes the event before any offset, haptics or
        // native handling.
        if ( mPreTouchListener != null) {
            if (mPreTouchListener.onTouch(this, event)) {
                Log.v(TAG, "Performance pretouch listener has consumed action = "+action);
                return true;
            }
        }

        long time2 = SystemClock.uptimeMillis();

        // The haptic helper sees only single-pointer events and may consume them, also before
        // native.
        if(mSpenHapticSound != null && event.getPointerCount() == 1){
            if(mSpenHapticSound.onTouchHaptic(event, toolTool)){
                return true;
            }
        }

        // Shift into canvas-frame coordinates for the gesture, smart-scale and scroll helpers,
        // which work relative to the centered frame.
        event.offsetLocation(-mScreenStartX, -mScreenStartY);
        mGestureDetector.onTouchEvent( event);
        mSmartScaleGestureDetector.onTouchEvent( event);
        mScroll.onTouch(event);

        MotionEvent projectEvent = event;
        // On a timely gesture near the ruler, a history-free copy is moved onto the ruler, so
        // native draws along it while the original event keeps its coordinates.
        if (!mIsSkipTouch && mRuler != null && mRuler.isShown()) {
            SpenRuler.ProjectionInfo proInfo = mRuler.getProjectionInfo(projectEvent);
            if ( proInfo.distance < RULER_THRESHOLD ) {
                projectEvent = MotionEvent.obtainNoHistory( projectEvent);
                projectEvent.setLocation( proInfo.x, proInfo.y);
            }
        }
        // Native receives view coordinates, so the offset is added back.
        projectEvent.offsetLocation(mScreenStartX, mScreenStartY);

        // On a wet-dry down with action 2, history commit is turned on and any queued commit
        // removed; a down within WETDRY_TIME of the last up, say 300 ms later, turns history
        // commit off again for a continuing stroke.
        if (Native_isWetdryEnabled(nativePainting)) {
            if (action == MotionEvent.ACTION_DOWN && toolTool == 2) {
                Log.v(TAG, "WETDRY ACTION_DOWN" + " down= " + projectEvent.getEventTime() + ", up= " + mTouchUpTime);
                Native_setCommitStrokeHistoryEnabled(nativePainting,true);
                mWetdryStrokeHandler.removeMessages(0);
                if(projectEvent.getEventTime() - mTouchUpTime < WETDRY_TIME) {
                    Log.v(TAG, "WETDRY Continues strokes");
                    Native_setCommitStrokeHistoryEnabled(nativePainting,false);
                }
            }
        }
        Native_onTouch(nativePainting, projectEvent, projectEvent.getToolType(0));
        // On up, cancel or pen-up with action 2 the stroke is committed: at once without wet-dry,
        // otherwise by queuing a message carrying the up time, whose handler listener calls
        // Native_commitStroke later. The message is obtained without a what value, so it has what
        // 0, the value setPenSettingInfo and cancelStroke look for.
        if ((action == MotionEvent.ACTION_UP || action ==MotionEvent.ACTION_CANCEL || action == SpenEngineUtil.ACTION_PEN_UP)
                && (toolTool == 2)) {
            if (Native_isWetdryEnabled(nativePainting)){
                mTouchUpTime = projectEvent.getEventTime();
                Log.v(TAG, "WETDRY ACTION_UP/CANCEL" + " time= " + mTouchUpTime);

                Message msg = mWetdryStrokeHandler.obtainMessage();
        		Bundle bundle = new Bundle();
                bundle.putLong("time", mTouchUpTime);
                msg.setData(bundle);
                mWetdryStrokeHandler.sendMessage(msg);
            } else {
                Native_commitStroke(nativePainting);
            }
        }

        if (action == SpenEngineUtil.ACTION_PEN_UP) {
            setEraserPen(false);
        }

        // The touch listener gets canvas-frame coordinates, like the gesture helpers; its return
        // value is ignored.
        long time3 = SystemClock.uptimeMillis();
        projectEvent.offsetLocation(-mScreenStartX, -mScreenStartY);
        if ( mTouchListener != null) {
            mTouchListener.onTouch(this, projectEvent);
        }
        long time4 = SystemClock.uptimeMillis();

        // Total time of this pass, which widens the next lateness allowance.
        mTouchProcessingTime = SystemClock.uptimeMillis() - time1;
        Log.v(TAG, "Performance touch process end total = "+ (SystemClock.uptimeMillis() - time1) + " ms"
                + " pretouch = " + (time2 - time1) + " ms"
                + " spenview = " + (time3 - time2) + " ms"
                + " posttouch = " + (time4 - time3) + " ms"
                +" action = " + action);

        // Restores view coordinates on the event that was given to native before returning.
        projectEvent.offsetLocation(mScreenStartX, mScreenStartY);
        return true;
    }

    /**
     * Mouse wheel on pointer sources zooms around the cursor when wheel zoom is on, otherwise
     * pans: with ratio 1.0 and AXIS_VSCROLL 1 the new ratio is 1.05; panning subtracts 5 per unit
     * on each axis. The event still goes to SurfaceView afterwards.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0) {
                    Log.v(TAG, "ACTION_SCROLL:Zoom Out = " + event.getAxisValue(MotionEvent.AXIS_VSCROLL));
                } else {
                    Log.v(TAG, "ACTION_SCROLL:Zoom In = " + event.getAxisValue(MotionEvent.AXIS_VSCROLL));
                }

                if (mMouseWheelZoomEnabled) {
                    float scrollRatio = event.getAxisValue(MotionEvent.AXIS_VSCROLL)*ZOOM_RATIO_STEP;
                    setZoom(event.getX(), event.getY(),getZoomRatio() + scrollRatio);
                } else {
                    PointF pan = getPan();
                    if (pan != null) {
                        pan.x -= event.getAxisValue(MotionEvent.AXIS_HSCROLL)*PAN_SCROLL_STEP;
                        pan.y -= event.getAxisValue(MotionEvent.AXIS_VSCROLL)*PAN_SCROLL_STEP;
                        setPan(pan);
                    }
                }
            }
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Hover drives eraser switching and the hover pointer icon. The smart-scale detector always
     * sees the event first; eraser switching runs even for late events, but icon handling is
     * skipped while mIsSkipTouch is set. Always returns true.
     */
    public boolean onHoverEvent(MotionEvent event) {
        int action = event.getAction();
        if (mSmartScaleGestureDetector!=null) mSmartScaleGestureDetector.onHoverEvent(event);
        // An eraser tool entering hover selects eraser settings and any other tool the pen
        // settings, but only when the tool type differs from the previous hover.
        if(action == MotionEvent.ACTION_HOVER_ENTER){
            int toolType = event.getToolType(0);
            if (mPrevHoverToolType != toolType) {
                mPrevHoverToolType = toolType;
                if(event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER){
                    setEraserPen(true);
                } else {
                    setEraserPen(false);
                }
            }
        }
        // Exit restores pen settings and clears the remembered button, so the next press counts as
        // a change.
        if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            setEraserPen(false);
            mPrevHoverButtonState = 0;
        } else {
            // The eraser button is BUTTON_STYLUS_PRIMARY from API 23 (M) on and BUTTON_SECONDARY
            // before; only an exact state match selects eraser settings, so holding another button
            // with it selects pen settings.
            final int STYLUS_BUTTON_ERASER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? MotionEvent.BUTTON_STYLUS_PRIMARY:MotionEvent.BUTTON_SECONDARY;
            int buttonState = event.getButtonState();
            if (buttonState != mPrevHoverButtonState) {
                if (buttonState == STYLUS_BUTTON_ERASER) {
                    setEraserPen(true);
                } else {
                    setEraserPen(false);
                }
            }
            mPrevHoverButtonState = buttonState;
        }
        // Hover lateness allowance is 100 ms plus the last touch pass, tighter than the 600 ms
        // used for downs.
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            long eventTime = SystemClock.uptimeMillis() - event.getEventTime();
            mIsSkipTouch = eventTime > (100 + mTouchProcessingTime);
            if (mIsSkipTouch) {
                Log.d(TAG, "skiptouch hover action = " + action + " eventTime = "
                        + event.getEventTime() + " downTime = " + event.getDownTime() + " systemTime = "
                        + SystemClock.uptimeMillis() + " diffTime = " + eventTime);
            }
        }

        if (mIsSkipTouch) {
            return true;
        }

        // Inside a smart-scale hover point the icon stops getting events; moving out resends the
        // event as HOVER_ENTER, changing its action in place, so the icon shows again; exit always
        // reaches the icon.
        if (mSmartScaleGestureDetector != null){
            final boolean isHoverPoint = mSmartScaleGestureDetector.isHoverPoint( (int)event.getX(), (int)event.getY());
            if ( mIsToolTip && mHoverPointer != null) {
                if (action == MotionEvent.ACTION_HOVER_EXIT) {
                    mIsHoverPointer = false;
                    mHoverPointer.onHoverEvent(event);
                }
                else if ( action == MotionEvent.ACTION_HOVER_ENTER && !isHoverPoint ){
                    mIsHoverPointer = true;
                    mHoverPointer.onHoverEvent(event);
                } else if ( isHoverPoint ){
                    if (mIsHoverPointer){
                        mIsHoverPointer = false;
                    }
                } else {
                    if (!mIsHoverPointer && !isHoverPoint){
                        mIsHoverPointer = true;
                        event.setAction(MotionEvent.ACTION_HOVER_ENTER);
                        mHoverPointer.onHoverEvent(event);
                    } else {
                        mHoverPointer.onHoverEvent(event);
                    }
                }
            }
        } else {
            // Without a smart-scale detector every event goes to the icon when tooltips are on.
            if (mIsToolTip && mHoverPointer != null) {
                mHoverPointer.onHoverEvent(event);
            }
        }
        return true;
    }

    /**
     * The laid-out size becomes the screen size for the scroll bar, ruler and native; nothing is
     * updated after close. onZoom builds on these sizes.
     */
    @Override
    protected void onLayout( boolean changed,  int left,  int top,  int right,  int bottom) {
        if ( nativePainting == 0) {
            return;
        }
        Log.d(TAG, "onLayout(" + changed + ", " + left + ", " + top + ", " + right + ", " + bottom + ")");

        int screenWidth =  right - left;
        int screenHeight =  bottom - top;
        mScreenWidth =  screenWidth;
        mScreenHeight =  screenHeight;

        if (mScroll != null) {
            mScroll.setScreenSize(screenWidth, screenHeight);
        }
        if (mRuler != null) {
            mRuler.setScreenSize(screenWidth, screenHeight);
        }
        Native_setScreenSize(nativePainting, screenWidth, screenHeight);

        super.onLayout( changed,  left,  top,  right,  bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Adds the scroll bar view to the parent once and remembers the parent, cast to ViewGroup, for
     * ruler attach and detach.
     */
    @Override
    protected void  onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewParent parent = getParent();

        if (parent != null){
            if (mScroll != null) {
                if (mScroll.getParent() == null) {
                    ((ViewGroup)parent).addView(mScroll);
                }
            }
        }
        mParentLayout = (ViewGroup)parent;
    }


    /**
     * Native updates first, since that may change the document's background, then the magic-pen
     * state is rechecked and a change reported.
     */
    public void update() {
        if ( nativePainting == 0) {
            return;
        }
        Native_update(nativePainting);
        if (mPaintingDoc != null && mBackgroundColorChangeListener != null) {
            boolean ismagictpen = ((((mPaintingDoc.getBackgroundColor() >> 24) & 0xff) == 0xff)
                    | mPaintingDoc.hasBackgroundImage());
            if (ismagictpen != mMagicPenEnabled){
                mBackgroundColorChangeListener.onChanged(ismagictpen);
                mMagicPenEnabled = ismagictpen;
            }
        }
    }

    /**
     * Passes the history list and its length to native; a null or empty list is only logged.
     */
    public void updateUndo(SpenPaintingDoc.HistoryUpdateInfo[] userDataList) {
        if ( nativePainting == 0) {
            return;
        }
        if (userDataList == null || userDataList.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
        } else {
            Native_updateUndo(nativePainting, userDataList, userDataList.length);
        }
    }

    /**
     * Same contract as updateUndo, for redo history.
     */
    public void updateRedo(SpenPaintingDoc.HistoryUpdateInfo[] userDataList) {
        if ( nativePainting == 0) {
            return;
        }
        if (userDataList == null || userDataList.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
        } else {
            Native_updateRedo(nativePainting, userDataList, userDataList.length);
        }
    }

    /**
     * The view's background cannot be set through this override or the three below; each reports
     * an unchecked error through SpenError.
     */
    @Deprecated
    public void setBackground( Drawable drawable) {
        SpenError.ThrowUncheckedException(13, " : setBackground not supported");
        return;
    }

    @Deprecated
    public void setBackgroundDrawable( Drawable drawable) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundDrawable not supported");
        return;
    }

    @Deprecated
    public void setBackgroundColor( int color) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundColor not supported");
        return;
    }

    @Deprecated
    public void setBackgroundResource( int resid) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundResource not supported");
        return;
    }

    public void setPreTouchListener( SpenTouchListener listener) {
        mPreTouchListener = listener;
    }

    public void setTouchListener( SpenTouchListener listener) {
        mTouchListener = listener;
    }

    /**
     * Renders the whole canvas at document size, then scales: a 1000x800 canvas at 0.5 gives
     * 500x400. Without a document both sizes are 0, bitmap creation throws, and the catch raises
     * an unchecked error; a false native result returns null.
     */
    public Bitmap capturePage(float scale, int captureMode) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }

        try {
            int width = getCanvasWidth();
            int height = getCanvasHeight();
            Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);
            if (Native_capturePage( nativePainting,  bitmap, captureMode)) {
                return Bitmap.createScaledBitmap( bitmap, (int)(width * scale),  (int)(height * scale), true);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
        }
        return null;
    }

    /**
     * false captures only the intersect frame size set by onZoom, true the full view size; native
     * fills the bitmap and its result is not checked. A zero view size is reported as an error
     * before any allocation.
     */
    public Bitmap captureCurrentView(boolean isRemoveBlank) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }

        if(mScreenWidth == 0 || mScreenHeight == 0){
            Log.e(TAG, "Not yet to create view");
            SpenError.ThrowUncheckedException(4,
                    " : ScreenWidth or ScreenHeight is zero.");
            return null;
        }

        try {
            Bitmap bitmap = null;
            if (!isRemoveBlank) {
                bitmap = Bitmap.createBitmap(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap( mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            }
            Native_captureCurrentView( nativePainting,  bitmap, isRemoveBlank);
            return bitmap;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
        }

        return null;
    }

    public boolean setTransparentBackgroundImage(Bitmap bitmap, int maskColor) {
        if (nativePainting == 0) {
            return false;
        }
        return Native_setTransparentBackgroundImage(nativePainting, bitmap, maskColor);
    }

    public boolean setTransparentBackgroundColor(boolean trans, int color) {
        if (nativePainting == 0) {
            return false;
        }
        return Native_setTransparentBackgroundColor(nativePainting, trans, color);
    }

    /**
     * Gates every hover pointer update in this class; off leaves the pointer as it was.
     */
    public void setToolTipEnabled(boolean enabled) {
        Log.d(TAG, "setToolTipEnabled=" + enabled);
        mIsToolTip = enabled;
    }

    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    /**
     * Flushes a queued wet-dry commit first, the same way setPenSettingInfo does, then cancels the
     * stroke in progress.
     */
    public void cancelStroke(){
        if ( nativePainting == 0) {
            return;
        }

        if (mWetdryStrokeHandler.hasMessages(0)) {
            mWetdryStrokeHandler.removeMessages(0);
            Native_commitStroke(nativePainting);
        }
        Native_cancelStroke( nativePainting);
    }

    public void setLongPressListener( SpenLongPressListener listener){
        mLongPressListener = listener;
    }

    public void setZoomListener( SpenZoomListener listener){
        mZoomListener = listener;
    }

    /**
     * The receiver is registered once, with the first non-null listener, and stays registered
     * until close; a later null only clears the listener, so broadcasts are still received and
     * ignored.
     */
    public void setPenDetachmentListener( SpenPenDetachmentListener listener) {
        mPenDetachmentListener = listener;
        if ( listener != null && mDetachReceiver == null) {
            IntentFilter intentFilter = new IntentFilter( "com.samsung.pen.INSERT");
            intentFilter.addAction("com.samsung.pen.INSERT");
            mDetachReceiver = new DetachReceiver();
            getContext().registerReceiver( mDetachReceiver, intentFilter);
        }
    }

    /**
     * Fields are stored before native answers. The ratio per axis is stretch size over canvas
     * size, so 2000 over 1000 gives 2.0; an empty canvas leaves the previous ratio. Turning
     * stretch off keeps the old ratio, but mIsStretch false stops its use.
     */
    public boolean setForceStretchView(boolean isForceStretch, int width, int height) {

        if ( nativePainting == 0) {
            return false;
        }

        mIsStretch = isForceStretch;
        mStretchWidth = width;
        mStretchHeight = height;

        if (isForceStretch){
            float cvsWidth = getCanvasWidth();
            float cvsHeight = getCanvasHeight();

            if (cvsWidth > 0) {
                mStretchRatio.x = (float)mStretchWidth / cvsWidth;
            }

            if (cvsHeight > 0) {
                mStretchRatio.y = (float)mStretchHeight / cvsHeight;
            }
        }

        return Native_setForceStretchView(nativePainting, isForceStretch, width, height);
    }

    /**
     * The eraser pointer image follows the same action-5 gate as pen settings and is scaled by the
     * stretch ratio when stretch is on. Native takes type before size, and haptics get the size
     * read back from native.
     */
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        if (nativePainting == 0 || info == null) {
            return;
        }

        if (mIsToolTip && mHoverPointer != null && mToolTip != null && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                && getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5
                && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5){
            if (mIsStretch) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size, mStretchRatio.x, mStretchRatio.y));
            } else {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size));
            }
        }

        Native_setEraserType(nativePainting, info.type);
        Native_setEraserSize(nativePainting, info.size);

        if (mSpenHapticSound != null){
            mSpenHapticSound.setEraserSize(Native_getEraserSize(nativePainting));
        }

        if (mEraserChangeListener != null){
            mEraserChangeListener.onChanged(info);
        }
    }

    /**
     * Builds a new info from native eraser size and type on each call; null after close.
     */
    public SpenSettingEraserInfo getEraserSettingInfo() {
        if ( nativePainting == 0) {
            return null;
        }

        SpenSettingEraserInfo info = new SpenSettingEraserInfo();
        info.size = Native_getEraserSize(nativePainting);
        info.type = Native_getEraserType(nativePainting);

        return info;
    }

    /**
     * The listener is ignored after close; while open it is told of every setEraserSettingInfo
     * call.
     */
    public void setEraserChangeListener(SpenEraserChangeListener listener){
        if ( nativePainting == 0) {
            return;
        }

        mEraserChangeListener = listener;
    }

    /**
     * The listener is ignored after close; it is told when a zoom animation finishes.
     */
    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if ( nativePainting == 0) {
            return;
        }

        mZoomAnimationListener = listener;
    }

    public void setDoubleTapZoomable(boolean zoomable) {
        if ( nativePainting == 0) {
            return;
        }

        if (mSpenZoomAnimation != null) {
            mSpenZoomAnimation.setDoubleTapEnable(zoomable);
        }
    }

    /**
     * Same sizing and error path as capturePage, but the full-size bitmap is recycled after
     * scaling.
     */
    public Bitmap captureLayer(float scale, int captureMode) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }

        try {
            int width = getCanvasWidth();
            int height = getCanvasHeight();
            Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);
            if (Native_captureLayer( nativePainting,  bitmap, captureMode)) {

                Bitmap temp = Bitmap.createScaledBitmap( bitmap, (int)(width * scale),  (int)(height * scale), true);

                bitmap.recycle();
                return temp;
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
        }
        return null;
    }

    /**
     * The replay controls forward to native and return false, or 0 for state and counts, after
     * close.
     */
    public boolean startReplay() {
        if (nativePainting == 0) {
            Log.e(TAG, "startReplay - Native canvas is null!");
            return false;
        }

        return Native_startReplay(nativePainting);
    }

    public boolean stopReplay() {
        if (nativePainting == 0) {
            Log.e(TAG, "stopReplay - Native canvas is null!");
            return false;
        }

        return Native_stopReplay(nativePainting);
    }

    public boolean pauseReplay() {
        if (nativePainting == 0) {
            Log.e(TAG, "pauseReplay - Native canvas is null!");
            return false;
        }

        return Native_pauseReplay(nativePainting);
    }

    public boolean resumeReplay() {
        if (nativePainting == 0) {
            Log.e(TAG, "resumeReplay - Native canvas is null!");
            return false;
        }

        return Native_resumeReplay(nativePainting);
    }

    public int getReplayState() {
        if (nativePainting == 0) {
            return 0;
        }

        return Native_getReplayState(nativePainting);
    }

    public boolean setReplaySpeed(int speedRatio) {
        if (nativePainting == 0) {
            Log.e(TAG, "setReplaySpeed - Native canvas is null!");
            return false;
        }

        return Native_setReplaySpeed(nativePainting, speedRatio);
    }

    public boolean setReplayPosition(int position) {
        if (nativePainting == 0) {
            Log.e(TAG, "setReplayPosition - Native canvas is null!");
            return false;
        }

        return Native_setReplayPosition(nativePainting, position);
    }

    /**
     * Receives progress and completion through onProgressChanged and onCompleted; null silences
     * both.
     */
    public void setReplayListener(SpenLayeredReplayListener listener) {
        mReplayListener = listener;
    }

    public int getReplayDuration() {
        if (nativePainting == 0) {
            Log.e(TAG, "getReplayDuration - Native canvas is null!");
            return 0;
        }

        return Native_getReplayDuration(nativePainting);
    }

    public int getReplayFrameCount() {
        if (nativePainting == 0) {
            Log.e(TAG, "getReplayFrameCount - Native canvas is null!");
            return 0;
        }

        return Native_getReplayFrameCount(nativePainting);
    }

    /**
     * The ruler's own flag always changes; adding or removing its view needs the parent remembered
     * in onAttachedToWindow, and that step is skipped without one.
     */
    public void setRulerEnabled(boolean enabled) {
        if (nativePainting == 0) {
            return;
        }

        if (mRuler == null) {
            return;
        }

        mRuler.enableRuler(enabled);

        if (enabled == true) {
            if (mParentLayout == null) {
                return;
            }

            if (mRuler.getParent() == null) {
                mParentLayout.addView(mRuler);
            }
        } else {
            if (mParentLayout == null) {
                return;
            }

            mParentLayout.removeView(mRuler);
        }
    }

    public boolean isRulerEnabled() {
        if (nativePainting == 0) {
            return false;
        }

        return (mRuler != null) ? mRuler.isEnable(): false;
    }

    public void commitStroke() {
        Native_commitStroke(nativePainting);
    }

    public boolean setLayerBackgroundBitmap(int mask, Bitmap bitmap, int alpha) {
        if (nativePainting == 0) {
            return false;
        }
        return Native_setLayerBackgroundBitmap(nativePainting, mask, bitmap, alpha);
    }

    /**
     * Unlike the other overload, a null or empty rect is rejected before native is called.
     */
    public boolean setLayerBackgroundBitmap(int mask, Bitmap bitmap, RectF rect, int alpha, int isBlankClear) {
        if (nativePainting == 0) {
            return false;
        }
        if (rect == null || rect.isEmpty()) {
            return false;
        }
        return Native_setLayerBackgroundBitmap(nativePainting, mask, bitmap, rect, alpha, isBlankClear);
    }

    /**
     * The bitmap size truncates the region: 100.7 x 50.2 gives 100 x 50. Null or empty regions and
     * a false native result return null; allocation failure raises an unchecked error.
     */
    public Bitmap captureRect(RectF region) {
        if (nativePainting == 0) {
            return null;
        }

        if (region == null || region.isEmpty()) {
            return null;
        }

        try {
            Bitmap bitmap = Bitmap.createBitmap( (int)region.width(), (int)region.height(), Bitmap.Config.ARGB_8888);
            if (Native_captureRect(nativePainting, bitmap, region)) {
                return bitmap;
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap w = " + region.width() + " h = " + region.height());
            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
        }
        return null;
    }

    public void setColorPickerListener(SpenColorPickerListener listener) {
        mColorPickerListener = listener;
    }

    /**
     * Applies the eraser flag to whichever pen native currently has.
     */
    public void setEraserEnabled(boolean enabled) {
        String penName = Native_getPenStyle(nativePainting);
        Native_setEraserEnabled(nativePainting, penName, enabled);
    }

    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativePainting);
    }

    /**
     * Smart scroll settings go to the smart-scale detector unchanged; nothing happens after close.
     */
    public void setHorizontalSmartScrollEnabled(boolean enabled, Rect fRect, Rect sRect, int hScroll, int vScroll) {
        if (nativePainting == 0) {
            return;
        }

        if (mSmartScaleGestureDetector != null){
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enabled, fRect, sRect, hScroll, vScroll);
        }
    }

    public boolean isHorizontalSmartScrollEnabled() {
        if (nativePainting == 0) {
            return false;
        }

        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
        }

        return false;
    }

    public void setVerticalSmartScrollEnabled(boolean enabled, Rect fRect, Rect sRect, int hScroll, int vScroll) {
        if (nativePainting == 0) {
            return;
        }

        if (mSmartScaleGestureDetector != null){
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enabled, fRect, sRect, hScroll, vScroll);
        }
    }

    public boolean isVerticalSmartScrollEnabled() {
        if (nativePainting == 0) {
            return false;
        }

        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
        }
        return false;
    }

    /**
     * Also toggled by the Ctrl key handler, so a later Ctrl release turns it off again.
     */
    public void setMouseWheelZoomEnabled(boolean enabled) {
        mMouseWheelZoomEnabled = enabled;
    }

    /**
     * Read only by setPaintingDoc, so it affects the next document set.
     */
    public void setPaperEnabled(boolean enabled) {
        mIsPaper = enabled;
    }

    public boolean isPaperEnabled() {
        return mIsPaper ;
    }

    /**
     * Looks up a string by name in the pen package's resources; null when the name has no id (0)
     * or the package is not found.
     */
    private String getResourceString(String name) {
        try {
            Resources res = getContext().getPackageManager().getResourcesForApplication(Spen.getSpenPackageName());
            int resId = res.getIdentifier(name, "string", Spen.getSpenPackageName());
            if (resId == 0) {
                return null;
            }
            return res.getString(resId);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each animation step applies its scale through setZoom; completion goes to the zoom animation
     * listener.
     */
    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
        public void onChangeScale(float zoomX, float zoomY, float scale){
            setZoom(zoomX, zoomY, scale);
        }

        public void onCompleted(){
            if (mZoomAnimationListener != null) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }
    }

    /**
     * The delayed commit fires only while a native handle and a document exist.
     */
    private class OnWetdryStrokeHandlerListener implements SpenWetdryStrokeHandler.Listener {
        public void onCommit() {
            if ((nativePainting != 0) && (mPaintingDoc != null)) {
                Native_commitStroke(nativePainting);
            }
        }
    }


    /**
     * Double-tap zoom is offered only to tools whose action is none of 0, 2, 3, 4, 5 and 8. It
     * toggles between fitting the canvas width and 1.5 times that: canvas 1000, screen 1080, zoom
     * 1.0 gives scaled 1000 and animates to 1.08; at 1.08 the scaled width equals 1080 and it
     * animates to 1.62. Returns false in every case.
     */
    private class OnDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        public boolean onDoubleTap( MotionEvent e) {
            if ( getToolTypeAction( e.getToolType( 0)) != 2 &&
                    getToolTypeAction( e.getToolType( 0)) != 3 &&
                    getToolTypeAction( e.getToolType( 0)) != 8 &&
                    getToolTypeAction( e.getToolType( 0)) != 5 &&
                    getToolTypeAction( e.getToolType( 0)) != 4 &&
                    getToolTypeAction( e.getToolType( 0)) != 0) {
                Log.d(TAG, "one finger double tab");
                float zoomRatio = getZoomRatio();
                int scaledWidth = (int)(zoomRatio*getCanvasWidth());
                if (mIsStretch) {
                    scaledWidth = (int)(zoomRatio*getCanvasWidth()*mStretchRatio.x);
                }
                float endratio;
                if (scaledWidth == mScreenWidth) {
                    endratio = mScreenWidth*1.5f / getCanvasWidth();
                }else {
                    endratio = mScreenWidth*1.0f / getCanvasWidth();
                }

                if(mSpenZoomAnimation != null){
                    mSpenZoomAnimation.startAnimation(e.getX(), e.getY(), zoomRatio, endratio);
                }
            }


            return false;
        }

        public boolean onDoubleTapEvent( MotionEvent e) {
            return false;
        }

        public boolean onSingleTapConfirmed( MotionEvent e) {
            return false;
        }

    }

    /**
     * Only long press and fling are used: long press goes to its listener, and fling to the
     * smart-scale detector when the first event's tool action is 1.
     */
    private class OnGestureListener implements GestureDetector.OnGestureListener {

        public void onLongPress( MotionEvent e) {
            if ( mLongPressListener != null) {
                Log.d(TAG, "mLongPressListener.onLongPressed");
                mLongPressListener.onLongPressed(e);
            }
        }

        public boolean onFling( MotionEvent e1,  MotionEvent e2,  float velocityX,  float velocityY) {
            if(e1 != null && getToolTypeAction(e1.getToolType(0)) == 1){
                mSmartScaleGestureDetector.onFling( e1,  e2,  velocityX,  velocityY);
                return true;
            }
            return false;
        }

        public boolean onDown( MotionEvent e) {
            return false;
        }

        public boolean onScroll( MotionEvent e1,  MotionEvent e2,  float distanceX,  float distanceY) {
            return false;
        }

        public void onShowPress( MotionEvent e) {
        }

        public boolean onSingleTapUp( MotionEvent e) {
            return false;
        }
    }

    /**
     * Pan and scale changes from the detector go through setPan and setZoom; flicks are not
     * consumed and the update callbacks do nothing.
     */
    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener{

        public boolean onFlick( int direction){
            return false;
        }
        public void onChangePan( float x,  float y) {
            setPan(new PointF(x, y));
        }
        public void onUpdate() {
        }
        public void onUpdateScreenFrameBuffer() {
        }
        public void onChangeScale( float zoomX,  float zoomY, float scale) {
            setZoom( zoomX, zoomY, scale);

        }
    }

    /**
     * Relays the surface lifecycle to native. surfaceChanged first pushes the current rotation,
     * then the new surface and size, then posts HANDLE_UPDATE so the forced redraw runs afterwards
     * on mUpdateHandle's thread.
     */
    private class HolderCallback implements SurfaceHolder.Callback {

        public void surfaceChanged( SurfaceHolder holder,  int format,  int width,  int height) {
            if (nativePainting == 0) {
                return;
            }
            mOrientationListener.onOrientationChanged(0);
            Log.i(TAG, "surfaceChanged, width = " + width + ", height = " + height);
            Native_surfaceChanged(nativePainting,  holder.getSurface(), width, height);
            mUpdateHandle.sendEmptyMessage(HANDLE_UPDATE);
        }

        public void surfaceCreated( SurfaceHolder holder) {
            if (nativePainting == 0) {
                return;
            }
            Native_surfaceCreated(nativePainting,  holder.getSurface());
        }

        public void surfaceDestroyed( SurfaceHolder holder) {
            if (nativePainting == 0) {
                return;
            }
            Native_surfaceDestroyed(nativePainting);
        }
    }

    /**
     * penInsert defaults to false when the extra is missing, and the value goes unchanged to
     * onDetached.
     */
    private class DetachReceiver extends BroadcastReceiver {

        public void onReceive( Context ctx, Intent intent) {
            boolean isOn = intent.getBooleanExtra("penInsert", false);
            Log.d(TAG, "intent=" + intent.getAction() + " penInsert=" + isOn);
            if ( mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached( isOn);
            }
        }
    }

    public void setSetPaintingDocListener(SpenSetPaintingDocListener listener){
        mSpenSetPaintingDocListener = listener;
    }

    public RectF getValidRect(int left, int top, int right, int bottom) {
        getCanvasWidth();
        getCanvasHeight();
        return Native_getValidRect(nativePainting, left, top, right, bottom);
    }

    @Override
    public void closeControl() {
    }

    /**
     * Recomputes everything that depends on the scale: scroll limits and the visible frame with
     * its centering offset, which the scroll bar, smart-scale detector and haptics receive, then
     * tells the zoom listener.
     */
    private void onZoom(float centerX, float centerY, float scale) {

        // The limit is canvas size minus the canvas span the view shows, floored at 0: canvas
        // 2000, screen 1000, scale 1.0 gives 1000; scale 0.5 shows 2000 units and gives 0. Under
        // stretch the span is taken in stretched units and divided back by the ratio.
        float hLimit = getCanvasWidth() - (float)mScreenWidth/scale;
        if(mIsStretch) {
            hLimit = ((float)mStretchWidth - (float)mScreenWidth/scale)/mStretchRatio.x;
        }
        if (hLimit < 0) {
            hLimit = 0;
        }
        float vLimit = getCanvasHeight() - (float)mScreenHeight/scale;
        if(mIsStretch) {
            vLimit = ((float)mStretchHeight - (float)mScreenHeight/scale)/mStretchRatio.y;
        }
        if (vLimit < 0) {
            vLimit = 0;
        }

        // The visible frame is the smaller of scaled canvas and view, centered: a view 1080 wide
        // and a scaled width of 800 give a frame of 800 starting at (1080 - 800) / 2 = 140.
        int scaledWidth = (int)(scale*getCanvasWidth());
        int scaledHeight = (int)(scale*getCanvasHeight());
        if(mIsStretch) {
            scaledWidth = (int)(scale*getCanvasWidth()*mStretchRatio.x);
            scaledHeight = (int)(scale*getCanvasHeight()*mStretchRatio.y);
        }

        if (scaledWidth < mScreenWidth){
            mRtoCvsItstFrmWidth = scaledWidth;
        } else {
            mRtoCvsItstFrmWidth = mScreenWidth;
        }

        if (scaledHeight < mScreenHeight){
            mRtoCvsItstFrmHeight = scaledHeight;
        } else {
            mRtoCvsItstFrmHeight = mScreenHeight;
        }

        mScreenStartX = (int)((float)(mScreenWidth - mRtoCvsItstFrmWidth) / 2 );
        mScreenStartY = (int)((float)(mScreenHeight - mRtoCvsItstFrmHeight) / 2 );

        mScroll.setDeltaValue( centerX, centerY, hLimit, vLimit, scaledWidth, scaledHeight);
        mScroll.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, mScreenStartX, mScreenStartY);

        mSmartScaleGestureDetector.onZoom(centerX, centerY, scale);
        mSmartScaleGestureDetector.setLimitHeight(hLimit, vLimit);

        if (mSpenHapticSound != null){
            mSpenHapticSound.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, mScreenStartX, mScreenStartY);
        }

        if (mZoomListener != null) {
            mZoomListener.onZoom(centerX, centerY, scale);
        }
    }

    /**
     * result is not used; the listener gets the current document.
     */
    private void onPaintingDocCompleted(int result) {
        Log.d(TAG, "onPaintingDocCompleted");
        if (mSpenSetPaintingDocListener != null) {
            mSpenSetPaintingDocListener.onCompleted(mPaintingDoc);
        }
    }

    /**
     * Compares every field, advancedSetting too; name must be non-null on both sides or compareTo
     * throws.
     */
    private boolean isEqual(SpenSettingPenInfo beforSettingInfo, SpenSettingPenInfo spenSettingPenInfo) {
        if (beforSettingInfo.isCurvable != spenSettingPenInfo.isCurvable)
            return false;
        if (beforSettingInfo.isEraserEnabled != spenSettingPenInfo.isEraserEnabled)
            return false;
        if (beforSettingInfo.color != spenSettingPenInfo.color)
            return false;
        if (beforSettingInfo.size != spenSettingPenInfo.size)
            return false;
        if (beforSettingInfo.sizeLevel != spenSettingPenInfo.sizeLevel)
            return false;
        // Two null advanced settings count as equal; a null on one side only is a difference.
        if (beforSettingInfo.advancedSetting == null ? spenSettingPenInfo.advancedSetting != null : !beforSettingInfo.advancedSetting.equals(spenSettingPenInfo.advancedSetting))
            return false;
        if (beforSettingInfo.name.compareTo(spenSettingPenInfo.name) != 0)
            return false;
        return true;
    }

    /**
     * Relays replay progress to the replay listener, if one is set.
     */
    private void onProgressChanged(int time, int total, int frameRate) {
        Log.d(TAG, "Replay onProgressChanged = " + time);
        if (mReplayListener == null) {
            return ;
        }
        mReplayListener.onProgressChanged(time, total, frameRate);
    }

    private void onCompleted() {
        Log.d(TAG, "Replay onCompleted");
        if (mReplayListener == null) {
            return ;
        }
        mReplayListener.onCompleted();
    }

    /**
     * The listener receives the color first, then x and y.
     */
    private void onColorPickerChanged(int x, int y, int color) {
        Log.d(TAG, "onColorPickerChanged color"+ color);
        if (mColorPickerListener != null) {
            mColorPickerListener.onChanged(color, x, y);
        }
    }

    /**
     * Switches native settings between the cached eraser and pen settings through
     * applyPenSettingInfo; a repeat request for the current side returns early, and
     * applyPenSettingInfo skips it again if native already matches.
     */
    private void setEraserPen(boolean isEraser) {
        if (nativePainting == 0) {
            return;
        }

        if (isEraser == mIsEraserPenEnable) {
            return;
        }
        mIsEraserPenEnable = isEraser;
        if (isEraser == true) {
            applyPenSettingInfo(mEraserPenInfo);
        } else {
            if (mCurPenInfo != null) {
                applyPenSettingInfo(mCurPenInfo);
            }
        }
    }

    /**
     * The orientation listener runs only while the window is visible.
     */
    @Override
    protected void onWindowVisibilityChanged( int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(mOrientationListener!=null){
            if(visibility == VISIBLE){
                mOrientationListener.enable();
            }else{
                mOrientationListener.disable();
            }
        }
    }

    /**
     * Reacts only while the window is visible, so turning the screen on cannot enable the listener
     * for a hidden view.
     */
    @Override
    public void onScreenStateChanged( int screenState) {
        super.onScreenStateChanged(screenState);
        if(mOrientationListener!=null && getWindowVisibility() == VISIBLE){
            if( screenState == SCREEN_STATE_OFF) {
                mOrientationListener.disable();
            }else{
                mOrientationListener.enable();
            }
        }
    }
    public boolean setSketchImage(Bitmap bitmap, int sketchMode, int sketchStrength) {
        if (nativePainting == 0) {
            return false;
        }

        return Native_setSketchImage(nativePainting, bitmap, sketchMode, sketchStrength);
    }

    public void setColoringForegroundEnabled(boolean enabled) {

        if (nativePainting == 0) {
            return;
        }
        Native_setColoringForegroundEnabled(nativePainting, enabled);
    }

    /**
     * Calls a View method of this name on the scroll bar by reflection; where the platform lacks
     * it, the exception is swallowed and nothing happens.
     */
    public void semSetPointerIcon(int index, PointerIcon icon) {
        if ( mScroll != null) {
            try { View.class.getMethod("semSetPointerIcon", int.class, PointerIcon.class).invoke(mScroll, index, icon); } catch (ReflectiveOperationException e) { }
        }
    }


    /**
     * Runs HANDLE_UPDATE as a forced native redraw, skipped once the handle is zero.
     */
    private class UpdateHandle extends Handler {

        public void handleMessage( Message msg) {
            switch (msg.what) {
            case HANDLE_UPDATE:
                if (nativePainting == 0) {
                    return;
                }
                Native_updateForce( nativePainting);
                break;
            }
        }
    }
    /**
     * Created during field initialization, before construct runs, with Handler's default
     * constructor, so it is bound to the looper of the thread that builds the view.
     */
    UpdateHandle mUpdateHandle = new UpdateHandle();

    public boolean setLayerBitmap(int mask, Bitmap bitmap, int alpha) {
        if (nativePainting == 0) {
            return false;
        }
        return Native_setLayerBitmap(nativePainting, mask, bitmap, alpha);
    }

    /* JNI methods */
    static private native long Native_init();
    /**
     * Every native call takes the handle from Native_init explicitly; close passes it to
     * Native_finalize once and zeroes the field.
     */
    static private native void Native_finalize( long nativePointer);
    static private native boolean Native_construct( long nativePointer,  Context context,  SpenPaintingSurfaceView ifPanitingSurface);
    static private native boolean Native_surfaceCreated( long nativePointer,  Surface surface);
    static private native boolean Native_surfaceChanged( long nativePointer,  Surface surface,  int width,  int height);
    static private native void Native_surfaceDestroyed( long nativePointer);
    static private native boolean Native_setPaintingDoc( long nativePointer, SpenPaintingDoc paintingDoc, boolean reset);
    static private native void Native_setScreenSize( long nativePointer,  int width,  int height);
    static private native void Native_setScreenOrientation( long nativePointer,  int orientation);
    static private native void Native_update( long nativePointer);
    static private native void Native_updateForce( long nativePointer);
    static private native boolean Native_updateRedo( long nativePointer, SpenPaintingDoc.HistoryUpdateInfo[] userDataList, int userDataListCount);
    static private native boolean Native_updateUndo( long nativePointer, SpenPaintingDoc.HistoryUpdateInfo[] userDataList, int userDataListCount);

    // Setter, getter
    static private native void Native_setToolTypeAction( long nativePointer,  int toolType,  int toolTool);
    static private native int Native_getToolTypeAction( long nativePointer,  int toolType);
    static private native boolean Native_setPenStyle( long nativePointer, String penname);
    static private native void Native_setPenSize( long nativePointer,  float size);
    static private native void Native_setPenColor( long nativePointer,  int color);
    static private native void Native_enablePenCurve( long nativePointer,  boolean usePenCurve);
    static private native String Native_getPenStyle(long nativePainting);
    static private native float Native_getPenSize( long nativePointer);
    static private native int Native_getPenColor( long nativePointer);
    static private native boolean Native_isPenCurve( long nativePointer);
    static private native void Native_setAdvancedPenSetting(long nativePainting, String penSetting);
    static private native String Native_getAdvancedPenSetting(long nativePainting);
    static private native void Native_enableZoom( long nativePointer,  boolean enable);
    static private native boolean Native_isZoomable( long nativePointer);
    static private native void Native_setBlankColor( long nativePointer,  int color);
    static private native int Native_getBlankColor( long nativePointer);
    static private native void Native_setZoom( long nativePointer,  float zoomX,  float zoomY,  float scale);
    static private native float Native_getZoomRatio( long nativePointer);
    static private native float Native_getMaxZoomRatio( long nativePointer);
    static private native float Native_getMinZoomRatio( long nativePointer);
    static private native boolean Native_setMaxZoomRatio( long nativePointer,  float maxRatio);
    static private native boolean Native_setMinZoomRatio( long nativePointer,  float minRatio);
    static private native void Native_setPan( long nativePointer,  float panX,  float panY, boolean applyLimit);
    static private native void Native_getPan( long nativePointer,  PointF pan);
    static private native boolean Native_setResolution( long nativePointer,  int x,  int y);
    static private native boolean Native_onTouch( long nativePointer,  MotionEvent event,  int toolType);
    static private native void Native_commitStroke( long nativePointer);
    static private native void Native_cancelStroke( long nativePointer);
    static private native boolean Native_capturePage( long nativePointer, Bitmap bitmap,  int captureMode);
    static private native boolean Native_captureCurrentView( long nativePointer,  Bitmap bitmap,  boolean isRemoveBlank);
    static private native boolean Native_setTransparentBackgroundImage( long nativePointer,  Bitmap bitmap,  int maskColor);
    static private native boolean Native_setTransparentBackgroundColor( long nativePointer,  boolean      trans,  int color);
    static private native boolean Native_setForceStretchView(long nativePainting, boolean isForceStretch, int width, int height);
    static private native void Native_setEraserSize(long nativePainting, float size);
    static private native void Native_setEraserType(long nativePainting,   int type);
    static private native float Native_getEraserSize(long nativePainting);
    static private native int Native_getEraserType(long nativePainting);
    static private native boolean Native_startReplay(long nativePainting);
    static private native boolean Native_stopReplay(long nativePainting);
    static private native boolean Native_pauseReplay(long nativePainting);
    static private native boolean Native_resumeReplay(long nativePainting);
    static private native boolean Native_setReplaySpeed(long nativePainting, int speedRatio);
    static private native boolean Native_setReplayPosition(long nativePainting, int position);
    static private native int Native_getReplayState(long nativePainting);
    static private native int Native_getReplayDuration(long nativePainting);
    static private native int Native_getReplayFrameCount(long nativePainting);
    static private native boolean Native_setLayerBackgroundBitmap(long nativePainting, int mask, Bitmap bitmap, int alpha);
    static private native boolean Native_setLayerBackgroundBitmap(long nativePainting, int mask, Bitmap bitmap, RectF rect, int alpha, int isBlankClear);
    static private native boolean Native_captureRect(long nativePainting, Bitmap bitmap, RectF region);
    static private native boolean Native_setEraserEnabled(long nativePainting, String penName, boolean isEraser);
    static private native boolean Native_isEraserEnabled(long nativePainting);
    static private native boolean Native_captureLayer( long nativePointer,  Bitmap bitmap,  int captureMode);
    static private native boolean Native_setPaperDepthMap(long nativePainting, Bitmap bitmap);
    static private native RectF Native_getValidRect(long nativePainting, int left, int top, int right, int bottom);
    static private native void Native_setCommitStrokeHistoryEnabled(long nativePainting, boolean isEnabled);
    static private native boolean Native_isWetdryEnabled(long nativePainting);
    static private native boolean Native_setSketchImage(long nativePainting, Bitmap sketchImage, int mode, int darklevel);
    static private native void Native_setColoringForegroundEnabled(long nativePainting, boolean enabled);
    static private native boolean Native_setLayerBitmap(long nativePainting, int maskColor, Bitmap bitmap, int alpha);
}
