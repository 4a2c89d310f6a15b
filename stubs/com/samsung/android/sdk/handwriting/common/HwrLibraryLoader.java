// Stand-in for the handwriting SDK's native library loader.
package com.samsung.android.sdk.handwriting.common;

import android.util.Log;

public class HwrLibraryLoader {
    public static boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log.e("HwrLibraryLoader", "cannot load " + name);
            return false;
        }
    }
}
