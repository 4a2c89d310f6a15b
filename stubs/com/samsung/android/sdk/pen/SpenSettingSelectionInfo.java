// Stand-in for the pen SDK's selection settings.
package com.samsung.android.sdk.pen;

public class SpenSettingSelectionInfo {
    public int type;
}
