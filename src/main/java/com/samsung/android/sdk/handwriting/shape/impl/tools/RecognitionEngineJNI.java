/*
 * Declares the native entry points through which Java proxy classes drive a C++ shape and
 * connector recognition library. Constructors return the address of a new native object as a long,
 * matching delete functions free it, and every other instance call takes that address back
 * together with the Java proxy that holds it. Geometry values, shape and connector descriptions,
 * typed vectors, recognizers, a scene of drawn objects and a beautifier with nested settings all
 * cross the boundary this way. Native code calls in the other direction only through the four
 * static visit methods, which wrap a borrowed address in a scene object proxy and hand it to a
 * Java visitor. The static initializer runs native module setup once, when the class is first
 * used, so the native library has to be loaded into the process before that first use.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Holds only static members, and every native method follows one pattern. A pair of parameters
 * (long address, proxy object) stands for one native object, while a long with no proxy beside it
 * is a plain number passed by value. The proxy travels next to its address so that it stays
 * reachable while the native call runs; otherwise the proxy could be collected and free the object
 * mid-call. The numeric suffix __SWIG_n only tells apart overloads of one native function, so two
 * suffixes with the same base name reach the same native member with different argument lists.
 */
public class RecognitionEngineJNI {
    /**
     * Allocates a default native connector and returns its address. Whoever wraps that address as
     * owner must release it exactly once through delete_ConnectorInfo, because a second delete, or
     * any call after the delete, touches freed native memory.
     */
    public final static native long new_ConnectorInfo__SWIG_0();
    /**
     * Builds a connector from a begin point and an end point, each given as an address and proxy
     * pair; the points are read during the call.
     */
    public final static native long new_ConnectorInfo__SWIG_1(long jarg1, PointF jarg1_, long jarg2, PointF jarg2_);
    /**
     * Extends the two-point form with two int arguments that are passed by value.
     */
    public final static native long new_ConnectorInfo__SWIG_2(long jarg1, PointF jarg1_, long jarg2, PointF jarg2_, int jarg3, int jarg4);
    /**
     * The widest connector overload: a leading int, the begin and end points, two more ints, and a
     * PointFVector of bend points. Each object argument is again an address and proxy pair, while
     * the ints go by value.
     */
    public final static native long new_ConnectorInfo__SWIG_3(int jarg1, long jarg2, PointF jarg2_, long jarg3, PointF jarg3_, int jarg4, int jarg5, long jarg6, PointFVector jarg6_);
    /**
     * Builds a new native connector from an existing one. The result has its own address, so the
     * source and the new connector are each freed on their own.
     */
    public final static native long new_ConnectorInfo__SWIG_4(long jarg1, ConnectorInfo jarg1_);
    /**
     * Frees the native connector at the given address. The long is the only argument, so no proxy
     * keeps anything alive here, and the address is invalid once this returns.
     */
    public final static native void delete_ConnectorInfo(long jarg1);
    /**
     * Both point getters return an address rather than coordinates. A caller wraps it in a PointF
     * proxy and then reads the values through PointF_getX and PointF_getY.
     */
    public final static native long ConnectorInfo_getBeginPoint(long jarg1, ConnectorInfo jarg1_);
    public final static native long ConnectorInfo_getEndPoint(long jarg1, ConnectorInfo jarg1_);
    /**
     * Each point setter takes the new point as an address and proxy pair; the connector's own
     * address comes first, as in every instance call.
     */
    public final static native void ConnectorInfo_setBeginPoint(long jarg1, ConnectorInfo jarg1_, long jarg2, PointF jarg2_);
    public final static native void ConnectorInfo_setEndPoint(long jarg1, ConnectorInfo jarg1_, long jarg2, PointF jarg2_);
    /**
     * Bend points come back as the address of a PointFVector, and setBendPoints takes one in the
     * same form. removeBendPoint takes its index as a plain long, whereas the vector get and set
     * calls index with int.
     */
    public final static native long ConnectorInfo_getBendPoints(long jarg1, ConnectorInfo jarg1_);
    public final static native void ConnectorInfo_setBendPoints(long jarg1, ConnectorInfo jarg1_, long jarg2, PointFVector jarg2_);
    public final static native void ConnectorInfo_removeBendPoint(long jarg1, ConnectorInfo jarg1_, long jarg2);
    /**
     * The point types and the connector type travel as int values. Only the begin and end types
     * have setters in this class, so the connector type can only be read.
     */
    public final static native int ConnectorInfo_getBeginPointType(long jarg1, ConnectorInfo jarg1_);
    public final static native void ConnectorInfo_setBeginPointType(long jarg1, ConnectorInfo jarg1_, int jarg2);
    public final static native int ConnectorInfo_getEndPointType(long jarg1, ConnectorInfo jarg1_);
    public final static native void ConnectorInfo_setEndPointType(long jarg1, ConnectorInfo jarg1_, int jarg2);
    public final static native int ConnectorInfo_getConnectorType(long jarg1, ConnectorInfo jarg1_);
    /**
     * A connector result holds a ConnectorInfo together with a SizeTVector; the default overload
     * takes neither.
     */
    public final static native long new_ConnectorRecognitionResult__SWIG_0();
    /**
     * Takes the connector and the index vector as two address and proxy pairs.
     */
    public final static native long new_ConnectorRecognitionResult__SWIG_1(long jarg1, ConnectorInfo jarg1_, long jarg2, SizeTVector jarg2_);
    /**
     * Builds a new result from an existing one, at a separate address.
     */
    public final static native long new_ConnectorRecognitionResult__SWIG_2(long jarg1, ConnectorRecognitionResult jarg1_);
    public final static native void delete_ConnectorRecognitionResult(long jarg1);
    /**
     * Both getters return an address. The __SWIG_0 suffix marks one overload of a getter that the
     * native class declares more than once; only this overload is bound in this class.
     */
    public final static native long ConnectorRecognitionResult_getConnectorInfo__SWIG_0(long jarg1, ConnectorRecognitionResult jarg1_);
    public final static native long ConnectorRecognitionResult_getIndexesOfGestures__SWIG_0(long jarg1, ConnectorRecognitionResult jarg1_);
    /**
     * ShapeInfo constructors take an int shape type plus either a PointFVector or a RectF,
     * optionally followed by one or two floats. The form with no arguments and the copy form
     * SWIG_6 complete the set.
     */
    public final static native long new_ShapeInfo__SWIG_0();
    public final static native long new_ShapeInfo__SWIG_1(int jarg1, long jarg2, PointFVector jarg2_, float jarg3);
    public final static native long new_ShapeInfo__SWIG_2(int jarg1, long jarg2, PointFVector jarg2_);
    public final static native long new_ShapeInfo__SWIG_3(int jarg1, long jarg2, PointFVector jarg2_, float jarg3, float jarg4);
    public final static native long new_ShapeInfo__SWIG_4(int jarg1, long jarg2, RectF jarg2_, float jarg3);
    public final static native long new_ShapeInfo__SWIG_5(int jarg1, long jarg2, RectF jarg2_);
    public final static native long new_ShapeInfo__SWIG_6(long jarg1, ShapeInfo jarg1_);
    public final static native void delete_ShapeInfo(long jarg1);
    /**
     * Reads a native static constant and takes no object argument. The value comes from the loaded
     * library at call time rather than from a Java literal.
     */
    public final static native float ShapeInfo_DefaultRelevance_get();
    /**
     * Static: takes only an int type and no shape address, so it can be called before any shape
     * exists.
     */
    public final static native String ShapeInfo_nameByType(int jarg1);
    /**
     * Two getters for the recognized points, both returning an address. Which side owns each
     * result follows from the flag of the proxy that wraps it.
     */
    public final static native long ShapeInfo_getRecognizedPoints(long jarg1, ShapeInfo jarg1_);
    public final static native long ShapeInfo_getRecognizedPointsByRef(long jarg1, ShapeInfo jarg1_);
    /**
     * Replaces the shape's points with the vector given as an address and proxy pair.
     */
    public final static native void ShapeInfo_setRecognizedPoints(long jarg1, ShapeInfo jarg1_, long jarg2, PointFVector jarg2_);
    /**
     * The three queries isClosedShape, isComplexShape and getShapeType read the shape at the given
     * address and return plain values, so no ownership question arises for them.
     */
    public final static native boolean ShapeInfo_isClosedShape(long jarg1, ShapeInfo jarg1_);
    public final static native boolean ShapeInfo_isComplexShape(long jarg1, ShapeInfo jarg1_);
    public final static native int ShapeInfo_getShapeType(long jarg1, ShapeInfo jarg1_);
    /**
     * Relevance is a float with a getter and a setter; DefaultRelevance_get above gives the
     * library's constant of the same type.
     */
    public final static native float ShapeInfo_getRelevance(long jarg1, ShapeInfo jarg1_);
    public final static native void ShapeInfo_setRelevance(long jarg1, ShapeInfo jarg1_, float jarg2);
    /**
     * The angle getter is named angle, with no get prefix. setAngle takes the new angle together
     * with a point, which is passed as an address and proxy pair.
     */
    public final static native float ShapeInfo_angle(long jarg1, ShapeInfo jarg1_);
    public final static native void ShapeInfo_setAngle(long jarg1, ShapeInfo jarg1_, float jarg2, long jarg3, PointF jarg3_);
    /**
     * getBounds and clone both return addresses; the caller must wrap each one before use.
     */
    public final static native long ShapeInfo_getBounds(long jarg1, ShapeInfo jarg1_);
    public final static native long ShapeInfo_clone(long jarg1, ShapeInfo jarg1_);
    /**
     * adjustToAxis has two overloads, one with a float and one without, and both report a boolean
     * outcome.
     */
    public final static native boolean ShapeInfo_adjustToAxis__SWIG_0(long jarg1, ShapeInfo jarg1_, float jarg2);
    public final static native boolean ShapeInfo_adjustToAxis__SWIG_1(long jarg1, ShapeInfo jarg1_);
    /**
     * The trace is text. JNI converts between Java String and native characters on each call, so
     * the Java side receives a new String every time.
     */
    public final static native void ShapeInfo_setTrace(long jarg1, ShapeInfo jarg1_, String jarg2);
    public final static native String ShapeInfo_getTrace(long jarg1, ShapeInfo jarg1_);
    /**
     * Returns text for the shape at the given address; no int type is passed, unlike nameByType.
     */
    public final static native String ShapeInfo_shapeTypeToString(long jarg1, ShapeInfo jarg1_);
    /**
     * Compares two shapes, each given as an address and proxy pair, and returns a boolean.
     */
    public final static native boolean ShapeInfo_compare(long jarg1, ShapeInfo jarg1_, long jarg2, ShapeInfo jarg2_);
    /**
     * The second long has no proxy next to it, so it is a number passed by value, not an object;
     * the result is an address.
     */
    public final static native long ShapeInfo_generatePoints(long jarg1, ShapeInfo jarg1_, long jarg2);
    public final static native boolean ShapeInfo_isValid(long jarg1, ShapeInfo jarg1_);
    /**
     * PathSegment has a default constructor and a copy constructor.
     */
    public final static native long new_PathSegment__SWIG_0();
    public final static native long new_PathSegment__SWIG_1(long jarg1, PathSegment jarg1_);
    public final static native void delete_PathSegment(long jarg1);
    /**
     * PathSegment exposes public fields, so each field gets a _get and _set pair that reads or
     * writes the native struct directly: x and y, x1 and y1, x2 and y2, and the int type.
     */
    public final static native float PathSegment_x_get(long jarg1, PathSegment jarg1_);
    public final static native void PathSegment_x_set(long jarg1, PathSegment jarg1_, float jarg2);
    public final static native float PathSegment_y_get(long jarg1, PathSegment jarg1_);
    public final static native void PathSegment_y_set(long jarg1, PathSegment jarg1_, float jarg2);
    public final static native float PathSegment_x1_get(long jarg1, PathSegment jarg1_);
    public final static native void PathSegment_x1_set(long jarg1, PathSegment jarg1_, float jarg2);
    public final static native float PathSegment_y1_get(long jarg1, PathSegment jarg1_);
    public final static native void PathSegment_y1_set(long jarg1, PathSegment jarg1_, float jarg2);
    public final static native float PathSegment_x2_get(long jarg1, PathSegment jarg1_);
    public final static native void PathSegment_x2_set(long jarg1, PathSegment jarg1_, float jarg2);
    public final static native float PathSegment_y2_get(long jarg1, PathSegment jarg1_);
    public final static native void PathSegment_y2_set(long jarg1, PathSegment jarg1_, float jarg2);
    /**
     * The type field is an int and is matched against the TYPE_ constants read below.
     */
    public final static native int PathSegment_type_get(long jarg1, PathSegment jarg1_);
    public final static native void PathSegment_type_set(long jarg1, PathSegment jarg1_, int jarg2);
    /**
     * Segment type codes are read from native constants on each call. Comparing
     * PathSegment_type_get against these, rather than against Java literals, keeps the codes in
     * step with the loaded library.
     */
    public final static native int PathSegment_TYPE_MOVETO_get();
    public final static native int PathSegment_TYPE_LINETO_get();
    public final static native int PathSegment_TYPE_QUADTO_get();
    public final static native int PathSegment_TYPE_CUBICTO_get();
    public final static native int PathSegment_TYPE_ARCTO_get();
    public final static native int PathSegment_TYPE_CLOSE_get();
    /**
     * Compares two segments given as address and proxy pairs.
     */
    public final static native boolean PathSegment_compare(long jarg1, PathSegment jarg1_, long jarg2, PathSegment jarg2_);
    public final static native long new_ShapePath__SWIG_0();
    /**
     * ShapePath takes an int type and a PathSegmentVector, followed either by a float or by two
     * ints; SWIG_3 copies an existing path.
     */
    public final static native long new_ShapePath__SWIG_1(int jarg1, long jarg2, PathSegmentVector jarg2_, float jarg3);
    public final static native long new_ShapePath__SWIG_2(int jarg1, long jarg2, PathSegmentVector jarg2_, int jarg3, int jarg4);
    public final static native long new_ShapePath__SWIG_3(long jarg1, ShapePath jarg1_);
    public final static native void delete_ShapePath(long jarg1);
    /**
     * Compares two paths, each given as an address and proxy pair.
     */
    public final static native boolean ShapePath_compare(long jarg1, ShapePath jarg1_, long jarg2, ShapePath jarg2_);
    /**
     * Returns the path's segments as an address, to be wrapped as a PathSegmentVector.
     */
    public final static native long ShapePath_getPathSegments(long jarg1, ShapePath jarg1_);
    /**
     * swap exchanges the contents of two native paths in place. Both addresses have to stay valid
     * for the whole call, which the two proxies passed alongside ensure.
     */
    public final static native void ShapePath_swap(long jarg1, ShapePath jarg1_, long jarg2, ShapePath jarg2_);
    public final static native int ShapePath_getType(long jarg1, ShapePath jarg1_);
    public final static native float ShapePath_getAngleOfShape(long jarg1, ShapePath jarg1_);
    /**
     * The begin and end point types come back as ints, as they do for ConnectorInfo.
     */
    public final static native int ShapePath_getBeginPointType(long jarg1, ShapePath jarg1_);
    public final static native int ShapePath_getEndPointType(long jarg1, ShapePath jarg1_);
    /**
     * Returns the type as text, converted by JNI into a new Java String.
     */
    public final static native String ShapePath_getTypeString(long jarg1, ShapePath jarg1_);
    public final static native long ShapePath_getBounds(long jarg1, ShapePath jarg1_);
    /**
     * PointF's delete is declared before its constructors. Declaration order has no effect,
     * because JNI resolves each native method by name and signature.
     */
    public final static native void delete_PointF(long jarg1);
    public final static native long new_PointF__SWIG_0();
    /**
     * Only this overload sets coordinates, taking x then y as floats.
     */
    public final static native long new_PointF__SWIG_1(float jarg1, float jarg2);
    public final static native float PointF_getX(long jarg1, PointF jarg1_);
    public final static native void PointF_setX(long jarg1, PointF jarg1_, float jarg2);
    public final static native float PointF_getY(long jarg1, PointF jarg1_);
    public final static native void PointF_setY(long jarg1, PointF jarg1_, float jarg2);
    /**
     * Static: returns the address of a point without taking any point as input.
     */
    public final static native long PointF_infinitePoint();
    /**
     * compare and isValid read points at the given addresses and return booleans.
     */
    public final static native boolean PointF_compare(long jarg1, PointF jarg1_, long jarg2, PointF jarg2_);
    public final static native boolean PointF_isValid(long jarg1, PointF jarg1_);
    /**
     * Compares two points, given as address and proxy pairs, using a float as third argument.
     */
    public final static native boolean PointF_isPointClose(long jarg1, PointF jarg1_, long jarg2, PointF jarg2_, float jarg3);
    /**
     * Takes a PointFVector and two plain longs, and returns a long. LineF_getFarthestPointIndex
     * below has the same argument shape.
     */
    public final static native long PointF_getFarthestPointIndex(long jarg1, PointF jarg1_, long jarg2, PointFVector jarg2_, long jarg3, long jarg4);
    public final static native void delete_RectF(long jarg1);
    public final static native long new_RectF__SWIG_0();
    /**
     * A RectF is built from two points or from four floats. makeRect offers the same two forms as
     * static calls that take no rectangle address.
     */
    public final static native long new_RectF__SWIG_1(long jarg1, PointF jarg1_, long jarg2, PointF jarg2_);
    public final static native long new_RectF__SWIG_2(float jarg1, float jarg2, float jarg3, float jarg4);
    public final static native long RectF_makeRect__SWIG_0(long jarg1, PointF jarg1_, long jarg2, PointF jarg2_);
    public final static native long RectF_makeRect__SWIG_1(float jarg1, float jarg2, float jarg3, float jarg4);
    /**
     * Width and height come back as plain floats; no address is returned.
     */
    public final static native float RectF_getWidth(long jarg1, RectF jarg1_);
    public final static native float RectF_getHeight(long jarg1, RectF jarg1_);
    /**
     * containsPoint and areOverlap each take a second object as an address and proxy pair and
     * return a boolean.
     */
    public final static native boolean RectF_containsPoint(long jarg1, RectF jarg1_, long jarg2, PointF jarg2_);
    public final static native boolean RectF_areOverlap(long jarg1, RectF jarg1_, long jarg2, RectF jarg2_);
    /**
     * extendBounds takes a float, mergeBounds takes a second rectangle, and both return an
     * address.
     */
    public final static native long RectF_extendBounds(long jarg1, RectF jarg1_, float jarg2);
    public final static native long RectF_mergeBounds(long jarg1, RectF jarg1_, long jarg2, RectF jarg2_);
    /**
     * The corner getters return point addresses, to be wrapped as PointF.
     */
    public final static native long RectF_getLeftTop(long jarg1, RectF jarg1_);
    public final static native long RectF_getRightBottom(long jarg1, RectF jarg1_);
    public final static native boolean RectF_isValid(long jarg1, RectF jarg1_);
    public final static native boolean RectF_compare(long jarg1, RectF jarg1_, long jarg2, RectF jarg2_);
    /**
     * A line is built from a start point and an end point. Most queries below take a point or a
     * second line as an address and proxy pair and return a new address, a float or a boolean.
     */
    public final static native void delete_LineF(long jarg1);
    public final static native long new_LineF__SWIG_0();
    public final static native long new_LineF__SWIG_1(long jarg1, PointF jarg1_, long jarg2, PointF jarg2_);
    public final static native long LineF_getStartPoint(long jarg1, LineF jarg1_);
    public final static native long LineF_getEndPoint(long jarg1, LineF jarg1_);
    /**
     * Reflection is offered for one point and for a whole PointFVector; both return an address.
     */
    public final static native long LineF_getPointRelfection(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);
    public final static native long LineF_getPointsRelfection(long jarg1, LineF jarg1_, long jarg2, PointFVector jarg2_);
    public final static native long LineF_getPointProjection(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);
    /**
     * revert returns nothing, while getRevertLine hands back a line address; the two are separate
     * entry points.
     */
    public final static native void LineF_revert(long jarg1, LineF jarg1_);
    public final static native long LineF_getRevertLine(long jarg1, LineF jarg1_);
    /**
     * Parallel and perpendicular lines are each built from the receiver and one point, and
     * returned as addresses.
     */
    public final static native long LineF_getParallelLine(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);
    public final static native long LineF_getPerpendicularLine(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);
    /**
     * Each of these three queries takes a second line and returns an address, not a plain value.
     */
    public final static native long LineF_getOverlappedLineSegment(long jarg1, LineF jarg1_, long jarg2, LineF jarg2_);
    public final static native long LineF_getDistanceFromSegment(long jarg1, LineF jarg1_, long jarg2, LineF jarg2_);
    public final static native long LineF_getCrossPoint(long jarg1, LineF jarg1_, long jarg2, LineF jarg2_);
    public final static native long LineF_getMiddlePoint(long jarg1, LineF jarg1_);
    /**
     * These four boolean queries each take a float as the last argument, after the line and the
     * point or second line.
     */
    public final static native boolean LineF_isLineContinueLine(long jarg1, LineF jarg1_, long jarg2, LineF jarg2_, float jarg3);
    public final static native boolean LineF_isPointLocalToLine(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_, float jarg3);
    public final static native boolean LineF_isPointLocalToSegment(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_, float jarg3);
    public final static native boolean LineF_isPointOnEnd(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_, float jarg3);
    /**
     * Three plain float accessors; the line is only read.
     */
    public final static native float LineF_getA(long jarg1, LineF jarg1_);
    public final static native float LineF_getB(long jarg1, LineF jarg1_);
    public final static native float LineF_getC(long jarg1, LineF jarg1_);
    /**
     * extendLine comes with a float and an int, or with the float alone; both forms return an
     * address.
     */
    public final static native long LineF_extendLine__SWIG_0(long jarg1, LineF jarg1_, float jarg2, int jarg3);
    public final static native long LineF_extendLine__SWIG_1(long jarg1, LineF jarg1_, float jarg2);
    public final static native boolean LineF_compare(long jarg1, LineF jarg1_, long jarg2, LineF jarg2_);
    /**
     * Returns an int for a point against the line.
     */
    public final static native int LineF_getHalfPlaneIndex(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);
    public final static native long LineF_getBoundingBox(long jarg1, LineF jarg1_);
    public final static native long LineF_directLineFromPoint(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);
    /**
     * getModuleAB and cos return plain floats; cos takes a second line.
     */
    public final static native float LineF_getModuleAB(long jarg1, LineF jarg1_);
    public final static native float LineF_cos(long jarg1, LineF jarg1_, long jarg2, LineF jarg2_);
    public final static native boolean LineF_containsPoint(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);
    /**
     * getLength and getSquareLength are separate native calls; both return floats.
     */
    public final static native float LineF_getLength(long jarg1, LineF jarg1_);
    /**
     * Same argument shape as PointF_getFarthestPointIndex: a vector plus two plain longs, with a
     * long result.
     */
    public final static native long LineF_getFarthestPointIndex(long jarg1, LineF jarg1_, long jarg2, PointFVector jarg2_, long jarg3, long jarg4);
    /**
     * The distance queries take a point and return floats. The Square variants and
     * squareDistanceToLine are separate native entries, not derived from the others in Java.
     */
    public final static native float LineF_getDistanceToSegment(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);
    public final static native float LineF_getSquareLength(long jarg1, LineF jarg1_);
    public final static native float LineF_getSquareDistanceToSegment(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);
    public final static native float LineF_getSignedDistanceToPoint(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);
    public final static native float LineF_squareDistanceToLine(long jarg1, LineF jarg1_, long jarg2, PointF jarg2_);
    public final static native boolean LineF_isValid(long jarg1, LineF jarg1_);
    /**
     * Takes a second line and returns a boolean.
     */
    public final static native boolean LineF_hasIntersection(long jarg1, LineF jarg1_, long jarg2, LineF jarg2_);
    /**
     * FloatPair is a two-float struct with a default constructor, a value constructor and a copy
     * constructor.
     */
    public final static native long new_FloatPair__SWIG_0();
    public final static native long new_FloatPair__SWIG_1(float jarg1, float jarg2);
    public final static native long new_FloatPair__SWIG_2(long jarg1, FloatPair jarg1_);
    public final static native void delete_FloatPair(long jarg1);
    /**
     * first and second are public fields, each read and written through its own _get and _set
     * pair.
     */
    public final static native float FloatPair_first_get(long jarg1, FloatPair jarg1_);
    public final static native void FloatPair_first_set(long jarg1, FloatPair jarg1_, float jarg2);
    public final static native float FloatPair_second_get(long jarg1, FloatPair jarg1_);
    public final static native void FloatPair_second_set(long jarg1, FloatPair jarg1_, float jarg2);
    /**
     * A connector recognizer is created with no arguments and freed with its delete call.
     */
    public final static native long new_ConnectorRecognizer();
    public final static native void delete_ConnectorRecognizer(long jarg1);
    /**
     * Takes the input as a VectorPointFVectors address pair and a float, and returns the address
     * of the result.
     */
    public final static native long ConnectorRecognizer_recognize(long jarg1, ConnectorRecognizer jarg1_, long jarg2, VectorPointFVectors jarg2_, float jarg3);
    /**
     * The two PolylineSmoother functions take no smoother address, so they are callable without
     * new_PolylineSmoother. Each takes a PointFVector and returns an address; linearize adds three
     * floats.
     */
    public final static native long PolylineSmoother_smoothPolyline(long jarg1, PointFVector jarg1_);
    public final static native long PolylineSmoother_linearize(long jarg1, PointFVector jarg1_, float jarg2, float jarg3, float jarg4);
    public final static native long new_PolylineSmoother();
    public final static native void delete_PolylineSmoother(long jarg1);
    /**
     * PointFVector wraps a native vector: delete, two constructors, size, capacity, reserve,
     * isEmpty, clear, add, get and set. The same set repeats below for every vector type.
     */
    public final static native void delete_PointFVector(long jarg1);
    public final static native long new_PointFVector__SWIG_0();
    /**
     * The second constructor takes one plain long, with no proxy.
     */
    public final static native long new_PointFVector__SWIG_1(long jarg1);
    /**
     * size and capacity come back as long, while get and set index with int. For a vector of size
     * 3, the valid indexes are 0, 1 and 2.
     */
    public final static native long PointFVector_size(long jarg1, PointFVector jarg1_);
    public final static native long PointFVector_capacity(long jarg1, PointFVector jarg1_);
    /**
     * reserve takes a plain long.
     */
    public final static native void PointFVector_reserve(long jarg1, PointFVector jarg1_, long jarg2);
    public final static native boolean PointFVector_isEmpty(long jarg1, PointFVector jarg1_);
    public final static native void PointFVector_clear(long jarg1, PointFVector jarg1_);
    /**
     * add appends a point given by address and proxy. Whether the point is copied in depends on
     * the native element type.
     */
    public final static native void PointFVector_add(long jarg1, PointFVector jarg1_, long jarg2, PointF jarg2_);
    /**
     * get returns an element address; set takes an int index and a point as an address pair.
     */
    public final static native long PointFVector_get(long jarg1, PointFVector jarg1_, int jarg2);
    public final static native void PointFVector_set(long jarg1, PointFVector jarg1_, int jarg2, long jarg3, PointF jarg3_);
    /**
     * The same vector member set as PointFVector, holding ConnectorInfo elements.
     */
    public final static native void delete_ConnectorInfoVector(long jarg1);
    public final static native long new_ConnectorInfoVector__SWIG_0();
    public final static native long new_ConnectorInfoVector__SWIG_1(long jarg1);
    public final static native long ConnectorInfoVector_size(long jarg1, ConnectorInfoVector jarg1_);
    public final static native long ConnectorInfoVector_capacity(long jarg1, ConnectorInfoVector jarg1_);
    public final static native void ConnectorInfoVector_reserve(long jarg1, ConnectorInfoVector jarg1_, long jarg2);
    public final static native boolean ConnectorInfoVector_isEmpty(long jarg1, ConnectorInfoVector jarg1_);
    public final static native void ConnectorInfoVector_clear(long jarg1, ConnectorInfoVector jarg1_);
    public final static native void ConnectorInfoVector_add(long jarg1, ConnectorInfoVector jarg1_, long jarg2, ConnectorInfo jarg2_);
    public final static native long ConnectorInfoVector_get(long jarg1, ConnectorInfoVector jarg1_, int jarg2);
    public final static native void ConnectorInfoVector_set(long jarg1, ConnectorInfoVector jarg1_, int jarg2, long jarg3, ConnectorInfo jarg3_);
    /**
     * The same vector member set, but elements are plain long values. add, get and set pass
     * numbers with no proxy beside them.
     */
    public final static native void delete_SizeTVector(long jarg1);
    public final static native long new_SizeTVector__SWIG_0();
    public final static native long new_SizeTVector__SWIG_1(long jarg1);
    public final static native long SizeTVector_size(long jarg1, SizeTVector jarg1_);
    public final static native long SizeTVector_capacity(long jarg1, SizeTVector jarg1_);
    public final static native void SizeTVector_reserve(long jarg1, SizeTVector jarg1_, long jarg2);
    public final static native boolean SizeTVector_isEmpty(long jarg1, SizeTVector jarg1_);
    public final static native void SizeTVector_clear(long jarg1, SizeTVector jarg1_);
    public final static native void SizeTVector_add(long jarg1, SizeTVector jarg1_, long jarg2);
    public final static native long SizeTVector_get(long jarg1, SizeTVector jarg1_, int jarg2);
    public final static native void SizeTVector_set(long jarg1, SizeTVector jarg1_, int jarg2, long jarg3);
    /**
     * The same vector member set, but elements are Java Strings, converted by JNI on every add,
     * get and set.
     */
    public final static native void delete_StringVector(long jarg1);
    public final static native long new_StringVector__SWIG_0();
    public final static native long new_StringVector__SWIG_1(long jarg1);
    public final static native long StringVector_size(long jarg1, StringVector jarg1_);
    public final static native long StringVector_capacity(long jarg1, StringVector jarg1_);
    public final static native void StringVector_reserve(long jarg1, StringVector jarg1_, long jarg2);
    public final static native boolean StringVector_isEmpty(long jarg1, StringVector jarg1_);
    public final static native void StringVector_clear(long jarg1, StringVector jarg1_);
    public final static native void StringVector_add(long jarg1, StringVector jarg1_, String jarg2);
    public final static native String StringVector_get(long jarg1, StringVector jarg1_, int jarg2);
    public final static native void StringVector_set(long jarg1, StringVector jarg1_, int jarg2, String jarg3);
    /**
     * The same vector member set, with int elements passed by value.
     */
    public final static native void delete_TypeVector(long jarg1);
    public final static native long new_TypeVector__SWIG_0();
    public final static native long new_TypeVector__SWIG_1(long jarg1);
    public final static native long TypeVector_size(long jarg1, TypeVector jarg1_);
    public final static native long TypeVector_capacity(long jarg1, TypeVector jarg1_);
    public final static native void TypeVector_reserve(long jarg1, TypeVector jarg1_, long jarg2);
    public final static native boolean TypeVector_isEmpty(long jarg1, TypeVector jarg1_);
    public final static native void TypeVector_clear(long jarg1, TypeVector jarg1_);
    public final static native void TypeVector_add(long jarg1, TypeVector jarg1_, int jarg2);
    public final static native int TypeVector_get(long jarg1, TypeVector jarg1_, int jarg2);
    public final static native void TypeVector_set(long jarg1, TypeVector jarg1_, int jarg2, int jarg3);
    /**
     * The same vector member set, holding ConnectorRecognitionResult elements as address and proxy
     * pairs.
     */
    public final static native void delete_ConnectorRecognitionResultVector(long jarg1);
    public final static native long new_ConnectorRecognitionResultVector__SWIG_0();
    public final static native long new_ConnectorRecognitionResultVector__SWIG_1(long jarg1);
    public final static native long ConnectorRecognitionResultVector_size(long jarg1, ConnectorRecognitionResultVector jarg1_);
    public final static native long ConnectorRecognitionResultVector_capacity(long jarg1, ConnectorRecognitionResultVector jarg1_);
    public final static native void ConnectorRecognitionResultVector_reserve(long jarg1, ConnectorRecognitionResultVector jarg1_, long jarg2);
    public final static native boolean ConnectorRecognitionResultVector_isEmpty(long jarg1, ConnectorRecognitionResultVector jarg1_);
    public final static native void ConnectorRecognitionResultVector_clear(long jarg1, ConnectorRecognitionResultVector jarg1_);
    public final static native void ConnectorRecognitionResultVector_add(long jarg1, ConnectorRecognitionResultVector jarg1_, long jarg2, ConnectorRecognitionResult jarg2_);
    public final static native long ConnectorRecognitionResultVector_get(long jarg1, ConnectorRecognitionResultVector jarg1_, int jarg2);
    public final static native void ConnectorRecognitionResultVector_set(long jarg1, ConnectorRecognitionResultVector jarg1_, int jarg2, long jarg3, ConnectorRecognitionResult jarg3_);
    /**
     * The same vector member set, holding LineF elements.
     */
    public final static native void delete_LinesFVector(long jarg1);
    public final static native long new_LinesFVector__SWIG_0();
    public final static native long new_LinesFVector__SWIG_1(long jarg1);
    public final static native long LinesFVector_size(long jarg1, LinesFVector jarg1_);
    public final static native long LinesFVector_capacity(long jarg1, LinesFVector jarg1_);
    public final static native void LinesFVector_reserve(long jarg1, LinesFVector jarg1_, long jarg2);
    public final static native boolean LinesFVector_isEmpty(long jarg1, LinesFVector jarg1_);
    public final static native void LinesFVector_clear(long jarg1, LinesFVector jarg1_);
    public final static native void LinesFVector_add(long jarg1, LinesFVector jarg1_, long jarg2, LineF jarg2_);
    public final static native long LinesFVector_get(long jarg1, LinesFVector jarg1_, int jarg2);
    public final static native void LinesFVector_set(long jarg1, LinesFVector jarg1_, int jarg2, long jarg3, LineF jarg3_);
    /**
     * The same vector member set, with int elements; this vector is passed to the
     * RecognitionContext constructors below.
     */
    public final static native void delete_ShapeTypeVector(long jarg1);
    public final static native long new_ShapeTypeVector__SWIG_0();
    public final static native long new_ShapeTypeVector__SWIG_1(long jarg1);
    public final static native long ShapeTypeVector_size(long jarg1, ShapeTypeVector jarg1_);
    public final static native long ShapeTypeVector_capacity(long jarg1, ShapeTypeVector jarg1_);
    public final static native void ShapeTypeVector_reserve(long jarg1, ShapeTypeVector jarg1_, long jarg2);
    public final static native boolean ShapeTypeVector_isEmpty(long jarg1, ShapeTypeVector jarg1_);
    public final static native void ShapeTypeVector_clear(long jarg1, ShapeTypeVector jarg1_);
    public final static native void ShapeTypeVector_add(long jarg1, ShapeTypeVector jarg1_, int jarg2);
    public final static native int ShapeTypeVector_get(long jarg1, ShapeTypeVector jarg1_, int jarg2);
    public final static native void ShapeTypeVector_set(long jarg1, ShapeTypeVector jarg1_, int jarg2, int jarg3);
    /**
     * The same vector member set, holding PathSegment elements; a ShapePath is built from one of
     * these.
     */
    public final static native void delete_PathSegmentVector(long jarg1);
    public final static native long new_PathSegmentVector__SWIG_0();
    public final static native long new_PathSegmentVector__SWIG_1(long jarg1);
    public final static native long PathSegmentVector_size(long jarg1, PathSegmentVector jarg1_);
    public final static native long PathSegmentVector_capacity(long jarg1, PathSegmentVector jarg1_);
    public final static native void PathSegmentVector_reserve(long jarg1, PathSegmentVector jarg1_, long jarg2);
    public final static native boolean PathSegmentVector_isEmpty(long jarg1, PathSegmentVector jarg1_);
    public final static native void PathSegmentVector_clear(long jarg1, PathSegmentVector jarg1_);
    public final static native void PathSegmentVector_add(long jarg1, PathSegmentVector jarg1_, long jarg2, PathSegment jarg2_);
    public final static native long PathSegmentVector_get(long jarg1, PathSegmentVector jarg1_, int jarg2);
    public final static native void PathSegmentVector_set(long jarg1, PathSegmentVector jarg1_, int jarg2, long jarg3, PathSegment jarg3_);
    /**
     * The same vector member set, holding ShapePath elements.
     */
    public final static native void delete_ShapePathVector(long jarg1);
    public final static native long new_ShapePathVector__SWIG_0();
    public final static native long new_ShapePathVector__SWIG_1(long jarg1);
    public final static native long ShapePathVector_size(long jarg1, ShapePathVector jarg1_);
    public final static native long ShapePathVector_capacity(long jarg1, ShapePathVector jarg1_);
    public final static native void ShapePathVector_reserve(long jarg1, ShapePathVector jarg1_, long jarg2);
    public final static native boolean ShapePathVector_isEmpty(long jarg1, ShapePathVector jarg1_);
    public final static native void ShapePathVector_clear(long jarg1, ShapePathVector jarg1_);
    public final static native void ShapePathVector_add(long jarg1, ShapePathVector jarg1_, long jarg2, ShapePath jarg2_);
    public final static native long ShapePathVector_get(long jarg1, ShapePathVector jarg1_, int jarg2);
    public final static native void ShapePathVector_set(long jarg1, ShapePathVector jarg1_, int jarg2, long jarg3, ShapePath jarg3_);
    /**
     * The same vector member set, holding ShapeInfo elements; RecognitionResult is built from one
     * of these.
     */
    public final static native void delete_ShapeInfoVector(long jarg1);
    public final static native long new_ShapeInfoVector__SWIG_0();
    public final static native long new_ShapeInfoVector__SWIG_1(long jarg1);
    public final static native long ShapeInfoVector_size(long jarg1, ShapeInfoVector jarg1_);
    public final static native long ShapeInfoVector_capacity(long jarg1, ShapeInfoVector jarg1_);
    public final static native void ShapeInfoVector_reserve(long jarg1, ShapeInfoVector jarg1_, long jarg2);
    public final static native boolean ShapeInfoVector_isEmpty(long jarg1, ShapeInfoVector jarg1_);
    public final static native void ShapeInfoVector_clear(long jarg1, ShapeInfoVector jarg1_);
    public final static native void ShapeInfoVector_add(long jarg1, ShapeInfoVector jarg1_, long jarg2, ShapeInfo jarg2_);
    public final static native long ShapeInfoVector_get(long jarg1, ShapeInfoVector jarg1_, int jarg2);
    public final static native void ShapeInfoVector_set(long jarg1, ShapeInfoVector jarg1_, int jarg2, long jarg3, ShapeInfo jarg3_);
    /**
     * A vector of vectors. Each element is a whole ShapeInfoVector, so get returns the address of
     * an inner vector, and add takes one as an address pair.
     */
    public final static native void delete_VectorShapeInfoVectors(long jarg1);
    public final static native long new_VectorShapeInfoVectors__SWIG_0();
    public final static native long new_VectorShapeInfoVectors__SWIG_1(long jarg1);
    public final static native long VectorShapeInfoVectors_size(long jarg1, VectorShapeInfoVectors jarg1_);
    public final static native long VectorShapeInfoVectors_capacity(long jarg1, VectorShapeInfoVectors jarg1_);
    public final static native void VectorShapeInfoVectors_reserve(long jarg1, VectorShapeInfoVectors jarg1_, long jarg2);
    public final static native boolean VectorShapeInfoVectors_isEmpty(long jarg1, VectorShapeInfoVectors jarg1_);
    public final static native void VectorShapeInfoVectors_clear(long jarg1, VectorShapeInfoVectors jarg1_);
    public final static native void VectorShapeInfoVectors_add(long jarg1, VectorShapeInfoVectors jarg1_, long jarg2, ShapeInfoVector jarg2_);
    public final static native long VectorShapeInfoVectors_get(long jarg1, VectorShapeInfoVectors jarg1_, int jarg2);
    public final static native void VectorShapeInfoVectors_set(long jarg1, VectorShapeInfoVectors jarg1_, int jarg2, long jarg3, ShapeInfoVector jarg3_);
    /**
     * A vector of PointFVector. It is the input type of all three point-based recognize calls in
     * this class: ConnectorRecognizer, ShapeRecognizerExternal and ShapeRecognizerV2.
     */
    public final static native void delete_VectorPointFVectors(long jarg1);
    public final static native long new_VectorPointFVectors__SWIG_0();
    public final static native long new_VectorPointFVectors__SWIG_1(long jarg1);
    public final static native long VectorPointFVectors_size(long jarg1, VectorPointFVectors jarg1_);
    public final static native long VectorPointFVectors_capacity(long jarg1, VectorPointFVectors jarg1_);
    public final static native void VectorPointFVectors_reserve(long jarg1, VectorPointFVectors jarg1_, long jarg2);
    public final static native boolean VectorPointFVectors_isEmpty(long jarg1, VectorPointFVectors jarg1_);
    public final static native void VectorPointFVectors_clear(long jarg1, VectorPointFVectors jarg1_);
    public final static native void VectorPointFVectors_add(long jarg1, VectorPointFVectors jarg1_, long jarg2, PointFVector jarg2_);
    public final static native long VectorPointFVectors_get(long jarg1, VectorPointFVectors jarg1_, int jarg2);
    public final static native void VectorPointFVectors_set(long jarg1, VectorPointFVectors jarg1_, int jarg2, long jarg3, PointFVector jarg3_);
    /**
     * A recognizer that holds its own PPI value, set by setPPI and read by getPPI. Its recognize
     * takes only the point vectors, unlike ShapeRecognizerV2, whose RecognitionContext carries a
     * PPI.
     */
    public final static native long new_ShapeRecognizerExternal();
    public final static native void delete_ShapeRecognizerExternal(long jarg1);
    /**
     * Returns the address of the recognition output.
     */
    public final static native long ShapeRecognizerExternal_recognize(long jarg1, ShapeRecognizerExternal jarg1_, long jarg2, VectorPointFVectors jarg2_);
    public final static native void ShapeRecognizerExternal_setPPI(long jarg1, ShapeRecognizerExternal jarg1_, float jarg2);
    public final static native float ShapeRecognizerExternal_getPPI(long jarg1, ShapeRecognizerExternal jarg1_);
    /**
     * Takes a ShapePath as an address pair and returns an address.
     */
    public final static native long ShapeRecognizerExternal_getIndexesOfStrokesForShapePath(long jarg1, ShapeRecognizerExternal jarg1_, long jarg2, ShapePath jarg2_);
    /**
     * Private native setup, run once from the static block. It registers the SwigDirector
     * callbacks below so that native code can find them.
     */
    private final static native void swig_module_init();
    static {
        swig_module_init();
    }
    /**
     * Called from native code when a native visit reaches a Java visitor subclass. It wraps the
     * raw address in a SceneObjectShape proxy with the ownership flag false, so the proxy will not
     * free the object, whose lifetime stays with the native side.
     */
    public static void SwigDirector_SceneObjectVisitor_visit__SWIG_0(SceneObjectVisitor self, long jarg2) {
        self.visit(new SceneObjectShape(jarg2, false));
    }
    /**
     * The same callback path as the shape case, for polyline objects; the proxy again does not own
     * the native object.
     */
    public static void SwigDirector_SceneObjectVisitor_visit__SWIG_1(SceneObjectVisitor self, long jarg2) {
        self.visit(new SceneObjectPolyline(jarg2, false));
    }
    /**
     * The same callback path, for polygon objects.
     */
    public static void SwigDirector_SceneObjectVisitor_visit__SWIG_2(SceneObjectVisitor self, long jarg2) {
        self.visit(new SceneObjectPolygon(jarg2, false));
    }
    /**
     * The same callback path, for connector objects.
     */
    public static void SwigDirector_SceneObjectVisitor_visit__SWIG_3(SceneObjectVisitor self, long jarg2) {
        self.visit(new SceneObjectConnector(jarg2, false));
    }
    /**
     * This recognizer takes the point vectors together with a RecognitionContext, and returns the
     * address of the result.
     */
    public final static native long new_ShapeRecognizerV2();
    public final static native void delete_ShapeRecognizerV2(long jarg1);
    public final static native long ShapeRecognizerV2_recognize(long jarg1, ShapeRecognizerV2 jarg1_, long jarg2, VectorPointFVectors jarg2_, long jarg3, RecognitionContext jarg3_);
    public final static native void delete_RecognitionContext(long jarg1);
    /**
     * A context always starts from a float PPI. It can add a ShapeTypeVector and an int mode, or
     * be copied from another context.
     */
    public final static native long new_RecognitionContext__SWIG_0(float jarg1);
    public final static native long new_RecognitionContext__SWIG_1(float jarg1, long jarg2, ShapeTypeVector jarg2_, int jarg3);
    public final static native long new_RecognitionContext__SWIG_2(float jarg1, long jarg2, ShapeTypeVector jarg2_);
    public final static native long new_RecognitionContext__SWIG_3(long jarg1, RecognitionContext jarg1_);
    public final static native float RecognitionContext_getPPI(long jarg1, RecognitionContext jarg1_);
    /**
     * isShapeAvailable and shouldRecognize each take an int and answer from the context's own
     * settings.
     */
    public final static native boolean RecognitionContext_isShapeAvailable(long jarg1, RecognitionContext jarg1_, int jarg2);
    /**
     * The recognition mode comes back as an int.
     */
    public final static native int RecognitionContext_getRecognitionMode(long jarg1, RecognitionContext jarg1_);
    public final static native boolean RecognitionContext_shouldRecognize(long jarg1, RecognitionContext jarg1_, int jarg2);
    /**
     * A recognition result pairs a ShapeInfoVector with a SizeTVector; it also has a default
     * constructor and a copy constructor.
     */
    public final static native long new_RecognitionResult__SWIG_0();
    public final static native long new_RecognitionResult__SWIG_1(long jarg1, ShapeInfoVector jarg1_, long jarg2, SizeTVector jarg2_);
    public final static native long new_RecognitionResult__SWIG_2(long jarg1, RecognitionResult jarg1_);
    public final static native void delete_RecognitionResult(long jarg1);
    /**
     * Both getters return addresses, to be wrapped as a ShapeInfoVector and a SizeTVector.
     */
    public final static native long RecognitionResult_getShapeInfos__SWIG_0(long jarg1, RecognitionResult jarg1_);
    public final static native long RecognitionResult_getIndexesOfGestures(long jarg1, RecognitionResult jarg1_);
    /**
     * The same vector member set, holding RecognitionResult elements.
     */
    public final static native void delete_RecognitionResultVector(long jarg1);
    public final static native long new_RecognitionResultVector__SWIG_0();
    public final static native long new_RecognitionResultVector__SWIG_1(long jarg1);
    public final static native long RecognitionResultVector_size(long jarg1, RecognitionResultVector jarg1_);
    public final static native long RecognitionResultVector_capacity(long jarg1, RecognitionResultVector jarg1_);
    public final static native void RecognitionResultVector_reserve(long jarg1, RecognitionResultVector jarg1_, long jarg2);
    public final static native boolean RecognitionResultVector_isEmpty(long jarg1, RecognitionResultVector jarg1_);
    public final static native void RecognitionResultVector_clear(long jarg1, RecognitionResultVector jarg1_);
    public final static native void RecognitionResultVector_add(long jarg1, RecognitionResultVector jarg1_, long jarg2, RecognitionResult jarg2_);
    public final static native long RecognitionResultVector_get(long jarg1, RecognitionResultVector jarg1_, int jarg2);
    public final static native void RecognitionResultVector_set(long jarg1, RecognitionResultVector jarg1_, int jarg2, long jarg3, RecognitionResult jarg3_);
    /**
     * A scene recognizer is created with no arguments and freed with its delete call.
     */
    public final static native void delete_SceneRecognizer(long jarg1);
    public final static native long new_SceneRecognizer();
    /**
     * Works on a Scene using a SceneStrokeVector and a RecognitionContext, and returns a boolean.
     * The first overload adds one plain long; the second leaves it out.
     */
    public final static native boolean SceneRecognizer_recognize__SWIG_0(long jarg1, SceneRecognizer jarg1_, long jarg2, Scene jarg2_, long jarg3, SceneStrokeVector jarg3_, long jarg4, RecognitionContext jarg4_, long jarg5);
    public final static native boolean SceneRecognizer_recognize__SWIG_1(long jarg1, SceneRecognizer jarg1_, long jarg2, Scene jarg2_, long jarg3, SceneStrokeVector jarg3_, long jarg4, RecognitionContext jarg4_);
    /**
     * The four scene recognition modes are native int constants, read at call time.
     */
    public final static native int SceneRecognizer_SceneRecognitionMode_None_get();
    public final static native int SceneRecognizer_SceneRecognitionMode_Shapes_get();
    public final static native int SceneRecognizer_SceneRecognitionMode_Connectors_get();
    public final static native int SceneRecognizer_SceneRecognitionMode_ShapesAndConnectors_get();
    /**
     * accept hands the visitor to the native object. When the visitor is a connected Java
     * subclass, native dispatch comes back through the SwigDirector methods above.
     */
    public final static native void delete_SceneObject(long jarg1);
    public final static native void SceneObject_accept(long jarg1, SceneObject jarg1_, long jarg2, SceneObjectVisitor jarg2_);
    /**
     * Returns the address of the object's stroke style.
     */
    public final static native long SceneObject_getStrokeStyle(long jarg1, SceneObject jarg1_);
    public final static native void delete_SceneObjectShape(long jarg1);
    /**
     * The upcast converts a derived object's address into its SceneObject base address on the
     * native side. In C++ the two addresses can differ, so reusing the raw derived address as a
     * base address is not reliable.
     */
    public final static native long SceneObjectShape_SWIGUpcast(long jarg1);
    /**
     * Returns the address of the shape held by this scene object.
     */
    public final static native long SceneObjectShape_getShapeInfo(long jarg1, SceneObjectShape jarg1_);
    public final static native void delete_SceneObjectPolyline(long jarg1);
    public final static native long SceneObjectPolyline_SWIGUpcast(long jarg1);
    /**
     * Returns the point vector address of the polyline.
     */
    public final static native long SceneObjectPolyline_getPoints(long jarg1, SceneObjectPolyline jarg1_);
    public final static native void delete_SceneObjectPolygon(long jarg1);
    public final static native long SceneObjectPolygon_SWIGUpcast(long jarg1);
    /**
     * Returns the point vector address of the polygon.
     */
    public final static native long SceneObjectPolygon_getPoints(long jarg1, SceneObjectPolygon jarg1_);
    public final static native void delete_SceneObjectConnector(long jarg1);
    public final static native long SceneObjectConnector_SWIGUpcast(long jarg1);
    /**
     * Returns the address of the connector description.
     */
    public final static native long SceneObjectConnector_getConnectorInfo(long jarg1, SceneObjectConnector jarg1_);
    /**
     * The converter turns a Scene into strokes. The second overload adds a plain long, and both
     * return an address.
     */
    public final static native void delete_SceneConverter(long jarg1);
    public final static native long new_SceneConverter();
    public final static native long SceneConverter_convert2Strokes__SWIG_0(long jarg1, Scene jarg1_);
    public final static native long SceneConverter_convert2Strokes__SWIG_1(long jarg1, Scene jarg1_, long jarg2);
    /**
     * A stroke style has a float width and int color and pen, each with a setter and a getter.
     */
    public final static native void delete_SceneStrokeStyle(long jarg1);
    public final static native long new_SceneStrokeStyle__SWIG_0();
    public final static native long new_SceneStrokeStyle__SWIG_1(long jarg1, SceneStrokeStyle jarg1_);
    public final static native void SceneStrokeStyle_setWidth(long jarg1, SceneStrokeStyle jarg1_, float jarg2);
    public final static native void SceneStrokeStyle_setColor(long jarg1, SceneStrokeStyle jarg1_, int jarg2);
    public final static native void SceneStrokeStyle_setPen(long jarg1, SceneStrokeStyle jarg1_, int jarg2);
    public final static native float SceneStrokeStyle_getWidth(long jarg1, SceneStrokeStyle jarg1_);
    public final static native int SceneStrokeStyle_getColor(long jarg1, SceneStrokeStyle jarg1_);
    public final static native int SceneStrokeStyle_getPen(long jarg1, SceneStrokeStyle jarg1_);
    /**
     * A stroke can be built empty, from points, or from points and a style. points and style are
     * public fields, each reached through its own _set and _get pair.
     */
    public final static native void delete_SceneStroke(long jarg1);
    public final static native long new_SceneStroke__SWIG_0();
    public final static native long new_SceneStroke__SWIG_1(long jarg1, PointFVector jarg1_);
    public final static native long new_SceneStroke__SWIG_2(long jarg1, PointFVector jarg1_, long jarg2, SceneStrokeStyle jarg2_);
    public final static native void SceneStroke_points_set(long jarg1, SceneStroke jarg1_, long jarg2, PointFVector jarg2_);
    public final static native long SceneStroke_points_get(long jarg1, SceneStroke jarg1_);
    public final static native void SceneStroke_style_set(long jarg1, SceneStroke jarg1_, long jarg2, SceneStrokeStyle jarg2_);
    public final static native long SceneStroke_style_get(long jarg1, SceneStroke jarg1_);
    /**
     * The same vector member set, holding SceneStroke elements; SceneRecognizer takes one of
     * these.
     */
    public final static native void delete_SceneStrokeVector(long jarg1);
    public final static native long new_SceneStrokeVector__SWIG_0();
    public final static native long new_SceneStrokeVector__SWIG_1(long jarg1);
    public final static native long SceneStrokeVector_size(long jarg1, SceneStrokeVector jarg1_);
    public final static native long SceneStrokeVector_capacity(long jarg1, SceneStrokeVector jarg1_);
    public final static native void SceneStrokeVector_reserve(long jarg1, SceneStrokeVector jarg1_, long jarg2);
    public final static native boolean SceneStrokeVector_isEmpty(long jarg1, SceneStrokeVector jarg1_);
    public final static native void SceneStrokeVector_clear(long jarg1, SceneStrokeVector jarg1_);
    public final static native void SceneStrokeVector_add(long jarg1, SceneStrokeVector jarg1_, long jarg2, SceneStroke jarg2_);
    public final static native long SceneStrokeVector_get(long jarg1, SceneStrokeVector jarg1_, int jarg2);
    public final static native void SceneStrokeVector_set(long jarg1, SceneStrokeVector jarg1_, int jarg2, long jarg3, SceneStroke jarg3_);
    /**
     * A vector of SceneStrokeVector, with the same member set.
     */
    public final static native void delete_VectorSceneStrokeVector(long jarg1);
    public final static native long new_VectorSceneStrokeVector__SWIG_0();
    public final static native long new_VectorSceneStrokeVector__SWIG_1(long jarg1);
    public final static native long VectorSceneStrokeVector_size(long jarg1, VectorSceneStrokeVector jarg1_);
    public final static native long VectorSceneStrokeVector_capacity(long jarg1, VectorSceneStrokeVector jarg1_);
    public final static native void VectorSceneStrokeVector_reserve(long jarg1, VectorSceneStrokeVector jarg1_, long jarg2);
    public final static native boolean VectorSceneStrokeVector_isEmpty(long jarg1, VectorSceneStrokeVector jarg1_);
    public final static native void VectorSceneStrokeVector_clear(long jarg1, VectorSceneStrokeVector jarg1_);
    public final static native void VectorSceneStrokeVector_add(long jarg1, VectorSceneStrokeVector jarg1_, long jarg2, SceneStrokeVector jarg2_);
    public final static native long VectorSceneStrokeVector_get(long jarg1, VectorSceneStrokeVector jarg1_, int jarg2);
    public final static native void VectorSceneStrokeVector_set(long jarg1, VectorSceneStrokeVector jarg1_, int jarg2, long jarg3, SceneStrokeVector jarg3_);
    /**
     * A native visitor that Java can subclass; delete and new manage the native side of the pair.
     */
    public final static native void delete_SceneObjectVisitor(long jarg1);
    public final static native long new_SceneObjectVisitor();
    /**
     * These visit calls run the native visitor's own implementation for each object kind. Java
     * uses them to reach the native code, while the SwigDirector methods above carry calls the
     * other way.
     */
    public final static native void SceneObjectVisitor_visit__SWIG_0(long jarg1, SceneObjectVisitor jarg1_, long jarg2, SceneObjectShape jarg2_);
    public final static native void SceneObjectVisitor_visit__SWIG_1(long jarg1, SceneObjectVisitor jarg1_, long jarg2, SceneObjectPolyline jarg2_);
    public final static native void SceneObjectVisitor_visit__SWIG_2(long jarg1, SceneObjectVisitor jarg1_, long jarg2, SceneObjectPolygon jarg2_);
    public final static native void SceneObjectVisitor_visit__SWIG_3(long jarg1, SceneObjectVisitor jarg1_, long jarg2, SceneObjectConnector jarg2_);
    /**
     * Tells native code to take or release the visitor, according to the boolean. The cptr must be
     * the same address that was connected by director_connect.
     */
    public final static native void SceneObjectVisitor_change_ownership(SceneObjectVisitor obj, long cptr, boolean take_or_release);
    /**
     * Links the native director at cptr to the Java visitor obj so that native visit calls reach
     * the Java overrides. The two booleans set memory ownership and whether the stored global
     * reference is weak.
     */
    public final static native void SceneObjectVisitor_director_connect(SceneObjectVisitor obj, long cptr, boolean mem_own, boolean weak_global);
    /**
     * A scene is created with no arguments and freed with its delete call.
     */
    public final static native void delete_Scene(long jarg1);
    public final static native long new_Scene();
    /**
     * Each add call takes the object data as an address and proxy pair, optionally followed by a
     * SceneStrokeStyle, and returns a long address.
     */
    public final static native long Scene_addShapeObject__SWIG_0(long jarg1, Scene jarg1_, long jarg2, ShapeInfo jarg2_, long jarg3, SceneStrokeStyle jarg3_);
    public final static native long Scene_addShapeObject__SWIG_1(long jarg1, Scene jarg1_, long jarg2, ShapeInfo jarg2_);
    public final static native long Scene_addPolylineObject__SWIG_0(long jarg1, Scene jarg1_, long jarg2, PointFVector jarg2_, long jarg3, SceneStrokeStyle jarg3_);
    public final static native long Scene_addPolylineObject__SWIG_1(long jarg1, Scene jarg1_, long jarg2, PointFVector jarg2_);
    public final static native long Scene_addPolygonObject__SWIG_0(long jarg1, Scene jarg1_, long jarg2, PointFVector jarg2_, long jarg3, SceneStrokeStyle jarg3_);
    public final static native long Scene_addPolygonObject__SWIG_1(long jarg1, Scene jarg1_, long jarg2, PointFVector jarg2_);
    public final static native long Scene_addConnectorObject__SWIG_0(long jarg1, Scene jarg1_, long jarg2, ConnectorInfo jarg2_, long jarg3, SceneStrokeStyle jarg3_);
    public final static native long Scene_addConnectorObject__SWIG_1(long jarg1, Scene jarg1_, long jarg2, ConnectorInfo jarg2_);
    /**
     * The child count and the index passed to getChildAtIndex are both long, unlike the int
     * indexes of the vector types.
     */
    public final static native long Scene_getChildCount(long jarg1, Scene jarg1_);
    public final static native long Scene_getChildAtIndex(long jarg1, Scene jarg1_, long jarg2);
    /**
     * Circumscriber settings are six public float fields, each with a _get and _set pair working
     * directly on the native struct.
     */
    public final static native long new_SceneCircumscriberSettings();
    public final static native void delete_SceneCircumscriberSettings(long jarg1);
    public final static native float SceneCircumscriberSettings_maxAxesAngle_get(long jarg1, SceneCircumscriberSettings jarg1_);
    public final static native void SceneCircumscriberSettings_maxAxesAngle_set(long jarg1, SceneCircumscriberSettings jarg1_, float jarg2);
    public final static native float SceneCircumscriberSettings_maxCentroidsDistance_get(long jarg1, SceneCircumscriberSettings jarg1_);
    public final static native void SceneCircumscriberSettings_maxCentroidsDistance_set(long jarg1, SceneCircumscriberSettings jarg1_, float jarg2);
    public final static native float SceneCircumscriberSettings_maxRadiusRatio_get(long jarg1, SceneCircumscriberSettings jarg1_);
    public final static native void SceneCircumscriberSettings_maxRadiusRatio_set(long jarg1, SceneCircumscriberSettings jarg1_, float jarg2);
    public final static native float SceneCircumscriberSettings_minRadiusRatio_get(long jarg1, SceneCircumscriberSettings jarg1_);
    public final static native void SceneCircumscriberSettings_minRadiusRatio_set(long jarg1, SceneCircumscriberSettings jarg1_, float jarg2);
    public final static native float SceneCircumscriberSettings_maxLengthsDiffEllipseAndShape_get(long jarg1, SceneCircumscriberSettings jarg1_);
    public final static native void SceneCircumscriberSettings_maxLengthsDiffEllipseAndShape_set(long jarg1, SceneCircumscriberSettings jarg1_, float jarg2);
    public final static native float SceneCircumscriberSettings_maxRelativeCenterDistance_get(long jarg1, SceneCircumscriberSettings jarg1_);
    public final static native void SceneCircumscriberSettings_maxRelativeCenterDistance_set(long jarg1, SceneCircumscriberSettings jarg1_, float jarg2);
    /**
     * Linker settings are three public float fields, each with a _get and _set pair.
     */
    public final static native long new_SceneLinkerSettings();
    public final static native void delete_SceneLinkerSettings(long jarg1);
    public final static native float SceneLinkerSettings_maxConnectionDistance_MiddlePoint_get(long jarg1, SceneLinkerSettings jarg1_);
    public final static native void SceneLinkerSettings_maxConnectionDistance_MiddlePoint_set(long jarg1, SceneLinkerSettings jarg1_, float jarg2);
    public final static native float SceneLinkerSettings_maxConnectionDistance_LinePoint_get(long jarg1, SceneLinkerSettings jarg1_);
    public final static native void SceneLinkerSettings_maxConnectionDistance_LinePoint_set(long jarg1, SceneLinkerSettings jarg1_, float jarg2);
    public final static native float SceneLinkerSettings_maxConnectionDistance_VertexPoint_get(long jarg1, SceneLinkerSettings jarg1_);
    public final static native void SceneLinkerSettings_maxConnectionDistance_VertexPoint_set(long jarg1, SceneLinkerSettings jarg1_, float jarg2);
    /**
     * Align settings are four public float fields, each with a _get and _set pair.
     */
    public final static native long new_SceneAlignSettings();
    public final static native void delete_SceneAlignSettings(long jarg1);
    public final static native float SceneAlignSettings_shapeAngle_get(long jarg1, SceneAlignSettings jarg1_);
    public final static native void SceneAlignSettings_shapeAngle_set(long jarg1, SceneAlignSettings jarg1_, float jarg2);
    public final static native float SceneAlignSettings_polylineAngle_get(long jarg1, SceneAlignSettings jarg1_);
    public final static native void SceneAlignSettings_polylineAngle_set(long jarg1, SceneAlignSettings jarg1_, float jarg2);
    public final static native float SceneAlignSettings_polygonAngle_get(long jarg1, SceneAlignSettings jarg1_);
    public final static native void SceneAlignSettings_polygonAngle_set(long jarg1, SceneAlignSettings jarg1_, float jarg2);
    public final static native float SceneAlignSettings_snapDelta_get(long jarg1, SceneAlignSettings jarg1_);
    public final static native void SceneAlignSettings_snapDelta_set(long jarg1, SceneAlignSettings jarg1_, float jarg2);
    /**
     * Beautifier settings group the four settings structs. Each getter returns the address of a
     * nested struct, and each setter takes one as an address and proxy pair.
     */
    public final static native long SceneBeautifierSettings_circumscriberSettings_get(long jarg1, SceneBeautifierSettings jarg1_);
    public final static native void SceneBeautifierSettings_circumscriberSettings_set(long jarg1, SceneBeautifierSettings jarg1_, long jarg2, SceneCircumscriberSettings jarg2_);
    public final static native long SceneBeautifierSettings_linkerSettings_get(long jarg1, SceneBeautifierSettings jarg1_);
    public final static native void SceneBeautifierSettings_linkerSettings_set(long jarg1, SceneBeautifierSettings jarg1_, long jarg2, SceneLinkerSettings jarg2_);
    public final static native long SceneBeautifierSettings_alignSettings_get(long jarg1, SceneBeautifierSettings jarg1_);
    public final static native void SceneBeautifierSettings_alignSettings_set(long jarg1, SceneBeautifierSettings jarg1_, long jarg2, SceneAlignSettings jarg2_);
    public final static native long SceneBeautifierSettings_connectorSettings_get(long jarg1, SceneBeautifierSettings jarg1_);
    public final static native void SceneBeautifierSettings_connectorSettings_set(long jarg1, SceneBeautifierSettings jarg1_, long jarg2, SceneConnectorSettings jarg2_);
    /**
     * The beautifier settings object is created with no arguments.
     */
    public final static native long new_SceneBeautifierSettings();
    public final static native void delete_SceneBeautifierSettings(long jarg1);
    /**
     * Connector settings hold a single float field, arrowSize.
     */
    public final static native long new_SceneConnectorSettings();
    public final static native void delete_SceneConnectorSettings(long jarg1);
    public final static native float SceneConnectorSettings_arrowSize_get(long jarg1, SceneConnectorSettings jarg1_);
    public final static native void SceneConnectorSettings_arrowSize_set(long jarg1, SceneConnectorSettings jarg1_, float jarg2);
    /**
     * A beautifier is built from a SceneBeautifierSettings, or with no arguments.
     */
    public final static native void delete_SceneBeautifier(long jarg1);
    public final static native long new_SceneBeautifier__SWIG_0(long jarg1, SceneBeautifierSettings jarg1_);
    public final static native long new_SceneBeautifier__SWIG_1();
    /**
     * process takes a Scene plus one plain long, or the Scene alone, and returns a boolean. The
     * five calls that follow run single steps on a scene, each returning a boolean.
     */
    public final static native boolean SceneBeautifier_process__SWIG_0(long jarg1, SceneBeautifier jarg1_, long jarg2, Scene jarg2_, long jarg3);
    public final static native boolean SceneBeautifier_process__SWIG_1(long jarg1, SceneBeautifier jarg1_, long jarg2, Scene jarg2_);
    public final static native boolean SceneBeautifier_processShapeStandardize(long jarg1, SceneBeautifier jarg1_, long jarg2, Scene jarg2_);
    public final static native boolean SceneBeautifier_processShapeAligning(long jarg1, SceneBeautifier jarg1_, long jarg2, Scene jarg2_);
    public final static native boolean SceneBeautifier_processShapeLinking(long jarg1, SceneBeautifier jarg1_, long jarg2, Scene jarg2_);
    public final static native boolean SceneBeautifier_processShapeCircumscribing(long jarg1, SceneBeautifier jarg1_, long jarg2, Scene jarg2_);
    public final static native boolean SceneBeautifier_processShapeAdjustingToAxis(long jarg1, SceneBeautifier jarg1_, long jarg2, Scene jarg2_);
    /**
     * The process step codes are native int constants read at call time, ending with PROCESS_ALL.
     */
    public final static native int SceneBeautifier_PROCESS_STANDARTIZE_get();
    public final static native int SceneBeautifier_PROCESS_SHAPE_AXIS_ADJUSTING_get();
    public final static native int SceneBeautifier_PROCESS_CONNECTOR_AXIS_ADJUSTING_get();
    public final static native int SceneBeautifier_PROCESS_LINKING_get();
    public final static native int SceneBeautifier_PROCESS_CIRCUMSCRIBING_get();
    public final static native int SceneBeautifier_PROCESS_ADJUSTING_get();
    public final static native int SceneBeautifier_PROCESS_ALL_get();
}
