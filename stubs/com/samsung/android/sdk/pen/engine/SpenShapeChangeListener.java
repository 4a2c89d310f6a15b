// Stand-in for the pen SDK's listener for shape setting changes.
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectShape;

public interface SpenShapeChangeListener {
    void onChanged(SpenSettingShapeInfo info);

    void onTextChanged(SpenSettingTextInfo info, int state);

    void onTextSelectionChanged(int start, int end);

    void onTextFocusChanged(boolean gainFocus);

    void onTextMoreButtonDown(SpenObjectShape shape);
}
