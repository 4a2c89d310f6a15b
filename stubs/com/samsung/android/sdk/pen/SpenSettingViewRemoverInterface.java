// Stand-in for the pen SDK's canvas view interface the remover setting panel talks to.
package com.samsung.android.sdk.pen;

public interface SpenSettingViewRemoverInterface {
    void setRemoverSettingInfo(SpenSettingRemoverInfo info);

    SpenSettingRemoverInfo getRemoverSettingInfo();
}
