/*
 * Wraps a native context-recognition result, identified by a long handle, as a Java object. The
 * constructor refuses a zero handle, then reads the entity string, entity type and stroke indices
 * from the native library once and caches them in fields. The getters return only these cached
 * values and make no further native calls. Their zero checks test the same handle the constructor
 * stored.
 */
package com.samsung.android.sdk.pen.recognizer.preload;

import android.util.Log;

import com.samsung.android.sdk.pen.recognizer.interfaces.SpenRecognizerResultContextInterface;
import com.samsung.android.sdk.pen.recognizer.interfaces.SpenRecognizerResultInterface;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class SpenRecognizerResultContext implements SpenRecognizerResultContextInterface {
	private final static String TAG = "SpenRecognizerResultText";
	private long mResult = 0;
	/**
	 * Fixed to CONTEXT, since nothing reassigns it.
	 */
	private SpenRecognizerResultInterface.ResultType mResultType = SpenRecognizerResultInterface.ResultType.CONTEXT;
	private String mEntityName = null;
	private EntityType mEntityType = null;
	private ArrayList<Integer> mEntityStrokeList = new ArrayList<Integer>();
	
	public SpenRecognizerResultContext(long result) {
		if(result == 0) {
			Log.e(TAG, "parameter is null");
			throw new InvalidParameterException("parameter is null");
		}
		mResult = result;
		mEntityName = SpenRecognizerLib.SPenRecognizerResultContextInterface_GetEntityString(mResult);
		int tempEntityType = SpenRecognizerLib.SPenRecognizerResultContextInterface_GetEntityType(mResult);
		// The native value is used as an ordinal: 2 selects the third EntityType constant, and a
		// value outside the enum's range throws ArrayIndexOutOfBoundsException.
		mEntityType = EntityType.values()[tempEntityType];
		int[] strokeList = SpenRecognizerLib.SPenRecognizerResultContextInterface_GetEntityStrokeList(mResult);
		// Boxes each native stroke index into the list, so an empty array leaves the list empty.
		for(int it : strokeList) {
			mEntityStrokeList.add(it);
		}
	}
	
	@Override
	public String getEntityString() {
		if(mResult == 0) {
			Log.e(TAG, "The result is not initialized!");
			throw new IllegalStateException("The result is not initialized!");
		}
		return mEntityName;
	}

	@Override
	public EntityType getEntityType() {
		if(mResult == 0) {
			Log.e(TAG, "The result is not initialized!");
			throw new IllegalStateException("The result is not initialized!");
		}
		return mEntityType;
	}

	@Override
	public List<Integer> getEntityStrokeList() {
		if(mResult == 0) {
			Log.e(TAG, "The result is not initialized!");
			throw new IllegalStateException("The result is not initialized!");
		}
		// Returns the stored list itself, so changes a caller makes show up in later calls.
		return mEntityStrokeList;
	}
	
	@Override
	public SpenRecognizerResultInterface.ResultType getResultType() {
		if(mResult == 0) {
			Log.e(TAG, "The result is not initialized!");
			throw new IllegalStateException("The result is not initialized!");
		}
		return mResultType;
	}
}
