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

    public boolean isValid() {
        return swigCPtr != 0;
    }

    // The model's contents live in the native engine, which is not here
    public long getSignaturesNumber() {
        return 0;
    }

    public static UserModel readModel(UserModelStringReader reader) {
        return null;
    }

    public boolean writeModel(UserModelStringWriter writer) {
        return false;
    }
}
