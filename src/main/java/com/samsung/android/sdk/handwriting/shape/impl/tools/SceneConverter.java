/*
 * Turns a native Scene into stroke vectors through two static calls into RecognitionEngineJNI. An
 * instance holds only its own native handle, which delete or finalize frees.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneConverter {
    private transient long swigCPtr;

    protected transient boolean swigCMemOwn;

    protected SceneConverter(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneConverter obj) {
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
                RecognitionEngineJNI.delete_SceneConverter(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Converts the whole scene. The result wrapper owns the native vector it receives, so that
     * vector is freed when the wrapper is deleted or finalized.
     */
    public static VectorSceneStrokeVector convert2Strokes(Scene scene) {
        return new VectorSceneStrokeVector(RecognitionEngineJNI.SceneConverter_convert2Strokes__SWIG_0(Scene.getCPtr(scene), scene), true);
    }

    /**
     * Converts only the scene object with the given id. Ownership is the same as above, but the
     * result is a SceneStrokeVector rather than a VectorSceneStrokeVector.
     */
    public static SceneStrokeVector convert2Strokes(Scene scene, long sceneObjectId) {
        return new SceneStrokeVector(RecognitionEngineJNI.SceneConverter_convert2Strokes__SWIG_1(Scene.getCPtr(scene), scene, sceneObjectId), true);
    }

    public SceneConverter() {
        this(RecognitionEngineJNI.new_SceneConverter(), true);
    }

}
