/*
 * Holds a native vector whose elements are PointFVector native objects. Elements go in by their
 * native address, taken with PointFVector.getCPtr, passed together with the Java object. They come
 * out as fresh PointFVector wrappers built around the element's native address. The outer object
 * owns its native vector when made by a public constructor and frees it in delete().
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class VectorPointFVectors {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected VectorPointFVectors(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(VectorPointFVectors obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				RecognitionEngineJNI.delete_VectorPointFVectors(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public VectorPointFVectors() {
		this(RecognitionEngineJNI.new_VectorPointFVectors__SWIG_0(), true);
	}

	public VectorPointFVectors(long size) {
		this(RecognitionEngineJNI.new_VectorPointFVectors__SWIG_1(size), true);
	}

	public long size() {
		return RecognitionEngineJNI.VectorPointFVectors_size(swigCPtr, this);
	}

	public long capacity() {
		return RecognitionEngineJNI.VectorPointFVectors_capacity(swigCPtr, this);
	}

	public void reserve(long n) {
		RecognitionEngineJNI.VectorPointFVectors_reserve(swigCPtr, this, n);
	}

	public boolean isEmpty() {
		return RecognitionEngineJNI.VectorPointFVectors_isEmpty(swigCPtr, this);
	}

	public void clear() {
		RecognitionEngineJNI.VectorPointFVectors_clear(swigCPtr, this);
	}

	public void add(PointFVector x) {
		RecognitionEngineJNI.VectorPointFVectors_add(swigCPtr, this, PointFVector.getCPtr(x), x);
	}

	public PointFVector get(int i) {
		// Each call makes a new wrapper with the ownership flag false, so two calls give distinct
		// Java objects for the same native element, and neither is marked as owner.
		return new PointFVector(RecognitionEngineJNI.VectorPointFVectors_get(swigCPtr, this, i), false);
	}

	public void set(int i, PointFVector val) {
		RecognitionEngineJNI.VectorPointFVectors_set(swigCPtr, this, i, PointFVector.getCPtr(val), val);
	}

}
