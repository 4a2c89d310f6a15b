/*
 * Speaks text through text-to-speech only while a TalkBack service is enabled. The first speak
 * call builds the engine, which initializes asynchronously, so text requested before onInit is
 * held in a single slot and spoken once onInit runs. close shuts the engine down and clears the
 * context, and after that speak returns false.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.media.AudioAttributes;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;

class AccessibilityUtil implements TextToSpeech.OnInitListener {
    private String TAG = "AccessibilityUtil";
    private Context mContext;
    private TextToSpeech mTts = null;
    private boolean mIsInitialized = false;
    private CharSequence mSpeakOnInit = null;

    public AccessibilityUtil(Context context) {
        this.mContext = context;
    }

    public void close() {
        if (mTts != null) {
            mTts.shutdown();
            mTts = null;
        }
        mIsInitialized = false;
        mSpeakOnInit = null;
        this.mContext = null;
    }

    /**
     * Created lazily on first use; returns null after close().
     */
    private TextToSpeech getTts() {
        // mContext is null only after close(), so a closed instance never builds a new engine.
        if (mTts == null && mContext != null) {
            mTts = new TextToSpeech(mContext, this);
            // The secure setting stores pitch multiplied by 100, so the default of 100 gives a
            // pitch of 1.0 and 150 gives 1.5.
            mTts.setPitch(
                    Settings.Secure.getInt(mContext.getContentResolver(), "tts_default_pitch", 100)
                            / 100.0f);
            mTts.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build());
        }
        return mTts;
    }

    public boolean isTalkBackEnabled() {

        if (mContext == null) {
            return false;
        }

        boolean isTbEnabled = false;

        String enabledAccessibilityServices =
                Settings.Secure.getString(
                        mContext.getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        if (enabledAccessibilityServices != null) {
            // Each pattern matches the service name anywhere in the enabled-services string and
            // ignores case; the dots are unescaped and so match any character.
            if (enabledAccessibilityServices.matches(
                            "(?i).*com.samsung.android.app.talkback.TalkBackService.*")
                    || enabledAccessibilityServices.matches(
                            "(?i).*com.google.android.marvin.talkback.TalkBackService.*")) {
                isTbEnabled = true;
            }
        }

        return isTbEnabled;
    }

    public boolean speak(CharSequence text) {
        TextToSpeech tts = getTts();
        if (tts != null && isTalkBackEnabled()) {
            Log.d(TAG, "speak " + text);
            // Before onInit runs, only the latest text is kept, because a second call overwrites
            // the first. The method still returns true because the text was accepted.
            if (mIsInitialized) {
                // QUEUE_FLUSH drops anything still being spoken, so the newest text interrupts the
                // older text.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                Log.d(TAG, "tts not initialized ");
                mSpeakOnInit = text;
            }
            return true;
        }
        return false;
    }

    public boolean speakWithVibrator(CharSequence text) {
        if (speak(text)) {
            return true;
        } else {
            return false;
        }
    }

    public void onInit(int status) {
        Log.d(TAG, "onInit");
        mIsInitialized = true;
        // mIsInitialized is already true here, so speak sends the pending text straight to the
        // engine instead of storing it again.
        if (mSpeakOnInit != null) {
            speak(mSpeakOnInit);
            mSpeakOnInit = null;
        }
    }

    public boolean isInitialized() {
        return this.mIsInitialized;
    }
}
