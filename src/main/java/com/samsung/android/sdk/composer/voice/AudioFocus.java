/*
 * Static voice-audio helper built around one stored application Context. It answers call, ringing
 * and policy queries, and holds audio focus and the phone-state listener. It also registers the
 * wired-headset and Bluetooth-headset broadcast receivers. Audio-focus changes and call-state
 * changes are passed straight to native callbacks. setContext with a non-null context stores the
 * application context and registers both receivers. setContext(null) unregisters them first,
 * because the end methods return early once mContext is null. Each query returns false while no
 * context is set.
 */
package com.samsung.android.sdk.composer.voice;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.spen.libwrapper.StatusBarWrapper;

public class AudioFocus {
	private static final String TAG = "AudioFocus";
	/**
	 * Always an application context. Every method returns a default value early while it is null.
	 */
	private static Context mContext = null;

	/**
	 * Each owner field holds the hashCode of the context that registered its receiver. A start
	 * call for the same context returns early, so setContext twice with one context registers
	 * once.
	 */
	private static int mBluetoothReceiverOwner = 0;
	private static int mEarPhoneReceiverOwner = 0;
	private static BroadcastReceiver mEarphoneReceiver;
	private static BluetoothIntentReceiver mBlueBluetoothIntentReceiver;

	private static int mSystemVolume;
	private static int mNotificationVolume;
	/**
	 * Non-null only between a requestAudioFocus call and abandonAudioFocus; it is kept even when
	 * the request was not granted.
	 */
	private static AudioManager mAudioManager = null;

	/**
	 * Read and written only inside mPhoneStateLock, so concurrent start calls register at most one
	 * listener.
	 */
	private static AudioPhoneStateListener mPhoneListener = null;
	private static final Object mPhoneStateLock = new Object();
	/**
	 * One static instance is used for both request and abandon, because AudioManager matches the
	 * focus holder by listener object.
	 */
	private static final AudioManager.OnAudioFocusChangeListener
	mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.d(TAG, "mOnAudioFocusChangeListener: focusChange: "+focusChange);
			Native_AudioFocus_OnAudioFocusChange(focusChange);
		}
	};
	private static final String AUTHORITY = "com.sec.knox.provider";
	private static final String CONTENT = "content://";
	private static final String RESTRICTIONPOLICY1 = "RestrictionPolicy1";
	private static final String RESTRICTIONPOLICY2 = "RestrictionPolicy2";
	private static final String RESTRICTIONPOLICY_AUDIORECORDALLOWED_METHOD =
			"isAudioRecordAllowed";
	private static final String RESTRICTIONPOLICY_MICROPHONEASUSER_METHOD =
			"isMicrophoneEnabled";
	private static final String RESTRICTION1_URI =
			CONTENT+AUTHORITY+"/"+RESTRICTIONPOLICY1;
	private static final String RESTRICTION2_URI =
			CONTENT+AUTHORITY+"/"+RESTRICTIONPOLICY2;

	private static final int AUDIO_FLAG_SKIP_RINGER_MODES = (1 << 26);

	/**
	 * Forwards each call-state change to native code and drops the number.
	 */
	private static class AudioPhoneStateListener extends PhoneStateListener {
		public AudioPhoneStateListener() {
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Native_AudioFocus_OnCallStateChanged(state);
		}
	}

	private native static void Native_AudioFocus_OnCallStateChanged(int state);
	private native static void Native_AudioFocus_OnAudioFocusChange(int focus);

	public static void setContext(Context context) {

		if (context == null) {
			// Unregister while the old context is still available
			endListenEarphoneState();
			endListenBluetoothState();
			mContext = null;
		} else {
			mContext = context.getApplicationContext();
			startListenEarphoneState();
			startListenBluetoothState();
		}
	}

	/**
	 * Reports a call when the telephony state is not idle or the audio mode is not normal. For
	 * example, a VoIP call in MODE_IN_COMMUNICATION counts even while telephony is idle.
	 */
	public static boolean isCalling() {
		if (mContext == null) return false;

		TelephonyManager telephonyManager =
				(TelephonyManager)mContext.getSystemService(
						Context.TELEPHONY_SERVICE);
		int nCallState = telephonyManager.getCallState();
		if (nCallState != TelephonyManager.CALL_STATE_IDLE) {
			Log.d(TAG, "isCalling] CallState: " + nCallState);
			return true;
		}

		AudioManager audioManager =
				(AudioManager)mContext.getSystemService(
						Context.AUDIO_SERVICE);
		int mode = audioManager.getMode();
		if (mode != AudioManager.MODE_NORMAL) {
			Log.d(TAG, "isCalling] AudioMode: " + mode);
			return true;
		}

		return false;
	}

	/**
	 * True only for CALL_STATE_RINGING; an off-hook call returns false here.
	 */
	public static boolean isRinging() {
		if (mContext == null) return false;

		TelephonyManager telephonyManager =
				(TelephonyManager)mContext.getSystemService(
						Context.TELEPHONY_SERVICE);
		int nCallState = telephonyManager.getCallState();
		return (nCallState == TelephonyManager.CALL_STATE_RINGING);
	}

	/**
	 * The parameter works in reverse of its name. true applies ADJUST_MUTE (-100) to the system
	 * and notification streams, and false applies ADJUST_UNMUTE (100); flag 0 shows no volume UI.
	 * Status bar wrapper failures are only logged, so the volume change still stands.
	 */
	static private void enableSystemSound(boolean enable) {
		Log.d(TAG, "enableSystemSound] mute? "+String.valueOf(enable));
		if (mContext == null) return;

		AudioManager audioManager =
				(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		if (enable) {
			audioManager.adjustStreamVolume(
					AudioManager.STREAM_SYSTEM,
					-100, 0);
			audioManager.adjustStreamVolume(
					AudioManager.STREAM_NOTIFICATION,
					-100, 0);
			try {
				StatusBarWrapper.getStatusBar(mContext).disable(
						mContext, 262144);
			} catch (Exception e) {
				Log.e(TAG, "enableSystemSound exception]");
			}
		} else {
			audioManager.adjustStreamVolume(
					AudioManager.STREAM_NOTIFICATION,
					100, 0);
			audioManager.adjustStreamVolume(
					AudioManager.STREAM_SYSTEM,
					100, 0);
			try {
				StatusBarWrapper.getStatusBar(mContext).disable(
						mContext, 0);
			} catch (Exception e) {
				Log.e(TAG, "enableSystemSound exception]");
			}
		}
	}

	/**
	 * Writes asm only when the current volume is not already asm and is either negative or still
	 * equal to originVolume. For example, with origin 5 and asm 0, a current volume of 5 is set to
	 * 0, while a user-changed current volume of 3 is left alone.
	 */
	public static void setSystemSoundVolume(AudioManager audioManager, int streamType,
			int asm, int originVolume) {
		if (audioManager == null) return;
		int streamVolume = audioManager.getStreamVolume(streamType);
		if ((streamVolume == asm) ||
				((streamVolume >= 0) && (streamVolume != originVolume)))
			return;
		audioManager.setStreamVolume(streamType, asm, 0);
	}

	/**
	 * Returns the live volume only when it is above 0 and differs from originVolume. With origin
	 * 5, a live volume of 0 returns 5 and a live volume of 7 returns 7.
	 */
	static private int getSystemSoundVolume(
			int streamType, int originVolume) {
		if (mContext == null) return originVolume;

		AudioManager audioManager =
				(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		int streamVolume = audioManager.getStreamVolume(streamType);
		if (streamVolume <= 0) return originVolume;
		if (streamVolume == originVolume) return originVolume;

		return streamVolume;
	}

	/**
	 * True only when both the system and the notification stream are at exactly 0.
	 */
	static private boolean isSystemSoundDisabled(AudioManager audioManager) {
		boolean disabled = false;
		if (audioManager == null) return disabled;
		int systemStreamVolume = audioManager.getStreamVolume(
				AudioManager.STREAM_SYSTEM);
		int notificationStreamVolume = audioManager.getStreamVolume(
				AudioManager.STREAM_NOTIFICATION);
		if ((systemStreamVolume == 0) && (notificationStreamVolume == 0))
			disabled = true;
		return disabled;
	}

	/**
	 * Both policies are always queried; either one reporting restriction makes the result true.
	 */
	public static boolean isAudioDisabled() {

		if (mContext == null) return false;
		boolean disabled = false;
		disabled |= isRestrictedByPolicy(mContext,
				RESTRICTION1_URI,
				RESTRICTIONPOLICY_AUDIORECORDALLOWED_METHOD);
		disabled |= isRestrictedByPolicy(mContext,
				RESTRICTION2_URI,
				RESTRICTIONPOLICY_MICROPHONEASUSER_METHOD);
		return disabled;
	}

	/**
	 * Queries with the policy method name as selection and "true" as its argument, then reads the
	 * first row's column named after the policy. Only the exact string "false" counts as
	 * restricted. A null cursor, a missing row or column, or any exception gives false. The
	 * finally block closes the cursor even on the early return true.
	 */
	private static boolean isRestrictedByPolicy(
			Context context, String uriString, String policyString) {
		Log.d(TAG, "isRestrictedByPolicy] uri string: "+uriString
				+", policyString :"+policyString);
		try {
			Uri uri = Uri.parse(uriString);
			if (context == null) return false;
			Cursor cursor = context.getContentResolver().query(
					uri, null, policyString, new String[]{"true"}, null);
			if (cursor != null) {
				try {
					cursor.moveToFirst();
					String responseString = cursor.getString(
							cursor.getColumnIndex(policyString));
					Log.d(TAG, "uri string: "+uriString+
							", policyString :"+policyString+", "+responseString);

					if (responseString.equals("false")) {
						return true;
					}
				} finally {
					cursor.close();
				}
			}
		} catch (SecurityException se) {
			Log.e(TAG, "isRestrictedByPolicy] Security Exception");
		} catch (Exception e) {
			Log.e(TAG, "isRestrictedByPolicy] Exception");
		}
		return false;
	}

	/**
	 * Checks only wired headsets; Bluetooth output is not considered.
	 */
	private static boolean checkEarphonePlugged() {
		if (mContext == null) return false;

		AudioManager audioManager =
				(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		boolean isEarphonePlugged = false;
		if (audioManager != null)
			isEarphonePlugged = audioManager.isWiredHeadsetOn();
		if (isEarphonePlugged) {
			return true;
		}
		return false;
	}

	/**
	 * If focus is still held, it is abandoned first and the thread sleeps 100 ms before a fresh
	 * AUDIOFOCUS_GAIN request on STREAM_MUSIC. Returns true only for AUDIOFOCUS_REQUEST_GRANTED.
	 */
	static private boolean requestAudioFocus() {
		if (mContext == null) return false;

		Log.d(TAG, "requestAudioFocus] context: "+
				mContext.hashCode());
		int focusStatus;
		if (mAudioManager != null) {
			Log.d(TAG, "requestAudioFocus] " +
					"additional release audiofocus");
			mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
			mAudioManager = null;
			SystemClock.sleep(100);
		}

		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		focusStatus = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);

		if (focusStatus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			Log.d(TAG, "requestAudioFocus: Granted");
			return true;
		}

		Log.d(TAG, "requestAudioFocus: Failed");
		return false;
	}

	/**
	 * After the first call mAudioManager is null, so repeated calls only log.
	 */
	static private void abandonAudioFocus() {
		Log.d(TAG, "abandonAudioFocus");

		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
			mAudioManager = null;
		}
	}

	/**
	 * The new listener is assigned to mPhoneListener inside the listen call, under the lock.
	 * Exceptions are logged rather than thrown, and in that case mPhoneListener may still be set.
	 */
	static private void startListenPhoneState() {
		if (mContext == null) return;

		try {
			synchronized (mPhoneStateLock) {
				if (mPhoneListener == null) {
					((TelephonyManager)mContext.getSystemService(
							Context.TELEPHONY_SERVICE)).listen(
									mPhoneListener =
									new AudioPhoneStateListener(),
									PhoneStateListener.LISTEN_CALL_STATE);
				}
			}
		} catch	(Exception e) {
			Log.e("sLPS] Exception", " "+e);
		}
	}

	/**
	 * LISTEN_NONE detaches the listener; clearing the field lets a later start call register a new
	 * one.
	 */
	static private void endListenPhoneState() {
		if (mContext == null) return;

		try {
			synchronized (mPhoneStateLock) {
				if (mPhoneListener != null) {
					((TelephonyManager)mContext.getSystemService(
							Context.TELEPHONY_SERVICE)).listen(mPhoneListener,
									PhoneStateListener.LISTEN_NONE);
					mPhoneListener = null;
				}
			}
		} catch (Exception e) {
			Log.e("eLPS] Exception", " "+e);
		}
	}

	/**
	 * Class-level lock shared with the other receiver methods. The owner and receiver are recorded
	 * even if registerReceiver threw.
	 */
	static synchronized private void startListenBluetoothState() {
		if (mContext == null) return;

		if (mBluetoothReceiverOwner == mContext.hashCode())
			return;
		BluetoothIntentReceiver btIntentReceiver =
				new BluetoothIntentReceiver();
		try {
			IntentFilter filter = new IntentFilter(
					BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			mContext.registerReceiver(btIntentReceiver, filter);
		} catch (Exception e) {
			Log.e(TAG, "startListenEarphoneState() Exception");
		}
		mBluetoothReceiverOwner = mContext.hashCode();
		mBlueBluetoothIntentReceiver = btIntentReceiver;
	}

	/**
	 * The owner resets only when it matches the current context. The receiver field is kept, so a
	 * repeated call unregisters again and the IllegalArgumentException is caught and logged.
	 */
	static synchronized private void endListenBluetoothState() {
		if (mContext == null) return;

		if (mBlueBluetoothIntentReceiver == null) return;
		if (mBluetoothReceiverOwner == mContext.hashCode())
			mBluetoothReceiverOwner = 0;
		try {
			mContext.unregisterReceiver(mBlueBluetoothIntentReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "endListenEarphoneState() IllegalArgumentException");
		}
	}

	/**
	 * Same pattern as the Bluetooth receiver, but this receiver is built with the context, and the
	 * owner is recorded even when registration fails.
	 */
	static synchronized private void startListenEarphoneState() {
		if (mContext == null) return;
		if (mEarPhoneReceiverOwner == mContext.hashCode())
			return;
		EarPhoneIntentReceiver ehIntentReceiver =
				new EarPhoneIntentReceiver(mContext);
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_HEADSET_PLUG);
		try {
			mContext.registerReceiver(ehIntentReceiver, filter);
		} catch (Exception e) {
			Log.e(TAG, "startListenEarphoneState() Exception");
		}
		mEarPhoneReceiverOwner = mContext.hashCode();
		mEarphoneReceiver = ehIntentReceiver;
	}

	/**
	 * Like the Bluetooth end call, this keeps mEarphoneReceiver after unregistering, so a second
	 * call only logs the caught IllegalArgumentException.
	 */
	static synchronized private void endListenEarphoneState() {
		if (mContext == null) return;
		if (mEarphoneReceiver == null) return;
		if (mEarPhoneReceiverOwner == mContext.hashCode())
			mEarPhoneReceiverOwner = 0;
		try {
			mContext.unregisterReceiver(mEarphoneReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "endListenEarphoneState() IllegalArgumentException");
		}
	}
}
