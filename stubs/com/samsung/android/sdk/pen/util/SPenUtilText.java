// Stand-in for the pen SDK's text helper: loads strings by resource name.
package com.samsung.android.sdk.pen.util;

import android.content.Context;

public class SPenUtilText {
    private final Context mContext;

    public SPenUtilText(Context context) {
        mContext = context;
    }

    // the named string, or null when there is none
    public String setString(String name) {
        int id = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
        return id == 0 ? null : mContext.getString(id);
    }
}
