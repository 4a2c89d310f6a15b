/*
 * Holds one integer color for a text range, registered under type code 15 in the shared span base.
 * The no-argument constructor starts from a preset default color value.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenBackgroundColorSpan extends SpenTextSpanBase {
    private int mColor;

    public SpenBackgroundColorSpan() {
        super(15);
        this.mColor = -16777216;
    }

    public SpenBackgroundColorSpan(int start, int end, int flags, int color) {
        super(15, start, end, flags);
        this.mColor = color;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public int getColor() {
        return this.mColor;
    }
}
