// Stand-in for the pen SDK's entry class: nothing native to load, and no pen device here.
package com.samsung.android.sdk.pen;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spen {
    public void initialize(Context context) throws SsdkUnsupportedException {
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }

    // no separately installed pen SDK package
    public static String getSpenPackageName() {
        return null;
    }

    public int getVersionCode() {
        return 0;
    }

    // the process's word size, 32 or 64
    public static int osType() {
        return System.getProperty("os.arch", "").contains("64") ? 64 : 32;
    }
}
