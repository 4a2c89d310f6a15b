// Stand-in for the platform library's view interface.
package com.samsung.android.spen.libinterface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

public interface ViewInterface {
    HoverPopupWindowInterface getHoverPopupWindow() throws Exception;

    void setHoverPopupType(int type) throws Exception;

    void setPointerIcon(Context context, int resId) throws Exception;

    void setPointerIcon(Resources r, Bitmap bitmap, float hotSpotX, float hotSpotY) throws Exception;

    void extractSmartClipData() throws Exception;
}
