// Stand-in for the pen SDK's listener for text box changes.
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;

public interface SpenTextChangeListener {
    void onChanged(SpenSettingTextInfo info, int state);

    void onMoreButtonDown(SpenObjectTextBox textBox);

    boolean onSelectionChanged(int start, int end);

    void onFocusChanged(boolean focused);
}
