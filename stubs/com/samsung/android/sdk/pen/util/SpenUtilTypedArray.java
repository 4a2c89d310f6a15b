// Stand-in for the pen SDK's array helper: fills tables from the named arrays of the app's resources.
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.res.TypedArray;

public class SpenUtilTypedArray {
    private final Context mContext;

    public SpenUtilTypedArray(Context context) {
        mContext = context;
    }

    private int id(String name) {
        return mContext.getResources().getIdentifier(name, "array", mContext.getPackageName());
    }

    public void setColorArray(int[] colors, String name) {
        TypedArray array = mContext.getResources().obtainTypedArray(id(name));
        for (int i = 0; i < colors.length && i < array.length(); i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
    }

    public void setStringArray(String[] strings, String name) {
        String[] array = mContext.getResources().getStringArray(id(name));
        System.arraycopy(array, 0, strings, 0, Math.min(strings.length, array.length));
    }
}
