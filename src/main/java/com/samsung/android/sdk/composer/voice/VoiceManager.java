/*
 * Drives voice recording and playback for composer content, using a recorder wrapper and an
 * Android MediaPlayer, and forwards each state change to native methods. All state queries such as
 * isPlaying and isRecordingPaused come from the native side, not from the Java recorder or player
 * objects. Platform callbacks reach native code through the Native_VoiceManager_* methods. The
 * private Play_/Record_/OnInfo methods pass events on to observers but have no Java caller in this
 * class. Every mutable static field is guarded by the single lock mSync, so recording, playback
 * and listener changes are serialized. setContext should run first, because it sets the storage
 * path and the context that recorder creation and toasts need.
 */
package com.samsung.android.sdk.composer.voice;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.util.ComposerUtil;
import com.samsung.android.spen.R;
import com.samsung.android.spen.libinterface.MediaRecorderInterface;
import com.samsung.android.spen.libwrapper.MediaRecorderWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A non-instantiable holder of static state and methods: at most one recorder and one player exist
 * at any moment.
 */
public class VoiceManager {
	private static final String TAG = "VoiceManager";

	/**
	 * Always the application context once set, so this static field never keeps the caller's
	 * Activity alive; null until setContext is given a non-null context.
	 */
	private static Context mContext;

	/**
	 * Makes Native_VoiceManager_SetStateListener run at most once per process; setContext,
	 * initRecorder and initPlayer each check it before calling.
	 */
	private static boolean isAddStateListener = false;

	/** Class variable for recording */
	private static Object mSync = new Object();
	/**
	 * Replaced by a freshly created wrapper on every initRecorder call.
	 */
	private static MediaRecorderWrapper mRecorder = null;
	/**
	 * Last progress value from Record_onUpdateTime, reset to 0 by startRecording and returned by
	 * getRecordProgress only while a recorder exists.
	 */
	private static int mRecordProgress = 0;

	/** Class variable for playback */
	private static MediaPlayer mMediaPlayer = null;

	/** Path of voice files */
	private static File mPath;
	/**
	 * Appended to getFilesDir() in setContext, for example ".../files" becomes ".../files/Voice".
	 */
	private static final String VOICE_PATH = "/Voice";

	/** Voice Limit size and time */
	private static final int VOICE_MAX_FILE_SIZE = 500 * 1024 * 1024; // 500 MB
	/**
	 * 6 h in milliseconds is 21,600,000, well inside int range; passed to the recorder as its
	 * duration cap.
	 */
	private static final int VOICE_MAX_DURATION = 6 * 60 * 60 * 1000; // 6 hour

	/** Info code base */
	private static final int INFO_CODE_BASE = 10000;

	/**
	 * These two values equal Android MediaRecorder's info codes for reaching the duration and
	 * file-size limits.
	 */
	public static final int MEDIA_RECORDER_INFO_MAX_DURATION_REACHED = 800;
	public static final int MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED = 801;

	/**
	 * Info codes start above 10000 and error codes above 5000, so the two ranges cannot overlap;
	 * this one is 10001.
	 */
	public static final int INFO_EARPHONE_PLUGGED = INFO_CODE_BASE + 1;

	/** Error code base */
	private static final int ERROR_CODE_BASE = 5000;

	/**
	 * Error codes run from 5001 here to 5011 for ERROR_IS_CALLING_PLAY.
	 */
	public static final int ERROR_NOT_ENOUGH_TIME = ERROR_CODE_BASE + 1;
	public static final int ERROR_PREPARE_RECORDER = ERROR_CODE_BASE + 2;
	public static final int ERROR_PAUSE_FAILED = ERROR_CODE_BASE + 3;
	public static final int ERROR_INITIALIZE_PLAYER = ERROR_CODE_BASE + 4;
	public static final int ERROR_FILE_READ_PLAY_TIME = ERROR_CODE_BASE + 5;

	public static final int ERROR_ALREADY_RECORDING = ERROR_CODE_BASE + 6;
	public static final int ERROR_ALREADY_RECORDER_WORKING = ERROR_CODE_BASE + 7;
	public static final int ERROR_NOT_ENOUGH_STORAGE = ERROR_CODE_BASE + 8;
	public static final int ERROR_SECURITY_POLICY = ERROR_CODE_BASE + 9;
	public static final int ERROR_IS_CALLING_RECORD = ERROR_CODE_BASE + 10;
	public static final int ERROR_IS_CALLING_PLAY = ERROR_CODE_BASE + 11;

	/*  Toast message  */
	private static final int TOAST_SAVED = 1;
	/**
	 * TOAST_SAVED (1) and TOAST_ACCEPT_CALL (2) are private and fall below both code bases, so
	 * toastVoiceMessage can tell them apart from public error and info codes.
	 */
	private static final int TOAST_ACCEPT_CALL = 2;

	private VoiceManager() {
	}

	/* forwards recorder state changes to native */
	private static MediaRecorderInterface.MediaRecorderListener recorderListener = new MediaRecorderInterface.MediaRecorderListener() {

		@Override
		public void onStarted() {
			Native_VoiceManager_Record_onStarted();
		}

		@Override
		public void onStopped() {
			Native_VoiceManager_Record_onStopped();
		}

		@Override
		public void onPaused() {
			Native_VoiceManager_Record_onPaused();
		}

		@Override
		public void onResumed() {
			Native_VoiceManager_Record_onResumed();
		}

		@Override
		public void onError() {
			// Whatever failure the wrapper reports here, native always receives
			// ERROR_PREPARE_RECORDER (5002).
			Native_VoiceManager_Record_onError(ERROR_PREPARE_RECORDER);
		}
	};

	/**
	 * Builds a new recorder and wires its info, error and time callbacks to native. Returns false
	 * only when the wrapper throws PlatformException; in that case mRecorder may be null or a
	 * recorder with no listeners set.
	 */
	private static boolean initRecorder() {
		synchronized (mSync) {
			try {
				if (!isAddStateListener) {
					Native_VoiceManager_SetStateListener();
					isAddStateListener = true;
				}

				// An idle recorder is reset and released before it is replaced. The activity check
				// uses the native recording state.
				if (mRecorder != null) {
					if (!isRecordingActivated()) {
						mRecorder.reset();
						mRecorder.release();
						mRecorder = null;
					}
				}

				mRecorder = MediaRecorderWrapper.create(mContext);
				// Only the "what" code is sent to native; "args" is only logged.
				mRecorder.setActionListener(new MediaRecorderInterface.ActionListener() {

					@Override
					public void onInfo(int what, int args) {
						Log.d(TAG, "onInfo] what: " + what + ", args: " + args);
						Native_VoiceManager_Info(what);
					}

					@Override
					public void onError(int what, int args) {
						Log.d(TAG, "onError] what: " + what + ", args: " + args);
						Native_VoiceManager_Record_onError(what);
					}
				});

				// Each tick goes to native, not straight into mRecordProgress; the field changes
				// only when Record_onUpdateTime runs.
				mRecorder.setTimeListener(new MediaRecorderInterface.TimeListener() {

					@Override
					public void onUpdateTime(int progress) {
						Native_VoiceManager_Record_onUpdateTime(progress);
					}
				});
			} catch (PlatformException e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}
	}

	/* initialize state listens once */
	private static boolean initPlayer(String path) {
		// Creates a player for the file at path and prepares it synchronously. Returns false if
		// reset, setDataSource or prepare throws IllegalStateException or IOException. Other
		// exceptions, such as IllegalArgumentException, propagate to the caller.
		synchronized (mSync) {
			if (!isAddStateListener) {
				Native_VoiceManager_SetStateListener();
				isAddStateListener = true;
			}

			// Same rule as initRecorder: an existing player is released only when native reports
			// no active playback.
			if (mMediaPlayer != null) {
				if (!isPlayingActivated()) {
					mMediaPlayer.reset();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			}

			mMediaPlayer = new MediaPlayer();
			// Logs the framework error code, then releases the failing player and clears the
			// shared field so later calls see no player.
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {

					switch (what) {
					case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
						Log.e(TAG, "mErrorListener: MEDIA_ERROR_TIMED_OUT");
						break;
					case MediaPlayer.MEDIA_ERROR_UNKNOWN:
						Log.e(TAG, "mErrorListener: MEDIA_ERROR_UNKNOWN");
						break;
					case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
						Log.e(TAG, "mErrorListener: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
						break;
					case MediaPlayer.MEDIA_ERROR_MALFORMED:
						Log.e(TAG, "mErrorListener: MEDIA_ERROR_MALFORMED");
						break;
					case MediaPlayer.MEDIA_ERROR_IO:
						Log.e(TAG, "mErrorListener: MEDIA_ERROR_IO");
						break;
					case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
						Log.e(TAG, "mErrorListener: MEDIA_ERROR_SERVER_DIED");
						break;
					case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
						Log.e(TAG, "mErrorListener: MEDIA_ERROR_UNSUPPORTED");
						break;
					}

					if (mp != null) {
						mp.reset();
						mp.release();

						mMediaPlayer = null;
					}
					// Returning false tells MediaPlayer the error was not handled, so the
					// framework goes on to call the completion listener, which runs releasePlayer
					// and Play_onComplete.
					return false;
				}
			});

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					if (mp != null) {
						Native_VoiceManager_Play_onPrepared(mp.getDuration());
					}
				}
			});

			// The player is released before native is told playback completed, so mMediaPlayer is
			// already null when native reacts.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					releasePlayer();
					Native_VoiceManager_Play_onComplete();
				}
			});

			// Native receives the position after the seek, not the requested target.
			mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				public void onSeekComplete(MediaPlayer mp) {
					Native_VoiceManager_Play_onSeekComplete(mp.getCurrentPosition());
				}
			});

			// Initialize player.
			if (mMediaPlayer != null) {
				// reset puts the new player back in its idle state before setDataSource; prepare
				// blocks until the file is ready or fails.
				try {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(path);
					mMediaPlayer.prepare();
				} catch (IllegalStateException e) {
					return false;
				} catch (IOException e) {
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Idempotent: a second call finds mMediaPlayer null and does nothing.
	 */
	private static void releasePlayer() {
		synchronized (mSync) {
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	/**
	 * A null context clears mContext but leaves mPath and the native storage path unchanged.
	 */
	public static void setContext(Context context) {
		synchronized (mSync) {
			if (context == null) {
				mContext = null;
			} else {
				mContext = context.getApplicationContext();

				// For example, a files dir of "/data/x/files" gives the voice directory
				// "/data/x/files/Voice", created with mkdirs if it is absent.
				String path = mContext.getFilesDir().getAbsolutePath();
				path += VOICE_PATH;
				mPath = new File(path);
				boolean ret = true;
				if (!mPath.exists()) {
					ret = mPath.mkdirs();
				}

				// Native receives null as the storage path when the directory could not be
				// created; the state listener is registered only on success.
				if (!ret) {
					Log.d(TAG, "VoiceManager - Failed to mkdirs");
					Native_VoiceManager_SetStoragePath(null);
				} else {
					Log.d(TAG, "VoiceManager - set path : " + path);
					Native_VoiceManager_SetStoragePath(path);

					if (!isAddStateListener) {
						Native_VoiceManager_SetStateListener();
						isAddStateListener = true;
					}
				}
			}
		}
	}

	/**
	 * True while native reports playback running or paused; initPlayer and stopPlaying use this to
	 * decide whether a player is live.
	 */
	public static boolean isPlayingActivated() {
		return (isPlaying() || isPlayingPaused());
	}

	public static boolean isPlaying() {
		return Native_VoiceManager_IsPlaying();
	}

	public static boolean isPlayingPaused() {
		return Native_VoiceManager_IsPlayingPaused();
	}

	public static boolean isRecordingActivated() {
		return (isRecording() || isRecordingPaused());
	}

	public static boolean isRecording() {
		return Native_VoiceManager_IsRecording();
	}

	public static boolean isRecordingPaused() {
		return Native_VoiceManager_IsRecordingPaused();
	}

	/**
	 * Returns true when a sound or doorbell detector setting is on, or when the wrapper reports
	 * that another recording is in progress. It may create a recorder first: if no recorder exists
	 * and initRecorder fails, it returns false. A PlatformException from the wrapper is swallowed,
	 * and the result is then false.
	 */
	public static boolean isRecorderWorking() {
		boolean isRecordingOtherApp = false;

		try {
			// An enabled detector counts as a busy recorder, so the wrapper is not asked at all.
			if (isSoundDetectorEnabled()) {
				Log.d("voice", "isSoundDetectorEnabled false");
				return true;
			}

			if (mRecorder == null) {
				if (!initRecorder()) {
					Log.d("voice", "Failed to initRecorder");
					return false;
				}
			}

			isRecordingOtherApp = MediaRecorderWrapper.isRecorderWorking();
		} catch (PlatformException e) {
		}

		return isRecordingOtherApp;
	}

	/**
	 * Always builds a new recorder before starting. Returns the wrapper's start result, or false
	 * if no recorder exists or the wrapper throws.
	 */
	private static boolean startRecording(String path) {
		synchronized (mSync) {
			initRecorder();
			mRecordProgress = 0;
			if (mRecorder != null) {
				try {
					// The size cap is whichever is smaller, 500 MB or free internal storage. With
					// 200 MB free, maxFileSize is 209,715,200 bytes. The int cast only happens
					// when the value is below 500 MB, so it cannot overflow.
					long availableStorage = ComposerUtil.getAvailableInternalMemorySize();
					int maxFileSize;

					if (VOICE_MAX_FILE_SIZE > availableStorage) {
						maxFileSize = (int) availableStorage;
					} else {
						maxFileSize = VOICE_MAX_FILE_SIZE;
					}

					return mRecorder.start(path, recorderListener, VOICE_MAX_DURATION,
							maxFileSize);
				} catch (PlatformException e) {
					return false;
				}
			}

			return false;
		}
	}

	/**
	 * Stops only when native reports recording running or paused; a wrapper failure is silently
	 * ignored.
	 */
	public static void stopRecording() {
		synchronized (mSync) {
			try {
				if (mRecorder != null) {
					if (isRecordingActivated()) {
						mRecorder.stop(recorderListener);
					}
				}
			} catch (PlatformException e) {
			}
		}
	}

	/**
	 * Unlike stopRecording, this calls native's onCancelled directly instead of going through
	 * recorderListener. Native is notified only if cancel does not throw.
	 */
	public static void cancelRecording() {
		synchronized (mSync) {
			try {
				if (mRecorder != null) {
					if (isRecording() || isRecordingPaused()) {
						mRecorder.cancel();
						Native_VoiceManager_Record_onCancelled();
					}
				}
			} catch (PlatformException e) {
			}
		}
	}

	/**
	 * Pauses only a running recording, not one that is already paused.
	 */
	public static void pauseRecording() {
		synchronized (mSync) {
			try {
				if (mRecorder != null) {
					if (isRecording()) {
						mRecorder.pause(recorderListener);
					}
				}
			} catch (PlatformException e) {
			}
		}
	}

	/**
	 * Resumes only when native reports the recording as paused.
	 */
	public static void resumeRecording() {
		synchronized (mSync) {
			try {
				if (mRecorder != null) {
					if (isRecordingPaused()) {
						mRecorder.resume(recorderListener);
					}
				}
			} catch (PlatformException e) {
			}
		}
	}

	/**
	 * Public playback entry: native receives the content object and returns its result. The
	 * private play(String) overload takes a file path and has no Java caller in this class.
	 */
	public static boolean play(SpenContentVoice contentVoice) {
		return Native_VoiceManager_Play(contentVoice);
	} 

	/**
	 * Order matters: a running recording is stopped, then any active playback, and only then is a
	 * new player built. Native gets onStarted on success or ERROR_INITIALIZE_PLAYER (5004) if the
	 * player cannot be prepared.
	 */
	private static void play(String path) {
		synchronized (mSync) {
			// Only isRecording is checked, so a paused recording is not stopped before playback
			// starts.
			if (isRecording()) {
				stopRecording();
			}
			if (isPlayingActivated()) {
				stopPlaying();
			}

			if (initPlayer(path) && mMediaPlayer != null) {
				mMediaPlayer.start();
				Native_VoiceManager_Play_onStarted();
			} else {
				Native_VoiceManager_Play_onError(ERROR_INITIALIZE_PLAYER);
			}
		}
	}

	/**
	 * Does nothing unless native reports active playback and a player object exists. Native is
	 * told only after the player is released.
	 */
	public static void stopPlaying() {
		synchronized (mSync) {
			if (isPlayingActivated()) {
				if (mMediaPlayer != null) {
					Log.d(TAG, "stop");
					mMediaPlayer.stop();
					releasePlayer();
					Native_VoiceManager_Play_onStopped();
				}
			}
		}
	}

	/**
	 * No state check beyond player existence. Native gets onResumed right after start is called.
	 */
	public static void resumePlaying() {
		synchronized (mSync) {
			if (mMediaPlayer != null) {
				Log.d(TAG, "resume");
				mMediaPlayer.start();
				Native_VoiceManager_Play_onResumed();
			}
		}
	}

	public static void pausePlaying() {
		synchronized (mSync) {
			if (mMediaPlayer != null) {
				Log.d(TAG, "pause");
				mMediaPlayer.pause();
				Native_VoiceManager_Play_onPaused();
			}
		}
	}

	public static SpenContentVoice getContentVoice() {
		return Native_VoiceManager_GetContentVoice();
	}

	/**
	 * Reports the last stored progress value, not a value read from the recorder.
	 */
	public static int getRecordProgress() {
		synchronized (mSync) {
			if (mRecorder != null) {
				return mRecordProgress;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Position in milliseconds from the live player, or 0 when no player exists, for example after
	 * completion or an error.
	 */
	public static int getPlayProgress() {
		synchronized (mSync) {
			if (mMediaPlayer != null) {
				return mMediaPlayer.getCurrentPosition();
			} else {
				return 0;
			}
		}
	}

	/**
	 * The result arrives asynchronously through the seek-complete listener set in initPlayer.
	 */
	public static void seekTo(int msec) {
		synchronized (mSync) {
			if (mMediaPlayer != null) {
				mMediaPlayer.seekTo(msec);
			}
		}
	}

	/**
	 * Duration in milliseconds, or -1 for a null path or when both methods fail.
	 * MediaMetadataRetriever is tried first; a player is prepared only as a fallback. A failure
	 * other than IOException in the fallback propagates.
	 */
	private static int getPlayTime(String path) {
		synchronized (mSync) {
			if (path == null) {
				return -1;
			}

			MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
			try {
				mRetriever.setDataSource(path);
				String duration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// A missing duration gives null, and parseInt(null) throws NumberFormatException.
				// That exception is caught below and leads to the player fallback. For example,
				// "12345" returns 12345.
				int ret = Integer.parseInt(duration);
				mRetriever.release();
				return ret;
			} catch (Exception e) {
				try { mRetriever.release(); } catch (java.io.IOException ignored) { }

				// A throwaway player, separate from mMediaPlayer, so measuring does not disturb
				// current playback.
				MediaPlayer mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepare();
					int ret = mediaPlayer.getDuration();

					mediaPlayer.reset();
					mediaPlayer.release();
					return ret;
				} catch (IOException e2) {
					mediaPlayer.release();
				}
			}
			return -1;
		}
	}

	/**
	 * Maps a code to a string resource and shows it as a long toast. Codes not listed, and calls
	 * before setContext, show nothing.
	 */
	public static void toastVoiceMessage(int type) {
		int text = -1;
		switch (type) {
		case ERROR_IS_CALLING_RECORD:
			text = R.string.voice_warning_call_isactive;
			break;
		case ERROR_IS_CALLING_PLAY:
			text = R.string.voice_unable_to_play_during_call;
			break;
		case ERROR_PREPARE_RECORDER:
			text = R.string.voice_error_prepare_failed;
			break;
		case ERROR_ALREADY_RECORDER_WORKING:
			text = R.string.voice_error_other_app_is_already_recording;
			break;
		case ERROR_ALREADY_RECORDING:
			text = R.string.voice_unable_to_play_voice_recording_while_recording;
			break;
		case ERROR_NOT_ENOUGH_TIME:
			text = R.string.voice_error_not_enough_time;
			break;
		case INFO_EARPHONE_PLUGGED:
			text = R.string.voice_warning_earphone_plugged;
			break;
		case TOAST_SAVED:
			text = R.string.voice_record_saved;
			break;
		case TOAST_ACCEPT_CALL:
			text = R.string.voice_recording_will_be_saved_automatically_when_you_accept_the_call;
			break;
		}

		if (mContext != null && text != -1) {
			// The span covers the whole text, from 0 to length, and forces the default typeface on
			// the toast text.
			SpannableString ss = new SpannableString(mContext.getResources().getText(text));
			ss.setSpan(new CustomTypefaceSpan(Typeface.DEFAULT), 0, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			Toast.makeText(mContext, ss, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Deletes each direct child of the voice directory and logs each result. mPath must already be
	 * set by setContext with a non-null context.
	 */
	private static void emptyDirectory() {
		if (mPath.isDirectory()) {
			String[] children = mPath.list();
			for (int i = 0; i < children.length; i++) {
				File deleteFile = new File(mPath, children[i]);
				if (deleteFile.delete()) {
					Log.d(TAG, "Delete file : " + mPath);
				} else {
					Log.d(TAG, "Failed to delete file : " + mPath);
				}
			}
		}
	}

	/**
	 * Observers of any number; duplicates are rejected by equals in addStateListener.
	 */
	private static ArrayList<OnStateChanged> mListenerList = new ArrayList<OnStateChanged>();

	/**
	 * Ten slots with at most one observer each; changeToIndex only yields 0 to 8, so
	 * setStateListener never fills slot 9.
	 */
	private static OnStateChanged[] mFixedListener = new OnStateChanged[10];

	public static void addStateListener(OnStateChanged observer) {

		if (observer == null) {
			Log.d(TAG, "[addStateListener] got empty observer");
			return;
		}
		synchronized (mSync) {
			// indexOf uses equals, so adding an observer that is already there has no effect.
			if (mListenerList.indexOf(observer) < 0) {
				mListenerList.add(observer);
			}
		}
	}

	/**
	 * Replaces any observer already in the slot for that type; a null observer just empties the
	 * slot.
	 */
	public static void setStateListener(OnStateChanged observer, ObserverType type) {
		synchronized (mSync) {
			int i = changeToIndex(type);
			mFixedListener[i] = observer;
		}
	}

	/**
	 * Fixed slots are scanned only when the observer was not in the dynamic list. An observer
	 * registered both ways keeps its fixed slot after one call.
	 */
	public static void removeStateListener(OnStateChanged observer) {
		synchronized (mSync) {
			final boolean isInList = mListenerList.remove(observer);

			if (!isInList) {
				OnStateChanged[] bufferFixedListener = mFixedListener;
				int n = bufferFixedListener.length;
				for (int i = 0; i < n; i++) {
					// Compares by reference, so every slot holding this exact object is cleared.
					if (bufferFixedListener[i] == observer) {
						bufferFixedListener[i] = null;
					}
				}
			}
		}

	}

	/**
	 * Clears the slot for the type whatever observer is in it.
	 */
	public static void removeStateListener(ObserverType type) {
		synchronized (mSync) {
			int i = changeToIndex(type);
			mFixedListener[i] = null;
		}
	}

	/**
	 * Maps each of the nine enum values to 0..8 in declaration order, for example SDK_FloatingView
	 * gives 3. The initial 0 is only a default for the switch.
	 */
	private static int changeToIndex(ObserverType type) {
		int i = 0;
		switch (type) {
		case APP_VoiceService:
			i = 0;
			break;
		case APP_Composer:
			i = 1;
			break;
		case SDK_MediaKeyEvent:
			i = 2;
			break;
		case SDK_FloatingView:
			i = 3;
			break;
		case SDK_Composer:
			i = 4;
			break;
		case Others1:
			i = 5;
			break;
		case Others2:
			i = 6;
			break;
		case Others3:
			i = 7;
			break;
		case Others4:
			i = 8;
			break;
		}

		return i;
	}

	/**
	 * Callbacks given to observers, each with the content object concerned. Every dispatch below
	 * sends one event to the dynamic list first and then to the fixed slots in index order.
	 */
	public interface OnStateChanged {

		void Play_onError(SpenContentVoice contentVoice, int errorType);

		void Play_onPrepared(SpenContentVoice contentVoice, int duration);

		void Play_onStarted(SpenContentVoice contentVoice);

		void Play_onPaused(SpenContentVoice contentVoice);

		void Play_onResumed(SpenContentVoice contentVoice);

		void Play_onStopped(SpenContentVoice contentVoice);

		void Play_onSeekComplete(SpenContentVoice contentVoice, int msec);

		void Play_onComplete(SpenContentVoice contentVoice);

		void Record_onStarted(SpenContentVoice contentVoice, String voicePath);

		void Record_onStopped(SpenContentVoice contentVoice);

		void Record_onCancelled(SpenContentVoice contentVoice);

		void Record_onPaused(SpenContentVoice contentVoice);

		void Record_onResumed(SpenContentVoice contentVoice);

		void Record_onError(SpenContentVoice contentVoice, int errorType);

		void Record_onUpdateTime(SpenContentVoice contentVoice, int Second);

		void OnInfo(SpenContentVoice contentVoice, int errorType);
	}

	/**
	 * Each dispatcher holds mSync for the whole fan-out. A callback on the same thread may
	 * re-enter VoiceManager, but adding or removing a list entry inside the loop makes the
	 * ArrayList iterator throw ConcurrentModificationException.
	 */
	private static void Play_onError(SpenContentVoice contentVoice, int errorType) {
		synchronized (mSync) {
			for (OnStateChanged mListener : mListenerList) {
				mListener.Play_onError(contentVoice, errorType);
			}

			// Empty fixed slots are skipped; list entries need no null check because
			// addStateListener rejects null.
			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.Play_onError(contentVoice, errorType);
				}
			}
		}
	}

	private static void Play_onPrepared(SpenContentVoice contentVoice, int duration) {
		synchronized (mSync) {
			for (OnStateChanged mListener : mListenerList) {
				mListener.Play_onPrepared(contentVoice, duration);
			}

			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.Play_onPrepared(contentVoice, duration);
				}
			}
		}
	}

	private static void Play_onStarted(SpenContentVoice contentVoice) {
		synchronized (mSync) {
			for (OnStateChanged mListener : mListenerList) {
				mListener.Play_onStarted(contentVoice);
			}

			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.Play_onStarted(contentVoice);
				}
			}
		}
	}

	private static void Play_onPaused(SpenContentVoice contentVoice) {
		synchronized (mSync) {
			for (OnStateChanged mListener : mListenerList) {
				mListener.Play_onPaused(contentVoice);
			}

			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.Play_onPaused(contentVoice);
				}
			}
		}
	}

	private static void Play_onResumed(SpenContentVoice contentVoice) {
		synchronized (mSync) {
			for (OnStateChanged mListener : mListenerList) {
				mListener.Play_onResumed(contentVoice);
			}

			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.Play_onResumed(contentVoice);
				}
			}
		}
	}

	private static void Play_onStopped(SpenContentVoice contentVoice) {
		synchronized (mSync) {
			for (OnStateChanged mListener : mListenerList) {
				mListener.Play_onStopped(contentVoice);
			}

			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.Play_onStopped(contentVoice);
				}
			}
		}
	}

	private static void Play_onSeekComplete(SpenContentVoice contentVoice, int msec) {
		synchronized (mSync) {
			for (OnStateChanged mListener : mListenerList) {
				mListener.Play_onSeekComplete(contentVoice, msec);
			}

			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.Play_onSeekComplete(contentVoice, msec);
				}
			}
		}
	}

	private static void Play_onComplete(SpenContentVoice contentVoice) {
		synchronized (mSync) {
			for (OnStateChanged mListener : mListenerList) {
				mListener.Play_onComplete(contentVoice);
			}

			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.Play_onComplete(contentVoice);
				}
			}
		}
	}

	private static void Record_onStarted(SpenContentVoice contentVoice, String voicePath) {
		synchronized (mSync) {
			for (OnStateChanged mListener : mListenerList) {
				mListener.Record_onStarted(contentVoice, voicePath);
			}

			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.Record_onStarted(contentVoice, voicePath);
				}
			}
		}
	}

	private static void Record_onStopped(SpenContentVoice contentVoice) {
		synchronized (mSync) {
			for (OnStateChanged mListener : mListenerList) {
				mListener.Record_onStopped(contentVoice);
			}

			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.Record_onStopped(contentVoice);
				}
			}
		}
	}

	private static void Record_onCancelled(SpenContentVoice contentVoice) {
		synchronized (mSync) {
			for (OnStateChanged mListener : mListenerList) {
				mListener.Record_onCancelled(contentVoice);
			}

			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.Record_onCancelled(contentVoice);
				}
			}
		}
	}

	private static void Record_onPaused(SpenContentVoice contentVoice) {
		synchronized (mSync) {
			for (OnStateChanged mListener : mListenerList) {
				mListener.Record_onPaused(contentVoice);
			}

			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.Record_onPaused(contentVoice);
				}
			}
		}
	}

	private static void Record_onResumed(SpenContentVoice contentVoice) {
		synchronized (mSync) {
			for (OnStateChanged mListener : mListenerList) {
				mListener.Record_onResumed(contentVoice);
			}

			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.Record_onResumed(contentVoice);
				}
			}
		}
	}

	private static void Record_onError(SpenContentVoice contentVoice, int errorType) {
		synchronized (mSync) {
			for (OnStateChanged mListener : mListenerList) {
				mListener.Record_onError(contentVoice, errorType);
			}

			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.Record_onError(contentVoice, errorType);
				}
			}
		}
	}

	/**
	 * The parameter is named Second, but it is stored unchanged as the record progress.
	 */
	private static void Record_onUpdateTime(SpenContentVoice contentVoice, int Second) {
		synchronized (mSync) {
			// Saved before observers run, so getRecordProgress called from inside a callback
			// already returns the new value.
			mRecordProgress = Second;
			for (OnStateChanged mListener : mListenerList) {
				mListener.Record_onUpdateTime(contentVoice, Second);
			}

			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.Record_onUpdateTime(contentVoice, Second);
				}
			}
		}
	}

	private static void OnInfo(SpenContentVoice contentVoice, int errorType) {
		synchronized (mSync) {
			for (OnStateChanged mListener : mListenerList) {
				mListener.OnInfo(contentVoice, errorType);
			}

			for (OnStateChanged mListener : mFixedListener) {
				if (mListener != null) {
					mListener.OnInfo(contentVoice, errorType);
				}
			}
		}
	}

	/**
	 * True when the system setting "sound_detector" or "doorbell_detector" equals 1. A missing
	 * setting reads as 0, and without a context the answer is false.
	 */
	private static boolean isSoundDetectorEnabled() {
		boolean isSoundDetectorEnabled = false;

		if (mContext == null) {
			return isSoundDetectorEnabled;
		}

		final int Enabled = 1;
		if (Enabled == Settings.System.getInt(mContext.getContentResolver(),
				"sound_detector", 0)
				|| Enabled == Settings.System.getInt(mContext.getContentResolver(),
				"doorbell_detector", 0)) {
			isSoundDetectorEnabled = true;
		}

		return isSoundDetectorEnabled;
	}

	/**
	 * Makes text render with the given typeface and subpixel positioning, both when it is measured
	 * and when it is drawn.
	 */
	private static class CustomTypefaceSpan extends MetricAffectingSpan {
		private Typeface mTypeface;

		public CustomTypefaceSpan(Typeface tf) {
			this.mTypeface = tf;
		}

		@Override
		public void updateMeasureState(TextPaint p) {
			p.setTypeface(mTypeface);
			// OR-ing keeps any flags the paint already has and only adds subpixel text.
			p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.setTypeface(mTypeface);
			tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
	}

	/**
	 * Native counterparts: the Is* queries supply the state used by the Java checks, and the
	 * Record_/Play_ methods receive the events from the recorder and player.
	 */
	private static native void Native_VoiceManager_SetStateListener();

	private static native void Native_VoiceManager_SetStoragePath(String string);

	private static native boolean Native_VoiceManager_IsPlaying();

	private static native boolean Native_VoiceManager_IsPlayingPaused();

	private static native boolean Native_VoiceManager_IsRecording();

	private static native boolean Native_VoiceManager_IsRecordingPaused();

	private static native boolean Native_VoiceManager_Play(SpenContentVoice contentVoice);

	private static native void Native_VoiceManager_Info(int what);

	private static native void Native_VoiceManager_Record_onStarted();

	private static native void Native_VoiceManager_Record_onPaused();

	private static native void Native_VoiceManager_Record_onResumed();

	private static native void Native_VoiceManager_Record_onStopped();

	private static native void Native_VoiceManager_Record_onCancelled();

	private static native void Native_VoiceManager_Record_onError(int code);

	private static native void Native_VoiceManager_Record_onUpdateTime(int arg1);

	private static native void Native_VoiceManager_Play_onPrepared(int duration);

	private static native void Native_VoiceManager_Play_onPaused();

	private static native void Native_VoiceManager_Play_onResumed();

	private static native void Native_VoiceManager_Play_onStarted();

	private static native void Native_VoiceManager_Play_onStopped();

	private static native void Native_VoiceManager_Play_onError(int code);

	private static native void Native_VoiceManager_Play_onComplete();

	private static native void Native_VoiceManager_Play_onSeekComplete(int msec);

	private static native SpenContentVoice Native_VoiceManager_GetContentVoice();

	/**
	 * Each value picks one slot in mFixedListener through changeToIndex.
	 */
	public enum ObserverType {
		APP_VoiceService, APP_Composer, SDK_MediaKeyEvent, SDK_FloatingView, SDK_Composer, Others1, Others2, Others3, Others4
	};
}
