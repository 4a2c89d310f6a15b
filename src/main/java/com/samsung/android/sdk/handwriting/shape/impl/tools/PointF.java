/*
 * Wraps a native 2D float point. Coordinates, comparison, validity and closeness tests all run in
 * native code through RecognitionEngineJNI. Points created here are owned and freed once by delete
 * or finalize. Points read from vectors or from a line's endpoints are unowned views.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class PointF {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PointF(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PointF obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before the native free, so calling delete twice, or finalizing after delete,
   * frees nothing twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_PointF(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static PointF infinitePoint() {
    // Static factory; the returned point is a new owned native object whose coordinates are set
    // natively.
    return new PointF(RecognitionEngineJNI.PointF_infinitePoint(), true);
  }

  public PointF() {
    this(RecognitionEngineJNI.new_PointF__SWIG_0(), true);
  }

  public PointF(float valX, float valY) {
    this(RecognitionEngineJNI.new_PointF__SWIG_1(valX, valY), true);
  }

  public float getX() {
    return RecognitionEngineJNI.PointF_getX(swigCPtr, this);
  }

  public float getY() {
    return RecognitionEngineJNI.PointF_getY(swigCPtr, this);
  }

  public void setX(float pX) {
    RecognitionEngineJNI.PointF_setX(swigCPtr, this, pX);
  }

  public void setY(float pY) {
    RecognitionEngineJNI.PointF_setY(swigCPtr, this, pY);
  }

  public boolean compare(PointF p) {
    return RecognitionEngineJNI.PointF_compare(swigCPtr, this, PointF.getCPtr(p), p);
  }

  public boolean isValid() {
    return RecognitionEngineJNI.PointF_isValid(swigCPtr, this);
  }

  public boolean isPointClose(PointF p, float pTreshold) {
    // The threshold is passed unchanged; the closeness test itself is native.
    return RecognitionEngineJNI.PointF_isPointClose(swigCPtr, this, PointF.getCPtr(p), p, pTreshold);
  }

  public long getFarthestPointIndex(PointFVector pointV, long startIdx, long endIdx) {
    // startIdx and endIdx are passed unchanged to native code as the range within pointV.
    return RecognitionEngineJNI.PointF_getFarthestPointIndex(swigCPtr, this, PointFVector.getCPtr(pointV), pointV, startIdx, endIdx);
  }

}
