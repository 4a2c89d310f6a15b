/*
 * Builds polygon-like shapes by joining the recognized vertices, in order, with straight
 * three-point strokes grouped in one container. A closed shape gets an extra segment from the last
 * vertex back to the first.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;

class NRRSimpleShapeStrokesBuilder extends NRRShapeStrokesBuilderBase
{
    public NRRSimpleShapeStrokesBuilder(NRRPenSettings penSettings, ShapeInfo shapeInfo)
    {
        super(penSettings, shapeInfo);
    }

    public SpenObjectBase buildLayoutObject()
    {
        PointFVector points = mShapeInfo.getRecognizedPoints();
        int size = (int)points.size();

        // With no points no object is built, and the caller skips the null.
        if(size == 0)
            return null;

        SpenObjectContainer container = new SpenObjectContainer();

        // Joins n points with n-1 segments, e.g. 4 points give 3 segments, and a closed shape adds
        // a fourth. A single closed point gives one stroke from the point to itself.
        for(int i = 0; i < size - 1; ++i)
            container.appendObject(createLineStroke(points.get(i), points.get(i + 1)));

        if(mShapeInfo.isClosedShape())
            container.appendObject(createLineStroke(points.get(size - 1), points.get(0)));

        return container;
    }
}
