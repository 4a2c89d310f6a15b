/*
 * Java handle to a native int vector, which splitToTextLines takes as its list of strokes. Both
 * public constructors allocate a native vector and own it, and delete or finalize frees it once.
 * The methods below forward to the native vector with its address.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

public class vectori {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected vectori(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(vectori obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DLAJNI.delete_vectori(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public vectori() {
    this(DLAJNI.new_vectori__SWIG_0(), true);
  }

  public vectori(long size) {
    // Allocates a vector that already holds size elements, instead of only reserving room for
    // them.
    this(DLAJNI.new_vectori__SWIG_1(size), true);
  }

  public long size() {
    return DLAJNI.vectori_size(swigCPtr, this);
  }

  public long capacity() {
    return DLAJNI.vectori_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    DLAJNI.vectori_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return DLAJNI.vectori_isEmpty(swigCPtr, this);
  }

  public void clear() {
    DLAJNI.vectori_clear(swigCPtr, this);
  }

  public void add(int x) {
    DLAJNI.vectori_add(swigCPtr, this, x);
  }

  /**
   * The index is an int while size and capacity are long, so elements past Integer.MAX_VALUE
   * cannot be reached.
   */
  public int get(int i) {
    return DLAJNI.vectori_get(swigCPtr, this, i);
  }

  public void set(int i, int val) {
    DLAJNI.vectori_set(swigCPtr, this, i, val);
  }

}
