// Stand-in for the pen SDK's paragraph alignment: an alignment over a range of paragraphs.
package com.samsung.android.sdk.pen.document.textspan;

public class SpenAlignmentParagraph extends SpenTextParagraphBase {
    private int mAlignment;

    public SpenAlignmentParagraph() {
        super(3);
    }

    public void setAlignment(int alignment) {
        mAlignment = alignment;
    }

    public int getAlignment() {
        return mAlignment;
    }
}
