// Stand-in for the pen SDK's listener for eraser setting changes.
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;

public interface SpenEraserChangeListener {
    void onChanged(SpenSettingEraserInfo info);
}
