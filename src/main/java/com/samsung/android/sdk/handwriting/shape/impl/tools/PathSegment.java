/*
 * Wraps a native path segment record. Every getter and setter reads or writes one field (type, x,
 * y, x1, y1, x2, y2) directly in native memory, so a change is visible through any wrapper holding
 * the same pointer, such as an element view from PathSegmentVector. Both public constructors
 * create owned native objects. delete frees only owned ones and is safe to repeat.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class PathSegment {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PathSegment(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PathSegment obj) {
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
        RecognitionEngineJNI.delete_PathSegment(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The type is a plain int with no Java-side check; the TYPE_ constants below hold the values the
   * native side uses.
   */
  public void setType(int value) {
    RecognitionEngineJNI.PathSegment_type_set(swigCPtr, this, value);
  }

  public int getType() {
    return RecognitionEngineJNI.PathSegment_type_get(swigCPtr, this);
  }

  public void setX(float value) {
    RecognitionEngineJNI.PathSegment_x_set(swigCPtr, this, value);
  }

  public float getX() {
    return RecognitionEngineJNI.PathSegment_x_get(swigCPtr, this);
  }

  public void setY(float value) {
    RecognitionEngineJNI.PathSegment_y_set(swigCPtr, this, value);
  }

  public float getY() {
    return RecognitionEngineJNI.PathSegment_y_get(swigCPtr, this);
  }

  public void setX1(float value) {
    RecognitionEngineJNI.PathSegment_x1_set(swigCPtr, this, value);
  }

  public float getX1() {
    return RecognitionEngineJNI.PathSegment_x1_get(swigCPtr, this);
  }

  public void setY1(float value) {
    RecognitionEngineJNI.PathSegment_y1_set(swigCPtr, this, value);
  }

  public float getY1() {
    return RecognitionEngineJNI.PathSegment_y1_get(swigCPtr, this);
  }

  public void setX2(float value) {
    RecognitionEngineJNI.PathSegment_x2_set(swigCPtr, this, value);
  }

  public float getX2() {
    return RecognitionEngineJNI.PathSegment_x2_get(swigCPtr, this);
  }

  public void setY2(float value) {
    RecognitionEngineJNI.PathSegment_y2_set(swigCPtr, this, value);
  }

  public float getY2() {
    return RecognitionEngineJNI.PathSegment_y2_get(swigCPtr, this);
  }

  public PathSegment() {
    this(RecognitionEngineJNI.new_PathSegment__SWIG_0(), true);
  }

  public PathSegment(PathSegment other) {
    // Builds a new owned native copy of other; a null other reaches native code as pointer 0.
    this(RecognitionEngineJNI.new_PathSegment__SWIG_1(PathSegment.getCPtr(other), other), true);
  }

  public boolean compare(PathSegment other) {
    // Compared in native code on the two native objects, not by Java reference equality.
    return RecognitionEngineJNI.PathSegment_compare(swigCPtr, this, PathSegment.getCPtr(other), other);
  }

  /**
   * Each constant is read from the native library during class initialization, so loading this
   * class needs the native methods to be linked.
   */
  public final static int TYPE_MOVETO = RecognitionEngineJNI.PathSegment_TYPE_MOVETO_get();
  public final static int TYPE_LINETO = RecognitionEngineJNI.PathSegment_TYPE_LINETO_get();
  public final static int TYPE_QUADTO = RecognitionEngineJNI.PathSegment_TYPE_QUADTO_get();
  public final static int TYPE_CUBICTO = RecognitionEngineJNI.PathSegment_TYPE_CUBICTO_get();
  public final static int TYPE_ARCTO = RecognitionEngineJNI.PathSegment_TYPE_ARCTO_get();
  public final static int TYPE_CLOSE = RecognitionEngineJNI.PathSegment_TYPE_CLOSE_get();
}
