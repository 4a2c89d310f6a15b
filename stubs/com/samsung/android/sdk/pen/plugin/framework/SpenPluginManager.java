// Stand-in for the pen SDK's plugin manager; no plugins are installed here.
package com.samsung.android.sdk.pen.plugin.framework;

import android.content.Context;

public class SpenPluginManager {
    private static SpenPluginManager sInstance;

    public static synchronized SpenPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SpenPluginManager();
        }
        return sInstance;
    }

    public void unloadPlugin(Object pluginObject) {
    }
}
