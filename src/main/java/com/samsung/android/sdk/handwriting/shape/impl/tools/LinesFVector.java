/*
 * Wraps a native vector of lines, forwarding size, capacity, reserve, clear, add, get and set to
 * RecognitionEngineJNI. It uses the same pointer, ownership flag and idempotent delete scheme as
 * the line wrapper. Elements read back with get are views into the vector's native storage, not
 * separate objects.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

@SuppressWarnings("serial")
public class LinesFVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected LinesFVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LinesFVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Clears the ownership flag before the native free, so a repeat call or a later finalize frees
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_LinesFVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LinesFVector() {
    this(RecognitionEngineJNI.new_LinesFVector__SWIG_0(), true);
  }

  public LinesFVector(long n) {
    this(RecognitionEngineJNI.new_LinesFVector__SWIG_1(n), true);
  }

  public long size() {
    return RecognitionEngineJNI.LinesFVector_size(swigCPtr, this);
  }

  public long capacity() {
    return RecognitionEngineJNI.LinesFVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    RecognitionEngineJNI.LinesFVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return RecognitionEngineJNI.LinesFVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    RecognitionEngineJNI.LinesFVector_clear(swigCPtr, this);
  }

  public void add(LineF x) {
    RecognitionEngineJNI.LinesFVector_add(swigCPtr, this, LineF.getCPtr(x), x);
  }

  public LineF get(int i) {
    // Returns an unowned view: deleting it frees nothing, and because it points into this vector's
    // storage it must not be used after the vector is deleted.
    return new LineF(RecognitionEngineJNI.LinesFVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, LineF val) {
    // A null val is passed as pointer 0, since getCPtr maps null to 0.
    RecognitionEngineJNI.LinesFVector_set(swigCPtr, this, i, LineF.getCPtr(val), val);
  }

}
