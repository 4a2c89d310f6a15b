/*
 * Wraps a native shape outline built from a path type and a PathSegmentVector, optionally with
 * begin and end arrow kinds or a float, and answers queries for its type, segments, bounds, angle
 * and arrow kinds through RecognitionEngineJNI. Both nested enums cross the native boundary as
 * ordinals and come back by indexing their constants, so their declaration order decides each
 * number. Public constructors give an owning wrapper that delete or finalize frees at most once.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ShapePath {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ShapePath(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ShapePath shapePath) {
        return shapePath == null ? 0L : shapePath.swigCPtr;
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
                RecognitionEngineJNI.delete_ShapePath(cPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    public ShapePath() {
        this(RecognitionEngineJNI.new_ShapePath__SWIG_0(), true);
    }

    public ShapePath(Type type, PathSegmentVector pathSegmentVector, float f) {
        this(RecognitionEngineJNI.new_ShapePath__SWIG_1(type.ordinal(), PathSegmentVector.getCPtr(pathSegmentVector), pathSegmentVector, f), true);
    }

    /**
     * beginArrowType and endArrowType are sent as ordinals, so ArrowType_Angle goes as 1; a null
     * enum argument throws NullPointerException before the native call.
     */
    public ShapePath(Type type, PathSegmentVector pathSegmentVector, ArrowType beginArrowType, ArrowType endArrowType) {
        this(RecognitionEngineJNI.new_ShapePath__SWIG_2(type.ordinal(), PathSegmentVector.getCPtr(pathSegmentVector), pathSegmentVector, beginArrowType.ordinal(), endArrowType.ordinal()), true);
    }

    public ShapePath(ShapePath shapePath) {
        this(RecognitionEngineJNI.new_ShapePath__SWIG_3(getCPtr(shapePath), shapePath), true);
    }

    public void swap(ShapePath shapePath) {
        // Swaps through a native call only; neither wrapper's handle field nor its ownership flag
        // changes on the Java side.
        RecognitionEngineJNI.ShapePath_swap(this.swigCPtr, this, getCPtr(shapePath), shapePath);
    }

    public boolean compare(ShapePath shapePath) {
        return RecognitionEngineJNI.ShapePath_compare(this.swigCPtr, this, getCPtr(shapePath), shapePath);
    }

    public Type getType() {
        return Type.class.getEnumConstants()[RecognitionEngineJNI.ShapePath_getType(this.swigCPtr, this)];
    }

    public String getTypeString() {
        return RecognitionEngineJNI.ShapePath_getTypeString(this.swigCPtr, this);
    }

    public PathSegmentVector getPathSegments() {
        // Returns a wrapper that owns its native object, unlike the non-owning element wrappers
        // from ShapePathVector.get.
        return new PathSegmentVector(RecognitionEngineJNI.ShapePath_getPathSegments(this.swigCPtr, this), true);
    }

    public RectF getBounds() {
        return new RectF(RecognitionEngineJNI.ShapePath_getBounds(this.swigCPtr, this), true);
    }

    public float getAngleOfShape() {
        return RecognitionEngineJNI.ShapePath_getAngleOfShape(this.swigCPtr, this);
    }

    public ArrowType getBeginPointType() {
        // A native value of 0 maps to ArrowType_None and 1 to ArrowType_Angle; anything beyond the
        // declared constants throws ArrayIndexOutOfBoundsException.
        return ArrowType.class.getEnumConstants()[RecognitionEngineJNI.ShapePath_getBeginPointType(this.swigCPtr, this)];
    }

    public ArrowType getEndPointType() {
        return ArrowType.class.getEnumConstants()[RecognitionEngineJNI.ShapePath_getEndPointType(this.swigCPtr, this)];
    }

    /**
     * Declaration order is the int encoding used across the native boundary; the final entry,
     * ArrowType_TypesCount, has ordinal 2, equal to the number of entries before it.
     */
    public enum ArrowType {
        ArrowType_None,
        ArrowType_Angle,
        ArrowType_TypesCount
    }

    /**
     * Order is the int encoding passed to and from the native side: Type_Line is 1, Type_Ellipse
     * is 16, and the closing Type_ShapeCount has ordinal 44, the number of entries before it.
     * Inserting or reordering entries changes what every later number means.
     */
    public enum Type {
        Type_Unknown,
        Type_Line,
        Type_Arrow,
        Type_DoubleArrow,
        Type_IsoscelesTriangle,
        Type_RightTriangle,
        Type_Rectangle,
        Type_Parallelogram,
        Type_IsoscelesTrapezoid,
        Type_Diamond,
        Type_RegularPentagon,
        Type_RegularHexagon,
        Type_Star4,
        Type_Star5,
        Type_LShape,
        Type_Cross,
        Type_Ellipse,
        Type_Moon,
        Type_Donut,
        Type_Heart,
        Type_BlockArrow,
        Type_BlockDoubleArrow,
        Type_NotchedArrow,
        Type_RightPentagon,
        Type_Chevron,
        Type_RightTrapezoid,
        Type_RectCallout,
        Type_OvalCallout,
        Type_Triangle,
        Type_Quadrilateral,
        Type_ElongatedHexagon,
        Type_Star6,
        Type_Cube,
        Type_Cylinder,
        Type_Wave,
        Type_FlowchartPredefinedProcess,
        Type_FlowchartDocument,
        Type_FlowchartCard,
        Type_FlowchartStoredData,
        Type_FlowchartDelay,
        Type_FlowchartTerminator,
        Type_Connector_Straight,
        Type_Connector_Elbow,
        Type_Connector_Curved,
        Type_ShapeCount
    }
}
