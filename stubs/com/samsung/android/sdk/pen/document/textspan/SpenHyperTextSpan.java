// Stand-in for the pen SDK's hypertext span of a text box: a link of a given kind over a range.
package com.samsung.android.sdk.pen.document.textspan;

public class SpenHyperTextSpan extends SpenTextSpanBase {
    private final int mHyperTextType;

    public SpenHyperTextSpan(int start, int end, int flags, int hyperTextType) {
        super(8, start, end, flags);
        mHyperTextType = hyperTextType;
    }

    public int getHyperTextType() {
        return mHyperTextType;
    }
}
