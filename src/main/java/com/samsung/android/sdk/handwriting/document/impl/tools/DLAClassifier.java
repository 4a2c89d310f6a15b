/*
 * Wraps a native layout classifier held by address in swigCPtr. An init overload builds it from a
 * folder path, a byte array or a native stream, and returns null when the native side yields
 * address 0. Callers feed strokes with addStroke and removeStroke, run analyze, classify or a
 * split method with a Workflow, and read the outcome through getResult as a Group tree. Each call
 * hands DLAJNI both the address and this, which keeps the wrapper reachable while native code
 * runs. dispose frees an owned native object once, and finalize calls it as a fallback.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

public class DLAClassifier {
  /**
   * Native address of the classifier; it becomes 0 after dispose, and later calls then pass 0 to
   * native code.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must delete the native object; every init sets it, while the protected
   * constructor can wrap an address without taking ownership.
   */
  protected transient boolean swigCMemOwn;

  protected DLAClassifier(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DLAClassifier obj) {
    // A null wrapper maps to address 0, which lets static helpers accept a missing object without
    // a check.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    dispose();
  }

  public synchronized void dispose() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native delete, so a second dispose or a later finalize
        // never deletes the same object twice.
        swigCMemOwn = false;
        DLAJNI.delete_DLAClassifier(swigCPtr);
      }
      // The address is zeroed even when not owned, so a non-owning wrapper simply detaches.
      swigCPtr = 0;
    }
  }

  public static DLAClassifier init(String absoluteFolderPath) {
    long cPtr = DLAJNI.DLAClassifier_init__SWIG_0(absoluteFolderPath);
    // Address 0 means native construction failed, and the caller gets null instead of a wrapper
    // around nothing.
    return (cPtr == 0) ? null : new DLAClassifier(cPtr, true);
  }

  public static DLAClassifier init(byte[] config) {
    long cPtr = DLAJNI.DLAClassifier_init__SWIG_1(config);
    return (cPtr == 0) ? null : new DLAClassifier(cPtr, true);
  }

  public static DLAClassifier init(SWIGTYPE_p_std__istream istream) {
    long cPtr = DLAJNI.DLAClassifier_init__SWIG_2(SWIGTYPE_p_std__istream.getCPtr(istream));
    return (cPtr == 0) ? null : new DLAClassifier(cPtr, true);
  }

  public int addStroke(Stroke stroke) {
    return DLAJNI.DLAClassifier_addStroke(swigCPtr, this, stroke);
  }

  public int removeStroke(int strokeId) {
    return DLAJNI.DLAClassifier_removeStroke(swigCPtr, this, strokeId);
  }

  public int analyze(boolean reset, Workflow workFlow) {
    // A null workFlow reaches native code as address 0.
    return DLAJNI.DLAClassifier_analyze(swigCPtr, this, reset, Workflow.getCPtr(workFlow), workFlow);
  }

  public int classify(boolean reset, Workflow workFlow) {
    return DLAJNI.DLAClassifier_classify(swigCPtr, this, reset, Workflow.getCPtr(workFlow), workFlow);
  }

  public int splitToTextLines(vectori strokes, Workflow workFlow) {
    return DLAJNI.DLAClassifier_splitToTextLines(swigCPtr, this, vectori.getCPtr(strokes), strokes, Workflow.getCPtr(workFlow), workFlow);
  }

  public int splitAllToTextLines(Workflow workFlow) {
    return DLAJNI.DLAClassifier_splitAllToTextLines(swigCPtr, this, Workflow.getCPtr(workFlow), workFlow);
  }

  public Group getResult() {
    long cPtr = DLAJNI.DLAClassifier_getResult(swigCPtr, this);
    // The Group is built with ownership false, so deleting it never frees the native result.
    return (cPtr == 0) ? null : new Group(cPtr, false);
  }

  public String getModelsDescription() {
    return DLAJNI.DLAClassifier_getModelsDescription(swigCPtr, this);
  }

  public void reset(boolean recreateClassifier) {
    DLAJNI.DLAClassifier_reset(swigCPtr, this, recreateClassifier);
  }

  public enum ErrorCode {
    EC_SUCCESS(DLAJNI.DLAClassifier_EC_SUCCESS_get()),
    EC_FAIL(DLAJNI.DLAClassifier_EC_FAIL_get());

    public final int swigValue() {
      return swigValue;
    }

    public static ErrorCode swigToEnum(int swigValue) {
      ErrorCode[] swigValues = ErrorCode.class.getEnumConstants();
      // Fast path: a constant whose position equals its value is found by index. For example,
      // value 1 with EC_FAIL at position 1 and value 1 returns it directly. Otherwise a linear
      // scan runs, and an unknown value throws.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (ErrorCode swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + ErrorCode.class + " with value " + swigValue);
    }

    ErrorCode() {
      this.swigValue = SwigNext.next++;
    }

    ErrorCode(int swigValue) {
      this.swigValue = swigValue;
      // Any constant declared later without a value would continue from here, one higher.
      SwigNext.next = swigValue+1;
    }

    ErrorCode(ErrorCode swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    // Holds the running value for constants declared without an explicit one
    private static class SwigNext {
      private static int next = 0;
    }
  }

}
