/*
 * Wraps a native polyline scene object and keeps its own address alongside the upcast base address
 * in SceneObject. Its points come back as a vector wrapper that does not own them.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneObjectPolyline extends SceneObject {
    private transient long swigCPtr;

    protected SceneObjectPolyline(long cPtr, boolean cMemoryOwn) {
        super(RecognitionEngineJNI.SceneObjectPolyline_SWIGUpcast(cPtr), cMemoryOwn);
        swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneObjectPolyline obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * The subclass destructor runs first when owned. The base delete afterwards finds ownership
     * cleared, so it frees nothing a second time.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                RecognitionEngineJNI.delete_SceneObjectPolyline(swigCPtr);
            }
            swigCPtr = 0;
        }
        super.delete();
    }

    /**
     * The vector is built with ownership false; deleting it does not touch the polyline's native
     * points.
     */
    public PointFVector getPoints() {
        return new PointFVector(RecognitionEngineJNI.SceneObjectPolyline_getPoints(swigCPtr, this), false);
    }

}
