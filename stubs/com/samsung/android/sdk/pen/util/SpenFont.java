// Stand-in for the pen SDK's font list; it brings no font files here, so each entry is the default typeface.
package com.samsung.android.sdk.pen.util;

import android.graphics.Typeface;

public class SpenFont {
    public static Typeface getTypeFace(int index) {
        return Typeface.DEFAULT;
    }
}
