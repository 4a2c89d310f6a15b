// Stand-in for the pen SDK's canvas view interface the eraser setting panel talks to.
package com.samsung.android.sdk.pen;

public interface SpenSettingViewEraserInterface {
    SpenSettingEraserInfo getEraserSettingInfo();

    void setEraserSettingInfo(SpenSettingEraserInfo info);
}
