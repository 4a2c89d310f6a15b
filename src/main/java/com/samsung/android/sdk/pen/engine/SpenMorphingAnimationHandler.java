/*
 * Receives a list of strokes through a Message and runs shape recognition on it. Recognized shapes
 * and lines are appended to the page document, and each line end is connected to a connection
 * point on a nearby shape when one exists. A single reused ValueAnimator then runs from 0 to 1
 * over 600 ms. On every frame its update listener asks two SpenStrokeAnimation instances for
 * frames: one morphs the source strokes into the recognized objects, the other animates the
 * leftover strokes. Both lists go to Listener.onUpdate, and onFinish follows once at the end.
 * handleMessage fills the shared recognition fields and the update listener reads and clears them.
 * setPageDoc and setZoomRatio must be called before messages arrive.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;
import java.util.Iterator;

class SpenMorphingAnimationHandler extends Handler {
    /**
     * This is the search radius for finding a shape under each end of a recognized line.
     */
    private static final float RECOGNITION_CONNECTION_TRESHOLD = 70.0f;
    private static final String TAG = "SpenMorphingAnimation";
    /**
     * Created on the first message and reused after that. close() discards it so the next message
     * builds a new one.
     */
    private ValueAnimator mAnimator;
    private Context mContext = null;
    /**
     * Set to true only when a frame reaches the update branch, and set back to false at finish or
     * in close().
     */
    private boolean mIsRunning;
    private Listener mListener = null;
    private SpenPageDoc mPageDoc = null;
    /**
     * Holds the result of the latest recognition, or null when idle. The update listener ignores
     * any frame that arrives while this is null.
     */
    private ArrayList<SpenObjectBase> mRecognizedObject = null;
    private SpenStrokeAnimation mRecogObjAnimator = null;
    private SpenShapeRecognitionHandler mShapeRecognizer = null;
    private SpenStrokeAnimation mUnrecogObjAnimator = null;
    private float mZoomRatio = 0.0f;
    /**
     * The finish condition depends on the recognition result. With at least one recognized object,
     * the run finishes only at a value of exactly 1.0. With none, it finishes at 0.5, so only
     * about the first 300 ms of frames are delivered. Frames after finishing hit the null check
     * above and are dropped.
     */
    public ValueAnimator.AnimatorUpdateListener onUpdate = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator animation) {
            if (SpenMorphingAnimationHandler.this.mRecognizedObject == null || ((Float) animation.getAnimatedValue()).floatValue() < 0.0f) {
                return;
            }
            if ((SpenMorphingAnimationHandler.this.mRecognizedObject.size() > 0 && ((Float) animation.getAnimatedValue()).floatValue() == 1.0f) || (SpenMorphingAnimationHandler.this.mRecognizedObject.size() == 0 && ((Float) animation.getAnimatedValue()).floatValue() >= 0.5f)) {
                // onFinish runs before the shared state is cleared, so a listener that reads this
                // handler during onFinish still sees isRunning() as true.
                SpenMorphingAnimationHandler.this.mListener.onFinish();
                SpenMorphingAnimationHandler.this.mIsRunning = false;
                SpenMorphingAnimationHandler.this.mRecognizedObject = null;
                SpenMorphingAnimationHandler.this.mRecogObjAnimator = null;
                SpenMorphingAnimationHandler.this.mUnrecogObjAnimator = null;
            } else if (SpenMorphingAnimationHandler.this.mRecognizedObject != null && ((Float) animation.getAnimatedValue()).floatValue() >= 0.0f) {
                SpenMorphingAnimationHandler.this.mIsRunning = true;
                // Both animators get the same animated fraction, so the recognized and
                // unrecognized strokes stay in step.
                SpenMorphingAnimationHandler.this.mListener.onUpdate(SpenMorphingAnimationHandler.this.mRecogObjAnimator.getAnimationStroke(((Float) animation.getAnimatedValue()).floatValue()), SpenMorphingAnimationHandler.this.mUnrecogObjAnimator.getAnimationStroke(((Float) animation.getAnimatedValue()).floatValue()));
            }
        }
    };

    public interface Listener {
        void onFinish();

        void onUpdate(ArrayList<SpenObjectBase> arrayList, ArrayList<SpenObjectBase> arrayList2);
    }

    SpenMorphingAnimationHandler(Context context, Listener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mIsRunning = false;
        if (this.mShapeRecognizer == null) {
            try {
                // If the native recognition library cannot be loaded, the recognizer stays null, a
                // short toast is shown, and handleMessage ignores every message.
                this.mShapeRecognizer = new SpenShapeRecognitionHandler(this.mContext, 0);
            } catch (UnsatisfiedLinkError e) {
                Toast.makeText(this.mContext, "Recognition library is not loaded.", 0).show();
            }
        }
    }

    /**
     * msg.obj must be an ArrayList of SpenObjectStroke. Anything that is not an ArrayList throws a
     * ClassCastException at the cast below.
     */
    public void handleMessage(Message msg) {
        if (this.mShapeRecognizer == null || this.mPageDoc == null) {
            return;
        }
        Object obj = msg.obj;
        if (obj == null) {
            return;
        }
        if (this.mAnimator != null && this.mAnimator.isRunning()) {
            // ValueAnimator.end() pushes the final value 1.0 through onUpdate synchronously. Since
            // 1.0 meets both finish conditions, the previous run reports onFinish and clears its
            // animators, which are rebuilt just below.
            this.mAnimator.end();
        }
        ArrayList<SpenObjectStroke> strokeList = (ArrayList) obj;
        if (this.mRecogObjAnimator == null) {
            this.mRecogObjAnimator = new SpenStrokeAnimation(11);
        }
        if (this.mUnrecogObjAnimator == null) {
            this.mUnrecogObjAnimator = new SpenStrokeAnimation(11);
        }
        DisplayMetrics dm = this.mContext.getResources().getDisplayMetrics();
        // The recognizer's density is the mean display dpi divided by the zoom ratio. For example,
        // xdpi 400 and ydpi 420 give 410, which at zoom 2 becomes 205.
        this.mShapeRecognizer.setPPI(((dm.xdpi + dm.ydpi) / 2.0f) / this.mZoomRatio);
        this.mRecognizedObject = this.mShapeRecognizer.processRecognition(strokeList);
        ArrayList arrayList;
        // A null result ends the message without animating. No listener call is made and
        // mIsRunning is left as it was.
        if (this.mRecognizedObject == null) {
            this.mRecogObjAnimator = null;
            this.mUnrecogObjAnimator = null;
            return;
        }
        int j;
        if (this.mRecognizedObject.size() > 0) {
            SpenShapeStrokeConverter converter = new SpenShapeStrokeConverter();
            arrayList = new ArrayList();
            ArrayList<SpenObjectStroke> strokeObjectList = strokeList;
            // Marks which input strokes no recognized object has claimed. Every stroke starts as
            // unclaimed.
            boolean[] strokeFlag = new boolean[strokeObjectList.size()];
            for (int i = 0; i < strokeFlag.length; i++) {
                strokeFlag[i] = true;
            }
            // Recognized objects are appended before any lines are connected. The shape lookup
            // below searches the page, and connecting to an object that is not on the page is
            // logged as IllegalStateException further down.
            this.mPageDoc.appendObjectList(this.mRecognizedObject);
            Iterator it = this.mRecognizedObject.iterator();
            while (it.hasNext()) {
                SpenObjectBase smapObj2 = (SpenObjectBase) it.next();
                ArrayList<SpenObjectStroke> recogStrokes;
                byte[] indexs;
                ArrayList<SpenObjectStroke> smapStrokes;
                int type;
                // Only shapes (type 7) and lines (type 8) are animated. An object of any other
                // type stays on the page, but its raw strokes remain unclaimed and are animated
                // with the leftovers.
                if (smapObj2.getType() == 7) {
                    recogStrokes = new ArrayList();
                    ArrayList<SpenObjectStroke> unrecogStrokes = new ArrayList();
                    type = 0;
                    if (smapObj2.getType() == 7) {
                        type = ((SpenObjectShape) smapObj2).getShapeType();
                    }
                    // Each byte is an index into strokeList naming a stroke that formed this
                    // object. Those strokes become the morph source and are removed from the
                    // leftover set.
                    indexs = smapObj2.getExtraDataByteArray("rawStrokeIndex");
                    if (indexs != null) {
                        for (j = 0; j < indexs.length; j++) {
                            recogStrokes.add((SpenObjectStroke) strokeObjectList.get(indexs[j]));
                            strokeFlag[indexs[j]] = false;
                        }
                    }
                    // The object converted to strokes is the target shape of the morph.
                    smapStrokes = converter.Convert(smapObj2);
                    this.mRecogObjAnimator.add(recogStrokes, smapStrokes, type);
                } else if (smapObj2.getType() == 8) {
                    SpenObjectLine recgLine = (SpenObjectLine) smapObj2;
                    PointF beginPos = recgLine.getConnectorPosition(0);
                    SpenObjectShape beginShape = (SpenObjectShape) this.mPageDoc.findTopObjectAtPosition(70, beginPos.x, beginPos.y, RECOGNITION_CONNECTION_TRESHOLD);
                    int beginId = -1;
                    if (beginShape != null) {
                        // A negative index means the shape offers no usable connection point, so
                        // that end is treated as unattached.
                        beginId = beginShape.getNearestMagneticConnectionPointIndex(beginPos.x, beginPos.y);
                        if (beginId < 0) {
                            beginShape = null;
                            beginId = -1;
                        }
                    }
                    PointF endPos = recgLine.getConnectorPosition(1);
                    SpenObjectShape endShape = (SpenObjectShape) this.mPageDoc.findTopObjectAtPosition(70, endPos.x, endPos.y, RECOGNITION_CONNECTION_TRESHOLD);
                    int endId = -1;
                    if (endShape != null) {
                        endId = endShape.getNearestMagneticConnectionPointIndex(endPos.x, endPos.y);
                        if (endId < 0) {
                            endShape = null;
                            endId = -1;
                        }
                    }
                    // A line with lineType 1 that has neither end attached is removed from the
                    // page and is not animated. Its raw strokes stay unclaimed and are animated as
                    // leftovers.
                    if (beginShape == null && endShape == null && recgLine.getLineType() == 1) {
                        this.mPageDoc.removeObject(smapObj2);
                    } else {
                        try {
                            if (beginShape != null && beginShape.equals(endShape) && beginId == endId) {
                                // Both ends snap to the same connection point: connect only the nearer end
                                if (Math.pow((double) (beginPos.x - endShape.getMagneticConnectionPoint(beginId).x), 2.0d) + Math.pow((double) (beginPos.y - endShape.getMagneticConnectionPoint(beginId).y), 2.0d) < Math.pow((double) (endPos.x - endShape.getMagneticConnectionPoint(beginId).x), 2.0d) + Math.pow((double) (endPos.y - endShape.getMagneticConnectionPoint(beginId).y), 2.0d)) {
                                    // With the connection point at (0,0), a begin point at (3,4)
                                    // has squared distance 25 and an end point at (6,8) has 100,
                                    // so the begin end is connected. The comparison is strict, so
                                    // a tie connects the end point.
                                    recgLine.connect(0, beginShape, beginId);
                                } else {
                                    recgLine.connect(1, endShape, endId);
                                }
                            } else {
                                if (beginShape != null) {
                                    recgLine.connect(0, beginShape, beginId);
                                }
                                if (endShape != null) {
                                    recgLine.connect(1, endShape, endId);
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            // Connection failures are only logged. The line stays on the page and
                            // is still animated below.
                            Log.d(TAG, "begin shape: " + beginShape + ", end shape: " + endShape);
                            e.printStackTrace();
                        } catch (IndexOutOfBoundsException e2) {
                            Log.d(TAG, "begin id: " + beginId + ", end id: " + endId);
                            e2.printStackTrace();
                        } catch (IllegalStateException e22) {
                            Log.d(TAG, "object isn't appended to pagedoc");
                            e22.printStackTrace();
                        }
                        recogStrokes = new ArrayList();
                        ArrayList<SpenObjectStroke> unrecogStrokes = new ArrayList();
                        indexs = smapObj2.getExtraDataByteArray("rawStrokeIndex");
                        if (indexs != null) {
                            for (int k = 0; k < indexs.length; k++) {
                                recogStrokes.add((SpenObjectStroke) strokeObjectList.get(indexs[k]));
                                strokeFlag[indexs[k]] = false;
                            }
                        }
                        smapStrokes = converter.Convert(smapObj2);
                        this.mRecogObjAnimator.add(recogStrokes, smapStrokes, SpenStrokeAnimation.getArrowType(smapObj2));
                    }
                }
            }
            // Strokes still unclaimed are collected for the second animator. If none are left,
            // that animator gets nothing added.
            for (j = 0; j < strokeFlag.length; j++) {
                if (strokeFlag[j]) {
                    arrayList.add((SpenObjectStroke) strokeObjectList.get(j));
                }
            }
            if (arrayList.size() > 0) {
                this.mUnrecogObjAnimator.add(arrayList, null, 0);
            }
        } else {
            // When nothing was recognized, every input stroke goes to the leftover animator, and
            // the run finishes at a value of 0.5.
            arrayList = new ArrayList();
            for (j = 0; j < strokeList.size(); j++) {
                arrayList.add((SpenObjectStroke) strokeList.get(j));
            }
            this.mUnrecogObjAnimator.add(arrayList, null, 0);
        }
        // The animator is created once and reused. A run still in progress was ended at the top,
        // before the new recognition was prepared, so only the newest recognition is animated.
        if (this.mAnimator == null) {
            this.mAnimator = new ValueAnimator();
            this.mAnimator.setFloatValues(new float[]{0.0f, 1.0f});
            this.mAnimator.setDuration(600);
            // The update listener is added only when the animator is created, so reusing the
            // animator never registers it twice.
            this.mAnimator.addUpdateListener(this.onUpdate);
        }
        this.mAnimator.start();
    }

    public void setPageDoc(SpenPageDoc pageDoc) {
        // This page receives the recognized objects and is searched for shapes near line ends.
        // With null, handleMessage ignores every message.
        this.mPageDoc = pageDoc;
    }

    public void setZoomRatio(float ratio) {
        // The ratio divides the display density before recognition. It starts at 0, so it must be
        // set before the first message.
        this.mZoomRatio = ratio;
    }

    public float getZoomRatio() {
        return this.mZoomRatio;
    }

    public boolean isRunning() {
        // Stays false from start() until the first frame arrives, even while the animator is
        // already running.
        return this.mIsRunning;
    }

    /**
     * Cancels only a running animation and then drops the animator so the next message creates a
     * new one. The recognition state of the cancelled run is cleared as well.
     */
    public void close() {
        if (this.mAnimator != null && this.mAnimator.isRunning()) {
            // Unlike end(), cancel() does not push the final value through onUpdate, so the
            // listener gets no onFinish for a cancelled run. If the animator is not running,
            // nothing here is reset.
            this.mAnimator.cancel();
            this.mAnimator = null;
            this.mIsRunning = false;
            this.mRecognizedObject = null;
            this.mRecogObjAnimator = null;
            this.mUnrecogObjAnimator = null;
        }
    }
}
