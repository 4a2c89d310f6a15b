// Stand-in for the pen SDK's paragraph format of a text (only passed between text objects here).
package com.samsung.android.sdk.pen.document.textspan;

public class SpenTextParagraphBase {
    private int mStart;
    private int mEnd;

    public void setPosition(int start, int end) {
        mStart = start;
        mEnd = end;
    }
}
