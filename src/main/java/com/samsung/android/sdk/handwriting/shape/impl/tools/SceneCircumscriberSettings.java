/*
 * Wraps a native settings object, held by its address in swigCPtr, whose six float thresholds are
 * read and written directly on that object through RecognitionEngineJNI. The public constructor
 * allocates a new native object and owns it. The protected constructor adopts an existing address
 * and owns it only when told to. delete frees the native object at most once, and finalize calls
 * delete, so an owned object is still released if nobody calls delete.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneCircumscriberSettings {
    /**
     * Native address of the wrapped object. It is zero after delete, and every accessor passes it
     * on unchanged, so a call made after delete sends zero to native code.
     */
    private transient long swigCPtr;

    /**
     * True while this wrapper must free the native object. It is cleared before the native free,
     * so a second delete cannot free it again.
     */
    protected transient boolean swigCMemOwn;

    protected SceneCircumscriberSettings(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * Returns zero for null, so callers can pass an absent wrapper as a zero native address.
     */
    protected static long getCPtr(SceneCircumscriberSettings obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Synchronized, so an explicit call and the finalizer cannot both see a nonzero address and
     * free it twice. A non-owning wrapper only forgets the address.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                RecognitionEngineJNI.delete_SceneCircumscriberSettings(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public void setMaxCentroidsDistance(float value) {
        RecognitionEngineJNI.SceneCircumscriberSettings_maxCentroidsDistance_set(swigCPtr, this, value);
    }

    public float getMaxCentroidsDistance() {
        return RecognitionEngineJNI.SceneCircumscriberSettings_maxCentroidsDistance_get(swigCPtr, this);
    }

    public void setMaxRelativeCenterDistance(float value) {
        RecognitionEngineJNI.SceneCircumscriberSettings_maxRelativeCenterDistance_set(swigCPtr, this, value);
    }

    public float getMaxRelativeCenterDistance() {
        return RecognitionEngineJNI.SceneCircumscriberSettings_maxRelativeCenterDistance_get(swigCPtr, this);
    }

    public void setMaxAxesAngle(float value) {
        RecognitionEngineJNI.SceneCircumscriberSettings_maxAxesAngle_set(swigCPtr, this, value);
    }

    public float getMaxAxesAngle() {
        return RecognitionEngineJNI.SceneCircumscriberSettings_maxAxesAngle_get(swigCPtr, this);
    }

    public void setMaxLengthsDiffEllipseAndShape(float value) {
        RecognitionEngineJNI.SceneCircumscriberSettings_maxLengthsDiffEllipseAndShape_set(swigCPtr, this, value);
    }

    public float getMaxLengthsDiffEllipseAndShape() {
        return RecognitionEngineJNI.SceneCircumscriberSettings_maxLengthsDiffEllipseAndShape_get(swigCPtr, this);
    }

    public void setMinRadiusRatio(float value) {
        RecognitionEngineJNI.SceneCircumscriberSettings_minRadiusRatio_set(swigCPtr, this, value);
    }

    public float getMinRadiusRatio() {
        return RecognitionEngineJNI.SceneCircumscriberSettings_minRadiusRatio_get(swigCPtr, this);
    }

    public void setMaxRadiusRatio(float value) {
        RecognitionEngineJNI.SceneCircumscriberSettings_maxRadiusRatio_set(swigCPtr, this, value);
    }

    public float getMaxRadiusRatio() {
        return RecognitionEngineJNI.SceneCircumscriberSettings_maxRadiusRatio_get(swigCPtr, this);
    }

    /**
     * Allocates a fresh native object and marks this wrapper as its owner.
     */
    public SceneCircumscriberSettings() {
        this(RecognitionEngineJNI.new_SceneCircumscriberSettings(), true);
    }

}
