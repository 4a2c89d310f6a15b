/*
 * Wraps a native vector of ShapePath.Type values and stores each as its ordinal: add and set send
 * the ordinal, and get indexes ShapePath.Type's constants with the int that native code returns.
 * Reordering that enum therefore changes what stored elements mean. Ownership and freeing work as
 * in the other vector wrappers here.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class TypeVector {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected TypeVector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(TypeVector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				RecognitionEngineJNI.delete_TypeVector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public TypeVector() {
		this(RecognitionEngineJNI.new_TypeVector__SWIG_0(), true);
	}

	public TypeVector(long size) {
		this(RecognitionEngineJNI.new_TypeVector__SWIG_1(size), true);
	}

	public long size() {
		return RecognitionEngineJNI.TypeVector_size(swigCPtr, this);
	}

	public long capacity() {
		return RecognitionEngineJNI.TypeVector_capacity(swigCPtr, this);
	}

	public void reserve(long n) {
		RecognitionEngineJNI.TypeVector_reserve(swigCPtr, this, n);
	}

	public boolean isEmpty() {
		return RecognitionEngineJNI.TypeVector_isEmpty(swigCPtr, this);
	}

	public void clear() {
		RecognitionEngineJNI.TypeVector_clear(swigCPtr, this);
	}

	/**
	 * A null element throws NullPointerException on ordinal() before any native call is made.
	 */
	public void add(ShapePath.Type x) {
		RecognitionEngineJNI.TypeVector_add(swigCPtr, this, x.ordinal());
	}

	/**
	 * A stored value past the last constant throws ArrayIndexOutOfBoundsException rather than
	 * returning null.
	 */
	public ShapePath.Type get(int i) {
		return ShapePath.Type.class.getEnumConstants()[RecognitionEngineJNI.TypeVector_get(swigCPtr, this, i)];
	}

	public void set(int i, ShapePath.Type val) {
		RecognitionEngineJNI.TypeVector_set(swigCPtr, this, i, val.ordinal());
	}

}
