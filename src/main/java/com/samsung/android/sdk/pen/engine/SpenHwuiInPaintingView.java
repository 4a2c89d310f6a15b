/*
 * Bridges an Android View to a native painting engine: nearly every operation goes through the
 * handle nativePainting made by Native_init, and rendering goes through a HWUI functor whose
 * handle is given to SpenHwuiHandler. The owning view forwards its touch, hover, layout, attach,
 * visibility and draw callbacks here. A touch passes through the pre-touch listener, haptics,
 * gesture, smart-scale, scroll and ruler handling before Native_onTouch, and the stroke is then
 * committed either by the wet-dry handler or by a posted commit. Pen and eraser settings are
 * mirrored in Java so a stylus eraser tool or button can swap the native pen and later restore it.
 * onZoom turns a zoom ratio into a visible frame and its centered offset, which the touch, scroll
 * and capture code reuse. The native handles are freed once, by finalizeOnHwuiThread, when the
 * view has been both closed and detached; after that the nativePainting == 0 guards make the
 * guarded methods return early.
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
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenPaintingDoc;
import com.samsung.android.sdk.pen.document.SpenPaintingDoc.HistoryUpdateInfo;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenToolTip;

public class SpenHwuiInPaintingView implements SpenInPaintingViewInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    /**
     * Handle of the HWUI draw functor created from nativePainting in construct; it is freed
     * together with nativePainting in finalizeOnHwuiThread and reset to 0 there.
     */
    private long mNativeHwuiFunctor = 0;
    /**
     * Handle of the native painting engine, 0 before a successful Native_init and after
     * finalizeOnHwuiThread; most public methods check it first and return a neutral value when it
     * is 0.
     */
    private long nativePainting;

    private SpenHwuiHandler mHwuiHandler = null;
    private Context mContext = null;
    private View mView = null;
    /**
     * View size from the last onLayout; captureCurrentView refuses to run while either value is
     * still 0.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Offset of the visible canvas frame inside the view, set by onZoom to center the frame;
     * onTouchEvent subtracts it so gesture, scroll and ruler code see frame-relative coordinates.
     */
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    /**
     * Size of the visible canvas frame, computed in onZoom as the smaller of the zoomed canvas
     * size and the screen size; captureCurrentView uses it when isFitScreen is false.
     */
    private int mRtoCvsItstFrmWidth = 0;
    private int mRtoCvsItstFrmHeight = 0;

    private static final String TAG = "SpenHwuiInPaintingView";

    /**
     * Set on each ACTION_DOWN from how late the event arrives; while it is true the ruler does not
     * snap the touch point.
     */
    private boolean mIsSkipTouch = true;
    /**
     * Duration in milliseconds of the last onTouchEvent pass, measured in onTouchEvent and reset
     * to 0 on each ACTION_DOWN after it has been used for the skip decision.
     */
    private long mTouchProcessingTime = 0;

    private SpenScrollBar mScroll = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;

    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;

    private DetachReceiver mDetachReceiver = null;

    private boolean mIsStretch = false;
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    /**
     * Ratio of stretched size to canvas size per axis, set in setForceStretchView; it stays at 1
     * on an axis whose canvas size is not positive.
     */
    private PointF mStretchRatio = new PointF(1, 1);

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
    private SpenZoomAnimation mSpenZoomAnimation = null;
    private SpenSetPaintingDocListener mSpenSetPaintingDocListener = null;
    private SpenColorPickerListener mColorPickerListener;
    private SpenRuler mRuler = null;
    private ViewGroup mParentLayout = null;

    private SpenPaintingDoc mPaintingDoc;
    private SpenHapticSound mSpenHapticSound;
    private SpenLayeredReplayListener mReplayListener = null;

    // Wetdry variables
    private SpenWetdryStrokeHandler mWetdryStrokeHandler = null;
    /**
     * Event time of the last stylus up or cancel handled for wet-dry; the next down compares
     * against it.
     */
    private long mTouchUpTime = 0;
    /**
     * Window in milliseconds inside which a new down continues the previous wet-dry stroke instead
     * of starting new history.
     */
    private static final int WETDRY_TIME = 500;

    // Eraser
    private static final String ERASER_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Eraser";
    /**
     * Settings applied while the eraser tool or stylus eraser button is active; filled only when
     * setPenSettingInfo receives the eraser pen name, otherwise left at its defaults.
     */
    private SpenSettingPenInfo mEraserPenInfo = new SpenSettingPenInfo();
    /**
     * Last pen settings given to setPenSettingInfo, restored by setEraserPen when the eraser is
     * released.
     */
    private SpenSettingPenInfo mCurPenInfo = new SpenSettingPenInfo();
    /**
     * Whether mEraserPenInfo is currently applied; setEraserPen acts only when the requested state
     * differs from this.
     */
    private boolean mIsEraserPenEnable = false;

    private Activity mActivity = null;
    /**
     * Set when TRIM_MEMORY_COMPLETE made native free its resources; onActivityResumed checks it to
     * restore them once.
     */
    private boolean mIsMemoryTrimed = false;

    private boolean mIsHoverPointer = false;
    /**
     * Button state and tool type from the previous hover event, so that only changes switch
     * between pen and eraser settings.
     */
    private int mPrevHoverButtonState = 0;
    private int mPrevHoverToolType = 0;

    /**
     * Touches whose projection onto a shown ruler is closer than this many pixels are moved onto
     * the ruler.
     */
    private static final float RULER_THRESHOLD = 100.0f;

    private static final int CAPTURE_STROKE = 1;
    private static final int CAPTURE_TEXTBOX = 1 << 4;
    private static final int CAPTURE_IMAGE = 1 << 8;
    /**
     * Foreground flags combine to 0x111 (1 | 0x10 | 0x100); adding both background flags gives
     * CAPTURE_ALL = 0x11000111.
     */
    public static final int CAPTURE_FOREGROUND_ALL = CAPTURE_STROKE | CAPTURE_TEXTBOX | CAPTURE_IMAGE;

    public static final int CAPTURE_BACKGROUND_IMAGE = 0x1000000;
    public static final int CAPTURE_BACKGROUND_COLOR = 0x10000000;
    public static final int CAPTURE_ALL = CAPTURE_FOREGROUND_ALL | CAPTURE_BACKGROUND_COLOR | CAPTURE_BACKGROUND_IMAGE;

    static final int HANDLE_UPDATE = 1;
    /**
     * Handler built by the no-argument constructor during field initialisation, so it uses the
     * Looper of the thread constructing this object.
     */
    UpdateHandle mUpdateHandle = new UpdateHandle();
    private class UpdateHandle extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_UPDATE:
                    // A message arriving after finalizeOnHwuiThread finds a 0 handle and is
                    // dropped instead of reaching native code.
                    if (nativePainting == 0)
                        break;
                    Native_updateForce(nativePainting);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both the context and the view are stored before construct runs, because construct hands
     * mView to the HWUI handler and registers callbacks on the activity found here.
     */
    public SpenHwuiInPaintingView(Context context, View view) {
        mView = view;
        mContext = context;
        mActivity = getActivity();
        construct(context);
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until an Activity is found; a plain
     * application context ends the loop and yields null, which disables the component and
     * lifecycle callback registration.
     */
    private Activity getActivity() {
        Context c = mContext;
        while(c instanceof ContextWrapper) {
            if(c instanceof Activity) {
                Log.d(TAG, "getActivity - Activity found");
                return (Activity)c;
            }
            c = ((ContextWrapper)c).getBaseContext();
        }
        Log.d(TAG, "getActivity - Activity NOT found");
        return null;
    }

    private void construct(Context context ) {
        // The native engine is created before the context is checked, so a null context fails with
        // error code 7 only after Native_init has succeeded.
        nativePainting = Native_init();
        Log.d(TAG, "nativePainting = "+nativePainting);

        if (nativePainting == 0) {
            SpenError.ThrowUncheckedException(8,
                    " : nativePainting must not be null");
            return;
        }
        if (context == null) {
            SpenError.ThrowUncheckedException(7,
                    " : context must not be null");
            return;
        }

        {
            // The functor must exist before the handler is constructed with it, and the handler
            // before Native_construct, which receives both this object and the handler; a false
            // result throws using the error code from SpenError.getError.
            mNativeHwuiFunctor = Native_createHwuiFunctor(nativePainting);
            mHwuiHandler = new SpenHwuiHandler();
            mHwuiHandler.construct(mView, mNativeHwuiFunctor);
            if (!Native_construct(nativePainting, context, this, mHwuiHandler)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
            mSpenHapticSound = new SpenHapticSound( context);
        }

        mScroll = new SpenScrollBar(context);
        mHoverPointer = new SpenHoverPointerIconWrapper(context, mScroll);
        mToolTip = new SpenToolTip(context);

        mGestureDetector = new GestureDetector(context, new Gesture_Listener());
        mGestureDetector.setOnDoubleTapListener(new OnDoubleTapListener());

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The native engine receives the full display resolution here, separate from the view size
        // that onLayout later passes to Native_setScreenSize.
        Native_setResolution(nativePainting, metrics.widthPixels, metrics.heightPixels);

        mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(
                context, metrics.densityDpi);
        // The smart-scale detector drives zoom and pan through setZoom and setPan; flicks are
        // reported as not handled and the update callbacks do nothing.
        mSmartScaleGestureDetector.setListener(
                new SpenSmartScaleGestureDetector.Listener() {

                    @Override
                    public boolean onFlick(int direction) {
                        return false;
                    }

                    @Override
                    public void onChangeScale(float centerX, float centerY, float scale) {
                        setZoom(centerX, centerY, scale);
                    }

                    @Override
                    public void onChangePan(float screenCurX, float screenCurY) {
                        setPan(new PointF(screenCurX, screenCurY));
                    }

                    @Override
                    public void onUpdateScreenFrameBuffer() {
                    }

                    @Override
                    public void onUpdate() {
                    }
                });

        // Each orientation change reads the default display's rotation rather than the sensor
        // angle, so native sees only rotation steps; the listener is enabled and disabled by
        // window visibility and screen state.
        mOrientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (nativePainting != 0) {
                    Display display = ((WindowManager) context
                            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Native_setScreenOrientation(nativePainting, display.getRotation());
                }
            }
        };

        mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());
        mRuler = new SpenRuler(context);

        mWetdryStrokeHandler = new SpenWetdryStrokeHandler();
        mWetdryStrokeHandler.setListener(new OnWetdryStrokeHandlerListener());

        // Registration happens only when an Activity was found; close unregisters under the same
        // condition.
        if (mActivity != null) {
            mActivity.registerComponentCallbacks(this);
            mActivity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void close() {
        // Tears down in a fixed order: the broadcast receiver and activity callbacks first so no
        // new callback arrives, then Java helpers, and each field is set to null so a repeated
        // close skips the released parts.
        if (mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }
        if (mActivity != null) {
            mActivity.unregisterComponentCallbacks(SpenHwuiInPaintingView.this);
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(SpenHwuiInPaintingView.this);
        }
        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }

        if (mRuler != null) {
            if (mRuler.getParent() != null && mParentLayout != null) {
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

        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }

        mParentLayout = null;
        mReplayListener = null;

        if (mHoverPointer != null) {
            mHoverPointer.removeHoveringIcon();
        }

        mHoverPointer = null;
        mPreTouchListener = null;
        mSpenSetPaintingDocListener = null;

        if (mSpenZoomAnimation != null) {
            mSpenZoomAnimation.close();
            mSpenZoomAnimation = null;
        }

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }

        // Native handles are freed here only when the view is already detached; otherwise
        // onDetachedFromWindow frees them later, seeing mView null. finalizeOnHwuiThread checks
        // both handles, so the release runs once whichever order occurs.
        if (!mView.isAttachedToWindow())
            finalizeOnHwuiThread();

        mView = null;
    }

    @Override
    public void setPenSettingInfo(SpenSettingPenInfo penInfo) {
        if (nativePainting == 0 || penInfo == null)
            return;

        // A non-zero sizeLevel wins over the given size: the size is recomputed from the level for
        // this pen name and written back into the caller's object.
        if (penInfo.sizeLevel != 0) {
            penInfo.size = SpenEngineUtil.convertSizeLevelToSize(mContext,
                    penInfo.name, penInfo.sizeLevel);
            Log.i(TAG, "setPenSettingInfo size2=" + penInfo.size);
        }
        // Fields are copied one by one into the mirror objects rather than keeping the caller's
        // reference, so later edits to the caller's object do not change what setEraserPen
        // restores.
        mCurPenInfo.name = penInfo.name;
        mCurPenInfo.color = penInfo.color;
        mCurPenInfo.size = penInfo.size;
        mCurPenInfo.sizeLevel = penInfo.sizeLevel;
        mCurPenInfo.isCurvable = penInfo.isCurvable;
        mCurPenInfo.advancedSetting = penInfo.advancedSetting;
        // Only settings for the eraser pen name update mEraserPenInfo, which setEraserPen applies
        // while an eraser tool or button is active.
        if (penInfo.name.equals(ERASER_PEN_NAME)) {
            mEraserPenInfo.name = penInfo.name;
            mEraserPenInfo.color = penInfo.color;
            mEraserPenInfo.size = penInfo.size;
            mEraserPenInfo.sizeLevel = penInfo.sizeLevel;
            mEraserPenInfo.isCurvable = penInfo.isCurvable;
            mEraserPenInfo.advancedSetting = penInfo.advancedSetting;
        }
        applyPenSettingInfo(penInfo);
    }

    private void applyPenSettingInfo(SpenSettingPenInfo penInfo) {
        // Any stroke in progress is cancelled first, even when the settings turn out to be equal
        // and nothing else happens.
        Native_cancelStroke(nativePainting);

        // Equal settings skip the wet-dry flush, the native setters and the listener callback.
        // isEqual also compares advancedSetting, so a change only there is applied.
        if(isEqual(getPenSettingInfo(), penInfo))
            return ;

        // A pending wet-dry commit is dropped and the stroke committed at once, so the stroke
        // drawn with the old pen is finished before the pen changes.
        mWetdryStrokeHandler.removeMessages(0);
        Native_commitStroke(nativePainting);

        /* Adds HoverPointer Icon */
        if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
            int action1 = getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER);
            int action2 = getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS);
            int action4 = getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER);
            int action3 = getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE);
            // The hover pointer image is replaced only when no tool type, finger, stylus, eraser
            // or mouse, has action 5; the stylus hover point is set only for stylus action 2 or 8.
            if (action1 != 5
                    && action2 != 5
                    && action4 != 5
                    && action3 != 5) {
                mHoverPointer.setPointerDrawable(mToolTip, penInfo.name, penInfo.color, penInfo.size);
                if(action2 == 2
                        || action2 == 8)
                    mHoverPointer.setPenHoverPoint(penInfo.name);
            }
        }
        // The eraser flag is set before the pen style and the remaining values after it, all
        // taking the incoming pen name and values.
        Native_setEraserEnabled(nativePainting, penInfo.name, penInfo.isEraserEnabled);
        Native_setPenStyle(nativePainting, penInfo.name);
        Native_setPenColor(nativePainting, penInfo.color);
        Native_setPenSize(nativePainting, penInfo.size);
        Native_enablePenCurve(nativePainting, penInfo.isCurvable);
        Native_setAdvancedPenSetting(nativePainting, penInfo.advancedSetting);

        Log.d(TAG,"[paintingSurfaceView] =================================================");
        Log.d(TAG,"[paintingSurfaceView] setPenSettingInfo name="+penInfo.name);
        Log.d(TAG,"[paintingSurfaceView] setPenSettingInfo size="+penInfo.size);
        Log.d(TAG,"[paintingSurfaceView] setPenSettingInfo sizeLevel="+penInfo.sizeLevel);
        Log.d(TAG,"[paintingSurfaceView] setPenSettingInfo color="+Integer.toHexString(penInfo.color));
        Log.d(TAG,"[paintingSurfaceView] setPenSettingInfo isCurvable="+penInfo.isCurvable);
        Log.d(TAG,"[paintingSurfaceView] setPenSettingInfo isEraserEnabled="+penInfo.isEraserEnabled);
        Log.d(TAG,"[paintingSurfaceView] =================================================");

        if (mSpenHapticSound != null) {
            // The haptic sound gets the size read back from native after Native_setPenSize, not
            // the value from penInfo.
            mSpenHapticSound.setPenSize(penInfo.name, Native_getPenSize(nativePainting));
        }

        // The listener is called only when the settings differed from the native ones, since equal
        // settings returned early above.
        if (mPenChangeListener != null) {
            mPenChangeListener.onChanged(penInfo);
        }
    }

    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        if (nativePainting == 0)
            return null;

        SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
        penInfo.name = Native_getPenStyle(nativePainting);
        penInfo.size = Native_getPenSize(nativePainting);
        penInfo.color = Native_getPenColor(nativePainting);
        penInfo.isCurvable = Native_isPenCurve(nativePainting);
        penInfo.advancedSetting = Native_getAdvancedPenSetting(nativePainting);
        penInfo.isEraserEnabled = Native_isEraserEnabled(nativePainting);
        if(penInfo.name.equals(ERASER_PEN_NAME))
            penInfo.sizeLevel = mEraserPenInfo.sizeLevel;
        else
            penInfo.sizeLevel = mCurPenInfo.sizeLevel;
        return penInfo;
    }

    @Override
    public void setToolTypeAction(int toolType, int action) {
        if (nativePainting == 0)
            return ;

        // Only stylus changes update the hover pointer, and only when tooltips are on; the
        // scrollbar and native engine receive every tool type.
        if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if(toolType == MotionEvent.TOOL_TYPE_STYLUS) { // hover point
                setHoverPointer(action);
            }
        }
        mScroll.setToolTypeAction(toolType, action);
        Native_setToolTypeAction(nativePainting, toolType, action);
    }

    /**
     * Chooses the hover image by action value: 2 uses the native pen's style, color and size and
     * sets the pen hover point; 3 uses an eraser image sized from the native eraser; 5 uses the
     * tooltip hover image; any other value clears both.
     */
    private void setHoverPointer(int action) {
        if (action == 2) {
            mHoverPointer.setPointerDrawable(mToolTip,
                    Native_getPenStyle(nativePainting), Native_getPenColor(nativePainting), Native_getPenSize(nativePainting));
            mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativePainting));

        } else if (action == 3) {
            SpenSettingEraserInfo info = getEraserSettingInfo();
            if (info != null) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size));
                mHoverPointer.setPenHoverPoint(null);
            }

        } else if (action == 5) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
            mHoverPointer.setPenHoverPoint(null);

        } else {
            mHoverPointer.setPointerDrawable(null);
            mHoverPointer.setPenHoverPoint(null);
        }
    }

    @Override
    public int getToolTypeAction(int toolType) {
        // Returns 0 when the native engine is gone, which the callers in this class treat as a
        // distinct action value.
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getToolTypeAction(nativePainting, toolType);
    }

    @Override
    public int getCanvasWidth() {
        // Canvas size comes from the attached document and is 0 with no document; capture, zoom
        // and stretch calculations then see a zero-sized canvas.
        return mPaintingDoc != null ? mPaintingDoc.getWidth() : 0;
    }

    @Override
    public int getCanvasHeight() {
        return mPaintingDoc != null ? mPaintingDoc.getHeight() : 0;
    }

    @Override
    public void setBackgroundColorChangeListener(Object caller, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        // The listener is stored only when a caller object is given; a null caller leaves the
        // previous listener in place.
        if (caller != null) {
            Log.d(TAG, "setBackgroundColorListener");

            mBackgroundColorChangeListener = listener;
        }
    }

    @Override
    public boolean setPaintingDoc(SpenPaintingDoc paintingDoc, boolean isUpdateCancel) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }
        // A null document detaches the current one from native and still returns false.
        if (paintingDoc == null) {
            Log.e(TAG, "setPaintingDoc is closed");
            Native_setPaintingDoc(nativePainting, null, isUpdateCancel);
            mPaintingDoc = null;
            return false;
        }
        // Passing the already attached document returns true without reloading it or notifying the
        // completion listener.
        if (paintingDoc.equals(mPaintingDoc)) {
            Log.e(TAG, "setPaintingDoc is same");
            return true;
        }
        if(mSpenHapticSound != null)
            mSpenHapticSound.registerPensoundSolution();

        // The field is set before the native call and reset to null when the call fails, so a
        // failed load leaves no document attached on the Java side.
        mPaintingDoc = paintingDoc;
        if (!Native_setPaintingDoc(nativePainting, paintingDoc, isUpdateCancel)) {
            Log.e(TAG, "setPaintingDoc failed");
            mPaintingDoc = null;
            return false;
        }
        // On success the set-document listener is notified with the new document; the result
        // argument is not read.
        onPaintingDocCompleted(0);

        return true;
    }

    @Override
    public void setZoomable(boolean on) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return ;
        }
        Native_enableZoom(nativePainting, on);
    }

    @Override
    public boolean isZoomable() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }
        return Native_isZoomable(nativePainting);
    }

    @Override
    public void setZoom(float screenCenterX, float screenCenterY, float newScale) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return ;
        }
        Native_setZoom(nativePainting, screenCenterX, screenCenterY,
                newScale);
    }

    @Override
    public float getZoomRatio() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getZoomRatio(nativePainting);
    }

    @Override
    public boolean setMaxZoomRatio(float scale) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }
        return Native_setMaxZoomRatio(nativePainting, scale);
    }

    @Override
    public float getMaxZoomRatio() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getMaxZoomRatio(nativePainting);
    }

    @Override
    public boolean setMinZoomRatio(float scale) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }
        return Native_setMinZoomRatio(nativePainting, scale);
    }

    @Override
    public float getMinZoomRatio() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getMinZoomRatio(nativePainting);
    }

    @Override
    public void setPan(PointF pan) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return ;
        }
        // Always passes notify as true to the native pan setter.
        Native_setPan(nativePainting, pan.x, pan.y, true);
    }

    @Override
    public PointF getPan() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }
        // Native writes the pan position into the supplied point.
        PointF pan = new PointF();
        Native_getPan(nativePainting, pan);
        return pan;
    }

    @Override
    public void setBlankColor(int color) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return ;
        }
        Native_setBlankColor(nativePainting, color);
    }

    @Override
    public int getBlankColor() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getBlankColor(nativePainting);
    }

    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
        mPenChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (nativePainting == 0)
            return false;

        // While a zoom animation runs, touches only reach the gesture detector, in frame-relative
        // coordinates, so a double tap can still be recognised and nothing is drawn.
        if(mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
            ev.offsetLocation(-mScreenStartX, -mScreenStartY);
            mGestureDetector.onTouchEvent(ev);
            return true;
        }

        // The action value is read once for the first pointer's tool type and steers the hover,
        // haptic, wet-dry and commit decisions below.
        int action = getToolTypeAction(ev.getToolType(0));
        // An empty rectangle is invalidated on every touch.
        mView.invalidate(0, 0, 0, 0);
        int eventAction = (ev.getAction() & MotionEvent.ACTION_MASK);
        if(eventAction == MotionEvent.ACTION_DOWN) {
            String penName = Native_getPenStyle(nativePainting);
            // On a stylus or mouse down with action 2 or 8 and a non-eraser pen, the hover icon is
            // cleared so it does not sit over the stroke.
            if (mIsToolTip && ((ev.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS ||
                    ev.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE))
                    && (action == 2
                    || action == 8)
                    && penName != null && !penName.equals(ERASER_PEN_NAME)) {
                mHoverPointer.setPointerDrawable(null);
            }
            // Late delivery test: with a previous processing time of 40 ms, a down delivered 700
            // ms after its down time gives 700 > 640, so the touch is flagged as skipped and the
            // ruler will not snap it; the processing time is then reset to 0.
            long diffTime = SystemClock.uptimeMillis() - ev.getDownTime();
            mIsSkipTouch = diffTime > (mTouchProcessingTime + 600);
            if (mIsSkipTouch == true) {
                Log.v(TAG,
                        "skiptouch action = " + eventAction
                                + " eventTime = " + ev.getEventTime()
                                + " downTime = " + ev.getDownTime()
                                + " systemTime = " + SystemClock.uptimeMillis()
                                + " diffTime = " + diffTime
                                + " mTouchProcessingTime = " + mTouchProcessingTime);
            }
            mTouchProcessingTime = 0;
        } else if(eventAction == SpenEngineUtil.ACTION_PEN_DOWN) {
            setEraserPen(true);
        } else if(eventAction == SpenEngineUtil.ACTION_PEN_UP) {
            setEraserPen(false);
        }

        long t_start = SystemClock.uptimeMillis();

        Log.v(TAG, "Performance touch process start");
        // A consuming pre-touch listener or haptic handler ends processing here, before any
        // coordinate offset is applied, so the event reaches native code unchanged only when
        // neither consumes it.
        if (mPreTouchListener != null && mPreTouchListener.onTouch(mView, ev)) {
            Log.v(TAG, "Performance pretouch listener has consumed action = " + eventAction);
            return true;
        }
        long t_mid1 = SystemClock.uptimeMillis();
        if(mSpenHapticSound != null && mSpenHapticSound.onTouchHaptic(ev, action)) {
            return true;
        }

        // Gesture, smart-scale and scroll handling work in frame-relative coordinates, so the
        // frame offset is subtracted before them and added back before native code sees the event.
        ev.offsetLocation(-mScreenStartX, -mScreenStartY);
        mGestureDetector.onTouchEvent(ev);
        mSmartScaleGestureDetector.onTouchEvent(ev);
        mScroll.onTouch(ev);

        // A shown ruler pulls a non-skipped touch onto its edge when the projection distance is
        // below RULER_THRESHOLD; the event is replaced by a copy without history so only the
        // current point is moved.
        if (mIsSkipTouch == false && mRuler != null && mRuler.isShown()) {
            SpenRuler.ProjectionInfo projectionInfo = mRuler.getProjectionInfo(ev);
            float distance = projectionInfo.distance;
            if (distance < RULER_THRESHOLD) {
                ev = MotionEvent.obtainNoHistory(ev);
                ev.setLocation(projectionInfo.x, projectionInfo.y);
            }
        }

        ev.offsetLocation(mScreenStartX, mScreenStartY);

        // add for WetDry
        if (Native_isWetdryEnabled(nativePainting) && eventAction == MotionEvent.ACTION_DOWN &&
                action == 2) {
            // With wet-dry on, a stylus down with action 2 first removes the pending commit and
            // enables commit history; a down within WETDRY_TIME of the last up, for example 300 ms
            // after an up at 1000 ms, disables history so the new stroke continues the previous
            // one.
            Log.v(TAG, "WETDRY ACTION_DOWN down= " + ev.getEventTime() + ", up= " + mTouchUpTime);
            Native_setCommitStrokeHistoryEnabled(nativePainting, true);
            mWetdryStrokeHandler.removeMessages(0);
            long wetdryElap = ev.getEventTime() - mTouchUpTime;
            if (wetdryElap < WETDRY_TIME) {
                Log.v(TAG, "WETDRY Continues strokes");
                Native_setCommitStrokeHistoryEnabled(nativePainting, false);
            }
        }

        // The native engine receives the event in view coordinates, together with the first
        // pointer's tool type.
        Native_onTouch(nativePainting, ev, ev.getToolType(0));
        if ((eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL)
                && action == 2) {

            // add for WetDry
            if (Native_isWetdryEnabled(nativePainting)) {
                // On a stylus up or cancel with action 2, wet-dry mode records the time and queues
                // a message carrying it; the handler's listener ends in Native_commitStroke.
                // Without wet-dry the commit is posted instead.
                mTouchUpTime = ev.getEventTime();
                Log.v(TAG, "WETDRY ACTION_UP/CANCEL time= " + mTouchUpTime);

                Message msg = mWetdryStrokeHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putLong("time", mTouchUpTime);
                msg.setData(bundle);
                mWetdryStrokeHandler.sendMessage(msg);
            } else {
                invokeUiThread();
            }
        }
        long t_mid2 = SystemClock.uptimeMillis();

        // The touch listener sees frame-relative coordinates; the offset is restored afterwards,
        // so the event leaves this path in view coordinates.
        ev.offsetLocation(-mScreenStartX, -mScreenStartY);
        if (mTouchListener != null) {
            mTouchListener.onTouch(mView, ev);
        }
        long t_end = SystemClock.uptimeMillis();
        // This duration feeds the late-delivery test on the next ACTION_DOWN.
        mTouchProcessingTime = SystemClock.uptimeMillis() - t_start;
        Log.v(TAG, "Performance touch process end"
                + " total = " + (SystemClock.uptimeMillis() - t_start) + " ms"
                + " pretouch = " + (t_mid1 - t_start) + " ms"
                + " spenview = " + (t_mid2 - t_mid1) + " ms"
                + " posttouch = " + (t_end - t_mid2) + " ms"
                + " action = " + eventAction);
        ev.offsetLocation(mScreenStartX, mScreenStartY);

        return true;
    }

    /**
     * Creates a Handler on the calling thread's Looper and posts the commit, so it runs after the
     * current event has been handled; the handle is checked again when the post runs, since the
     * engine may be freed by then.
     */
    public void invokeUiThread() {
        Log.d(TAG, "InvokeUiThread");
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(nativePainting != 0)
                     Native_commitStroke(nativePainting);
            }
        });
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        final int action = event.getAction();
        if(mSmartScaleGestureDetector != null)
            mSmartScaleGestureDetector.onHoverEvent(event);

        // On hover enter, a change of tool type applies the eraser settings for the eraser tool
        // and the pen settings for any other tool.
        if(action == MotionEvent.ACTION_HOVER_ENTER) {
            int toolType = event.getToolType(0);
            if(mPrevHoverToolType != toolType) {
                mPrevHoverToolType = toolType;
                if(event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) {
                    setEraserPen(true);
                } else {
                    setEraserPen(false);
                }
            }
        }

        // Hover exit restores the pen settings and clears the remembered button state, so the next
        // hover starts from no buttons.
        if(event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            setEraserPen(false);
            mPrevHoverButtonState = 0;
        } else {
            // check Stylus Eraser Tool
            int toolButtonEraser =
                    Build.VERSION.SDK_INT < 23?
                            MotionEvent.BUTTON_SECONDARY: MotionEvent.BUTTON_STYLUS_PRIMARY;
            // The eraser button is BUTTON_SECONDARY below API 23 and BUTTON_STYLUS_PRIMARY from
            // 23; the button state must equal it exactly, so other buttons pressed with it count
            // as released.
            int buttonState = event.getButtonState();
            if (buttonState != mPrevHoverButtonState) {
                if (buttonState == toolButtonEraser) {
                    setEraserPen(true);
                } else {
                    setEraserPen(false);
                }
            }
            mPrevHoverButtonState = buttonState;
        }

        if (mSmartScaleGestureDetector != null) {
            // isHoverPointChecked is the smart-scale detector's hover-point test for this
            // position; mIsHoverPointer records whether the pointer icon has been entered. Exit
            // and enter are forwarded directly; moving into a hover point while entered only
            // clears the flag; moving out of one while not entered re-sends the event as
            // HOVER_ENTER.
            boolean isHoverPointChecked = mSmartScaleGestureDetector.isHoverPoint((int)event.getX(), (int)event.getY());
            if (mIsToolTip && mHoverPointer != null) {
                if (action == MotionEvent.ACTION_HOVER_EXIT) {
                    mIsHoverPointer = false;
                    mHoverPointer.onHoverEvent(event);
                } else if (action == MotionEvent.ACTION_HOVER_ENTER && !isHoverPointChecked) {
                    mIsHoverPointer = true;
                    mHoverPointer.onHoverEvent(event);
                } else if (mIsHoverPointer && !isHoverPointChecked) { // mIsHoverPointer : true
                    mHoverPointer.onHoverEvent(event);
                } else if (mIsHoverPointer && isHoverPointChecked) { // mIsHoverPointer : true
                    mIsHoverPointer = false;
                } else if (!mIsHoverPointer && isHoverPointChecked) { // mIsHoverPointer : false
                    mHoverPointer.onHoverEvent(event);
                } else if (!mIsHoverPointer && !isHoverPointChecked) { // mIsHoverPointer : false
                    mIsHoverPointer = true;
                    event.setAction(MotionEvent.ACTION_HOVER_ENTER);
                    mHoverPointer.onHoverEvent(event);
                }
            }
        } else {
            if (mIsToolTip && mHoverPointer != null) {
                mHoverPointer.onHoverEvent(event);
            }
        }
        return true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (nativePainting == 0)
            return;

        // The view size, not the document size, goes to the scrollbar, ruler and native engine;
        // frame sizes and offsets are recomputed later in onZoom.
        int w = right - left;
        int h = bottom - top;

        mScreenWidth = w;
        mScreenHeight = h;

        if (mScroll != null) {
            mScroll.setScreenSize(w, h);
        }
        if (mRuler != null) {
            mRuler.setScreenSize(w, h);
        }
        Native_setScreenSize(nativePainting, w, h);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    public void onAttachedToWindow() {
        // Adds the scrollbar to the parent once, when it has no parent yet; the parent is cast to
        // ViewGroup and kept so setRulerEnabled and close can add or remove the ruler.
        ViewParent viewParent = mView.getParent();
        if (viewParent != null) {
            if(mScroll != null && mScroll.getParent() == null) {
                ((ViewGroup) viewParent).addView(mScroll);
            }
        }
        mParentLayout = (ViewGroup)viewParent;
    }

    @Override
    public void onDetachedFromWindow() {
        // The parent is forgotten on detach, so a ruler enabled while detached is not added until
        // setRulerEnabled runs again while attached.
        mParentLayout = null;
        Log.d(TAG, " onDetachedFromWindow() nativePainting="+nativePainting);
        // mView is null only after close, so this releases native handles when close came first;
        // close itself releases them when the view is already detached.
        if(mView == null) {
            finalizeOnHwuiThread();
        }
    }

    @Override
    public void onLowMemory() {
        //do nothing
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //do nothing
    }

    @Override
    public void onTrimMemory(int level) {
        // Only TRIM_MEMORY_COMPLETE frees native resources, and it sets mIsMemoryTrimed so
        // onActivityResumed restores them for the owning activity.
        if(level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            if (nativePainting != 0) {
                Log.d(TAG, "onTrimMemory. Force to clear gl resourced");
                SpenHwuiInPaintingView.Native_onTrimMemory(nativePainting);
                mIsMemoryTrimed = true;
            }
        }
    }

    @Override
    public void update() {
        if (nativePainting == 0)
            return ;
        Native_update(nativePainting);
    }

    @Override
    public void updateUndo(HistoryUpdateInfo[] userDataList) {
        if (nativePainting == 0)
            return ;

        // A null or empty history list is rejected before reaching native code; otherwise the
        // array and its length are passed on.
        if (userDataList == null || userDataList.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return ;
        }

        int length = userDataList.length;
        Native_updateUndo(nativePainting, userDataList, length);
    }

    @Override
    public void updateRedo(HistoryUpdateInfo[] userDataList) {
        if (nativePainting == 0)
            return ;

        if (userDataList == null || userDataList.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return ;
        }

        int length = userDataList.length;
        Native_updateRedo(nativePainting, userDataList, length);
    }

    @Override
    @Deprecated
    public void setBackground(Drawable background) {
        // Background setters always throw with error code 13, whatever the argument.
        SpenError.ThrowUncheckedException(13,
                " : setBackground not supported");
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        SpenError.ThrowUncheckedException(13,
                " : setBackgroundDrawable not supported");
    }

    @Override
    @Deprecated
    public void setBackgroundColor(int color) {
        SpenError.ThrowUncheckedException(13,
                " : setBackgroundColor not supported");
    }

    @Override
    @Deprecated
    public void setBackgroundResource(int resid) {
        SpenError.ThrowUncheckedException(13,
                " : setBackgroundResource not supported");
    }

    @Override
    public void doDraw(Canvas canvas) {
        // The canvas is handed to the HWUI handler built around the functor in construct; this
        // class draws nothing itself.
        mHwuiHandler.setGLDrawCallback(canvas);
    }

    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
        mPreTouchListener = listener;
    }

    @Override
    public void setTouchListener(SpenTouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    public Bitmap capturePage(float scaleRatio, int captureFlag) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }
        // Allocates a bitmap at canvas size for native to fill with the layers chosen by
        // captureFlag, then scales it; for example a 1000x800 canvas at ratio 0.5 gives 500x400,
        // with fractions truncated. With no document the size is 0, createBitmap throws, and the
        // catch turns that into error code 2.
        Bitmap bitmap = null;
        int width = 0;
        int height = 0;
        try {
            width = getCanvasWidth();
            height = getCanvasHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (!Native_capturePage(nativePainting, bitmap, captureFlag))
                return null;

            float scale = scaleRatio * 1.f;
            float scaleWidth = width * scale;
            float scaleHeight = height * scale;
            Bitmap bitmapOut = Bitmap.createScaledBitmap(bitmap, (int)scaleWidth, (int)scaleHeight, true);
            return  bitmapOut;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
            return null;
        }
    }

    @Override
    public Bitmap captureCurrentView(final boolean isFitScreen) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }
        int width = 0;
        int height = 0;

        // Before the first onLayout both screen sizes are 0, so capture fails with error code 4.
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            Log.e(TAG, "Not yet to create view");
            SpenError.ThrowUncheckedException(4,
                    " : ScreenWidth or ScreenHeight is zero.");
            return null;
        }

        Bitmap bitmap = null;
        try {
            // A fit-screen capture is the full view size; otherwise it is the visible canvas frame
            // computed by onZoom, which can be smaller than the view when the zoomed canvas does
            // not fill it.
            if (isFitScreen == true) {
                width = mScreenWidth;
                height = mScreenHeight;
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } else {
                width = mRtoCvsItstFrmWidth;
                height = mRtoCvsItstFrmHeight;
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            // The boolean from native is ignored; the bitmap is returned whatever it reports.
            Native_captureCurrentView(nativePainting, bitmap, isFitScreen);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
        }
        return bitmap;
    }

    @Override
    public boolean setTransparentBackgroundImage(Bitmap background, int screenOption) {
        if (nativePainting == 0)
            return false;

        return Native_setTransparentBackgroundImage(nativePainting, background, screenOption);
    }

    @Override
    public boolean setTransparentBackgroundColor(boolean on, int color) {
        if (nativePainting == 0)
            return false;

        return Native_setTransparentBackgroundColor(nativePainting, on, color);
    }

    @Override
    public void closeControl() {
    }

    @Override
    public void setToolTipEnabled(boolean isToolTip) {
        Log.d(TAG, "setToolTipEnabled="+isToolTip);
        mIsToolTip = isToolTip;
    }

    @Override
    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    @Override
    public void cancelStroke() {
        if (nativePainting == 0)
            return ;
        Native_cancelStroke(nativePainting);
    }

    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
        mLongPressListener = listener;
    }

    @Override
    public void setZoomListener(SpenZoomListener listener) {
        mZoomListener = listener;
    }

    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        mPenDetachmentListener = listener;
        // The receiver is registered only for the first non-null listener; clearing the listener
        // later keeps it registered until close, where onReceive finds no listener and does
        // nothing.
        if (listener != null && mDetachReceiver == null) {
            IntentFilter filter = new IntentFilter("com.samsung.pen.INSERT");
            filter.addAction("com.samsung.pen.INSERT");
            mDetachReceiver = new DetachReceiver();
            mContext.registerReceiver(mDetachReceiver, filter);
        }
    }

    @Override
    public boolean setForceStretchView(boolean isForceStretchView, int width, int height) {
        if (nativePainting == 0)
            return false;

        // The flag and size are stored even when the ratio cannot be computed; for example a
        // 1500-pixel stretch width over a 1000-pixel canvas gives a ratio of 1.5, while a zero
        // canvas size keeps the previous ratio on that axis.
        mIsStretch = isForceStretchView;
        mStretchWidth = width;
        mStretchHeight = height;

        if (mIsStretch == true) {
            int canvasWidth = getCanvasWidth();
            int canvasHeight = getCanvasHeight();
            if (canvasWidth > 0)
                mStretchRatio.x = (float)mStretchWidth / (float)canvasWidth;
            if (canvasHeight > 0)
                mStretchRatio.y = (float)mStretchHeight / (float)canvasHeight;
        }

        return Native_setForceStretchView(nativePainting, isForceStretchView, width, height);
    }

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo eraserInfo) {
        if (nativePainting == 0 || eraserInfo == null)
            return ;

        // Same action 5 check as for pens; with stretching on, the eraser image is scaled by the
        // stretch ratios so its size matches the stretched canvas.
        if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
            int action1 = getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER);
            int action2 = getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS);
            int action4 = getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER);
            int action3 = getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE);
            if (action1 != 5
                    && action2 != 5
                    && action4 != 5
                    && action3 != 5) {
                if (mIsStretch == true) {
                    mHoverPointer.setPointerDrawable(
                            mToolTip.getDrawableEraserImage(eraserInfo.size, mStretchRatio.x, mStretchRatio.y));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(eraserInfo.size));
                }
            }
        }
        // Type and size go to native; the haptic sound then gets the size read back from native.
        Native_setEraserType(nativePainting, eraserInfo.type);
        Native_setEraserSize(nativePainting, eraserInfo.size);
        if (mSpenHapticSound != null)
            mSpenHapticSound.setEraserSize(Native_getEraserSize(nativePainting));
        if (mEraserChangeListener != null) {
            mEraserChangeListener.onChanged(eraserInfo);
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        if (nativePainting == 0)
            return null;

        SpenSettingEraserInfo eraserInfo = new SpenSettingEraserInfo();
        eraserInfo.size = Native_getEraserSize(nativePainting);
        eraserInfo.type = Native_getEraserType(nativePainting);
        return eraserInfo;
    }

    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        // Listeners for eraser changes and zoom animation are only stored while the native engine
        // exists.
        if (nativePainting == 0)
            return ;
        mEraserChangeListener = listener;
    }

    @Override
    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if (nativePainting == 0)
            return ;
        mZoomAnimationListener =  listener;

    }

    @Override
    public void setDoubleTapZoomable(boolean enable) {
        if (nativePainting == 0)
            return ;
        if(mSpenZoomAnimation != null) {
            mSpenZoomAnimation.setDoubleTapEnable(enable);
        }
    }

    @Override
    public Bitmap captureLayer(float scaleRatio, int layerIndex) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }
        // Same as capturePage but for one layer; the full-size bitmap is recycled after scaling
        // and the scaled copy is returned. Any failure, including a zero canvas size, is reported
        // as error code 2.
        Bitmap bitmap = null;
        int width = 0;
        int height = 0;
        try {
            width = getCanvasWidth();
            height = getCanvasHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (!Native_captureLayer(nativePainting, bitmap, layerIndex))
                return null;

            float scale = scaleRatio * 1.f;
            float scaleWidth = width * scale;
            float scaleHeight = height * scale;
            Bitmap bitmapOut = Bitmap.createScaledBitmap(bitmap, (int)scaleWidth, (int)scaleHeight, true);
            bitmap.recycle();
            return  bitmapOut;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
            return null;
        }
    }

    @Override
    public boolean startReplay() {
        if (nativePainting == 0) {
            Log.e(TAG, "startReplay - Native canvas is null!");
            return false;
        }
        return Native_startReplay(nativePainting);
    }

    @Override
    public boolean stopReplay() {
        if (nativePainting == 0) {
            Log.e(TAG, "stopReplay - Native canvas is null!");
            return false;
        }
        return Native_stopReplay(nativePainting);
    }

    @Override
    public boolean pauseReplay() {
        if (nativePainting == 0) {
            Log.e(TAG, "pauseReplay - Native canvas is null!");
            return false;
        }
        return Native_pauseReplay(nativePainting);
    }

    @Override
    public boolean resumeReplay() {
        if (nativePainting == 0) {
            Log.e(TAG, "resumeReplay - Native canvas is null!");
            return false;
        }
        return Native_resumeReplay(nativePainting);
    }

    @Override
    public int getReplayState() {
        if (nativePainting == 0) {
            return 0;
        }
        return Native_getReplayState(nativePainting);
    }

    @Override
    public boolean setReplaySpeed(int time) {
        if (nativePainting == 0) {
            Log.e(TAG, "setReplaySpeed - Native canvas is null!");
            return false;
        }
        return Native_setReplaySpeed(nativePainting, time);
    }

    @Override
    public boolean setReplayPosition(int position) {
        if (nativePainting == 0) {
            Log.e(TAG, "setReplayPosition - Native canvas is null!");
            return false;
        }
        return Native_setReplayPosition(nativePainting, position);
    }

    @Override
    public void setReplayListener(SpenLayeredReplayListener listener) {
        mReplayListener = listener;
    }

    @Override
    public int getReplayDuration() {
        if (nativePainting == 0) {
            Log.e(TAG, "getReplayDuration - Native canvas is null!");
            return 0;
        }
        return Native_getReplayDuration(nativePainting);
    }

    @Override
    public void setRulerEnabled(boolean enable) {
        if (nativePainting == 0) {
            return ;
        }

        // The ruler is told its enabled state first; adding it to the layout is a separate step
        // that needs a parent.
        if (mRuler != null) {
            mRuler.enableRuler(enable);
            if (enable) {
                // Adding needs an attached parent. Enabling while detached only flags the ruler,
                // and a ruler that already has a parent is not added again.
                if (mParentLayout != null && mRuler.getParent() == null) {
                    mParentLayout.addView(mRuler);
                }
            } else {
                // Disabling removes the ruler whenever a parent is known, without checking that it
                // was added.
                if (mParentLayout != null) {
                    mParentLayout.removeView(mRuler);
                }
            }
        }
    }

    @Override
    public boolean isRulerEnabled() {
        if (nativePainting == 0) {
            return false;
        }
        return mRuler != null ? mRuler.isEnable() : false;
    }

    @Override
    public void commitStroke() {
        // Commits the current stroke without checking the native handle.
        Native_commitStroke(nativePainting);
    }

    @Override
    public boolean setLayerBackgroundBitmap(int layerIndex, Bitmap bitmap, int screenOption) {
        if (nativePainting == 0)
            return false;
        return Native_setLayerBackgroundBitmap(nativePainting, layerIndex, bitmap, screenOption);
    }

    @Override
    public boolean setLayerBackgroundBitmap(int layerIndex, Bitmap bitmap, RectF rectF, int angleCCW, int screenOption) {
        if (nativePainting == 0)
            return false;
        // A null or empty placement rectangle is rejected before native code is called.
        if (rectF == null || rectF.isEmpty())
            return false;
        return Native_setLayerBackgroundBitmap(nativePainting, layerIndex, bitmap, rectF, angleCCW, screenOption);
    }

    @Override
    public Bitmap captureRect(RectF captureRect) {
        if (nativePainting == 0)
            return null;
        if (captureRect == null || captureRect.isEmpty())
            return null;
        // The bitmap size is the rectangle size truncated to whole pixels, for example 100.7 by
        // 50.2 gives 100x50.
        Bitmap bitmap = null;
        int width = (int)captureRect.width();
        int height = (int)captureRect.height();
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (!Native_captureRect(nativePainting, bitmap, captureRect))
                return null;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap" + " w = " + captureRect.width() + " h = " + captureRect.height());
            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
            return null;
        }
        return bitmap;
    }

    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
        mColorPickerListener = listener;
    }

    /**
     * Applies the eraser flag to whatever pen style is currently set in native.
     */
    public void setEraserEnabled(boolean enabled) {
        String name = Native_getPenStyle(nativePainting);
        Native_setEraserEnabled(nativePainting, name, enabled);
    }

    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativePainting);
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean enable, Rect leftScrollRegion, Rect rightScrollRegion,
                                                int responseTime, int velocity) {
        if (nativePainting == 0)
            return ;
        // Smart scroll regions, response time and velocity are handed to the smart-scale detector;
        // without it the call does nothing and the query methods return false.
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enable, leftScrollRegion, rightScrollRegion,
                    responseTime, velocity);
        }
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        if (nativePainting == 0)
            return false;
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
        }
        return false;
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean enable, Rect topScrollRegion, Rect bottomScrollRegion,
                                              int responseTime, int velocity) {
        if (nativePainting == 0)
            return ;
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enable, topScrollRegion, bottomScrollRegion,
                    responseTime, velocity);
        }
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
        if (nativePainting == 0)
            return false;
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
        }
        return false;
    }

    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The pen state comes from the boolean extra penInsert, false when missing, and is
            // passed to the listener when one is set.
            boolean penInsert = intent.getBooleanExtra("penInsert", false);
            Log.d(TAG, "intent="+intent.getAction()+" penInsert="+penInsert);
            if(mPenDetachmentListener != null)
                mPenDetachmentListener.onDetached(penInsert);
        }
    }

    /**
     * Only long press and fling are handled; all other gestures are reported as not consumed so
     * the rest of onTouchEvent proceeds.
     */
    private class Gesture_Listener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if(mLongPressListener != null) {
                Log.d(TAG, "mLongPressListener.onLongPressed");
                mLongPressListener.onLongPressed(event);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            // A fling is handed to the smart-scale detector only when its start event exists and
            // the start tool's action is 1; other flings are not consumed.
            if (e1 == null) {
                return false;
            }
            int action = getToolTypeAction(e1.getToolType(0));

            if ( action == 1) {
                mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
            } else {
                return false;
            }
            return true;
        }
    }

    private class OnDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent event) {
            // Double-tap zoom applies only to tool actions other than 0, 2, 3, 4, 5 and 8.
            if (getToolTypeAction(event.getToolType(0)) != 2
                    && getToolTypeAction(event.getToolType(0)) != 3
                    && getToolTypeAction(event.getToolType(0)) != 4
                    && getToolTypeAction(event.getToolType(0)) != 5
                    && getToolTypeAction(event.getToolType(0)) != 8
                    && getToolTypeAction(event.getToolType(0)) != 0) {
                Log.d(TAG, "one finger double tab");
                float scaleRatio;
                int canvasWidth;

                float curZoomRatio = getZoomRatio();
                canvasWidth  = (int) (getCanvasWidth() * curZoomRatio);

                if(mIsStretch) {
                    canvasWidth  = (int) (getCanvasWidth() * curZoomRatio * mStretchRatio.x);
                }

                // Toggles between fit-width and 1.5 times fit-width: with a 1080-pixel screen, a
                // 2160-pixel canvas and zoom 0.5, the zoomed width 1080 equals the screen, so the
                // target is 1620 / 2160 = 0.75; at any other zoom it is 1080 / 2160 = 0.5. With
                // stretching the zoomed width includes the stretch ratio.
                if(canvasWidth == mScreenWidth) {
                    scaleRatio = (mScreenWidth * 1.5f) / getCanvasWidth();
                }  else {
                    scaleRatio = mScreenWidth / (float)getCanvasWidth() ;
                }
                if(mSpenZoomAnimation != null)
                    mSpenZoomAnimation.startAnimation(event.getX(), event.getY(), curZoomRatio, scaleRatio);
            }
            // The tap is never reported as consumed, even when an animation starts.
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }

    }

    /**
     * Edge-triggered switch: a repeated request for the current state does nothing. Applying a
     * mirror object goes through applyPenSettingInfo, which does not rewrite mCurPenInfo, so
     * releasing the eraser restores the pen set last by setPenSettingInfo.
     */
    private void setEraserPen(boolean enabled) {
        if (nativePainting == 0)
            return ;

        if(enabled == mIsEraserPenEnable)
            return ;
        mIsEraserPenEnable = enabled;
        if(mIsEraserPenEnable) {
            applyPenSettingInfo(mEraserPenInfo);
        } else {
            if(mCurPenInfo != null)
                applyPenSettingInfo(mCurPenInfo);
        }
    }

    private void onZoom(float x, float y, float zoomRatio) {
        // Pan limit is the canvas size minus the canvas part visible at this zoom, clamped at 0: a
        // 2000-pixel canvas on a 1000-pixel screen at zoom 2 gives 2000 - 500 = 1500, and at zoom
        // 0.25 gives 2000 - 4000, clamped to 0. With stretching the stretched size is used and the
        // result divided by the stretch ratio.
        float limitWidth = getCanvasWidth() - (mScreenWidth / zoomRatio);
        if (mIsStretch == true) {
            limitWidth = (mStretchWidth - (mScreenWidth / zoomRatio)) / mStretchRatio.x;
        }
        if (limitWidth < 0) {
            limitWidth = 0;
        }

        float limitHeight = getCanvasHeight() - (mScreenHeight / zoomRatio);
        if (mIsStretch == true) {
            limitHeight = (mStretchHeight - (mScreenHeight / zoomRatio)) / mStretchRatio.y;
        }
        if (limitHeight < 0) {
            limitHeight = 0;
        }

        int canvasWidth  = (int) (getCanvasWidth() * zoomRatio);
        int canvasHeight = (int) (getCanvasHeight() * zoomRatio);
        if(mIsStretch) {
            canvasWidth  = (int) (getCanvasWidth() * zoomRatio * mStretchRatio.x);
            canvasHeight = (int) (getCanvasHeight() * zoomRatio * mStretchRatio.y);
        }

        // The visible frame is the zoomed canvas clipped to the screen and centered: at zoom 0.25
        // the 2000-pixel canvas becomes 500 pixels on a 1000-pixel screen, so the frame is 500
        // wide and starts at x = 250.
        mRtoCvsItstFrmWidth = canvasWidth < mScreenWidth ?
                canvasWidth : mScreenWidth;
        mRtoCvsItstFrmHeight = canvasHeight < mScreenHeight ?
                canvasHeight : mScreenHeight;
        mScreenStartX = (int) ((mScreenWidth - mRtoCvsItstFrmWidth) / 2f);
        mScreenStartY = (int) ((mScreenHeight - mRtoCvsItstFrmHeight) / 2f);

        // The scrollbar, smart-scale detector and haptics all receive the new limits and frame
        // before the zoom listener is told.
        mScroll.setDeltaValue(x, y, limitWidth, limitHeight, canvasWidth,
                canvasHeight);
        mScroll.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight,
                mScreenStartX, mScreenStartY);
        mSmartScaleGestureDetector. onZoom(x, y, zoomRatio);
        mSmartScaleGestureDetector.setLimitHeight(limitWidth, limitHeight);
        if(mSpenHapticSound != null)
            mSpenHapticSound.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, mScreenStartX, mScreenStartY);
        if(mZoomListener != null)
            mZoomListener.onZoom(x, y, zoomRatio);
    }

    private void onPaintingDocCompleted(int result) {
        Log.d(TAG, "onPaintingDocCompleted");
        if (  mSpenSetPaintingDocListener != null ) {
            mSpenSetPaintingDocListener.onCompleted( mPaintingDoc );
        }
    }

    /**
     * Compares every field that applyPenSettingInfo sends to native, plus sizeLevel;
     * advancedSetting may be null on either side, and a null on both counts as equal.
     */
    private boolean isEqual(SpenSettingPenInfo penInfo1, SpenSettingPenInfo penInfo2){
        if(penInfo1.isCurvable  != penInfo2.isCurvable)
            return false;
        if(penInfo1.isEraserEnabled  != penInfo2.isEraserEnabled)
            return false;
        if(penInfo1.color != penInfo2.color)
            return false;
        if(penInfo1.size != penInfo2.size)
            return false;
        if(penInfo1.sizeLevel != penInfo2.sizeLevel)
            return false;
        if(penInfo1.advancedSetting == null ? penInfo2.advancedSetting != null : !penInfo1.advancedSetting.equals(penInfo2.advancedSetting))
            return false;
        if(penInfo1.name.compareTo(penInfo2.name) != 0)
            return false;
        return true;
    }

    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {

        @Override
        public void onChangeScale(float centerX,
                                  float centerY, float scale) {
            // Each animation step goes through setZoom, the same path as pinch zoom.
            setZoom(centerX, centerY, scale);
        }

        @Override
        public void onCompleted() {
            if(mZoomAnimationListener != null)
                mZoomAnimationListener.onCompleleZoomAnimation();
        }
    }

    private class OnWetdryStrokeHandlerListener implements SpenWetdryStrokeHandler.Listener {

        @Override
        public void onCommit() {
            // Commit requested by the wet-dry handler after a stylus up; a down within WETDRY_TIME
            // removes this message before it runs.
            Native_commitStroke(nativePainting);
        }
    }

    @Override
    public void setSetPaintingDocListener(SpenSetPaintingDocListener listener) {
        mSpenSetPaintingDocListener = listener;
    }

    @Override
    public RectF getValidRect(int toolTypeFinger, int toolTypePen,
                              int toolTypeMouse, int toolTypeEraser) {
        // A canvas-sized scratch bitmap is given to native for the computation and recycled before
        // the rectangle is returned.
        Bitmap bitmap = Bitmap.createBitmap(getCanvasWidth(), getCanvasHeight(),
                Bitmap.Config.ARGB_8888);
        RectF rect = Native_GetValidRect(nativePainting, bitmap, toolTypeFinger,
                toolTypePen, toolTypeMouse, toolTypeEraser);
        bitmap.recycle();
        return rect;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        if (mOrientationListener != null) {
            // The orientation listener runs only while the window is visible.
            if (visibility == View.VISIBLE) {
                mOrientationListener.enable();
            } else {
                mOrientationListener.disable();
            }
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        // Screen on and off only toggle the listener while the window is visible, so a hidden
        // window keeps it disabled.
        if (mOrientationListener != null && mView.getWindowVisibility() == View.VISIBLE) {
            if (screenState == View.SCREEN_STATE_OFF) {
                mOrientationListener.disable();
            } else {
                mOrientationListener.enable();
            }
        }
    }

    public static boolean isSupported() {
        // Both the HWUI path and the native library must report support.
        return SpenHwuiHandler.isHWUISupported()&&Native_isSupported();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //do nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        //do nothing
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the activity this object was built in restores resources, and only after a complete
        // trim.
        if (activity == mActivity) {
            if (mIsMemoryTrimed && nativePainting != 0) {
                Log.d(TAG, "onResume. Restore GL resources");
                Native_onResume(nativePainting);
                mIsMemoryTrimed = false;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        //do nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        //do nothing
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //do nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        //do nothing
    }

    /**
     * Forwards replay progress to the replay listener when one is set; the values are passed on
     * unchanged.
     */
    private void onProgressChanged(int time, int zoomRatio, int panPercentX) {
        Log.d(TAG, "Replay onProgressChanged = " + time);
        if (mReplayListener == null) {
            return ;
        }
        mReplayListener.onProgressChanged(time, zoomRatio, panPercentX);
    }

    private void onCompleted() {
        Log.d(TAG, "Replay onCompleted");
        if (mReplayListener == null) {
            return ;
        }
        mReplayListener.onCompleted();
    }

    /**
     * Note the argument order changes: the listener receives the color first, then the position.
     */
    private void onColorPickerChanged(int x, int y, int color) {
        Log.d(TAG, "onColorPickerChanged color"+ color);
        if(mColorPickerListener != null) {
            mColorPickerListener.onChanged(color, x, y);
        }
    }

    /**
     * Looks up a string resource by name in the package named by Spen.getSpenPackageName; an
     * unknown name gives id 0 and returns null, and a missing package prints the exception and
     * also returns null.
     */
    private String getResourceString(String name) {
        String string = null;
        Resources resources;
        try {
            resources = mContext.getPackageManager().getResourcesForApplication(Spen.getSpenPackageName());

            int resID = resources.getIdentifier(name, "string", Spen.getSpenPackageName());
            if (resID == 0) {
                return null;
            }
            string = resources.getString(resID);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return string;
    }

    private void finalizeOnHwuiThread() {
        // Runs at most once: both handles are zeroed after the native release, so later calls and
        // every nativePainting guard see 0.
        if(nativePainting != 0 && mNativeHwuiFunctor != 0) {
            Native_finalizeOnHwuiThread(nativePainting, mNativeHwuiFunctor);
            nativePainting = 0;
            mNativeHwuiFunctor = 0;
        }
    }

    /**
     * Each native method except Native_init, Native_isSupported and the handle-free helpers takes
     * the engine handle as its first argument; they are static, so only Native_construct receives
     * this object.
     */
    private static native long Native_init();
    private static native boolean Native_setResolution(long nativePainting, int width,int height);
    private static native boolean Native_construct(long nativePainting, Context context, SpenHwuiInPaintingView parent, SpenHwuiHandler handler);
    private static native boolean Native_setPaintingDoc(long nativePainting, SpenPaintingDoc spenpaintingdoc, boolean isUpdateCancel);
    private static native void Native_setScreenOrientation(long nativePainting, int rotation);
    private static native void Native_setScreenSize(long nativePainting,int width,int height);

    private static native void Native_update(long nativePainting);
    private static native void Native_updateForce(long nativePainting);
    private static native boolean Native_updateUndo(long nativePainting, HistoryUpdateInfo[] historyUpdateInfo, int size);
    private static native boolean Native_updateRedo(long nativePainting, HistoryUpdateInfo[] historyUpdateInfo, int size);
    private static native boolean Native_onTouch(long nativePainting, MotionEvent ev, int toolType);

    private static native boolean Native_setPenStyle(long nativePainting, String penName);
    private static native void Native_setPenColor(long nativePainting, int color);
    private static native void Native_setPenSize(long nativePainting, float penSize);
    private static native void Native_enablePenCurve(long nativePainting, boolean state);
    private static native void Native_setAdvancedPenSetting(long nativePainting, String penSetting);
    private static native String Native_getPenStyle(long nativePainting);
    private static native int Native_getPenColor(long nativePainting);
    private static native float Native_getPenSize(long nativePainting);
    private static native boolean Native_isPenCurve(long nativePainting);
    private static native String Native_getAdvancedPenSetting(long nativePainting);

    private static native int Native_getToolTypeAction(long nativePainting, int toolType);
    private static native void Native_setToolTypeAction(long nativePainting, int toolType,int action);

    private static native boolean Native_capturePage(long nativePainting, Bitmap targetBitmap, int flag);
    private static native boolean Native_captureLayer(long nativePainting, Bitmap targetBitmap, int layerIndex);
    private static native boolean Native_captureCurrentView(long nativePainting, Bitmap targetBitmap, boolean isFitScreen);
    private static native boolean Native_captureRect(long nativePainting, Bitmap targetBitmap, RectF rectF);

    private static native void Native_enableZoom(long nativePainting, boolean enableZoom);
    private static native void Native_setZoom(long nativePainting, float centerPositionX, float centerPositionY, float newRatio);
    private static native boolean Native_setMaxZoomRatio(long nativePainting, float ratio);
    private static native boolean Native_setMinZoomRatio(long nativePainting, float ratio);
    private static native void Native_setPan(long nativePainting, float posX, float posY, boolean notify);
    private static native boolean Native_isZoomable(long nativePainting);
    private static native float Native_getZoomRatio(long nativePainting);
    private static native float Native_getMaxZoomRatio(long nativePainting);
    private static native float Native_getMinZoomRatio(long nativePainting);
    private static native void Native_getPan(long nativePainting, PointF outPan);

    private static native void Native_setBlankColor(long nativePainting, int blankColor);
    private static native int Native_getBlankColor(long nativePainting);

    private static native void Native_cancelStroke(long nativePainting);

    private static native boolean Native_setTransparentBackgroundImage(long nativePainting, Bitmap background, int screenOption);
    private static native boolean Native_setTransparentBackgroundColor(long nativePainting, boolean isTransparentBackgroundColor, int color);

    private static native boolean Native_setForceStretchView(long nativePainting, boolean isForceStretchView, int width, int height);

    private static native void Native_setEraserType(long nativePainting, int type);
    private static native void Native_setEraserSize(long nativePainting, float eraserSize);

    private static native int Native_getEraserType(long nativePainting);
    private static native float Native_getEraserSize(long nativePainting);
    private static native boolean Native_setEraserEnabled(long nativePainting, String penName, boolean enabled);
    private static native boolean Native_isEraserEnabled(long nativePainting);

    private static native boolean Native_startReplay(long nativePainting);
    private static native boolean Native_stopReplay(long nativePainting);
    private static native boolean Native_pauseReplay(long nativePainting);
    private static native boolean Native_resumeReplay(long nativePainting);
    private static native boolean Native_setReplaySpeed(long nativePainting, int speed);
    private static native boolean Native_setReplayPosition(long nativePainting, int time);
    private static native int Native_getReplayState(long nativePainting);
    private static native int Native_getReplayDuration(long nativePainting);

    private static native RectF Native_GetValidRect(long nativePainting, Bitmap targetBitmap, int TOOL_TYPE_FINGER,
                                                    int TOOL_TYPE_STYLUS, int TOOL_TYPE_MOUSE, int TOOL_TYPE_ERASER);

    private static native boolean Native_isWetdryEnabled(long mNativePainting);
    private static native void Native_setCommitStrokeHistoryEnabled(long mNativePainting, boolean enalbe);
    private static native void Native_commitStroke(long mNativePainting);

    // Painting background image
    private static native boolean Native_setLayerBackgroundBitmap(long mNativePainting, final int layerIndex, final Bitmap bitmap, int screenOption);
    private static native boolean Native_setLayerBackgroundBitmap(long mNativePainting, final int layerIndex, final Bitmap bitmap, RectF rectF, int angleCCW, int screenOption);

    private static native long Native_createHwuiFunctor(long mNativePainting);
    private static native void Native_finalizeOnHwuiThread(long mNativePainting, long mNativeHwuiFunctor);

    // HWUI
    private static native boolean Native_isSupported();

    // Trim memory
    private static native void Native_onTrimMemory(long nativePainting);
    private static native void Native_onResume(long nativePainting);
}
