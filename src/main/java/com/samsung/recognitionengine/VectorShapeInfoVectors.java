/*
 * A Java handle over a native vector whose elements are ShapeInfoVector objects. Each operation
 * passes the stored native pointer and this wrapper to RecognitionEngineJNI, and the work is done
 * natively. The ownership flag decides whether delete frees the native vector. Once delete has
 * run, the pointer is zero.
 */
package com.samsung.recognitionengine;

public class VectorShapeInfoVectors {
  /**
   * True only while this wrapper must free the native vector. delete clears it before freeing, so
   * the free runs at most once.
   */
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected VectorShapeInfoVectors(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VectorShapeInfoVectors obj) {
    // A null wrapper maps to pointer 0, the same value delete leaves behind.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // A second delete, or finalize after an explicit delete, sees 0 here and does nothing.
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

  public VectorShapeInfoVectors(long capacity) {
    this(RecognitionEngineJNI.new_VectorShapeInfoVectors__SWIG_1(capacity), true);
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
    // The element wrapper is built with ownership false, so deleting it never frees the element.
    return new ShapeInfoVector(RecognitionEngineJNI.VectorShapeInfoVectors_get(swigCPtr, this, i), false);
  }

  public void set(int i, ShapeInfoVector val) {
    RecognitionEngineJNI.VectorShapeInfoVectors_set(swigCPtr, this, i, ShapeInfoVector.getCPtr(val), val);
  }

}
