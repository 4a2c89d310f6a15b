// Stand-in for the pen SDK's listener for long presses.
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;

public interface SpenLongPressListener {
    void onLongPressed(MotionEvent event);
}
