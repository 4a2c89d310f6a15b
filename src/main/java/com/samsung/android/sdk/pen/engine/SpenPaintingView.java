/*
 * Exposes a pen painting canvas as an Android View by forwarding nearly every call to one inner
 * implementation object chosen when the view is built. Each constructor calls construct(), which
 * picks a hardware-UI-backed implementation when SpenHwuiInPaintingView.isSupported() reports
 * support and a software one otherwise. Framework callbacks (layout, attach, detach, draw, touch,
 * hover) and the public document, zoom, pan, capture, replay, listener and smart-scroll calls all
 * go through the same field. Each method first checks that field for null and returns a neutral
 * default such as null, false, 0 or 0.0f. A few interface methods are answered here directly and
 * never reach the implementation.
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
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenPaintingDoc;

public class SpenPaintingView extends View implements com.samsung.android.sdk.pen.engine.SpenPaintingViewInterface {
    /**
     * The implementation every call is delegated to, assigned only in construct() and never
     * cleared, not even by close(). The explicit null initializer runs after the View superclass
     * constructor returns and before construct(). Any overridden method invoked while the
     * superclass constructor runs therefore sees null, and the guards make it return early.
     */
    private SpenInPaintingViewInterface mSpenInPaintingView = null;
    private static final String TAG = "SpenPaintingView";
    private final float ZOOM_RATIO_STEP = 0.05f;
    private final float PAN_SCROLL_STEP = 5.0f;

    /**
     * The union of every capture flag defined here: 0x1 | 0x10 | 0x100 | 0x1000000 | 0x10000000 =
     * 0x11000111. Each flag sits in its own hex digit, so options combine with bitwise OR without
     * overlapping.
     */
    public static final int CAPTURE_ALL = 0x11000111;
    /**
     * The foreground flags are private, so outside callers can select them only together, through
     * CAPTURE_FOREGROUND_ALL, which ORs them to 0x111.
     */
    private static final int CAPTURE_STROKE = 0x1;
    private static final int CAPTURE_TEXTBOX = 0x10;
    private static final int CAPTURE_IMAGE = 0x100;
    public static final int CAPTURE_FOREGROUND_ALL = (CAPTURE_STROKE
        | CAPTURE_TEXTBOX
        | CAPTURE_IMAGE);

    /**
     * The background flags use distinct high digits. For example, CAPTURE_FOREGROUND_ALL |
     * CAPTURE_BACKGROUND_COLOR gives 0x10000111: all foreground content plus the color, without
     * the background image.
     */
    public static final int CAPTURE_BACKGROUND_IMAGE = 0x1000000;
    public static final int CAPTURE_BACKGROUND_COLOR = 0x10000000;

    /**
     * All three constructors end with construct(), so the implementation exists once the
     * constructor returns.
     */
    public SpenPaintingView(Context context) {
        super(context);
        construct(context);
    }

    public SpenPaintingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    public SpenPaintingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct(context);
    }

    /**
     * Chooses the backend once per view. No other code assigns the field, so a view keeps the same
     * implementation for its whole life. The context and this view are both handed to the chosen
     * implementation's constructor.
     */
    private void construct(Context context) {
        Log.d(TAG, "construct");
        // When isSupported() returns true the hardware-UI variant is built; otherwise
        // SpenInPaintingView is the fallback.
        if (SpenHwuiInPaintingView.isSupported()) {
            mSpenInPaintingView = new SpenHwuiInPaintingView(context, this);
        } else {
            mSpenInPaintingView = new SpenInPaintingView(context, this);
        }
    }

    /**
     * Delegates shutdown but keeps the reference. Later calls still pass the null guards and reach
     * the closed implementation, and a second close() is forwarded again.
     */
    @Override
    public void close() {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.close();
    }

    @Override
    public void setPenSettingInfo(SpenSettingPenInfo penInfo) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setPenSettingInfo(penInfo);
    }

    /**
     * Returns null when no implementation exists, so callers must check before reading the
     * settings.
     */
    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        if (null == mSpenInPaintingView) {
            return null;
        }
        return mSpenInPaintingView.getPenSettingInfo();
    }
    @Override
    public void setToolTypeAction(int toolType, int action) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setToolTypeAction(toolType, action);
    }
    @Override
    public int getToolTypeAction(int toolType) {
        if (null == mSpenInPaintingView) {
            return 0;
        }
        return mSpenInPaintingView.getToolTypeAction(toolType);
    }


    /**
     * Both canvas dimensions report 0 without an implementation; code that divides by them has to
     * handle that case.
     */
    @Override
    public int getCanvasWidth() {
        if (null == mSpenInPaintingView) {
            return 0;
        }
        return mSpenInPaintingView.getCanvasWidth();
    }

    @Override
    public int getCanvasHeight() {
        if (null == mSpenInPaintingView) {
            return 0;
        }
        return mSpenInPaintingView.getCanvasHeight();
    }

    @Override
    public void closeControl() {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.closeControl();
    }

    @Override
    public void setBackgroundColorChangeListener(Object tag, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setBackgroundColorChangeListener(tag, listener);
    }

    /**
     * False covers both a missing implementation and a document the implementation rejects;
     * fitToBackground is passed through unchanged.
     */
    @Override
    public boolean setPaintingDoc(SpenPaintingDoc canvasDoc, boolean fitToBackground) {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.setPaintingDoc(canvasDoc, fitToBackground);
    }

    /**
     * Accepts the flag and does nothing with it; mouse-wheel zoom is not configured through this
     * class.
     */
    @Override
    public void setMouseWheelZoomEnabled(boolean enable) {
    }

    /**
     * Paper mode is not forwarded: this setter ignores its argument.
     */
    @Override
    public void setPaperEnabled(boolean enabled) {
    }

    /**
     * Reports false regardless of any earlier setPaperEnabled() call.
     */
    @Override
    public boolean isPaperEnabled() {
        return false;
    }

    @Override
    public void setZoomable(boolean zoomable) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setZoomable(zoomable);
    }

    @Override
    public boolean isZoomable() {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.isZoomable();
    }

    /**
     * The ratio and both pan offsets go out together in one call. No clamping happens here, so
     * limits set through setMaxZoomRatio()/setMinZoomRatio() are applied, if at all, by the
     * implementation.
     */
    @Override
    public void setZoom(float zoom, float panX, float panY) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setZoom(zoom, panX, panY);
    }

    @Override
    public float getZoomRatio() {
        if (null == mSpenInPaintingView) {
            return 0.0f;
        }
        return mSpenInPaintingView.getZoomRatio();
    }

    /**
     * The min/max setters return the implementation's boolean unchanged; false also stands for the
     * missing-implementation case. Their getters fall back to 0.0f.
     */
    @Override
    public boolean setMaxZoomRatio(float maxZoomRatio) {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.setMaxZoomRatio(maxZoomRatio);
    }

    @Override
    public float getMaxZoomRatio() {
        if (null == mSpenInPaintingView) {
            return 0.0f;
        }
        return mSpenInPaintingView.getMaxZoomRatio();
    }

    @Override
    public boolean setMinZoomRatio(float minZoomRatio) {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.setMinZoomRatio(minZoomRatio);
    }

    @Override
    public float getMinZoomRatio() {
        if (null == mSpenInPaintingView) {
            return 0.0f;
        }
        return mSpenInPaintingView.getMinZoomRatio();
    }

    @Override
    public void setPan(PointF pan) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setPan(pan);
    }

    /**
     * Can return null, both without an implementation and whenever the implementation itself does.
     */
    @Override
    public PointF getPan() {
        if (null == mSpenInPaintingView) {
            return null;
        }
        return mSpenInPaintingView.getPan();
    }

    @Override
    public void setBlankColor(int blankColor) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setBlankColor(blankColor);
    }

    @Override
    public int getBlankColor() {
        if (null == mSpenInPaintingView) {
            return 0;
        }
        return mSpenInPaintingView.getBlankColor();
    }

    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setPenChangeListener(listener);
    }

    /**
     * The superclass handler runs first for its side effects, such as click handling on clickable
     * views, but its result is discarded. Only the implementation's answer decides whether the
     * event is consumed. Returning false without one lets the event pass on to parent views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        super.onTouchEvent(e);
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.onTouchEvent(e);
    }

    /**
     * The superclass runs first; the implementation then receives the same changed flag and
     * bounds.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Superclass attach bookkeeping completes before the implementation is notified.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.onAttachedToWindow();
    }

    /**
     * Logs the call, lets the superclass detach, then notifies the implementation. close() is not
     * called here, so releasing the implementation still needs an explicit close().
     */
    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, " onDetachedFromWindow()");
        super.onDetachedFromWindow();
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.onDetachedFromWindow();
    }

    @Override
    public void update() {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.update();
    }

    /**
     * The undo and redo variants pass the HistoryUpdateInfo array through as given, including null
     * or empty arrays.
     */
    @Override
    public void updateUndo(SpenPaintingDoc.HistoryUpdateInfo[] info) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.updateUndo(info);
    }

    @Override
    public void updateRedo(SpenPaintingDoc.HistoryUpdateInfo[] info) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.updateRedo(info);
    }

    /**
     * These four background setters replace View's own handling: none of them calls super. View's
     * background is therefore never set through them, and the value goes to the implementation
     * instead.
     */
    @Override
    @Deprecated
    public void setBackground(Drawable background) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setBackground(background);
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setBackgroundDrawable(background);
    }

    @Override
    @Deprecated
    public void setBackgroundColor(int color) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setBackgroundColor(color);
    }

    @Override
    @Deprecated
    public void setBackgroundResource(int resid) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setBackgroundResource(resid);
    }

    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setPreTouchListener(listener);
    }

    @Override
    public void setTouchListener(SpenTouchListener listener) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setTouchListener(listener);
    }

    /**
     * captureOption is a bitmask made from the CAPTURE_ constants above, for example CAPTURE_ALL
     * or CAPTURE_FOREGROUND_ALL. It and scale are passed as given, and the result is null without
     * an implementation.
     */
    @Override
    public Bitmap capturePage(float scale, int captureOption) {
        if (null == mSpenInPaintingView) {
            return null;
        }
        return mSpenInPaintingView.capturePage(scale, captureOption);
    }

    /**
     * Returns the implementation's bitmap, or null without one; withBackground is forwarded
     * unchanged.
     */
    @Override
    public Bitmap captureCurrentView(boolean withBackground) {
        if (null == mSpenInPaintingView) {
            return null;
        }
        return mSpenInPaintingView.captureCurrentView(withBackground);
    }

    /**
     * The two transparent-background setters forward the image or flag together with its alpha.
     * False results mean either rejection or no implementation.
     */
    @Override
    public boolean setTransparentBackgroundImage(Bitmap transparentBackgroundImage, int alpha) {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.setTransparentBackgroundImage(transparentBackgroundImage, alpha);
    }

    @Override
    public boolean setTransparentBackgroundColor(boolean transparentBackgroundColor, int alpha) {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.setTransparentBackgroundColor(transparentBackgroundColor, alpha);
    }

    /**
     * The three-argument form; the overload further down adds a target rectangle and a draw mode.
     */
    @Override
    public boolean setLayerBackgroundBitmap(int layer, Bitmap image, int alpha) {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.setLayerBackgroundBitmap(layer, image, alpha);
    }

    /**
     * Always returns false and never forwards layer, image or alpha. Per-layer background bitmaps
     * go through setLayerBackgroundBitmap(), which is forwarded.
     */
    @Override
    public boolean setLayerBitmap(int layer, Bitmap image, int alpha) {
        return false;
    }

    @Override
    public void setToolTipEnabled(boolean enable) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setToolTipEnabled(enable);
    }

    @Override
    public boolean isToolTipEnabled() {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.isToolTipEnabled();
    }

    /**
     * Forwarded as is; whatever stroke state exists lives in the implementation, not in this
     * class.
     */
    @Override
    public void cancelStroke() {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.cancelStroke();
    }

    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setLongPressListener(listener);
    }

    @Override
    public void setZoomListener(SpenZoomListener listener) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setZoomListener(listener);
    }

    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setPenDetachmentListener(listener);
    }

    /**
     * The stretch flag and forced size go through without range checks; a zero or negative width
     * or height is left for the implementation to handle.
     */
    @Override
    public boolean setForceStretchView(boolean setForce, int forceWidth, int forceHeight) {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.setForceStretchView(setForce, forceWidth, forceHeight);
    }

    /**
     * View's own onDraw runs first, then the implementation draws into the same canvas, so its
     * output lies on top of anything the superclass drew.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.doDraw(canvas);
    }

    /**
     * Unlike onTouchEvent, this does not call the superclass hover handler. View's default hover
     * processing is skipped, and the implementation's result alone is returned.
     */
    @Override
    public boolean onHoverEvent(MotionEvent e) {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.onHoverEvent(e);
    }

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setEraserSettingInfo(info);
    }

    /**
     * Null without an implementation, matching getPenSettingInfo().
     */
    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        if (null == mSpenInPaintingView) {
            return null;
        }
        return mSpenInPaintingView.getEraserSettingInfo();
    }

    /**
     * This and the following listener and flag setters check nothing themselves. A null listener
     * is forwarded as is, and its meaning is up to the implementation.
     */
    public void setSetPaintingDocListener(SpenSetPaintingDocListener listener) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setSetPaintingDocListener(listener);
    }

    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setEraserChangeListener(listener);
    }

    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setZoomAnimationListener(listener);
    }

    public void setDoubleTapZoomable(boolean enable) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setDoubleTapZoomable(enable);
    }

    /**
     * Returns null without an implementation; scale and layer index go out unchecked.
     */
    @Override
    public Bitmap captureLayer(float scale, int layer) {
        if (null == mSpenInPaintingView) {
            return null;
        }
        return mSpenInPaintingView.captureLayer(scale, layer);
    }

    /**
     * Each replay control returns the implementation's boolean. Without an implementation, every
     * one of them returns false, and getReplayState()/getReplayDuration() return 0.
     */
    @Override
    public boolean startReplay() {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.startReplay();
    }

    @Override
    public boolean stopReplay() {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.stopReplay();
    }

    @Override
    public boolean pauseReplay() {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.pauseReplay();
    }

    @Override
    public boolean resumeReplay() {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.resumeReplay();
    }

    @Override
    public int getReplayState() {
        if (null == mSpenInPaintingView) {
            return 0;
        }
        return mSpenInPaintingView.getReplayState();
    }

    @Override
    public boolean setReplaySpeed(int speed) {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.setReplaySpeed(speed);
    }

    /**
     * The position argument goes through without range checks against getReplayDuration().
     */
    @Override
    public boolean setReplayPosition(int milisec) {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.setReplayPosition(milisec);
    }

    @Override
    public void setReplayListener(SpenLayeredReplayListener replayListener) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setReplayListener(replayListener);
    }

    @Override
    public int getReplayDuration() {
        if (null == mSpenInPaintingView) {
            return 0;
        }
        return mSpenInPaintingView.getReplayDuration();
    }

    @Override
    public void setRulerEnabled(boolean enable) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setRulerEnabled(enable);
    }

    @Override
    public boolean isRulerEnabled() {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.isRulerEnabled();
    }

    @Override
    public void commitStroke() {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.commitStroke();
    }

    /**
     * The overload that adds a target rectangle and a draw mode; all five arguments are passed
     * through untouched.
     */
    @Override
    public boolean setLayerBackgroundBitmap(int layer, Bitmap bitmap, RectF rect, int drawMode, int alpha) {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.setLayerBackgroundBitmap(layer, bitmap, rect, drawMode, alpha);
    }

    /**
     * A null area is not checked here, and the result is null when no implementation exists.
     */
    @Override
    public Bitmap captureRect(RectF area) {
        if (null == mSpenInPaintingView) {
            return null;
        }
        return mSpenInPaintingView.captureRect(area);
    }

    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setColorPickerListener(listener);
    }

    /**
     * Returns null without an implementation; dx, dy, mode and section are forwarded unchanged.
     */
    @Override
    public RectF getValidRect(int dx, int dy, int mode, int section) {
        if (null == mSpenInPaintingView) {
            return null;
        }
        return mSpenInPaintingView.getValidRect(dx, dy, mode, section);
    }

    /**
     * The horizontal and vertical smart-scroll setters take the same arguments (start and end
     * rects, duration, offset) and pass them on without validation. The matching is-enabled
     * getters report false when no implementation exists.
     */
    @Override
    public void setHorizontalSmartScrollEnabled(boolean enable, Rect scrollStartPoint, Rect scrollEndPoint, int duration, int offset) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setHorizontalSmartScrollEnabled(enable, scrollStartPoint, scrollEndPoint, duration, offset);
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.isHorizontalSmartScrollEnabled();
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean enable, Rect scrollStartPoint, Rect scrollEndPoint, int duration, int offset) {
        if (null == mSpenInPaintingView) {
            return;
        }
        mSpenInPaintingView.setVerticalSmartScrollEnabled(enable, scrollStartPoint, scrollEndPoint, duration, offset
);
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
        if (null == mSpenInPaintingView) {
            return false;
        }
        return mSpenInPaintingView.isVerticalSmartScrollEnabled();
    }
}
