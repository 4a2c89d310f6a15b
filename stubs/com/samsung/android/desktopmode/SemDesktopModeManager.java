// Stand-in for the platform's desktop-mode manager; no desktop dock here.
package com.samsung.android.desktopmode;

public class SemDesktopModeManager {
    public static boolean isDesktopMode() {
        return false;
    }
}
