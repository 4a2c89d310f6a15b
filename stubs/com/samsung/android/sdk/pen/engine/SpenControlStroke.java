// Stand-in for the pen SDK's control for a selected stroke object.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

public class SpenControlStroke extends SpenControlBase {
    public SpenControlStroke(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }
}
