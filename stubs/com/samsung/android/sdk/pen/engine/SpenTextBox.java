// Stand-in for the pen SDK's text box view: whether a hovering pen shows the cursor.
package com.samsung.android.sdk.pen.engine;

public class SpenTextBox {
    public static boolean mHoverCursorEnable;
}
