// Stand-in for the pen SDK's canvas view interface: which action each tool type does.
package com.samsung.android.sdk.pen;

public interface SpenSettingViewInterface {
    // the MotionEvent tool types
    int TOOL_FINGER = 1;
    int TOOL_SPEN = 2;

    void setToolTypeAction(int toolType, int action);

    int getToolTypeAction(int toolType);

    void closeControl();

    int getCanvasHeight();

    int getCanvasWidth();
}
