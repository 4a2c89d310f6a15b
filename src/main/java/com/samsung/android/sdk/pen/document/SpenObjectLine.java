package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.samsung.android.sdk.pen.util.SpenError;

/** 
 * @brief 	Represents the line object.
 * The line object is represented by the two points of both ends and the start point.
 */
public final class SpenObjectLine extends SpenObjectShapeBase {
	/** Beginning connector */
	public static final int	CONNECTOR_BEGIN = 0;
	
	/** Ending connector */
	public static final int CONNECTOR_END = 1;
    
	/**
	 * The line types run from 0 to LINE_TYPE_MAX - 1, and every type check rejects values outside
	 * that range. TYPE_ELBOW and TYPE_CURVE are derived from it as 1 and 2.
	 */
	private static final int LINE_TYPE_MAX = 3;
	
	/** The straight line */
	public static final int TYPE_STRAIGHT = 0;
	
	/** The polygonal line */
	public static final int TYPE_ELBOW = LINE_TYPE_MAX - 2;
	
	/** The curve line */
	public static final int TYPE_CURVE = LINE_TYPE_MAX - 1;

    /**
     * @brief 	Configuration properties required when creating, editing, or duplicating a line object.
     * 
     *          You can set the connectors, control points and rect.
     */
    public static class Properties {
    
        /**
         * These fields are filled by the native getProperties call, not by Java code; lineRect,
         * lineBeginPos, lineEndPos and lineControlPoints are the reference geometry that setRect
         * scales from.
         */
        int type;
        int controlPointCount;
        
        PointF beginConnector;
        RectF beginShapeRect;
        float beginShapeDegree;
        
        PointF endConnector;
        RectF endShapeRect;
        float endShapeDegree;
        
        PointF[] controlPoints;
        
        int changedControlPointIndex;
        PointF changedControlPoint;
        float degree;
        
        int startDirection;
        
        RectF lineRect;
        PointF lineBeginPos;
        PointF lineEndPos;
        PointF[] lineControlPoints;
                
        /**
         * Instances come only from getProperties, which fills them from native code.
         */
        private Properties() {
        }
        
        /*
         * @hide
         */
        public void setBeginConnector(PointF point, RectF shapeRect, float shapeDegree) {
            if (point == null) {
                throw new IllegalArgumentException("point can not be null.");
            }
            beginConnector = point;
            beginShapeRect = shapeRect;
            beginShapeDegree  = shapeDegree;
            // CONNECTOR_BEGIN - 1 is -1, which is below every valid control point index, so no
            // control point is marked as changed; the rotation degree is reset as well.
            changedControlPointIndex = CONNECTOR_BEGIN - 1;
            degree = 0;
        }

        /*
         * @hide
         */
        public void setEndConnector(PointF point, RectF shapeRect, float shapeDegree) {
            if (point == null) {
                throw new IllegalArgumentException("point can not be null.");
            }
            endConnector = point;
            endShapeRect = shapeRect;
            endShapeDegree = shapeDegree;
            // Same reset as for the begin connector: -1 marks no changed control point, and degree
            // returns to 0.
            changedControlPointIndex = CONNECTOR_BEGIN - 1;
            degree = 0;
        }
        
        /*
         * @hide
         */
        public void setControlPoint(int index, PointF point) {
            // Only indices below the count supplied by native code are accepted. The point itself
            // is stored as given, not copied.
            if (index < 0 || index >= controlPointCount) {
                throw new IndexOutOfBoundsException(
                        "index(" + index + ") is out of range. (control point count = " + controlPointCount + ")");
            }
            if (point == null) {
                throw new IllegalArgumentException("point can not be null.");
            }

            changedControlPointIndex = index;
            changedControlPoint = point;
        }

        /*
         * @hide
         */
        public void setRect(RectF rect) {
            if (rect == null) {
                throw new IllegalArgumentException("rect can not be.");
            }
            // A width or height under one unit is widened to one, so the scale factors computed
            // below never become zero from a degenerate target. The caller's rect is changed in
            // place.
            if (Math.abs(rect.left - rect.right) < 1) {
                rect.right += 1;
            }
            if (Math.abs(rect.top - rect.bottom) < 1) {
                rect.bottom += 1;
            }
            float fw = 0;
            // A zero-width lineRect would divide by zero, so fw stays 0 and every x collapses onto
            // rect.left; fh does the same for height below.
            if ((lineRect.right - lineRect.left) != 0) {
                fw = (rect.right - rect.left) / (lineRect.right - lineRect.left);
            }
            float fh = 0;
            if ((lineRect.bottom - lineRect.top) != 0) {
                fh = (rect.bottom - rect.top) / (lineRect.bottom - lineRect.top);
            }

            // Each connector keeps its fractional position inside the old lineRect, so the line
            // stretches with the rectangle. Example: lineRect left 0, right 100; rect left 50,
            // right 250 gives fw = 2, so a begin x of 25 maps to 50 + 25 * 2 = 100.
            beginConnector.x = rect.left + ((lineBeginPos.x - lineRect.left) * fw);
            beginConnector.y = rect.top + ((lineBeginPos.y - lineRect.top) * fh);
            endConnector.x = rect.left + ((lineEndPos.x - lineRect.left) * fw);
            endConnector.y = rect.top + ((lineEndPos.y - lineRect.top) * fh);

            // This reads lineControlPoints[i] and writes controlPoints[i] for each of
            // controlPointCount entries, so both arrays must hold at least that many non-null
            // points before setRect is called.
            for (int i = 0; i < controlPointCount; i++) {
                controlPoints[i].x = rect.left + ((lineControlPoints[i].x - lineRect.left) * fw);
                controlPoints[i].y = rect.top + ((lineControlPoints[i].y - lineRect.top) * fh);
            }
            
            // After a rect change the begin connector is marked as the changed point, and its
            // value comes from controlPoints when that array exists.
            changedControlPointIndex = CONNECTOR_BEGIN;
            if (controlPoints != null) {
                changedControlPoint = controlPoints[changedControlPointIndex];
            }
        }
    }
    
	/*
	 * @hide
	 */
    SpenObjectLine() {
        // The argument 8 is passed unchanged to the base constructor in every constructor of this
        // class.
        super(8);
    }
    
    /**
     * @brief SpenObjectLine constructor. Creates an object with the line type and the start and end point.
     */
    public SpenObjectLine(int type, PointF startPoint, PointF endPoint) {
        super(8);
        // The type and both points are checked in Java before the native init, so bad input fails
        // with IllegalArgumentException and native code is not reached.
        if (type < 0 || type >= LINE_TYPE_MAX) {
            throw new IllegalArgumentException("Unknown type");
        }
        if (startPoint == null || endPoint == null) {
            throw new IllegalArgumentException("startPoint or endPoint is null.");
        }
        // A false result from native code is turned into an unchecked exception using the last
        // SpenError code.
        if(!ObjectLine_init2(type, startPoint, endPoint)) {
            throwUncheckedException(SpenError.getError());
        }
    }
    
    /**
     * @brief SpenObjectLine constructor. Creates an object with the line type and the both ends point.
     */
    public SpenObjectLine(int type, PointF startPoint, PointF endPoint, boolean isIntegral) {
        super(8);
        if (type < 0 || type >= LINE_TYPE_MAX) {
            throw new IllegalArgumentException("Unknown type");
        }
        if (startPoint == null || endPoint == null) {
            throw new IllegalArgumentException("startPoint or endPoint is null.");
        }
        if(!ObjectLine_init3(type, startPoint, endPoint, isIntegral)) {
            throwUncheckedException(SpenError.getError());
        }
    }
    
    /**
     * @brief Sets the type of a line object.
     * 
     * @param type the line type of object. {@link #TYPE_STRAIGHT}, {@link #TYPE_ELBOW}, {@link #TYPE_CURVE}.
     * @exception IllegalArgumentException If the type is unknown.
     * @exception SpenAlreadyClosedException If the line object is already closed.
     */
    public void setLineType(int type) {
        if (type < 0 || type >= LINE_TYPE_MAX) {
            throw new IllegalArgumentException("type(" + type + ") is unknown type.");
        }
        if (!ObjectLine_setLineType(type)) {
            throwUncheckedException(SpenError.getError());
        }  
    }
    
    /**
     * @brief Returns the line type of the object.
     */
    public int getLineType() {
        return ObjectLine_getLineType();
    }
    
    /**
     * @brief Gets the path to draw a line object.
     */
    public SpenPath getPath() {
        return ObjectLine_getPath();
    }
    
    /**
     * @brief Gets the path to draw a line object when the line object has rotated at the specified angle. 
     */
    public SpenPath getPath(float degree) {
        return ObjectLine_getPathWithRotation(degree);
    }
    
    /**
     * @brief Returns the properties of a line object. 
     */
    public Properties getProperties() {
        // Properties are rebuilt on every call, so changes to a returned instance do not affect
        // this object until they are applied through the native calls.
        Properties properties = new Properties();
        
        ObjectLine_getProperties(properties);
        if (properties.lineRect == null
                || properties.lineBeginPos == null
                || properties.lineEndPos == null
                || properties.lineControlPoints == null) {
            // This fallback builds the reference geometry that setRect needs when the native call
            // leaves it unset. It assumes beginConnector and endConnector were filled.
            PointF beginPoint = new PointF(properties.beginConnector.x, properties.beginConnector.y);
            PointF endPoint = new PointF(properties.endConnector.x, properties.endConnector.y);
            if (properties.degree != 0) {
                PointF pivotPoint = new PointF((properties.beginConnector.x + properties.endConnector.x) / 2, 
                        (properties.beginConnector.y + properties.endConnector.y) / 2);
                // The connectors are rotated by the negative of degree about their midpoint.
                // Example: degree 90 gives radian -pi/2, so an offset of (10, 0) from the pivot
                // becomes (0, -10).
                double radian = (double)(0 - properties.degree) / 180 * Math.PI;
                double cosValue = Math.cos(radian);
                double sinValue = Math.sin(radian);
                
                double tempX = (double)(properties.beginConnector.x - pivotPoint.x);
                double tempY = (double)(properties.beginConnector.y - pivotPoint.y);
                beginPoint.x = (float)(tempX * cosValue - tempY * sinValue) + pivotPoint.x;
                beginPoint.y = (float)(tempX * sinValue + tempY * cosValue) + pivotPoint.y;
                
                tempX = (double)(properties.endConnector.x - pivotPoint.x);
                tempY = (double)(properties.endConnector.y - pivotPoint.y);
                endPoint.x = (float)(tempX * cosValue - tempY * sinValue) + pivotPoint.x;
                endPoint.y = (float)(tempX * sinValue + tempY * cosValue) + pivotPoint.y;
            }
            
            properties.lineRect = new RectF();
            
            // The bounding box starts as the single begin point and grows to take in the end
            // point, so left <= right and top <= bottom.
            properties.lineRect.left = beginPoint.x; properties.lineRect.right = beginPoint.x;
            properties.lineRect.top = beginPoint.y; properties.lineRect.bottom = beginPoint.y;
            if (properties.lineRect.left > endPoint.x) properties.lineRect.left = endPoint.x;
            if (properties.lineRect.right < endPoint.x) properties.lineRect.right = endPoint.x;
            if (properties.lineRect.top > endPoint.y) properties.lineRect.top = endPoint.y;
            if (properties.lineRect.bottom < endPoint.y) properties.lineRect.bottom = endPoint.y;
            
            // As in setRect, an axis thinner than one unit is widened to one, so a horizontal or
            // vertical line still has a non-zero reference size for scaling.
            if (Math.abs(properties.lineRect.left - properties.lineRect.right) < 1) {
                properties.lineRect.right += 1;
            }
            if (Math.abs(properties.lineRect.top - properties.lineRect.bottom) < 1) {
                properties.lineRect.bottom += 1;
            }
                                
            // The reference points are copies of the rotated points used for lineRect.
            properties.lineBeginPos = new PointF(beginPoint.x, beginPoint.y);
            properties.lineEndPos = new PointF(endPoint.x, endPoint.y);                        
            // Exactly three slots are made. When controlPoints is null they stay null, and when it
            // is set it must hold at least three points.
            properties.lineControlPoints = new PointF[3];
            if (properties.controlPoints != null) {
                properties.lineControlPoints[0] = new PointF(properties.controlPoints[0].x, properties.controlPoints[0].y);
                properties.lineControlPoints[1] = new PointF(properties.controlPoints[1].x, properties.controlPoints[1].y);
                properties.lineControlPoints[2] = new PointF(properties.controlPoints[2].x, properties.controlPoints[2].y);
            }
        }
        
        return properties;
    }
    
    /**
     * @brief Creates a path to draw a line object.
     */
    public static SpenPath makePath(Properties property) {
        // Null is rejected before the static native call, which takes the properties as its only
        // source.
        if (property == null) {
            throw new IllegalArgumentException("properties is null.");
        }
        return ObjectLine_makePath(property);
    }
    
    /**
     * @brief Creates a path to draw a line object. The line object is rotated by the specified degree.
     */
    public static SpenPath makePath(Properties property, float degree) {
        if (property == null) {
            throw new IllegalArgumentException("properties is null.");
        }
        return ObjectLine_makePathWithRotation(property, degree);
    }
    
    /**
     * @brief Moves the specified control point to a new position.
     * 
     * @param index the index of the control point.
     * @param point the new position of the control point.
     * @exception IllegalArgumentException If the point is null.
     * @exception IndexOutOfBoundsException If the index is not valid.
     * @exception SpenAlreadyClosedException If the line object is already closed.
     */
    public void moveControlPoint(int index, PointF point) {
        // The bounds check calls native code for the count; the message queries the count again.
        if (index < 0 || index >= getControlPointCount()) {
            throw new IndexOutOfBoundsException(
                    "index(" + index + ") is out of range. (control point count = " + ObjectLine_getControlPointCount() + ")");
        }
        if (point == null) {
            throw new IllegalArgumentException("point is null.");
        }
        if(!ObjectLine_moveControlPoint(index, point)) {
            throwUncheckedException(SpenError.getError());
        }
    }
    
    /**
     * @brief Returns the position of the specified control point.
     * @param index the index of the control point.
     * @exception IndexOutOfBoundsException If the index is not valid.
     */
    public PointF getControlPoint(int index) {
        if (index < 0 || index >= getControlPointCount()) {
            throw new IndexOutOfBoundsException(
                    "index(" + index + ") is out of range. (control point count = " + ObjectLine_getControlPointCount() + ")");
        }
        return ObjectLine_getControlPoint(index);
    }
    
    /**
     * @brief Gets the position of control point when the object which indicates the control point has rotated at the specified angle.
     * @exception IndexOutOfBoundsException If the index is not valid.
     */
    public PointF getControlPoint(int index, float degree) {
        if (index < 0 || index >= getControlPointCount()) {
            throw new IndexOutOfBoundsException(
                    "index(" + index + ") is out of range. (control point count = " + ObjectLine_getControlPointCount() + ")");
        }
        return ObjectLine_getControlPointWithRotation(index, degree);
    }
    
    /**
     * @brief Returns the control point count of a line object.
     */
    public int getControlPointCount() {
        return ObjectLine_getControlPointCount();
    }
    
    
    /**
     * @brief Sets the position of the connectors.
     * 
     * @param index the type of the connector. CONNECTOR_BEGIN and CONNECTOR_END is the beginning and ending point index.
     * @param point the new position of the connector
     * @exception IllegalArgumentException If the connector type is not valid.
     * @exception IllegalArgumentException If the point is null.
     * @exception SpenAlreadyClosedException If the line object is already closed.
     */
    public void setConnectorPosition(int index, PointF point) {
        if (index != CONNECTOR_BEGIN && index != CONNECTOR_END) {
            throw new IllegalArgumentException("connector(" + index + ") is invalid.");
        }
        if (point == null) {
            throw new IllegalArgumentException("point is null.");
        }
        if(!ObjectLine_setConnectorPosition(index, point)) {
            throwUncheckedException(SpenError.getError());
        }
    }
    
    /**
     * @brief Gets the position of the connector.
     * @param index the type of the connector. CONNECTOR_BEGIN and CONNECTOR_END is the beginning and ending point index.
     * @exception IllegalArgumentException If the connector type is not valid.
     */
    public PointF getConnectorPosition(int index) {
        if (index != CONNECTOR_BEGIN && index != CONNECTOR_END) {
            throw new IllegalArgumentException("connector(" + index + ") is invalid.");
        }
        return ObjectLine_getConnectorPosition(index);
    }
    
    /**
     * @brief Gets the position of the connector when the object which indicates the connector has rotated at the specified angle.
     * @param index the type of the connector. CONNECTOR_BEGIN and CONNECTOR_END is the beginning and ending point index.
     * @exception IllegalArgumentException If the connector type is not valid.
     */
    public PointF getConnectorPosition(int index, float degree) {
        if (index != CONNECTOR_BEGIN && index != CONNECTOR_END) {
            throw new IllegalArgumentException("connector(" + index + ") is invalid.");
        }
        return ObjectLine_getConnectorPositionWithRotation(index, degree);
    }
    
    /**
     * @brief Returns the object connected to the specified connector.
     * @param index the type of the connector. CONNECTOR_BEGIN and CONNECTOR_END is the beginning and ending point index.
     * @exception IllegalArgumentException If the connector type is not valid.
     */
    public SpenObjectShapeBase getConnectedObject(int index) {
        if (index != CONNECTOR_BEGIN && index != CONNECTOR_END) {
            throw new IllegalArgumentException("connector(" + index + ") is invalid.");
        }
        return ObjectLine_getConnectedObject(index);
    }
    
    /**
     * @brief Connects the specified connector of a line object to a magnetic connection point of another shape.
     * 
     * @param index the type of the connector. CONNECTOR_BEGIN and CONNECTOR_END is the beginning and ending point index.
     * @param targetShape An object to connect.
     * @param indexOfTargetMagneticConnectionPoint the index of the magnetic connection point of the target shape.
     * @exception IllegalArgumentException If the connector type is not valid.
     * @exception IllegalArgumentException If the targetShape is null.
     * @exception IndexOutOfBoundsException If the connection point is not valid.
     * @exception SpenAlreadyClosedException If the line object is already closed.
     */
    public void connect(int index, SpenObjectShapeBase targetShape, int indexOfTargetMagneticConnectionPoint) {
        if (index != CONNECTOR_BEGIN && index != CONNECTOR_END) {
            throw new IllegalArgumentException("connector(" + index + ") is invalid.");
        }
        if (targetShape == null) {
            throw new IllegalArgumentException("targetShape is null.");
        }
        // The connection point index is checked against the target's own count before the native
        // connect.
        if (indexOfTargetMagneticConnectionPoint < 0 
                || indexOfTargetMagneticConnectionPoint >= targetShape.getMagneticConnectionPointCount()) {
            throw new IndexOutOfBoundsException("indexOfTargetMagneticConnectionPoint(" 
                    + indexOfTargetMagneticConnectionPoint + ") is invalid.");
        }
        if(!ObjectLine_connect3(index, targetShape, indexOfTargetMagneticConnectionPoint)) {
            throwUncheckedException(SpenError.getError());
        }
    }
    
    
    /**
     * @brief Disconnects the specified connector of a line object.
     * @param index the type of the connector. CONNECTOR_BEGIN and CONNECTOR_END is the beginning and ending point index.
     * @exception IllegalArgumentException If the connector type is not valid.
     * @exception SpenAlreadyClosedException If the line object is already closed.
     */
    public void disconnect(int index) {
        if (index != CONNECTOR_BEGIN && index != CONNECTOR_END) {
            throw new IllegalArgumentException("connector(" + index + ") is invalid.");
        }
        if(!ObjectLine_disconnect(index)){
            throwUncheckedException(SpenError.getError());
        }
    }
    
    /**
     * @brief Duplicates the source object content at the current object. 
     * @param source Duplicate source object.
     * @exception IllegalArgumentException If the source is null.
     * @exception SpenAlreadyClosedException If the line object is already closed.
     */
    @Override
    public void copy(SpenObjectBase source) {
        if (source == null) {
            throw new IllegalArgumentException("source is null.");
        }
        if(!ObjectLine_copy(source)){
            throwUncheckedException(SpenError.getError());
        }
    }
    
    /**
     * Error code 19 is reported as SpenAlreadyClosedException; every other code goes through
     * SpenError's generic unchecked mapping.
     */
    private void throwUncheckedException(int errorCode) {
        // 19: the object is already closed
        if (errorCode == 19) {
            throw new SpenAlreadyClosedException("SpenObjectLine(" + this + ") is already closed");
        } else {
            SpenError.ThrowUncheckedException(errorCode);
        }
    }
    
    /*
     * @hide
     */
    void setPenName(String penName) {
        if (!ObjectLine_setPenName(penName)) {
            throwUncheckedException(SpenError.getError());
        }
    }
    
    /*
     * @hide
     */
    String getPenName() {
        return ObjectLine_getPenName();
    }
    
    /*
     * @hide
     */
    void setDefaultPenName(String penName) {
        // Older native libraries may lack this method; the resulting UnsatisfiedLinkError is
        // logged and ignored, so the call does nothing.
        try {
            if (!ObjectLine_setDefaultPenName(penName)) {
                throwUncheckedException(SpenError.getError());
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.w("SpenObjectLine", "Native method is not found. Please update S Pen SDK libraries.");
        }
    }
    
    /*
     * @hide
     */
    String getDefaultPenName() {
        // When the native method is missing, null is returned instead of throwing.
        try {
            return ObjectLine_getDefaultPenName();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.w("SpenObjectLine", "Native method is not found. Please update S Pen SDK libraries.");
            return null;
        }
    }
    
    /*
     * @hide
     */
    void setAdvancedPenSetting(String setting) {
        if (!ObjectLine_setAdvancedPenSetting(setting)) {
            throwUncheckedException(SpenError.getError());
        }
    }
    
    /*
     * @hide
     */
    String getAdvancedPenSetting() {
        return ObjectLine_getAdvancedPenSetting();
    }
    
    private native boolean ObjectLine_init1();
    private native boolean ObjectLine_init2(int type, PointF startPoint, PointF endPoint);
    private native boolean ObjectLine_init3(int type, PointF startPoint, PointF endPoint, boolean isIntegral);
    private native boolean ObjectLine_setLineType(int type);
    private native int ObjectLine_getLineType();
    private native SpenPath ObjectLine_getPath();
    private native SpenPath ObjectLine_getPathWithRotation(float degree);
    private native Properties ObjectLine_getProperties(Properties prop);
    private static native SpenPath ObjectLine_makePath(Properties prop);
    private static native SpenPath ObjectLine_makePathWithRotation(Properties prop, float degree);
    private native boolean ObjectLine_moveControlPoint(int index, PointF point);
    private native PointF ObjectLine_getControlPoint(int index);
    private native PointF ObjectLine_getControlPointWithRotation(int index, float degree);        
    private native int ObjectLine_getControlPointCount();
    private native boolean ObjectLine_setConnectorPosition(int index, PointF point);
    private native PointF ObjectLine_getConnectorPosition(int index);
    private native PointF ObjectLine_getConnectorPositionWithRotation(int index, float degree);
    private native SpenObjectShapeBase ObjectLine_getConnectedObject(int index);
    private native boolean ObjectLine_connect1(int index, SpenObjectShapeBase targetShape, PointF point);
    private native boolean ObjectLine_connect2(int index, SpenObjectShapeBase targetShape, boolean isIntegral);
    private native boolean ObjectLine_connect3(int index, SpenObjectShapeBase targetShape, int indexOfTargetMagneticConnectionPoint);
    private native boolean ObjectLine_disconnect(int index);
    private native boolean ObjectLine_copy(SpenObjectBase source);
    private native boolean ObjectLine_setPenName(String penName);
    private native String ObjectLine_getPenName();
    private native boolean ObjectLine_setDefaultPenName(String pen);
    private native String ObjectLine_getDefaultPenName();
    private native boolean ObjectLine_setAdvancedPenSetting(String setting);
    private native String ObjectLine_getAdvancedPenSetting();
}
