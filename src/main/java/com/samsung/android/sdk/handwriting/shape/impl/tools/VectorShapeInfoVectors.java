/*
 * Wraps a native vector of ShapeInfoVector elements and forwards every operation to
 * RecognitionEngineJNI with the stored native address. Elements enter by native address plus Java
 * object and leave as new ShapeInfoVector wrappers marked as not owning. An instance made by a
 * public constructor owns the outer native vector and frees it once, in delete() or when
 * finalized.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class VectorShapeInfoVectors {
    private transient long swigCPtr;
    /**
     * True from the public constructors or when the protected one gets true; delete() clears it
     * before the native free, so that free runs at most once.
     */
    protected transient boolean swigCMemOwn;

    protected VectorShapeInfoVectors(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(VectorShapeInfoVectors obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                RecognitionEngineJNI.delete_VectorShapeInfoVectors(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public VectorShapeInfoVectors() {
        this(RecognitionEngineJNI.new_VectorShapeInfoVectors__SWIG_0(), true);
    }

    public VectorShapeInfoVectors(long size) {
        this(RecognitionEngineJNI.new_VectorShapeInfoVectors__SWIG_1(size), true);
    }

    public long size() {
        return RecognitionEngineJNI.VectorShapeInfoVectors_size(swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.VectorShapeInfoVectors_capacity(swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.VectorShapeInfoVectors_reserve(swigCPtr, this, n);
    }
  
  public boolean isEmpty() {
      return RecognitionEngineJNI.VectorShapeInfoVectors_isEmpty(swigCPtr, this);
  }
    
    public void clear() {
        RecognitionEngineJNI.VectorShapeInfoVectors_clear(swigCPtr, this);
    }

    public void add(ShapeInfoVector x) {
        RecognitionEngineJNI.VectorShapeInfoVectors_add(swigCPtr, this, ShapeInfoVector.getCPtr(x), x);
    }

    public ShapeInfoVector get(int i) {
        // Returns a fresh non-owning wrapper on each call rather than a cached one.
        return new ShapeInfoVector(RecognitionEngineJNI.VectorShapeInfoVectors_get(swigCPtr, this, i), false);
    }

    public void set(int i, ShapeInfoVector val) {
        RecognitionEngineJNI.VectorShapeInfoVectors_set(swigCPtr, this, i, ShapeInfoVector.getCPtr(val), val);
    }

}
