// Stand-in for the pen SDK's control for a selected text box object (text editing is the native engine's part).
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

public class SpenControlTextBox extends SpenControlBase {
    private SpenTextBoxInterface.ActionListener mActionListener;
    private boolean mEditable;
    private boolean mCheckCursorOnScroll;
    private boolean mShowSoftInputEnable;
    private boolean mDisableDoubleTapTextSelection;

    public SpenControlTextBox(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }

    public void setActionListener(SpenTextBoxInterface.ActionListener listener) {
        mActionListener = listener;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public void setCheckCursorOnScroll(boolean check) {
        mCheckCursorOnScroll = check;
    }

    public void setShowSoftInputEnable(boolean enable) {
        mShowSoftInputEnable = enable;
    }

    public void setDisableDoubleTapTextSelection(boolean disable) {
        mDisableDoubleTapTextSelection = disable;
    }

    public void fitInternal(boolean redraw) {
        fit();
    }
}
