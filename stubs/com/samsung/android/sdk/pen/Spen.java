// Stand-in for the pen SDK's entry class: nothing native to load, and no pen device here.
package com.samsung.android.sdk.pen;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spen {
    // The SDK is built into the app, not preloaded on the device
    public static final boolean IS_SPEN_PRELOAD_MODE = false;
    private static String sPackageName;

    /**
     * Never throws here; the pen SDK's throws on a device it does not support.
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
        sPackageName = context.getPackageName();
    }

    public static int osType() {
        return System.getProperty("os.arch").contains("64") ? 64 : 32;
    }

    // The package whose lib folder holds the SDK's native libraries
    public static String getSpenPackageName() {
        return sPackageName;
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }

    public int getVersionCode() {
        return 0;
    }
}
