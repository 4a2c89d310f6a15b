// Stand-in for the platform's floating feature settings: none are set here.
package com.samsung.android.spen.libwrapper;

import android.content.Context;

public class FloatingFeatureWrapper {
    public static FloatingFeatureWrapper create(Context context) {
        return new FloatingFeatureWrapper();
    }

    public String getString(String tag) {
        return "";
    }
}
