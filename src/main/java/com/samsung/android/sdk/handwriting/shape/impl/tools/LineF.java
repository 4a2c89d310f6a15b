/*
 * Wraps a native line object whose geometry runs in native code: each method forwards the stored
 * native pointer to a RecognitionEngineJNI call. Each wrapper pairs that pointer with an ownership
 * flag. delete frees the native object only when the flag is set, then zeroes the pointer, and
 * finalize calls delete as a fallback. Methods that build a new line, point, pair, vector or
 * rectangle wrap the native result as owned, so the caller should delete it or leave it to
 * finalization. getStartPoint and getEndPoint instead return unowned views into this line.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class LineF {
  /**
   * Address of the native object; 0 after delete, and the value getCPtr reports for a null
   * wrapper.
   */
  private transient long swigCPtr;
  /**
   * When true, delete frees the native object; false for views of memory that another native
   * object holds.
   */
  protected transient boolean swigCMemOwn;

  protected LineF(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Unwraps an argument for a JNI call; a null line becomes pointer 0, so a null argument reaches
   * native code as a zero pointer instead of raising an exception here.
   */
  protected static long getCPtr(LineF obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and repeatable: the flag is cleared before the native free, so a second call or a
   * later finalize never frees twice, and the pointer is zeroed even when this wrapper did not own
   * it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_LineF(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LineF() {
    this(RecognitionEngineJNI.new_LineF__SWIG_0(), true);
  }

  public LineF(PointF a, PointF b) {
    // Each point is passed as both its pointer and its wrapper, so the wrapper stays reachable and
    // is not finalized while the native call runs.
    this(RecognitionEngineJNI.new_LineF__SWIG_1(PointF.getCPtr(a), a, PointF.getCPtr(b), b), true);
  }

  public float getModuleAB() {
    return RecognitionEngineJNI.LineF_getModuleAB(swigCPtr, this);
  }

  public float squareDistanceToLine(PointF p) {
    return RecognitionEngineJNI.LineF_squareDistanceToLine(swigCPtr, this, PointF.getCPtr(p), p);
  }

  public float getSignedDistanceToPoint(PointF p) {
    return RecognitionEngineJNI.LineF_getSignedDistanceToPoint(swigCPtr, this, PointF.getCPtr(p), p);
  }

  public FloatPair getDistanceFromSegment(LineF l) {
    return new FloatPair(RecognitionEngineJNI.LineF_getDistanceFromSegment(swigCPtr, this, LineF.getCPtr(l), l), true);
  }

  public float getSquareDistanceToSegment(PointF p) {
    return RecognitionEngineJNI.LineF_getSquareDistanceToSegment(swigCPtr, this, PointF.getCPtr(p), p);
  }

  public float getDistanceToSegment(PointF pt) {
    return RecognitionEngineJNI.LineF_getDistanceToSegment(swigCPtr, this, PointF.getCPtr(pt), pt);
  }

  public PointF getCrossPoint(LineF l) {
    return new PointF(RecognitionEngineJNI.LineF_getCrossPoint(swigCPtr, this, LineF.getCPtr(l), l), true);
  }

  public LineF getPerpendicularLine(PointF p) {
    return new LineF(RecognitionEngineJNI.LineF_getPerpendicularLine(swigCPtr, this, PointF.getCPtr(p), p), true);
  }

  public LineF getParallelLine(PointF p) {
    return new LineF(RecognitionEngineJNI.LineF_getParallelLine(swigCPtr, this, PointF.getCPtr(p), p), true);
  }

  public PointF getPointProjection(PointF p) {
    return new PointF(RecognitionEngineJNI.LineF_getPointProjection(swigCPtr, this, PointF.getCPtr(p), p), true);
  }

  public boolean hasIntersection(LineF l) {
    return RecognitionEngineJNI.LineF_hasIntersection(swigCPtr, this, LineF.getCPtr(l), l);
  }

  public boolean containsPoint(PointF p) {
    return RecognitionEngineJNI.LineF_containsPoint(swigCPtr, this, PointF.getCPtr(p), p);
  }

  public void revert() {
    RecognitionEngineJNI.LineF_revert(swigCPtr, this);
  }

  public LineF getRevertLine() {
    return new LineF(RecognitionEngineJNI.LineF_getRevertLine(swigCPtr, this), true);
  }

  public LineF directLineFromPoint(PointF p) {
    return new LineF(RecognitionEngineJNI.LineF_directLineFromPoint(swigCPtr, this, PointF.getCPtr(p), p), true);
  }

  public LineF extendLine(float pRatio, LineEnds lineEnd) {
    // Native code receives the enum's ordinal, so reordering the LineEnds constants changes which
    // end gets extended.
    return new LineF(RecognitionEngineJNI.LineF_extendLine__SWIG_0(swigCPtr, this, pRatio, lineEnd.ordinal()), true);
  }

  public LineF extendLine(float pRatio) {
    return new LineF(RecognitionEngineJNI.LineF_extendLine__SWIG_1(swigCPtr, this, pRatio), true);
  }

  public boolean isPointOnEnd(PointF p, float pTreshold) {
    return RecognitionEngineJNI.LineF_isPointOnEnd(swigCPtr, this, PointF.getCPtr(p), p, pTreshold);
  }

  public boolean isLineContinueLine(LineF l, float pTreshold) {
    return RecognitionEngineJNI.LineF_isLineContinueLine(swigCPtr, this, LineF.getCPtr(l), l, pTreshold);
  }

  public boolean isPointLocalToLine(PointF p, float pTreshold) {
    return RecognitionEngineJNI.LineF_isPointLocalToLine(swigCPtr, this, PointF.getCPtr(p), p, pTreshold);
  }

  public boolean isPointLocalToSegment(PointF p, float pTreshold) {
    return RecognitionEngineJNI.LineF_isPointLocalToSegment(swigCPtr, this, PointF.getCPtr(p), p, pTreshold);
  }

  public float getLength() {
    return RecognitionEngineJNI.LineF_getLength(swigCPtr, this);
  }

  public float getSquareLength() {
    return RecognitionEngineJNI.LineF_getSquareLength(swigCPtr, this);
  }

  public PointF getStartPoint() {
    // Wrapped with ownership false: the point lives inside this line's native object, so deleting
    // it frees nothing, and it must not be used after this line is deleted.
    return new PointF(RecognitionEngineJNI.LineF_getStartPoint(swigCPtr, this), false);
  }

  public PointF getEndPoint() {
    return new PointF(RecognitionEngineJNI.LineF_getEndPoint(swigCPtr, this), false);
  }

  public PointF getMiddlePoint() {
    // Unlike the endpoints, the middle point is a separate native object owned by the returned
    // wrapper.
    return new PointF(RecognitionEngineJNI.LineF_getMiddlePoint(swigCPtr, this), true);
  }

  public boolean compare(LineF l) {
    return RecognitionEngineJNI.LineF_compare(swigCPtr, this, LineF.getCPtr(l), l);
  }

  public boolean isValid() {
    return RecognitionEngineJNI.LineF_isValid(swigCPtr, this);
  }

  public int getHalfPlaneIndex(PointF p) {
    return RecognitionEngineJNI.LineF_getHalfPlaneIndex(swigCPtr, this, PointF.getCPtr(p), p);
  }

  public static LineF getOverlappedLineSegment(LineF l1, LineF l2) {
    // Static: both lines are passed explicitly, and the overlap comes back as a new owned line.
    return new LineF(RecognitionEngineJNI.LineF_getOverlappedLineSegment(LineF.getCPtr(l1), l1, LineF.getCPtr(l2), l2), true);
  }

  public float getA() {
    return RecognitionEngineJNI.LineF_getA(swigCPtr, this);
  }

  public float getB() {
    return RecognitionEngineJNI.LineF_getB(swigCPtr, this);
  }

  public float getC() {
    return RecognitionEngineJNI.LineF_getC(swigCPtr, this);
  }

  public PointF getPointRelfection(PointF p) {
    return new PointF(RecognitionEngineJNI.LineF_getPointRelfection(swigCPtr, this, PointF.getCPtr(p), p), true);
  }

  public PointFVector getPointsRelfection(PointFVector p) {
    return new PointFVector(RecognitionEngineJNI.LineF_getPointsRelfection(swigCPtr, this, PointFVector.getCPtr(p), p), true);
  }

  public long getFarthestPointIndex(PointFVector pointv, long startIdx, long endIdx) {
    // startIdx and endIdx are passed unchanged to native code as the index range within pointv.
    return RecognitionEngineJNI.LineF_getFarthestPointIndex(swigCPtr, this, PointFVector.getCPtr(pointv), pointv, startIdx, endIdx);
  }

  public RectF getBoundingBox() {
    return new RectF(RecognitionEngineJNI.LineF_getBoundingBox(swigCPtr, this), true);
  }

  public static float cos(LineF l1, LineF l2) {
    return RecognitionEngineJNI.LineF_cos(LineF.getCPtr(l1), l1, LineF.getCPtr(l2), l2);
  }

}
