// Stand-in for the pen SDK's remover (eraser) settings.
package com.samsung.android.sdk.pen;

public class SpenSettingRemoverInfo {
    public float size;
    public int type;
}
