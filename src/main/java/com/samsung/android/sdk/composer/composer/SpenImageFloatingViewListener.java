/*
 * Answers whether an image is on screen; false by default.
 */
package com.samsung.android.sdk.composer.composer;

public abstract class SpenImageFloatingViewListener {
	public boolean isInScreen(long imageId, int height) {
		return false;
	}
}
