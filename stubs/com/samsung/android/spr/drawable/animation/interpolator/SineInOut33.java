// Stand-in for the platform's sine in-out easing curve (cubic Bezier 0.33, 0, 0.67, 1).
package com.samsung.android.spr.drawable.animation.interpolator;

import android.view.animation.PathInterpolator;

public class SineInOut33 extends PathInterpolator {
    public SineInOut33() {
        super(0.33f, 0f, 0.67f, 1f);
    }
}
