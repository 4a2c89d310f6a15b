// Stand-in for the pen SDK's text span base: a span type over a range of text.
package com.samsung.android.sdk.pen.document.textspan;

public class SpenTextSpanBase {
    private final int mType;
    private int mStart;
    private int mEnd;
    private int mFlags;

    SpenTextSpanBase(int type) {
        mType = type;
    }

    SpenTextSpanBase(int type, int start, int end, int flags) {
        mType = type;
        mStart = start;
        mEnd = end;
        mFlags = flags;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public int getType() {
        return mType;
    }

    public void setPosition(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    public void setExpansion(int expansion) {
        mFlags = expansion;
    }
}
