// Stand-in for the pen SDK's paragraph line spacing: a spacing type and value over a range of paragraphs.
package com.samsung.android.sdk.pen.document.textspan;

public class SpenLineSpacingParagraph extends SpenTextParagraphBase {
    private int mLineSpacingType;
    private float mLineSpacing;

    public SpenLineSpacingParagraph() {
        super(4);
    }

    public void setLineSpacingType(int type) {
        mLineSpacingType = type;
    }

    public int getLineSpacingType() {
        return mLineSpacingType;
    }

    public void setLineSpacing(float spacing) {
        mLineSpacing = spacing;
    }

    public float getLineSpacing() {
        return mLineSpacing;
    }
}
