/*
 * Builds the base of a brush-pen settings popup: a close button, a preview supplied by a subclass,
 * and two seekbars that set pen size and opacity. The constructor reads the display size, derives
 * a canvas width, and then calls the abstract initialize(). A subclass is expected to build its
 * views with initView() and wire them with setListener() from there. setPenInfo() can only run
 * after initView(), because it uses the seekbars that initView() creates. Seekbar progress becomes
 * a pen size scaled by mCanvasSize / SCREEN_UNIT, or an alpha byte in mPenInfo.color. Each change
 * goes to the pen plugin, to the canvas through mUIDataManager, and to the ActionListener; close()
 * releases it all.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilImageLoader;
import com.samsung.android.spen.R;

abstract class SpenBrushPenBaseLayout extends FrameLayout {

    private static final String TAG = "SpenBrushPenBaseLayout";
    /**
     * Picks between Display.getRealSize and Display.getMode().getPhysicalHeight in construct();
     * the getMode path needs API 23 or newer.
     */
    private final int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * Widths of 1520 and 1532, and a width of 0, are all replaced by this value whenever a canvas
     * width is derived.
     */
    static final int SCREEN_WIDTH_WQHD = 1440;
    static final int SCREEN_WIDTH_WQHD_TB = 1520;
    static final int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;
    protected Context mContext;

    View mParent;
    TextView mTitleTextView;
    private TextView mDoneTextView;
    private DisplayMetrics mLocalDisplayMetrics;
    int mPenNameIndex = 0;
    /**
     * Canvas width used to scale pen sizes. construct() sets it from the shorter display side, and
     * setPenInfo() later overwrites it with the caller's canvas width.
     */
    int mCanvasSize = SCREEN_WIDTH_WQHD;
    /**
     * Shorter side of the context's own display metrics, normalised the same way as mCanvasSize;
     * in this class it is only logged.
     */
    int mCanvasSizeOriginal;
    /**
     * Alpha byte from 1 to 255, written by the opacity listener before onAlphChanged() runs so
     * subclasses can read it.
     */
    int mPenAlpha = 255;
    int mPortraitWidth = 0;
    int mLandscapeWidth = 0;
    int mLandscapeHeight = 0;
    ViewGroup mTotalLayout, mTotalLayoutContainer;
    SPenSeekBarView mPenSizeSeekbarView;
    private View mPenSeekbarLayout;
    SPenSeekBarView mPenAlphaSeekbarView;
    private SpenUtilImageLoader mImageLoader;
    SpenSettingPenInfo mPenInfo;
    SPenUtilImage mUtilImage;
    SPenUtilText mUtilText;
    SpenSettingBrushBase mUIDataManager;
    SpenShowButtonBgObserver mSpenSettingObserver;

    private ActionListener mActionListener = null;

    /**
     * Close reasons passed to ActionListener.onSettingClose: the close button, a canvas touch, or
     * another cause such as back press.
     */
    static final int SETTING_POPUP_CLOSE_BUTTON = 0;
    static final int SETTING_POPUP_TOUCH_CANVAS = 1;
    static final int SETTING_POPUP_CLOSE_OTHER = 2;

    /**
     * Seekbar identifiers passed as the first argument of ActionListener.onSeekbarChanged.
     */
    private static final int SETTING_POPUP_SEEKBAR_SIZE = 0;
    private static final int SETTING_POPUP_SEEKBAR_OPACITY = 1;
    protected int mOrientation = 1;
    /**
     * Top seekbar progress. It clamps the size mapping to the maximum and is the divisor of the
     * alpha mapping, so progress 99 gives alpha 255.
     */
    private final static int PEN_ALPHA_MAX = 99;
    /**
     * Pen size limits given to setPenInfo(), in units per SCREEN_UNIT of canvas width; both stay 0
     * until setPenInfo() runs.
     */
    private float mMaxPensize = 0;
    private float mMinPensize = 0;
    /**
     * Static values, so every construct() call overwrites them for all instances; they come from
     * resources on each construction.
     */
    static int TOTAL_WIDTH;
    static int RIPPLE_EFFECT_OPACITY;
    private static final String showDialogActionPath = "dialog_action_button";
    /**
     * Pen sizes are stored per 360 units of canvas width. For example, a size of 10 on a
     * 1440-pixel canvas becomes 10 * 1440 / 360 = 40 pixels.
     */
    static final float SCREEN_UNIT = 360;

    /**
     * Receives close events, final seekbar values, and the pen info whenever a delayed canvas
     * update is applied.
     */
    interface ActionListener {
        void onSettingClose(int type);

        void onSeekbarChanged(int seekBarType, int seekBarProgress);

        void onChanged(SpenSettingPenInfo pen);
    }

    /**
     * mUIDataManager is created before construct(), because construct() ends by calling
     * initialize() and a subclass may already need it there.
     */
    SpenBrushPenBaseLayout(Context context, SpenSettingViewPenInterface canvasView) {
        super(context);
        mUIDataManager = new SpenSettingBrushBase(context);
        mUIDataManager.setCanvasView(canvasView);
        construct(context);
    }

    SpenBrushPenBaseLayout(Context context, SpenSettingViewPenInterface canvasView, SpenPenPluginManager penPluginManager) {
        super(context);
        mUIDataManager = new SpenSettingBrushBase(context, penPluginManager);
        mUIDataManager.setCanvasView(canvasView);
        construct(context);
    }

    /**
     * Fields are filled in a fixed order (helpers, display sizes, canvas sizes, static resource
     * values), and initialize() runs last so subclasses see all of them set.
     */
    private void construct(Context context) {
        mContext = context;
        mUtilImage = new SPenUtilImage(context, "", 1.0f);
        mUtilText = new SPenUtilText(context);
        mImageLoader = new SpenUtilImageLoader(mUtilImage);
        mSpenSettingObserver = new SpenShowButtonBgObserver(context, mUtilImage);
        mPenInfo = new SpenSettingPenInfo();

        mLocalDisplayMetrics = context.getResources().getDisplayMetrics();
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        // rotation % 2 == 0 is true for ROTATION_0 and ROTATION_180. When the current metrics are
        // wider than tall at those rotations, the landscape width comes from the physical display
        // height, not from the metrics.
        if (mLocalDisplayMetrics.widthPixels > mLocalDisplayMetrics.heightPixels) {
            if (display.getRotation() % 2 == 0) {
                mPortraitWidth = mLocalDisplayMetrics.widthPixels;
                if (SDK_VERSION < 23) {
                    display.getRealSize(size);
                    mLandscapeWidth = size.y;
                } else {
                    mLandscapeWidth = display.getMode().getPhysicalHeight();
                }
            } else {
                mLandscapeWidth = mLocalDisplayMetrics.widthPixels;
                mPortraitWidth = mLocalDisplayMetrics.heightPixels;
            }
        } else {
            // When metrics are taller than wide at rotation 0 or 180, width and height map
            // straight to portrait and landscape; at 90 or 270 the physical height is read
            // instead.
            if (display.getRotation() % 2 == 0) {
                mPortraitWidth = mLocalDisplayMetrics.widthPixels;
                mLandscapeWidth = mLocalDisplayMetrics.heightPixels;
            } else {
                mPortraitWidth = mLocalDisplayMetrics.heightPixels;
                if (SDK_VERSION < 23) {
                    display.getRealSize(size);
                    mLandscapeWidth = size.y;
                } else {
                    mLandscapeWidth = display.getMode().getPhysicalHeight();
                }
            }
        }
        // The landscape height is taken to equal the portrait width, which is the short side of
        // the screen.
        mLandscapeHeight = mPortraitWidth;

        // The canvas width is the shorter side of the application-wide metrics; for a 1080 x 2220
        // display it is 1080. Then 0, 1520 and 1532 are turned into 1440.
        if (displayMetrics != null) {
            if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
                mCanvasSize = displayMetrics.widthPixels;
            } else {
                mCanvasSize = displayMetrics.heightPixels;
            }

            if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
        } else {
            if (mCanvasSize == SCREEN_WIDTH_WQHD_TB || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
        }
        Log.d(TAG, "DrawingBrushPenSettingPopup canvas width=" + mCanvasSize);

        // Same shorter-side rule, but it uses the metrics of the given context rather than the
        // application context.
        if (mLocalDisplayMetrics.widthPixels < mLocalDisplayMetrics.heightPixels) {
            mCanvasSizeOriginal = mLocalDisplayMetrics.widthPixels;
        } else {
            mCanvasSizeOriginal = mLocalDisplayMetrics.heightPixels;
        }

        if (mCanvasSizeOriginal == 0 || mCanvasSizeOriginal == SCREEN_WIDTH_WQHD_TB || mCanvasSizeOriginal == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
            mCanvasSizeOriginal = SCREEN_WIDTH_WQHD;
        }

        Log.d(TAG, "DrawingBrushPenSettingPopup original canvas width=" + mCanvasSizeOriginal);

        final Resources resources = getContext().getResources();
        RIPPLE_EFFECT_OPACITY = resources.getInteger(R.integer.common_ripple_effect_opacity);
        TOTAL_WIDTH = resources.getDimensionPixelSize(R.dimen.common_total_layout_width);

        // Subclass set-up runs only after every field above is ready.
        initialize();
    }

    protected abstract void initialize();

    void setOnChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    void setOrientationMode(int mode) {
        Log.d(TAG, "setOrientationMode=" + mode);
        mOrientation = mode;
    }

    /**
     * Expects mTotalLayout to exist (initView() has run) and its parent to hand out
     * FrameLayout.LayoutParams; otherwise the cast or the access fails.
     */
    void setTotalHeight(int height) {
        Log.d(TAG, "set Popup Height = " + height);
        FrameLayout.LayoutParams linearLayoutParams = (FrameLayout.LayoutParams) mTotalLayout.getLayoutParams();
        linearLayoutParams.height = height;

        mTotalLayout.setLayoutParams(linearLayoutParams);
    }

    /**
     * Copies the given pen's fields into the popup's own mPenInfo, so later seekbar edits do not
     * change the caller's object. The opacity seekbar is shown only when the plugin at the index
     * returns true for getPenAttribute(1) and the name does not contain "Pencil". Otherwise it is
     * hidden and only the size seekbar stays visible.
     */
    void setPenInfo(SpenSettingPenInfo penInfo, int index, float maxPenSize, float minPenSize, int canvasWidth) {
        Log.d(TAG, "setPenInfo");
        Log.d(TAG, "setPenInfo name=" + penInfo.name);
        Log.d(TAG, "setPenInfo color=" + penInfo.color);
        Log.d(TAG, "setPenInfo size=" + penInfo.size);
        Log.d(TAG, "setPenInfo isEraserEnabled=" + penInfo.isEraserEnabled);

        mCanvasSize = canvasWidth;
        Log.d(TAG, "setPenInfo canvas width=" + mCanvasSize);
        mMaxPensize = maxPenSize;
        mMinPensize = minPenSize;
        mPenInfo.name = penInfo.name;
        mPenInfo.size = penInfo.size;
        mPenInfo.color = penInfo.color;
        mPenInfo.isEraserEnabled = penInfo.isEraserEnabled;
        mPenNameIndex = index;

        mPenSizeSeekbarView.setPenInfo(penInfo, maxPenSize, minPenSize, canvasWidth);
        SpenPenInterface pen = mUIDataManager.getPenPluginObject(mPenNameIndex);
        mPenSizeSeekbarView.setVisibility(VISIBLE);
        if (pen != null && pen.getPenAttribute(1) && !mPenInfo.name.contains("Pencil")) {
            mPenAlphaSeekbarView.setPenInfo(penInfo, maxPenSize, minPenSize, canvasWidth);
            mPenAlphaSeekbarView.setVisibility(VISIBLE);
        } else {
            mPenAlphaSeekbarView.setVisibility(GONE);
        }
    }

    /**
     * The null checks allow this to run before the views exist, but in that case those views get
     * no listeners and will need a later call.
     */
    protected void setListener() {
        if (mDoneTextView != null) {
            mDoneTextView.setOnClickListener(mDoneButtonClickListener);
        }

        if (mPenSizeSeekbarView != null) {
            mPenSizeSeekbarView.setSPenSeekBarChangeListener(mPenSizeChangeListner);
        }

        if (mPenAlphaSeekbarView != null) {
            mPenAlphaSeekbarView.setSPenSeekBarChangeListener(mPenAlphaChangeListner);
        }
    }

    /**
     * Inflates the base layout and fills it in order: the subclass preview, touch and hover
     * consumption on the body, title and close texts with a font, the seekbar block, and last the
     * shrinking of both texts to fit TOTAL_WIDTH.
     */
    protected void initView() {
        Log.i(TAG, "initView");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTotalLayoutContainer = (ViewGroup) inflater.inflate(R.layout.drawing_brush_setting_popup_base_layout, null);
        final FrameLayout previewContainer = (FrameLayout) mTotalLayoutContainer.findViewById(R.id.drawing_brush_setting_popup_preview);
        previewContainer.addView(getPreview());
        mTotalLayout = (ViewGroup) mTotalLayoutContainer.findViewById(R.id.drawing_brush_setting_popup_view);
        mTotalLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The layout params are set both by addView and again below, so the margin-start change
        // applies to params already attached to the container.
        addView(mTotalLayoutContainer, layoutParams);

        mTotalLayoutContainer.setLayoutParams(layoutParams);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mTotalLayoutContainer.getLayoutParams();
        marginParams.setMarginStart(0);
        mTotalLayoutContainer.setLayoutParams(marginParams);

        final View totalLayout = mTotalLayoutContainer.findViewById(R.id.drawing_brush_setting_popup_view_body);
        totalLayout.setOnTouchListener(mOnConsumedTouchListener);
        totalLayout.setOnHoverListener(mOnConsumedHoverListener);

        mTitleTextView = (TextView) mTotalLayoutContainer.findViewById(R.id.drawing_brush_setting_popup_view_title_text);
        mTitleTextView.setText(getTitleId());

        mDoneTextView = (TextView) mTotalLayoutContainer.findViewById(R.id.drawing_brush_setting_popup_view_title_done);
        // Gives the close button initial focus, so keyboard and accessibility navigation start on
        // it.
        mDoneTextView.requestFocus();

        // Font
        try {
            // Only the last path segment of the font path is compared; "/a/b/default" gives
            // "default", and a path with no slash is used whole. Monotype, default or empty names
            // get RobotoCondensed-Bold, and any other font gets Typeface.DEFAULT. Any exception,
            // such as a null path, is caught and leaves the typefaces unchanged.
            String fontName = mUtilText.getFontPathFlipFont(mContext, 1);
            String[] arr = fontName.split("/");
            final int len = arr.length - 1;
            if (len > 0) {
                fontName = arr[len];
            }

            if ("monotype".equalsIgnoreCase(fontName) || "default".equalsIgnoreCase(fontName) || "".equals(fontName)) {
                mTitleTextView.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
                mDoneTextView.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
            } else {
                mTitleTextView.setTypeface(Typeface.DEFAULT);
                mDoneTextView.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mDoneTextView.setFocusable(true);

        // The label is shown in upper case, while the content description repeats the unchanged
        // string twice, joined by a comma.
        mDoneTextView.setText(mContext.getResources().getString(R.string.pen_string_close).toUpperCase());
        mDoneTextView.setContentDescription(mContext.getResources().getString(R.string.pen_string_close) + "," + mContext.getResources().getString(R.string.pen_string_close));

        // mDoneTextView Background Drawables
        mSpenSettingObserver.addButtonBackground(mDoneTextView, showDialogActionPath, Color.BLACK, Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0));

        // Both seekbars are created here, so mPenSizeSeekbarView and mPenAlphaSeekbarView are null
        // until initView() has run.
        mPenSeekbarLayout = penSeekbarLayout();

        RelativeLayout tempSeekbarLayout = (RelativeLayout) mTotalLayoutContainer.findViewById(R.id.drawing_brush_setting_popup_seekbar);

        // Add to the total Layout
        tempSeekbarLayout.addView(mPenSeekbarLayout);

        Log.i(TAG, "initView set Pen list view");

        Log.i(TAG, "initView density = " + mLocalDisplayMetrics.density);
        Log.i(TAG, "initView densityDpi = " + mLocalDisplayMetrics.densityDpi);
        Log.i(TAG, "initView widthPixels = " + mLocalDisplayMetrics.widthPixels);
        Log.i(TAG, "initView heightPixels = " + mLocalDisplayMetrics.heightPixels);

        // Runs after the texts and typefaces are set, because it measures the final rendered
        // widths.
        findMinValue(mTitleTextView, mDoneTextView, TOTAL_WIDTH);
    }

    /**
     * Vertical stack with the size seekbar above the opacity seekbar. Both start GONE and become
     * visible only through setPenInfo(). needSeekBarStroke() is read once here, so overriding it
     * affects only seekbars built afterwards.
     */
    private View penSeekbarLayout() {

        Resources resources = getContext().getResources();
        LinearLayout seekbarLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams seekBarTempLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        seekBarTempLayoutParams.bottomMargin = resources
                .getDimensionPixelSize(R.dimen.drawing_seekbar_bottom_margin);
        seekbarLayout.setLayoutParams(seekBarTempLayoutParams);
        seekbarLayout.setOrientation(LinearLayout.VERTICAL);

        boolean useColor = needSeekBarStroke();

        mPenSizeSeekbarView = new SPenSeekBarView(mContext, 1.0f, mImageLoader, -1, useColor);
        mPenAlphaSeekbarView = new SPenSeekBarView(mContext, 1.0f, mImageLoader, 0, useColor);

        mPenSizeSeekbarView.setVisibility(GONE);
        mPenAlphaSeekbarView.setVisibility(GONE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        seekbarLayout.addView(mPenSizeSeekbarView, params);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.topMargin = resources
                .getDimensionPixelSize(R.dimen.drawing_brush_setting_popup_opacity_top_margin);
        seekbarLayout.addView(mPenAlphaSeekbarView, params2);

        return seekbarLayout;
    }

    /**
     * Example: mMaxPensize 10 with mCanvasSize 1080 gives 10 * 1080 / 360 = 30.
     */
    protected float getMaxPenSize() {
        return mMaxPensize * (float) mCanvasSize / SCREEN_UNIT;
    }

    /**
     * A null mContext marks an earlier close(), so a second call returns at once. Seekbar
     * listeners are removed before the seekbars close, and mUtilImage is closed last because every
     * unbindDrawables call before it depends on it. After this, most fields are null, so no other
     * method of this popup may be called.
     */
    protected void close() {
        Log.d(TAG, "close");
        if (mContext == null) {
            return;
        }

        if (mSpenSettingObserver != null) {
            mSpenSettingObserver.close();
            mSpenSettingObserver = null;
        }

        if (mDoneTextView != null) {
            mDoneTextView.setOnClickListener(null);
        }
        mDoneButtonClickListener = null;

        if (mPenSizeSeekbarView != null) {
            mPenSizeSeekbarView.setSPenSeekBarChangeListener(null);
            mPenSizeSeekbarView.close();
            mUtilImage.unbindDrawables(mPenSizeSeekbarView);
            mPenSizeSeekbarView = null;
        }

        if (mPenAlphaSeekbarView != null) {
            mPenAlphaSeekbarView.setSPenSeekBarChangeListener(null);
            mPenAlphaSeekbarView.close();
            mUtilImage.unbindDrawables(mPenAlphaSeekbarView);
            mPenAlphaSeekbarView = null;
        }

        mActionListener = null;
        mTotalLayoutContainer = null;
        mPenInfo = null;

        mUtilImage.unbindDrawables(mDoneTextView);
        mDoneTextView = null;
        mUtilImage.unbindDrawables(mTotalLayout);
        mTotalLayout = null;
        mUtilImage.unbindDrawables(mPenSeekbarLayout);
        mPenSeekbarLayout = null;
        mLocalDisplayMetrics = null;
        mUtilText = null;
        mPenInfo = null;

        mImageLoader.close();
        mImageLoader = null;

        mUtilImage.close();
        mUtilImage = null;

        mContext = null;
    }

    /**
     * The listener is told CLOSE_OTHER only while the popup is visible, but close() runs in either
     * case.
     */
    void onBackPressed() {
        if (mActionListener != null && getVisibility() == VISIBLE) {
            mActionListener.onSettingClose(SETTING_POPUP_CLOSE_OTHER);
        }
        close();
    }

    abstract int getTitleId();

    abstract View getPreview();

    abstract void onPenSizeChanged();

    abstract void onAlphChanged();

    /**
     * Subclasses return true to have both seekbars built with their colour option; it is read only
     * in penSeekbarLayout().
     */
    protected boolean needSeekBarStroke() {
        return false;
    }

    /**
     * Returns true without adding any text, so child views add nothing to accessibility events
     * dispatched through this popup.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }

    /**
     * Only hides the popup; it does not call close(), so the popup can be shown again with its
     * state intact.
     */
    private OnClickListener mDoneButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActionListener != null && getVisibility() == VISIBLE) {
                mActionListener.onSettingClose(SETTING_POPUP_CLOSE_BUTTON);
            }

            setVisibility(GONE);
        }
    };

    /**
     * Final values are reported as progress + 1, so progress 0 to 99 reaches the listener as 1 to
     * 100.
     */
    private SPenSeekBarView.SPenSeekBarChangeListner mPenSizeChangeListner = new SPenSeekBarView.SPenSeekBarChangeListner() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, int progress) {
            if (mActionListener != null) {
                mActionListener.onSeekbarChanged(SETTING_POPUP_SEEKBAR_SIZE, seekBar.getProgress() + 1);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar, int progress) {
        }

        @Override
        public void onSizeButtonPressed(SeekBar seekBar) {
            if (mActionListener != null) {
                mActionListener.onSeekbarChanged(SETTING_POPUP_SEEKBAR_SIZE, seekBar.getProgress() + 1);
            }
        }

        // Maps progress onto the scaled range. With limits 1 and 10 on a 1440 canvas, the range is
        // 4 to 40, and progress 50 gives 4 + 36 * 50 / 100 = 22. Progress 0 or less gives 4, and
        // 99 or more gives 40. It only updates mPenInfo.size and the subclass; the plugin and
        // canvas are updated in onUpdate.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser, int drawablePosition) {
            SpenPenInterface penPluginObject = mUIDataManager.getPenPluginObject(mPenNameIndex);
            if (penPluginObject == null) {
                return;
            }

            final float minPenSize = mMinPensize * mCanvasSize / SCREEN_UNIT;
            final float maxPenSize = mMaxPensize * mCanvasSize / SCREEN_UNIT;
            if (progress <= 0) {
                mPenInfo.size = minPenSize;
            } else if (progress >= PEN_ALPHA_MAX) {
                mPenInfo.size = maxPenSize;
            } else {
                mPenInfo.size = minPenSize + (maxPenSize -  minPenSize) * progress / 100.0f;
            }

            onPenSizeChanged();
        }

        @Override
        public void onUpdate(boolean isNeedLazy, int progress) {
            if (isNeedLazy) {
                updateCanvasSettingView(progress);
            }
        }
    };

    private SPenSeekBarView.SPenSeekBarChangeListner mPenAlphaChangeListner = new SPenSeekBarView.SPenSeekBarChangeListner() {
        // Last applied progress, so repeated callbacks with the same value do not redo the alpha
        // update; -1 makes sure the first callback always applies.
        private int oldProgress = -1;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, int progress) {
            if (mActionListener != null) {
                mActionListener.onSeekbarChanged(SETTING_POPUP_SEEKBAR_OPACITY, seekBar.getProgress() + 1);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar, int progress) {
        }

        @Override
        public void onSizeButtonPressed(SeekBar seekBar) {
            if (mActionListener != null) {
                mActionListener.onSeekbarChanged(SETTING_POPUP_SEEKBAR_OPACITY, seekBar.getProgress() + 1);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser,
                int drawablePosition) {
            // Unlike the size listener, the plugin is looked up by pen name here, not by
            // mPenNameIndex.
            SpenPenInterface penPluginObject = mUIDataManager.getPenPluginObject(mPenInfo.name);
            if (penPluginObject == null) {
                return;
            }

            if (oldProgress == progress) {
                return;
            }

            oldProgress = progress;

            if (mUIDataManager.mSettingViewPenInterface != null) {
                if (penPluginObject.getPenAttribute(1)) {
                    // Progress 0 to 99 maps to alpha by rounding progress * 255 / 99. Progress 50
                    // gives round(128.79) = 129 and 99 gives 255, while 0 is raised to 1 so the
                    // pen never becomes fully transparent.
                    mPenAlpha = Math.round(progress * 255.0f / PEN_ALPHA_MAX);
                    mPenAlpha = Math.max(mPenAlpha, 1);
                    onAlphChanged();

                    // Replace the alpha byte, keep the RGB part
                    mPenInfo.color = (mPenAlpha << 24) & 0xFF000000 | (mPenInfo.color & 0xFFFFFF);
                    // The new ARGB colour is passed back to the opacity seekbar so it can show the
                    // updated alpha.
                    mPenAlphaSeekbarView.setColor(mPenInfo.color);
                }
            }
        }

        @Override
        public void onUpdate(boolean isNeedLazy, int progress) {
            // The listener is told first, before the plugin lookup, so it gets mPenInfo even when
            // no plugin is found and the canvas and plugin updates below are skipped.
            if (isNeedLazy) {
                Log.d(TAG, "needUpdateCanvasView - Updated");
                if (mActionListener != null) {
                    mActionListener.onChanged(mPenInfo);
                }

                SpenPenInterface penPluginObject = mUIDataManager.getPenPluginObject(mPenInfo.name);
                if (penPluginObject == null) {
                    return;
                }

                if (mUIDataManager.mSettingViewPenInterface != null) {
                    mUIDataManager.mSettingViewPenInterface.setPenSettingInfo(mPenInfo);
                }

                penPluginObject.setColor(mPenInfo.color);
            }
        }

    };
    /**
     * Repeats the size mapping of onProgressChanged, clamping at 99 and dividing by 100. It then
     * applies the size to the plugin at mPenNameIndex and to the canvas. The listener is notified
     * only when a canvas interface is set.
     */
    private void updateCanvasSettingView(int progress) {
        float penSize = mMinPensize * mCanvasSize / SCREEN_UNIT;
        if (progress > 0) {
            float maxPenSize = mMaxPensize * mCanvasSize / SCREEN_UNIT;
            if (progress >= 99) {
                penSize = maxPenSize;
            } else {
                penSize = penSize + (maxPenSize - penSize) * progress / 100.0f;
            }
        }

        mPenInfo.size = penSize;

        SpenPenInterface penPluginObject = mUIDataManager.getPenPluginObject(mPenNameIndex);
        if (penPluginObject != null) {
            penPluginObject.setSize(mPenInfo.size);
        }

        if (mUIDataManager.mSettingViewPenInterface != null) {
            mUIDataManager.mSettingViewPenInterface.setPenSettingInfo(mPenInfo);
            if (mActionListener != null) {
                mActionListener.onChanged(mPenInfo);
            }
        }
    }

    /**
     * Consumes every touch on the popup body and stops ancestors from intercepting it, so touches
     * inside the popup do not fall through to what lies beneath.
     */
    private final OnTouchListener mOnConsumedTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mTotalLayout.requestDisallowInterceptTouchEvent(true);
            return true;
        }
    };

    /**
     * Consumes hover events on the popup body as well.
     */
    private final OnHoverListener mOnConsumedHoverListener = new OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * A BitmapDrawable gives back its own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap of its intrinsic size, where a missing or zero size becomes 1, so a drawable with
     * intrinsic width -1 yields a width of 1.
     */
    Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        if (intrinsicWidth <= 0) {
            intrinsicWidth = 1;
        }
        int intrinsicHeight = drawable.getIntrinsicHeight();
        if (intrinsicHeight <= 0) {
            intrinsicHeight = 1;
        }

        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Draws an opaque rounded rectangle and then draws the source with SRC_IN, so only source
     * pixels inside the rounded shape are kept and the corners stay transparent. The mask colour
     * matters only for being fully opaque.
     */
    Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Measures both texts at their natural widths with unspecified specs. While the sum exceeds
     * totalWidth, both font sizes drop by 1 pixel per pass. For example, titles of 40 and 30
     * pixels that fit after three passes end at 37 and 27. The closing setTextSize calls reapply
     * the last sizes that were tried.
     */
    private void findMinValue(TextView title, TextView done, int totalWidth) {
        float minTitleFont = title.getTextSize();
        float tempTitleFont = minTitleFont;
        float minDoneFont = done.getTextSize();
        float tempDoneFont = minDoneFont;

        while (true) {
            title.measure(0, 0);
            done.measure(0, 0);

            if ((title.getMeasuredWidth() + done.getMeasuredWidth()) <= totalWidth) {
                break;
            }

            minTitleFont--;
            minDoneFont--;
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTitleFont);
            tempTitleFont = minTitleFont;
            done.setTextSize(TypedValue.COMPLEX_UNIT_PX, minDoneFont);
            tempDoneFont = minDoneFont;
        }

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempTitleFont);
        done.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempDoneFont);
    }
}
