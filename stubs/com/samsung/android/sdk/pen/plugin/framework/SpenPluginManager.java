// Stand-in for the pen SDK plugin framework: no plugin packages are installed here, plugins load by class name; a key-protected plugin is always refused.
package com.samsung.android.sdk.pen.plugin.framework;

import android.content.Context;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

public class SpenPluginManager {
    private static SpenPluginManager sInstance;
    private final List<Object> mLoaded = new ArrayList<>();

    public static synchronized SpenPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SpenPluginManager();
        }
        return sInstance;
    }

    // Installed plugins of the given type; none are installed on this host
    public List<SpenPluginInfo> getPluginList(String type) {
        return new ArrayList<>();
    }

    public String getPrivateKeyHint(SpenPluginInfo info) {
        return null;
    }

    public Object loadPlugin(Context context, SpenPluginInfo info, String key) {
        if (info.hasPrivateKey) throw new UndeclaredThrowableException(null, "key-protected plugin refused");
        try {
            Object plugin = Class.forName(info.packageName + "." + info.canonicalClassName).getDeclaredConstructor().newInstance();
            mLoaded.add(plugin);
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new UndeclaredThrowableException(e);
        }
    }

    public void unloadPlugin(Object plugin) {
        mLoaded.remove(plugin);
    }
}
