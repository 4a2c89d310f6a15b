/*
 * Drives the pen, remover and selection setting panels of a writing canvas and holds the current
 * pen, remover and selection settings that those panels and the host edit. Each panel is built
 * lazily by initSettingLayout, registers this object as its canvas view, and is added to the
 * container given to setSettingContainer, so that call must come before any panel is created.
 * Settings arrive through the set...SettingInfo methods, which log analytics, update the held
 * info, forward the values to the SettingActionListener and write them to SettingViewInfoManager
 * only when they differ from its selected entry. settingVisible toggles one panel at a time,
 * rearrangeSettingView places it above or below the drawn area, and close releases the panels and
 * state.
 */
package com.samsung.android.sdk.composer.writing;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.util.SpenAnalyticsUtil;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
import com.samsung.android.sdk.pen.settingui.SpenSettingPenLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingRemoverLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingSelectionLayout;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.spen.R;

import java.util.ArrayList;

public class WritingSettingViewManager implements SpenSettingViewInterface, SpenSettingViewPenInterface, SpenSettingViewTextInterface,
                                    SpenSettingViewEraserInterface, SpenSettingViewRemoverInterface, SpenSettingViewSelectionInterface {
    private static final String TAG = "WritingSettingViewManager";

    /**
     * getColorType matches these palette colors exactly, alpha included, to map a pen color onto
     * an analytics index from 1 to 9; any other value maps to 0.
     */
    private static final int COLOR_RED = 0xFFF44336;
    private static final int COLOR_ORANGE = 0xFFFF9800;
    private static final int COLOR_YELLOW = 0xFFFFEB3B;
    private static final int COLOR_BLACK = 0xFF252525;
    private static final int COLOR_BLUE = 0xFF0338D0;
    private static final int COLOR_LIGHT_BLUE = 0xFF03A9F4;
    private static final int COLOR_LIGHT_GREEN = 0xFF8BC34A;
    private static final int COLOR_PURPLE = 0xFFA703D0;
    private static final int COLOR_GREY = 0xFFA5A5A5;

    /**
     * Panel kinds accepted by settingVisible and initSettingLayout and reported back through
     * onRequestSetSettingVisible; SETTING_COLORPICKER and SETTING_SPUIT both live inside the pen
     * panel.
     */
    static final int SETTING_NONE = 0;
    static final int SETTING_PEN = 1;
    static final int SETTING_REMOVER = 2;
    static final int SETTING_SELECTION = 3;
    static final int SETTING_COLORPICKER = 4;
    static final int SETTING_SPUIT = 5;

    /**
     * The context supplies resources and builds the panels; the composer view's parent is passed
     * to each new panel, and its post queue applies color picker changes.
     */
    private Context mContext;
    private ViewGroup mCanvasLayout;
    private View mComposerView;

    /**
     * Receives each panel as it is created; null until setSettingContainer is called and again
     * after close.
     */
    private ViewGroup mSpenSettingContainer = null;
    /**
     * Each panel is null until first needed and is created at most once until close clears it.
     */
    private SpenSettingPenLayout mSpenSettingPenLayout = null;
    private SpenSettingRemoverLayout mSpenSettingRemoverLayout = null;
    private SpenSettingSelectionLayout mSpenSettingSelectionLayout = null;
    /**
     * Holds the saved pen entries, remover entries and selection info with their selected indexes;
     * pen list changes are pushed to the pen panel if it exists.
     */
    private SettingViewInfoManager mSettingViewInfoManager;

    private SettingActionListener mActionListener = null;

    /**
     * Current settings. setPenSettingInfo replaces the pen object by reference, while the remover
     * and selection objects are updated field by field.
     */
    private SpenSettingPenInfo mSpenSettingPenInfo = new SpenSettingPenInfo();
    private SpenSettingRemoverInfo mSpenSettingRemoverInfo = new SpenSettingRemoverInfo();
    private SpenSettingSelectionInfo mSpenSettingSelectionInfo = new SpenSettingSelectionInfo();

    /**
     * Host callbacks: the onRequestSet... methods carry setting values out,
     * onRequestSetSettingVisible reports panel visibility with the SETTING_ constants, and
     * onRequestGetToolTypeAction supplies what getToolTypeAction returns.
     */
    interface SettingActionListener {
        void onRequestSetSelectionSettingInfo(int type);
        void onRequestSetRemoverSettingInfo(int type, float size);
        void onRequestSetPenSettingInfo(String name, float size, int color, String advancedSettingInfoString, boolean isCurved,
                                                                                boolean isEraserEnabled);
        void onRequestSetTextSettingInfo(int align, int bgColor, int bulletType, int color, int direction, String font,
                        boolean isRTLmode, int lineIndent, float lineSpacing, int lineSpacingType, float size, int style);
        void onRequestSetToolTypeAction(int toolType, int action);
        int onRequestGetToolTypeAction(int toolType);
        void onRequestSetSettingVisible(int viewType, boolean visible);
        void onRequestClearAll();
        void onRequestStopPlayingVideo();
        void onCloseControl();
    }

    /**
     * The info manager is created first and given a listener that refreshes the pen panel's list
     * when saved pen entries change; the null check is needed because the panel is created lazily
     * and may not exist yet.
     */
    WritingSettingViewManager(Context context, View composerView) {
        mSettingViewInfoManager = new SettingViewInfoManager(context);
        mSettingViewInfoManager.setInfoListChangeListener(new SettingViewInfoManager.InfoListChangeListener() {
            @Override
            public void onPenInfoListChanged(ArrayList<SpenSettingPenInfo> infoList) {
                if (mSpenSettingPenLayout != null) {
                    mSpenSettingPenLayout.setPenInfoList(infoList);
                }
            }
        });
        mContext = context;
        mComposerView = composerView;
    }

    /**
     * May be null; every forwarding call checks for it and does nothing without a listener.
     */
    void setActionListener(SettingActionListener listener) {
        mActionListener = listener;
    }

    /**
     * A null layout is ignored and any earlier canvas layout is kept; rearrangeSettingView reads
     * its size.
     */
    void setCanvasLayout(ViewGroup layout) {
        if (layout != null) {
            mCanvasLayout = layout;
        }
    }

    /**
     * Closes each panel that was created, then drops the held settings, the info manager, the
     * canvas layout and the container. The pen, remover and selection getters return null
     * afterwards, and posted layout updates re-check the panel fields so they skip panels closed
     * in the meantime.
     */
    void close() {
        if (mSpenSettingPenLayout != null) {
            mSpenSettingPenLayout.close();
            mSpenSettingPenLayout = null;
        }

        if (mSpenSettingRemoverLayout != null) {
            mSpenSettingRemoverLayout.close();
            mSpenSettingRemoverLayout = null;
        }

        if (mSpenSettingSelectionLayout != null) {
            mSpenSettingSelectionLayout.close();
            mSpenSettingSelectionLayout = null;
        }

        mSpenSettingPenInfo = null;
        mSpenSettingRemoverInfo = null;
        mSpenSettingSelectionInfo = null;

        if (mSettingViewInfoManager != null) {
            mSettingViewInfoManager.close();
            mSettingViewInfoManager = null;
        }

        mCanvasLayout = null;
        mSpenSettingContainer = null;
    }

    /**
     * The container is stored first, then the selected saved entries are replayed through the
     * three setters, so the held settings, the host and the analytics state all start from what
     * the info manager has saved.
     */
    void setSettingContainer(ViewGroup container) {
        mSpenSettingContainer = container;
        setPenSettingInfo(mSettingViewInfoManager.getSettingPenInfoByIndex(mSettingViewInfoManager.getSettingPenSelectedIndex()));
        setRemoverSettingInfo(mSettingViewInfoManager.getSettingRemoverInfoByIndex(mSettingViewInfoManager
                .getSettingRemoverSelectedIndex()));
        setSelectionSettingInfo(mSettingViewInfoManager.getSettingSelectionInfo());
    }

    /**
     * Shows, hides or toggles panels for a SETTING_ type. For pen, remover and selection, a
     * visible panel is closed and a hidden one is opened and positioned around drawRect; the other
     * two panels are hidden either way, so at most one of the three stays open. The close reason,
     * canvas touch or other, is logged only when the panel was visible before the call.
     */
    void settingVisible(int settingType, boolean isCanvasTouch, RectF drawRect) {
        switch (settingType) {
        case SETTING_NONE:
            if (isCanvasTouch && mSpenSettingPenLayout != null && mSpenSettingPenLayout.isColorSpoidVisible()) {
                // Do not hide setting UI if the color picker is now on spuit mode
                return;
            }
            // Once past the spuit check, the host is asked to stop any playing video even when no
            // panel is open.
            if (mActionListener != null) {
                mActionListener.onRequestStopPlayingVideo();
            }
            // Each panel is touched only if it exists, so this branch never creates a panel.
            if (mSpenSettingPenLayout != null) {
                if(isPenSettingViewShown()) {
                    if(isCanvasTouch) {
                        SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_PEN_SETTINGS_OPEN_AND_CLOSE, "Canvas touch");
                    } else {
                        SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_PEN_SETTINGS_OPEN_AND_CLOSE, "Others");
                    }
                }
                // The spuit and color picker popup close together with the pen panel so neither is
                // left on screen without it.
                hideColorSpuit();
                hideColorPickerPopup();
                hidePenSettingView();
            }
            if (mSpenSettingRemoverLayout != null) {
                if (isRemoverSettingViewShown()) {
                    if (isCanvasTouch) {
                        SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_ERASER_SETTINGS_OPEN_AND_CLOSE, "Canvas touch");
                    } else {
                        SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_ERASER_SETTINGS_OPEN_AND_CLOSE, "Others");
                    }
                }
                hideRemoverSettingView();
            }
            if (mSpenSettingSelectionLayout != null) {
                if(isSelectionSettingViewShown()) {
                    if(isCanvasTouch) {
                        SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_SELECTION_SETTINGS_OPEN_AND_CLOSE, "Canvas touch");
                    } else {
                        SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_SELECTION_SETTINGS_OPEN_AND_CLOSE, "Others");
                    }
                }
                hideSelectionSettingView();
            }
            break;
        case SETTING_PEN:
            // Ensures the pen panel exists; the direct calls on it below rely on that.
            initSettingLayout(SETTING_PEN);
            if (isPenSettingViewShown()) {
                if (isCanvasTouch) {
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_PEN_SETTINGS_OPEN_AND_CLOSE, "Canvas touch");
                } else {
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_PEN_SETTINGS_OPEN_AND_CLOSE, "Others");
                }
            }
            // Visibility is set before rearrangeSettingView because that method returns at once
            // for a panel that is not shown.
            if (!isPenSettingViewShown()) {
                mSpenSettingPenLayout.setVisibility(View.VISIBLE);
                mSpenSettingPenLayout.setViewMode(0);
                rearrangeSettingView(settingType, drawRect);
            } else {
                hidePenSettingView();
            }
            hideRemoverSettingView();
            hideSelectionSettingView();
            break;
        case SETTING_REMOVER:
            initSettingLayout(SETTING_REMOVER);
            // Visibility is read directly because initSettingLayout has just guaranteed that the
            // remover panel exists.
            if (mSpenSettingRemoverLayout.getVisibility() == View.VISIBLE) {
                if(isCanvasTouch) {
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_ERASER_SETTINGS_OPEN_AND_CLOSE, "Canvas touch");
                } else {
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_ERASER_SETTINGS_OPEN_AND_CLOSE, "Others");
                }
            }
            if (mSpenSettingRemoverLayout.getVisibility() != View.VISIBLE) {
                mSpenSettingRemoverLayout.setVisibility(View.VISIBLE);
                rearrangeSettingView(settingType, drawRect);
            } else {
                hideRemoverSettingView();
            }
            hidePenSettingView();
            hideSelectionSettingView();
            break;
        case SETTING_SELECTION:
            initSettingLayout(SETTING_SELECTION);
            if (mSpenSettingSelectionLayout.getVisibility() == View.VISIBLE) {
                if (isCanvasTouch) {
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_SELECTION_SETTINGS_OPEN_AND_CLOSE, "Canvas touch");
                } else {
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_SELECTION_SETTINGS_OPEN_AND_CLOSE, "Others");
                }
            }
            if (mSpenSettingSelectionLayout.getVisibility() != View.VISIBLE) {
                mSpenSettingSelectionLayout.setVisibility(View.VISIBLE);
                rearrangeSettingView(settingType, drawRect);
            } else {
                hideSelectionSettingView();
            }
            hidePenSettingView();
            hideRemoverSettingView();
            break;
        // Opens the pen panel with its color picker popup and closes the spuit; unlike SETTING_PEN
        // this never toggles the panel off and does not reposition it.
        case SETTING_COLORPICKER:
            initSettingLayout(SETTING_PEN);
            mSpenSettingPenLayout.setVisibility(View.VISIBLE);
            mSpenSettingPenLayout.showColorPickerPopup();
            hideColorSpuit();
            hideRemoverSettingView();
            hideSelectionSettingView();
            break;
        // Spuit mode: the pen panel and its color picker popup are hidden and only the spuit is
        // shown.
        case SETTING_SPUIT:
            initSettingLayout(SETTING_PEN);
            hidePenSettingView();
            hideColorPickerPopup();
            showColorSpuit();
            hideRemoverSettingView();
            hideSelectionSettingView();
            break;
        }
    }

    /**
     * Places a shown panel centered horizontally, below drawRect or above it, on whichever side
     * has more room. A hidden panel of the given type, or a null or empty drawRect, leaves the
     * layout unchanged.
     */
    void rearrangeSettingView(int settingType, RectF drawRect) {
        if (settingType == SETTING_PEN && !isPenSettingViewShown()
                || settingType == SETTING_REMOVER && !isRemoverSettingViewShown()
                || settingType == SETTING_SELECTION && !isSelectionSettingViewShown()) {
            return;
        }

        if (drawRect == null || drawRect.isEmpty()) {
            return;
        }

        final int[] location = new int[2];
        mCanvasLayout.getLocationInWindow(location);
        // Gap in pixels from a dimension resource, used around drawRect and at the canvas edges.
        final int margin = (int) mContext.getResources().getDimension(R.dimen.handwriting_pen_setting_popup_margin);
        final int canvasWidth = mCanvasLayout.getWidth();
        final int canvasHeight = mCanvasLayout.getHeight();
        int canvasOrientation;
        final int partialCanvasSize;
        final boolean isTopAreaWider;
        int adjustTopHeight;
        int adjustBottomHeight;

        // Orientation comes from the canvas layout's own aspect, not the device configuration; a
        // square canvas counts as portrait.
        if (canvasWidth > canvasHeight) {
            canvasOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            canvasOrientation = Configuration.ORIENTATION_PORTRAIT;
        }

        // Free space above and below drawRect, each reduced by a gap of two margins; only the
        // lower value is floored at zero. Example with a 2000 px canvas, margin 20, drawRect top
        // 600 and bottom 900: top space 560, bottom space 1060.
        int drawRectTopHeight = Math.round(drawRect.top) - margin * 2;
        int drawRectBottomHeight = canvasHeight - Math.round(drawRect.bottom) - margin * 2;
        drawRectBottomHeight = Math.max(drawRectBottomHeight, 0);
        // Least space a panel is fitted into: two and a half title bar heights.
        partialCanvasSize = (int) (mContext.getResources().getDimension(R.dimen.common_setting_title_layout_height) * 2.5f);
        // The side is chosen from the raw spaces, before the adjustment below; a tie goes to the
        // top.
        isTopAreaWider = drawRectTopHeight >= drawRectBottomHeight;
        adjustTopHeight = drawRectTopHeight;
        adjustBottomHeight = drawRectBottomHeight;
        // A side with less than partialCanvasSize is widened to the canvas height, or to
        // partialCanvasSize if that is larger, which drives the margin computed for that side to
        // zero so the panel sits flush at the canvas edge. Example: canvas 2000, top space 100,
        // margin 20 gives 2000, then 1980, and a bottom margin of max(2000 - 1980 - 20, 0) = 0.
        if (adjustTopHeight < partialCanvasSize) {
            adjustTopHeight = partialCanvasSize < canvasHeight ? canvasHeight : partialCanvasSize;
        }
        if (adjustBottomHeight < partialCanvasSize) {
            adjustBottomHeight = partialCanvasSize < canvasHeight ? canvasHeight : partialCanvasSize;
        }
        // One more margin is taken off here; the margin formulas add it back so the final gap from
        // drawRect stays two margins.
        adjustTopHeight -= margin;
        adjustBottomHeight -= margin;

        switch (settingType) {
        case SETTING_PEN:
            if (mSpenSettingPenLayout != null) {
                RelativeLayout.LayoutParams settingLayoutParam = (RelativeLayout.LayoutParams) mSpenSettingPenLayout.getLayoutParams();
                // The new params copy only width and height, so rules from an earlier placement
                // are dropped instead of piling up.
                final RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                        settingLayoutParam.width, settingLayoutParam.height);
                // Portrait canvases, and pen panels whose height wraps content, follow the
                // above-or-below rule.
                if (canvasOrientation == Configuration.ORIENTATION_PORTRAIT || settingLayoutParam.height == RelativeLayout.LayoutParams.WRAP_CONTENT) {
                    layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    // Top side wider: anchored to the bottom so the panel's lower edge ends two
                    // margins above drawRect, since the bottom margin works out to canvasHeight -
                    // drawRect.top + 2 * margin.
                    if (isTopAreaWider) {
                        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParam.topMargin = margin;
                        layoutParam.bottomMargin = Math.max(canvasHeight - adjustTopHeight - margin, 0);
                    } else {
                        // Bottom side wider: anchored to the top, starting two margins below
                        // drawRect; in the example, 2000 - (1060 - 20) - 20 = 940, which is 40 px
                        // under the bottom edge at 900.
                        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParam.topMargin = Math.max(canvasHeight - adjustBottomHeight - margin, 0);
                        layoutParam.bottomMargin = margin;
                    }
                } else {
                    // Landscape canvas with a fixed or matched pen panel height: top-aligned with
                    // one margin at each end, ignoring drawRect.
                    layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParam.topMargin = margin;
                    layoutParam.bottomMargin = margin;
                }
                if (mSpenSettingPenLayout != null) {
                    // The params are applied on a later pass of the UI thread's queue; the field
                    // is read again inside because close may have cleared it by then.
                    mSpenSettingPenLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSpenSettingPenLayout != null) {
                                mSpenSettingPenLayout.setLayoutParams(layoutParam);
                            }
                        }
                    });
                }
            }
            break;
        case SETTING_REMOVER:
            if (mSpenSettingRemoverLayout != null) {
                RelativeLayout.LayoutParams settingLayoutParam = (RelativeLayout.LayoutParams) mSpenSettingRemoverLayout.getLayoutParams();
                final RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                        settingLayoutParam.width, settingLayoutParam.height);
                // Remover and selection panels use the above-or-below rule regardless of
                // orientation.
                layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (isTopAreaWider) {
                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParam.topMargin = margin;
                    layoutParam.bottomMargin = Math.max(canvasHeight - adjustTopHeight - margin, 0);
                } else {
                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParam.topMargin = Math.max(canvasHeight - adjustBottomHeight - margin, 0);
                    layoutParam.bottomMargin = margin;
                }
                if (mSpenSettingRemoverLayout != null) {
                    mSpenSettingRemoverLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSpenSettingRemoverLayout != null) {
                                mSpenSettingRemoverLayout.setLayoutParams(layoutParam);
                            }
                        }
                    });
                }
            }
            break;

        case SETTING_SELECTION:
            if (mSpenSettingSelectionLayout != null) {
                RelativeLayout.LayoutParams settingLayoutParam = (RelativeLayout.LayoutParams) mSpenSettingSelectionLayout
                        .getLayoutParams();
                final RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                        settingLayoutParam.width, settingLayoutParam.height);
                layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (isTopAreaWider) {
                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParam.topMargin = margin;
                    layoutParam.bottomMargin = Math.max(canvasHeight - adjustTopHeight - margin, 0);
                } else {
                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParam.topMargin = Math.max(canvasHeight - adjustBottomHeight - margin, 0);
                    layoutParam.bottomMargin = margin;
                }
                if (mSpenSettingSelectionLayout != null) {
                    mSpenSettingSelectionLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSpenSettingSelectionLayout != null) {
                                mSpenSettingSelectionLayout.setLayoutParams(layoutParam);
                            }
                        }
                    });
                }
            }
            break;
        }
    }

    /**
     * Logs the current pen for the first-writing event as a prefix, the size index, and def or cus
     * for a predefined or custom color. The prefix comes from the first of penName entries 0 to 4
     * that contains the current pen name; with no match nothing is logged. Float.toString always
     * writes a decimal part, so a size index of 2 gives labels such as Fo_2.0_def.
     */
    void updateGSIMLoggingPenSettingInfo() {
        initSettingLayout(SETTING_PEN);
        String sizeLevel = Float.toString(mSpenSettingPenLayout.getIndexByPenSize(mSpenSettingPenInfo));
        String color;
        if (mSpenSettingPenLayout.isDefinedColor(mSpenSettingPenInfo)) {
            color = "def";
        } else {
            color = "cus";
        }
        if (SettingViewDefaultInfo.penName[0].contains(mSpenSettingPenInfo.name)) {
            SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_PEN_SETTINGS_FIRST_WRITING, "Fo_" + sizeLevel + "_" + color);
        } else if (SettingViewDefaultInfo.penName[1].contains(mSpenSettingPenInfo.name)) {
            SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_PEN_SETTINGS_FIRST_WRITING, "Ca_" + sizeLevel + "_" + color);
        } else if (SettingViewDefaultInfo.penName[2].contains(mSpenSettingPenInfo.name)) {
            SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_PEN_SETTINGS_FIRST_WRITING, "Pc_" + sizeLevel + "_" + color);
        } else if (SettingViewDefaultInfo.penName[3].contains(mSpenSettingPenInfo.name)) {
            SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_PEN_SETTINGS_FIRST_WRITING, "Pe_" + sizeLevel + "_" + color);
        } else if (SettingViewDefaultInfo.penName[4].contains(mSpenSettingPenInfo.name)) {
            SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_PEN_SETTINGS_FIRST_WRITING, "Hi_" + sizeLevel + "_" + color);
        }
    }

    /**
     * Wires a new pen panel: loads the saved pen list and selected entry, registers this object as
     * its canvas view and its logging and visibility listeners, then adds it to the container.
     * mSpenSettingContainer must already be set.
     */
    private void setSettingPenLayout(SpenSettingPenLayout settingPenLayout) {
        mSpenSettingPenLayout = settingPenLayout;
        if (mSpenSettingPenLayout != null) {
            mSpenSettingPenLayout.setPenInfoList(mSettingViewInfoManager.getSettingPenInfoList());
            mSpenSettingPenLayout.setInfo(mSettingViewInfoManager.getSettingPenInfoByIndex(mSettingViewInfoManager
                    .getSettingPenSelectedIndex()));
            mSpenSettingPenLayout.setCanvasView(this);
            // Log close and color picker events of the pen setting view.
            mSpenSettingPenLayout.setGSIMLoggingListener(new SpenSettingPenLayout.GSIMLoggingListener() {
                @Override
                public void onClosed() {
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_WRITING, SpenAnalyticsUtil.EVENT_WRITING_PEN_SETTING_CLOSE);
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_PEN_SETTINGS_OPEN_AND_CLOSE, "Close button");
                }

                @Override
                public void onColorPickerSelected() {
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_WRITING, SpenAnalyticsUtil.EVENT_WRITING_COLOR_PICKER);
                }
            });

            mSpenSettingPenLayout.setVisibilityChangedListener(new SpenSettingPenLayout.ViewListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    // An event whose visibility no longer matches the panel's current one is
                    // dropped, so the host only hears the current state.
                    if (mSpenSettingPenLayout.getVisibility() != visibility) {
                        return;
                    }
                    if (mActionListener != null) {
                        mActionListener.onRequestSetSettingVisible(WritingSettingViewManager.SETTING_PEN,
                                        visibility == View.VISIBLE);
                    }
                }
            });

            // Spuit visibility is reported to the host under SETTING_COLORPICKER, not
            // SETTING_SPUIT.
            mSpenSettingPenLayout.setPenSpuitVisibilityChangedListener(new SpenSettingPenLayout.SpenPenSpuitViewListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    if(mActionListener != null) {
                        mActionListener.onRequestSetSettingVisible(WritingSettingViewManager.SETTING_COLORPICKER,
                                        visibility == View.VISIBLE);
                    }
                }
            });

            // Starts hidden so that creating the panel from a getter or setter does not show it.
            mSpenSettingPenLayout.setVisibility(View.GONE);
            mSpenSettingContainer.addView(mSpenSettingPenLayout);
        }
    }

    /**
     * Same wiring for the remover panel, plus a clear-all listener that asks the host to clear and
     * logs the action; it is hidden through hideRemoverSettingView before being added.
     */
    private void setSettingRemoverLayout(SpenSettingRemoverLayout settingRemoverLayout) {
        mSpenSettingRemoverLayout = settingRemoverLayout;
        if (mSpenSettingRemoverLayout != null) {
            mSpenSettingRemoverLayout.setInfo(mSettingViewInfoManager
                            .getSettingRemoverInfoByIndex(mSettingViewInfoManager.getSettingRemoverSelectedIndex()));
            mSpenSettingRemoverLayout.setCanvasView(this);
            mSpenSettingRemoverLayout.setRemoverListener(new SpenSettingRemoverLayout.EventListener() {
                @Override
                public void onClearAll() {
                    if (mActionListener != null) {
                        mActionListener.onRequestClearAll();
                    }
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_ERASER_SETTINGS_OPEN_AND_CLOSE);
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_WRITING, SpenAnalyticsUtil.EVENT_WRITING_ERASE_ALL);
                }
            });
            mSpenSettingRemoverLayout.setGSIMLoggingListener(new SpenSettingRemoverLayout.GSIMLoggingListener() {
                @Override
                public void onSeekbarChanged(int size) {
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_WRITING, SpenAnalyticsUtil.EVENT_WRITING_ERASER_SIZE, size);
                }

                @Override
                public void onClosed() {
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_WRITING, SpenAnalyticsUtil.EVENT_WRITING_ERASER_SETTING_CLOSE);
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_ERASER_SETTINGS_OPEN_AND_CLOSE, "Close button");
                }
            });
            mSpenSettingRemoverLayout.setVisibilityChangedListener(new SpenSettingRemoverLayout.ViewListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    if (mActionListener != null) {
                        mActionListener.onRequestSetSettingVisible(WritingSettingViewManager.SETTING_REMOVER,
                                        visibility == View.VISIBLE);
                    }
                }
            });
            hideRemoverSettingView();
            mSpenSettingContainer.addView(mSpenSettingRemoverLayout);
        }
    }

    /**
     * Same wiring for the selection panel, which has no entry list, only the single saved
     * selection info.
     */
    private void setSettingSelectionLayout(SpenSettingSelectionLayout settingSelectionLayout) {
        mSpenSettingSelectionLayout = settingSelectionLayout;
        if (mSpenSettingSelectionLayout != null) {
            mSpenSettingSelectionLayout.setCanvasView(this);
            mSpenSettingSelectionLayout.setInfo(mSettingViewInfoManager.getSettingSelectionInfo());
            mSpenSettingSelectionLayout.setGSIMLoggingListener(new SpenSettingSelectionLayout.GSIMLoggingListener() {
                @Override
                public void onClosed() {
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_WRITING, SpenAnalyticsUtil.EVENT_WRITING_SELECTION_SETTING_CLOSE);
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, SpenAnalyticsUtil.EVENT_EDIT_PEN_SELECTION_SETTINGS_OPEN_AND_CLOSE, "Close button");
                }
            });
            mSpenSettingSelectionLayout.setVisibilityChangedListener(new SpenSettingSelectionLayout.ViewListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    if (mActionListener != null) {
                        mActionListener.onRequestSetSettingVisible(WritingSettingViewManager.SETTING_SELECTION,
                                        visibility == View.VISIBLE);
                    }
                }
            });
            hideSelectionSettingView();
            mSpenSettingContainer.addView(mSpenSettingSelectionLayout);
        }
    }

    /**
     * Maps a pen name to an analytics pen type by substring, tested in the order below so the
     * first match wins; a name matching none gives 0, which setPenSettingInfo does not log.
     */
    private int getPenType(String penName) {
        if (penName.contains("Fountain")) {
            return 1;
        } else if (penName.contains("Oblique")) {
            return 2;
        } else if (penName.contains("Ink")) {
            return 3;
        } else if (penName.contains("Pencil")) {
            return 4;
        } else if (penName.contains("Marker")) {
            return 5;
        } else if (penName.contains("Brush")) {
            return 6;
        }
        return 0;
    }

    /**
     * Exact ARGB match against the palette constants, so a palette hue with an alpha other than
     * 0xFF gives 0 and is not logged.
     */
    private int getColorType(int color) {
        switch (color) {
            case COLOR_RED:
                return 1;
            case COLOR_ORANGE:
                return 2;
            case COLOR_YELLOW:
                return 3;
            case COLOR_LIGHT_GREEN:
                return 4;
            case COLOR_LIGHT_BLUE:
                return 5;
            case COLOR_BLUE:
                return 6;
            case COLOR_PURPLE:
                return 7;
            case COLOR_GREY:
                return 8;
            case COLOR_BLACK:
                return 9;
            default:
                return 0;
        }
    }

    /**
     * Both canvas size getters report 0 regardless of the canvas; rearrangeSettingView reads the
     * size from mCanvasLayout instead.
     */
    @Override
    public int getCanvasHeight() {
        return 0;
    }

    @Override
    public int getCanvasWidth() {
        return 0;
    }

    /**
     * The shown checks are false while a panel has not been created.
     */
    public boolean isPenSettingViewShown() {
        return (mSpenSettingPenLayout != null && mSpenSettingPenLayout.getVisibility() == View.VISIBLE);
    }

    public void hidePenSettingView() {
        if (mSpenSettingPenLayout != null) {
            mSpenSettingPenLayout.setVisibility(View.GONE);
        }
    }

    public boolean isRemoverSettingViewShown() {
        return (mSpenSettingRemoverLayout != null && mSpenSettingRemoverLayout.getVisibility() == View.VISIBLE);
    }

    public void hideRemoverSettingView() {
        if (mSpenSettingRemoverLayout != null) {
            mSpenSettingRemoverLayout.setVisibility(View.GONE);
        }
    }

    public boolean isSelectionSettingViewShown() {
        return (mSpenSettingSelectionLayout != null && mSpenSettingSelectionLayout.getVisibility() == View.VISIBLE);
    }

    public void hideSelectionSettingView() {
        if (mSpenSettingSelectionLayout != null) {
            mSpenSettingSelectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * False before the pen panel exists; the hide methods nearby likewise do nothing then rather
     * than creating it.
     */
    public boolean isColorPickerPopupShown() {
        return mSpenSettingPenLayout != null && mSpenSettingPenLayout.isColorPickerPopupVisible();
    }

    public void hideColorPickerPopup() {
        if (mSpenSettingPenLayout != null) {
            mSpenSettingPenLayout.closeColorPickerPopup();
        }
    }

    /**
     * Creates the pen panel if needed and applies the recent color at the given index; a null list
     * or an index at or past its end leaves the color unchanged.
     */
    public void selectRecentColorPickerColor(int recentColorIndex) {
        initSettingLayout(SETTING_PEN);
        ArrayList<Integer> recentColors = mSpenSettingPenLayout.getColorPickerRecentColors();

        if (recentColors == null || recentColors.size() <= recentColorIndex) {
            return;
        }

        int color = recentColors.get(recentColorIndex);
        mSpenSettingPenLayout.setColorPickerColor(color);
    }

    /**
     * The pen panel is created first if needed so its recent color list can be read.
     */
    public boolean hasRecentColorPickerColor(int hasRecentColorIndex) {
        if (mSpenSettingPenLayout == null) {
            initSettingLayout(SETTING_PEN);
        }

        ArrayList<Integer> recentColors = mSpenSettingPenLayout.getColorPickerRecentColors();

        if (recentColors == null || recentColors.size() <= hasRecentColorIndex) {
            return false;
        }
        return true;
    }

    /**
     * Reads the color of the pen panel's info, whereas getNewColorPickerColor reads the color held
     * by its color picker.
     */
    public int getCurrentColorPickerColor() {
        if (mSpenSettingPenLayout == null) {
            initSettingLayout(SETTING_PEN);
        }

        return mSpenSettingPenLayout.getInfo().color;
    }

    public int getNewColorPickerColor() {
        if (mSpenSettingPenLayout == null) {
            initSettingLayout(SETTING_PEN);
        }

        return mSpenSettingPenLayout.getColorPickerColor();
    }

    public void setColorPicker(int color) {
        if (mSpenSettingPenLayout == null) {
            initSettingLayout(SETTING_PEN);
        }
        // Example of the swap: 0xFF112233 splits into alpha FF, red 11, green 22, blue 33 and is
        // stored as 0xFF332211.
        final int tempColor = color;
        final int alpha = ((tempColor) >> 24) & 0xFF;
        int red = (tempColor >> 16) & 0xFF;
        int green = (tempColor >> 8) & 0xFF;
        int blue = tempColor & 0xFF;

        // The red and blue channels of the given color are swapped.
        mSpenSettingPenInfo.color = Color.argb(alpha, blue, green, red);
        // The changed info reaches the panel on the composer view's UI queue. This path goes
        // around setPenSettingInfo, so nothing is forwarded to the host or saved here.
        mComposerView.post(new Runnable() {
            @Override
            public void run() {
                mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
            }
        });
    }

    public void showColorPickerPopup() {
        initSettingLayout(SETTING_PEN);
        mSpenSettingPenLayout.showColorPickerPopup();
    }

    public boolean isColorSpuitShown() {
        return mSpenSettingPenLayout != null && mSpenSettingPenLayout.isColorSpoidVisible();
    }

    /**
     * The pen panel hosts the spuit, so it is created first when needed.
     */
    public void showColorSpuit() {
        initSettingLayout(SETTING_PEN);
        mSpenSettingPenLayout.showColorSpoid();
    }

    public void hideColorSpuit() {
        if (mSpenSettingPenLayout != null) {
            mSpenSettingPenLayout.hideColorSpoid();
        }
    }

    public String currentPenType() {
        return mSpenSettingPenInfo.name;
    }

    /**
     * Changes the held pen info in place and pushes it to the pen panel; the host listener and the
     * info manager are not called from here.
     */
    public void setPenType(String penType) {
        mSpenSettingPenInfo.name = penType;
        initSettingLayout(SETTING_PEN);
        mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
    }

    public int currentPenColor() {
        return mSpenSettingPenInfo.color;
    }

    public void setPenColor(int penColor) {
        mSpenSettingPenInfo.color = penColor;
        initSettingLayout(SETTING_PEN);
        mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
    }

    /**
     * Updates the held selection type and pushes it to the selection panel, creating it if needed;
     * like the pen setters, this goes around setSelectionSettingInfo.
     */
    public void setSelectionType(int type) {
        mSpenSettingSelectionInfo.type = type;
        initSettingLayout(SETTING_SELECTION);
        mSpenSettingSelectionLayout.setInfo(mSpenSettingSelectionInfo);
    }

    public int getSelectionType() {
        return mSpenSettingSelectionInfo.type;
    }

    public int getEraserType() {
        return mSpenSettingRemoverInfo.type;
    }

    /**
     * Same in-place pattern for the remover type.
     */
    public void setEraserType(int type) {
        mSpenSettingRemoverInfo.type = type;
        initSettingLayout(SETTING_REMOVER);
        mSpenSettingRemoverLayout.setInfo(mSpenSettingRemoverInfo);
    }

    /**
     * The level is read from the pen panel, not from mSpenSettingPenInfo.
     */
    public int getCurrentPenSizeLevel() {
        initSettingLayout(SETTING_PEN);
        return mSpenSettingPenLayout.getPenSizeLevel();
    }

    /**
     * The level is stored in the held info and also passed to the panel with it.
     */
    public void setPenSizeLevel(int penSizeLevel) {
        initSettingLayout(SETTING_PEN);
        mSpenSettingPenInfo.sizeLevel = penSizeLevel;
        mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo, penSizeLevel);
    }

    /**
     * Fixed upper bound of the pen size level range, paired with the lower bound 1 below.
     */
    public int getMaxPenSizeLevel() {
        return 5;
    }

    public int getMinPenSizeLevel() {
        return 1;
    }

    /**
     * Creates the panel for a menu type on first use; the color picker and spuit types map to the
     * pen panel. Each panel is built with the composer view's parent, which must be a
     * RelativeLayout for the cast to succeed. SETTING_NONE and other values create nothing.
     */
    private void initSettingLayout(int menuType) {
        switch (menuType) {
            case SETTING_PEN:
            case SETTING_COLORPICKER:
            case SETTING_SPUIT:
                if (mSpenSettingPenLayout == null) {
                    setSettingPenLayout(new SpenSettingPenLayout(mContext, null,
                                    (RelativeLayout) mComposerView.getParent()));
                }
                break;
            case SETTING_REMOVER:
                if (mSpenSettingRemoverLayout == null) {
                    setSettingRemoverLayout(new SpenSettingRemoverLayout(mContext, null,
                                    (RelativeLayout) mComposerView.getParent()));
                }
                break;
            case SETTING_SELECTION:
                if (mSpenSettingSelectionLayout == null) {
                    setSettingSelectionLayout(new SpenSettingSelectionLayout(mContext, null,
                                    (RelativeLayout) mComposerView.getParent()));
                }
                break;
        }
    }

    /**
     * Eraser and background color settings are accepted and ignored; getEraserSettingInfo likewise
     * returns null.
     */
    @Override
    public void setBackgroundColorChangeListener(Object tag,
            SpenBackgroundColorChangeListener listener) {
    }

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
    }

    /**
     * Applies a remover setting: logs the area event when the type changes (1 for type 1, 2 for
     * any other), copies size and type into the held object, forwards both to the host, then saves
     * the held object only if it differs from the selected saved entry. Null input, or a call
     * after close, does nothing.
     */
    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo settingInfo) {
        if (settingInfo == null || mSpenSettingRemoverInfo == null) {
            return;
        }

        if (mSpenSettingRemoverInfo.type != settingInfo.type) {
            if(settingInfo.type == 1) {
                SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_WRITING, SpenAnalyticsUtil.EVENT_WRITING_ERASE_AREA, "1");
            } else {
                SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_WRITING, SpenAnalyticsUtil.EVENT_WRITING_ERASE_AREA, "2");
            }
        }

        mSpenSettingRemoverInfo.size = settingInfo.size;
        mSpenSettingRemoverInfo.type = settingInfo.type;

        if (mActionListener != null) {
            mActionListener.onRequestSetRemoverSettingInfo(settingInfo.type, settingInfo.size);
        }

        // Comparing before saving means the replay from setSettingContainer, which passes the
        // saved entry itself, does not write it back.
        SpenSettingRemoverInfo comparisonInfo = mSettingViewInfoManager.getSettingRemoverInfoByIndex(mSettingViewInfoManager
                        .getSettingRemoverSelectedIndex());
        if (comparisonInfo == null) {
            return;
        }
        if (mSpenSettingRemoverInfo.size != comparisonInfo.size
                        || mSpenSettingRemoverInfo.type != comparisonInfo.type) {
            mSettingViewInfoManager.setSettingRemoverInfo(mSpenSettingRemoverInfo);
        }
    }

    /**
     * Same flow for selection: a type change logs the lasso event for type 0 and the rectangle
     * event for any other, then the type is stored, forwarded, and saved only if it differs from
     * the saved one.
     */
    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo settingInfo) {
        if (settingInfo == null || mSpenSettingSelectionInfo == null) {
            return;
        }

        if(mSpenSettingSelectionInfo.type != settingInfo.type) {
            if(settingInfo.type == 0) {
                SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_WRITING, SpenAnalyticsUtil.EVENT_WRITING_LASSO);
            }else {
                SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_WRITING, SpenAnalyticsUtil.EVENT_WRITING_RECTANGLE);
            }
        }

        mSpenSettingSelectionInfo.type = settingInfo.type;
        if (mActionListener != null) {
            mActionListener.onRequestSetSelectionSettingInfo(settingInfo.type);
        }

        SpenSettingSelectionInfo comparisonInfo = mSettingViewInfoManager.getSettingSelectionInfo();
        if (comparisonInfo == null) {
            return;
        }

        if (comparisonInfo.type != mSpenSettingSelectionInfo.type) {
            mSettingViewInfoManager.setSettingSelectionInfo(mSpenSettingSelectionInfo);
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        return null;
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        return mSpenSettingRemoverInfo;
    }

    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        return mSpenSettingSelectionInfo;
    }

    /**
     * Applies a pen setting. Analytics compare against the held info: a new name logs the pen
     * type, otherwise a changed size logs a size position and a changed color logs the palette
     * index. The incoming object then becomes the held info by reference, so later in-place
     * setters change that same object.
     */
    @Override
    public void setPenSettingInfo(SpenSettingPenInfo settingInfo) {
        if (mSpenSettingPenInfo != null) {
            if (mSpenSettingPenInfo.name.compareTo(settingInfo.name) != 0) {
                int penType = getPenType(settingInfo.name);
                if (penType > 0) {
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_WRITING, SpenAnalyticsUtil.EVENT_WRITING_PEN_TYPE, String.valueOf(penType));
                }
            } else {
                if (mSpenSettingPenInfo.size != settingInfo.size && mSpenSettingPenLayout != null) {
                    // The position comes from the panel's current size level plus one, not from
                    // settingInfo.
                    int position = mSpenSettingPenLayout.getPenSizeLevel() + 1;
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_WRITING, SpenAnalyticsUtil.EVENT_WRITING_PEN_SIZE, String.valueOf(position));
                }
                if (mSpenSettingPenInfo.color != settingInfo.color) {
                    int colorType = getColorType(settingInfo.color);
                    if (colorType > 0) {
                        SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_WRITING, SpenAnalyticsUtil.EVENT_WRITING_PEN_COLOR, String.valueOf(colorType));
                    }
                }
            }
        }

        // A non-zero sizeLevel replaces size with the engine size for that pen name and level;
        // level 0 keeps the given size. The analytics above compared the size before this
        // conversion.
        if (settingInfo.sizeLevel != 0) {
            settingInfo.size = SpenEngineUtil.convertSizeLevelToSize(mContext, settingInfo.name, settingInfo.sizeLevel);
        }
        mSpenSettingPenInfo = settingInfo;
        if (mActionListener != null) {
            mActionListener.onRequestSetPenSettingInfo(settingInfo.name, settingInfo.size, settingInfo.color,
                            settingInfo.advancedSetting, settingInfo.isCurvable, settingInfo.isEraserEnabled);
        }

        // Saves only when the held info differs from the selected saved entry in color, curve
        // flag, name or size.
        SpenSettingPenInfo comparisonInfo = mSettingViewInfoManager.getSettingPenInfoByIndex(mSettingViewInfoManager
                        .getSettingPenSelectedIndex());
        if (comparisonInfo == null) {
            return;
        }
        // For the pen named here advancedSetting is compared as well, so a change in that field
        // alone is saved only for this pen.
        if (mSpenSettingPenInfo.name.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.Beautify")) {
            if (mSpenSettingPenInfo.color != comparisonInfo.color
                            || mSpenSettingPenInfo.isCurvable != comparisonInfo.isCurvable
                            || !mSpenSettingPenInfo.name.equals(comparisonInfo.name)
                            || mSpenSettingPenInfo.size != comparisonInfo.size
                            || !mSpenSettingPenInfo.advancedSetting.equals(comparisonInfo.advancedSetting)) {
                mSettingViewInfoManager.setSettingPenInfo(mSpenSettingPenInfo);
            }
        } else {
            if (mSpenSettingPenInfo.color != comparisonInfo.color
                            || mSpenSettingPenInfo.isCurvable != comparisonInfo.isCurvable
                            || !mSpenSettingPenInfo.name.equals(comparisonInfo.name)
                            || mSpenSettingPenInfo.size != comparisonInfo.size) {
                mSettingViewInfoManager.setSettingPenInfo(mSpenSettingPenInfo);
            }
        }
    }

    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        return mSpenSettingPenInfo;
    }

    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        return null;
    }

    /**
     * Text settings are forwarded field by field to the host and not stored; getTextSettingInfo
     * returns null.
     */
    @Override
    public void setTextSettingInfo(SpenSettingTextInfo settingInfo) {
        if (mActionListener != null) {
            mActionListener.onRequestSetTextSettingInfo(settingInfo.align, settingInfo.bgColor,
                            settingInfo.bulletType, settingInfo.color, settingInfo.direction,
                            settingInfo.font, settingInfo.isRTLmode, settingInfo.lineIndent,
                            settingInfo.lineSpacing, settingInfo.lineSpacingType, settingInfo.size,
                            settingInfo.style);
        }
    }

    /**
     * Tool type actions live in the host; without a listener a set is dropped and a get returns 0.
     */
    @Override
    public void setToolTypeAction(int toolType, int action) {
        if (mActionListener != null) {
            mActionListener.onRequestSetToolTypeAction(toolType, action);
        }
    }

    @Override
    public int getToolTypeAction(int toolType) {
        if (mActionListener != null) {
            return mActionListener.onRequestGetToolTypeAction(toolType);
        }
        return 0;
    }

    /**
     * Forwarded to the host; does nothing without a listener.
     */
    @Override
    public void closeControl() {
        if (mActionListener != null) {
            mActionListener.onCloseControl();
        }
    }

}
