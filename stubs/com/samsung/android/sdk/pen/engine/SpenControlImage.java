// Stand-in for the pen SDK's control for a selected image object.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

public class SpenControlImage extends SpenControlBase {
    public SpenControlImage(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }
}
