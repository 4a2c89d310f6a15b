/*
 * Keeps an underline on/off flag for a text range under type code 7. The no-argument constructor
 * enables underline, while the ranged constructor and the setter store the flag they are given.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenUnderlineSpan extends SpenTextSpanBase {
    private boolean mUnderline;

    public SpenUnderlineSpan() {
        super(7);
        this.mUnderline = true;
    }

    public SpenUnderlineSpan(int start, int end, int flags, boolean underline) {
        super(7, start, end, flags);
        this.mUnderline = underline;
    }

    public void setUnderlineStyleEnabled(boolean underline) {
        this.mUnderline = underline;
    }

    public boolean isUnderlineStyleEnabled() {
        return this.mUnderline;
    }
}
