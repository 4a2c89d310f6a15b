/*
 * Shows a brush color palette made of sixteen color buttons, split over two pages of eight in a
 * ViewFlipper, plus a picker button that opens a SpenColorPickerPopup and two dots that mark the
 * visible page. The constructor reads sizes and color names, then initView builds the views in an
 * order where each step relies on the one before. Button taps, swipes, setColor and color changes
 * from the picker all update the same state (mColor, mSelectedItemIndex and mTableIndex) and keep
 * the selection cursor, the visible page and the accessibility text in step; taps and picker
 * changes also report to an ActionListener. updateFocus rebuilds the keyboard focus links for the
 * visible page, and close releases everything, so it must be the last call.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilTypedArray;
import com.samsung.android.spen.R;
import com.samsung.android.spen.libwrapper.InputMethodManagerWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

class SpenBrushColorView extends RelativeLayout {
    private static final String TAG = "SpenBrushColorView";
    private static final int COLOR_TABLE_NUM = 2;
    /**
     * Values passed to ActionListener.onColorSelectType: 0 when the color came from a palette
     * button, 1 when it came from the picker popup.
     */
    private static final int TYPE_COLOR_SELECTOR = 0;
    private static final int TYPE_COLOR_PICKER = 1;
    private static final int COLOR_ITEM_NUM_MAX = 8;
    private static final int COLOR_ITEM_ROW_MAX = 2;
    /**
     * Index of the last button across both pages: 2 * 8 - 1 = 15. Several checks single out this
     * index. While isEraserPenMode is set, button 15 keeps its layout background and switches the
     * eraser on instead of choosing a color.
     */
    private static final int COLOR_NUM_MAX = COLOR_TABLE_NUM * COLOR_ITEM_NUM_MAX - 1;
    /**
     * Pixel sizes read from dimension resources in the constructor. They are instance fields
     * because they need the view's Resources.
     */
    private int FOCUS_SIZE;
    private int FOCUS_MARGIN;
    private int COLOR_SIZE;
    /**
     * Fill colors for the two page indicator dots. The dot of the visible page gets the activation
     * color and the other dot gets the deactivation color.
     */
    private static final int ACTIVATION_COLOR = 0xff436076;
    private static final int DEACTIVATION_COLOR = 0xffaab4b9;
    private static final int SMALLEST_WIDTH_TABLET = 768;

    /**
     * Current brush color. It starts as opaque white. setColor forces the alpha to 0xff, while
     * taps and picker changes store the value as they receive it.
     */
    private int mColor = 0xffffffff;
    /**
     * Palette colors indexed [page][item], 2 by 8. They are read from typed-array resources in
     * setColorTable.
     */
    private int[][] mColorTableSet = null;
    private String[][] mColorTableSetStringName = null;
    /**
     * Per-button accessibility text, indexed like mColorTableSet. It is rebuilt by
     * setColorContentDescritionTableSet whenever the selection changes.
     */
    protected String[][] mColorContentDescritionTableSet = null;
    /**
     * Selected button, 0 to 15 across both pages, or -1 when mColor matches no palette entry and
     * the picker cursor is shown instead.
     */
    private int mSelectedItemIndex = 0;
    /**
     * Page shown by the flipper, 0 or 1. Every page switch in this class updates this field and
     * the indicator dots together with the flipper.
     */
    private int mTableIndex = 0;
    private RelativeLayout mTotalLayout;
    private ViewFlipper mPalleteflipper;
    private RelativeLayout mPallete1;
    private RelativeLayout mPallete2;
    /**
     * All sixteen buttons in one array: 0 to 7 sit on page one and 8 to 15 on page two, so button
     * i belongs to page i / 8.
     */
    private RelativeLayout[] mColorButton;
    /**
     * Each page has its own focus ring and its own selection ring, because a view can sit in only
     * one parent palette.
     */
    private View mColorFocusedCursor1;
    private View mColorFocusedCursor2;
    private View mColorSelectedCursor1;
    private View mColorSelectedCursor2;
    private RelativeLayout mCanvasLayout;
    private SpenSwipeDetector mPalleteSwipeDetector;
    private ActionListener mActionListener = null;
    /**
     * Popup for free color choice. It is null until showDialog runs and is set back to null by
     * dismissDialog and close.
     */
    private SpenColorPickerPopup mColorGradationPopup;
    private View mBtFocusLeftView = null;
    private int mBtFocusLeftViewId = -1;
    private static boolean isEraserPenMode = false;
    /**
     * Set once dismissDialog has closed a showing popup. From then on showDialog returns without
     * opening one; only the constructor clears it.
     */
    private boolean mIsDismissCalled = false;


    private View mPickerButton;
    private ImageView mPickerButtonFocus;
    private FrameLayout mColorPickerLayout;
    /**
     * Selection ring drawn over the picker button when mColor matches no palette entry.
     */
    private View mPickerSelectedCursor;
    /**
     * Set from outside by setColorPickerSettingShown. When true, showDialog first asks the
     * listener to dismiss the spuit.
     */
    private boolean mColorPickerSettingShown = false;
    private SPenUtilImage mUtilImage;
    private SPenUtilText mUtilText;
    private SpenUtilTypedArray mUtilTypedArray;
    private Context mContext;
    private boolean mIsTabletMode = false;


    private int mNextFocusId = -1;
    /**
     * Shows the separate focus image only while the picker button holds focus, and hides it (GONE)
     * otherwise.
     */
    private View.OnFocusChangeListener mPickerBtnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mPickerButtonFocus.setVisibility(View.VISIBLE);
            } else {
                mPickerButtonFocus.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Builds the whole palette at once. tableIndex chooses the page shown first, and resourcesPath
     * is passed on to SPenUtilImage for sprite backgrounds. canvasLayout is kept as the anchor and
     * context source for the picker popup.
     */
    public SpenBrushColorView(Context context, String resourcesPath, RelativeLayout canvasLayout, int tableIndex) {
        super(context);
        mContext = context;
        mUtilImage = new SPenUtilImage(context, resourcesPath, 1.0f);
        mUtilText = new SPenUtilText(mContext);
        mUtilTypedArray = new SpenUtilTypedArray(mContext);

        mCanvasLayout = canvasLayout;
        Log.d(TAG, "create DrawingBrushColorView : tabletIndex = " + tableIndex);
        // A negative page index falls back to page 0.
        if (tableIndex < 0) {
            mTableIndex = 0;
        } else {
            mTableIndex = tableIndex;
        }
        mIsDismissCalled = false;
        Resources res = getResources();
        // Ring and focus sizes must be known before initView, because setColorPickerButton,
        // setSelectedCursor and setFocusCursor size their views with them.
        COLOR_SIZE = res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_circle_size);
        FOCUS_SIZE = res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_circle_focus_size);
        FOCUS_MARGIN = res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_circle_focus_margin);

        // The color name arrays are loaded before initView, because setColorTable copies the first
        // eight entries of each and setColorContentDescritionTableSet reads them later. Each array
        // needs at least eight entries.
        mColorArray1 =  getResources().getStringArray(R.array.spen_setting_brush_color_table_string_1);
        mColorArray2 = getResources().getStringArray(R.array.spen_setting_brush_color_table_string_2);

        initView();
    }

    public int getPageIndex() {
        return mTableIndex;
    }

    /**
     * Inflates the palette layout and wires it up in a fixed order. The swipe detector and palette
     * references must exist before setColorTable uses them. The buttons must be taken with
     * getChildAt before the cursors are appended to the same palettes. The indicator gradients
     * must exist before the page-two branch recolors them, and the buttons before setFocus runs
     * updateFocus.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources res = getResources();
        mTotalLayout = (RelativeLayout) inflater.inflate(R.layout.setting_brush_color_setting, null);
        // This view takes its fixed width and height from dimension resources rather than from the
        // inflated layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_width), res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_height));
        Log.d(TAG, "initView() - width=" + res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_width) + " height=" + res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_height));
        setLayoutParams(layoutParams);
        // Touch and hover events on the whole panel are consumed, so they do not fall through to
        // views behind it.
        mTotalLayout.setOnTouchListener(mOnConsumedTouchListener);
        mTotalLayout.setOnHoverListener(mOnConsumedHoverListener);

        setColorPickerButton();

        setPalleteSwipe();

        setColorTable();

        setColorTableIndicator();

        setSelectedCursor();

        setFocusCursor();

        // Starting on page two: the flipper's animations are cleared first, so showNext switches
        // pages at once instead of sliding while the view is built.
        if (mTableIndex == 1) {
            mPalleteflipper.setInAnimation(null);
            mPalleteflipper.setOutAnimation(null);
            mPalleteflipper.showNext();
            mIndicatorGradient1.setColor(DEACTIVATION_COLOR);
            mIndicatorGradient2.setColor(ACTIVATION_COLOR);
        }

        // With no outside neighbours (all -1), the edge buttons and the picker point focus at
        // themselves, which keeps keyboard focus inside the palette until setFocus is called with
        // real ids.
        setFocus(-1, -1, -1, -1, -1);

        addView(mTotalLayout);

    }



    /**
     * Pops the given selection ring into place: it scales from 10% to full size over 300 ms while
     * fading in over 200 ms. The null check lets callers pass a cursor that close has already
     * cleared.
     */
    private void colorSelectAnimation(View mColorSelectedCursor1) {
        if (mColorSelectedCursor1 == null) {
            return;
        }
        // Measuring first gives the ring a measured width even before layout, so the scale pivot
        // can be taken from it.
        mColorSelectedCursor1.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        ScaleAnimation scale = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                                                  mColorSelectedCursor1.getMeasuredWidth() / 2.0f, mColorSelectedCursor1.getMeasuredWidth() / 2.0f);
        scale.setDuration(300);

        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(200);
        Interpolator itp = new PathInterpolator(0.09f, 0.91f, 0.46f, 1.34f);
        scale.setInterpolator(itp);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scale);
        animationSet.addAnimation(alpha);
        mColorSelectedCursor1.startAnimation(animationSet);
    }

    /**
     * A tap on the picker button reports onColorPickerSelected and then opens the popup.
     * showDialog itself ignores the tap if a popup is already showing.
     */
    private final OnClickListener mColorPickerClickListenter = new OnClickListener() {
        public void onClick(View v) {
            Log.d(TAG, "onClick colorPicker");
            if (mActionListener != null) {
                mActionListener.onColorPickerSelected();
            }
            showDialog();
        }
    };

    /**
     * Finds the picker button and its focus image, and adds a hidden selection ring, COLOR_SIZE
     * square and centered, inside the picker frame. setColor and the picker listener show this
     * ring when no palette color matches.
     */
    private void setColorPickerButton() {

        mColorPickerLayout = (FrameLayout) mTotalLayout.findViewById(R.id.brush_color_picker_view);
        mPickerButton = mTotalLayout.findViewById(R.id.brush_color_picker_btn);
        mPickerButtonFocus = (ImageView) mTotalLayout.findViewById(R.id.brush_color_picker_btn_focus);
        mPickerButton.setOnFocusChangeListener(mPickerBtnFocusChangeListener);
        mPickerButton.setOnClickListener(mColorPickerClickListenter);
        ImageButton airViewPicker = (ImageButton) mTotalLayout.findViewById(R.id.brush_color_picker_btn_air_view);
        String text = mContext.getResources().getString(R.string.pen_string_color_picker);
        // The picker button reads as the picker name followed by the word for button. The air-view
        // button only gets the name.
        mPickerButton.setContentDescription(text + " " + mContext.getResources().getString(R.string.pen_string_button)); /* Button type */
        airViewPicker.setContentDescription(text); /* Button type */
        // The air-view button is kept out of keyboard focus, so focus moves only through the
        // picker button itself.
        airViewPicker.setFocusable(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(COLOR_SIZE, COLOR_SIZE);
        mPickerSelectedCursor = new View(mContext);
        params.gravity = Gravity.CENTER;
        mPickerSelectedCursor.setLayoutParams(params);
        mUtilImage.setSprViewBackground(mPickerSelectedCursor, "note_drawing_setting_color_selected");
        mPickerSelectedCursor.setVisibility(View.GONE);
        mColorPickerLayout.addView(mPickerSelectedCursor);

    }

    /**
     * One swipe detector is shared by both palettes and, later, by every color button, so a swipe
     * that starts anywhere on a page can flip it.
     */
    private void setPalleteSwipe() {
        mPalleteflipper = (ViewFlipper) mTotalLayout.findViewById(R.id.brush_color_pallete_flipper);

        mPalleteSwipeDetector = new SpenSwipeDetector();
        mPalleteSwipeDetector.setSwipeDetectListener(mPalleteSwipeListener);

        mPallete1 = (RelativeLayout) mTotalLayout.findViewById(R.id.brush_color_pallete_1);
        mPallete2 = (RelativeLayout) mTotalLayout.findViewById(R.id.brush_color_pallete_2);

        mPallete1.setOnTouchListener(mPalleteSwipeDetector);
        mPallete2.setOnTouchListener(mPalleteSwipeDetector);

        // The palette containers do not take focus, so keyboard focus lands directly on the color
        // buttons.
        mPallete1.setFocusable(false);
        mPallete2.setFocusable(false);


    }

    /**
     * Loads both color tables and the color names, then takes the first eight children of each
     * palette as its buttons. Each button gets a ripple background whose circle is tinted with its
     * table color, plus the shared click, focus and swipe listeners.
     */
    private void setColorTable() {

        mColorTableSet = new int[COLOR_TABLE_NUM][COLOR_ITEM_NUM_MAX];
        for (int i = 0; i < mColorTableSet.length; i++) {
            // Builds the resource name from i + 1, so page 0 reads table 1 and page 1 reads table
            // 2, eight colors each.
            mUtilTypedArray.setColorArray(mColorTableSet[i], "spen_setting_brush_color_table_" + (Integer.valueOf(i + 1)).toString());
        }
        mColorTableSetStringName = new String[COLOR_TABLE_NUM][COLOR_ITEM_NUM_MAX];

        mColorContentDescritionTableSet = new String[COLOR_TABLE_NUM][COLOR_ITEM_NUM_MAX];

        for (int i = 0; i < COLOR_TABLE_NUM; i++) {
            for (int j = 0; j < COLOR_ITEM_NUM_MAX; j++) {
                if (i == 0) {
                    mColorTableSetStringName[i][j] = mColorArray1[j];
                } else {
                    mColorTableSetStringName[i][j] = mColorArray2[j];
                }
            }
        }

        // 16 slots, that is COLOR_TABLE_NUM * COLOR_ITEM_NUM_MAX: page one's buttons at k and page
        // two's at k + 8.
        mColorButton = new RelativeLayout[16];

        for (int k = 0; k < COLOR_ITEM_NUM_MAX; k++) {
            // The first eight children of each palette must be the color buttons. This holds only
            // because setSelectedCursor and setFocusCursor append their rings after this method
            // has run.
            mColorButton[k] = (RelativeLayout) mPallete1.getChildAt(k);
            mColorButton[k].setOnFocusChangeListener(mColorFocusChangeListener);

            mColorButton[k + COLOR_ITEM_NUM_MAX] = (RelativeLayout) mPallete2.getChildAt(k);
            mColorButton[k + COLOR_ITEM_NUM_MAX].setOnFocusChangeListener(mColorFocusChangeListener);

            // Ripple of black at alpha 41 over the circle shape, with no mask. The circle, layer
            // 0, is recolored per button below.
            mColorButton[k].setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)), mContext.getResources().getDrawable(R.drawable.brush_color_circle_shape, null), null));

            // For k = 7 the page-two index is 7 + 8 = 15. In eraser mode that button is skipped
            // here, keeps its inflated background, and pallte2 stays null, so it is not tinted
            // either.
            if (k + COLOR_ITEM_NUM_MAX < COLOR_NUM_MAX || ((k + COLOR_ITEM_NUM_MAX == COLOR_NUM_MAX) && !isEraserPenMode)) {
                mColorButton[k + COLOR_ITEM_NUM_MAX].setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)), mContext.getResources().getDrawable(R.drawable.brush_color_circle_shape, null), null));
            }
            // Layer 0 of the ripple is the GradientDrawable inflated from the circle shape. Its
            // fill becomes the button's table color.
            GradientDrawable pallte1 = (GradientDrawable) ((RippleDrawable) mColorButton[k].getBackground()).getDrawable(0);
            GradientDrawable pallte2 = null;
            if (k + COLOR_ITEM_NUM_MAX < COLOR_NUM_MAX || ((k + COLOR_ITEM_NUM_MAX == COLOR_NUM_MAX) && !isEraserPenMode)) {
                pallte2 = (GradientDrawable) ((RippleDrawable) mColorButton[k + COLOR_ITEM_NUM_MAX].getBackground()).getDrawable(0);
            }
            pallte1.setColor(mColorTableSet[0][k]);
            if ((k + COLOR_ITEM_NUM_MAX < COLOR_NUM_MAX || (k + COLOR_ITEM_NUM_MAX == COLOR_NUM_MAX) && !isEraserPenMode) && pallte2 != null) {
                pallte2.setColor(mColorTableSet[1][k]);
            }

            mColorButton[k].setOnClickListener(mColorClickListenter);
            mColorButton[k + COLOR_ITEM_NUM_MAX].setOnClickListener(mColorClickListenter);
            // Buttons also forward touches to the swipe detector, so swiping across the buttons
            // flips the page as well.
            mColorButton[k].setOnTouchListener(mPalleteSwipeDetector);
            mColorButton[k + COLOR_ITEM_NUM_MAX].setOnTouchListener(mPalleteSwipeDetector);
        }
    }

    /**
     * Sets each button's accessibility text to its color name followed by the selected or
     * not-selected string, based on mSelectedItemIndex. When the index is -1, every button reads
     * as not selected. Returns early once close has cleared the tables.
     */
    private void setColorContentDescritionTableSet() {
        if (mUtilText == null || mColorContentDescritionTableSet == null || mColorTableSetStringName == null) {
            return;
        }

        String text1 = mContext.getResources().getString(R.string.drawing_string_selected);
        String text2 = mContext.getResources().getString(R.string.drawing_string_not_selected);
        // i runs from 0 to 15: i / 8 picks the page and name array, and i % 8 the entry. For
        // example, i = 11 gives page 1, entry 3, and the name mColorArray2[3].
        for (int i = 0; i < COLOR_NUM_MAX + 1; i++) {
            if (i / COLOR_ITEM_NUM_MAX == 0) {
                if (i == mSelectedItemIndex) {
                    mColorContentDescritionTableSet[i / COLOR_ITEM_NUM_MAX][i % COLOR_ITEM_NUM_MAX] = mColorArray1[i % COLOR_ITEM_NUM_MAX] + " " + text1;
                } else {
                    mColorContentDescritionTableSet[i / COLOR_ITEM_NUM_MAX][i % COLOR_ITEM_NUM_MAX] = mColorArray1[i % COLOR_ITEM_NUM_MAX] + " " + text2;
                }
            } else {
                if (i == mSelectedItemIndex) {
                    mColorContentDescritionTableSet[i / COLOR_ITEM_NUM_MAX][i % COLOR_ITEM_NUM_MAX] = mColorArray2[i % COLOR_ITEM_NUM_MAX] + " " + text1;
                } else {
                    mColorContentDescritionTableSet[i / COLOR_ITEM_NUM_MAX][i % COLOR_ITEM_NUM_MAX] = mColorArray2[i % COLOR_ITEM_NUM_MAX] + " " + text2;
                }
            }
        }
        // Applied in a second pass, so each button gets the text built for the same flat index.
        for (int i = 0; i < COLOR_NUM_MAX + 1; i++) {
            mColorButton[i].setContentDescription(mColorContentDescritionTableSet[i / COLOR_ITEM_NUM_MAX][i % COLOR_ITEM_NUM_MAX]);
        }
    }

    private GradientDrawable mIndicatorGradient1;
    private GradientDrawable mIndicatorGradient2;

    /**
     * Gives the two page dots a ripple background and keeps their circle layers, so page changes
     * can recolor them. Page one starts marked active.
     */
    private void setColorTableIndicator() {
        ImageView selected1 = (ImageView) mTotalLayout.findViewById(R.id.brush_color_pallete_activation1);
        ImageView selected2 = (ImageView) mTotalLayout.findViewById(R.id.brush_color_pallete_activation2);

        selected1.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)), mContext.getResources().getDrawable(R.drawable.brush_color_pallete_activation_shape, getContext().getTheme()), null));
        selected2.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)), mContext.getResources().getDrawable(R.drawable.brush_color_pallete_activation_shape, getContext().getTheme()), null));

        mIndicatorGradient1 = (GradientDrawable) ((RippleDrawable) selected1.getBackground()).getDrawable(0);
        mIndicatorGradient2 = (GradientDrawable) ((RippleDrawable) selected2.getBackground()).getDrawable(0);

        mIndicatorGradient1.setColor(ACTIVATION_COLOR);
        mIndicatorGradient2.setColor(DEACTIVATION_COLOR);
    }

    /**
     * Creates one hidden selection ring per page. Each starts with the shared COLOR_SIZE params
     * and later takes the layout params of the chosen button, so it sits exactly over that button.
     */
    private void setSelectedCursor() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(COLOR_SIZE, COLOR_SIZE);
        mColorSelectedCursor1 = new View(mContext);
        mColorSelectedCursor1.setLayoutParams(params);
        mUtilImage.setSprViewBackground(mColorSelectedCursor1, "note_drawing_setting_color_selected");
        mColorSelectedCursor1.setVisibility(View.GONE);
        mPallete1.addView(mColorSelectedCursor1);

        mColorSelectedCursor2 = new View(mContext);
        mColorSelectedCursor2.setLayoutParams(params);
        mUtilImage.setSprViewBackground(mColorSelectedCursor2, "note_drawing_setting_color_selected");
        mColorSelectedCursor2.setVisibility(View.GONE);
        mPallete2.addView(mColorSelectedCursor2);

    }

    /**
     * Creates one hidden focus ring per page, FOCUS_SIZE square. FOCUS_MARGIN is used later to
     * center the ring over a button. Both rings draw the same oval ShapeDrawable.
     */
    private void setFocusCursor() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FOCUS_SIZE, FOCUS_SIZE);
        mColorFocusedCursor1 = new View(mContext);
        mColorFocusedCursor1.setLayoutParams(params);
        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        // Black at alpha 0x20, that is 32 of 255 (about 12.5%), a faint grey disc.
        sd.getPaint().setColor(0x20000000);
        mColorFocusedCursor1.setBackground(sd);
        mColorFocusedCursor1.setVisibility(View.GONE);
        mPallete1.addView(mColorFocusedCursor1);

        mColorFocusedCursor2 = new View(mContext);
        mColorFocusedCursor2.setLayoutParams(params);
        mColorFocusedCursor2.setBackground(sd);
        mColorFocusedCursor2.setVisibility(View.GONE);
        mPallete2.addView(mColorFocusedCursor2);

    }

    /**
     * Shows the given color as selected without notifying the listener. If the color is in either
     * table, its button gets the ring and the flipper slides to that page; otherwise the picker
     * ring is shown and the index becomes -1. Focus links and accessibility text are then rebuilt.
     */
    public void setColor(int argb) {
        Log.d(TAG, "setColor = " + argb);
        // Forces full opacity before matching, so 0x00ff0000 becomes 0xffff0000. Table colors must
        // match this exact int.
        mColor = (argb | 0xff000000);
        mColorSelectedCursor1.setVisibility(View.GONE);
        mColorSelectedCursor2.setVisibility(View.GONE);
        mPickerSelectedCursor.setVisibility(View.GONE);

        // Page one is searched before page two and the first match wins, so a color that appears
        // on both pages selects its page-one button. Non-matching steps show the picker ring, but
        // a later match hides it again before break.
        for (int i = 0; i < COLOR_NUM_MAX + 1; i++) {

            if ((i < COLOR_ITEM_NUM_MAX) && (mColor == mColorTableSet[0][i])) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mColorButton[i].getLayoutParams();
                mColorSelectedCursor1.setVisibility(View.VISIBLE);
                mColorSelectedCursor2.setVisibility(View.GONE);
                mPickerSelectedCursor.setVisibility(View.GONE);
                mColorSelectedCursor1.setLayoutParams(params);
                // The match is on page one while page two is showing, so the flipper slides back
                // and the dots swap. Example: a match at i = 3 with mTableIndex 1 ends with
                // mTableIndex 0 and mSelectedItemIndex 3.
                if (mTableIndex == 1) {

                    Animation inRightToLeft = AnimationUtils.loadAnimation(mContext, R.anim.brush_color_slide_in_left_to_right);
                    mPalleteflipper.setInAnimation(inRightToLeft);
                    mPalleteflipper.setOutAnimation(mContext, R.anim.brush_color_slide_out_left_to_right);
                    mPalleteflipper.showPrevious();
                    mTableIndex = 0;
                    mIndicatorGradient1.setColor(ACTIVATION_COLOR);
                    mIndicatorGradient2.setColor(DEACTIVATION_COLOR);
                }

                mSelectedItemIndex = i;
                break;
            } else if ((i >= COLOR_ITEM_NUM_MAX) && (mColor == mColorTableSet[1][i - COLOR_ITEM_NUM_MAX])) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mColorButton[i].getLayoutParams();
                mColorSelectedCursor2.setVisibility(View.VISIBLE);
                mColorSelectedCursor1.setVisibility(View.GONE);
                mPickerSelectedCursor.setVisibility(View.GONE);
                mColorSelectedCursor2.setLayoutParams(params);

                if (mTableIndex == 0) {

                    Animation inRightToLeft = AnimationUtils.loadAnimation(mContext, R.anim.brush_color_slide_in_right_to_left);
                    mPalleteflipper.setInAnimation(inRightToLeft);
                    mPalleteflipper.setOutAnimation(mContext, R.anim.brush_color_slide_out_right_to_left);
                    mPalleteflipper.showNext();
                    mTableIndex = 1;
                    mIndicatorGradient1.setColor(DEACTIVATION_COLOR);
                    mIndicatorGradient2.setColor(ACTIVATION_COLOR);
                }

                mSelectedItemIndex = i;
                break;
            } else {
                // Runs only for indices that do not match. If none of the sixteen match, the loop
                // ends with the picker ring visible and mSelectedItemIndex at -1.
                mColorSelectedCursor1.setVisibility(View.GONE);
                mColorSelectedCursor2.setVisibility(View.GONE);
                mPickerSelectedCursor.setVisibility(View.VISIBLE);
                mSelectedItemIndex = -1;
            }
        }

        // updateFocus runs after mTableIndex may have changed, so the focus links describe the
        // page now showing.
        updateFocus();
        setColorContentDescritionTableSet();
    }


    /**
     * Dismisses the popup, detaches listeners from every view it set them on, unbinds drawables
     * and clears the references. mContext is cleared last, so a second call returns at the first
     * check. Most other methods read fields this clears.
     */
    public void close() {
        Log.d(TAG, "close");
        if (mContext == null) {
            return;
        }

        // The popup goes first, while the views its listeners touch still exist.
        if (mColorGradationPopup != null) {
            mColorGradationPopup.dismiss();
            mColorGradationPopup = null;
        }


        // Listeners are removed before each button is unbound, so none can call back into this
        // view once its fields are null.
        for (int i = 0; i < 16; i++) {
            if (mColorButton[i] != null) {
                mColorButton[i].setOnClickListener(null);
                mColorButton[i].setOnTouchListener(null);
                mColorButton[i].setOnFocusChangeListener(null);
                mUtilImage.unbindDrawables(mColorButton[i]);
                mColorButton[i] = null;
            }
        }
        mUtilImage.unbindDrawables(mColorFocusedCursor1);
        mColorFocusedCursor1 = null;

        mUtilImage.unbindDrawables(mColorFocusedCursor2);
        mColorFocusedCursor2 = null;

        mUtilImage.unbindDrawables(mColorSelectedCursor1);
        mColorSelectedCursor1 = null;

        mUtilImage.unbindDrawables(mColorSelectedCursor2);
        mColorSelectedCursor2 = null;

        mUtilImage.unbindDrawables(mPickerSelectedCursor);
        mPickerSelectedCursor = null;

        mUtilImage.unbindDrawables(mPickerButtonFocus);
        mPickerButtonFocus = null;

        if (mPickerButton != null) {
            mPickerButton.setOnFocusChangeListener(null);
        }
        mUtilImage.unbindDrawables(mPickerButton);
        mPickerButton = null;

        if (mPalleteSwipeDetector != null) {
            mPalleteSwipeDetector.setSwipeDetectListener(null);
            mPalleteSwipeDetector = null;
        }

        mColorTableSet = null;
        mColorTableSetStringName = null;
        mColorContentDescritionTableSet = null;
        mColorButton = null;
        mColorPickerLayout = null;
        mColorArray1 = null;
        mColorArray2 = null;
        mUtilText = null;

        mUtilTypedArray = null;
        mBtFocusLeftView = null;
        mIndicatorGradient1 = null;
        mIndicatorGradient2 = null;

        // The flipper's animations are cleared so the slide animations are released with it.
        if (mPalleteflipper != null) {
            mPalleteflipper.setInAnimation(null);
            mPalleteflipper.setOutAnimation(null);
            mPalleteflipper = null;
        }
        if (mPallete1 != null) {
            mPallete1.setOnTouchListener(null);
            mUtilImage.unbindDrawables(mPallete1);
            mPallete1 = null;
        }
        if (mPallete2 != null) {
            mPallete2.setOnTouchListener(null);
            mUtilImage.unbindDrawables(mPallete2);
            mPallete2 = null;
        }

        // The consuming touch and hover listeners are removed before the root layout is unbound.
        if (mTotalLayout != null) {
            mTotalLayout.setOnTouchListener(null);
            mTotalLayout.setOnHoverListener(null);
        }
        mUtilImage.unbindDrawables(mTotalLayout);
        mTotalLayout = null;

        mCanvasLayout = null;
        // The view itself is unbound, and only then is mUtilImage closed, because every
        // unbindDrawables call above needs it.
        mUtilImage.unbindDrawables(this);
        mUtilImage.close();
        mUtilImage = null;
        mContext = null;
    }

    /**
     * Callbacks to the owner of this panel. onColorSelected receives a one-based button number,
     * onColorSelectType receives TYPE_COLOR_SELECTOR or TYPE_COLOR_PICKER, and the picker-related
     * callbacks are relayed from SpenColorPickerPopup.
     */
    public interface ActionListener {
        public void onColorChanged(int color);

        public void onColorSelected(int index);

        public void onColorSwipe();

        public void onPalleteChanged(boolean isEdit);

        public void onRecentColorSelected();

        public void onColorPickerSelected();

        public void onColorPickerSpuit();

        public void onDismissColorPickerSpuit();

        public void onColorPickerUsage(int usage);

        public void onColorCirclePressed();

        public void onColorSeekBarPressed();

        public void onColorSelectType(int type);

        public void onEraserEnabled(boolean enabled);

        public void onMixerChanged();

    }

    /**
     * Orientation last given to setOrientationMode. It chooses the focus layout in updateFocus and
     * the first and last focus ids, and it is passed on to new popups.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Replaces any earlier listener. null turns notifications off, since every call site checks
     * for null.
     */
    public void setColorChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Receives colors picked in the popup. It reports the picker selection type and the new color,
     * then marks the matching palette button, or the picker ring, exactly as setColor does,
     * flipping pages when needed.
     */
    private final SpenColorPickerPopup.ColorPickerChangedListener mColorPickerGradientChangedListener = new SpenColorPickerPopup.ColorPickerChangedListener() {
        @Override
        public void onColorChanged(int color) {
            if (mActionListener != null) {
                mActionListener.onColorSelectType(TYPE_COLOR_PICKER);
            }
            Log.d(TAG, "color picker changed color=" + color);
            // Stored without forcing alpha, unlike setColor, so a matching table entry must have
            // the same alpha byte to be marked.
            mColor = color;
            // In eraser mode the listener is first told to turn the eraser off, so the new color
            // applies to drawing.
            if (isEraserPenMode) {
                Log.d(TAG, "color picker - change to color mode");
                if (mActionListener != null) {
                    mActionListener.onEraserEnabled(false);
                    mActionListener.onColorChanged(color);
                }
            } else {
                if (mActionListener != null) {
                    mActionListener.onColorChanged(color);
                }
            }
            mColorSelectedCursor1.setVisibility(View.GONE);
            mColorSelectedCursor2.setVisibility(View.GONE);
            mPickerSelectedCursor.setVisibility(View.GONE);

            // The same search as in setColor, written with 16 and 8 in place of the constants.
            // Page one is checked first and the first exact match wins.
            for (int i = 0; i < 16; i++) {
                if ((i < 8) && (mColor == mColorTableSet[0][i])) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mColorButton[i].getLayoutParams();
                    mColorSelectedCursor1.setVisibility(View.VISIBLE);
                    mColorSelectedCursor2.setVisibility(View.GONE);
                    mPickerSelectedCursor.setVisibility(View.GONE);
                    mColorSelectedCursor1.setLayoutParams(params);
                    if (mTableIndex == 1) {

                        Animation inRightToLeft = AnimationUtils.loadAnimation(mContext, R.anim.brush_color_slide_in_left_to_right);
                        mPalleteflipper.setInAnimation(inRightToLeft);
                        mPalleteflipper.setOutAnimation(mContext, R.anim.brush_color_slide_out_left_to_right);
                        mPalleteflipper.showPrevious();
                        mTableIndex = 0;

                        mIndicatorGradient1.setColor(ACTIVATION_COLOR);
                        mIndicatorGradient2.setColor(DEACTIVATION_COLOR);
                    }

                    mSelectedItemIndex = i;
                    break;
                } else if ((i >= 8) && (mColor == mColorTableSet[1][i - 8])) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mColorButton[i].getLayoutParams();
                    mColorSelectedCursor2.setVisibility(View.VISIBLE);
                    mColorSelectedCursor1.setVisibility(View.GONE);
                    mPickerSelectedCursor.setVisibility(View.GONE);
                    mColorSelectedCursor2.setLayoutParams(params);

                    if (mTableIndex == 0) {

                        Animation inRightToLeft = AnimationUtils.loadAnimation(mContext, R.anim.brush_color_slide_in_right_to_left);
                        mPalleteflipper.setInAnimation(inRightToLeft);
                        mPalleteflipper.setOutAnimation(mContext, R.anim.brush_color_slide_out_right_to_left);
                        mPalleteflipper.showNext();
                        mTableIndex = 1;

                        mIndicatorGradient1.setColor(DEACTIVATION_COLOR);
                        mIndicatorGradient2.setColor(ACTIVATION_COLOR);
                    }

                    mSelectedItemIndex = i;

                    break;
                } else {
                    mColorSelectedCursor1.setVisibility(View.GONE);
                    mColorSelectedCursor2.setVisibility(View.GONE);
                    mPickerSelectedCursor.setVisibility(View.VISIBLE);
                    mSelectedItemIndex = -1;
                }
            }
            // Focus links and accessibility text are rebuilt after any page switch made by the
            // loop.
            updateFocus();
            setColorContentDescritionTableSet();
        }
    };

    /**
     * Relays the popup's usage, recent-color, spuit, color-circle and seek-bar events to
     * mActionListener unchanged, each one only if a listener is set.
     */
    SpenColorPickerPopup.ColorPickerListener mColorPickerListener = new SpenColorPickerPopup.ColorPickerListener() {

        @Override
        public void onColorPickerUsage(int usage) {
            if (mActionListener != null) {
                mActionListener.onColorPickerUsage(usage);
            }
        }

        @Override
        public void onRecentColorSelected() {
            if (mActionListener != null) {
                mActionListener.onRecentColorSelected();
            }
        }

        @Override
        public void onColorPickerSpuit() {
            if (mActionListener != null) {
                mActionListener.onColorPickerSpuit();
            }
        }

        @Override
        public void onColorCirclePressed() {
            if (mActionListener != null) {
                mActionListener.onColorCirclePressed();
            }
        }

        @Override
        public void onColorSeekBarPressed() {
            if (mActionListener != null) {
                mActionListener.onColorSeekBarPressed();
            }
        }
    };

    /**
     * Flips between the two pages. Direction 0 shows the previous child and direction 1 shows the
     * next, each with its own slide animations. With two pages both reach the other page, so
     * mTableIndex and the dots simply toggle.
     */
    private final SpenSwipeDetector.SwipeDetectListener mPalleteSwipeListener = new SpenSwipeDetector.SwipeDetectListener() {
        @Override
        public void onSwipe(int direction) {
            switch (direction) {
                case 0:
                    if (mActionListener != null) {
                        mActionListener.onColorSwipe();
                    }

                    // In and out animations are set before showPrevious so the page change slides.
                    Animation inLeftToRight = AnimationUtils.loadAnimation(mContext, R.anim.brush_color_slide_in_left_to_right);
                    mPalleteflipper.setInAnimation(inLeftToRight);
                    mPalleteflipper.setOutAnimation(mContext, R.anim.brush_color_slide_out_left_to_right);
                    mPalleteflipper.showPrevious();

                    if (mTableIndex == 1) {
                        Log.d(TAG, "mPalleteSwipeListener setFocus table 0");
                        mTableIndex = 0;
                        mIndicatorGradient1.setColor(ACTIVATION_COLOR);
                        mIndicatorGradient2.setColor(DEACTIVATION_COLOR);
                    } else {
                        Log.d(TAG, "mPalleteSwipeListener setFocus table 1");
                        mTableIndex = 1;
                        mIndicatorGradient1.setColor(DEACTIVATION_COLOR);
                        mIndicatorGradient2.setColor(ACTIVATION_COLOR);
                    }

                    updateFocus();
                    // Focus moves to the first button of the new page (0 or 8) only when an
                    // accessory keyboard is reported, or on the one device model named here.
                    // Otherwise the swipe leaves focus where it was.
                    if (isAccessoryKeyboardState() == 0 && !Build.MODEL.contains("SM-W201")) {
                        break;
                    }
                    if (mTableIndex == 0) {
                        mColorButton[0].requestFocusFromTouch(); // Give the focus to the first button
                    } else {
                        mColorButton[8].requestFocusFromTouch(); // Give the focus to the first button
                    }

                    break;
                // Same as direction 0, but it uses the right-to-left slide and showNext.
                case 1:
                    if (mActionListener != null) {
                        mActionListener.onColorSwipe();
                    }

                    Animation inRightToLeft = AnimationUtils.loadAnimation(mContext, R.anim.brush_color_slide_in_right_to_left);
                    mPalleteflipper.setInAnimation(inRightToLeft);
                    mPalleteflipper.setOutAnimation(mContext, R.anim.brush_color_slide_out_right_to_left);
                    mPalleteflipper.showNext();

                    if (mTableIndex == 1) {
                        Log.d(TAG, "mPalleteSwipeListener setFocus table 0");
                        mTableIndex = 0;
                        mIndicatorGradient1.setColor(ACTIVATION_COLOR);
                        mIndicatorGradient2.setColor(DEACTIVATION_COLOR);
                    } else {
                        Log.d(TAG, "mPalleteSwipeListener setFocus table 1");
                        mTableIndex = 1;
                        mIndicatorGradient1.setColor(DEACTIVATION_COLOR);
                        mIndicatorGradient2.setColor(ACTIVATION_COLOR);
                    }

                    updateFocus();
                    if (isAccessoryKeyboardState() == 0 && !Build.MODEL.contains("SM-W201")) {
                        break;
                    }
                    if (mTableIndex == 0) {
                        mColorButton[0].requestFocusFromTouch(); // Give the focus to the first button
                    } else {
                        mColorButton[8].requestFocusFromTouch(); // Give the focus to the first button
                    }

                    break;
            }
        }
    };
    /**
     * Consumes every touch on the panel and asks the parents not to intercept it, so gestures
     * inside the panel are not taken over by an enclosing scrolling or touch-handling view.
     */
    private final OnTouchListener mOnConsumedTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
    };

    /**
     * Consumes hover events, so they do not reach views behind the panel.
     */
    private final OnHoverListener mOnConsumedHoverListener = new OnHoverListener() {
        @Override
        public boolean onHover(View view, MotionEvent event) {
            return true;
        }
    };

    /**
     * Stores the orientation for focus handling and new popups, and passes it to a popup that is
     * showing. It also rotates the selection rings: 0 degrees in portrait, and in any other
     * orientation 90 degrees, or -90 under a right-to-left layout.
     */
    public void setOrientationMode(int orientation) {
        mOrientation = orientation;
        Log.d(TAG, "setOrientationMode =" + orientation);
        if (mColorGradationPopup != null) {
            if (mColorGradationPopup.isShowing()) {
                mColorGradationPopup.setOrientationMode(orientation);
            }
        }
        if (mColorSelectedCursor1 != null && mColorSelectedCursor2 != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setSelectorDegree(0);
            } else {
                if (mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    setSelectorDegree(-90);
                } else {
                    setSelectorDegree(90);
                }
            }
        }
        // The picker frame is laid out again so it picks up the new arrangement.
        if (mColorPickerLayout != null) {
            mColorPickerLayout.requestLayout();
        }
    }

    /**
     * Closes a showing popup and sets mIsDismissCalled, which stops later showDialog calls from
     * opening a new one. If no popup is showing, nothing changes.
     */
    public void dismissDialog() {
        Log.d(TAG, "dismissDialog");
        if (mColorGradationPopup != null) {
            if (mColorGradationPopup.isShowing()) {
                mIsDismissCalled = true;
                mColorGradationPopup.dismiss();
                mColorGradationPopup = null;
            }
        }
    }

    /**
     * False when no popup has been created, or after dismissDialog or close cleared it.
     */
    public boolean isDialogShowing() {
        if (mColorGradationPopup != null) {
            return mColorGradationPopup.isShowing();
        }
        return false;
    }

    /**
     * Opens a new picker popup seeded with mColor, unless one is already showing or dismissDialog
     * has run before. It wires this view's listeners and orientation into the popup and anchors it
     * to mCanvasLayout, so mCanvasLayout must still be set.
     */
    public void showDialog() {
        if (mColorGradationPopup != null && mColorGradationPopup.isShowing()) {
            return;
        }
        if (mIsDismissCalled) {
            return;
        }
        // If the picker setting is shown, the listener is told to dismiss the spuit before the
        // popup opens.
        if (mColorPickerSettingShown) {
            if (mActionListener != null) {
                mActionListener.onDismissColorPickerSpuit();
            }
        }
        mColorGradationPopup = new SpenColorPickerPopup(mCanvasLayout.getContext(), mColor);
        mColorGradationPopup.setColorPickerChangeListener(mColorPickerGradientChangedListener);
        mColorGradationPopup.setColorPickerListener(mColorPickerListener);
        mColorGradationPopup.setOrientationMode(mOrientation);
        mColorGradationPopup.show(mCanvasLayout);
        // When the popup closes, focus returns to the picker button. The request is posted so it
        // runs after the dismissal completes, and it checks again in case close cleared the button
        // meanwhile.
        mColorGradationPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mPickerButton != null) {
                    mPickerButton.post(new Runnable() {
                        public void run() {
                            if (mPickerButton != null) {
                                mPickerButton.requestFocus();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads mPickerButton, so it must not be called after close.
     */
    protected int getPickerButtonId() {
        return mPickerButton.getId();
    }

    protected int getColorTableIndex() {
        return mTableIndex;
    }

    /**
     * Returns the color as stored, which can carry a non-opaque alpha when it came from a tap or
     * from the picker.
     */
    protected int getColor() {
        return mColor;
    }

    protected void setColorPickerSettingShown(boolean isPickerShown) {
        mColorPickerSettingShown = isPickerShown;
    }
    String[] mColorArray1;
    String[] mColorArray2;


    /**
     * Returns 1 when the platform wrapper reports an accessory keyboard and 0 otherwise. A
     * PlatformException is logged and counts as no keyboard.
     */
    private int isAccessoryKeyboardState() {
        Log.d(TAG, "isAccessoryKeyboardState()");
        InputMethodManager ime = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            InputMethodManagerWrapper imm = InputMethodManagerWrapper.create(getContext(), ime);
            return imm.isAccessoryKeyboardState() ? 1 : 0;
        } catch (PlatformException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * First focus target of the palette. In portrait it is the first button of the visible page
     * (index 0 or 8); in any other orientation it is the picker button. This matches the start of
     * the forward chain that updateFocus builds.
     */
    protected int getFirstFocusId() {
        Log.d(TAG, "getFirstFocusView() tabIndex=" + mTableIndex + " orientation=" + mOrientation);
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mTableIndex == 0) {
                return mColorButton[0].getId();
            } else {
                return mColorButton[8].getId();
            }
        } else {
            return mPickerButton.getId();
        }
    }

    /**
     * Last focus target: the picker button in portrait, otherwise the first button of the visible
     * page. This mirrors getFirstFocusId.
     */
    protected int getLastFocusId() {
        Log.d(TAG, "getLastFocusId() tabIndex=" + mTableIndex + " orientation=" + mOrientation);
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            return mPickerButton.getId();
        } else {
            if (mTableIndex == 0) {
                return mColorButton[0].getId();
            } else {
                return mColorButton[8].getId();
            }
        }
    }


    /**
     * Rotates all three selection rings together. It returns false for an angle that is not a
     * multiple of 90 (45 is refused, -90 and 180 are accepted) and when the page rings have been
     * cleared.
     */
    protected boolean setSelectorDegree(int degree) {
        Log.d(TAG, "setSelectorDegree =" + degree);
        if (degree % 90 != 0 || mColorSelectedCursor1 == null || mColorSelectedCursor2 == null) {
            return false;
        }
        mColorSelectedCursor1.setRotation(degree);
        mColorSelectedCursor2.setRotation(degree);
        mPickerSelectedCursor.setRotation(degree);
        return true;
    }

    /**
     * Ids of views outside the palette that focus should move to at each edge, with -1 meaning
     * none. They are set by setFocus and read by updateFocus.
     */
    private int mFocusForwardId = -1;
    private int mFocusLeftId = -1;
    private int mFocusUpId = -1;
    private int mFocusRightId = -1;
    private int mFocusDownId = -1;

    /**
     * Selectors telling updateRelation which next-focus link to set on the outside view.
     */
    private final int NEXT_FOCUS_FORWARD = 0;
    private final int NEXT_FOCUS_LEFT = 1;
    private final int NEXT_FOCUS_UP = 2;
    private final int NEXT_FOCUS_RIGHT = 3;
    private final int NEXT_FOCUS_DOWN = 4;
    private int mLayoutDirection = -1;

    /**
     * Stores the outside neighbours for forward, left, up, right and down moves, then rebuilds
     * every link at once. Pass -1 where there is no neighbour; the edge views then point to
     * themselves so focus stays in place.
     */
    protected void setFocus(int forwardId, int leftId, int upId, int rightId, int downId) {
        mFocusForwardId = forwardId;
        mFocusLeftId = leftId;
        mFocusUpId = upId;
        mFocusRightId = rightId;
        mFocusDownId = downId;
        updateFocus();
    }

    /**
     * Sets the reverse link on an outside view, so moving back from it returns to the given
     * palette view. Nothing happens when id is -1 or no view with that id is found.
     */
    private void updateRelation(int id, int target, int value) {
        if (id == -1) {
            return;
        }
        // findViewById here searches only this view and its descendants, so an outside view
        // elsewhere in the hierarchy is not found and is left unchanged.
        View view = findViewById(id);
        if (view == null) {
            return;
        }
        switch (target) {
            case NEXT_FOCUS_FORWARD:
                view.setNextFocusForwardId(value);
                break;
            case NEXT_FOCUS_LEFT:
                view.setNextFocusLeftId(value);
                break;
            case NEXT_FOCUS_UP:
                view.setNextFocusUpId(value);
                break;
            case NEXT_FOCUS_RIGHT:
                view.setNextFocusRightId(value);
                break;
            case NEXT_FOCUS_DOWN:
                view.setNextFocusDownId(value);
                break;
        }
    }

    /**
     * Rebuilds the next-focus links of the picker button and the eight buttons of the visible page
     * only; the hidden page keeps whatever links it had. Portrait treats the page as two rows of
     * four with the picker beside them, while other orientations treat it as two columns of four
     * with the picker above.
     */
    protected void updateFocus() {
        Log.d(TAG, "setFocus() orientation = " + mOrientation);
        // Bounds of the visible page as flat indices. On page 1: start = 8, end = 8 + 3 = 11
        // (fourth button of the first group), last = 8 + 7 = 15.
        int last = mTableIndex * 8 + (COLOR_ITEM_NUM_MAX - 1);
        int end = mTableIndex * 8 + (4 - 1);
        int start = mTableIndex * 8;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the picker comes after the last button in the forward chain and leads on
            // to the outside forward target. A value of -1 equals View.NO_ID, which leaves the
            // forward move to the framework's default search.
            mPickerButton.setNextFocusForwardId(mFocusForwardId);
            if (mFocusUpId != -1) {
                mPickerButton.setNextFocusUpId(mFocusUpId);
                updateRelation(mFocusUpId, NEXT_FOCUS_DOWN, mPickerButton.getId());
            } else {
                mPickerButton.setNextFocusUpId(mPickerButton.getId());
            }

            if (mFocusDownId != -1) {
                mPickerButton.setNextFocusDownId(mFocusDownId);
                updateRelation(mFocusDownId, NEXT_FOCUS_UP, mPickerButton.getId());
            } else {
                mPickerButton.setNextFocusDownId(mPickerButton.getId());
            }
            // In left-to-right layouts the picker sits to the right of the top row, so moving left
            // from it reaches button end. The right move leads outside, or back to the picker
            // itself.
            if (mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                mPickerButton.setNextFocusLeftId(mColorButton[end].getId());
                if (mFocusRightId != -1) {
                    mPickerButton.setNextFocusRightId(mFocusRightId);
                    updateRelation(mFocusRightId, NEXT_FOCUS_LEFT, mPickerButton.getId());
                } else {
                    mPickerButton.setNextFocusRightId(mPickerButton.getId());
                }
            } else {
                if (mFocusLeftId != -1) {
                    mPickerButton.setNextFocusLeftId(mFocusLeftId);
                    updateRelation(mFocusLeftId, NEXT_FOCUS_RIGHT, mPickerButton.getId());
                } else {
                    mPickerButton.setNextFocusLeftId(mPickerButton.getId());
                }
                mPickerButton.setNextFocusRightId(mColorButton[end].getId());
            }

            // Two rows of four buttons per table
            for (int i = 0; i < COLOR_ITEM_NUM_MAX; i++) {
                // Row 0 holds buttons 0 to 3 of the page and row 1 holds buttons 4 to 7.
                int index = i / 4;
                // The forward chain runs through the eight buttons in order, then to the picker.
                // On page 0: 0, 1, ..., 7, picker.
                if (i + start == last) {
                    mColorButton[start + i].setNextFocusForwardId(mPickerButton.getId());
                } else {
                    mColorButton[start + i].setNextFocusForwardId(mColorButton[start + i + 1].getId());
                }

                if (mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                    // Column 0's left move leads to the outside left neighbour, or to the button
                    // itself. The other columns step to the previous index.
                    if ((i % 4) == 0) {
                        if (mFocusLeftId == -1) {
                            mColorButton[start + i].setNextFocusLeftId(mColorButton[start + i].getId());
                        } else {
                            mColorButton[start + i].setNextFocusLeftId(mFocusLeftId);
                            updateRelation(mFocusLeftId, NEXT_FOCUS_RIGHT, mColorButton[start + i].getId());
                        }
                    } else {
                        mColorButton[start + i].setNextFocusLeftId(mColorButton[start + i - 1].getId());
                    }

                    // The last column's right move (i % 4 == 3, for example buttons 3 and 7) leads
                    // to the picker, so both rows reach it.
                    if ((i % 4) == 4 - 1) {
                        mColorButton[start + i].setNextFocusRightId(mPickerButton.getId());
                    } else {
                        mColorButton[start + i].setNextFocusRightId(mColorButton[start + i + 1].getId());
                    }
                } else {
                    // Right-to-left mirrors the rows: indices grow leftward, so left steps to i +
                    // 1, the last column's left move reaches the picker, and column 0's right move
                    // leads outside.
                    if ((i % 4) == 4 - 1) {
                        mColorButton[start + i].setNextFocusLeftId(mPickerButton.getId());
                    } else {
                        mColorButton[start + i].setNextFocusLeftId(mColorButton[start + i + 1].getId());
                    }

                    if ((i % 4) == 0) {
                        if (mFocusRightId != -1) {
                            mColorButton[i + start].setNextFocusRightId(mFocusRightId);
                            updateRelation(mFocusRightId, NEXT_FOCUS_LEFT, mColorButton[start + i].getId());
                        } else {
                            mColorButton[i + start].setNextFocusRightId(mColorButton[start + i].getId());
                        }
                    } else {
                        mColorButton[start + i].setNextFocusRightId(mColorButton[start + i - 1].getId());
                    }
                }

                // Top-row buttons move up to the outside up neighbour, or stay put. Bottom-row
                // buttons move up by four, for example from 13 to 9.
                if (index == 0) {
                    if (mFocusUpId == -1) {
                        mColorButton[start + i].setNextFocusUpId(mColorButton[start + i].getId());
                    } else {
                        mColorButton[start + i].setNextFocusUpId(mFocusUpId);
                        updateRelation(mFocusUpId, NEXT_FOCUS_DOWN, mColorButton[start + i].getId());
                    }
                } else {
                    mColorButton[start + i].setNextFocusUpId(mColorButton[start + i - 4].getId());
                }
                // COLOR_TABLE_NUM - 1 is 1 here, the bottom row. Its buttons move down to the
                // outside down neighbour, or stay put; top-row buttons move down by four.
                if (index == COLOR_TABLE_NUM - 1) {
                    if (mFocusDownId == -1) {
                        mColorButton[start + i].setNextFocusDownId(mColorButton[start + i].getId());
                    } else {
                        mColorButton[start + i].setNextFocusDownId(mFocusDownId);
                        updateRelation(mFocusDownId, NEXT_FOCUS_UP, mColorButton[start + i].getId());
                    }
                } else {
                    mColorButton[start + i].setNextFocusDownId(mColorButton[start + i + 4].getId());
                }
            }
        } else {
            // In other orientations the forward chain starts at the picker, runs through the
            // buttons from start to last, and then leads to the outside forward target.
            mPickerButton.setNextFocusForwardId(mColorButton[start].getId());
            if (mFocusUpId != -1) {
                mPickerButton.setNextFocusUpId(mFocusUpId);
                updateRelation(mFocusUpId, NEXT_FOCUS_DOWN, mPickerButton.getId());
            } else {
                mPickerButton.setNextFocusUpId(mPickerButton.getId());
            }

            // Moving down from the picker reaches button end, the fourth button of the first
            // group, which in this arrangement sits next to the picker.
            mPickerButton.setNextFocusDownId(mColorButton[end].getId());

            if (mFocusLeftId != -1) {
                mPickerButton.setNextFocusLeftId(mFocusLeftId);
                updateRelation(mFocusLeftId, NEXT_FOCUS_RIGHT, mPickerButton.getId());
            } else {
                mPickerButton.setNextFocusLeftId(mPickerButton.getId());
            }
            if (mFocusRightId != -1) {
                mPickerButton.setNextFocusRightId(mFocusRightId);
                updateRelation(mFocusRightId, NEXT_FOCUS_LEFT, mPickerButton.getId());
            } else {
                mPickerButton.setNextFocusRightId(mPickerButton.getId());
            }
            // Buttons 0 to 3 and 4 to 7 of the page form two columns. Within a column, up steps to
            // i + 1 and down to i - 1, and left or right crosses to i ± 4.
            for (int i = 0; i < COLOR_ITEM_NUM_MAX; i++) {
                if (i + start == last) {
                    mColorButton[i + start].setNextFocusForwardId(mFocusForwardId);
                } else {
                    mColorButton[i + start].setNextFocusForwardId(mColorButton[i + start + 1].getId());
                }

                if (mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                    // Left-to-right: the first column (i < 4) moves left to the outside neighbour
                    // and right to i + 4. The second column moves left to i - 4 and right to the
                    // outside neighbour.
                    if (i < 4) {
                        if (mFocusLeftId != -1) {
                            mColorButton[i + start].setNextFocusLeftId(mFocusLeftId);
                            updateRelation(mFocusLeftId, NEXT_FOCUS_RIGHT, mColorButton[start + i].getId());
                        } else {
                            mColorButton[i + start].setNextFocusLeftId(mColorButton[start + i].getId());
                        }
                    } else {
                        mColorButton[i + start].setNextFocusLeftId(mColorButton[i + start - 4].getId());
                    }

                    if (i >= 4) {
                        if (mFocusRightId != -1) {
                            mColorButton[i + start].setNextFocusRightId(mFocusRightId);
                            updateRelation(mFocusRightId, NEXT_FOCUS_LEFT, mColorButton[start + i].getId());
                        } else {
                            mColorButton[i + start].setNextFocusRightId(mColorButton[start + i].getId());
                        }
                    } else {
                        mColorButton[i + start].setNextFocusRightId(mColorButton[i + start + 4].getId());
                    }
                } else {
                    // Right-to-left swaps the columns' sides: the second column leads outside on
                    // the left and the first column on the right.
                    if (i >= 4) {
                        if (mFocusLeftId != -1) {
                            mColorButton[i + start].setNextFocusLeftId(mFocusLeftId);
                            updateRelation(mFocusLeftId, NEXT_FOCUS_RIGHT, mColorButton[start + i].getId());
                        } else {
                            mColorButton[i + start].setNextFocusLeftId(mColorButton[start + i].getId());
                        }
                    } else {
                        mColorButton[i + start].setNextFocusLeftId(mColorButton[i + start + 4].getId());
                    }

                    if (i < 4) {
                        if (mFocusRightId != -1) {
                            mColorButton[i + start].setNextFocusRightId(mFocusRightId);
                            updateRelation(mFocusRightId, NEXT_FOCUS_LEFT, mColorButton[start + i].getId());
                        } else {
                            mColorButton[i + start].setNextFocusRightId(mColorButton[start + i].getId());
                        }
                    } else {
                        mColorButton[i + start].setNextFocusRightId(mColorButton[i + start - 4].getId());
                    }
                }

                // The fourth button of each column moves up to the picker. Example on page 0:
                // buttons 3 and 7 both lead up to it.
                if ((i % 4) == 4 - 1) {
                    mColorButton[i + start].setNextFocusUpId(mPickerButton.getId());
                } else {
                    mColorButton[i + start].setNextFocusUpId(mColorButton[i + start + 1].getId());
                }

                // The first button of each column (i % 4 == 0) moves down to the outside down
                // neighbour, or stays put.
                if ((i % 4) == 0) {
                    if (mFocusDownId != -1) {
                        mColorButton[i + start].setNextFocusDownId(mFocusDownId);
                        updateRelation(mFocusDownId, NEXT_FOCUS_UP, mColorButton[start + i].getId());
                    } else {
                        mColorButton[i + start].setNextFocusDownId(mColorButton[start + i].getId());
                    }
                } else {
                    mColorButton[i + start].setNextFocusDownId(mColorButton[i - 1 + start].getId());
                }
            }
        }
    }


    /**
     * Handles a tap on any color button. It reports the one-based button number and the selector
     * type, moves the visible page's ring onto the button, refreshes accessibility text, stores
     * the table color and reports it. In eraser mode it also switches the eraser off, or on for
     * button 15.
     */
    private final OnClickListener mColorClickListenter = new OnClickListener() {
        public void onClick(View v) {
            // The tapped view is found by its position in mColorButton, which gives the flat index
            // used below.
            for (int i = 0; i < 16; i++) {
                if (v.equals(mColorButton[i])) {
                    if (mActionListener != null) {
                        // The number reported is one-based: tapping button 9 (page two, second
                        // item) reports 10.
                        mActionListener.onColorSelected(i + 1);
                        mActionListener.onColorSelectType(TYPE_COLOR_SELECTOR);
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

                    // The ring is chosen by the visible page, not by i. A tap can only reach
                    // buttons on the page being shown.
                    if (mTableIndex == 0) {
                        mColorSelectedCursor1.setVisibility(View.VISIBLE);
                        mColorSelectedCursor2.setVisibility(View.GONE);
                        mPickerSelectedCursor.setVisibility(View.GONE);
                        mColorSelectedCursor1.setLayoutParams(params);
                        colorSelectAnimation(mColorSelectedCursor1);

                    } else if (mTableIndex == 1) {
                        mColorSelectedCursor2.setVisibility(View.VISIBLE);
                        mColorSelectedCursor1.setVisibility(View.GONE);
                        mPickerSelectedCursor.setVisibility(View.GONE);
                        mColorSelectedCursor2.setLayoutParams(params);
                        colorSelectAnimation(mColorSelectedCursor2);

                    } else {
                        mColorSelectedCursor1.setVisibility(View.GONE);
                        mColorSelectedCursor2.setVisibility(View.GONE);
                        mPickerSelectedCursor.setVisibility(View.VISIBLE);
                    }
                    mSelectedItemIndex = i;
                    setColorContentDescritionTableSet();
                    // Clearing and then re-sending accessibility focus makes screen readers
                    // announce the button again with its new selected text.
                    v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                    v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    Log.d(TAG, "color click index=" + i);
                    // Flat index to table entry: i = 13 reads mColorTableSet[1][5].
                    mColor = mColorTableSet[i / COLOR_ITEM_NUM_MAX][i % COLOR_ITEM_NUM_MAX];
                    // Any button reports its color, except button 15 while eraser mode is on.
                    if ((i < COLOR_NUM_MAX) || ((i == COLOR_NUM_MAX) && !isEraserPenMode)) {
                        Log.d(TAG, "onClick color=" + mColor);
                        if (mActionListener != null) {
                            mActionListener.onColorChanged(mColor);
                        }
                    }
                    // In eraser mode, buttons 0 to 14 turn the eraser off and report the color
                    // again after the report above. Button 15 only turns the eraser on and reports
                    // no color.
                    if (isEraserPenMode) {
                        if (i < COLOR_NUM_MAX) {
                            Log.d(TAG, "color click - change to color mode");
                            Log.d(TAG, "onClick color=" + mColor);
                            if (mActionListener != null) {
                                mActionListener.onEraserEnabled(false);
                                mActionListener.onColorChanged(mColor);
                            }
                        } else {
                            Log.d(TAG, "color click - change to eraser mode");
                            if (mActionListener != null) {
                                mActionListener.onEraserEnabled(true);
                            }
                        }
                    }
                    break;
                }
            }
        }
    };
    /**
     * Moves the visible page's focus ring over the button that gained focus and hides it when
     * focus leaves. It returns early once close has cleared the rings.
     */
    private OnFocusChangeListener mColorFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (mColorFocusedCursor1 == null || mColorFocusedCursor2 == null) {
                return;
            }
            if (hasFocus) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) v.getLayoutParams();
                RelativeLayout.LayoutParams focusParam;
                // The ring is picked by mTableIndex, so updateFocus has to send focus only to
                // buttons of the visible page.
                if (mTableIndex == 0) {
                    focusParam = (RelativeLayout.LayoutParams) mColorFocusedCursor1.getLayoutParams();  // Change margin after getLayoutParams
                } else {
                    focusParam = (RelativeLayout.LayoutParams) mColorFocusedCursor2.getLayoutParams();
                }


                // The ring is FOCUS_SIZE wide against a COLOR_SIZE button, so it is pulled back by
                // FOCUS_MARGIN on the start and top sides to surround the button. Example: a
                // button at marginStart 40 and topMargin 20 with FOCUS_MARGIN 4 puts the ring at
                // 36 and 16.
                focusParam.setMarginStart(param.getMarginStart() - FOCUS_MARGIN);
                focusParam.topMargin = param.topMargin - FOCUS_MARGIN;

                if (mTableIndex == 0) {
                    mColorFocusedCursor1.setVisibility(View.VISIBLE);
                    mColorFocusedCursor2.setVisibility(View.GONE);
                    mColorFocusedCursor1.setLayoutParams(focusParam);
                } else {
                    mColorFocusedCursor2.setVisibility(View.VISIBLE);
                    mColorFocusedCursor1.setVisibility(View.GONE);
                    mColorFocusedCursor2.setLayoutParams(focusParam);
                }
            } else {
                // Only the current page's ring is hidden on focus loss; the other page's ring was
                // already hidden when this one was shown.
                if (mTableIndex == 0) {
                    mColorFocusedCursor1.setVisibility(View.GONE);
                } else {
                    mColorFocusedCursor2.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new layout direction is compared with mLayoutDirection, which starts at -1, while
        // real directions are 0 or 1. Whenever they differ, the picker frame is laid out again.
        int direction = newConfig.getLayoutDirection();
        if (direction != mLayoutDirection) {
            if (mColorPickerLayout != null) {
                mColorPickerLayout.requestLayout();
            }
        }
    }
}
