/*
 * Groups four sub-settings of a native object: linker, connector, align and circumscriber. Each
 * setter hands the native pointer of its argument, plus the argument itself, to a native call.
 * Each getter wraps the returned pointer in a new non-owning wrapper, or returns null when that
 * pointer is 0. The public constructor creates a fresh native object and owns it, and delete or
 * finalize releases it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneBeautifierSettings {
	private transient long swigCPtr;

	protected transient boolean swigCMemOwn;

	/**
	 * With cMemoryOwn true, delete frees the native object; with false, delete leaves the native
	 * object alone.
	 */
	protected SceneBeautifierSettings(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}
	
	protected static long getCPtr(SceneBeautifierSettings obj) {
		return (obj==null)?0:obj.swigCPtr;
	}

	protected void finalize() {
		this.delete();
	}

	/**
	 * Frees the native object at most once per wrapper: the flag is cleared first and the pointer
	 * zeroed after, so repeated calls do nothing.
	 */
	public synchronized void delete() {
		if(this.swigCPtr !=0) {
			if(this.swigCMemOwn) {
				this.swigCMemOwn=false;
				RecognitionEngineJNI.delete_SceneBeautifierSettings(this.swigCPtr);
			}
			this.swigCPtr=0;
		}
	}

	/**
	 * A null value reaches the native call as pointer 0, through getCPtr.
	 */
	public void setLinkerSettings(SceneLinkerSettings value) {
		RecognitionEngineJNI.SceneBeautifierSettings_linkerSettings_set(this.swigCPtr, this,
				SceneLinkerSettings.getCPtr(value), value);
	}

	public SceneLinkerSettings getLinkerSettings() {
		long cPtr = RecognitionEngineJNI.SceneBeautifierSettings_linkerSettings_get(this.swigCPtr,
				this);
		// Ownership false means deleting the returned wrapper only zeroes its own pointer and
		// never frees the native settings.
		return (cPtr == 0) ? null : new SceneLinkerSettings(cPtr, false);
	}

	public void setConnectorSettings(SceneConnectorSettings value) {
		RecognitionEngineJNI.SceneBeautifierSettings_connectorSettings_set(this.swigCPtr, this,
				SceneConnectorSettings.getCPtr(value), value);
	}

	public SceneConnectorSettings getConnectorSettings() {
		long cPtr = RecognitionEngineJNI.SceneBeautifierSettings_connectorSettings_get(this.swigCPtr,
				this);
		return (cPtr == 0) ? null : new SceneConnectorSettings(cPtr, false);
	}

	public void setAlignSettings(SceneAlignSettings value) {
		RecognitionEngineJNI.SceneBeautifierSettings_alignSettings_set(this.swigCPtr, this,
				SceneAlignSettings.getCPtr(value), value);
	}

	public SceneAlignSettings getAlignSettings() {
		long cPtr = RecognitionEngineJNI.SceneBeautifierSettings_alignSettings_get(this.swigCPtr,
				this);
		return (cPtr == 0) ? null : new SceneAlignSettings(cPtr, false);
	}

	public void setCircumscriberSettings(SceneCircumscriberSettings value) {
		RecognitionEngineJNI.SceneBeautifierSettings_circumscriberSettings_set(this.swigCPtr, this,
				SceneCircumscriberSettings.getCPtr(value), value);
	}

	public SceneCircumscriberSettings getCircumscriberSettings() {
		long cPtr = RecognitionEngineJNI.SceneBeautifierSettings_circumscriberSettings_get(
				this.swigCPtr, this);
		return (cPtr == 0) ? null : new SceneCircumscriberSettings(cPtr, false);
	}

	public SceneBeautifierSettings() {
		this(RecognitionEngineJNI.new_SceneBeautifierSettings(), true);
	}
}
