// Stand-in for the pen SDK's pen plugin list; the plugin manager here has no pen plugins.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;

import java.util.ArrayList;

public class SpenPenPluginManager {
    private final ArrayList<SpenPenPluginInfo> mPenPluginInfoList = new ArrayList<SpenPenPluginInfo>();

    public SpenPenPluginManager(SpenPluginManager pluginManager) {
    }

    public int getPenCount() {
        return mPenPluginInfoList.size();
    }

    public ArrayList<SpenPenPluginInfo> getPenPluginInfoList() {
        return mPenPluginInfoList;
    }

    public int getPenPluginIndexByPenName(String penName) {
        return -1;
    }

    public void loadPenPlugin(Context context, String penName) {
    }
}
