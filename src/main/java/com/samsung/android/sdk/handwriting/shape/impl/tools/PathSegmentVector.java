/*
 * Wraps a native vector of path segments, forwarding size, capacity, reserve, clear, add, get and
 * set to RecognitionEngineJNI. Ownership follows the flag given at construction, and delete frees
 * only an owned vector, once.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

@SuppressWarnings("serial")
public class PathSegmentVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PathSegmentVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PathSegmentVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is cleared before the native free, so repeat calls and finalize after an
   * explicit delete do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_PathSegmentVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PathSegmentVector() {
    this(RecognitionEngineJNI.new_PathSegmentVector__SWIG_0(), true);
  }

  public PathSegmentVector(long n) {
    this(RecognitionEngineJNI.new_PathSegmentVector__SWIG_1(n), true);
  }

  public long size() {
    return RecognitionEngineJNI.PathSegmentVector_size(swigCPtr, this);
  }

  public long capacity() {
    return RecognitionEngineJNI.PathSegmentVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    RecognitionEngineJNI.PathSegmentVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return RecognitionEngineJNI.PathSegmentVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    RecognitionEngineJNI.PathSegmentVector_clear(swigCPtr, this);
  }

  public void add(PathSegment x) {
    RecognitionEngineJNI.PathSegmentVector_add(swigCPtr, this, PathSegment.getCPtr(x), x);
  }

  public PathSegment get(int i) {
    // Returns an unowned view into this vector: its setters write into the vector's own element,
    // and it must not be used after the vector is deleted.
    return new PathSegment(RecognitionEngineJNI.PathSegmentVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, PathSegment val) {
    // A null val is passed as pointer 0, since getCPtr maps null to 0.
    RecognitionEngineJNI.PathSegmentVector_set(swigCPtr, this, i, PathSegment.getCPtr(val), val);
  }

}
