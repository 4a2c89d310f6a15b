package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import java.util.ArrayList;

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
                                        Application.ActivityLifecycleCallbacks {

    private static final boolean DBG = "eng".equals(Build.TYPE);

    private long mTouchProcessingTime = 0;
    private int mScreenOrientation;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;
    private float mMaxDeltaX;
    private float mMaxDeltaY;
    private boolean mIsStrokeDrawing;

    private long nativeCanvas;
    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    private ViewGroup mParentLayout;
    private View mView;
    private DisplayInfo mDisplayInfo;

    private boolean mMagicPenEnabled = true;
    private boolean mIsMorphing;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;

    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler;
    private SpenGLImageAnimation mImageAnimation;
    private SpenZoomAnimation mSpenZoomAnimation;

    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;

    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private boolean mIsToolTip = false;

    private SpenControlBase mControl;

    private SpenHapticSound mSpenHapticSound;

    private SpenNotePad mNotePad;
    private SpenStrokeFrame mStrokeFrame;

    private boolean mIsSkipTouch = false; // for Touch Skip
    private long mHoverEnterTime;
    private SpenHyperTextSpan mHoverSpan;
    private SpenTextMeasure mTextMeasure;

    private boolean onHoverHyperText(MotionEvent event) {
        if (event == null || nativeCanvas == 0 || mPageDoc == null
               || !mPageDoc.isValid()
               || mView == null || mHoverPointer == null
               || mParentLayout == null) {
            return false;
        }

        int action = event.getActionMasked();

        // On hover exit, hover state is always reset, even when link preview is disabled.
        if (action == MotionEvent.ACTION_HOVER_EXIT) {
            resetVariableForHoverHyperText();
            return false;
        }

        if ( !SpenEngineUtil.isLinkPreviewEnabled(mContext, event.getToolType(0)) ) {
            return false;
        }

        if (action == MotionEvent.ACTION_HOVER_MOVE) {
            // The hover event is moved into canvas-local coordinates before it is converted to
            // document coordinates. The shift is not undone, so callers see the event already
            // offset.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);

            RectF position = new RectF();
            position.right = event.getX();
            position.bottom = event.getY();
            SpenEngineUtil.absoluteCoordinate(position, position, mDeltaX, mDeltaY, mRatio);

            PointF point = new PointF(position.right, position.bottom);

            SpenObjectTextBox textBox = null;
            if (mPageDoc != null) {
                textBox = (SpenObjectTextBox) mPageDoc.findTopObjectAtPosition(
                        SpenObjectBase.TYPE_TEXT_BOX, point.x, point.y);
            }
            if (textBox == null || !textBox.isSelectable() || !textBox.isVisible()) {
                resetVariableForHoverHyperText();
                return false;
            }

            // No preview is shown while the hovered text box is itself open for editing in the
            // current control.
            if (mControl != null && mControl instanceof SpenTextBoxInterface
                 && mControl.getObjectBase().equals(textBox)
                 && ((SpenTextBoxInterface) mControl).isEditable() ) {
                resetVariableForHoverHyperText();
                return false;
            }

            if (textBox.getText() == null) {
                resetVariableForHoverHyperText();
                return false;
            }
            int textLength = textBox.getText().length();
            if (textLength <= 0) {
                resetVariableForHoverHyperText();
                return false;
            }

            PointF pivotPos = new PointF();
            pivotPos.x = position.right;
            pivotPos.y = position.bottom;
            float angle = textBox.getRotation();
            RectF boundRect = textBox.getDrawnRect();
            RectF textRect = textBox.getRect();

            double calAngle = angle;
            if (calAngle != 0) {
                // The text box is drawn rotated by angle about its drawn-rect centre. Rotating the
                // pointer by (360 - angle) undoes that, so hit tests can use the unrotated text
                // layout. For example, angle 90 gives theta 270 degrees.
                double theta = 360 - angle;
                theta = theta / 180 * Math.PI;
                double cos = Math.cos(theta);
                double sin = Math.sin(theta);
                double eventX = pivotPos.x - boundRect.centerX();
                double eventY = pivotPos.y - boundRect.centerY();
                pivotPos.x = (float) (eventX * cos - eventY * sin) + boundRect.centerX();
                pivotPos.y = (float) (eventX * sin + eventY * cos) + boundRect.centerY();
            }
            // Glyph rectangles from SpenTextMeasure are relative to the text rect's top-left, so
            // the pointer is shifted into that space before the contains() test.
            pivotPos.offset(-textRect.left, -textRect.top);

            int index = -1;
            if (mTextMeasure == null) {
                mTextMeasure = new SpenTextMeasure();
            }
            mTextMeasure.setObjectText(textBox);
            // This is a linear scan over every character. The first glyph rect containing the
            // pointer wins, and null rects are skipped.
            for (int i = 0; i < textLength; i++) {
                RectF curTextRect = mTextMeasure.getTextRect(i);
                if (curTextRect != null && curTextRect.contains(pivotPos.x, pivotPos.y)) {
                    index = i;
                    break;
                }
            }

            if (index < 0 || index >= textLength) {
                resetVariableForHoverHyperText();
                return false;
            }
            ArrayList<SpenTextSpanBase> textSpanList = textBox.findTextSpan(index, index);
            if (textSpanList == null) {
                resetVariableForHoverHyperText();
                return false;
            }
            SpenHyperTextSpan curSpan = null;
            // Only a hypertext span of the matched type is kept. curSpan is cleared at the end of
            // each non-breaking pass, so after the loop it is either the matching span or null.
            for (int curSpanIndex = 0; curSpanIndex < textSpanList.size(); curSpanIndex++) {
                SpenTextSpanBase textSpan = textSpanList.get(curSpanIndex);
                if (textSpan != null && textSpan instanceof SpenHyperTextSpan) {
                    curSpan = (SpenHyperTextSpan) textSpan;
                    if (curSpan.getHyperTextType() == 3) {
                        break;
                    }
                }
                curSpan = null;
            }

            if (curSpan == null) {
                resetVariableForHoverHyperText();
                return false;
            }

            // Span bounds are clamped to [0, textLength] before substring. A span reporting end 12
            // in a 10-character text yields substring(start, 10).
            int spanStart = 0;
            int spanEnd = textLength;
            if (curSpan.getStart() > 0) {
                spanStart = curSpan.getStart();
            }
            if (curSpan.getEnd() <= textLength) {
                spanEnd = curSpan.getEnd();
            }
            String spanString = textBox.getText().substring(spanStart, spanEnd);
            if (spanString == null || spanString.length() <= 0) {
                resetVariableForHoverHyperText();
                return false;
            }

            // Hovering the same span already shown returns without re-showing the preview. This
            // avoids flicker while the pointer moves within one link.
            if (mHoverSpan != null && spanStart == mHoverSpan.getStart()
                 && spanEnd == mHoverSpan.getEnd()) {
                return false;
            }

            // This is a two-stage hover. The first move over a span records the time and switches
            // the pointer icon. Later moves within 300 ms only consume the event. After that the
            // preview is shown and the timer is set to -1, so the next new span starts over.
            if (mHoverEnterTime <= 0) {
                mHoverEnterTime = System.currentTimeMillis();

                if (mHoverPointer != null) {
                    mHoverPointer.setSpenIconMore(true);
                }

                return true;
            } else if (System.currentTimeMillis() - mHoverEnterTime
                    <= 300) {
                return true;
            }
            // A preview for a previous span is dismissed before the new one is shown.
            if (mHoverSpan != null) {
                SpenEngineUtil.dismissHermes(mContext);
            }
            mHoverEnterTime = -1;
            mHoverSpan = curSpan;

            RectF curTextRect = mTextMeasure.getTextRect(index);
            if (curTextRect == null) {
                resetVariableForHoverHyperText();
                return false;
            }
            // The glyph rect goes back to document space, then to view space using pan and zoom,
            // then to screen space using the screen-start offset. textRect gets the same transform
            // so it can serve as the rotation pivot.
            curTextRect.offset(textRect.left, textRect.top);
            SpenEngineUtil.relativeCoordinate(curTextRect, curTextRect, mDeltaX, mDeltaY, mRatio);
            SpenEngineUtil.relativeCoordinate(textRect, textRect, mDeltaX, mDeltaY, mRatio);
            curTextRect.offset(mScreenStartX, mScreenStartY);
            textRect.offset(mScreenStartX, mScreenStartY);
            if (calAngle != 0) {
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.setRotate(angle, textRect.centerX(), textRect.centerY());
                matrix.mapRect(curTextRect);
            }

            Rect tempRect =  new Rect();
            mView.getGlobalVisibleRect(tempRect);
            curTextRect.offset(tempRect.left, tempRect.top);
            // Display width and height are swapped for landscape orientations, so the clip area
            // matches the current screen axes.
            RectF viewArea = new RectF(0, 0, mDisplayInfo.width, mDisplayInfo.height);
            if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                viewArea = new RectF(0, 0, mDisplayInfo.height, mDisplayInfo.width);
            }
            curTextRect.intersect(viewArea);

            // The anchor is narrowed to a 1-pixel-wide column at the raw pointer x. The glyph's
            // vertical extent is kept, so the preview follows the mouse horizontally.
            int mouseX = (int) event.getRawX();
            curTextRect.left = mouseX;
            curTextRect.right = curTextRect.left + 1;
            Rect visibleRect = new Rect((int) curTextRect.left, (int) curTextRect.top, (int) curTextRect.right, (int) curTextRect.bottom);
            SpenEngineUtil.showHermes(mContext, spanString, visibleRect);
            return true;
        }

        return false;
    }

    /**
     * For Resize control if the object is removed by Undo/Redo
     */
    private void fitControlToObject() {
        if (mControl != null) {
            if (mPageDoc.isObjectContained(mControl.getObjectList().get(0))) {
                mControl.fit();
                mControl.invalidate();
            } else {
                closeControl();
            }
        }
    }

    private void updateNotepad() {
        if (mNotePad != null && mNotePad.isEnabled()) {
            mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
            mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            mNotePad.checkBox();
            mNotePad.updateLayout();
            mNotePad.updatePad();
        }
    }

    private void onNotifyImageAnimation(int mode, int left, int top, int right, int bottom) {
        Log.d("SpenInfinityInView", "onNotifyImageAnimation=" + mode +
                " left=" + left + " top=" + top + " right=" + right + " bottom=" + bottom);
        Rect insert = new Rect(left, top, right, bottom);

        switch (mode) {
            case 1:
                try {
                    mImageAnimation.startAnimation(insert);
                } catch (Exception e) {
                    Log.d("SpenInfinityInView", "onNotifyImageAnimation=" + e.getMessage());
                }
                break;
            default:
                break;
        }

    }

    @Override
    public synchronized void update() {
        if (nativeCanvas == 0) return;
        Native_update(nativeCanvas);
        if (mPageDoc != null && mPageDoc.isValid()
                && mBackgroundColorChangeListener != null) {
            // The magic pen is allowed when the background colour is fully opaque (alpha byte 255)
            // or the page has a background image. The listener fires only when this result
            // changes.
            boolean magicPenEnabled = ((mPageDoc.getBackgroundColor() >> 24 & 0xff) == 255)
                    | mPageDoc.hasBackgroundImage();
            if (magicPenEnabled != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(magicPenEnabled);
                mMagicPenEnabled = magicPenEnabled;
            }
        }

        updateNotepad();
    }

    @Override
    public synchronized void updateWithAnimation() {
        if (nativeCanvas == 0) return;
        Native_updateWithAnimation(nativeCanvas);
        if (mPageDoc != null && mPageDoc.isValid()
                && mBackgroundColorChangeListener != null) {
            boolean magicPenEnabled = ((mPageDoc.getBackgroundColor() >> 24 & 0xff) == 255)
                    | mPageDoc.hasBackgroundImage();
            if (magicPenEnabled != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(magicPenEnabled);
                mMagicPenEnabled = magicPenEnabled;
            }
        }
    }

    @Override
    public void updateScreen() {
        if (nativeCanvas == 0) return;
        // Screen updates are suppressed while replay is in progress; any state other than 0 counts
        // as replaying.
        if (getReplayState() != 0) {
            return;
        }

        Log.d("SpenInfinityInView", "updateScreen");
        Native_updateScreen(nativeCanvas);
    }

    @Override
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0) return;
        if (userDataList == null || userDataList.length == 0) {
            Log.e("SpenInfinityInView", "The parameter 'userDataList' cannot be null.");
            return;
        }
        // An open stroke frame is cancelled before undo is applied to the native canvas. Redo does
        // not do this.
        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }
        // If the native call fails, the stored SpenError is rethrown as an unchecked exception. In
        // that case the control and notepad are not refitted.
        boolean result = Native_updateUndo(nativeCanvas, userDataList, userDataList.length);
        if (!result) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        fitControlToObject();

        updateNotepad();

    }

    @Override
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0) return;
        if (userDataList == null || userDataList.length == 0) {
            Log.e("SpenInfinityInView", "The parameter 'userDataList' cannot be null.");
            return;
        }
        boolean result = Native_updateRedo(nativeCanvas, userDataList, userDataList.length);
        if (!result) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        fitControlToObject();

        updateNotepad();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) return true;
        if (nativeCanvas == 0) return true;
        if (mContext == null) return true;

        // While a zoom animation runs, only the gesture detector sees the events, in canvas-local
        // coordinates. The native canvas and listeners receive nothing.
        if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            return true;
        }

        // When the notepad is enabled, it owns input and canvas touches are consumed unhandled.
        if (mNotePad != null && mNotePad.isEnabled()) {
            return true;
        }

        int stylusButtonState = MotionEvent.BUTTON_STYLUS_PRIMARY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            stylusButtonState = MotionEvent.BUTTON_SECONDARY;
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            // spareTime measures how long ago this gesture started, in uptime milliseconds.
            // mTouchProcessingTime holds the duration of the previous touch pass and is reset on
            // each down.
            long spareTime = SystemClock.uptimeMillis() - event.getDownTime();
            // On a down event, touch is skipped whenever the native canvas, image animation,
            // forced page drag, morphing handler or morphing flag reports activity; otherwise it
            // is cleared, so later move and up events of the same gesture follow that decision.
            mIsSkipTouch = spareTime > (600L + mTouchProcessingTime);
            if (Native_isWorkingAnimation(nativeCanvas)
                || (mImageAnimation != null && mImageAnimation.isWorking())
                || (mPageDragHandler != null && mPageDragHandler.isForceWorking())
                || (mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning())
                || mIsMorphing) {
                mIsSkipTouch = true;
            } else {
                mIsSkipTouch = false;
            }

            if (mIsSkipTouch) {
                Log.v("SpenInfinityInView", "skiptouch action = " + action + " eventTime = " + event.getEventTime()
                        + " downTime = " + event.getDownTime() + " systemTime = " + SystemClock.uptimeMillis() + " diffTime = " + spareTime + " mTouchProcessingTime = " + mTouchProcessingTime);
            }

            mTouchProcessingTime = 0;

        } else if (event.getButtonState() == stylusButtonState) {
            mIsSkipTouch = false;
        }

        // toolType is the canvas's mapped action for the physical tool. The raw MotionEvent tool
        // type is still passed to Native_onTouch below.
        int toolType = Native_getToolTypeAction(nativeCanvas, event.getToolType(0));
        // Text-cue and control handlers run before the skip check and get screen coordinates.
        // Either one can consume the event outright.
        if (onTextCueButtonDown(event, toolType)) {
            return true;
        }

        if (onTouchControl(event, toolType)) {
            return true;
        }

        if (!mIsSkipTouch) {
            onTouchLongPressSkip(event, toolType);
            onTouchPageDrag(event, toolType);

            // From here on, the event is in canvas-local coordinates for every detector, the
            // scroll bar, listeners and native code. Order matters because each handler mutates
            // the shared event.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onTouchEvent(event);
            }
            if (mScroll != null) {
                mScroll.onTouch(event);
            }
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            // Performance check log.
            long startTime = SystemClock.uptimeMillis();
            Log.v("SpenInfinityInView", "Performance touch process start");

            // A pre-touch listener returning true stops native drawing and the post-touch listener
            // for this event. In that case mTouchProcessingTime is not updated.
            if (mPreTouchListener != null) {
                if (mPreTouchListener.onTouch(mView, event)) {
                    // It cancels the event of the canvas.
                    Log.v("SpenInfinityInView", "Performance pretouch listener has consumed action = " + action);
                    return true;
                }
            }

            long preTouchTime = SystemClock.uptimeMillis();

            // On a stylus or mouse down with tooltip mode on, the hover pointer icon is cleared
            // for mapped tool actions 2 and 8.
            if (action == MotionEvent.ACTION_DOWN && mIsToolTip == true && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS ||
                                event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) && (toolType == 2 ||
                                toolType == 8) ) {
                mHoverPointer.setPointerDrawable(null);
                Log.d("SpenInfinityInView", "onTouchEvent - tooltip hoverPointer null");
            }
            onTouchRecognition(event, toolType);

            // An up event that ends an active page drag is withheld from the native canvas.
            if(mPageDragHandler.isWorking() && action == MotionEvent.ACTION_UP) {
            } else {
                if (DBG) {
                    printTrace(event);
                }
                Native_onTouch(nativeCanvas, event, event.getToolType(0));
            }

            if (mIsStrokeDrawing) {
                if (mSpenHapticSound != null) {
                    // The haptic engine expects screen coordinates, so the offset is temporarily
                    // reverted and then restored for the listeners that follow.
                    event.offsetLocation(mScreenStartX, mScreenStartY);
                    mSpenHapticSound.onTouchHaptic(event, toolType);
                    event.offsetLocation(-mScreenStartX, -mScreenStartY);
                }
                onTouchAutoRecognition(event, toolType);
            } else {
                Log.i("SpenInfinityInView", "onTouchEvent - mIsStrokeDrawing:false");
            }

            long beforePostTouch = SystemClock.uptimeMillis();
            if (mTouchListener != null) {
                if (mTouchListener.onTouch(mView, event)) {
                    long endTime = SystemClock.uptimeMillis();
                    // The time recorded here feeds the skip threshold on the next down event.
                    mTouchProcessingTime = SystemClock.uptimeMillis() - startTime;
                    Log.v("SpenInfinityInView", "Performance touch process end total = " + (endTime - startTime) + " ms"
                            + " pretouch = " + (preTouchTime - startTime) + " ms"
                            + " SpenInfinityView = " + (beforePostTouch - preTouchTime) + " ms"
                            + " posttouch = " + (endTime - beforePostTouch) + " ms"
                            + " action = " + action);
                    // It cancels the event of the canvas.
                    return true;
                }
            }

            long endTime = SystemClock.uptimeMillis();
            mTouchProcessingTime = SystemClock.uptimeMillis() - startTime;
            Log.v("SpenInfinityInView", "Performance touch process end total = " + (endTime - startTime) + " ms"
                    + " pretouch = " + (preTouchTime - startTime) + " ms"
                    + " SpenInfinityView = " + (beforePostTouch - preTouchTime) + " ms"
                    + " posttouch = " + (endTime - beforePostTouch) + " ms"
                    + " action = " + action);
        }

        // Every event is reported as consumed, including ones that were skipped or ignored.
        return true;
    }
}
