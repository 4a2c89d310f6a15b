/*
 * Shows a zoom writing pad: a dimmed full-screen overlay frames a box over part of the canvas, and
 * a pad docked near the bottom of the screen shows that box enlarged for writing. Pad input is
 * scaled back into canvas coordinates and sent to the ActionListener, which is also asked to pan
 * or scroll the canvas whenever the box would leave the visible area or slide under the pad. The
 * box fields (mBoxStartX/Y, mBoxHeight, mBoxRate), mPadRect and the pan/zoom fields are shared by
 * the touch code, the arrow buttons, the auto-move MoveHandler and the BoxView overlay. Callers
 * set the listener and feed screen size, screen start and pan/zoom before start(parent, w, h),
 * which builds and attaches the views; stop() detaches them and close() releases everything.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A plain View hosts the touch and hover handling, while the visible parts are separate views
 * (BoxView, the pad layout and the handle button) that start() adds to the parent.
 */
class SpenNotePad extends View {
    public static final String TAG = "ZoomPad";
    private static final int STATE_NONE = 0;
    private static final int STATE_BOX_MOVE = 1;
    private static final int STATE_BOX_RESIZE = 2;
    private static final int STATE_PAD_MOVE = 3;
    private static final int STATE_PAD_MOVING_RECT = 5;
    private static final int STATE_BTN_LEFT = 6;
    private static final int STATE_BTN_RIGHT = 7;
    private static final int STATE_BTN_ENTER = 8;
    private static final int STATE_DRAW = 9;
    private static final int STATE_BTN_UP = 10;
    private static final int STATE_BTN_DOWN = 11;
    /**
     * Translucent black used by BoxView to dim everything outside the stroke box.
     */
    private static final int PAD_BG_COLOR = 0x33000000;
    private static final int STROKE_BOX_LINE_COLOR = 0xFF0B8BD6;
    /**
     * SIGMAX is multiplied by mOnePT to give a one-dp tolerance for edge tests; SIGMA is the
     * tolerance for treating the horizontal pan as zero.
     */
    private static final float SIGMAX = 1.0f;
    private static final float SIGMA = 0.0001f;

    private static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

    private ActionListener mActionListener;
    private Context mContext;
    private ViewGroup mParent;
    private RectF mCanvasRect;
    private Resources mSdkResources = null;
    protected LayoutInflater mInflater = null;
    private ImageButton btMoveHandler;

    public boolean isArabic = true;
    private MoveHandler mMoveHandler = null;
    private float mAutoMoveArea;

    /**
     * Display density, so dp values from resources become pixels by multiplying with it.
     */
    private final float mOnePT;
    private Bitmap mReferenceBackground;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;

    /**
     * Layout sizes read in the constructor; values read with getInteger are in dp and are scaled
     * by mOnePT where used, while getDimensionPixelSize values are already pixels.
     */
    private int STROKE_BOX_WIDTH;
    private int STROKE_BOX_RESIZE;
    private int STROKE_BOX_RESIZE_GAP;
    private int STROKE_PAD_BORDER_WIDTH;
    /**
     * Minimum box height; initialize() resets it to the pad's drawing-area height divided by 3.5,
     * and the float copy keeps the fraction that the int cast drops.
     */
    private int STROKE_BOX_HEIGHT_LIMIT = 30;
    private float STROKE_BOX_HEIGHT_MAX = 0;
    private int BUTTON_WIDTH;
    private int BUTTON_HEIGHT;
    private int PAD_HANDLER_WIDTH;
    private int PAD_HANDLE_WIDTH;
    private int PAD_HANDLE_HEIGHT;
    private int PAD_HANDLE_MARGIN_BOTTOM;
    private float STROKE_BOX_HEIGHT_LIMIT_FLOAT = STROKE_BOX_HEIGHT_LIMIT;
    /**
     * Maps a MotionEvent tool type to the action that onTouchEvent runs: 2 feeds a stroke to the
     * drawing view, 3 erases, 4 removes; a tool type with no entry reads as 0 and does nothing.
     */
    private SparseIntArray mToolAndActionMap;

    /**
     * Current gesture or button mode; onTouchSelection sets it on ACTION_DOWN and setButtonState
     * sets it for button or auto moves.
     */
    private int mState = STATE_NONE;
    private boolean mEnable;
    private boolean mIsStrokeDrawing = false;
    private SPenUtilImage mImageUtil;
    private SpenUtilLayout mLayoutUtil;
    private SPenUtilText mTextUtil;
    private Bitmap[] mBitmap;
    private boolean mIsMultiTouch = false;

    private RelativeLayout mRelative;
    private BoxView mBoxView;
    private boolean mBoxHeightChange = true;
    private boolean isPadAutoMoving = false;
    private float mDeltaSaveX;
    private boolean mLeftButton = true;
    private boolean mRightButton = true;
    private boolean mEnterButton = true;
    private boolean mUpButton = true;
    private boolean mDownButton = true;
    /**
     * Box origin relative to the screen start (mScreenStartX, mScreenStartY); its width is always
     * mBoxHeight * mBoxRate, so the box keeps the aspect ratio of the pad's drawing area.
     */
    private float mBoxStartX = 0.0f;
    private float mBoxStartY = 0.0f;
    private float mBoxHeight = 0.0f;
    private float mBoxRate = 0.0f;
    /**
     * Box position and pan recorded when a move is finished; ENTER returns the box to this X and
     * horizontal pan on the next line.
     */
    private float mBoxSaveStartX = 0.0f;
    private float mBoxSaveStartY = 0.0f;
    /**
     * mScreenStartY is clamped to zero or more for box placement, while mRealScreenStartY keeps a
     * negative start so canvas and crop math can see the part above the view.
     */
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRealScreenStartY = 0;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Current and maximum pan, in canvas units and floored; multiplying by mRatio turns them into
     * screen pixels.
     */
    private float mDeltaX = 0;
    private float mDeltaY = 0;
    private float mRatio = 1.0f;
    private float mMaxDeltaX = 0;
    private float mMaxDeltaY = 0;
    private int mTimeAnimation = 150;

    private PointF mPrePoint = null;

    private boolean mIsToolTip = false;
    private SpenHoverPointerIconWrapper mHoverPointer = null;

    private RectF mPadRect;
    private RectF mAutoMovingRect;
    private SpenNotePadDrawing mDrawing;

    /**
     * Own copy of the last event given to the drawing view, used to close an unfinished eraser,
     * remover or pen gesture when the tool changes, a second finger lands or the pad is closed.
     */
    private MotionEvent preEvent = null;
    private int preToolType;
    private SpenHapticSound mSpenHapticSound;
    private int mOffset = 0;
    /**
     * Reused by BoxView.onDraw for the resize-handle rectangle; close() nulls it, which makes
     * onDraw return early.
     */
    RectF dstRect = new RectF();

    private Paint dimPaint;
    Paint clearPaint = new Paint();
    PorterDuffXfermode clearB = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private Paint mAntiAliasPaint;
    private Paint boxPaint;
    private Paint mTransparentPaint;


    public interface ActionListener {
        /**
         * Called when something is updated in the pad area.
         *
         * @param event
         *            The event mapped from pad coordinates.
         */
        public void onUpdate(MotionEvent event);

        public void onViewTouchEvent(MotionEvent event, float boxStartX, float boxStartY, float scaleX, float scaleY);

        public void onCancelStroke();

        public boolean onMoveCanvas(float deltaY);

        public boolean onCropBitmap(Bitmap bitmap, RectF rect, boolean isScissorsTool);

        public void onSizeChanged();

        public void onChangePan(float deltaX, float deltaY);

        public void onStop();

        public boolean onPreTouch(MotionEvent event);

        public boolean onPostTouch(MotionEvent event);
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Button order in the pad layout (left, right, enter, up, down) mapped to the state that
     * setButtonState runs.
     */
    int[] buttonState = new int[] {
            STATE_BTN_LEFT, STATE_BTN_RIGHT, STATE_BTN_ENTER, STATE_BTN_UP, STATE_BTN_DOWN
    };
    int buttonIndex = 0;

    @SuppressWarnings("deprecation")
    public SpenNotePad(Context context, boolean isVertical) {
        super(context);
        mContext = context;
        mOnePT = context.getResources().getDisplayMetrics().density;
        mImageUtil = new SPenUtilImage(context, "", 1.0f);
        mLayoutUtil = new SpenUtilLayout(context);
        mTextUtil = new SPenUtilText(context);

        // Sizes come from named layout resources, so the pad scales with the resources rather than
        // with fixed numbers.
        STROKE_BOX_RESIZE = mLayoutUtil.getInteger("zoompad_selected_handle_size");
        STROKE_BOX_RESIZE_GAP = mLayoutUtil.getDimensionPixelSize("zoompad_selected_handle_margin");
        STROKE_BOX_WIDTH = mLayoutUtil.getDimensionPixelSize("zoompad_stroke_box_line_width");
        STROKE_PAD_BORDER_WIDTH = mLayoutUtil.getDimensionPixelSize("zoompad_stroke_pad_border_width");
        BUTTON_WIDTH = mLayoutUtil.getInteger("zoompad_button_width");
        BUTTON_HEIGHT = mLayoutUtil.getInteger("zoompad_button_height");
        PAD_HANDLER_WIDTH = mLayoutUtil.getInteger("zoompad_button_height");
        PAD_HANDLE_WIDTH = mLayoutUtil.getInteger("zoompad_handle_width");
        PAD_HANDLE_HEIGHT = mLayoutUtil.getInteger("zoompad_handle_height");
        PAD_HANDLE_MARGIN_BOTTOM = mLayoutUtil.getDimensionPixelSize("zoompad_handle_margin_bottom");

        mToolAndActionMap = new SparseIntArray(10);
        mBitmap = new Bitmap[5];
        dimPaint = new Paint();
        dimPaint.setColor(PAD_BG_COLOR);
        mAntiAliasPaint = new Paint();
        mAntiAliasPaint.setAntiAlias(true);
        boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(STROKE_BOX_WIDTH);
        boxPaint.setColor(STROKE_BOX_LINE_COLOR);
        mTransparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransparentPaint.setStyle(Paint.Style.FILL);
        mTransparentPaint.setColor(Color.WHITE);
        mTransparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mPrePoint = new PointF(0.0f, 0.0f);
        mPadRect = new RectF();
        mAutoMovingRect = new RectF();
        mMoveHandler = new MoveHandler(this);
        // Resources of the pen SDK package back setDrawableBitmap; if that package is missing the
        // exception is logged, mSdkResources stays null and, because it is assigned after,
        // mInflater stays null too.
        try {
            mSdkResources = context.getPackageManager()
                    .getResourcesForApplication(Spen.getSpenPackageName());
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Default tool mapping using the MotionEvent tool-type values: finger (1) to 1, which
        // onTouchEvent ignores; stylus (2) and mouse (3) to stroke input (2); eraser tip (4) to
        // erase (3). setToolTypeAction overrides entries.
        mToolAndActionMap.put(1, 1);
        mToolAndActionMap.put(2, 2);
        mToolAndActionMap.put(4, 3);
        mToolAndActionMap.put(3, 2);

        mDrawing = new SpenNotePadDrawing(mContext, mOnePT);
        // Receives events from the pad's drawing view and turns them into canvas events and
        // auto-move scheduling.
        mDrawing.setActionListener(new SpenNotePadDrawing.ActionListener() {
            public void onUpdate(MotionEvent event) {
                // When the drawing view reports one of these pen flags, the whole pad is redrawn
                // once and the flags cleared, and the event is not forwarded to the listener.
                if(mDrawing.getBeautifyPen() || mDrawing.getMagicPen() || mDrawing.getMarkerPen()){
                    updatePad();
                    mDrawing.setBeautifyPen(false);
                    mDrawing.setMagicPen(false);
                    mDrawing.setMarkerPen(false);
                } else {
                // The mapped copy is recycled right after onUpdate returns, so the listener must
                // not keep a reference to it.
                MotionEvent newEvent = absoluteCoordinate(event, false);
                // The unmapped x is kept because the auto-move test compares it with the strip
                // edge measured from the pad's left side, not with canvas coordinates.
                float x = event.getX();
                mActionListener.onUpdate(newEvent);
                newEvent.recycle();

                int action = event.getAction();
                // A pen-down cancels any pending auto move; a pen-up inside the auto-move strip
                // arms the handler and posts the move after MOVING_DELAY, e.g. with the strip
                // starting 960 px into a 1200 px pad, an up at x 1000 arms it.
                if(action == MotionEvent.ACTION_DOWN) {
                    mMoveHandler.setMovingEnabled(false, 0);
                    mMoveHandler.removeMessages(MoveHandler.MOVING_MESSAGE);
                } else if(action == MotionEvent.ACTION_UP) {
                    if(isArabic) {
                        // In right-to-left layouts the strip sits on the pad's left, so the test
                        // is reversed to x lying left of the strip's right edge.
                        if(mAutoMovingRect.right - mPadRect.left > x) {
                            mMoveHandler.setMovingEnabled(true, x);
                        }
                    } else {
                        if(mAutoMovingRect.left - mPadRect.left < x) {
                            mMoveHandler.setMovingEnabled(true, x);
                        }
                    }
                    if(mMoveHandler.isMovingEnabled()) {
                        mMoveHandler.sendEmptyMessageDelayed(MoveHandler.MOVING_MESSAGE, MoveHandler.MOVING_DELAY);
                    }
                }
                }
            }
        });
        // Right-to-left mode comes from the configured layout direction on API 17 and later, and
        // from an Arabic default language before that; this overwrites the field's initial true.
        if(SDK_VERSION > 16) {
            Configuration config = getResources().getConfiguration();
            if (null != config && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                isArabic = true;
            } else {
                isArabic = false;
            }
        } else {
            if(Locale.getDefault().getLanguage().equals("ar")) {
                isArabic = true;
            } else {
                isArabic = false;
            }
        }

        mSpenHapticSound = new SpenHapticSound(mContext);
        mHoverPointer = new SpenHoverPointerIconWrapper(mContext, this);
    }

    /**
     * Builds a single-pointer event in canvas screen coordinates from an event in drawing-area
     * coordinates, scaling by box height over drawing height and adding the box origin; e.g. a
     * drawing area 250 px tall with a 100 px box gives 0.4, so pad x 500 becomes 200 + mBoxStartX.
     * With cancel true the action is forced to ACTION_CANCEL, and the caller must recycle the
     * result.
     */
    private MotionEvent absoluteCoordinate(MotionEvent event, boolean cancel) {
        MotionEvent newEvent;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if(cancel){
            action = MotionEvent.ACTION_CANCEL;
        }
        long downTime = event.getDownTime();
        long eventTime = event.getEventTime();
        int metaState = event.getMetaState();
        int buttionState = event.getButtonState();
        float xPrecision = event.getXPrecision();
        float yPrecision = event.getYPrecision();
        int deviceId = event.getDeviceId();
        int edgeFlags = event.getEdgeFlags();
        int source = event.getSource();
        int flags = event.getFlags();
        MotionEvent.PointerProperties[] ppa = new MotionEvent.PointerProperties[1];
        ppa[0] = new MotionEvent.PointerProperties();

        ppa[0].id = 0;
        ppa[0].toolType = event.getToolType(0);

        MotionEvent.PointerCoords[] pca = new MotionEvent.PointerCoords[1];
        pca[0] = new MotionEvent.PointerCoords();
        // Finger input gets a fixed tilt and half pressure so it draws evenly; this is reapplied
        // after every pressure assignment below because getPointerCoords and the pressure reads
        // overwrite it.
        if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            pca[0].setAxisValue(MotionEvent.AXIS_TILT, 0.80f);
            pca[0].pressure = 0.5f;
        }
        event.getPointerCoords(0, pca[0]);
        // When the canvas starts above the view top, mRealScreenStartY is negative and its size is
        // added to y, e.g. a start of -40 shifts every point down by 40.
        int offsetY = 0;
        if(mRealScreenStartY > 0) {
            offsetY = 0;
        } else {
            offsetY = -mRealScreenStartY;
        }
        // With history present, the first historical sample creates the event, the rest and the
        // current position are appended with addBatch, so the canvas receives every intermediate
        // point in order with its own timestamp.
        if(event.getHistorySize() > 0) {
            float x = (event.getHistoricalX(0) * mBoxHeight)
                    / (mPadRect.height() - (BUTTON_HEIGHT * mOnePT)) + mBoxStartX;
            float y = (event.getHistoricalY(0) * mBoxHeight)
                    / (mPadRect.height() - (BUTTON_HEIGHT * mOnePT)) + mBoxStartY + offsetY;
            pca[0].x = x;
            pca[0].y = y;
            pca[0].pressure = event.getHistoricalPressure(0);
            if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pca[0].setAxisValue(MotionEvent.AXIS_TILT, 0.80f);
                pca[0].pressure = 0.5f;
            }
            newEvent = MotionEvent.obtain(downTime, eventTime,
                    action, 1, ppa, pca,
                    metaState,  buttionState, xPrecision, yPrecision,
                    deviceId, edgeFlags, source, flags);
            for(int i = 1; i < event.getHistorySize(); i++) {
                pca[0].pressure = event.getHistoricalPressure(i);
                x = (event.getHistoricalX(i) * mBoxHeight)
                        / (mPadRect.height() - (BUTTON_HEIGHT * mOnePT)) + mBoxStartX;
                y = (event.getHistoricalY(i) * mBoxHeight)
                        / (mPadRect.height() - (BUTTON_HEIGHT * mOnePT)) + mBoxStartY + offsetY;
                pca[0].x = x;
                pca[0].y = y;
                if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                    pca[0].setAxisValue(MotionEvent.AXIS_TILT, 0.80f);
                    pca[0].pressure = 0.5f;
                }
                newEvent.addBatch(event.getHistoricalEventTime(i), pca, metaState);
            }
            x = (event.getX() * mBoxHeight)
                    / (mPadRect.height() - (BUTTON_HEIGHT * mOnePT)) + mBoxStartX;
            y = (event.getY() * mBoxHeight)
                    / (mPadRect.height() - (BUTTON_HEIGHT * mOnePT)) + mBoxStartY + offsetY;
            pca[0].x = x;
            pca[0].y = y;
            pca[0].pressure = event.getPressure();
            if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pca[0].setAxisValue(MotionEvent.AXIS_TILT, 0.80f);
                pca[0].pressure = 0.5f;
            }
            newEvent.addBatch(event.getEventTime(), pca, metaState);
        } else {
            float x = (event.getX() * mBoxHeight)
                    / (mPadRect.height() - (BUTTON_HEIGHT * mOnePT)) + mBoxStartX;
            float y = (event.getY() * mBoxHeight)
                    / (mPadRect.height() - (BUTTON_HEIGHT * mOnePT)) + mBoxStartY + offsetY;
            pca[0].x = x;
            pca[0].y = y;
            pca[0].pressure = event.getPressure(0);
            if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pca[0].setAxisValue(MotionEvent.AXIS_TILT, 0.80f);
                pca[0].pressure = 0.5f;
            }
            newEvent = MotionEvent.obtain(downTime, eventTime,
                    action, 1, ppa, pca,
                    metaState, buttionState, xPrecision, yPrecision,
                    deviceId, edgeFlags, source, flags);
        }

        return newEvent;
    }

    /**
     * Releases bitmaps, helpers and references; afterwards onTouchEvent returns false because the
     * tool map and drawing view are null, and start or the setters that dereference nulled fields
     * must not be called again.
     */
    public synchronized void close() {
        Log.v(TAG, "syn close");
        if(mToolAndActionMap != null) {
            mToolAndActionMap.clear();
            mToolAndActionMap = null;
        }
        if(mDrawing != null) {
            mDrawing.close();
            mDrawing = null;
        }
        if(mBitmap != null) {
            for(int i = 0; i < mBitmap.length; i++) {
                if(mBitmap[i] != null && !mBitmap[i].isRecycled()) {
                    mBitmap[i].recycle();
                }
            }
            mBitmap = null;
        }
        // Drawables of the pad layout are unbound before the reference to it is dropped.
        if(mImageUtil != null) {
            mImageUtil.unbindDrawables(mRelative);
        }
        mRelative = null;
        mPadRect = null;
        mAutoMovingRect = null;
        dstRect = null;
        mActionListener = null;
        mPrePoint = null;
        mParent = null;
        dimPaint = null;
        boxPaint = null;
        mAntiAliasPaint = null;
        mMoveHandler = null;
        mSdkResources = null;
        mContext = null;
        if(mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }
        mHoverPointer = null;
        if (mImageUtil != null) {
            mImageUtil.close();
            mImageUtil = null;
        }
        mTextUtil = null;
        mLayoutUtil = null;
    }
    /**
     * Computes pad size, strip, box limits and pad layout only on the first call (box height zero
     * or empty pad rect); later calls only rebuild or reset the BoxView.
     */
    private void initialize() {
        if(mBoxHeight == 0 || mPadRect.isEmpty()) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

            // Short and long screen sides regardless of the current orientation, so the pad size
            // does not depend on how the device is held.
            int shortWidth = dm.widthPixels;
            int landWidth = dm.heightPixels;
            if (dm.widthPixels > dm.heightPixels) {
                shortWidth = dm.heightPixels;
                landWidth = dm.widthPixels;
            }

            int width;
            int height;
            // Screens over 8 inches diagonally get an 800 x 234 dp pad, shrunk to the short side
            // with the same ratio: at density 2 and a 1200 px short side, 1600 px is too wide, so
            // the pad becomes 1200 x 351. Smaller screens get a 164 dp pad as wide as the short
            // side.
            double diag = Math.sqrt(Math.pow(((dm.widthPixels)/dm.xdpi),(double)2)+Math.pow(((dm.heightPixels)/dm.ydpi),(double)2));
            if(diag > 8.0) {
                width = (int) (800 * mOnePT);
                height = (int) (234 * mOnePT);

                if(width > shortWidth) {
                    height = (int)((shortWidth * 234) / 800.0f);
                    width = shortWidth;
                }
            } else {
                height = (int) (164 * mOnePT);
                width = shortWidth;
            }
            mOffset = shortWidth / 3;
            // The pad starts off-screen at the long/short side corner; onLayout centres it on the
            // bottom edge once the view size is known.
            mPadRect.set(shortWidth, landWidth, shortWidth + width, landWidth + height);


            Log.d(TAG,"initialize[" + BUTTON_WIDTH + " " + BUTTON_HEIGHT + " " + PAD_HANDLE_WIDTH + " " + PAD_HANDLE_HEIGHT + "]");
            Log.d(TAG, "initialize[" + mPadRect.left + " " + mPadRect.top + " " + mPadRect.right + " " + mPadRect.bottom + "]");


            // The auto-move strip lies below the button bar, over the leftmost fifth of the pad in
            // right-to-left mode and the rightmost fifth otherwise.
            if(isArabic) {
                mAutoMoveArea = mPadRect.width() / 5;
                mAutoMovingRect.set(mPadRect.left, mPadRect.top + BUTTON_HEIGHT * mOnePT, mPadRect.left + mAutoMoveArea, mPadRect.bottom);
            } else {
                mAutoMoveArea = (mPadRect.width() * 4) / 5;
                mAutoMovingRect.set(mPadRect.left + mAutoMoveArea, mPadRect.top + BUTTON_HEIGHT * mOnePT, mPadRect.right, mPadRect.bottom);

            }
            initMovinghandler();

            // The minimum box height is the drawing height over 3.5, e.g. a 351 px pad with a 96
            // px button bar gives 255 / 3.5, which is 72 as an int and 72.857 as the float; the
            // box starts at that minimum.
            STROKE_BOX_HEIGHT_LIMIT = (int)((mPadRect.height() - BUTTON_HEIGHT * mOnePT) / 3.5);
            STROKE_BOX_HEIGHT_LIMIT_FLOAT = (float)((mPadRect.height() - BUTTON_HEIGHT * mOnePT) / 3.5);
            mBoxHeight = STROKE_BOX_HEIGHT_LIMIT;
            STROKE_BOX_HEIGHT_MAX = getStrokeBoxHeightMax();
            // Pad width over drawing height, e.g. 1200 / 255 is about 4.7, so a 72 px box is about
            // 338 px wide and maps onto the full pad.
            mBoxRate = mPadRect.width() / (mPadRect.height() - BUTTON_HEIGHT * mOnePT);

            if (mDrawing != null) {
                mDrawing.setArabic(isArabic);
                mDrawing.setBoxHeight(mBoxHeight);
                mDrawing.setStrokeWidth(STROKE_PAD_BORDER_WIDTH);
            }
            if (mRelative != null) {
                mImageUtil.unbindDrawables(mRelative);
            }
            mRelative = makeLayout();
        }

        // A fresh BoxView is made whenever the pad is not running, so one left from an earlier
        // start is not reused.
        if (mBoxView == null || !mEnable) {
            mBoxView = new BoxView(mContext);
        }
        mBoxView.initLayout();
        return;
    }

    /**
     * Places the strip handle centred on the strip's inner edge and raised by
     * PAD_HANDLE_MARGIN_BOTTOM from its bottom; in right-to-left mode the offset is a right margin
     * measured from the screen width.
     */
    private RelativeLayout.LayoutParams makeMovingHandlerLP() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(PAD_HANDLE_WIDTH * mOnePT), (int)(PAD_HANDLE_HEIGHT * mOnePT));

        if(isArabic) {
            lp.rightMargin = (int)(Math.ceil(mScreenWidth - mAutoMovingRect.right - (PAD_HANDLE_WIDTH / 2.0f) * mOnePT));
        } else {
            lp.leftMargin = (int)(mAutoMovingRect.left - (PAD_HANDLE_WIDTH / 2.0f) * mOnePT);
        }
        lp.topMargin = (int)mAutoMovingRect.bottom - mImageUtil.getIntValueAppliedDensity(PAD_HANDLE_HEIGHT) - PAD_HANDLE_MARGIN_BOTTOM;
        return lp;
    }

    private void initMovinghandler() {
        btMoveHandler = new ImageButton(mContext);
        btMoveHandler.setImageDrawable(mImageUtil.setDrawableImg("zoompad_handle_bottom_sdk4", PAD_HANDLE_WIDTH, PAD_HANDLE_HEIGHT));
        btMoveHandler.setBackgroundColor(Color.TRANSPARENT);
        btMoveHandler.setLayoutParams(makeMovingHandlerLP());
        btMoveHandler.setClickable(false);
        btMoveHandler.setFocusable(false);
    }

    /**
     * Does nothing while already running. The box view is added before the pad layout so the pad
     * is drawn above the dimmed overlay, and bitmap slots 2 and 4 hold the resize handle images
     * BoxView uses for left-to-right and right-to-left.
     */
    public void start(ViewGroup parent, int width, int height) {
        Log.v(TAG, "start");
        if (mEnable == true) return;

        mParent = parent;
        initialize();
        mParent.addView(mBoxView);
        mParent.addView(mRelative);
        if(btMoveHandler != null) {
            mParent.addView(btMoveHandler);
        }
        mBitmap[2] = setDrawableBitmap("zoompad_selected_handle_sdk4", STROKE_BOX_RESIZE, STROKE_BOX_RESIZE);
        mBitmap[4] = setDrawableBitmap("zoompad_selected_handle_normal_arabic", STROKE_BOX_RESIZE, STROKE_BOX_RESIZE);
        // The canvas bitmap size given here bounds mCanvasRect, which checkBox uses to keep the
        // box on the canvas.
        mBitmapWidth = width;
        mBitmapHeight = height;
        mCanvasRect = getCanvasRectF();
        // The drawing view is shifted down by the button bar so its origin is the top of the
        // drawing area.
        mDrawing.offset(0.0f, BUTTON_HEIGHT * mOnePT);
        RectF r = new RectF(mAutoMovingRect);
        r.offset(-mPadRect.left, -mPadRect.top);
        mDrawing.updateRect(r);
        mDrawing.createBitmap((int) mPadRect.width(), (int) (mPadRect.height() - BUTTON_HEIGHT * mOnePT));
        if (mActionListener != null) {
            mActionListener.onCancelStroke();
        }
        checkBox();
        // updateBox(true) can pan so the box sits above the pad and records the position ENTER
        // later returns to.
        if (mActionListener != null) {
            updateBox(true, 0.0f);
        }
        updateLayout();
        updatePad();
        if (mSpenHapticSound != null) {
            mSpenHapticSound.registerPensoundSolution();
        }
        // mEnable is set only after layout and the first redraw, so touch handling stays off until
        // then.
        mEnable = true;

        alphaAnimation(mBoxView, mTimeAnimation);
        // The pad and handle slide up from the screen bottom while the overlay fades in, all over
        // mTimeAnimation ms.
        setPadAnimation(mRelative, mScreenHeight - mPadRect.top, mTimeAnimation);
        setPadAnimation(btMoveHandler, mScreenHeight - mPadRect.top, mTimeAnimation);

        return;
    }

    /**
     * Does nothing when not running; otherwise cancels auto move, recycles the reference image it
     * took ownership of, detaches all three views and tells the listener to cancel any stroke and
     * that the pad stopped. start can run again afterwards.
     */
    public void stop() {
        Log.v(TAG, "stop");
        if (mEnable == false) return;

        mEnable = false;
        mIsStrokeDrawing = false;
        if (mMoveHandler != null) {
            mMoveHandler.setMovingEnabled(false, 0);
            mMoveHandler.removeMessages(MoveHandler.MOVING_MESSAGE);
        }

        if (mReferenceBackground != null) {
            mReferenceBackground.recycle();
            mReferenceBackground = null;
        }

        updatePad();
        if (mParent != null) {
            mParent.removeView(mRelative);
            mParent.removeView(btMoveHandler);
            mParent.removeView(mBoxView);
        }
        if (mActionListener != null) {
            mActionListener.onCancelStroke();
            mActionListener.onStop();
        }
        if (mSpenHapticSound != null) {
            mSpenHapticSound.unregisterPensoundSolution();
        }
        return;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d(TAG, "onWindowFocusChanged() - Start");
        // Pen sound is registered only while the window has focus.
        if (hasWindowFocus) {
            Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : true");
            if (mSpenHapticSound != null) {
                mSpenHapticSound.registerPensoundSolution();
            }
        } else {
            Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : false");
            if (mSpenHapticSound != null) {
                mSpenHapticSound.unregisterPensoundSolution();
            }
        }
        Log.d(TAG, "onWindowFocusChanged() - End");
    }

    @Override
    @ViewDebug.ExportedProperty
    public boolean isEnabled() {
        return mEnable;
    }

    /**
     * Ignored when box resizing is turned off. The accepted range scales with zoom: with a 72.857
     * minimum and ratio 1, heights from 72 to about 255 (the full drawing height) apply, and
     * anything outside is dropped without change.
     */
    public void setBoxHeight(float height) {
        if (mBoxHeightChange == false) return;

        initialize();

        if (height < STROKE_BOX_HEIGHT_LIMIT * mRatio) return;
        if (height > STROKE_BOX_HEIGHT_LIMIT_FLOAT * (3.5) * (double)mRatio) return;

        mIsStrokeDrawing = false;

        mBoxHeight = height;
        checkBox();
        updateBox(false, 0.0f);
        updatePad();
        mDrawing.setBoxHeight(mBoxHeight);
        return;
    }

    public float getBoxHeight() {
        return mBoxHeight;
    }

    /**
     * The bounds check uses portrait width and height; in right-to-left mode the height is forced
     * to 132 px and x is measured from the right edge instead of the left.
     */
    public void setBoxPosition(float x, float y) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        mIsStrokeDrawing = false;

        if (dm.widthPixels > dm.heightPixels) {
            width = dm.heightPixels;
            height = dm.widthPixels;
        }

        if (x < 0 || x > width || y < 0 || y > height) return;

        if (isArabic) {
            mBoxHeight = (float) (132);
            // check right start position
            mBoxStartX = width - mScreenStartX * 2 - x - (132*3.1f);
        } else {
            mBoxStartX = x;
        }
        mBoxStartY = y;

        if (mBoxStartY < 0) mBoxStartY = 0;
        // Keeps the box bottom within the screen height minus the top start offset; skipped while
        // the screen height is still unknown.
        if (mBoxStartY + mScreenStartY + mBoxHeight > mScreenHeight - mScreenStartY &&
                mScreenHeight != 0) {
            mBoxStartY = mScreenHeight - mScreenStartY - mScreenStartY - mBoxHeight;
        }

        // The box is clamped and the pad redrawn only while running; otherwise the values wait for
        // start.
        if (mEnable) {
            checkBox();
            updateBox(false, 0.0f);
            updatePad();
        }
        return;
    }

    /**
     * Moves the pad so its top-left corner lands on (x, y); updateLayout then pulls it back inside
     * the screen and below the space reserved for the box.
     */
    public void setPadPosition(float x, float y) {
        if (!mEnable || mBoxView == null || mPadRect == null) return;

        mIsStrokeDrawing = false;

        float moveX = x - mPadRect.left;
        float moveY = y - mPadRect.top;
        mPadRect.offset(moveX, moveY);

        updateLayout();
        updateBox(true, 0.0f);
        invalidate();
        return;
    }

    public void setPanAndZoom(float x, float y, float maxPanX, float maxPanY, float ratio) {
        Log.v(TAG, "setPanAndZoom");
        // Pan values are floored so box and canvas math use whole pixels.
        mDeltaX = (float) Math.floor(x);
        mDeltaY = (float) Math.floor(y);
        mMaxDeltaX = (float) Math.floor(maxPanX);
        mMaxDeltaY = (float) Math.floor(maxPanY);

        if (mDrawing != null) {
            mDrawing.setPanAndZoom(x, y, ratio);
            // The pad bitmap is recreated only when the zoom changes to a value below 1.
            if(mRatio != ratio && ratio < 1) {
                mDrawing.createBitmap((int) mPadRect.width(),
                        (int) (mPadRect.height() - BUTTON_HEIGHT * mOnePT));
            }
        }
        mRatio = ratio;
        
        mCanvasRect = getCanvasRectF();
    }

    public void setScreenSize(int width, int height) {
        Log.v(TAG, "setScreenSize");
        mScreenWidth = width;
        mScreenHeight = height;
        
        mCanvasRect = getCanvasRectF();
    }

    /**
     * Screen start is passed unclamped to the drawing view and pen sound, which need the real
     * canvas origin.
     */
    public void setScreenStart(int x, int y) {
        Log.v(TAG, "setScreenStart");
        mScreenStartX = x;
        mRealScreenStartY = y;
        mScreenStartY = y < 0 ? 0 : y;
        
        mCanvasRect = getCanvasRectF();

        if (mDrawing != null) {
            mDrawing.setScreenStart(mScreenStartX, mRealScreenStartY);
        }
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo((int) mCanvasRect.width(), (int) mCanvasRect.height(),
                    mScreenStartX, mRealScreenStartY);
        }
        return;
    }

    public void setLayer(ArrayList<Bitmap> frames) {
        if (mDrawing != null) {
            mDrawing.setLayer(frames);
        }
    }

    /**
     * Replaces the action for a tool type in the map consulted by onTouchEvent.
     */
    public void setToolTypeAction(int toolType, int action) {
        Log.v(TAG, "setToolTypeAction");
        mToolAndActionMap.put(toolType, action);
        return;
    }

    /**
     * If a stroke is under way, it is cancelled and the pad content reloaded from the canvas so
     * the old pen's unfinished stroke does not remain; pen sound is updated only for a non-null
     * info.
     */
    public synchronized void setPenSettingInfo(SpenSettingPenInfo info) {
        Log.v(TAG, " syn setPenSettingInfo");
        if(mDrawing!= null) {
            mDrawing.setPenSettingInfo(info);
            if(mActionListener != null && mDrawing.getStrokeState()) {
                mActionListener.onCancelStroke();
                refresh();
                if(!updateFrameAndPadBuffers(false)) {
                    updateFrameBuffer();
                }
            }
        }
        if(info != null) {
            mSpenHapticSound.setPenSize(info.name, info.size);
        }
        return;
    }

    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        Log.v(TAG, "setEraserSettingInfo");
        if(mDrawing != null) {
            mDrawing.setEraserSettingInfo(info);
        }
    }

    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        Log.v(TAG, "setRemoverSettingInfo");
        if(mDrawing != null) {
            mDrawing.setRemoverSettingInfo(info);
        }
    }

    /**
     * Slides a view up from top pixels below its final place; the ease curve is only set on API 21
     * and later.
     */
    private void setPadAnimation(View v, float top, int time){
        if(v == null) return;
        TranslateAnimation anim = new TranslateAnimation(0,0,top,0);
        anim.setDuration(time);
        anim.setFillBefore(true);
        if(SDK_VERSION >= 21) {
            PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0.0f, 0.2f, 1.0f);
            anim.setInterpolator(pathInterpolator);
        }
        v.startAnimation(anim);
    }

    private void alphaAnimation(final View v, int time) {
        if(v == null) return;
        v.clearAnimation();
        AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
        anim.setDuration(time);
        anim.setFillBefore(true);
        if(SDK_VERSION >= 21) {
            PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
            anim.setInterpolator(pathInterpolator);
        }
        v.startAnimation(anim);
    }

    /**
     * Animates the layout margins through three values (current, from, to), so the view may first
     * jump to the start margin; when done the overlay is reset to a plain full-screen layout.
     */
    private void boxMarginAnimation(final View v, float fromL, float toL, float fromT, float toT) {
        if(v == null) return;

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (v.getLayoutParams());
        ValueAnimator leftValueAnimator = ValueAnimator.ofInt(params.leftMargin, (int) fromL,
                (int) toL);
        leftValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                int old = params.leftMargin;
                int val = (Integer) animator.getAnimatedValue();
                params.leftMargin = val;
                v.requestLayout();
            }
        });
        ValueAnimator topValueAnimator = ValueAnimator.ofInt(params.topMargin, (int) fromT,
                (int) toT);
        topValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                params.topMargin = (Integer) animator.getAnimatedValue();
                v.requestLayout();
            }
        });
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(leftValueAnimator, topValueAnimator);
        if(SDK_VERSION >= 21) {
            PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0.0f, 0.1f, 1.0f);
            animSet.setInterpolator(pathInterpolator);
        }
        animSet.setDuration(mTimeAnimation);
        AnimatorSet.AnimatorListener animListener = new AnimatorSet.AnimatorListener(){

            @Override
            public void onAnimationCancel(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                if(mBoxView != null) {
                    mBoxView.initLayout();
                }
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationStart(Animator animation) {
            }
        };
        animSet.addListener(animListener);
        animSet.start();

    }
    /**
     * Makes the overlay larger by the move distance and shifts its drawing, so the box first shows
     * at its old place and then slides to the new one as the margin animates. Example: xs 100, xe
     * 300 makes the view 200 px wider, offsets drawing by 200 and animates the left margin from
     * -200 to 0.
     */
    private void setBoxAnimation(float xs, float xe, float ys, float ye) {
        if(mBoxView != null) {
            float diffX = Math.abs(xs - xe);
            float diffY = Math.abs(ys - ye);
            RectF targetRect = new RectF(0.0f, 0.0f, mScreenWidth + diffX, mScreenHeight + diffY);

            if(xs < xe) {
                targetRect.offset(-diffX, 0.0f);
            }
            if(ys < ye) {
                targetRect.offset(0.0f, -diffY);
            }
            mBoxView.updateLayout(targetRect);
            mBoxView.offset(-targetRect.left, -targetRect.top);
            // The delta lets BoxView.onDraw draw the box at the old position while mBoxStartX
            // already holds the new one.
            mBoxView.setDelta(xe - xs, ye - ys);
            boxMarginAnimation(mBoxView, (xs < xe ? -diffX : 0), (xs < xe ? 0 : -diffX),
                    (ys < ye ? -diffY : 0), (ys < ye ? 0 : -diffY));
        }
    }
    /**
     * Same margin animation as for the box, but at the end it restores the drawing view's size,
     * rebuilds the pad layer and content and clears isPadAutoMoving, which blocks touches and
     * buttons until then.
     */
    private void padMarginAnimation(final View v, float fromL, float toL, float fromT, float toT) {
        if(v == null) return;

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (v.getLayoutParams());
        ValueAnimator leftValueAnimator = ValueAnimator.ofInt(params.leftMargin, (int) fromL,
                (int) toL);
        leftValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                int old = params.leftMargin;
                int val = (Integer) animator.getAnimatedValue();
                params.leftMargin = val;
                v.requestLayout();
            }
        });
        ValueAnimator topValueAnimator = ValueAnimator.ofInt(params.topMargin, (int) fromT,
                (int) toT);
        topValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                params.topMargin = (Integer) animator.getAnimatedValue();
                v.requestLayout();
            }
        });
        AnimatorSet animSet = new AnimatorSet();
        AnimatorSet.AnimatorListener animListener = new AnimatorSet.AnimatorListener(){
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                if(isPadAutoMoving && mDrawing != null) {
                    // The drawing view gets layout params 50 times the drawing area, so margins
                    // can move it far without the view being cut.
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                            (int)(mPadRect.width() * 50), (int)(mPadRect.height() - BUTTON_HEIGHT * mOnePT)*50);
                    p.leftMargin = 0;
                    p.topMargin = 0;
                    mDrawing.setLayoutParams(p);
                    refresh();
                    mDrawing.updatePadLayer((int) mPadRect.width(), (int) (mPadRect.height() - BUTTON_HEIGHT * mOnePT));
                    if (!updateFrameAndPadBuffers(false)) {
                        updateFrameBuffer();
                    }
                    mDrawing.invalidate();
                    isPadAutoMoving = false;
                }
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationStart(Animator animation) {
            }
        };
        animSet.addListener(animListener);
        animSet.playTogether(leftValueAnimator, topValueAnimator);
        if(SDK_VERSION >= 21) {
            PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0.0f, 0.1f, 1.0f);
            animSet.setInterpolator(pathInterpolator);
        }
        animSet.setDuration(mTimeAnimation);
        animSet.start();
    }

    /**
     * Slides the pad's enlarged content from the old box position to the new one. The layer is
     * sized to cover both positions at pad scale, e.g. box width 300 in a 1200 px pad gives
     * ratioPad 4, and a 100 px move right gives a 1600 px layer whose margin animates from 0 to
     * -400.
     */
    private void setPadDrawingAnimation(float xs, float xe, float ys, float ye) {
        RectF targetRect = new RectF();
        targetRect.left = mScreenStartX + ((xs < xe)? xs : xe);
        targetRect.top = mScreenStartY + ((ys < ye) ? ys : ye);
        targetRect.right = mScreenStartX + ((xs > xe) ? xs : xe) + (mBoxHeight * mBoxRate);
        targetRect.bottom = mScreenStartY + ((ys > ye) ? ys : ye) + mBoxHeight;

        if(mDrawing != null){
            float ratioPad = (mPadRect.width()/mBoxHeight)/mBoxRate;
            mDrawing.updatePadLayer((int)(targetRect.width() * ratioPad), (int)(targetRect.height() * ratioPad));
            // The cropped canvas fills the enlarged layer; if cropping fails the drawing view
            // builds its own frame buffer from the covering rect.
            if(!updateFrameAndPadBuffers(true)) {
                mDrawing.updateFrameBuffer(false, targetRect);
            }
            float diffMove;
            if(xs > xe) {
                diffMove = (xs - (targetRect.left - mScreenStartX)) * ratioPad;
            } else {
                diffMove = (xe - (targetRect.left - mScreenStartX)) * ratioPad;
            }
            float diffRectY;
            if(ys > ye) {
                diffRectY = (ys - (targetRect.top - mScreenStartY)) * ratioPad;
            } else {
                diffRectY = (ye - (targetRect.top - mScreenStartY)) * ratioPad;
            }

            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                (int)(targetRect.width() * ratioPad) * 10, (int) (targetRect.height() * ratioPad) * 10);
            p.leftMargin = (int)(xs>xe ? -diffMove : 0);
            p.topMargin = (int)(ys>ye ? -diffRectY : 0);
            mDrawing.setLayoutParams(p);
	    isPadAutoMoving = true;
            padMarginAnimation(mDrawing, (xs>xe ? -diffMove : 0), (xs>xe ? 0 : -diffMove), (ys>ye ? -diffRectY : 0), (ys>ye ? 0 : -diffRectY));
        }
    }
    /**
     * A null bitmap is ignored; the stored bitmap is recycled by stop(), so the caller hands over
     * ownership.
     */
    public void setReference(Bitmap bitmap) {
        if (bitmap != null) {
            mReferenceBackground = bitmap;
        }
    }

    public void setBoxHeightEnabled(boolean enable) {
        mBoxHeightChange = enable;
    }

    /**
     * The layout is rebuilt only while the pad is stopped; while running the flags are stored but
     * the existing buttons keep their listeners.
     */
    public void setButtonEnabled(boolean left, boolean right, boolean enter, boolean up, boolean down) {
        mLeftButton = left;
        mRightButton = right;
        mEnterButton = enter;
        mUpButton = up;
        mDownButton = down;
        if (!mEnable) {
            if (mRelative != null) {
                mImageUtil.unbindDrawables(mRelative);
            }
            mRelative = makeLayout();
        }
    }

    /**
     * Before screen size, canvas rect and listener are known it only floors the box origin.
     */
    public void updatePad() {
        Log.v(TAG, "updatePad");
        if (mScreenWidth == 0 || mScreenHeight == 0 ||
                mCanvasRect == null ||
                mActionListener == null) {
            mBoxStartX = (float) Math.floor(mBoxStartX);
            mBoxStartY = (float) Math.floor(mBoxStartY);
            return;
        }

        // If the box bottom reaches more than one dp below the pad top, the canvas is panned or
        // moved up by the overlap and the box set just above the pad. Example: overlap 40 at ratio
        // 2 needs 20 pan units; with only 10 left, it pans to the maximum and moves the canvas by
        // 10 * 2 - 40 = -20.
        if (mScreenStartY + mBoxStartY + mBoxHeight > mPadRect.top + mOnePT * SIGMAX) {
            float diff = mScreenStartY + mBoxStartY + mBoxHeight - mPadRect.top;

            if (mMaxDeltaY - mDeltaY >= diff / mRatio) {
                mActionListener.onChangePan(mDeltaX, mDeltaY + diff / mRatio);
            } else if (mMaxDeltaY != mDeltaY) {
                mActionListener.onChangePan(mDeltaX, mMaxDeltaY);
                mActionListener.onMoveCanvas((mMaxDeltaY - mDeltaY) * mRatio - diff);
            } else {
                mActionListener.onMoveCanvas(-diff);
            }
            mBoxStartY = mPadRect.top - mBoxHeight - mScreenStartY;
            updateLayout();
        }

        // If the canvas ends above the pad, it is moved down by the gap so the canvas reaches the
        // pad.
        if (mPadRect.top > mCanvasRect.bottom) {
            mActionListener.onMoveCanvas(mPadRect.top - mCanvasRect.bottom);
        }
        refresh();
        // The pad is first filled from a canvas crop of the box; only if that fails does the
        // drawing view rebuild from the box rect.
        if (!updateFrameAndPadBuffers(false)) {
            updateFrameBuffer();
        }
        invalidate();
        return;
    }

    public void updateFrameBuffer() {
        if (mDrawing != null) {
            mDrawing.updateFrameBuffer(true, getStrokeBoxRectF());
        }
    }

    /**
     * Returns false when the drawing view has no bitmap yet, else the listener's result. The box
     * rect is moved from screen to view coordinates using the unclamped start, so a canvas above
     * the view top crops correctly.
     */
    private boolean updateFrameAndPadBuffers(boolean isScissortool) {
        Log.v(TAG, "updateFrameAndPadBuffers");
        Bitmap bitmap = mDrawing.getBitmap();

        if (bitmap == null) {
            return false;
        }

        RectF boxRect = getStrokeBoxRectF();
        boxRect.offset(-mScreenStartX, -mRealScreenStartY);
        return mActionListener.onCropBitmap(bitmap, boxRect, isScissortool);
    }


    /**
     * Runs the delayed auto move after a pen-up in the strip; it holds the pad weakly, so a
     * pending message does not keep a closed view in memory.
     */
    private static class MoveHandler extends Handler {

        private static final int MOVING_MESSAGE = 1;
        private static final int MOVING_DELAY = 600;
        private boolean mIsMoving = false;
        private float mLastX;
        private final WeakReference<SpenNotePad> mSpenNotePad;

        MoveHandler(SpenNotePad zoom) {
            mSpenNotePad = new WeakReference<SpenNotePad>(zoom);
        }

        /**
         * While enabled it keeps the largest x passed, so several pen-ups before the delay use the
         * farthest one; disabling resets it to zero.
         */
        public void setMovingEnabled(boolean enable, float lastX) {
            mIsMoving = enable;
            if(mIsMoving) {
                if(mLastX < lastX) {
                    mLastX = lastX;
                }
            } else {
                mLastX = 0;
            }
        }
        public boolean isMovingEnabled() {
            return mIsMoving;
        }

        @Override
        public void handleMessage(Message msg) {
            float xs, ys;
            if(msg.what == MOVING_MESSAGE) {
                final SpenNotePad zoom = mSpenNotePad.get();
                // The pad may have been collected or closed before the delayed message runs.
                if(zoom == null || zoom.mActionListener == null) return;

                xs = zoom.mBoxStartX;
                ys = zoom.mBoxStartY;
                zoom.mState = STATE_NONE;
                if(zoom.isArabic) {
                    // At the left edge with no pan, there is nowhere left to go, so the move turns
                    // into ENTER; isAuto true skips the mid-stroke guard.
                    if (zoom.mBoxStartX <= zoom.mOnePT * SIGMAX && zoom.mDeltaX == 0) {
                        zoom.setButtonState(STATE_BTN_ENTER, true);
                        return;
                    } else {
                        // The box moves left by the pad distance from the pen-up to a tenth of the
                        // pad from the right, scaled from pad to canvas pixels by box width over
                        // pad width.
                        zoom.mBoxStartX = (float) (zoom.mBoxStartX - (zoom.mPadRect.width() - mLastX - zoom.mPadRect.width() / 10) * (
                                float) (zoom.mBoxHeight * zoom.mBoxRate) / zoom.mPadRect.width());
                    }
                } else {
                    // At the right edge with the pan at its maximum the move becomes ENTER, as in
                    // the right-to-left case.
                    if (zoom.mBoxStartX + zoom.mScreenStartX + zoom.mBoxHeight * zoom.mBoxRate +
                            zoom.mOnePT * SIGMAX >= zoom.mScreenWidth - zoom.mScreenStartX && zoom.mDeltaX == zoom.mMaxDeltaX) {
                        zoom.setButtonState(STATE_BTN_ENTER, true);
                        return;
                    } else {
                        // Example: pad 1200 px, box 300 px wide, last x 1000 gives (1000 - 120) *
                        // 300 / 1200 = 220 px to the right.
                        zoom.mBoxStartX = (float) (zoom.mBoxStartX + (mLastX - zoom.mPadRect.width() / 10) * (
                                float) (zoom.mBoxHeight * zoom.mBoxRate) / zoom.mPadRect.width());
                    }

                }
                mIsMoving = false;
                // How far the box now sticks out past the screen's right edge, which updateBox
                // pans by.
                float moveAmount = zoom.mBoxStartX + (zoom.mBoxHeight * zoom.mBoxRate) - zoom.mScreenWidth;
                Log.d(TAG, "move panning" + moveAmount);
                zoom.checkBox();
                zoom.updateBox(false, moveAmount);
                zoom.updatePad();
                // Animations start from the positions saved before the move and end at the clamped
                // ones.
                zoom.setBoxAnimation(xs, zoom.mBoxStartX, ys, zoom.mBoxStartY);
                zoom.setPadDrawingAnimation(xs, zoom.mBoxStartX, ys, zoom.mBoxStartY);
            }
            return;
        }
    }

    /**
     * Ignored during a running pad slide, and for button taps while a stroke is mid-move.
     * Horizontal steps are half the box width, e.g. 169 px for a 338 px box; at an edge with no
     * pan left the box wraps to the adjacent line like text.
     */
    void setButtonState(int dir, boolean isAuto) {
        if(mActionListener == null || mMoveHandler == null || mCanvasRect == null) return;
        if(isPadAutoMoving) return;
        // An auto move passes isAuto true and is not blocked by the last event being a move.
        if(preEvent != null && preEvent.getAction() == MotionEvent.ACTION_MOVE && isAuto == false) return;

        float xs = mBoxStartX;
        float ys = mBoxStartY;

        mState = dir;
        boolean isDone = false;
        mIsStrokeDrawing = false;
        // Any pending auto move is dropped so it cannot fire after a manual move.
        mMoveHandler.setMovingEnabled(false, 0);
        mMoveHandler.removeMessages(MoveHandler.MOVING_MESSAGE);
        int boxOut = (int)((mBoxHeight * mBoxRate) / 2);
        switch (mState) {
            case STATE_BTN_LEFT:
                // At the far left with zero pan: left-to-right goes to the end of the previous
                // line (pan to the maximum, box to the right edge, one line up) unless it is
                // already at the canvas top; right-to-left goes one line down unless at the canvas
                // bottom.
                if (mBoxStartX <= 0.0f &&
                        (float) (Math.abs(mDeltaX - (float) 0)) < SIGMA) {
                    if (!isArabic &&
                            Math.abs((int) (mCanvasRect.top - getStrokeBoxRectF().top)) >
                                    mOnePT) {
                        mActionListener.onChangePan(mMaxDeltaX, mDeltaY);
                        mBoxStartX = (float)Math.ceil(mScreenWidth - mScreenStartX - mScreenStartX -
                                (mBoxHeight * mBoxRate));
                        mBoxStartY -= mBoxHeight;
                    } else if (isArabic && Math.abs((int) (mCanvasRect.bottom - getStrokeBoxRectF().bottom)) >
                                    mOnePT) {
                        mActionListener.onChangePan(mMaxDeltaX, mDeltaY);
                        mBoxStartX = (float)Math.ceil(mScreenWidth - mScreenStartX - mScreenStartX -
                                (mBoxHeight * mBoxRate));
                        mBoxStartY += mBoxHeight;
                    }

                } else {
                    mBoxStartX -= boxOut;
                }

                break;
            case STATE_BTN_RIGHT:
                // At the far right with pan within one unit of its maximum, the box wraps to the
                // start of the next line (left-to-right) or previous line (right-to-left) and the
                // pan resets to zero.
                if (mBoxStartX + mScreenStartX + (mBoxHeight * mBoxRate) + mOnePT * SIGMAX >= mScreenWidth - mScreenStartX &&
                        mDeltaX + 1 >= mMaxDeltaX) {
                    if (!isArabic && Math.abs((int) (mCanvasRect.bottom - getStrokeBoxRectF().bottom)) >
                                    mOnePT) {
                        mBoxStartY += mBoxHeight;
                        mBoxStartX = 0;
                        mActionListener.onChangePan(0, mDeltaY);
                    } else if (isArabic && Math.abs((int) (mCanvasRect.top - getStrokeBoxRectF().top)) >
                            mOnePT) {
                        mBoxStartY -= mBoxHeight;
                        mBoxStartX = 0;
                        mActionListener.onChangePan(0, mDeltaY);
                    }


                } else {
                    mBoxStartX += boxOut;
                }
                break;
            case STATE_BTN_ENTER:
                Log.d(TAG, "STATE_BTN_ENTER=[" + mBoxSaveStartX + ", " + mBoxSaveStartY + "]");
                // ENTER goes one line down, plus the border width, and back to the saved X and
                // pan, only if that line still fits on the canvas; isDone makes updateBox keep the
                // box above the pad and save the new position.
                if (mBoxStartY + mScreenStartY + mBoxHeight +
                        mOnePT * SIGMAX <= mCanvasRect.bottom) {
                    mBoxStartY = mBoxStartY + mBoxHeight + (float)STROKE_BOX_WIDTH;
                    mBoxStartX = mBoxSaveStartX;
                    mActionListener.onChangePan(mDeltaSaveX, mDeltaY);
                }
                isDone = true;
                break;
            case STATE_BTN_UP:
                // Up and down move exactly one box height plus the border width; checkBox keeps
                // the result on the canvas.
                mBoxStartY = mBoxStartY - mBoxHeight - STROKE_BOX_WIDTH;
                break;
            case STATE_BTN_DOWN:
                mBoxStartY = mBoxStartY + mBoxHeight + STROKE_BOX_WIDTH;
                break;
            default:
                return;
        }
        // Clamp, pan, redraw and then animate, using the positions from before the switch.
        checkBox();
        updateBox(isDone, 0.0f);
        updatePad();
        mBoxView.clearAnimation();
        setBoxAnimation(xs, mBoxStartX, ys, mBoxStartY);
        setPadDrawingAnimation(xs, mBoxStartX, ys, mBoxStartY);
        Log.d(TAG,"direction = " + dir + " [" + mBoxStartX + ", " + mBoxStartY + "]");
        return;
    }

    /**
     * Clamps the box height between the minimum and the current maximum, then moves the box inside
     * mCanvasRect. Top is fixed before bottom and left before right, so a box larger than the
     * canvas ends aligned to the bottom and right edges.
     */
    void checkBox() {
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            mBoxStartX = (float) Math.floor(mBoxStartX);
            mBoxStartY = (float) Math.floor(mBoxStartY);
            return;
        }

        if (mBoxHeight < STROKE_BOX_HEIGHT_LIMIT) {
            mBoxHeight = STROKE_BOX_HEIGHT_LIMIT;
        }
        STROKE_BOX_HEIGHT_MAX = getStrokeBoxHeightMax();
        if (mBoxHeight > STROKE_BOX_HEIGHT_MAX) {
            mBoxHeight = STROKE_BOX_HEIGHT_MAX;
        }

        RectF boxRect = getStrokeBoxRectF();
        if (!mCanvasRect.contains(boxRect)) {
            if (boxRect.top < mCanvasRect.top) {
                boxRect.offset(0.0f, mCanvasRect.top - boxRect.top);
            }
            if (boxRect.bottom > mCanvasRect.bottom) {
                boxRect.offset(0.0f, mCanvasRect.bottom - boxRect.bottom);
            }
            if (boxRect.left < mCanvasRect.left) {
                boxRect.offset(mCanvasRect.left - boxRect.left, 0.0f);
            }
            if (boxRect.right > mCanvasRect.right) {
                boxRect.offset(mCanvasRect.right - boxRect.right, 0.0f);
            }
        }

        // The clamped screen rect is turned back into offsets from the screen start.
        mBoxStartX = boxRect.left - mScreenStartX;
        mBoxStartY = boxRect.top - mScreenStartY;

        return;
    }

    /**
     * Keeps the box on screen by panning the canvas instead of clipping the box; moveRect gives
     * the horizontal pan in pixels, or 0 to compute it from the overflow. With isDone it also
     * keeps the box above the pad and saves the position for ENTER.
     */
    void updateBox(boolean isDone, float moveRect) {

        if (mScreenWidth == 0 || mScreenHeight == 0) {
            mBoxStartX = (float) Math.floor(mBoxStartX);
            mBoxStartY = (float) Math.floor(mBoxStartY);
            return;
        }


        if (isDone) {
            // Same overlap handling as in updatePad: pan if enough vertical pan is left, else pan
            // to the maximum and move the canvas by the rest.
            if (mScreenStartY + mBoxStartY + mBoxHeight > mPadRect.top + mOnePT * SIGMAX) {
                float diff = mScreenStartY + mBoxStartY + mBoxHeight - mPadRect.top;

                if (mMaxDeltaY - mDeltaY >= diff / mRatio) {
                    mActionListener.onChangePan(mDeltaX, mDeltaY + diff / mRatio);
                } else if (mMaxDeltaY != mDeltaY) {
                    {

                        mActionListener.onChangePan(mDeltaX, mMaxDeltaY);
                        mActionListener.onMoveCanvas((mMaxDeltaY - mDeltaY) * mRatio - diff);
                    }
                } else {
                    mActionListener.onMoveCanvas(-diff);
                }
                mBoxStartY = mPadRect.top - mBoxHeight - mScreenStartY;
                updateLayout();
            }
        }

        RectF canvasRectF = new RectF(0.0f, 0.0f, mScreenWidth, mScreenHeight);
        // Horizontal and upward panning only happens when the canvas does not fit entirely within
        // the view.
        if (!canvasRectF.contains(mCanvasRect)) {
            // Default pan is the overflow, e.g. screen 1080 with box start 900 and width 338 gives
            // 158, which at ratio 2 pans by 79 canvas units.
            if (moveRect == 0.0f) {
                if (mBoxStartX < 0.0f) {
                    moveRect = -mBoxStartX;
                } else {
                    moveRect = mBoxStartX + (mBoxHeight * mBoxRate) - mScreenWidth;
                }
            }
            if (mBoxStartX + mScreenStartX < mScreenStartX) {
                mActionListener.onChangePan(mDeltaX - moveRect / mRatio, mDeltaY);
                mBoxStartX = 0.0f;
            }

            if (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate >
                    mScreenWidth - mScreenStartX) {
                mActionListener.onChangePan(mDeltaX + moveRect / mRatio, mDeltaY);
                mBoxStartX = (float)(Math.floor(mScreenWidth - mScreenStartX - mScreenStartX -
                        mBoxHeight * mBoxRate));
            }

            // A box above the view top first moves the canvas down as far as getDistanceMoved
            // allows and pans for the rest, e.g. start -50 with toMove -30 moves the canvas 30 and
            // pans up by 20 / mRatio; with no room to move it pans by the full amount.
            if (mBoxStartY < 0.0f) {
                float toMove = getDistanceMoved(mCanvasRect.bottom);
                if (toMove < 0) {
                    float diff = 0.0f;
                    float move = (-mBoxStartY > (-toMove)) ? -toMove : -mBoxStartY;
                    diff = (-mBoxStartY > (-toMove)) ? toMove - mBoxStartY : 0.0f;
                    mActionListener.onMoveCanvas(move);
                    if (diff > 0.0f) {
                        mActionListener.onChangePan(mDeltaX, mDeltaY - diff / mRatio);
                    }
                } else {
                    mActionListener.onChangePan(mDeltaX, mDeltaY + mBoxStartY / mRatio);
                }
                mBoxStartY = 0.0f;
            }
        }

        // Positions are floored so the box, the dimmed overlay and the crop all land on whole
        // pixels.
        mBoxStartX = (float) Math.floor(mBoxStartX);
        mBoxStartY = (float) Math.floor(mBoxStartY);

        if (isDone) {
            mDeltaSaveX = mDeltaX;
            mBoxSaveStartX = mBoxStartX;
            mBoxSaveStartY = mBoxStartY;
        }

        // The reference image is re-clipped to the new box rect after every update.
        if (mReferenceBackground != null) {
            mDrawing.setReferenceBitmap(mReferenceBackground, getStrokeBoxRectF());
        }
        return;
    }

    /**
     * Clamps the pad inside the screen while keeping its size, and keeps its top at least one
     * maximum box height below the screen start; the bottom clamp runs last, so it wins on screens
     * too short for both.
     */
    void updateLayout() {

        float padWidth = mPadRect.width();
        float padHeight = mPadRect.height();
        if (mPadRect.left < 0.0f) {
            mPadRect.left = 0.0f;
            mPadRect.right = padWidth;
        }
        if (mPadRect.right > mScreenWidth) {
            mPadRect.right = mScreenWidth;
            mPadRect.left = mScreenWidth - padWidth;
        }
        if (mPadRect.top < 0.0f) {
            mPadRect.top = 0.0f;
            mPadRect.bottom = padHeight;
        }
        if (mPadRect.top < mScreenStartY + STROKE_BOX_HEIGHT_MAX) {
            mPadRect.top = mScreenStartY + STROKE_BOX_HEIGHT_MAX;
            mPadRect.bottom = mPadRect.top +  padHeight;
        }
        if (mPadRect.bottom > mScreenHeight + SIGMAX) {
            mPadRect.bottom = mScreenHeight;
            mPadRect.top = mScreenHeight - padHeight;
        }

        // The strip keeps its current width (mAutoMoveArea) but follows the pad, and the drawing
        // view gets it in pad coordinates.
        if(isArabic) {
            mAutoMovingRect.set(mPadRect.left, mPadRect.top + BUTTON_HEIGHT * mOnePT, mPadRect.left + mAutoMoveArea, mPadRect.bottom);
        } else {
            mAutoMovingRect.set(mPadRect.left + mAutoMoveArea, mPadRect.top + BUTTON_HEIGHT * mOnePT, mPadRect.right, mPadRect.bottom);
        }

        if (mDrawing != null) {
            RectF r = new RectF(mAutoMovingRect);
            r.offset(-mPadRect.left, -mPadRect.top);
            mDrawing.updateRect(r);
        }

        if (mRelative != null) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams((int)Math.ceil(mPadRect.width()),
                    (int)Math.ceil(mPadRect.height()));
            // In right-to-left mode the pad is placed by a right margin from the screen width,
            // otherwise by a left margin.
            if(isArabic) {
                p.rightMargin = (int) Math.ceil(mScreenWidth - mPadRect.right);
            } else {
                p.leftMargin = (int)Math.ceil(mPadRect.left);
            }
            p.topMargin = (int)Math.floor(mPadRect.top);
            mRelative.setLayoutParams(p);
            if(btMoveHandler != null) {
                btMoveHandler.setLayoutParams(makeMovingHandlerLP());
            }
        }
        return;
    }

    /**
     * Screen-space box rect with left and top floored and right and bottom ceiled, so it covers a
     * box at fractional positions, e.g. start 10.4 and width 100.2 give 10 to 111.
     */
    public RectF getStrokeBoxRectF() {
        RectF outRect = new RectF();

        outRect.left = (float) Math.floor(mBoxStartX + mScreenStartX);
        outRect.top = (float) Math.floor(mBoxStartY + mScreenStartY);
        outRect.right = (float) Math.ceil(mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate);
        outRect.bottom = (float) Math.ceil(mBoxStartY + mScreenStartY + mBoxHeight);

        return outRect;
    }

    /**
     * The pad's drawing area inside the border and under the button bar; onHoverEvent uses it to
     * decide where the pen icon shows.
     */
    public RectF getDrawingPadRectF() {
        RectF outRect = new RectF();

        if(mPadRect != null) {
            outRect.left = mPadRect.left + STROKE_PAD_BORDER_WIDTH;
            outRect.top = mPadRect.top + BUTTON_HEIGHT * mOnePT;
            outRect.right = mPadRect.right - STROKE_PAD_BORDER_WIDTH;
            outRect.bottom = mPadRect.bottom - STROKE_PAD_BORDER_WIDTH;
        }
        return outRect;
    }

    /**
     * How far the canvas may move down for the box. With the scaled bitmap taller than the screen
     * it is the real screen start when moveY is inside the screen, else 0; otherwise it is the
     * centred gap minus the space below moveY, e.g. screen 2000 and bitmap 1600 give a gap of 200,
     * and a canvas bottom at 1900 gives 100.
     */
    private float getDistanceMoved(float moveY) {
        float diff = 0.0f;
        if (mBitmapHeight * mRatio > mScreenHeight) {
            if (moveY < mScreenHeight) {
                diff = mRealScreenStartY;
            }
        } else {
            float distFromBottom = (mScreenHeight - mBitmapHeight * mRatio) / 2;
            diff = distFromBottom - (mScreenHeight - moveY);
        }
        return diff;
    }

    /**
     * Canvas bitmap position on screen: vertically from the real start minus the scaled pan;
     * horizontally a positive screen start means the canvas is placed there and the pan is
     * ignored.
     */
    private RectF getCanvasRectF() {
        RectF r = new RectF();

        r.top = mRealScreenStartY - (mDeltaY * mRatio);
        r.bottom = mRealScreenStartY - (mDeltaY * mRatio) + mBitmapHeight * mRatio;

        if (mScreenStartX > 0) {
            r.left = mScreenStartX;
            r.right = mScreenStartX + mBitmapWidth * mRatio;
        } else {
            r.left = 0 - (mDeltaX * mRatio);
            r.right = 0 - (mDeltaX * mRatio) + mBitmapWidth * mRatio;
        }
        return r;
    }

    public RectF getPadRectF() {
        return mPadRect;
    }

    /**
     * Largest box height that fits all three limits: its width within the pad, its width within
     * the screen minus both side margins, and its height above the pad less half a border.
     */
    private float getStrokeBoxHeightMax() {
        return Math.min(Math.min((mPadRect.width() / mBoxRate), (mScreenWidth - mScreenStartX * 2) / mBoxRate), mScreenHeight - mPadRect.height() - STROKE_BOX_WIDTH / 2.0f);
    }

    public RectF getDrawingRectF() {
        return new RectF(mPadRect.left, mPadRect.top + BUTTON_HEIGHT * mOnePT, mPadRect.right,
                mPadRect.bottom);
    }

    /**
     * True only while a pen stroke is in progress in draw mode.
     */
    public boolean isStroking() {
        if (mIsStrokeDrawing && mState == STATE_DRAW) {
            return true;
        }
        return false;
    }

    /**
     * On a real size change it cancels the stroke, recentres the pad on the bottom edge and posts
     * the rest of the re-layout so it runs after this layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;

        if ((mScreenWidth != w || mScreenHeight != h) && mPadRect != null) {
            Log.d(TAG, "onLayout w=" + w + " h=" + h);
            if (mDrawing != null && mActionListener != null) {
                mDrawing.setStrokeState(false);
                mActionListener.onCancelStroke();
            }
            mScreenWidth = w;
            mScreenHeight = h;
            if(mBoxView != null) {
                mBoxView.initLayout();
            }

            float padWidth = mPadRect.width();
            float padHeight = mPadRect.height();

            mPadRect.set((mScreenWidth - padWidth) / 2, mScreenHeight - padHeight,
                    (mScreenWidth - padWidth) / 2 + padWidth, mScreenHeight);

            STROKE_BOX_HEIGHT_MAX = getStrokeBoxHeightMax();
            // The handler uses the looper of the thread running onLayout, so the runnable runs on
            // the UI thread.
            Handler handler = new Handler();
            Runnable initailize = new Runnable() {
                @Override
                public void run() {
                    if (!mEnable) return;
                    if (mActionListener != null && mCanvasRect != null) {
                        // The box is converted to canvas-relative before onSizeChanged and back
                        // afterwards, so it stays on the same part of the canvas if the listener
                        // updates the screen start or pan during that call.
                        mBoxStartX = mBoxStartX + mScreenStartX - mCanvasRect.left;
                        mBoxStartY = mBoxStartY + mScreenStartY - mCanvasRect.top;
                        mActionListener.onSizeChanged();
                        mBoxStartX = mBoxStartX + mCanvasRect.left - mScreenStartX;
                        mBoxStartY = mBoxStartY + mCanvasRect.top - mScreenStartY;
                    }
                    checkBox();
                    updateBox(false, 0.0f);
                    updateLayout();
                    if (mDrawing != null) {
                        mDrawing.offset(0.0f, BUTTON_HEIGHT * mOnePT);
                        RectF r = new RectF(mAutoMovingRect);
                        r.offset(-mPadRect.left, -mPadRect.top);
                        mDrawing.updateRect(r);
                        mDrawing.createBitmap((int) mPadRect.width(),
                                (int) (mPadRect.height() - BUTTON_HEIGHT * mOnePT));
                        mDrawing.setBoxHeight(mBoxHeight);
                    }
                    updatePad();
                    if (mActionListener != null) {
                        mActionListener.onMoveCanvas(0);
                    }
                }
            };
            handler.postDelayed(initailize, 0);
        }
        return;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Redrawing the pad also redraws the overlay so the dimmed area follows the box.
        if (mBoxView != null) {
            mBoxView.invalidate();
        }
    }
    /**
     * Full-screen overlay that dims everything outside the box and draws the box border and the
     * resize handle; offset and delta are non-zero only while setBoxAnimation slides it.
     */
    public class BoxView extends View {
        private float offsetX = 0.0f;
        private float offsetY = 0.0f;
        private float deltaX = 0.0f;
        private float deltaY = 0.0f;
        private int layoutWidth = 0;
        private int layoutHeight = 0;
        public BoxView(Context context) {
            super(context);
        }

        private void offset(float offsetX, float offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
        private void setDelta(float offsetX, float offsetY) {
            this.deltaX = offsetX;
            this.deltaY = offsetY;
        }

        private void updateLayout(RectF rect) {
            if (mScreenHeight == 0 || mScreenHeight == 0) {
                return;
            }
            layoutWidth = (int) rect.width();
            layoutHeight = (int) rect.height();
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
            if(isArabic) {
                p.rightMargin = (int)(mScreenWidth - rect.right);
            } else {
                p.leftMargin = (int)rect.left;
            }

            p.topMargin = (int)rect.top;
            mBoxView.setLayoutParams(p);
        }

        private void initLayout() {
            if (mScreenWidth == 0 || mScreenHeight == 0) {
                return;
            }
            mBoxView.offset(0.0f, 0.0f);
            mBoxView.setDelta(0.0f, 0.0f);
            mBoxView.updateLayout(new RectF(0.0f, 0.0f, mScreenWidth, mScreenHeight));
        }


        /**
         * Dims the screen in four bands around the box: above, left, right and below.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (dstRect == null || mBitmap == null) {
                return;
            }
            // The shared box fields are moved back by the animation delta for this draw and
            // restored at the end, because getStrokeBoxRectF below reads them too.
            mBoxStartX -= deltaX;
            mBoxStartY -= deltaY;

            canvas.drawRect(0, 0, layoutWidth, mBoxStartY + mScreenStartY + offsetY,dimPaint);
            canvas.drawRect(0, mBoxStartY + mScreenStartY + offsetY,
                    mBoxStartX + mScreenStartX + offsetX,
                    (mBoxStartY + mScreenStartY + mBoxHeight) + offsetY, dimPaint);
            canvas.drawRect((mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate) + offsetX,mBoxStartY + mScreenStartY + offsetY,
                    layoutWidth, mBoxStartY + mScreenStartY + mBoxHeight + offsetY, dimPaint);
            canvas.drawRect(0,mBoxStartY + mScreenStartY + mBoxHeight + offsetY,
                    layoutWidth, layoutHeight, dimPaint);
            // The handle sits on the bottom-left corner in right-to-left mode and on the
            // bottom-right otherwise, pulled inward by the gap, and is only drawn when resizing is
            // allowed.
            if(isArabic) {
                dstRect.set((int)(mBoxStartX + mScreenStartX),
                        (int) (mBoxStartY + mScreenStartY + mBoxHeight - STROKE_BOX_RESIZE * mOnePT),
                        (int) (mBoxStartX + mScreenStartX + (STROKE_BOX_RESIZE * mOnePT)),
                        (int) (mBoxStartY + mScreenStartY + mBoxHeight));
                dstRect.offset(offsetX + STROKE_BOX_RESIZE_GAP, offsetY - STROKE_BOX_RESIZE_GAP);
            } else {
                dstRect.set((int) (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate - STROKE_BOX_RESIZE * mOnePT),
                        (int) (mBoxStartY + mScreenStartY + mBoxHeight -  STROKE_BOX_RESIZE * mOnePT),
                        (int) (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate), (int) (mBoxStartY + mScreenStartY + mBoxHeight));
                dstRect.offset(offsetX -STROKE_BOX_RESIZE_GAP, offsetY -STROKE_BOX_RESIZE_GAP);
            }
            if (mBoxHeightChange) {
                if(isArabic) {
                    if (mBitmap[4] != null) {
                        canvas.drawBitmap(mBitmap[4], null, dstRect, mAntiAliasPaint);
                    }
                } else {
                    if (mBitmap[2] != null) {
                        canvas.drawBitmap(mBitmap[2], null, dstRect, mAntiAliasPaint);
                    }
                }
            }

            RectF box = getStrokeBoxRectF();
            box.offset(offsetX, offsetY);
            // Inset by half the stroke width so the whole border line stays inside the box rect.
            box.inset(STROKE_BOX_WIDTH / 2.0f, STROKE_BOX_WIDTH / 2.0f);
            canvas.drawRect(box, boxPaint);
            mBoxStartX += deltaX;
            mBoxStartY += deltaY;
        }
    }

    /**
     * Always consumes hover events; over the drawing area the pen icon shows, with the pen name
     * only while drawing, and leaving the area or a hover exit removes it.
     */
    public boolean onHoverEvent(MotionEvent event) {
        if(!mEnable || !mIsToolTip || mHoverPointer == null || mDrawing == null) return true;
        final RectF r = getDrawingPadRectF();

        if(r.contains(event.getX(),event.getY()) && event.getAction() != MotionEvent.ACTION_HOVER_EXIT){
            if (mState == STATE_DRAW) {
                mHoverPointer.setPenHoverPoint(mDrawing.getPenName());
            } else {
                mHoverPointer.setPenHoverPoint(null);
            }

            mHoverPointer.setCustomHoveringSpenIcon();
        }else if(r.contains(event.getX(),event.getY())==false || event.getAction()== MotionEvent.ACTION_HOVER_EXIT){
            mHoverPointer.removeHoveringIcon();
        }
        return true;

    }

    public void setToolTipEnabled(boolean isToolTip) {
        mIsToolTip = isToolTip;
        return ;
    }

    public void setPointerDrawable(Drawable d) {
        if (mHoverPointer != null) {
            mHoverPointer.setPointerDrawable(d);
        }
    }

    /**
     * Returns false after close; consumes but ignores events while stopped, when the listener
     * handles them first, or during a pad slide.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mToolAndActionMap == null || mDrawing == null || mActionListener == null) {
            return false;
        }
        if (mEnable == false|| mActionListener.onPreTouch(event) || isPadAutoMoving) {
            return true;
        }

        // A second pointer cancels the stroke and reloads the pad; an eraser or remover gesture
        // that was mid-move is closed with an UP sent to the listener with the box origin and
        // scale.
        if(event.getPointerCount() >1) {

            mActionListener.onCancelStroke();
            refresh();
            if(!updateFrameAndPadBuffers(false)) {
                updateFrameBuffer();
            }
            if(preEvent != null && preEvent.getAction() == MotionEvent.ACTION_MOVE) {
                if(preToolType == 3 || preToolType == 4) {
                    preEvent.setAction(MotionEvent.ACTION_UP);
                    mActionListener.onViewTouchEvent(preEvent, mBoxStartX + mScreenStartX, mBoxStartY + mScreenStartY, mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT), mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT));
                    preEvent = null;
                }
            }
            return true;
        }

        // Box and pad dragging and the mode for this gesture are handled first, using view
        // coordinates.
        onTouchSelection(event);
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        RectF rect = new RectF(0, 0, mPadRect.width(), mPadRect.height() - BUTTON_HEIGHT * mOnePT);

        if (mState == STATE_DRAW) {

            // The incoming event is moved to drawing-area coordinates, so onPostTouch receives the
            // moved event.
            event.offsetLocation(-mPadRect.left,
                    -(mPadRect.top + (BUTTON_HEIGHT * mOnePT)));

            // The action comes from the first pointer's tool type, so a pen and a finger behave as
            // set in the map.
            final int toolAction = mToolAndActionMap.get(event.getToolType(0));
            if(mSpenHapticSound != null) {
                if(mSpenHapticSound.onTouchHaptic(event, toolAction)) {
                    return true;
                }
            }
            if(event.getPointerCount() >= 2) {
                mIsMultiTouch = true;
            } else {
                mIsMultiTouch = false;
            }
            // On a tool switch the pad is reloaded and a gesture of the previous tool still
            // mid-move is finished: a pen stroke cancelled, erasing or removing closed with an UP.
            if(preToolType != toolAction) {
                refresh();
                if(!updateFrameAndPadBuffers(false)) {
                    updateFrameBuffer();
                }
                if(preEvent != null && preEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if(preToolType == 2) {
                        mActionListener.onCancelStroke();
                        preEvent = null;
                    }
                    if(preToolType == 3) {
                        preEvent.setAction(MotionEvent.ACTION_UP);
                        mDrawing.onTouchEraser(preEvent);
                        preEvent = null;
                    }
                    if(preToolType == 4) {
                        preEvent.setAction(MotionEvent.ACTION_UP);
                        mDrawing.onTouchRemover(preEvent);
                        preEvent = null;
                    }
                }
            }

            if (toolAction == 2) {
                // On a stylus or mouse press with tool tips on, the custom pointer image is
                // cleared.
                if(action == MotionEvent.ACTION_DOWN && mIsToolTip == true) {
                    if(event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) {
                        mHoverPointer.setPointerDrawable(null);
                    }
                }
                mIsStrokeDrawing = true;
                mDrawing.onTouchInput(event);
                savePreEvent(event);
            } else {
                mIsStrokeDrawing = false;

                // Erase and remove run only inside the drawing area; a first MOVE there with no
                // earlier event becomes DOWN, so a pen sliding in starts a proper gesture. Action
                // 5 is forwarded to the listener but not to the drawing view.
                if (toolAction == 3 ||
                        toolAction == 4 || toolAction == 5) {
                    if (rect.contains(event.getX(), event.getY())) {
                        if(action == MotionEvent.ACTION_MOVE && preEvent == null) {
                            event.setAction(MotionEvent.ACTION_DOWN);
                        }
                        if (toolAction == 3) {
                            mDrawing.onTouchEraser(event);

                        } else if (toolAction == 4) {
                            mDrawing.onTouchRemover(event);
                        }
                        if(!mIsMultiTouch) {
                            // The listener gets the box origin and box height over drawing height
                            // as scale for both axes, so it maps pad points to the canvas itself.
                            mActionListener.onViewTouchEvent(event, mBoxStartX + mScreenStartX, mBoxStartY + mScreenStartY, mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT), mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT));
                        }
                        // A finished gesture triggers a full updatePad; during the gesture only
                        // the pad content is reloaded from the canvas.
                        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            updatePad();
                        } else {
                            if(!updateFrameAndPadBuffers(false)) {
                                updateFrameBuffer();
                            }
                        }
                        savePreEvent(event);
                    } else {
                        // Leaving the drawing area mid-gesture, or a cancel, is turned into UP so
                        // the drawing view and listener close the gesture.
                        if(preEvent != null && (preEvent.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL )) {
                            event.setAction(MotionEvent.ACTION_UP);
                            if (toolAction == 3) {
                                mDrawing.onTouchEraser(event);

                            } else if (toolAction == 4) {
                                mDrawing.onTouchRemover(event);
                            }
                            if(!mIsMultiTouch) {
                                mActionListener.onViewTouchEvent(event, mBoxStartX + mScreenStartX, mBoxStartY + mScreenStartY, mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT), mBoxHeight / (mPadRect.height() - BUTTON_HEIGHT * mOnePT));
                            }
                            preEvent = null;
                            updatePad();
                        }
                    }
                }
            }

            // Stores the action, not the tool type, so the next event can tell whether the tool
            // changed.
            preToolType = toolAction;
        }
        if(mActionListener != null) {
            mActionListener.onPostTouch(event);
        }
        return true;
    }

    /**
     * On DOWN it picks the mode from where the touch lands; on MOVE it drags the box, resizes it,
     * drags the pad or resizes the strip; on UP, CANCEL or a second pointer it settles the box.
     * Always returns true.
     */
    private boolean onTouchSelection(MotionEvent event) {
        if (mDrawing == null) return false;
        RectF rect = new RectF();
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX();
        float y = event.getY();
        float moveX;
        float moveY;


        // Distance from the previous point to this one; positions are changed by subtracting it.
        moveX = mPrePoint.x - x;
        moveY = mPrePoint.y - y;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPrePoint.x = x;
                mPrePoint.y = y;

                if (mPadRect.contains(x, y)) {
                    rect.set(mPadRect.left, mPadRect.top, mPadRect.right, mPadRect.top +(BUTTON_HEIGHT * mOnePT));

                    // In the button bar only a band 70 px either side of the pad centre drags the
                    // pad; the rest of the bar is left to the buttons.
                    if (rect.contains(x, y)) {
                        rect.set(mPadRect.left + (mPadRect.width() / 2) - 70, mPadRect.top,
                                mPadRect.left + (mPadRect.width() / 2) + 70, mPadRect.bottom);

                        if (rect.contains(x, y)) {
                            mState = STATE_PAD_MOVE;
                        }  else {
                            mState = STATE_NONE;
                        }

                    } else {
                        // Touches on the drawing area draw, except on the strip handle, which
                        // resizes the strip instead.
                        mState = STATE_DRAW;
                        if(isArabic) {
                            rect.set(mAutoMovingRect.right - (int)(PAD_HANDLE_WIDTH / 2.0f * mOnePT), mAutoMovingRect.bottom - ((int)(PAD_HANDLE_HEIGHT * mOnePT)),
                                    mAutoMovingRect.right + (int)(PAD_HANDLE_WIDTH / 2.0f * mOnePT) , mAutoMovingRect.bottom);
                        } else {
                            rect.set(mAutoMovingRect.left - (int)(PAD_HANDLE_WIDTH / 2.0f * mOnePT), mAutoMovingRect.bottom - ((int)(PAD_HANDLE_HEIGHT * mOnePT)),
                                    mAutoMovingRect.left + (int)(PAD_HANDLE_WIDTH / 2.0f * mOnePT) , mAutoMovingRect.bottom);
                        }
                        if (rect.contains(x, y)) {
                            mState = STATE_PAD_MOVING_RECT;
                        }
                    }
                } else if (getStrokeBoxRectF().contains((int)x, (int)y)) {
                    mState = STATE_BOX_MOVE;
                    if(isArabic) {
                        rect.set((int)(mBoxStartX + mScreenStartX), (int)(mBoxStartY + mScreenStartY + mBoxHeight - (STROKE_BOX_RESIZE * mOnePT)),
                                (int)(mBoxStartX + mScreenStartX + (STROKE_BOX_RESIZE * mOnePT)),  (int)(mBoxStartY + mScreenStartY + mBoxHeight));
                        rect.offset(STROKE_BOX_RESIZE_GAP, -STROKE_BOX_RESIZE_GAP);
                    } else {
                        rect.set((int) (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate - (STROKE_BOX_RESIZE * mOnePT)),
                                (int) (mBoxStartY + mScreenStartY + mBoxHeight - (STROKE_BOX_RESIZE * mOnePT)),
                                (int) (mBoxStartX + mScreenStartX + mBoxRate * mBoxHeight + (STROKE_BOX_RESIZE * mOnePT)),
                                (int) (mBoxStartY + mScreenStartY + mBoxHeight + (STROKE_BOX_RESIZE * mOnePT)));
                        rect.offset(-STROKE_BOX_RESIZE_GAP, -STROKE_BOX_RESIZE_GAP);
                    }

                    if (rect.contains(x, y)) {
                        mState = STATE_BOX_RESIZE;
                    }
                } else {
                    mState = STATE_NONE;
                }
                // Grabbing the box reloads the pad from the box right away with the scissors flag.
                if (mState == STATE_BOX_MOVE || mState == STATE_BOX_RESIZE) {
                    updateFrameAndPadBuffers(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_BOX_MOVE) {
                    mBoxStartX -= moveX;
                    mBoxStartY -= moveY;
                    checkBox();
                } else if (mState == STATE_BOX_RESIZE) {
                    // The new height follows the finger's y; in right-to-left mode it is clamped
                    // here and the right edge is kept fixed by moving the start, while
                    // left-to-right relies on checkBox and keeps the left edge.
                    if (mBoxHeightChange) {
                        float boxEnd = (float) Math.ceil(mBoxStartX + mBoxHeight * mBoxRate);
                        mBoxHeight = event.getY() -mBoxStartY - mScreenStartY;
                        mBoxHeight = (float) Math.floor(mBoxHeight);
                        if(isArabic) {
                            if (mBoxHeight < STROKE_BOX_HEIGHT_LIMIT) {
                                mBoxHeight = STROKE_BOX_HEIGHT_LIMIT;
                            }
                            if (mBoxHeight * mBoxRate > mPadRect.width()) {
                                mBoxHeight = mPadRect.width() / mBoxRate;
                            }
                            mBoxStartX = boxEnd - mBoxHeight * mBoxRate;
                        }

                        checkBox();
                    }
                } else if (mState == STATE_PAD_MOVE) {
                    // After dragging and clamping, a pad below the canvas end moves the canvas
                    // down and keeps the box at the same distance above the canvas bottom, then
                    // snaps the pad to the canvas bottom.
                    mPadRect.offset(-moveX, -moveY);
                    updateLayout();
                    if (mPadRect.top > mCanvasRect.bottom) {
                        float prevY = mCanvasRect.bottom - mBoxStartY - mScreenStartY;
                        mActionListener.onMoveCanvas(mPadRect.top - mCanvasRect.bottom);
                        mBoxStartY = mCanvasRect.bottom - prevY - mScreenStartY;
                        mPadRect.offset(0, mCanvasRect.bottom - mPadRect.top);
                    }
                } else if (mState == STATE_PAD_MOVING_RECT) {
                    // The strip width stays between a fifth and half of the pad width; in
                    // left-to-right mode that is a strip start between half and four fifths of the
                    // pad.
                    if(isArabic) {
                        mAutoMoveArea -= moveX;
                        if (mAutoMoveArea > mPadRect.width() / 2) {
                            mAutoMoveArea = mPadRect.width() / 2;
                        }
                        if (mAutoMoveArea < mPadRect.width() / 5) {
                            mAutoMoveArea = mPadRect.width() / 5;
                        }
                        mAutoMovingRect.right = mPadRect.left + mAutoMoveArea;
                    } else {
                        mAutoMoveArea -= moveX;
                        if (mAutoMoveArea < mPadRect.width() /2) {
                            mAutoMoveArea = mPadRect.width() / 2;
                        }
                        if (mAutoMoveArea > mPadRect.width() * 4 /5) {
                            mAutoMoveArea = mPadRect.width() * 4 /5;
                        }
                        mAutoMovingRect.left = mPadRect.left + mAutoMoveArea;
                    }
                    rect.set(mAutoMovingRect);

                    rect.offset(-mPadRect.left, -mPadRect.top);
                    if(btMoveHandler != null){
                        btMoveHandler.setLayoutParams(makeMovingHandlerLP());
                        this.invalidate();
                    }
                    mDrawing.updateRect(rect);
                }

                mPrePoint.x = x;
                mPrePoint.y = y;

                if (mState == STATE_BOX_RESIZE || mState == STATE_PAD_MOVE || mState == STATE_PAD_MOVING_RECT ||
                        mState == STATE_BOX_MOVE) {
                    if (mState == STATE_BOX_RESIZE || mState == STATE_BOX_MOVE) {
                        refresh();
                        updateFrameBuffer();
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Dropping the box saves the position for ENTER (isDone), while resize and pad
                // drags only clamp; then the pad is reloaded and the mode reset.
                if (mState == STATE_BOX_MOVE || mState == STATE_PAD_MOVE || mState == STATE_BOX_RESIZE) {

                    if (mState == STATE_BOX_RESIZE)
                        mDrawing.setBoxHeight(mBoxHeight);

                    mBoxStartX = (float)Math.floor(mBoxStartX);
                    mBoxStartY = (float)Math.floor(mBoxStartY);
                    updateBox(mState == STATE_BOX_MOVE, 0.0f);
                    updatePad();
                    mState = STATE_NONE;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Builds the pad view: a container with a press ripple on API 20 and later, an inner area
     * sized to the drawing area inside the border and below the bar holding the drawing view, and
     * the inflated button bar. The bar must hold the six buttons in order at children 0 to 5 and
     * the handle image at 6.
     */
    private RelativeLayout makeLayout() {

        RelativeLayout relative = new RelativeLayout((mContext));
        RelativeLayout relativeLayout = (RelativeLayout)mLayoutUtil.getLayout("engine_zoompad_layout_v41");

        if (Build.VERSION.SDK_INT > 19) {
            int color = Color.argb(0x1E, 0x00, 0x00, 0x00);
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed}
            };
            int[] colors = new int[]{
                    color
            };
            ColorStateList myList = new ColorStateList(states, colors);
            RippleDrawable effect = new RippleDrawable(myList, null, null);
            relative.setBackground(effect);
        }

        RelativeLayout.LayoutParams relativeRl = new RelativeLayout.LayoutParams((int) (mPadRect.width() - STROKE_PAD_BORDER_WIDTH * 2),
                (int) (mPadRect.height() - BUTTON_HEIGHT * mOnePT - STROKE_PAD_BORDER_WIDTH));
        RelativeLayout relativeLayout1 = new RelativeLayout(mContext);
        if(isArabic) {
            relativeRl.rightMargin = (int) Math.ceil(STROKE_PAD_BORDER_WIDTH);
        } else {
            relativeRl.leftMargin = (int) Math.ceil(STROKE_PAD_BORDER_WIDTH);
        }
        relativeRl.topMargin = (int)Math.floor(BUTTON_HEIGHT * mOnePT);
        relativeLayout1.setLayoutParams(relativeRl);
        relative.addView(relativeLayout1);

        if (mDrawing != null) {
            relativeLayout1.addView(mDrawing);
            relative.addView(mDrawing.mPadMovingView);
        }
        if (relativeLayout != null) {
            relative.addView(relativeLayout);

            ImageButton[] button = new ImageButton[6];
            String fileName[] = new String[]{"move_left", "move_right", "enter", "move_up", "move_down", "close"};
            String imgSymbol[] = new String[]{"left", "right", "enter", "up", "down", "close"};
            // The close button is always enabled; disabled buttons are dimmed to alpha 0x4D and
            // get no listener.
            boolean[] enableButtn = new boolean[]{mLeftButton, mRightButton, mEnterButton,
                    mUpButton, mDownButton, true};
            for (int i = 0; i < 6; i++) {

                button[i] = (ImageButton) relativeLayout.getChildAt(i);
                button[i].setContentDescription(mTextUtil.setString("pen_string_"+fileName[i]));
                if (Build.VERSION.SDK_INT > 19) {
                    int color = Color.argb(0x1E, 0x00, 0x00, 0x00);
                    int[][] states = new int[][]{
                            new int[]{android.R.attr.state_pressed}
                    };
                    int[] colors = new int[]{
                            color
                    };
                    ColorStateList myList = new ColorStateList(states, colors);
                    RippleDrawable effect = new RippleDrawable(myList, null, null);
                    button[i].setBackground(effect);
                }

                button[i].setImageDrawable(mImageUtil.setDrawableImg("zoompad_menu_" + imgSymbol[i] + "_sdk4", BUTTON_WIDTH, BUTTON_HEIGHT));
                if (enableButtn[i]) {
                    if (i < 5) {
                        // A final copy of the loop index is needed for the click listener to
                        // capture.
                        final int buttonIndex = i;
                        button[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setButtonState(buttonState[buttonIndex], false);
                            }
                        });
                    } else {
                        button[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Close stops the pad only when no gesture is mid-move.
                                if(preEvent == null || preEvent.getAction() != MotionEvent.ACTION_MOVE) {
                                    stop();
                                }
                            }
                        });

                    }
                } else {
                    button[i].setImageAlpha(0x4D);
                }
            }
            ImageView handler = (ImageView)relativeLayout.getChildAt(6);
            handler.setImageDrawable(mImageUtil.setDrawableImg("zoompad_handler_sdk4", PAD_HANDLER_WIDTH, BUTTON_HEIGHT));
        }
        return relative;
    }

    /**
     * Looks up the image in the app's resources first so an app can supply its own with the same
     * name, then in the pen SDK package; returns null if neither has it or the SDK resources are
     * missing. Non-bitmap drawables are drawn into a new bitmap at their intrinsic size.
     */
    Bitmap setDrawableBitmap(String filename, int width, int height) {
        if (mContext == null || mSdkResources == null) return null;

        int id = mContext.getResources().getIdentifier(filename, "drawable", mContext.getPackageName());
        if (id == 0) {
            id = mSdkResources.getIdentifier(filename, "drawable", Spen.getSpenPackageName());
            if (id == 0) return null;
            Drawable res = mImageUtil.resizeImage(mSdkResources, id, width, height, false);
            Bitmap bitmap = null;
            if (res != null) {
                if (res instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) res).getBitmap();
                } else {
                    bitmap = Bitmap.createBitmap(res.getIntrinsicWidth(),
                            res.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    res.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    res.draw(canvas);
                }
            }
            return bitmap;
        } else {
            Drawable res = mImageUtil.resizeImage(mContext.getResources(), id, width, height, false);
            Bitmap bitmap = null;
            if (res != null) {
                if (res instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) res).getBitmap();
                } else {
                    bitmap = Bitmap.createBitmap(res.getIntrinsicWidth(),
                            res.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    res.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    res.draw(canvas);
                }
            }
            return bitmap;
        }
    }
    public void refresh() {
        if(mDrawing != null) {
            mDrawing.refresh();
        }
    }

    /**
     * Keeps an owned copy because the system may recycle the dispatched event after the call, and
     * recycles the previous copy so only one is held.
     */
    private void savePreEvent(MotionEvent event) {
        if (preEvent != null) {
            preEvent.recycle();
        }
        preEvent = MotionEvent.obtain(event);
    }
}
