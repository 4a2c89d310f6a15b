// Stand-in for the pen SDK's control for a selected text box object (text editing is the native engine's part).
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

public class SpenControlTextBox extends SpenControlShape {

    public SpenControlTextBox(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }
}
