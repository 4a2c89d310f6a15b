// Stand-in for the pen SDK's text box object (typing into it is the native engine's part).
package com.samsung.android.sdk.pen.document;

import com.samsung.android.sdk.pen.document.textspan.SpenTextParagraphBase;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;

import java.util.ArrayList;

public class SpenObjectTextBox extends SpenObjectShape {
    static int sInitialCursorPos;

    public static void setInitialCursorPos(int pos) {
        sInitialCursorPos = pos;
    }

    private int mAutoFitOption;

    public SpenObjectTextBox() {
        super(TYPE_TEXT_BOX, 0);
    }

    public SpenObjectTextBox(boolean isTemplate) {
        this();
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTextParagraph(ArrayList<SpenTextParagraphBase> paragraphs) {
        mTextParagraph = paragraphs;
    }

    public void setTextSpan(ArrayList<SpenTextSpanBase> spans) {
        mTextSpan = spans;
    }

    // the spans that overlap the range
    public ArrayList<SpenTextSpanBase> findTextSpan(int start, int end) {
        ArrayList<SpenTextSpanBase> found = new ArrayList<>();
        if (mTextSpan != null) {
            for (SpenTextSpanBase span : mTextSpan) {
                if (span.getStart() <= end && span.getEnd() >= start) {
                    found.add(span);
                }
            }
        }
        return found;
    }

    public void setAutoFitOption(int option) {
        mAutoFitOption = option;
    }

    public int getAutoFitOption() {
        return mAutoFitOption;
    }
}
