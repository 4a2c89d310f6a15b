// Stand-in for the pen SDK's canvas view interface the selection setting panel talks to.
package com.samsung.android.sdk.pen;

public interface SpenSettingViewSelectionInterface {
    SpenSettingSelectionInfo getSelectionSettingInfo();

    void setSelectionSettingInfo(SpenSettingSelectionInfo info);
}
