// Stand-in for the pen SDK's pen setting panel: keeps the pen info it is given and passes it to its canvas view.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;

import java.util.ArrayList;

public class SpenSettingPenLayout extends LinearLayout {
    private SpenSettingPenInfo mInfo = new SpenSettingPenInfo();
    private SpenSettingViewPenInterface mCanvasView;
    private int mViewMode;

    public SpenSettingPenLayout(Context context, String customImagePath, RelativeLayout relativeLayout) {
        super(context);
    }

    public void setCanvasView(SpenSettingViewInterface canvasView) {
        mCanvasView = (SpenSettingViewPenInterface) canvasView;
    }

    public void setInfo(SpenSettingPenInfo info) {
        mInfo = info;
        if (mCanvasView != null) {
            mCanvasView.setPenSettingInfo(info);
        }
    }

    public SpenSettingPenInfo getInfo() {
        return mInfo;
    }

    public void setViewMode(int mode) {
        mViewMode = mode;
    }

    public void close() {
        mCanvasView = null;
    }

    // Members the composer calls: the pen list, the colour picker and spuit state, listeners.
    private ArrayList<SpenSettingPenInfo> mPenInfoList;
    private GSIMLoggingListener mGSIMLoggingListener;
    private ViewListener mViewListener;
    private SpenPenSpuitViewListener mSpuitListener;
    private boolean mColorPickerPopupVisible;
    private boolean mColorSpoidVisible;
    private int mColorPickerColor;
    private final ArrayList<Integer> mRecentColors = new ArrayList<Integer>();

    public interface GSIMLoggingListener {
        void onClosed();

        void onColorPickerSelected();
    }

    public interface ViewListener {
        void onVisibilityChanged(int visibility);
    }

    public interface SpenPenSpuitViewListener {
        void onVisibilityChanged(int visibility);
    }

    public void setPenInfoList(ArrayList<SpenSettingPenInfo> penInfoList) {
        mPenInfoList = penInfoList;
    }

    public void setInfo(SpenSettingPenInfo info, int sizeLevel) {
        info.sizeLevel = sizeLevel;
        setInfo(info);
    }

    public int getPenSizeLevel() {
        return mInfo.sizeLevel;
    }

    public int getIndexByPenSize(SpenSettingPenInfo info) {
        return info.sizeLevel;
    }

    public boolean isDefinedColor(SpenSettingPenInfo info) {
        return false;
    }

    public void setGSIMLoggingListener(GSIMLoggingListener listener) {
        mGSIMLoggingListener = listener;
    }

    public void setVisibilityChangedListener(ViewListener listener) {
        mViewListener = listener;
    }

    public void setPenSpuitVisibilityChangedListener(SpenPenSpuitViewListener listener) {
        mSpuitListener = listener;
    }

    public void showColorPickerPopup() {
        mColorPickerPopupVisible = true;
        if (mGSIMLoggingListener != null) {
            mGSIMLoggingListener.onColorPickerSelected();
        }
    }

    public boolean isColorPickerPopupVisible() {
        return mColorPickerPopupVisible;
    }

    public void closeColorPickerPopup() {
        mColorPickerPopupVisible = false;
    }

    public void setColorPickerColor(int color) {
        mColorPickerColor = color;
        mRecentColors.remove(Integer.valueOf(color));
        mRecentColors.add(0, color);
        mInfo.color = color;
        setInfo(mInfo);
    }

    public int getColorPickerColor() {
        return mColorPickerColor;
    }

    public ArrayList<Integer> getColorPickerRecentColors() {
        return mRecentColors;
    }

    public void showColorSpoid() {
        mColorSpoidVisible = true;
        if (mSpuitListener != null) {
            mSpuitListener.onVisibilityChanged(VISIBLE);
        }
    }

    public void hideColorSpoid() {
        mColorSpoidVisible = false;
        if (mSpuitListener != null) {
            mSpuitListener.onVisibilityChanged(GONE);
        }
    }

    public boolean isColorSpoidVisible() {
        return mColorSpoidVisible;
    }

    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && mViewListener != null) {
            mViewListener.onVisibilityChanged(visibility);
        }
    }
}
