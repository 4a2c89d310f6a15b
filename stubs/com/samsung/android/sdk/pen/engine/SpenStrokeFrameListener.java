// Stand-in for the pen SDK's listener for stroke frame results.
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenObjectContainer;

public interface SpenStrokeFrameListener {
    void onCompleted(int type, SpenObjectContainer container);

    void onCanceled(int type, SpenObjectContainer container);
}
