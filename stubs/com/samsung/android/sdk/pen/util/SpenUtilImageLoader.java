// Stand-in for the pen SDK's deferred image loader: images come from resources, so loading only marks it done.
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
