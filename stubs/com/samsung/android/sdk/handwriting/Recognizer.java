// Stand-in for the handwriting SDK's entry point: tells which recognizer engines are present (none on this host).
package com.samsung.android.sdk.handwriting;

import android.content.Context;

public class Recognizer {
    public static boolean isTextRecognizerAvailable(Context context) {
        return false;
    }

    // The platform (framework) engine
    public static boolean isSDLAvailable() {
        return false;
    }

    // The engine bundled as a native library
    public static boolean isSDKAvailable() {
        return false;
    }
}
