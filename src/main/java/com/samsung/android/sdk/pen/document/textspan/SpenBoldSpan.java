/*
 * Stores a bold on/off flag for a text range under type code 5. The no-argument constructor turns
 * bold on, while the ranged constructor takes the flag from its caller.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenBoldSpan extends SpenTextSpanBase {
    private boolean mBold;

    public SpenBoldSpan() {
        super(5);
        this.mBold = true;
    }

    public SpenBoldSpan(int start, int end, int flags, boolean bold) {
        super(5, start, end, flags);
        this.mBold = bold;
    }

    public void setBoldStyleEnabled(boolean bold) {
        this.mBold = bold;
    }

    public boolean isBoldStyleEnabled() {
        return this.mBold;
    }
}
