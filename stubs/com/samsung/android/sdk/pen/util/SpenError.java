// Stand-in for the pen SDK's native error holder; no native engine here, so no error is recorded.
package com.samsung.android.sdk.pen.util;

public class SpenError {
    public static int getError() {
        return 0;
    }

    public static void ThrowUncheckedException(int errorCode) {
        throw new IllegalStateException("pen engine error " + errorCode);
    }

    public static void ThrowUncheckedException(int errorCode, String where) {
        throw new IllegalStateException(where + ": pen engine error " + errorCode);
    }
}
