// Stand-in for the pen SDK's canvas view interface the text setting panel talks to.
package com.samsung.android.sdk.pen;

public interface SpenSettingViewTextInterface {
    void setTextSettingInfo(SpenSettingTextInfo info);

    SpenSettingTextInfo getTextSettingInfo();
}
