package com.samsung.android.sdk.composer.document.util;

import android.os.Build;

/**
 * Keeps file paths out of logs except on "eng" builds.
 */
public class LogUtil {
    private static final boolean mIsEngineerMode = "eng".equals(Build.TYPE);
    private static final String STR_USER_MODE = "[##### User mode]";

    private LogUtil() {

    }

    /**
     * Returns the given file path only on engineer builds; otherwise a placeholder
     * is returned so that file paths are kept out of the log.
     */
    public static String logPath(String filePath) {
        return mIsEngineerMode ? filePath : STR_USER_MODE;
    }
}
