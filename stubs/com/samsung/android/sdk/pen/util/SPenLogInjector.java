// Stand-in for the pen SDK's usage log, which writes to the platform's survey service: it goes to the Android log.
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.util.Log;

public class SPenLogInjector {
    public static void insertLog(Context context, String feature, String extra) {
        Log.d("SPenLogInjector", feature + " " + extra);
    }
}
