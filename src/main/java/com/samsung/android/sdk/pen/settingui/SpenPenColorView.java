/*
 * Builds a two-row palette of ten color buttons from a layout resource, paints nine of them from a
 * single color table, and tracks which button is selected. Key presses and clicks on a button go
 * through performColorClick, which records the chosen color, moves and animates the selection
 * cursor and notifies the registered listener, while setColor does the same lookup from a color
 * value without notifying. Focus and hover move a separate focus cursor over the current button.
 * The table indices and mSelectedItemIndex drive both the cursor position and the accessibility
 * descriptions, which are rebuilt after each change. The constructor must run initView, which
 * loads the table, before setListener and setColor.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.sdk.pen.util.SpenUtilTypedArray;

import java.util.HashMap;

class SpenPenColorView extends RelativeLayout {
    /**
     * Only the first nine buttons take colors from the table; the tenth (index 9) shows the
     * gradient image and has no table color.
     */
    private static final int COLOR_ITEM_NUM_MAX = 9;
    private static final int COLOR_BUTTON_MAX = 10;
    /**
     * With one table, every shown path leaves mCurrentTable and mSelectedTable at 0.
     */
    private static final int COLOR_TABLE_NUM = 1;
    private static final String COLOR_PALETTE_LAYOUT_VERSION = "setting_pen_color_view";
    private static final int COLOR_SELECTOR = 0xfffafafa;
    private static final int EXCEPT_COLOR_SELECTOR = 0xfffafafa;
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    private static final String mColorGradientStringPath = "note_handwriting_setting_color_selected_custmize";
    private final String mCustom_imagepath;
    /**
     * Indexed [table][button]; the color table has nine columns while the two string tables have
     * ten, the last holding the tenth button's text.
     */
    private int[][] mColorTableSet = null;
    private String[][] mColorTableSetStringName = null;
    protected String[][] mColorContentDescritionTableSet = null;
    private int mCurrentTable = 0;
    private int mSelectedTable = 0;
    /**
     * Equals COLOR_ITEM_NUM_MAX (9) when the color is not in the table, which places the cursor on
     * the tenth button.
     */
    private int mSelectedItemIndex = 0;
    private RelativeLayout mTotalLayout;
    private RelativeLayout[] mColorButtons;
    private ImageView mColorSelectedCursor;
    private View mColorFocusedCursor;
    private int mCurrentColor = 0xff000000;
    private String mCurrentColorDescrition = "";
    private OnColorChangedListener mColorChangedListener;
    /**
     * Maps a table color to its display name; if a color appears twice, the later entry's name
     * wins.
     */
    private HashMap<Integer, String> mColorDescriptionMap;
    private SpenUtilLayout mUtilLayout;
    private SPenUtilImage mUtilImage;
    private SPenUtilText mUtilText;
    private SpenUtilTypedArray mUtilTypedArray;
    private boolean isTalkbackEnable = false;

    /**
     * Acts only while the talkback flag is set, and returns false so the hover event is not
     * consumed.
     */
    private final OnHoverListener mColorButtonHoverListener = new OnHoverListener() {
        public boolean onHover(View v, MotionEvent event) {
            if (!SpenPenColorView.this.isTalkbackEnable) {
                return false;
            }
            if (SpenPenColorView.this.mColorFocusedCursor == null) {
                return false;
            }
            // Action 9 copies the hovered button's margins onto the focus cursor and shows it;
            // action 10 hides it.
            if (event.getAction() == 9) {
                RelativeLayout.LayoutParams view_parameter = (RelativeLayout.LayoutParams) v.getLayoutParams();

                final LayoutParams params;
                params = (RelativeLayout.LayoutParams) SpenPenColorView.this.mColorFocusedCursor.getLayoutParams();
                params.leftMargin = view_parameter.leftMargin;
                params.topMargin = view_parameter.topMargin;
                SpenPenColorView.this.mColorFocusedCursor.setVisibility(View.VISIBLE);
                SpenPenColorView.this.mColorFocusedCursor.setLayoutParams(params);
            } else if (event.getAction() == 10) {
                SpenPenColorView.this.mColorFocusedCursor.setVisibility(View.GONE);
            }
            return false;
        }
    };


    /**
     * Enter or D-pad center on key down counts as a click with sound and is consumed; other keys
     * return false so focus navigation still works.
     */
    private final OnKeyListener mColorKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
                    performColorClick(v, true);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * The click listener sits on each button's first child, so the parent is taken to get the
     * button layout that performColorClick matches against mColorButtons; without this no button
     * would match. Clearing and re-sending accessibility focus makes the screen reader announce
     * the updated description.
     */
    private OnClickListener mColorClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v = (View) v.getParent();
            performColorClick(v, false);
            v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
            v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    };

    /**
     * The utilities must exist before initView, which loads layout and images through them;
     * initView fills mColorButtons before setListener walks it, and setColor needs the loaded
     * table.
     */
    public SpenPenColorView(Context context, String custom_imagepath, int color) {
        super(context);
        mCustom_imagepath = custom_imagepath;
        mUtilImage = new SPenUtilImage(context, mCustom_imagepath, 1.0f);
        mUtilLayout = new SpenUtilLayout(context);
        mUtilText = new SPenUtilText(context);
        mUtilTypedArray = new SpenUtilTypedArray(context);
        initView();
        setListener();
        setColor(color);
    }

    /**
     * Hands out the internal array itself, so writes by a caller change this view's colors.
     */
    protected int[][] getColorTable() {
        return this.mColorTableSet;
    }

    protected void setColorFocusOnTalkback(boolean enable) {
        this.isTalkbackEnable = enable;
    }

    /**
     * Down moves the focus cursor to the button's layout left edge; moving outside the bounds
     * hides it. Up or cancel hides it and clicks only if strictly inside, e.g. for a 48-pixel-wide
     * button x=47 clicks but x=48 does not. Every event is consumed.
     */
    private final View.OnTouchListener mColorTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            RelativeLayout.LayoutParams view_parameter;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view_parameter = (RelativeLayout.LayoutParams) v.getLayoutParams();
                final LayoutParams params;
                params = (RelativeLayout.LayoutParams) mColorFocusedCursor.getLayoutParams();
                params.leftMargin = v.getLeft();
                params.topMargin = view_parameter.topMargin;
                mColorFocusedCursor.setLayoutParams(params);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (event.getX() < 0 || event.getX() > v.getWidth()
                        || event.getY() < 0 || event.getY() > v.getHeight()) {
                    mColorFocusedCursor.setVisibility(View.GONE);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mColorFocusedCursor.setVisibility(View.GONE);
                if (event.getX() > 0 && event.getX() < v.getWidth()
                        && event.getY() > 0 && event.getY() < v.getHeight()) {
                    performColorClick(v, true);
                    v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                    v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                }
            }
            return true;
        }
    };

    /**
     * Like the hover listener but driven by focus and not gated by the talkback flag.
     */
    private final View.OnFocusChangeListener mColorFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (mColorFocusedCursor == null) {
                return;
            }

            if (hasFocus) {
                RelativeLayout.LayoutParams view_parameter = (RelativeLayout.LayoutParams) v.getLayoutParams();

                final LayoutParams params;
                params = (RelativeLayout.LayoutParams) mColorFocusedCursor.getLayoutParams();
                params.leftMargin = view_parameter.leftMargin;
                params.topMargin = view_parameter.topMargin;
                mColorFocusedCursor.setVisibility(View.VISIBLE);
                mColorFocusedCursor.setLayoutParams(params);
            } else {
                mColorFocusedCursor.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Resource names use i + 1, so the single table loads "..._1". Called from initView after the
     * buttons and cursor exist, because setColorTable uses both.
     */
    private void initColorTable() {
        mColorTableSet = new int[COLOR_TABLE_NUM][COLOR_ITEM_NUM_MAX];
        for (int i = 0; i < mColorTableSet.length; i++) {
            mUtilTypedArray.setColorArray(mColorTableSet[i],
                    "spen_setting_handwriting_color_table_" + Integer.valueOf(i + 1).toString());
        }
        mColorTableSetStringName = new String[COLOR_TABLE_NUM][COLOR_BUTTON_MAX];
        mColorContentDescritionTableSet = new String[COLOR_TABLE_NUM][COLOR_BUTTON_MAX];
        for (int i = 0; i < mColorTableSetStringName.length; i++) {
            mUtilTypedArray.setStringArray(mColorTableSetStringName[i],
                    "spen_setting_handwriting_color_table_string_" + Integer.valueOf(i + 1).toString());
        }
        // Only the nine colored entries go into the map; the tenth name is not keyed by any color.
        mColorDescriptionMap = new HashMap<Integer, String>();
        for (int i = 0; i < COLOR_TABLE_NUM; i++) {
            for (int j = 0; j < COLOR_ITEM_NUM_MAX; j++) {
                mColorDescriptionMap.put(mColorTableSet[i][j], mUtilText.setString(mColorTableSetStringName[i][j]));
            }
        }
        setColorTable();
    }


    /**
     * Replays the pop-in animation on the selection cursor.
     */
    protected void setColorPickerSelected() {
        colorSelectAnimation(mColorSelectedCursor);
    }

    /**
     * Hides the cursor when the selected color belongs to another table than the one shown; with
     * one table the cursor stays visible.
     */
    private void setColorTable() {
        if (mSelectedItemIndex < COLOR_ITEM_NUM_MAX
                && mSelectedTable != mCurrentTable) {
            mColorSelectedCursor.setVisibility(View.GONE);
        } else {
            mColorSelectedCursor.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < COLOR_ITEM_NUM_MAX; i++) {
            GradientDrawable backColor = null;
            // Above API 19 the child's background is the RippleDrawable made in initView, whose
            // layer 0 holds the circle GradientDrawable to recolor.
            if (SDK_VERSION > 19) {
                backColor = (GradientDrawable) (((RippleDrawable) mColorButtons[i].getChildAt(0).getBackground()).getDrawable(0));
            } else {
                backColor = (GradientDrawable) mColorButtons[i].getChildAt(0).getBackground();
            }
            backColor.setColor(mColorTableSet[mCurrentTable][i]);
        }
        // On the first call from initColorTable the description entries are still null;
        // setColorContentDescritionTableSet fills them later.
        for (int i = 0; i < COLOR_BUTTON_MAX; i++) {
            mColorButtons[i].setContentDescription(mColorContentDescritionTableSet[mCurrentTable][i]);
        }
    }

    /**
     * Key, focus and hover go on the button layout, click on its first child, which is why the
     * click listener climbs to the parent.
     */
    private void setListener() {
        for (int i = 0; i < COLOR_BUTTON_MAX; i++) {
            if (mColorButtons[i] != null) {
                mColorButtons[i].setOnKeyListener(mColorKeyListener);
                mColorButtons[i].getChildAt(0).setOnClickListener(mColorClickListener);
                mColorButtons[i].setOnFocusChangeListener(mColorFocusChangeListener);
                mColorButtons[i].setOnHoverListener(mColorButtonHoverListener);
            }
        }
    }

    private void initView() {
        // Children 0 to 9 of this layout are the buttons, 10 the selection cursor and 11 the focus
        // cursor.
        mTotalLayout = (RelativeLayout) mUtilLayout.getLayout(COLOR_PALETTE_LAYOUT_VERSION);
        mTotalLayout.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= 17) {
            // Forced left-to-right so the row-edge focus rules and margin-based cursor placement
            // keep their left and right meaning.
            this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        mColorButtons = new RelativeLayout[COLOR_BUTTON_MAX];

        // The layout holds the color buttons first, then the selected and focused cursors
        mColorSelectedCursor = (ImageView) mTotalLayout.getChildAt(COLOR_BUTTON_MAX);
        mColorSelectedCursor.setImageDrawable(mUtilImage.setDrawableImg("note_handwriting_setting_color_selected"));
        mColorSelectedCursor.setColorFilter(COLOR_SELECTOR, PorterDuff.Mode.SRC_ATOP);
        mColorFocusedCursor = mTotalLayout.getChildAt(COLOR_BUTTON_MAX + 1);

        for (int i = 0; i < COLOR_BUTTON_MAX; i++) {
            RelativeLayout color = (RelativeLayout) mTotalLayout.getChildAt(i);
            // Buttons 0 and 5 start the two rows of five and keep left focus on themselves; 4 and
            // 9 end the rows and keep right focus.
            if (i == 0 || i == 5) {
                color.setNextFocusLeftId(color.getId());
            } else if (i == 4 || i == COLOR_ITEM_NUM_MAX) {
                color.setNextFocusRightId(color.getId());
            }

            if (SDK_VERSION > 19) {
                // Outer ripple uses a translucent black color with an oval mask and no content;
                // the inner child ripple wraps the drawn circle or gradient image.
                color.setBackground(new RippleDrawable(
                        ColorStateList.valueOf(Color.argb(0x29, 0x00, 0x00, 0x00)),
                        null,
                        new ShapeDrawable(new OvalShape())));

                if (i == (COLOR_BUTTON_MAX - 1)) {
                    color.getChildAt(0).setBackground(new RippleDrawable(
                            mUtilImage.getColorStateList(Color.argb(0x29, 0x00, 0x00, 0x00)),
                            mUtilImage.setDrawableImg(mColorGradientStringPath),
                            null));
                } else {
                    color.getChildAt(0).setBackground(new RippleDrawable(
                            mUtilImage.getColorStateList(Color.argb(0x29, 0x00, 0x00, 0x00)),
                            mUtilImage.setDrawableImg("color_circle_shape"),
                            null));
                }
            } else {
                if (i == (COLOR_BUTTON_MAX - 1)) {
                    mUtilImage.setViewBackground(color.getChildAt(0), mUtilImage.setDrawableImg(mColorGradientStringPath));
                } else {
                    mUtilImage.setViewBackground(color.getChildAt(0), mUtilImage.setDrawableImg("color_circle_shape"));
                }
            }
            mColorButtons[i] = color;
        }

        // Loads and paints the table before the whole layout is attached to this view.
        initColorTable();
        this.addView(mTotalLayout);
    }

    public void setMontblancColorPalette(boolean state) { }

    /**
     * The alpha byte is forced to opaque before lookup, e.g. 0x00ff0000 becomes 0xffff0000, so
     * callers may omit alpha. A color not in the table selects the tenth button and leaves the
     * table unrepainted. Neither the listener nor the animation runs here, and
     * mCurrentColorDescrition is left as it was.
     */
    public void setColor(int color) {
        boolean found = false;
        color = mCurrentColor = 0xff000000 | color;
        int selectedIndex = -1;

        for (int i = 0; i < COLOR_TABLE_NUM && (!found); i++) {
            for (int j = 0; j < COLOR_ITEM_NUM_MAX; j++) {
                if (color == mColorTableSet[i][j]) {
                    selectedIndex = j;
                    mCurrentTable = i;
                    found = true;
                    // Table 0 item 2 takes EXCEPT_COLOR_SELECTOR as the cursor tint; every other
                    // match takes COLOR_SELECTOR.
                    if (i == 0 && j == 2) {
                        mColorSelectedCursor.setColorFilter(EXCEPT_COLOR_SELECTOR, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        mColorSelectedCursor.setColorFilter(COLOR_SELECTOR, PorterDuff.Mode.SRC_ATOP);
                    }
                    break;
                }
            }
        }
        if (selectedIndex == -1) {
            selectedIndex = COLOR_ITEM_NUM_MAX;
        }

        setColorSelected(selectedIndex);

        if (selectedIndex < COLOR_ITEM_NUM_MAX) {
            mSelectedTable = mCurrentTable;
            setColorTable();
        }
        setColorContentDescritionTableSet();
    }


    /**
     * selectedIndex must be 0 to 9. The cursor copies the button's start and top margins and is
     * laid out END_OF the previous button, except at row starts 0 and 5 where that rule is
     * removed, e.g. index 7 sits after button 6.
     */
    private void setColorSelected(int selectedIndex) {
        mSelectedItemIndex = selectedIndex;
        RelativeLayout.LayoutParams view_parameter =
                (RelativeLayout.LayoutParams) mColorButtons[selectedIndex].getLayoutParams();
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mColorSelectedCursor.getLayoutParams();
        params.setMarginStart(view_parameter.getMarginStart());
        params.topMargin = view_parameter.topMargin;
        if (selectedIndex == 0 || selectedIndex == 5) {
            params.removeRule(RelativeLayout.END_OF);
        } else {
            params.addRule(RelativeLayout.END_OF,
                    mColorButtons[selectedIndex - 1].getId());
        }

        mColorSelectedCursor.setVisibility(View.VISIBLE);
        mColorSelectedCursor.setLayoutParams(params);
    }

    /**
     * Scales from 10% to full size about the view's center over 300 ms while fading in over 200
     * ms.
     */
    private void colorSelectAnimation(View view) {
        ScaleAnimation scale = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
                view.getWidth() / 2f, view.getHeight() / 2f);
        scale.setDuration(300);

        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(200);
        if (Build.VERSION.SDK_INT >= 21) {
            // The second control point's y of 1.34 lets the curve pass above 1, so the scale
            // overshoots before settling; below API 21 a linear curve is used.
            Interpolator interpolator = new PathInterpolator(0.09f, 0.91f, 0.46f, 1.34f);
            scale.setInterpolator(interpolator);
        } else {
            LinearInterpolator interpolator = new LinearInterpolator();
            interpolator.getInterpolation(0.09f);
            scale.setInterpolator(interpolator);
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scale);
        set.addAnimation(alpha);

        view.startAnimation(set);
    }

    /**
     * v must be one of the button layouts, matched by equals. For indices 0 to 8 the color, table
     * and description are updated, the cursor moves and animates, then the listener fires. For
     * index 9 nothing is updated, but the listener still receives the current color with index 9.
     */
    private void performColorClick(View v, boolean playSound) {
        Log.d("SpenPenColorView", "performColorClick()");
        if (playSound) {
            v.playSoundEffect(SoundEffectConstants.CLICK);
        }
        for (int i = 0; i < mColorButtons.length; i++) {
            if (v.equals(mColorButtons[i])) {
                if (i < COLOR_ITEM_NUM_MAX) {
                    mSelectedTable = mCurrentTable;
                    mCurrentColor = mColorTableSet[mCurrentTable][i];
                    if (mColorTableSetStringName != null) {
                        mCurrentColorDescrition = mUtilText.setString(mColorTableSetStringName[mCurrentTable][i]);
                    }
                    setColorSelected(i);
                    colorSelectAnimation(mColorSelectedCursor);
                }
                if ((mCurrentTable == 0) && (i == 2)) {
                    mColorSelectedCursor.setColorFilter(EXCEPT_COLOR_SELECTOR, PorterDuff.Mode.SRC_ATOP);
                }
                if (mColorChangedListener != null) {
                    mColorChangedListener.colorChanged(mCurrentColor, i, mCurrentColorDescrition);
                }
                break;
            }
        }
        // Rebuilt after every click so the descriptions reflect the new mSelectedItemIndex.
        setColorContentDescritionTableSet();
    }

    /**
     * Returns true when both arrays are non-null, equal in length, and each square of an element
     * of a occurs in b. Multiplicity is not checked, e.g. a={2,2}, b={4,5} gives true, and squares
     * wrap on int overflow. Uses no view state.
     */
    public static boolean comp(int[] a, int[] b) {
        boolean flag;
        if (a == null || b == null) {
            return false;
        }
        if (a.length != b.length) {
            return false;
        }

        // Every square of an element of a must appear somewhere in b
        for (int i = 0; i < a.length; i++) {
            flag = false;
            for (int j = 0; j < b.length; j++) {
                if (a[i] * a[i] == b[j]) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                return false;
            }
        }
        return true;
    }

    public void setColorChangeListener(OnColorChangedListener colorChangedListener) {
        mColorChangedListener = colorChangedListener;
    }

    /**
     * The mUtilImage check makes a repeated call return at once, since the first call sets it to
     * null last. Button drawables are unbound one by one before the whole view.
     */
    protected void close() {
        if (mUtilImage == null)
            return;
        mColorTableSet = null;
        mColorTableSetStringName = null;
        mColorContentDescritionTableSet = null;
        if (mColorButtons != null) {
            for (int i = 0; i < mColorButtons.length; i++) {
                mUtilImage.unbindDrawables(mColorButtons[i]);
                mColorButtons[i] = null;
            }
            mColorButtons = null;
        }
        mColorDescriptionMap.clear();
        mColorDescriptionMap = null;
        mUtilLayout = null;
        mUtilText = null;
        mUtilTypedArray = null;
        mColorChangedListener = null;
        mUtilImage.unbindDrawables(this);
        mUtilImage = null;
    }

    /**
     * colorNum is the button index 0 to 9, with 9 for the tenth button.
     */
    interface OnColorChangedListener {
        void colorChanged(int color, int colorNum, String description);
    }

    /**
     * Returns null for any color not among the nine table colors; the key must carry the same
     * alpha as the table entry.
     */
    public String getColorDescription(int color) {
        return mColorDescriptionMap.get(color);
    }

    /**
     * The null checks make this a no-op after close. Each of the nine entries reads "name
     * selected" or "name not selected", with only the column equal to mSelectedItemIndex marked
     * selected; when it is 9, all nine read not selected. The tenth gets its name plus the button
     * string.
     */
    private void setColorContentDescritionTableSet() {
        if (mUtilText == null)
            return;
        if (mColorContentDescritionTableSet == null)
            return;
        if (mColorTableSetStringName == null)
            return;

        String selectedString = mUtilText.setString("pen_string_selected");
        String notSelectedString = mUtilText.setString("pen_string_not_selected");

        for (int i = 0; i < mColorContentDescritionTableSet.length; i++) {
            for (int j = 0; j < COLOR_ITEM_NUM_MAX; j++) {
                if (j == mSelectedItemIndex) {
                    mColorContentDescritionTableSet[i][j] =
                            mUtilText.setString(mColorTableSetStringName[i][j]) + " " + selectedString;
                } else {
                    mColorContentDescritionTableSet[i][j] =
                            mUtilText.setString(mColorTableSetStringName[i][j]) + " " + notSelectedString;
                }
            }
        }
        mColorContentDescritionTableSet[0][COLOR_BUTTON_MAX - 1] =
                mUtilText.setString(mColorTableSetStringName[0][COLOR_BUTTON_MAX - 1])
                        + " " + mUtilText.setString("pen_string_button");
        // Descriptions go on each button's clickable child, while setColorTable sets them on the
        // button layouts.
        for (int i = 0; i < COLOR_BUTTON_MAX; i++) {
            mColorButtons[i].getChildAt(0).setContentDescription(
                    mColorContentDescritionTableSet[mCurrentTable][i]);
        }
    }
}
