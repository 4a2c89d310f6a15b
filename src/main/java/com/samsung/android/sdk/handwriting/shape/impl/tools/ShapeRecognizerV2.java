/*
 * Wraps a native recognizer that takes strokes plus a RecognitionContext and returns a
 * RecognitionResultVector, created and freed through RecognitionEngineJNI like the other wrappers
 * here.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ShapeRecognizerV2 {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ShapeRecognizerV2(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ShapeRecognizerV2 shapeRecognizerV2) {
        return shapeRecognizerV2 == null ? 0L : shapeRecognizerV2.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        long cPtr = this.swigCPtr;
        if (cPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ShapeRecognizerV2(cPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    public ShapeRecognizerV2() {
        this(RecognitionEngineJNI.new_ShapeRecognizerV2(), true);
    }

    public RecognitionResultVector recognize(VectorPointFVectors strokes, RecognitionContext context) {
        // Both arguments go by handle, with null becoming 0, and the returned vector is an owning
        // wrapper, freed by its own delete or finalize.
        return new RecognitionResultVector(RecognitionEngineJNI.ShapeRecognizerV2_recognize(this.swigCPtr, this, VectorPointFVectors.getCPtr(strokes), strokes, RecognitionContext.getCPtr(context), context), true);
    }
}
