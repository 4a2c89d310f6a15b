/*
 * Builds a drawing-pen palette inside a RelativeLayout: a pen-type strip and a color view sit in
 * an inflated body layout, and each pen is backed by a plugin object from SpenPenPluginManager.
 * Choosing a pen, whether from the strip, the popup list or setInfo, reads stored or plugin
 * default values into mSettingInfo, clamps the size to a range scaled by the canvas size, writes
 * the values into the plugin and the canvas pen interface, and refreshes the strip and color view.
 * Per-pen size and color go to shared preferences in savePreferences and come back in
 * loadPreferences, which setCanvasView runs unless setPenInfoList supplied data first. The
 * pen-setting and eraser popups are built on demand, added to the canvas layout and removed by
 * closeSettingPopup, while the color spoid switches the canvas tool actions and restores them when
 * it closes. close releases plugins, views and contexts and leaves most fields null.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SpenUtilImageLoader;
import com.samsung.android.spen.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 *  SpenSettingBrushLayout is used to create a brush setting view.
 *  Other tools(settings) are managed too.
 */
public class SpenSettingBrushLayout extends RelativeLayout {
    private static final String TAG = "SpenSettingBrushLayout";

    /**
     * Pen names.
     */
    private final static String BRUSH_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Brush";
    /**
     * Plugin names compared against mSettingInfo.name. setInfo swaps a name resolving to the brush
     * plugin for FOUNTAIN_PEN_NAME when the brush is not in mPenList, and ERASER_PEN_NAME and
     * SMUDGE_PEN_NAME put the strip into eraser mode in penSelectByName and setInfo.
     */
    private final static String FOUNTAIN_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.FountainPen";
    private final static String CHINESE_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.ChineseBrush";
    private final static String HIGHRIGHT_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Marker";
    private final static String ERASER_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Eraser";
    private final static String SMUDGE_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Smudge";
    /**
     * Pens offered by the strip, in display order. penTypeLayout copies the names that have a
     * plugin into mPenList in this order, getPenNameIndex reports positions in this array,
     * loadPreferences falls back to element 0, and setInfo ignores any name absent from it other
     * than ERASER_PEN_NAME.
     */
    private static final String[] mPenNameList = {
            "com.samsung.android.sdk.pen.pen.preload.WaterColorBrush",
            "com.samsung.android.sdk.pen.pen.preload.OilBrush3",
            "com.samsung.android.sdk.pen.pen.preload.BrushPen",
            "com.samsung.android.sdk.pen.pen.preload.Pencil3",
            "com.samsung.android.sdk.pen.pen.preload.Crayon2",
            "com.samsung.android.sdk.pen.pen.preload.AirBrushPen",
            "com.samsung.android.sdk.pen.pen.preload.Marker2"
    };

    private static final int PENCIL2_ALPHA_VALUE = 50;
    private static final int SMALLEST_WIDTH_TABLET = 768;

    /**
     * Read from the common_device_type integer resource in initView. A value of 0 selects
     * setLayout(1), a collapsed strip and a pen list embedded in the settings popup; any other
     * value selects setLayout(2) and starts with the pens marked expanded.
     */
    private int DEVICE_TYPE;
    /**
     * Pixel sizes resolved in initView from the dimen names below. The strip width is
     * PALETTE_PEN_TYPE_LAYOUT_WIDTH minus the start margin, so 300 px with a 40 px margin gives
     * 260 px.
     */
    private int PALETTE_PEN_TYPE_BUTTON_WIDTH;
    private int PALETTE_PEN_TYPE_LAYOUT_WIDTH;
    private int PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE;

    /**
     * Looked up with Resources.getIdentifier at run time, so a renamed dimen resource yields
     * identifier 0 and getDimensionPixelSize throws Resources.NotFoundException during
     * construction.
     */
    private String mPalettePenTypeButtonWidthPath = "drawing_brush_type_button_width";
    private String mPalettePenTypeLayoutWidthPath = "drawing_brush_type_view_width";
    private String mPalettePenTypeLayoutMarginStartClosePath = "drawing_brush_type_view_margin_start_close";

    private static final String PALETTE_PEN_VIEW_STATUS_KEY = "pen_view_status";
    /**
     * Keys in mSettingStatusSharedPreferencesManager. The page status holds 1 when the color view
     * shows table index 1 and 0 otherwise; the color status is read in setCanvasView, with -1
     * meaning no stored value.
     */
    private static final String PALETTE_PAGE_STATUS_KEY = "page_status";
    private static final String PALETTE_COLOR_STATUS_KEY = "color_status";


    private SpenBrushColorView mBrushColorView;
    private RelativeLayout mBodyLayout;
    private Context mPenContext;
    private Context mActivityContext;
    /**
     * Set by close; the focus listener stops tinting once it is true. initialize and construct
     * reset it.
     */
    private boolean mIsClose = false;
    /**
     * Set when dismissBrushPenSettingPopup hides a visible popup; penSelectByName then refuses to
     * reopen the popup for a tap on the current pen until initialize or construct clears it.
     */
    private boolean mIsDismissPopupCalled = false;


    /**
     * Live state of the selected pen. setInfo may replace this reference with the object returned
     * by the canvas pen interface, so a holder of the old object does not see later changes.
     */
    private SpenSettingPenInfo mSettingInfo;
    /**
     * Snapshot of name, color, size, curve and eraser flags taken by setInfo; when this view is
     * hidden and mIsMovable is set, onVisibilityChanged copies it back into mSettingInfo.
     */
    private SpenSettingPenInfo mTempSettingInfo;
    private Configuration mConfig;

    private SpenShowButtonBgObserver mSpenSettingObserver;
    /**
     * Stored per-pen values, from preferences in initView or from setPenInfoList. They are
     * consulted only for a plugin not yet marked loaded, so each pen takes stored values once per
     * session and its plugin's own values afterwards.
     */
    private List<SpenSettingPenInfo> mPenDataList;
    private SPenUtilImage mDrawableImg;
    private SpenUtilImageLoader mImageLoader;
    private SpenBrushPenTypeLayout mPenTypeLayout;
    private RelativeLayout mTotalLayout;
    private DisplayMetrics mDisplayMetrics;
    private Display mDisplay;
    private RelativeLayout mCanvasLayout;
    /**
     * Plugin records indexed by getPenPluginIndexByPenName; every mPenNameIndex, penIndex and idx
     * in this class is an index into this list.
     */
    private ArrayList<SpenPenPluginInfo> mPenPluginInfoList;
    private SpenPluginManager mPluginManager;
    private SpenPenPluginManager mPenPluginManager;
    /**
     * Offset of this view from the canvas layout's screen position, measured once when the view
     * first turns visible; getMovableRect adds it to the canvas origin.
     */
    private int mLeftMargin;
    private int mTopMargin;
    /**
     * Static, so shared by every instance; it gates the movable-rect work in the layout-change
     * listener and in onVisibilityChanged.
     */
    private static boolean mIsMovable;
    /**
     * mMovableRect is the current region from getMovableRect, mOldMovableRect the previous one
     * saved by the layout-change listener, and mTempMovableRect a scratch copy used in
     * onConfigurationChanged.
     */
    private Rect mMovableRect;
    private Rect mOldMovableRect;
    private Rect mTempMovableRect;
    private int[] mOldLocation;
    private int mCurrentTopMargin = 0;

    /**
     * Toggled by onConfigurationChanged while the view is hidden after its first show; when set,
     * the next show recomputes both rects instead of remeasuring margins.
     */
    private boolean mNeedRecalculateRotate = false;
    private boolean mIsFirstShown = true;
    /**
     * Set by setPenInfoList so that setCanvasView skips loadPreferences and keeps the caller's
     * data.
     */
    private boolean mIsUserDataSet = false;

    private SpenSettingViewInterface mSettingViewInterface = null;
    private SpenSettingViewPenInterface mSettingViewPenInterface = null;
    /**
     * Index of the current pen in mPenPluginInfoList, updated by penSelection, setAdditionalPen
     * and setInfo; onColorChanged acts only when it matches the index of mSettingInfo.name.
     */
    private int mPenNameIndex;
    /**
     * Alpha byte carried over when a color is picked for a pen whose plugin reports attribute 1;
     * setInfo and penSelection take it from the pen color, or use 50 for Pencil2 pens.
     */
    private int mPenAlpha = 255;
    /**
     * Pixel size that plugin size ranges are scaled against. It is recomputed on each selection
     * from setDisplaySize, the smaller display dimension, or SCREEN_WIDTH_WQHD.
     */
    private int mCanvasSize = 1440;

    /**
     * A derived canvas size of 0, SCREEN_WIDTH_WQHD_TB or SCREEN_WIDTH_WQHD_TB_SPECIAL is replaced
     * with SCREEN_WIDTH_WQHD wherever mCanvasSize comes from display metrics.
     */
    private static final int SCREEN_WIDTH_WQHD = 1440;
    private static final int SCREEN_WIDTH_WQHD_TB = 1520;
    private static final int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;

    /**
     * Plugin min and max setting values are scaled by mCanvasSize / SCREEN_UNIT. A max of 10 on a
     * 1080 px canvas allows round(10 × 1080 / 360) = 30.
     */
    private static final float SCREEN_UNIT = 360f;
    /**
     * Type codes for setChildLayoutParams; any other value is only logged there.
     */
    public static final int CHILD_TYPE_SETTINGS = 1;
    public static final int CHILD_TYPE_ERASER = 2;
    public static final int SETTING_POPUP_CLOSE_BUTTON = 0;
    public static final int SETTING_POPUP_TOUCH_CANVAS = 1;
    public static final int SETTING_POPUP_CLOSE_OTHER = 2;
    private static final boolean mIsEraserModeEnable = false;
    private RelativeLayout mPenTypeSettingLayoutTalkback;
    private boolean mIsPenExpanded = false;

    /**
     * Cached by setChildLayoutParams so that a popup created later in showBrushSettingDialog still
     * receives the caller's params.
     */
    private RelativeLayout.LayoutParams mEraserLayoutParams;
    private RelativeLayout.LayoutParams mSettingLayoutParams;

    public final static int TYPE_COLOR_SELECTOR = 0;
    public final static int TYPE_COLOR_PICKER = 1;

    /**
     * True between showColorPicker and hide or dismiss; dismissColorPicker restores the saved tool
     * actions only while it is true.
     */
    private boolean mColorPickerSettingShown = false;
    private SpenColorSpoidLayout mColorPickerSetting;
    private View mColorPickerSettingExitButton;
    /**
     * One-shot suppression flag for requestLayout. A call made while it is true is dropped, and
     * every call clears it, which is why several paths set it to false right before requesting
     * layout.
     */
    private boolean requestLayoutDisable = false;
    private SpenBrushPenBaseLayout mBrushPenSettingPopup;
    private SpenBrushPenSettingLayout mBrushPenSettingLayout;
    private SpenBrushPenEraserLayout mBrushPenEraserLayout;
    private EventListener mEraserListener = null;
    private GSIMLoggingListener mGSIMLoggingListener = null;
    /**
     * Canvas actions for tool types 2, 1 and 3, saved by showColorPicker before it switches all
     * three to action 5 and written back when the spoid closes.
     */
    private int mPreCanvasPenAction;
    private int mPreCanvasFingerAction;
    private int mPreCanvasMouseAction;
    /**
     * Cleared once onVisibilityChanged has measured mLeftMargin and mTopMargin, so they are
     * measured only once.
     */
    private boolean mNeedCalculateMargin = true;
    private View mColorPickerColorImage;
    private View mColorPickerCurrentColor;
    /**
     * One-shot flag read by onSizeChanged to redo the size change with mMovableRect's height.
     */
    private boolean mIsRotated2 = false;
    /**
     * Configuration orientation value. Portrait keeps the strip at rotationX 0 and puts the strip
     * first in focus order; any other value flips it to 180 and puts the color view first.
     */
    private int mOrientation = 1;
    private int mEraserPopupIndicatorPositionX = 0;
    private int mEraserPopupIndicatorPositionY = 0;
    /**
     * True from onPalleteChanged until the transition ends. While it is true, a tap on the current
     * pen in penSelectByName opens the popup only when DEVICE_TYPE is 1.
     */
    private boolean isTransitionStart = false;
    private TransitionSet mTransitionSet;
    /**
     * Last non-eraser pen chosen. It is restored when a color or spoid action arrives while the
     * eraser or smudge is active, and saved as the current pen when savePreferences runs with the
     * eraser selected.
     */
    private String mPreviousSelectedPenName = "";
    private SpenSharedPreferencesManager mPenSharedPreferencesManager;
    private SpenSharedPreferencesManager mSettingStatusSharedPreferencesManager;
    /**
     * Color chosen while the eraser was active; penSelection applies it to the next non-eraser pen
     * and clears isColorChangedWithEraser.
     */
    private int mChangedColorWithEraser = 0;
    private boolean isColorChangedWithEraser = false;
    private boolean mIsTabletMode = false;

    /**
     * Holds -1 until setDisplaySize is called; any other value overrides display metrics when
     * mCanvasSize is derived.
     */
    private int mIsUsedDisplaySize = -1;

    /**
     * Pen list embedded in the settings popup when DEVICE_TYPE is 0; it is built once and moved
     * into each new popup.
     */
    private SpenBrushPenTypeListView mPenListView = null;

    /**
     * Receives the clear-all action forwarded from the eraser popup.
     */
    public interface EventListener {
        void onClearAll();
    }

    /**
     * Tints the child at index 2 of the focused RelativeLayout with 0x20000000 and clears it to
     * transparent on focus loss. The cast requires a RelativeLayout with at least three children.
     * Events are ignored after close.
     */
    private final View.OnFocusChangeListener mPenFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean isFocused) {
            if (mIsClose || view == null) {
                return;
            }
            if (isFocused) {
                ((RelativeLayout)view).getChildAt(2).setBackgroundColor(0x20000000);
            } else {
                ((RelativeLayout)view).getChildAt(2).setBackgroundColor(0x00000000);
            }
        }
    };

    /**
     * Handles taps on the strip, closing any open popup first. With the eraser active, a tap on
     * the pen used before it goes through penSelectByName, and any other pen is selected directly.
     * Otherwise a tap on the selected pen opens the settings popup unless this same tap just
     * closed one, so a second tap toggles it shut; a tap on another pen selects it.
     */
    private final SpenBrushPenTypeLayout.OnPenClickListener mPenTypeLayoutClickListenter = new SpenBrushPenTypeLayout.OnPenClickListener() {

        @Override
        public void onPenClicked(String strName, boolean selected) {
            // Records that this tap closed a popup, so the selected-pen branch does not reopen it
            // in the same tap.
            boolean mIsDismissBrushSettingPopup = false;
            Log.d(TAG, "onPenClicked() Name=" + strName + " selected=" + selected);

            if (mBrushPenSettingPopup != null) {
                closeSettingPopup();
                mIsDismissBrushSettingPopup = true;
            }

            if (mSettingInfo.name.contains("Eraser")) {
                if (mPreviousSelectedPenName.equals(strName)) {
                    Log.d(TAG, "restorePen : " + strName);
                    penSelectByName(strName);
                } else {
                    Log.d(TAG, "onPenSelected : " + strName);
                    penSelection(strName);
                    // penSelection fills mSettingInfo, and setInfo then clamps the values, pushes
                    // them to the plugin and canvas, and may replace mSettingInfo; the strip is
                    // updated from the final values.
                    setInfo(mSettingInfo);
                    mPenTypeLayout.setPenInfo(mSettingInfo.name, mSettingInfo.color);
                }
            } else {
                if (selected && !mIsDismissBrushSettingPopup) {
                    showBrushSettingDialog();
                } else if (!selected) {
                    Log.d(TAG, "onPenSelected : " + strName);
                    penSelection(strName);
                    setInfo(mSettingInfo);
                    mPenTypeLayout.setPenInfo(mSettingInfo.name, mSettingInfo.color);
                }
            }
        }
    };

    private float mMinPensize = 0f;
    private float mMaxPensize = 0f;
    /**
     * Consumes every touch on the body and asks ancestors not to intercept, so strokes on the
     * palette never reach the canvas below.
     */
    private final View.OnTouchListener mOnConsumedTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
    };
    /**
     * Consumes hover events on the body for the same reason.
     */
    private final View.OnHoverListener mOnConsumedHoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            return true;
        }
    };
    /**
     * Names from mPenNameList whose plugin exists, filled once by penTypeLayout in array order;
     * getPenList returns a copy.
     */
    private final ArrayList<String> mPenList = new ArrayList<String>();
    private boolean mIsSetPenList = false;
    private boolean isPenImageChanged = false;
    /**
     * Overwritten in construct with the size of mPenList.
     */
    int mNumberOfPenExist = 7;
    /**
     * Listens on the canvas layout. When its bounds change and mIsMovable is set, the previous
     * rect is kept in mOldMovableRect and the current one is recomputed. requestLayout is posted
     * to run after the current layout pass instead of inside it.
     */
    View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {
            if (left == leftWas && right == rightWas && top == topWas && bottom == bottomWas) {
                return;
            }
            if (!mIsMovable) {
                return;
            }
            try {
                mOldMovableRect.set(mMovableRect);
                mMovableRect.set(getMovableRect());

                // new Handler() binds to the calling thread's Looper, which is the UI thread here
                // because layout callbacks run there.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Passes an empty file path to SPenUtilImage; construct describes the build order.
     */
    public SpenSettingBrushLayout(Context context, RelativeLayout canvasLayout) {
        super(context);
        construct(context, "", canvasLayout);
    }

    public SpenSettingBrushLayout(Context context, String filePath, RelativeLayout canvasLayout) {
        super(context);
        construct(context, filePath, canvasLayout);
    }

    /**
     * Drops a request while requestLayoutDisable is true. The flag clears on every call, so only
     * one request is lost.
     */
    @Override
    public void requestLayout() {
        if (!requestLayoutDisable) {
            super.requestLayout();
        }

        requestLayoutDisable = false;
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Becoming visible resets child focus. With mIsMovable set, showing this view measures its
     * offset from the canvas once and recomputes mMovableRect (both rects after a hidden
     * rotation). Hiding it restores the pen fields from mTempSettingInfo and reapplies them
     * through setInfo.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == VISIBLE) {
            setChildFocus();
        }

        if (mIsMovable) {
            try {
                Log.d(TAG, "visibility change " + " view: " + " " + visibility);
                if (changedView == this && visibility == VISIBLE) {

                    int[] pos = new int[]{0, 0};
                    getLocationOnScreen(pos);
                    if (mIsFirstShown) {
                        View parent = (View) this.getParent();
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
                        Log.d(TAG, "parent margin left: " + mlp.leftMargin + ", top: " + mlp.topMargin);
                        mIsFirstShown = false;
                    }
                    if (mNeedRecalculateRotate) {
                        mMovableRect.set(getMovableRect());
                        mOldMovableRect.set(getMovableRect());
                        mNeedRecalculateRotate = false;
                    } else {
                        if (mNeedCalculateMargin) {
                            int[] rPos = new int[]{0, 0};
                            mCanvasLayout.getLocationOnScreen(rPos);
                            // For example, this view at screen (100, 400) and the canvas at (0,
                            // 300) give mLeftMargin 100 and mTopMargin 100.
                            mLeftMargin = pos[0] - rPos[0];
                            mTopMargin = pos[1] - rPos[1];

                            int[] version = new int[]{0, 0};
                            getRootView().getLocationOnScreen(version);
                            mNeedCalculateMargin = false;
                        }

                        mMovableRect.set(getMovableRect());
                    }
                    Log.d(TAG, "onVisi-Change: " + "mCurrentTopMargin" + mCurrentTopMargin);
                } else {
                    mNeedRecalculateRotate = false;
                }

                if (changedView == this && visibility != VISIBLE) {
                    // advancedSetting is not part of the snapshot, so the restored values keep
                    // mSettingInfo's current advanced setting.
                    if (mSettingInfo != null && mTempSettingInfo != null) {
                        mSettingInfo.name = mTempSettingInfo.name;
                        mSettingInfo.color = mTempSettingInfo.color;
                        mSettingInfo.size = mTempSettingInfo.size;
                        mSettingInfo.isCurvable = mTempSettingInfo.isCurvable;
                        mSettingInfo.isEraserEnabled = mTempSettingInfo.isEraserEnabled;

                        setInfo(mSettingInfo);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            super.onVisibilityChanged(changedView, visibility);
        }
    }

    /**
     * Keeps the rect bookkeeping across rotation. If the rect has not changed since the last
     * layout change, mOldMovableRect keeps its value; otherwise the current screen location goes
     * to mOldLocation. While hidden after the first show, mNeedRecalculateRotate is flipped, so
     * two changes while hidden cancel out. A NullPointerException is caught and logged.
     */
    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        Log.d(TAG, "onConfig pen " + this.getVisibility());
        try {
            if (mNeedCalculateMargin) {
                if (mCanvasLayout != null) {
                    mCurrentTopMargin = 0;
                }
            }
            mTempMovableRect.set((int) mOldMovableRect.left, (int) mOldMovableRect.top,
                    (int) mOldMovableRect.right, (int) mOldMovableRect.bottom);

            if (getVisibility() == VISIBLE) {
                if (((int) mOldMovableRect.left) == ((int) mMovableRect.left) && ((int) mOldMovableRect.top) == ((int) mMovableRect.top)
                        && ((int) mOldMovableRect.right) == ((int) mMovableRect.right) && ((int) mOldMovableRect.bottom) == ((int) mMovableRect.bottom)) {
                    mOldMovableRect.set((int) mTempMovableRect.left, (int) mTempMovableRect.top,
                            (int) mTempMovableRect.right, (int) mTempMovableRect.bottom);
                    Log.d(TAG, "resote old moveable rect");
                } else {
                    this.getLocationOnScreen(mOldLocation);
                }
            } else if (!mIsFirstShown) {
                mNeedRecalculateRotate = !mNeedRecalculateRotate;
                if (((int) mOldMovableRect.left) == ((int) mMovableRect.left) && ((int) mOldMovableRect.top) == ((int) mMovableRect.top)
                        && ((int) mOldMovableRect.right) == ((int) mMovableRect.right) && ((int) mOldMovableRect.bottom) == ((int) mMovableRect.bottom)) {
                    mOldMovableRect.set((int) mTempMovableRect.left, (int) mTempMovableRect.top,
                            (int) mTempMovableRect.right, (int) mTempMovableRect.bottom);
                    Log.d(TAG, "resote old moveable rect");
                } else {
                    this.getLocationOnScreen(mOldLocation);
                }
            }
            // Lets the spoid lay itself out again for the new rotation.
            if (mColorPickerSetting != null) {
                mColorPickerSetting.setRotation();
            }
            super.onConfigurationChanged(configuration);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides, closes and removes from the canvas whichever popup is open, then drops both
     * references so that showBrushSettingDialog builds a fresh one next time. Returns true only if
     * a popup was open.
     */
    public boolean closeSettingPopup() {
        if (mBrushPenSettingPopup != null) {
            mBrushPenSettingPopup.setVisibility(View.GONE);

            if (mBrushPenSettingPopup == mBrushPenSettingLayout) {
                mBrushPenSettingLayout.close();
                mCanvasLayout.removeView(mBrushPenSettingLayout);
                mBrushPenSettingLayout = null;
            } else if (mBrushPenSettingPopup == mBrushPenEraserLayout) {
                mBrushPenEraserLayout.close();
                mCanvasLayout.removeView(mBrushPenEraserLayout);
                mBrushPenEraserLayout = null;
            }
            mBrushPenSettingPopup = null;

            return true;
        }
        return false;
    }

    /**
     * A touch outside the strip closes a visible popup. The result of super is returned, so the
     * event is not taken here and still reaches the touched control.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mBrushPenSettingPopup != null && mBrushPenSettingPopup.getVisibility() == VISIBLE) {
            if (!isPenTypeLayoutArea(event)) {
                closeSettingPopup();
            }
        }
        return super.onInterceptTouchEvent(event); // dont consume event
    }

    /**
     * Uses strict comparisons on the strip's left, top, right and bottom, so a touch exactly on an
     * edge counts as outside. Returns false before the strip exists.
     */
    private boolean isPenTypeLayoutArea(MotionEvent event) {
        if (mPenTypeLayout == null) {
            return false;
        }

        return mPenTypeLayout.getRight() > event.getX()
                && mPenTypeLayout.getTop() < event.getY()
                && mPenTypeLayout.getBottom() > event.getY()
                && mPenTypeLayout.getLeft() < event.getX();
    }

    /**
     * Order matters here. The plugin manager must exist before initView because penTypeLayout
     * reads mPenPluginInfoList, listeners are attached only after initView creates the views, and
     * the pen count is read after the strip has filled mPenList.
     */
    private void construct(Context context, String filePath, RelativeLayout canvasLayout) {
        Log.d(TAG, "construct 1");
        this.mIsClose = false;
        this.mIsDismissPopupCalled = false;

        requestLayoutDisable = false;

        mDrawableImg = new SPenUtilImage(context, filePath, 1f);
        mImageLoader = new SpenUtilImageLoader(mDrawableImg);
        mSpenSettingObserver = new SpenShowButtonBgObserver(context, mDrawableImg);

        // When an application context is passed, it becomes the pen context and the activity
        // context is taken from the canvas layout. When an activity context is passed, it is kept
        // for focus and layout-direction queries and its application context loads resources.
        if (context.equals(context.getApplicationContext())) {
            Log.d(TAG, "Input context is application context.");
            mPenContext = context;
            mActivityContext = canvasLayout.getContext();
        } else {
            Log.d(TAG, "Input context is activity context.");
            mActivityContext = context;
            mPenContext = context.getApplicationContext();
        }
        this.mCanvasLayout = canvasLayout;
        mCanvasLayout.addOnLayoutChangeListener(mLayoutChangeListener);

        // initPenPlugin, and so mPenPluginManager, is set up only when a plugin manager instance
        // is returned.
        mPluginManager = SpenPluginManager.getInstance(context);
        if (mPluginManager != null) {
            initPenPlugin(context);
        }

        mDisplayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        Log.d(TAG, "dpi: " + mDisplayMetrics.density);
        mConfig = getResources().getConfiguration();
        mSettingInfo = new SpenSettingPenInfo();
        mTempSettingInfo = new SpenSettingPenInfo();
        initView(filePath);

        setListener();

        // Collapsed strip: the width shrinks by the start margin, the margin is applied and the
        // talkback overlay is shown. loadPreferences repeats the same adjustment.
        if (DEVICE_TYPE == 0) {
            Log.d(TAG, "construct - pen is not expanded");
            RelativeLayout.LayoutParams penTypeLayoutParams = (RelativeLayout.LayoutParams) mPenTypeLayout.getLayoutParams();
            penTypeLayoutParams.width = PALETTE_PEN_TYPE_LAYOUT_WIDTH - PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE;
            penTypeLayoutParams.setMarginStart(PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE);
            mPenTypeLayout.setLayoutParams(penTypeLayoutParams);

            if (mPenTypeSettingLayoutTalkback != null) {
                mPenTypeSettingLayoutTalkback.setVisibility(View.VISIBLE);
            }
        }

        mMovableRect = new Rect();
        mOldMovableRect = new Rect();
        mOldLocation = new int[]{0, 0};
        mTempMovableRect = new Rect();
        Log.d(TAG, "language: " + Locale.getDefault().getLanguage() + "&" + Locale.getDefault().getCountry());

        mNumberOfPenExist = getPenList().size();

        setTransition();
    }

    /**
     * Inflates the palette with a null parent, so the root's XML layout params are not applied.
     * bodyLayout must run before addView because it fills the inflated body.
     */
    private void totalLayout() {
        LayoutParams totalLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(totalLayout);
        WindowManager wm = (WindowManager) mPenContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = wm.getDefaultDisplay();
        LayoutInflater inflater = (LayoutInflater) mPenContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View panSettingLayout = inflater.inflate(R.layout.drawing_setting_brush_layout, null);
        mTotalLayout = (RelativeLayout) panSettingLayout;
        bodyLayout();
        this.addView(mTotalLayout);
    }

    /**
     * Wires the body to swallow touch and hover events. The empty click listener makes the consume
     * layout clickable so taps stop there. penTypeLayout must run first, because the color view is
     * placed END_OF the strip and needs the id the strip receives there.
     */
    private void bodyLayout() {
        mBodyLayout = (RelativeLayout) mTotalLayout.findViewById(R.id.drawing_brush_body_layout);
        mBodyLayout.setOnTouchListener(mOnConsumedTouchListener);
        mBodyLayout.setOnHoverListener(mOnConsumedHoverListener);
        RelativeLayout bodyConsumeLayout = (RelativeLayout) mTotalLayout.findViewById(R.id.drawing_brush_consume_layout);
        bodyConsumeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        bodyConsumeLayout.setOnHoverListener(mOnConsumedHoverListener);

        penTypeLayout();

        RelativeLayout.LayoutParams brushLayoutPrams = (RelativeLayout.LayoutParams) mBrushColorView.getLayoutParams();
        brushLayoutPrams.addRule(RelativeLayout.END_OF, mPenTypeLayout.getId());

        mBodyLayout.addView(mPenTypeLayout);
        mBodyLayout.addView(mBrushColorView);
    }

    /**
     * Returns the region from this view's offset to the canvas's far corner, in screen
     * coordinates. A canvas at (0, 300) sized 1080×1800 with margins 100 and 100 gives left 100,
     * top 400, right 1080 and bottom 2100. The rect is empty when there is no canvas.
     */
    private Rect getMovableRect() {

        int[] pos = new int[]{0, 0};
        Rect r = new Rect();

        if (mCanvasLayout != null) {
            mCanvasLayout.getLocationOnScreen(pos);

            r.left = pos[0] + mLeftMargin;
            r.top = pos[1] + mTopMargin;
            r.right = pos[0] + mCanvasLayout.getWidth();
            r.bottom = pos[1] + mCanvasLayout.getHeight();
        }
        return r;
    }

    /**
     * Clears the close and dismiss flags so that a hidden palette can be shown and its popups
     * reopened; the views are not rebuilt.
     */
    public void initialize() {
        Log.d(TAG, "initialize");
        this.mIsClose = false;
        this.mIsDismissPopupCalled = false;

        requestLayoutDisable = false;
    }

    /**
     * True only when a popup exists and is VISIBLE; dismissBrushPenSettingPopup and
     * closeSettingPopup both make this false.
     */
    public boolean isBrushPenSettingPopupShowing() {
        return (mBrushPenSettingPopup != null) && (mBrushPenSettingPopup.getVisibility() == VISIBLE);
    }

    /**
     * A null listener is ignored, so this cannot clear the listener; close does that.
     */
    public void setEraserListener(EventListener listener) {
        if (listener != null) {
            mEraserListener = listener;
        }
    }

    /**
     * Saves preferences first, while the plugin objects still hold current values. It then unloads
     * plugins, closes child views, unbinds drawables and nulls contexts and interfaces. It returns
     * right after saving if the image helper is already gone, so a second call does nothing more.
     */
    public void close() {
        Log.d(TAG, "close");
        this.mIsClose = true;
        savePreferences();
        if (mDrawableImg == null) {
            return;
        }

        if (mPenPluginInfoList != null) {
            if (mSettingInfo != null && mPluginManager != null) {
                for (int i = 0; i < mPenPluginInfoList.size(); i++) {
                    // mSettingInfo.name ends up as the last plugin's name; mSettingInfo is set to
                    // null further down.
                    mSettingInfo.name = mPenPluginInfoList.get(i).getPenName();
                    if (mPenPluginInfoList.get(i).getPenPluginObject() != null) {
                        // The bitmap is detached before unloadPlugin is called.
                        mPenPluginInfoList.get(i).getPenPluginObject().setBitmap(null);
                        mPluginManager.unloadPlugin(mPenPluginInfoList.get(i).getPenPluginObject());
                    }
                }
            }
            for (SpenPenPluginInfo mPenPluginInfo : mPenPluginInfoList) {
                mPenPluginInfo.close();
            }
            mPenPluginInfoList.clear();
            mPenPluginInfoList = null;
        }

        if (mPenDataList != null) {
            mPenDataList.clear();
            mPenDataList = null;
        }

        if (mPenTypeLayout != null) {
            mPenTypeLayout.setOnPenClickListener(null);
            mPenTypeLayout.close();
            mDrawableImg.unbindDrawables(mPenTypeLayout);
            mPenTypeLayout = null;
        }

        if (mBrushColorView != null) {
            mBrushColorView.setColorChangedListener(null);
            mBrushColorView.clearAnimation();
            mBrushColorView.close();
            mDrawableImg.unbindDrawables(mBrushColorView);
            mBrushColorView = null;
        }

        mDrawableImg.unbindDrawables(mColorPickerSettingExitButton);
        mColorPickerSettingExitButton = null;

        if (mColorPickerSetting != null) {
            mColorPickerSetting.close();
            mColorPickerSetting = null;
        }

        if (mPenImageStoreList != null) {
            for (int i = 0; i < mPenImageStoreList.size(); ++i) {
                mPenImageStoreList.get(i).close();
            }

            mPenImageStoreList.clear();
            mPenImageStoreList = null;
        }

        mDrawableImg.unbindDrawables(mColorPickerColorImage);
        mColorPickerColorImage = null;

        mDrawableImg.unbindDrawables(mColorPickerCurrentColor);
        mColorPickerCurrentColor = null;

        try {
            mDrawableImg.unbindDrawables(mBodyLayout);
            mBodyLayout = null;
        } catch (Exception e) {
            e.printStackTrace();
        }


        mEraserListener = null;
        mGSIMLoggingListener = null;

        mSettingInfo = null;
        mCanvasLayout = null;
        mSettingViewInterface = null;
        mSettingViewPenInterface = null;
        mSettingLayoutParams = null;
        mEraserLayoutParams = null;

        mBrushPenSettingPopup = null;

        if (mBrushPenSettingLayout != null) {
            mBrushPenSettingLayout.close();
            mBrushPenSettingLayout = null;
        }

        if (mBrushPenEraserLayout != null) {
            mBrushPenEraserLayout.close();
            mBrushPenEraserLayout = null;
        }

        if (mPenListView != null) {
            mPenListView.close();
            mPenListView = null;
        }

        try {
            mDrawableImg.unbindDrawables(this);
            mDrawableImg.close();
            mDrawableImg = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mSpenSettingObserver != null) {
            mSpenSettingObserver.close();
            mSpenSettingObserver = null;
        }
        // mImageLoader is closed unconditionally; construct creates it together with mDrawableImg,
        // whose null check above guards this point.
        mImageLoader.close();
        mImageLoader = null;
        mPenContext = null;
        mActivityContext = null;


    }

    /**
     * Pairs a pen name with its drawable for mPenImageStoreList; close drops both references.
     */
    protected static class PenDrawable {
        private Drawable mDrawable;
        private String mName;

        protected PenDrawable(Drawable drawable, String name) {
            mDrawable = drawable;
            mName = name;
        }

        protected String getName() {
            return mName;
        }

        protected Drawable getImageDrawable() {
            return mDrawable;
        }

        protected void close() {
            mDrawable = null;
            mName = null;
        }
    }

    /**
     * Receives changes from either settings popup. onChanged forces the Pencil2 alpha before
     * handing the info to setInfo, and onSettingClose reports to the logging listener before
     * closing the popup.
     */
    SpenBrushPenBaseLayout.ActionListener mBrushPenSettingChangedListener
            = new SpenBrushPenBaseLayout.ActionListener() {

        @Override
        public void onChanged(SpenSettingPenInfo info) {
            if (info.name.contains("Pencil2")) {
                // Keeps the RGB bits and sets the alpha byte to 0x32, so 0xFF112233 becomes
                // 0x32112233.
                info.color = (info.color & 0x00FFFFFF) | 0x32000000;
            }
            setInfo(info);
        }

        @Override
        public void onSeekbarChanged(int nType, int id) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onSeekbarChanged(nType, id);
            }
        }

        @Override
        public void onSettingClose(int nCtrlType) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onSettingClose(nCtrlType);
            }
            closeSettingPopup();
        }
    };
    /**
     * Forwards clear-all from the eraser popup to the listener given to setEraserListener, if any.
     */
    SpenBrushPenEraserLayout.EventListener mBrushPenSettingClearAllListener
            = new SpenBrushPenEraserLayout.EventListener() {

        @Override
        public void onClearAll() {
            if (mEraserListener != null) {
                mEraserListener.onClearAll();
            }
        }
    };

    /**
     * Forwards spoid handle taps and spoid closes to the logging listener only.
     */
    SpenColorSpoidLayout.ActionListener mSpuitListener = new SpenColorSpoidLayout.ActionListener() {

        @Override
        public void onHandlerTapped() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onHandlerTapped();
            }
        }

        @Override
        public void onSpoidClosed() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onSpuitClosed();
            }
        }
    };
    /**
     * Bridges the color view to the current pen and the canvas. Apart from onColorChanged,
     * onEraserEnabled, onColorPickerSpuit, onDismissColorPickerSpuit and onPalleteChanged, the
     * callbacks only forward to the logging listener.
     */
    SpenBrushColorView.ActionListener mBrushColorViewChangedListener = new SpenBrushColorView.ActionListener() {

        // Closes any popup, then stops unless the current name resolves to mPenNameIndex with a
        // loaded plugin. With the eraser or smudge active, the previous pen is selected first so
        // the color lands on a drawing pen. The color is merged with the pen's alpha and written
        // to mSettingInfo, the plugin and the canvas, and then the strip and spoid are refreshed.
        @Override
        public void onColorChanged(int color) {
            if (mSettingInfo == null) {
                return;
            }

            closeSettingPopup();
            final int idx = mPenPluginManager.getPenPluginIndexByPenName(mSettingInfo.name);
            // An index of -1 means the name has no plugin; a mismatch means mPenNameIndex does not
            // point at the current pen.
            if (idx == -1 || mPenNameIndex != idx) {
                return;
            }


            if (mPenPluginInfoList.get(idx).getPenPluginObject() == null) {
                return;
            }

            if (mSettingInfo.name.contains("Pencil2")) {
                color = (color & 0x00FFFFFF) | 0x32000000;
            }

            if (mSettingInfo.name.contains("Eraser") || mSettingInfo.name.contains("Smudge")) {
                penSelectByName(mPreviousSelectedPenName);
            }

            if (mSettingViewPenInterface != null) {
                SpenSettingPenInfo info = mSettingViewPenInterface.getPenSettingInfo();

                if (info != null) {
                    // Pens with attribute 1 keep their own alpha: with mPenAlpha 0x80 and color
                    // 0xFF112233 the canvas gets 0x80112233. Other pens take the color as given.
                    if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(1)) {
                        if (info.name.contains("Pencil2")) {
                            info.color = (color & 0x00FFFFFF) | 0x32000000;
                        } else {
                            info.color = ((mPenAlpha << 24) & 0xFF000000) | (color & 0x00FFFFFF);
                        }
                    } else {
                        info.color = color;
                    }
                    mSettingInfo.color = info.color;
                    if (!mSettingInfo.name.contains("Eraser")) {
                        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setEraserEnabled(info.isEraserEnabled);
                    } else {
                        // With the eraser still current, the color is kept for the next drawing
                        // pen; penSelection applies it and clears the flag.
                        isColorChangedWithEraser = true;
                        mChangedColorWithEraser = info.color;
                    }
                    mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(info.color);
                    // Sets the info, reads it back and sets it again, so the canvas is also handed
                    // the object it returns.
                    mSettingViewPenInterface.setPenSettingInfo(info);
                    SpenSettingPenInfo info2 = mSettingViewPenInterface.getPenSettingInfo();
                    mSettingViewPenInterface.setPenSettingInfo(info2);
                }
            }
            // Cleared so that the requestLayout at the end is not dropped.
            requestLayoutDisable = false;
            if (!mSettingInfo.name.contains("Eraser")) {
                updatePenMenu();
            }


            if (mColorPickerSetting != null) {
                // The spoid always shows the color opaque, because OR with 0xFF000000 forces the
                // alpha byte to 0xFF.
                mColorPickerSetting.setColorSpoidColor(color | 0xFF000000);
            }
            requestLayout();
        }

        // Ignored while the eraser pen is selected. Otherwise it loads the plugin if needed and
        // writes the flag to mSettingInfo, the plugin and the canvas pen info; nothing reaches the
        // canvas when none is attached.
        @Override
        public void onEraserEnabled(boolean isEnabled) {
            Log.d(TAG, "onEraserEnabled=" + isEnabled);
            if (mSettingInfo.name.contains("Eraser")) {
                return;
            }
            final int idx = mPenPluginManager.getPenPluginIndexByPenName(mSettingInfo.name);
            if (mPenPluginInfoList.get(idx).getPenPluginObject() == null) {
                mPenPluginManager.loadPenPlugin(mPenContext, mSettingInfo.name);
                if (mPenPluginInfoList.get(idx).getPenPluginObject() == null) {
                    return;
                }
            }

            if (isEnabled) {
                mSettingInfo.isEraserEnabled = true;
            } else {
                mSettingInfo.isEraserEnabled = false;
            }

            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setEraserEnabled(mSettingInfo.isEraserEnabled);

            Log.d(TAG, "onEraserMode pen name=" + mSettingInfo.name);
            if (mSettingViewPenInterface != null) {
                SpenSettingPenInfo info = mSettingViewPenInterface.getPenSettingInfo();
                if (info != null) {
                    if (isEnabled) {
                        Log.d(TAG, "onEraserEnabled - enable Eraser mode !!!!!!");
                        info.isEraserEnabled = true;
                        mSettingViewPenInterface.setPenSettingInfo(info);
                        SpenSettingPenInfo info2 = mSettingViewPenInterface.getPenSettingInfo();
                        mSettingViewPenInterface.setPenSettingInfo(info2);
                    } else {
                        Log.d(TAG, "onEraserEnabled - disable Eraser mode !!!!!!");
                        info.isEraserEnabled = false;
                        mSettingInfo.isEraserEnabled = false;
                        mSettingViewPenInterface.setPenSettingInfo(info);
                        SpenSettingPenInfo info2 = mSettingViewPenInterface.getPenSettingInfo();
                        mSettingViewPenInterface.setPenSettingInfo(info2);
                    }
                }

            }
        }

        @Override
        public void onColorPickerUsage(int nColorPickerType) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorPickerUsage(nColorPickerType);
            }
        }

        @Override
        public void onRecentColorSelected() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onRecentColorSelected();
            }
        }

        // Leaves the eraser first so that the picked color applies to the previous drawing pen,
        // then opens the spoid.
        @Override
        public void onColorPickerSpuit() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorPickerSpuit();
            }
            if (mSettingInfo.name.contains("Eraser")) {
                penSelectByName(mPreviousSelectedPenName);
            }

            showColorPicker();
        }

        @Override
        public void onMixerChanged() {

        }

        @Override
        public void onDismissColorPickerSpuit() {
            dismissColorPicker();
        }

        @Override
        public void onColorSelected(int nColor) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorSelected(nColor);
            }
        }

        @Override
        public void onColorSelectType(int nSelectType) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorSelectType(nSelectType);
            }
        }

        @Override
        public void onColorSwipe() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorSwipe();
            }
        }

        @Override
        public void onColorPickerSelected() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorPickerSelected();
            }
        }

        @Override
        public void onColorCirclePressed() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorCirclePressed();
            }
        }

        @Override
        public void onColorSeekBarPressed() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorSeekBarPressed();
            }
        }

        // Runs the same delayed transition on the strip whether expanding or collapsing and marks
        // a transition as running until onTransitionEnd. The spoid color is resynced if the spoid
        // is showing.
        @Override
        public void onPalleteChanged(boolean isExpanded) {
            if (mColorPickerSetting != null && mColorPickerSettingShown) {
                mColorPickerSetting.setColorSpoidColor(mSettingInfo.color | 0xFF000000);
            }

            isTransitionStart = true;

            if (!isExpanded) {
                TransitionManager.beginDelayedTransition(mPenTypeLayout, mTransitionSet);
            } else {
                TransitionManager.beginDelayedTransition(mPenTypeLayout, mTransitionSet);
            }

        }
    };

    private int mNextDownFocusId = -1;
    private int mNextFocusId = -1;
    /**
     * Exit button of the spoid. When getColorSpoidSettingVisible() returns 0 and the color is
     * nonzero, the saved tool actions are restored and the current color is pushed to the canvas;
     * the spoid is then hidden and the color view notified.
     */
    private final OnClickListener mExitButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mColorPickerSetting.getColorSpoidSettingVisible() == 0) {

                if (mSettingInfo.color != 0) {
                    if (mSettingViewInterface != null && mSettingViewPenInterface != null) {
                        mSettingViewInterface.setToolTypeAction(2, mPreCanvasPenAction);
                        mSettingViewInterface.setToolTypeAction(1, mPreCanvasFingerAction);
                        mSettingViewInterface.setToolTypeAction(3, mPreCanvasMouseAction);

                        SpenSettingPenInfo penSettingInfo = mSettingViewPenInterface.getPenSettingInfo();
                        penSettingInfo.color = mSettingInfo.color;
                        mSettingViewPenInterface.setPenSettingInfo(penSettingInfo);
                    }
                }
                mColorPickerSetting.hide();
                mColorPickerSettingShown = false;
                mBrushColorView.setColorPickerSettingShown(mColorPickerSettingShown);
            }
        }
    };

    /**
     * Resolves the device type and dimensions, creates the two preference managers (last argument
     * 2 for pen data, 3 for setting status), loads stored pen data and builds the views hidden.
     * updatePenMenu then runs with mSettingInfo still holding its initial values, and those values
     * seed mPreviousSelectedPenName.
     */
    private void initView(String filePath) {
        WindowManager manager;

        DEVICE_TYPE = mPenContext.getResources().getInteger(R.integer.common_device_type);
        manager = ((WindowManager) mPenContext.getSystemService(Context.WINDOW_SERVICE));
        mDisplay = manager.getDefaultDisplay();

        // DEVICE_TYPE 0 starts collapsed and any other value starts expanded; onTransitionEnd
        // later resets mIsPenExpanded to false.
        if (DEVICE_TYPE == 0) {
            mIsPenExpanded = false;
        } else {
            mIsPenExpanded = true;
        }

        Log.d(TAG, "initView() - isTabletMode=" + mIsTabletMode + " DEVICE_TYPE=" + DEVICE_TYPE + "mIsPenExpended=" + mIsPenExpanded);

        Resources resources = mPenContext.getResources();
        String pkgName = mPenContext.getPackageName();

        PALETTE_PEN_TYPE_BUTTON_WIDTH = resources.getDimensionPixelSize(resources.getIdentifier(mPalettePenTypeButtonWidthPath, "dimen", pkgName));
        PALETTE_PEN_TYPE_LAYOUT_WIDTH = resources.getDimensionPixelSize(resources.getIdentifier(mPalettePenTypeLayoutWidthPath, "dimen", pkgName));
        PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE = resources.getDimensionPixelSize(resources.getIdentifier(mPalettePenTypeLayoutMarginStartClosePath, "dimen", pkgName));

        mPenSharedPreferencesManager = new SpenSharedPreferencesManager(mPenContext, mPenPluginInfoList, 1f, 2);
        mSettingStatusSharedPreferencesManager = new SpenSharedPreferencesManager(mPenContext, mPenPluginInfoList, 1f, 3);
        mPenDataList = mPenSharedPreferencesManager.getPenDataList();

        // The color view opens on the page that savePreferences stored under
        // PALETTE_PAGE_STATUS_KEY.
        mBrushColorView = new SpenBrushColorView(mPenContext, filePath, mCanvasLayout, mSettingStatusSharedPreferencesManager.getSettingStatusData(PALETTE_PAGE_STATUS_KEY));

        totalLayout();
        isPenImageChanged = false;
        initColorPickerSetting();
        // Goes through the overridden setVisibility, which also dismisses the spoid.
        this.setVisibility(GONE);

        updatePenMenu();

        mPreviousSelectedPenName = mSettingInfo.name;

        // No popup exists yet; showBrushSettingDialog creates them on demand.
        mBrushPenSettingPopup = null;
        mBrushPenSettingLayout = null;
        mBrushPenEraserLayout = null;
    }

    /**
     * Builds a spoid at (0, 0) and wires its exit button; showColorPicker calls this again to
     * rebuild the spoid at its previous position.
     */
    private void initColorPickerSetting() {
        mColorPickerSetting = new SpenColorSpoidLayout(mPenContext, mCanvasLayout, 0, 0);
        mColorPickerSettingExitButton = mColorPickerSetting.mColorSpoidExitBtn;
        mColorPickerSettingExitButton.setOnClickListener(mExitButtonListener);
    }

    /**
     * Toggle for the eraser. From any other pen it closes an open popup and switches to the eraser
     * without opening one. With the eraser already current, it opens the eraser popup or closes
     * the open one.
     */
    public void setEraserPen() {
        dismissColorPicker();
        if (mSettingInfo == null) {
            return;
        }

        if (!mSettingInfo.name.equals(ERASER_PEN_NAME)) {
            if (mBrushPenSettingPopup != null) {
                closeSettingPopup();
            }
            setAdditionalPen(ERASER_PEN_NAME);
        } else {
            if (mBrushPenSettingPopup == null) {
                showBrushPenSettingPopup();
            } else {
                closeSettingPopup();
            }
        }

    }

    /**
     * Needs the preference manager, the plugin manager and the setting info. The stored current
     * pen is selected and applied, the color view follows, and the stored pen data is then
     * cleared; the values remain in mPenDataList in memory and savePreferences writes them back
     * later.
     */
    public void loadPreferences() {
        Log.d(TAG, "loadPreferences");
        if (mPenSharedPreferencesManager == null
                || mPenPluginManager == null || mSettingInfo == null) {
            return;
        }


        String penName = mPenSharedPreferencesManager.getCurrentPenName();
        // A missing name falls back to the first entry of mPenNameList, and the stored current-pen
        // data is removed.
        if (penName == null) {
            penName = mPenNameList[0];
            mPenSharedPreferencesManager.removeCurrentPenData();
        }
        Log.i(TAG, "loadPreference current pen: " + penName);
        penSelection(penName);
        setInfo(mSettingInfo);
        mBrushColorView.setColor(mSettingInfo.color);

        mPenSharedPreferencesManager.clearSharedPenData();
        // Reapplies the collapsed strip geometry in the same way construct does.
        if (DEVICE_TYPE == 0) {
            RelativeLayout.LayoutParams penTypeLayoutParams = (RelativeLayout.LayoutParams) mPenTypeLayout.getLayoutParams();
            penTypeLayoutParams.width = PALETTE_PEN_TYPE_LAYOUT_WIDTH - PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE;
            penTypeLayoutParams.setMarginStart(PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE);
            mPenTypeLayout.setLayoutParams(penTypeLayoutParams);
            mPenTypeSettingLayoutTalkback.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes one record per plugin with name, size and color, loading a plugin if needed and
     * skipping it if loading fails. It then stores the current pen name and the color view page.
     * With the eraser active, the previous drawing pen is stored as current, so the next load
     * starts on that pen.
     */
    public void savePreferences() {
        Log.d(TAG, "savePreferences");
        if (mPenSharedPreferencesManager == null || mSettingInfo == null || mPenPluginInfoList == null || mPenPluginManager == null) {
            return;
        }

        ArrayList<SpenSettingPenInfo> mPenData = new ArrayList<SpenSettingPenInfo>();
        // The loop stops at whichever of the index and the iterator runs out first.
        Iterator<SpenPenPluginInfo> pIter = mPenPluginInfoList.iterator();
        for (int i = 0; i < mPenPluginInfoList.size(); ++i) {
            if (!pIter.hasNext()) {
                break;
            }

            SpenPenPluginInfo pluginInfo = pIter.next();

            if (pluginInfo.getPenPluginObject() == null) {
                mPenPluginManager.loadPenPlugin(mPenContext, pluginInfo.getPenName());
                if (pluginInfo.getPenPluginObject() == null) {
                    continue;
                }
            }

            SpenSettingPenInfo item = new SpenSettingPenInfo();
            item.name = pluginInfo.getPenName();
            item.size = pluginInfo.getPenPluginObject().getSize();
            item.color = pluginInfo.getPenPluginObject().getColor();
            // A pen never selected in this session still holds plugin defaults, so its stored
            // size and colour are saved back instead.
            if (mPenDataList != null && !pluginInfo.isLoaded()) {
                for (SpenSettingPenInfo stored : mPenDataList) {
                    if (item.name.equals(stored.name)) {
                        item.size = stored.size;
                        item.color = stored.color;
                    }
                }
            }
            mPenData.add(item);
        }

        if (mSettingInfo != null) {
            mPenSharedPreferencesManager.setPenDataList(mPenData);
            if (!mSettingInfo.name.contains("Eraser")) {
                mPenSharedPreferencesManager.setCurrentPenName(mSettingInfo.name);
            } else {
                mPenSharedPreferencesManager.setCurrentPenName(mPreviousSelectedPenName);
            }
        }

        if (mSettingStatusSharedPreferencesManager != null) {
            int status = 0;
            // Stores 1 when the color view shows table index 1 and 0 otherwise; initView passes
            // this back to SpenBrushColorView.
            status = (mBrushColorView.getColorTableIndex() == 1) ? 1 : 0;
            mSettingStatusSharedPreferencesManager.setSettingStatusData(status, PALETTE_PAGE_STATUS_KEY);
        }
    }

    /**
     * Selects a pen outside the strip, used for the eraser. If it is already current and no popup
     * is open, only the popup opens. Otherwise it follows penSelection's steps (stored values on
     * first use, canvas-scaled clamping, push to plugin and canvas), but sets the plugin size only
     * when a clamp applies and does not record mPreviousSelectedPenName itself; setInfo finishes.
     */
    private void setAdditionalPen(String penName) {
        if (mSettingInfo == null) {
            return;
        }

        if (mSettingInfo.name.equals(penName) && mBrushPenSettingPopup == null) {
            showBrushPenSettingPopup();
            return;
        }
        // Update current pen index, name
        mPenNameIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);
        mSettingInfo.name = mPenPluginInfoList.get(mPenNameIndex).getPenName();

        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, mSettingInfo.name);
        }

        // Stored values apply only the first time a plugin is used in a session. isLoaded is set
        // below, and after that the plugin's own values win. A plugin with an empty name also uses
        // its own values.
        if (mPenDataList != null && !mPenPluginInfoList.get(mPenNameIndex).isLoaded()
                && !mPenPluginInfoList.get(mPenNameIndex).getPenName().equals("")) {
            boolean isDefault = false;
            for (int i = 0; i < mPenDataList.size(); ++i) {
                if (!mSettingInfo.name.equals(mPenDataList.get(i).name)) {
                    continue;
                }
                mSettingInfo.color = mPenDataList.get(i).color;
                // Pencil2 pens always carry alpha 0x32, whatever value was stored.
                if (mSettingInfo.name.contains("Pencil2")) {
                    mSettingInfo.color = (mSettingInfo.color & 0x00FFFFFF) | 0x32000000;
                }
                mSettingInfo.isCurvable = mPenDataList.get(i).isCurvable;
                mSettingInfo.size = mPenDataList.get(i).size;
                mSettingInfo.advancedSetting = mPenDataList.get(i).advancedSetting;
                mSettingInfo.isEraserEnabled = mPenDataList.get(i).isEraserEnabled;
                isDefault = true;
                break;
            }
            if (isDefault == false) {
                mSettingInfo.color = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getColor();
                if (mSettingInfo.name.contains("Pencil2")) {
                    mSettingInfo.color = (mSettingInfo.color & 0x00FFFFFF) | 0x32000000;
                }
                mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getSize();
                mSettingInfo.isEraserEnabled = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().isEraserEnabled();
                if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(4)) {
                    mSettingInfo.advancedSetting = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getAdvancedSetting();
                } else {
                    mSettingInfo.advancedSetting = "";
                }
            }
        } else {
            mSettingInfo.color = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getColor();
            if (mSettingInfo.name.contains("Pencil2")) {
                mSettingInfo.color = (mSettingInfo.color & 0x00FFFFFF) | 0x32000000;
            }
            mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getSize();
            mSettingInfo.isEraserEnabled = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().isEraserEnabled();
            if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(4)) {
                mSettingInfo.advancedSetting = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getAdvancedSetting();
            } else {
                mSettingInfo.advancedSetting = "";
            }
        }

        if (!mPenPluginInfoList.get(mPenNameIndex).isLoaded()) {
            mPenPluginInfoList.get(mPenNameIndex).setLoaded(true);
        }
        // Canvas size: the value from setDisplaySize wins. With a canvas attached and metrics
        // known, the smaller display dimension is used, so 1080×2340 gives 1080 in either
        // orientation and 1520 becomes 1440. Otherwise SCREEN_WIDTH_WQHD is used.
        if (mIsUsedDisplaySize != -1) {
            mCanvasSize = mIsUsedDisplaySize;
        } else if (mSettingViewInterface != null && mDisplayMetrics != null) {
            if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                mCanvasSize = mDisplayMetrics.widthPixels;
            } else {
                mCanvasSize = mDisplayMetrics.heightPixels;
            }
            if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
        } else {
            mCanvasSize = SCREEN_WIDTH_WQHD;
        }

        Log.i(TAG, "setAdditionalPen canvas width = " + mCanvasSize);
        float minSize = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMinSettingValue();
        float maxSize = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMaxSettingValue();

        // Clamps the size to the scaled range. On a 1440 px canvas a max of 20 allows round(28800
        // / 360) = 80, so size 95 becomes 80, and a min of 1 requires 4, so size 2 becomes 4. The
        // resolution goes to the plugin here only when a clamp applies.
        if (Math.round((mCanvasSize * maxSize) / SCREEN_UNIT) < Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round((maxSize * mCanvasSize) / SCREEN_UNIT);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setScreenResolution(mCanvasSize, mCanvasSize);
        }
        if (Math.round((mCanvasSize * minSize) / SCREEN_UNIT) > Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round((minSize * mCanvasSize) / SCREEN_UNIT);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setScreenResolution(mCanvasSize, mCanvasSize);
        }

        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);

        if (!mSettingInfo.name.contains("Eraser")) {
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setEraserEnabled(mSettingInfo.isEraserEnabled);
        }

        if (mSettingViewPenInterface != null) {
            mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
        }

        setInfo(mSettingInfo);
    }

    /**
     * Prepares the eraser plugin with stored or default values, clamps its size and pushes the
     * eraser info to the canvas without touching mSettingInfo. setCanvasView pushes mSettingInfo
     * right after, so the selected pen stays current on the canvas.
     */
    private void setEraserInfoToCanvas() {
        Log.d(TAG, "setEraserInfoToCanvas");
        SpenSettingPenInfo mEraserInfo = new SpenSettingPenInfo();
        final int mEraserPenIndex = mPenPluginManager.getPenPluginIndexByPenName(ERASER_PEN_NAME);
        mEraserInfo.name = mPenPluginInfoList.get(mEraserPenIndex).getPenName();

        if (mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, mEraserInfo.name);
        }

        if (mPenDataList != null && !mPenPluginInfoList.get(mEraserPenIndex).isLoaded()
                && !mPenPluginInfoList.get(mEraserPenIndex).getPenName().equals("")) {
            boolean isDefault = false;
            for (int i = 0; i < mPenDataList.size(); ++i) {
                if (!mEraserInfo.name.equals(mPenDataList.get(i).name)) {
                    continue;
                }
                mEraserInfo.color = mPenDataList.get(i).color;
                mEraserInfo.isCurvable = mPenDataList.get(i).isCurvable;
                mEraserInfo.size = mPenDataList.get(i).size;
                mEraserInfo.advancedSetting = mPenDataList.get(i).advancedSetting;
                mEraserInfo.isEraserEnabled = mPenDataList.get(i).isEraserEnabled;
                isDefault = true;
                break;
            }
            if (isDefault == false) {
                mEraserInfo.color = mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().getColor();
                mEraserInfo.size = mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().getSize();
                mEraserInfo.isEraserEnabled = mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().isEraserEnabled();
                if (mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().getPenAttribute(4)) {
                    mEraserInfo.advancedSetting = mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject()
                            .getAdvancedSetting();
                } else {
                    mEraserInfo.advancedSetting = "";
                }
            }
        } else {
            mEraserInfo.color = mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().getColor();
            mEraserInfo.size = mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().getSize();
            mEraserInfo.isEraserEnabled = mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().isEraserEnabled();
            if (mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().getPenAttribute(4)) {
                mEraserInfo.advancedSetting = mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().getAdvancedSetting();
            } else {
                mEraserInfo.advancedSetting = "";
            }
        }
        if (!mPenPluginInfoList.get(mEraserPenIndex).isLoaded()) {
            mPenPluginInfoList.get(mEraserPenIndex).setLoaded(true);
        }
        if (mIsUsedDisplaySize != -1) {
            mCanvasSize = mIsUsedDisplaySize;
        } else if (mSettingViewInterface != null && mDisplayMetrics != null) {
            if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                mCanvasSize = mDisplayMetrics.widthPixels;
            } else {
                mCanvasSize = mDisplayMetrics.heightPixels;
            }

            if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
        } else {
            mCanvasSize = SCREEN_WIDTH_WQHD;
        }

        float minSize = mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().getMinSettingValue();
        float maxSize = mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().getMaxSettingValue();

        // Unlike penSelection, exactly one branch sets the size, and the resolution is always set
        // afterwards.
        if (Math.round((mCanvasSize * maxSize) / SCREEN_UNIT) < Math.round(mEraserInfo.size)) {
            mEraserInfo.size = Math.round((maxSize * mCanvasSize) / SCREEN_UNIT);
            mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().setSize(mEraserInfo.size);
        } else if (Math.round((mCanvasSize * minSize) / SCREEN_UNIT) > Math.round(mEraserInfo.size)) {
            mEraserInfo.size = Math.round((minSize * mCanvasSize) / SCREEN_UNIT);
            mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().setSize(mEraserInfo.size);
        } else {
            mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().setSize(mEraserInfo.size);
        }
        mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().setScreenResolution(mCanvasSize, mCanvasSize);

        mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().setColor(mEraserInfo.color);
        if (!mEraserInfo.name.contains("Eraser")) {
            mPenPluginInfoList.get(mEraserPenIndex).getPenPluginObject().setEraserEnabled(mEraserInfo.isEraserEnabled);
        }

        if (mSettingViewPenInterface != null) {
            mSettingViewPenInterface.setPenSettingInfo(mEraserInfo);
        }
    }

    /**
     * Registered after initView because both targets are created there; showColorPicker sets the
     * spoid listener again whenever it rebuilds the spoid.
     */
    private void setListener() {
        if (mBrushColorView != null) {
            mBrushColorView.setColorChangedListener(mBrushColorViewChangedListener);
        }

        if (mColorPickerSetting != null) {
            mColorPickerSetting.setSpoidListener(mSpuitListener);
        }
    }

    /**
     * Public entry point; it has no effect while a popup is visible or mSettingInfo is null.
     */
    public void showBrushPenSettingPopup() {
        showBrushSettingDialog();
    }

    /**
     * Hides a visible popup without closing it or removing it from the canvas. The layout object
     * stays in mBrushPenSettingLayout or mBrushPenEraserLayout, so showBrushSettingDialog reuses
     * it and skips addView while it still has a parent. It also sets mIsDismissPopupCalled and
     * dismisses the color view's dialog.
     */
    public void dismissBrushPenSettingPopup() {
        Log.d(TAG, "dismissBrushPenSettingPopup");
        if (mBrushPenSettingPopup != null && mBrushPenSettingPopup.getVisibility() == VISIBLE) {
            mIsDismissPopupCalled = true;
            mBrushPenSettingPopup.setVisibility(GONE);
            mBrushPenSettingPopup = null;
        }

        if (mBrushColorView != null && mBrushColorView.isDialogShowing()) {
            mBrushColorView.dismissDialog();
        }
    }


    /**
     * Switches to the named pen. From the eraser or smudge, the strip is put in eraser mode and
     * the pen is selected with no popup. Otherwise, a tap on the current pen opens the popup when
     * pens are collapsed and no transition is running, or always when DEVICE_TYPE is 1, unless
     * dismissBrushPenSettingPopup has run. Index errors from an unknown name are caught and
     * logged.
     */
    private void penSelectByName(String strName) {
        Log.d(TAG, "penSelectByName name=" + strName);
        if (mSettingInfo.name.equals(ERASER_PEN_NAME) || mSettingInfo.name.equals(SMUDGE_PEN_NAME)) {
            requestLayoutDisable = false;
            mPenTypeLayout.setEraserMode();
            penSelection(strName);
            requestLayout();
            return;
        }

        try {
            if (strName.equals(BRUSH_PEN_NAME)) {
                // BRUSH_PEN_NAME is accepted only when penTypeLayout has put it in mPenList.
                if (!mPenList.contains(BRUSH_PEN_NAME)) {
                    return;
                }
            }
            if (strName.equals(mSettingInfo.name)
                    && ((!mIsPenExpanded && !isTransitionStart) || DEVICE_TYPE == 1)) {
                if (mIsDismissPopupCalled) {
                    Log.d(TAG, "penSelectIndex - Not show mBrushPenSettingPopup");
                    return;
                }
                Log.d(TAG, "penSelectIndex - show mBrushPenSettingPopup visible");
                showBrushSettingDialog();
            }
            // Cleared so that the requestLayout after penSelection goes through.
            requestLayoutDisable = false;

            penSelection(strName);
            requestLayout();

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * Builds the handle description from string resources: the show-color text when the color
     * table is open and the show-brush text otherwise, followed by the toggle-switch and
     * double-tap hints only when isTalkback is true.
     */
    private void setBrushHandleContentDescription(View v, boolean isColorTableOpen, boolean isTalkback) {

        String description;

        if (isColorTableOpen) {
            String show_color = mPenContext.getResources().getString(R.string.pen_string_handler_show_color);
            String toggle_switch = mPenContext.getResources().getString(R.string.pen_string_handler_toggle_switch);
            String double_tap = mPenContext.getResources().getString(R.string.pen_string_handler_show_color_double_tap);

            description = "" + show_color;
            if (isTalkback) {
                description += ", " + toggle_switch + ", " + double_tap;
            }

        } else {
            String show_brush = mPenContext.getResources().getString(R.string.pen_string_handler_show_brush);
            String toggle_switch = mPenContext.getResources().getString(R.string.pen_string_handler_toggle_switch);
            String double_tap = mPenContext.getResources().getString(R.string.pen_string_handler_show_color_double_tap);

            description = "" + show_brush;
            if (isTalkback) {
                description += ", " + toggle_switch + ", " + double_tap;
            }
        }

        Log.d(TAG, "setBrushHandleContentDescription = " + description + ", isTalkback=" + isTalkback);
        v.setContentDescription(description);
    }

    /**
     * Collects the available pens into mPenList in mPenNameList order and loads each plugin now,
     * so it is ready at first selection. It then builds the strip with layout mode 1 or 2 by
     * DEVICE_TYPE and sets up the talkback overlay. It runs once from bodyLayout; a second call
     * would append the names to mPenList again.
     */
    private void penTypeLayout() {
        // Takes the list from the manager again, replacing the one set by initPenPlugin.
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();

        for (String aMPenNameList : mPenNameList) {
            for (SpenPenPluginInfo aPenPluginInfo : mPenPluginInfoList) {
                if (!aPenPluginInfo.getPenName().equals(aMPenNameList)) {
                    continue;
                }

                if (!aPenPluginInfo.getPenName().equals(BRUSH_PEN_NAME)) {
                    mPenList.add(aPenPluginInfo.getPenName());
                }

                // A plugin that still fails to load is skipped, although its name is already in
                // mPenList.
                if (!aPenPluginInfo.getPenName().equals(BRUSH_PEN_NAME)
                        && aPenPluginInfo.getPenPluginObject() == null) {
                    Log.i(TAG, "pen is not loaded : " + aPenPluginInfo.getPenName());
                    mPenPluginManager.loadPenPlugin(mPenContext, aPenPluginInfo.getPenName());
                    if (aPenPluginInfo.getPenPluginObject() == null) {
                        continue;
                    }
                    int penColor = aPenPluginInfo.getPenPluginObject().getColor();
                    Log.i(TAG, "color=" + penColor + " : " + aPenPluginInfo.getPenName());
                    Log.d(TAG, "penTypeLayout setColorFilter=" + penColor + ", name=" + aPenPluginInfo.getPenName());

                }
            }
        }

        View penBorder = new View(mPenContext);
        penBorder.setLayoutParams(new LayoutParams(PALETTE_PEN_TYPE_BUTTON_WIDTH, LayoutParams.MATCH_PARENT));
        penBorder.setBackgroundResource(R.drawable.snote_popup_pensetting_focused);
        penBorder.setVisibility(GONE);

        LayoutInflater inflater = (LayoutInflater) mPenContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPenTypeLayout = new SpenBrushPenTypeLayout(mPenContext);
        mPenTypeLayout.setId(View.generateViewId());

        mPenTypeLayout.setPlugInManager(mPenPluginManager);
        mPenTypeLayout.setOnPenClickListener(mPenTypeLayoutClickListenter);


        // Uses setLayout(1) for DEVICE_TYPE 0 and setLayout(2) otherwise; the params below are the
        // same in both cases.
        if (DEVICE_TYPE == 0) {
            mPenTypeLayout.setLayout(1);
        } else {
            mPenTypeLayout.setLayout(2);
        }

        RelativeLayout.LayoutParams penTypeLayoutParams;
        if (DEVICE_TYPE == 0) {
            penTypeLayoutParams = new RelativeLayout.LayoutParams(PALETTE_PEN_TYPE_LAYOUT_WIDTH - PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE, -1);
            penTypeLayoutParams.setMarginStart(PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE);
        } else {
            penTypeLayoutParams = new RelativeLayout.LayoutParams(PALETTE_PEN_TYPE_LAYOUT_WIDTH - PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE, -1);
            penTypeLayoutParams.setMarginStart(PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE);
        }

        mPenTypeLayout.setLayoutParams(penTypeLayoutParams);

        mPenTypeSettingLayoutTalkback = (RelativeLayout) mPenTypeLayout.findViewById(R.id.drawing_brush_type_setting_layout_talkback);
        // The airview button is removed from accessibility, focus and clicks so that talkback
        // navigation skips it; the overlay holding it is made non-clickable and brought to the
        // front.
        ImageButton dumyImageButton = (ImageButton)mPenTypeLayout.findViewById(R.id.drawing_brush_type_setting_layout_airview);
        dumyImageButton.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        dumyImageButton.setFocusable(false);
        dumyImageButton.setFocusableInTouchMode(false);
        dumyImageButton.setClickable(false);
        mPenTypeSettingLayoutTalkback.setClickable(false);

        mPenTypeSettingLayoutTalkback.bringToFront();
        // The overlay is hidden only when pens start expanded with DEVICE_TYPE 0; in every other
        // case it is visible.
        if (mIsPenExpanded) {
            if (DEVICE_TYPE == 0) {
                mPenTypeSettingLayoutTalkback.setVisibility(View.GONE);
            } else {
                mPenTypeSettingLayoutTalkback.setVisibility(View.VISIBLE);
            }
        } else {
            mPenTypeSettingLayoutTalkback.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns a copy, so callers cannot change mPenList.
     */
    public ArrayList<String> getPenList() {
        ArrayList<String> penNameList = new ArrayList<String>();
        for (int i = 0; i < mPenList.size(); ++i) {
            penNameList.add(mPenList.get(i));
        }

        return penNameList;
    }

    /**
     * Returns the position in mPenNameList, or -1; setInfo uses -1 to reject names it does not
     * support.
     */
    private int getPenNameIndex(String penName) {
        for (int i = 0; i < mPenNameList.length; ++i) {
            if (mPenNameList[i].equals(penName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * True only for CHINESE_PEN_NAME; null gives false.
     */
    private boolean isChinesePen(String penName) {
        if (penName != null && CHINESE_PEN_NAME.equals(penName)) {
            return true;
        } else {
            return false;
        }
    }

    private void setPenMaskColor(String name, int color) {

    }


    /**
     * Each entry is closed, and the list cleared, in close.
     */
    ArrayList<PenDrawable> mPenImageStoreList = new ArrayList<PenDrawable>();

    /**
     * Makes sure the current pen's plugin is loaded, loading it by mSettingInfo.name, and then
     * refreshes the strip. It returns silently for an unknown name or for a plugin that will not
     * load.
     */
    private void drawExpendImage(String penName) {
        if (mPenPluginManager == null || mPenPluginInfoList == null) {
            return;
        }

        int penIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);
        if (penIndex == -1) {
            return;
        }
        if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, mSettingInfo.name);

            if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
                return;
            }
        }
        updatePenMenu();
    }

    /**
     * Pushes the whole of mSettingInfo to the strip so that it reflects the current pen.
     */
    private void updatePenMenu() {
        mPenTypeLayout.setPenInfo(mSettingInfo);
    }

    /**
     * Core selection. Resolves the plugin, loading it if needed, and on first use in a session
     * takes stored values from mPenDataList, otherwise the plugin's values. Then it derives
     * mCanvasSize, records min and max for the popup, clamps the size, sets size, resolution,
     * color and eraser flag on the plugin, applies a color chosen under the eraser, records the
     * previous pen, sends the info to the canvas and updates the alpha and the spoid.
     */
    private void penSelection(String penName) {
        Log.d(TAG, "penSelection " + penName);

        if (mSettingInfo == null) {
            return;
        }
        // Update current pen index, name
        mPenNameIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);
        // An unknown name gives index -1, and get throws an IndexOutOfBoundsException, which
        // penSelectByName catches. If loading fails below, the name has already been switched
        // while the other fields still belong to the previous pen.
        mSettingInfo.name = mPenPluginInfoList.get(mPenNameIndex).getPenName();

        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, mSettingInfo.name);
            if (mPenPluginInfoList.get(mPenNameIndex)
                    .getPenPluginObject() == null) {
                return;
            }
        }

        if (mPenDataList != null && !mPenPluginInfoList.get(mPenNameIndex).isLoaded()
                && !mPenPluginInfoList.get(mPenNameIndex).getPenName().equals("")) {
            boolean isDefault = false;

            for (int i = 0; i < mPenDataList.size(); ++i) {
                if (!mSettingInfo.name.equals(mPenDataList.get(i).name)) {
                    continue;
                }
                mSettingInfo.color = mPenDataList.get(i).color;

                if (mSettingInfo.name.contains("Pencil2")) {
                    mSettingInfo.color = (mSettingInfo.color & 0x00FFFFFF) | 0x32000000;
                }

                mSettingInfo.isCurvable = mPenDataList.get(i).isCurvable;
                mSettingInfo.size = mPenDataList.get(i).size;
                mSettingInfo.advancedSetting = mPenDataList.get(i).advancedSetting;
                mSettingInfo.isEraserEnabled = mPenDataList.get(i).isEraserEnabled;
                isDefault = true;
                break;
            }

            if (isDefault == false) {
                mSettingInfo.color = mPenPluginInfoList.get(mPenNameIndex)
                        .getPenPluginObject().getColor();

                if (mSettingInfo.name.contains("Pencil2")) {
                    mSettingInfo.color = (mSettingInfo.color & 0x00FFFFFF) | 0x32000000;
                    // Without stored values, the Pencil2 alpha is also written back to the plugin
                    // at once.
                    mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);
                }

                mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex)
                        .getPenPluginObject().getSize();
                mSettingInfo.isEraserEnabled = mPenPluginInfoList.get(mPenNameIndex)
                        .getPenPluginObject().isEraserEnabled();

                if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().
                        getPenAttribute(4)) {
                    mSettingInfo.advancedSetting = mPenPluginInfoList.get(mPenNameIndex)
                            .getPenPluginObject()
                            .getAdvancedSetting();
                } else {
                    mSettingInfo.advancedSetting = "";
                }
            }
        } else {
            mSettingInfo.color = mPenPluginInfoList.get(mPenNameIndex)
                    .getPenPluginObject().getColor();

            if (mSettingInfo.name.contains("Pencil2")) {
                mSettingInfo.color = (mSettingInfo.color & 0x00FFFFFF) | 0x32000000;
                mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);
            }

            mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex)
                    .getPenPluginObject().getSize();
            mSettingInfo.isEraserEnabled = mPenPluginInfoList.get(mPenNameIndex)
                    .getPenPluginObject().isEraserEnabled();
            if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().
                    getPenAttribute(4)) {
                mSettingInfo.advancedSetting = mPenPluginInfoList.get(mPenNameIndex)
                        .getPenPluginObject()
                        .getAdvancedSetting();

            } else {
                mSettingInfo.advancedSetting = "";
            }
        }

        if (!mPenPluginInfoList.get(mPenNameIndex).isLoaded()) {
            mPenPluginInfoList.get(mPenNameIndex).setLoaded(true);
        }

        if (mIsUsedDisplaySize != -1) {
            mCanvasSize = mIsUsedDisplaySize;
        } else if (mSettingViewInterface != null && mDisplayMetrics != null) {
            if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                mCanvasSize = mDisplayMetrics.widthPixels;
            } else {
                mCanvasSize = mDisplayMetrics.heightPixels;
            }

            if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
        } else {
            mCanvasSize = SCREEN_WIDTH_WQHD;
        }

        float minSize = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMinSettingValue();
        float maxSize = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMaxSettingValue();
        mMinPensize = minSize;
        mMaxPensize = maxSize;

        Log.i(TAG, "penSelection canvas width = " + mCanvasSize + " : min / max = " + minSize + " / " + maxSize);
        // isSizeChange makes sure the plugin receives size and resolution even when no clamp
        // applies.
        boolean isSizeChange = false;
        if (Math.round((mCanvasSize * maxSize) / SCREEN_UNIT) < Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round((maxSize * mCanvasSize) / SCREEN_UNIT);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setScreenResolution(mCanvasSize, mCanvasSize);
            isSizeChange = true;
        }

        if (Math.round((mCanvasSize * minSize) / SCREEN_UNIT) > Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round((minSize * mCanvasSize) / SCREEN_UNIT);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setScreenResolution(mCanvasSize, mCanvasSize);
            isSizeChange = true;
        }

        if (!isSizeChange) {
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setScreenResolution(mCanvasSize, mCanvasSize);
        }

        if (!mSettingInfo.name.contains("Eraser")) {
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setEraserEnabled(mSettingInfo.isEraserEnabled);

            // A color picked while the eraser was current replaces the pen's own color once.
            if (isColorChangedWithEraser) {
                isColorChangedWithEraser = false;
                mSettingInfo.color = mChangedColorWithEraser;
            }
        }
        if (!mSettingInfo.name.contains("Eraser")) {
            Log.e(TAG, "backup previous selected pen name " + penName);
            mPreviousSelectedPenName = penName;
        }

        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);

        if (mSettingViewPenInterface != null) {
            if (mSettingInfo != null) {
                if (mTempSettingInfo != null) {
                    // mTempSettingInfo is refreshed here only when mIsSetPenList is true; setInfo
                    // refreshes it unconditionally.
                    if (mIsSetPenList) {
                        mTempSettingInfo.name = mSettingInfo.name;
                        mTempSettingInfo.color = mSettingInfo.color;
                        mTempSettingInfo.size = mSettingInfo.size;
                        mTempSettingInfo.isCurvable = mSettingInfo.isCurvable;
                        mTempSettingInfo.isEraserEnabled = mSettingInfo.isEraserEnabled;
                    }
                }
            }
            mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
        }

        // Uses 50 for Pencil2, matching its 0x32 alpha; for other pens with attribute 1 it takes
        // the top byte of the color, for example 0x80 from 0x80112233.
        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(1)) {
            if (mSettingInfo.name.contains("Pencil2")) {
                mPenAlpha = 50;
            } else {
                mPenAlpha = (mSettingInfo.color >> 24) & 0xFF;
            }
        }

        if (mColorPickerSetting != null && mColorPickerSettingShown) {
            mColorPickerSetting.setColorSpoidColor(mSettingInfo.color | 0xFF000000);
        }
        drawExpendImage(mSettingInfo.name);

    }

    /**
     * Wraps the plugin manager and keeps its plugin record list.
     */
    private void initPenPlugin(Context context) {
        mPenPluginManager = new SpenPenPluginManager(mPluginManager);
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
    }

    /**
     * Attaches the canvas; a null view is ignored, and the view must also implement
     * SpenSettingViewPenInterface or the cast throws ClassCastException. The first attach derives
     * mCanvasSize, and a later one pushes the current info with the Pencil2 alpha. Preferences
     * load unless setPenInfoList came first. Then the eraser plugin is primed and the current pen
     * is sent again, so it is the one in effect.
     */
    public void setCanvasView(SpenSettingViewInterface view) {
        Log.d(TAG, "setCanvasView");
        if (view == null) {
            return;
        }
        final SpenSettingViewPenInterface penView = (SpenSettingViewPenInterface)view;
        // Registers a background color listener that does nothing, with this view as owner.
        penView.setBackgroundColorChangeListener(this, new SpenSettingViewPenInterface.SpenBackgroundColorChangeListener() {
            @Override
            public void onChanged(boolean isBgColor) {

            }
        });
        if (mSettingViewInterface == null) {
            mSettingViewInterface = view;
            mSettingViewPenInterface = penView;

            if (mIsUsedDisplaySize != -1) {
                mCanvasSize = mIsUsedDisplaySize;
            } else if (mDisplayMetrics != null) {
                if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                    mCanvasSize = mDisplayMetrics.widthPixels;
                } else {
                    mCanvasSize = mDisplayMetrics.heightPixels;
                }

                if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                    mCanvasSize = SCREEN_WIDTH_WQHD;
                }
            } else {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
            Log.i(TAG, "setCanvasView canvas width = " + mCanvasSize);
        } else {
            mSettingViewInterface = view;
            mSettingViewPenInterface = penView;

            if (mSettingInfo != null) {
                if (mSettingInfo.name.contains("Pencil2")) {
                    mSettingInfo.color = (mSettingInfo.color & 0x00FFFFFF) | 0x32000000;
                }
                mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
            }
        }

        if (!mIsUserDataSet) {
            loadPreferences();
        } else {
            Log.d(TAG, "user data is set - not loadPreferences");
        }

        if (mSettingViewPenInterface == null ||
                mSettingInfo == null) {
            return;
        }

        // The eraser info is sent first and mSettingInfo second, so the canvas ends on the
        // selected pen.
        setEraserInfoToCanvas();
        mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
        SpenSettingPenInfo penSettingInfo = new SpenSettingPenInfo();
        if (mSettingStatusSharedPreferencesManager != null && mSettingStatusSharedPreferencesManager.getSettingStatusData(PALETTE_COLOR_STATUS_KEY) != -1) {
            penSettingInfo.color = mSettingStatusSharedPreferencesManager.getSettingStatusData(PALETTE_COLOR_STATUS_KEY);
        } else {
            penSettingInfo.color = -1245184;
        }
    }

    /**
     * Overrides display metrics in every later size derivation; sizes already applied change only
     * at the next selection or setInfo.
     */
    public void setDisplaySize(int size) {
        Log.d(TAG, "setDisplaySize =" + size);
        mCanvasSize = size;
        mIsUsedDisplaySize = size;
    }

    /**
     * Returns the last derived or set canvas size, which is 1440 before any derivation.
     */
    public int getDisplaySize() {
        Log.d(TAG, "getDisplaySize =" + mCanvasSize);
        return mCanvasSize;
    }

    /**
     * Returns the live object, not a copy, and setInfo may replace it.
     */
    public SpenSettingPenInfo getInfo() {
        return mSettingInfo;
    }


    /**
     * Validates and applies a pen, and may modify the argument itself. Throws
     * IllegalArgumentException for a null info or name, or for a name with no plugin. Returns
     * quietly when no plugins exist or the name is neither in mPenNameList nor the eraser. Fixes
     * the color's alpha, copies the fields into mSettingInfo and the snapshot, clamps the size,
     * writes the plugin and sends a copy to the canvas; other pens then also become the previous
     * pen and refresh the strip and color view.
     */
    public void setInfo(SpenSettingPenInfo settingInfo) {
        String message;
        int penIndex;

        if (settingInfo == null || settingInfo.name == null) {
            message = "E_INVALID_ARG : parameter 'settingInfo' is null.";
            throw new IllegalArgumentException(message);
        }
        if (mPenPluginInfoList == null || mPenPluginInfoList.size() == 0) {
            return;
        }
        if (getPenNameIndex(settingInfo.name) == -1
                && !settingInfo.name.equals(ERASER_PEN_NAME)) {
            Log.d(TAG, "Not supported in PenSetting. (name=" + settingInfo.name + ")");
            return;
        }

        // A color with zero alpha is replaced: the HIGHRIGHT_PEN_NAME case keeps its RGB with
        // alpha 1, and any other name becomes opaque black, 0xFF000000.
        if (((settingInfo.color >> 24) & 0xFF) == 0) {
            if (HIGHRIGHT_PEN_NAME.equals(settingInfo.name)) {
                settingInfo.color = Color.argb(1, Color.red(settingInfo.color), Color.green(settingInfo.color), Color.blue(settingInfo.color));
            } else {
                settingInfo.color = Color.rgb(0, 0, 0);
            }
        }

        if (settingInfo.name.contains("Pencil2")) {
            settingInfo.color = (settingInfo.color & 0x00FFFFFF) | 0x32000000;
        }

        penIndex = mPenPluginManager.getPenPluginIndexByPenName(settingInfo.name);

        // A name resolving to the brush plugin's index is switched to the fountain pen when the
        // brush is not in mPenList.
        if (penIndex == mPenPluginManager
                .getPenPluginIndexByPenName(BRUSH_PEN_NAME) && !mPenList.contains(BRUSH_PEN_NAME)) {
            penIndex = mPenPluginManager.getPenPluginIndexByPenName(FOUNTAIN_PEN_NAME);
            if (mPenPluginInfoList != null) {
                settingInfo.name = mPenPluginInfoList.get(penIndex).getPenName();
            }
        }
        if (penIndex < 0 || mSettingInfo == null || mPenPluginInfoList == null) {
            message = "E_INVALID_ARG : parameter 'SettingPenInfo.name' is incorrect.";
            throw new IllegalArgumentException(message);
        }


        mSettingInfo.color = settingInfo.color;
        mSettingInfo.isCurvable = settingInfo.isCurvable;
        mSettingInfo.name = settingInfo.name;
        mSettingInfo.size = settingInfo.size;
        mSettingInfo.advancedSetting = settingInfo.advancedSetting;
        mSettingInfo.isEraserEnabled = settingInfo.isEraserEnabled;
        Log.d(TAG, "setInfo: name:" + settingInfo.name +
                " color:" + settingInfo.color + " size:" + settingInfo.size + ", isEraserMode:" + settingInfo.isEraserEnabled);
        // The snapshot is refreshed on every successful setInfo, and onVisibilityChanged restores
        // it on hide.
        if (mTempSettingInfo != null) {
            mTempSettingInfo.name = mSettingInfo.name;
            mTempSettingInfo.color = mSettingInfo.color;
            mTempSettingInfo.size = mSettingInfo.size;
            mTempSettingInfo.isCurvable = mSettingInfo.isCurvable;
            mTempSettingInfo.isEraserEnabled = mSettingInfo.isEraserEnabled;
        }
        mPenNameIndex = penIndex;

        if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, settingInfo.name);
            if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
                return;
            }
        }

        float minSize = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMinSettingValue();
        float maxSize = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getMaxSettingValue();
        mMinPensize = minSize;
        mMaxPensize = maxSize;
        if (mIsUsedDisplaySize != -1) {
            mCanvasSize = mIsUsedDisplaySize;
        } else if (mSettingViewInterface != null && mDisplayMetrics != null) {
            if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                mCanvasSize = mDisplayMetrics.widthPixels;
            } else {
                mCanvasSize = mDisplayMetrics.heightPixels;
            }
            if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
        } else {
            mCanvasSize = SCREEN_WIDTH_WQHD;
        }

        Log.i(TAG, "setInfo canvas width = " + mCanvasSize);

        // Same scaled clamp as penSelection; here the plugin is given size and resolution
        // unconditionally afterwards.
        if (Math.round((mCanvasSize * maxSize) / SCREEN_UNIT) < Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round((maxSize * mCanvasSize) / SCREEN_UNIT);
        }
        if (Math.round((mCanvasSize * minSize) / SCREEN_UNIT) > Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round((minSize * mCanvasSize) / SCREEN_UNIT);
        }

        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setSize(mSettingInfo.size);
        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setScreenResolution(mCanvasSize, mCanvasSize);

        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(mSettingInfo.color);

        if (!mSettingInfo.name.contains("Eraser")) {
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setEraserEnabled(mSettingInfo.isEraserEnabled);
        }

        // The alpha comes from the argument's color, read after the zero-alpha and Pencil2
        // adjustments above.
        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(1)) {
            mPenAlpha = (settingInfo.color >> 24) & 0xFF;
            if (mSettingInfo.name.contains("Pencil2")) {
                mPenAlpha = 50;
            }
        }

        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(4)) {
            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setAdvancedSetting(mSettingInfo.advancedSetting);
        }

        if (!mPenPluginInfoList.get(mPenNameIndex).isLoaded()) {
            mPenPluginInfoList.get(mPenNameIndex).setLoaded(true);
        }

        // Eraser path: the strip enters eraser mode and the canvas gets a copy, but
        // mPreviousSelectedPenName, the strip's pen info and the color view are left unchanged.
        if (mSettingInfo.name.equals(ERASER_PEN_NAME)
                || mSettingInfo.name.equals(SMUDGE_PEN_NAME)) {
            mPenTypeLayout.setEraserMode();

            if (mSettingViewPenInterface != null) {
                SpenSettingPenInfo info = new SpenSettingPenInfo();
                info.color = mSettingInfo.color;
                info.isCurvable = mSettingInfo.isCurvable;
                info.name = mSettingInfo.name;
                info.size = mSettingInfo.size;
                info.isEraserEnabled = mSettingInfo.isEraserEnabled;
                info.advancedSetting = mSettingInfo.advancedSetting;
                mSettingViewPenInterface.setPenSettingInfo(info);
            }

            if (mColorPickerSetting != null) {
                mColorPickerSetting.setColorSpoidColor(mSettingInfo.color | 0xFF000000);
            }
            return;
        }
        if (!mSettingInfo.name.contains("Eraser")) {
            mPreviousSelectedPenName = mSettingInfo.name;
        }

        if (mSettingViewPenInterface != null) {
            SpenSettingPenInfo info = new SpenSettingPenInfo();
            info.color = mSettingInfo.color;
            info.isCurvable = mSettingInfo.isCurvable;
            info.name = mSettingInfo.name;
            info.size = mSettingInfo.size;
            info.isEraserEnabled = mSettingInfo.isEraserEnabled;
            info.advancedSetting = mSettingInfo.advancedSetting;
            mSettingViewPenInterface.setPenSettingInfo(info);
            // mSettingInfo becomes the object returned by the canvas, so an earlier reference to
            // it, such as one obtained from getInfo, no longer tracks the current pen.
            SpenSettingPenInfo info2 = mSettingViewPenInterface.getPenSettingInfo();
            mSettingInfo = info2;
        }

        updatePenMenu();

        // The color view is set only when its color differs.
        if (mBrushColorView.getColor() != mSettingInfo.color) {
            mBrushColorView.setColor(mSettingInfo.color);
        }

        if (mColorPickerSetting != null) {
            mColorPickerSetting.setColorSpoidColor(mSettingInfo.color | 0xFF000000);
        }
    }

    /**
     * Keeps the caller's list by reference as mPenDataList, so that setCanvasView will not load
     * preferences, and applies each entry straight to plugins that are already loaded; plugins not
     * yet loaded take the values at their first selection. A null list is ignored, and an
     * exception from one plugin is logged while the loop continues.
     */
    public void setPenInfoList(List<SpenSettingPenInfo> penInfoList) {
        Log.d(TAG, "setPenInfoList");
        if (penInfoList == null) {
            return;
        }

        mPenDataList = penInfoList;
        mIsUserDataSet = true;
        // Entries whose name has no plugin are skipped. mPenNameIndex keeps pointing at the
        // current pen.
        for (int i = 0; i < mPenDataList.size(); ++i) {
            int penNameIndex = mPenPluginManager
                    .getPenPluginIndexByPenName(mPenDataList.get(i).name);
            if (penNameIndex < 0) {
                continue;
            }

            SpenPenInterface plugInObject = mPenPluginInfoList.get(penNameIndex)
                    .getPenPluginObject();

            if (plugInObject != null) {
                try {
                    if (mPenDataList.get(i).name.contains("Pencil2")) {
                        plugInObject.setColor((mPenDataList.get(i).color & 0x00FFFFFF) | 0x32000000);
                    } else {
                        plugInObject.setColor(mPenDataList.get(i).color);
                    }

                    plugInObject.setSize(mPenDataList.get(i).size);
                    // The resolution uses mCanvasSize as derived at this moment, or 1440 if
                    // nothing has derived it yet.
                    plugInObject.setScreenResolution(mCanvasSize, mCanvasSize);
                    if (plugInObject.getPenAttribute(4)) {
                        plugInObject.setAdvancedSetting(mPenDataList.get(i).advancedSetting);
                    }

                    if (plugInObject.getPenAttribute(3)) {
                        plugInObject.setCurveEnabled(mPenDataList.get(i).isCurvable);
                    }
                    if (!mPenDataList.get(i).name.contains("Eraser")) {
                        plugInObject.setEraserEnabled(mPenDataList.get(i).isEraserEnabled);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "setPenInfoList Pendata --- name: " + mPenDataList.get(i).name
                    + ", color: " + mPenDataList.get(i).color
                    + ", size: " + mPenDataList.get(i).size
                    + ", isEraserMode=" + mPenDataList.get(i).isEraserEnabled);
        }
    }

    /**
     * A null listener is ignored, so the logging listener cannot be cleared here.
     */
    public void setGSIMLoggingListener(GSIMLoggingListener gsimLoggingListener) {
        if (gsimLoggingListener != null) {
            mGSIMLoggingListener = gsimLoggingListener;
        }
    }

    /**
     * Loads images the first time the view is made visible and dismisses the spoid on every call,
     * whether showing or hiding. A NullPointerException, such as after close has nulled the image
     * loader, is caught and logged, and the visibility is then left unchanged.
     */
    @Override
    public void setVisibility(int visibility) {
        Log.d(TAG, "setVisibility: " + visibility);
        try {

            if (visibility == VISIBLE && !mImageLoader.mLoaded) {

                mImageLoader.loadImage();

                if (isPenImageChanged) {
                    isPenImageChanged = false;
                }
            }
            dismissColorPicker();
            super.setVisibility(visibility);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 'Pen' Palette degree(rotation) settings.
     * </p>
     * <b>Note :</b> Pen Type layout doesn't support the rotate degrees other than 0 or 180 degrees.
     *
     * @param degree     in degrees
     * @return           Returns true if degree are supported.
     */
    public boolean setPenDegree(int degree) {
        if (mPenTypeLayout == null) {
            return false;
        }

        if (!(degree == 0 || degree == 180)) {
            return false;
        }

        mPenTypeLayout.setRotationX(degree);

        return true;
    }

    /**
     * 'Selector' Palette degree(rotation) settings.
     *
     * @param degree     in degrees
     * @return           Returns true if degree are supported.
     */
    public boolean setSelectorDegree(int degree) {
        // Delegates to the color view; returns false before it exists or after close.
        if (mBrushColorView != null) {
            return mBrushColorView.setSelectorDegree(degree);
        }
        return false;
    }

    /**
     * Portrait keeps the strip at rotationX 0, and any other orientation flips it to 180. The
     * color view follows, and the focus links are rebuilt for the new order.
     */
    public void setOrientationMode(int orientation) {
        Log.d(TAG, "setOrientationMode=" + orientation);
        mOrientation = orientation;
        mPenTypeLayout.setRotationX(orientation == Configuration.ORIENTATION_PORTRAIT ? 0f : 180f);
        mBrushColorView.setOrientationMode(mOrientation);
        setChildFocus();
    }

    /**
     * Ignored while hidden. A pending mIsRotated2 reruns this method once with mMovableRect's
     * height; otherwise suppression is cleared and requestLayout is posted to run after the
     * current pass.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        try {
            if (getVisibility() != VISIBLE) {
                return;
            }

            if (mIsRotated2) {
                mIsRotated2 = false;
                onSizeChanged(width, mMovableRect.height(), oldWidth, oldHeight);
                requestLayout();
                return;
            }

            requestLayoutDisable = false;

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });

            super.onSizeChanged(width, height, oldWidth, oldHeight);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the popup for the current pen unless one is visible. The eraser gets
     * SpenBrushPenEraserLayout and other pens SpenBrushPenSettingLayout, each created once with
     * params cached by setChildLayoutParams and reused until closeSettingPopup drops it. The popup
     * receives the pen info, the min and max recorded by the last penSelection or setInfo, and
     * mCanvasSize; it is added to the canvas if it has no parent and then made visible.
     */
    private void showBrushSettingDialog() {
        if (mSettingInfo == null
                || (mBrushPenSettingPopup != null && mBrushPenSettingPopup.getVisibility() == VISIBLE)) {
            return;
        }
        dismissColorPicker();
        if (mSettingInfo.name.equals(ERASER_PEN_NAME)) {
            if (mBrushPenEraserLayout == null) {
                mBrushPenEraserLayout = new SpenBrushPenEraserLayout(mCanvasLayout.getContext(), mSettingViewPenInterface, mPenPluginManager);
                mBrushPenEraserLayout.setOnChangedListener(mBrushPenSettingChangedListener);
                mBrushPenEraserLayout.setEraserListener(mBrushPenSettingClearAllListener);
                if (mEraserLayoutParams != null) {
                    mBrushPenEraserLayout.setLayoutParams(mEraserLayoutParams);
                }
            }
            mBrushPenSettingPopup = mBrushPenEraserLayout;
        } else {
            if (mBrushPenSettingLayout == null) {
                mBrushPenSettingLayout = new SpenBrushPenSettingLayout(mCanvasLayout.getContext(), mSettingViewPenInterface, mPenPluginManager);
                mBrushPenSettingLayout.setOnChangedListener(mBrushPenSettingChangedListener);

                if (mSettingLayoutParams != null) {
                    mBrushPenSettingLayout.setLayoutParams(mSettingLayoutParams);
                }
                // DEVICE_TYPE 0 embeds the shared pen list. A view can have only one parent, so
                // the list is detached from a previous popup before it is added to the new one.
                if (DEVICE_TYPE == 0) {
                    if (mPenListView == null) {
                        mPenListView = new SpenBrushPenTypeListView(mCanvasLayout.getContext(), mPenPluginManager);
                        mPenListView.addOnPenSelectionListener(new SpenBrushPenTypeListView.OnPenSelectionListener() {

                            @Override
                            public void onPenSelected(String penName, int penIndex) {
                                Log.d(TAG, "onPenSelected : " + penName);
                                penSelection(penName);
                                setInfo(mSettingInfo);
                                mPenListView.setPenType(mSettingInfo.name, mSettingInfo.color);

                                if (mBrushPenSettingPopup != null) {
                                    mBrushPenSettingPopup.setPenInfo(mSettingInfo, mPenNameIndex, mMaxPensize, mMinPensize, mCanvasSize);
                                }
                            }
                        });
                    } else {
                        if (mPenListView.getParent() != null) {
                            ((ViewGroup) mPenListView.getParent()).removeView(mPenListView);
                        }
                    }
                    mBrushPenSettingLayout.addPenListView(mPenListView);
                }
            }
            mBrushPenSettingPopup = mBrushPenSettingLayout;
        }

        mBrushPenSettingPopup.setPenInfo(mSettingInfo, mPenNameIndex, mMaxPensize, mMinPensize, mCanvasSize);

        if (DEVICE_TYPE == 0 && mBrushPenSettingPopup == mBrushPenSettingLayout) {
            if (mPenListView != null) {
                mPenListView.setPenType(mSettingInfo.name, mSettingInfo.color);
            }
        }

        mBrushPenSettingPopup.setOrientationMode(mOrientation);

        if (mBrushPenSettingPopup.getParent() == null) {
            mCanvasLayout.addView(mBrushPenSettingPopup);
        }
        mBrushPenSettingPopup.setVisibility(VISIBLE);

        // Opening is reported to the logging listener only for non-eraser pens.
        if (!mSettingInfo.name.contains("Eraser")) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onBrushSettingOpen();
            }
        }
    }

    /**
     * Returns the record for a pen name, or null when there is no plugin manager or the name is
     * unknown.
     */
    private SpenPenPluginInfo getDrawingPenPluginInfo(String name) {
        int idx;
        if (mPenPluginManager == null) {
            return null;
        }

        idx     = mPenPluginManager.getPenPluginIndexByPenName(name);
        if (idx < 0) {
            return null;
        }

        return mPenPluginInfoList.get(idx);
    }

    public boolean isColorPickerVisible() {
        return mColorPickerSettingShown;
    }

    /**
     * Stores the focus target outside the palette and rebuilds the focus links right away;
     * setNextFocus below does the same for the other target.
     */
    public void setNextDownFocus(int id) {
        Log.d(TAG, "setNextDownFocus id=" + id);
        mNextDownFocusId = id;
        setChildFocus();
    }

    public void setNextFocus(int id) {
        Log.d(TAG, "setNextFocus id=" + id);
        mNextFocusId = id;
        setChildFocus();
    }

    /**
     * First focus target for the current orientation: the strip in portrait and the color view's
     * picker button otherwise; getLastFocusId mirrors it.
     */
    public int getFirstFocusId() {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            return mPenTypeLayout.getFirstFocusId();
        }
        return mBrushColorView.getPickerButtonId();
    }

    public int getLastFocusId() {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            return mBrushColorView.getPickerButtonId();
        }
        return mPenTypeLayout.getFirstFocusId();
    }

    /**
     * Shows the color spoid so a color can be picked from the canvas.
     */
    public void showColorPicker() {
        Log.d(TAG, "showColorPicker");
        if (mColorPickerSetting == null || mColorPickerSettingShown) {
            return;
        }
        int x = mColorPickerSetting.getPositionX();
        int y = mColorPickerSetting.getPositionY();

        mDrawableImg.unbindDrawables(mColorPickerSettingExitButton);
        mColorPickerSettingExitButton = null;

        mColorPickerSetting.close();
        initColorPickerSetting();

        mColorPickerSetting.setSpoidListener(mSpuitListener);
        mColorPickerSetting.setPosition(x, y);

        if (mSettingViewInterface == null) {
            return;
        }

        mPreCanvasPenAction = mSettingViewInterface.getToolTypeAction(2);
        mPreCanvasFingerAction = mSettingViewInterface.getToolTypeAction(1);
        mPreCanvasMouseAction = mSettingViewInterface.getToolTypeAction(3);

        mColorPickerSetting.show();
        mColorPickerSettingShown = true;
        mBrushColorView.setColorPickerSettingShown(mColorPickerSettingShown);

        mSettingViewInterface.setToolTypeAction(2, 5);
        mSettingViewInterface.setToolTypeAction(1, 5);
        mSettingViewInterface.setToolTypeAction(3, 5);


        mColorPickerSetting.setColorSpoidColor(mSettingInfo.color | 0xFF000000);
    }

    /**
     * Hides the color spoid and restores the previous canvas tool actions.
     */
    public void hideColorPicker() {
        Log.d(TAG, "hideColorPicker");
        if (mColorPickerSetting.getColorSpoidSettingVisible() == 0) {
            if (mSettingInfo != null && mSettingInfo.color != 0) {
                if (mSettingViewInterface != null && mSettingViewPenInterface != null) {
                    mSettingViewInterface.setToolTypeAction(2, mPreCanvasPenAction);
                    mSettingViewInterface.setToolTypeAction(1, mPreCanvasFingerAction);
                    mSettingViewInterface.setToolTypeAction(3, mPreCanvasMouseAction);

                    SpenSettingPenInfo penSettingInfo = mSettingViewPenInterface.getPenSettingInfo();
                    penSettingInfo.color = mSettingInfo.color;
                    mSettingViewPenInterface.setPenSettingInfo(penSettingInfo);
                }
            }
            mColorPickerSetting.hide();
            mColorPickerSettingShown = false;
        }
    }

    /**
     * Dismisses the color spoid if shown and restores the previous canvas tool actions.
     */
    public void dismissColorPicker() {
        Log.d(TAG, "dismissColorPicker");
        if (mColorPickerSetting != null && mColorPickerSettingShown) {
            if (mSettingViewInterface != null) {
                mSettingViewInterface.setToolTypeAction(2, mPreCanvasPenAction);
                mSettingViewInterface.setToolTypeAction(1, mPreCanvasFingerAction);
                mSettingViewInterface.setToolTypeAction(3, mPreCanvasMouseAction);
            }
            mColorPickerSetting.hide();
            mColorPickerSettingShown = false;
            mBrushColorView.setColorPickerSettingShown(mColorPickerSettingShown);
        }
    }

    /**
     * Show color gradation setting popup window.
     */
    public void showColorGradationPopup() {
        Log.d(TAG, "showColorGradationPopup");
        if (mBrushColorView != null) {
            mBrushColorView.showDialog();
        }
    }

    /**
     * Receives UI usage events forwarded from the popup, color view and spoid listeners; it is set
     * through setGSIMLoggingListener.
     */
    public interface GSIMLoggingListener {
        void onBrushSettingOpen();

        void onSettingClose(int nCtrlType);

        void onSeekbarChanged(int nType, int id);

        void onColorPickerUsage(int nColorPickerType);

        void onRecentColorSelected();

        void onColorCirclePressed();

        void onColorSeekBarPressed();

        void onColorSelected(int nColor);

        void onColorSelectType(int nSelectType);

        void onColorSwipe();

        void onColorPickerSelected();

        void onColorPickerSpuit();

        void onSpuitClosed();

        void onToolbarArrow(int nDirection);

        void onHandlerTapped();
    }

    /**
     * Builds the 400 ms bounds-and-fade set used by onPalleteChanged. When a transition ends with
     * pens expanded, they are marked collapsed and the talkback overlay is shown unless the eraser
     * is current. Focus is refreshed either way and isTransitionStart is cleared. After close,
     * mBrushColorView is null and the end handler returns early.
     */
    private void setTransition() {
        mTransitionSet = new TransitionSet();

        mTransitionSet.addTransition(new ChangeBounds().setDuration(400).setInterpolator(new PathInterpolator(0.33f, 0f, 0.20f, 1f)));
        mTransitionSet.addTransition(new Fade(Fade.MODE_OUT).setDuration(400).setInterpolator(new PathInterpolator(0.33f, 0f, 0.20f, 1f)));
        mTransitionSet.addTransition(new Fade(Fade.MODE_IN).setDuration(400).setInterpolator(new PathInterpolator(0.33f, 0f, 0.20f, 1f)));
        mTransitionSet.addListener(new Transition.TransitionListener() {

            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                if (mBrushColorView == null) {
                    return;
                }

                if (mIsPenExpanded) {
                    if (!mSettingInfo.name.contains("Eraser")) {
                        mPenTypeSettingLayoutTalkback.setVisibility(View.VISIBLE);
                    }
                    mIsPenExpanded = false;
                    mBrushColorView.updateFocus();
                } else {
                    mBrushColorView.updateFocus();
                }
                isTransitionStart = false;
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }
        });
    }

    /**
     * This method set LayoutParams to Setting or Eraser.<br>
     *
     * @param type Setting page or Eraser page.<br>
     * @param args LayoutParams of layout.<br>
     */
    public void setChildLayoutParams(int type, RelativeLayout.LayoutParams args) {
        Log.d(TAG, "setChildLayoutParams() type=" + ((type == CHILD_TYPE_SETTINGS) ? "SETTING" : "ERASER"));
        Log.d(TAG, "layoutParams[" + args.width + ","
                + args.height + ","
                + (args.isMarginRelative() ? " MARGIN_RELATIVE" : " NOT_MARGIN_RELATIVE"));
        Log.d(TAG, "layoutParams[ start=" + args.getMarginStart() + ", end=" + args.getMarginEnd() + ", top=" + args.topMargin + ", bottom=" + args.bottomMargin + "]");

        if (args.width != RelativeLayout.LayoutParams.WRAP_CONTENT) {
            args.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        if (args.height != RelativeLayout.LayoutParams.WRAP_CONTENT) {
            args.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }

        if (type == CHILD_TYPE_SETTINGS) {
            mSettingLayoutParams = args;
            if (mBrushPenSettingLayout != null) {
                mBrushPenSettingLayout.setLayoutParams(args);
            }
        } else if (type == CHILD_TYPE_ERASER) {
            mEraserLayoutParams = args;
            if (mBrushPenEraserLayout != null) {
                mBrushPenEraserLayout.setLayoutParams(args);
            }
        }
    }

    /**
     * width is in thousandths of the smaller display dimension: 250 on a 1080 px short side gives
     * (int)(250 × 1080 × 0.001) = 270. Without metrics the result is 0.
     */
    private int getLayoutWidth(float width) {
        int maxWidth = 0;

        if (mDisplayMetrics != null) {
            if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                maxWidth = mDisplayMetrics.widthPixels;
            } else {
                maxWidth = mDisplayMetrics.heightPixels;
            }
        }
        return (int) (width * maxWidth * 0.001);
    }

    /**
     * Compares the device type resource as resolved through the activity and through the
     * application; true only when the application reports 0 and the activity reports 1.
     */
    private boolean isDexModeInPhone() {
        int display_type = mActivityContext.getResources().getInteger(R.integer.common_device_type);
        int device_type = mPenContext.getResources().getInteger(R.integer.common_device_type);

        Log.d(TAG, "display_type = " + display_type + " device_type=" + device_type);

        return (device_type == 0) && (display_type == 1);
    }

    /**
     * Wires the focus neighbours between the strip and the color view for the four combinations of
     * portrait or not and LTR or RTL, passing mNextFocusId and mNextDownFocusId as exits and -1 in
     * the other slots. It needs both views and the activity context.
     */
    private void setChildFocus() {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mActivityContext.getResources().getConfiguration().getLayoutDirection() ==
                    View.LAYOUT_DIRECTION_LTR) {
                mPenTypeLayout.setFocus(mOrientation,
                        mBrushColorView.getFirstFocusId(),
                        -1,
                        -1,
                        mBrushColorView.getFirstFocusId(),
                        mNextDownFocusId);
                mBrushColorView.setFocus(mNextFocusId,
                        mPenTypeLayout.getLastFocusId(),
                        -1,
                        mNextFocusId,
                        mNextDownFocusId);
            } else {
                mPenTypeLayout.setFocus(mOrientation,
                        mBrushColorView.getFirstFocusId(),
                        mBrushColorView.getFirstFocusId(),
                        -1,
                        -1,
                        mNextDownFocusId);
                mBrushColorView.setFocus(mNextFocusId,
                        mNextFocusId,
                        -1,
                        mPenTypeLayout.getLastFocusId(),
                        mNextDownFocusId);
            }
        } else {
            if (mActivityContext.getResources().getConfiguration().getLayoutDirection() ==
                    View.LAYOUT_DIRECTION_LTR) {
                mPenTypeLayout.setFocus(mOrientation,
                        mNextDownFocusId,
                        -1,
                        mBrushColorView.getLastFocusId(),
                        mNextDownFocusId,
                        -1);
                mBrushColorView.setFocus(mPenTypeLayout.getLastFocusId(),
                        -1,
                        mNextFocusId,
                        mNextDownFocusId,
                        mPenTypeLayout.getLastFocusId());
            } else {
                mPenTypeLayout.setFocus(mOrientation,
                        mNextDownFocusId,
                        mNextDownFocusId,
                        mBrushColorView.getLastFocusId(),
                        -1,
                        -1);
                mBrushColorView.setFocus(mPenTypeLayout.getLastFocusId(),
                        mNextDownFocusId,
                        mNextFocusId,
                        -1,
                        mPenTypeLayout.getLastFocusId());
            }
        }
    }
}
