// Stand-in for the pen SDK's control that selects and moves objects on the canvas.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.view.View;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

public class SpenControlBase extends View {
    public SpenControlBase(Context context, SpenPageDoc pageDoc) {
        super(context);
    }
}
