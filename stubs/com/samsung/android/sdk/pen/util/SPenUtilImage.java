// Stand-in for the pen SDK's image helper: finds drawables by name in the app's resources.
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

public class SPenUtilImage {
    private Context mContext;

    public SPenUtilImage(Context context, String customImagePath, float ratio) {
        mContext = context;
    }

    // The drawable of that name, or null when the resources hold none
    public Drawable setDrawableImg(String name) {
        int id = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
        return id == 0 ? null : mContext.getResources().getDrawable(id, mContext.getTheme());
    }

    // The drawable of that name drawn into a bitmap of the given size in dp
    public Drawable setDrawableImg(String name, int widthDp, int heightDp) {
        Drawable drawable = setDrawableImg(name);
        float density = mContext.getResources().getDisplayMetrics().density;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(widthDp * density)),
                Math.max(1, Math.round(heightDp * density)), Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
        }
        return new BitmapDrawable(mContext.getResources(), bitmap);
    }

    public Drawable setDrawableSelectImg(String defaultName, String pressedName, String focusedName) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed}, setDrawableImg(pressedName));
        drawable.addState(new int[] {android.R.attr.state_focused}, setDrawableImg(focusedName));
        drawable.addState(new int[0], setDrawableImg(defaultName));
        return drawable;
    }

    public ColorStateList getColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }

    public void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public void setSprViewBackground(View view, String name) {
        view.setBackground(setDrawableImg(name));
    }

    public void setSprImageViewDrawable(ImageView view, String name) {
        view.setImageDrawable(setDrawableImg(name));
    }

    // Drops the drawables of the view and of all its children
    public void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        view.setBackground(null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
        }
    }

    public int getIntValueAppliedDensity(float value) {
        return Math.round(value * mContext.getResources().getDisplayMetrics().density);
    }

    // The resource drawable scaled to the given size
    public Drawable resizeImage(Resources resources, int id, int width, int height, boolean filter) {
        Drawable drawable = resources.getDrawable(id, null);
        if (drawable instanceof BitmapDrawable) {
            return new BitmapDrawable(resources,
                    Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), width, height, filter));
        }
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    public void close() {
        mContext = null;
    }
}
