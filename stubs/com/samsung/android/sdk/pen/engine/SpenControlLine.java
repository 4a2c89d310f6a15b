// Stand-in for the pen SDK's control for a selected line object.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

public class SpenControlLine extends SpenControlBase {
    public SpenControlLine(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }
}
