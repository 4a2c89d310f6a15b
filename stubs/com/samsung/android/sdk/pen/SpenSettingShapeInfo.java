// Stand-in for the pen SDK's shape settings.
package com.samsung.android.sdk.pen;

public class SpenSettingShapeInfo {
    public int fillColor;
    public boolean isFillEnabled;
    public boolean isStroke;
    public int lineColor;
    public float lineSize;
}
