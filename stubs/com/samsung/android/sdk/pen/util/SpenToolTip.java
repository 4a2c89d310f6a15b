// Stand-in for the pen SDK's hover tool tip; it draws no pen images.
package com.samsung.android.sdk.pen.util;

import android.graphics.drawable.Drawable;

public class SpenToolTip {
    public Drawable getDrawableImage(String penName, int color, float size) {
        return null;
    }
}
