// Stand-in for the pen SDK's image helper: loads drawables by resource name and scales by the screen density.
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class SPenUtilImage {
    private final Context mContext;
    private final float mRatio;

    public SPenUtilImage(Context context, String packageName, float ratio) {
        mContext = context;
        mRatio = ratio;
    }

    public int getIntValueAppliedDensity(float value) {
        return Math.round(value * mRatio * mContext.getResources().getDisplayMetrics().density);
    }

    // the named drawable, or null when there is none
    public Drawable setDrawableImg(String name) {
        int id = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
        return id == 0 ? null : mContext.getResources().getDrawable(id, null);
    }

    public Drawable setDrawableImg(String name, int width, int height) {
        Drawable drawable = setDrawableImg(name);
        if (drawable != null) {
            drawable.setBounds(0, 0, getIntValueAppliedDensity(width), getIntValueAppliedDensity(height));
        }
        return drawable;
    }

    public Drawable resizeImage(Resources resources, int id, int width, int height, boolean filter) {
        Drawable drawable = resources.getDrawable(id, null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), width, height, filter);
            return new BitmapDrawable(resources, bitmap);
        }
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    // drops the drawables of the views in the layout
    public void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public void close() {
    }
}
