/*
 * Java face of a text content item whose text, spans, cursor, paragraph number and hint settings
 * are held in native code. Each public method forwards to the private native method of the same
 * name with a ContentText_ prefix. Mutators report failure by returning false, after which the
 * code from SpenError.getError() is turned into an exception by throwUncheckedException. Getters
 * pass the native result straight through with no error check. The constructor registers type 1
 * with the base class, and copy accepts only sources whose getType() is also 1.
 */
package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

import java.util.ArrayList;

public class SpenContentText extends SpenContentBase {
    /**
     * The style values are distinct bits, so they combine with bitwise OR into the mask taken by
     * setHintTextStyle; for example STYLE_BOLD | STYLE_UNDERLINE is 1 | 4 = 5, and STYLE_NONE (0)
     * sets no bits.
     */
    public static final int STYLE_NONE = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_UNDERLINE = 4;

    private native boolean ContentText_appendSpan(SpenTextSpan span);

    private native boolean ContentText_copy(SpenContentBase contentBase);

    private native void ContentText_doneParsingText();

    private native ArrayList<SpenTextSpan> ContentText_findSpan(int startPos, int endPos);

    private native int ContentText_getCursorPosition();

    private native String ContentText_getHintText();

    private native int ContentText_getHintTextColor();

    private native float ContentText_getHintTextSize();

    private native int ContentText_getHintTextStyle();

    private native int ContentText_getParagraphNumber();

    private native ArrayList<SpenTextSpan> ContentText_getSpan();

    private native boolean ContentText_init();

    private native boolean ContentText_insertText(String text, int position);

    private native boolean ContentText_insertTextAtCursor(String text);

    private native boolean ContentText_isHintTextEnabled();

    private native boolean ContentText_isParsedText();

    private native boolean ContentText_removeAllText();

    private native boolean ContentText_removeSpan(SpenTextSpan span);

    private native boolean ContentText_removeText(int position, int length);

    private native boolean ContentText_replaceText(String replacements, int position, int length);

    private native boolean ContentText_setCursorPosition(int position);

    private native boolean ContentText_setHintText(String hint);

    private native boolean ContentText_setHintTextColor(int color);

    private native boolean ContentText_setHintTextEnabled(boolean enabled);

    private native boolean ContentText_setHintTextSize(float size);

    private native boolean ContentText_setHintTextStyle(int mask);

    private native boolean ContentText_setParagraphNumber(int index);

    private native boolean ContentText_setSpan(ArrayList<SpenTextSpan> span);


    /**
     * Maps a native error code to an exception: code 19 becomes SpenAlreadyClosedException naming
     * this instance, and every other code is handed to SpenError.ThrowUncheckedException.
     */
    private void throwUncheckedException(int errorType) {
        if (errorType == 19) {
            throw new SpenAlreadyClosedException("SpenContentText(" + this + ") is already closed");
        } else {
            SpenError.ThrowUncheckedException(errorType);
        }
    }

    public SpenContentText() {
        // Passes type 1 to SpenContentBase, and copy compares a source's getType() with the same
        // value, so the two must change together.
        super(1);
    }

    public void setParagraphNumber(int index) {
        if (!this.ContentText_setParagraphNumber(index)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public int getParagraphNumber() {
        return this.ContentText_getParagraphNumber();
    }

    @Override
    public void setSpan(ArrayList<SpenTextSpan> span) {
        if (!this.ContentText_setSpan(span)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    @Override
    public ArrayList<SpenTextSpan> getSpan() {
        return this.ContentText_getSpan();
    }

    @Override
    public ArrayList<SpenTextSpan> findSpan(int startPos, int endPos) {
        return this.ContentText_findSpan(startPos, endPos);
    }

    @Override
    public void removeSpan(SpenTextSpan span) {
        if (!this.ContentText_removeSpan(span)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    @Override
    public void appendSpan(SpenTextSpan span) {
        if (!this.ContentText_appendSpan(span)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    /**
     * Takes an explicit position, unlike insertTextAtCursor, which passes no position and leaves
     * the choice to native code; both throw when the native call returns false.
     */
    public void insertText(String text, int position) {
        if (!this.ContentText_insertText(text, position)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public void insertTextAtCursor(String text) {
        if (!this.ContentText_insertTextAtCursor(text)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    /**
     * position and length are passed unchanged, so any range checking happens natively, and a
     * rejected range surfaces as an exception from the SpenError code.
     */
    public void removeText(int position, int length) {
        if (!this.ContentText_removeText(position, length)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    /**
     * Removal of length characters at position and insertion of replacements go to native code as
     * a single call, and a false result throws.
     */
    public void replaceText(String replacements, int position, int length) {
        if (!this.ContentText_replaceText(replacements, position, length)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public void removeAllText() {
        if (!this.ContentText_removeAllText()) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public void setCursorPosition(int position) {
        if (!this.ContentText_setCursorPosition(position)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public int getCursorPosition() {
        return this.ContentText_getCursorPosition();
    }

    public void setHintText(String hint) {
        if (!this.ContentText_setHintText(hint)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public String getHintText() {
        return this.ContentText_getHintText();
    }

    public void setHintTextColor(int color) {
        if (!this.ContentText_setHintTextColor(color)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public int getHintTextColor() {
        return this.ContentText_getHintTextColor();
    }

    /**
     * mask is a bitwise OR of the STYLE_ constants; getHintTextStyle returns the stored mask
     * without an error check.
     */
    public void setHintTextStyle(int mask) {
        if (!this.ContentText_setHintTextStyle(mask)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public int getHintTextStyle() {
        return this.ContentText_getHintTextStyle();
    }

    public void setHintTextSize(float size) {
        if (!this.ContentText_setHintTextSize(size)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public float getHintTextSize() {
        return this.ContentText_getHintTextSize();
    }

    public void setHintTextEnabled(boolean enabled) {
        if (!this.ContentText_setHintTextEnabled(enabled)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public boolean isHintTextEnabled() {
        return this.ContentText_isHintTextEnabled();
    }

    @Override
    public void copy(SpenContentBase contentBase) {
        // A null source, or one whose getType() is not 1, is passed to
        // SpenError.ThrowUncheckedException with code 7 before the native copy is attempted.
        if (contentBase == null || contentBase.getType() != 1) {
            SpenError.ThrowUncheckedException(7);
        }
        if (!this.ContentText_copy(contentBase)) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    public boolean isParsedText() {
        return this.ContentText_isParsedText();
    }

    /**
     * The native method returns void, so unlike the other mutators this call has no failure check.
     */
    public void doneParsingText() {
        this.ContentText_doneParsingText();
    }
}
