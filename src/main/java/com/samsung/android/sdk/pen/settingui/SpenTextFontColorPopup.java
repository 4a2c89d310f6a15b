/*
 * Shows a popup above an anchor view with a color palette and a done button for choosing a text
 * font color. The constructor reads size resources and builds the view tree in totalLayout, and
 * only then wires the listeners, because the button and palette exist only after that. show places
 * the popup and keeps it placed through a layout listener on the anchor. Palette picks go through
 * mOnColorChangedListener to the caller's ColorChangedListener. dismiss releases everything
 * through close.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.R;
import com.samsung.android.spen.libwrapper.InputMethodManagerWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

class SpenTextFontColorPopup extends PopupWindow {
    protected static final int COLOR_NUM_MAX = 10;
    private static final int COLOR_PICKER_ITEM = 9;
    protected static final int COLOR_TABLE_NUM = 2;
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    private static final String TAG = "SpenTextFontColorPopup";
    private static final String showDialogActionPath = "dialog_action_button";
    private final View mAnchor;
    private ImageView mBgLayout;
    private TextView mCloseButton;
    private ColorChangedListener mColorChangedListener;
    private SpenPenColorView mColorPalleteView;
    private int mCurrentColor;
    private Context mFontColorContext;
    private RelativeLayout mPopupLayout;
    private SpenShowButtonBgObserver mSpenSettingObserver;
    private RelativeLayout mTotalLayout;
    private SPenUtilImage mUtilImage;
    private SpenUtilLayout mUtilLayout;
    private SPenUtilText mUtilText;
    private final View.OnClickListener mCloseButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SpenTextFontColorPopup.this.dismiss();
        }
    };
    /**
     * Recomputes the same position as show whenever the anchor is laid out again and moves the
     * popup with update. After dismiss, close has cleared mFontColorContext, so this listener,
     * still attached to the anchor, returns without acting.
     */
    private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            Context context = SpenTextFontColorPopup.this.mFontColorContext;
            if (context != null) {
                int[] location = new int[2];
                SpenTextFontColorPopup.this.mAnchor.getLocationInWindow(location);
                SpenTextFontColorPopup spenTextFontColorPopup = SpenTextFontColorPopup.this;
                spenTextFontColorPopup.mPositionY = location[1] - spenTextFontColorPopup.FONT_LAYOUT_HEIGHT;
                SpenTextFontColorPopup spenTextFontColorPopup2 = SpenTextFontColorPopup.this;
                spenTextFontColorPopup2.mPositionY = spenTextFontColorPopup2.mPositionY - SpenTextFontColorPopup.this.FONT_LAYOUT_MARGINE_BOTTOM;
                int positionY = SpenTextFontColorPopup.this.mPositionY;
                int minPositionY = SpenTextFontColorPopup.this.MIN_POSITION_Y;
                SpenTextFontColorPopup spenTextFontColorPopup3 = SpenTextFontColorPopup.this;
                if (positionY < minPositionY) {
                    spenTextFontColorPopup3.mPositionY = spenTextFontColorPopup3.MIN_POSITION_Y;
                }
                SpenTextFontColorPopup spenTextFontColorPopup4 = SpenTextFontColorPopup.this;
                spenTextFontColorPopup4.update(0, spenTextFontColorPopup4.mPositionY, SpenTextFontColorPopup.this.FONT_LAYOUT_WIDTH, SpenTextFontColorPopup.this.FONT_LAYOUT_HEIGHT);
            }
        }
    };
    private AccessibilityManager mAccessibilityManager = null;
    private int FONT_LAYOUT_MARGINE_BOTTOM = 0;
    private int FONT_LAYOUT_HEIGHT = 0;
    private int FONT_LAYOUT_WIDTH = 0;
    private int MIN_POSITION_Y = 0;
    private int mPositionY = 0;
    private int RIPPLE_EFFECT_OPACITY = 0;
    /**
     * Stores the picked color before notifying the caller, so mCurrentColor holds the latest
     * choice even when no ColorChangedListener is set.
     */
    private SpenPenColorView.OnColorChangedListener mOnColorChangedListener = new SpenPenColorView.OnColorChangedListener() {
        @Override
        public void colorChanged(int color, int index, String colorDescription) {
            Log.d(SpenTextFontColorPopup.TAG, "Color: " + color + " - index: " + index + " - colorDescrition: " + colorDescription);
            SpenTextFontColorPopup.this.mCurrentColor = color;
            if (SpenTextFontColorPopup.this.mColorChangedListener != null) {
                SpenTextFontColorPopup.this.mColorChangedListener.onColorChanged(color, index, colorDescription);
            }
        }
    };

    public interface ColorChangedListener {
        void onColorChanged(int color, int index, String colorDescription);
    }

    /**
     * The popup wraps its content (-2 is WRAP_CONTENT). The dimension reads must come before
     * totalLayout, which sizes the layout and fits the texts with them. setListener must come
     * after, because it attaches to views that totalLayout creates. The initial black (-16777216)
     * is replaced right away by currentColor.
     */
    public SpenTextFontColorPopup(Context context, View anchor, int currentColor) {
        super(-2, -2);
        this.mCurrentColor = -16777216;
        this.mFontColorContext = context;
        this.mCurrentColor = currentColor;
        this.mAnchor = anchor;
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        this.mUtilImage = new SPenUtilImage(context, "", 1.0f);
        this.mUtilLayout = new SpenUtilLayout(this.mFontColorContext);
        this.mUtilText = new SPenUtilText(this.mFontColorContext);
        this.mSpenSettingObserver = new SpenShowButtonBgObserver(this.mFontColorContext, this.mUtilImage);
        this.mAccessibilityManager = (AccessibilityManager) this.mFontColorContext.getSystemService("accessibility");
        this.FONT_LAYOUT_WIDTH = this.mFontColorContext.getResources().getDimensionPixelSize(R.dimen.text_font_color_layout_width);
        this.FONT_LAYOUT_HEIGHT = this.mFontColorContext.getResources().getDimensionPixelSize(R.dimen.text_font_color_layout_height);
        this.FONT_LAYOUT_MARGINE_BOTTOM = this.mFontColorContext.getResources().getDimensionPixelSize(R.dimen.text_font_color_popup_margine_bottom);
        this.MIN_POSITION_Y = this.mFontColorContext.getResources().getDimensionPixelSize(R.dimen.text_font_color_popup_min_y);
        this.RIPPLE_EFFECT_OPACITY = this.mFontColorContext.getResources().getInteger(R.integer.common_ripple_effect_opacity);
        totalLayout();
        setContentView(this.mPopupLayout);
        setFocusable(true);
        setListener();
    }

    /**
     * Centers the popup horizontally (gravity 49 is TOP|CENTER_HORIZONTAL). Its top is the
     * anchor's top minus the popup height and bottom margin, clamped to MIN_POSITION_Y. Example:
     * anchor y 900, height 400 and margin 20 give 480; with a minimum of 500, 500 is used instead.
     */
    public void show(View view) {
        // In the accessory keyboard state the popup takes focus and hides the soft keyboard (flag
        // 2 is HIDE_NOT_ALWAYS). Otherwise it stays non-focusable and focus remains in the window
        // beneath.
        if (isAccessoryKeyboardState() != 0) {
            setFocusable(true);
            InputMethodManager inputMethodManager = (InputMethodManager) this.mFontColorContext.getSystemService("input_method");
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 2);
        } else {
            setFocusable(false);
        }
        int[] location = new int[2];
        this.mAnchor.getLocationInWindow(location);
        int anchorY = location[1];
        this.mPositionY = anchorY;
        this.mPositionY = anchorY - this.FONT_LAYOUT_HEIGHT;
        this.mPositionY -= this.FONT_LAYOUT_MARGINE_BOTTOM;
        int positionY = this.mPositionY;
        int minPositionY = this.MIN_POSITION_Y;
        if (positionY < minPositionY) {
            this.mPositionY = minPositionY;
        }
        showAtLocation(this.mAnchor, 49, 0, this.mPositionY);
        // Keeps the popup at the same spot relative to the anchor whenever the anchor moves or
        // resizes.
        this.mAnchor.addOnLayoutChangeListener(this.mLayoutChangeListener);
    }

    /**
     * Returns 1 or 0 rather than a boolean. A PlatformException from the wrapper is logged and
     * treated as 0, the non-focusable case.
     */
    private int isAccessoryKeyboardState() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.mAnchor.getContext().getSystemService("input_method");
        try {
            boolean isAccessoryKeyboardState = InputMethodManagerWrapper.create(this.mAnchor.getContext(), inputMethodManager).isAccessoryKeyboardState();
            return isAccessoryKeyboardState ? 1 : 0;
        } catch (PlatformException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * TalkBack counts as on when accessibility is enabled with touch exploration. It switches the
     * palette to its talkback focus mode.
     */
    private boolean isTalkBackOn() {
        return this.mAccessibilityManager.isEnabled() && this.mAccessibilityManager.isTouchExplorationEnabled();
    }

    private void setListener() {
        TextView textView = this.mCloseButton;
        if (textView != null) {
            textView.setOnClickListener(this.mCloseButtonClickListener);
        }
        SpenPenColorView spenPenColorView = this.mColorPalleteView;
        if (spenPenColorView != null) {
            spenPenColorView.setColorChangeListener(this.mOnColorChangedListener);
        }
    }

    /**
     * close runs after the window is gone. Its null check on mUtilImage makes repeated dismiss
     * calls release nothing further.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        close();
    }

    /**
     * Builds the view tree from the layout setting_font_color_layout_v51 by child index. Child 0
     * is the background image; child 1 holds the title at 0 and, at 1, a layout whose first child
     * is the done text; child 2 receives the palette. The inflated tree goes into a new outer
     * layout of FONT_LAYOUT_WIDTH by FONT_LAYOUT_HEIGHT. Reordering the layout file's children
     * breaks these casts.
     */
    private void totalLayout() {
        this.mPopupLayout = new RelativeLayout(this.mFontColorContext);
        if (SDK_VERSION >= 17) {
            // Left-to-right is forced so child positions by index do not mirror in RTL locales.
            this.mPopupLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        this.mTotalLayout = (RelativeLayout) this.mUtilLayout.getLayout("setting_font_color_layout_v51");
        LinearLayout.LayoutParams popupLayoutParams = new LinearLayout.LayoutParams(this.FONT_LAYOUT_WIDTH, this.FONT_LAYOUT_HEIGHT);
        this.mPopupLayout.setLayoutParams(popupLayoutParams);
        this.mBgLayout = (ImageView) this.mTotalLayout.getChildAt(0);
        RelativeLayout layoutText = (RelativeLayout) this.mTotalLayout.getChildAt(1);
        TextView titleText = (TextView) layoutText.getChildAt(0);
        titleText.setText(this.mFontColorContext.getResources().getString(R.string.pen_string_font_color));
        RelativeLayout closeLayout = (RelativeLayout) layoutText.getChildAt(1);
        TextView closeText = (TextView) closeLayout.getChildAt(0);
        this.mCloseButton = closeText;
        closeText.setText(this.mFontColorContext.getString(R.string.pen_string_done).toUpperCase());
        // The content description is the done string and the button string joined by a space.
        this.mCloseButton.setContentDescription(this.mFontColorContext.getResources().getString(R.string.pen_string_done) + " " + this.mFontColorContext.getResources().getString(R.string.pen_string_button));
        // Runs after both texts are set, because it measures their real content against the popup
        // width.
        findMinValue(titleText, this.mCloseButton, this.FONT_LAYOUT_WIDTH);
        if (SDK_VERSION > 19) {
            // The on ripple is opaque black with the action button image. The off ripple is black
            // at RIPPLE_EFFECT_OPACITY alpha with no image. Registering with the observer lets
            // setting changes update the button.
            this.mSpenSettingObserver.addButtonBackground(this.mCloseButton, showDialogActionPath, -16777216, Color.argb(this.RIPPLE_EFFECT_OPACITY, 0, 0, 0));
        }
        try {
            // Keeps the last segment of the flip font path: "/a/b/default" splits into "", "a",
            // "b", "default" and yields "default"; a value without a slash stays whole.
            // "monotype", "default" or an empty name give both texts condensed bold from system
            // fonts, and any other name gives Typeface.DEFAULT. Exceptions and NoSuchMethodError
            // are logged and leave the typefaces unchanged.
            String monoFontPath = this.mUtilText.getFontPathFlipFont(this.mFontColorContext, 1);
            String[] fontPahtStr = monoFontPath.split("/");
            if (fontPahtStr != null) {
                int len = fontPahtStr.length;
                if (len > 0) {
                    len--;
                    if (len > 0) {
                        monoFontPath = fontPahtStr[len];
                    }
                }
                if ("monotype".equalsIgnoreCase(monoFontPath) || "default".equalsIgnoreCase(monoFontPath) || "".equals(monoFontPath)) {
                    titleText.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
                    this.mCloseButton.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
                } else {
                    titleText.setTypeface(Typeface.DEFAULT);
                    this.mCloseButton.setTypeface(Typeface.DEFAULT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        this.mColorPalleteView = new SpenPenColorView(this.mFontColorContext, "", this.mCurrentColor);
        this.mColorPalleteView.setColor(this.mCurrentColor);
        // With TalkBack on, the palette switches to its talkback focus behavior before it is added
        // to child 2.
        if (isTalkBackOn()) {
            this.mColorPalleteView.setColorFocusOnTalkback(true);
        }
        RelativeLayout colorPickerLayout = (RelativeLayout) this.mTotalLayout.getChildAt(2);
        colorPickerLayout.addView(this.mColorPalleteView);
        this.mPopupLayout.addView(this.mTotalLayout, popupLayoutParams);
    }

    /**
     * Releases the drawables of the whole popup and of the background image, and closes the
     * palette and the observer. It then drops every helper and listener reference. The guard is
     * mUtilImage, which is cleared last, so a second call is skipped. Afterwards setColorPalette
     * does nothing and palette picks no longer reach the caller.
     */
    private void close() {
        SPenUtilImage sPenUtilImage = this.mUtilImage;
        if (sPenUtilImage != null) {
            sPenUtilImage.unbindDrawables(this.mPopupLayout);
            this.mUtilImage.unbindDrawables(this.mBgLayout);
            this.mBgLayout = null;
            SpenPenColorView spenPenColorView = this.mColorPalleteView;
            if (spenPenColorView != null) {
                spenPenColorView.close();
                this.mColorPalleteView = null;
            }
            SpenShowButtonBgObserver spenSettingObserver = this.mSpenSettingObserver;
            if (spenSettingObserver != null) {
                spenSettingObserver.close();
                this.mSpenSettingObserver = null;
            }
            this.mFontColorContext = null;
            this.mAccessibilityManager = null;
            this.mColorChangedListener = null;
            this.mOnColorChangedListener = null;
            this.mUtilLayout = null;
            this.mUtilText = null;
            this.mUtilImage = null;
        }
    }

    // Shrinks both texts one pixel at a time until they fit side by side in the given width
    private void findMinValue(TextView textView, TextView textView2, int maxWidth) {
        // Starting sizes come from getTextSize, which is in pixels, hence COMPLEX_UNIT_PX below.
        // measure(0, 0) uses UNSPECIFIED specs, so each measured width is the text's natural
        // width. Example: widths 200 + 180 = 380 against a maxWidth of 360 need passes until the
        // sum is 360 or less.
        float maxSize1 = textView.getTextSize();
        float maxSize2 = textView2.getTextSize();
        while (true) {
            textView.measure(0, 0);
            textView2.measure(0, 0);
            if (textView.getMeasuredWidth() + textView2.getMeasuredWidth() <= maxWidth) {
                break;
            }
            maxSize1 -= 1.0f;
            maxSize2 -= 1.0f;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSize1);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSize2);
        }
        // Reapplies the final sizes. When the texts already fit on the first pass, this sets their
        // existing pixel sizes unchanged.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSize1);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSize2);
    }

    /**
     * Has no effect once close has cleared the palette.
     */
    public void setColorPalette(int color) {
        SpenPenColorView spenPenColorView = this.mColorPalleteView;
        if (spenPenColorView != null) {
            spenPenColorView.setColor(color);
        }
    }

    /**
     * Receives the color, index and description of each palette pick. It replaces any previous
     * listener, and null stops notifications.
     */
    public void setColorChangeListener(ColorChangedListener listener) {
        this.mColorChangedListener = listener;
    }
}
