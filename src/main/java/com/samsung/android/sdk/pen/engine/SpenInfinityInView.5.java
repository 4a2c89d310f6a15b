package com.samsung.android.sdk.pen.engine;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }

    private final static String TAG = "SpenInfinityInView";

    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;

    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    private SpenHoverListener mHoverListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenControlBase mControl;
    private Path mTouchPath;
    private SpenTextMeasure mTextMeasure;
    private SpenToolTip mToolTip = null;
    private SpenNotePad mNotePad;

    private boolean mIsSkipTouch;
    private boolean mIsLongPressEnable;
    private long mTouchProcessingTime;
    private boolean mIsToolTip = false;

    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;

    private long nativeCanvas;
    private boolean mIsControlSelect;
    private View mView;
    private DisplayInfo mDisplayInfo;
    private boolean mIsStrokeDrawing;
    private boolean mIsEraserDrawing;
    private boolean mIsTouchPre;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler;
    private Timer mShapeRecognitionTimer;
    private boolean mbAutoRecogniztion;
    private SpenAutoRecognizer mAutoRecognizer;
    private boolean mIsMorphing;
    private boolean mIsDrawingCachePageDocCompleted;
    private int mPrevHoverButtonState;

    @Override
    public void setAutoRecognition(boolean enabled) {
        mbAutoRecogniztion = enabled;
    }

    @Override
    public void stopAnimation() {
        if ((null != mAutoRecognizer) && (mIsMorphing)) {
            mAutoRecognizer.stop();
        }
    }

    @Override
    public void doAutoRecognition() {
        if (null != mAutoRecognizer) {
            mAutoRecognizer.doRecognition();
        }
    }

    private boolean onTextCueButtonDown(MotionEvent event, int pen) {
        int action = event.getAction();
        boolean result = false;

        if ((action == MotionEvent.ACTION_DOWN) && (pen == 7)) {
            // Only a pen-7 event that is going down is treated as a possible press on a text
            // "more" button; every other event returns false straight away.
            RectF moreRect = new RectF(0, 0, event.getX() - mScreenStartX, event.getY() - mScreenStartY);
            // A rectangle running from the origin to the view-local touch point is converted, so
            // its right and bottom edges become the touch point in page coordinates.
            SpenEngineUtil.absoluteCoordinate(moreRect, moreRect, mDeltaX, mDeltaY, mRatio);
            PointF offset = new PointF(moreRect.right, moreRect.bottom);

            SpenObjectShape object = null;
            if (mPageDoc != null) {
                object = (SpenObjectShape) mPageDoc.findTopObjectAtPosition(66, offset.x, offset.y);
            }
            if (object != null) {
                // If the control is already editing this same object, the press belongs to the
                // text box and not to the more button, so nothing is consumed here.
                if ((mControl != null)
                        && (mControl instanceof SpenTextBoxInterface)
                        && (mControl.getObjectBase().equals(object))
                        && (((SpenTextBoxInterface) mControl).isEditable())) {
                    return false;
                }

                PointF offsetRotate = new PointF(offset.x, offset.y);
                float rotation = object.getRotation();
                RectF textRegion = new RectF();
                SpenEngineUtil.getTextRegionRect(object, textRegion);

                // The touch is rotated back by the object's angle (360 minus rotation) around the
                // text region centre, so the hit test can use the unrotated region. The
                // coordinates are cut to int first, which drops any fraction.
                if (rotation != 0) {
                    offsetRotate = SpenControlUtil.getRotatePoint((int) offsetRotate.x, (int) offsetRotate.y,
                            textRegion.centerX(), textRegion.centerY(), (360.0f - object.getRotation()));
                }
                // From here the point is relative to the region's top-left corner, matching the
                // 0..width and 0..height bounds below.
                offsetRotate.offset(-textRegion.left, -textRegion.top);

                if (mTextMeasure == null) {
                    mTextMeasure = new SpenTextMeasure();
                }

                mTextMeasure.setObjectText(object);
                float textMinHeight = mTextMeasure.getMinHeight();
                // The shorter display side, so the button size does not depend on orientation.
                int deff = (mDisplayInfo.width < mDisplayInfo.height) ? mDisplayInfo.width : mDisplayInfo.height;

                // The more button sits in the bottom-right corner of a text region that overflows
                if (textMinHeight > textRegion.height()) {
                    // The hit square has a side of 5*density + deff*54/1280 from the bottom-right
                    // corner. For example, deff 1080 and density 3 give 15 + 45.56, about 60.6 px.
                    if ((offsetRotate.x > textRegion.width() - mDisplayInfo.density * 5 - (deff * 54 / 1280.0f)) &&
                            (offsetRotate.x <= textRegion.width() &&
                                    offsetRotate.y > textRegion.height() - mDisplayInfo.density * 5 -
                                            (deff * 54 / 1280.0f)) &&
                            (offsetRotate.y <= textRegion.height())) {
                        // Type 2 reports through the text listener and type 7 through the shape
                        // listener. With no listener set, the press is not consumed.
                        if (object.getType() == 2) {
                            if (mTextChangeListener != null) {
                                mTextChangeListener.onMoreButtonDown(
                                        (SpenObjectTextBox) object);
                                result = true;
                            }
                        } else if (object.getType() == 7) {
                            if (mShapeChangeListener != null) {
                                mShapeChangeListener.onTextMoreButtonDown(object);
                                result = true;
                            }
                        }
                    }
                }

                // The measure is released after every use and created again on the next press, so
                // it does not stay alive between events.
                try {
                    mTextMeasure.finalize();
                } catch (Throwable th) {
                    Log.d(TAG, "text measure finalize fail");
                }
                mTextMeasure = null;
            }
        }
        return result;
    }

    private boolean onTouchControl(MotionEvent event, int pen) {
        int action = event.getActionMasked();
        // mIsTouchPre is reset on every call and is set only for pen 7. An up with no selection
        // clears it again.
        mIsTouchPre = false;

        if (pen == 7) {
            mIsTouchPre = true;
        }

        // A new down always starts without a selected control.
        if (action == MotionEvent.ACTION_DOWN || action == SpenEngineUtil.ACTION_PEN_DOWN) {
            mIsControlSelect = false;
        }

        // A control with style 3, or with touch disabled, does not take the event, and the caller
        // goes on to its other handlers.
        if (mControl != null && mControl.isTouchEnabled() && mControl.getStyle() != 3) {
            if (mIsControlSelect) {
                if (action == MotionEvent.ACTION_UP) {
                    mIsControlSelect = false;
                }
                // While the control is selected it gets the event first. The action is then
                // rewritten to MOVE, so the gesture detector never sees this down or up as a new
                // gesture. The caller's event object is changed too.
                mControl.onTouchEvent(event);
                event.setAction(MotionEvent.ACTION_MOVE);
            } else {
                // An up that lands while no control is selected closes the control.
                if (action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_UP) {
                    closeControl();
                    mIsTouchPre = false;
                }
            }
            // The gesture detector works in view-local coordinates, so the screen offset is
            // removed. This change also stays on the caller's event.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (null != mGestureDetector) {
                mGestureDetector.onTouchEvent(event);
            }
            return true;
        }
        return false;
    }

    /**
     * This handler only records the path and the drawing flags. It always returns false so later
     * handlers still run.
     */
    private boolean onTouchLongPressSkip(MotionEvent event, int pen) {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            if (pen == 2 || pen == 8) {
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            } else if (pen == 3 || pen == 4) {
                // Eraser pens (3 and 4) set the erasing flag here. For pens 2 and 8 only the path
                // is reset, and mIsStrokeDrawing is left as it is.
                mIsEraserDrawing = true;
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            }
        } else {
            if (mIsStrokeDrawing || mIsEraserDrawing) {
                // Any action other than a plain MOVE ends the current stroke or erase. Pen events
                // and a second finger count as interruptions.
                if (action == MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_CANCEL ||
                        action == MotionEvent.ACTION_POINTER_DOWN ||
                        action == SpenEngineUtil.ACTION_PEN_DOWN ||
                        action == SpenEngineUtil.ACTION_PEN_UP ||
                        action == SpenEngineUtil.ACTION_PEN_MOVE) {
                    mIsStrokeDrawing = false;
                    mIsEraserDrawing = false;
                    Log.d(TAG, "onTouchLongPressSkip - mIsStrokeDrawing:false");
                } else if (action == MotionEvent.ACTION_MOVE) {
                    mTouchPath.lineTo(event.getX(), event.getY());
                }
            }
        }
        return false;
    }

    private boolean onTouchRecognition(MotionEvent event, int pen) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (pen == 8) {
                // A new pen-8 down cancels the pending recognition, so strokes drawn in quick
                // succession are collected together. A cancelled Timer cannot be reused, so the
                // field is cleared and a new Timer is made on the next up.
                if (mShapeRecognitionTimer != null) {
                    mShapeRecognitionTimer.cancel();
                    mShapeRecognitionTimer = null;
                }
                startTemporaryStroke();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (pen == 8) {
                // Hand the collected strokes to the morphing handler after a short delay
                TimerTask task = new TimerTask() {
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
                Log.d(TAG, "Recognition Start Timer!!");
                // Recognition starts 600 ms after the pen lifts. A new pen-8 down within that time
                // cancels it.
                mShapeRecognitionTimer.schedule(task, 600);
            }
        }
        return false;
    }

    private boolean onTouchPageDrag(MotionEvent event, int pen) {
        // Page dragging applies only to pen 1, only when the scaled page is no wider than the
        // screen, and only once the cached page docs are ready.
        if (pen != 1 || mRatioBitmapWidth > mScreenWidth ||
                !mIsDrawingCachePageDocCompleted) {
            return false;
        }

        // The handler is set up again at each down, so it picks up the current screen size, canvas
        // layout and neighbouring pages.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mPageDragHandler != null) {
            mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
            mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
            mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
        }

        // With no page before or after, there is nothing to drag to.
        if (mPrevPageDoc == null && mNextPageDoc == null) {
            return false;
        }

        if (mPageDragHandler != null) {
            // This local name hides the scroll bar field inside this block.
            PointF mScroll = getPan();

            if (mScroll != null) {
                mPageDragHandler.onTouch(event, mScroll.y);
            }
        }

        return false;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        int button;

        if (event == null || nativeCanvas == 0) {
            return true;
        }

        // A drag in progress is ended as soon as tool type 2 is no longer set to action 1.
        if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
            int toolAction = Native_getToolTypeAction(nativeCanvas, 2);
            if (toolAction != 1) {
                mPageDragHandler.finish(true);
            }
        }

        // The copy is made and recycled at once. Releasing the text measure only happens when the
        // copy could be obtained.
        MotionEvent cancelEvent = MotionEvent.obtain(event);
        if (cancelEvent != null) {
            if (mTextMeasure != null) {
                try {
                    mTextMeasure.finalize();
                } catch (Throwable th) {
                    Log.d(TAG, "text measure finalize fail");
                    th.printStackTrace();
                }
                mTextMeasure = null;
            }

            cancelEvent.recycle();
        }

        // Below API 23 the stylus side button is reported as BUTTON_SECONDARY. From API 23 it has
        // its own constant.
        int buttonPrimary = MotionEvent.BUTTON_SECONDARY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            buttonPrimary = MotionEvent.BUTTON_STYLUS_PRIMARY;
        }
        button = event.getButtonState();
        // The pointer icon is changed only when the button state changes, not on every hover move.
        if (button != mPrevHoverButtonState) {
            if (button == buttonPrimary) {
                setHoverPointer(getToolTypeAction(6));
            } else {
                setHoverPointer(getToolTypeAction(2));
            }
        }
        mPrevHoverButtonState = button;
        if (mHoverPointer != null && mIsToolTip) {
            mHoverPointer.onHoverEvent(event);
            // On hover enter, the control is told only when the page still contains the first
            // object of its list.
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER &&
                    mControl != null && mControl.getObjectList() != null &&
                    mPageDoc != null &&
                    mPageDoc.isObjectContained(mControl.getObjectList().get(0))) {
                mControl.onCanvasHoverEnter();
            }
        }

        button = event.getAction();
        if (button == MotionEvent.ACTION_HOVER_ENTER) {
            // A hover sequence is dropped when its enter event arrives more than the touch
            // processing time plus 100 ms late. For example, with a processing time of 50 ms, a
            // lag over 150 ms skips it. The flag keeps its value until the next enter.
            long l = SystemClock.uptimeMillis() - event.getEventTime();
            mIsSkipTouch = l > (mTouchProcessingTime + 100);
            if (mIsSkipTouch) {
                Log.d(TAG, "skiptouch hover action = " + button
                        + " eventTime = " + event.getEventTime()
                        + " downTime = " + event.getDownTime()
                        + " systemTime = " + (SystemClock.uptimeMillis())
                        + " diffTime = " + l);
            }
        }
        if (mIsSkipTouch) {
            return true;
        }

        Native_onHover(nativeCanvas, event, event.getToolType(0));
        if (mControl == null && mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onHoverEvent(event);
        }
        if (mHoverListener != null) {
            mHoverListener.onHover(mView, event);
        }

        return true;
    }

    @Override
    public boolean isLongPressEnabled() {
        // Without a native canvas, every getter and setter below returns false or null and changes
        // nothing.
        if (nativeCanvas == 0) {
            return false;
        }

        return mIsLongPressEnable;
    }

    @Override
    public boolean setLongPressEnabled(boolean enabled) {
        if (nativeCanvas == 0) {
            return false;
        }

        mIsLongPressEnable = enabled;

        return true;
    }

    @Override
    public boolean isTextCursorEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }

        return SpenTextBox.mHoverCursorEnable;
    }

    @Override
    public boolean setTextCursorEnabled(boolean enabled) {
        if (nativeCanvas == 0) {
            return false;
        }

        SpenTextBox.mHoverCursorEnable = enabled;

        return true;
    }

    @Override
    public Bitmap captureCurrentView(boolean isWithSpenContentOnly) {
        if (nativeCanvas == 0) {
            return null;
        }

        // An unchecked exception is thrown here, so the return after it is only a fallback.
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            Log.e(TAG, "Not yet to create view");
            SpenError.ThrowUncheckedException(4,
                    " : ScreenWidth or ScreenHeight is zero.");
            return null;
        }
        Bitmap bitmap = null;

        Native_updateScreen(nativeCanvas);

        try {
            // A full capture is sized to the part of the bitmap that is on screen. A content-only
            // capture is sized to the whole screen.
            if (isWithSpenContentOnly == false) {
                bitmap = Bitmap.createBitmap(mRtoBmpItstScrWidth,
                        mRtoBmpItstScrHeight,
                        Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(mScreenWidth,
                        mScreenHeight,
                        Bitmap.Config.ARGB_8888);
            }
        } catch (Throwable th) {
            Log.e(TAG, "Failed to create bitmap");

            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
        }

        if (isWithSpenContentOnly == false) {
            ArrayList<Object> param = new ArrayList<Object>();
            BitmapInfo bmpInfo = new BitmapInfo();
            bmpInfo.bitmap = bitmap;
            bmpInfo.rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The native side fills the bitmap at a 1:1 ratio across the whole rect.
            bmpInfo.ratioX = 1;
            bmpInfo.ratioY = 1;
            param.add(bmpInfo);
            Native_command(nativeCanvas, 2,
                    param, param.size());
        } else {
            ArrayList<Object> param = new ArrayList<Object>();
            param.add(bitmap);
            Native_command(nativeCanvas, 11,
                    param, param.size());
        }

        return bitmap;
    }

    @Override
    public boolean setTransparentBackgroundImage(Bitmap bgImage, int offsetX,
            int offsetY, int bgColor,
            boolean needTouchCoordinateChange) {
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_setTransparentBackgroundImage(nativeCanvas, bgImage,
                offsetX, offsetY, bgColor, needTouchCoordinateChange);
    }

    @Override
    public boolean setTransparentBackgroundColor(boolean isTransparent, int color) {
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_setTransparentBackgroundColor(nativeCanvas, isTransparent, color);
    }

    @Override
    public Bitmap capturePage(float size) {
        if (nativeCanvas == 0) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight,
                    Bitmap.Config.ARGB_8888);
        } catch (Throwable th) {
            Log.e(TAG, "Failed to create bitmap");

            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
        }

        ArrayList<Object> param = new ArrayList<Object>();
        param.add(bitmap);
        param.add(285212672);
        Native_command(nativeCanvas, 9, param, param.size());
        // The scaled size is cut to int. For example, 1000x2000 at size 0.5 gives 500x1000. A size
        // small enough to make a side 0 makes createScaledBitmap throw.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, ((int) (mBitmapWidth * size)),
                ((int) (mBitmapHeight * size)), true);
        // The full-size bitmap is freed once the scaled copy exists. Only the copy is returned.
        bitmap.recycle();

        return scaledBitmap;
    }

    @Override
    public Bitmap capturePage(float size, boolean isWithSpenContentOnly) {
        if (nativeCanvas == 0) {
            return null;
        }

        Bitmap bitmap = null;

        // Without the content-only flag, this is the same as the single-argument capture.
        if (isWithSpenContentOnly == false) {
            return capturePage(size);
        }

        try {
            bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable th) {
            Log.e(TAG, "Failed to create bitmap");

            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
            bitmap = null;
        }

        if (bitmap != null) {
            ArrayList<Object> param = new ArrayList<Object>();
            param.add(bitmap);
            Native_command(nativeCanvas, 6,
                    param, param.size());
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, ((int) (mBitmapWidth * size)),
                    ((int) (mBitmapHeight * size)), true);
            bitmap.recycle();
            return scaledBitmap;
        }

        return null;
    }

    @Override
    public Bitmap capturePage(float size, int mode) {
        if (nativeCanvas == 0) {
            return null;
        }

        // Default drawing mode when none is given
        if (mode == 0) {
            mode = 285212945;
        }

        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight,
                    Bitmap.Config.ARGB_8888);
        } catch (Throwable th) {
            Log.e(TAG, "Failed to create bitmap");

            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
            bitmap = null;
        }

        if (bitmap != null) {
            ArrayList<Object> param = new ArrayList<Object>();
            param.add(bitmap);
            param.add(mode);
            Native_command(nativeCanvas, 9, param, param.size());
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                    ((int) (mBitmapWidth * size)),
                    ((int) (mBitmapHeight * size)), true);
            bitmap.recycle();
            return scaledBitmap;
        }
        return null;
    }

    @Override
    public void setToolTypeAction(int toolType, int action) {
        if (nativeCanvas == 0) {
            return;
        }

        // A tool change is ignored while erasing. During a stroke, the stroke is cancelled first
        // so it does not finish with the new tool.
        if (mIsEraserDrawing) {
            return;
        } else if (mIsStrokeDrawing) {
            Log.d(TAG, "setToolTypeAction : now stroke drawing");
            cancelStroke();
        }

        // Tool type 5 never changes whether the control takes touch. For the other types, action 5
        // turns control touch off and any other action turns it back on.
        if (mControl != null && toolType != 5) {
            if (action == 5) {
                mControl.setTouchEnabled(false);
            } else {
                mControl.setTouchEnabled(true);
            }
        }

        if (mScroll != null) {
            mScroll.setToolTypeAction(toolType, action);
        }

        if (toolType == 2 && mIsToolTip) {
            if (mHoverPointer != null && mToolTip != null) {
                setHoverPointer(action);
            }
        }

        if (mNotePad != null) {
            mNotePad.setToolTypeAction(toolType, action);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        // The native canvas is updated last, after the control, scroll bar, pointer and note pad
        // have been brought in line.
        Native_setToolTypeAction(nativeCanvas, toolType, action);
    }

}
