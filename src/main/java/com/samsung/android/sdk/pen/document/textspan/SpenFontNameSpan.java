/*
 * Attaches a font name string to a text range under type code 4. The default constructor starts
 * with an empty name, and names from the constructor or setter are stored as given.
 */
package com.samsung.android.sdk.pen.document.textspan;

public final class SpenFontNameSpan extends SpenTextSpanBase {
    private String mName;

    public SpenFontNameSpan() {
        super(4);
        this.mName = "";
    }

    public SpenFontNameSpan(int start, int end, int flags, String name) {
        super(4, start, end, flags);
        this.mName = name;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return this.mName;
    }
}
