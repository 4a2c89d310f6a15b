// Stand-in for the pen SDK's font size span: a text size over a range of text.
package com.samsung.android.sdk.pen.document.textspan;

public class SpenFontSizeSpan extends SpenTextSpanBase {
    private float mSize;

    public SpenFontSizeSpan() {
        super(3);
    }

    public void setSize(float size) {
        mSize = size;
    }

    public float getSize() {
        return mSize;
    }
}
