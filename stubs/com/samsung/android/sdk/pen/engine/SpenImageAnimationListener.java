// Stand-in for the pen SDK's listener for image animations.
package com.samsung.android.sdk.pen.engine;

public interface SpenImageAnimationListener {
    void onCompleleImageAnimation();
}
