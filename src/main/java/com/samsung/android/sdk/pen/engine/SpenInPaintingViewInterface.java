/*
 * Declares what a painting view implementation must expose, on top of the setting, pen and eraser
 * interfaces it extends. Its groups are stroke commit and cancel, capture of the view, a layer, a
 * page or a rectangle, replay control, layer and transparent backgrounds, zoom and pan, listeners,
 * and view lifecycle and input callbacks. Its replay constants are implicitly public static final
 * ints.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenPaintingDoc;

/**
 * SpenPaintingView library list.
 * @hide
 */
public interface SpenInPaintingViewInterface extends SpenSettingViewInterface, SpenSettingViewPenInterface, SpenSettingViewEraserInterface {

    /**
     * The four replay states take the values 0 to 3, and getReplayState returns an int to compare
     * against them.
     */
    int REPLAY_STATE_STOPPED = 0;
    int REPLAY_STATE_PLAYING = 1;
    int REPLAY_STATE_PAUSED = 2;
    int REPLAY_STATE_ON_COMPLETE = 3;

    void cancelStroke();

    void commitStroke();

    void close();

    Bitmap captureCurrentView(boolean show);

    Bitmap captureLayer(float scale, int layerIndex);

    Bitmap capturePage(float scale, int viewWidth);

    Bitmap captureRect(RectF rect);

    int getReplayDuration();

    int getReplayState();

    RectF getValidRect(int l, int t, int r, int b);

    boolean isZoomable();

    boolean isToolTipEnabled();

    boolean isHorizontalSmartScrollEnabled();

    boolean isRulerEnabled();

    boolean isVerticalSmartScrollEnabled();

    /**
     * The replay controls (pause, resume, start, stop, position and speed) return a boolean, so
     * callers can tell whether the request was accepted.
     */
    boolean pauseReplay();

    boolean resumeReplay();

    boolean setForceStretchView(boolean fullScreen, int minWidth, int minHeight);

    /**
     * There are two layer background overloads: one takes a mode int, and the other takes a region
     * rectangle with a minimum width and height.
     */
    boolean setLayerBackgroundBitmap(int layerIndex, Bitmap bitmap, int mode);

    boolean setLayerBackgroundBitmap(int layerIndex, Bitmap bitmap, RectF region, int minWidth, int minHeight);

    boolean setPaintingDoc(SpenPaintingDoc doc, boolean clear);

    boolean setMinZoomRatio(float min);

    boolean setMaxZoomRatio(float max);

    float getMinZoomRatio();

    float getMaxZoomRatio();

    boolean setReplayPosition(int pos);

    boolean setReplaySpeed(int speed);

    /**
     * Transparent background can be set either as a color with a view mode flag or as a bitmap
     * with a mode int.
     */
    boolean setTransparentBackgroundColor(boolean viewMode, int color);

    boolean setTransparentBackgroundImage(Bitmap bitmap, int mode);

    boolean startReplay();

    boolean stopReplay();

    /**
     * These four background setters have the same signatures as the android.view.View background
     * methods.
     */
    void setBackground(Drawable drawable);

    void setBackgroundDrawable(Drawable drawable);

    void setBackgroundColor(int color);

    void setBackgroundResource(int resid);

    void setBlankColor(int color);

    int getBlankColor();

    void setColorPickerListener(SpenColorPickerListener listener);

    void setDoubleTapZoomable(boolean enable);

    void setEraserChangeListener(SpenEraserChangeListener listener);

    /**
     * The smart scroll setters here take two rectangles, a physical position and a frame width
     * besides the enable flag.
     */
    void setHorizontalSmartScrollEnabled(boolean enable, Rect direction, Rect location, int physicalPosition, int frameWidth);

    void setLongPressListener(SpenLongPressListener listener);

    void setPenChangeListener(SpenPenChangeListener listener);

    void setPenDetachmentListener(SpenPenDetachmentListener listener);

    void setPreTouchListener(SpenTouchListener listener);

    void setReplayListener(SpenLayeredReplayListener listener);

    void setRulerEnabled(boolean enable);

    void setSetPaintingDocListener(SpenSetPaintingDocListener listener);

    void setToolTipEnabled(boolean enable);

    void setVerticalSmartScrollEnabled(boolean enable, Rect direction, Rect location, int physicalPosition, int frameWidth);

    void setZoomListener(SpenZoomListener listener);

    void update();

    /**
     * Redo and undo take SpenPaintingDoc.HistoryUpdateInfo arrays, matching the document type
     * bound by setPaintingDoc.
     */
    void updateRedo(SpenPaintingDoc.HistoryUpdateInfo[] info);

    void updateUndo(SpenPaintingDoc.HistoryUpdateInfo[] info);

    void setZoomAnimationListener(SpenZoomAnimationListener listener);

    void doDraw(Canvas canvas);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void onLayout(boolean changed, int l, int t, int r, int b);

    /**
     * The screen state, size and window visibility callbacks have the same shapes as the
     * android.view.View methods of those names.
     */
    void onScreenStateChanged(int screenState);

    void onSizeChanged(int w, int h, int oldw, int oldh);

    void onWindowVisibilityChanged(int visibility);

    boolean onHoverEvent(MotionEvent event);

    boolean onTouchEvent(MotionEvent event);

    void setTouchListener(SpenTouchListener listener);

    void setZoom(float ratio, float centerX, float centerY);

    float getZoomRatio();

    PointF getPan();

    void setPan(PointF point);

    void setZoomable(boolean enable);

}
