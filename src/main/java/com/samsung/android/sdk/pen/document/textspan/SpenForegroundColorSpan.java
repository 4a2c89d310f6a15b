/*
 * Holds one integer text color for a range, registered under type code 1 in the span base. The
 * no-argument constructor starts from a preset default color value.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenForegroundColorSpan extends SpenTextSpanBase {
    private int mColor;

    public SpenForegroundColorSpan() {
        super(1);
        this.mColor = -16777216;
    }

    public SpenForegroundColorSpan(int start, int end, int flags, int color) {
        super(1, start, end, flags);
        this.mColor = color;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public int getColor() {
        return this.mColor;
    }
}
