/*
 * Wraps a native vector of ShapeType values reached through RecognitionEngineJNI, with each call
 * passing the stored native address and this object. Elements cross as int ordinals, so get, add
 * and set depend on ShapeType keeping its declaration order. The public constructors create a
 * vector that this object owns and frees once, through delete() or finalization.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ShapeTypeVector {
  /**
   * Native address of the vector; it becomes 0 once delete() has run, after which every call
   * passes a zero address.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected ShapeTypeVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(ShapeTypeVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ShapeTypeVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public ShapeTypeVector() {
    this(RecognitionEngineJNI.new_ShapeTypeVector__SWIG_0(), true);
  }
  
  public ShapeTypeVector(long size) {
    this(RecognitionEngineJNI.new_ShapeTypeVector__SWIG_1(size), true);
  }
  
  public long size() {
    return RecognitionEngineJNI.ShapeTypeVector_size(swigCPtr, this);
  }
  
  public long capacity() {
    return RecognitionEngineJNI.ShapeTypeVector_capacity(swigCPtr, this);
  }
  
  public void reserve(long n) {
    RecognitionEngineJNI.ShapeTypeVector_reserve(swigCPtr, this, n);
  }
  
  public boolean isEmpty() {
    return RecognitionEngineJNI.ShapeTypeVector_isEmpty(swigCPtr, this);
  }
  
  public void clear() {
    RecognitionEngineJNI.ShapeTypeVector_clear(swigCPtr, this);
  }
  
  public void add(ShapeType x) {
    RecognitionEngineJNI.ShapeTypeVector_add(swigCPtr, this, x.ordinal());
  }
  
  /**
   * A native value outside 0 to ShapesCount's ordinal makes the array index throw
   * ArrayIndexOutOfBoundsException.
   */
  public ShapeType get(int i) {
    return ShapeType.class.getEnumConstants()[RecognitionEngineJNI.ShapeTypeVector_get(swigCPtr, this, i)];
  }
  
  public void set(int i, ShapeType val) {
    RecognitionEngineJNI.ShapeTypeVector_set(swigCPtr, this, i, val.ordinal());
  }

}
