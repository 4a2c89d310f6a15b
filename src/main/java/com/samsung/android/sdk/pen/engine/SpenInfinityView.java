/*
 * Wraps a drawing canvas in an Android View and forwards almost every call to a delegate chosen
 * once in construct(): SpenInfinityInView when SpenInfinityInView.isSupported() is true, otherwise
 * a SpenInView given the inner ViewUpdateCanvasListener. Layout, attach and detach, focus,
 * visibility, touch and hover events pass straight to that delegate, and so do the settings, zoom,
 * capture, replay and listener methods. Redraws run in a loop: the delegate calls onUpdateCanvas,
 * which stores a framebuffer flag and invalidates the view. onDraw then hands the Canvas, the
 * bounds saved by the last onLayout and that flag back to the delegate's UpdateCanvas. When there
 * is no delegate, getters return false, 0 or null and setters do nothing.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.SpenSettingViewShapeInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SPenLogInjector;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenTextureInfo;

import java.util.ArrayList;

/**
 * Holds the settings interfaces for pen, eraser, remover, text, shape and selection only by
 * forwarding to mSpenInView, so its behaviour depends on which delegate construct() picked.
 */
public class SpenInfinityView extends View implements SpenSettingViewInterface, SpenSettingViewPenInterface, SpenSettingViewEraserInterface, SpenSettingViewRemoverInterface, SpenSettingViewTextInterface, SpenSettingViewShapeInterface, SpenSettingViewSelectionInterface {
    /**
     * Created in construct() for both delegate kinds but passed only to the SpenInView fallback;
     * close() closes it and sets it to null.
     */
    private ViewUpdateCanvasListener mViewUpdateCanvasListener;
    /**
     * Bounds from the latest onLayout, in the parent's coordinates, passed to the delegate on
     * every onDraw; allocated at the end of construct() and dropped by close().
     */
    private RectF mUpdateRect = null;
    /**
     * Written by onUpdateCanvas, possibly from a thread other than the UI thread, and read in
     * onDraw; onDraw forces it false while the delegate reports an editable text box.
     */
    private boolean mIsScreenFramebuffer = false;
    /**
     * Id of the thread that ran the constructor; onUpdateCanvas compares the calling thread with
     * it to choose between invalidate() and postInvalidate().
     */
    private long mThreadId = 0;
    /**
     * Delegate that does all the real work; every public method checks it for null before
     * forwarding.
     */
    private SpenInViewHWUIInterface mSpenInView = null;
    private static final String TAG = "SpenInfinityView";
    /**
     * Values for the flag argument of capturePage(float, int). CAPTURE_ALL equals the bitwise OR
     * of the other three, as 0x10000000 | 0x01000000 | 0x111 = 0x11000111.
     */
    public static final int CAPTURE_BACKGROUND_COLOR = 268435456;
    public static final int CAPTURE_BACKGROUND_IMAGE = 16777216;
    public static final int CAPTURE_ALL = 285212945;
    public static final int CAPTURE_FOREGROUND_ALL = 273;
    /**
     * This class never reads the page-transition or replay-state constants; they are only public
     * values for callers and the delegate.
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;
    /**
     * getReplayState() falls back to 0 when there is no delegate, which matches
     * REPLAY_STATE_STOPPED.
     */
    public static final int REPLAY_STATE_STOPPED = 0;
    public static final int REPLAY_STATE_PLAYING = 1;
    public static final int REPLAY_STATE_PAUSED = 2;

    /**
     * Each constructor lets View initialise first and then runs construct(), so the delegate and
     * mThreadId come from the thread that builds the view.
     */
    public SpenInfinityView(Context context) {
        super(context);
        this.construct(context);
    }

    public SpenInfinityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.construct(context);
    }

    public SpenInfinityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.construct(context);
    }

    /**
     * Overrides View's method without calling super, so the color goes to the delegate as a
     * transparent-background setting (flag true) and View's own background is left as it is.
     */
    public void setBackgroundColor(int color) {
        this.mSpenInView.setTransparentBackgroundColor(true, color);
    }

    /**
     * Picks and builds the delegate, records the constructing thread and allocates mUpdateRect;
     * every other method relies on the fields set here.
     */
    private void construct(Context context) {
        Log.d("SpenInfinityView", "construct");
        this.mViewUpdateCanvasListener = new ViewUpdateCanvasListener(this);
        // The choice between the two delegate kinds is made once here; nothing else in this class
        // ever replaces mSpenInView.
        if (SpenInfinityInView.isSupported()) {
            this.mSpenInView = new SpenInfinityInView(context, this);
        } else {
            // Only this branch gets mViewUpdateCanvasListener, so redraw callbacks come through
            // onUpdateCanvas only for this delegate kind.
            this.mSpenInView = new SpenInView(context, this.mViewUpdateCanvasListener, false, this);
        }

        if (this.mSpenInView == null) {
            SpenError.ThrowUncheckedException(9, "failed to create SpenInView");
        } else if (context == null) {
            SpenError.ThrowUncheckedException(8, " : context must not be null");
        } else {
            // Stored so onUpdateCanvas can tell whether it runs on the thread that built the view.
            this.mThreadId = Thread.currentThread().getId();
            // Allocated here so onLayout has a rect to fill before the first onDraw reads it.
            this.mUpdateRect = new RectF();
        }
    }

    /**
     * Does nothing unless a delegate exists. The delegate is closed first, then the listener, and
     * mUpdateRect is dropped last, so later onLayout calls skip the bounds update.
     */
    public void close() {
        if (this.mSpenInView != null) {
            this.mSpenInView.close();
            if (this.mViewUpdateCanvasListener != null) {
                this.mViewUpdateCanvasListener.close();
                this.mViewUpdateCanvasListener = null;
            }

            this.mUpdateRect = null;
        }
    }

    /**
     * The delegate is told about the visibility change before View's own handling runs.
     */
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (this.mSpenInView != null) {
            this.mSpenInView.onVisibilityChanged(changedView, visibility);
            super.onVisibilityChanged(changedView, visibility);
        }
    }

    /**
     * Only logs the new and old sizes; the delegate learns the view's geometry through onLayout
     * instead.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.e("SpenInfinityView", "onSizeChanged(" + w + ", " + h + ", " + oldw + ", " + oldh + ")");
    }

    /**
     * Has an empty body, so calling it has no effect in this class.
     */
    public void updateScreenFrameBuffer() {
    }

    /**
     * View's layout runs first, then the delegate's, and the same four values become the rect used
     * by onDraw. For example, left 0, top 100, right 1080, bottom 1900 gives mUpdateRect (0, 100,
     * 1080, 1900).
     */
    protected void onLayout(boolean created, int left, int top, int right, int bottom) {
        super.onLayout(created, left, top, right, bottom);
        if (this.mSpenInView != null) {
            this.mSpenInView.onLayout(created, left, top, right, bottom);
            if (this.mUpdateRect != null) {
                this.mUpdateRect.set((float)left, (float)top, (float)right, (float)bottom);
            }

        }
    }

    /**
     * The parent is handed to the delegate before View and the delegate run their attach steps, so
     * both see it. The parent must be a ViewGroup, or the cast throws ClassCastException.
     */
    protected void onAttachedToWindow() {
        if (this.mSpenInView != null) {
            this.mSpenInView.setParent((ViewGroup)this.getParent());
            super.onAttachedToWindow();
            this.mSpenInView.onAttachedToWindow();
        }
    }

    /**
     * The delegate's parent is cleared before the detach steps run, the reverse of
     * onAttachedToWindow.
     */
    protected void onDetachedFromWindow() {
        if (this.mSpenInView != null) {
            this.mSpenInView.setParent((ViewGroup)null);
            super.onDetachedFromWindow();
            this.mSpenInView.onDetachedFromWindow();
        }
    }

    /**
     * Forwards the focus change to the delegate only.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (this.mSpenInView != null) {
            this.mSpenInView.onWindowFocusChanged(hasWindowFocus);
        }
    }

    /**
     * The update methods (update, updateWithAnimation, updateScreen) just ask the delegate to
     * refresh; the redraw reaches the screen later through onUpdateCanvas and onDraw.
     */
    public void update() {
        if (this.mSpenInView != null) {
            this.mSpenInView.update();
        }
    }

    public void updateWithAnimation() {
        if (this.mSpenInView != null) {
            this.mSpenInView.updateWithAnimation();
        }
    }

    public void updateScreen() {
        if (this.mSpenInView != null) {
            this.mSpenInView.updateScreen();
        }
    }

    /**
     * Gives the delegate the history entries of an undo so it can redraw the affected content;
     * updateRedo below does the same for redo.
     */
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] arrInfo) {
        if (this.mSpenInView != null) {
            this.mSpenInView.updateUndo(arrInfo);
        }
    }

    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] arrInfo) {
        if (this.mSpenInView != null) {
            this.mSpenInView.updateRedo(arrInfo);
        }
    }

    /**
     * The return value tells Android whether the event was consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            // A null event is reported as consumed without reaching the delegate.
            return true;
        } else if (this.mSpenInView == null) {
            // With no delegate, false lets the event go on to other views.
            return false;
        } else {
            // Masked action 211 records a usage log entry
            if ((event.getAction() & 0xff) == 211) {
                SPenLogInjector.insertLog(this.getContext(), "P001", this.getContext().getPackageName());
            }

            // Whether the event is consumed is decided by the delegate alone; logging the usage
            // entry above does not change it.
            return this.mSpenInView.onTouchEvent(event);
        }
    }

    /**
     * Hover events take the same path as touch events, without the null-event or logging steps.
     */
    public boolean onHoverEvent(MotionEvent event) {
        return this.mSpenInView == null ? false : this.mSpenInView.onHoverEvent(event);
    }

    /**
     * Long-press and text-cursor switches report false when there is no delegate, even though the
     * setters may not have been called.
     */
    public boolean isLongPressEnabled() {
        return this.mSpenInView == null ? false : this.mSpenInView.isLongPressEnabled();
    }

    public boolean setLongPressEnabled(boolean enabled) {
        return this.mSpenInView == null ? false : this.mSpenInView.setLongPressEnabled(enabled);
    }

    public boolean isTextCursorEnabled() {
        return this.mSpenInView == null ? false : this.mSpenInView.isTextCursorEnabled();
    }

    public boolean setTextCursorEnabled(boolean enabled) {
        return this.mSpenInView == null ? false : this.mSpenInView.setTextCursorEnabled(enabled);
    }

    /**
     * Capture methods return null when there is no delegate, so callers must check before using
     * the Bitmap.
     */
    public Bitmap captureCurrentView(boolean withoutBackgroundImage) {
        return this.mSpenInView == null ? null : this.mSpenInView.captureCurrentView(withoutBackgroundImage);
    }

    public Bitmap capturePage(float rate) {
        return this.mSpenInView == null ? null : this.mSpenInView.capturePage(rate);
    }

    public Bitmap capturePage(float rate, boolean withoutBackgroundImage) {
        return this.mSpenInView == null ? null : this.mSpenInView.capturePage(rate, withoutBackgroundImage);
    }

    /**
     * Takes a combination of the CAPTURE_* constants as flag and forwards it unchanged.
     */
    public Bitmap capturePage(float rate, int flag) {
        return this.mSpenInView == null ? null : this.mSpenInView.capturePage(rate, flag);
    }

    public void setToolTypeAction(int toolType, int action) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setToolTypeAction(toolType, action);
        }
    }

    /**
     * 0 is returned for any toolType when there is no delegate.
     */
    public int getToolTypeAction(int toolType) {
        return this.mSpenInView == null ? 0 : this.mSpenInView.getToolTypeAction(toolType);
    }

    public void setZoomable(boolean zoomable) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setZoomable(zoomable);
        }
    }

    public boolean isZoomable() {
        return this.mSpenInView == null ? false : this.mSpenInView.isZoomable();
    }

    public void setZoom(float rate, float centerX, float centerY) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setZoom(rate, centerX, centerY);
        }
    }

    /**
     * Returns 0.0F when there is no delegate, so a caller that divides by the ratio must check it
     * first.
     */
    public float getZoomRatio() {
        return this.mSpenInView == null ? 0.0F : this.mSpenInView.getZoomRatio();
    }

    /**
     * Returns null when there is no delegate; getPan below does the same.
     */
    public PointF getFrameStartPosition() {
        return this.mSpenInView == null ? null : this.mSpenInView.getFrameStartPosition();
    }

    /**
     * The max and min zoom setters return false when there is no delegate, so callers can tell the
     * limit was not applied.
     */
    public boolean setMaxZoomRatio(float rate) {
        return this.mSpenInView == null ? false : this.mSpenInView.setMaxZoomRatio(rate);
    }

    public float getMaxZoomRatio() {
        return this.mSpenInView == null ? 0.0F : this.mSpenInView.getMaxZoomRatio();
    }

    public boolean setMinZoomRatio(float rate) {
        return this.mSpenInView == null ? false : this.mSpenInView.setMinZoomRatio(rate);
    }

    public float getMinZoomRatio() {
        return this.mSpenInView == null ? 0.0F : this.mSpenInView.getMinZoomRatio();
    }

    public void setPan(PointF pan) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setPan(pan);
        }
    }

    public PointF getPan() {
        return this.mSpenInView == null ? null : this.mSpenInView.getPan();
    }

    public void setBlankColor(int clr) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setBlankColor(clr);
        }
    }

    public int getBlankColor() {
        return this.mSpenInView == null ? 0 : this.mSpenInView.getBlankColor();
    }

    /**
     * Width and height read 0 when there is no delegate, the same value as an unmeasured canvas.
     */
    public int getCanvasWidth() {
        return this.mSpenInView == null ? 0 : this.mSpenInView.getCanvasWidth();
    }

    public int getCanvasHeight() {
        return this.mSpenInView == null ? 0 : this.mSpenInView.getCanvasHeight();
    }

    /**
     * The tag and listener go to the delegate unchanged; this class keeps no copy.
     */
    public void setBackgroundColorChangeListener(Object tag, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setBackgroundColorChangeListener(tag, listener);
        }
    }

    /**
     * Each settings setter and getter below only forwards; a getter returns null when there is no
     * delegate.
     */
    public void setTextSettingInfo(SpenSettingTextInfo spenSettingTextInfo) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setTextSettingInfo(spenSettingTextInfo);
        }
    }

    public SpenSettingTextInfo getTextSettingInfo() {
        return this.mSpenInView == null ? null : this.mSpenInView.getTextSettingInfo();
    }

    public void setPenSettingInfo(SpenSettingPenInfo spenSettingPenInfo) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setPenSettingInfo(spenSettingPenInfo);
        }
    }

    public SpenSettingPenInfo getPenSettingInfo() {
        return this.mSpenInView == null ? null : this.mSpenInView.getPenSettingInfo();
    }

    public void setEraserSettingInfo(SpenSettingEraserInfo spenSettingEraserInfo) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setEraserSettingInfo(spenSettingEraserInfo);
        }
    }

    public SpenSettingEraserInfo getEraserSettingInfo() {
        return this.mSpenInView == null ? null : this.mSpenInView.getEraserSettingInfo();
    }

    public void setRemoverSettingInfo(SpenSettingRemoverInfo spenSettingRemoverInfo) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setRemoverSettingInfo(spenSettingRemoverInfo);
        }
    }

    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        return this.mSpenInView == null ? null : this.mSpenInView.getRemoverSettingInfo();
    }

    public void setSelectionSettingInfo(SpenSettingSelectionInfo spenSettingSelectionInfo) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setSelectionSettingInfo(spenSettingSelectionInfo);
        }
    }

    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        return this.mSpenInView == null ? null : this.mSpenInView.getSelectionSettingInfo();
    }

    public void setShapeSettingInfo(SpenSettingShapeInfo spenSettingShapeInfo) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setShapeSettingInfo(spenSettingShapeInfo);
        }
    }

    public SpenSettingShapeInfo getShapeSettingInfo() {
        return this.mSpenInView == null ? null : this.mSpenInView.getShapeSettingInfo();
    }

    /**
     * Returns the delegate's result, or false when there is no delegate; isCopyMode is passed
     * through without being read here.
     */
    public boolean setPageDoc(SpenPageDoc sourceDoc, boolean isCopyMode) {
        return this.mSpenInView == null ? false : this.mSpenInView.setPageDoc(sourceDoc, isCopyMode);
    }

    /**
     * Takes a transition effect and type together with a time for the page change; all of them go
     * to the delegate unchanged.
     */
    public boolean setPageDoc(SpenPageDoc sourceDoc, int pageEffect, int effectType, float transitionTime) {
        return this.mSpenInView == null ? false : this.mSpenInView.setPageDoc(sourceDoc, pageEffect, effectType, transitionTime);
    }

    /**
     * This three-page overload always passes isCopyMode = true; use the four-argument overload to
     * choose.
     */
    @Deprecated
    public boolean setPageDocDrag(SpenPageDoc leftDoc, SpenPageDoc currentDoc, SpenPageDoc rightDoc) {
        return this.mSpenInView != null ? this.mSpenInView.setPageDocDrag(leftDoc, currentDoc, rightDoc, true) : false;
    }

    @Deprecated
    public boolean setPageDocDrag(SpenPageDoc leftDoc, SpenPageDoc currentDoc, SpenPageDoc rightDoc, boolean isCopyMode) {
        return this.mSpenInView != null ? this.mSpenInView.setPageDocDrag(leftDoc, currentDoc, rightDoc, isCopyMode) : false;
    }

    /**
     * Single-document drag form; position is passed unchanged to the delegate.
     */
    @Deprecated
    public boolean setPageDocDrag(SpenPageDoc sourceDoc, int position) {
        return this.mSpenInView != null ? this.mSpenInView.setPageDocDrag(sourceDoc, position) : false;
    }

    @Deprecated
    public boolean cancelPageDrag() {
        return this.mSpenInView != null ? this.mSpenInView.cancelPageDrag() : false;
    }

    /**
     * Always reports an error through SpenError.ThrowUncheckedException; the false return is
     * reached only if that call returns.
     */
    @Deprecated
    public boolean requestPageDoc(SpenPageDoc pageDoc, boolean isCopyMode) {
        SpenError.ThrowUncheckedException(13, " : requestPageDoc not supported");
        return false;
    }

    /**
     * Smart scale and the two smart scroll setters pass their rects and sizes through without any
     * checks here.
     */
    public void setSmartScaleEnabled(boolean enabled, Rect contentsRect, int desiredWidth, int desiredHeight, float scaleFactor) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setSmartScaleEnabled(enabled, contentsRect, desiredWidth, desiredHeight, scaleFactor);
        }
    }

    public boolean isSmartScaleEnabled() {
        return this.mSpenInView == null ? false : this.mSpenInView.isSmartScaleEnabled();
    }

    public void setHorizontalSmartScrollEnabled(boolean enabled, Rect desiredRect, Rect contentsRect, int screenWidth, int screenHeight) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setHorizontalSmartScrollEnabled(enabled, desiredRect, contentsRect, screenWidth, screenHeight);
        }
    }

    public boolean isHorizontalSmartScrollEnabled() {
        return this.mSpenInView == null ? false : this.mSpenInView.isHorizontalSmartScrollEnabled();
    }

    public void setVerticalSmartScrollEnabled(boolean enabled, Rect desiredRect, Rect contentsRect, int screenWidth, int screenHeight) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setVerticalSmartScrollEnabled(enabled, desiredRect, contentsRect, screenWidth, screenHeight);
        }
    }

    public boolean isVerticalSmartScrollEnabled() {
        return this.mSpenInView == null ? false : this.mSpenInView.isVerticalSmartScrollEnabled();
    }

    /**
     * setControl, getControl and closeControl manage a single control object held by the delegate;
     * getControl returns null when there is no delegate.
     */
    public void setControl(SpenControlBase control) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setControl(control);
        }
    }

    public SpenControlBase getControl() {
        return this.mSpenInView == null ? null : this.mSpenInView.getControl();
    }

    public void closeControl() {
        if (this.mSpenInView != null) {
            this.mSpenInView.closeControl();
        }
    }

    /**
     * The replay methods (start, stop, pause, resume) just forward; read the state back with
     * getReplayState().
     */
    public void startReplay() {
        if (this.mSpenInView != null) {
            this.mSpenInView.startReplay();
        }
    }

    public void stopReplay() {
        if (this.mSpenInView != null) {
            this.mSpenInView.stopReplay();
        }
    }

    public void pauseReplay() {
        if (this.mSpenInView != null) {
            this.mSpenInView.pauseReplay();
        }
    }

    public void resumeReplay() {
        if (this.mSpenInView != null) {
            this.mSpenInView.resumeReplay();
        }
    }

    public int getReplayState() {
        return this.mSpenInView == null ? 0 : this.mSpenInView.getReplayState();
    }

    public void setReplaySpeed(int replaySpeedType) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setReplaySpeed(replaySpeedType);
        }
    }

    /**
     * The position type is forwarded unchanged; this class never checks it.
     */
    public void setReplayPosition(int type) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setReplayPosition(type);
        }
    }

    /**
     * The dash array and gap are handed over unchanged; whether the array is copied depends on the
     * delegate.
     */
    public void setDottedLineEnabled(boolean enabled, int width, int color, int strokeStyle, float[] dashPathEffects, float dashGap) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setDottedLineEnabled(enabled, width, color, strokeStyle, dashPathEffects, dashGap);
        }
    }

    public boolean isDottedLineEnabled() {
        return this.mSpenInView == null ? false : this.mSpenInView.isDottedLineEnabled();
    }

    /**
     * The highlight list is passed as given; clearHighlight removes it again through the delegate.
     */
    public void setHighlight(ArrayList<SpenHighlightInfo> list) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setHighlight(list);
        }
    }

    public void clearHighlight() {
        if (this.mSpenInView != null) {
            this.mSpenInView.clearHighlight();
        }
    }

    /**
     * Strokes drawn between startTemporaryStroke and stopTemporaryStroke can be read with
     * getTemporaryStroke, which returns null when there is no delegate.
     */
    public void startTemporaryStroke() {
        if (this.mSpenInView != null) {
            this.mSpenInView.startTemporaryStroke();
        }
    }

    public void stopTemporaryStroke() {
        if (this.mSpenInView != null) {
            this.mSpenInView.stopTemporaryStroke();
        }
    }

    public ArrayList<SpenObjectStroke> getTemporaryStroke() {
        return this.mSpenInView == null ? null : this.mSpenInView.getTemporaryStroke();
    }

    /**
     * Master scrollbar switch; the two getters below read it to decide which source answers.
     */
    public void setScrollBarEnabled(boolean enable) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setScrollBarEnabled(enable);
        }
    }

    public boolean isScrollBarEnabled() {
        return this.mSpenInView == null ? false : this.mSpenInView.isScrollBarEnabled();
    }

    /**
     * Updates both the delegate and View's own flag, so the getter below has a fallback value.
     */
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setHorizontalScrollBarEnabled(enabled);
        }

        super.setHorizontalScrollBarEnabled(enabled);
    }

    /**
     * isScrollBarEnabled() is false when there is no delegate, so mSpenInView is non-null whenever
     * the delegate branch runs. When the master switch is off, View's own flag (set by the setter
     * above) answers.
     */
    public boolean isHorizontalScrollBarEnabled() {
        return this.isScrollBarEnabled() ? this.mSpenInView.isHorizontalScrollBarEnabled() : super.isHorizontalScrollBarEnabled();
    }

    /**
     * Updates both the delegate and View's own flag, the same as the horizontal setter.
     */
    public void setVerticalScrollBarEnabled(boolean enabled) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setVerticalScrollBarEnabled(enabled);
        }

        super.setVerticalScrollBarEnabled(enabled);
    }

    /**
     * Same rule as isHorizontalScrollBarEnabled: the delegate answers only while the master
     * scrollbar switch is on.
     */
    public boolean isVerticalScrollBarEnabled() {
        return this.isScrollBarEnabled() ? this.mSpenInView.isVerticalScrollBarEnabled() : super.isVerticalScrollBarEnabled();
    }

    /**
     * Overridden with an empty body, so any drawable passed here is discarded.
     */
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
    }

    /**
     * The hypertext and tooltip switches read false when there is no delegate.
     */
    public void setHyperTextViewEnabled(boolean enabled) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setHyperTextViewEnabled(enabled);
        }
    }

    public boolean isHyperTextViewEnabled() {
        return this.mSpenInView == null ? false : this.mSpenInView.isHyperTextViewEnabled();
    }

    public void setToolTipEnabled(boolean enabled) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setToolTipEnabled(enabled);
        }
    }

    public boolean isToolTipEnabled() {
        return this.mSpenInView == null ? false : this.mSpenInView.isToolTipEnabled();
    }

    /**
     * Gives the delegate the object list and returns its Bitmap, or null when there is no
     * delegate.
     */
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> list) {
        return this.mSpenInView == null ? null : this.mSpenInView.drawObjectList(list);
    }

    /**
     * Forwarded only; does nothing when there is no delegate.
     */
    public void cancelStroke() {
        if (this.mSpenInView != null) {
            this.mSpenInView.cancelStroke();
        }
    }

    /**
     * Always reports an error through SpenError instead of setting a background.
     */
    @Deprecated
    public void setBackgroundResource(int resId) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundResource not supported");
    }

    /**
     * Each listener setter below hands its listener to the delegate and keeps no reference here,
     * so a listener set while there is no delegate is lost.
     */
    public void setPreTouchListener(SpenTouchListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setPreTouchListener(listener);
        }
    }

    public void setTouchListener(SpenTouchListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setTouchListener(listener);
        }
    }

    public void setHoverListener(SpenHoverListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setHoverListener(listener);
        }
    }

    public void setLongPressListener(SpenLongPressListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setLongPressListener(listener);
        }
    }

    /**
     * Two overloads share this name; Java picks one by the argument's static type, and both
     * forward to the delegate.
     */
    @Deprecated
    public void setReplayListener(SpenReplayListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setReplayListener(listener);
        }
    }

    /**
     * Overload for the layered replay listener; it forwards in the same way as the one above.
     */
    public void setReplayListener(SpenLayeredReplayListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setReplayListener(listener);
        }
    }

    public void setColorPickerListener(SpenColorPickerListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setColorPickerListener(listener);
        }
    }

    public void setZoomListener(SpenZoomListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setZoomListener(listener);
        }
    }

    public void setPageEffectListener(SpenPageEffectListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setPageEffectListener(listener);
        }
    }

    /**
     * Deprecated form; it still forwards the listener like the other setters.
     */
    @Deprecated
    public void setPageDragListener(SpenPageDragListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setPageDragListener(listener);
        }
    }

    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setPenDetachmentListener(listener);
        }
    }

    public void setPenChangeListener(SpenPenChangeListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setPenChangeListener(listener);
        }
    }

    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setEraserChangeListener(listener);
        }
    }

    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setRemoverChangeListener(listener);
        }
    }

    public void setTextChangeListener(SpenTextChangeListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setTextChangeListener(listener);
        }
    }

    public void setTextScrollListener(SpenTextScrollListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setTextScrollListener(listener);
        }
    }

    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setSelectionChangeListener(listener);
        }
    }

    public void setControlListener(SpenControlListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setControlListener(listener);
        }
    }

    public void setFlickListener(SpenFlickListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setFlickListener(listener);
        }
    }

    /**
     * Pre-draw and post-draw listeners share one type and are stored separately by the delegate.
     */
    public void setPreDrawListener(SpenDrawListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setPreDrawListener(listener);
        }
    }

    public void setPostDrawListener(SpenDrawListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setPostDrawListener(listener);
        }
    }

    public void setHyperTextListener(SpenHyperTextListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setHyperTextListener(listener);
        }
    }

    public void setImageAnimationListener(SpenImageAnimationListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setImageAnimationListener(listener);
        }
    }

    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setZoomAnimationListener(listener);
        }
    }

    /**
     * Always reports an error through SpenError; the listener is never stored.
     */
    @Deprecated
    public void setRequestPageDocListener(SpenRequestPageDocListener listener) {
        SpenError.ThrowUncheckedException(13, " : setRequestPageDocListener not supported");
    }

    /**
     * Both sizes must be positive. For example, width 0 returns false without calling the
     * delegate, while 1080 by 1920 forwards and returns the delegate's result.
     */
    public boolean setForceStretchView(boolean enabled, int width, int height) {
        return this.mSpenInView != null && width > 0 && height > 0 ? this.mSpenInView.setForceStretchView(enabled, width, height) : false;
    }

    public void setDoubleTapZoomable(boolean enabled) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setDoubleTapZoomable(enabled);
        }
    }

    /**
     * The pen name and drawable go to the delegate unchanged.
     */
    public void setPenTooltipImage(String penName, Drawable drawable) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setPenTooltipImage(penName, drawable);
        }
    }

    /**
     * The action-link switch reads false when there is no delegate; setActionLinkEnabled returns
     * the delegate's result.
     */
    public boolean isActionLinkEnabled() {
        return this.mSpenInView == null ? false : this.mSpenInView.isActionLinkEnabled();
    }

    public boolean setActionLinkEnabled(boolean enabled) {
        return this.mSpenInView == null ? false : this.mSpenInView.setActionLinkEnabled(enabled);
    }

    public void setActionLinkListener(SpenActionLinkListener listener) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setActionLinkListener(listener);
        }
    }

    /**
     * View's own drawing runs first. The delegate then paints into the Canvas given by Android,
     * using the bounds from the last onLayout.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mSpenInView != null) {
            // While the delegate reports an editable text box, the flag from the last
            // onUpdateCanvas is forced false, and it stays false until the next callback sets it
            // again.
            if (this.mSpenInView.isEditableTextBox()) {
                this.mIsScreenFramebuffer = false;
            }

            Log.d("SpenInfinityView", "onDraw()");
            this.mSpenInView.UpdateCanvas(canvas, this.mUpdateRect, this.mIsScreenFramebuffer);
        }
    }

    /**
     * Logs the requested texture id before forwarding; returns null when there is no delegate.
     */
    public String getCanvasCacheFilePath(int textureID) {
        Log.d("SpenInfinityView", "getCanvasCacheFilePath index:" + textureID);
        return this.mSpenInView == null ? null : this.mSpenInView.getCanvasCacheFilePath(textureID);
    }

    /**
     * Texture getters and setters only forward: null or false come back when there is no delegate,
     * and textureID is never checked here.
     */
    public SpenTextureInfo[] getCurrentTexture(int textureID) {
        return this.mSpenInView == null ? null : this.mSpenInView.getCurrentTexture(textureID);
    }

    public boolean setExternalTexture(int textureID, SpenTextureInfo[] textureData) {
        return this.mSpenInView == null ? false : this.mSpenInView.setExternalTexture(textureID, textureData);
    }

    public void resetExternalTexture(int textureID) {
        if (this.mSpenInView != null) {
            this.mSpenInView.resetExternalTexture(textureID);
        }
    }

    /**
     * Stored by the delegate; getMaxHeight reads 0 when there is no delegate.
     */
    public void setMaxHeight(int height) {
        if (this.mSpenInView != null) {
            this.mSpenInView.setMaxHeight(height);
        }
    }

    public int getMaxHeight() {
        return this.mSpenInView == null ? 0 : this.mSpenInView.getMaxHeight();
    }

    /**
     * The pointer icon for each tool type is handled by the delegate; nothing is kept here.
     */
    public void semSetPointerIcon(int toolType, PointerIcon icon) {
        if (this.mSpenInView != null) {
            this.mSpenInView.semSetPointerIcon(toolType, icon);
        }
    }

    /**
     * Inner (non-static) class that turns the fallback delegate's redraw requests into View
     * invalidation; it writes the outer view's fields through SpenInfinityView.this.
     */
    class ViewUpdateCanvasListener implements SpenInView.UpdateCanvasListener {
        SpenInfinityView mView;

        ViewUpdateCanvasListener(SpenInfinityView view) {
            this.mView = view;
        }

        /**
         * Drops the view reference; the outer view's close() calls it after closing the delegate.
         */
        public void close() {
            this.mView = null;
        }

        /**
         * The flag is stored before invalidating, so the onDraw that follows reads the value from
         * this callback.
         */
        public void onUpdateCanvas(RectF rect, boolean isScreenFB) {
            Log.d("SpenInfinityView", "onUpdateCanvas()");
            SpenInfinityView.this.mIsScreenFramebuffer = isScreenFB;
            // On the constructing thread, invalidate() can run directly.
            if (SpenInfinityView.this.mThreadId == Thread.currentThread().getId()) {
                SpenInfinityView.this.invalidate();
            } else {
                // From any other thread, postInvalidate() queues the redraw on the UI thread. The
                // caller then sleeps 15 ms, which limits how quickly background threads can
                // request redraws.
                SpenInfinityView.this.postInvalidate();
                try {
                    Thread.sleep(15L, 0);
                } catch (InterruptedException e) {
                    // If the sleep is interrupted, the stack trace is printed and the callback
                    // returns normally; the thread's interrupt status is cleared when the
                    // exception is thrown.
                    e.printStackTrace();
                }
            }

        }
    }
}
