// Stand-in for the pen SDK's canvas view interface the pen setting panel talks to.
package com.samsung.android.sdk.pen;

public interface SpenSettingViewPenInterface {
    void setPenSettingInfo(SpenSettingPenInfo info);
}
