/*
 * Wraps a native verifier built from a UserModel. isAuthentic asks the native side whether a
 * Signature matches that model, under the current strictness level and extra-signature settings.
 * isModelChanged and getModel let callers learn whether the native model was altered and fetch a
 * copy of it. StrictnessLevel converts between Java constants and the native integer codes that
 * cross the JNI boundary.
 */
package com.samsung.recognitionengine;

/**
 * This class is intended for fast verification recognition.
 */
public class Verifier {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected Verifier(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Verifier obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_Verifier(swigCPtr);
      }
      // The pointer is zeroed even for a non-owning wrapper, so later calls pass 0 to the native
      // side.
      swigCPtr = 0;
    }
  }

  public Verifier(UserModel um) {
    this(RecognitionEngineJNI.new_Verifier(UserModel.getCPtr(um), um), true);
  }

  public boolean isAuthentic(Signature sig) {
    return RecognitionEngineJNI.Verifier_isAuthentic(swigCPtr, this, Signature.getCPtr(sig), sig);
  }

  public void setStrictnessLevel(Verifier.StrictnessLevel level) {
    // Only the integer code crosses to native code, so a null level throws NullPointerException
    // here.
    RecognitionEngineJNI.Verifier_setStrictnessLevel(swigCPtr, this, level.swigValue());
  }

  public Verifier.StrictnessLevel getStrictnessLevel() {
    return Verifier.StrictnessLevel.swigToEnum(RecognitionEngineJNI.Verifier_getStrictnessLevel(swigCPtr, this));
  }

  public void setAddExtraSignatures(boolean addSignatures) {
    RecognitionEngineJNI.Verifier_setAddExtraSignatures(swigCPtr, this, addSignatures);
  }

  public boolean isAddExtraSignatures() {
    return RecognitionEngineJNI.Verifier_isAddExtraSignatures(swigCPtr, this);
  }

  public void setAddExtraSignaturesToFullModel(boolean addSignatures) {
    RecognitionEngineJNI.Verifier_setAddExtraSignaturesToFullModel(swigCPtr, this, addSignatures);
  }

  public boolean isAddExtraSignaturesToFullModel() {
    return RecognitionEngineJNI.Verifier_isAddExtraSignaturesToFullModel(swigCPtr, this);
  }

  public boolean isModelChanged() {
    return RecognitionEngineJNI.Verifier_isModelChanged(swigCPtr, this);
  }

  public UserModel getModel() {
    // The wrapper is created with ownership true. Each call yields an object whose delete or
    // finalize frees the native model it points to.
    return new UserModel(RecognitionEngineJNI.Verifier_getModel(swigCPtr, this), true);
  }

public enum StrictnessLevel {
  StrictnessLevel_High,
  StrictnessLevel_Medium,
  StrictnessLevel_Low;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Constants declared without explicit values get codes equal to their declaration index, so the
   * array lookup usually hits. For example, 1 returns StrictnessLevel_Medium. The scan covers
   * explicit codes that differ from the index. A code matching no constant throws.
   */
  public static StrictnessLevel swigToEnum(int swigValue) {
    StrictnessLevel[] swigValues = StrictnessLevel.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (StrictnessLevel swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + StrictnessLevel.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private StrictnessLevel() {
    // Assigns consecutive codes from the shared counter: High 0, Medium 1, Low 2.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private StrictnessLevel(int swigValue) {
    this.swigValue = swigValue;
    // Moving the counter past an explicit code makes the next default constant follow it instead
    // of reusing a code.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private StrictnessLevel(StrictnessLevel swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because an enum constructor may not read the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}

}
