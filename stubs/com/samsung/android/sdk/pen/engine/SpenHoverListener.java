// Stand-in for the pen SDK's listener for hover events.
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

public interface SpenHoverListener {
    void onHover(View view, MotionEvent event);
}
