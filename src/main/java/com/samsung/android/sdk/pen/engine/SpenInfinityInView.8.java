package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import java.util.ArrayList;
import java.util.List;

/**
 * An in-view canvas that forwards editing, replay, highlight, scroll and zoom-pad calls to a
 * native canvas. Most calls do nothing, or return a default, while nativeCanvas is 0.
 */
class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private SpenPageDoc mPageDoc = null;
    private SpenControlBase mControl;
    private SpenActionLink mActionLink;
    private SpenScrollBar mScroll = null;
    private boolean mIsToolTip = false;

    private boolean mDottedLineEnable;
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
    private boolean mIsTemporaryStroking;
    private boolean mDisableDoubleTapTextSelection;
    private boolean mIsHyperText;
    private boolean mIsControlSelect;
    private long nativeCanvas;
    private View mView;
    private ViewGroup mParentLayout;
    private Context mContext = null;

    private SpenStrokeFrameListener mThisStrokeFrameListener = null;

    private SpenStrokeFrame mStrokeFrame;
    private int mStrokeFrameType;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenNotePad mNotePad;

    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;

    @Override
    public void takeStrokeFrame(Activity activity, ViewGroup parent, List<SpenObjectStroke> list,
            SpenStrokeFrameListener listener) {
        if(mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if(activity == null || parent == null || list == null || listener == null) {
            throw new IllegalArgumentException (
                    "Arguments is null. activity = " + activity + " viewgroup = " + parent + " stroke = " + list + " listener = " + listener
            );
        }

        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            // The MDM camera-lock check cancels with code 33 and an empty container. The
            // camera-in-use check below uses the same code but passes null, so listeners must
            // handle both.
            listener.onCanceled(33, new SpenObjectContainer());
            return;
        }
        if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(33, null);
            return;
        }

        // With the zoom pad enabled this returns with no listener callback and the page left
        // untouched.
        if (mNotePad != null && mNotePad.isEnabled())
            return;

        // The strokes leave the page document and move into this container. The stroke frame
        // result can only put them back through the listener.
        SpenObjectContainer strokeContainer = new SpenObjectContainer();
        // An empty image object goes in ahead of the strokes, so the strokes start at index 1 of
        // this inner container.
        strokeContainer.appendObject(new SpenObjectImage());
        for (SpenObjectStroke stroke : list) {
            mPageDoc.removeObject(stroke);
            strokeContainer.appendObject(stroke);
        }

        // The removed strokes must disappear from the canvas before captureCurrentView runs below,
        // or they would show in the captured frame.
        update();

        SpenObjectContainer imageContainer = new SpenObjectContainer();
        imageContainer.appendObject(new SpenObjectImage());
        // Layout the stroke frame code receives: index 0 is the stroke container, index 1 is the
        // image container. retakeStrokeFrame reads index 0 as the stroke container.
        SpenObjectContainer container = new SpenObjectContainer();
        container.setRotatable(false);
        container.setVisibility(false);
        container.appendObject(strokeContainer);
        container.appendObject(imageContainer);
        // This extra-data tag marks the container as a stroke frame.
        container.setExtraDataInt("STROKE_FRAME", 1);

        // The caller's listener is stored, but the frame is handed mThisStrokeFrameListener, so
        // results pass through this view before reaching the caller.
        mUpdateStrokeFrameListener = listener;

        Bitmap bitmap = null;
        // Only the first stroke's pen name is checked, so an empty list throws
        // IndexOutOfBoundsException here, after its strokes have already left the page.
        if (list.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
            try {
                // The bitmap matches the canvas size, not the page size. An OutOfMemoryError
                // returns here with no callback, and the strokes stay off the page.
                bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e("SpenInfinityInView", "Out of memory error");
                return;
            }

            if (bitmap != null) {
                // Only the magic pen gets the canvas background copied in. For every other pen the
                // frame receives a null bitmap.
                Native_getBackgroundBitmap(nativeCanvas, bitmap);
            }
        }
        mStrokeFrame = new SpenStrokeFrame();
        // The pan, zoom ratio and frame start position come from the current viewport, so the
        // frame is placed where the strokes appear on screen.
        mStrokeFrame.take(activity, captureCurrentView(true), bitmap, mPageDoc.getWidth(), mPageDoc.getHeight(), mStrokeFrameType, container, mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), parent);
    }

    @Override
    public void retakeStrokeFrame(Activity activity, ViewGroup parent, SpenObjectContainer container, SpenStrokeFrameListener listener) {
        if(mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if(activity == null || parent == null || container == null || listener == null) {
            throw new IllegalArgumentException (
                    "Arguments is null. activity = " + activity + " viewgroup = " + parent + " stroke = " + container + " listener = " + listener
            );
        }

        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            // Both cancel paths use code 34 and hand the caller's container back unchanged.
            listener.onCanceled(34, container);
            return;
        }
        if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(34, container);
            return;
        }

        if(mNotePad != null && mNotePad.isEnabled())
            return;
        // The existing frame container is hidden before the redraw, so the capture below does not
        // include it.
        container.setVisibility(false);
        update();
        // Touch on the current control stays off until the delayed task at the end re-enables it.
        // That keeps a touch from reaching the control while the frame is opening.
        if (mControl != null) {
            mControl.setTouchEnabled(false);
        }
        // Expects the layout built by takeStrokeFrame, with the stroke container at index 0. Any
        // other object there makes this cast fail.
        SpenObjectContainer strokeContainer = (SpenObjectContainer) container.getObject(0);
        Bitmap bitmap = null;
        // Only the first stroke decides whether a background bitmap is needed.
        for (SpenObjectBase strokeBase : strokeContainer.getObjectList()) {
            // Type 1 entries are cast to SpenObjectStroke. The loop breaks at the first such
            // entry, and any objects before it are skipped.
            if (strokeBase.getType() == 1) {
                SpenObjectStroke stroke = (SpenObjectStroke) strokeBase;
                if (stroke.getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                    try {
                        bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        Log.e("SpenInfinityInView", "Out of memory error");
                        // An OutOfMemoryError returns with touch still disabled on the control and
                        // the container still hidden.
                        return;
                    }

                    if (bitmap != null) {
                        Native_getBackgroundBitmap(nativeCanvas, bitmap);
                    }
                }
                break;
            }
        }
        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.retake(activity, captureCurrentView(true), bitmap, mPageDoc.getWidth(), mPageDoc.getHeight(), mStrokeFrameType, container, mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), parent);

        // The Handler is tied to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mControl != null) {
                    mControl.setTouchEnabled(true);
                }
            }
        }, 30);
    }

    @Override
    public void setSmartScaleEnabled(boolean enabled, Rect rect, int width, int height, float scale) {
        if (nativeCanvas == 0)
            return;
        if (rect == null) {
            SpenError.ThrowUncheckedException(7, " region instance must not be null");
        }
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableSmartScale(enabled, rect, width, height, scale);
        }
    }

    @Override
    public boolean isSmartScaleEnabled() {
        if (nativeCanvas == 0)
            return false;
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isSmartScaleEnabled();
        }
        return false;
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean enabled, Rect loadRect, Rect targetRect, int width, int height) {
        if (nativeCanvas == 0)
            return;
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enabled, loadRect, targetRect, width, height);
        }
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        if (nativeCanvas == 0)
            return false;
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
        }
        return false;
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean enabled, Rect loadRect, Rect targetRect, int width, int height) {
        if (nativeCanvas == 0)
            return;
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enabled, loadRect, targetRect, width, height);
        }
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
        if (nativeCanvas == 0)
            return false;
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
        }
        return false;
    }

    @Override
    public void setHyperTextViewEnabled(boolean enabled) {
        if (nativeCanvas == 0)
            return;
        mIsHyperText = enabled;
        Native_setHyperTextViewEnabled(nativeCanvas, mIsHyperText);
    }

    @Override
    public boolean isHyperTextViewEnabled() {
        return mIsHyperText;
    }

    @Override
    public void setToolTipEnabled(boolean enabled) {
        Log.d("SpenInfinityInView", "setToolTipEnabled=" + enabled);
        mIsToolTip = enabled;
        if (mNotePad != null) {
            mNotePad.setToolTipEnabled(enabled);
        }
    }

    @Override
    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    @Override
    public void setView(View view) {
        mView = view;
    }

    @Override
    public void setParent(ViewGroup parentLayout) {
        // The scroll bar is added only when it has no parent yet, so calling this again with the
        // same layout does not add it twice.
        if (mScroll != null && mScroll.getParent() == null && parentLayout != null) {
            parentLayout.addView(mScroll);
        }
        mParentLayout = parentLayout;
    }

    @Override
    public void setControl(SpenControlBase control) {
        if (nativeCanvas == 0)
            return;
        if (control == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
        }

        // The old control is closed before the new one is set up, so only one control is ever
        // attached.
        if (mControl != null) {
            mControl.close();
            mControl = null;
        }

        Log.d("SpenInfinityInView", "setControl");

        // Selecting a control shuts the zoom pad first, because the two are not active together.
        if(mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }
        mIsControlSelect = true;
        mControl = control;
        mControl.setListener(new BaseControlListener());
        // The control is fitted to the canvas before it is added to the parent layout. If the
        // layout is null, the control is never added.
        mControl.fit();
        if (control instanceof SpenControlTextBox) {
            SpenControlTextBox textControl = (SpenControlTextBox) control;
            textControl.setActionListener(new OnTextActionListener());
            // The current double-tap selection setting is copied onto each new text or shape
            // control. The stored flag does not affect controls created earlier.
            textControl.setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        } else if(control instanceof SpenControlShape) {
            SpenControlShape shapeControl = (SpenControlShape) control;
            shapeControl.setActionListener(new OnTextActionListener());
            shapeControl.setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        }
        if (mParentLayout != null) {
            mParentLayout.addView(mControl);
        }
    }

    @Override
    public SpenControlBase getControl() {
        if (nativeCanvas == 0)
            return null;

        return mControl;
    }

    /**
     * Closes the control but keeps the mControl reference, unlike closeActionLink, which clears
     * it.
     */
    @Override
    public synchronized void closeControl() {
        if (nativeCanvas == 0)
            return;

        if (mControl != null) {
            try {
                mControl.close();
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException thrown during close is logged and swallowed, so
                // closing still succeeds for the caller.
                e.printStackTrace();
            }
        }
    }

    public void setActionLink(SpenActionLink actionLink) {
        if (nativeCanvas == 0)
            return;
        if (actionLink == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
        }

        if (mActionLink != null) {
            mActionLink.close();
            mActionLink = null;
        }

        Log.d("SpenInfinityInView", "setActionLink");

        if(mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }
        mIsControlSelect = true;
        mActionLink = actionLink;
        mActionLink.setListener(new BaseControlListener());
        mActionLink.fit();
        if (mParentLayout != null) {
            mParentLayout.addView(mActionLink);
        }
    }

    public synchronized void closeActionLink() {
        if (nativeCanvas == 0)
            return;
        if (mActionLink != null) {
            try {
                mActionLink.close();
                mActionLink = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startReplay() {
        // Any open control is closed before the canvas check, so this happens even when no native
        // canvas exists.
        closeControl();

        if (nativeCanvas == 0)
            return;

        // A false result from the native call becomes an unchecked exception carrying the last SDK
        // error code. The same rule holds for the other replay calls.
        if (!Native_startReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void stopReplay() {
        if (nativeCanvas == 0)
            return;

        if (!Native_stopReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void pauseReplay() {
        if (nativeCanvas == 0)
            return;

        if (!Native_pauseReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void resumeReplay() {
        if (nativeCanvas == 0)
            return;

        if (!Native_resumeReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public int getReplayState() {
        // Returns 0 when there is no native canvas.
        if (nativeCanvas == 0)
            return 0;

        return Native_getReplayState(nativeCanvas);
    }

    @Override
    public void setReplaySpeed(int speed) {
        if (nativeCanvas == 0)
            return;

        if (!Native_setReplaySpeed(nativeCanvas, speed)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void setReplayPosition(int pos) {
        if (nativeCanvas == 0)
            return;
        if (!Native_setReplayPosition(nativeCanvas, pos)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void setDottedLineEnabled(boolean enabled, int type, int colorLine, int colorPage, float[] intervals, float phase) {
        if (nativeCanvas == 0)
            return;
        // A null intervals array throws NullPointerException here, because its length is read even
        // when the line is being disabled.
        Native_setDottedLineEnabled(nativeCanvas, enabled, type, colorLine, colorPage, intervals, intervals.length, phase);
        mDottedLineEnable = enabled;
    }

    @Override
    public boolean isDottedLineEnabled() {
        if (nativeCanvas == 0)
            return false;
        return mDottedLineEnable;
    }

    @Override
    public void setHighlight(ArrayList<SpenHighlightInfo> list) {
        if (nativeCanvas == 0)
            return;
        // The previous highlights are always cleared first, so a null or empty list simply removes
        // all highlights.
        clearHighlight();
        mHighlightInfoList = list;
        if (mHighlightInfoList != null) {
            SpenHighlightInfo info = null;
            int size = mHighlightInfoList.size();
            for (int i = 0; i < size; i++) {
                info = mHighlightInfoList.get(i);
                // Each entry becomes its own native highlight. A null element in the list throws
                // NullPointerException.
                Native_setHighLight(nativeCanvas, info.rect, info.size, info.color);
            }
        }
    }

    @Override
    public void clearHighlight() {
        if (nativeCanvas == 0)
            return;
        // The native clear runs only while a list is held, so calling this twice makes one native
        // call.
        if (mHighlightInfoList != null) {
            mHighlightInfoList = null;
            Native_clearHighLight(nativeCanvas);
        }
    }

    @Override
    public void startTemporaryStroke() {
        if (nativeCanvas == 0)
            return;

        // A temporary stroke cannot run together with the zoom pad, so the pad is stopped first.
        if(mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        mIsTemporaryStroking = true;
        Native_startTemporaryStroke(nativeCanvas);
    }

    @Override
    public void stopTemporaryStroke() {
        if (nativeCanvas == 0)
            return;
        mIsTemporaryStroking = false;
        Native_stopTemporaryStroke(nativeCanvas);
        // After the temporary stroke ends, the notepad is refreshed so it shows what the canvas
        // now holds.
        updateNotepad();
    }

    @Override
    public ArrayList<SpenObjectStroke> getTemporaryStroke() {
        if (nativeCanvas == 0)
            return null;
        // Returns a new list on every call, filled by the native canvas. It is null only when
        // there is no native canvas.
        ArrayList<SpenObjectStroke> strokeList = new ArrayList<SpenObjectStroke>();
        Native_getTemporaryStroke(nativeCanvas, strokeList);

        return strokeList;
    }

    @Override
    public void setScrollBarEnabled(boolean enable) {
        if (nativeCanvas == 0)
            return;

        if (mScroll != null)
            mScroll.enableScroll(enable);
    }

    @Override
    public boolean isScrollBarEnabled() {
        if (nativeCanvas == 0)
            return false;

        if (mScroll != null)
            return mScroll.isScroll();

        return false;
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enable) {
        if (nativeCanvas == 0)
            return;

        if (mScroll != null)
            mScroll.enableHorizontalScroll(enable);
    }

    @Override
    public boolean isHorizontalScrollBarEnabled() {
        if (nativeCanvas == 0)
            return false;

        if (mScroll != null)
            return mScroll.isHorizontalScroll();

        return false;
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enable) {
        if (nativeCanvas == 0)
            return;

        if (mScroll != null)
            mScroll.enableVerticalScroll(enable);
    }

    @Override
    public boolean isVerticalScrollBarEnabled() {
        if (nativeCanvas == 0)
            return false;

        if (mScroll != null)
            return mScroll.isVerticalScroll();

        return false;
    }

    @Override
    public boolean isEditableTextBox() {
        // Only controls that implement SpenTextBoxInterface can report editable text. Every other
        // control reports false.
        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            SpenTextBoxInterface textBox = (SpenTextBoxInterface) mControl;
            return textBox.isEditable();
        }
        return false;
    }

    @Override
    public RectF getZoomPadBoxRect() {
        if (nativeCanvas == 0)
            return null;
        if(mNotePad == null) {
            return null;
        }
        return mNotePad.getStrokeBoxRectF();
    }

    @Override
    public RectF getZoomPadRect() {
        if (nativeCanvas == 0)
            return null;
        if(mNotePad == null) {
            return null;
        }
        Log.d("ZoomPad", "getZoomPadRect [" + mNotePad.getPadRectF().left + ", " + mNotePad.getPadRectF().top + "]");
        return mNotePad.getPadRectF();
    }

    @Override
    public boolean isZoomPadDrawing() {
        if (nativeCanvas == 0)
            return false;
        if(mNotePad == null) {
            return false;
        }
        return mNotePad.isStroking();
    }

    @Override
    public void setZoomPadBoxHeight(float height) {
        if (nativeCanvas == 0)
            return;
        if(mNotePad == null) {
            return;
        }
        Log.d("ZoomPad", "setZoomPadBoxHeight [" + height + "]");
        mNotePad.setBoxHeight(height);
    }

    @Override
    public float getZoomPadBoxHeight() {
        if (nativeCanvas == 0)
            return 0;
        if(mNotePad == null) {
            return 0;
        }
        return mNotePad.getBoxHeight();
    }

    @Override
    public void setZoomPadBoxPosition(PointF point) {
        // A null point is ignored and nothing happens.
        if (nativeCanvas == 0 || point== null)
            return;
        if(mNotePad == null) {
            return;
        }
        Log.d("ZoomPad", "setZoomPadBoxPosition [" + point.x + ", " + point.y + "]");
        mNotePad.setBoxPosition(point.x, point.y);
    }
}
