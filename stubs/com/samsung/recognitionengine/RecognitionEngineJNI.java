// Stand-in for the signature engine's JNI bridge; the native library is not rebuilt, so each call needs it.
package com.samsung.recognitionengine;

public class RecognitionEngineJNI {
    public final static native long new_Verifier(long jarg1, UserModel jarg1_);
    public final static native void delete_Verifier(long jarg1);
    public final static native boolean Verifier_isAuthentic(long jarg1, Verifier jarg1_, long jarg2, Signature jarg2_);
    public final static native void Verifier_setStrictnessLevel(long jarg1, Verifier jarg1_, int jarg2);
    public final static native int Verifier_getStrictnessLevel(long jarg1, Verifier jarg1_);
    public final static native void Verifier_setAddExtraSignatures(long jarg1, Verifier jarg1_, boolean jarg2);
    public final static native boolean Verifier_isAddExtraSignatures(long jarg1, Verifier jarg1_);
    public final static native void Verifier_setAddExtraSignaturesToFullModel(long jarg1, Verifier jarg1_, boolean jarg2);
    public final static native boolean Verifier_isAddExtraSignaturesToFullModel(long jarg1, Verifier jarg1_);
    public final static native boolean Verifier_isModelChanged(long jarg1, Verifier jarg1_);
    public final static native long Verifier_getModel(long jarg1, Verifier jarg1_);
    public final static native long new_VectorShapeInfoVectors__SWIG_0();
    public final static native long new_VectorShapeInfoVectors__SWIG_1(long jarg1);
    public final static native void delete_VectorShapeInfoVectors(long jarg1);
    public final static native long VectorShapeInfoVectors_size(long jarg1, VectorShapeInfoVectors jarg1_);
    public final static native long VectorShapeInfoVectors_capacity(long jarg1, VectorShapeInfoVectors jarg1_);
    public final static native void VectorShapeInfoVectors_reserve(long jarg1, VectorShapeInfoVectors jarg1_, long jarg2);
    public final static native boolean VectorShapeInfoVectors_isEmpty(long jarg1, VectorShapeInfoVectors jarg1_);
    public final static native void VectorShapeInfoVectors_clear(long jarg1, VectorShapeInfoVectors jarg1_);
    public final static native void VectorShapeInfoVectors_add(long jarg1, VectorShapeInfoVectors jarg1_, long jarg2, ShapeInfoVector jarg2_);
    public final static native long VectorShapeInfoVectors_get(long jarg1, VectorShapeInfoVectors jarg1_, int jarg2);
    public final static native void VectorShapeInfoVectors_set(long jarg1, VectorShapeInfoVectors jarg1_, int jarg2, long jarg3, ShapeInfoVector jarg3_);
}
