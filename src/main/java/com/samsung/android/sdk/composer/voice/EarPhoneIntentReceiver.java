/*
 * Reacts to headset plug broadcasts by pausing voice playback or recording through VoiceManager's
 * static state. It also shows a toast warning when an earphone is plugged in while a recording is
 * running or paused.
 */
package com.samsung.android.sdk.composer.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.spen.R;

class EarPhoneIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "EarPhoneIntentReceiver";

    /**
     * The context argument is not kept; onReceive uses the one it is given.
     */
    public EarPhoneIntentReceiver(Context context) {
    }

    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        if( intent != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) ) {
            // 0 means unplugged and 1 means plugged; a missing extra gives -1, which matches no
            // case and is ignored.
            int state = intent.getIntExtra("state", -1);

            switch(state) {
                case 0:
                    Log.d(TAG, "Headset is unplugged");
                    if( VoiceManager.isPlaying() ) {
                        VoiceManager.pausePlaying();
                    } else if( VoiceManager.isRecording() )
                        VoiceManager.pauseRecording();

                    break;
                case 1:
                    Log.d(TAG, "Headset is plugged");
                    // Toasts need a context, so a null one skips all handling for the plug case,
                    // including the pause.
                    if( context != null ) {
                        if( VoiceManager.isPlaying() ) {
                            VoiceManager.pausePlaying();
                        } else if( VoiceManager.isRecording() ) {
                            // A recording in progress gets the warning and is paused; an already
                            // paused recording only gets the warning.
                            Toast.makeText(context, R.string.voice_warning_earphone_plugged_while_recording, Toast.LENGTH_SHORT).show();
                            VoiceManager.pauseRecording();
                        } else if( VoiceManager.isRecordingPaused() )
                            Toast.makeText(context, R.string.voice_warning_earphone_plugged_while_recording, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
