/*
 * Holds a native sequence of ConnectorRecognitionResult entries behind swigCPtr; this is the type
 * that ConnectorRecognizer.recognize returns. Every query and edit forwards to
 * RecognitionEngineJNI with this object's pointer. delete frees the native sequence only when
 * swigCMemOwn is set and then zeros the pointer, and finalize calls delete as a fallback.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ConnectorRecognitionResultVector {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected ConnectorRecognitionResultVector(long cPtr, boolean cMemoryOwn)
    {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(ConnectorRecognitionResultVector obj)
    {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize()
    {
        delete();
    }

    /**
     * The method is synchronized and clears the owner flag before the free call, so a concurrent
     * finalize and an explicit delete cannot both free the native object.
     */
    public synchronized void delete()
    {
        if (swigCPtr != 0L) {
            if (swigCMemOwn)
            {
                swigCMemOwn = false;
                RecognitionEngineJNI.delete_ConnectorRecognitionResultVector(swigCPtr);
            }
            swigCPtr = 0L;
        }
    }

    public ConnectorRecognitionResultVector()
    {
        this(RecognitionEngineJNI.new_ConnectorRecognitionResultVector__SWIG_0(), true);
    }

    public ConnectorRecognitionResultVector(long n)
    {
        this(RecognitionEngineJNI.new_ConnectorRecognitionResultVector__SWIG_1(n), true);
    }

    public long size()
    {
        return RecognitionEngineJNI.ConnectorRecognitionResultVector_size(swigCPtr, this);
    }

    public long capacity()
    {
        return RecognitionEngineJNI.ConnectorRecognitionResultVector_capacity(swigCPtr, this);
    }

    public void reserve(long n)
    {
        RecognitionEngineJNI.ConnectorRecognitionResultVector_reserve(swigCPtr, this, n);
    }

    public boolean isEmpty()
    {
        return RecognitionEngineJNI.ConnectorRecognitionResultVector_isEmpty(swigCPtr, this);
    }

    public void clear()
    {
        RecognitionEngineJNI.ConnectorRecognitionResultVector_clear(swigCPtr, this);
    }

    public void add(ConnectorRecognitionResult x)
    {
        RecognitionEngineJNI.ConnectorRecognitionResultVector_add(swigCPtr, this, ConnectorRecognitionResult.getCPtr(x), x);
    }

    public ConnectorRecognitionResult get(int i)
    {
        // Each get returns a new wrapper without ownership, so every call yields a distinct Java
        // object and none of them frees the native entry.
        return new ConnectorRecognitionResult(RecognitionEngineJNI.ConnectorRecognitionResultVector_get(swigCPtr, this, i), false);
    }

    public void set(int i, ConnectorRecognitionResult val)
    {
        RecognitionEngineJNI.ConnectorRecognitionResultVector_set(swigCPtr, this, i, ConnectorRecognitionResult.getCPtr(val), val);
    }
}
