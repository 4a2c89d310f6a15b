/*
 * Builds the eraser settings panel, which holds an eraser preview strip whose height follows the
 * pen size and a clear-all button appended to the shared content area. The public constructor
 * makes a standalone panel that loads preferences when created, saves them on close and forwards
 * the setting-close event to an ActionListener. The package constructor shares a plugin manager
 * and does none of these. setEraserPen selects the preload eraser and calls setPenInfo, which
 * redraws the preview, while size and alpha callbacks from the base layout redraw or refade it.
 * close releases the preview bitmap and views before handing off to the base class.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.spen.R;
import com.samsung.android.spr.drawable.Spr;

public class SpenBrushPenEraserLayout extends SpenBrushPenBaseLayout {
    private static final String TAG = "SpenBrushPenEraserLayout";

    private static final String clearAllButtonPath = "clear_all_button";
    private static final String ERASER_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Eraser";

    /**
     * Shared by every instance. It is set from a dimension the first time getPreview builds the
     * preview, then used as the width of the preview bitmap.
     */
    private static int mEraserWidth = 1;

    private Button mEraseAllButton;
    private View mEraseAllview;
    private View mEraserPreviewPattern;
    private EventListener mEraserListener = null;
    private ActionListener mPublicActionListener = null;
    /**
     * True only for the public constructor, and it gates both preference saving in close and the
     * forwarding of the close event.
     */
    private boolean mSoloLayout;

    public SpenBrushPenEraserLayout(Context context, SpenSettingViewPenInterface settingInterface) {
        super(context, settingInterface);
        mSoloLayout = true;

        initView();
        setListener();
        // Only the standalone panel loads preferences here, and close saves them back under the
        // same flag.
        mUIDataManager.loadPreferences();
    }

    SpenBrushPenEraserLayout(Context context, SpenSettingViewPenInterface settingInterface, SpenPenPluginManager pluginManager) {
        super(context, settingInterface, pluginManager);
        mSoloLayout = false;

        initView();
        setListener();
    }

    @Override
    protected void initialize() {
        getContext().getResources();
    }

    @Override
    View getPreview() {
        // The preview is built only once: the first call returns the inflated wrapper, and later
        // calls return null because the pattern view already exists.
        if (mEraserPreviewPattern == null) {
            mEraserWidth = getContext().getResources().getDimensionPixelSize(
                    R.dimen.drawing_brush_preview_eraser_preview_width2);
            Resources res = getContext().getResources();
            int h = res.getDimensionPixelSize(R.dimen.drawing_brush_preview_height_eraser);
            int padding = res.getDimensionPixelSize(R.dimen.drawing_brush_preview_margin_side);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.drawing_brush_eraser_preview, null);
            // updatePreview resizes and repaints this inner pattern view, not the returned
            // wrapper.
            mEraserPreviewPattern = view.findViewById(R.id.drawing_brush_setting_popup_eraser_preview);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    h);
            params.setMarginStart(padding);
            params.setMarginEnd(padding);
            params.bottomMargin = res.getDimensionPixelSize(R.dimen.drawing_brush_preview_margin_bottom_eraser);
            view.setLayoutParams(params);

            return view;
        }

        return null;
    }

    @Override
    protected void initView() {
        super.initView();

        mEraseAllview = eraseAllButton();

        // Notifies the eraser listener first, then hides this whole panel.
        OnClickListener eraseAllListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mEraserListener) {
                    mEraserListener.onClearAll();
                }
                setVisibility(View.GONE);
            }
        };

        if (null != mEraseAllButton) {
            mEraseAllButton.setOnClickListener(eraseAllListener);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();

        // Only the standalone panel installs this listener; it forwards onSettingClose to the
        // public ActionListener and ignores the other callbacks.
        if (mSoloLayout) {
            setOnChangedListener(new SpenBrushPenBaseLayout.ActionListener() {
                @Override
                public void onChanged(SpenSettingPenInfo penInfo) {}

                @Override
                public void onSettingClose(int flag) {
                    if (mPublicActionListener  != null) {
                        mPublicActionListener.onClose();
                    }
                }

                @Override
                public void onSeekbarChanged(int type, int value) {}
            });
        }
    }

    /**
     * getPreview must already have run and the pattern view must have a parent, since both are
     * dereferenced. The preview height is the pen size, scaled when the maximum size is large
     * against the container. Example: a container 100 px high and a maximum size of 20, which
     * exceeds 9, give scale = 90 / 20 = 4.5, so a pen size of 10 becomes 45 px. The pattern is
     * then redrawn at mEraserWidth x 45 with a corner radius of 22.
     */
    private void updatePreview() {
        int viewHeight = ((View) mEraserPreviewPattern.getParent()).getHeight();
        int scaleSize = (int) mPenInfo.size;
        float maxSize = getMaxPenSize();
        float scale = 1;

        // Before the first layout pass the parent reports a height of 0, so the preview height
        // dimension is used instead.
        if (viewHeight == 0) {
            viewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.drawing_brush_preview_height_eraser);
        }

        if (viewHeight != 0) {
            if (maxSize > (0.09f * viewHeight)) {
                scale = (float)(0.9f*viewHeight)/ maxSize;
                scaleSize = (int) (scale*scaleSize);
            } else {
                scale = 1;
            }
        }

        Log.d(TAG, "update Preview - change preview scale : " + scale + ", " + viewHeight + " / " + maxSize);

        ViewGroup.LayoutParams params = mEraserPreviewPattern.getLayoutParams();
        if (params != null) {
            params.height = scaleSize;
            mEraserPreviewPattern.requestLayout();
        }

        Log.d(TAG, "update Preview : " + mEraserWidth + " x " + scaleSize + ", " + getContext().getResources().getDisplayMetrics().density);
        Bitmap preservedBitmap = drawableToBitmap(Spr.getDrawable(mContext.getResources(),
                R.drawable.drawing_popup_eraser_pattern, null));
        Bitmap newBitmap = Bitmap.createScaledBitmap(preservedBitmap, mEraserWidth, scaleSize, true);
        // Each intermediate bitmap is recycled right after use, and only the rounded one is kept
        // as the background.
        preservedBitmap.recycle();
        Bitmap scaleBitmap = getRoundedCornerBitmap(newBitmap, (scaleSize / 2));
        newBitmap.recycle();

        // The old background bitmap is recycled before it is replaced. The cast expects a
        // BitmapDrawable, which is what this method installs.
        Drawable background = mEraserPreviewPattern.getBackground();
        if (background != null) {
            background.setCallback(null);
            ((BitmapDrawable) background).getBitmap().recycle();
            mEraserPreviewPattern.setBackground(null);
        }

        // Alpha comes from the top byte of the ARGB color. For example, 0x80FFFFFF gives 128,
        // which is about 0.5 view alpha.
        mPenAlpha = (mPenInfo.color >> 24) & 0xff;
        mEraserPreviewPattern.setBackground(new BitmapDrawable(mContext.getResources(), scaleBitmap));
        setPreviewAlpha();
    }

    private void setPreviewAlpha() {
        // Maps the 0 to 255 alpha onto the view's 0 to 1 range.
        mEraserPreviewPattern.setAlpha(((float) mPenAlpha) / 255);
        mEraserPreviewPattern.invalidate();
    }

    @Override
    void onAlphChanged() {
        setPreviewAlpha();
    }

    @Override
    void setPenInfo(SpenSettingPenInfo penInfo, int penNameIndex, float maxSettingValue, float minSettingValue, int canvasSize) {
        super.setPenInfo(penInfo, penNameIndex, maxSettingValue, minSettingValue, canvasSize);
        // The redraw runs after the base class stores the new pen info, so it uses the new size
        // and color.
        updatePreview();
    }

    @Override
    void onPenSizeChanged() {
        updatePreview();
    }

    @Override
    public void close() {
        // A null context is treated as already closed, so a repeated call does nothing.
        if (mContext == null) {
            return;
        }

        if (mSoloLayout) {
            mUIDataManager.savePreferences();
            setOnChangedListener(null);
        }

        if (null != mEraseAllButton) {
            mEraseAllButton.setBackground(null);
            mEraseAllButton.setOnClickListener(null);
        }

        mEraserListener = null;
        mPublicActionListener = null;

        // Recycles the preview bitmap the same way updatePreview does, then unbinds the pattern
        // view's drawables.
        if (mEraserPreviewPattern != null) {
            Drawable background = mEraserPreviewPattern.getBackground();
            if (background != null) {
                background.setCallback(null);
                ((BitmapDrawable) background).getBitmap().recycle();
                mEraserPreviewPattern.setBackground(null);
            }

            mUtilImage.unbindDrawables(mEraserPreviewPattern);
            mEraserPreviewPattern = null;
        }

        mUtilImage.unbindDrawables(mEraseAllview);
        mEraseAllview = null;

        // The base class closes last, after this class has released its own views and listeners.
        super.close();
    }

    @Override
    int getTitleId() {
        return R.string.pen_string_eraser_settings;
    }

    public void setEraserListener(EventListener listener) {
        // A null argument is ignored and the previous listener stays; only close clears it.
        if (null != listener) {
            mEraserListener = listener;
        }
    }

    public void setActionListener(ActionListener listener) {
        // Unlike setEraserListener, this accepts null, which clears the listener.
        mPublicActionListener = listener;
    }

    /**
     * Selects the preload eraser and passes the plugin's size range into setPenInfo, which redraws
     * the preview. If no plugin object exists for the selected index, the method stops after the
     * selection.
     */
    public void setEraserPen() {
        mUIDataManager.selectPen(ERASER_PEN_NAME);
        SpenPenInterface penPlugin = mUIDataManager.getPenPluginObject(mUIDataManager.mPenNameIndex);
        if (penPlugin == null) {
            return;
        }

        // The setting interface is only updated when its current pen is not already the eraser.
        if (!mUIDataManager.mSettingViewPenInterface.getPenSettingInfo().name.equals(ERASER_PEN_NAME)) {
            mUIDataManager.mSettingViewPenInterface.setPenSettingInfo(mUIDataManager.mSettingInfo);
        }

        float minSize = penPlugin.getMinSettingValue();
        float maxSize = penPlugin.getMaxSettingValue();

        setPenInfo(mUIDataManager.mSettingInfo, mUIDataManager.mPenNameIndex, maxSize, minSize, mCanvasSize);
    }

    public interface ActionListener {
        public void onClose();
    }

    public interface EventListener {
        public void onClearAll();
    }

    /**
     * Inflates the erase-all row, appends it at the end of the shared content layout and takes its
     * first child as the button. It returns the row so that close can unbind it.
     */
    private View eraseAllButton() {
        LinearLayout contentLayout = (LinearLayout) mTotalLayoutContainer.findViewById(R.id.drawing_brush_setting_popup_item_content);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout eraseAllLayout = (RelativeLayout) inflater.inflate(R.layout.drawing_brush_setting_popup_eraseall, null);

        contentLayout.addView(eraseAllLayout);
        mEraseAllButton = (Button) eraseAllLayout.getChildAt(0);

        mEraseAllButton.setText(mContext.getResources().getString(R.string.pen_string_clear_all).toUpperCase());
        try {
            String fontName = mUtilText.getFontPathFlipFont(mContext, 1);
            // Keeps only the last path segment, so "/x/Default" becomes "Default". A name without
            // a slash is kept whole.
            String[] list = fontName.split("/");

            if (list.length - 1 > 0) {
                fontName = list[list.length-1];
            }
            // Flip-font names monotype or default, or an empty name, get Roboto Regular, and any
            // other name gets Typeface.DEFAULT. An exception during font lookup is only printed,
            // and the button keeps its current typeface.
            if ("monotype".equalsIgnoreCase(fontName) || "default".equalsIgnoreCase(fontName) || "".equals(fontName)) {
                mEraseAllButton.setTypeface(SPenUtilText.getTyface("/system/fonts/Roboto-Regular.ttf"));
            } else {
                mEraseAllButton.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] { }
        };

        // The pressed and default states get the same color, so the text does not change when
        // pressed.
        int[] colors = new int[] {
                Color.argb(255, 244,106,78),
                Color.argb(255, 244,106,78)
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        mEraseAllButton.setTextColor(colorStateList);
        // Registers the button background with the observer under the clear_all_button key, using
        // a black base and a ripple at RIPPLE_EFFECT_OPACITY.
        mSpenSettingObserver.addButtonBackground(mEraseAllButton, clearAllButtonPath, Color.BLACK, Color.argb(RIPPLE_EFFECT_OPACITY, 0,0,0));

        return eraseAllLayout;
    }
}
