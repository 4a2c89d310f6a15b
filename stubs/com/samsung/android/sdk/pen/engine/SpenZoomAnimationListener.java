// Stand-in for the pen SDK's listener for zoom animations.
package com.samsung.android.sdk.pen.engine;

public interface SpenZoomAnimationListener {
    void onCompleleZoomAnimation();
}
