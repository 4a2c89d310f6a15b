/*
 * Exposes two static native routines over a point vector: smoothPolyline returns a vector of shape
 * info and linearize returns a vector of lines. Each result is wrapped as owned, so the caller
 * should delete it. Neither static routine needs an instance.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class PolylineSmoother {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PolylineSmoother(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PolylineSmoother obj) {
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
        RecognitionEngineJNI.delete_PolylineSmoother(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static ShapeInfoVector smoothPolyline(PointFVector pointVector) {
    return new ShapeInfoVector(RecognitionEngineJNI.PolylineSmoother_smoothPolyline(PointFVector.getCPtr(pointVector), pointVector), true);
  }

  public static LinesFVector linearize(PointFVector pointsVector, float widthThreshold, float angleThreshold, float polylineTolerance) {
    // All three thresholds are floats passed in this order to native code, so swapped arguments
    // still compile.
    return new LinesFVector(RecognitionEngineJNI.PolylineSmoother_linearize(PointFVector.getCPtr(pointsVector), pointsVector, widthThreshold, angleThreshold, polylineTolerance), true);
  }

  public PolylineSmoother() {
    this(RecognitionEngineJNI.new_PolylineSmoother(), true);
  }

}
