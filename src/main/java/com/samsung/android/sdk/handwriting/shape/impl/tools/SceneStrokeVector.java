/*
 * Wraps a native growable sequence of SceneStroke objects, forwarding every query and edit to
 * RecognitionEngineJNI with this wrapper's handle. Elements go in as handles taken from
 * SceneStroke wrappers and come out as new non-owning SceneStroke wrappers. When owned, the
 * sequence itself is freed at most once by delete or finalize.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneStrokeVector {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected SceneStrokeVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneStrokeVector sceneStrokeVector) {
        return sceneStrokeVector == null ? 0L : sceneStrokeVector.swigCPtr;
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
                RecognitionEngineJNI.delete_SceneStrokeVector(cPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    public SceneStrokeVector() {
        this(RecognitionEngineJNI.new_SceneStrokeVector__SWIG_0(), true);
    }

    public SceneStrokeVector(long strokesCount) {
        this(RecognitionEngineJNI.new_SceneStrokeVector__SWIG_1(strokesCount), true);
    }

    public long size() {
        return RecognitionEngineJNI.SceneStrokeVector_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.SceneStrokeVector_capacity(this.swigCPtr, this);
    }

    public void reserve(long count) {
        RecognitionEngineJNI.SceneStrokeVector_reserve(this.swigCPtr, this, count);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.SceneStrokeVector_isEmpty(this.swigCPtr, this);
    }

    public void clear() {
        RecognitionEngineJNI.SceneStrokeVector_clear(this.swigCPtr, this);
    }

    public void add(SceneStroke stroke) {
        // A null stroke is sent as handle 0 by SceneStroke.getCPtr; the stroke wrapper is passed
        // as well, so it stays reachable for the duration of the call.
        RecognitionEngineJNI.SceneStrokeVector_add(this.swigCPtr, this, SceneStroke.getCPtr(stroke), stroke);
    }

    public SceneStroke get(int index) {
        // Built with ownership false, so deleting or finalizing the result never frees the
        // element; each call creates a fresh wrapper, even for the same index.
        return new SceneStroke(RecognitionEngineJNI.SceneStrokeVector_get(this.swigCPtr, this, index), false);
    }

    public void set(int index, SceneStroke stroke) {
        RecognitionEngineJNI.SceneStrokeVector_set(this.swigCPtr, this, index, SceneStroke.getCPtr(stroke), stroke);
    }
}
