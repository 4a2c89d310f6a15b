/*
 * Wraps a native visitor object. The public constructor allocates it and then connects it back to
 * this Java instance through director_connect. Each visit overload forwards to its own native
 * entry for one of four SceneObject subclasses. Ownership can move between Java and native code
 * with swigReleaseOwnership and swigTakeOwnership. delete frees the native object only while this
 * wrapper owns it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneObjectVisitor {
    private transient long swigCPtr;

    protected transient boolean swigCMemOwn;

    protected SceneObjectVisitor(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneObjectVisitor obj) {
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
                RecognitionEngineJNI.delete_SceneObjectVisitor(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Ownership is dropped before delete, so delete only forgets the address and does not free the
     * native object from Java.
     */
    protected void swigDirectorDisconnect() {
        swigCMemOwn = false;
        delete();
    }

    /**
     * After this call, delete and finalize no longer free the native object. The native side is
     * told of the change through change_ownership.
     */
    public void swigReleaseOwnership() {
        swigCMemOwn = false;
        RecognitionEngineJNI.SceneObjectVisitor_change_ownership(this, swigCPtr, false);
    }

    /**
     * Makes delete and finalize free the native object again, and informs the native side of the
     * change.
     */
    public void swigTakeOwnership() {
        swigCMemOwn = true;
        RecognitionEngineJNI.SceneObjectVisitor_change_ownership(this, swigCPtr, true);
    }

    /**
     * A null argument reaches native code as address zero through getCPtr.
     */
    public void visit(SceneObjectShape sceneObj) {
        RecognitionEngineJNI.SceneObjectVisitor_visit__SWIG_0(swigCPtr, this, SceneObjectShape.getCPtr(sceneObj), sceneObj);
    }

    public void visit(SceneObjectPolyline sceneObj) {
        RecognitionEngineJNI.SceneObjectVisitor_visit__SWIG_1(swigCPtr, this, SceneObjectPolyline.getCPtr(sceneObj), sceneObj);
    }

    public void visit(SceneObjectPolygon sceneObj) {
        RecognitionEngineJNI.SceneObjectVisitor_visit__SWIG_2(swigCPtr, this, SceneObjectPolygon.getCPtr(sceneObj), sceneObj);
    }

    public void visit(SceneObjectConnector sceneObj) {
        RecognitionEngineJNI.SceneObjectVisitor_visit__SWIG_3(swigCPtr, this, SceneObjectConnector.getCPtr(sceneObj), sceneObj);
    }

    public SceneObjectVisitor() {
        this(RecognitionEngineJNI.new_SceneObjectVisitor(), true);
        // The connection is made after this(...) has set swigCPtr and swigCMemOwn, since both are
        // passed to native code here.
        RecognitionEngineJNI.SceneObjectVisitor_director_connect(this, swigCPtr, swigCMemOwn, true);
    }

}
