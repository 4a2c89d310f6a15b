// Stand-in for the pen SDK's listener for taps on hypertext.
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenObjectTextBox;

public interface SpenHyperTextListener {
    void onSelected(String text, int hyperTextType, SpenObjectTextBox textBox);
}
