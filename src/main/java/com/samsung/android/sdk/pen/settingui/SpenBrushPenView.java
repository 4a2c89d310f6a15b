/*
 * A pen-type button for a brush settings palette. It maps a preloaded brush plug-in class name to
 * an icon, a mask image and a stroke drawable, tints the mask with the pen's current color and
 * sets a spoken description. Pixel sizes are read at construction, and the icon view is looked up
 * in onFinishInflate, so setPenInfo and the description methods need an inflated view. Selecting
 * the button slides it up over 200 ms, and deselecting slides it back. After close the instance
 * must not be used again, because its views and image helper are released.
 */
package com.samsung.android.sdk.pen.settingui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.spen.R;

class SpenBrushPenView extends RelativeLayout {
    private static final String TAG = "SpenBrushPenView";
    /**
     * Read once per class load. It is used to gate View.setForeground, which exists from API 23.
     */
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * Found in setPenInfo, so setPenColor and enablePenMask do nothing until setPenInfo has run.
     */
    private ImageView mColorMask;

    /**
     * Pixel sizes filled per instance by initialize from dimension resources. Despite the
     * constant-style names, they are not static.
     */
    private int PALETTE_PEN_TYPE_MASK_HEIGHT;
    private int PALETTE_PEN_TYPE_MASK_CALI_HEIGHT;
    private int PALETTE_PEN_TYPE_AIR_BRUSH_MASK_MARGIN_TOP;
    /**
     * Negative so a selected button moves up. For example, a 100 px button height gives -24 px.
     */
    private float PALETTE_PEN_TYPE_BUTTON_TRANSLATION_Y; // -0.24f * drawing_brush_type_button_height
    private SPenUtilImage mUtilImage;
    private ImageView mIconView;
    /**
     * Kept so a new select or deselect can cancel a slide that is still running.
     */
    private ValueAnimator mSelectionAnimation;
    /**
     * When false, setPenContentDescription leaves the icon's description as it is. Only
     * setFixedContentDescription changes this flag.
     */
    private boolean mAutoDescriptionUpdate = true;

    public SpenBrushPenView(Context context) {
        super(context);
        // Both constructors create the image helper and then read dimensions. Neither touches
        // child views, which exist only after inflation.
        mUtilImage = new SPenUtilImage(context, "", 1.f);
        initialize();
    }

    public SpenBrushPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUtilImage = new SPenUtilImage(context, "", 1.f);
        initialize();
    }

    /**
     * Closes the penview.
     */
    public void close() {
        // References are dropped before the helper is closed. Any later call that reaches
        // mUtilImage, such as setPenInfo, would meet a null.
        mColorMask = null;
        mIconView = null;
        mSelectionAnimation = null;
        mUtilImage.close();
        mUtilImage = null;
    }

    /**
     * Initializes the value as the pen setting value.
     */
    private void initialize() {
        // getDimensionPixelSize rounds to whole pixels. The translation is then scaled as a float
        // from that rounded height.
        final Resources resources = getResources();
        PALETTE_PEN_TYPE_AIR_BRUSH_MASK_MARGIN_TOP =
                resources.getDimensionPixelSize(R.dimen.drawing_brush_type_button_airbrush_mask_margin_top);
        PALETTE_PEN_TYPE_MASK_HEIGHT = resources.getDimensionPixelSize(R.dimen.drawing_brush_type_button_mask_height);
        PALETTE_PEN_TYPE_MASK_CALI_HEIGHT =
                resources.getDimensionPixelSize(R.dimen.drawing_brush_type_button_mask_cali_height);
        PALETTE_PEN_TYPE_BUTTON_TRANSLATION_Y =
                -0.24f * resources.getDimensionPixelSize(R.dimen.drawing_brush_type_button_height);
    }

    /**
     * Sets the pen information.
     *
     * @param pluginInfo The brush pen plug-in information
     * @param penManager The brush pen plug-in loader
     * @return true if succeed, false otherwise.
     */
    public boolean setPenInfo(SpenPenPluginInfo pluginInfo, SpenPenPluginManager penManager) {
        // ret is not changed anywhere below. An unsupported name returns false before any view is
        // touched.
        boolean ret = true;
        String iconImageName = "";
        String maskImageName = "";
        int maskStrokeResId = 0;
        String name = pluginInfo.getPenName();
        pluginInfo.getPluginInfo().iconImageUri.equals("iconImageUri");
        // A switch on a String throws NullPointerException if the name is null. The full class
        // name must match exactly. AirBrushPen sets no stroke resource, so maskStrokeResId stays 0
        // for it.
        switch (name) {
            case "com.samsung.android.sdk.pen.pen.preload.Marker2":
                iconImageName = "note_brush_maker";
                maskImageName = "note_brush_maker_mask";
                maskStrokeResId = R.drawable.note_brush_maker_mask_stroke;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.BrushPen":
                iconImageName = "note_brush_cali";
                maskImageName = "note_brush_cali_mask";
                maskStrokeResId = R.drawable.note_brush_cali_mask_stroke;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.OilBrush3":
                iconImageName = "note_brush_oil";
                maskImageName = "note_brush_oil_mask";
                maskStrokeResId = R.drawable.note_brush_oil_mask_stroke;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.Crayon2":
                iconImageName = "note_brush_color_pencil";
                maskImageName = "note_brush_color_pencil_mask";
                maskStrokeResId = R.drawable.note_brush_color_pencil_mask_stroke;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.AirBrushPen":
                iconImageName = "note_brush_airbrush";
                maskImageName = "note_brush_airbrush_mask";
                break;
            case "com.samsung.android.sdk.pen.pen.preload.Pencil3":
                iconImageName = "note_brush_pencil";
                maskImageName = "note_brush_pencil_mask";
                maskStrokeResId = R.drawable.note_brush_pencil_mask_stroke;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.WaterColorBrush":
                iconImageName = "note_brush_water";
                maskImageName = "note_brush_water_mask";
                maskStrokeResId = R.drawable.note_brush_water_mask_stroke;
                break;
            default:
                Log.d(TAG, "not supported pen! " + name);
                return false;
        }

        // The icon is set before the tag and the description. setPenContentDescription only uses
        // the last dot-separated part of the name.
        mUtilImage.setSprViewBackground(mIconView, iconImageName);
        setTag(pluginInfo.getPenName());
        setPenContentDescription(pluginInfo.getPenName());

        mColorMask = (ImageView) findViewById(R.id.color_mask);
        if (mColorMask != null) {
            // The top margin and height are reset on every call, so a view reused for another pen
            // does not keep the previous pen's adjustments.
            RelativeLayout.LayoutParams lpColorMask = (RelativeLayout.LayoutParams) mColorMask.getLayoutParams();
            lpColorMask.topMargin = 0;
            lpColorMask.height = PALETTE_PEN_TYPE_MASK_HEIGHT;

            // The order matters: "AirBrushPen" also contains "BrushPen", so the air brush is
            // tested first. Otherwise it would get the calligraphy mask height.
            if (pluginInfo.getPenName().contains("AirBrushPen")) {
                lpColorMask.topMargin = PALETTE_PEN_TYPE_AIR_BRUSH_MASK_MARGIN_TOP;
            } else if (pluginInfo.getPenName().contains("BrushPen")) {
                lpColorMask.height = PALETTE_PEN_TYPE_MASK_CALI_HEIGHT;
            }
            mColorMask.setLayoutParams(lpColorMask);
            mUtilImage.setSprImageViewDrawable(mColorMask, maskImageName);
            // When no stroke resource applies, setForeground receives null. This clears any stroke
            // left from an earlier pen.
            if (SDK_VERSION >= 23) { // M
                Drawable maskStroke = null;
                if (maskStrokeResId > 0) {
                    maskStroke = getResources().getDrawable(maskStrokeResId, getContext().getTheme());
                }
                mColorMask.setForeground(maskStroke);
            }

            // If the plug-in object is missing, the manager is asked to load it and the object is
            // checked again. If it is still null, the mask keeps its earlier tint.
            if (pluginInfo.getPenPluginObject() == null) {
                Log.i(TAG, "pen is not loaded : " + pluginInfo.getPenName());
                penManager.loadPenPlugin(getContext(), pluginInfo.getPenName());
            }

            if (pluginInfo.getPenPluginObject() != null) {
                int color = pluginInfo.getPenPluginObject().getColor();
                Log.i(TAG, "color=" + color + " : " + pluginInfo.getPenName());
                setPenColor(color);
                Log.d(TAG,
                      "mPenTypeLayout setColorFilter=" + color + ", name=" + pluginInfo.getPenName()
                      + " mask height " + lpColorMask.height);
            }
        }

        return ret;
    }

    /**
     * Sets the color of the color mask.
     *
     * @param color the color value that you want to set
     */
    public void setPenColor(int color) {
        if (mColorMask != null) {
            // OR-ing with 0xff000000 forces full alpha. For example, 0x00FF0000 becomes
            // 0xFFFF0000, opaque red. SRC_ATOP tints only the mask's non-transparent pixels.
            mColorMask.setColorFilter(color | 0xff000000, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Enables the color mask.
     *
     * @param enable visibility of the color mask.
     */
    public void enablePenMask(boolean enable) {
        if (mColorMask != null) {
            if (enable) {
                mColorMask.setVisibility(View.VISIBLE);
            } else {
                // GONE also removes the mask from layout, unlike INVISIBLE.
                mColorMask.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every method that uses mIconView depends on this lookup, so they must run after
        // inflation.
        mIconView = (ImageView) findViewById(R.id.pen_hover_info);
        mIconView.setFocusable(false);
    }

    /**
     * Canceling leaves translationY where it stopped. The next single-value ofFloat animator then
     * starts from that current value, so the motion stays continuous.
     */
    private void clearSelectionAnimation() {
        if (mSelectionAnimation != null) {
            if (mSelectionAnimation.isRunning()) {
                mSelectionAnimation.cancel();
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The state is compared before super.setSelected updates it, so only a real change
        // animates. Repeated calls with the same value start nothing.
        if (selected && !isSelected()) {
            clearSelectionAnimation();
            mSelectionAnimation = ObjectAnimator.ofFloat(this, "translationY", PALETTE_PEN_TYPE_BUTTON_TRANSLATION_Y);
            // An ease-out curve is used when rising. The return slide uses different control
            // points.
            mSelectionAnimation.setInterpolator(new PathInterpolator(0.f, 0.f, 0.2f, 1.f));
            mSelectionAnimation.setDuration(200);
            mSelectionAnimation.start();
        } else if (!selected && isSelected()) {
            clearSelectionAnimation();
            mSelectionAnimation = ObjectAnimator.ofFloat(this, "translationY", 0.f);
            mSelectionAnimation.setInterpolator(new PathInterpolator(0.33f, 0f, 0.1f, 1f));
            mSelectionAnimation.setDuration(200);
            mSelectionAnimation.start();
        }
        super.setSelected(selected);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            // 0x20000000 is black at alpha 0x20, about 12.5 percent, used as a focus highlight.
            // Losing focus makes the background fully transparent.
            setBackgroundColor(0x20000000);
        } else {
            setBackgroundColor(0x00000000);
        }
    }

    private void setPenContentDescription(String pluginName) {
        Context context = this.getContext();
        // Only the simple class name is kept. For example,
        // "com.samsung.android.sdk.pen.pen.preload.Crayon2" gives "Crayon2", which maps to the
        // crayon string.
        String pluginNames[] = pluginName.split("\\.");
        String penName = pluginNames[pluginNames.length - 1];

        switch (penName) {
            case "BrushPen":
            case "ChineseBrush":
                penName = context.getResources().getString(R.string.pen_string_chinese_brush);
                break;
            case "AirBrushPen":
                penName = context.getResources().getString(R.string.pen_string_air_brush);
                break;
            case "Marker":
                penName = context.getResources().getString(R.string.pen_string_highlighter_pen);
                break;
            case "Marker2":
                penName = context.getResources().getString(R.string.pen_string_marker_pen);
                break;
            case "Crayon2":
            case "Crayon":
                penName = context.getResources().getString(R.string.pen_string_crayon);
                break;
            case "WaterColorBrush":
                penName = context.getResources().getString(R.string.pen_string_water_color_brush);
                break;
            case "OilBrush":
            case "OilBrush2":
            case "OilBrush3":
                penName = context.getResources().getString(R.string.pen_string_oil_brush);
                break;
            case "Pencil2":
            case "Pencil":
            case "Pencil3":
                penName = context.getResources().getString(R.string.pen_string_pencil);
                break;
            case "MontblancCalligraphyPen":
            case "ObliquePen":
                penName = context.getResources().getString(R.string.pen_string_calligraphy_pen);
                break;
            case "Brush":
                penName = context.getResources().getString(R.string.pen_string_brush);
                break;
            case "FountainPen":
            case "MontblancFountainPen":
                penName = context.getResources().getString(R.string.pen_string_fountain_pen);
                break;
            case "InkPen":
                penName = context.getResources().getString(R.string.pen_string_pen);
                break;
            case "MagicPen":
                penName = context.getResources().getString(R.string.pen_string_correction_pen);
                break;
            case "ChineseBrushBig":
            case "ChineseBrushSmall":
            case "Pastel":
            case "OilPastel":
            case "PatternPen":
            case "Pencil501":
            case "Pencil502":
            case "Pencil503":
            case "ArtPencil":
            case "Smudge":
            case "Eraser":
                // these keep the plain pen name as description
                break;
            // Names not listed return early, leaving any previous description unchanged.
            default:
                return;
        }

        // A fixed description set through setFixedContentDescription takes priority over the
        // resolved name.
        if (mAutoDescriptionUpdate) {
            mIconView.setContentDescription(penName);
        }
    }

    public void setPenListContentDescription(int pos, int penListSize) {
        // The text comes from the icon's description, so call this after setPenInfo or
        // setFixedContentDescription has set it.
        String toolTipText = mIconView.getContentDescription().toString();
        if ((penListSize <= 0) || (pos < 0)) {
            return;
        }
        String tabSelected = getContext().getResources().getString(R.string.pen_string_tab_selected_tts);
        String doubleTap = getContext().getResources().getString(R.string.pen_string_color_double_tap_to_apply);
        // pos is zero-based. For example, pos 2 in a list of 5 is formatted as 3 and 5. The result
        // goes on this view, not on the icon.
        String tabString = String.format(tabSelected, pos + 1, penListSize);
        setContentDescription(toolTipText + "," + tabString + ", " + doubleTap);
    }

    /**
     * A non-null description is applied and locks out automatic updates. Null only re-enables
     * them, and the current text stays until the next setPenInfo.
     */
    public void setFixedContentDescription(String description) {
        if (description != null) {
            mIconView.setContentDescription(description);
            mAutoDescriptionUpdate = false;
        } else {
            mAutoDescriptionUpdate = true;
        }
    }
}
