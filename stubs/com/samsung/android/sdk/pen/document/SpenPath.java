// Stand-in for the pen SDK's path of a shape; the native engine that builds its segments is not here.
package com.samsung.android.sdk.pen.document;

import android.graphics.Path;

public class SpenPath {
    public Path copyToAndroidPath() {
        return new Path();
    }
}
