// Stand-in for the handwriting SDK's configuration constants.
package com.samsung.android.sdk.handwriting.common;

public class HwrConfig {
    // Asset paths use '/'
    public static final String FILE_SEPARATOR = "/";
}
