package com.samsung.android.sdk.pen.engine;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

class SpenGLInView implements SpenInViewInterface {
    private static final boolean DBG = "eng".equals(android.os.Build.TYPE);

    private long nativeCanvas;

    private SpenControlBase mControl;

    private SpenGLImageAnimation mImageAnimation;
    private SpenZoomAnimation mSpenZoomAnimation;
    private SpenHapticSound mSpenHapticSound;
    private SpenStrokeFrame mStrokeFrame;

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;

    private SpenNotePad mNotePad;

    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;

    private SpenTextChangeListener mTextChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;

    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;

    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private boolean mIsToolTip = false;

    private SpenTextMeasure mTextMeasure;
    private DisplayInfo mDisplayInfo;
    private boolean mIsTextCueButtonDown;

    private boolean mIsSkipTouch;
    private long mTouchProcessingTime;
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;

    private boolean mIsControlSelect;

    private View mView;

    private Path mTouchPath;
    private boolean mIsStrokeDrawing;
    private boolean mIsEraserDrawing;

    private boolean mIsTouchPre;

    private Timer mShapeRecognitionTimer;

    private SpenMorphingAnimationHandler mMorphingAnimationHandler;

    private boolean mbAutoRecogniztion;
    private SpenAutoRecognizer mAutoRecognizer;
    private boolean mIsDrawingCachePageDocCompleted;
    private boolean mMouseWheelZoomEnabled;

    @Override
    public void updateScreen() {
        if (nativeCanvas == 0)
            return;
        if (getReplayState() != 0)
            return;

        Log.d("SpenGLInView", "updateScreen");
        Native_updateScreen(nativeCanvas);
    }

    @Override
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0)
            return;
        if (userDataList == null || userDataList.length == 0) {
            Log.e("SpenGLInView", "The parameter 'userDataList' cannot be null.");
            return;
        }

        // An active stroke frame is cancelled before undo so it does not refer to history that is
        // being replaced.
        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }
        // The bitmap is rebuilt before native undo so the restored content has a target to draw
        // into.
        createBitmap(mPageDoc);
        if (!Native_updateUndo(nativeCanvas, userDataList, userDataList.length)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        fitControlToObject();
        updateNotepad();
    }

    @Override
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0)
            return;
        if (userDataList == null || userDataList.length == 0) {
            Log.e("SpenGLInView", "The parameter 'userDataList' cannot be null.");
            return;
        }

        createBitmap(mPageDoc);
        if (!Native_updateRedo(nativeCanvas, userDataList, userDataList.length))
            SpenError.ThrowUncheckedException(SpenError.getError());
        fitControlToObject();
        updateNotepad();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if ((event == null) || (nativeCanvas == 0))
            return true;

        if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
            // During a zoom animation only the gesture detector sees the event, in view
            // coordinates; nothing reaches native drawing.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null)
                mGestureDetector.onTouchEvent(event);
            return true;
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            return true;
        }

        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            final long diffTime = SystemClock.uptimeMillis() - event.getDownTime();
            // A touch whose down time is more than 600 ms older than the last event's processing
            // time is dropped with its whole gesture, so the view does not replay input that
            // queued up while the previous gesture was slow.
            mIsSkipTouch = diffTime > (mTouchProcessingTime + 600);

            // While any animation or morphing runs, the whole gesture from this down onward is
            // ignored, not only the down event.
            if (Native_isWorkingAnimation(nativeCanvas)
                    || (mImageAnimation != null && mImageAnimation.isWorking())
                    || (mPageDragHandler != null && mPageDragHandler.isForceWorking())
                    || (mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning())
                    || (mIsMorphing)) {
                mIsSkipTouch = true;
            }

            if (mIsSkipTouch) {
                Log.v("SpenGLInView", "skiptouch action = " + (event.getAction() & MotionEvent.ACTION_MASK)
                        + " eventTime = " + event.getEventTime()
                        + " downTime = " + event.getDownTime()
                        + " systemTime = " + SystemClock.uptimeMillis()
                        + " diffTime = " + diffTime
                        + " mTouchProcessingTime = " + mTouchProcessingTime);
            }

            // Reset on every down so the next gesture's budget is measured from this one only; the
            // finished gesture overwrites it at the end of processing.
            mTouchProcessingTime = 0;
        }

        // The tool action is looked up from the first pointer only; later checks compare it
        // against fixed codes such as 1, 2, 3, 4, 7 and 8.
        final int toolAction = Native_getToolTypeAction(nativeCanvas, event.getToolType(0));
        if (onTextCueButtonDown(event, toolAction)) {
            return true;
        }

        // An open control takes the gesture before long-press, page drag, gestures and native
        // drawing see it, and the rest of the chain is skipped.
        if (onTouchControl(event, toolAction)) {
            return true;
        }

        if (!mIsSkipTouch) {
            // skip long press
            onTouchLongPressSkip(event, toolAction);

            // Start or stop page drag operation.
            onTouchPageDrag(event, toolAction);

            // Touch listening by GestureDetector
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mSmartScaleGestureDetector != null)
                mSmartScaleGestureDetector.onTouchEvent(event);
            if (mScroll != null)
                mScroll.onTouch(event);
            if (mGestureDetector != null)
                mGestureDetector.onTouchEvent(event);

            long beforeTouch;
            long afterTouch;
            long afterPretouch;
            long afterPosttouch;

            beforeTouch = SystemClock.uptimeMillis();
            Log.v("SpenGLInView", "Performance touch process start");

            // PreTouch Listener
            if (mPreTouchListener != null) {
                if (mPreTouchListener.onTouch(mView, event)) {
                    Log.v("SpenGLInView", "Performance pretouch listener has consumed action = " +
                            (event.getAction() & MotionEvent.ACTION_MASK));
                    return true;
                }
            }
            afterPretouch = SystemClock.uptimeMillis();

            // Convert to screen coordinates.
            event.offsetLocation(mScreenStartX, mScreenStartY);

            // SpenHaptic onTouch function execute
            if (mSpenHapticSound != null && event.getPointerCount() == 1) {
                // If haptics consumes the event it returns while the event is still in screen
                // coordinates and without recording processing time.
                if( mSpenHapticSound.onTouchHaptic(event, toolAction))
                    return true;
            }

            // restore
            event.offsetLocation(-mScreenStartX, -mScreenStartY);

            // Reset drawing tooltip.
            if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                    && mIsToolTip
                    && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event
                    .getToolType(0) == MotionEvent.TOOL_TYPE_ERASER)
                    && (toolAction == 2 || toolAction == 8)) {
                mHoverPointer.setPointerDrawable(null);
            }

            onTouchRecognition(event, toolAction);

            // Send event to native.
            if(!mPageDragHandler.isWorking() || (event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP){
                if (DBG) {
                    printTrace(event); // print logs for debugging
                }
                Native_onTouch(nativeCanvas, event, event.getToolType(0));
            }
            onTouchAutoRecognition(event, toolAction);
            afterTouch = SystemClock.uptimeMillis();

            // PostTouch Listener
            if (mTouchListener != null) {
                if (mTouchListener.onTouch(mView, event)) {
                    afterPosttouch = SystemClock.uptimeMillis();
                    // Processing time is kept even when the post-touch listener consumes the
                    // event, so the next down can still judge staleness.
                    mTouchProcessingTime = SystemClock.uptimeMillis() - beforeTouch;

                    Log.v("SpenGLInView", "Performance touch process end total = " +
                            (SystemClock.uptimeMillis() - beforeTouch) + " ms pretouch = " +
                            (afterPretouch - beforeTouch) + " ms spenview = " +
                            (afterTouch - afterPretouch) + " ms posttouch = " +
                            (afterPosttouch - afterTouch) + " ms action = " +
                            (event.getAction() & MotionEvent.ACTION_MASK));
                    return true;
                }
            }
            afterPosttouch = SystemClock.uptimeMillis();
            mTouchProcessingTime = SystemClock.uptimeMillis() - beforeTouch;

            Log.v("SpenGLInView", "Performance touch process end total = " +
                    (SystemClock.uptimeMillis() - beforeTouch) + " ms pretouch = " +
                    (afterPretouch - beforeTouch) + " ms spenview = " +
                    (afterTouch - afterPretouch) + " ms posttouch = " +
                    (afterPosttouch - afterTouch) + " ms action = " +
                    (event.getAction() & MotionEvent.ACTION_MASK));
        }
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0)
                && (event.getAction() == MotionEvent.ACTION_SCROLL)) {

            if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0) {
                Log.v("SpenGLInView", "ACTION_SCROLL:Zoom Out = " + event.getAxisValue(MotionEvent.AXIS_VSCROLL));
            } else {
                Log.v("SpenGLInView", "ACTION_SCROLL:Zoom In = " + event.getAxisValue(MotionEvent.AXIS_VSCROLL));
            }

            if (mMouseWheelZoomEnabled) {
                // Each wheel notch changes the zoom ratio by 0.05 per unit of scroll; for example
                // ratio 1.0 with one notch up becomes 1.05.
                setZoom(event.getX(), event.getY(), getZoomRatio() + event.getAxisValue(MotionEvent.AXIS_VSCROLL) * 0.05f);
            } else {
                PointF panPoint = getPan();
                if (panPoint != null) {
                    // Pan moves 5 units per scroll unit; subtracting makes scrolling down move the
                    // content up.
                    panPoint.x -= 5.0f * event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                    panPoint.y -= 5.0f * event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    setPan(panPoint);
                }
            }
        }
        return true;
    }

    private boolean onTextCueButtonDown(MotionEvent event, int toolAction) {
        boolean isDown = false;

        // Only tool action 7 can press the text cue button; every other tool leaves the event to
        // the rest of the chain.
        if (toolAction != 7) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Building the rect from the origin lets absoluteCoordinate convert the touch point,
            // kept in right and bottom, into page coordinates.
            RectF rectF = new RectF(0, 0, event.getX() - mScreenStartX, event.getY() - mScreenStartY);
            SpenEngineUtil.absoluteCoordinate(rectF, rectF, mDeltaX, mDeltaY, mRatio);

            PointF point = new PointF(rectF.right, rectF.bottom);

            SpenObjectShape object = null;
            if (mPageDoc != null) {
                // type filter for text boxes and shapes
                object = (SpenObjectShape)
                        mPageDoc.findTopObjectAtPosition(66, point.x, point.y);
            }

            if (object != null) {
                // An editable text box already under control handles its own touches, so the
                // button is not reported for it.
                if (mControl != null
                        && mControl instanceof SpenTextBoxInterface
                        && mControl.getObjectBase().equals(object)
                        && ((SpenTextBoxInterface) mControl).isEditable()) {
                    return false;
                }

                PointF rotated = new PointF(point.x, point.y);

                float angle = object.getRotation();
                RectF objectRect = new RectF();
                SpenEngineUtil.getTextRegionRect(object, objectRect);
                // The point is rotated back by the object's angle around the text region centre so
                // the hit test can use the unrotated rectangle.
                if (angle != 0)
                    rotated = SpenControlUtil.getRotatePoint((int) rotated.x, (int) rotated.y, objectRect.centerX(), objectRect.centerY(), 360 - object.getRotation());
                rotated.offset(-objectRect.left, -objectRect.top);

                if (mTextMeasure == null)
                    mTextMeasure = new SpenTextMeasure();

                mTextMeasure.setObjectText(object);
                float minHeight = mTextMeasure.getMinHeight();

                int buttonSize = mDisplayInfo.width < mDisplayInfo.height ? mDisplayInfo.width : mDisplayInfo.height;

                // The button counts only when the text needs more height than the box has; its hit
                // area is the bottom-right corner, 5 dp plus 54 px scaled to a 1280 px shorter
                // screen side. On a 720 px side that is 54 * 720 / 1280 = 30.375 px.
                if (minHeight > objectRect.height()
                        && ((rotated.x > (objectRect.width() - mDisplayInfo.density * 5) - (54 * buttonSize / 1280f))
                        && (rotated.x <= objectRect.width()))
                        && ((rotated.y > (objectRect.height() - mDisplayInfo.density * 5) - (54 * buttonSize / 1280f))
                        && (rotated.y <= objectRect.height()))) {

                    // 2: text box, 7: shape
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                            mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) object);
                            mIsTextCueButtonDown = true;
                            isDown = true;
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextMoreButtonDown(object);
                            mIsTextCueButtonDown = true;
                            isDown = true;
                        }
                    }
                }

                // The measurer is released after every down so it does not hold the object's text
                // between gestures.
                try {
                    mTextMeasure.finalize();
                } catch (Throwable e) {
                    Log.d("SpenGLInView", "text measure finalize fail");
                }
                mTextMeasure = null;
            }
        } else {
            // Moves and the up keep returning the state set on the down so the whole gesture is
            // consumed once the button was pressed; the up clears it.
            isDown = mIsTextCueButtonDown;

            if (event.getAction() == MotionEvent.ACTION_UP) {
                mIsTextCueButtonDown = false;
            }
        }

        return isDown;
    }

    private boolean mIsMorphing;

    @Override
    public void setAutoRecognition(boolean enable) {
        mbAutoRecogniztion = enable;
    }

    @Override
    public void stopAnimation() {
        if (mAutoRecognizer != null && mIsMorphing) {
            mAutoRecognizer.stop();
        }
    }

    @Override
    public void doAutoRecognition() {
        if (mAutoRecognizer != null) {
            mAutoRecognizer.doRecognition();
        }
    }

    private boolean onTouchControl(MotionEvent event, int toolAction) {
        final int action = event.getActionMasked();

        mIsTouchPre = false;
        if(toolAction == 7) {
            mIsTouchPre = true;
        }

        // Each new down clears the selection flag so a control's capture lasts for one gesture at
        // most.
        if (action == MotionEvent.ACTION_DOWN || action == SpenEngineUtil.ACTION_PEN_DOWN)
            mIsControlSelect = false;

        if (mControl != null && mControl.isTouchEnabled() && mControl.getStyle() != 3) {
            if (mIsControlSelect) {
                if (action == MotionEvent.ACTION_UP)
                    mIsControlSelect = false;
                mControl.onTouchEvent(event);
                // The control already handled the real action; the event is rewritten to a move so
                // later consumers of this event see no new down or up.
                event.setAction(MotionEvent.ACTION_MOVE);
            } else {
                // A touch that ended without selecting the control closes it.
                if (action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_UP) {
                    closeControl();
                    mIsTouchPre = false;
                }
            }
            // Returns with the event shifted to view coordinates; callers must not offset it
            // again.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null)
                mGestureDetector.onTouchEvent(event);

            return true;
        }

        return false;
    }

    private boolean onTouchLongPressSkip(MotionEvent event, int toolAction) {
        final int action = event.getActionMasked();

        // Tool actions 2 and 8 track a stroke path, 3 and 4 an eraser path; the path is restarted
        // on each down.
        if (action == MotionEvent.ACTION_DOWN) {
            if (toolAction == 2 || toolAction == 8) {
                mIsStrokeDrawing = true;
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            } else if (toolAction == 3 || toolAction == 4) {
                mIsEraserDrawing = true;
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            }
        } else if (mIsStrokeDrawing || mIsEraserDrawing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == SpenEngineUtil.ACTION_PEN_UP) {
                mIsStrokeDrawing = false;
                mIsEraserDrawing = false;
            } else if (action == MotionEvent.ACTION_POINTER_DOWN || action == SpenEngineUtil.ACTION_PEN_DOWN
                    || action == SpenEngineUtil.ACTION_PEN_MOVE) {
                mIsStrokeDrawing = false;
                mIsEraserDrawing = false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                mTouchPath.lineTo(event.getX(), event.getY());
            }
        }
        return false;
    }

    private boolean onTouchRecognition(MotionEvent event, int toolAction) {
        final int action = event.getActionMasked();

        // A new stroke with tool action 8 cancels a pending recognition so only the latest stroke
        // set is recognised.
        if (action == MotionEvent.ACTION_DOWN && toolAction == 8) {
            if (mShapeRecognitionTimer != null) {
                mShapeRecognitionTimer.cancel();
                mShapeRecognitionTimer = null;
            }
            startTemporaryStroke();
        } else if (action == MotionEvent.ACTION_UP && toolAction == 8) {
            // Runs on the timer thread, not the UI thread; it hands the temporary strokes to the
            // morphing handler through a message.
            TimerTask shapeRecogTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mMorphingAnimationHandler != null) {
                        mMorphingAnimationHandler.setZoomRatio(getZoomRatio());
                        mMorphingAnimationHandler.setPageDoc(mPageDoc);
                        ArrayList<SpenObjectStroke> strokeList = getTemporaryStroke();
                        Message msg = new Message();
                        msg.obj = strokeList;
                        mMorphingAnimationHandler.sendMessage(msg);
                    }
                }
            };

            if (mShapeRecognitionTimer == null) {
                mShapeRecognitionTimer = new Timer();
            }
            Log.d("SpenGLInView", "Recognition Start Timer!!");
            // Recognition waits 600 ms after the up; a new down within that time cancels it.
            mShapeRecognitionTimer.schedule(shapeRecogTimerTask, 600L);
        }
        return false;
    }

    private boolean onTouchPageDrag(MotionEvent event, int toolAction) {

        // Page drag applies only to tool action 1, when the scaled page fits within the screen
        // width and the cache of neighbouring pages is ready.
        if (toolAction == 1
                && (mRatioBitmapWidth <= mScreenWidth
                && mIsDrawingCachePageDocCompleted)) {
            // Screen, canvas and neighbour pages are given to the drag handler on each down so it
            // uses the current layout for this gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mPageDragHandler != null) {
                    mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                    mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY,
                            mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                    mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                }
            }

            // Without a previous or next page there is nothing to drag to, so the handler is not
            // fed.
            if ((mPrevPageDoc != null || mNextPageDoc != null)
                    && mPageDragHandler != null) {
                PointF panPoint = getPan();
                if (panPoint != null) {
                    mPageDragHandler.onTouch(event, panPoint.y);
                }
            }
        }
        return false;
    }
}
