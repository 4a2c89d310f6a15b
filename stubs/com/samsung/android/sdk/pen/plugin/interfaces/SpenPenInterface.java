// Stand-in for the pen SDK's pen plugin interface.
package com.samsung.android.sdk.pen.plugin.interfaces;

import android.graphics.Bitmap;

public interface SpenPenInterface {
    void setBitmap(Bitmap bitmap);

    float getMinSettingValue();

    float getMaxSettingValue();
}
