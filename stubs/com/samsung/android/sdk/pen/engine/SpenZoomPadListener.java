// Stand-in for the pen SDK's listener for the zoom pad.
package com.samsung.android.sdk.pen.engine;

public interface SpenZoomPadListener {
    void onStop();
}
