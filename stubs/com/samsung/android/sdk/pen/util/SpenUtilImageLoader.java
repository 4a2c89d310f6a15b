// Stand-in for the pen SDK's deferred image loader of the setting panels: the images come from resources when
// the views are made, so loading only marks the loader done.
package com.samsung.android.sdk.pen.util;

public class SpenUtilImageLoader {
    public boolean mLoaded;

    public SpenUtilImageLoader(SPenUtilImage utilImage) {
    }

    public void loadImage() {
        mLoaded = true;
    }

    public void close() {
        mLoaded = false;
    }
}
