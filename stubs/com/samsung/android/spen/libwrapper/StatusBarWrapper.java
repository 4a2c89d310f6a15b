// Stand-in for the platform library's status bar access; no status bar here, so disabling parts of it changes nothing.
package com.samsung.android.spen.libwrapper;

import android.content.Context;

import com.samsung.android.spen.libwrapper.utils.PlatformException;

public class StatusBarWrapper {
    public static StatusBarWrapper getStatusBar(Context context) throws PlatformException {
        return new StatusBarWrapper();
    }

    public void disable(Context context, int what) throws PlatformException {
    }
}
