/*
 * Wraps a native shape scene object and stores its own address beside the upcast base address kept
 * by SceneObject. getShapeInfo returns a ShapeInfo that does not own its native memory.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneObjectShape extends SceneObject {
    private transient long swigCPtr;

    protected SceneObjectShape(long cPtr, boolean cMemoryOwn) {
        super(RecognitionEngineJNI.SceneObjectShape_SWIGUpcast(cPtr), cMemoryOwn);
        swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneObjectShape obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * When owned, frees through the shape's own native destructor. The following super.delete sees
     * ownership cleared and only resets the base address.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                RecognitionEngineJNI.delete_SceneObjectShape(swigCPtr);
            }
            swigCPtr = 0;
        }
        super.delete();
    }

    /**
     * The ShapeInfo is built with ownership false, so releasing it never frees native data.
     */
    public ShapeInfo getShapeInfo() {
        return new ShapeInfo(RecognitionEngineJNI.SceneObjectShape_getShapeInfo(swigCPtr, this), false);
    }

}
