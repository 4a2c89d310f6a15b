/*
 * Receives one still frame per image id; does nothing by default.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Bitmap;

public abstract class SpenGifManagerListener {
	public void onRequestSetNextFrameInImageHolder(long imageId, Bitmap bitmap) {}
}
