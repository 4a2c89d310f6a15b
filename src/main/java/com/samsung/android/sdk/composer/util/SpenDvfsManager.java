/*
 * Wraps the platform SemDvfsManager to hold a preset frequency level while the user is writing or
 * flinging, but only when ComposerUtil.isSemDevice() is true. On other devices every method except
 * close returns at once. mMode remembers the mode currently held, so acquiring the same mode
 * again, or releasing while nothing is held, does nothing.
 */
package com.samsung.android.sdk.composer.util;

import android.content.Context;
import android.util.Log;

import com.samsung.android.os.SemDvfsManager;

public class SpenDvfsManager {

	private static final String TAG = "SpenDvfsManager";
	public static final int DVFS_NONE = 0;
	public static final int DVFS_WRITING = 1;
	public static final int DVFS_FLING = 2;
	/**
	 * Each target is passed through getApproximateFrequency, and the result is what gets set.
	 */
	private static final int DVFS_FLING_FREQ = 1170000;
	private static final int DVFS_WRITING_FREQ = 1500000;
	private SemDvfsManager mDvfsManager = null;
	private boolean mIsSemDevice = false;
	private int mMode = 0;

	public SpenDvfsManager(Context context) {
		mIsSemDevice = ComposerUtil.isSemDevice();
		if (mIsSemDevice) {
			// The constructor presets the writing frequency, so an acquire that comes before any
			// setDvfsValue call uses the writing level.
			mDvfsManager = SemDvfsManager.createInstance(context, 12);
			setDvfsValue(DVFS_WRITING);
		}
	}

	/**
	 * Only records the mode and acquires; the frequency stays whatever setDvfsValue last set.
	 * Switching from WRITING to FLING acquires again without releasing first.
	 */
	public void acquire(int mode) {
		if (!mIsSemDevice) return;
		if (mMode == mode) {
			return;
		}
		mMode = mode;
		Log.d(TAG, "SpenDvfsManager acquire " + Integer.toString(mMode));
		mDvfsManager.acquire();
	}

	public void release() {
		if (!mIsSemDevice) return;
		if (mMode == DVFS_NONE) {
			return;
		}
		Log.d(TAG, "SpenDvfsManager release");
		mMode = DVFS_NONE;
		mDvfsManager.release();
	}

	/**
	 * Any mode other than WRITING or FLING, DVFS_NONE included, leaves the set value unchanged.
	 */
	public void setDvfsValue(int mode) {
		if (!mIsSemDevice) return;
		if (mode == DVFS_WRITING) {
			mDvfsManager.setDvfsValue(mDvfsManager.getApproximateFrequency(DVFS_WRITING_FREQ));
		} else if (mode == DVFS_FLING) {
			mDvfsManager.setDvfsValue(mDvfsManager.getApproximateFrequency(DVFS_FLING_FREQ));
		}
	}

	/**
	 * The timed form stores DVFS_NONE, not the given mode. So after acquire(DVFS_FLING, d),
	 * release() returns early and a repeat acquire(DVFS_FLING, d) acquires again, while
	 * acquire(DVFS_NONE, d) returns without acquiring when nothing is held.
	 */
	public void acquire(int mode, int duration) {
		if (!mIsSemDevice) return;
		if (mMode == mode) {
			return;
		}
		mMode = DVFS_NONE;
		Log.d(TAG, "SpenDvfsManager acquire " + Integer.toString(mMode));
		mDvfsManager.acquire(duration);
	}

	/**
	 * Call this last: on a SEM device the other methods use mDvfsManager without a null check.
	 */
	public void close() {
		mDvfsManager = null;
	}
}
