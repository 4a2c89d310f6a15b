// Stand-in for the pen SDK's layout helper: layouts, dimensions and integers by name from the app's resources.
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class SpenUtilLayout {
    private final Context mContext;

    public SpenUtilLayout(Context context) {
        mContext = context;
    }

    private int id(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public int getLayoutID(String name) {
        return id(name, "layout");
    }

    public View getLayout(String name) {
        return LayoutInflater.from(mContext).inflate(getLayoutID(name), null);
    }

    public int getDimensionPixelSize(String name) {
        return mContext.getResources().getDimensionPixelSize(id(name, "dimen"));
    }

    public int getInteger(String name) {
        return mContext.getResources().getInteger(id(name, "integer"));
    }
}
