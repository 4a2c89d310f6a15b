// Stand-in for the pen SDK's text setting panel (placed in a layout): keeps the text info and passes it to its canvas view.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;

import java.util.HashMap;

public class SpenSettingTextLayout extends LinearLayout {
    private SpenSettingTextInfo mInfo = new SpenSettingTextInfo();
    private SpenSettingViewTextInterface mCanvasView;
    private HashMap<String, String> mFonts;

    public SpenSettingTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String customImagePath, HashMap<String, String> fontNames, RelativeLayout relativeLayout) {
        mFonts = fontNames;
    }

    public void setCanvasView(SpenSettingViewInterface canvasView) {
        mCanvasView = (SpenSettingViewTextInterface) canvasView;
    }

    public void setInfo(SpenSettingTextInfo info) {
        mInfo = info;
        if (mCanvasView != null) {
            mCanvasView.setTextSettingInfo(info);
        }
    }

    public void close() {
        mCanvasView = null;
    }
}
