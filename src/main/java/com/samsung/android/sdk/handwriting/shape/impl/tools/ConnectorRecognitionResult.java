/*
 * Pairs a native ConnectorInfo with a SizeTVector of gesture indexes, built through
 * RecognitionEngineJNI and freed by delete only when swigCMemOwn is set. Results taken from
 * ConnectorRecognitionResultVector.get are non-owning views, and the two getters likewise return
 * non-owning wrappers.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ConnectorRecognitionResult {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected ConnectorRecognitionResult(long cPtr, boolean cMemoryOwn)
    {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(ConnectorRecognitionResult obj)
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
                RecognitionEngineJNI.delete_ConnectorRecognitionResult(swigCPtr);
            }
            swigCPtr = 0L;
        }
    }

    public ConnectorRecognitionResult()
    {
        this(RecognitionEngineJNI.new_ConnectorRecognitionResult__SWIG_0(), true);
    }

    public ConnectorRecognitionResult(ConnectorInfo info, SizeTVector indexes)
    {
        // Both arguments go in as raw pointers from getCPtr, so a null argument sends 0.
        this(RecognitionEngineJNI.new_ConnectorRecognitionResult__SWIG_1(ConnectorInfo.getCPtr(info), info, SizeTVector.getCPtr(indexes), indexes), true);
    }

    public ConnectorRecognitionResult(ConnectorRecognitionResult other)
    {
        this(RecognitionEngineJNI.new_ConnectorRecognitionResult__SWIG_2(getCPtr(other), other), true);
    }

    public ConnectorInfo getConnectorInfo()
    {
        // The ConnectorInfo is created with ownership set to false, so deleting the returned
        // wrapper never frees the native connector; the same holds for getIndexesOfGestures.
        return new ConnectorInfo(RecognitionEngineJNI.ConnectorRecognitionResult_getConnectorInfo__SWIG_0(swigCPtr, this), false);
    }

    public SizeTVector getIndexesOfGestures()
    {
        return new SizeTVector(RecognitionEngineJNI.ConnectorRecognitionResult_getIndexesOfGestures__SWIG_0(swigCPtr, this), false);
    }
}
