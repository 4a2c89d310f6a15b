// Stand-in for the pen SDK's paragraph format of a text (only passed between text objects here).
package com.samsung.android.sdk.pen.document.textspan;

public class SpenTextParagraphBase {
    private int mType;
    private int mStart;
    private int mEnd;

    SpenTextParagraphBase(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setPosition(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }
}
