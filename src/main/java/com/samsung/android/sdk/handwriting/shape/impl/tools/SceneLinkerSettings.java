/*
 * Wraps a native settings object holding three float connection distances, named for vertex,
 * middle and line points. Each is read and written on the native object itself through
 * RecognitionEngineJNI. The public constructor allocates that object and owns it. delete, which
 * finalize also reaches, frees it once and zeroes the address, so later accessor calls pass zero.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneLinkerSettings {
    private transient long swigCPtr;

    protected transient boolean swigCMemOwn;

    protected SceneLinkerSettings(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneLinkerSettings obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Ownership is cleared before the native free, so a finalize that runs after an explicit
     * delete frees nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                RecognitionEngineJNI.delete_SceneLinkerSettings(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Writes straight into the native object. No range check is made here, so any float, including
     * a negative value or NaN, is passed on.
     */
    public void setMaxConnectionDistance_VertexPoint(float value) {
        RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_VertexPoint_set(swigCPtr, this, value);
    }

    public float getMaxConnectionDistance_VertexPoint() {
        return RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_VertexPoint_get(swigCPtr, this);
    }

    public void setMaxConnectionDistance_MiddlePoint(float value) {
        RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_MiddlePoint_set(swigCPtr, this, value);
    }

    public float getMaxConnectionDistance_MiddlePoint() {
        return RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_MiddlePoint_get(swigCPtr, this);
    }

    public void setMaxConnectionDistance_LinePoint(float value) {
        RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_LinePoint_set(swigCPtr, this, value);
    }

    public float getMaxConnectionDistance_LinePoint() {
        return RecognitionEngineJNI.SceneLinkerSettings_maxConnectionDistance_LinePoint_get(swigCPtr, this);
    }

    /**
     * The starting field values come from the native constructor, not from Java.
     */
    public SceneLinkerSettings() {
        this(RecognitionEngineJNI.new_SceneLinkerSettings(), true);
    }

}
