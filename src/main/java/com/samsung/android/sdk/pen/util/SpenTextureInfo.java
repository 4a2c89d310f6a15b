/*
 * Holds a native texture handle with its x and y offsets; the two constants label canvas and
 * background textures.
 */
package com.samsung.android.sdk.pen.util;

public class SpenTextureInfo {
    public static final int TEXTURE_BACKGROUND = 1;
    public static final int TEXTURE_CANVAS = 0;
    public long mNativeHandler;
    public int mOffsetX;
    public int mOffsetY;

    public SpenTextureInfo(long nativeHandler, int offsetX, int offsetY) {
        this.mNativeHandler = nativeHandler;
        this.mOffsetX = offsetX;
        this.mOffsetY = offsetY;
    }
}
