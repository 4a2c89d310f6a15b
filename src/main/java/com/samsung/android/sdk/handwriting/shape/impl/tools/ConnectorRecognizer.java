/*
 * Holds a native recognizer behind swigCPtr. recognize sends a nested vector of gesture points and
 * minValue to RecognitionEngineJNI and wraps what comes back.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ConnectorRecognizer {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected ConnectorRecognizer(long cPtr, boolean cMemoryOwn)
    {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(ConnectorRecognizer obj)
    {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize()
    {
        delete();
    }

    public synchronized void delete()
    {
        if (swigCPtr != 0L) {
            if (swigCMemOwn)
            {
                swigCMemOwn = false;
                RecognitionEngineJNI.delete_ConnectorRecognizer(swigCPtr);
            }
            swigCPtr = 0L;
        }
    }

    public ConnectorRecognizer()
    {
        this(RecognitionEngineJNI.new_ConnectorRecognizer(), true);
    }

    public ConnectorRecognitionResultVector recognize(VectorPointFVectors gestures, float minValue)
    {
        // The result vector is created with ownership set to true, so the caller's wrapper frees
        // the native results through delete or finalization.
        return new ConnectorRecognitionResultVector(RecognitionEngineJNI.ConnectorRecognizer_recognize(swigCPtr, this, VectorPointFVectors.getCPtr(gestures), gestures, minValue), true);
    }
}
