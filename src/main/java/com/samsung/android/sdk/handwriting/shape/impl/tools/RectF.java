package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * The primary objective of this class is encapsulating 2D rectangle.
 * Ownership rules release policy held explicitly.
 * 
 */

public class RectF {
	/**
	 * Address of the native rectangle; zero once released.
	 */
	private transient long swigCPtr;

	protected transient boolean swigCMemOwn;

	protected RectF(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	/**
	 * Null maps to zero and is passed to native code as a null pointer.
	 */
	protected static long getCPtr(RectF obj) {
		return (obj==null)?0:obj.swigCPtr;
	}

	protected void finalize() {
		this.delete();
	}

	/**
	 * Synchronized and idempotent so the finalizer and an explicit delete never free twice.
	 */
	public synchronized void delete() {
		if(this.swigCPtr !=0) {
			if(this.swigCMemOwn) {
				this.swigCMemOwn=false;
				RecognitionEngineJNI.delete_RectF(this.swigCPtr);
			}
			this.swigCPtr=0;
		}
	}
  
	/**
	 * Rect initializer from points
	 * @param point_1     \a first point (primary low bound)
	 * @param point_2     \a second point (primary up bound)
	 * @return            filled RectF object
	 */
	public static RectF makeRect(PointF point_1, PointF point_2) {
		// The returned rect owns a fresh native object; both points are only read.
		return new RectF(RecognitionEngineJNI.RectF_makeRect__SWIG_0(PointF.getCPtr(point_1), point_1, PointF.getCPtr(point_2), point_2), true);
	}
  
	/**
	 * Rect initializer from float points rect coordinates
	 * @param left		rect left x coordinate
	 * @param top     rect top y coordinate
	 * @param right 	rect right x coordinate
	 * @param bottom 	rect bottom y coordinate
	 * @return RectF object
	 */
	public static RectF makeRect(float left, float top, float right, float bottom) {
		return new RectF(RecognitionEngineJNI.RectF_makeRect__SWIG_1(left, top, right, bottom), true);
	}

	/**
	 * Class Initializor
	 */
	public RectF() {
		this(RecognitionEngineJNI.new_RectF__SWIG_0(), true);
	}

	/**
	 * Initialize class from two points
	 * @param lt topleft point
	 * @param bottomRight  bottomRight point
	 */
	public RectF(PointF  lt, PointF  bottomRight) {
		this(RecognitionEngineJNI.new_RectF__SWIG_1(PointF.getCPtr(lt), lt, PointF.getCPtr(bottomRight), bottomRight), true);
	}
  
  /** this object initializer from float point rect coordinates
   * @param left rect left x coordinate
   * @param top rect top y coordinate
   * @param right 	rect right x coordinate
	 * @param bottom 	rect bottom y coordinate
  */
	public RectF(float left,  float top, float right, float bottom) {
		this(RecognitionEngineJNI.new_RectF__SWIG_2(left, top, right, bottom), true);
	}

  /**
   * @return hold rect width
   */
	public float getWidth() {
		return RecognitionEngineJNI.RectF_getWidth(this.swigCPtr, this);
	}

  /**
   * @return hold rect height
   */
	public float getHeight() {
		return RecognitionEngineJNI.RectF_getHeight(this.swigCPtr, this);
	}

  /**
   * @return toppleft point of rect figure
   */
	public PointF getLeftTop() {
		// Owning wrapper: this PointF frees its own native point independently of this rect.
		return new PointF(RecognitionEngineJNI.RectF_getLeftTop(this.swigCPtr, this), true);
	}

  /**
   * @return bottomRight point of rect figure
   */
	public PointF getRightBottom() {
		// Owning wrapper, like getLeftTop.
		return new PointF(RecognitionEngineJNI.RectF_getRightBottom(this.swigCPtr, this), true);
	}
  
	/**
	 * Checks if point contains inside current rect bound
	 * @param point point to check
	 * @return bound included condition
	 */
	public boolean containsPoint(PointF point) {
		return RecognitionEngineJNI.RectF_containsPoint(this.swigCPtr, this, PointF.getCPtr(point), point);
	}
  
	/**
	 * Validation condition.
	 * @return Rect valid condition.
	 */
	public boolean isValid() {
		return RecognitionEngineJNI.RectF_isValid(this.swigCPtr, this);
	}
  
	/**
	 * Obtain compare value for 2 rect objects.
	 * @param right rect to compare with
	 * @return compare result
	 */
	public boolean compare(RectF right) {
		// Returns a boolean rather than an ordering, so it serves as an equality-style test, not a
		// sort key.
		return RecognitionEngineJNI.RectF_compare(this.swigCPtr, this, RectF.getCPtr(right), right);
	}
  
	/**
	 * Extend rect demensions on gaps value.
	 * @param gap. Gap.
	 * @return Result rect.
	 */
	
	public RectF extendBounds(float gap) {
		// Returns a new owned rect; this rect is left as it is.
		return new RectF(RecognitionEngineJNI.RectF_extendBounds(this.swigCPtr, this, gap), true);
	}

  /**
   * Merge bounds of two rects
   * @param other other rect
   * @return extended rect
   */
	public RectF mergeBounds(RectF other) {
		// Returns a new owned rect covering both inputs; neither input changes.
		return new RectF(RecognitionEngineJNI.RectF_mergeBounds(this.swigCPtr, this, RectF.getCPtr(other), other), true);
	}
  
	/**
	 * Checks if two figures is on same place.
	 * @param other Rect. Other rect.
	 * @return Overlapping condition.
	 */
	public boolean areOverlap(RectF other) {
		
	return RecognitionEngineJNI.RectF_areOverlap(this.swigCPtr, this, RectF.getCPtr(other), other);
	
	}
}
