/*
 * Wraps a native growable sequence of ShapeInfo records, sending each query and edit to
 * RecognitionEngineJNI with this wrapper's handle. ShapeInfo arguments are passed by handle, with
 * null sent as 0, and reads return new ShapeInfo wrappers that do not own what they point to. The
 * sequence itself is owned when built by a public constructor and is released at most once by
 * delete or finalize.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ShapeInfoVector {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ShapeInfoVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ShapeInfoVector shapeInfoVector) {
        return shapeInfoVector == null ? 0L : shapeInfoVector.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Synchronized and guarded by the ownership flag, which is cleared before the native free, so
     * repeated calls, or a finalizer after an explicit call, free at most once.
     */
    public synchronized void delete() {
        long cPtr = this.swigCPtr;
        if (cPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ShapeInfoVector(cPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    public ShapeInfoVector() {
        this(RecognitionEngineJNI.new_ShapeInfoVector__SWIG_0(), true);
    }

    public ShapeInfoVector(long count) {
        this(RecognitionEngineJNI.new_ShapeInfoVector__SWIG_1(count), true);
    }

    public long size() {
        return RecognitionEngineJNI.ShapeInfoVector_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.ShapeInfoVector_capacity(this.swigCPtr, this);
    }

    public void reserve(long count) {
        RecognitionEngineJNI.ShapeInfoVector_reserve(this.swigCPtr, this, count);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.ShapeInfoVector_isEmpty(this.swigCPtr, this);
    }

    public void clear() {
        RecognitionEngineJNI.ShapeInfoVector_clear(this.swigCPtr, this);
    }

    public void add(ShapeInfo shapeInfo) {
        RecognitionEngineJNI.ShapeInfoVector_add(this.swigCPtr, this, ShapeInfo.getCPtr(shapeInfo), shapeInfo);
    }

    public ShapeInfo get(int index) {
        // Ownership false: the returned wrapper never frees the element, and each call makes a
        // fresh wrapper.
        return new ShapeInfo(RecognitionEngineJNI.ShapeInfoVector_get(this.swigCPtr, this, index), false);
    }

    public void set(int index, ShapeInfo shapeInfo) {
        RecognitionEngineJNI.ShapeInfoVector_set(this.swigCPtr, this, index, ShapeInfo.getCPtr(shapeInfo), shapeInfo);
    }
}
