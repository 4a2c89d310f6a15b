// Stand-in for the pen SDK's listener for painting document changes.
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenPaintingDoc;

public interface SpenSetPaintingDocListener {
    void onCompleted(SpenPaintingDoc paintingDoc);
}
