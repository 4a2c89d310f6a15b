/*
 * Base for builders that turn a recognized ShapeInfo into stroke objects, holding the pen settings
 * and the shape. Subclasses call createLineStroke to make each straight segment, and every segment
 * gets the same pen style from setStrokeStyle.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.os.SystemClock;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointF;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

class NRRShapeStrokesBuilderBase
{
    private NRRPenSettings  mPenSettings;
    protected ShapeInfo     mShapeInfo;

    NRRShapeStrokesBuilderBase(NRRPenSettings penSettings, ShapeInfo shapeInfo)
    {
        mPenSettings = penSettings;
        mShapeInfo = shapeInfo;
    }

    protected void setStrokeStyle(SpenObjectStroke stroke)
    {
        stroke.setPenName(mPenSettings.getPenName());
        stroke.setPenSize(mPenSettings.getPenSize());
        stroke.setColor(mPenSettings.getColor());
        // Fixed width is set to the pen size and then enabled, so the segment's width comes from
        // the pen size.
        stroke.setFixedWidth(mPenSettings.getPenSize());
        stroke.setFixedWidthEnabled(true);
    }

    protected void addPointToStroke(SpenObjectStroke stroke, com.samsung.android.sdk.handwriting.shape.impl.tools.PointF pointF)
    {
        // Each point gets pressure 1 and the current uptime in milliseconds, truncated to int, as
        // its timestamp.
        stroke.addPoint(new android.graphics.PointF(pointF.getX(), pointF.getY()), 1, (int)SystemClock.uptimeMillis());
    }

    protected SpenObjectStroke createLineStroke(com.samsung.android.sdk.handwriting.shape.impl.tools.PointF startF, com.samsung.android.sdk.handwriting.shape.impl.tools.PointF endF)
    {
        SpenObjectStroke stroke = new SpenObjectStroke();
        stroke.setToolType(0);
        addPointToStroke(stroke, startF);
        // Adds the midpoint between the two ends, e.g. (0,0) and (10,4) give (5,2), so each
        // segment has three points.
        addPointToStroke(stroke, new PointF((startF.getX() + endF.getX()) / 2, (startF.getY() + endF.getY()) / 2));
        addPointToStroke(stroke, endF);
        setStrokeStyle(stroke);
        stroke.setCurveEnabled(false);

        return stroke;
    }
}
