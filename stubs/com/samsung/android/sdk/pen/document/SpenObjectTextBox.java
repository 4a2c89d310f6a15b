// Stand-in for the pen SDK's text box object (typing into it is the native engine's part).
package com.samsung.android.sdk.pen.document;

public class SpenObjectTextBox extends SpenObjectBase {
    static int sInitialCursorPos;
    int mAutoFitOption;

    public SpenObjectTextBox() {
        mType = 2; // the text box object type
    }

    public int getAutoFitOption() {
        return mAutoFitOption;
    }

    public void setAutoFitOption(int option) {
        mAutoFitOption = option;
    }

    public static void setInitialCursorPos(int pos) {
        sInitialCursorPos = pos;
    }
}
