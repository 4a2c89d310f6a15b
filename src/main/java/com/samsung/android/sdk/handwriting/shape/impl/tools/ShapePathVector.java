/*
 * Wraps a native growable sequence of ShapePath values, such as the one
 * ShapeRecognizerExternal.recognize returns, and forwards every query and edit to
 * RecognitionEngineJNI with this wrapper's handle. Paths go in by handle, with null as 0, and come
 * out as new non-owning ShapePath wrappers. When owned, the sequence is released at most once by
 * delete or finalize.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ShapePathVector {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ShapePathVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ShapePathVector shapePathVector) {
        return shapePathVector == null ? 0L : shapePathVector.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        long cPtr = this.swigCPtr;
        if (cPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ShapePathVector(cPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    public ShapePathVector() {
        this(RecognitionEngineJNI.new_ShapePathVector__SWIG_0(), true);
    }

    public ShapePathVector(long count) {
        this(RecognitionEngineJNI.new_ShapePathVector__SWIG_1(count), true);
    }

    public long size() {
        return RecognitionEngineJNI.ShapePathVector_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.ShapePathVector_capacity(this.swigCPtr, this);
    }

    public void reserve(long count) {
        RecognitionEngineJNI.ShapePathVector_reserve(this.swigCPtr, this, count);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.ShapePathVector_isEmpty(this.swigCPtr, this);
    }

    public void clear() {
        RecognitionEngineJNI.ShapePathVector_clear(this.swigCPtr, this);
    }

    public void add(ShapePath shapePath) {
        // Sends the path's handle together with the path wrapper itself, which stays reachable for
        // the duration of the call; a null path becomes handle 0.
        RecognitionEngineJNI.ShapePathVector_add(this.swigCPtr, this, ShapePath.getCPtr(shapePath), shapePath);
    }

    public ShapePath get(int index) {
        // Non-owning result: deleting it only zeroes its own handle and frees nothing, and each
        // call yields a distinct wrapper.
        return new ShapePath(RecognitionEngineJNI.ShapePathVector_get(this.swigCPtr, this, index), false);
    }

    public void set(int index, ShapePath shapePath) {
        RecognitionEngineJNI.ShapePathVector_set(this.swigCPtr, this, index, ShapePath.getCPtr(shapePath), shapePath);
    }
}
