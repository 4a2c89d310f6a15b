// Stand-in for the pen SDK's canvas view interface the shape setting panel talks to.
package com.samsung.android.sdk.pen;

public interface SpenSettingViewShapeInterface {
    SpenSettingShapeInfo getShapeSettingInfo();

    void setShapeSettingInfo(SpenSettingShapeInfo info);
}
