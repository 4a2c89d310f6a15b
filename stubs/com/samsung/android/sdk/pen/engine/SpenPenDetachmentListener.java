// Stand-in for the pen SDK's listener for pen insert and removal.
package com.samsung.android.sdk.pen.engine;

public interface SpenPenDetachmentListener {
    void onDetached(boolean detached);
}
