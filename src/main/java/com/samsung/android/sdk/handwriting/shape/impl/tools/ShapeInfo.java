/*
 * Wraps a native recognized-shape record with a ShapeType, points or bounds, a relevance score, an
 * angle and a trace string, all read and changed through RecognitionEngineJNI using the stored
 * handle. Public constructors and clone yield wrappers that own their native object, freed at most
 * once by delete or finalize. ShapeType values cross the boundary as ordinals and come back by
 * indexing the enum's constants, so the enum's declaration order fixes what each number means.
 * Returned wrappers differ in ownership: getBounds, getRecognizedPoints and generatePoints own
 * theirs, while getRecognizedPointsByRef does not.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ShapeInfo {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    /**
     * Static and fetched from the native side on every call, so no instance is needed and nothing
     * is cached here.
     */
    public static float getDefaultRelevance() {
        return RecognitionEngineJNI.ShapeInfo_DefaultRelevance_get();
    }

    protected ShapeInfo(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ShapeInfo shapeInfo) {
        return shapeInfo == null ? 0L : shapeInfo.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        long cPtr = this.swigCPtr;
        if (cPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ShapeInfo(cPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    public ShapeInfo() {
        this(RecognitionEngineJNI.new_ShapeInfo__SWIG_0(), true);
    }

    /**
     * shapeType.ordinal() runs first, so a null shapeType throws NullPointerException before any
     * native call, while a null pointFVector is sent as handle 0.
     */
    public ShapeInfo(ShapeType shapeType, PointFVector pointFVector, float relevance) {
        this(RecognitionEngineJNI.new_ShapeInfo__SWIG_1(shapeType.ordinal(), PointFVector.getCPtr(pointFVector), pointFVector, relevance), true);
    }

    public ShapeInfo(ShapeType shapeType, PointFVector pointFVector) {
        this(RecognitionEngineJNI.new_ShapeInfo__SWIG_2(shapeType.ordinal(), PointFVector.getCPtr(pointFVector), pointFVector), true);
    }

    /**
     * Same as the relevance overload, but forwards the two floats f and f2 unchanged.
     */
    public ShapeInfo(ShapeType shapeType, PointFVector pointFVector, float f, float f2) {
        this(RecognitionEngineJNI.new_ShapeInfo__SWIG_3(shapeType.ordinal(), PointFVector.getCPtr(pointFVector), pointFVector, f, f2), true);
    }

    public ShapeInfo(ShapeType shapeType, RectF bounds, float relevance) {
        this(RecognitionEngineJNI.new_ShapeInfo__SWIG_4(shapeType.ordinal(), RectF.getCPtr(bounds), bounds, relevance), true);
    }

    public ShapeInfo(ShapeType shapeType, RectF bounds) {
        this(RecognitionEngineJNI.new_ShapeInfo__SWIG_5(shapeType.ordinal(), RectF.getCPtr(bounds), bounds), true);
    }

    /**
     * Builds a new owned native copy from the given wrapper's handle; a null argument is sent as
     * handle 0.
     */
    public ShapeInfo(ShapeInfo shapeInfo) {
        this(RecognitionEngineJNI.new_ShapeInfo__SWIG_6(getCPtr(shapeInfo), shapeInfo), true);
    }

    public boolean isValid() {
        return RecognitionEngineJNI.ShapeInfo_isValid(this.swigCPtr, this);
    }

    @Override
    public ShapeInfo clone() {
        // Like the copy constructor, the result owns a separate native object and is deleted or
        // finalized on its own, apart from this one.
        return new ShapeInfo(RecognitionEngineJNI.ShapeInfo_clone(this.swigCPtr, this), true);
    }

    public ShapeType getShapeType() {
        // Maps the native int back by array index, so 0 gives the first declared ShapeType
        // constant and a value outside the enum's range throws ArrayIndexOutOfBoundsException.
        return ShapeType.class.getEnumConstants()[RecognitionEngineJNI.ShapeInfo_getShapeType(this.swigCPtr, this)];
    }

    public RectF getBounds() {
        return new RectF(RecognitionEngineJNI.ShapeInfo_getBounds(this.swigCPtr, this), true);
    }

    public PointFVector getRecognizedPointsByRef() {
        // Returned without ownership, so this wrapper never frees the points it refers to;
        // getRecognizedPoints returns an owning wrapper instead.
        return new PointFVector(RecognitionEngineJNI.ShapeInfo_getRecognizedPointsByRef(this.swigCPtr, this), false);
    }

    public PointFVector getRecognizedPoints() {
        return new PointFVector(RecognitionEngineJNI.ShapeInfo_getRecognizedPoints(this.swigCPtr, this), true);
    }

    public void setRecognizedPoints(PointFVector points) {
        RecognitionEngineJNI.ShapeInfo_setRecognizedPoints(this.swigCPtr, this, PointFVector.getCPtr(points), points);
    }

    public void setRelevance(float relevance) {
        RecognitionEngineJNI.ShapeInfo_setRelevance(this.swigCPtr, this, relevance);
    }

    public float getRelevance() {
        return RecognitionEngineJNI.ShapeInfo_getRelevance(this.swigCPtr, this);
    }

    public String shapeTypeToString() {
        return RecognitionEngineJNI.ShapeInfo_shapeTypeToString(this.swigCPtr, this);
    }

    public boolean isComplexShape() {
        return RecognitionEngineJNI.ShapeInfo_isComplexShape(this.swigCPtr, this);
    }

    public boolean isClosedShape() {
        return RecognitionEngineJNI.ShapeInfo_isClosedShape(this.swigCPtr, this);
    }

    public float angle() {
        return RecognitionEngineJNI.ShapeInfo_angle(this.swigCPtr, this);
    }

    /**
     * angleRadians and the pivot are forwarded as given; a null pivotPoint is sent as handle 0.
     */
    public void setAngle(float angleRadians, PointF pivotPoint) {
        RecognitionEngineJNI.ShapeInfo_setAngle(this.swigCPtr, this, angleRadians, PointF.getCPtr(pivotPoint), pivotPoint);
    }

    public boolean adjustToAxis(float f) {
        return RecognitionEngineJNI.ShapeInfo_adjustToAxis__SWIG_0(this.swigCPtr, this, f);
    }

    public boolean adjustToAxis() {
        return RecognitionEngineJNI.ShapeInfo_adjustToAxis__SWIG_1(this.swigCPtr, this);
    }

    public VectorPointFVectors generatePoints(long segmentCount) {
        return new VectorPointFVectors(RecognitionEngineJNI.ShapeInfo_generatePoints(this.swigCPtr, this, segmentCount), true);
    }

    public boolean compare(ShapeInfo shapeInfo) {
        return RecognitionEngineJNI.ShapeInfo_compare(this.swigCPtr, this, getCPtr(shapeInfo), shapeInfo);
    }

    public void setTrace(String trace) {
        RecognitionEngineJNI.ShapeInfo_setTrace(this.swigCPtr, this, trace);
    }

    public String getTrace() {
        return RecognitionEngineJNI.ShapeInfo_getTrace(this.swigCPtr, this);
    }

    public static String nameByType(ShapeType shapeType) {
        // Static lookup by ordinal; a null shapeType throws NullPointerException at ordinal().
        return RecognitionEngineJNI.ShapeInfo_nameByType(shapeType.ordinal());
    }
}
