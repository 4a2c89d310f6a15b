/*
 * Wraps a native connector description held as a pointer in swigCPtr. Its begin and end points,
 * the arrow type at each end, the connector type and the bend points are all read and written
 * through RecognitionEngineJNI calls. swigCMemOwn decides whether delete frees the native object:
 * public constructors create one and own it, while the protected constructor lets the container
 * and result classes hand out views they do not own. Enum values cross the boundary as ordinals,
 * so the order of ArrowType and ConnectorType must match the native numbering.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ConnectorInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected ConnectorInfo(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(ConnectorInfo obj)
  {
    return obj == null ? 0L : obj.swigCPtr;
  }
  
  protected void finalize()
  {
    delete();
  }
  
  /**
   * Frees the native object only when owned, then zeros the pointer, so repeated calls and the
   * later finalize do nothing more; after it every accessor passes a zero pointer.
   */
  public synchronized void delete()
  {
    if (swigCPtr != 0L) {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ConnectorInfo(swigCPtr);
      }
      swigCPtr = 0L;
    }
  }
  
  public ConnectorInfo()
  {
    this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_0(), true);
  }
  
  public ConnectorInfo(PointF start, PointF end)
  {
    this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_1(PointF.getCPtr(start), start, PointF.getCPtr(end), end), true);
  }
  
  public ConnectorInfo(PointF start, PointF end, ArrowType startType, ArrowType endType)
  {
    this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_2(PointF.getCPtr(start), start, PointF.getCPtr(end), end, startType.ordinal(), endType.ordinal()), true);
  }
  
  public ConnectorInfo(ConnectorType type, PointF start, PointF end, ArrowType startType, ArrowType endType, PointFVector points)
  {
    this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_3(type.ordinal(), PointF.getCPtr(start), start, PointF.getCPtr(end), end, startType.ordinal(), endType.ordinal(), PointFVector.getCPtr(points), points), true);
  }
  
  public ConnectorInfo(ConnectorInfo other)
  {
    this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_4(getCPtr(other), other), true);
  }
  
  public ConnectorType getConnectorType()
  {
    // The native int indexes values(), so a number outside the enum's range throws
    // ArrayIndexOutOfBoundsException.
    return ConnectorType.values()[RecognitionEngineJNI.ConnectorInfo_getConnectorType(swigCPtr, this)];
  }
  
  public PointF getBeginPoint()
  {
    // The returned PointF is created with its ownership flag set to true, unlike the non-owning
    // views handed out by the vector and result classes.
    return new PointF(RecognitionEngineJNI.ConnectorInfo_getBeginPoint(swigCPtr, this), true);
  }
  
  public void setBeginPoint(PointF value)
  {
    RecognitionEngineJNI.ConnectorInfo_setBeginPoint(swigCPtr, this, PointF.getCPtr(value), value);
  }
  
  public PointF getEndPoint()
  {
    return new PointF(RecognitionEngineJNI.ConnectorInfo_getEndPoint(swigCPtr, this), true);
  }
  
  public void setEndPoint(PointF value)
  {
    RecognitionEngineJNI.ConnectorInfo_setEndPoint(swigCPtr, this, PointF.getCPtr(value), value);
  }
  
  public ArrowType getBeginPointType()
  {
    return ArrowType.values()[RecognitionEngineJNI.ConnectorInfo_getBeginPointType(swigCPtr, this)];
  }
  
  public void setBeginPointType(ArrowType value)
  {
    RecognitionEngineJNI.ConnectorInfo_setBeginPointType(swigCPtr, this, value.ordinal());
  }
  
  public ArrowType getEndPointType()
  {
    return ArrowType.values()[RecognitionEngineJNI.ConnectorInfo_getEndPointType(swigCPtr, this)];
  }
  
  public void setEndPointType(ArrowType value)
  {
    RecognitionEngineJNI.ConnectorInfo_setEndPointType(swigCPtr, this, value.ordinal());
  }
  
  public PointFVector getBendPoints()
  {
    return new PointFVector(RecognitionEngineJNI.ConnectorInfo_getBendPoints(swigCPtr, this), true);
  }
  
  public void setBendPoints(PointFVector value)
  {
    RecognitionEngineJNI.ConnectorInfo_setBendPoints(swigCPtr, this, PointFVector.getCPtr(value), value);
  }
  
  public void removeBendPoint(long index)
  {
    RecognitionEngineJNI.ConnectorInfo_removeBendPoint(swigCPtr, this, index);
  }
  
  public static enum ArrowType
  {
    /**
     * ArrowType_TypesCount has ordinal 3, equal to the number of arrow styles listed before it.
     */
    ArrowType_None,  ArrowType_Angle,  ArrowType_Triangle,  ArrowType_TypesCount;
    
    private ArrowType() {}
  }
  
  public static enum ConnectorType
  {
    /**
     * ConnectorType_TypesCount has ordinal 4, one past the last real connector type.
     */
    ConnectorType_None,  ConnectorType_Straight,  ConnectorType_RightAngled,  ConnectorType_Curved,  ConnectorType_TypesCount;
    
    private ConnectorType() {}
  }
}
