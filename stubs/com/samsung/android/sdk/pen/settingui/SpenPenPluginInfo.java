// Stand-in for the pen SDK's pen plugin entry.
package com.samsung.android.sdk.pen.settingui;

import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

public class SpenPenPluginInfo {
    private SpenPenInterface mPenPluginObject;

    public SpenPenInterface getPenPluginObject() {
        return mPenPluginObject;
    }

    public void close() {
        mPenPluginObject = null;
    }
}
