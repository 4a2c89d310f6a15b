// Stand-in for the platform's CPU frequency booster; no frequency device here, so a boost changes nothing.
package com.samsung.android.os;

import android.content.Context;

public class SemDvfsManager {
    public static SemDvfsManager createInstance(Context context, int type) {
        return new SemDvfsManager();
    }

    public int getApproximateFrequency(int frequency) {
        return frequency;
    }

    public void setDvfsValue(int value) {
    }

    public void acquire() {
    }

    public void acquire(int duration) {
    }

    public void release() {
    }
}
