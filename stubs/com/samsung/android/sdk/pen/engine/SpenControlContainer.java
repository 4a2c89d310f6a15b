// Stand-in for the pen SDK's control for a selected container object.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

public class SpenControlContainer extends SpenControlBase {
    public SpenControlContainer(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }
}
