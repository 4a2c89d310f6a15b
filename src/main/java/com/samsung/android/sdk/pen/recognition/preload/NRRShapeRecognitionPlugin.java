/*
 * Recognizes hand-drawn shapes in pen strokes and redraws each recognized shape as new stroke
 * objects. onLoad must run before request: it initializes the native shape engine, creates the
 * recognizer, builds a recognition context from the screen's average dpi and the allowed shape
 * list, and starts a single-thread executor. Each request becomes a RecognitionTask. The task
 * copies stroke points on the caller's thread, runs recognition and conversion on the executor,
 * and posts the result to the listener on the main thread. The recognizer and context are shared
 * by every task, and the listener is volatile because it is read on the main thread but set
 * elsewhere.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.RecognitionContext;
import com.samsung.android.sdk.handwriting.shape.impl.tools.RecognitionResultVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfoVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeRecognizerV2;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeType;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeTypeVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.SizeTVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.VectorPointFVectors;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognitionInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NRRShapeRecognitionPlugin implements SpenRecognitionInterface
{
    private static final String       LOG_TAG   = "NRRShapeRecognitionPlugin";
    /**
     * Created once in onLoad and reused by every task, so the dpi and allowed shapes are fixed for
     * the plugin's lifetime.
     */
    private RecognitionContext  mRecognitionContext;
    private ShapeRecognizerV2   mRecognizer;
    /**
     * A single worker thread, so recognition requests run one at a time in submission order.
     */
    private ExecutorService     mExecutor;
    /**
     * Read on the main thread at delivery time, and written by setResultListener and onUnload.
     */
    private volatile ResultListener mListener;
    /**
     * Bound to the main looper, so results reach the listener on the UI thread whatever thread
     * called request.
     */
    private final Handler       mUiHandler        = new Handler(Looper.getMainLooper());

    public NRRShapeRecognitionPlugin()
    {
        
    }

    
    // Override from SpenRecognitionInterface
    @Override public void request(final List<SpenObjectBase> spenSimpleObjects) throws Exception
    {
        // Both fields are set only in onLoad, so this rejects requests made before loading.
        if (mRecognizer == null || mExecutor == null)
            throw new IllegalStateException("Plugin should be loaded first");

        // A null list throws NullPointerException and an empty list throws
        // IllegalArgumentException. A list holding only non-stroke objects passes and gives the
        // recognizer no gestures.
        if (Objects.requireNonNull(spenSimpleObjects).isEmpty())
            throw new IllegalArgumentException();

        // The task constructor runs here on the caller's thread, so stroke points are copied
        // before the task is queued.
        mExecutor.execute(new RecognitionTask(spenSimpleObjects));
    }

    @Override public void setResultListener(ResultListener resultListener) throws Exception
    {
        mListener = resultListener;
    }


    @Override public void setProperty(Bundle property)
    {
    }

    @Override public void getProperty(Bundle property)
    {
    }

    // Override from SpenInterface
    @Override public void onLoad(Context context) throws Exception
    {
        Log.e(LOG_TAG, "onLoad");
        NRRNativeInit.initializeShape();
        mRecognizer = new ShapeRecognizerV2();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Averages horizontal and vertical density and truncates, e.g. xdpi 400.7 and ydpi 399.9
        // give 400.3, stored as 400.
        int dpi = (int)((metrics.xdpi + metrics.ydpi)/2);
        mRecognitionContext = new RecognitionContext(dpi, getAllowedShapes());
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override public void onUnload()
    {
        Log.e(LOG_TAG, "onUnload");
        // The listener is cleared before shutdown, so a task that finishes afterwards posts a
        // runnable that finds no listener and drops its result.
        mListener = null;
        mExecutor.shutdownNow();
    }

    @Override public boolean unlock(String s)
    {
        return true;
    }

    @Override
    public long getNativeHandle() {
        return 0;
    }

    @Override public String getPrivateKeyHint()
    {
        return null;
    }

    /**
     * Builds the list of shape types the recognition context allows, 39 entries in all; reserving
     * 50 only sets the starting capacity.
     */
    private static ShapeTypeVector getAllowedShapes()
    {
        final ShapeTypeVector shapes = new ShapeTypeVector();

        shapes.reserve(50);
        shapes.add(ShapeType.ShapeType_Square);
        shapes.add(ShapeType.ShapeType_Rect);
        shapes.add(ShapeType.ShapeType_Circle);
        shapes.add(ShapeType.ShapeType_Ellipse);

        shapes.add(ShapeType.ShapeType_Triangle);
        shapes.add(ShapeType.ShapeType_Triangle_Equilateral);
        shapes.add(ShapeType.ShapeType_Triangle_Isosceles);
        shapes.add(ShapeType.ShapeType_Triangle_RightAngled);
        shapes.add(ShapeType.ShapeType_Triangle_RightAngled_Isosceles);

        shapes.add(ShapeType.ShapeType_Parallelogram);
        shapes.add(ShapeType.ShapeType_Trapezium);
        shapes.add(ShapeType.ShapeType_Isosceles_Trapezium);
        shapes.add(ShapeType.ShapeType_RightAngled_Trapezium);

        shapes.add(ShapeType.ShapeType_Pentagon);
        shapes.add(ShapeType.ShapeType_Hexagon);
        shapes.add(ShapeType.ShapeType_Elongated_Hexagon);

        shapes.add(ShapeType.ShapeType_Cross);
        shapes.add(ShapeType.ShapeType_Heart);
        shapes.add(ShapeType.ShapeType_Diamond);
        shapes.add(ShapeType.ShapeType_LeftArrow);
        shapes.add(ShapeType.ShapeType_LeftRightArrow);
        shapes.add(ShapeType.ShapeType_Moon);
        shapes.add(ShapeType.ShapeType_Chevron);
        shapes.add(ShapeType.ShapeType_Pentagon_Equilateral);
        shapes.add(ShapeType.ShapeType_LShape);
        shapes.add(ShapeType.ShapeType_ConcaveArrow);

        shapes.add(ShapeType.ShapeType_Pie);
        shapes.add(ShapeType.ShapeType_SandGlass);
        shapes.add(ShapeType.ShapeType_ConcaveFlag);
        shapes.add(ShapeType.ShapeType_Star4);
        shapes.add(ShapeType.ShapeType_Star5);
        shapes.add(ShapeType.ShapeType_Star6);
        shapes.add(ShapeType.ShapeType_Hexagram);
        shapes.add(ShapeType.ShapeType_Pentagram);
        shapes.add(ShapeType.ShapeType_FlowchartTerminator);

        shapes.add(ShapeType.ShapeType_Quadrilateral);
        shapes.add(ShapeType.ShapeType_Angle);
        shapes.add(ShapeType.ShapeType_Arc);
        shapes.add(ShapeType.ShapeType_Line);

        return shapes;
    }

    /**
     * Snapshots one request's strokes at construction and does the recognition work later on the
     * executor thread.
     */
    private class RecognitionTask implements Runnable
    {
        /**
         * Kept unchanged so the listener receives the same list that was passed to request.
         */
        private final List<SpenObjectBase>          mInputSpenObjectList;
        private final VectorPointFVectors       mPointGestures;
        /**
         * Holds only the stroke objects, in the same order as the gesture vectors built from them.
         */
        private final List<SpenObjectStroke>    mStrokeObjects = new ArrayList<>();

        private RecognitionTask(List<SpenObjectBase> inputSpenObjectList)
        {
            mInputSpenObjectList = inputSpenObjectList;
            mPointGestures = new VectorPointFVectors();

            // Non-stroke objects are skipped, so the gesture vector can be shorter than the input
            // list. Gesture indices match positions in mStrokeObjects.
            mPointGestures.reserve(inputSpenObjectList.size());
			SpenObjectStroke strokeObj;

			// For example, input [image, strokeA, strokeB] gives mStrokeObjects [strokeA,
			// strokeB], so gesture index 0 refers to strokeA.
			for (SpenObjectBase spenObjectBase : inputSpenObjectList) {
				if (spenObjectBase.getType() != SpenObjectBase.TYPE_STROKE)
					continue;
				strokeObj = (SpenObjectStroke) spenObjectBase;
				mStrokeObjects.add(strokeObj);
				PointFVector pointFVector = new PointFVector();
				android.graphics.PointF[] points = strokeObj.getPoints();
				pointFVector.reserve(points.length);
				for (android.graphics.PointF pointF : points) {
					// Each Android point is copied into the engine's own point type, one per
					// stroke point.
					pointFVector.add(new com.samsung.android.sdk.handwriting.shape.impl.tools.PointF(pointF.x, pointF.y));
				}
				mPointGestures.add(pointFVector);
			}
        }

        @Override public void run()
        {
			// Recognition and conversion both run on the executor thread. The list is null when no
			// result produced an object.
			List<SpenObjectBase> simpleObjectList = convertLayoutObjects(mRecognizer.recognize(mPointGestures, mRecognitionContext));
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					// The listener is read when the runnable runs, so a listener set or cleared
					// after the request still decides delivery, and a null result list is passed
					// on as is.
					if(mListener!=null) mListener.onResult(mInputSpenObjectList, simpleObjectList);
				}
			});
        }

        /**
         * Only the first ShapeInfo of each recognition result is converted. Pen style comes from
         * the input stroke at the result's first gesture index.
         */
        private List<SpenObjectBase> convertLayoutObjects(RecognitionResultVector results)
        {
            // The initial capacity is the result count, which matches the list size when every
            // result converts.
            List<SpenObjectBase> simpleObjectList = new ArrayList<>((int)results.size());

            for(int i = 0; i < results.size(); ++i)
            {
                ShapeInfoVector shapeInfoVector = results.get(i).getShapeInfos();

                for (int j = 0; j < shapeInfoVector.size(); ++j) {
                    if(j > 0) break;

                    // A result can cover several gestures, but only its first index is used. If
                    // strokes A and B form one shape, the new object takes A's pen name, size and
                    // colour.
                    SizeTVector indices = results.get(i).getIndexesOfGestures();

                    // Gesture indices follow the order of the collected strokes, not the input list.
                    SpenObjectStroke strokeObj = mStrokeObjects.get((int)indices.get(0));

                    NRRPenSettings penSettings = new NRRPenSettings(strokeObj.getPenName(), strokeObj.getPenSize(), strokeObj.getColor());

                    ShapeInfo shapeInfo = shapeInfoVector.get(j);
                    // The beautifier's return value replaces shapeInfo, so the axis adjustment and
                    // conversion use the beautified shape.
                    shapeInfo = NRRShapeBeautifier.beautifyShape(shapeInfo);
                    // The 15-degree value is passed in radians, about 0.262.
                    shapeInfo.adjustToAxis((float) Math.toRadians(15));
                    SpenObjectBase layoutObject = convertLayoutObject(penSettings, shapeInfo);

                    if(layoutObject != null) {
                        // The recognized type name is stored on each produced object as the extra
                        // string "ShapeType".
                        layoutObject.setExtraDataString("ShapeType", shapeInfo.shapeTypeToString());
                        simpleObjectList.add(layoutObject);
                    }
                }
            }
            // An empty result is reported as null, not as an empty list.
            if(simpleObjectList.isEmpty())
                return null;

            return simpleObjectList;
        }

        /**
         * Picks a stroke builder by shape type. A builder may return null, and
         * convertLayoutObjects then skips the result.
         */
        private SpenObjectBase convertLayoutObject(NRRPenSettings penSettings, ShapeInfo shapeInfo)
        {
            Log.d(LOG_TAG, "convertLayoutObject: " + shapeInfo.shapeTypeToString());
            SpenObjectBase spenObject = null;

            switch (shapeInfo.getShapeType())
            {
                case ShapeType_Line:
                {
                    NRRDefaultShapeStrokesBuilder builder = new NRRDefaultShapeStrokesBuilder(penSettings, shapeInfo);
                    // Lines use the default builder's overload that takes extra arguments; other
                    // default-built types use the no-argument call.
                    spenObject = builder.buildLayoutObject(3, false);
                    break;
                }
                case ShapeType_Unknown:
                {
                    NRRUnknownShapeStrokesBuilder builder = new NRRUnknownShapeStrokesBuilder(penSettings, shapeInfo);
                    spenObject = builder.buildLayoutObject();
                    break;
                }
                case ShapeType_Hexagram:
                {
                    NRRHexagramShapeStrokesBuilder builder = new NRRHexagramShapeStrokesBuilder(penSettings, shapeInfo);
                    spenObject = builder.buildLayoutObject();
                    break;
                }
                // All of these types go to the simple builder, which joins the recognized points
                // with straight segments.
                case ShapeType_Angle:
                case ShapeType_Square:
                case ShapeType_Rect:
                case ShapeType_Quadrilateral:
                case ShapeType_Triangle:
                case ShapeType_Triangle_Equilateral:
                case ShapeType_Triangle_Isosceles:
                case ShapeType_Triangle_RightAngled:
                case ShapeType_Triangle_RightAngled_Isosceles:
                case ShapeType_Pentagon:
                case ShapeType_Pentagon_Equilateral:
                case ShapeType_LeftSquareBracket:
                case ShapeType_RightSquareBracket:
                case ShapeType_Hexagon:
                case ShapeType_Elongated_Hexagon:
                case ShapeType_Parallelogram:
                case ShapeType_Trapezium:
                case ShapeType_Isosceles_Trapezium:
                case ShapeType_RightAngled_Trapezium:
                case ShapeType_Cross:
                case ShapeType_Star4:
                case ShapeType_Star5:
                case ShapeType_Star6:
                case ShapeType_Pentagram:
                case ShapeType_Heptagon:
                case ShapeType_Chevron:
                case ShapeType_ConcaveArrow:
                case ShapeType_SandGlass:
                case ShapeType_ConcaveFlag:
                case ShapeType_Diamond:
                case ShapeType_LeftArrow:
                case ShapeType_LeftRightArrow:
                case ShapeType_LShape:
                {
                    NRRSimpleShapeStrokesBuilder builder = new NRRSimpleShapeStrokesBuilder(penSettings, shapeInfo);
                    spenObject = builder.buildLayoutObject();
                    break;
                }
                // Every type not named above, such as Circle, Ellipse, Heart or Moon from the
                // allowed list, uses the default builder.
                default:
                {
                    NRRDefaultShapeStrokesBuilder builder = new NRRDefaultShapeStrokesBuilder(penSettings, shapeInfo);
                    spenObject = builder.buildLayoutObject();
                }
            }

            return spenObject;
        }
    }
}
