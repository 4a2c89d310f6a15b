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
    private boolean mTemplate;

    public SpenObjectTextBox() {
        super(TYPE_TEXT_BOX, 0);
    }

    public SpenObjectTextBox(boolean isTemplate) {
        this();
        mTemplate = isTemplate;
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

    public void setAutoFitOption(int option) {
        // The option is only stored and the box is never resized to fit its text, unlike the SDK's
        // auto-fit.
        mAutoFitOption = option;
    }

    public int getAutoFitOption() {
        return mAutoFitOption;
    }

    public boolean getTemplateProperty() {
        return mTemplate;
    }

    // no hint text is set here
    public boolean isHintTextEnabled() {
        return false;
    }
}
