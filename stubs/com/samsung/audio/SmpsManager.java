// Stand-in for the platform's pen sound manager; no pen sound device here.
package com.samsung.audio;

import android.content.Context;
import android.view.MotionEvent;

public class SmpsManager {
    public static boolean isSupport = false;

    public SmpsManager(Context context) {
    }

    public int getPenIndex(int category) {
        return -1;
    }

    public void setActivePen(int index) {
    }

    public void setThickness(float thickness) {
    }

    public void generateSound(MotionEvent event) {
    }

    public void onDestroy() {
    }
}
