/*
 * Morphs a set of input pen strokes into a set of output strokes over one animation timeline. A
 * caller passes stroke pairs to add, which picks a matching strategy from the mode set at
 * construction (in the mixed mode, from the shape id) and appends StrokeAnimator entries to a
 * shared list. getAnimationStroke then eases a fraction and samples every entry into a new stroke.
 * Most strategies first reorder, merge, pad and resample point arrays so that each start array and
 * end array line up point for point, since an animator moves point i of its start toward point i
 * of its end. Each entry owns a fraction window, so two-phase effects split the timeline at 0.5,
 * and most helpers record their run time in the shared Profiler.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;
import com.samsung.android.sdk.pen.util.Profiler;
import com.samsung.android.sdk.pen.util.StopWatch;

import java.util.ArrayList;

/**
 * Holds the chosen mode, the easing curve and the animator list that every add call appends to.
 * add only appends, so entries from earlier calls stay in the list and getAnimationStroke samples
 * them together.
 */
class SpenStrokeAnimation {
    private final static String TAG = "SpenStrokeAnimation";

    private final static boolean TRACKING = false;

    /**
     * Large starting value for minimum searches over squared distances, so any candidate closer
     * than this replaces it.
     */
    private final static float MAX_DISTANCE = 1000000.0f;
    private final static boolean FIXED_WIDTH = true;
    private final static boolean POINTMATCHLOG = false;

    /**
     * Mode values matched by the switch in add. MODE_MIX and any unmatched value fall through to
     * addAutoAnimationStroke, and MODE_PROFILE runs every strategy once.
     */
    public final static int MODE_NEAREST_POINT_MATCHING = 1;
    public final static int MODE_LINEAR = 2;
    public final static int MODE_DOT = 3;
    public final static int MODE_MULTIDOT = 4;
    public final static int MODE_CIRCLE = 5;
    public final static int MODE_HORIZONTAL_LINE = 6;
    public final static int MODE_VERTICAL_LINE = 7;
    public final static int MODE_DIAGONAL_LINE = 8;
    public final static int MODE_HALF_MID = 9;
    public final static int MODE_SAND = 10;
    public final static int MODE_MIX = 11;
    public final static int MODE_PROFILE = 12;

    /**
     * Shape ids returned by getArrowType; addAutoAnimationStroke routes them to the arrow
     * animation, far above the numeric ids in its switch.
     */
    public final static int SHAPE_TYPE_ARROW = 100001;
    public final static int SHAPE_TYPE_DOUBLE_ARROW = 100002;

    private int mMode = MODE_MIX;

    /**
     * Eases the raw fraction before the animators compare it with their windows. This curve maps 0
     * to 0, 0.5 to 0.5 and 1 to 1, so the half-way split stays at the middle of the timeline while
     * motion speeds up and slows down around it.
     */
    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    ArrayList<SpenObjectBase> mAnimatedStrokeList;

    /**
     * The add… methods fill this in insertion order and getAnimationStroke reads it in the same
     * order, so later entries come later in each frame's list.
     */
    private ArrayList<StrokeAnimator> mAnimatorList = new ArrayList<StrokeAnimator>();

    public SpenStrokeAnimation()
    {
        this(MODE_MIX);
    }

    /**
     * mode should be one of the MODE_ constants; any other value behaves like MODE_MIX.
     */
    public SpenStrokeAnimation(int mode) {
        mMode = mode;
    }

    /**
     * Dispatches one input/output pair to a strategy. inputStroke is read for its size, so it must
     * not be null. With a null or empty output list, the inputs only fade into their centre during
     * the first half of the timeline. Several strategies read only the first output stroke, even
     * when more are given.
     */
    public void add(ArrayList<SpenObjectStroke> inputStroke, ArrayList<SpenObjectStroke> outputStrokeArray, int shapeId)
    {
        if (outputStrokeArray != null && outputStrokeArray.size() > 0) {
            Log.d(TAG, "Add Type:" + shapeId + " input:" + inputStroke.size() + " output:" + outputStrokeArray.size());
            switch (mMode) {
                case MODE_NEAREST_POINT_MATCHING:
                    // One output goes straight to the single-target matcher. Several outputs go
                    // through the overload that first assigns each input stroke to the output it
                    // lies closest to.
                    if (outputStrokeArray.size() == 1) {
                        addNearestPointMatch(inputStroke, outputStrokeArray.get(0));
                    } else {
                        addNearestPointMatch(inputStroke, outputStrokeArray);
                    }
                    break;

                case MODE_LINEAR:
                    addLinearAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                    break;

                case MODE_DOT:
                    addDotAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                    break;

                case MODE_MULTIDOT:
                    addMultiDotAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                    break;

                case MODE_CIRCLE:
                    addCircleAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                    break;

                case MODE_HORIZONTAL_LINE:
                    addHorizontalAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                    break;

                case MODE_VERTICAL_LINE:
                    addVerticalAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                    break;

                case MODE_DIAGONAL_LINE:
                    // Ids 44 to 49 take the slope-based path; every other id falls back to the
                    // vertical morph.
                    if ((shapeId >= 44)

                          && (shapeId <= 49)) {
                        // 대각선 Animation 호출
                        addVerticalHorizontal(inputStroke, outputStrokeArray, shapeId);
                    }
                    else {
                        addVerticalAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                    }
                    break;

                case MODE_HALF_MID:
                    addHalfMidAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                    break;

                case MODE_SAND:
                    addSandAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                    break;

                case MODE_PROFILE:
                    // The loop body runs exactly once. Each strategy appends its own animators, so
                    // in this mode all effects stack in the list and are drawn together, and each
                    // call records its own timing in the Profiler.
                    for(int i = 1; i > 0; i--) { // for profile
                        addNearestPointMatch(inputStroke, outputStrokeArray.get(0));
                        addNearestPointMatch(inputStroke, outputStrokeArray);
                        addLinearAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                        addDotAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                        addMultiDotAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                        addCircleAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                        addHorizontalAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                        addVerticalAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                        addVerticalHorizontal(inputStroke, outputStrokeArray, shapeId);
                        addHalfMidAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                        addFadeOutAnimationStroke(inputStroke, shapeId);
                    }
                    break;

                case MODE_MIX:
                default:
                    addAutoAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                    break;
            }
        } else {
            Log.d(TAG, "Add Type:" + shapeId + " input:" + inputStroke.size());
            // Every input stroke shrinks to the common centre and disappears after the half-way
            // point.
            addFadeOutAnimationStroke(inputStroke, shapeId);
        }

        // Reset the profiler when a profiling run has no output
        if (mMode == MODE_PROFILE) {
            if (outputStrokeArray == null || outputStrokeArray.size() == 0) {
                Profiler profiler = Profiler.getInstance();
                profiler.clear();
            }
        }
    }

    private void addAutoAnimationStroke(ArrayList<SpenObjectStroke> inputStroke, ArrayList<SpenObjectStroke> outputStrokeArray,
            int shapeId) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        // Shape ids are compared as plain numbers, and each group of ids shares one strategy. Ids
        // not listed use the single-target nearest-point match against the first output stroke
        // only.
        switch (shapeId) {
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 17:
            case 18:
            case 19:
                // Edge matching pairs the edges of the first output stroke, which are marked by
                // repeated points, with the nearest input points.
                addEdgePointMatch(inputStroke, outputStrokeArray.get(0));
                break;

            case 11:
            case 13:
                addCircleAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                break;

            case 21:
                // A single input stroke is cut into two pieces, two input strokes are paired with
                // the two halves of the output as they are, and any other count uses the dot
                // collapse.
                if (inputStroke.size() == 1) {
                    addMoonAnimationFor1Stroke(inputStroke, outputStrokeArray);
                } else if (inputStroke.size() == 2) {
                    addMoonAnimationFor2Stroke(inputStroke, outputStrokeArray);
                } else {
                    addDotAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                }
                break;

            case 35:
                addNearestPointMatch(inputStroke, outputStrokeArray);
                break;

            case 78:
            case 80:
                addVerticalAnimationStroke(inputStroke, outputStrokeArray, shapeId);
                break;

            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                addVerticalHorizontal(inputStroke, outputStrokeArray, shapeId);
                break;

            case SHAPE_TYPE_ARROW:
            case SHAPE_TYPE_DOUBLE_ARROW:
                addLineArrowAnimation(inputStroke, outputStrokeArray, shapeId);
                break;

            default:
                addNearestPointMatch(inputStroke, outputStrokeArray.get(0));
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    }

    /**
     * Collapses the inputs onto the straight line through the first and last output points, then
     * grows the output strokes and the arrowheads out of that line. In the first half, each input
     * point moves to its perpendicular foot on the line. In the second half, each output point
     * starts at its own foot and returns to place. Second-half entries take their style from the
     * input stroke whose bounding box has the largest side.
     */
    private void addLineArrowAnimation(ArrayList<SpenObjectStroke> inputStroke, ArrayList<SpenObjectStroke> outputStrokeArray, int shapeId) {
        PointF[] outputPoints = outputStrokeArray.get(0).getPoints();

        // Built from two points, so a vertical arrow gets the fixed large slope MIN_A of Line
        // instead of a division by a near-zero dx.
        Line lineArrow = new Line(outputPoints[0], outputPoints[outputPoints.length - 1]);
        for (int i = 0; i < inputStroke.size(); i++) {
            PointF points[] = inputStroke.get(i).getPoints();
            PointF endPoints[] = new PointF[points.length];

            for (int j = 0; j < points.length; j++) {
                endPoints[j] = lineArrow.getOrthogonalPoints(points[j]);
            }

            // The two arrays have the same length, because endPoints is built from points one to
            // one.
            StrokeAnimator animator = new StrokeAnimator(points, endPoints, inputStroke.get(i), 0.0f, 0.5f);
            mAnimatorList.add(animator);
        }

        // Takes the larger side of each input's bounding box. Example: boxes 40x10 and 5x80 give
        // 40 and 80. The second stroke then styles the growth, and minLength is 40, which gives
        // arrowheads of width 40 x 0.3 = 12.
        float maxLength = 0.0f;
        // Starts at 10000, so a list whose every side exceeds 10000 keeps 10000 as the shortest
        // length.
        float minLength = 10000.0f;
        SpenObjectStroke longestStroke = null;
        for (SpenObjectStroke stroke : inputStroke) {
            RectF rect = stroke.getRect();
            float length;
            if (rect.width() > rect.height()) {
                length = rect.width();
            } else {
                length = rect.height();
            }
            if (maxLength < length) {
                longestStroke = stroke;
                maxLength = length;
            }
            if (minLength > length)
                minLength = length;
        }


        for (int i = 0; i < outputStrokeArray.size(); i++) {
            PointF points[] = outputStrokeArray.get(i).getPoints();
            PointF endPoints[] = new PointF[points.length];

            for (int j = 0; j < points.length; j++) {
                endPoints[j] = lineArrow.getOrthogonalPoints(points[j]);
            }
            StrokeAnimator animator = new StrokeAnimator(endPoints, points, longestStroke, 0.5f, 1.0f);
            mAnimatorList.add(animator);
        }

        // addArrowHead anchors the head at its first argument, with barbs running along the line
        // toward the second. This head therefore sits on the first output point, and the double
        // arrow adds a mirrored head at the last point.
        ArrayList<PointF[]> arrowHead = addArrowHead(outputPoints[0], outputPoints[outputPoints.length - 1], minLength * 0.3f);
        if (shapeId == SHAPE_TYPE_DOUBLE_ARROW)
            arrowHead.addAll(addArrowHead(outputPoints[outputPoints.length - 1], outputPoints[0],
                    minLength * 0.3f));

        // Each barb grows from its perpendicular foot on the same line, like the output strokes.
        for (PointF[] head : arrowHead) {
            PointF endPoints[] = new PointF[head.length];
            for (int j = 0; j < head.length; j++) {
                endPoints[j] = lineArrow.getOrthogonalPoints(head[j]);
            }
            StrokeAnimator animator = new StrokeAnimator(endPoints, head, longestStroke, 0.5f, 1.0f);
            mAnimatorList.add(animator);
        }
    }

    /**
     * Splits the output stroke into two halves at the point farthest from its start, and pairs
     * each half with one of the two input strokes. sortOutInLine orders the inputs first. Each
     * input is then turned to start near its half, and point counts are equalised before both
     * animators run over the whole timeline.
     */
    private void addMoonAnimationFor2Stroke(ArrayList<SpenObjectStroke> inputStroke,
            ArrayList<SpenObjectStroke> outputStrokeArray){

        PointF[] inputPoints1 = inputStroke.get(0).getPoints();
        PointF[] inputPoints2 = inputStroke.get(1).getPoints();
        PointF[] outputPoints = outputStrokeArray.get(0).getPoints();
        int MaxIndex = 0;
        float MaxDistance = 0.0f;

        // Keeps i one short of the farthest point, because the distance is measured to point i+1
        // but i is stored. Example: if point 5 is farthest from point 0, MaxIndex becomes 4, so
        // the left half is points 0..4 and the right half starts at the farthest point. With fewer
        // than three output points the loop does not run, and the left half holds only point 0.
        for (int i = 1; i < outputPoints.length-1; i++)
        {
            float tempDistance = getDistance(outputPoints[0], outputPoints[i+1]);

            if (MaxDistance < tempDistance)
            {
                MaxDistance = tempDistance;
                MaxIndex = i;
            }
        }

        // Fresh copies of points 0..MaxIndex; the right half below takes the rest, so together the
        // two halves hold every output point once.
        PointF[] leftOutputPoints = new PointF[MaxIndex+1];
        for (int i = 0; i <= MaxIndex; i++) {
            leftOutputPoints[i] = new PointF(0, 0);
            leftOutputPoints[i].x = outputPoints[i].x;
            leftOutputPoints[i].y = outputPoints[i].y;
        }
        PointF[] rightOutputPoints = new PointF[outputPoints.length - MaxIndex - 1];
        for (int i = 0, j = MaxIndex + 1; j < outputPoints.length; i++, j++) {
            rightOutputPoints[i] = new PointF(0, 0);
            rightOutputPoints[i].x = outputPoints[j].x;
            rightOutputPoints[i].y = outputPoints[j].y;
        }

        // sortOutInLine can reverse inputPoints1 in place. It returns the two arrays ordered by
        // how far each bulges from the line joining their ends.
        ArrayList<PointF[]> inputStrokePoints = sortOutInLine(inputPoints1, inputPoints2);
        PointF[] stroke1 = inputStrokePoints.get(0);
        PointF[] stroke2 = inputStrokePoints.get(1);

        ArrayList<PointF[]> outputPointsList = new ArrayList<PointF[]>();
        outputPointsList.add(leftOutputPoints);
        outputPointsList.add(rightOutputPoints);

        // Reverses each input array in place when its last point is nearer than its first to the
        // start of its output half, so each pair morphs in the same direction.
        setDirectionStroke(stroke1, outputPointsList.get(0));
        setDirectionStroke(stroke2,outputPointsList.get(1));

        // to unify Stroke point count
        adjustPointCount(inputStrokePoints, outputPointsList);

        // Reads from the lists rather than from stroke1, stroke2 or the halves, because
        // adjustPointCount swaps in new, longer arrays for whichever side of each pair was
        // shorter.
        StrokeAnimator animator = new StrokeAnimator(inputStrokePoints.get(0), outputPointsList.get(0), inputStroke.get(0), 0, 1);
        mAnimatorList.add(animator);

        StrokeAnimator animator2 = new StrokeAnimator(inputStrokePoints.get(1), outputPointsList.get(1), inputStroke.get(1), 0, 1);
        mAnimatorList.add(animator2);
    }//End addMoonAnimationFor2Stroke

    /**
     * Cuts the single input stroke into two pieces and pairs them with the two halves of the
     * output, which are split as in the two-stroke version. The cut uses two lines: the chord from
     * the output's first point to the end of its left half, and the perpendicular to that chord
     * through the chord's midpoint. Only input points on the far side of the perpendicular from
     * the input's first point are candidates.
     */
    private void addMoonAnimationFor1Stroke(ArrayList<SpenObjectStroke> inputStroke,
            ArrayList<SpenObjectStroke> outputStrokeArray) {

        PointF[] outputPoints = outputStrokeArray.get(0).getPoints();
        PointF[] inputPoints = inputStroke.get(0).getPoints();

        int MaxIndex = 0;
        float MaxDistance = 0.0f;

        for (int i = 1; i < outputPoints.length-1; i++)
        {
            float tempDistance = getDistance(outputPoints[0], outputPoints[i+1]);

            if (MaxDistance < tempDistance)
            {
                MaxDistance = tempDistance;
                MaxIndex = i;
            }
        }

        PointF[] leftOutputPoints = new PointF[MaxIndex+1];
        for (int i = 0; i <= MaxIndex; i++) {
            leftOutputPoints[i] = new PointF(0, 0);
            leftOutputPoints[i].x = outputPoints[i].x;
            leftOutputPoints[i].y = outputPoints[i].y;
        }
        PointF[] rightOutputPoints = new PointF[outputPoints.length - MaxIndex - 1];
        for (int i = 0, j = MaxIndex + 1; j < outputPoints.length; i++, j++) {
            rightOutputPoints[i] = new PointF(0, 0);
            rightOutputPoints[i].x = outputPoints[j].x;
            rightOutputPoints[i].y = outputPoints[j].y;
        }

        // Chord of the output's left half; its slope drives both side tests below.
        Line outLine = new Line(outputPoints[0], outputPoints[MaxIndex]);

        boolean isLeft = true;
        // Compares the chord's y with the y of the left half's middle point, which records on
        // which side of the chord that half bulges. A point exactly on the chord counts as the
        // left side.
        float ouputPointPosition = outLine.mA * outputPoints[MaxIndex / 2].x + outLine.mB;
        if (ouputPointPosition - outputPoints[MaxIndex / 2].y < 0) {
            isLeft = false;
        }
        PointF minY = new PointF(0, 0);
        minY.x = (outputPoints[0].x + outputPoints[MaxIndex].x) / 2;
        minY.y = (outputPoints[0].y + outputPoints[MaxIndex].y) / 2;
        // Slope -1/mA through the chord midpoint gives the perpendicular bisector of the chord.
        Line verticalLineForInput = new Line(1 / outLine.mA * (-1), minY);

        PointF initPoint = inputPoints[0];
        boolean isVerticalLeft = true;
        // Records on which side of the perpendicular the input stroke begins. The scan below only
        // considers points strictly on the other side.
        ouputPointPosition = verticalLineForInput.mA * initPoint.x + verticalLineForInput.mB;
        if (ouputPointPosition - initPoint.y < 0) {
            isVerticalLeft = false;
        }

        // leftBottom tracks the candidate farthest from the chord on the side opposite the left
        // half's bulge. rightUp tracks the nearest candidate on the bulge side or on the chord.
        // Distances from getOrthogonalDistance are squared.
        int leftBottomPointIndex = 0;
        float leftBottomPointDistance = -9999999;
        int rightUpPointIndex = 0;
        float rightUpPointDistance = 9999999;

        // The two branches differ only in the sign test against the perpendicular. Inside each,
        // the chord test flips with isLeft, so the candidate sides stay relative to the left
        // half's bulge.
        if (isVerticalLeft) {
            // bottom
            for (int i = 1; i < inputPoints.length; i++) {
                float verticalLinePosition = verticalLineForInput.mA * inputPoints[i].x + verticalLineForInput.mB;
                if (verticalLinePosition - inputPoints[i].y < 0) {
                    float outLinePosition = outLine.mA * inputPoints[i].x + outLine.mB;
                    if (isLeft) {
                        float orthogonalDistance = outLine.getOrthogonalDistance(inputPoints[i]);
                        if (outLinePosition - inputPoints[i].y < 0) {
                            if (leftBottomPointDistance < orthogonalDistance) {
                                leftBottomPointDistance = orthogonalDistance;
                                leftBottomPointIndex = i;
                            }
                        } else if (rightUpPointDistance > orthogonalDistance) {
                            rightUpPointDistance = orthogonalDistance;
                            rightUpPointIndex = i;
                        }
                    } else {
                        float orthogonalDistance = outLine.getOrthogonalDistance(inputPoints[i]);
                        if (outLinePosition - inputPoints[i].y > 0) {
                            if (leftBottomPointDistance < orthogonalDistance) {
                                leftBottomPointDistance = orthogonalDistance;
                                leftBottomPointIndex = i;
                            }
                        } else if (rightUpPointDistance > orthogonalDistance) {
                            rightUpPointDistance = orthogonalDistance;
                            rightUpPointIndex = i;
                        }
                    }
                }
            }
        } else {
            // up
            for (int i = 1; i < inputPoints.length; i++) {
                float verticalLinePosition = verticalLineForInput.mA * inputPoints[i].x + verticalLineForInput.mB;
                if (verticalLinePosition - inputPoints[i].y > 0) {
                    float outLinePosition = outLine.mA * inputPoints[i].x + outLine.mB;
                    if (isLeft) {
                        float orthogonalDistance = outLine.getOrthogonalDistance(inputPoints[i]);
                        if (outLinePosition - inputPoints[i].y < 0) {
                            if (leftBottomPointDistance < orthogonalDistance) {
                                leftBottomPointDistance = orthogonalDistance;
                                leftBottomPointIndex = i;
                            }
                        } else if (rightUpPointDistance > orthogonalDistance) {
                            rightUpPointDistance = orthogonalDistance;
                            rightUpPointIndex = i;
                        }
                    } else {
                        float orthogonalDistance = outLine.getOrthogonalDistance(inputPoints[i]);
                        if (outLinePosition - inputPoints[i].y > 0) {
                            if (leftBottomPointDistance < orthogonalDistance) {
                                leftBottomPointDistance = orthogonalDistance;
                                leftBottomPointIndex = i;
                            }
                        } else if (rightUpPointDistance > orthogonalDistance) {
                            rightUpPointDistance = orthogonalDistance;
                            rightUpPointIndex = i;
                        }
                    }
                }
            }
        }

        // With no candidate on the far side of the chord, the cut moves to the rightUp point. That
        // index stays 0 when no candidate was found at all, which leaves only the first point in
        // the left piece.
        if (leftBottomPointDistance == -9999999) {
            leftBottomPointIndex = rightUpPointIndex;
        }

        // Example: with 20 input points and a cut at index 12, the left piece holds points 0..12
        // and the right piece points 13..19.
        PointF[] leftInputPoints = new PointF[leftBottomPointIndex + 1];
        for (int i = 0; i <= leftBottomPointIndex; i++) {
            leftInputPoints[i] = new PointF(0, 0);
            leftInputPoints[i].x = inputPoints[i].x;
            leftInputPoints[i].y = inputPoints[i].y;
        }
        PointF[] rightInputPoints = new PointF[inputPoints.length - leftBottomPointIndex - 1];
        for (int i = 0, j = leftBottomPointIndex + 1; j < inputPoints.length; i++, j++) {
            rightInputPoints[i] = new PointF(0, 0);
            rightInputPoints[i].x = inputPoints[j].x;
            rightInputPoints[i].y = inputPoints[j].y;
        }

        ArrayList<PointF[]> inputStrokePoints = sortOutInLine(leftInputPoints, rightInputPoints);
        PointF[] stroke1 = inputStrokePoints.get(0);
        PointF[] stroke2 = inputStrokePoints.get(1);

        ArrayList<PointF[]> outputPointsList = new ArrayList<PointF[]>();
        outputPointsList.add(leftOutputPoints);
        outputPointsList.add(rightOutputPoints);

        setDirectionStroke(stroke1, outputPointsList.get(0));
        setDirectionStroke(stroke2,outputPointsList.get(1));

        // to unify Stroke point count
        adjustPointCount(inputStrokePoints, outputPointsList);

        StrokeAnimator animator = new StrokeAnimator(inputStrokePoints.get(0), outputPointsList.get(0), inputStroke.get(0), 0, 1);
        mAnimatorList.add(animator);

        // Both pieces come from one source stroke, so both animators take its style.
        StrokeAnimator animator2 = new StrokeAnimator(inputStrokePoints.get(1), outputPointsList.get(1), inputStroke.get(0), 0, 1);
        mAnimatorList.add(animator2);



    }

    /**
     *  to fade-out any stroke erasing procedure based on midpoint stroke
     */
    private void addFadeOutAnimationStroke(ArrayList<SpenObjectStroke> inputStroke, int shapeId) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> inputStrokesList = getSortedStroke(inputStroke);
        // With a null reference list, getMidPoint returns the centre of the input points alone.
        float midX = getMidPoint(inputStrokesList, null, 0);
        float midY = getMidPoint(inputStrokesList, null, 1);

        PointF[] inputPointArray;
        PointF[] outputPointArray;

        for (int i = 0; i < inputStrokesList.size(); i++) {
            inputPointArray = inputStrokesList.get(i);
            // Option 2 sets both coordinates, so every point of the array lands on the single
            // centre point. Example: a centre of (120, 80) turns a 30-point array into 30 points
            // at (120, 80).
            outputPointArray = setMidPoints(inputPointArray, midX, midY, 2);

            StrokeAnimator animator = new StrokeAnimator(inputPointArray, outputPointArray, inputStroke.get(0), 0.0f, 0.5f);
            mAnimatorList.add(animator);
        }
        
        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    }//End addFadeOutAnimationStroke

    /**
     * Morphs each input array straight into its paired output array over the whole timeline.
     * Arrays are sorted by point count, then matched in count (padded when there are several
     * outputs, merged into one when there is one output). They are then rotated to a common start,
     * resampled to equal length, and finally paired by index.
     */
    private void addLinearAnimationStroke(ArrayList<SpenObjectStroke> inputStroke, ArrayList<SpenObjectStroke> outputStrokeArray,
            int shapeId) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> inputStrokesList = getSortedStroke(inputStroke);
        ArrayList<PointF[]> outputStrokesList = getSortedStroke(outputStrokeArray);

        if( outputStrokeArray.size() > 1 ) {
            // Several outputs: the shorter list gets extra arrays that sit on the mean point of
            // each unmatched stroke, so those strokes appear from, or shrink into, a single point.
            adjustStrokeCount(inputStrokesList, outputStrokesList);
        } else {
            // One output: all input arrays are chained end to end into one array, so one morph
            // covers the whole drawing.
            makeMergeStroke( inputStrokesList );
        }

        // To make stroke to clockwise direction
        makeStrokeToClockWise(inputStrokesList, shapeId);
        // Both sides go through the same reordering, so each array of a pair starts at a crossing
        // of its own vertical centre line and runs the same way round. For a non-zero shapeId,
        // each array also gains a closing copy of its start point.
        makeStrokeToClockWise(outputStrokesList, shapeId);

        // To unify Stroke point count
        adjustPointCount(inputStrokesList, outputStrokesList);

        // Linear Animation Start
        PointF[] inputPointArray;
        PointF[] outputPointArray;
        // After adjustPointCount the two lists have equal sizes and each pair has equal lengths,
        // so index i is valid on both sides.
        for (int i = 0; i < inputStrokesList.size(); i++) {

            inputPointArray = inputStrokesList.get(i);
            outputPointArray = outputStrokesList.get(i);

            // Every entry is styled by the first input stroke.
            StrokeAnimator animator = new StrokeAnimator(inputPointArray, outputPointArray, inputStroke.get(0), 0.0f, 1.0f);
            mAnimatorList.add(animator);
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    }

    /**
     * Two-phase morph through a midway shape. For each point pair, the midpoint of input and
     * output is taken and then pulled 30% toward the centre of all midpoints. The inputs move to
     * that shape in the first half, and the shape moves to the outputs in the second.
     */
    private void addHalfMidAnimationStroke(ArrayList<SpenObjectStroke> inputStroke, ArrayList<SpenObjectStroke> outputStrokeArray,
            int shapeId) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> inputStrokesList = getSortedStroke(inputStroke);
        ArrayList<PointF[]> outputStrokesList = getSortedStroke(outputStrokeArray);

        ArrayList<PointF[]> midStrokesList = new ArrayList<PointF[]>();
        PointF[] inputPointArray;
        PointF[] outputPointArray;
        PointF[] midPointArray;

        if( outputStrokeArray.size() > 1 ) {
            adjustStrokeCount(inputStrokesList, outputStrokesList);
        } else {
            makeMergeStroke( inputStrokesList );
        }

        // To make stroke to clockwise direction
        makeStrokeToClockWise(inputStrokesList, shapeId);
        makeStrokeToClockWise(outputStrokesList, shapeId);

        // To unify Stroke point count
        adjustPointCount(inputStrokesList, outputStrokesList);

        // find midPoints
        for (int i = 0; i < inputStrokesList.size(); i++) {

            inputPointArray = inputStrokesList.get(i);
            outputPointArray = outputStrokesList.get(i);
            // Pair lengths match after adjustPointCount, so j indexes both arrays.
            midPointArray = new PointF[inputPointArray.length]; // allocate midPoint Array
            for (int j = 0; j < inputPointArray.length; j++) {
                midPointArray[j] = new PointF(0, 0);
                midPointArray[j].x = (inputPointArray[j].x + outputPointArray[j].x) / 2;
                midPointArray[j].y = (inputPointArray[j].y + outputPointArray[j].y) / 2;
            }
            midStrokesList.add(midPointArray);

        } // End find midPoints

        // Centre of the bounding range of all midpoint arrays, used as the pull target below.
        float midPointX = getMidPoint(midStrokesList, null, 0);
        float midPointY = getMidPoint(midStrokesList, null, 1);

        // inPoint - midPoint Linear Animation
        for (int i = 0; i < midStrokesList.size(); i++) {
            inputPointArray = inputStrokesList.get(i);
            outputPointArray = outputStrokesList.get(i);
            midPointArray = midStrokesList.get(i);

            // pull each mid point 30% toward the overall center
            for (int j = 0; j < midPointArray.length; j++) {
                // Example: midpoint (100, 50) with centre (200, 150) becomes (130, 80).
                midPointArray[j].x = (midPointArray[j].x * 7 + midPointX * 3) / 10;
                midPointArray[j].y = (midPointArray[j].y * 7 + 3 * midPointY) / 10;
            }

            // Style comes from inputStroke at index i, clamped to the last stroke. After
            // makeMergeStroke or adjustStrokeCount, the arrays here can outnumber the original strokes.
            StrokeAnimator animator = new StrokeAnimator(inputPointArray, midPointArray, styleStroke(inputStroke, i), 0.0f, 0.5f);
            // The same midPointArray object ends the first entry and starts the second, so the two
            // halves meet exactly at 0.5.
            mAnimatorList.add(animator);

            animator = new StrokeAnimator(midPointArray, outputPointArray, styleStroke(inputStroke, i), 0.5f, 1.0f);
            mAnimatorList.add(animator);

        } //End inPoint - midPoint Linear Animation

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    } // End addHalfMidAnimationStroke


    /**
     * Every array collapses by 0.5 to one shared point, the centre of the bounding range of all
     * input points, and the output arrays then grow out of that point.
     */
    private void addDotAnimationStroke(ArrayList<SpenObjectStroke> inputStroke, ArrayList<SpenObjectStroke> outputStrokeArray,
            int shapeId) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> inputStrokesList = getSortedStroke(inputStroke);
        ArrayList<PointF[]> outputStrokesList = getSortedStroke(outputStrokeArray);

        PointF[] inputPointArray;
        PointF[] outputPointArray;
        PointF[] midPointArray;

        if( outputStrokeArray.size() > 1 ) {
            adjustStrokeCount(inputStrokesList, outputStrokesList);
        } else {
            makeMergeStroke( inputStrokesList );
        }

        // To make stroke to clockwise direction
        makeStrokeToClockWise(inputStrokesList, shapeId);
        makeStrokeToClockWise(outputStrokesList, shapeId);

        // To unify Stroke point count
        adjustPointCount(inputStrokesList, outputStrokesList);

        // inPoint - midPoint Linear Animation
        float midPointX = getMidPoint(inputStrokesList, null, 0);
        float midPointY = getMidPoint(inputStrokesList, null, 1);
        // Both centre coordinates are measured after merging, padding and resampling, so padded
        // mean-point arrays also count toward the range.
        for (int i = 0; i < inputStrokesList.size(); i++) {
            inputPointArray = inputStrokesList.get(i);
            outputPointArray = outputStrokesList.get(i);
            midPointArray = setMidPoints(inputPointArray, midPointX, midPointY, 2);

            StrokeAnimator animator = new StrokeAnimator(inputPointArray, midPointArray, styleStroke(inputStroke, i), 0.0f, 0.5f);
            mAnimatorList.add(animator);

            animator = new StrokeAnimator(midPointArray, outputPointArray, styleStroke(inputStroke, i), 0.5f, 1.0f);
            mAnimatorList.add(animator);
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    } // End addDotAnimationStroke

    /**
     * Like the dot morph, except each array collapses to the centre of its own bounding box, so
     * separate strokes shrink to separate points.
     */
    private void addMultiDotAnimationStroke(ArrayList<SpenObjectStroke> inputStroke, ArrayList<SpenObjectStroke> outputStrokeArray,
            int shapeId) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> inputStrokesList = getSortedStroke(inputStroke);
        ArrayList<PointF[]> outputStrokesList = getSortedStroke(outputStrokeArray);

        if( outputStrokeArray.size() > 1 ) {
            adjustStrokeCount(inputStrokesList, outputStrokesList);
        } else {
            makeMergeStroke( inputStrokesList );
        }

        // To make stroke to clockwise direction
        makeStrokeToClockWise(inputStrokesList, shapeId);
        makeStrokeToClockWise(outputStrokesList, shapeId);

        // to unify Stroke point count
        adjustPointCount(inputStrokesList, outputStrokesList);

        PointF[] inputPointArray;
        PointF[] outputPointArray;
        PointF[] midPointArray;
        for (int i = 0; i < inputStrokesList.size(); i++) {

            inputPointArray = inputStrokesList.get(i);
            outputPointArray = outputStrokesList.get(i);
            midPointArray = new PointF[inputPointArray.length];

            float minX = inputPointArray[0].x;
            float maxX = inputPointArray[0].x;
            float minY = inputPointArray[0].y;
            float maxY = inputPointArray[0].y;
            // Starts from point 0 and scans points 1..n-1. Example: (0,0), (10,4) and (6,20) give
            // a box from (0,0) to (10,20) with centre (5,10).
            for (int j = 0; j < inputPointArray.length - 1; j++) {
                PointF p = inputPointArray[j + 1];
                if (p.x < minX)
                    minX = p.x;
                if (p.x > maxX)
                    maxX = p.x;
                if (p.y < minY)
                    minY = p.y;
                if (p.y > maxY)
                    maxY = p.y;
            }

            float midX = (minX + maxX) / 2;
            float midY = (minY + maxY) / 2;
            for (int j = 0; j < midPointArray.length; j++) {
                midPointArray[j] = new PointF(0, 0);
                midPointArray[j].x = midX;
                midPointArray[j].y = midY;
            }

            StrokeAnimator animator = new StrokeAnimator(inputPointArray, midPointArray, styleStroke(inputStroke, i), 0.0f, 0.5f);
            mAnimatorList.add(animator);

            animator = new StrokeAnimator(midPointArray, outputPointArray, styleStroke(inputStroke, i), 0.5f, 1.0f);
            mAnimatorList.add(animator);
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    }

    /**
     * Builds a middle line from two slanted segments of the first output stroke. These are the
     * first segment that is neither vertical nor horizontal, and the segment that follows the
     * required number of equal neighbouring points. Inputs collapse onto that line in the first
     * half, and the first output stroke grows from its projection in the second. Nearly vertical
     * or horizontal outputs, and ids outside 44 to 49, go to the vertical or horizontal morph
     * instead. The return value is 0 on every path.
     */
    private int addVerticalHorizontal(ArrayList<SpenObjectStroke> inputStroke, ArrayList<SpenObjectStroke> outputStrokeArray,
            int shapeId) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        PointF[] out_Points = outputStrokeArray.get(0).getPoints();

        // Logs every output point; this does not affect the result.
        for( int i = 0; i < out_Points.length; i++ )
        {
            Log.d("tag", "x : "+out_Points[i].x+", y : "+out_Points[i].y);
        }

        // slope and intercept of the first segment that is neither vertical nor horizontal
        int x_counter = 0;
        int y_counter = 0;
        float vector_x;
        float vector_y;
        int pointIndex = 1;
        // Scans from point 1. tempX holds the y difference and tempY the x difference, so vector_x
        // ends up as dy/dx. Example: the segment (10,10) to (20,30) gives tempX = -20 and tempY =
        // -10, so slope 2 and intercept 10 - 10 x 2 = -10.
        while (true) {
            float tempX = out_Points[pointIndex].y - out_Points[pointIndex + 1].y;
            float tempY = out_Points[pointIndex].x - out_Points[pointIndex + 1].x;
            // A near-zero x difference counts as a vertical step, and so do two equal points. A
            // counter is tested before it grows, so the result is set by a degenerate segment that
            // comes after a counter has reached 2. x_counter is tested first, so it decides when
            // both have reached 2.
            if (tempY <= 0.001 && tempY > -0.001) {
                if (x_counter >= 2) {
                    vector_x = 9999999;
                    vector_y = 0;
                    break;
                }

                if (y_counter >= 2) {
                    vector_x = 0;
                    vector_y = 0;
                    break;
                }
                x_counter++;
                pointIndex++;
                continue;
            }

            // A near-zero y difference counts as a horizontal step, with the same counter tests.
            if (tempX <= 0.001 && tempX > -0.001) {
                if (x_counter >= 2) {
                    vector_x = 9999999;
                    vector_y = 0;
                    break;
                }

                if (y_counter >= 2) {
                    vector_x = 0;
                    vector_y = 0;
                    break;
                }
                y_counter++;
                pointIndex++;
                continue;
            }

            // Reached only when both differences exceed 0.001 in size, so the computed slope is
            // never exactly 0.
            vector_x = tempX / tempY;
            vector_y = out_Points[pointIndex].y - (out_Points[pointIndex].x * vector_x);
            break;
        }

        //------ just linear ------//
        if (vector_x == 9999999) {
            addVerticalAnimationStroke(inputStroke, outputStrokeArray, shapeId);

            return 0;
        } else if (vector_x == 0) {
            addHorizontalAnimationStroke(inputStroke, outputStrokeArray, shapeId);

            return 0;
        }

        // advance to the last of the required repeated points
        int index = pointIndex + 1;
        // Walks forward from the point after the slanted segment. ++alpha comes after the equality
        // tests, so only pairs of equal neighbours are counted. When the count reaches 2 (ids 44
        // to 47) or 5 (ids 48 and 49), the loop stops with index on the first point of that last
        // pair. Example: with equal pairs at 6-7 and 9-10, ids 44 to 47 stop at index 9.
        if (shapeId >= 44 && shapeId <= 47) {
            int alpha = 0;
            while (alpha < 2) {
                if (out_Points[index].y == out_Points[index + 1].y && out_Points[index].x == out_Points[index + 1].x
                        && ++alpha == 2)
                    break;
                index++;
            }
        } else if (shapeId == 48 || shapeId == 49) {
            int alpha = 0;
            while (alpha < 5) {
                if (out_Points[index].y == out_Points[index + 1].y && out_Points[index].x == out_Points[index + 1].x
                        && ++alpha == 5)
                    break;
                index++;
            }
        } else {
            // Any other id, reachable through the profile mode, uses the vertical morph.
            addVerticalAnimationStroke(inputStroke, outputStrokeArray, shapeId);
            return 0;
        }

        // intercept of the middle line: average of both segment intercepts
        int start = index + 1;
        // start is the second point of the last equal pair, so this slope belongs to the segment
        // right after the repeated points.
        float vector_x2 = (out_Points[start].y - out_Points[start + 1].y) / (out_Points[start].x - out_Points[start + 1].x);
        // Example: intercepts -10 and 30 give a middle-line intercept of 10, so the middle line is
        // y = slope·x + 10. The second intercept uses vector_x2, while the middle line keeps the
        // first slope.
        float new_vectorY = (vector_y + (out_Points[start].y - vector_x2 * out_Points[start].x)) / 2;

        if (new_vectorY == 0)
            new_vectorY = 1;

        PointF new_outputPoints[] = new PointF[out_Points.length];
        // Each output point is replaced by its perpendicular foot on the middle line, in the same
        // order, so the second phase maps point i back onto point i.
        for (int i = 0; i < out_Points.length; i++) {
            Line line = new Line(vector_x, new_vectorY);

            new_outputPoints[i] = line.getOrthogonalPoints(out_Points[i]);

            Log.d("tag", "mid_x : "+new_outputPoints[i].x+", mid_y : "+new_outputPoints[i].y);
        }

        for (int i = 0; i < inputStroke.size(); i++) { // Inputstroke loop
            PointF[] inputPointArray = inputStroke.get(i).getPoints();
            PointF[] new_inputPointArray = new PointF[inputPointArray.length];

            // The same perpendicular foot as Line.getOrthogonalPoints, written inline as x = (y +
            // x/m - b) / (m + 1/m). Example: m = 1, b = 0 and point (0,10) give (5,5).
            for (int j = 0; j < inputPointArray.length; j++) {
                new_inputPointArray[j] = new PointF(0, 0);
                float vectorX = inputPointArray[j].y + inputPointArray[j].x / vector_x;

                new_inputPointArray[j].x = (vectorX - new_vectorY) / (vector_x + 1 / vector_x);
                new_inputPointArray[j].y = new_inputPointArray[j].x * vector_x + new_vectorY;
            }
            // Each input stroke keeps its own style and collapses onto the middle line by 0.5.
            StrokeAnimator animator = new StrokeAnimator(inputPointArray, new_inputPointArray, inputStroke.get(i), 0, 0.5f);
            mAnimatorList.add(animator);
        }

        // A single entry grows the first output stroke back from the middle line; any other output
        // strokes get no entry here.
        StrokeAnimator animator = new StrokeAnimator(new_outputPoints, out_Points, inputStroke.get(0), 0.5f, 1);
        mAnimatorList.add(animator);

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());

        return 0;
    }

    /**
     * Two-phase morph. The inputs collapse onto the vertical line through the centre of the
     * output's x range, keeping their y, and the outputs then grow out of that line. Style is
     * looked up with inputStroke.get(i) in the first loop. The second loop clamps i to the last
     * input stroke, so output arrays may outnumber input strokes.
     */
    private void addVerticalAnimationStroke(ArrayList<SpenObjectStroke> inputStroke, ArrayList<SpenObjectStroke> outputStrokeArray,
            int shapeId) {

        // Logs each pair of equal neighbouring points in the first output stroke; this does not
        // affect the animation.
        PointF[] out_Points = outputStrokeArray.get(0).getPoints();
        for (int i = 0; i < out_Points.length; i++)
        {
            int j = i+1;
            if(j<out_Points.length && (out_Points[i].x==out_Points[j].x) && (out_Points[i].y==out_Points[j].y))
            {
                Log.d("tag", "x : " + out_Points[i].x + ", y : " + out_Points[i].y);
                Log.d("tag", "x2 : " + out_Points[j].x + ", y2 : " + out_Points[j].y);
            }
        }

        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> inputStrokesList = getSortedStroke(inputStroke);
        ArrayList<PointF[]> outputStrokesList = getSortedStroke(outputStrokeArray);

        // Centre of the x range of the output points only, so the inputs collapse onto the
        // output's vertical centre line.
        float midPointX = getMidPoint(null, outputStrokesList, 0);
        ArrayList<PointF[]> midInputStrokesList = new ArrayList<PointF[]>();
        for (int i = 0; i < inputStrokesList.size(); i++) {
            // Option 0 sets x to the centre and keeps y. Example: centre 100 turns (40,70) into
            // (100,70).
            midInputStrokesList.add(i, setMidPoints(inputStrokesList.get(i), midPointX, 0.0f, 0));
        }

        for (int i = 0; i < inputStrokesList.size(); i++) {
            PointF[] inputPointArray = inputStrokesList.get(i);
            PointF[] outputPointArray = midInputStrokesList.get(i);
            StrokeAnimator animator = new StrokeAnimator(inputPointArray, outputPointArray, inputStroke.get(i), 0.0f, 0.5f);
            mAnimatorList.add(animator);
        }

        ArrayList<PointF[]> midOutputStrokesList = new ArrayList<PointF[]>();
        // The output arrays get the same collapse, so each output grows sideways from the centre
        // line in the second half.
        for (int i = 0; i < outputStrokesList.size(); i++) {
            midOutputStrokesList.add(i, setMidPoints(outputStrokesList.get(i), midPointX, 0.0f, 0));
        }

        for (int i = 0; i < midOutputStrokesList.size(); i++) {
            PointF[] inputPointArray = midOutputStrokesList.get(i);
            PointF[] outputPointArray = outputStrokesList.get(i);
            StrokeAnimator animator = new StrokeAnimator(inputPointArray, outputPointArray, styleStroke(inputStroke, i), 0.5f, 1.0f);
            mAnimatorList.add(animator);
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    }

    /**
     * Mirror of the vertical morph. Points keep their x and move to the centre of the output's y
     * range, then the outputs grow up and down from that horizontal line. The first loop looks up
     * style with inputStroke.get(i), and the second clamps i through styleStroke.
     */
    private void addHorizontalAnimationStroke(ArrayList<SpenObjectStroke> inputStroke, ArrayList<SpenObjectStroke> outputStrokeArray,
            int shapeId) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> inputStrokesList = getSortedStroke(inputStroke);
        ArrayList<PointF[]> outputStrokesList = getSortedStroke(outputStrokeArray);

        // Centre of the y range of the output points alone.
        float midPointY = getMidPoint(null, outputStrokesList, 1);
        ArrayList<PointF[]> midInputStrokesList = new ArrayList<PointF[]>();
        for (int i = 0; i < inputStrokesList.size(); i++) {
            midInputStrokesList.add(i, setMidPoints(inputStrokesList.get(i), 0.0f, midPointY, 1));
        }

        for (int i = 0; i < inputStrokesList.size(); i++) {
            PointF[] inputPointArray = inputStrokesList.get(i);
            PointF[] outputPointArray = midInputStrokesList.get(i);
            StrokeAnimator animator = new StrokeAnimator(inputPointArray, outputPointArray, inputStroke.get(i), 0.0f, 0.5f);
            mAnimatorList.add(animator);
        }

        ArrayList<PointF[]> midOutputStrokesList = new ArrayList<PointF[]>();
        for (int i = 0; i < outputStrokesList.size(); i++) {
            midOutputStrokesList.add(i, setMidPoints(outputStrokesList.get(i), 0.0f, midPointY, 1));
        }

        for (int i = 0; i < midOutputStrokesList.size(); i++) {
            PointF[] inputPointArray = midOutputStrokesList.get(i);
            PointF[] outputPointArray = outputStrokesList.get(i);
            StrokeAnimator animator = new StrokeAnimator(inputPointArray, outputPointArray, styleStroke(inputStroke, i), 0.5f, 1.0f);
            mAnimatorList.add(animator);
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    }


    /**
     * Orders two point arrays by how far each bulges from the line joining their ends. That line
     * runs through the midpoint of the two start points and the midpoint of the two end points. On
     * each array, the point nearest the line's perpendicular bisector is found, and the array
     * whose such point lies farther from the line is put first.
     */
    private ArrayList<PointF[]> sortOutInLine( PointF[] inStroke1, PointF[] inStroke2 ) {

        PointF centerPoint1  = new PointF(0, 0 );
        PointF centerPoint2  = new PointF(0, 0 );

        // Reverses inStroke1 in place when its last point is nearer than its first to inStroke2's
        // first point, so both arrays start at the same end before the start and end midpoints are
        // taken.
        setDirectionStroke( inStroke1, inStroke2 );

        // Debug logs of both arrays; they do not affect the order.
        for( int i = 0; i < inStroke1.length; i++ )
        {
            Log.d("tag", "x : "+inStroke1[i].x+", y : "+inStroke1[i].y);
        }

        for( int i = 0; i < inStroke2.length; i++ )
        {
            Log.d("tag", "x : "+inStroke2[i].x+", y : "+inStroke2[i].y);
        }

        centerPoint1.x  = (inStroke1[0].x + inStroke2[0].x) / 2;
        centerPoint1.y  = (inStroke1[0].y + inStroke2[0].y) / 2;
        centerPoint2.x  = (inStroke1[inStroke1.length -1].x + inStroke2[inStroke2.length -1].x) / 2;
        centerPoint2.y  = (inStroke1[inStroke1.length -1].y + inStroke2[inStroke2.length -1].y) / 2;

        Line oLine = new Line(centerPoint1, centerPoint2 );
        PointF MidPoint = new PointF(0, 0 );
        MidPoint.x  = (centerPoint1.x + centerPoint2.x) / 2;
        MidPoint.y  = (centerPoint1.y + centerPoint2.y) / 2;
        // Perpendicular through the centre of the line, so the point of each array closest to it
        // lies across from that centre.
        Line oOLine = oLine.getOrthogonalLine( MidPoint );

        PointF point1 = new PointF(0, 0 );
        PointF point2 = new PointF(0, 0 );
        float minLength_dis1 = 9999999;
        float maxLength_dis2 = 9999999;

        for( int i = 0; i < inStroke1.length; i++ ) {
            float ol_distance = oOLine.getOrthogonalDistance(inStroke1[i]);
            if( minLength_dis1 > ol_distance ) {
                point1 = inStroke1[i];
                minLength_dis1 = ol_distance;
            }
        }

        for( int i = 0; i < inStroke2.length; i++ ) {
            float ol_distance = oOLine.getOrthogonalDistance(inStroke2[i]);
            if( maxLength_dis2 > ol_distance ) {
                point2 = inStroke2[i];
                maxLength_dis2 = ol_distance;
            }
        }

        // Both distances are squared, which does not change the comparison.
        float distance_L1 = oLine.getOrthogonalDistance( point1 );
        float distance_L2 = oLine.getOrthogonalDistance( point2 );

        ArrayList<PointF[]> sortedStroke = new ArrayList<PointF[]>();
        // Ties put inStroke2 first. The returned list holds the same arrays, not copies.
        if( distance_L1 > distance_L2 ) {
            sortedStroke.add( inStroke1 );
            sortedStroke.add( inStroke2 );
        }else {
            sortedStroke.add(inStroke2);
            sortedStroke.add(inStroke1);
        }

        return sortedStroke;
    }//End sortOutInLine


    /**
     * @param outputPoints
     * @param inputPoints
     * Compare outputPoints' first and last point to inputPoints' first point, and reverse outputPoints if its last point is closer.
     */
    private void setDirectionStroke(PointF[] outputPoints, PointF[] inputPoints)
    {
        PointF tempPoint = new PointF(0, 0);

        // check Distance
        int length = (outputPoints.length - 1);
        float distanceOne = getDistance(outputPoints[0], inputPoints[0]);
        float distanceTwo = getDistance(outputPoints[length], inputPoints[0]);
        if (distanceOne > distanceTwo) {
            for (int i = 1; i <= outputPoints.length / 2; i++) {
                tempPoint = outputPoints[i - 1];
                outputPoints[i - 1] = outputPoints[outputPoints.length - i];
                outputPoints[outputPoints.length - i] = tempPoint;
            }
        }
    } //End setDirectionStroke


    /**
     * @param strokesList
     * @param referStrokesList
     * @param direction
     *   0 : Vertical Direction (x - axis), About Vertival Line, symmetric represent and midPoint return
     *   1 : Horizontal Direction (y - axis), About Horizontal Line, symmetric represent and midPoint return
     * compute average of max and min about each point of strokes. 
     */
    private float getMidPoint(ArrayList<PointF[]> strokesList, ArrayList<PointF[]> referStrokesList, int direction)
    {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        // Minimums start at 9999999 and maximums at 0, so a maximum never drops below 0, and an
        // empty list yields (9999999 + 0) / 2 as its centre.
        float minAX = 9999999;
        float maxAX = 0;
        float minBX = 9999999;
        float maxBX = 0;

        float minAY = 9999999;
        float maxAY = 0;
        float minBY = 9999999;
        float maxBY = 0;

        // Select Direction for Max and Min Points
        if( direction == 0 )
        {
            if( strokesList != null )
            {
                minAX = 9999999;
                maxAX = 0;

                for (int i = 0; i < strokesList.size(); i++)
                {
                    for (int j = 0; j < strokesList.get(i).length; j++)
                    {
                        if (minAX > strokesList.get(i)[j].x)
                            minAX = strokesList.get(i)[j].x;
                        if (maxAX < strokesList.get(i)[j].x)
                            maxAX = strokesList.get(i)[j].x;
                    }
                }
            }

            if( referStrokesList != null )
            {
                for (int i = 0; i < referStrokesList.size(); i++)
                {
                    for (int j = 0; j < referStrokesList.get(i).length; j++)
                    {
                        if (minBX > referStrokesList.get(i)[j].x)
                            minBX = referStrokesList.get(i)[j].x;

                        if (maxBX < referStrokesList.get(i)[j].x)
                            maxBX = referStrokesList.get(i)[j].x;
                    }
                }
            }
        } //End if( direction == 0 )
        else
        {
            if( strokesList != null )
            {
                minAY = 9999999;
                maxAY = 0;

                for (int i = 0; i < strokesList.size(); i++)
                {
                    for (int j = 0; j < strokesList.get(i).length; j++)
                    {
                        if (minAY > strokesList.get(i)[j].y)
                            minAY = strokesList.get(i)[j].y;
                        if (maxAY < strokesList.get(i)[j].y)
                            maxAY = strokesList.get(i)[j].y;
                    }
                }
            }

            if( referStrokesList != null )
            {
                for (int i = 0; i < referStrokesList.size(); i++)
                {
                    for (int j = 0; j < referStrokesList.get(i).length; j++)
                    {
                        if (minBY > referStrokesList.get(i)[j].y)
                            minBY = referStrokesList.get(i)[j].y;

                        if (maxBY < referStrokesList.get(i)[j].y)
                            maxBY = referStrokesList.get(i)[j].y;
                    }
                }
            }
        } //End else if( direction == 0 )

        float midA;
        float midB;
        if (direction == 0) {
            midA = (minAX + maxAX) / 2;
            midB = (minBX + maxBX) / 2;
        } else {
            midA = (minAY + maxAY) / 2;
            midB = (minBY + maxBY) / 2;
        }

        float midValue = (midA + midB) / 2;

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());

        // A null list still leaves a sentinel centre above, so these checks return only the centre
        // of the list that was supplied.
        if (strokesList == null)
            return midB;

        if(referStrokesList == null)
            return midA;

        return midValue;
    } //End getMidPoint


    /**
     * @param pointArray
     * @param xRef
     * @param yRef
     * @param option
     * @return
     * option : 0 - x-axis setting, 1 - y-axis setting, 2 both axis setting
     * stretch each points to x-axis or y-auxis. 
     */
    private PointF[] setMidPoints(PointF[] pointArray, float xRef, float yRef, int option)
    {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        PointF[]    mPointAllay = new PointF[pointArray.length];
        
        if (option == 0) {
            for (int j = 0; j < pointArray.length; j++) {
                mPointAllay[j] = new PointF(0, 0);
                mPointAllay[j].x = xRef; 			// 각 점들의 x축 지점을 조정
                mPointAllay[j].y = pointArray[j].y; // keep each input point's y
            }
        } else if (option == 1) {
            for (int j = 0; j < pointArray.length; j++) {
                mPointAllay[j] = new PointF(0, 0);
                mPointAllay[j].x = pointArray[j].x;
                mPointAllay[j].y = yRef;
            }
        } else if (option == 2) {

            for (int j = 0; j < pointArray.length; j++) {
                mPointAllay[j] = new PointF(0, 0);
                mPointAllay[j].x = xRef;
                mPointAllay[j].y = yRef;
            }
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());

        return mPointAllay;
    } //End setMidPoints

    /**
     * @param inStrokes
     * @param rect
     * @param shapeId
     * @return
     * Build strokes of a circle inside rect and match their count and point count to inStrokes.
     */
    private ArrayList<PointF[]> makeCirclePoint(ArrayList<PointF[]> inStrokes, RectF rect, int shapeId)
    {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());


        SpenShapeStrokeConverter stochk = new SpenShapeStrokeConverter();
        // Shape type 1 is handed to SpenShapeStrokeConverter with the target rect, and the strokes
        // it returns become the target arrays.
        SpenObjectBase obj = new SpenObjectShape(1);
        obj.setRect(rect, false);

        ArrayList<SpenObjectStroke> circleStrokes = stochk.Convert(obj);

        ArrayList<PointF[]> outStrokeArray  = new ArrayList<PointF[]>();

        if( circleStrokes != null && circleStrokes.size() > 0 )
        {
            for( SpenObjectStroke circle : circleStrokes ) {
                PointF[] mPointArray = circle.getPoints();
                outStrokeArray.add( mPointArray );
            }

            adjustStrokeCount(inStrokes,outStrokeArray);
            // Reorders the generated arrays like the stroke arrays they are paired with, so point
            // i of each pair sits at a comparable position.
            makeStrokeToClockWise(outStrokeArray, shapeId);

            // to unify Stroke point count
            if (outStrokeArray.size() > 0)
                adjustPointCount(inStrokes, outStrokeArray);
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());

        return      outStrokeArray;
    } //End makeCirclePoint

    /**
     * Returns a square centred on the union of all input and output bounding boxes. Its half-side
     * is half the union's shorter side times extra. Example: a 200 x 100 union centred at (150,
     * 80) with extra 0.7 gives half-side 35 and the square (115, 45, 185, 115).
     */
    private RectF getStrokeRectF(ArrayList<SpenObjectStroke> inputStroke, ArrayList<SpenObjectStroke> outputStrokeArray, float extra)
    {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        RectF rectF = new RectF();

        // The new RectF starts empty, and RectF.union replaces an empty rectangle with its
        // argument, so the first stroke's box seeds the union.
        for (SpenObjectStroke stroke : inputStroke) {
            rectF.union(stroke.getRect());
        }

        for (SpenObjectStroke stroke : outputStrokeArray) {
            rectF.union(stroke.getRect());
        }

        float divX = rectF.centerX();
        float divY = rectF.centerY();
        float len = (rectF.width() > rectF.height()) ? (rectF.height()) : (rectF.width()) ;
        len /= 2;
        len *= extra;
        rectF = new RectF(divX - len , divY - len , divX + len, divY + len);


        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());

        return rectF;
    }


    /**
     * Three-phase morph. The input strokes shrink onto a shared circle in the first half, and that
     * circle grows into the output in the second half. Both halves use the same 0.7 square, so the
     * frames meet at 0.5. After makeMergeStroke there is one input array, while style is looked up
     * in inputStroke by index. The style lookup clamps that index to the last source stroke, so
     * arrays may outnumber source strokes.
     */
    private void addCircleAnimationStroke(ArrayList<SpenObjectStroke> inputStroke, ArrayList<SpenObjectStroke> outputStrokeArray,
            int shapeId) {

        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> inputStrokesList = getSortedStroke(inputStroke);
        ArrayList<PointF[]> outputStrokesList = getSortedStroke(outputStrokeArray);


        if( outputStrokeArray.size() > 1 ) {
            adjustStrokeCount(inputStrokesList, outputStrokesList);
        } else {
            makeMergeStroke( inputStrokesList );
        }

        // To make stroke to clockwise direction
        makeStrokeToClockWise( inputStrokesList, shapeId );
        makeStrokeToClockWise( outputStrokesList, shapeId );

        adjustPointCount( inputStrokesList, outputStrokesList );

        RectF   rectF   = this.getStrokeRectF( inputStroke, outputStrokeArray, 0.7f);

        // makeCirclePoint can pad inputStrokesList or lengthen its arrays, which keeps circle and
        // inputStrokesList the same size for the loop below.
        ArrayList<PointF[]> circle = this.makeCirclePoint(inputStrokesList, rectF, shapeId);
        if( circle.size() > 0 )
        {
            for (int i = 0; i < inputStrokesList.size(); i++) {
                PointF[] inputPoints = inputStrokesList.get(i);
                PointF[] cirlceOut = circle.get(i);

                StrokeAnimator animator = new StrokeAnimator(inputPoints, cirlceOut, styleStroke(inputStroke, i), 0.0f, 0.5f);
                mAnimatorList.add(animator);
            }
        }

        // A second circle is built and resampled against the output arrays, so its arrays can
        // differ in count and length from the first even though both use the same square.
        circle = this.makeCirclePoint(outputStrokesList, rectF, shapeId);
        if( circle.size() > 0 )
        {
            for (int i = 0; i < circle.size(); i++) {
                PointF[] cirlceOut = circle.get(i);
                PointF[] outputStrokePoints = outputStrokesList.get(i);

                StrokeAnimator animator = new StrokeAnimator(cirlceOut, outputStrokePoints, styleStroke(inputStroke, i), 0.5f, 1.0f);
                mAnimatorList.add(animator);
            }
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    }


    /**
     * @param inStrokes
     * @return
     * Sort the point arrays of all strokes by point count in ascending order.
     */
    private ArrayList<PointF[]> getSortedStroke(ArrayList<SpenObjectStroke> inStrokes) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> sortedStrokes = new ArrayList<PointF[]>();
        int index = 0;

        // grouping
        for (SpenObjectStroke stroke : inStrokes) {
            PointF[] mPoints = stroke.getPoints();
            sortedStrokes.add(index, mPoints);
            index++;
        }

        // Each pass moves the longest remaining array to the end of the unsorted part.
        for (int j = index - 1; j > 0; j--) {
            for (int k = 0; k < j; k++) {

                if (sortedStrokes.get(k).length > sortedStrokes.get(k + 1).length) {
                    PointF[] tempPoints = sortedStrokes.get(k).clone();
                    sortedStrokes.remove(k);
                    sortedStrokes.add(k + 1, tempPoints);
                }
            }
        }// End sorting

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());

        return sortedStrokes;
    } // End of getSortedStroke


    /**
     * @param inputStrokes
     * Make all strokes to one stroke. consider each stroke's edge point.
     */
    private void makeMergeStroke(ArrayList<PointF[]> inputStrokes) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        int NumberOfPoint = 0;
        for (PointF[] point : inputStrokes) {
            NumberOfPoint += point.length;
        }

        // make array all point in one constuction of stroke
        PointF[] mergeStrokePoints = new PointF[NumberOfPoint];

        // set first index with all point.
        for (int i = 0; i < inputStrokes.get(0).length; i++)
            mergeStrokePoints[i] = inputStrokes.get(0)[i];

        // edge_x and edge_y track the last appended point, which anchors the next nearest-end
        // search.
        int countIndex = inputStrokes.get(0).length - 1;
        float edge_x = mergeStrokePoints[countIndex].x;
        float edge_y = mergeStrokePoints[countIndex].y;
        countIndex = countIndex + 1;


        int NumberOfStroke = inputStrokes.size();
        PointF[] nextPoint;

        // 1 marks an array as used; array 0 is used from the start.
        int[] checkArray = new int[NumberOfStroke];
        checkArray[0] = 1;
        for (int i = 1; i < NumberOfStroke; i++) {
            checkArray[i] = 0;
        }

        for (int i = 1; i < NumberOfStroke; i++) {

            float min_distance = 1000;
            int temp = 0;
            int index = 1;
            for (int j = 1; j < NumberOfStroke; j++) {
                if (checkArray[j] != 1) {
                    nextPoint = inputStrokes.get(j);
                    if (nextPoint == null || nextPoint.length == 0) {
                        Log.d("MergeStroke", "nextPoint is null");
                        return;
                    }

                    float start_x = nextPoint[0].x;
                    float start_y = nextPoint[0].y;

                    float end_x = nextPoint[nextPoint.length - 1].x;
                    float end_y = nextPoint[nextPoint.length - 1].y;

                    float startPointDistance = (edge_x - start_x) * (edge_x - start_x) + (edge_y - start_y)
                            * (edge_y - start_y);
                    float endPointDistance = (edge_x - end_x) * (edge_x - end_x) + (edge_y - end_y)
                            * (edge_y - end_y);

                    // temp == 0 means no candidate yet this round, since array 0 is never a
                    // candidate. The first candidate sets the minimum from its nearer end.
                    // Example: with the chain ending at (10,10), an array from (12,10) to (50,50)
                    // scores 4 at its start. One that ends at (11,11) then wins with 2 and is
                    // appended reversed.
                    if (temp == 0) {
                        // first candidate of this round
                        min_distance = startPointDistance;
                        if (min_distance > endPointDistance) {
                            min_distance = endPointDistance;
                            index = 0;
                        } else {
                            index = 1;
                        }
                        temp = j;
                    }
                    else if (min_distance > startPointDistance) {
                        min_distance = startPointDistance;
                        temp = j;
                        index = 1;
                    }
                    else if (min_distance > endPointDistance) {
                        min_distance = endPointDistance;
                        temp = j;
                        index = 0;
                    }
                }
            }

            // No unused array was found, so the merge stops with what has been chained.
            if (temp == 0)
                break;

            checkArray[temp] = 1;
            nextPoint = inputStrokes.get(temp);

            // index 1 appends the array forward and index 0 appends it backward; either way the
            // chain then ends at the far end of the appended array.
            if (index == 1) {
                for (int j = 0; j < nextPoint.length; j++) {
                    edge_x = nextPoint[j].x;
                    edge_y = nextPoint[j].y;
                    mergeStrokePoints[countIndex] = nextPoint[j];
                    countIndex++;
                }
            }
            else {
                for (int j = nextPoint.length - 1; j >= 0; j--) {
                    edge_x = nextPoint[j].x;
                    edge_y = nextPoint[j].y;
                    mergeStrokePoints[countIndex] = nextPoint[j];
                    countIndex++;
                }
            }
        }

        inputStrokes.clear();
        inputStrokes.add(mergeStrokePoints);

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    }// End of makeMergeStroke(ArrayList<PointF[]> inputStrokes)


    /**
     * @param inputStrokes
     * @param outputStrokes
     * Adjust to fit the largest component of stroke when components of stroke not fit as ArrayList Index.
     */
    private void adjustStrokeCount(ArrayList<PointF[]> inputStrokes, ArrayList<PointF[]> outputStrokes)
    {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        int numOfStrokes = 0;

        // judge which components count is greater than the other ..
        numOfStrokes = outputStrokes.size() - inputStrokes.size();
        if (numOfStrokes > 0) {
            int addIndex = inputStrokes.size();

            for (int i = addIndex; i < outputStrokes.size(); i++) {
                float sumX = 0;
                float sumY = 0;
                PointF[] inputMidPoint;

                PointF outputMidPoint = new PointF(0, 0);

                for (int j = 0; j < outputStrokes.get(i).length; j++) {
                    sumX += outputStrokes.get(i)[j].x;
                    sumY += outputStrokes.get(i)[j].y;
                }

                // Uses the mean of the points, not a bounding-box centre.
                outputMidPoint.x = sumX / outputStrokes.get(i).length;
                outputMidPoint.y = sumY / outputStrokes.get(i).length;

                inputMidPoint = new PointF[outputStrokes.get(i).length];
                for (int j = 0; j < outputStrokes.get(i).length; j++) {
                    inputMidPoint[j] = outputMidPoint;
                }
                inputStrokes.add(inputMidPoint);

            }
        } else if (numOfStrokes < 0) {
            int addIndex = outputStrokes.size();

            for (int i = addIndex; i < inputStrokes.size(); i++) {
                float sumX = 0;
                float sumY = 0;
                PointF[] outputMidPoint;
                PointF inputMidPoint = new PointF(0, 0);

                for (int j = 0; j < inputStrokes.get(i).length; j++) {
                    sumX += inputStrokes.get(i)[j].x;
                    sumY += inputStrokes.get(i)[j].y;
                }

                inputMidPoint.x = sumX / inputStrokes.get(i).length;
                inputMidPoint.y = sumY / inputStrokes.get(i).length;

                outputMidPoint = new PointF[inputStrokes.get(i).length];
                for (int j = 0; j < inputStrokes.get(i).length; j++) {
                    outputMidPoint[j] = inputMidPoint;
                }
                outputStrokes.add(outputMidPoint);
            }
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    }// End of adjustStrokeCount(ArrayList<PointF[]> inputStrokes, ArrayList<PointF[]> outputStrokes)


    /**
     * @param InputStroke
     * @param outputStroke
     * Unify all point count of each stroke.
     */
    private void adjustPointCount(ArrayList<PointF[]> InputStroke, ArrayList<PointF[]> outputStroke)
    {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        int countIn = 0;
        int countOut = 0;
        int repeat = 0;

        for (int i = 0; i < InputStroke.size(); i++) {
            countIn = 0;
            countOut = 0;

            if (InputStroke.get(i).length > outputStroke.get(i).length) {
                PointF[] temp = new PointF[InputStroke.get(i).length];

                countIn = InputStroke.get(i).length;
                countOut = outputStroke.get(i).length;
                repeat = 1;
                // countRatio is the stretch factor. repeat moves on to the next source point once
                // j / repeat reaches that factor, and is held at the last index.
                float countRatio = (float) countIn / countOut;
                float repeatRatio;
                temp[0] = outputStroke.get(i)[0];
                for (int j = 1; j < InputStroke.get(i).length; j++) {
                    repeatRatio = (float) j / repeat;
                    temp[j] = outputStroke.get(i)[repeat];

                    if (repeatRatio >= countRatio) {
                        repeat += 1;

                        if (repeat >= outputStroke.get(i).length)
                            repeat = outputStroke.get(i).length - 1;
                    }
                }
                outputStroke.remove(i);
                outputStroke.add(i, temp);
            } else if (InputStroke.get(i).length < outputStroke.get(i).length) {
                PointF[] temp = new PointF[outputStroke.get(i).length];

                countIn = InputStroke.get(i).length;
                countOut = outputStroke.get(i).length;
                repeat = 1;

                float countRatio = (float) countOut / countIn;
                float repeatRatio;
                temp[0] = InputStroke.get(i)[0];
                for (int j = 1; j < outputStroke.get(i).length; j++) {
                    repeatRatio = (float) j / repeat;
                    temp[j] = InputStroke.get(i)[repeat];

                    if (repeatRatio >= countRatio) {
                        repeat += 1;

                        if (repeat >= InputStroke.get(i).length)
                            repeat = InputStroke.get(i).length - 1;
                    }
                }
                InputStroke.remove(i);
                InputStroke.add(i, temp);
            }
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    }// End of adjustPointCount



    /**
     * Replaces each array with a reordered copy. For a non-zero shapeId, the copy starts where the
     * array crosses its own vertical centre line with the smallest y, and ends with that start
     * point again. Example: x values from 40 to 160 give a centre line at x = 100.
     */
    private void makeStrokeToClockWise(ArrayList<PointF[]> strokesList, int shapeId) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        int strokesNumber = strokesList.size();
        int startIndex = 0;
        int endIndex = 0;
        int pointNumber = 0;
        PointF[] strokePoints;
        PointF[] tempStrokePoints;
        float xRef = 0;

        for (int i = 0; i < strokesNumber; i++) {
            startIndex = 0;
            strokePoints = strokesList.get(i);
            pointNumber = strokePoints.length;
            endIndex = pointNumber - 1;
            float x_max = strokePoints[0].x;
            float x_min = strokePoints[0].x;
            for (int j = 0; j < pointNumber - 1; j++) {
                PointF p = strokePoints[j + 1];
                if (p.x < x_min) x_min = p.x;
                if (p.x > x_max) x_max = p.x;
            }
            xRef = (x_max + x_min) / 2;

            // re-arrange according to Animation Type
            tempStrokePoints = arrangePointsToClockwise(startIndex, endIndex, strokePoints, xRef, shapeId);

            strokesList.remove(i);
            strokesList.add(i, tempStrokePoints);
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    }// End makeStrokeToClockWise


    /**
     * The input stroke that gives the style of output array i; arrays past the last input stroke
     * take the last one's style.
     */
    private static SpenObjectStroke styleStroke(ArrayList<SpenObjectStroke> inputStroke, int i) {
        // Example: with 2 input strokes, i = 0 gives stroke 0 and i = 3 gives stroke 1.
        return inputStroke.get(Math.min(i, inputStroke.size() - 1));
    }

    /**
     * Looks at the neighbours of startIndex, wrapping within the range. The previous point is
     * endPoint when startIndex is the first, and the next point is startPoint when startIndex is
     * the last. The path counts as clockwise when the previous point's x is not greater than the
     * next point's x. Example: neighbours at x = 5 and x = 8 give true; at x = 8 and x = 5 they
     * give false.
     */
    private static boolean isPathToClockwize(int startPoint, int endPoint, int startIndex, PointF[] pointArray) {

        boolean isClockwise = false;

        int startIndexPlus = 0;
        if (startIndex == endPoint)
            startIndexPlus = startPoint;
        else
            startIndexPlus = startIndex + 1;

        // check direction
        int startIndexMark = 0;
        if (startPoint == startIndex)
            startIndexMark = endPoint;
        else
            startIndexMark = startIndex - 1;

        if (!(pointArray[startIndexMark].x > pointArray[startIndexPlus].x))
            isClockwise = true;

        return isClockwise;
    } // End isPathToClockwize


    /**
     * @param startPoint
     * @param endPoint
     * @param pointArray
     * @param xRef
     * @return
     * This function arrange all components of stroke to Clockwise Direction
     */
    private PointF[] arrangePointsToClockwise(int startPoint, int endPoint, PointF[] pointArray, float xRef, int shapeId)
    {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        int startIndex = 0;
        boolean isClockwise = false;

        boolean toCircle = (shapeId == 0);
        if (toCircle)
            startIndex = 0;
        else {
            startIndex = getStartIndex(startPoint, endPoint, pointArray, xRef);
        }

        isClockwise = isPathToClockwize(startPoint, endPoint, startIndex, pointArray);
        if (!isClockwise) {
            // Moving the circle start to endPoint lets the first backward loop cover endPoint down
            // to startPoint, which leaves the second loop empty.
            if (toCircle)
                startIndex = endPoint;
        }

        int y = 0;
        PointF[] newPointArray;

        if (toCircle)
        {
            newPointArray = new PointF[pointArray.length];
        }
        else {
            newPointArray = new PointF[pointArray.length + 1];
        }

        if (isClockwise)
        {
            for (int i = startIndex; i <= endPoint; i++) {
                newPointArray[y] = pointArray[i];
                y = y + 1;
            }

            for (int i = startPoint; i < startIndex; i++) {
                newPointArray[y] = pointArray[i];
                y = y + 1;
            }

            if (!toCircle)
                newPointArray[pointArray.length] = pointArray[startIndex];
        } else {
            for (int i = startIndex; i >= startPoint; i--) {
                newPointArray[y] = pointArray[i];
                y = y + 1;
            }

            for (int i = endPoint; i > startIndex; i--) {
                newPointArray[y] = pointArray[i];
                y = y + 1;
            }

            if (!toCircle)
                newPointArray[pointArray.length] = pointArray[startIndex];
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());

        return  newPointArray;
    } //End arrangePointsToClockwise


    /**
     * @param startPoint
     * @param endPoint
     * @param pointArray
     * @param xRef
     * @return
     * Find the index where the stroke crosses the vertical line x = xRef with the smallest y.
     */
    private int getStartIndex(int startPoint, int endPoint, PointF[] pointArray, float xRef)
    {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        PointF temp = pointArray[startPoint];
        float startIndexY = 987654321;

        int startIndex = startPoint;
        for (int j = startPoint + 1; j <= endPoint; j++) {
            PointF present = pointArray[j];

            PointF crossPoint = getCrossPointToXaxis(temp, present, xRef);
            // 987654321 starts the search high; on ties the earlier segment is kept.
            if (crossPoint != null && startIndexY > crossPoint.y) {
                startIndexY = crossPoint.y;

                // Example: a segment from x = 90 to x = 110 crossing x = 100 gives j - 1, the
                // point at x = 90. The same segment walked from 110 to 90 gives j, again the point
                // at x = 90.
                if (temp.x == xRef)
                    startIndex = j - 1;
                else if (present.x == xRef)
                    startIndex = j;
                else if (temp.x < xRef && present.x > xRef)
                {
                    startIndex = j - 1;
                }
                else if (temp.x > xRef && present.x < xRef) {
                    startIndex = j;
                }
            }

            temp = present;
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());

        return startIndex;
    } //End getStartIndex


    /**
     * Returns null when both ends lie strictly on one side of x = xRef. A segment lying on the
     * line returns whichever end has the larger y (p1 on ties), as the array's own object.
     * Otherwise interpolates along the segment. Example: (0,0) to (10,20) with xRef 5 gives
     * (5,10). The two early returns skip the Profiler record.
     */
    private PointF getCrossPointToXaxis( PointF p1, PointF p2, float xRef) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        if ((p1.x > xRef && p2.x > xRef) || (p1.x < xRef && p2.x < xRef))
            return null;

        if( p2.x == p1.x )
        {
            if( p1.y >= p2.y )
            {
                return p1;
            }
            return p2;
        }

        float slope = (p2.y - p1.y) / (p2.x - p1.x);
        PointF crossPoint = new PointF();
        crossPoint.x = xRef;
        crossPoint.y = p1.y + (xRef - p1.x) * slope;

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());

        return crossPoint;
    } // End getCrossPointToXaxis

    /**
     * Eases fraction, then asks each entry for a stroke; entries outside their window return null
     * and are left out. Example: fraction 0.25 eases to about 0.146, so a [0, 0.5] entry is drawn
     * at about 29% of its morph and [0.5, 1] entries are absent. At exactly 0.5, both halves of a
     * two-phase effect return strokes. Each call builds new stroke objects.
     */
    public ArrayList<SpenObjectBase> getAnimationStroke(float fraction) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<SpenObjectBase> strokes = new ArrayList<SpenObjectBase>();
        for (StrokeAnimator animator : mAnimatorList) {
            SpenObjectStroke stroke = animator.getAnimatedStoke(mInterpolator.getInterpolation(fraction));
            if (stroke != null)
                strokes.add(stroke);
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());

        return strokes;
    }

    /**
     * One morph between two point arrays over a window of the eased timeline, plus the pen data
     * each sampled stroke needs. mEndPoints must have at least as many points as mStartPoints,
     * since sampling walks the start array's length.
     */
    private static class StrokeAnimator {
        String mPenName;

        PointF[] mStartPoints;

        PointF[] mEndPoints;

        float[] mPressures;

        int[] mTimestamps;

        float mPenSize;

        int mColor;

        /**
         * A start of 0 turns off the lower window check and an end of 1 the upper one in
         * getAnimatedStoke.
         */
        float mStartFraction;

        float mEndFraction;

        /**
         * Per-point tilt and orientation. The explicit-data constructor leaves them null, and
         * sampled strokes then use the SpenObjectStroke constructor without them.
         */
        float[] mTilts;

        float[] mOrientations;

        /**
         * Takes all pen data as given; pressures and timestamps should have one entry per start
         * point.
         */
        public StrokeAnimator(String penName, PointF[] fromPoints,
                PointF[] toPoints, float[] pressures, int[] timestamps,
                float penSize, int color, float startFraction, float endFraction) {
            mPenName = penName;
            mStartPoints = fromPoints;
            mEndPoints = toPoints;
            mPressures = pressures;
            mTimestamps = timestamps;
            mPenSize = penSize;
            mColor = color;

            mStartFraction = startFraction;
            mEndFraction = endFraction;
        }

        /**
         * Copies pen name, size and colour from ref, and gives every point the mean pressure, tilt
         * and orientation of ref. Timestamps are spread evenly from 0 toward ref's last timestamp.
         * Example: a last timestamp of 900 and 10 points give 0, 90, ..., 810.
         */
        public StrokeAnimator(PointF[] fromPoints, PointF[] toPoints,
                SpenObjectStroke ref, float startFraction, float endFraction) {
            mPenName = ref.getPenName();

            mStartPoints = fromPoints;
            mEndPoints = toPoints;

            mPenSize = ref.getPenSize();
            mColor = ref.getColor();

            mStartFraction = startFraction;
            mEndFraction = endFraction;

            int count = mStartPoints.length;
            int refCount = ref.getPoints().length;

            mPressures = new float[count];
            mTimestamps = new int[count];
            mTilts = new float[count];
            mOrientations = new float[count];

            int i = 0;

            float pressures[] = ref.getPressures();
            int[] timestamps = ref.getTimeStamps();
            float[] tilts = ref.getTilts();
            float[] orientations = ref.getOrientations();

            // Dividing by a float count keeps the step fractional; the cast to int below truncates
            // each timestamp.
            float time_step = timestamps[refCount - 1] / (float) count;
            float pressureAve = 0;
            float tiltAve = 0;
            float orienationAve = 0;

            for (i = 0; i < refCount; i++) {
                pressureAve += pressures[i];
                tiltAve += tilts[i];
                orienationAve += orientations[i];
            }

            pressureAve = pressureAve / (float) refCount;
            tiltAve = tiltAve / (float) refCount;
            orienationAve = orienationAve / (float) refCount;

            for (i = 0; i < count; i++) {
                mPressures[i] = pressureAve;
                mTimestamps[i] = (int) (i * time_step);
                mTilts[i] = tiltAve;
                mOrientations[i] = orienationAve;
            }
        }

        public SpenObjectStroke getAnimatedStoke(float fraction) {
            // Returns null before the window opens or after it closes, so getAnimationStroke drops
            // this entry for that frame.
            if (mStartFraction != 0 && fraction < mStartFraction) {
                return null;
            }

            if (mEndFraction != 1 && fraction > mEndFraction) {
                return null;
            }

            // Example: fraction 0.75 in the window [0.5, 1] gives value 0.5, so each point sits
            // halfway between its start and its end.
            float value = (fraction - mStartFraction) / (mEndFraction - mStartFraction);
            PointF[] points = new PointF[mStartPoints.length];

            for (int i = 0; i < mStartPoints.length; i++) {
                points[i] = new PointF();
                points[i].x = getFractionValue(mStartPoints[i].x, mEndPoints[i].x, value);
                points[i].y = getFractionValue(mStartPoints[i].y, mEndPoints[i].y, value);
            }

            SpenObjectStroke stroke;

            if (mTilts != null && mOrientations != null) {
                stroke = new SpenObjectStroke(mPenName, points, mPressures, mTimestamps, mTilts,
                        mOrientations);
            } else {
                stroke = new SpenObjectStroke(mPenName, points, mPressures, mTimestamps);
            }
            stroke.setPenSize(mPenSize);
            stroke.setColor(mColor);

            return stroke;
        }

        /**
         * Linear blend: fraction 0 gives startValue and 1 gives endValue.
         */
        private float getFractionValue(float startValue, float endValue, float fraction) {
            return (startValue + (endValue - startValue) * fraction);
        }
    }

    /**
     * Straight line in slope-intercept form, y = mA·x + mB. A vertical line cannot be stored this
     * way, so the two-point constructor gives it slope MIN_A when |dx| ≤ MIN_DELTA_x. The line is
     * then nearly vertical, and mB is computed from that slope. getOrthogonalPoints handles a
     * horizontal line (mA == 0) directly. The other orthogonal formulas divide by mA, so such a
     * line gives infinities there.
     */
    private class Line {
        final static float MIN_DELTA_x = 0.001f;
        final static float MIN_A = 999.99994f;

        float mA; // = (y2-y1) / (x2-x1)
        float mB; // = y1 - mA * x1

        /**
         * dy and dx are taken as p1 minus p2, and the sign cancels in the slope. Example: (0,0)
         * and (4,8) give mA = 2 and mB = 0.
         */
        public Line(PointF p1, PointF p2) {
            float dy = p1.y - p2.y;
            float dx = p1.x - p2.x;
            if (dx > MIN_DELTA_x || dx < -(MIN_DELTA_x)) {
                mA = dy / dx;
            } else {
                mA = MIN_A;
            }
            mB = p1.y - mA * p1.x;
        }

        /**
         * Line with slope a passing through p1.
         */
        public Line(float a, PointF p1) {
            mA = a;
            mB = p1.y - mA * p1.x;
        }

        public Line(float a, float b) {
            mA = a;
            mB = b;
        }

        /**
         * Perpendicular through refPoint, with slope -1/mA and intercept y + x/mA. Example: mA = 2
         * and refPoint (4,3) give slope -0.5 and intercept 5, which passes through (4,3).
         */
        public Line getOrthogonalLine(PointF refPoint) {
            Line orthogonalLine = new Line(0.0f, 0.0f);

            orthogonalLine.mB = refPoint.y + refPoint.x / mA;
            orthogonalLine.mA = -1.0f / mA;

            return orthogonalLine;
        }

        /**
         * Foot of the perpendicular from point to this line. Example: mA = 1, mB = 0 and point
         * (0,10) give (5,5).
         */
        public PointF getOrthogonalPoints(PointF point) {
            PointF orthogonalPoint = new PointF(0, 0);

            if (mA == 0) {
                orthogonalPoint.x = point.x;
                orthogonalPoint.y = mB;
                return orthogonalPoint;
            }

            orthogonalPoint.x = (point.y + point.x / mA - mB) / (mA + 1 / mA);
            orthogonalPoint.y = mA * orthogonalPoint.x + mB;

            return orthogonalPoint;
        }

        /**
         * Squared distance from point to the line. It uses the same foot formula as
         * getOrthogonalPoints, without that method's mA == 0 case. Example: point (0,10) and the
         * line y = x give 50.
         */
        public float getOrthogonalDistance(PointF point) {
            PointF p = new PointF(0, 0);
            float distance = 0.0f;

            p.x = (point.y + point.x / mA - mB) / (mA + 1 / mA);
            p.y = mA * p.x + mB;

            distance = getDistance(p, point);
            return distance;
        }
    }

    /**
     * Squared Euclidean distance, with no square root. Comparisons between results are unaffected,
     * but every threshold compared with it is in squared units. Example: (0,0) to (3,4) gives 25.
     */
    private float getDistance(PointF m_orPoint, PointF subPoint) {
        return ((subPoint.x - m_orPoint.x) * (subPoint.x - m_orPoint.x) + (subPoint.y - m_orPoint.y)
                * (subPoint.y - m_orPoint.y));
    }

    /**
     * Cursor over a point array. mPivot counts steps from mStart without wrapping, while mIndex is
     * the wrapped array position, which lets isEnded tell when a full lap is done. A cyclic queue
     * wraps its index; a non-cyclic one sticks at the ends. mReverse sets the direction of next.
     */
    private class CirclePointQueue {
        public PointF[] mPoints;
        public int mPivot;
        public int mStart;
        public boolean mReverse;
        public int mIndex;

        boolean mIsCycle;

        public CirclePointQueue(PointF[] points) {
            // The queue is cyclic when the first and last points are equal by PointF.equals.
            this(points, points[0].equals(points[points.length - 1]));
        }

        public CirclePointQueue(PointF[] points, boolean isCycle) {
            mPoints = points;
            mPivot = 0;
            mStart = 0;
            mReverse = false;
            mIndex = 0;
            mIsCycle = isCycle;
        }

        /**
         * Squared distance from point 0 to the first later point that differs from it, stopping at
         * the last point. Serves as the point spacing of a destination outline.
         */
        public float getPointDistance() {
            int index = 1;
            while (mPoints[0].equals(mPoints[index]) && index < mPoints.length - 1) {
                index++;
            }
            return getDistance(mPoints[0], mPoints[index]);
        }

        public PointF getPoint() {
            return mPoints[mIndex];
        }

        /**
         * Moves both cursor values back to mStart, so mStart and mReverse should be set before
         * calling it.
         */
        public void reset() {
            mIndex = mPivot = mStart;
        }

        public void next() {
            if (mReverse)
                down();
            else
                up();
        }

        /**
         * Steps until two points visited in a row are equal, leaving the cursor on the second of
         * that pair, or until the lap ends. Repeated points thus mark the edges that setEdges
         * collects.
         */
        public void nextEdge() {
            PointF p = getPoint();
            next();

            while (!isEnded() && !p.equals(getPoint())) {
                p = getPoint();
                next();
            }
        }

        /**
         * A cyclic queue stays live for one lap: pivot in [mStart, mStart + length) going forward,
         * or in (mStart - length, mStart] in reverse. Example: length 8 and mStart 6 going forward
         * visit indexes 6, 7, 0, ..., 5, and the lap ends at pivot 14. A non-cyclic queue stays
         * live while pivot is a valid index.
         */
        public boolean isEnded() {
            if (mIsCycle) {
                if (mReverse) {
                    if (mPivot > mStart - mPoints.length && mPivot <= mStart) {
                        return false;
                    }
                }

                if (!mReverse) {
                    if (mPivot >= mStart && mPivot < mStart + mPoints.length) {
                        return false;
                    }
                }
            } else {
                if( mPivot >= 0 && mPivot < mPoints.length )
                    return false;
            }
            return true;
        }

        /**
         * Sets pivot and the index it wraps to, using a non-negative remainder for negative
         * pivots. Example: with 8 points, pivot -3 gives index 5 and pivot 10 gives 2.
         */
        public void setPivot(int pivot) {
            mPivot = pivot;
            if (pivot >= mPoints.length){
                mIndex = pivot % mPoints.length;
            }
            else if (pivot < 0){
                mIndex = (pivot % mPoints.length + mPoints.length) % mPoints.length;
            }
            else{
                mIndex = pivot;
            }
        }

        private void up() {
            mPivot++;
            if (++mIndex >= mPoints.length) {
                if( mIsCycle )
                    mIndex = 0;
                else
                    mIndex = mPoints.length - 1;
            }
        }

        private void down() {
            mPivot--;
            if (--mIndex < 0) {
                if (mIsCycle)
                    mIndex = mPoints.length - 1;
                else
                    mIndex = 0;
            }
        }
    }

    /**
     * Matches several input strokes to one closed destination whose edges are marked by repeated
     * points. The constructor thins each input, chains all inputs into one list, pairs each
     * destination edge with its nearest input point, then walks both sides in step. The results
     * land in mStartPointList and mEndPointList as equal-length array pairs, split where the
     * chained input passes from one stroke to the next.
     */
    private class EdgeMatchingAnimationGenerator {
        ArrayList<PointF[]> mStartPointList;
        ArrayList<PointF[]> mEndPointList;

        CirclePointQueue mDstPointQueue;

        RectF   mBound = new RectF();

        /**
         * All input points after chaining. mInputSplits holds the index of the last point of each
         * chained stroke.
         */
        ArrayList<PointF> mInputPoints;
        int[] mInputSplits;

        /**
         * mInputEdges[i] is the input index paired with destination edge index mDstEdgeIndex[i],
         * in walking order.
         */
        int[] mInputEdges;
        int[] mDstEdgeIndex;

        int mCountEdge;

        public EdgeMatchingAnimationGenerator(ArrayList<SpenObjectStroke> inputStroke, SpenObjectStroke dstStroke) {
            mDstPointQueue = new CirclePointQueue(dstStroke.getPoints(), true);
            mStartPointList = new ArrayList<PointF[]>();
            mEndPointList = new ArrayList<PointF[]>();

            ArrayList<PointF[]> srcPointArrays = new ArrayList<PointF[]>();
            for (SpenObjectStroke points : inputStroke) {
                // Drops input points within the destination spacing (in squared units) of the last
                // kept point, so both sides have a similar point density.
                PointF[] reducedPoints = reducePoints(points.getPoints(), mDstPointQueue.getPointDistance());
                srcPointArrays.add(reducedPoints);

                mBound.union(points.getRect());
            }
            // sortPointList removes the arrays from srcPointArrays as it chains them.
            sortPointList(srcPointArrays);
            setEdges();
            matchPoints();
        }

        /**
         * First picks the destination start: the point nearest to the first input point, between
         * the last edge and the first edge. Then walks input and destination together, adding one
         * pair of points per step. Both sides jump together at matching edges; otherwise the side
         * farther from the next edge point moves.
         */
        private void matchPoints() {
            mDstPointQueue.mStart = mDstEdgeIndex[mDstEdgeIndex.length - 1];
            mDstPointQueue.reset();
            int pivot = -1;
            float minDst = MAX_DISTANCE;
            // The queue starts at the last edge, so this scan covers only the stretch before the
            // first edge.
            while (mDstPointQueue.mIndex != mDstEdgeIndex[0]) {
                float distance = getDistance(mInputPoints.get(0), mDstPointQueue.getPoint());
                if (distance < minDst) {
                    pivot = mDstPointQueue.mIndex;
                    minDst = distance;
                }
                mDstPointQueue.next();
            }

            if (pivot == -1) {
                Log.e(TAG, "matchPoints cannot find min Distance point");
                return;
            }
            mDstPointQueue.mStart = pivot;
            mDstPointQueue.reset();

            boolean srcEnd = false;
            boolean dstEnd = false;
            int srcIndex = 0;
            ArrayList<PointF> inputMatchedPoints = new ArrayList<PointF>();
            ArrayList<PointF> dstMatchedPoints = new ArrayList<PointF>();
            int edgeIndex = 0;
            int splitIndex = 0;
            PointF edgePoint = mDstPointQueue.mPoints[mDstEdgeIndex[0]];
            float distanceI1 = getDistance(mInputPoints.get(0), edgePoint);
            float distanceD1 = getDistance(mDstPointQueue.getPoint(), edgePoint);
            do {
                // The flush happens before adding the point after a split index. The last point of
                // a chained stroke therefore ends one array, and the next array starts with the
                // following stroke's first point.
                if (splitIndex < mInputSplits.length && srcIndex > mInputSplits[splitIndex]) {
                    mStartPointList.add(inputMatchedPoints.toArray(new PointF[inputMatchedPoints.size()]));
                    mEndPointList.add(dstMatchedPoints.toArray(new PointF[dstMatchedPoints.size()]));
                    inputMatchedPoints.clear();
                    dstMatchedPoints.clear();
                    splitIndex++;
                }

                inputMatchedPoints.add(mInputPoints.get(srcIndex));
                dstMatchedPoints.add(mDstPointQueue.getPoint());

                if (srcIndex == mInputPoints.size() - 1) {
                    srcEnd = true;
                }
                if (mDstPointQueue.isEnded()) {
                    dstEnd = true;
                }
                if (srcEnd && dstEnd)
                    break;

                // Both sides sit on the current edge, so both step and aim at the next edge,
                // wrapping to the first after the last.
                if (srcIndex == mInputEdges[edgeIndex] && mDstPointQueue.mIndex == mDstEdgeIndex[edgeIndex]) {
                    if (!srcEnd)
                        srcIndex++;
                    if (!dstEnd)
                        mDstPointQueue.next();

                    edgeIndex++;

                    if (edgeIndex == mCountEdge)
                        edgeIndex = 0;

                    edgePoint = mDstPointQueue.mPoints[mDstEdgeIndex[edgeIndex]];
                    distanceI1 = getDistance(mInputPoints.get(srcIndex), edgePoint);
                    distanceD1 = getDistance(mDstPointQueue.getPoint(), edgePoint);
                } else if (srcIndex == mInputEdges[edgeIndex]) {
                    if (dstEnd) {
                        Log.e(TAG, "Input reach edges and dst ended");
                        break;
                    }
                    mDstPointQueue.next();
                } else if (mDstPointQueue.mIndex == mDstEdgeIndex[edgeIndex]) {
                    if (srcEnd) {
                        Log.e(TAG, "Dst reach edges and input ended");
                        break;
                    }
                    srcIndex++;
                } else if (srcEnd) {
                    mDstPointQueue.next();
                } else if (dstEnd) {
                    srcIndex++;
                } else {
                    // Greedy step: the side farther from the upcoming edge point moves, and on a
                    // tie both move. Example: squared distances of 40 for the input and 25 for the
                    // destination move the input. If the input's new distance is 20, the
                    // destination then moves as well.
                    if (distanceI1 >= distanceD1) {
                        srcIndex++;
                        distanceI1 = getDistance(mInputPoints.get(srcIndex), edgePoint);
                    }
                    if (distanceI1 <= distanceD1) {
                        mDstPointQueue.next();
                        distanceD1 = getDistance(mDstPointQueue.getPoint(), edgePoint);
                    }
                }
            } while (true);

            // Flushes the points left over when the loop ends.
            if (inputMatchedPoints.size() > 0) {
                mStartPointList.add(inputMatchedPoints.toArray(new PointF[inputMatchedPoints.size()]));
                mEndPointList.add(dstMatchedPoints.toArray(new PointF[dstMatchedPoints.size()]));
            }
        }

        /**
         * Collects the destination edges in one lap from index 0 and pairs each with its nearest
         * input point. The pairs are then ordered from the edge whose nearest input index is
         * smallest. When the next edge's input index is larger than the previous edge's, the queue
         * is reversed and edges are listed downward; otherwise they are listed upward.
         */
        private void setEdges() {
            mCountEdge = 0;
            // Sized to the point count, which the edge count cannot exceed.
            int[] dstEdges = new int[mDstPointQueue.mPoints.length];
            mDstPointQueue.reset();
            mDstPointQueue.nextEdge();

            while (!mDstPointQueue.isEnded()) {
                dstEdges[mCountEdge] = mDstPointQueue.mIndex;
                mDstPointQueue.nextEdge();
                mCountEdge++;
            }

            mInputEdges = new int[mCountEdge];
            mDstEdgeIndex = new int[mCountEdge];

            int[] dstEdgesScore = new int[mCountEdge];
            for (int i = 0; i < mCountEdge; i++) {
                float minDistance = MAX_DISTANCE;
                // Scans from the last input point down with a strict compare, so ties keep the
                // higher index.
                for (int j = mInputPoints.size() - 1; j >= 0; j--) {
                    float distance = getDistance(mDstPointQueue.mPoints[dstEdges[i]], mInputPoints.get(j));
                    if (minDistance > distance) {
                        dstEdgesScore[i] = j;
                        minDistance = distance;
                    }
                }
            }

            // 9999 starts the minimum search over input indexes.
            int score = 9999;
            int minIndex = 0;
            for (int i = 0; i < mCountEdge; i++) {
                if (dstEdgesScore[i] < score) {
                    score = dstEdgesScore[i];
                    minIndex = i;
                }
            }

            int preIndex = minIndex == 0 ? (mCountEdge - 1) : minIndex - 1;
            int nextIndex = minIndex == mCountEdge - 1 ? 0 : minIndex + 1;

            if (dstEdgesScore[nextIndex] > dstEdgesScore[preIndex]) {
                mDstPointQueue.mReverse = true;

                int dstIndex = minIndex;
                for (int i = 0; i < mCountEdge; i++) {
                    mInputEdges[i] = dstEdgesScore[dstIndex];
                    mDstEdgeIndex[i] = dstEdges[dstIndex];
                    dstIndex--;
                    if (dstIndex == -1)
                        dstIndex = mCountEdge - 1;
                }
            } else {
                int dstIndex = minIndex;
                for (int i = 0; i < mCountEdge; i++) {
                    mInputEdges[i] = dstEdgesScore[dstIndex];
                    mDstEdgeIndex[i] = dstEdges[dstIndex];
                    dstIndex++;
                    if (dstIndex == mCountEdge)
                        dstIndex = 0;
                }
            }
        }

        /**
         * Chains the arrays into mInputPoints. The first array is taken as it is, then each round
         * appends the unused array whose start or end is nearest to the last appended point,
         * reversed when its end is nearer. Removes every array from pointList and records the last
         * index of each in mInputSplits.
         */
        private void sortPointList(ArrayList<PointF[]> pointList) {
            mInputPoints = new ArrayList<PointF>();

            mInputSplits = new int[pointList.size()];
            int index = 0;
            PointF[] currentPoints = pointList.get(0);
            pointList.remove(0);

            for (PointF p : currentPoints) {
                mInputPoints.add(p);
            }
            mInputSplits[index] = mInputPoints.size() - 1;
            PointF lastPoint = mInputPoints.get(mInputSplits[index]);

            while (pointList.size() > 0) {

                float min_distance = MAX_DISTANCE;
                PointF[] nextPoint = pointList.get(0);
                boolean isReverse = false;

                for (PointF[] points : pointList) {
                    float distance = getDistance(lastPoint, points[0]);
                    if (distance < min_distance) {
                        min_distance = distance;
                        nextPoint = points;
                        isReverse = false;
                    }

                    distance = getDistance(lastPoint, points[points.length - 1]);
                    if (distance < min_distance) {
                        min_distance = distance;
                        nextPoint = points;
                        isReverse = true;
                    }
                }

                if (nextPoint != null) {
                    pointList.remove(nextPoint);
                    if (isReverse) {
                        for (int i = nextPoint.length - 1; i >= 0; i--) {
                            mInputPoints.add(nextPoint[i]);
                        }
                    } else {
                        for (PointF p : nextPoint) {
                            mInputPoints.add(p);
                        }
                    }

                    index++;
                    mInputSplits[index] = mInputPoints.size() - 1;
                    lastPoint = mInputPoints.get(mInputSplits[index]);
                }
            }
        }
    }

    /**
     * Matches a sequence of start strokes onto one destination outline. The first stroke picks the
     * nearest destination point and the better of the two directions, and each later stroke
     * continues from where the previous match stopped. The lists are padded on first read, so
     * every destination point passed over gets a pair.
     */
    protected class AnimationPointGenerator {
        CirclePointQueue mDstPointQueue;

        ArrayList<PointF[]> mStartPointList;
        ArrayList<PointF[]> mEndPointList;

        /**
         * Average squared distance of the first stroke's match, which the multi-output matcher
         * uses to rank outputs.
         */
        float mAverageDistance;
        /**
         * Queue pivot where the last stroke's match stopped; the next stroke resumes there.
         */
        int mMatchedPivot;
        /**
         * Squared spacing between the destination's first point and the first later point that
         * differs from it.
         */
        float mDstPointDistance;

        /**
         * When set, padding extends the last stroke's pairs to the end of the lap.
         */
        boolean mFillEnd;
        /**
         * Set by optimize. Later addStartPoints calls log an error but still run.
         */
        boolean mOptimized;
        boolean bCycle;

        public AnimationPointGenerator(PointF[] dst) {
            this(dst, true);
        }

        public AnimationPointGenerator(PointF[] dst, boolean fillEnd) {
            mDstPointQueue = new CirclePointQueue(dst);
            mFillEnd = fillEnd;

            mStartPointList = new ArrayList<PointF[]>();
            mEndPointList = new ArrayList<PointF[]>();

            int index = 1;
            // Same spacing rule as CirclePointQueue.getPointDistance.
            while (dst[0].equals(dst[index]) && index < dst.length - 1) {
                index++;
            }
            mDstPointDistance = getDistance(dst[0], dst[index]);
        }

        public boolean addStartPoints(PointF points[]) {
            StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

            if (mOptimized)
                Log.e(TAG, "AnimationPointGenerator Fail to addStartPoints. Add points before get Points");

            // The threshold is twice the squared spacing. Example: a spacing of 3 gives 9 and a
            // threshold of 18, so kept points are more than about 4.24 apart.
            points = reducePoints(points, mDstPointDistance * 2);

            if (mStartPointList.size() == 0) // first strokes
            {
                // find circle.mStart
                float minDst = MAX_DISTANCE;
                int pivot = -1;
                // The queue is fresh here, so this scan covers one full lap from index 0.
                while (!mDstPointQueue.isEnded()) {
                    float distance = getDistance(points[0], mDstPointQueue.getPoint());
                    if (distance < minDst) {
                        pivot = mDstPointQueue.mIndex;
                        minDst = distance;
                    }
                    mDstPointQueue.next();
                }

                if (pivot == -1) {
                    Log.e(TAG, "AnimationPointGenerator cannot find min Distance point");
                    return false;
                }
                mDstPointQueue.mStart = pivot;

                mDstPointQueue.reset();
                PointF[] dstPoints1 = getMatchPoints(points);
                float averageDistance1 = getAverageDistance(points, dstPoints1);
                int pivot1 = mDstPointQueue.mPivot;

                // Tries the reverse direction from the same start and keeps whichever match has
                // the smaller average squared distance. A tie goes to the reverse direction, which
                // then stays set on the queue.
                mDstPointQueue.mReverse = true;
                mDstPointQueue.reset();
                PointF[] dstPoints2 = getMatchPoints(points);
                float averageDistance2 = getAverageDistance(points, dstPoints2);

                if (averageDistance1 < averageDistance2) {
                    mEndPointList.add(dstPoints1);
                    mDstPointQueue.mReverse = false;
                    mMatchedPivot = pivot1;
                    mAverageDistance = averageDistance1;
                } else {
                    mEndPointList.add(dstPoints2);
                    mMatchedPivot = mDstPointQueue.mPivot;
                    mAverageDistance = averageDistance2;
                }

                mDstPointQueue.reset();
            } else {
                // Later strokes resume at the pivot where the previous match stopped, in the
                // direction the first stroke chose.
                mDstPointQueue.setPivot(mMatchedPivot);
                mEndPointList.add(getMatchPoints(points));
                mMatchedPivot = mDstPointQueue.mPivot;
            }
            mStartPointList.add(points);

            Profiler profiler = Profiler.getInstance();
            profiler.addCallEvent(stopWatch.stop());
            return true;
        }

        public float getAverageDistance() {
            return mAverageDistance;
        }

        public ArrayList<PointF[]> getEndPointList() {
            if (!mOptimized)
                optimize();
            return mEndPointList;
        }

        public ArrayList<PointF[]> getStartPointList() {
            if (!mOptimized)
                optimize();
            return mStartPointList;
        }

        protected float getAverageDistance(PointF points[], PointF dstPoints[]) {
            float averageDistance = 0;
            for (int i = 0; i < points.length; i++) {
                averageDistance += getDistance(points[i], dstPoints[i]);
            }
            averageDistance /= points.length;
            return averageDistance;
        }

        /**
         * Point 0 takes the current destination point. Each later point looks up to 10 steps ahead
         * and moves the cursor to the nearest point found, possibly the current one. The cursor
         * therefore never moves back, and matches follow the outline in order. Once the lap ends,
         * the remaining points repeat the current destination point.
         */
        protected PointF[] getMatchPoints(PointF points[]) {
            PointF[] matchedPoints = new PointF[points.length];
            matchedPoints[0] = mDstPointQueue.getPoint();
            for (int i = 1; i < points.length; i++) {
                if (mDstPointQueue.isEnded()) {
                    matchedPoints[i] = mDstPointQueue.getPoint();
                    continue;
                }

                float distance = getDistance(points[i], mDstPointQueue.getPoint());
                int pivot = mDstPointQueue.mPivot;
                for (int j = 0; j < 10; j++) {
                    if (mDstPointQueue.isEnded()) {
                        break;
                    }

                    mDstPointQueue.next();
                    float nextDistance = getDistance(points[i], mDstPointQueue.getPoint());
                    if (nextDistance < distance) {
                        pivot = mDstPointQueue.mPivot;
                        distance = nextDistance;
                    }
                }
                mDstPointQueue.setPivot(pivot);
                matchedPoints[i] = mDstPointQueue.getPoint();
            }
            return matchedPoints;
        }

        /**
         * Rebuilds each pair so the destination side lists every point passed from the queue
         * start, pairing each skipped destination point with the current start point again.
         * Example: matches d0 then d3 produce s0-d0, s1-d1, s1-d2, s1-d3. Points are compared with
         * != because matched points are the destination array's own objects.
         */
        private void optimize() {
            StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

            mDstPointQueue.reset();

            for (int i = 0; i < mStartPointList.size(); i++) {
                PointF[] startPoints = mStartPointList.get(i);
                PointF[] endPoints = mEndPointList.get(i);

                ArrayList<PointF> startList = new ArrayList<PointF>();
                ArrayList<PointF> endList = new ArrayList<PointF>();

                for (int j = 0; j < startPoints.length; j++) {
                    if (endPoints[j] != mDstPointQueue.getPoint())
                        mDstPointQueue.next();

                    while (endPoints[j] != mDstPointQueue.getPoint()) {
                        startList.add(startPoints[j]);
                        endList.add(mDstPointQueue.getPoint());
                        mDstPointQueue.next();
                    }

                    startList.add(startPoints[j]);
                    endList.add(endPoints[j]);
                }

                // With mFillEnd set, the destination points left after the last match are paired
                // with the last stroke's final point.
                if (mFillEnd && i == mStartPointList.size() - 1) {
                    while (!mDstPointQueue.isEnded()) {
                        mDstPointQueue.next();
                        startList.add(startPoints[startPoints.length - 1]);
                        endList.add(mDstPointQueue.getPoint());
                    }
                }

                mStartPointList.remove(i);
                mStartPointList.add(i, startList.toArray(new PointF[startList.size()]));

                mEndPointList.remove(i);
                mEndPointList.add(i, endList.toArray(new PointF[endList.size()]));

                // Set inside the loop, so with no start strokes the flag stays false.
                mOptimized = true;
            }

            Profiler profiler = Profiler.getInstance();
            profiler.addCallEvent(stopWatch.stop());
        }
    }

    /**
     * Adds one full-timeline entry per matched array pair from the edge generator, all styled by
     * the first input stroke.
     */
    private void addEdgePointMatch(ArrayList<SpenObjectStroke> inputStroke, SpenObjectStroke dstStroke) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        SpenObjectStroke temp = inputStroke.get(0);
        EdgeMatchingAnimationGenerator generator = new EdgeMatchingAnimationGenerator(inputStroke, dstStroke);

        ArrayList<PointF[]> startPoints = generator.mStartPointList;
        ArrayList<PointF[]> endPoints = generator.mEndPointList;

        for (int i = 0; i < startPoints.size(); i++) {
            PointF[] startPoint = startPoints.get(i);
            PointF[] endPoint = endPoints.get(i);

            StrokeAnimator animator = new StrokeAnimator(startPoint, endPoint, inputStroke.get(0), 0f, 1f);
            mAnimatorList.add(animator);
        }
        
        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    }//End addEdgePointMatch


    /**
     * Assigns each input stroke to the output whose fresh generator matches it with the smallest
     * average squared distance, with ties going to the lower index. It then runs the single-target
     * matcher for each output with its group. Outputs that receive no strokes get no entries.
     * Example: averages of 120, 45 and 45 assign the stroke to output 1.
     */
    private void addNearestPointMatch(ArrayList<SpenObjectStroke> inputStroke, ArrayList<SpenObjectStroke> dstStrokeArray) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> dstPoints = new ArrayList<PointF[]>();
        ArrayList<ArrayList<SpenObjectStroke>> strokesList = new ArrayList<ArrayList<SpenObjectStroke>>();
        for (SpenObjectStroke stroke : dstStrokeArray) {
            dstPoints.add(stroke.getPoints());
            strokesList.add(new ArrayList<SpenObjectStroke>());
        }

        for (SpenObjectStroke stroke : inputStroke) {
            PointF[] startPoints = stroke.getPoints();
            float averageDistance = MAX_DISTANCE;
            int index = 0;

            // find Possible Matched Point
            for (int i = 0; i < dstPoints.size(); i++) {
                AnimationPointGenerator generator = new AnimationPointGenerator(dstPoints.get(i));
                generator.addStartPoints(startPoints);
                if (averageDistance > generator.getAverageDistance()) {
                    averageDistance = generator.getAverageDistance();
                    index = i;
                }
            }

            strokesList.get(index).add(stroke);
        }

        for (int i = 0; i < dstStrokeArray.size(); i++) {
            if (strokesList.get(i).size() > 0)
                addNearestPointMatch(strokesList.get(i), dstStrokeArray.get(i));
        }
        
        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    }//End addNearestPointMatch

    /**
     * @param inputStroke
     * @param dstStroke
     * Sort input-stroke by distance between stroke's End point - Start point    
     */
    private void addNearestPointMatch(ArrayList<SpenObjectStroke> inputStroke, SpenObjectStroke dstStroke) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> strokePoints = new ArrayList<PointF[]>();
        for (SpenObjectStroke strokes : inputStroke) {
            strokePoints.add(strokes.getPoints());
        }

        // Chains the strokes by nearest ends, reversing where needed, so the generator receives
        // them in drawing order and each one claims the next stretch of the outline.
        strokePoints = sortPointList(strokePoints);
        // fillEnd defaults to true, so the last stroke also covers the rest of the outline.
        AnimationPointGenerator generator = new AnimationPointGenerator(dstStroke.getPoints());

        for (PointF[] points : strokePoints) {
            generator.addStartPoints(points);
        }

        ArrayList<PointF[]> startPoints = generator.getStartPointList();
        ArrayList<PointF[]> endPoints = generator.getEndPointList();

        for (int i = 0; i < startPoints.size(); i++) {
            PointF[] startPoint = startPoints.get(i);
            PointF[] endPoint = endPoints.get(i);

            StrokeAnimator animator = new StrokeAnimator(startPoint, endPoint, inputStroke.get(0), 0f, 1f);

            mAnimatorList.add(animator);
        }
        
        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    } //End addNearestPointMatch



    /**
     * Returns a new list chained by nearest ends, starting with the first array; reversed arrays
     * are new copies from reversePoints. Empties pointList, which must not be empty on entry.
     */
    private ArrayList<PointF[]> sortPointList(ArrayList<PointF[]> pointList) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> sortedPointArray = new ArrayList<PointF[]>();
        PointF[] currentPoints = pointList.get(0);

        pointList.remove(0);
        sortedPointArray.add(currentPoints);
        PointF lastPoint = currentPoints[currentPoints.length - 1];

        while (pointList.size() > 0) {

            float min_distance = MAX_DISTANCE;
            PointF[] nextPoint = pointList.get(0);
            boolean isReverse = false;

            for (PointF[] points : pointList) {
                float distance = getDistance(lastPoint, points[0]);
                if (distance < min_distance) {
                    min_distance = distance;
                    nextPoint = points;
                    isReverse = false;
                }

                distance = getDistance(lastPoint, points[points.length - 1]);
                if (distance < min_distance) {
                    min_distance = distance;
                    nextPoint = points;
                    isReverse = true;
                }
            }

            if (nextPoint != null) {
                pointList.remove(nextPoint);

                if (isReverse) {
                    nextPoint = reversePoints(nextPoint);
                }

                sortedPointArray.add(nextPoint);
                lastPoint = nextPoint[nextPoint.length - 1];
            }
        }
        
        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());

        return sortedPointArray;
    }// End of sortPointList

    private PointF[] reversePoints(PointF[] pointArray)
    {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        PointF[] newPoints = new PointF[pointArray.length];
        for (int j = 0; j < pointArray.length; j++) {
            newPoints[pointArray.length - 1 - j] = pointArray[j];
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());

        return newPoints;
    } //End reversePoints

    /**
     * Keeps the first point and each later point whose squared distance from the last kept point
     * exceeds minDistance. Example: a threshold of 25 with points (0,0), (3,0), (6,0), (7,0) keeps
     * (0,0) and (6,0), so the last point can be dropped.
     */
    private PointF[] reducePoints(PointF[] pointArray, float minDistance) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF> pointList = new ArrayList<PointF>();
        pointList.add(pointArray[0]);
        int index = 0;
        for (int i = 1; i < pointArray.length; i++) {
            float distance = getDistance(pointArray[i], pointArray[index]);

            if (distance > minDistance) {
                pointList.add(pointArray[i]);
                index = i;
            }
        }

        Log.d(TAG, "reducePoints " + pointArray.length + "->" + pointList.size());
        
        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());

        return pointList.toArray(new PointF[pointList.size()]);
    }
    
    /**
     * Samples the strokes as short segments at an even arc-length step and returns count pairs of
     * points. Each stroke is first smoothed into a path of quadratic curves through the midpoints
     * of its points. Each segment is written as a pair: the previous sample followed by the next
     * one.
     */
    private PointF[] makeLines(ArrayList<SpenObjectStroke> inputStroke, int count) {
        PointF[] lines = new PointF[count * 2];
        Path[] paths = new Path[inputStroke.size()];
        PathMeasure[] pm = new PathMeasure[inputStroke.size()];
        float[] strokeSize = new float[inputStroke.size()];
        float totalSize = 0;
        int index = 0;

        for (SpenObjectStroke stroke : inputStroke) {
            paths[index] = new Path();
            PointF[] points = stroke.getPoints();
            paths[index].moveTo(points[0].x, points[0].y);
            if (points.length <= 1) {
                paths[index].lineTo(points[0].x, points[0].y);
            } else {
                paths[index].lineTo((points[0].x + points[1].x) / 2, (points[0].y + points[1].y) / 2);
                for (int i = 1; i < points.length - 1; i++) {
                    paths[index].quadTo(points[i].x, points[i].y, (points[i].x + points[i + 1].x) / 2,
                            (points[i].y + points[i + 1].y) / 2);
                }
                paths[index].lineTo(points[points.length - 1].x, points[points.length - 1].y);
            }

            pm[index] = new PathMeasure(paths[index], false);
            strokeSize[index] = pm[index].getLength();
            totalSize += strokeSize[index];

            index++;
        }
        // One slot per stroke is held back, because each stroke ends with one extra, shorter
        // segment. Example: count 100 and lengths 300 and 190 give a step of 490 / 98 = 5, which
        // yields about 61 and 39 segments, so 100 pairs fill the 200 slots.
        int loopsize = count - index;
        float dX = totalSize / loopsize;
        float[] pos = new float[4];
        index = 0;
        for (int i = 0; i < strokeSize.length; i++) {
            float dS = 0;

            pm[i].getPosTan(0, pos, null);
            while (true) {
                dS += dX;
                lines[index++] = new PointF(pos[0], pos[1]);

                // When the next step would pass the end, the final pair runs to the stroke's end
                // point instead.
                if (strokeSize[i] < dS) {
                    pm[i].getPosTan(strokeSize[i], pos, null);
                    lines[index++] = new PointF(pos[0], pos[1]);
                    break;
                }

                pm[i].getPosTan(dS, pos, null);
                lines[index++] = new PointF(pos[0], pos[1]);
            }
        }

        // The remaining slots copy the entry four places back, which repeats the last two
        // segments; at least four entries must already be written.
        for (int i = index; i < lines.length; i++) {
            lines[i] = new PointF(lines[i - 4].x, lines[i - 4].y);
        }

        return lines;
    }

    /**
     * Breaks the input and the output into 100 segments each and turns segment i into a 4-point
     * particle stroke made of two copies of each segment end. In the first half, particle i flies
     * to a random point in the square from getStrokeRectF, with a second point up to 10 units
     * further in x and y. In the second half, it flies on to output segment i. Positions are
     * random on each call.
     */
    private void addSandAnimationStroke(ArrayList<SpenObjectStroke> inputStroke, ArrayList<SpenObjectStroke> outputStrokeArray,
            int shapeId)
    {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        if (outputStrokeArray.size() == 0)
            return;

        PointF[] inputLines = makeLines(inputStroke, 100);
        PointF[] outputLines = makeLines(outputStrokeArray, 100);

        // extra 1 gives a square whose side equals the union's shorter side. Example: a 300 x 200
        // union gives a 200 x 200 square on the same centre.
        RectF bound = getStrokeRectF(inputStroke, outputStrokeArray, 1);
        float width = bound.width();
        float height = bound.height();

        String penName = inputStroke.get(0).getPenName();
        // Every particle uses the first input stroke's first pressure and first timestamp for all
        // of its points.
        float pressure = inputStroke.get(0).getPressures()[0];
        int timestamp = inputStroke.get(0).getTimeStamps()[0];
        float penSize = inputStroke.get(0).getPenSize();
        int color = inputStroke.get(0).getColor();

        int index = 0;
        for (int i = 0; i < 100; i++) {
            PointF[] start = new PointF[4];
            PointF[] current = new PointF[4];
            PointF[] end = new PointF[4];

            PointF mid = new PointF((float)(Math.random() * width + bound.left), (float)(Math.random() * height + bound.top));
            PointF mid2 = new PointF((float)(Math.random() * 10 + mid.x), (float)(Math.random() * 10 + mid.y));

            start[0] = new PointF(inputLines[index].x, inputLines[index].y);
            current[0] = new PointF(mid.x, mid.y);
            end[0] = new PointF(outputLines[index].x, outputLines[index].y);

            start[1] = new PointF(inputLines[index].x, inputLines[index].y);
            current[1] = new PointF(mid.x, mid.y);
            end[1] = new PointF(outputLines[index].x, outputLines[index].y);

            index++;
            start[2] = new PointF(inputLines[index].x, inputLines[index].y);
            current[2] = new PointF(mid2.x, mid2.y);
            end[2] = new PointF(outputLines[index].x, outputLines[index].y);

            start[3] = new PointF(inputLines[index].x, inputLines[index].y);
            current[3] = new PointF(mid2.x, mid2.y);
            end[3] = new PointF(outputLines[index].x, outputLines[index].y);

            index++;

            int[] timestamps = new int[4];
            float[] pressures = new float[4];
            for (int a = 0; a < 4; a++) {
                pressures[a] = pressure;
                timestamps[a] = timestamp;
            }

            StrokeAnimator animator = new StrokeAnimator(penName, start, current, pressures, timestamps,
                    penSize, color, 0f, 0.5f);
            mAnimatorList.add(animator);

            animator = new StrokeAnimator(penName, current, end, pressures, timestamps, penSize, color,
                    0.5f, 1f);
            mAnimatorList.add(animator);
        }

        Profiler profiler = Profiler.getInstance();
        profiler.addCallEvent(stopWatch.stop());
    }

    /**
     * Returns the double-arrow id when both ends of a line carry an arrow type and the
     * single-arrow id when only the begin end does. Any other case returns 0, including a line
     * with an arrow only at its end.
     */
    public static int getArrowType(SpenObjectBase shape) {
        // type 8 is a line object
        if (shape.getType() == 8) {
            SpenObjectLine line = (SpenObjectLine) shape;
            SpenLineStyleEffect style = new SpenLineStyleEffect();
            line.getLineStyleEffect(style);
            if (style.getBeginArrowType() != 0) {
                if (style.getEndArrowType() != 0) {
                    return SHAPE_TYPE_DOUBLE_ARROW;
                }

                return SHAPE_TYPE_ARROW;
            }
        }

        return 0;
    }

    /**
     * Builds two three-point barbs in a local frame whose x axis points from start toward end,
     * then rotates the frame by that direction and moves it to start. Each barb runs from its
     * outer point through an inner point to start. Example: width 12 gives distance 18, so before
     * the transform the barb points are (36, ±24) and (18, ±12).
     */
    private ArrayList<PointF[]> addArrowHead(PointF start, PointF end, float arrowHeadWidth) {
        float theta = (float) Math.atan2(end.y - start.y, end.x - start.x);

        Matrix matrix = new Matrix();
        matrix.postRotate((float) (theta * 180 / Math.PI));
        matrix.postTranslate(start.x, start.y);

        if( arrowHeadWidth > ARROW_HEAD_MAX )
        {
            arrowHeadWidth = ARROW_HEAD_MAX;
        }
        float distance = ARROW_HEAD_HEIGHT * arrowHeadWidth;
        float arrowWidth = arrowHeadWidth * ARROW_HEAD_WIDTH;

        float[] arrowHeadPoints = new float[8];

        // arrowhead Points
        arrowHeadPoints[0] = distance * 2;
        arrowHeadPoints[1] = arrowWidth * 2;

        arrowHeadPoints[2] = distance;
        arrowHeadPoints[3] = arrowWidth;

        arrowHeadPoints[4] = distance * 2;
        arrowHeadPoints[5] = -arrowWidth * 2;

        arrowHeadPoints[6] = distance;
        arrowHeadPoints[7] = -arrowWidth;

        matrix.mapPoints(arrowHeadPoints);

        PointF[] one = new PointF[3];
        one[0] = new PointF(arrowHeadPoints[0], arrowHeadPoints[1]);
        one[1] = new PointF(arrowHeadPoints[2], arrowHeadPoints[3]);
        // Both barbs share the start object rather than copies of it.
        one[2] = start;

        PointF[] two = new PointF[3];
        two[0] = new PointF(arrowHeadPoints[4], arrowHeadPoints[5]);
        two[1] = new PointF(arrowHeadPoints[6], arrowHeadPoints[7]);
        two[2] = start;

        ArrayList<PointF[]> returnValue = new ArrayList<PointF[]>();

        returnValue.add(one);
        returnValue.add(two);

        return returnValue;
    }

    /**
     * Length of the head along the line per unit of head width.
     */
    final static private float ARROW_HEAD_HEIGHT = 1.5f;

    /**
     * Sideways offset of the barbs per unit of head width.
     */
    final static private float ARROW_HEAD_WIDTH = 1.0f;

    /**
     * Upper limit for the head width before the two factors above are applied.
     */
    final static private float ARROW_HEAD_MAX = 70;
}
