/*
 * Base wrapper for a native scene object. It exposes the object's stroke style and hands a
 * SceneObjectVisitor to native code through accept. The constructor is protected, so instances
 * come only from subclasses or from code in this package.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneObject {
    private transient long swigCPtr;

    protected transient boolean swigCMemOwn;

    protected SceneObject(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneObject obj) {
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
                RecognitionEngineJNI.delete_SceneObject(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public void accept(SceneObjectVisitor visitor) {
        RecognitionEngineJNI.SceneObject_accept(swigCPtr, this, SceneObjectVisitor.getCPtr(visitor), visitor);
    }

    /**
     * The returned style is built with ownership false, so deleting or finalizing that wrapper
     * frees nothing on the native side.
     */
    public SceneStrokeStyle getStrokeStyle() {
        return new SceneStrokeStyle(RecognitionEngineJNI.SceneObject_getStrokeStyle(swigCPtr, this), false);
    }

}
