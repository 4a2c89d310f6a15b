// Stand-in for the pen SDK's pen plugin entry.
package com.samsung.android.sdk.pen.settingui;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginInfo;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;

public class SpenPenPluginInfo {
    private SpenPenInterface mPenPluginObject;
    private String mPenName;
    private boolean mLoaded;
    private SpenPluginInfo mPluginInfo;

    public SpenPluginInfo getPluginInfo() {
        return mPluginInfo;
    }

    public String getPenName() {
        return mPenName;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    public SpenPenInterface getPenPluginObject() {
        return mPenPluginObject;
    }

    public void close() {
        mPenPluginObject = null;
    }
}
