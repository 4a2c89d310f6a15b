/*
 * Builds the brush settings panel for regular pens, which holds a SpenBrushPreview stroke sample
 * and an optional pen type list inserted at the top of the content area. setPenInfo copies the pen
 * name, size, color and eraser flag into the preview. It then adjusts the preview's scale from the
 * canvas size and the original canvas width in dp, and tints the size and alpha seekbars. Size and
 * alpha callbacks from the base layout each update only the matching preview property. close tears
 * down the list container and the preview before the base class closes.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.spen.R;

class SpenBrushPenSettingLayout extends SpenBrushPenBaseLayout {
    private static final String TAG = "SpenBrushPenSettingLayout";

    private RelativeLayout mPenListContainer;
    private SpenBrushPreview mPenPreview;

    SpenBrushPenSettingLayout(Context context, SpenSettingViewPenInterface settingInterface, SpenPenPluginManager pluginManager) {
        super(context, settingInterface, pluginManager);
        initView();
        setListener();
    }

    @Override
    protected void initialize() {
        // Starts from a fresh pen info object, which setPenInfo fills later through the base
        // class.
        mPenInfo = new SpenSettingPenInfo();
        getContext().getResources();
    }

    @Override
    View getPreview() {
        // The preview is created once and reused, so repeated calls return the same view.
        if (mPenPreview == null) {
            mPenPreview = new SpenBrushPreview(getContext());

            int h = getContext().getResources().getDimensionPixelSize(R.dimen.drawing_brush_preview_height_pen);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    h);
            params.gravity = Gravity.CENTER;
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.common_setting_bg_stroke));
            params.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.common_setting_bg_stroke));
            mPenPreview.setLayoutParams(params);
        }

        return mPenPreview;
    }

    @Override
    protected void initView() {
        super.initView();

        mPenListContainer = null;
        // mPenPreview must already exist here, created by getPreview; otherwise this dereference
        // fails.
        mPenPreview.setPenPlugin(mUIDataManager.mPenPluginManager);
    }

    @Override
    void onPenSizeChanged() {
        mPenPreview.setStrokeSize(mPenInfo.size);
        mPenPreview.invalidate();
    }

    @Override
    void onAlphChanged() {
        mPenPreview.setStrokeAlpha(mPenAlpha);
        mPenPreview.invalidate();
    }

    @Override
    void setPenInfo(SpenSettingPenInfo penInfo, int penNameIndex, float maxSettingValue, float minSettingValue, int canvasSize) {
        super.setPenInfo(penInfo, penNameIndex, maxSettingValue, minSettingValue, canvasSize);

        mPenPreview.setPenType(mPenInfo.name);
        mPenPreview.setStrokeSize(mPenInfo.size);
        // In eraser mode the preview is drawn in white, whatever the pen color is.
        mPenPreview.setStrokeColor(mPenInfo.isEraserEnabled ? Color.WHITE : mPenInfo.color);
        mPenPreview.setEraserEnabled(mPenInfo.isEraserEnabled);
        mPenPreview.invalidate();

        /** compute canvas ratio and adjust preview scale */
        double canvasRatio = mCanvasSize / (double) mCanvasSizeOriginal;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        float dp = mCanvasSizeOriginal / metrics.density;

        Log.i(TAG, "setPenInfo canvasRatio=" + canvasRatio + ", dp=" + dp);
        boolean ratioChanged = true;
        // Example: a canvas of 2160 px against an original of 1080 px at density 3 gives a ratio
        // of 2.0 and 360 dp. That is under 600 dp and not below 1.7, so the ratio becomes 3.0 and
        // the preview scale is updated. A ratio of 1 or less updates the scale only for 420 to
        // just under 600 dp.
        if (canvasRatio > 1) {
            if (!(dp >= 600.0f)) {
                if (canvasRatio < 1.7f) {
                    canvasRatio = 1.8f;
                } else {
                    canvasRatio++;
                }
            } else {
                canvasRatio = 1.2f;
            }
        } else if (420 <= dp && dp < 600.0f) {
            canvasRatio = 1.2f;
        } else {
            ratioChanged = false;
        }

        // update preview ratio
        if (ratioChanged) {
            Log.i(TAG, "setPenInfo canvasRatio -> " + canvasRatio);
            mPenPreview.setScale((float) dp);
            mPenPreview.invalidate();
        }

        // In eraser mode both seekbars become transparent.
        if (mPenInfo.isEraserEnabled) {
            mPenSizeSeekbarView.setColor(Color.TRANSPARENT);
            mPenAlphaSeekbarView.setColor(Color.TRANSPARENT);
        } else {
            // The size bar color is forced opaque, so 0x40FF0000 becomes 0xFFFF0000, while the
            // alpha bar keeps the full color including its alpha.
            mPenSizeSeekbarView.setColor(0xFF000000 | (mPenInfo.color & 0x00FFFFFF));
            mPenAlphaSeekbarView.setColor(mPenInfo.color);
        }

        // Resets the panel height to wrap content so it resizes around the updated views.
        mTotalLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTotalLayout.requestLayout();
    }

    @Override
    protected void close() {
        if (mContext == null) {
            return;
        }

        // The pen list parent exists only after addPenListView has inflated the container.
        if (mPenListContainer != null) {
            ViewGroup penListParent = (ViewGroup) mTotalLayoutContainer.findViewById(R.id.pen_list_parent);
            penListParent.removeAllViews();
        }

        // The preview must still exist here, so it is closed and dropped before the base class
        // closes.
        mPenPreview.close();
        mPenPreview = null;

        mUtilImage.unbindDrawables(mPenListContainer);
        mPenListContainer = null;

        super.close();
    }

    @Override
    int getTitleId() {
        return R.string.pen_string_brush_settings;
    }

    /**
     * The container is inflated only on the first call and inserted at index 0, so it sits above
     * the other content. Each call then appends one row, one penlist height tall.
     */
    void addPenListView(SpenBrushPenTypeListView listView) {
        if (mPenListContainer == null) {
            RelativeLayout listLayout = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawing_brush_setting_popup_penlist, null);

            LinearLayout contentLayout = (LinearLayout) mTotalLayoutContainer.findViewById(R.id.drawing_brush_setting_popup_item_content);
            contentLayout.addView(listLayout, 0);

            mPenListContainer = listLayout;
        }

        ViewGroup penListParent = (ViewGroup) mTotalLayoutContainer.findViewById(R.id.pen_list_parent);

        int rowHeight = getContext().getResources().getDimensionPixelSize(R.dimen.drawing_brush_setting_penlist_height);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        penListParent.addView(listView, params);
    }

    @Override
    protected boolean needSeekBarStroke() {
        return true;
    }
}
