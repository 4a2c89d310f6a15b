/*
 * Base listener for the floating voice view; its remove-recording dialog hook does nothing unless
 * overridden.
 */
package com.samsung.android.sdk.composer.voice;

public abstract class SpenFloatingVoiceViewListener {
    public void showRemoveRecordingDialog() {

    }
}
