// Stand-in for the pen SDK's dropdown popup base: a popup window below its anchor, with the fields the dropdowns use.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.PopupWindow;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;

class SPenDropdownView {
    protected Context mContext;
    protected PopupWindow window;
    protected SpenUtilLayout mUtilLayout;
    protected SPenUtilImage mUtilImage;
    protected AccessibilityManager mAccessibilityManager;
    protected final int mSdkVersion = Build.VERSION.SDK_INT;
    private final Rect mAnchorMargin;

    SPenDropdownView(View anchor, int width, int height, Rect anchorMargin) {
        mContext = anchor.getContext();
        mAnchorMargin = anchorMargin;
        mUtilLayout = new SpenUtilLayout(mContext);
        mUtilImage = new SPenUtilImage(mContext, "", 1.0f);
        mAccessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        window = new PopupWindow(width, height);
        window.setOutsideTouchable(true);
    }

    public void setContentView(View view) {
        window.setContentView(view);
    }

    public void show(View anchorView) {
        window.showAsDropDown(anchorView, mAnchorMargin.left, mAnchorMargin.top);
    }

    public void dismiss() {
        window.dismiss();
    }

    protected void close() {
        mUtilImage.close();
    }
}
