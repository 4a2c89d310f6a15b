package com.samsung.android.sdk.pen.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;

import java.util.ArrayList;

public class SpenInPaintingView implements SpenInPaintingViewInterface {
    private static final String TAG = "SpenInPaintingView";

    private static final int WETDRY_TIME = 500; // milliseconds



    //---------------------------------------------------------------------------
    //
    // members
    //
    //---------------------------------------------------------------------------

    private static final int CAPTURE_STROKE         = 0x00000001;
    private static final int CAPTURE_TEXTBOX        = 0x00000010;
    private static final int CAPTURE_IMAGE          = 0x00000100;
    public  static final int CAPTURE_FOREGROUND_ALL = (CAPTURE_STROKE | CAPTURE_TEXTBOX | CAPTURE_IMAGE);
    public static final int CAPTURE_BACKGROUND_COLOR = 0x10000000;
    public static final int CAPTURE_BACKGROUND_IMAGE = 0x01000000;
    public  static final int CAPTURE_ALL            = (CAPTURE_BACKGROUND_COLOR | CAPTURE_BACKGROUND_IMAGE | CAPTURE_FOREGROUND_ALL);

    /**
     * These values are both layer ids for the native engine and indices into mBitmapList.
     */
    private static final int LAYER_BACKGROUND_LAYER       = 0;
    private static final int LAYER_COMPOSITE_LAYER        = 1;
    private static final int LAYER_CANVAS_LAYER           = 2;
    private static final int LAYER_FLOATING_LAYER         = 3;
    private static final int LAYER_UPPER_COMPOSITE_LAYER  = 4;

    /**
     * A value of 0 means no native object. Every public method checks this before calling native
     * code.
     */
    private long nativePainting;

    private Context mContext = null;
    private View mView = null;

    private int mBitmapWidth;
    private int mBitmapHeight;
    private int mScreenWidth   = 0;
    private int mScreenHeight  = 0;
    private int mScreenStartX  = 0;
    private int mScreenStartY  = 0;
    private int mRtoCvsItstFrmWidth  = 0;
    private int mRtoCvsItstFrmHeight = 0;
    private float mRatio;

    private boolean mHasTransparentBGColor;
    private boolean mMagicPenEnabled = true;
    private boolean mIsSkipTouch = true;

    /** Duration of the last touch processing, in milliseconds. */
    private long    mTouchProcessingTime = 0;

    private Paint mAntiAliasPaint;
    private Paint mBlankPaint;
    private Paint mCirclePaint;
    private Paint mTransparentBGColor;

    private SpenPaintingDoc mPaintingDoc;
    private SpenSettingPenInfo mPenInfo;
    private SpenHapticSound mSpenHapticSound;
    private SpenZoomAnimation mSpenZoomAnimation;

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
    private PointF mStretchRatio = new PointF(1f, 1f);

    private PointF mDelta          = new PointF(0,0);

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

    private ArrayList<Bitmap> mBitmapList = new ArrayList<Bitmap>();

    /**
     * -100,-100 places the cursor circle outside the view until a touch sets it.
     */
    private PointF mCirclePoint = new PointF(-100, -100);
    private float  mCircleRadius = 0;
    private Bitmap mTransparentBGImageBmp = null;

    private SpenWetdryStrokeHandler mWetdryStrokeHandler = null;
    private long mTouchUpTime = 0;

    /**
     * Constructs an SpenInPaintingView instance.
     *
     * @param context
     *            The current context.
     * @param v
     *            The current View.
     */
    public SpenInPaintingView(Context context, View v) {
        mView = v;
        construct(context);
    }

    /**
     * Each failed check raises an unchecked exception, so the returns after them are not reached
     * in normal flow. Native init must succeed before the context check.
     */
    private void construct(Context context) {
        nativePainting = Native_init();
        Log.d(TAG, "nativePainting = " + nativePainting);

        if (nativePainting == 0) {
            SpenError.ThrowUncheckedException(8, " : nativePainting must not be null");
            return;
        }
        if (context == null) {
            SpenError.ThrowUncheckedException(7, " context instance must not be null");
            return;
        }
        mContext = context;
        if (!Native_construct(nativePainting, context, this)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }

        mPenInfo = new SpenSettingPenInfo();
        mSpenHapticSound = new SpenHapticSound(context);

        mScroll = new SpenScrollBar(context);

        mHoverPointer = new SpenHoverPointerIconWrapper(context, mScroll);

        mToolTip = new SpenToolTip(context);

        mGestureDetector = new GestureDetector(context, new OnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new OnDoubleTapListener());

        // The native engine gets the full display size here, not the view size. The view size
        // arrives later in onLayout.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Native_setResolution(nativePainting, dm.widthPixels, dm.heightPixels);

        mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(context, dm.densityDpi);
        mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());

        // The rotation is read from the default display on each sensor change and passed to the
        // native engine while the handle is live.
        mOrientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (nativePainting != 0) {
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    Native_setScreenOrientation(nativePainting, display.getRotation());
                }
            }
        };
        mOrientationListener.enable();

        mAntiAliasPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mAntiAliasPaint.setAntiAlias(true);

        mBlankPaint = new Paint();
        mBlankPaint.setStyle(Paint.Style.FILL);
        mBlankPaint.setColor(0xFF0D3A4F);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(0xFF000000);

        mTransparentBGColor = new Paint();
        mTransparentBGColor.setColor(Color.TRANSPARENT);

        mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());

        mWetdryStrokeHandler = new SpenWetdryStrokeHandler();
        mWetdryStrokeHandler.setListener(new OnWetdryStrokeHandlerListener());

        Log.d(TAG, "end nativePainting = " + nativePainting);
    }

    @Override
    public void close() {
        // The pen detachment receiver is unregistered first, because it uses mContext.
        if (mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }

        // The handle is zeroed so every later public call becomes a no-op through its
        // nativePainting == 0 check.
        if (nativePainting != 0) {
            Native_finalize(nativePainting);
            nativePainting = 0;
        }

        if (mBitmapList != null) {
            for (Bitmap bitmap : mBitmapList) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            mBitmapList.clear();
        }

        mPenInfo = null;

        if (mTransparentBGImageBmp != null && !mTransparentBGImageBmp.isRecycled()) {
            mTransparentBGImageBmp.recycle();
            mTransparentBGImageBmp = null;
        }

        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }

        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }

        if(mWetdryStrokeHandler != null) {
            mWetdryStrokeHandler.close();
            mWetdryStrokeHandler = null;
        }
    }

    /**
     * Sets the pen settings.
     * The fields of the given pen information are copied.
     *
     * @param penInfo
     *            The pen information to set
     */
    @Override
    public void setPenSettingInfo(SpenSettingPenInfo penInfo) {
        if (nativePainting == 0 || penInfo == null) {
            return;
        }

        Log.i(TAG, "<<=== setPenSettingInfo =====");
        Log.i(TAG, "setPenSettingInfo name=" + penInfo.name);
        Log.i(TAG, "setPenSettingInfo size=" + penInfo.size);
        Log.i(TAG, "setPenSettingInfo sizeLevel=" + penInfo.sizeLevel);
        Log.i(TAG, "setPenSettingInfo color=" + penInfo.color);
        // A nonzero size level overrides the given size. The caller's object is changed here, and
        // that changed object is what the pen change listener receives.
        if (penInfo.sizeLevel != 0) {
            penInfo.size = SpenEngineUtil.convertSizeLevelToSize(mContext, penInfo.name, penInfo.sizeLevel);
            Log.i(TAG, "setPenSettingInfo size2=" + penInfo.size);
        }
        Log.i(TAG, "===== setPenSettingInfo ===>>");

        // deep copy
        mPenInfo.name = penInfo.name;
        mPenInfo.size = penInfo.size;
        mPenInfo.sizeLevel = penInfo.sizeLevel;
        mPenInfo.color = penInfo.color;
        mPenInfo.isCurvable = penInfo.isCurvable;
        mPenInfo.isEraserEnabled = penInfo.isEraserEnabled;
        mPenInfo.advancedSetting = penInfo.advancedSetting;

        // The pointer icon follows the pen only while no tool type has action value 5. Action
        // values 2 and 8 on the stylus also set the pen hover point.
        if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5 &&
                getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5 &&
                getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5 &&
                getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(penInfo.name, penInfo.color, penInfo.size));
                if(getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 2
                        || getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 8) {
                    mHoverPointer.setPenHoverPoint(penInfo.name);
                }
            }
        }

        Native_setPenStyle(nativePainting, penInfo.name);
        Native_setPenColor(nativePainting, penInfo.color);
        Native_setPenSize(nativePainting, penInfo.size);
        Native_enablePenCurve(nativePainting, penInfo.isCurvable);
        Native_setAdvancedPenSetting(nativePainting, penInfo.advancedSetting);
        // The haptic helper receives the size the native engine reports after applying the
        // setting, which may differ from the requested size.
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setPenSize(penInfo.name, Native_getPenSize(nativePainting));
        }
        if (mPenChangeListener != null) {
            mPenChangeListener.onChanged(penInfo);
        }
    }

    /**
     * Gets the pen settings.
     *
     * @return The pen information.
     */
    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        if (nativePainting == 0) {
            return null;
        }

        // The values are refreshed from the native engine, which holds the authoritative settings.
        // A new copy is returned, so callers cannot change mPenInfo.
        mPenInfo.name = Native_getPenStyle(nativePainting);
        mPenInfo.size = Native_getPenSize(nativePainting);
        mPenInfo.color = Native_getPenColor(nativePainting);
        mPenInfo.isCurvable = Native_isPenCurve(nativePainting);
        mPenInfo.advancedSetting = Native_getAdvancedPenSetting(nativePainting);
        return new SpenSettingPenInfo(mPenInfo); // deep copy penInfo
    }

    /**
     * Sets the behavior of the tool type.
     *
     * @param toolType
     *            The tool type
     * @param action
     *            The action to set
     */
    @Override
    public void setToolTypeAction(int toolType, int action) {
        if (nativePainting == 0) {
            return;
        }
        if(mIsToolTip
                && mHoverPointer != null
                && mToolTip != null ) {

            // Chooses the hover pointer icon for the action value. The remover icon uses size 20
            // for eraser type 0 and 40 for type 1; other types keep the current icon. Unknown
            // actions clear the icon. The scroll bar and the native engine are updated even when
            // tool tips are off.
            switch(action) {
                case 2:
                case 8:
                    mHoverPointer.setPointerDrawable(
                            mToolTip.getDrawableImage(Native_getPenStyle(nativePainting),
                                    Native_getPenColor(nativePainting),
                                    Native_getPenSize(nativePainting))
                            );
                    mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativePainting));
                    break;
                case 3:
                    if (mToolTip != null) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativePainting)));
                        mHoverPointer.setPenHoverPoint(null);
                    }
                    break;
                case 4:
                    switch(Native_getEraserType(nativePainting)) {
                        case 0:
                            mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                            break;
                        case 1:
                            mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                            break;
                        default:
                            break;
                    }
                    mHoverPointer.setPenHoverPoint(null);
                    break;
                case 5:
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
                    mHoverPointer.setPenHoverPoint(null);
                    break;
                default:
                    mHoverPointer.setPointerDrawable(null);
                    mHoverPointer.setPenHoverPoint(null);
                    break;
            }
        }
        mScroll.setToolTypeAction(toolType, action);
        Native_setToolTypeAction(this.nativePainting, toolType, action);
    }

    /**
     * Gets the behavior of the tool type.
     *
     * @param toolType
     *            The tool type
     * @return The behavior of the tool type
     */
    @Override
    public int getToolTypeAction(int toolType) {
        // Returns 0 when there is no native handle. That value matches none of the action values
        // tested elsewhere.
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getToolTypeAction(nativePainting, toolType);
    }

    /**
     * Gets the width of the canvas.
     *
     * @return The width of the canvas
     */
    @Override
    public int getCanvasWidth() {
        if (mPaintingDoc != null) {
            return mPaintingDoc.getWidth();
        }
        return 0;
    }

    /**
     * Gets the height of the canvas.
     *
     * @return The height of the canvas
     */
    @Override
    public int getCanvasHeight() {
        if (mPaintingDoc != null) {
            return mPaintingDoc.getHeight();
        }
        return 0;
    }

    /**
     * Sets a listener to be notified when the background color changes.
     *
     * @param o
     *            Any non-null object; nothing is set when it is null
     * @param listener
     *            A SpenBackgroundColorChangeListener object
     */
    @Override
    public void setBackgroundColorChangeListener(Object o,
            SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        // A null first argument leaves the current listener unchanged.
        if (o == null) {
            return;
        }
        Log.d(TAG, "setBackgroundColorListener");
        mBackgroundColorChangeListener = listener;
        if (mPaintingDoc == null || listener == null) {
            return;
        }
        // The top byte of the ARGB color is alpha. 0xFF means opaque, and 0x80FFFFFF gives 128,
        // which is not opaque. The listener is called only when opacity differs from the last
        // state, which starts as opaque, so an opaque document produces no call.
        boolean isOpaque = (mPaintingDoc.getBackgroundColor()>>24 & 0xFF) == 255;
        if (isOpaque != mMagicPenEnabled) {
            mBackgroundColorChangeListener.onChanged(isOpaque);
            mMagicPenEnabled = isOpaque;
        }
    }

    /**
     * Sets the SpenPaintingDoc object to handle the canvas data.
     *
     * @param doc
     *            The SpenPaintingDoc object
     * @param bReset
     *            Specifies whether to reset
     *
     * @return true - operation success.<br> false - operation fail.
     */
    @Override
    public boolean setPaintingDoc(SpenPaintingDoc doc, boolean bReset) {
        if (nativePainting == 0) {
            return false;
        }

        // A null document detaches the current one from the native engine as well, and still
        // returns false.
        if (doc == null) {
            Log.e(TAG, "setPaintingDoc is closed");
            Native_setPaintingDoc(nativePainting, null, bReset);
            mPaintingDoc = null;
            return false;
        }

        // Setting the same document again does nothing, even when a reset is requested.
        if (doc.equals(mPaintingDoc)) {
            Log.e(TAG, "setPaintingDoc is same");
            return true;
        }

        if (mSpenHapticSound != null) {
            mSpenHapticSound.registerPensoundSolution();
        }

        // Bitmaps must exist before the native engine gets the document, because it renders into
        // them. mPaintingDoc is set first so createBitmap can compare it with the old layer count.
        // On failure, the field is cleared.
        createBitmap(doc);
        mPaintingDoc = doc;
        if(Native_setPaintingDoc(nativePainting, doc, bReset) == false) {
            mPaintingDoc = null;
            return false;
        }
        return true;
    }

    /**
     * Sets whether to enable zoom-in/out in the painting view.
     *
     * @param enable
     *            Set whether to enable zoom-in/out
     */
    @Override
    public void setZoomable(boolean enable) {
        if (nativePainting == 0) {
            return;
        }
        Native_enableZoom(nativePainting, enable);
    }

    /**
     * Check whether the zoom-in/out feature is available.
     *
     * @return true - zoom-in/out feature is enabled.<br> false - zoom-in/out feature is disabled.
     */
    @Override
    public boolean isZoomable() {
        if (nativePainting == 0) {
            return false;
        }
        return Native_isZoomable(nativePainting);
    }

    /**
     * Sets the zoom-in/out of the painting view.
     *
     * @param centerX
     *            x-coordinate of a pivot point<br>
     * @param centerY
     *            y-coordinate of a pivot point<br>
     * @param ratio
     *            Zoom-in/out scale value
     */
    @Override
    public void setZoom(float centerX, float centerY, float ratio) {
        if (nativePainting == 0) {
            return;
        }
        Native_setZoom(nativePainting, centerX, centerY, ratio);
    }

    /**
     * Gets the current zoom-in/out scale ratio of the painting view.
     *
     * @return Current zoom-in/out scale ratio
     */
    @Override
    public float getZoomRatio() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0.0F;
        }
        return Native_getZoomRatio(nativePainting);
    }

    /**
     * Sets the maximum zoom-in/out scale ratio.
     *
     * @param ratio
     *            Maximum zoom-in/out scale ratio
     */
    @Override
    public boolean setMaxZoomRatio(float ratio) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }
        return Native_setMaxZoomRatio(nativePainting, ratio);
    }

    /**
     * Gets the maximum zoom-in/out scale ratio.
     *
     * @return Maximum zoom-in/out scale ratio
     */
    @Override
    public float getMaxZoomRatio() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0.0F;
        }
        return Native_getMaxZoomRatio(nativePainting);
    }

    /**
     * Sets the minimum zoom-in/out scale ratio.
     *
     * @param ratio
     *            Minimum zoom-in/out scale ratio
     */
    @Override
    public boolean setMinZoomRatio(float ratio) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }
        return Native_setMinZoomRatio(nativePainting, ratio);
    }

    /**
     * Gets the minimum zoom-in/out scale ratio.
     *
     * @return
     *            Minimum zoom-in/out scale ratio
     */
    @Override
    public float getMinZoomRatio() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0.0F;
        }
        return Native_getMinZoomRatio(nativePainting);
    }

    /**
     * Moves the canvas view to a specified position.
     *
     * @param point
     *            The position to move the canvas view
     */
    @Override
    public void setPan(PointF point) {
        if (nativePainting == 0) {
            return;
        }
        if (point == null) {
            SpenError.ThrowUncheckedException(7, " position instance must not be null");
            return;
        }
        Native_setPan(nativePainting, point.x, point.y, true);
    }

    /**
     * Gets the current canvas layout coordinates.
     *
     * @return The current canvas layout coordinates
     */
    @Override
    public PointF getPan() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }

        PointF point = new PointF();
        Native_getPan(nativePainting, point);
        return point;
    }

    /**
     * Sets the color of the blank area of the view.
     *
     * @param color
     *            The color to set
     */
    @Override
    public void setBlankColor(int color) {
        if (nativePainting == 0) {
            return;
        }
        mBlankPaint.setColor(color);
        Native_setBlankColor(nativePainting, color);
    }

    /**
     * Gets the color of the blank area of the view.
     *
     * @return The blank area color
     */
    @Override
    public int getBlankColor() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getBlankColor(nativePainting);
    }

    /**
     * Sets the ruler visibility in the view.
     *
     * @param set
     *            The ruler visibility to set
     */
    @Override
    public void setRulerEnabled(boolean set) {
    /* This is not implemented */
    }

    /**
     * Gets the ruler visibility from the view.
     *
     * @return The ruler visibility
     */
    @Override
    public boolean isRulerEnabled() {
    /* This is not implemented */
        return false;
    }

    /**
     * Gets a valid rectangle area for drawing in the view.
     *
     * @param left
     *            The initial touch X point for specifying a rectangle area<br>
     * @param top
     *            The initial touch Y point for specifying a rectangle area<br>
     * @param right
     *            The X point of the final area<br>
     * @param bottom
     *            The Y point of the final area
     * @return Valid rectangle
     */
    @Override
    public RectF getValidRect(int left, int top, int right, int bottom) {
    /* This is not implemented */
        return null;
    }

    /**
     * Sets a listener to be notified when the pen settings are changed.
     *
     * @param listener
     *            The SpenPenChangeListener object
     */
    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
        mPenChangeListener = listener;
    }

    /**
     * Receives touch events from screen touch events to the corresponding view.
     *
     * @param event
     *            The information of touch events
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(nativePainting == 0) {
            return false;
        }

        // While a zoom animation runs, only the gesture detector sees the event, in view-relative
        // coordinates. Returning true consumes it, so no stroke is drawn and no listener is called
        // during the animation.
        if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            mGestureDetector.onTouchEvent(event);
            return true;
        }

        // This holds the action configured for the first pointer's tool type, not the tool type
        // itself. The numbers compared against it below are action values.
        int toolType = getToolTypeAction(event.getToolType(0));
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;

        // On each new gesture, compare how late the down event arrived with how long the previous
        // gesture took to process. If the delay exceeds that time plus 600 ms, the skip flag is
        // set. For example, if the last processing took 100 ms and the down event is handled 750
        // ms after its down time, then 750 > 700 and the flag is set. The processing time is then
        // reset to 0 so the new gesture measures itself.
        if ( actionMasked == MotionEvent.ACTION_DOWN) {
            long diffTime = SystemClock.uptimeMillis() - event.getDownTime();
            if (diffTime > mTouchProcessingTime + 600)
                mIsSkipTouch = true;
            else
                mIsSkipTouch = false;

            if(mIsSkipTouch)
            {
                Log.v(TAG, "skiptouch action = " + actionMasked + " eventTime = " + event.getEventTime() + " downTime = " + event.getDownTime() + " systemTime = " + SystemClock.uptimeMillis() + " diffTime = " + diffTime + " mTouchProcessingTime = " + mTouchProcessingTime);
            }

            mTouchProcessingTime = 0;
        }

        long startTime = SystemClock.uptimeMillis();

        Log.v(TAG, "Performance touch process start");

        // A pre-touch listener that returns true consumes the event before haptics, gestures and
        // the native engine see it. No processing time is recorded in that case.
        if (mPreTouchListener != null && mPreTouchListener.onTouch(mView, event)) {
            Log.v(TAG, "Performance pretouch listener has consumed action = " + actionMasked);
            return true;
        }

        long preTouchTime = SystemClock.uptimeMillis();

        // If the haptic helper consumes the event, the method returns before the coordinates are
        // shifted, so the event leaves unchanged.
        if (mSpenHapticSound != null) {
            if (mSpenHapticSound.onTouchHaptic(event, toolType)) {
                return true;
            }
        }

        // The gesture, smart-scale and scroll helpers all work in frame-relative coordinates,
        // where 0,0 is the top-left of the centered canvas frame. The shift by the screen start is
        // undone right after, because the native engine expects the original view coordinates.
        event.offsetLocation(-mScreenStartX, -mScreenStartY);

        onTouchCursor(event, toolType);
        mGestureDetector.onTouchEvent(event);
        mSmartScaleGestureDetector.onTouchEvent(event);
        mScroll.onTouch(event);

        // Restores view coordinates before the native engine sees the event. The two offsets must
        // stay paired, or every stroke lands shifted by the frame margin.
        event.offsetLocation(mScreenStartX, mScreenStartY);


        // Wet-dry mode groups quick successive strokes into one history entry. A down event with
        // action value 2 arriving less than WETDRY_TIME after the last up turns history commits
        // off, so the new stroke joins the pending one. For example, an up at 1000 ms and a down
        // at 1300 ms give a difference of 300 < 500, so the strokes merge. Removing message 0
        // cancels the delayed commit queued by the previous up; obtainMessage() with no arguments
        // uses what = 0.
        if(Native_isWetdryEnabled(nativePainting)) {
            if ( actionMasked == MotionEvent.ACTION_DOWN && toolType == 2) {
                Log.v(TAG, "WETDRY ACTION_DOWN down= "+event.getEventTime()+", up= "+mTouchUpTime);
                Native_setCommitStrokeHistoryEnabled(nativePainting, true);
                mWetdryStrokeHandler.removeMessages(0);
                long diff = event.getEventTime() - mTouchUpTime;
                if (diff < WETDRY_TIME) {
                    Log.v(TAG, "WETDRY Continues strokes");
                    Native_setCommitStrokeHistoryEnabled(nativePainting, false);
                }
            }
        }
        Native_onTouch(nativePainting, event, event.getToolType(0));
        // On up or cancel with action value 2, wet-dry mode defers the commit. The up time is sent
        // to the handler, whose listener calls Native_commitStroke later. Without wet-dry, the
        // stroke is committed at once.
        if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            if ( toolType == 2) {
                if(Native_isWetdryEnabled(nativePainting)) {
                    mTouchUpTime = event.getEventTime();
                    Log.v(TAG, "WETDRY ACTION_UP/CANCEL time= "+ mTouchUpTime);
                    Message msg = mWetdryStrokeHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putLong("time", mTouchUpTime);
                    msg.setData(bundle);
                    mWetdryStrokeHandler.sendMessage(msg);
                } else {
                    Native_commitStroke(nativePainting);
                }
            }
        }

        long spenViewTime = SystemClock.uptimeMillis();

        // The touch listener receives frame-relative coordinates, the same as the gesture helpers.
        // The event is shifted back before returning, so the caller gets it unchanged.
        event.offsetLocation(-mScreenStartX, -mScreenStartY);
        if (mTouchListener != null) {
            mTouchListener.onTouch(mView, event);
        }
        long postTouchTime = SystemClock.uptimeMillis();
        // Stored so the next down event can decide whether input is lagging behind processing; see
        // the skip check above.
        mTouchProcessingTime = SystemClock.uptimeMillis() - startTime;

        Log.v(TAG, "Performance touch process end" +
                " total = " + (SystemClock.uptimeMillis() - startTime) + " ms" +
                " pretouch = " + (preTouchTime - startTime) + " ms" +
                " spenview = " + (spenViewTime - preTouchTime) + " ms" +
                " posttouch = " + (postTouchTime - spenViewTime) + " ms" +
                " action = " + actionMasked);
        event.offsetLocation(mScreenStartX, mScreenStartY);
        return true;
    }

    /**
     * Receive Touch Hovering Event from screen hovering to the corresponding view.
     *
     * @param event
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onHoverEvent(event);
        }

        if(mIsToolTip) {
            if(mHoverPointer != null) {
                mHoverPointer.onHoverEvent(event);
            }
        }
        return true;
    }
    /**
     * Calls the onLayout() callback method.
     *
     * @param isChanged
     *            Specifies whether the size of the view is changed<br>
     * @param left
     *            The x-coordinate of the view start<br>
     * @param top
     *            The y-coordinate of the view start<br>
     * @param right
     *            The x-coordinate of the view end<br>
     * @param bottom
     *            The y-coordinate of the view end
     */
    @Override
    public void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        if (nativePainting == 0) {
            return;
        }

        // The view size drives the frame calculation, the scroll bar and the native screen size.
        int width = right - left;
        int height = bottom - top;

        mScreenWidth = width;
        mScreenHeight = height;

        if (mScroll != null) {
            mScroll.setScreenSize(width, height);
        }

        Native_setScreenSize(nativePainting, width, height);
    }


    /**
     * Calls the onAttachedToWindow() callback method.
     */
    @Override
    public void onAttachedToWindow() {
        // The scroll bar is added as a sibling of this view, once, and only while it has no
        // parent. The parent must be a ViewGroup.
        ViewParent parent = mView.getParent();
        if (parent != null) {
            if (mScroll != null && mScroll.getParent() == null) {
                ((ViewGroup) parent).addView(mScroll);
            }
        }
    }

    /**
     * Calls the onDetachedFromWindow() callback method.
     */
    @Override
    public void onDetachedFromWindow() {
    }

    /**
     * Calls the onWindowVisibilityChanged() callback method.
     *
     * @param visible
     *            The visibility of the window from the key receiver
     */
    @Override
    public void onWindowVisibilityChanged(int visible) {
    }

    /**
     * Calls the onScreenStateChanged() callback method.
     * @param screen
     */
    @Override
    public void onScreenStateChanged(int screen) {
    }

    /**
     * Calls the onSizeChanged() callback method.<br>
     * Check whether the size of the view is being changed.
     *
     * @param w
     *            The new width of changed size<br>
     * @param h
     *            The new height of changed size<br>
     * @param oldw
     *            The original width before the change<br>
     * @param oldh
     *            The original height before the change
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    /**
     * Updates the canvas area that is currently on the screen.
     */
    @Override
    public void update() {
        if (nativePainting == 0) {
            return;
        }

        Native_update(nativePainting);
    }

    /**
     * Updates the canvas by using the Undo list.
     *
     * @param UpdateList
     *            List of the history update information<br>
     */
    @Override
    public void updateUndo (SpenPaintingDoc.HistoryUpdateInfo[] UpdateList) {
        if (nativePainting == 0) {
            return;
        }

        // An empty or null list is logged and ignored.
        if (UpdateList == null || UpdateList.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return;
        }

        Native_updateUndo(nativePainting, UpdateList, UpdateList.length);
    }

    /**
     * Updates the canvas by using the Redo list.
     *
     * @param UpdateList
     *            List of the history update information<br>
     */
    @Override
    public void updateRedo (SpenPaintingDoc.HistoryUpdateInfo[] UpdateList) {
        if (nativePainting == 0) {
            return;
        }

        if (UpdateList == null || UpdateList.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return;
        }

        Native_updateRedo(nativePainting, UpdateList, UpdateList.length);
    }

    /**
     * setBackground function is not supported.
     */
    @Override
    @Deprecated
    public void setBackground(Drawable background) {
        // Backgrounds are managed by the painting document, so the View background setters raise
        // SpenError code 13.
        SpenError.ThrowUncheckedException(13, " : setBackground not supported");
    }

    /**
     * setBackgroundDrawable function is not supported.
     */
    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundDrawable not supported");
    }

    /**
     * setBackgroundColor function is not supported.
     */
    @Override
    @Deprecated
    public void setBackgroundColor(int color) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundColor not supported");
    }

    @Override
    @Deprecated
    public void setBackgroundResource(int resid) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundResource not supported");
    }

    /**
     * Sets the previous touch screen listener.
     *
     * @param listener
     *            The SpenTouchListener to handle the touch screen event
     */
    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
        mPreTouchListener = listener;
    }

    /**
     * Sets the touch screen listener.
     *
     * @param listener
     *            The SpenTouchListener to handle the touch screen event
     */
    @Override
    public void setTouchListener(SpenTouchListener listener) {
        mTouchListener = listener;
    }

    /**
     * Captures a bitmap binary data from a canvas page.
     *
     * @param scale
     *            A scale factor to create a bitmap<br>
     * @param flag
     *            The flag to the capture option. You canspecify one of the following flags: <br>
     *            {@link #CAPTURE_BACKGROUND_COLOR}, {@link #CAPTURE_BACKGROUND_IMAGE},{@link #CAPTURE_FOREGROUND_ALL},
     *            {@link #CAPTURE_ALL}
     * @return The bitmap instance. Returns null if a bitmap is a null value or if it is failed to capture.
     */
    @Override
    public Bitmap capturePage(float scale, int flag) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }

        try {
            int captureWidth = getCanvasWidth();
            int captureHeight = getCanvasHeight();
            // The capture is made at document size, then scaled. For example, an 800x600 document
            // at scale 0.5 gives a 400x300 result. The full-size bitmap is recycled once the
            // scaled copy exists. A failed native capture returns null.
            Bitmap bit = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.ARGB_8888);
            if (Native_capturePage(nativePainting, bit, flag)) {
                Bitmap dstbit = Bitmap.createScaledBitmap(bit, (int)(captureWidth * scale), (int)(captureHeight * scale), true);
                bit.recycle();
                return dstbit;
            }
            return null;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        return null;
    }

    /**
     * Captures a bitmap binary data from the canvas position and size that are currently on the screen.
     *
     * @param isWhole
     *            If the value is true, it captures the whole screen area.<br>
     *            If the value is false, it captures only the area that is visible.
     * @return The bitmap instance. Returns null if a bitmap is a null value or if it is failed to capture.
     */
    @Override
    public Bitmap captureCurrentView(boolean isWhole) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }

        // The view must be laid out first. A zero screen size raises SpenError code 4.
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            Log.e(TAG, "Not yet to create view");
            SpenError.ThrowUncheckedException(4, " : ScreenWidth or ScreenHeight is zero.");
            return null;
        }

        Bitmap bit = null;
        try {

            boolean captureWhole;
            // A partial capture uses the frame size computed in deltaZoomSizeChanged. A whole
            // capture uses the view size.
            if (!isWhole) {
                // Capture only valid area
                bit = Bitmap.createBitmap(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, Bitmap.Config.ARGB_8888);
                captureWhole = false;
            } else {
                // Capture whole screen area
                bit = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
                captureWhole = true;
            }

            Native_captureCurrentView(nativePainting, bit, captureWhole);

        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }

        Canvas canvas = new Canvas(bit);

        if (!isWhole) {
            canvas.translate(-mScreenStartX, -mScreenStartY);
        }

        return bit;
    }

    /**
     * Sets the background image of a drawable area.
     *
     * @param imageBmp
     *            The bitmap image to use
     * @param mode
     *            The scaling mode
     *
     * @return true - operation success.<br> false - operation fail.
     */
    @Override
    public boolean setTransparentBackgroundImage(Bitmap imageBmp, int mode) {
        if (nativePainting == 0) {
            return false;
        }

        // The bitmap size is known only after a document has been set, so this returns false
        // before that. The destination bitmap is the document size, and the native engine fills it
        // from the source image.
        if (mBitmapWidth == 0 || mBitmapHeight == 0) {
            Log.e(TAG, "Do not set paintingdoc");
            return false;
        }

        try {
            // Create background image bitmap
            mTransparentBGImageBmp = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        }catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2);
        }

        return Native_setTransparentBackgroundImage(nativePainting, imageBmp, mode, mTransparentBGImageBmp);
    }

    /**
     * Sets the background color of a drawable area.
     *
     * @param above
     *            Specifies whether the background color is drawn
     * @param color
     *            The background color to set
     *
     * @return true - operation success.<br> false - operation fail.
     */
    @Override
    public boolean setTransparentBackgroundColor(boolean above, int color) {
        if (nativePainting == 0) {
            return false;
        }

        // The flag and paint are kept here because updateCanvas draws this color itself, under the
        // layers.
        mHasTransparentBGColor = above;
        mTransparentBGColor.setColor(color);

        return Native_setTransparentBackgroundColor(nativePainting, above, color);
    }

    /**
     * Sets the background bitmap of a layer.
     *
     * @param layerIndex
     *            The index of the layer
     * @param imageBmp
     *            The bitmap image to use
     * @param mode
     *            The scaling mode
     *
     * @return true - operation success.<br> false - operation fail.
     */
    @Override
    public boolean setLayerBackgroundBitmap(int layerIndex, Bitmap imageBmp, int mode) {
        if (nativePainting == 0) {
            return false;
        }
        return Native_setLayerBackgroundBitmap(nativePainting, layerIndex, imageBmp, mode);
    }

    /**
     * Sets whether the hover pointer tool tip is shown.
     *
     * @param enable
     */
    @Override
    public void setToolTipEnabled(boolean enable) {
        Log.d(TAG, "setToolTipEnabled="+enable);
        mIsToolTip = enable;
    }

    /**
     * Returns whether the hover pointer tool tip is shown.
     */
    @Override
    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    /**
     * Cancels the stroke being drawn.
     */
    @Override
    public void cancelStroke() {
        if (nativePainting == 0) {
            return;
        }
        Native_cancelStroke(nativePainting);
    }

    /**
     * Sets the eraser settings.
     *
     * @param eraserInfo
     *            The eraser information to set
     */
    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo eraserInfo) {
        if (nativePainting == 0 || eraserInfo == null) {
            return;
        }

        if(mIsToolTip
                && mHoverPointer != null && mToolTip != null &&
                getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5 &&
                getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5 &&
                getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5 &&
                getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5 ) {
            // In stretch mode, the eraser icon is scaled by the stretch ratios so it matches the
            // drawn size.
            if(mIsStretch) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(
                        eraserInfo.size, mStretchRatio.x, mStretchRatio.y));
            } else {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(
                        eraserInfo.size));
            }
        }

        Native_setEraserType(nativePainting, eraserInfo.type);
        Native_setEraserSize(nativePainting, eraserInfo.size);

        // The haptic helper receives the eraser size reported by the native engine after it is
        // applied.
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setEraserSize(Native_getEraserSize(nativePainting));
        }

        if (mEraserChangeListener != null) {
            mEraserChangeListener.onChanged(eraserInfo);
        }
    }

    /**
     * Gets the eraser settings.
     *
     * @return The eraser information
     */
    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        if (nativePainting == 0) {
            return null;
        }

        SpenSettingEraserInfo eraserInfo = new SpenSettingEraserInfo();
        eraserInfo.size = Native_getEraserSize(nativePainting);
        eraserInfo.type = Native_getEraserType(nativePainting);
        Log.d("olololo", "getEraserSettingInfo " + eraserInfo);
        return eraserInfo;
    }

    /**
     * Sets a listener that sends a message if the screen is long-pressed.
     *
     * @param listener
     *            The Listener
     */
    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
        mLongPressListener = listener;
    }

    /**
     * Sets a listener to be notified when the scale ratio is changed.
     *
     * @param listener
     *            The SpenZoomListener
     */
    @Override
    public void setZoomListener(SpenZoomListener listener) {
        mZoomListener = listener;
    }

    /**
     * Sets a listener that sends a message if the pen is separated or inserted.
     *
     * @param listener
     *            The SpenPenDetachmentListener to handle pen detachment event
     */
    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        mPenDetachmentListener = listener;

        // The receiver is registered once, on the first non-null listener. Later calls only
        // replace the listener, and close() unregisters it.
        if (mPenDetachmentListener != null && mDetachReceiver == null) {
            final String PEN_INSERT_FILTER = "com.samsung.pen.INSERT";
            IntentFilter filter = new IntentFilter(PEN_INSERT_FILTER);
            filter.addAction(PEN_INSERT_FILTER);

            mDetachReceiver = new DetachReceiver();
            mContext.registerReceiver(mDetachReceiver, filter);
        }
    }

    /**
     * Sets the size to stretch the view in forcibly.<br>
     * The coordinate rule of the view does not apply when you stratch the size of the view.
     *
     * @param set
     *            The set whether to stretch the view
     * @param width
     *            The changed width size if the view is stretched<br>
     * @param height
     *            The changed height size if the view is stretched
     *
     * @return true - operation success.<br> false - operation fail.
     */
    @Override
    public boolean setForceStretchView(boolean set, int width, int height) {
        if (nativePainting == 0) {
            return false;
        }

        mIsStretch     = set;
        mStretchWidth  = width;
        mStretchHeight = height;

        // The stretch ratio is target size over canvas size. For example, a 1500-pixel target on a
        // 1000-pixel canvas gives 1.5. A zero canvas dimension keeps the previous ratio for that
        // axis.
        if (mIsStretch) {
            float fCanvasWidth = (float)getCanvasWidth();
            float fCanvasHeight = (float)getCanvasHeight();

            if (fCanvasWidth > 0) {
                mStretchRatio.x = (float)mStretchWidth / fCanvasWidth;
            }
            if (fCanvasHeight > 0) {
                mStretchRatio.y = (float)mStretchHeight / fCanvasHeight;
            }
        }

        return Native_setForceStretchView(nativePainting, set, width, height);
    }

    @Override
    public void doDraw(Canvas canvas) {
        updateCanvas(canvas);
    }

    /**
     * Sets listener for zoom-in/out animation.
     *
     * @param listener
     *            The listener
     */
    @Override
    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if (nativePainting == 0)
            return;
        mZoomAnimationListener = listener;
    }

    /**
     * Sets whether to turn on or off the animation for zoom-in/out using a double-tap.
     *
     * @param enableDoubleTapZoom
     *            Set whether to apply the animation for zoom-in/out
     */
    @Override
    public void setDoubleTapZoomable(boolean enableDoubleTapZoom) {
        if (nativePainting == 0) {
            return;
        }
        if(mSpenZoomAnimation != null) {
            mSpenZoomAnimation.setDoubleTapEnable(enableDoubleTapZoom);
        }
    }

    /**
     * Captures a rectangular area from the canvas area that is currently on the screen.
     *
     * @param rect
     *            The rectangular area to capture
     * @return The bitmap from captureRect method
     */
    @Override
    public Bitmap captureRect(RectF rect) {
        /* This is not implemented */
        return null;
    }

    @Override
    public void commitStroke() {
        Native_commitStroke(nativePainting);
    }

    /**
     * This function is not implemented yet.
     */
    @Override
    public Bitmap captureLayer(float scale, int layerIndex) {
        return null;
    }

    /**
     * This function is not implemented yet.
     */
    @Override
    public boolean setLayerBackgroundBitmap(int layerIndex, Bitmap imageBmp, RectF rect, int mode, int lineColor) {
        return false;
    }

    /**
     * This function is not implemented yet.
     */
    @Override
    public void closeControl() {
    }

    /**
     * This function is not implemented yet.
     */
    @Override
    public void setSetPaintingDocListener(SpenSetPaintingDocListener listener) {
    }

    /**
     * This function is not implemented yet.
     */
    @Override
    public boolean startReplay() {
        return true;
    }

    /**
     * This function is not implemented yet.
     */
    @Override
    public boolean stopReplay() {
        return true;
    }



    /**
     * This function is not implemented yet.
     */
    @Override
    public boolean pauseReplay() {
        return true;
    }


    /**
     * This function is not implemented yet.
     */
    @Override
    public boolean resumeReplay() {
        return true;
    }

    /**
     * This function is not implemented yet.
     */
    @Override
    public int getReplayState() {
        return 0;
    }

    /**
     * This function is not implemented yet.
     */
    @Override
    public int getReplayDuration() {
        return 0;
    }

    /**
     * This function is not implemented yet.
     */
    @Override
    public boolean setReplaySpeed(int speed) {
        return true;
    }

    /**
     * This function is not implemented yet.
     */
    @Override
    public boolean setReplayPosition(int time) {
        return true;
    }

    /**
     * This function is not implemented yet.
     */
    @Override
    public void setReplayListener(SpenLayeredReplayListener listener) {
    }

    /**
     * This function is not implemented yet.
     */
    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
    }

    /**
     * Sets listener for changing the eraser settings.
     *
     * @param listener
     *            The SpenEraserChangeListener to handle the event
     */
    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (nativePainting == 0) {
            return;
        }
        mEraserChangeListener = listener;
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean set, Rect selectedClipRect,
                                                Rect originalClipRect, int scrollDirection, int zoomOutLevel) {
        if (nativePainting == 0) {
            return;
        }
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(set, selectedClipRect,
                    originalClipRect, scrollDirection, zoomOutLevel);
        }
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        if (nativePainting == 0) {
            return false;
        }
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
        }
        return false;
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean set, Rect selectedClipRect,
                                              Rect originalClipRect, int scrollDirection, int zoomOutLevel) {
        if (nativePainting == 0) {
            return;
        }
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(set, selectedClipRect,
                    originalClipRect, scrollDirection, zoomOutLevel);
        }
    }

    @Override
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
     * Looks up a string in the pen package resources. It returns null when the name is not defined
     * or the package is not installed.
     */
    private String getResourceString(String resName) {
        String str = null;
        Resources pkgres;
        try {
            pkgres = mContext.getPackageManager().getResourcesForApplication(Spen.getSpenPackageName());
            int ResourceID = pkgres.getIdentifier(resName, "string", Spen.getSpenPackageName());
            if(ResourceID == 0) {
                return str = null;
            }
            str = pkgres.getString(ResourceID);
            return str;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return str;
    }

    private class OnGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mLongPressListener != null) {
                Log.d(TAG, "mLongPressListener.onLongPressed");
                mLongPressListener.onLongPressed(e);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Only a fling whose first event has action value 1 is passed to the smart-scale
            // detector and consumed.
            int toolType = getToolTypeAction(e1.getToolType(0));

            if (toolType == 1) {

                mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
                return true;
            }
            return false;
        }
    }

    private class OnDoubleTapListener implements GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {

            // A double-tap zoom happens only when the first pointer's action is none of the values
            // 2, 3, 4, 5 and 8.
            if (getToolTypeAction(event.getToolType(0)) != 2
                    && getToolTypeAction(event.getToolType(0)) != 3
                    && getToolTypeAction(event.getToolType(0)) != 4
                    && getToolTypeAction(event.getToolType(0)) != 5
                    && getToolTypeAction(event.getToolType(0)) != 8) {
                Log.d(TAG, "one finger double tab");

                float ratio = getZoomRatio();

                int width = (int) (getCanvasWidth() * ratio);

                if(mIsStretch) {
                    width = (int) (getCanvasWidth() * ratio * mStretchRatio.x);
                }
                // zoom in if the canvas fills the view width, otherwise fit it to the view width
                float newRatio;
                // A double tap toggles between fit-to-width and 1.5 times the view width. For
                // example, with a 1080-pixel view and a 720-pixel canvas at ratio 1.5, the width
                // is 1080, which equals the view width. The new ratio is then 1080 * 1.5 / 720 =
                // 2.25. At any other width, the new ratio is 1080 / 720 = 1.5. Because the
                // comparison is exact in integer pixels, only an exact fit zooms in.
                if (width == mScreenWidth) {
                    newRatio = (float) (mScreenWidth * 1.5) / getCanvasWidth();
                } else {
                    newRatio = (float) mScreenWidth / getCanvasWidth();
                }

                // The animation reports each step through OnZoomAnimationListener.onChangeScale
                // and recalculates the frame when it completes.
                if (mSpenZoomAnimation != null) {
                    mSpenZoomAnimation.startAnimation(event.getX(), event.getY(), ratio, newRatio);
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {

        @Override
        public boolean onFlick(int action) {
            return false;
        }

        @Override
        public void onUpdate() {
        }

        @Override
        public void onUpdateScreenFrameBuffer() {
        }

        /**
         * Smart-scale zoom and pan go through the public setters, so they are ignored once the
         * native handle is gone.
         */
        @Override
        public void onChangeScale(float x, float y, float ratio) {
            setZoom(x, y, ratio);
        }

        @Override
        public void onChangePan(float x, float y) {
            // A new point is made each time because setPan rejects null.
            setPan(new PointF(x, y));
        }

    }

    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The insert state comes from the "penInsert" extra and defaults to false.
            boolean penIn = intent.getBooleanExtra("penInsert", false);

            Log.d(TAG, "intent=" + intent.getAction() + " penInsert=" + penIn);

            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(penIn);
            }
        }
    }

    /**
     * Stores the current pan and ratio, then recomputes the frame before notifying the zoom
     * listener, so the listener sees up-to-date screen offsets.
     */
    private void onZoom(float panX, float panY, float ratio) {
        mDelta.x = panX;
        mDelta.y = panY;
        mRatio = ratio;
        deltaZoomSizeChanged();

        if (mZoomListener != null) {
            mZoomListener.onZoom(panX, panY, ratio);
        }
    }

    /**
     * Recomputes the on-screen frame after a zoom or pan. The frame is the part of the view the
     * scaled canvas covers, centered when smaller than the view. For example, a 1080x1920 view
     * with a 2000x3000 canvas at ratio 0.5 gives a scaled canvas of 1000x1500. The frame is
     * therefore 1000x1500, centered with startX = 40 and startY = 210. The scroll limits are left
     * = 2000 - 1080/0.5 = -160 and height = 3000 - 1920/0.5 = -840, both clamped to 0, so no
     * scrolling is possible.
     */
    private void deltaZoomSizeChanged() {
        float left = getCanvasWidth() - ((float)mScreenWidth / mRatio);
        if(mIsStretch) {
            // In stretch mode, the scroll limit uses the stretched size and is converted back to
            // canvas units by the stretch ratio.
            left = (float)(mStretchWidth - ((float)mScreenWidth / mRatio)) / mStretchRatio.x;
        }
        if (left < 0) {
            left = 0;
        }

        float height = getCanvasHeight() - ((float)mScreenHeight / mRatio);
        if(mIsStretch) {
            height = (float)(mStretchHeight - ((float)mScreenHeight / mRatio)) / mStretchRatio.y;
        }
        if (height < 0) {
            height = 0;
        }

        int canvasWidth  = (int)(getCanvasWidth() * mRatio);
        int canvasHeight = (int)(getCanvasHeight() * mRatio);
        if(mIsStretch) {
            canvasWidth  = (int)(getCanvasWidth() * mRatio * mStretchRatio.x);
            canvasHeight = (int)(getCanvasHeight() * mRatio * mStretchRatio.y);
        }

        // The frame never exceeds the view. When the scaled canvas is larger than the view, the
        // frame fills the view and the start offsets become 0.
        mRtoCvsItstFrmWidth = (canvasWidth < mScreenWidth) ? canvasWidth  : mScreenWidth;
        mRtoCvsItstFrmHeight = (canvasHeight < mScreenHeight) ? canvasHeight : mScreenHeight;
        mScreenStartX = (int) ((mScreenWidth - mRtoCvsItstFrmWidth) / 2f);
        mScreenStartY = (int) ((mScreenHeight - mRtoCvsItstFrmHeight) / 2f);

        // Every helper that maps screen coordinates (scroll bar, smart-scale detector, haptics)
        // must get the new frame here, or its touch mapping drifts from the drawing.
        mScroll.setDeltaValue(mDelta.x, mDelta.y, left, height, canvasWidth, canvasHeight);
        mScroll.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, mScreenStartX, mScreenStartY);
        mSmartScaleGestureDetector.onZoom(mDelta.x, mDelta.y, mRatio);
        mSmartScaleGestureDetector.setLimitHeight(left, height);
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, mScreenStartX, mScreenStartY);
        }
    }

    /**
     * This handles the pointer icon and the eraser cursor only. It always returns false, so it
     * never consumes the event.
     */
    private boolean onTouchCursor(MotionEvent event, int action) {
        int actionMasked = event.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            String name = Native_getPenStyle(nativePainting);
            // On a down event with a stylus or mouse, action value 2 or 8, and a pen style that is
            // not the preloaded eraser, the hover pointer icon is cleared while drawing.
            if (mIsToolTip
                    && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)
                    && (action == 2
                    || action == 8)
                    && name != null
                    && name.equals("com.samsung.android.sdk.pen.pen.preload.Eraser") == false) {
                mHoverPointer.setPointerDrawable(null);
            }
        }

        // For action values 3 and 4, a cursor circle follows the touch. It is hidden on up, cancel
        // or a second pointer down. The radius is half the eraser size scaled by zoom; an eraser
        // size of 40 at ratio 1.5 gives a radius of 30. The event arrives frame-relative, so the
        // frame start is added back to get view coordinates.
        if (action == 3
                || action == 4) {

            if ((actionMasked == MotionEvent.ACTION_UP)
                    || (actionMasked == MotionEvent.ACTION_CANCEL)
                    || (actionMasked == MotionEvent.ACTION_POINTER_DOWN)) {
                mCircleRadius = -100;
                mCirclePoint.x = -100;
                mCirclePoint.y = -100;
            } else {
                mCircleRadius = Native_getEraserSize(nativePainting) * mRatio / 2;
                mCirclePoint.x = event.getX() + mScreenStartX;
                mCirclePoint.y = event.getY() + mScreenStartY;
                mCirclePaint.setStrokeWidth(mRatio * 2);
            }
        }
        return false;
    }

    /**
     * Allocates one ARGB_8888 bitmap per drawn layer, each the size of the document. The work is
     * skipped when the size, the layer count and the layer-changed flag all match the previous
     * document. A zero width or height raises an unchecked exception before anything is allocated.
     */
    private void createBitmap(SpenPaintingDoc doc) {
        if (nativePainting == 0 || doc == null) {
            return;
        }

        int oldWidth = mBitmapWidth;
        int oldHeight = mBitmapHeight;

        mBitmapWidth = doc.getWidth();
        mBitmapHeight = doc.getHeight();

        if (mBitmapWidth == 0) {
            SpenError.ThrowUncheckedException(6, "The width of paintingDoc is 0");
            return;
        } else if (mBitmapHeight == 0) {
            SpenError.ThrowUncheckedException(6, "The height of paintingDoc is 0");
            return;
        } else if ( oldWidth == mBitmapWidth
                && oldHeight == mBitmapHeight
                && (doc.isLayerChanged() == false)
                && (mPaintingDoc != null && mPaintingDoc.getLayerCount() == doc.getLayerCount()) ) {
            return;
        }

        Log.d(TAG, "createBitmap Width=" + mBitmapWidth + " Height=" + mBitmapHeight + " IsLayerChanged=" + doc.isLayerChanged());

        // Old bitmaps are recycled before new ones are allocated, so the two sets never coexist in
        // memory. Once the list is cleared, any bitmap the native side held from it must not be
        // used again.
        if (mBitmapList != null) {
            for (Bitmap bitmap : mBitmapList) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            mBitmapList.clear();
        } else {
            mBitmapList = new ArrayList<Bitmap>();
        }

        try {
            // Index 0 stays null so that list indices equal the LAYER_* constants 1 to 4. The
            // background layer is painted from the document color, not from a bitmap, and
            // updateLayer skips null entries.
            mBitmapList.add(null);
            mBitmapList.add(Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888));
            mBitmapList.add(Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888));
            mBitmapList.add(Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888));
            mBitmapList.add(Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888));
            // The native engine renders into these bitmaps. It must receive the new list after
            // every reallocation.
            Native_setBitmapList(nativePainting, mBitmapList);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2);
        }
    }

    private void onUpdateCanvas(RectF rect, boolean current) {
        // postInvalidate can be called from any thread, so native callbacks may request redraws
        // from off the UI thread.
        mView.postInvalidate();
    }

    /**
     * Draw order defines stacking: the blank color, then the transparent background color and
     * image, then the document background, then layers 1 to 4 in rising order, with the eraser
     * cursor last. Each later step paints over the earlier ones.
     */
    private void updateCanvas(Canvas canvas) {
        long startTime = System.nanoTime();

        Rect clipRect = new Rect(0, 0, mBitmapWidth, mBitmapHeight);
        RectF clipRectF = new RectF(0, 0, mBitmapWidth, mBitmapHeight);

        if (mIsStretch) {
            // In stretch mode, the destination rectangle is computed here from pan, zoom and
            // stretch ratios. Otherwise the helper maps the document rectangle by pan and ratio
            // only. Both add the frame start so the image is centered.
            clipRectF.left = (0 - mDelta.x) * mRatio * mStretchRatio.x + mScreenStartX;
            clipRectF.right = (mBitmapWidth - mDelta.x) * mRatio * mStretchRatio.x + mScreenStartX;
            clipRectF.top = (0 - mDelta.y) * mRatio * mStretchRatio.y + mScreenStartY;
            clipRectF.bottom = (mBitmapHeight - mDelta.y) * mRatio * mStretchRatio.y + mScreenStartY;
        } else {
            RectF relative = new RectF();
            SpenEngineUtil.relativeCoordinate(relative, clipRectF, mDelta.x, mDelta.y, mRatio);
            clipRectF.set(relative.left + mScreenStartX,
                    relative.top + mScreenStartY,
                    relative.right + mScreenStartX,
                    relative.bottom + mScreenStartY);
        }

        canvas.drawColor(mBlankPaint.getColor());

        if (mHasTransparentBGColor) {
            canvas.drawRect(clipRectF, mTransparentBGColor);
        }

        // The transparent background bitmap is drawn at document size into the frame rectangle.
        if (mTransparentBGImageBmp != null && !mTransparentBGImageBmp.isRecycled()) {
            // Rewrite one pixel to mark the bitmap as changed before drawing
            mTransparentBGImageBmp.setPixel(0, 0, mTransparentBGImageBmp.getPixel(0, 0));
            canvas.drawBitmap(mTransparentBGImageBmp, clipRect, clipRectF, mAntiAliasPaint);
        }



        updateBackgroundLayer(canvas, clipRect, clipRectF);

        // A layer is drawn only when the native engine reports it changed.
        if (Native_isLayerChanged(nativePainting,LAYER_COMPOSITE_LAYER)) {
            updateLayer(canvas, clipRect, clipRectF, LAYER_COMPOSITE_LAYER);
        }

        if (Native_isLayerChanged(nativePainting,LAYER_CANVAS_LAYER)) {
            updateLayer(canvas, clipRect, clipRectF, LAYER_CANVAS_LAYER);
        }

        if (Native_isLayerChanged(nativePainting,LAYER_FLOATING_LAYER)) {
            updateLayer(canvas, clipRect, clipRectF, LAYER_FLOATING_LAYER);
        }

        if (Native_isLayerChanged(nativePainting,LAYER_UPPER_COMPOSITE_LAYER)) {
            updateLayer(canvas, clipRect, clipRectF, LAYER_UPPER_COMPOSITE_LAYER);
        }

        updateCursor(canvas);

        long endTime = System.nanoTime();
        Log.v(TAG, new StringBuffer("Performance updateCanvas total = ")
                .append((endTime - startTime)/1000)
                .append(" us")
                .toString());
    }

    private void updateBackgroundLayer(Canvas canvas, Rect clipRect, RectF clipRectF) {
        // Without a document, no background color is painted.
        if (mPaintingDoc == null) {
            return;
        }

        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(mPaintingDoc.getBackgroundColor());
        canvas.drawRect(clipRectF, backgroundPaint);
    }

    /**
     * The type doubles as the index into mBitmapList, which relies on the null placeholder at
     * index 0.
     */
    private void updateLayer(Canvas canvas, Rect clipRect, RectF clipRectF, int type) {
        if (mBitmapList == null) {
            return;
        }

        Bitmap bitmap = mBitmapList.get(type);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.setPixel(0, 0, bitmap.getPixel(0, 0)); // mark the bitmap as changed before drawing
            canvas.drawBitmap(bitmap, clipRect, clipRectF, null);
        }
    }

    /**
     * The eraser cursor circle is placed at -100,-100 with a negative radius when hidden, which
     * keeps it off screen.
     */
    private void updateCursor(Canvas canvas) {
        if(mIsStretch) {
            canvas.drawOval(new RectF(mCirclePoint.x - 0f, mCirclePoint.y - 0f, mCirclePoint.x + 0f, mCirclePoint.y + 0f), mCirclePaint);
        } else {
            canvas.drawCircle(mCirclePoint.x, mCirclePoint.y, mCircleRadius, mCirclePaint);
        }
    }

    private class OnWetdryStrokeHandlerListener implements SpenWetdryStrokeHandler.Listener {
        @Override
        public void onCommit() {
            // Called from the wet-dry handler after the delay, unless a new down event cancelled
            // the pending message first.
            Native_commitStroke(nativePainting);
        }
    }

    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
        @Override
        public void onChangeScale(float x, float y, float ratio) {
            setZoom(x, y, ratio);
        }

        @Override
        public void onCompleted() {
            // The frame is recomputed once the animation ends so the helpers and captures use the
            // final ratio.
            deltaZoomSizeChanged();

            if (mZoomAnimationListener != null) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }
    }
    //---------------------------------------------------------------------------
    //
    // Native
    //
    //---------------------------------------------------------------------------
    private static native long Native_init();
    private static native void Native_finalize(long nativeHandle);
    private static native boolean Native_construct(long nativeHandle, Context context, SpenInPaintingView painting);
    private static native boolean Native_setResolution(long nativeHandle, int width, int height);
    private static native boolean Native_setForceStretchView(long nativeHandle, boolean set, int width, int height);
    private static native boolean Native_setPaintingDoc(long nativeHandle, SpenPaintingDoc paintingDoc, boolean bReset);
    private static native void Native_setBitmapList(long nativeHandle, ArrayList<Bitmap> bitmapList);
    private static native void Native_update(long nativeHandle);
    private static native boolean Native_updateUndo(long nativeHandle, SpenPaintingDoc.HistoryUpdateInfo[] infoList, int count);
    private static native boolean Native_updateRedo(long nativeHandle, SpenPaintingDoc.HistoryUpdateInfo[] infoList, int count);
    private static native boolean Native_capturePage(long nativeHandle, Bitmap bit, int flag);
    private static native boolean Native_captureCurrentView(long nativeHandle, Bitmap bit, boolean isWhole);
    private static native boolean Native_setTransparentBackgroundImage(long nativeHandle, Bitmap srcBitmap, int type, Bitmap dstBitmap);
    private static native boolean Native_setTransparentBackgroundColor(long nativeHandle, boolean above, int color);
    private static native boolean Native_setLayerBackgroundBitmap(long nativeHandle, int layerIndex, Bitmap tempBitmap, int bgImageMode);
    private static native boolean Native_isLayerChanged(long nativeHandle, int layerType);
    private static native boolean Native_onTouch(long nativeHandle, MotionEvent event, int type);
    private static native void Native_setScreenSize(long nativeHandle, int width, int height);
    private static native void Native_setScreenOrientation(long nativeHandle, int orientation);
    private static native void Native_setZoom(long nativeHandle, float pivotX, float pivotY, float scaleRatio);
    private static native void Native_setPan(long nativeHandle, float x, float y, boolean checkLimit);
    private static native void Native_setBlankColor(long nativeHandle, int color);
    private static native void Native_setToolTypeAction(long nativeHandle, int type, int action);
    private static native int Native_getToolTypeAction(long nativeHandle, int type);
    private static native boolean Native_setPenStyle(long nativeHandle, String name);
    private static native String Native_getPenStyle(long nativeHandle);
    private static native void Native_setPenColor(long nativeHandle, int color);
    private static native int Native_getPenColor(long nativeHandle);
    private static native void Native_setPenSize(long nativeHandle, float size);
    private static native float Native_getPenSize(long nativeHandle);
    private static native void Native_setEraserType(long nativeHandle, int type);
    private static native int Native_getEraserType(long nativeHandle);
    private static native void Native_setEraserSize(long nativeHandle, float size);
    private static native float Native_getEraserSize(long nativeHandle);
    private static native boolean Native_isPenCurve(long nativeHandle);
    private static native void Native_enablePenCurve(long nativeHandle, boolean enable);
    private static native String Native_getAdvancedPenSetting(long nativeHandle);
    private static native void Native_setAdvancedPenSetting(long nativeHandle, String Setting);
    private static native void Native_enableZoom(long nativeHandle, boolean enable);
    private static native boolean Native_isZoomable(long nativeHandle);
    private static native float Native_getZoomRatio(long nativeHandle);
    private static native void Native_getPan(long nativeHandle, PointF point);
    private static native boolean Native_setMaxZoomRatio(long nativeHandle, float ratio);
    private static native float Native_getMaxZoomRatio(long nativeHandle);
    private static native boolean Native_setMinZoomRatio(long nativeHandle, float ratio);
    private static native float Native_getMinZoomRatio(long nativeHandle);
    private static native void Native_commitStroke(long nativeHandle);
    private static native void Native_cancelStroke(long nativeHandle);
    private static native int Native_getBlankColor(long nativeHandle);
    private static native void Native_setCommitStrokeHistoryEnabled(long nativeHandle, boolean enable);
    private static native boolean Native_isWetdryEnabled(long nativeHandle);
}
