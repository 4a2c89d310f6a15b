/*
 * Holds a native sequence of ConnectorInfo entries behind swigCPtr and forwards every query and
 * edit to RecognitionEngineJNI; delete frees the native sequence only when swigCMemOwn is set,
 * then zeros the pointer.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ConnectorInfoVector
{
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected ConnectorInfoVector(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(ConnectorInfoVector obj)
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
        RecognitionEngineJNI.delete_ConnectorInfoVector(swigCPtr);
      }
      swigCPtr = 0L;
    }
  }
  
  public ConnectorInfoVector()
  {
    this(RecognitionEngineJNI.new_ConnectorInfoVector__SWIG_0(), true);
  }
  
  /**
   * Sizes the native sequence to n at construction; n is a long, while get and set take int
   * indexes.
   */
  public ConnectorInfoVector(long n)
  {
    this(RecognitionEngineJNI.new_ConnectorInfoVector__SWIG_1(n), true);
  }
  
  public long size()
  {
    return RecognitionEngineJNI.ConnectorInfoVector_size(swigCPtr, this);
  }
  
  public long capacity()
  {
    return RecognitionEngineJNI.ConnectorInfoVector_capacity(swigCPtr, this);
  }
  
  public void reserve(long n)
  {
    RecognitionEngineJNI.ConnectorInfoVector_reserve(swigCPtr, this, n);
  }
  
  public boolean isEmpty()
  {
    return RecognitionEngineJNI.ConnectorInfoVector_isEmpty(swigCPtr, this);
  }
  
  public void clear()
  {
    RecognitionEngineJNI.ConnectorInfoVector_clear(swigCPtr, this);
  }
  
  public void add(ConnectorInfo x)
  {
    // The element goes in as its raw pointer from ConnectorInfo.getCPtr, or as 0 for null.
    RecognitionEngineJNI.ConnectorInfoVector_add(swigCPtr, this, ConnectorInfo.getCPtr(x), x);
  }
  
  public ConnectorInfo get(int i)
  {
    // The element wrapper is created without ownership, so deleting or finalizing it never frees
    // the entry, whose pointer comes from this vector.
    return new ConnectorInfo(RecognitionEngineJNI.ConnectorInfoVector_get(swigCPtr, this, i), false);
  }
  
  public void set(int i, ConnectorInfo val)
  {
    RecognitionEngineJNI.ConnectorInfoVector_set(swigCPtr, this, i, ConnectorInfo.getCPtr(val), val);
  }
}
