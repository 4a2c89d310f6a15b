/*
 * Runs recognition on a native Scene. recognize sends the scene, a vector of new strokes and a
 * recognition context to native code and returns its boolean result, with an optional mode passed
 * as a raw long. RecognitionMode maps each mode name to an int read from native code when the enum
 * class initializes. The wrapper owns the native recognizer it creates and frees it once through
 * delete or finalize.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneRecognizer {
    private transient long swigCPtr;

    protected transient boolean swigCMemOwn;

    protected SceneRecognizer(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneRecognizer obj) {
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
                RecognitionEngineJNI.delete_SceneRecognizer(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * recognitionMode is passed on as a long without any check. A RecognitionMode can supply it
     * through swigValue(), which widens the int. Null arguments reach native code as address zero.
     */
    public boolean recognize(Scene scene, SceneStrokeVector newStrokes, RecognitionContext recognizerContext, long recognitionMode) {
        return RecognitionEngineJNI.SceneRecognizer_recognize__SWIG_0(swigCPtr, this, Scene.getCPtr(scene), scene, SceneStrokeVector.getCPtr(newStrokes), newStrokes, RecognitionContext.getCPtr(recognizerContext), recognizerContext, recognitionMode);
    }

    /**
     * Calls a separate native entry that takes no mode argument.
     */
    public boolean recognize(Scene scene, SceneStrokeVector newStrokes, RecognitionContext recognizerContext) {
        return RecognitionEngineJNI.SceneRecognizer_recognize__SWIG_1(swigCPtr, this, Scene.getCPtr(scene), scene, SceneStrokeVector.getCPtr(newStrokes), newStrokes, RecognitionContext.getCPtr(recognizerContext), recognizerContext);
    }

    public enum RecognitionMode {
        /**
         * Each constant's value is fetched from native code during class initialization, so the
         * native methods must be callable before the enum is first touched.
         */
        SceneRecognitionMode_None(RecognitionEngineJNI.SceneRecognizer_SceneRecognitionMode_None_get()),
        SceneRecognitionMode_Shapes(RecognitionEngineJNI.SceneRecognizer_SceneRecognitionMode_Shapes_get()),
        SceneRecognitionMode_Connectors(RecognitionEngineJNI.SceneRecognizer_SceneRecognitionMode_Connectors_get()),
        SceneRecognitionMode_ShapesAndConnectors(RecognitionEngineJNI.SceneRecognizer_SceneRecognitionMode_ShapesAndConnectors_get());

        public final int swigValue() {
            return swigValue;
        }

        /**
         * First tries the constant at index swigValue, which matches when values equal ordinals,
         * and otherwise scans all constants. For example, if the values were 0, 1, 2 and 3,
         * swigToEnum(2) returns index 2 directly. A value that neither step matches throws
         * IllegalArgumentException.
         */
        public static RecognitionMode swigToEnum(int swigValue) {
            RecognitionMode[] swigValues = RecognitionMode.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
                return swigValues[swigValue];
            for (RecognitionMode swigEnum : swigValues)
                if (swigEnum.swigValue == swigValue)
                    return swigEnum;
            throw new IllegalArgumentException("No enum " + RecognitionMode.class + " with value " + swigValue);
        }

        RecognitionMode(int swigValue) {
            this.swigValue = swigValue;
        }

        RecognitionMode(RecognitionMode swigEnum) {
            this.swigValue = swigEnum.swigValue;
        }

        private final int swigValue;
    }

    public SceneRecognizer() {
        this(RecognitionEngineJNI.new_SceneRecognizer(), true);
    }

}
