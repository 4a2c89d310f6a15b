/*
 * Shows five preset pen sizes as buttons, each with a stroke preview, and a selector circle over
 * the chosen one. setPenInfo reads the pen plugin's min and max setting and scales them to the
 * screen. It snaps the pen's size level to the nearest preset, fills mPenSizeList and
 * mPenSizeLevelList, moves the selector and redraws the previews. The click listener reads those
 * two arrays, so before the first setPenInfo a click reports 0 for both size and level. close
 * releases previews, views and, only when this view created the plugin manager, the loaded
 * plugins.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.R;

import java.util.ArrayList;

public class SpenPenSizeView extends RelativeLayout {

    private static final String TAG = "SpenPenSizeView";

    private Context mContext;
    private SPenUtilImage mUtilImage;
    private SpenUtilLayout mUtilLayout;
    private SPenUtilText mUtilText;

    private RelativeLayout mTotalLayout;
    private RelativeLayout[] mSizeButton;
    private ImageView mSizeSelector;

    private SpenPluginManager mPluginManager;
    private SpenPenPluginManager mPenPluginManager;
    private ArrayList<SpenPenPluginInfo> mPenPluginInfoList;
    private int[] mPenSizeList;
    private int[] mPenSizeLevelList;
    private SpenPenPreview[] mPenPreview;
    /**
     * Shorter side of the physical display in pixels, set once in the constructor. The canvas-side
     * preset sizes are computed from it.
     */
    int mCanvasSize = 0;

    /**
     * Plugin min and max settings are treated as units per 360 of screen width. For example, a
     * 1080 canvas with a min setting of 2 gives round(1080 * 2 / 360) = 6 pixels.
     */
    private final static float SCREEN_UNIT = 360.0f;

    /**
     * Non-linear fractions of the size range for ink pens. They become the levels 1, 9, 24, 53 and
     * 100 that setPenInfo snaps to.
     */
    private final static float[] mInkSizeRatio = {0.0f, 0.09f, 0.24f, 0.53f, 1.0f};
    /**
     * Even quarter steps for all other pens, giving the levels 1, 25, 50, 75 and 100.
     */
    private final static float[] mPenSizeRatio = {0.0f, 0.25f, 0.50f, 0.75f, 1.0f};

    /**
     * A measured short side of 0, 1520 or 1532 is replaced by this width before any size is
     * computed.
     */
    private static final int SCREEN_WIDTH_WQHD = 1440;
    private static final int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;
    private static final int SCREEN_WIDTH_WQHD_TB = 1520;

    /**
     * These are static but reassigned by every constructor, so all instances use the values from
     * the most recently built one.
     */
    private static int PREVIEW_STROKE_END_MARGIN;
    private static int FOCUS_CIRCLE_PADDING_SMALL;
    private static int FOCUS_CIRCLE_PADDING_MIDDLE;
    private static int FOCUS_CIRCLE_PADDING_BIG;

    /**
     * Only the value 1 turns on the per-pen selector padding in setPenInfo and the click listener.
     */
    private static int DEVICE_TYPE ;
    private ActionListener mActionListener;
    private GSIMLoggingListener mGSIMLoggingListener = null;
    private String mCustom_imagepath ;
    /**
     * One-based button position (1 to 5), not the 1 to 100 size level.
     */
    private int mCurrentSizeLevel = 1;
    /**
     * Above API 19 each button gets an oval ripple background.
     */
    private final static int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

    /**
     * True only when the constructor created its own plugin manager. close unloads plugins only in
     * that case.
     */
    private boolean mIsOwnerOfPluginManager = false;
    /**
     * Index of the button chosen by the last setPenInfo. The delayed redraw at the end of
     * setPenInfo reads it.
     */
    int mSelectedIndex = 0;
    /**
     * Read by the padding rules in both setPenInfo and the click listener, so padding follows the
     * pen from the last setPenInfo.
     */
    String mSelectedPenName = "";

    /**
     * @exclude
     *
     */
    public SpenPenSizeView(Context context, String customImagepath, SpenPenPluginManager penPluginManager) {
        super(context);
        mContext = context;
        mCustom_imagepath = customImagepath;
        mUtilImage = new SPenUtilImage(context, customImagepath, 1.0f);
        mUtilLayout = new SpenUtilLayout(mContext);
        mUtilText = new SPenUtilText(mContext);

        // A manager passed in is borrowed and left loaded by close. Otherwise a new one is built
        // on the shared SpenPluginManager instance.
        if(penPluginManager != null) {
            mIsOwnerOfPluginManager = false;
            mPluginManager = null;
            mPenPluginManager = penPluginManager;
        } else {
            mIsOwnerOfPluginManager = true;
            mPluginManager = SpenPluginManager.getInstance(context);
            mPenPluginManager = new SpenPenPluginManager(mPluginManager);
        }
        // One list is taken here and used for all plugin lookups, loading and cleanup.
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
        mPenSizeList = new int[5];
        mPenSizeLevelList = new int[5];

        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes system bar areas. Taking the smaller side below makes the result
        // the same in either orientation.
        display.getRealSize(size);

        if (size.x < size.y) {
            mCanvasSize = size.x;
        } else {
            mCanvasSize = size.y;
        }

        Log.i(TAG, "canvas size: " + mCanvasSize);

        if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
            mCanvasSize = SCREEN_WIDTH_WQHD;
        }

        // All resource-derived constants must be set before initView, which relies on mUtilLayout
        // already existing.
        PREVIEW_STROKE_END_MARGIN = (int) mUtilLayout.
                getDimensionPixelSize("handwriting_size_setting_preview_end_margin");

        FOCUS_CIRCLE_PADDING_SMALL = (int) mUtilLayout.
                getDimensionPixelSize("handwriting_color_setting_focus_circle_padding_small");
        FOCUS_CIRCLE_PADDING_MIDDLE = (int) mUtilLayout.
                getDimensionPixelSize("handwriting_color_setting_focus_circle_padding_middle");
        FOCUS_CIRCLE_PADDING_BIG = (int) mUtilLayout.
                getDimensionPixelSize("handwriting_color_setting_focus_circle_padding_big");
        DEVICE_TYPE = (int) mUtilLayout.getInteger("common_device_type");

        initView();
    }

    private void initView() {

        // Fixed width and height from dimension resources, regardless of the parent.
        LayoutParams laParams =
                new LayoutParams((int) mUtilLayout.
                        getDimensionPixelSize("common_total_layout_width"),
                        (int) mUtilLayout.getDimensionPixelSize("handwriting_size_setting_height"));

        setLayoutParams(laParams);

        mTotalLayout = (RelativeLayout) mUtilLayout.getLayout("setting_handwriting_size_view");
        mSizeButton = new RelativeLayout[5];

        mSizeButton[0] = (RelativeLayout) mTotalLayout.
                findViewById(R.id.handwriting_size_button_1);
        mSizeButton[0].setNextFocusLeftId(mSizeButton[0].getId());
        mSizeButton[1] = (RelativeLayout) mTotalLayout.
                findViewById(R.id.handwriting_size_button_2);
        mSizeButton[2] = (RelativeLayout) mTotalLayout.
                findViewById(R.id.handwriting_size_button_3);
        mSizeButton[3] = (RelativeLayout) mTotalLayout.
                findViewById(R.id.handwriting_size_button_4);
        mSizeButton[4] = (RelativeLayout) mTotalLayout.
                findViewById(R.id.handwriting_size_button_5);
        mSizeButton[4].setNextFocusRightId(mSizeButton[4].getId());
        for (RelativeLayout sizeBtn : mSizeButton) {
            sizeBtn.setOnClickListener(mSizeClickListenter);
            if (SDK_VERSION > 19) {
                sizeBtn.setBackground(new RippleDrawable(ColorStateList.valueOf(Color.argb(20, 0, 0, 0)), null,
                        new ShapeDrawable(new OvalShape())));
            }
        }
        mPenPreview = new SpenPenPreview[5];
        mPenPreview[0] = (SpenPenPreview) mTotalLayout.
                findViewById(R.id.handwriting_size_button_preview_1);
        mPenPreview[1] = (SpenPenPreview) mTotalLayout.
                findViewById(R.id.handwriting_size_button_preview_2);
        mPenPreview[2] = (SpenPenPreview) mTotalLayout.
                findViewById(R.id.handwriting_size_button_preview_3);
        mPenPreview[3] = (SpenPenPreview) mTotalLayout.
                findViewById(R.id.handwriting_size_button_preview_4);
        mPenPreview[4] = (SpenPenPreview) mTotalLayout.
                findViewById(R.id.handwriting_size_button_preview_5);

        int i = 0;
        for (SpenPenPreview penPreview : mPenPreview) {
            penPreview.setPenPlugin(mPenPluginManager);
            // Each preview is tagged with its zero-based index as a string.
            penPreview.setTag(Integer.toString(i));
            i++;
        }

        mSizeSelector = (ImageView) mTotalLayout.findViewById(R.id.handwriting_size_selector);
        mSizeSelector.setImageDrawable(mUtilImage.setDrawableImg("note_handwriting_selected_circle"));

        // The selector starts on the first button by copying that button's top and left margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                mSizeButton[0].getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsSelector = (RelativeLayout.LayoutParams)
                mSizeSelector.getLayoutParams();
        layoutParamsSelector.topMargin = layoutParams.topMargin;
        layoutParamsSelector.leftMargin = layoutParams.leftMargin;
        mSizeSelector.setLayoutParams(layoutParamsSelector);

        addView(mTotalLayout);
    }

    /**
     * @exclude
     *
     */
    public void setPenInfo(SpenSettingPenInfo penInfo) {

        // A level outside 0 to 100 is reset to 0, which makes the next block derive the level from
        // the pixel size instead.
        if (penInfo.sizeLevel < 0 || penInfo.sizeLevel > 100) {
            penInfo.sizeLevel = 0;
        }
        int penPluginIndex = mPenPluginManager.getPenPluginIndexByPenName(penInfo.name);
        mSelectedPenName = penInfo.name;
        // Plugins are loaded lazily, the first time a pen name is shown here.
        if(mPenPluginInfoList.get(penPluginIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mContext, penInfo.name);
        }
        float minPenSize = mPenPluginInfoList.get(penPluginIndex).getPenPluginObject().getMinSettingValue();
        float maxPenSize = mPenPluginInfoList.get(penPluginIndex).getPenPluginObject().getMaxSettingValue();
        String PenAdvancedSettingInfo = mPenPluginInfoList.get(penPluginIndex).getPenPluginObject().getAdvancedSetting();

        // Canvas-side limits in pixels. For example, with a 1440 canvas, min 2 and max 10 give 8
        // and 40, so rangeValue is 32.
        int minValue = Math
                .round(mCanvasSize * minPenSize / SCREEN_UNIT);
        int maxValue = Math
                .round(mCanvasSize * maxPenSize / SCREEN_UNIT);

        int rangeValue = maxValue - minValue;
        int valueUnit = rangeValue / 4;

        // Level 0 means only the size is known. For example, min 8, max 40 and size 24 give
        // round(100 * 16 / 32) = 50.
        if (penInfo.sizeLevel == 0) {
            if (penInfo.size <= minValue) {
                penInfo.sizeLevel = 1;
            } else if (penInfo.size >= maxValue) {
                penInfo.sizeLevel = 100;
            } else {
                penInfo.sizeLevel = Math.round(100f * (((float) penInfo.size - minValue) / rangeValue));
            }
        }

        // Thresholds sit at the rounded midpoints between neighbouring ink levels: 5, 17, 39 and
        // 77. penInfo is changed in place, so the caller sees the snapped level and size.
        if (penInfo.name.contains("InkPen")) {
            if (penInfo.sizeLevel < 5) {
                penInfo.sizeLevel = 1;
                penInfo.size = Math.round(rangeValue * mInkSizeRatio[0]) + minValue;
            } else if (penInfo.sizeLevel < 17) {
                penInfo.sizeLevel = 9;
                penInfo.size = Math.round(rangeValue * mInkSizeRatio[1]) + minValue;
            } else if (penInfo.sizeLevel < 39) {
                penInfo.sizeLevel = 24;
                penInfo.size = Math.round(rangeValue * mInkSizeRatio[2]) + minValue;
            } else if (penInfo.sizeLevel < 77) {
                penInfo.sizeLevel = 53;
                penInfo.size = Math.round(rangeValue * mInkSizeRatio[3]) + minValue;
            } else {
                penInfo.sizeLevel = 100;
                penInfo.size = Math.round(rangeValue * mInkSizeRatio[4]) + minValue;
            }
        } else {
            // Thresholds are the midpoints between quarter levels. For example, a level of 60
            // snaps to 50, giving size round(32 * 0.5) + 8 = 24 with the numbers above.
            if (penInfo.sizeLevel < 13) { // 1
                penInfo.sizeLevel = 1;
                penInfo.size = Math.round(rangeValue * mPenSizeRatio[0]) + minValue;
            } else if (penInfo.sizeLevel < 38) { // 25
                penInfo.sizeLevel = 25;
                penInfo.size = Math.round(rangeValue * mPenSizeRatio[1]) + minValue;
            } else if (penInfo.sizeLevel < 63) { // 50
                penInfo.sizeLevel = 50;
                penInfo.size = Math.round(rangeValue * mPenSizeRatio[2]) + minValue;
            } else if (penInfo.sizeLevel < 88) { // 75
                penInfo.sizeLevel = 75;
                penInfo.size = Math.round(rangeValue * mPenSizeRatio[3]) + minValue;
            } else { // 100
                penInfo.sizeLevel = 100;
                penInfo.size = Math.round(rangeValue * mPenSizeRatio[4]) + minValue;
            }
        }


        // Preview strokes use the display's shorter side, capped at 800 dp. At density 2 a
        // 1800-pixel side becomes 1600.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int displayWidth = 0;
        if (dm.widthPixels < dm.heightPixels) {
            displayWidth = dm.widthPixels;
        } else {
            displayWidth = dm.heightPixels;
        }
        if (displayWidth > (dm.density * 800.0f)) {
            displayWidth = (int) (dm.density * 800.0f);
        }

        // Preview stroke sizes are scaled to the display rather than the canvas
        minPenSize = Math
                .round(displayWidth * minPenSize / SCREEN_UNIT);
        maxPenSize = Math
                .round(displayWidth * maxPenSize / SCREEN_UNIT);
        int previewRangeValue = (int) maxPenSize - (int) minPenSize;
        valueUnit = previewRangeValue / 4;

        Log.d(TAG, "setPenInfo name=" + penInfo.name);
        Log.d(TAG, "setPenInfo size=" + penInfo.size);
        Log.d(TAG, "setPenInfo sizeLevel=" + penInfo.sizeLevel);
        Log.d(TAG, "setPenInfo minValue=" + minValue);
        Log.d(TAG, "setPenInfo maxValue=" + maxValue);

        // mPenPreview is null after close, so a later call stops here before touching the
        // previews.
        if (mPenPreview == null) {
            Log.e(TAG, "setPenInfo mPenPreview is null");
            return;
        }
        boolean found = false;
        for (int i = 0; i < 5; i++) {
            mPenPreview[i].setPenType(penInfo.name);
            mPenPreview[i].setStrokeColor(penInfo.color);
            mPenPreview[i].setStrokeAlpha((penInfo.color & 0xFF000000) >> 24);
            if (PenAdvancedSettingInfo != null) {
                mPenPreview[i].setStrokeAdvancedSetting(PenAdvancedSettingInfo);
            }
            int size =0;
            int originalStrokeSize = 0;
            int sizeLevel = 1;
            if (penInfo.name.contains("InkPen")) {
                // size is the canvas pixel value reported to listeners. originalStrokeSize is the
                // smaller display-based width the preview draws.
                size = Math.round(rangeValue * mInkSizeRatio[i]) + minValue;
                originalStrokeSize = Math.round(previewRangeValue * mInkSizeRatio[i]) + (int) minPenSize;
                // A ratio of 0 maps to level 1, so the stored levels match exactly the values the
                // snapping above assigns.
                sizeLevel = (mInkSizeRatio[i] == 0.0f)? 1 : Math.round(mInkSizeRatio[i] * 100);
            } else {
                size = Math.round(rangeValue * mPenSizeRatio[i]) + minValue;
                originalStrokeSize = Math.round(previewRangeValue * mPenSizeRatio[i]) + (int) minPenSize;
                sizeLevel = (mPenSizeRatio[i] == 0.0f)? 1 : Math.round(mPenSizeRatio[i] * 100);
            }
            // Every preview gets the same snapped size of the current pen, while its drawn width
            // differs per button.
            mPenPreview[i].setOriginalStrokeSize(penInfo.size);
            mPenPreview[i].setStrokeSize(originalStrokeSize);
            mPenSizeList[i] = size;
            mPenSizeLevelList[i] = sizeLevel;
            Log.d(TAG, "setPenInfo i=" + i + " : size=" + size + " level=" + mPenSizeLevelList[i]);
            // Marker previews use a 4-point stroke and every other pen uses 10 points.
            if (penInfo.name.contains("Marker") == true) {
                mPenPreview[i].setStrokePointNum(4);
            } else {
                mPenPreview[i].setStrokePointNum(10);
            }
            mPenPreview[i].setStrokeEndMargin(PREVIEW_STROKE_END_MARGIN);

            String contentDescription;

            // Because penInfo.sizeLevel was snapped to one of these five levels, exactly one index
            // matches. The found flag keeps a second match from being taken.
            if ((penInfo.sizeLevel == mPenSizeLevelList[i]) && !found) {
                Log.d(TAG, "setPenInfo - found !! index=" + i);
                mSelectedIndex = i;
                found = true;
                mCurrentSizeLevel = i + 1;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        mSizeButton[i].getLayoutParams();
                // The selector takes the button's own layout params, so it sits at the same
                // position as that button.
                mSizeSelector.setLayoutParams(layoutParams);
                // center alining padding
                if(DEVICE_TYPE == 1) {
                    // Here && binds tighter than ||. Marker at index 3 or ObliquePen at index 4
                    // gets middle padding, Marker at index 4 gets big padding, and everything else
                    // gets small padding.
                    if((mSelectedPenName.contains("Marker") == true) && (i == 3) ||
                            (mSelectedPenName.contains("ObliquePen") == true) && (i == 4)){
                        mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_MIDDLE, FOCUS_CIRCLE_PADDING_MIDDLE,
                                FOCUS_CIRCLE_PADDING_MIDDLE, FOCUS_CIRCLE_PADDING_MIDDLE);
                    } else if((mSelectedPenName.contains("Marker") == true) && (i == 4)) {
                        mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_BIG, FOCUS_CIRCLE_PADDING_BIG,
                                FOCUS_CIRCLE_PADDING_BIG, FOCUS_CIRCLE_PADDING_BIG);
                    } else {
                        mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_SMALL, FOCUS_CIRCLE_PADDING_SMALL,
                                FOCUS_CIRCLE_PADDING_SMALL, FOCUS_CIRCLE_PADDING_SMALL);
                    }
                }
                if (penInfo.size != size && mActionListener != null) {
                    Log.d(TAG, "setPenInfo, onSizeChanged=" + mPenSizeList[i]);
                    mActionListener.onSizeChanged(mPenSizeList[i], mPenSizeLevelList[i]);
                }
                // Accessibility text uses the one-based position, the same value getPenSizeLevel
                // returns.
                contentDescription = mUtilText.setString("pen_string_size") +
                        " " + Integer.toString(mCurrentSizeLevel) + " " +
                        mUtilText.setString("pen_string_selected");
                mSizeButton[i].setContentDescription(contentDescription);
            } else {
                // Unselected previews redraw at once. The selected one is redrawn by the posted
                // runnable below.
                mPenPreview[i].invalidate();
                contentDescription = mUtilText.setString("pen_string_size") +
                        " " + Integer.toString(i+1) + " " +
                        mUtilText.setString("pen_string_not_selected");
                mSizeButton[i].setContentDescription(contentDescription);
            }
        }

        // new Handler() binds to the calling thread's Looper, so setPenInfo must run on a thread
        // that has one, such as the UI thread.
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                // close may run before the posted redraw does, so the array is checked again here.
                if(mPenPreview != null) {
                    mPenPreview[mSelectedIndex].invalidate();
                }
            }
        };
        // A zero delay still runs the redraw on a later pass of the message queue, after this
        // method returns.
        handler.postDelayed(r, 0);
    }

    /**
     * @exclude
     *
     */
    public int getPenSizeLevel() {
        // Stays 1 until setPenInfo finds a match. Clicks do not change it.
        Log.d(TAG, "getPenSizeLevel =" + mCurrentSizeLevel);
        return mCurrentSizeLevel;
    }

    /**
     * @exclude
     *
     */
    public void setSelectorColor(int color) {
        // SRC_ATOP tints only the opaque pixels of the selected-circle image.
        mSizeSelector.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The sizes and levels reported here come from the arrays built by the last setPenInfo.
     * mCurrentSizeLevel and mSelectedIndex are left unchanged.
     */
    private final View.OnClickListener mSizeClickListenter = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < 5; i++) {
                // Each of the five buttons is compared, so the clicked one is marked selected and
                // every other one is marked not selected.
                if (mSizeButton[i].equals(v)) {
                    if (mActionListener != null) {
                        Log.d(TAG, "onClick, size=" + mPenSizeList[i] +
                                " level=" + mPenSizeLevelList[i]);
                        // The action listener gets the canvas pixel size and the 1 to 100 level.
                        mActionListener.onSizeChanged(mPenSizeList[i],
                                                    mPenSizeLevelList[i]);
                    }
                    if(mGSIMLoggingListener != null) {
                        // The logging listener gets the zero-based button index instead of the
                        // level.
                        mGSIMLoggingListener.onSizeChanged(mPenSizeList[i], i);
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            mSizeButton[i].getLayoutParams();
                    mSizeSelector.setLayoutParams(layoutParams);
                    if(DEVICE_TYPE == 1) {
                        if((mSelectedPenName.contains("Marker") == true) && (i == 3) ||
                                (mSelectedPenName.contains("ObliquePen") == true) && (i == 4)) {
                            mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_MIDDLE, FOCUS_CIRCLE_PADDING_MIDDLE,
                                    FOCUS_CIRCLE_PADDING_MIDDLE, FOCUS_CIRCLE_PADDING_MIDDLE);
                        } else if( (mSelectedPenName.contains("Marker") == true) && (i == 4) ) {
                            mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_BIG, FOCUS_CIRCLE_PADDING_BIG,
                                    FOCUS_CIRCLE_PADDING_BIG, FOCUS_CIRCLE_PADDING_BIG);
                        } else {
                            mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_SMALL, FOCUS_CIRCLE_PADDING_SMALL,
                                    FOCUS_CIRCLE_PADDING_SMALL, FOCUS_CIRCLE_PADDING_SMALL);
                        }
                    }
                String contentDescription = mUtilText.setString("pen_string_size") + " " + Integer.toString(i+1) +
                        " " + mUtilText.setString("pen_string_selected");
                mSizeButton[i].setContentDescription(contentDescription);
                } else {
                    String contentDescription = mUtilText.setString("pen_string_size") + " " + Integer.toString(i+1) +
                            " " + mUtilText.setString("pen_string_not_selected");
                    mSizeButton[i].setContentDescription(contentDescription);
                }
            }
        }
    };

    /**
     * @exclude
     *
     */
    public void setActionListener(ActionListener listener) {
        // Passing null detaches the action listener.
        mActionListener = listener;
    }

    /**
     * @exclude
     *
     */
    public void setGSIMLoggingListener(GSIMLoggingListener listener) {
        // A null listener is ignored, so only close clears the logging listener.
        if(listener != null) {
            mGSIMLoggingListener = listener;
        }
    }

    /*
     * @exclude
     *
     */
    public void close() {
        Log.d(TAG, "close");
        // close sets mContext to null at its end, so a second call returns here without doing
        // anything.
        if(mContext == null) {
            return;
        } else {
            if(mIsOwnerOfPluginManager){
                if(mPenPluginInfoList != null){
                    for(int i = 0; i < mPenPluginInfoList.size(); i++){
                        if(mPenPluginInfoList.get(i).getPenPluginObject() != null){
                            mPenPluginInfoList.get(i).getPenPluginObject().setBitmap(null);
                            mPluginManager.unloadPlugin(mPenPluginInfoList.get(i).getPenPluginObject());
                        }
                        mPenPluginInfoList.get(i).close();
                    }
                    mPenPluginInfoList.clear();
                    mPenPluginInfoList = null;
                    mPenPluginManager = null;
                }
            }
            mActionListener = null;
            mGSIMLoggingListener = null;
            for(int i = 0; i < 5; i++) {
                // Each preview is closed before the array is dropped. setPenInfo and the delayed
                // redraw then see a null array.
                mPenPreview[i].close();
                mPenPreview[i] = null;
            }
            if(mPenSizeList != null) {
                mPenSizeList = null;
            }
            if(mPenSizeLevelList != null) {
                mPenSizeLevelList = null;
            }
            mPenPreview = null;
            mUtilLayout = null;
            mUtilText = null;
            // Drawables are unbound from this view tree while mUtilImage is still available,
            // before it is released below.
            mUtilImage.unbindDrawables(this);
            if(mSizeButton != null) {
                for(int i = 0; i < 5; i++) {
                    mSizeButton[i] = null;
                }
                mSizeButton = null;
            }
            mUtilImage = null;
            mContext = null;
            return;
        }
    }

    /**
     * Receives the canvas pixel size and the zero-based button index of a click.
     */
    public interface GSIMLoggingListener {
        public void onSizeChanged(int size, int index);
    }

    /**
     * Receives the canvas pixel size and its 1 to 100 level, both from clicks and from setPenInfo.
     */
    public interface ActionListener {
        public void onSizeChanged(int size, int SizeLevel);
    }
}
