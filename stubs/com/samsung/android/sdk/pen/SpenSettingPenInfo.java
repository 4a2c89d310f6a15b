// Stand-in for the pen SDK's pen settings: the pen's class name, colour and size.
package com.samsung.android.sdk.pen;

public class SpenSettingPenInfo {
    public String name;
    public int color;
    public float size;
    public int sizeLevel;
    public boolean isCurvable;
    public boolean isEraserEnabled;
    public String advancedSetting;

    public SpenSettingPenInfo() {
    }

    public SpenSettingPenInfo(SpenSettingPenInfo info) {
        name = info.name;
        color = info.color;
        size = info.size;
        sizeLevel = info.sizeLevel;
        isCurvable = info.isCurvable;
        isEraserEnabled = info.isEraserEnabled;
        advancedSetting = info.advancedSetting;
    }
}
