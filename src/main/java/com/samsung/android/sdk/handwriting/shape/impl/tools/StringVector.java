/*
 * Wraps a native vector of strings through RecognitionEngineJNI. Java String values go to and come
 * back from the native calls directly, sizes and capacities come back as long, and element indexes
 * are int. The public constructors give an owning vector that delete() or finalization frees.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class StringVector {
	private transient long swigCPtr;
	/**
	 * True only while this object must free the native vector; delete() clears it before the
	 * native free, so the free happens at most once.
	 */
	protected transient boolean swigCMemOwn;

	protected StringVector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(StringVector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				RecognitionEngineJNI.delete_StringVector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public StringVector() {
		this(RecognitionEngineJNI.new_StringVector__SWIG_0(), true);
	}

	public StringVector(long size) {
		this(RecognitionEngineJNI.new_StringVector__SWIG_1(size), true);
	}

	public long size() {
		return RecognitionEngineJNI.StringVector_size(swigCPtr, this);
	}

	public long capacity() {
		return RecognitionEngineJNI.StringVector_capacity(swigCPtr, this);
	}

	public void reserve(long n) {
		RecognitionEngineJNI.StringVector_reserve(swigCPtr, this, n);
	}

	public boolean isEmpty() {
		return RecognitionEngineJNI.StringVector_isEmpty(swigCPtr, this);
	}

	public void clear() {
		RecognitionEngineJNI.StringVector_clear(swigCPtr, this);
	}

	public void add(String x) {
		RecognitionEngineJNI.StringVector_add(swigCPtr, this, x);
	}

	public String get(int i) {
		return RecognitionEngineJNI.StringVector_get(swigCPtr, this, i);
	}

	public void set(int i, String val) {
		RecognitionEngineJNI.StringVector_set(swigCPtr, this, i, val);
	}

}
