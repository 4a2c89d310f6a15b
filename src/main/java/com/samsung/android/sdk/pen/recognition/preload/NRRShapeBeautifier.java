package com.samsung.android.sdk.pen.recognition.preload;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointF;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeType;

/**
 * Adjusts recognized shape points before strokes are built. Only moon shapes are changed; every
 * other type is returned unchanged.
 */
class NRRShapeBeautifier {

    public static ShapeInfo beautifyShape(ShapeInfo shapeInfo) {
        switch (shapeInfo.getShapeType()) {
            case ShapeType_Moon:
                return beautifyMoon(shapeInfo);
            default:
                break;
        }

        return shapeInfo;
    }

    private static ShapeInfo beautifyMoon(ShapeInfo shapeInfo) {
        if (shapeInfo.getShapeType() == ShapeType.ShapeType_Moon) {
            PointFVector recognizedPoint = shapeInfo.getRecognizedPoints();
            // A moon must have four or six recognized points; any other count throws
            // IllegalArgumentException.
            if (recognizedPoint.size() == 4) {
                return beautifyMoonFourPoint(shapeInfo);
            } else if (recognizedPoint.size() == 6) {
                return beautifyMoonSixPoint(shapeInfo);
            }
        }
        throw new IllegalArgumentException();
    }

    private static ShapeInfo beautifyMoonFourPoint(ShapeInfo shapeInfo) {
        PointFVector recognizedPoint = shapeInfo.getRecognizedPoints();
        float relevance = shapeInfo.getRelevance();

        final int inIdx = 0;
        final int outIdx = 3;
        final int bodyIdx = 2;

        final int controlPointIdx = 1;

        PointF inPoint = recognizedPoint.get(inIdx);
        PointF outPoint = recognizedPoint.get(outIdx);
        PointF bodyPoint = recognizedPoint.get(bodyIdx);

        // Midpoint of the in point and the body point. For example, in (0,0) and body (4,0) give
        // center (2,0).
        PointF centerPoint = new PointF((inPoint.getX() + bodyPoint.getX()) / 2.0f, (inPoint.getY() + bodyPoint.getY()) / 2.0f);

        // The control point is halfway from that center to the out point. For example, center
        // (2,0) and out (2,4) give (2,2). It replaces point 1 in place.
        PointF controlPoint = new PointF((centerPoint.getX() + outPoint.getX()) / 2.0f, (centerPoint.getY() + outPoint.getY()) / 2.0f);

        recognizedPoint.set(controlPointIdx, controlPoint);

        return new ShapeInfo(ShapeType.ShapeType_Moon, recognizedPoint, relevance);
    }

    /**
     * Points 0 and 2 are the ends of the arc. Whichever of points 1 and 3 lies farther from their
     * midpoint is taken as the outer arc point, and the other as the point on the hole.
     */
    private static ShapeInfo beautifyMoonSixPoint(ShapeInfo shapeInfo) {
        PointFVector recognizedPoint = shapeInfo.getRecognizedPoints();
        if (shapeInfo.getShapeType() != ShapeType.ShapeType_Moon || recognizedPoint.size() != 6) {
            throw new IllegalArgumentException();
        }
        float relevance = shapeInfo.getRelevance();

        PointF startPoint = recognizedPoint.get(0);
        PointF middlePoint = recognizedPoint.get(1);
        PointF endPoint = recognizedPoint.get(2);
        PointF holePoint = recognizedPoint.get(3);

        PointF anchorPoint = new PointF((startPoint.getX() + endPoint.getX()) / 2.0f, (startPoint.getY() + endPoint.getY()) / 2.0f);

        PointF tmp1;
        int controlPointIdx2;
        int holePointIdx;
        tmp1 = new PointF(middlePoint.getX() - anchorPoint.getX(), middlePoint.getY() - anchorPoint.getY());

        PointF tmp2 = new PointF(holePoint.getX() - anchorPoint.getX(), holePoint.getY() - anchorPoint.getY());

        // Squared distances are compared, so no square root is needed.
        if ((tmp1.getX() * tmp1.getX() + tmp1.getY() * tmp1.getY()) < (tmp2.getX() * tmp2.getX() + tmp2.getY() * tmp2.getY())) {
            controlPointIdx2 = 1;
            holePointIdx = 4;
            // When point 3 is the farther one, the two are swapped, and the results go to indices
            // 1 and 4 instead of 3 and 5.
            PointF tmp = middlePoint;
            middlePoint = holePoint;
            holePoint = tmp;
        } else {
            controlPointIdx2 = 3;
            holePointIdx = 5;
        }

        // The control point is halfway between the anchor and the outer arc point.
        PointF controlPoint2 = new PointF((anchorPoint.getX() + middlePoint.getX()) / 2.0f, (anchorPoint.getY() + middlePoint.getY()) / 2.0f);
        recognizedPoint.set(controlPointIdx2, controlPoint2);

        // The hole is set to the center of the circle through the two ends and the hole point.
        recognizedPoint.set(holePointIdx, getCircleCenter(startPoint, endPoint, holePoint));

        return new ShapeInfo(ShapeType.ShapeType_Moon, recognizedPoint, relevance);
    }


    /**
     * Get center point of circle.
     * x = [p0.y(p1.x^2 - p2.x^2 + p1.y^2 - p2.y^2) + p1.y(p2.x^2 - p0.x^2 + p2.y^2 - p0.y^2) + p2.y(p0.x^2 - p1.x^2 + p0.y^2 - p1.y^2)
     * / (p0.y(p1.x - p2.x) + p1.y(p2.x - p0.x) + p2.y(p0.x - p1.x)) / 2.0f]
     * y = [p0.x(p2.x^2 - p1.x^2 + p2.y^2 - p1.y^2) + p1.x(p0.x^2 - p2.x^2 + p0.y^2 - p2.y^2) + p2.x(p1.x^2 - p0.x^2 + p1.y^2 – p0.y^2)
     * / (p0.y(p1.x - p2.x) + p1.y(p2.x - p0.x) + p2.y(p0.x - p1.x)) / 2.0f]
     *
     * @param arc1 First point on circle.
     * @param arc2 Second point on circle.
     * @param arc3 Third point on circle.
     * @return The center position of first point, second point and third point, the result may not be right when the input points are on a straight line.
     */
    private static PointF getCircleCenter(PointF arc1, PointF arc2, PointF arc3) {
        // Pairwise x and y differences plus squared distances from the origin; together they give
        // the circumcenter in closed form. For example, (1,0), (0,1) and (-1,0) give center (0,0).
        float dt12 = arc1.getX() - arc2.getX();
        float dt23 = arc2.getX() - arc3.getX();
        float dt31 = arc3.getX() - arc1.getX();
        float dt45 = arc1.getY() - arc2.getY();
        float dt56 = arc2.getY() - arc3.getY();
        float dt64 = arc3.getY() - arc1.getY();
        float line1Len = arc1.getX() * arc1.getX() + arc1.getY() * arc1.getY();
        float line2Len = arc2.getX() * arc2.getX() + arc2.getY() * arc2.getY();
        float line3Len = arc3.getX() * arc3.getX() + arc3.getY() * arc3.getY();
        /*
        We can infer that f = (dt12 * dt64 - dt45 * dt31) is not equal 0 if the input 3 points are not on a straight line.
        the value of f is twice the delta-area of the triangle defined by the 3 points (positive if they run counter-clockwise, or negative if clockwise).
        if f == 0, then (arc1, arc2, arc3) is on a straight line
        */
        float f = dt12 * dt64 - dt45 * dt31;
        // The factor 2 comes from the circumcenter formula. If the points are collinear, f is 0
        // and the float division gives infinite or NaN values instead of throwing.
        f *= 2;

        float circleCenterX = -(dt45 * line3Len + dt56 * line1Len + dt64 * line2Len) / f;
        float circleCenterY = (line3Len * dt12 + dt23 * line1Len + line2Len * dt31) / f;

        return new PointF(circleCenterX, circleCenterY);
    }
}
