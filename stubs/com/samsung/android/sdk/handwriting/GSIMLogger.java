// Stand-in for the handwriting SDK's usage logger: writes the feature logs to the Android log.
package com.samsung.android.sdk.handwriting;

import android.content.Context;
import android.util.Log;

public class GSIMLogger {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static void insertLog(String feature, String extra) {
        if (sContext != null) {
            Log.d("GSIMLogger", feature + " " + extra);
        }
    }
}
