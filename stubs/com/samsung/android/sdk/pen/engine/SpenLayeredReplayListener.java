// Stand-in for the pen SDK's listener for layered replay progress.
package com.samsung.android.sdk.pen.engine;

public interface SpenLayeredReplayListener {
    void onProgressChanged(int layerId, int index, int progress);

    void onCompleted();
}
