/*
 * Callback base for captured frames; the hook does nothing unless overridden.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Bitmap;

public abstract class SpenFloatingHolderListener {
    public void onRequestSetNextFrame(long nativeHolder, Bitmap frameBitmap) {}
}
