/*
 * Declares what a direct drawing view implementation must expose. It combines the pen, text,
 * eraser, remover and selection setting interfaces it extends with its own groups: zoom and pan,
 * page document binding, listener registration, capture and object lookup, scroll and smart scale
 * options, stroke frames, and view lifecycle and input callbacks. The interface holds no state and
 * fixes no call order, so such rules belong to the implementing class. Callers reach the engine
 * through this type, which is package private and marked hidden.
 */
package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;
import java.util.List;

/**
 * SpenDirectView library list.
 * @hide
 */
interface SpenInDirectViewInterface extends SpenSettingViewInterface, SpenSettingViewPenInterface,
                                            SpenSettingViewTextInterface, SpenSettingViewEraserInterface,
                                            SpenSettingViewRemoverInterface, SpenSettingViewSelectionInterface {

    /**
     * Releases the implementation; the interface attaches no return value or failure signal to it.
     */
    void close();

    boolean isZoomable();

    void setZoomable(boolean zoomable);

    /**
     * The min and max setters return a boolean, so an implementation can report that it did not
     * accept a bound, and callers should check the result.
     */
    boolean setMinZoomRatio(float min);

    boolean setMaxZoomRatio(float max);

    float getMinZoomRatio();

    float getMaxZoomRatio();

    void setBlankColor(int color);

    int getBlankColor();

    void onConfigurationChanged(Configuration config);

    /**
     * One of two setPageDoc overloads: this one takes a boolean animation flag, and the other
     * takes an int zoom rate, an int state and a float ratio; both return a boolean result.
     */
    boolean setPageDoc(SpenPageDoc doc, boolean animation);

    boolean setPageDoc(SpenPageDoc doc, int newZoomRate, int state, float ratio);

    SpenPageDoc getPageDoc();

    void setUnderline(boolean enable);

    boolean isEditableTextBox();

    float getZoomRatio();

    PointF getPan();

    void setZoom(float ratio, float centerX, float centerY);

    void setToolTipEnabled(boolean enable);

    boolean isToolTipEnabled();

    void setPreTouchListener(SpenTouchListener listener);

    void setZoomListener(SpenZoomListener listener);

    void setTextChangeListener(SpenTextChangeListener listener);

    void setPenChangeListener(SpenPenChangeListener listener);

    void setPenDetachmentListener(SpenPenDetachmentListener listener);

    void setRemoverChangeListener(SpenRemoverChangeListener listener);

    void setEraserChangeListener(SpenEraserChangeListener listener);

    void setShapeChangeListener(SpenShapeChangeListener listener);

    void setSelectionChangeListener(SpenSelectionChangeListener listener);

    void setTextScrollListener(SpenTextScrollListener listener);

    void setColorPickerListener(SpenColorPickerListener listener);

    void setSetPageDocListener(SpenSetPageDocListener listener);

    void setLongPressListener(SpenLongPressListener listener);

    void setControlListener(SpenControlListener listener);

    void cancelStrokeFrame();

    void changeStrokeFrame(SpenObjectContainer container);

    /**
     * Capture methods return a new Bitmap: this one from the current view with a flag for strokes,
     * and the capturePage pair by scale, optionally for a given page index.
     */
    Bitmap captureCurrentView(boolean includeStroke);

    Bitmap capturePage(float scale);

    Bitmap capturePage(float scale, int pageIndex);

    /**
     * drawObjectList has two overloads: one takes width, height and an option int, and the other
     * takes only one size value.
     */
    Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int sizeX, int sizeY, int option);

    Bitmap drawObjectList(ArrayList <SpenObjectBase> objectList, int sizeY);

    /**
     * Looks up objects by page number and a float rectangle; the strict flag is passed through to
     * the implementation.
     */
    ArrayList<SpenObjectBase> findObjectInRect(int pageNum, RectF area, boolean strict);

    SpenControlBase getControl();

    void setControl(SpenControlBase control);

    void update();

    /**
     * Redo and undo both take the SpenPageDoc.HistoryUpdateInfo array of the page document type
     * bound by setPageDoc.
     */
    void updateRedo(SpenPageDoc.HistoryUpdateInfo[] info);

    void updateUndo(SpenPageDoc.HistoryUpdateInfo[] info);

    void setVerticalScrollBarEnabled(boolean enable);

    void setHorizontalScrollBarEnabled(boolean enable);

    /**
     * Smart scroll setup takes two check rectangles and two margins per axis along with the enable
     * flag, and the vertical and horizontal forms mirror each other.
     */
    void setVerticalSmartScrollEnabled(boolean enable, Rect checkRectUp, Rect checkRectDown, int marginTop, int marginBottom);

    void setHorizontalSmartScrollEnabled(boolean enable, Rect checkRectLeft, Rect checkRectRight, int marginLeft, int marginRight);

    boolean isVerticalScrollBarEnabled();

    boolean isHorizontalScrollBarEnabled();

    boolean isHorizontalSmartScrollEnabled();

    boolean isVerticalSmartScrollEnabled();

    boolean isScrollBarEnabled();

    void setScrollBarEnabled(boolean enable);

    PointF getFrameStartPosition();

    boolean isHyperTextViewEnabled();

    void setHyperTextViewEnabled(boolean enable);

    void setDoubleTapEnabled(boolean enable);

    boolean isDoubleTapEnabled();

    boolean isSmartScaleEnabled();

    /**
     * Smart scale takes a check rectangle, x and y margins, a maximum ratio and a fade value
     * together with the flag, all in one call.
     */
    void setSmartScaleEnabled(boolean enable, Rect checkRect, int marginX, int marginY, float maxRatio, float fade);

    void setTouchListener(SpenTouchListener listener);

    void setZoomAnimationListener(SpenZoomAnimationListener listener);

    void setPan(PointF point);

    /**
     * Drawing is delegated here with the caller's Canvas, alongside the window, layout, hover and
     * touch callbacks below, which have the same shapes as android.view.View's.
     */
    void doDraw(Canvas canvas);

    void onWindowFocusChanged(boolean hasWindowFocus);

    void onDetachedFromWindow();

    void onAttachedToWindow();

    void setHoverListener(SpenHoverListener listener);

    boolean onHoverEvent(MotionEvent event);

    boolean onTouchEvent(MotionEvent event);

    void setFlickListener(SpenFlickListener listener);

    void setBackgroundColor(int color);

    void setHyperTextListener(SpenHyperTextListener listener);

    void showThumbnail(boolean show);

    void onLayout(boolean changed, int l, int t, int r, int bottom);

    void stopTouch(boolean enable);

    /**
     * takeStrokeFrame starts from a list of strokes, while retakeStrokeFrame starts from an
     * existing container; both need an Activity, a parent ViewGroup and a SpenStrokeFrameListener.
     */
    void retakeStrokeFrame(Activity act, ViewGroup parent, SpenObjectContainer container, SpenStrokeFrameListener listener);

    void takeStrokeFrame(Activity act, ViewGroup parent, List<SpenObjectStroke> strokeList, SpenStrokeFrameListener listener);

    void semSetPointerIcon(int type, PointerIcon icon);

    void stopAnimation();

    void doAutoRecognition();

    /**
     * The listener type here is nested in SpenDirectView rather than being a standalone engine
     * listener.
     */
    void setAutoReconitionListener(SpenDirectView.AutoRecognitionListener listener);

    void setAutoRecognition(boolean enable);

    void setPageEffectListener(SpenPageEffectListener listener);

}
