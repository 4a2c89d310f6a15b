// Stand-in for the pen SDK's listener for page turn effects.
package com.samsung.android.sdk.pen.engine;

public interface SpenPageEffectListener {
    void onFinish();
}
