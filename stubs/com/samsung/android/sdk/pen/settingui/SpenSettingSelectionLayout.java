// Stand-in for the pen SDK's selection setting panel: keeps the selection info and passes it to its canvas view.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;

public class SpenSettingSelectionLayout extends LinearLayout {
    private SpenSettingSelectionInfo mInfo = new SpenSettingSelectionInfo();
    private SpenSettingViewSelectionInterface mCanvasView;
    private GSIMLoggingListener mGSIMLoggingListener;
    private ViewListener mViewListener;

    public interface GSIMLoggingListener {
        void onClosed();
    }

    public interface ViewListener {
        void onVisibilityChanged(int visibility);
    }

    public SpenSettingSelectionLayout(Context context, String customImagePath, RelativeLayout relativeLayout) {
        super(context);
    }

    public void setCanvasView(SpenSettingViewInterface canvasView) {
        mCanvasView = (SpenSettingViewSelectionInterface) canvasView;
    }

    public void setInfo(SpenSettingSelectionInfo info) {
        mInfo = info;
        if (mCanvasView != null) {
            mCanvasView.setSelectionSettingInfo(info);
        }
    }

    public void setGSIMLoggingListener(GSIMLoggingListener listener) {
        mGSIMLoggingListener = listener;
    }

    public void setVisibilityChangedListener(ViewListener listener) {
        mViewListener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && mViewListener != null) {
            mViewListener.onVisibilityChanged(visibility);
        }
    }

    public void close() {
        mCanvasView = null;
    }
}
