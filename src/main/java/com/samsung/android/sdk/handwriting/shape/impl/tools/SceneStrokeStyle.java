/*
 * Wraps a native stroke style record holding width, color and pen values, each read or written
 * through one RecognitionEngineJNI call on the stored handle. The public constructors make a
 * wrapper that owns its native counterpart, and delete, called directly or from finalize, releases
 * it at most once and then zeroes the handle.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneStrokeStyle {
    /**
     * True only while this wrapper must free the native object; delete clears it before the native
     * free, so a second delete cannot free twice.
     */
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected SceneStrokeStyle(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneStrokeStyle sceneStrokeStyle) {
        return sceneStrokeStyle == null ? 0L : sceneStrokeStyle.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Synchronized so an explicit call and the finalizer cannot both pass the nonzero check; the
     * handle is zeroed even for non-owning wrappers, so any later call passes 0.
     */
    public synchronized void delete() {
        long cPtr = this.swigCPtr;
        if (cPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_SceneStrokeStyle(cPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    public SceneStrokeStyle() {
        this(RecognitionEngineJNI.new_SceneStrokeStyle__SWIG_0(), true);
    }

    public SceneStrokeStyle(SceneStrokeStyle sceneStrokeStyle) {
        this(RecognitionEngineJNI.new_SceneStrokeStyle__SWIG_1(getCPtr(sceneStrokeStyle), sceneStrokeStyle), true);
    }

    public void setWidth(float width) {
        RecognitionEngineJNI.SceneStrokeStyle_setWidth(this.swigCPtr, this, width);
    }

    public float getWidth() {
        return RecognitionEngineJNI.SceneStrokeStyle_getWidth(this.swigCPtr, this);
    }

    public void setColor(int color) {
        RecognitionEngineJNI.SceneStrokeStyle_setColor(this.swigCPtr, this, color);
    }

    public int getColor() {
        return RecognitionEngineJNI.SceneStrokeStyle_getColor(this.swigCPtr, this);
    }

    public void setPen(int pen) {
        RecognitionEngineJNI.SceneStrokeStyle_setPen(this.swigCPtr, this, pen);
    }

    public int getPen() {
        return RecognitionEngineJNI.SceneStrokeStyle_getPen(this.swigCPtr, this);
    }
}
