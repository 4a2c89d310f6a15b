/*
 * Turns line and shape objects into pen strokes by sampling their outlines into points. Convert
 * reads the object's SpenPath and, depending on the sampling mode, does one of two things. It
 * either walks the path's segments (lines, quadratic and cubic Bezier curves) at a fixed spacing,
 * or measures the Android form of the path every 5 units. Each subpath becomes one stroke. The
 * line and curve spacings are static fields, so a step set on one converter applies to every
 * converter.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPath;

import java.util.ArrayList;

class SpenShapeStrokeConverter {
    private final static String TAG = "SpenShapeStrokeConverter";
    /**
     * Default spacing, in path units, between sampled points. It is also used whenever a requested
     * step is below 1.
     */
    private static final float DEFALUT_LINE_STEP = 10.f;
    private static final float DEFALUT_CURVE_STEP = 10.f;
    private static final int mIterForLength = 10;

    /**
     * These fields are static, so every instance shares them and they persist between conversions.
     */
    private static float mLineStep = DEFALUT_LINE_STEP;
    private static float mCurveStep = DEFALUT_CURVE_STEP;

    /**
     * Every generated stroke uses this pen name, size, pressure and timestamp, so no per-point
     * pressure or timing comes from the shape.
     */
    private static String mDefaultPen = "com.samsung.android.sdk.pen.pen.preload.FountainPen";
    private static float mDefaultPenSize = 10.f;
    private static float mPressure = 1.0f;
    private static int mTimeStamp = 0;

    private enum SamplingMode {
        SampleByDistance,
        SampleBySegmets,
    }

    /**
     * Chooses the path walk used by Convert. It starts as segment sampling, and no method here
     * changes it.
     */
    private SamplingMode mMode = SamplingMode.SampleBySegmets;

    public SpenShapeStrokeConverter(){

    }
    /**
     * Returns null when the object is neither a line nor a shape, because getPath then yields
     * null. Otherwise it returns one stroke per subpath that has drawn points.
     */
    public ArrayList<SpenObjectStroke> Convert(SpenObjectBase object){
        SpenPath path = getPath(object);
        if(path == null) return null;

        ArrayList<SpenObjectStroke> strokes = null;
        switch(this.mMode){
            case SampleByDistance:
                strokes = convertPath2StrokeByDistance( path.copyToAndroidPath());
                break;
            case SampleBySegmets:
                strokes = convertPath2StrokeBySegment(path);
                break;
            default:
                break;
        }
        return strokes;
    }

    /**
     * Values below 1 fall back to the default, so setLineStrokeStep(0.5f) leaves the step at 10.
     * This keeps a segment's step count at or below its length rounded up.
     */
    public void setLineStrokeStep(float step){
        mLineStep = step;
        if(mLineStep < 1){
            mLineStep = DEFALUT_LINE_STEP;
        }
    }

    public void setCurveStrokeStep(float step){
        mCurveStep = step;
        if(mCurveStep < 1){
            mCurveStep = DEFALUT_CURVE_STEP;
        }
    }

    /**
     * Any other object type leaves path null. A shape fills a fresh SpenPath, while a line hands
     * back its own path.
     */
    private SpenPath getPath(SpenObjectBase object){
        SpenPath path = null;
        // 8: line object, 7: shape object
        if(object.getType() == 8){
            path = ((SpenObjectLine)object).getPath();
        }else if(object.getType() == 7){
            path = new SpenPath();
            ((SpenObjectShape)object).getPath(path);
        }
        return path;
    }

    /**
     * Each contour with length above 0 becomes one stroke, with points every 5 units plus the
     * exact end point. For length 12, steps = ceil(12/5) = 3, giving points at distances 0, 5 and
     * 12. For length 10, steps = 2 gives 0 and 10.
     */
    private ArrayList<SpenObjectStroke> convertPath2StrokeByDistance(Path path){
        ArrayList<SpenObjectStroke> datas  = new ArrayList<SpenObjectStroke>();
        PathMeasure measure   =  new PathMeasure(path , false);
        float distance = 0.0f;
        float PATH_STEP = 5;
        boolean hasNext = true;
        while(hasNext){
            float length = measure.getLength();
            if(length > 0) {
                int steps = (int) Math.ceil(length / PATH_STEP);
                float[] xArray = new float[steps];
                float[] yArray = new float[steps];
                float[] pos = new float[2];
                float[] tan = new float[2];
                distance = 0f;
                for (int i = 0; i < steps - 1; i ++) {
                    measure.getPosTan(distance, pos, tan);
                    xArray[i] = pos[0];
                    yArray[i] = pos[1];
                    distance += PATH_STEP;
                }
                // The last slot takes the point at the full length, so the stroke ends on the
                // contour's end even when the length is not a multiple of the step.
                measure.getPosTan(length, pos, tan);
                xArray[steps - 1] = pos[0];
                yArray[steps - 1] = pos[1];
                SpenObjectStroke stroke = makeObjectStroke(xArray, yArray, steps);
                datas.add(stroke);
            }
            // The constructor already loads the first contour, so its length is read before
            // nextContour advances to the next subpath.
            hasNext = measure.nextContour();
        }
        return datas;
    }

    private static SpenObjectStroke makeObjectStroke(ArrayList<PointF> points){
        SpenObjectStroke stroke = new SpenObjectStroke(mDefaultPen);
        stroke.setPenSize(mDefaultPenSize);
        for(PointF newPosF : points){
            stroke.addPoint(newPosF, mPressure, mTimeStamp);
        }
        return stroke;
    }

    private SpenObjectStroke makeObjectStroke(float [] xArray, float [] yArray, int length){
        SpenObjectStroke stroke = new SpenObjectStroke(mDefaultPen);
        stroke.setPenSize(mDefaultPenSize);
        for(int i=0;i<length;i++){
            PointF newPosF = new PointF();
            newPosF.set(xArray[i], yArray[i]);
            stroke.addPoint(newPosF, mPressure, mTimeStamp);
        }
        return stroke;
    }

    private ArrayList<SpenObjectStroke> convertPath2StrokeBySegment(SpenPath path){
        ArrayList<ArrayList<PointF>> pointsList = new ArrayList<>();
        boolean ret = renderPath(path, pointsList);
        if(!ret) return null;

        ArrayList<SpenObjectStroke> strokes = new ArrayList<>();
        for(ArrayList<PointF> list : pointsList){
            strokes.add(makeObjectStroke(list));
        }
        return strokes;
    }


    /**
     * Walks the segments and appends sample points to the current list, whose last element is the
     * pen position. Each list starts with a (0,0) placeholder that a move-to overwrites in place,
     * so that point becomes the subpath's start. Arc and oval segments are only logged and add no
     * points.
     */
    private static boolean renderPath(SpenPath path, ArrayList<ArrayList<PointF>> pointsList) {
        PointF currentPointF;
        SpenPath.Segment[] segments = path.getSegment();
        PointF controlPointF1 = new PointF();
        PointF controlPointF2 = new PointF();
        PointF endPointF = new PointF();
        ArrayList<PointF> pointsF = new ArrayList<>();
        pointsF.add(new PointF(0.0f,0.0f));

        for (SpenPath.Segment s : segments) {
            currentPointF = pointsF.get(pointsF.size() - 1);
            switch (s.type) {
                case 5: // arc to
                    Log.d(TAG, "TYPE_ARCTO should not be shown!!");
                    break;
                case 7: // add oval
                    Log.d(TAG, "TYPE_ADDOVAL should not be shown!!");
                    break;
                case 6: // close
                    if(pointsF != null && pointsF.size() > 1) {
                        // Closing draws a line from the last point back to the list's first point
                        // and stores the list. A new list with a fresh placeholder follows.
                        renderLineSegment(pointsF, pointsF.get(pointsF.size() - 1), pointsF.get(0), mLineStep);
                        pointsList.add(pointsF);
                    }
                    pointsF = new ArrayList<>();
                    pointsF.add(new PointF(0.0f,0.0f));
                    break;
                case 4: // cubic to
                    controlPointF1.set(s.x, s.y);
                    controlPointF2.set(s.x1, s.y1);
                    endPointF.set(s.x2, s.y2);
                    renderCubicBezierSegment(pointsF, currentPointF, controlPointF1, controlPointF2, endPointF, mCurveStep);
                    break;
                case 2: // line to
                    endPointF.set(s.x, s.y);
                    renderLineSegment(pointsF, currentPointF, endPointF, mLineStep);
                    break;
                case 1: // move to
                    // A move-to after drawn points ends the current subpath. A move-to on a list
                    // that holds only its start point just replaces that point.
                    if(pointsF != null && pointsF.size() > 1) {
                        pointsList.add(pointsF);
                        pointsF = new ArrayList<>();
                        pointsF.add(new PointF(0.0f,0.0f));
                        // currentPointF must refer to the new list, otherwise the set below would
                        // move the last point of the list just stored.
                        currentPointF = pointsF.get(pointsF.size() - 1);
                    }
                    currentPointF.set(s.x, s.y);
                    break;
                case 3: // quad to
                    controlPointF1.set(s.x, s.y);
                    endPointF.set(s.x2, s.y2);
                    renderQuadBezierSegment(pointsF, currentPointF, controlPointF1, endPointF, mCurveStep);
                    break;
            }
        }
        // Stores a final subpath that ends without a close. A list holding only its start point is
        // dropped.
        if(pointsF != null && pointsF.size() > 1)
            pointsList.add(pointsF);
        return true;
    }

    /**
     * Appends steps + 1 evenly spaced points, the first equal to the start point, so adjacent
     * segments repeat their shared point. For length 25 and step 10, steps = 3 and t runs 0, 1/3,
     * 2/3, 1, adding 4 points. A zero length returns before t = 0/0 could give NaN.
     */
    private static void renderLineSegment(ArrayList<PointF> pointsF, PointF startPointF, PointF endPointF, float step) {
        float length = getLineLength(startPointF, endPointF);
        if(length == 0) return;
        int steps = (int) Math.ceil(length / step);
        for(int i=0;i<=steps;i++){
            float t = (float)i / steps;
            float newX = startPointF.x + ((endPointF.x - startPointF.x)  * t);
            float newY = startPointF.y + ((endPointF.y - startPointF.y)  * t);
            pointsF.add(new PointF(newX, newY));
        }
    }


    private static void renderQuadBezierSegment(ArrayList<PointF> pointsF, PointF startPointF, PointF controlPointF, PointF endPointF, float stepSize) {
        float t = 0;
        double length = getQuadBezierLength(startPointF, controlPointF, endPointF);
        // A curve whose estimated length is 0 returns early, which avoids dividing 0 by 0 when
        // computing t.
        if(length == 0) return;
        // Points are spaced evenly in t, not in distance, so they bunch where the curve moves
        // slowly.
        int steps = (int) Math.ceil(length / stepSize);
        for(int i=0;i<=steps;i++){
            t = (float)i / steps;
            PointF newPosF = new PointF(0,0);
            newPosF.x = quadBezierPoint(startPointF.x, controlPointF.x, endPointF.x, t);
            newPosF.y = quadBezierPoint(startPointF.y, controlPointF.y, endPointF.y, t);
            pointsF.add(newPosF);
        }
    }

    private static void  renderCubicBezierSegment(ArrayList<PointF> pointsF, PointF startPointF, PointF controlPointF1, PointF controlPointF2, PointF endPointF, float stepSize) {
        float t = 0;
        double length = getCubicBezierLength(startPointF, controlPointF1, controlPointF2,endPointF);
        if(length == 0) return;
        int steps = (int) Math.ceil(length / stepSize);
        for(int i=0;i<=steps;i++){
            t = (float)i / steps;
            PointF newPosF = new PointF(0,0);
            newPosF.x = cubicBezierPoint(startPointF.x, controlPointF1.x, controlPointF2.x,endPointF.x, t);
            newPosF.y = cubicBezierPoint(startPointF.y, controlPointF1.y, controlPointF2.y, endPointF.y, t);
            pointsF.add(newPosF);
        }
    }

    private static float getLineLength(PointF start, PointF end){
        float ptDiff1 = end.x - start.x;
        float ptDiff2 = end.y - start.y;
        return (float) Math.sqrt(ptDiff1 * ptDiff1 + ptDiff2 * ptDiff2);
    }

    /**
     * Estimates arc length as the sum of mIterForLength chords between points at t = 0, 0.1, …, 1.
     * A chord sum is never longer than the curve itself.
     */
    private static float getQuadBezierLength(PointF start, PointF control, PointF end){
        float length = 0;
        float t = 0;
        PointF result = new PointF();
        PointF prevResult = new PointF();
        for (int i = 0; i <= mIterForLength; i++) {
            t = (float)i / mIterForLength;

            result.x = quadBezierPoint(start.x, control.x, end.x,  t);
            result.y = quadBezierPoint(start.y, control.y, end.y,  t);

            if (i > 0) {
                float x = result.x - prevResult.x;
                float y = result.y - prevResult.y;
                length += Math.sqrt((x * x) + (y * y));
            }
            prevResult.set(result);
        }
        return length;
    }

    private static double getCubicBezierLength(PointF start, PointF control0, PointF control1, PointF end){
        float length = 0;
        float t = 0;

        PointF result = new PointF();
        PointF prevResult = new PointF();

        for (int i = 0; i <= mIterForLength; i++) {
            t = (float)i / mIterForLength;
            result.x = cubicBezierPoint(start.x, control0.x, control1.x, end.x, t);
            result.y = cubicBezierPoint(start.y, control0.y, control1.y, end.y, t);
            if (i > 0) {
                float x = result.x - prevResult.x;
                float y = result.y - prevResult.y;
                length += Math.sqrt((x * x) + (y * y));
            }
            prevResult.set(result);
        }
        return length;
    }

    /**
     * Cubic Bernstein form applied to one coordinate: t = 0 gives start and t = 1 gives end.
     */
    private static float cubicBezierPoint(float start, float control0, float control1, float end, float t) {
        return (1-t)*(1-t)*(1-t)*start + 3*(1-t)*(1-t)*t*control0 + 3*(1-t)*t*t*control1 + t*t*t*end;
    }

    /**
     * Quadratic Bernstein form; at t = 0.5 it gives start/4 + control/2 + end/4.
     */
    private static float quadBezierPoint(float start, float control, float end, float t) {
        return (1 - t)*(1 - t)*start + 2*(1 - t)*t*control + t*t*end;
    }
}
