// Stand-in for the signature engine's user model: a handle to a native model.
package com.samsung.recognitionengine;

public class UserModel {
    private final long swigCPtr;
    protected boolean swigCMemOwn;

    protected UserModel(long cPtr, boolean cMemoryOwn) {
        swigCPtr = cPtr;
        swigCMemOwn = cMemoryOwn;
    }

    protected static long getCPtr(UserModel obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
