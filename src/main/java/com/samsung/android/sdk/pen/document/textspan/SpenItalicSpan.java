/*
 * Stores an italic on/off flag for a text range under type code 6. A span built without arguments
 * has italic enabled, and the ranged constructor uses the caller's flag instead.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenItalicSpan extends SpenTextSpanBase {
    private boolean mItalic;

    public SpenItalicSpan() {
        super(6);
        this.mItalic = true;
    }

    public SpenItalicSpan(int start, int end, int flags, boolean italic) {
        super(6, start, end, flags);
        this.mItalic = italic;
    }

    public void setItalicStyleEnabled(boolean italic) {
        this.mItalic = italic;
    }

    public boolean isItalicStyleEnabled() {
        return this.mItalic;
    }
}
