// Stand-in for the pen SDK's pen setting panel: keeps the pen info it is given and passes it to its canvas view.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;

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
}
