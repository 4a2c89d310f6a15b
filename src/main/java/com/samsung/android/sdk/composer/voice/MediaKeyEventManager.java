/*
 * Connects hardware media buttons to the voice engine through one shared Android MediaSession.
 * createMediaSession builds the session, seeds its playback state from VoiceManager and registers
 * mListener, which then copies each play and record event into the session state;
 * releaseMediaSession undoes all three. Button presses arrive in MediaSessionCallback, which
 * pauses or resumes whichever of recording or playback is in progress. Recording is reported as
 * STATE_PLAYING, so the session stays active while recording. updateMediaSessionState and isActive
 * need a live session, so they belong between createMediaSession and releaseMediaSession.
 */
package com.samsung.android.sdk.composer.voice;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.spen.R;

public class MediaKeyEventManager {
    private static final String TAG = "Voice_MediaKeyEventManager";

    private static MediaKeyEventManager mInstance = null;
    private MediaSession mMediaSession = null;
    /**
     * Application context of the last context passed to createMediaSession, used for the
     * callback's toast.
     */
    private Context mContext;
    /**
     * Hash of the context the current session was created with; createMediaSession compares it to
     * decide whether to rebuild, and release resets it to 0.
     */
    private int mContextHashCode;

    /**
     * Reused builder; each update sets only state, position and speed before building a new
     * PlaybackState.
     */
    private PlaybackState.Builder mMediaStateBuilder;

    private MediaKeyEventManager() {

    }

    /**
     * The instance is created lazily on the first call and shared after that.
     */
    public static MediaKeyEventManager getInstance() {
        if( mInstance == null )
            mInstance = new MediaKeyEventManager();

        return mInstance;
    }

    /**
     * A null context is ignored. If a session is live and the context has the same hash, the call
     * returns early. A different context first releases the old session and its listener, then
     * builds a new one.
     */
    public void createMediaSession(Context context) {
        if( context == null ) return;

        if( mMediaSession != null ) {
            if( context.hashCode() == mContextHashCode )
                return;
            else
                releaseMediaSession();
        }

        mContext = context.getApplicationContext();
        mContextHashCode = context.hashCode();

        mMediaSession = new MediaSession(context, TAG);
        mMediaSession.setCallback(new MediaSessionCallback());

        mMediaStateBuilder = new PlaybackState.Builder();
        mMediaSession.setPlaybackState(mMediaStateBuilder.build());
        // Asks the framework to deliver media button and transport control events to this session.
        mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // State is seeded before the listener is registered, so a play or record already running
        // is shown without waiting for its next event.
        initMediaSession();

        VoiceManager.setStateListener(mListener, VoiceManager.ObserverType.SDK_MediaKeyEvent);
    }

    /**
     * Picks PLAYING when playback or recording is running, PAUSED when either is paused, and
     * otherwise NONE; running states are checked first.
     */
    private void initMediaSession() {
        if ( VoiceManager.isPlaying() || VoiceManager.isRecording() ) {
            updateMediaSessionState(PlaybackState.STATE_PLAYING, 0L, 0f);
        } else if( VoiceManager.isPlayingPaused() || VoiceManager.isRecordingPaused() ) {
            updateMediaSessionState(PlaybackState.STATE_PAUSED, 0L, 0f);
        } else {
            updateMediaSessionState(PlaybackState.STATE_NONE, 0L, 0f);
        }
    }

    /**
     * Also works with no live session: it still clears the builder, resets the hash and
     * unregisters the listener.
     */
    public void releaseMediaSession() {
        if( mMediaSession != null ) {
            mMediaSession.setCallback(null);
            mMediaSession.release();
            mMediaSession = null;
        }

        mMediaStateBuilder = null;
        mContextHashCode = 0;

        VoiceManager.removeStateListener(VoiceManager.ObserverType.SDK_MediaKeyEvent);
    }

    /**
     * Position and speed are passed through unchanged; every caller here passes 0 and 0. Only
     * PLAYING and PAUSED keep the session active, so STATE_NONE after a stop, cancel or error
     * deactivates it. Requires mMediaStateBuilder and mMediaSession to be non-null, which holds
     * only between createMediaSession and releaseMediaSession.
     */
    public void updateMediaSessionState(int state, long playbackPos, float speed) {
        mMediaStateBuilder.setState(state, playbackPos, speed);

        if (state == PlaybackState.STATE_PLAYING || state == PlaybackState.STATE_PAUSED) {
            mMediaSession.setActive(true);
            Log.i(TAG, "updateMediaSessionState - state : " + state + " setActive true");
        } else {
            mMediaSession.setActive(false);
            Log.i(TAG, "updateMediaSessionState - state : " + state + " setActive false");
        }

        mMediaSession.setPlaybackState(mMediaStateBuilder.build());
    }

    public boolean isActive() {
        return mMediaSession.isActive();
    }

    private class MediaSessionCallback extends MediaSession.Callback {
        @Override
        public boolean onMediaButtonEvent(Intent intent) {
            if (intent == null)
                return false;

            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent == null)
                return false;

            Log.d( TAG, "onMediaButtonEvent - action : " + keyEvent.getAction()
                    + " key code : " + keyEvent.getKeyCode());

            // Only key-down of the hook and play/pause keys acts, so one press toggles once
            // instead of on both down and up. Recording is checked before playback: if recording
            // is paused, a press resumes recording even when playback is also paused.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN start ");
                        if( VoiceManager.isRecording() ) {
                            Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN] isRecording ");
                            VoiceManager.pauseRecording();
                            Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN end ");
                        } else if(VoiceManager.isRecordingPaused()) {
                            Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN] isRecordingPaused ");
                            VoiceManager.resumeRecording();
                            Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN end ");
                        } else if( VoiceManager.isPlaying() ) {
                            Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN] isPlaying ");
                            VoiceManager.pausePlaying();
                            Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN end ");
                        } else if( VoiceManager.isPlayingPaused() ) {
                            Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN] isPaused ");
                            // Playback is not resumed while the recorder is working; a toast using
                            // the stored application context is shown instead.
                            if( VoiceManager.isRecorderWorking() )
                                Toast.makeText(mContext, R.string.voice_unable_to_play_voice_recording_while_recording, Toast.LENGTH_SHORT).show();
                            else {
                                VoiceManager.resumePlaying();
                                Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN end ");
                            }
                        } else {
                            Log.d(TAG, "onMediaButtonEvent] KeyEvent.ACTION_DOWN end ");
                        }

                        break;
                }
            }

            // The result comes from the base class handling rather than a fixed value.
            return super.onMediaButtonEvent(intent);
        }
    }

    /**
     * Applies the same toggle logic to a media button intent received outside the session; a fresh
     * callback is built each time because it holds no state.
     */
    public void triggerMediaSessionCallback(Intent intent) {
        new MediaKeyEventManager.MediaSessionCallback().onMediaButtonEvent(intent);
    }

    /**
     * Copies VoiceManager events into the session. For both playback and recording, started and
     * resumed become PLAYING, paused becomes PAUSED, and stopped, cancelled and errors become
     * NONE.
     */
    VoiceManager.OnStateChanged mListener = new VoiceManager.OnStateChanged() {

        @Override
        public void Play_onPrepared(SpenContentVoice voice, int value) {
        }

        @Override
        public void Play_onError(SpenContentVoice voice, int error) {
            updateMediaSessionState(PlaybackState.STATE_NONE, 0L, 0f);
        }

        // Completion leaves the session state unchanged.
        @Override
        public void Play_onComplete(SpenContentVoice voice) {
        }

        @Override
        public void Play_onStarted(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_PLAYING, 0L, 0f);
        }

        @Override
        public void Play_onPaused(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_PAUSED, 0L, 0f);
        }

        @Override
        public void Play_onResumed(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_PLAYING, 0L, 0f);
        }

        @Override
        public void Play_onStopped(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_NONE, 0L, 0f);
        }

        @Override
        public void Play_onSeekComplete(SpenContentVoice voice, int position) {

        }

        @Override
        public void Record_onUpdateTime(SpenContentVoice voice, int time) {

        }

        @Override
        public void Record_onStarted(SpenContentVoice voice, String path) {
            updateMediaSessionState(PlaybackState.STATE_PLAYING, 0L, 0f);
        }

        @Override
        public void Record_onStopped(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_NONE, 0L, 0f);
        }

        @Override
        public void Record_onCancelled(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_NONE, 0L, 0f);
        }

        @Override
        public void Record_onPaused(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_PAUSED, 0L, 0f);
        }

        @Override
        public void Record_onResumed(SpenContentVoice voice) {
            updateMediaSessionState(PlaybackState.STATE_PLAYING, 0L, 0f);
        }

        @Override
        public void Record_onError(SpenContentVoice voice, int error) {
            updateMediaSessionState(PlaybackState.STATE_NONE, 0L, 0f);
        }

        @Override
        public void OnInfo(SpenContentVoice voice, int info) {

        }
    };
}
