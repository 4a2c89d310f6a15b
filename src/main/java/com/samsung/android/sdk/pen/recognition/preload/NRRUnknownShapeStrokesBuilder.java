/*
 * Turns the recognized points of an unrecognized shape into a single pen stroke wrapped in a
 * container for the canvas. buildLayoutObject first tries a straight-segment version built with
 * PolylineSmoother.linearize, and falls back to a curve-smoothed version only when that path
 * throws. Both paths size parallel point, pressure and timestamp arrays in advance, set every
 * pressure to 1, stamp each point with the current uptime, apply the inherited stroke style
 * through setStrokeStyle, and append the stroke to a new SpenObjectContainer. Either path returns
 * null when the smoother yields no lines or segments.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.graphics.PointF;
import android.os.SystemClock;

import com.samsung.android.sdk.handwriting.shape.impl.tools.LineF;
import com.samsung.android.sdk.handwriting.shape.impl.tools.LinesFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PolylineSmoother;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfoVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.VectorPointFVectors;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class NRRUnknownShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {
    private static final float SMALL_LINE_COEF = 0.25f;
    private static final float MIN_RECOGNITION_DISTANCE = 10.0f;
    private static final int LINEARIZE_ANGLE_CONSTANT = 30;
    /**
     * Each line is written as its start point, this many evenly spaced middle points and its end
     * point, so every line costs 16 slots in the arrays.
     */
    private static final int LINEARIZE_MIDDLE_POINT_COUNT = 14;
    private static final int CANVAS_DRAW_POINT_COUNT = 2;

    public NRRUnknownShapeStrokesBuilder(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
        super(penSettings, shapeInfo);
    }

    public SpenObjectBase buildLayoutObject() {
        // Only an exception switches to the smoothed path; a null result from the linearized path
        // is returned as is.
        try {
            return getLinearizedObject();
        } catch (Exception e) {
        }

        return getSmothedObject();
    }

    private SpenObjectBase getLinearizedObject() {
        float smallLineLength = SMALL_LINE_COEF;
        // 30 degrees is about 0.5236 radians, the angle passed to linearize together with the
        // minimum distance and small-line length.
        float angle = (float) Math.toRadians(LINEARIZE_ANGLE_CONSTANT);

        LinesFVector linesVector =
                PolylineSmoother.linearize(mShapeInfo.getRecognizedPoints(), angle, MIN_RECOGNITION_DISTANCE, smallLineLength);

        int linesCount = (int) linesVector.size();
        if (linesCount == 0) {
            return null;
        }

        SpenObjectContainer container = new SpenObjectContainer();
        SpenObjectStroke object = new SpenObjectStroke();

        // For example 3 lines give 3 * 2 + 3 * 14 = 48 points, and the loop below fills exactly
        // that many.
        int totalPoints = linesCount * CANVAS_DRAW_POINT_COUNT + linesCount * LINEARIZE_MIDDLE_POINT_COUNT;
        final PointF[] points = new PointF[totalPoints];
        final float[] pressures = new float[totalPoints];
        final int[] timestamps = new int[totalPoints];

        Arrays.fill(pressures, 1.0f);

        int pointIndex = 0;
        for (int i = 0; i < linesCount; i++) {
            LineF currentLine = linesVector.get(i);
            if (i + 1 < linesCount) {
                LineF nextLine = linesVector.get(i + 1);
                // The floats are compared exactly, so any gap, however small, between one line's
                // end and the next line's start is closed.
                if (currentLine.getEndPoint().getX() != nextLine.getStartPoint().getX() ||
                        currentLine.getEndPoint().getY() != nextLine.getStartPoint().getY()) {
                    // The joint is the midpoint of the gap, e.g. end (10, 0) and next start (12,
                    // 4) give (11, 2).
                    float newX = (nextLine.getStartPoint().getX() + currentLine.getEndPoint().getX()) / 2.0f;
                    float newY = (nextLine.getStartPoint().getY() + currentLine.getEndPoint().getY()) / 2.0f;
                    com.samsung.android.sdk.handwriting.shape.impl.tools.PointF connectingPoint =
                            new com.samsung.android.sdk.handwriting.shape.impl.tools.PointF(newX, newY);
                    // Both lines are written back, so the next iteration reads a line starting at
                    // the joint; the points emitted below still come from currentLine, which was
                    // read before this update.
                    linesVector.set(i, new LineF(currentLine.getStartPoint(), connectingPoint));
                    linesVector.set(i + 1, new LineF(connectingPoint, nextLine.getEndPoint()));
                }
            }

            points[pointIndex] = new PointF(currentLine.getStartPoint().getX(), currentLine.getStartPoint().getY());
            timestamps[pointIndex] = (int) SystemClock.uptimeMillis();

            pointIndex++;

            // The span is split into 15 equal steps, e.g. x from 0 to 30 gives dx = 2 and middle
            // points at 2, 4, … 28.
            float dx = (currentLine.getEndPoint().getX() - currentLine.getStartPoint().getX()) / (LINEARIZE_MIDDLE_POINT_COUNT + 1.0f);
            float dy = (currentLine.getEndPoint().getY() - currentLine.getStartPoint().getY()) / (LINEARIZE_MIDDLE_POINT_COUNT + 1.0f);

            for (int k = 1; k <= LINEARIZE_MIDDLE_POINT_COUNT; k++) {
                points[pointIndex] = new PointF(currentLine.getStartPoint().getX() + k * dx, currentLine.getStartPoint().getY() + k * dy);
                timestamps[pointIndex] = (int) SystemClock.uptimeMillis();
                pointIndex++;
            }

            points[pointIndex] = new PointF(currentLine.getEndPoint().getX(), currentLine.getEndPoint().getY());
            timestamps[pointIndex] = (int) SystemClock.uptimeMillis();
            pointIndex++;
        }

        object.setPoints(points, pressures, timestamps);
        setStrokeStyle(object);
        object.setToolType(0);
        object.setCurveEnabled(false);

        container.appendObject(object);

        return container;
    }

    private SpenObjectBase getSmothedObject() {
        PointFVector recognizedPoints = mShapeInfo.getRecognizedPoints();
        PolylineSmoother polylineSmoother = new PolylineSmoother();
        // The smoother splits the recognized points into ShapeInfo segments, each of which yields
        // its own points below.
        ShapeInfoVector shapeInfoVector = polylineSmoother.smoothPolyline(recognizedPoints);

        int shapeInfoVectorSize = (int) shapeInfoVector.size();
        if (shapeInfoVectorSize == 0) {
            return null;
        }

        SpenObjectContainer container = new SpenObjectContainer();
        SpenObjectStroke object = new SpenObjectStroke();

        List<VectorPointFVectors> shapeSegments = new ArrayList<>(shapeInfoVectorSize);

        int totalPoints = 0;
        // This first pass only counts points, so the arrays can be sized exactly before being
        // filled.
        for (int i = 0; i < shapeInfoVectorSize; i++) {
            ShapeInfo currentShapeInfo = shapeInfoVector.get(i);

            VectorPointFVectors shapePointsVector = currentShapeInfo.generatePoints(25);
            shapeSegments.add(shapePointsVector);

            int shapePointsVectorSize = (int) shapePointsVector.size();
            for (int j = 0; j < shapePointsVectorSize; j++) {
                PointFVector currentPointVector = shapePointsVector.get(j);
                totalPoints += currentPointVector.size();
            }
        }

        final PointF[] points = new PointF[totalPoints];
        final float[] pressures = new float[totalPoints];
        final int[] timestamps = new int[totalPoints];

        Arrays.fill(pressures, 1.0f);

        int pointIndex = 0;
        // The second pass flattens every segment, in order, into one continuous stroke with the
        // same indexes used for points and timestamps.
        for (VectorPointFVectors shapeSegment : shapeSegments) {
            int shapeSegmentVectorSize = (int) shapeSegment.size();
            for (int j = 0; j < shapeSegmentVectorSize; j++) {
                PointFVector currentPointVector = shapeSegment.get(j);
                int currentPointVectorSize = (int) currentPointVector.size();
                for (int k = 0; k < currentPointVectorSize; k++) {
                    com.samsung.android.sdk.handwriting.shape.impl.tools.PointF currentPoint = currentPointVector.get(k);
                    points[pointIndex] = new PointF(currentPoint.getX(), currentPoint.getY());
                    timestamps[pointIndex] = (int) SystemClock.uptimeMillis();
                    pointIndex++;
                }
            }
        }

        object.setPoints(points, pressures, timestamps);
        setStrokeStyle(object);
        object.setToolType(0);
        // Unlike the linearized stroke, this one has curve drawing enabled.
        object.setCurveEnabled(true);

        container.appendObject(object);

        return container;
    }
}
