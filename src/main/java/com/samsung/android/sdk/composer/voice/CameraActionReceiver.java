/*
 * Receives two save-action broadcasts and stops VoiceManager recording if recording is active.
 */
package com.samsung.android.sdk.composer.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class CameraActionReceiver extends BroadcastReceiver {
	private static final String TAG = "CameraActionReceiver";

	public CameraActionReceiver() {
	}

	@Override
	synchronized public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");

		if (intent == null) { return; }
		String action = intent.getAction();

		if (action.equals("com.sec.android.app.voicerecorder.rec_save") ||
				action.equals("com.sec.android.app.voicenote.rec_save")) {
			// stopRecording is called only when isRecordingActivated reports true; otherwise the
			// broadcast is ignored.
			if (VoiceManager.isRecordingActivated()) {
				Log.d(TAG, "onReceive] stop recording");
				VoiceManager.stopRecording();
			}
		}
	}
}
