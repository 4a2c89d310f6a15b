// Stand-in for the pen SDK's eraser settings.
package com.samsung.android.sdk.pen;

public class SpenSettingEraserInfo {
    public float size;
    public int type;
}
