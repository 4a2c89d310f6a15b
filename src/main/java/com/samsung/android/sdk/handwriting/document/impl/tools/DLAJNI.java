/*
 * Declares the native entry points that every wrapper class in this package calls. Instance-style
 * functions take the target's native address and the Java wrapper. Results are primitives, a
 * String, or a raw native address, where 0 means none. Nothing here loads a native library, so any
 * call throws UnsatisfiedLinkError until a library supplying these symbols is loaded.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

public class DLAJNI {
  /**
   * These constant getters run when the enums initialize, so the first use of ErrorCode or
   * Group.GroupType already calls into native code.
   */
  public final static native int DLAClassifier_EC_SUCCESS_get();

  public final static native int DLAClassifier_EC_FAIL_get();

  public final static native long DLAClassifier_init__SWIG_0(String absoluteFolderPath);

  public final static native long DLAClassifier_init__SWIG_1(byte[] config);

  /**
   * Receives the address of a native input stream, which is 0 when the Java wrapper is null.
   */
  public final static native long DLAClassifier_init__SWIG_2(long modelStreams);

  /**
   * The Stroke goes across as a plain Java object, not as an address, because Stroke has no native
   * counterpart.
   */
  public final static native int DLAClassifier_addStroke(long jCPtr, DLAClassifier jarg1, Stroke jarg2);

  public final static native int DLAClassifier_removeStroke(long jCPtr, DLAClassifier jarg1, int jarg2);

  public final static native int DLAClassifier_analyze(long jCPtr, DLAClassifier jarg1, boolean jarg2, long jCPtr3, Workflow jarg3);

  public final static native int DLAClassifier_classify(long jCPtr, DLAClassifier jarg1, boolean jarg2, long jCPtr3, Workflow jarg3);

  public final static native int DLAClassifier_splitToTextLines(long jCPtr, DLAClassifier jarg1, long jCPtr2, vectori jarg2, long jCPtr3, Workflow jarg3);

  public final static native int DLAClassifier_splitAllToTextLines(long jCPtr, DLAClassifier jarg1, long jCPtr2, Workflow jarg2);

  /**
   * Returns the address of a result that the classifier keeps owning, or 0 when there is none.
   */
  public final static native long DLAClassifier_getResult(long jCPtr, DLAClassifier jarg1);

  public final static native String DLAClassifier_getModelsDescription(long jCPtr, DLAClassifier jarg1);

  public final static native void DLAClassifier_reset(long jCPtr, DLAClassifier jarg1, boolean jarg2);

  public final static native int Group_getChildCount(long jCPtr, Group jarg1);

  /**
   * Returns the address of the child at the given index; the caller wraps it without ownership.
   */
  public final static native long Group_getChild(long jCPtr, Group jarg1, int jarg2);

  public final static native int Group_getStrokeCount(long jCPtr, Group jarg1);

  public final static native int Group_getStroke(long jCPtr, Group jarg1, int jarg2);

  public final static native int Group_getLabel(long jCPtr, Group jarg1);

  public final static native int Group_GT_TEXT_get();

  public final static native long new_vectori__SWIG_0();

  /**
   * Creates a native vector with the given initial size; the no-argument form above creates an
   * empty one.
   */
  public final static native long new_vectori__SWIG_1(long jarg1);

  public final static native void delete_vectori(long jCPtr);

  public final static native long vectori_size(long jCPtr, vectori jarg1);

  public final static native long vectori_capacity(long jCPtr, vectori jarg1);

  public final static native void vectori_reserve(long jCPtr, vectori jarg1, long jarg2);

  public final static native boolean vectori_isEmpty(long jCPtr, vectori jarg1);

  public final static native void vectori_clear(long jCPtr, vectori jarg1);

  public final static native void vectori_add(long jCPtr, vectori jarg1, int jarg2);

  public final static native int vectori_get(long jCPtr, vectori jarg1, int jarg2);

  public final static native void vectori_set(long jCPtr, vectori jarg1, int jarg2, int jarg3);

  public final static native boolean Workflow_canContinue(long jCPtr, Workflow jarg1);

  public final static native void delete_Workflow(long jCPtr);

  /**
   * The delete functions take only the address, because no Java wrapper is needed once the object
   * is being destroyed.
   */
  public final static native void delete_DLAClassifier(long jCPtr);
}
