/*
 * Detects freshly drawn strokes, runs shape recognition on them, and replaces the consumed strokes
 * with the recognized shapes, optionally animating the change. onTouch starts a 600 ms Timer after
 * a single-pointer stroke ends. The timer posts MSG_RECOGNITION to this Handler, while
 * doRecognition posts MSG_RECOGNITION_NOW at once. handleMessage gathers strokes newer than
 * mLastRecognizedHandle and filters the recognizer's results by size and connector shape. It then
 * removes the consumed strokes inside a history group, appends the converted strokes and drives a
 * ValueAnimator whose frames go to the Listener. setPageDoc must be called before touches have any
 * effect, and close ends the history group that handleMessage opened.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Toast;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Being a Handler created through the implicit no-argument super constructor, messages sent from
 * the Timer thread are handled on the constructing thread's Looper, so recognition and page edits
 * run there rather than on the timer thread.
 */
class SpenAutoRecognizer extends Handler {
    public static final int MSG_RECOGNITION = 1;
    public static final int MSG_RECOGNITION_NOW = 2;
    private static final long ANIMATION_DURATION = 300;
    private static final String KEY_STROKE_REGNIZED_SHAPE = "recognized_shape";
    private static final float RECOGNITION_THESHOLD_DP = 70;
    private static final float RECOGNITION_THESHOLD_MAX_DP = 600;
    private static final String TAG = "SpenAutoRecognizer";
    private static final long WAIT_RECOGNITION_TIME = 600;
    /**
     * Compared only against the pen name of strokeList.get(0), which is the newest stroke because
     * the list is built from the end of the object list backwards.
     */
    private static final String[] mNoAnimationPen =
            {
                    "com.samsung.android.sdk.pen.pen.preload.Pencil",
                    "com.samsung.android.sdk.pen.pen.preload.Pencil2",
                    "com.samsung.android.sdk.pen.pen.preload.Pencil3"
            };
    /**
     * Static, so the value is shared by every instance; handleMessage resets it to true before
     * checking the pen of each new batch.
     */
    private static boolean mDoAnimation = true; // Do not animate specific pen
    private ValueAnimator mAnimator;
    /**
     * Both end and cancel report onFinish and call close, so the history group opened in
     * handleMessage is closed however the animation stops.
     */
    private Animator.AnimatorListener mAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator aniAnimator) {
        }

        @Override
        public void onAnimationRepeat(Animator aniAnimator) {
        }

        @Override
        public void onAnimationEnd(Animator aniAnimator) {
            mListener.onFinish();
            close();
        }

        @Override
        public void onAnimationCancel(Animator aniAnimator) {
            mListener.onFinish();
            close();
        }

    };
    /**
     * Each frame asks mRecogObjAnimator for the strokes at the animated fraction (0 to 1). If
     * mIsRunning was cleared, for example by setPageDoc or close, the animator cancels itself,
     * which in turn fires onAnimationCancel.
     */
    private ValueAnimator.AnimatorUpdateListener mAnimationUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator aniAnimator) {
            if (mIsRunning == false) {
                aniAnimator.cancel();
                return;
            }
            if (aniAnimator.isRunning()) {
                mListener.onUpdate(mRecogObjAnimator.getAnimationStroke((float) aniAnimator.getAnimatedValue()));
            }
        }
    };
    private Context mContext = null;
    private boolean mIsRunning = false;
    /**
     * True while a delayed recognition is pending or while a second pointer has joined the
     * gesture; a delayed MSG_RECOGNITION is ignored once this is false.
     */
    private boolean mWaitingRecog = false;
    /**
     * Runtime handle of the newest object already considered; handleMessage stops collecting at
     * the first stroke whose handle is at or below it, which relies on handles growing toward the
     * end of the object list.
     */
    private int mLastRecognizedHandle = -1;
    private Listener mListener = null;
    private SpenPageDoc mPageDoc = null;
    private SpenShapeRecognitionHandler mShapeRecognizer = null;
    private SpenStrokeAnimation mRecogObjAnimator = null;
    private Timer mWaitRecognitionTimer;
    /**
     * Divides the display PPI in handleMessage; it is set only through setZoomRatio.
     */
    private float mZoomRatio = 0;

    /**
     * If the native recognition library cannot be loaded, a toast is shown and mShapeRecognizer
     * stays null, making handleMessage return early for every message.
     */
    public SpenAutoRecognizer(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
        mIsRunning = false;
        if (mShapeRecognizer == null) {
            try {
                mShapeRecognizer = new SpenShapeRecognitionHandler(mContext, 0);
            } catch (UnsatisfiedLinkError e) {
                Toast.makeText(mContext, "Recognition library is not loaded.", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    public void onTouch(MotionEvent event, int vid) {
        if (mPageDoc == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke cancels the pending recognition, so strokes drawn in quick
                // succession are recognized together once the last one ends and waits its own 600
                // ms.
                if (mWaitRecognitionTimer != null) {
                    mWaitRecognitionTimer.cancel();
                    mWaitRecognitionTimer = null;
                }
                mWaitingRecog = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Marking the gesture as waiting keeps the following ACTION_UP from scheduling
                // recognition for a multi-pointer gesture.
                mWaitingRecog = true;
                break;
            case MotionEvent.ACTION_UP:
                // Do recognition when the drawing is not started by multi-pen
                if (mWaitingRecog == false) {
                    int nCount = mPageDoc.getObjectCount(true);
                    if (nCount > 0) {
                        // Do recognition when object type is stroke (1)
                        if (mPageDoc.getObject(nCount - 1).getType() == 1) {
                            mWaitingRecog = true;
                            if (mWaitRecognitionTimer != null) {
                                mWaitRecognitionTimer = new Timer();
                            }

                            mWaitRecognitionTimer = new Timer();
                            // The task runs on the Timer thread and only posts a message; it
                            // carries the page doc current at that moment so handleMessage can
                            // drop it if the page has changed.
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = MSG_RECOGNITION;
                                    msg.obj = mPageDoc;
                                    sendMessage(msg);
                                }
                            };
                            mWaitRecognitionTimer.schedule(timerTask, WAIT_RECOGNITION_TIME);
                        }
                    } else {
                        Log.d(TAG, "PageDoc is empty");
                    }
                }
                break;
            // A cancelled gesture schedules recognition the same way as a finished one.
            case MotionEvent.ACTION_CANCEL:
                if (mWaitingRecog == false) {
                    int nCount = mPageDoc.getObjectCount(true);
                    if (nCount > 0) {
                        if (mPageDoc.getObject(nCount - 1).getType() == 1) {
                            mWaitingRecog = true;
                            if (mWaitRecognitionTimer != null) {
                                mWaitRecognitionTimer = new Timer();
                            }
                            mWaitRecognitionTimer = new Timer();
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = MSG_RECOGNITION;
                                    msg.obj = mPageDoc;
                                    sendMessage(msg);
                                }
                            };
                            mWaitRecognitionTimer.schedule(timerTask, WAIT_RECOGNITION_TIME);
                        }
                    } else {
                        Log.d(TAG, "PageDoc is empty");
                    }
                }
                break;
        }
    }

    /**
     * Unlike the timed message, MSG_RECOGNITION_NOW is processed even when no recognition is
     * pending.
     */
    public void doRecognition() {
        Message msg = new Message();
        msg.what = MSG_RECOGNITION_NOW;
        msg.obj = mPageDoc;
        sendMessage(msg);
    }

    public void handleMessage(Message msg) {
        // A delayed message that arrives after ACTION_DOWN has reset mWaitingRecog is discarded.
        if (msg.what != MSG_RECOGNITION_NOW && !mWaitingRecog) {
            return;
        }

        if (mShapeRecognizer == null) {
            return;
        }

        if (mPageDoc != msg.obj) {
            // Page doc has been changed before this sequence is done.
            return;
        }

        ArrayList<SpenObjectBase> objectList;
        try {
            objectList = mPageDoc.getObjectList(1);
        } catch (SpenAlreadyClosedException e) {
            return;
        }
        ArrayList<SpenObjectStroke> strokeList = new ArrayList<SpenObjectStroke>();
        // Get strokes to be recognized from object list
        for (int i = objectList.size() - 1; i >= 0; i--) {
            SpenObjectBase object = objectList.get(i);
            if (object.getRuntimeHandle() <= mLastRecognizedHandle) {
                break;
            }
            strokeList.add((SpenObjectStroke) object);
        }
        objectList.clear();
        if (strokeList.size() == 0) {
            return;
        }

        mDoAnimation = true;
        // Do not animate specific pen
        for (String penId : mNoAnimationPen) {
            if (penId.equals(strokeList.get(0).getPenName())) {
                mDoAnimation = false;
                break;
            }
        }

        // Set PPI before recognition
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The average of the horizontal and vertical dpi is divided by the zoom, e.g. xdpi 400 and
        // ydpi 420 give 410, and a zoom of 2 gives 205.
        float ppi = (metrics.xdpi + metrics.ydpi) / 2;
        ppi /= mZoomRatio;
        mShapeRecognizer.setPPI(ppi);

        // Do recognition
        ArrayList<SpenObjectBase> recognizedList = mShapeRecognizer.processRecognition(strokeList);

        if (recognizedList == null || recognizedList.size() == 0) {
            return;
        }

        // Delete recognized stroke, convert to shape and complete recognition
        int strokeCount = strokeList.size();
        // One counter per stroke; each accepted shape that lists a stroke in rawStrokeIndex
        // decrements it, and only strokes that reach exactly 0 are removed. Example: a shape
        // citing indexes 0 and 2 of three strokes gives [0, 1, 0], removing strokes 0 and 2; a
        // stroke cited by two shapes drops to -1 and stays.
        int keep[] = new int[strokeCount];
        for (int i = 0; i < strokeCount; i++) {
            keep[i] = 1; // 1:keep
        }

        ArrayList<SpenObjectBase> checkedObject = new ArrayList<SpenObjectBase>();
        for (SpenObjectBase recogized : recognizedList) {
            // A result is kept only if it passes the 70 to 600 dp size test and is not a
            // multi-segment line.
            if (isRecognitionSize(recogized) == true && isConnector(recogized) == false) {
                checkedObject.add(recogized);
                byte[] byteArray = recogized.getExtraDataByteArray("rawStrokeIndex");
                if (byteArray != null) {
                    for (int i = 0; i < byteArray.length; i++) {
                        keep[byteArray[i]]--;
                    }
                }
            }
        }

        if (checkedObject.size() == 0) {
            strokeList.clear();
            return;
        }

        // The listener can veto here, before the history group starts, so a refusal leaves the
        // page untouched.
        if (mListener.onRecognized(checkedObject.size()) == false) {
            strokeList.clear();
            return;
        }
        // The group stays open until close runs, on animation end or cancel or through stop, so
        // the removals and the appended shapes form one undo step.
        mPageDoc.startHistoryGroup();

        // Remove recognized stroke
        for (int i = 0; i < strokeCount; i++) {
            if (keep[i] == 0) {
                mPageDoc.removeObject(strokeList.get(i));
            }
        }

        Log.d(TAG, "CheckedObject:" + checkedObject.size());

        // Recognized shape animation
        mRecogObjAnimator = new SpenStrokeAnimation();
        for (SpenObjectBase recogized : checkedObject) {
            // Add raw strokes of the converted stroke.
            ArrayList<SpenObjectStroke> rawStrokes = new ArrayList<SpenObjectStroke>();
            // The raw strokes a shape replaced become the starting point of its animation.
            byte[] byteArray = recogized.getExtraDataByteArray("rawStrokeIndex");
            if (byteArray != null) {
                for (int i = 0; i < byteArray.length; i++) {
                    rawStrokes.add(strokeList.get(byteArray[i]));
                }
            }

            // Convert shape to stroke to be animated.
            ArrayList<SpenObjectStroke> converted = new SpenShapeStrokeConverter().Convert(recogized);

            // Type 7 is a shape object
            if (recogized.getType() == 7) {
                SpenObjectShape shapeObject = (SpenObjectShape) recogized;
                mRecogObjAnimator.add(
                        rawStrokes,
                        converted,
                        shapeObject.getShapeType()
                );
            } else {
                mRecogObjAnimator.add(
                        rawStrokes,
                        converted,
                        SpenStrokeAnimation.getArrowType(recogized)
                );
            }
        }

        // Store the recognized objects to the page doc.
        if (mDoAnimation) {
            mListener.onStartAnimation();
        }
        // The final frame (fraction 1) is stored in the page whether or not animation runs, so the
        // document already holds the end result.
        mPageDoc.appendObjectList(mRecogObjAnimator.getAnimationStroke(1));

        // Remember the handle of the last object.
        mLastRecognizedHandle = mPageDoc.getObject(mPageDoc.getObjectCount(true) - 1)
                .getRuntimeHandle();

        if (mDoAnimation) {
            // The animator is built once and reused, so its listeners are attached only once.
            if (mAnimator == null) {
                mAnimator = new ValueAnimator();
                mAnimator.setFloatValues(0, 1);
                mAnimator.setDuration(ANIMATION_DURATION);
                mAnimator.addUpdateListener(mAnimationUpdateListener);
                mAnimator.addListener(mAnimationListener);
            }
            // end() jumps to the final value and fires onAnimationEnd, which calls onFinish and
            // close before the new run starts.
            if (mAnimator.isRunning()) {
                // If the animator was already running, force stop the animation
                mAnimator.end();
            }
            mIsRunning = true;
            mAnimator.start();
        } else {
            // Without animation, stop reports onFinish and closes the history group right away.
            stop();
        }
    }

    public void setPageDoc(SpenPageDoc doc) {
        // Switching to a different page closes the previous one first, ending any history group
        // still open on it.
        if (mPageDoc != null && mPageDoc != doc) {
            close();
        }
        mPageDoc = doc;
        // Starting from the newest existing object keeps content already on the page from being
        // recognized; for an empty page the previous handle value is left as it was.
        if (mPageDoc != null && (mPageDoc.getObjectCount(true) > 0)) {
            // Initialize the last recognized handle.
            mLastRecognizedHandle = mPageDoc.getObject(mPageDoc.getObjectCount(true) - 1)
                    .getRuntimeHandle();
        }
        // Clearing the flag makes a running animation cancel itself on its next frame.
        mIsRunning = false;
    }

    public void setZoomRatio(float zf) {
        mZoomRatio = zf;
    }

    public float getZoomRatio() {
        return mZoomRatio;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void stop() {
        mListener.onFinish();
        close();
    }

    public void close() {
        // Any exception from stopHistoryGroup is swallowed so close can run when no group or page
        // is open.
        try {
            mPageDoc.stopHistoryGroup();
        } catch (Exception e) {
            // Ignore; the page doc may be null or already closed.
        }

        mWaitRecognitionTimer = null;
        mIsRunning = false;
    }

    /**
     * Uses the device density, e.g. 70 dp at density 2 gives 140 px.
     */
    private float converToPixel(float dp) {
        Resources r = mContext.getResources();

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Rejects an object whose bounds are within the small threshold in both dimensions or reach
     * the large threshold in either. At density 2 (140 px and 1200 px), 100×150 passes, 100×120
     * fails and 1300×50 fails.
     */
    private boolean isRecognitionSize(SpenObjectBase object) {
        RectF rInval = object.getRect();
        float fThreshold = converToPixel(RECOGNITION_THESHOLD_DP);
        float fMaxThreshold = converToPixel(RECOGNITION_THESHOLD_MAX_DP);

        if ((fThreshold >= rInval.height() && fThreshold >= rInval.width()) ||
                (fMaxThreshold <= rInval.height() || fMaxThreshold <= rInval.width())) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isRecognitionSize(ArrayList<SpenObjectStroke> strokes) {
        RectF unionRect = new RectF();

        for (SpenObjectStroke stroke : strokes) {
            unionRect.union(stroke.getRect());
        }

        float fThreshold = converToPixel(RECOGNITION_THESHOLD_DP);

        if (fThreshold >= unionRect.height() && fThreshold >= unionRect.width()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A line whose path has more than two segments counts as a connector, and handleMessage drops
     * it from the results.
     */
    private boolean isConnector(SpenObjectBase object) {
        int objectType = object.getType();
        // Type 8 is a line object
        if (objectType == 8) {
            SpenObjectLine l = (SpenObjectLine) object;
            if (l.getPath().getSegment().length > 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callbacks arrive in order: onRecognized with the count of accepted shapes, onStartAnimation
     * when animating, onUpdate once per frame, then onFinish.
     */
    public interface Listener {
        /**
         * Listener can return false which means  the recognition result will not be animated
         * and the recognized result will be discarded.
         */
        boolean onRecognized(int count);

        void onStartAnimation();

        /**
         * Receives the interpolated strokes for the current animation fraction, not the objects
         * stored in the page.
         */
        void onUpdate(ArrayList<SpenObjectBase> objects);

        void onFinish();
    }
}
