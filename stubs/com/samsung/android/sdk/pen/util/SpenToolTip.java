// Stand-in for the pen SDK's hover tool tip; it draws no pen images, it hands back those set per pen.
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class SpenToolTip {
    private final HashMap<String, Drawable> mPenImages = new HashMap<>();

    public SpenToolTip(Context context) {
    }

    public void setPenTooltipImage(String penName, Drawable image) {
        mPenImages.put(penName, image);
    }

    public Drawable getDrawableImage(String penName, int color, float size) {
        return mPenImages.get(penName);
    }

    public Drawable getDrawableEraserImage(float size) {
        return null;
    }

    public Drawable getDrawableEraserImage(float size, float ratioX, float ratioY) {
        return null;
    }

    public Drawable getDrawableRemoverImage(float size) {
        return null;
    }

    public Drawable getDrawableRemoverImage(float size, float ratioX, float ratioY) {
        return null;
    }

    public Drawable getDrawableSelectionImage(int type) {
        return null;
    }

    public Drawable getDrawableHoverImage() {
        return null;
    }

    public void close() {
        mPenImages.clear();
    }

    // the named control image; none are drawn here, so the hot spot stays as given
    public Drawable resizeImage(String name, int width, int height, float rotation, PointF hotSpot) {
        return null;
    }
}
