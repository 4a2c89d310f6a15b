/*
 * Wraps a native vector of SceneStrokeVector elements through RecognitionEngineJNI. add and set
 * pass an element's native address from SceneStrokeVector.getCPtr along with the Java object. get
 * returns a new SceneStrokeVector wrapper, made with the ownership flag false, around the stored
 * element's address.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class VectorSceneStrokeVector {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected VectorSceneStrokeVector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(VectorSceneStrokeVector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	/**
	 * Releases native memory only when swigCMemOwn is set; a wrapper made with false just forgets
	 * its address. After the first call swigCPtr is 0, so later calls return at once.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				RecognitionEngineJNI.delete_VectorSceneStrokeVector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public VectorSceneStrokeVector() {
		this(RecognitionEngineJNI.new_VectorSceneStrokeVector__SWIG_0(), true);
	}

	public VectorSceneStrokeVector(long size) {
		this(RecognitionEngineJNI.new_VectorSceneStrokeVector__SWIG_1(size), true);
	}

	public long size() {
		return RecognitionEngineJNI.VectorSceneStrokeVector_size(swigCPtr, this);
	}

	public long capacity() {
		return RecognitionEngineJNI.VectorSceneStrokeVector_capacity(swigCPtr, this);
	}

	public void reserve(long n) {
		RecognitionEngineJNI.VectorSceneStrokeVector_reserve(swigCPtr, this, n);
	}

	public boolean isEmpty() {
		return RecognitionEngineJNI.VectorSceneStrokeVector_isEmpty(swigCPtr, this);
	}

	public void clear() {
		RecognitionEngineJNI.VectorSceneStrokeVector_clear(swigCPtr, this);
	}

	public void add(SceneStrokeVector x) {
		RecognitionEngineJNI.VectorSceneStrokeVector_add(swigCPtr, this, SceneStrokeVector.getCPtr(x), x);
	}

	public SceneStrokeVector get(int i) {
		return new SceneStrokeVector(RecognitionEngineJNI.VectorSceneStrokeVector_get(swigCPtr, this, i), false);
	}

	public void set(int i, SceneStrokeVector val) {
		RecognitionEngineJNI.VectorSceneStrokeVector_set(swigCPtr, this, i, SceneStrokeVector.getCPtr(val), val);
	}

}
