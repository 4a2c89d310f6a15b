/*
 * Wraps a native stroke made of a point vector and a style, each reached through a getter and
 * setter on RecognitionEngineJNI. Three public constructors build an owned native stroke: from
 * nothing, from points, or from points and a style. delete and finalize free it at most once.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneStroke {
    private transient long swigCPtr;

    protected transient boolean swigCMemOwn;

    protected SceneStroke(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneStroke obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                RecognitionEngineJNI.delete_SceneStroke(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * The vector is passed by address, and a null value is sent as zero through getCPtr.
     */
    public void setPoints(PointFVector value) {
        RecognitionEngineJNI.SceneStroke_points_set(swigCPtr, this, PointFVector.getCPtr(value), value);
    }

    /**
     * The returned vector does not own its native memory. A zero address from native code comes
     * back as null rather than as a wrapper.
     */
    public PointFVector getPoints() {
        long cPtr = RecognitionEngineJNI.SceneStroke_points_get(swigCPtr, this);
        return (cPtr == 0) ? null : new PointFVector(cPtr, false);
    }

    public void setStyle(SceneStrokeStyle value) {
        RecognitionEngineJNI.SceneStroke_style_set(swigCPtr, this, SceneStrokeStyle.getCPtr(value), value);
    }

    /**
     * Same rule as getPoints: null on a zero address, otherwise a non-owning style wrapper.
     */
    public SceneStrokeStyle getStyle() {
        long cPtr = RecognitionEngineJNI.SceneStroke_style_get(swigCPtr, this);
        return (cPtr == 0) ? null : new SceneStrokeStyle(cPtr, false);
    }

    public SceneStroke() {
        this(RecognitionEngineJNI.new_SceneStroke__SWIG_0(), true);
    }

    /**
     * A null points argument reaches native code as address zero, and the new native stroke is
     * owned by this wrapper.
     */
    public SceneStroke(PointFVector points) {
        this(RecognitionEngineJNI.new_SceneStroke__SWIG_1(PointFVector.getCPtr(points), points), true);
    }

    /**
     * Both arguments are passed by address, so a null for either becomes zero on the native side.
     */
    public SceneStroke(PointFVector points, SceneStrokeStyle style) {
        this(RecognitionEngineJNI.new_SceneStroke__SWIG_2(PointFVector.getCPtr(points), points, SceneStrokeStyle.getCPtr(style), style), true);
    }

}
