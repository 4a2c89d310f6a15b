// Stand-in for the pen SDK's text box object (typing into it is the native engine's part).
package com.samsung.android.sdk.pen.document;

public class SpenObjectTextBox extends SpenObjectBase {
    static int sInitialCursorPos;

    public static void setInitialCursorPos(int pos) {
        sInitialCursorPos = pos;
    }
}
