/*
 * Keeps one composing-style flag for a text range under type code 16. A span built without
 * arguments starts enabled. The ranged constructor and the setter store whatever flag they receive
 * in mComposing.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenComposingSpan extends SpenTextSpanBase {
    private boolean mComposing;

    public SpenComposingSpan() {
        super(16);
        this.mComposing = true;
    }

    public SpenComposingSpan(int start, int end, int flags, boolean styleEnabled) {
        super(16, start, end, flags);
        this.mComposing = styleEnabled;
    }

    public void setComposingStyleEnabled(boolean styleEnabled) {
        this.mComposing = styleEnabled;
    }

    public boolean isComposingStyleEnabled() {
        return this.mComposing;
    }
}
