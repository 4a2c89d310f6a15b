// Stand-in for the platform library's pen hover-icon wrapper; no pen hover device here, so setting an icon changes nothing.
package com.samsung.android.spen.libwrapper;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.samsung.android.spen.libwrapper.utils.PlatformException;

public class PointerIconWrapper {
    public static final int HOVERING_SPENICON_DEFAULT = 0;
    public static final int HOVERING_SPENICON_CUSTOM = 1;
    public static final int HOVERING_SPENICON_CURSOR = 2;
    public static final int HOVERING_SPENICON_MORE = 3;

    public static PointerIconWrapper create(Context context) throws PlatformException {
        return new PointerIconWrapper();
    }

    public void setHoveringSpenIcon(View view, Drawable drawable, Point point) throws PlatformException {
    }

    public void setHoveringSpenIcon(View view, Drawable drawable, Point point, int type) throws PlatformException {
    }

    public void setHoveringSpenIcon(Context context, View view, int areaType, int iconType) throws PlatformException {
    }

    public void setHoveringSpenIcon(Context context, View view, int type) throws PlatformException {
    }

    public void removeHoveringSpenCustomIcon() throws PlatformException {
    }
}
