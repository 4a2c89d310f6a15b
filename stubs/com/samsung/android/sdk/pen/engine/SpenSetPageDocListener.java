// Stand-in for the pen SDK's listener for page changes.
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

public interface SpenSetPageDocListener {
    void onCompleted(SpenPageDoc pageDoc);
}
