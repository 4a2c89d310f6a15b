// Stand-in for the pen SDK's listener for remover setting changes.
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;

public interface SpenRemoverChangeListener {
    void onChanged(SpenSettingRemoverInfo info);
}
