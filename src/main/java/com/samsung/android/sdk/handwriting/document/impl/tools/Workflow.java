/*
 * Wraps a native workflow that the classifier runs receive, and canContinue asks it whether work
 * may go on. delete frees an owned native object once, clearing the flag first, and finalize calls
 * delete as a fallback.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

public class Workflow {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Workflow(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Workflow obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DLAJNI.delete_Workflow(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean canContinue() {
    return DLAJNI.Workflow_canContinue(swigCPtr, this);
  }

}
