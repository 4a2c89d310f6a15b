// Stand-in for the pen SDK's listener for replay progress.
package com.samsung.android.sdk.pen.engine;

public interface SpenReplayListener {
    void onProgressChanged(int index, int progress);

    void onCompleted();
}
