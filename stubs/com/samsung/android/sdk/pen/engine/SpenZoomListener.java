// Stand-in for the pen SDK's listener for zoom changes.
package com.samsung.android.sdk.pen.engine;

public interface SpenZoomListener {
    void onZoom(float x, float y, float ratio);
}
