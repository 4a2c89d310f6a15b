// Stand-in for the pen SDK's background recognition worker; no recognition engine is installed, so it has nothing to start.
package com.samsung.android.sdk.pen.recognition;

import android.content.Context;

public class SPenRecognitionWorker {
    public static void initializeSelf(Context context) {
    }
}
