/*
 * Wraps a native vector of points, forwarding size, capacity, reserve, clear, add, get and set to
 * RecognitionEngineJNI. It follows the same owned-pointer and idempotent delete scheme as the
 * point wrapper.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

@SuppressWarnings("serial")
public class PointFVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PointFVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PointFVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before the native free, so a second delete or a later finalize frees nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_PointFVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PointFVector() {
    this(RecognitionEngineJNI.new_PointFVector__SWIG_0(), true);
  }

  public PointFVector(long n) {
    this(RecognitionEngineJNI.new_PointFVector__SWIG_1(n), true);
  }

  public long size() {
    return RecognitionEngineJNI.PointFVector_size(swigCPtr, this);
  }

  public long capacity() {
    return RecognitionEngineJNI.PointFVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    RecognitionEngineJNI.PointFVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return RecognitionEngineJNI.PointFVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    RecognitionEngineJNI.PointFVector_clear(swigCPtr, this);
  }

  public void add(PointF x) {
    RecognitionEngineJNI.PointFVector_add(swigCPtr, this, PointF.getCPtr(x), x);
  }

  public PointF get(int i) {
    // Returns an unowned view: setX and setY on it write into this vector's element, and it must
    // not be used after the vector is deleted.
    return new PointF(RecognitionEngineJNI.PointFVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, PointF val) {
    RecognitionEngineJNI.PointFVector_set(swigCPtr, this, i, PointF.getCPtr(val), val);
  }

}
