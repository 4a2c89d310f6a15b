/*
 * Wraps a native shape recognizer that turns strokes, given as a vector of point vectors, into a
 * ShapePathVector, and stores and reads its PPI setting through RecognitionEngineJNI. It can also
 * map a ShapePath to a SizeTVector of stroke indexes. The public constructor makes the recognizer
 * own its native object, which delete or finalize frees at most once.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ShapeRecognizerExternal {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ShapeRecognizerExternal(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ShapeRecognizerExternal shapeRecognizerExternal) {
        return shapeRecognizerExternal == null ? 0L : shapeRecognizerExternal.swigCPtr;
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
                RecognitionEngineJNI.delete_ShapeRecognizerExternal(cPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    public ShapeRecognizerExternal() {
        this(RecognitionEngineJNI.new_ShapeRecognizerExternal(), true);
    }

    public void setPPI(float ppi) {
        RecognitionEngineJNI.ShapeRecognizerExternal_setPPI(this.swigCPtr, this, ppi);
    }

    public float getPPI() {
        return RecognitionEngineJNI.ShapeRecognizerExternal_getPPI(this.swigCPtr, this);
    }

    public ShapePathVector recognize(VectorPointFVectors strokes) {
        // Each call returns a new owning ShapePathVector, which the caller deletes or leaves to
        // finalization; a null strokes argument is sent as handle 0.
        return new ShapePathVector(RecognitionEngineJNI.ShapeRecognizerExternal_recognize(this.swigCPtr, this, VectorPointFVectors.getCPtr(strokes), strokes), true);
    }

    public SizeTVector getIndexesOfStrokesForShapePath(ShapePath shapePath) {
        return new SizeTVector(RecognitionEngineJNI.ShapeRecognizerExternal_getIndexesOfStrokesForShapePath(this.swigCPtr, this, ShapePath.getCPtr(shapePath), shapePath), true);
    }
}
