/*
 * Turns the point lists that `ShapeInfo` generates into a container holding one stroke per
 * non-empty list, styled by the base class. The two shorter overloads forward to the
 * three-argument form with point size 100 and curve enabled. The result is null when no stroke can
 * be built.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.graphics.PointF;
import android.os.SystemClock;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.VectorPointFVectors;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import java.util.Arrays;

class NRRDefaultShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {

    public NRRDefaultShapeStrokesBuilder(NRRPenSettings penSetting, ShapeInfo shapeInfo) {
        super(penSetting, shapeInfo);
    }

    public SpenObjectBase buildLayoutObject() {
        return buildLayoutObject(100, true);    // Default point size 100 & curve line
    }

    public SpenObjectBase buildLayoutObject(int pointSize) {
        return buildLayoutObject(pointSize, true);  // Default curve line
    }

    public SpenObjectBase buildLayoutObject(int pointSize, boolean isCurve) {
        // `pointSize` is passed straight to `generatePoints`, and each returned vector becomes a
        // candidate stroke.
        VectorPointFVectors vectorsPointFVector = mShapeInfo.generatePoints(pointSize);
        int size = (int) vectorsPointFVector.size();

        // No generated point lists means nothing to draw, so null is returned instead of an empty
        // container.
        if (size == 0) {
            return null;
        } else {
            SpenObjectContainer penObjectContainer = new SpenObjectContainer();
            for (int i = 0; i < size; i++) {
                PointFVector pointFVector = vectorsPointFVector.get(i);

                int ptSize = (int) pointFVector.size();
                // Empty point lists are skipped, because a stroke needs at least one point.
                if (ptSize == 0) {
                    continue;
                }
                PointF[] points = new PointF[ptSize];
                float[] pressure = new float[ptSize];
                int[] timeStamp = new int[ptSize];
                // Every point gets the same pressure of 1.0, so the stroke width does not vary
                // along the shape.
                Arrays.fill(pressure, 1.0f);
                int pointIndex = 0;
                for (int j = 0; j < ptSize; j++) {
                    com.samsung.android.sdk.handwriting.shape.impl.tools.PointF pt = pointFVector.get(j);

                    points[pointIndex] = new PointF(pt.getX(), pt.getY());
                    // Each point is stamped with the current uptime in milliseconds, cast to int.
                    // Points in one stroke therefore carry nearly identical times.
                    timeStamp[pointIndex] = (int) SystemClock.uptimeMillis();
                    pointIndex++;
                }

                SpenObjectStroke objectStroke = new SpenObjectStroke(null, points, pressure, timeStamp);
                // Default setting for shape stroke setting
                setStrokeStyle(objectStroke);
                objectStroke.setToolType(0);
                objectStroke.setCurveEnabled(isCurve);
                penObjectContainer.appendObject(objectStroke);
            }

            // If every list was empty, the container has no children and null is returned, the
            // same as for no lists at all.
            if (penObjectContainer.getObjectList().isEmpty()) {
                return null;
            }
            return penObjectContainer;
        }
    }
}
