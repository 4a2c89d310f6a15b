// Stand-in for the pen SDK's entry class: nothing native to load, and no pen device here.
package com.samsung.android.sdk.pen;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spen {
    private static String sPackageName;

    // The SDK's resources are built into the app's own package.
    public static String getSpenPackageName() {
        return sPackageName;
    }

    public void initialize(Context context) throws SsdkUnsupportedException {
        sPackageName = context.getPackageName();
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }
}
