/*
 * Wraps a native vector whose elements Java sees as long, forwarding each operation to
 * RecognitionEngineJNI with the stored native address. Vectors made by the public constructors own
 * their native memory and release it in delete(), which finalize() also calls.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SizeTVector {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected SizeTVector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	/**
	 * Returns 0 for null, so a missing vector reaches native code as a zero address.
	 */
	protected static long getCPtr(SizeTVector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	/**
	 * Synchronized and guarded by the zero check, so a second call, or finalize after an explicit
	 * call, frees nothing again; a non-owning wrapper just drops its address.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				RecognitionEngineJNI.delete_SizeTVector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public SizeTVector() {
		this(RecognitionEngineJNI.new_SizeTVector__SWIG_0(), true);
	}

	public SizeTVector(long size) {
		this(RecognitionEngineJNI.new_SizeTVector__SWIG_1(size), true);
	}

	public long size() {
		return RecognitionEngineJNI.SizeTVector_size(swigCPtr, this);
	}

	public long capacity() {
		return RecognitionEngineJNI.SizeTVector_capacity(swigCPtr, this);
	}

	public void reserve(long n) {
		RecognitionEngineJNI.SizeTVector_reserve(swigCPtr, this, n);
	}

	public boolean isEmpty() {
		return RecognitionEngineJNI.SizeTVector_isEmpty(swigCPtr, this);
	}

	public void clear() {
		RecognitionEngineJNI.SizeTVector_clear(swigCPtr, this);
	}

	public void add(long x) {
		RecognitionEngineJNI.SizeTVector_add(swigCPtr, this, x);
	}

	public long get(int i) {
		return RecognitionEngineJNI.SizeTVector_get(swigCPtr, this, i);
	}

	public void set(int i, long val) {
		RecognitionEngineJNI.SizeTVector_set(swigCPtr, this, i, val);
	}

}
