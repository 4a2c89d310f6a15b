/*
 * Shows a full-screen translucent dialog for picking an opaque color from a hue/saturation wheel,
 * a brightness seek bar, and six recent-color buttons. The wheel, the seek bar and the recent
 * buttons all edit one shared HSV array and `mCurrentColor`, and each repaints the "new" preview.
 * `setColorForGradient` pushes a color back into the seek bar and the wheel cursor. Done or
 * `apply` reports the color to the listeners, moves it to the front of the recent list in
 * SharedPreferences, and dismisses. Dismissing runs `close`, which nulls most fields, so an
 * instance is used for one showing only. A rotation rebuilds the whole view tree through
 * `initView`, which finds its views by child index in an inflated layout.
 */
package com.samsung.android.sdk.pen.settingui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsSeekBar;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class SpenColorPickerPopup extends Dialog {

    private static String TAG = "SpenColorPickerPopup";

    /**
     * Layout name that `initView` passes to `mUtilLayout.getLayout` to inflate the dialog's
     * content.
     */
    private static final String COLOR_PICKER_LAYOUT_VERSION = "setting_color_picker_layout";

    /**
     * Image name loaded by `GradientView` as the wheel cursor bitmap.
     */
    private static final String pointCircle = "color_picker_point_circle";

    /**
     * Number of recent-color slots; the button array, the stored table and the serialized string
     * all hold exactly this many entries.
     */
    private static int RECENT_COLOR_BUTTON_MAX = 6;

    private static final String showDialogActionPath = "setting_dialog_action_button";

    /**
     * These static sizes are shared by all instances and are overwritten from resources by each
     * constructor. This one is the cursor size in pixels, used in `onDraw` to center the cursor
     * bitmap on the touch point.
     */
    private static int PORTRAIT_POINT_SIZE;

    /**
     * Integer resource value passed as both dimensions when the cursor bitmap is loaded.
     */
    private static int PORTRAIT_POINT_SIZE_DP;

    /**
     * Half of this size is taken from the wheel radius to get `ORBITAL_RADIUS`, so the cursor
     * stays inside the wheel.
     */
    protected static int CONTENT_POINT_SIZE;


    /**
     * Width of the focus ring drawn around a focused recent-color button; it is added on every
     * side of the button.
     */
    private static int COLOR_FOCUS_WHEEL_THICKNESS;

    private ViewGroup totalLayout;
    private TextView mCurrentColorTextView;
    private TextView mNewColorTextView;

    private ImageView mSpuitButtonView;
    private RelativeLayout pickerRound;
    private GradientView mGradientView;
    /**
     * `mRadius` is half the wheel view's width. `ORBITAL_RADIUS` is the farthest the cursor may
     * sit from the center, and it maps to saturation 1.
     */
    private int mRadius;
    private int ORBITAL_RADIUS;

    private SeekBar mColorSeekBar;
    private GradientDrawable progressDrawable;
    /**
     * Two-stop seek bar track: [0] stays black, and [1] is the current hue and saturation at full
     * brightness.
     */
    private int[] mColors;
    /**
     * Recent colors with index 0 the newest; a 0 entry marks an empty slot. It is null when
     * nothing has been stored yet.
     */
    private int[] mColorTableSet;
    /**
     * Preference file named from the package name plus `RECENT_COLORS`; the table is stored under
     * the `RECENT_COLORS` key.
     */
    private final SharedPreferences mSharedPreferences;


    private RelativeLayout mParentlayout;

    private TextView cancelTextView;
    private TextView doneTextView;
    private View pickedColorView;

    private RelativeLayout mRecentColorLayout;
    private View[] mColorButtons;

    private View mColorFocusedCursor;

    /**
     * Becomes RTL once a focused button reports RTL, and later focus changes then mirror the
     * cursor into the right margin.
     */
    private int mCurrenLayoutDirection = 0;
    /**
     * Color that Done or `apply` reports; the wheel, the seek bar and the recent buttons each
     * overwrite it.
     */
    private int mCurrentColor = -1;

    private ColorPickerListener mColorPickerListener = null;
    private ColorPickerChangedListener mColorPickerChangedListener;

    private final int SDK_VERSION = Build.VERSION.SDK_INT;

    private static final int TYPE_CUSTOMIZE = 0;
    private static final int TYPE_RECENT = 1;
    private static final String RECENT_COLORS = "RECENT_COLORS";
    private static final int DEFAULT_COLOR = (0xffe6e6e6);

    /**
     * Orientation last built for; the layout listener rebuilds only when the configuration differs
     * from it.
     */
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Set by `setOrientationMode` so the layout listener stops rebuilding; nothing in this class
     * clears it again.
     */
    private boolean mDisableOnLayoutChanged = false;
    /**
     * Chooses whether Done reports a recent-color or a customized usage. A recent click sets it,
     * and a wheel touch clears it.
     */
    private boolean mIsRecentColorSelected = false;

    /**
     * Tracks whether `FLAG_FORCE_NOT_FULLSCREEN` is currently on the window, so the flag is added
     * or cleared only on a real change.
     */
    private boolean isFlagAdded = false;

    /**
     * Shared HSV of the color being edited: [0] is hue in degrees, [1] is saturation, and [2] is
     * brightness.
     */
    private float[] mHsv = new float[3];

    private Display mDisplay;
    private DisplayMetrics localDisplayMetrics;

    private  Context mContext = null;

    private static int RIPPLE_EFFECT_OPACITY;

    /**
     * Color the dialog opened with, forced opaque and shown in the "current" preview.
     */
    private final int mOldColor;

    private static int TOTAL_LAYOUT_WIDTH;

    private static int SEEKBAR_OFFSET;

    private static int TRACK_SEEK_HEIHT;

    /**
     * Pixel shift added to both cursor coordinates in `onDraw`; `layout_optimization` picks it
     * from density.
     */
    protected static int PICKER_POINT_CORRECTION_VALUE;

    /**
     * Stops enclosing scroll views from taking the drag. Returning true for ACTION_DOWN consumes
     * that event before the SeekBar's own handling, while later events return false and reach the
     * SeekBar.
     */
    private View.OnTouchListener mColorSeekBarOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent MotionEvent) {
            final ViewParent viewParent = v.getParent();
            if (viewParent != null) {
                viewParent.requestDisallowInterceptTouchEvent(true);
            }

            if (MotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }

            return false;
        }
    };

    /**
     * Turns the thumb position into the brightness of the shared HSV and repaints the "new"
     * preview.
     */
    private SeekBar.OnSeekBarChangeListener mOnColorSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Reports the seek bar use only when the drag ends, not on each step.
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mColorPickerListener != null) {
                mColorPickerListener.onColorSeekBarPressed();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Do nothing
        }

        // Only user drags change the color: progress 128 gives brightness 128/255 ≈ 0.50.
        // Programmatic `setProgress` calls from `setColorForGradient` or the wheel skip the
        // recompute and just repaint the preview with `mCurrentColor`.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mHsv[2] = (float) progress / 255f;
                mCurrentColor = Color.HSVToColor(mHsv);
            }

            pickedColorView.getBackground().setColorFilter(mCurrentColor,
                    PorterDuff.Mode.SRC_ATOP);
            pickedColorView.invalidate();
        }
    };

    /**
     * Moves the focus ring over the focused recent or spuit button and hides it when focus leaves.
     */
    private View.OnFocusChangeListener mColorFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (mColorFocusedCursor == null) {
                return;
            }

            if (hasFocus) {
                RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams) v.getLayoutParams();

                RelativeLayout.LayoutParams cursorParam = (RelativeLayout.LayoutParams) mColorFocusedCursor
                        .getLayoutParams();
                // The ring is larger than the button by the thickness on each side, so it starts
                // one thickness above and before the button.
                cursorParam.topMargin = prams.topMargin - COLOR_FOCUS_WHEEL_THICKNESS;
                if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1 && v.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    mCurrenLayoutDirection = View.LAYOUT_DIRECTION_RTL;
                    cursorParam.rightMargin = prams.rightMargin - COLOR_FOCUS_WHEEL_THICKNESS;
                    cursorParam.leftMargin = 0;
                } else if (mCurrenLayoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    cursorParam.rightMargin = prams.leftMargin - COLOR_FOCUS_WHEEL_THICKNESS;
                    cursorParam.leftMargin = 0;
                } else {
                    cursorParam.leftMargin = prams.leftMargin - COLOR_FOCUS_WHEEL_THICKNESS;
                    cursorParam.rightMargin = 0;
                }

                cursorParam.addRule(RelativeLayout.BELOW, R.id.recent_color_title_layout);
                mColorFocusedCursor.setLayoutParams(cursorParam);
                mColorFocusedCursor.setVisibility(View.VISIBLE);
            } else {
                mColorFocusedCursor.setVisibility(View.GONE);
            }

        }

    };

    /**
     * Finds which slot was clicked and loads that slot's stored color into the wheel, the seek
     * bar, the preview and `mCurrentColor`.
     */
    private View.OnClickListener mRecentColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only enabled slots get this listener, so the matched index always holds a non-zero
            // stored color.
            for (int i = 0; i < RECENT_COLOR_BUTTON_MAX; i++) {
                if (v.equals(mColorButtons[i])) {
                    if (mColorPickerListener != null) {
                        mColorPickerListener.onRecentColorSelected();
                    }
                    mIsRecentColorSelected = true;
                    setColorForGradient(mColorTableSet[i]);
                    pickedColorView.getBackground().setColorFilter(mColorTableSet[i],
                            PorterDuff.Mode.SRC_ATOP);
                    mCurrentColor = mColorTableSet[i];
                    break;
                }
            }

        }
    };

    /**
     * `dismiss` already runs `close`; the second `close` returns at once because `mUtilImage` is
     * null by then.
     */
    private View.OnClickListener mCancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            close();
        }
    };

    /**
     * Reports the color, then the usage type, then saves the recent list. `saveRecentColors` must
     * run before `dismiss`, because `close` nulls `mColorTableSet` and the stored history would be
     * lost.
     */
    private View.OnClickListener mDoneButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mColorPickerChangedListener != null) {
                mColorPickerChangedListener.onColorChanged(mCurrentColor);
            }

            if (mColorPickerListener != null) {
                if (mIsRecentColorSelected) {
                    mColorPickerListener.onColorPickerUsage(TYPE_RECENT);
                } else {
                    mColorPickerListener.onColorPickerUsage(TYPE_CUSTOMIZE);
                }
                mIsRecentColorSelected = false;
            }

            saveRecentColors();
            dismiss();
            close();
        }
    };

    /**
     * Rebuilds the content when the container's layout changes because the orientation changed.
     * Focus on the Done button or on a recent slot is remembered and restored on the new views.
     */
    private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {

            // `close` nulls `mContext`, so a closed dialog ignores later layout passes.
            if (mContext == null) {
                return ;
            }

            if (mDisableOnLayoutChanged) {
                return;
            }

            int orientation = mContext.getResources().getConfiguration().orientation;

            if (orientation == mCurrentOrientation) {
                return;
            }

            mCurrentOrientation = orientation;

            Log.d(TAG, "mLayoutChangeListener orientation changed to = " + orientation);

            if (mParentlayout == null) {
                return;
            }

            // Focus must be read before `removeAllViews` and `initView` replace these views with
            // new ones.
            boolean usingDoneButton = doneTextView.isFocused();
            int focusedColorIndex = getFocusedRecentColorIndex();

            mParentlayout.removeAllViews();

            initView();
            setContentView(mParentlayout);
            setListener();
            // The new views start from layout defaults, so the current color is pushed into the
            // new seek bar and wheel.
            setColorForGradient(mCurrentColor);

            if (usingDoneButton) {
                doneTextView.requestFocus();
            }

            if (!usingDoneButton && focusedColorIndex != -1) {
                mColorButtons[focusedColorIndex].requestFocus();
            }
        }
    };

    private boolean mIsColorPickerSpuitEnabled = true;
    private SpenShowButtonBgObserver mSpenSettingObserver;
    private SPenUtilImage mUtilImage;
    private SPenUtilText mUtilText;
    private SpenUtilLayout mUtilLayout;

    public interface ColorPickerChangedListener {
        void onColorChanged(int color);
    }

    public interface ColorPickerListener {
        void onColorCirclePressed();

        void onColorSeekBarPressed();

        void onRecentColorSelected();

        void onColorPickerUsage(int type); // 0 = customize color, 1 = recent color

        void onColorPickerSpuit();
    }

    /**
     * The order of these steps matters. The static sizes must be loaded before `initView` reads
     * them. `initView` sets `mRadius` and `ORBITAL_RADIUS` before it creates the `GradientView`,
     * and `setColorForGradient` needs the seek bar and wheel that `initView` creates.
     */
    public SpenColorPickerPopup(Context context, int color) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        mContext = context;

        mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + RECENT_COLORS, Context.MODE_PRIVATE);
        mUtilImage = new SPenUtilImage(context, "", 1f);
        mUtilText = new SPenUtilText(context);
        mUtilLayout = new SpenUtilLayout(context);
        mSpenSettingObserver = new SpenShowButtonBgObserver(context, mUtilImage);

        // Only the alpha byte is forced to opaque, for example 0x00336699 becomes 0xff336699; the
        // RGB is kept.
        mOldColor = color | 0xff000000; // force opaque alpha
        mCurrentColor = color | 0xff000000;
        mCurrentOrientation = mContext.getResources().getConfiguration().orientation;


        layout_optimization();
        layout_no_optimization();

        initView();
        setContentView(mParentlayout);

        setColorForGradient(mOldColor);


        setListener();

        localDisplayMetrics = context.getResources().getDisplayMetrics();
        mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Rotation values 0 and 2 (0° and 180°) keep the status bar by forcing non-fullscreen; 90°
        // and 270° clear that flag.
        if (mDisplay.getRotation() % 2 == 0) {
            if (!isFlagAdded) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                isFlagAdded = true;
            }
        } else {
            if (isFlagAdded) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                isFlagAdded = false;
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getAttributes().windowAnimations = R.style.ColorPickerDialogAnimation;

    }

    /**
     * Reads the cursor size and ripple opacity, and picks the cursor correction offset from
     * display density.
     */
    private void layout_optimization() {

        PORTRAIT_POINT_SIZE_DP = mContext.getResources().getInteger(R.integer.color_picker_popup_point_circle_size);
        Log.i(TAG, "SpenColorPickerPopup - PORTRAIT_POINT_SIZE_DP=" + PORTRAIT_POINT_SIZE_DP);
        RIPPLE_EFFECT_OPACITY = mContext.getResources().getInteger(R.integer.common_ripple_effect_opacity);

        PICKER_POINT_CORRECTION_VALUE = mContext.getResources().getInteger(R.integer.color_picker_popup_content_point_correction_value);
        Log.i(TAG, "SpenColorPickerPopup - PICKER_POINT_CORRECTION_VALUE=" + PICKER_POINT_CORRECTION_VALUE);

        float dstDensity = mContext.getResources().getDisplayMetrics().density;
        int densityDpi = mContext.getResources().getDisplayMetrics().densityDpi;
        // Density below 2.5 or at least 4.5 uses no offset. For example, density 3.0 keeps the
        // resource value, and 540 dpi with a resource value of 0 uses 5.
        if (dstDensity >= 4.5f || dstDensity < 2.5) {
            PICKER_POINT_CORRECTION_VALUE = 0;
            Log.i(TAG, "SpenColorPickerPopup - PICKER_POINT_CORRECTION_VALUE=" + "0");
        } else if (densityDpi == 540 && PICKER_POINT_CORRECTION_VALUE == 0) {
            PICKER_POINT_CORRECTION_VALUE = 5;
            Log.i(TAG, "SpenColorPickerPopup - PICKER_POINT_CORRECTION_VALUE=" + "5" + "  densityDpi=" + densityDpi);
        }

    }

    /**
     * Loads the pixel sizes that `initView`, `initProgressDrawable` and `GradientView` read from
     * the static fields.
     */
    private void layout_no_optimization() {

        SEEKBAR_OFFSET = mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_popup_seekbar_offset);

        TRACK_SEEK_HEIHT = mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_popup_seekbar_track_height);

        PORTRAIT_POINT_SIZE = mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_popup_point_size_v41);
        Log.d(TAG, "SpenColorPickerPopup - PORTRAIT_POINT_SIZE=" + PORTRAIT_POINT_SIZE);
        COLOR_FOCUS_WHEEL_THICKNESS = mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_popup_color_focus_wheel_thickness);
        CONTENT_POINT_SIZE = mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_popup_content_point_size_v41_2);
        Log.i(TAG, "SpenColorPickerPopup - CONTENT_POINT_SIZE=" + CONTENT_POINT_SIZE);

    }

    public int getCurrentColor() {
        return mCurrentColor;
    }

    /**
     * Unlike the constructor, this keeps the alpha of `color` as given. It also moves the seek bar
     * and the wheel cursor to match.
     */
    public void setCurrentColor(int color) {
        mCurrentColor = color;
        setColorForGradient(color);
        pickedColorView.getBackground().setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Reached by touches that no view in the window consumes, such as taps on the dimmed area
     * around the content; any such touch closes the dialog.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        close();
        return super.onTouchEvent(event);
    }

    /**
     * The spuit button and the last recent-color slot are shown one at a time, depending on
     * `setColorPickerSpuitEnable`. The layout listener is registered on `container` so a rotation
     * of that view rebuilds this dialog.
     */
    public void show(View container) {
        if (mIsColorPickerSpuitEnabled == true) {
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.GONE);
            mSpuitButtonView.setVisibility(View.VISIBLE);
        } else {
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.VISIBLE);
            mSpuitButtonView.setVisibility(View.GONE);
        }

        show();
        container.addOnLayoutChangeListener(mLayoutChangeListener);
    }

    /**
     * Builds the brightness track as a left-to-right gradient over `mColors`, rounded by the track
     * height and twice that height tall, with a 1-pixel outline.
     */
    private GradientDrawable initProgressDrawable() {
        GradientDrawable gradientDr = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                mColors);
        gradientDr.setCornerRadius(TRACK_SEEK_HEIHT);
        gradientDr.setSize(0, TRACK_SEEK_HEIHT * 2);
        gradientDr.setStroke(1, -7500403);

        return gradientDr;
    }

    /**
     * Splits `color` into the shared HSV array, places the thumb at brightness × 255 (for example
     * 0.5 gives 127), and sets the track's right end to the same hue and saturation at full
     * brightness. It then moves the wheel cursor to match.
     */
    private void setColorForGradient(int color) {

        Color.colorToHSV(color, mHsv);

        mColorSeekBar.setProgress((int) (mHsv[2] * 255));
        float[] hsv_tmp = new float[3];
        hsv_tmp[0] = mHsv[0];
        hsv_tmp[1] = mHsv[1];
        hsv_tmp[2] = 1f;

        int ii = Color.HSVToColor(hsv_tmp);
        mColors[1] = ii;

        // Before Jelly Bean a new drawable is built each time, inset 6 px top and bottom when the
        // seek bar is on screen. Later versions mutate and recolor the existing one.
        if (SDK_VERSION < Build.VERSION_CODES.JELLY_BEAN) {

            progressDrawable = initProgressDrawable();

            if (mColorSeekBar.isShown()) {
                LayerDrawable layerDrawable = new LayerDrawable(
                        new Drawable[] { progressDrawable });

                layerDrawable.setLayerInset(0, 0, 6, 0, 6);
                mColorSeekBar.setProgressDrawable(layerDrawable);
            } else {
                mColorSeekBar.setProgressDrawable(progressDrawable);
            }
        } else {
            progressDrawable.mutate();
            progressDrawable.setColors(mColors);
            mColorSeekBar.setProgressDrawable(progressDrawable);
        }
        mGradientView.updateCursorPosition();
    }


    /**
     * Each null check guards views that `initView` may not have assigned yet.
     */
    private void setListener() {
        if (cancelTextView != null) {
            cancelTextView.setOnClickListener(mCancelButtonClickListener);
        }

        if (doneTextView != null) {
            doneTextView.setOnClickListener(mDoneButtonClickListener);
        }

        if (mColorSeekBar != null) {
            mColorSeekBar.setOnSeekBarChangeListener(mOnColorSeekBarChangeListener);
        }

    }

    /**
     * Builds the whole view tree, and runs again on each rotation. `totalLayout` children are
     * taken by index: 0 holds the previews, 1 the wheel, 2 the seek bar, 3 the recent colors and 4
     * the Cancel/Done buttons, so reordering the layout resource breaks these casts.
     */
    private void initView() {

        ViewGroup colorpickerRootView = (ViewGroup)mUtilLayout.getLayout(COLOR_PICKER_LAYOUT_VERSION);

        TOTAL_LAYOUT_WIDTH = mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_popup_width);

        totalLayout = (ViewGroup) colorpickerRootView.getChildAt(0);
        totalLayout.setBackgroundResource(R.drawable.color_picker_dialog_bg_shape);

        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN) {
            totalLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            totalLayout.setContentDescription("\u00a0");
        }

        // The wheel container's layout width must be an exact pixel size, because a MATCH_PARENT
        // or WRAP_CONTENT constant here would give a negative radius.
        mRadius = totalLayout.getChildAt(1).getLayoutParams().width / 2;
        ORBITAL_RADIUS = mRadius - CONTENT_POINT_SIZE / 2;

        // The content is wrapped in horizontal and vertical scroll views so it can still be
        // reached on screens smaller than the dialog, and the scroll wrapper is centered in a
        // full-screen dimmed layout.
        SpenHorizontalScrollView horiScroll = new SpenHorizontalScrollView(mContext);
        horiScroll.addView(colorpickerRootView);
        horiScroll.setScrollBarSize(20);

        SpenScrollView vertScroll = new SpenScrollView(mContext);
        vertScroll.addView(horiScroll);
        vertScroll.setScrollBarSize(20);

        RelativeLayout.LayoutParams vertScrollLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        vertScrollLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        vertScrollLayoutParams.alignWithParent = true;
        vertScroll.setLayoutParams(vertScrollLayoutParams);

        mParentlayout = new RelativeLayout(mContext);
        mParentlayout.setBackgroundColor(Color.argb(33, 0, 0, 0));

        mParentlayout.addView(vertScroll);

        RelativeLayout bottom = (RelativeLayout) totalLayout.getChildAt(4);

        RelativeLayout cancelBtn = (RelativeLayout) bottom.getChildAt(0);
        cancelTextView = (TextView) cancelBtn.getChildAt(0);
        String cancelText = mContext.getResources().getString(R.string.pen_string_cancel).toUpperCase();
        cancelTextView.setText(cancelText);

        RelativeLayout okBtn = (RelativeLayout) bottom.getChildAt(1);
        doneTextView = (TextView) okBtn.getChildAt(0);
        String doneText = " " + mContext.getString(R.string.pen_string_done).toUpperCase() + " ";
        doneTextView.setText(doneText);

        // Uses the last path segment of the current font file. Names "monotype", "default" or
        // empty get the condensed bold face, and any other font gets `Typeface.DEFAULT`. Failures
        // are printed and the default typeface from the layout is kept.
        try {
            String fontPath = mUtilText.getFontPathFlipFont(mContext, 1);
            String[] pathParts = fontPath.split("/");
            String fontName = null;
            if (pathParts != null && (pathParts.length - 1) > 0)
                fontName = pathParts[pathParts.length - 1];
            else
                fontName = fontPath;
            if ("monotype".equalsIgnoreCase(fontName) || "default".equalsIgnoreCase(fontName) || "".equals(fontName)) {
                cancelTextView.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
                doneTextView.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
            } else {
                cancelTextView.setTypeface(Typeface.DEFAULT);
                doneTextView.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        {
            cancelTextView.setFocusable(true);
            doneTextView.setFocusable(true);

            cancelTextView.setContentDescription(mContext.getResources()
                    .getString(R.string.pen_string_dialog_cancel)
                    + " "
                    + mContext.getResources().getString(R.string.pen_string_button));
            doneTextView.setContentDescription(mContext.getResources().getString(R.string.pen_string_done)
                    + " "
                    + mContext.getResources().getString(R.string.pen_string_button));
        }

        if (SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
            mSpenSettingObserver.addButtonBackground(cancelTextView, showDialogActionPath, Color.BLACK, Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0));
            mSpenSettingObserver.addButtonBackground(doneTextView, showDialogActionPath, Color.BLACK, Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0));
        }
        // Shrinks both button labels together until they fit side by side within the popup width.
        findMinValue(cancelTextView, doneTextView, TOTAL_LAYOUT_WIDTH);

        RelativeLayout top = (RelativeLayout) totalLayout.getChildAt(0);
        LinearLayout preview_color = (LinearLayout) top.getChildAt(0);
        mCurrentColorTextView = (TextView) top.getChildAt(1);
        mCurrentColorTextView.setText(mContext.getResources().getString(R.string.pen_string_color_current));
        mCurrentColorTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        mNewColorTextView = (TextView) top.getChildAt(2);
        mNewColorTextView.setText(mContext.getResources().getString(R.string.pen_string_color_new));
        mNewColorTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        View oldColorView = preview_color.getChildAt(0);
        pickedColorView = preview_color.getChildAt(1);
        // In RTL the two preview backgrounds are swapped, so each one's shape matches its mirrored
        // side.
        if (mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            oldColorView.setBackgroundResource(R.drawable.note_color_picker_new_color_preview_bg);
            pickedColorView.setBackgroundResource(R.drawable.note_color_picker_current_color_preview_bg);
        }

        // Both previews use the same background drawable tinted with SRC_ATOP, so only the tint
        // color differs between them.
        oldColorView.getBackground().setColorFilter(mOldColor, PorterDuff.Mode.SRC_ATOP);
        pickedColorView.getBackground().setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);

        RelativeLayout middle = (RelativeLayout) totalLayout.getChildAt(1);
        pickerRound = (RelativeLayout) middle.getChildAt(0);
        pickerRound.setSoundEffectsEnabled(true);

        pickerRound.setContentDescription(mContext.getResources().getString(R.string.pen_string_select_color)
                + " "
                + mContext.getResources().getString(R.string.pen_string_color_double_tap_to_apply)
        );
        // `GradientView` reads `mRadius` and `ORBITAL_RADIUS` in its constructor, so it must be
        // created after they are set above.
        mGradientView = new GradientView(mContext);
        pickerRound.addView(mGradientView);

        FrameLayout color_layout = (FrameLayout) pickerRound.getChildAt(0);
        // The wheel container stays left-to-right in RTL locales, so the wheel is drawn the same
        // way in every locale.
        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            color_layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        initColorSeekBar();

        initColorPalette();

        // Repeated here so a rebuild after rotation keeps the spuit choice made in `show`.
        if (mIsColorPickerSpuitEnabled == true) {
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.GONE);
            mSpuitButtonView.setVisibility(View.VISIBLE);
        } else {
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.VISIBLE);
            mSpuitButtonView.setVisibility(View.GONE);
        }

        if (SDK_VERSION >= Build.VERSION_CODES.O) {
            totalLayout.setFocusable(false);
        }
    }

    /**
     * Lowers both sizes by 1 px per pass until the natural widths, measured with unspecified
     * specs, fit together. For example, widths 180 + 150 against 300 keep shrinking until the sum
     * is 300 or less.
     */
    private void findMinValue(TextView a, TextView b, int layoutWidth) {

        float textSize_A = a.getTextSize();
        float textSize_B = b.getTextSize();

        while (true) {
            a.measure(0, 0);
            b.measure(0, 0);
            if ((a.getMeasuredWidth() + b.getMeasuredWidth()) <= layoutWidth) {
                break;
            }
            --textSize_A;
            --textSize_B;
            a.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_A);
            b.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_B);
        }
        a.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_A);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_B);
    }

    /**
     * Same shrinking as `findMinValue`, for one label against `layoutWidth`.
     */
    private void findTextSize(TextView a, int layoutWidth) {

        float textSize_A = a.getTextSize();

        while (true) {
            a.measure(0, 0);
            if ((a.getMeasuredWidth()) <= layoutWidth) {
                break;
            }
            --textSize_A;
            a.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_A);
        }
        a.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_A);
    }

    /**
     * Child 0 of the seek bar area is a clickable label that carries the accessibility
     * description, while the SeekBar at child 1 is hidden from accessibility.
     */
    private void initColorSeekBar() {
        ViewGroup gradientLayout = (ViewGroup) totalLayout.getChildAt(2);
        View v = gradientLayout.getChildAt(0);

        v.setContentDescription(mContext.getResources().getString(R.string.pen_string_select_color)
                + " "
                + mContext.getResources().getString(R.string.pen_string_color_double_tap_to_apply));
        v.setClickable(true);
        v.setFocusable(false);

        mColorSeekBar = (SeekBar) gradientLayout.getChildAt(1);
        if (SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // `setSplitTrack` is called through reflection so the call is made only when it
                // exists; false draws the track as one piece under the thumb. Any failure is
                // printed and ignored.
                Method splitTrack = AbsSeekBar.class.getMethod("setSplitTrack", boolean.class);
                try {
                    splitTrack.invoke(mColorSeekBar, false);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        // The track starts black to white; `setColorForGradient` later replaces the white end.
        mColors = new int[2];
        mColors[0] = Color.BLACK;
        mColors[1] = Color.WHITE;

        progressDrawable = initProgressDrawable();

        mUtilImage.setViewBackground(mColorSeekBar, null);
        mColorSeekBar.setProgressDrawable(progressDrawable);
        mColorSeekBar.setThumb(mContext.getDrawable(R.drawable.color_picker_point_circle_2));
        mColorSeekBar.setThumbOffset(SEEKBAR_OFFSET);
        mColorSeekBar.setOnTouchListener(mColorSeekBarOnTouchListener);

        if (SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
            mColorSeekBar.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0)), null, null));
        }
        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN) {
            mColorSeekBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            mColorSeekBar.setContentDescription("\u00a0");
        }
    }

    /**
     * Loads the stored recent colors and sets up the six slot buttons, the focus ring and the
     * spuit button inside `totalLayout` child 3.
     */
    private void initColorPalette() {

        mColorTableSet = loadRecentColors();

        mRecentColorLayout = (RelativeLayout) totalLayout.getChildAt(3);

        // The ring is sized from the first slot button plus the ring thickness on each side, and
        // it is added last so it does not shift the slot buttons' child indices.
        mColorFocusedCursor = new View(mContext);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(mRecentColorLayout
                .getChildAt(1).getLayoutParams().width + COLOR_FOCUS_WHEEL_THICKNESS * 2,
                mRecentColorLayout.getChildAt(1).getLayoutParams().height + COLOR_FOCUS_WHEEL_THICKNESS * 2);
        param.addRule(RelativeLayout.BELOW, R.id.recent_color_title_layout);

        mColorFocusedCursor.setLayoutParams(param);

        mColorFocusedCursor.setBackgroundResource(R.drawable.snote_popup_color_picker_focused);
        mColorFocusedCursor.setVisibility(View.GONE);

        mRecentColorLayout.addView(mColorFocusedCursor);

        TextView mRecentColorTitle = (TextView) mRecentColorLayout.findViewById(R.id.recent_color_title);
        mRecentColorTitle.setText(mContext.getResources().getString(R.string.pen_string_recent_color));
        mRecentColorTitle.setSingleLine(true);
        mRecentColorTitle.setAllCaps(true);

        mRecentColorTitle.setContentDescription(mContext.getResources().getString(R.string.pen_string_recent_color)
                + ", "
                + mContext.getResources().getString(R.string.pen_string_header));

        int maxWidth = mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_popup_recent_color_text_width);
        findTextSize(mRecentColorTitle, maxWidth);

        try {
            String fontPath = mUtilText.getFontPathFlipFont(mContext, 1);
            String[] pathParts = fontPath.split("/");
            String fontName = null;
            if (pathParts != null && (pathParts.length - 1) > 0)
                fontName = pathParts[pathParts.length - 1];
            else
                fontName = fontPath;
            if ("monotype".equalsIgnoreCase(fontName) || "default".equalsIgnoreCase(fontName) || "".equals(fontName)) {
                mRecentColorTitle.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
            } else {
                mRecentColorTitle.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }


        mRecentColorLayout.setVisibility(View.VISIBLE);

        GradientDrawable mGradientColor;
        View v;
        mColorButtons = new View[RECENT_COLOR_BUTTON_MAX];
        // Slot buttons are children 1 through 6 of the recent-colors layout. On versions above
        // KitKat the circle shape is wrapped in a ripple, and the tintable GradientDrawable is
        // that ripple's layer 0.
        for (int i = 0; i < RECENT_COLOR_BUTTON_MAX; i++) {
            v = mRecentColorLayout.getChildAt(i + 1);
            if (SDK_VERSION > Build.VERSION_CODES.KITKAT) {
                v.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(61, 0, 0, 0)), mUtilImage.setDrawableImg("color_circle_shape"), null));
                mGradientColor = (GradientDrawable) ((RippleDrawable) v.getBackground()).getDrawable(0);
            } else {
                mUtilImage.setViewBackground(v, mUtilImage.setDrawableImg("color_circle_shape"));
                mGradientColor = (GradientDrawable) v.getBackground();
            }
            // A null table or a 0 entry is shown as an empty slot: gray, disabled, not focusable
            // and hidden from accessibility.
            if (mColorTableSet == null || mColorTableSet[i] == 0) {
                mGradientColor.setColor(DEFAULT_COLOR);
                v.setEnabled(false);
                v.setFocusable(false);
                if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    v.setContentDescription("\u00a0");
                }
            } else {
                mGradientColor.setColor(mColorTableSet[i]);
                v.setOnClickListener(mRecentColorClickListener);

                v.setFocusable(true);
                v.setOnFocusChangeListener(mColorFocusChangeListener);
                v.setContentDescription(mContext.getResources().getString(R.string.pen_string_color)
                        + " "
                        + mContext.getResources().getString(R.string.pen_string_color_double_tap_to_apply));
            }
            mColorButtons[i] = v;
        }

        mSpuitButtonView = (ImageView) mRecentColorLayout.findViewById(R.id.color_picker_spuitBtn_view);

        if (SDK_VERSION > Build.VERSION_CODES.KITKAT) {
            mSpuitButtonView.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(61, 0, 0, 0)), mUtilImage.setDrawableImg("color_circle_shape"), null));
            mGradientColor = (GradientDrawable) ((RippleDrawable) mSpuitButtonView.getBackground()).getDrawable(0);
        } else {
            mUtilImage.setViewBackground(mSpuitButtonView, mUtilImage.setDrawableImg("color_circle_shape"));
            mGradientColor = (GradientDrawable) mSpuitButtonView.getBackground();
        }

        mGradientColor.setColor(0xfffafafa);

        mSpuitButtonView.setFocusable(true);
        mSpuitButtonView.setContentDescription(mContext.getResources().getString(R.string.pen_string_color_spuit));
        mSpuitButtonView.setOnFocusChangeListener(mColorFocusChangeListener);
        // The spuit action is passed to the listener and closes the dialog only when a listener is
        // set; without one, the click does nothing.
        mSpuitButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mColorPickerListener != null) {
                    mColorPickerListener.onColorPickerSpuit();
                    dismiss();
                    close();
                }
            }
        });

        mUtilImage.setSprImageViewDrawable(mSpuitButtonView, "drawing_color_setting_ic_spoid");

    }

    /**
     * Returns the index of the first slot button that holds focus, or -1 when none does or the
     * buttons are not built.
     */
    private int getFocusedRecentColorIndex() {
        int focusedColorIndex = -1;

        for (int i = 0; mColorButtons != null && i < mColorButtons.length; i++) {
            View buttonView = mColorButtons[i];
            if (buttonView != null && buttonView.hasFocus() == true) {
                focusedColorIndex = i;
                break;
            }
        }

        return focusedColorIndex;
    }
    /**
     * Releases views, drawables, listeners and helpers. `mUtilImage` is nulled last, so its check
     * makes any later call return at once. `mContext` is nulled first, which makes the wheel touch
     * handler and the layout listener stop early. No view method may be called after this.
     */
    protected void close() {
        Log.d(TAG, "Color picker close!");

        if (mUtilImage == null) {
            return;
        }

        mContext = null;

        if (isFlagAdded) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            isFlagAdded = false;
        }

        // The observer is closed before the views it decorates are unbound.
        if (mSpenSettingObserver != null) {
            mSpenSettingObserver.close();
            mSpenSettingObserver = null;
        }

        if (mColorFocusChangeListener != null) {
            mColorFocusChangeListener = null;
        }

        if (mCancelButtonClickListener != null) {
            mCancelButtonClickListener = null;
        }

        if (mDoneButtonClickListener != null) {
            mDoneButtonClickListener = null;
        }

        if (mColorPickerChangedListener != null) {
            mColorPickerChangedListener = null;
        }

        if (mColorPickerListener != null) {
            mColorPickerListener = null;
        }

        if (mRecentColorClickListener != null) {
            mRecentColorClickListener = null;
        }

        if (mColorSeekBarOnTouchListener != null) {
            mColorSeekBarOnTouchListener = null;
        }

        if (mOnColorSeekBarChangeListener != null) {
            mOnColorSeekBarChangeListener = null;
        }

        mUtilImage.unbindDrawables(mSpuitButtonView);
        mSpuitButtonView = null;

        mUtilImage.unbindDrawables(pickedColorView);
        pickedColorView = null;
        mUtilImage.unbindDrawables(cancelTextView);
        cancelTextView = null;
        mUtilImage.unbindDrawables(doneTextView);
        doneTextView = null;
        mUtilImage.unbindDrawables(mRecentColorLayout);
        mRecentColorLayout = null;
        mUtilImage.unbindDrawables(pickerRound);
        pickerRound = null;
        mUtilImage.unbindDrawables(totalLayout);
        totalLayout = null;
        mUtilImage.unbindDrawables(mParentlayout);
        mParentlayout = null;

        // `GradientView.close` uses `mUtilImage`, so it must run before `mUtilImage` is nulled
        // below.
        if (mGradientView != null) {
            mGradientView.close();
            mGradientView = null;
        }

        if (mColorButtons != null) {
            for (int i = 0; i < mColorButtons.length; i++) {
                mUtilImage.unbindDrawables(mColorButtons[i]);
                mColorButtons[i] = null;
            }
            mColorButtons = null;
        }

        progressDrawable = null;

        mColorFocusedCursor = null;

        mColors = null;

        mHsv = null;

        mColorTableSet = null;

        mUtilLayout = null;
        mUtilText = null;
        mUtilImage = null;
    }


    public void setColorPickerListener(ColorPickerListener listener) {
        mColorPickerListener = listener;
    }

    public void setColorPickerChangeListener(ColorPickerChangedListener listener) {
        mColorPickerChangedListener = listener;
    }

    /**
     * Only true has an effect: it clears the non-fullscreen flag. False leaves the window flags as
     * they are.
     */
    public void setFullscreenModeEnabled(boolean enable) {
        Log.d(TAG, "setFullscreenModeEnabled=" + enable);
        if (enable == true) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            isFlagAdded = false;
        }
    }

    /**
     * Moves `mCurrentColor` to the front of the recent table and writes the table to preferences.
     */
    private void saveRecentColors() {
        StringBuffer recentColor = null;

        if (mColorTableSet == null) {
            mColorTableSet = new int[RECENT_COLOR_BUTTON_MAX];
            Arrays.fill(mColorTableSet, 0);
        } else {
            int index = 0;
            // The search covers slots 0 to 4 only. A color found in one of them is taken out of
            // that slot, and otherwise the index ends at 5, so the oldest entry is dropped. For
            // example, [A,B,C,D,E,F] with C gives [C,A,B,D,E,F], and with a new X gives
            // [X,A,B,C,D,E].
            while (index < RECENT_COLOR_BUTTON_MAX - 1) {
                if (mCurrentColor == mColorTableSet[index]) {
                    break;
                }

                ++index;
            }

            while (index > 0) {
                mColorTableSet[index] = mColorTableSet[index - 1];
                --index;
            }
        }

        mColorTableSet[0] = mCurrentColor;

        // Colors are written as signed decimal integers, each followed by a space, for example "-1
        // 0 0 0 0 0 ".
        recentColor = new StringBuffer();
        for (int index = 0; index < RECENT_COLOR_BUTTON_MAX; ++index) {
            recentColor.append(mColorTableSet[index]);
            recentColor.append(" ");
        }

        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString(RECENT_COLORS, recentColor.toString());
        // `commit` writes synchronously, so the list is stored before the dialog is dismissed.
        edit.commit();
    }

    /**
     * Returns null when nothing is stored. Otherwise it parses the space-separated integers into
     * six slots, pads with 0 when there are fewer tokens, and ignores tokens past the sixth.
     */
    private int[] loadRecentColors() {
        if (!mSharedPreferences.contains(RECENT_COLORS)) {
            return null;
        }

        String palette = mSharedPreferences.getString(RECENT_COLORS, "");

        // `split` drops the trailing empty string left by the final space, so six saved entries
        // give six tokens.
        String[] parse = palette.split(" ");
        int[] recentColorTable = new int[RECENT_COLOR_BUTTON_MAX];
        int index = 0;
        if (parse.length < RECENT_COLOR_BUTTON_MAX) {
            for (index = 0; index < parse.length; ++index) {
                recentColorTable[index] = Integer.parseInt(parse[index]);
            }

            while (index < RECENT_COLOR_BUTTON_MAX) {
                recentColorTable[index] = 0;
                ++index;
            }
        } else {
            index = 0;
            while (index < RECENT_COLOR_BUTTON_MAX) {
                recentColorTable[index] = Integer.parseInt(parse[index]);
                ++index;
            }
        }

        return recentColorTable;
    }

    /**
     * Every dismissal path runs `close`, so the dialog's resources are freed as soon as it leaves
     * the screen.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        Log.d(TAG, "dismiss");
        close();
    }

    /**
     * When the dialog is cancelable, `super.onBackPressed` cancels it and so already reaches
     * `dismiss`; this extra `close` then returns at once.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        close();
    }

    /**
     * Draws the hue wheel and turns touches on it into hue and saturation. Hue h lies h degrees
     * counterclockwise from the right edge of the wheel, and saturation grows from 0 at the center
     * to 1 at `ORBITAL_RADIUS`.
     */
    public class GradientView extends View {
        private Paint mCursorPaint;
        private int[] sweepColors;
        private Paint sweepGradientPaint;
        private Paint radialGradientPaint;
        private Paint borderPaint;
        private float curX;
        private float curY;
        private Bitmap mCursorBitmap;

        public GradientView(Context context) {
            super(context);

            mCursorPaint = new Paint();
            mCursorPaint.setAntiAlias(true);
            mCursorPaint.setFilterBitmap(true);
            mCursorPaint.setDither(true);

            // A sweep turns clockwise on screen, so red, magenta, blue, cyan, green, yellow, red
            // puts yellow at 60° and green at 120° counterclockwise. This matches the angle math
            // in `updateCursorPosition` and `onTouchEvent`.
            sweepColors = new int[7];
            sweepColors[0] = Color.RED;
            sweepColors[1] = Color.MAGENTA;
            sweepColors[2] = Color.BLUE;
            sweepColors[3] = Color.CYAN;
            sweepColors[4] = Color.GREEN;
            sweepColors[5] = Color.YELLOW;
            sweepColors[6] = Color.RED;

            SweepGradient sweepGradient = new SweepGradient(mRadius, mRadius, sweepColors, null);
            sweepGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            sweepGradientPaint.setShader(sweepGradient);
            sweepGradientPaint.setStyle(Paint.Style.FILL);

            // White fading to transparent toward `ORBITAL_RADIUS` paints the loss of saturation
            // toward the center over the sweep.
            RadialGradient radialGradient = new RadialGradient(mRadius, mRadius, ORBITAL_RADIUS, Color.WHITE,
                    Color.TRANSPARENT, Shader.TileMode.CLAMP);
            radialGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            radialGradientPaint.setShader(radialGradient);

            borderPaint = new Paint();
            borderPaint.setColor(0xff8d8d8d);
            borderPaint.setStyle(Paint.Style.STROKE);

            borderPaint.setStrokeWidth(1f);
            borderPaint.setAntiAlias(true);

            mCursorBitmap = ((BitmapDrawable) mUtilImage.setDrawableImg(pointCircle, PORTRAIT_POINT_SIZE_DP, PORTRAIT_POINT_SIZE_DP)).getBitmap();

            // The view is a square twice the radius, so (mRadius, mRadius) is its center in local
            // coordinates.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRadius * 2, mRadius * 2);
            setLayoutParams(params);
        }

        /**
         * The cursor bitmap is recycled, so this view must not draw after `close`.
         */
        public void close() {
            mCursorPaint = null;
            sweepColors = null;
            sweepGradientPaint = null;
            radialGradientPaint = null;
            borderPaint = null;

            mUtilImage.unbindDrawables(this);

            if (mCursorBitmap != null) {
                mCursorBitmap.recycle();
                mCursorBitmap = null;
            }
        }

        /**
         * Places the cursor from the shared HSV. For example, radius 100, orbit 90, hue 90 and
         * saturation 0.5 give offset 45 and the cursor at (100, 55), straight above the center.
         */
        protected void updateCursorPosition() {
            float mOrbitOffSet = ORBITAL_RADIUS * mHsv[1];
            double mHueRedian = mHsv[0] * Math.PI / 180d;
            curX = (int) (mRadius + mOrbitOffSet * Math.cos(mHueRedian));
            curY = (int) (mRadius - mOrbitOffSet * Math.sin(mHueRedian));
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.drawCircle(mRadius, mRadius, mRadius, sweepGradientPaint);

            canvas.drawCircle(mRadius, mRadius, ORBITAL_RADIUS, radialGradientPaint);

            // The bitmap's top-left corner is the cursor point minus half the cursor size, plus
            // the density correction.
            canvas.drawBitmap(mCursorBitmap, (curX - (PORTRAIT_POINT_SIZE / 2f) + PICKER_POINT_CORRECTION_VALUE), (curY - (PORTRAIT_POINT_SIZE / 2f) + PICKER_POINT_CORRECTION_VALUE), mCursorPaint);

            canvas.drawCircle(mRadius, mRadius, mRadius, borderPaint);
        }

        /**
         * Turns a touch into hue and saturation, keeps the current brightness, and updates the
         * color, the seek bar track and the "new" preview.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mContext == null) {
                 return true;
            }

            boolean usefulSpot = true;
            float distance = (float) (Math.sqrt(Math.pow((event.getX() - mRadius), 2) + Math.pow((event.getY() - mRadius), 2)));

            // Ignore a touch that starts outside the color circle; moves outside it are still tracked
            if (event.getAction() == MotionEvent.ACTION_DOWN && distance > mRadius) {
                return false;
            }

            curX = event.getX();
            curY = event.getY();

            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            // Keeps the thumb where it is, because a wheel touch leaves brightness unchanged.
            mColorSeekBar.setProgress((int) (mHsv[2] * 255));
            // A touch beyond the orbit keeps its direction but is pulled back onto the orbit
            // circle, so the cursor never leaves the colored area.
            if (distance > ORBITAL_RADIUS) {
                curX = (float) (mRadius + ORBITAL_RADIUS * (event.getX() - mRadius) / distance);
                curY = (float) (mRadius + ORBITAL_RADIUS * (event.getY() - mRadius) / distance);
            }

            // A touch straight above the center gives atan2(negative, 0) = -90°, plus 180 = 90,
            // matching `updateCursorPosition`. A touch to the right gives 180 + 180 = 360, which
            // is red.
            mHsv[0] = (float) (Math.atan2(curY - mRadius, mRadius - curX) * 180 / Math.PI) + 180;
            // Saturation is the raw touch distance over the orbit, for example 45 / 90 = 0.5.
            mHsv[1] = (float) distance / ORBITAL_RADIUS;

            mCurrentColor = Color.HSVToColor(mHsv);

            int ii = Color.HSVToColor(new float[] { mHsv[0], mHsv[1], 1f });
            mColors[1] = ii;

            if (SDK_VERSION < Build.VERSION_CODES.JELLY_BEAN) {

                progressDrawable = initProgressDrawable();

                LayerDrawable layerDrawable = new LayerDrawable(
                        new Drawable[] { progressDrawable });
                layerDrawable.setLayerInset(0, 0, 6, 0, 6);
                mColorSeekBar.setProgressDrawable(layerDrawable);
            } else {
                progressDrawable.mutate();
                progressDrawable.setColors(mColors);
                mColorSeekBar.setProgressDrawable(progressDrawable);
            }

            pickedColorView.getBackground().setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);
            pickedColorView.invalidate();

            int action = event.getAction();
            // The click sound and the listener callback fire once per gesture, on ACTION_DOWN
            // only.
            if (action == MotionEvent.ACTION_DOWN) {
                pickerRound.playSoundEffect(SoundEffectConstants.CLICK);

                if (mColorPickerListener != null) {
                    mColorPickerListener.onColorCirclePressed();
                }
            }

            mIsRecentColorSelected = false;

            invalidate();

            return usefulSpot;
        }
    }

    /**
     * Returns true without adding text, so this dialog's views add nothing to accessibility events
     * sent through it.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }

    /**
     * Rebuilds the content for `orientation` the same way the layout listener does, and turns that
     * listener off for this dialog. The fullscreen flag is changed in a posted task, so it takes
     * effect after the rebuild.
     */
    public void setOrientationMode(int orientation) {
        Log.d(TAG, "setOrientationMode = " + orientation);
        mDisableOnLayoutChanged = true;
        mCurrentOrientation = orientation;

        boolean usingDoneButton = doneTextView.isFocused();
        int focusedColorIndex = getFocusedRecentColorIndex();

        mParentlayout.removeAllViews();

        initView();
        setContentView(mParentlayout);
        setListener();
        setColorForGradient(mCurrentColor);

        if (usingDoneButton) {
            doneTextView.requestFocus();
        }

        if (!usingDoneButton && focusedColorIndex != -1) {
            mColorButtons[focusedColorIndex].requestFocus();
        }

        mParentlayout.invalidate();

        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                // Portrait keeps the status bar by forcing non-fullscreen, and landscape clears
                // that flag; `isFlagAdded` prevents repeating the same change.
                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (!isFlagAdded) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        isFlagAdded = true;
                        Log.d(TAG, "setOrientationMode - isFlagAdded=" + isFlagAdded);
                    }
                } else {
                    if (isFlagAdded) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        isFlagAdded = false;
                        Log.d(TAG, "setOrientationMode - isFlagAdded=" + isFlagAdded);
                    }
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        });

    }

    /**
     * Takes effect at the next `show(View)` or rebuild, which read this flag.
     */
    public void setColorPickerSpuitEnable(boolean isEnable) {
        mIsColorPickerSpuitEnabled = isEnable;
    }

    /**
     * Does what the Done button does: it reports the color and usage type, saves the recent list
     * before `close` clears it, and dismisses.
     */
    public void apply() {
        if (mColorPickerChangedListener != null) {
            mColorPickerChangedListener.onColorChanged(mCurrentColor);
        }
        if (mColorPickerListener != null) {
            if (mIsRecentColorSelected) {
                mColorPickerListener.onColorPickerUsage(TYPE_RECENT);
            } else {
                mColorPickerListener.onColorPickerUsage(TYPE_CUSTOMIZE);
            }
            mIsRecentColorSelected = false;
        }
        saveRecentColors();
        dismiss();
        close();
    }

    /**
     * Returns the non-empty recent colors, newest first. The list is empty when nothing is stored
     * or after `close` has cleared the table.
     */
    public ArrayList<Integer> getRecentlyUsedColors() {
        ArrayList<Integer> savedRecentColors = new ArrayList<Integer>();
        if (mColorTableSet != null) {
            for (int index = 0; index < mColorTableSet.length; index++) {
                if (mColorTableSet[index] != 0) {
                    savedRecentColors.add(mColorTableSet[index]);
                }
            }
        }

        return savedRecentColors;
    }

}
