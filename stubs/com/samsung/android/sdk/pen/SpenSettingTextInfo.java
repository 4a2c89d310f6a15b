// Stand-in for the pen SDK's text settings.
package com.samsung.android.sdk.pen;

public class SpenSettingTextInfo {
    public int color;
    public float size;

    public String font;
    public int style;
    public int align;
    public int lineIndent;
    public float lineSpacing;
    public int lineSpacingType;
    public int bulletType;
    public boolean isRTLmode;
    public int bgColor;
    public int direction;
}
