// Stand-in for the platform's SPR vector drawable; there is no SPR decoder here.
package com.samsung.android.spr.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class SprDrawable {
    public static Drawable createFromResourceStream(Resources res, int resId) {
        return null;
    }
}
