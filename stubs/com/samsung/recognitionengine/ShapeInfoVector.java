// Stand-in for the recognition engine's shape-info vector: a handle to a native vector.
package com.samsung.recognitionengine;

public class ShapeInfoVector {
    private final long swigCPtr;
    protected boolean swigCMemOwn;

    protected ShapeInfoVector(long cPtr, boolean cMemoryOwn) {
        swigCPtr = cPtr;
        swigCMemOwn = cMemoryOwn;
    }

    protected static long getCPtr(ShapeInfoVector obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
