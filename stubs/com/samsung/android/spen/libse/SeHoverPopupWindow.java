// Stand-in for the platform library's hover-popup wrapper.
package com.samsung.android.spen.libse;

import com.samsung.android.spen.libinterface.HoverPopupWindowInterface;

public class SeHoverPopupWindow implements HoverPopupWindowInterface {
    private final Object mPopup;

    public SeHoverPopupWindow(Object popup) {
        mPopup = popup;
    }
}
