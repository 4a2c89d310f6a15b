/*
 * Wraps a native connector scene object and keeps its own address next to the upcast base address
 * that SceneObject holds. delete frees the connector through its own native destructor and then
 * runs the base delete. getConnectorInfo returns a non-owning wrapper.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneObjectConnector extends SceneObject {
    private transient long swigCPtr;

    protected SceneObjectConnector(long cPtr, boolean cMemoryOwn) {
        // The base class receives the address converted by the native upcast call. This class
        // keeps the original cPtr for its own calls.
        super(RecognitionEngineJNI.SceneObjectConnector_SWIGUpcast(cPtr), cMemoryOwn);
        swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneObjectConnector obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * swigCMemOwn is cleared after the free here, so the super.delete that follows only zeroes the
     * base address and does not free the object again.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                RecognitionEngineJNI.delete_SceneObjectConnector(swigCPtr);
            }
            swigCPtr = 0;
        }
        super.delete();
    }

    public ConnectorInfo getConnectorInfo() {
        return new ConnectorInfo(RecognitionEngineJNI.SceneObjectConnector_getConnectorInfo(swigCPtr, this), false);
    }

}
