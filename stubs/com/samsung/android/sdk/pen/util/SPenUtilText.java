// Stand-in for the pen SDK's text helper: strings by name from the app's resources, fonts from files.
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.graphics.Typeface;

public class SPenUtilText {
    private final Context mContext;

    public SPenUtilText(Context context) {
        mContext = context;
    }

    public String setString(String name) {
        return mContext.getString(mContext.getResources().getIdentifier(name, "string", mContext.getPackageName()));
    }

    // The device's chosen font; no font can be chosen here, so it is the default one
    public String getFontPathFlipFont(Context context, int type) {
        return "default";
    }

    public static Typeface getTyface(String path) {
        return Typeface.createFromFile(path);
    }
}
