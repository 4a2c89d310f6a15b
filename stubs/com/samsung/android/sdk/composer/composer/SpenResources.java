// Stand-in for the pen SDK composer's holder of the resources the native side reads.
package com.samsung.android.sdk.composer.composer;

import android.content.res.Resources;

public class SpenResources {
    private static Resources sResources;

    public static void setResources(Resources resources) {
        sResources = resources;
    }

    public static void clearResources() {
        sResources = null;
    }
}
