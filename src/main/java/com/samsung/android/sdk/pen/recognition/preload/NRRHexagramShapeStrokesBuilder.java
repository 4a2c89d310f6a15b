/*
 * Draws a recognized hexagram as two separate closed triangles of straight line strokes. The six
 * recognized points are split into corners 0-1-2 and 3-4-5. Each line is made by the base class's
 * `createLineStroke`, and all six lines go into one container.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeType;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;

class NRRHexagramShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {
    public NRRHexagramShapeStrokesBuilder(NRRPenSettings penSetting, ShapeInfo shapeInfo) {
        super(penSetting, shapeInfo);
    }

    public SpenObjectBase buildLayoutObject() {
        PointFVector recognizePoint = mShapeInfo.getRecognizedPoints();
        // Either a non-hexagram type or a point count other than 6 throws
        // `IllegalArgumentException`, which guarantees that indices 0 to 5 below exist.
        if ((mShapeInfo.getShapeType() != ShapeType.ShapeType_Hexagram) || (recognizePoint.size() != 6)) {
            throw new IllegalArgumentException();
        }
        SpenObjectContainer spenObjectContainer = new SpenObjectContainer();
        // The first triangle runs 0 to 1, 1 to 2, then back from 2 to 0 to close it.
        spenObjectContainer.appendObject(createLineStroke(recognizePoint.get(0), recognizePoint.get(1)));
        spenObjectContainer.appendObject(createLineStroke(recognizePoint.get(1), recognizePoint.get(2)));
        spenObjectContainer.appendObject(createLineStroke(recognizePoint.get(2), recognizePoint.get(0)));

        // The second triangle closes the same way, over points 3, 4 and 5.
        spenObjectContainer.appendObject(createLineStroke(recognizePoint.get(3), recognizePoint.get(4)));
        spenObjectContainer.appendObject(createLineStroke(recognizePoint.get(4), recognizePoint.get(5)));
        spenObjectContainer.appendObject(createLineStroke(recognizePoint.get(5), recognizePoint.get(3)));

        return spenObjectContainer;
    }
}
