/*
 * Wraps a native settings object holding one float, the arrow size, which is read and written
 * through RecognitionEngineJNI. The no-argument constructor allocates the native object and owns
 * it. delete, which finalize also calls, frees the object at most once and then zeroes the
 * address.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneConnectorSettings {
    private transient long swigCPtr;

    protected transient boolean swigCMemOwn;

    protected SceneConnectorSettings(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneConnectorSettings obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Frees the object only when this wrapper owns it. Ownership is cleared first, so a repeated
     * call does nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                RecognitionEngineJNI.delete_SceneConnectorSettings(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public void setArrowSize(float value) {
        RecognitionEngineJNI.SceneConnectorSettings_arrowSize_set(swigCPtr, this, value);
    }

    public float getArrowSize() {
        return RecognitionEngineJNI.SceneConnectorSettings_arrowSize_get(swigCPtr, this);
    }

    public SceneConnectorSettings() {
        this(RecognitionEngineJNI.new_SceneConnectorSettings(), true);
    }

}
