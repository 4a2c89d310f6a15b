// Stand-in for the pen SDK's canvas view interface the pen setting panel talks to.
package com.samsung.android.sdk.pen;

public interface SpenSettingViewPenInterface extends SpenSettingViewInterface {
    interface SpenBackgroundColorChangeListener {
        void onChanged(boolean isBgColor);
    }

    void setPenSettingInfo(SpenSettingPenInfo info);

    SpenSettingPenInfo getPenSettingInfo();

    void setBackgroundColorChangeListener(Object tag, SpenBackgroundColorChangeListener listener);
}
