/*
 * Builds a row of pen buttons, one for each pen plugin except the brush pen, and turns touches or
 * key presses on them into calls to the registered click and selection listeners. The row and the
 * separate name list both walk the plugin manager's list with the same filter, so both hold the
 * accepted pens in plugin order. The current selection is kept as a child index in mSelectedIndex,
 * where -1 means none. setPenType moves the selection and tints the pen and its mask;
 * setUnselected, or detaching outside menu mode, clears it. close releases the pen views and drops
 * all listeners.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.android.spen.R;

import java.util.ArrayList;
import java.util.List;

class SpenBrushPenTypeListView extends LinearLayout {
    /**
     * Pen views get ids from this base upward: 1000 for the first accepted pen, 1001 for the
     * second, and so on.
     */
    protected static final int PEN_START_ID = 1000;
    private static final String BRUSH_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Brush";
    private static final String TAG = "SpenBrushPenTypeListView";
    private ArrayList<View> mPenImages;
    private ArrayList<String> mPenNameList;
    /**
     * Index of the selected child in this layout, or -1 when no pen is selected;
     * penSelectAnimation and setUnselected keep it in step with the children's selected state.
     */
    private int mSelectedIndex = -1;
    private int PALETTE_VIEW_LAYOUT_HEIGHT;
    /**
     * Holds the negated mask-height dimension, so each pen view gets a negative bottom margin of
     * that size.
     */
    private int PALETTE_PEN_UNSELECTED_MARGIN;
    private SpenPenPluginManager mPenPluginManager;
    /**
     * When true, onDetachedFromWindow keeps the current selection instead of clearing it.
     */
    private boolean mIsMenuMode = false;

    private ArrayList<OnPenClickListener> mPenClickListeners = new ArrayList<>();
    private ArrayList<OnPenSelectionListener> mPenSelectionListeners = new ArrayList<>();

    private final OnTouchListener mPenTypeTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The click is performed only when the touch ends inside the View.
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Bounds are strict, so a release exactly on the view's edge at 0 or at the full
                // width or height does not click.
                if (event.getX() > 0 && event.getX() < v.getWidth()
                        && event.getY() > 0
                        && event.getY() < v.getHeight()) {
                    penTypePerformClick(v);
                }
            }
            // Returns true for every action, including DOWN and MOVE, so the view consumes the
            // whole gesture and only this listener decides when a click happens.
            return true;
        }
    };

    private final View.OnKeyListener mPenTypeKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of a focused view counts, so one press of ENTER or DPAD_CENTER
            // gives one click; the matching key-up returns false and is left to the view.
            if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                    && v.isFocused() && event.getAction() == KeyEvent.ACTION_DOWN) {
                penTypePerformClick(v);
                return true;
            }
            return false;
        }
    };

    /**
     * @hide
     */
    public SpenBrushPenTypeListView(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * @hide
     */
    public SpenBrushPenTypeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * @hide
     */
    public SpenBrushPenTypeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * @hide
     */
    public SpenBrushPenTypeListView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    public SpenBrushPenTypeListView(Context context, SpenPenPluginManager pluginManager) {
        super(context);
        mPenPluginManager = pluginManager;
        initialize(context);
    }

    /**
     * @hide
     */
    public void enableMenuMode(boolean flag) {
        mIsMenuMode = flag;
    }

    /**
     * @hide
     */
    public void close() {
        // Each pen view loses its focus listener and background, and is closed if it is a
        // SpenBrushPenView; then the list is emptied and set to null.
        if (mPenImages != null) {
            for (int i = 0; i < mPenImages.size(); i++) {
                View view = mPenImages.get(i);
                view.setOnFocusChangeListener(null);
                view.setBackground(null);
                if (view instanceof SpenBrushPenView) {
                    SpenBrushPenView brushView = (SpenBrushPenView) view;
                    brushView.close();
                }
            }
            mPenImages.clear();
            mPenImages = null;
        }
        mPenSelectionListeners.clear();
        mPenClickListeners.clear();
    }

    private void initialize(Context context) {
        Resources res = getResources();
        // Layout runs before the name list is built, and both read the plugin manager, so a
        // constructor that uses them needs mPenPluginManager already set.
        PALETTE_VIEW_LAYOUT_HEIGHT = res .getDimensionPixelSize(
                R.dimen.drawing_brush_setting_penlist_height);
        PALETTE_PEN_UNSELECTED_MARGIN =
                -res.getDimensionPixelSize(R.dimen.drawing_brush_type_button_mask_height);
        penTypeLayout();
        Log.d(TAG, "initialize " + getChildCount());
        setupPenNameList();
    }

    /**
     * @hide
     */
    public boolean addOnPenClickListener(OnPenClickListener listener) {
        return mPenClickListeners.add(listener);
    }

    /**
     * @hide
     */
    public boolean removeOnPenClickListener(OnPenClickListener listener) {
        return mPenClickListeners.remove(listener);
    }

    /**
     * @hide
     */
    public boolean addOnPenSelectionListener(OnPenSelectionListener listener) {
        return mPenSelectionListeners.add(listener);
    }

    /**
     * @hide
     */
    public boolean removeOnPenSelectionListener(OnPenSelectionListener listener) {
        return mPenSelectionListeners.remove(listener);
    }

    /**
     * Listener that will be called when a pen is selected.
     */
    interface OnPenSelectionListener {
        /**
         * penIndex is the clicked view's child index after it is clamped in penTypePerformClick.
         */
        void onPenSelected(String penName, int penIndex);
    }

    /**
     * Listener that will be called when a pen is clicked.
     */
    interface OnPenClickListener {
        /**
         * isPenSelected is the clicked view's selected state at the moment of the click, before
         * any listener runs.
         */
        void onPenClicked(String penName, boolean isPenSelected);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Outside menu mode, every child is deselected and the index reset, so a view that is
        // attached again starts with no pen selected.
        if (!mIsMenuMode) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
            mSelectedIndex = -1;
        }
    }

    private void penTypeLayout() {
        mPenImages = new ArrayList<>();
        int penIndex = 0;
        List<SpenPenPluginInfo> penInfoList = mPenPluginManager.getPenPluginInfoList();
        for (SpenPenPluginInfo penInfo : penInfoList) {
            // The brush pen is skipped, and a pen is added only if setPenInfo accepts it; penIndex
            // counts accepted pens only, so ids stay consecutive even when pens are skipped.
            if (!penInfo.getPenName().equals(BRUSH_PEN_NAME)) {
                SpenBrushPenView penTypeView = (SpenBrushPenView) inflate(getContext(),
                        R.layout.drawing_setting_pen_view, null);
                if (penTypeView.setPenInfo(penInfo, mPenPluginManager)) {

                    penTypeView.setId(PEN_START_ID + penIndex);
                    penTypeView.setOnKeyListener(mPenTypeKeyListener);
                    penTypeView.setOnTouchListener(mPenTypeTouchListener);
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    PALETTE_VIEW_LAYOUT_HEIGHT);

                    // Weight 1 makes each pen take an equal share of the row's free space.
                    params.weight = 1;

                    params.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    params.bottomMargin = PALETTE_PEN_UNSELECTED_MARGIN;
                    addView(penTypeView, params);
                    mPenImages.add(penTypeView);

                    penIndex++;
                }
            }
        }

        // Runs after the loop so each view gets both its own position and the final count; with
        // three accepted pens, the calls pass (0,3), (1,3) and (2,3).
        for (int index = 0; index < mPenImages.size(); index++) {
            SpenBrushPenView penView = (SpenBrushPenView) mPenImages.get(index);
            penView.setPenListContentDescription(index, penIndex);
        }

        setFadingEdgeLength(0);
        setHorizontalScrollBarEnabled(false);
    }

    private boolean penTypePerformClick(View v) {
        // The view's tag, read as a string, acts as its pen name and is matched against the
        // children's tags.
        String penName = v.getTag().toString();
        final int selectedIndex = getPenNameIndex(penName);

        Log.d(TAG, "selected Index: " + selectedIndex);
        int playSoundIndex = selectedIndex;
        // The index is clamped to the child range; for example, an unmatched name gives -1, which
        // becomes 0. With no pen images, 0 is not below the size, so the method returns before any
        // listener is called.
        if (playSoundIndex < 0) {
            playSoundIndex = 0;
        } else if (playSoundIndex > getChildCount() - 1) {
            playSoundIndex = getChildCount() - 1;
        }
        if (playSoundIndex >= mPenImages.size()) {
            return true;
        }

        // Click listeners all run before selection listeners, and none of them changes this view's
        // selection; that only happens through setPenType.
        for (OnPenClickListener listener : mPenClickListeners) {
            listener.onPenClicked(penName, v.isSelected());
        }
        for (OnPenSelectionListener listener : mPenSelectionListeners) {
            listener.onPenSelected(penName, playSoundIndex);
        }

        // Play sound effect once the pentype is selected.
        playSoundEffect(SoundEffectConstants.CLICK);
        return false;
    }

    private void setPen(int index, View penTypeView, String penTypeName, int penColor) {
        // Turns off the mask on the previously selected pen, if there is one, before the selection
        // moves.
        setPenEraserMask(mSelectedIndex, true);
        penSelectIndex(index);

        // Pens whose name contains "Eraser" are selected but get no tint and no mask.
        if (!penTypeName.contains("Eraser")) {

            Log.d(TAG, "penTypePerformClick setColorFilter=" + penColor + ", name="
                    + penTypeName);
            ((ImageView) ((ViewGroup) penTypeView)
                    .getChildAt(0)).setColorFilter(
                    getMaxAlphaColor(penColor), PorterDuff.Mode.SRC_ATOP);
            // Child 0 of the pen view is the pen image and child 1 is its mask image; both get the
            // same opaque tint.
            setPenMaskColor(penTypeName, penColor);
            // Passing false enables the mask on this pen, because setPenEraserMask inverts its
            // flag.
            setPenEraserMask(penTypeName, false);
        }
    }

    /**
     * @hide
     */
    public void setPenType(String penTypeName, int penColor) {
        View penTypeView = null;
        int penTypeIndex = 0;

        // Finds the first child whose tag exactly equals the name; if none matches, the index ends
        // at getChildCount() and the method returns without changing anything.
        while (penTypeIndex < getChildCount()) {
            penTypeView = getChildAt(penTypeIndex);
            if (penTypeView.getTag().toString().equals(penTypeName)) {
                break;
            }
            penTypeIndex++;
        }

        if (penTypeIndex >= getChildCount()) {
            return;
        }
        if (penTypeView == null) {
            return;
        }
        setPen(penTypeIndex, penTypeView, penTypeName, penColor);
    }

    /**
     * @hide
     */
    public void setUnselected(String penName) {

        // Clears the selection only when the given name belongs to the pen that is selected now;
        // any other name leaves the state alone.
        if (mSelectedIndex > -1 && mSelectedIndex < getChildCount()) {
            SpenBrushPenView penView = (SpenBrushPenView) getChildAt(mSelectedIndex);
            if (penView.getTag().toString().equals(penName)) {
                penView.setSelected(false);
                penView.enablePenMask(false);
                mSelectedIndex = -1;
            }
        }
    }

    private void setPenEraserMask(String penTypeName, boolean visibility) {
        int penTypeIndex = 0;

        while (penTypeIndex < getChildCount()) {
            SpenBrushPenView penTypeView = (SpenBrushPenView) getChildAt(penTypeIndex);
            if (penTypeView.getTag().toString().equals(penTypeName)) {
                // The flag is inverted: visibility true turns the pen's mask off, and false turns
                // it on.
                penTypeView.enablePenMask(!visibility);
                break;
            }
            penTypeIndex++;
        }
    }

    private void setPenEraserMask(int selectedIndex, boolean visibility) {

        // Out-of-range indexes, including -1 for no selection, are ignored.
        if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
            SpenBrushPenView penView = (SpenBrushPenView) getChildAt(selectedIndex);
            penView.enablePenMask(!visibility);
        }
    }

    private void setPenMaskColor(String penTypeName, int color) {
        int penTypeIndex = 0;

        while (penTypeIndex < getChildCount()) {
            ViewGroup penTypeView = (ViewGroup) getChildAt(penTypeIndex);
            if (penTypeView.getTag().toString().equals(penTypeName)) {
                ((ImageView) penTypeView.getChildAt(1))
                        .setColorFilter(getMaxAlphaColor(color), PorterDuff.Mode.SRC_ATOP);

                Log.d(TAG, "setPenMaskColor color=" + color + ", name=" + penTypeName);
                break;
            }
            penTypeIndex++;
        }
    }

    private void penSelectIndex(int index) {

        Log.d(TAG, "penSelectIndex index=" + index);
        penSelectAnimation(index);
        // Asks for a new layout, since the selected state of the pens has changed.
        requestLayout();

    }

    private void penSelectAnimation(int selectedPenIndex) {

        // Selecting the pen that is already selected does nothing. The caller must pass a valid
        // child index, because it is cast and selected without a bounds check.
        if (mSelectedIndex != selectedPenIndex) {
            Log.d(TAG, "penSelectAnimation " + mSelectedIndex + " to " + selectedPenIndex
                    + " : " + hashCode());
            ((SpenBrushPenView) getChildAt(selectedPenIndex)).setSelected(true);
            if (mSelectedIndex != -1) {
                ((SpenBrushPenView) getChildAt(mSelectedIndex)).setSelected(false);
            }
            mSelectedIndex = selectedPenIndex;
        }
    }

    private int getPenNameIndex(String penName) {
        int index = -1;
        View penTypeView;

        Log.d(TAG, "getPenNameIndex of name =" + penName);
        for (int i = 0; i < getChildCount(); i++) {
            penTypeView = getChildAt(i);
            // Matches on substring, so the first child whose tag contains penName wins; -1 means
            // no child matched.
            if (penTypeView.getTag().toString().contains(penName)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * @hide
     */
    public int getPenIndex(String penName) {
        // Indexes refer to mPenNameList, which holds the accepted pens in plugin order; -1 means
        // the name is not in the list.
        for (int i = 0; i < mPenNameList.size(); i++) {
            String name = mPenNameList.get(i);
            if (name.equals(penName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * @hide
     */
    public int getPenListSize() {
        return mPenNameList.size();
    }

    private void setupPenNameList() {
        mPenNameList = new ArrayList<>();
        List<SpenPenPluginInfo> penInfoList = mPenPluginManager.getPenPluginInfoList();
        for (SpenPenPluginInfo penInfo : penInfoList) {
            if (!penInfo.getPenName().equals(BRUSH_PEN_NAME)) {
                // Inflates a view that is thrown away, only to run the same setPenInfo check as
                // penTypeLayout, so a name is listed exactly when that check accepts its pen.
                SpenBrushPenView penTypeView = (SpenBrushPenView) inflate(getContext(),
                        R.layout.drawing_setting_pen_view, null);
                if (penTypeView.setPenInfo(penInfo, mPenPluginManager)) {
                    mPenNameList.add(penInfo.getPenName());
                }
            }
        }
    }

    private int getMaxAlphaColor(int color) {
        // Forces the alpha byte to 0xFF and keeps the RGB bits; for example, 0x4080FF00 becomes
        // 0xFF80FF00.
        return color | 0xFF000000;
    }
}
