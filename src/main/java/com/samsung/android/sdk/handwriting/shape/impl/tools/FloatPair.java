/*
 * Keeps two floats in a native pair behind swigCPtr, so every get and set is a
 * RecognitionEngineJNI call rather than a field access; delete frees the pair only when
 * swigCMemOwn is set, then zeros the pointer.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class FloatPair {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected FloatPair(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(FloatPair obj)
  {
    return obj == null ? 0L : obj.swigCPtr;
  }
  
  protected void finalize()
  {
    delete();
  }
  
  public synchronized void delete()
  {
    if (swigCPtr != 0L) {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_FloatPair(swigCPtr);
      }
      swigCPtr = 0L;
    }
  }
  
  public FloatPair()
  {
    this(RecognitionEngineJNI.new_FloatPair__SWIG_0(), true);
  }
  
  public FloatPair(float _first, float _second)
  {
    this(RecognitionEngineJNI.new_FloatPair__SWIG_1(_first, _second), true);
  }
  
  /**
   * Builds a new owned native pair from the other pair's pointer; a null argument sends 0 to the
   * native constructor.
   */
  public FloatPair(FloatPair other)
  {
    this(RecognitionEngineJNI.new_FloatPair__SWIG_2(getCPtr(other), other), true);
  }
  
  public void setFirst(float value)
  {
    RecognitionEngineJNI.FloatPair_first_set(swigCPtr, this, value);
  }
  
  /**
   * Reading after delete passes a zero pointer to the native getter.
   */
  public float getFirst()
  {
    return RecognitionEngineJNI.FloatPair_first_get(swigCPtr, this);
  }
  
  public void setSecond(float value)
  {
    RecognitionEngineJNI.FloatPair_second_set(swigCPtr, this, value);
  }
  
  public float getSecond()
  {
    return RecognitionEngineJNI.FloatPair_second_get(swigCPtr, this);
  }
}
