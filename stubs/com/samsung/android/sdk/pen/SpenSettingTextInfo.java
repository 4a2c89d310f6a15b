// Stand-in for the pen SDK's text settings.
package com.samsung.android.sdk.pen;

public class SpenSettingTextInfo {
    public int color;
    public float size;
}
