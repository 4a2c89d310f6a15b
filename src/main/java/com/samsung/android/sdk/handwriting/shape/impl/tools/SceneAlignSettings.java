/*
 * Wraps a native settings object held by pointer and exposes four float values (snap delta,
 * polygon angle, polyline angle and shape angle) through get/set pairs that each forward to one
 * native call.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneAlignSettings {
	private transient long swigCPtr;

	protected transient boolean swigCMemOwn;

	/**
	 * The ownership flag decides whether delete frees the native object; the public constructor
	 * passes true, while getAlignSettings in SceneBeautifierSettings passes false.
	 */
	protected SceneAlignSettings(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}
	
	protected static long getCPtr(SceneAlignSettings obj) {
		return (obj==null)?0:obj.swigCPtr;
	}

	protected void finalize() {
		this.delete();
	}

	public synchronized void delete() {
		if(this.swigCPtr !=0) {
			// Clearing the flag before the native free, and zeroing the pointer after it, makes a
			// second delete or a later finalize do nothing.
			if(this.swigCMemOwn) {
				this.swigCMemOwn=false;
				RecognitionEngineJNI.delete_SceneAlignSettings(this.swigCPtr);
			}
			this.swigCPtr=0;
		}
	}

	public SceneAlignSettings() {
		this(RecognitionEngineJNI.new_SceneAlignSettings(), true);
	}

	/**
	 * Writes straight into the native object, so every wrapper holding the same pointer sees the
	 * new value.
	 */
	public void setSnapDelta(float value) {
		RecognitionEngineJNI.SceneAlignSettings_snapDelta_set(this.swigCPtr, this, value);
	}

	public float getSnapDelta() {
		return RecognitionEngineJNI.SceneAlignSettings_snapDelta_get(this.swigCPtr, this);
	}

	public void setPolygonAngle(float value) {
		RecognitionEngineJNI.SceneAlignSettings_polygonAngle_set(this.swigCPtr, this, value);
	}

	public float getPolygonAngle() {
		return RecognitionEngineJNI.SceneAlignSettings_polygonAngle_get(this.swigCPtr, this);
	}

	public void setPolylineAngle(float value) {
		RecognitionEngineJNI.SceneAlignSettings_polylineAngle_set(this.swigCPtr, this, value);
	}

	public float getPolylineAngle() {
		return RecognitionEngineJNI.SceneAlignSettings_polylineAngle_get(this.swigCPtr, this);
	}

	public void setShapeAngle(float value) {
		RecognitionEngineJNI.SceneAlignSettings_shapeAngle_set(this.swigCPtr, this, value);
	}

	public float getShapeAngle() {
		return RecognitionEngineJNI.SceneAlignSettings_shapeAngle_get(this.swigCPtr, this);
	}
}
