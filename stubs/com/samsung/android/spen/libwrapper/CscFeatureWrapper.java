// Stand-in for the platform's CSC (carrier) feature settings: none are set here, so each read gives its default.
package com.samsung.android.spen.libwrapper;

import android.content.Context;

import com.samsung.android.spen.libwrapper.utils.PlatformException;

public class CscFeatureWrapper {
    public static CscFeatureWrapper create(Context context) throws PlatformException {
        return new CscFeatureWrapper();
    }

    public boolean getBoolean(String tag, boolean defaultValue) {
        return defaultValue;
    }
}
