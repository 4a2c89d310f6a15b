/*
 * Receives the Bluetooth headset connection-state broadcasts that AudioFocus registers for, and
 * pauses VoiceManager recording, or playback when not recording.
 */
package com.samsung.android.sdk.composer.voice;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BluetoothIntentReceiver extends BroadcastReceiver {

	/**
	 * This shares the earphone receiver's tag, so its logs appear under that name.
	 */
	private static final String TAG = "EarPhoneIntentReceiver";

	public BluetoothIntentReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		if (intent == null)
			return;
		String action = intent.getAction();
		Log.d(TAG, "BlueTooth " + action);
		// Any connection-state change, connect or disconnect, pauses. Recording takes precedence,
		// so only one pause call is made.
		if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
			if (VoiceManager.isRecording()) {
				VoiceManager.pauseRecording();
			} else if (VoiceManager.isPlaying()) {
				VoiceManager.pausePlaying();
			}
		}
	}
}
