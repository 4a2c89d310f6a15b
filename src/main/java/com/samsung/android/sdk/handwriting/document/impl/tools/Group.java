/*
 * Gives read-only navigation over one node of a native result tree. getChildCount and getChild
 * walk down the tree, getStrokeCount and getStroke return int stroke entries, and getLabel maps a
 * native int to GroupType. Wrappers made by getChild or DLAClassifier.getResult never own their
 * node.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

public class Group {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Group(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Group obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Owned wrappers cannot be freed from Java. The flag is cleared before the throw, so a
      // second call falls through and zeroes the address.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public int getChildCount() {
    return DLAJNI.Group_getChildCount(swigCPtr, this);
  }

  public Group getChild(int index) {
    long cPtr = DLAJNI.Group_getChild(swigCPtr, this, index);
    // A 0 address becomes null, and any other address gets a non-owning wrapper.
    return (cPtr == 0) ? null : new Group(cPtr, false);
  }

  public int getStrokeCount() {
    return DLAJNI.Group_getStrokeCount(swigCPtr, this);
  }

  public int getStroke(int index) {
    return DLAJNI.Group_getStroke(swigCPtr, this, index);
  }

  public GroupType getLabel() {
    // A label value that matches no GroupType constant throws IllegalArgumentException.
    return GroupType.swigToEnum(DLAJNI.Group_getLabel(swigCPtr, this));
  }

  public enum GroupType {
    GT_TEXT(DLAJNI.Group_GT_TEXT_get()),
    /**
     * GT_OTHER and GT_SHAPE take the values following GT_TEXT. If native code gives GT_TEXT the
     * value 5, they become 6 and 7.
     */
    GT_OTHER,
    GT_SHAPE;

    public final int swigValue() {
      return swigValue;
    }

    public static GroupType swigToEnum(int swigValue) {
      GroupType[] swigValues = GroupType.class.getEnumConstants();
      // Direct lookup works only when position equals value, as when GT_TEXT is 0; any other case
      // falls back to the scan below.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (GroupType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + GroupType.class + " with value " + swigValue);
    }

    GroupType() {
      this.swigValue = SwigNext.next++;
    }

    GroupType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    GroupType(GroupType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    // Holds the running value for constants declared without an explicit one
    private static class SwigNext {
      /**
       * The counter sits in a nested class because enum constructors may not read the enum's own
       * non-constant static fields.
       */
      private static int next = 0;
    }
  }

}
