/*
 * Declares a package-private contract for a pen drawing view engine, written only as method
 * signatures with no bodies or state. It covers binding SpenPageDoc pages, zoom, pan and zoom pad
 * geometry, capturing to Bitmap, replay control, stroke frames, scroll and smart-scroll settings,
 * and registering many listener types. It also takes in View-style input and layout callbacks and
 * Surface lifecycle calls. Because it extends the base setting interface and the pen, eraser,
 * remover, text, shape and selection setting interfaces, an implementer must also provide every
 * method those declare.
 */
package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.SpenSettingViewShapeInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;
import java.util.List;

/**
 * Without a public modifier, only types in com.samsung.android.sdk.pen.engine can name or
 * implement this interface.
 */
interface SpenInViewInterface extends SpenSettingViewInterface, SpenSettingViewPenInterface, SpenSettingViewEraserInterface, SpenSettingViewRemoverInterface, SpenSettingViewTextInterface, SpenSettingViewShapeInterface, SpenSettingViewSelectionInterface {
    void UpdateCanvas(Canvas canvas, RectF rectF, boolean z);

    boolean cancelPageDrag();

    void cancelStroke();

    void cancelStrokeFrame();

    Bitmap captureCurrentView(boolean z);

    Bitmap captureOnBackground();

    /**
     * The three capturePage overloads all take a float scale and differ only in an optional second
     * argument. Java picks the overload by static type, so capturePage(1.0f, 2) calls the int form
     * and capturePage(1.0f, true) calls the boolean form.
     */
    Bitmap capturePage(float scale);

    Bitmap capturePage(float scale, int i);

    Bitmap capturePage(float scale, boolean z);

    void changeStrokeFrame(SpenObjectContainer spenObjectContainer);

    void clearHighlight();

    void close();

    void doAutoRecognition();

    Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList);

    /**
     * This differs from the overload above only by an explicit int background color.
     */
    Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int backgroundColor);

    void enableHapticSound(boolean enable);

    ArrayList<SpenObjectBase> findObjectInRect(int type, RectF rect, boolean includeLine);

    int getReplayState();

    ArrayList<SpenObjectStroke> getTemporaryStroke();

    boolean getPageDocTransparency();

    float getMaxZoomRatio();

    float getMinZoomRatio();

    int GetRtoBmpItstScrWidth();

    int GetRtoBmpItstScrHeight();

    int getBlankColor();

    SpenControlBase getControl();

    PointF getFrameStartPosition();

    float getZoomRatio();

    PointF getPan();

    PointF getZoomPadPosition();

    float getZoomPadBoxHeight();

    PointF getZoomPadBoxPosition();

    RectF getZoomPadRect();

    RectF getZoomPadBoxRect();

    boolean isZoomPadDrawing();

    boolean isZoomable();

    boolean isScrollBarEnabled();

    boolean isHorizontalScrollBarEnabled();

    boolean isVerticalScrollBarEnabled();

    boolean isZoomPadEnabled();

    boolean isToolTipEnabled();

    boolean isLongPressEnabled();

    boolean isTextCursorEnabled();

    boolean isDottedLineEnabled();

    boolean isEditableTextBox();

    boolean isHyperTextViewEnabled();

    boolean isHorizontalSmartScrollEnabled();

    boolean isVerticalSmartScrollEnabled();

    boolean isSmartScaleEnabled();

    /**
     * This and the following callbacks use the same parameter lists as the android.view.View
     * methods of the same names, so a host view can pass its own arguments straight through.
     */
    void onLayout(boolean changed, int left, int top, int right, int bottom);

    boolean onGenericMotionEvent(MotionEvent motionEvent);

    boolean onHoverEvent(MotionEvent motionEvent);

    void onSizeChanged(int width, int height, int oldWidth, int oldHeight);

    boolean onTouchEvent(MotionEvent motionEvent);

    void onVisibilityChanged(View changedView, int visibility);

    void onWindowFocusChanged(boolean hasWindowFocus);

    void pauseReplay();

    void resumeReplay();

    /**
     * Like takeStrokeFrame further down, this needs an Activity, a ViewGroup and a
     * SpenStrokeFrameListener. It works from an existing SpenObjectContainer rather than a list of
     * strokes.
     */
    void retakeStrokeFrame(Activity activity, ViewGroup viewGroup, SpenObjectContainer spenObjectContainer, SpenStrokeFrameListener spenStrokeFrameListener);

    void semSetPointerIcon(int i, PointerIcon pointerIcon);

    void setAutoRecognition(boolean enable);

    void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener autoRecognitionListener);

    void setBlankColor(int color);

    void setColorPickerListener(SpenColorPickerListener spenColorPickerListener);

    void setControl(SpenControlBase spenControlBase);

    void setControlListener(SpenControlListener spenControlListener);

    void setDottedLineEnabled(boolean enabled, int i, int i2, int i3, float[] fArr, float f);

    void setDoubleTapZoomable(boolean enabled);

    void setEraserChangeListener(SpenEraserChangeListener spenEraserChangeListener);

    void setFlickListener(SpenFlickListener spenFlickListener);

    /**
     * Unlike most setters here, this one returns a boolean that the caller can check.
     * setLongPressEnabled, setMaxZoomRatio, setMinZoomRatio, setTextCursorEnabled and the two
     * setTransparentBackground methods do the same.
     */
    boolean setForceStretchView(boolean isStretch, int stretchWidth, int stretchHeight);

    void setHighlight(ArrayList<SpenHighlightInfo> highlightInfoList);

    void setHorizontalSmartScrollEnabled(boolean enable, Rect rect, Rect rect2, int i, int i2);

    void setHorizontalScrollBarEnabled(boolean enabled);

    void setHoverListener(SpenHoverListener spenHoverListener);

    void setHyperTextListener(SpenHyperTextListener spenHyperTextListener);

    void setHyperTextViewEnabled(boolean enabled);

    void setImageAnimationListener(SpenImageAnimationListener spenImageAnimationListener);

    boolean setLongPressEnabled(boolean enable);

    void setLongPressListener(SpenLongPressListener spenLongPressListener);

    void setMouseWheelZoomEnabled(boolean enable);

    boolean setMaxZoomRatio(float maxZoomRatio);

    boolean setMinZoomRatio(float minZoomRatio);

    /**
     * There are two setPageDoc overloads. This one takes int direction and effect codes plus a
     * float top. The other takes a single boolean.
     */
    boolean setPageDoc(SpenPageDoc spenPageDoc, int direction, int effect, float top);

    boolean setPageDoc(SpenPageDoc spenPageDoc, boolean z);

    boolean setPageDocDrag(SpenPageDoc spenPageDoc, int direction);

    /**
     * There are two setPageDocDrag overloads. The first takes one page and an int direction. This
     * one takes the previous, current and next pages plus an onMultiThread flag.
     */
    boolean setPageDocDrag(SpenPageDoc prevPageDoc, SpenPageDoc pageDoc, SpenPageDoc nextPageDoc, boolean onMultiThread);

    void setPageDragListener(SpenPageDragListener spenPageDragListener);

    void setPageEffectListener(SpenPageEffectListener spenPageEffectListener);

    void setPan(PointF pointF);

    void setParent(ViewGroup viewGroup);

    void setPenChangeListener(SpenPenChangeListener spenPenChangeListener);

    void setPenDetachmentListener(SpenPenDetachmentListener spenPenDetachmentListener);

    void setPenTooltipImage(String toolType, Drawable drawable);

    void setPostDrawListener(SpenDrawListener spenDrawListener);

    void setPreDrawListener(SpenDrawListener spenDrawListener);

    void setPreTouchListener(SpenTouchListener spenTouchListener);

    void setRemoverChangeListener(SpenRemoverChangeListener spenRemoverChangeListener);

    /**
     * The two setReplayListener overloads differ only in listener type. A bare
     * setReplayListener(null) is therefore ambiguous and will not compile; the null must be cast
     * to SpenLayeredReplayListener or SpenReplayListener.
     */
    void setReplayListener(SpenLayeredReplayListener spenLayeredReplayListener);

    void setReplayListener(SpenReplayListener spenReplayListener);

    void setReplayPosition(int position);

    void setReplaySpeed(int speed);

    void setScrollBarEnabled(boolean enabled);

    void setSelectionChangeListener(SpenSelectionChangeListener spenSelectionChangeListener);

    void setSetPageDocListener(SpenSetPageDocListener spenSetPageDocListener);

    void setShapeChangeListener(SpenShapeChangeListener spenShapeChangeListener);

    void setSmartScaleEnabled(boolean enable, Rect rect, int i, int i2, float f);

    boolean setTextCursorEnabled(boolean enable);

    void setTextChangeListener(SpenTextChangeListener spenTextChangeListener);

    void setTextScrollListener(SpenTextScrollListener spenTextScrollListener);

    void setToolTipEnabled(boolean enable);

    void setTouchListener(SpenTouchListener spenTouchListener);

    void setUnderline(boolean enable);

    boolean setTransparentBackgroundImage(Bitmap bitmap, int i, int i2, int i3, boolean z);

    boolean setTransparentBackgroundColor(boolean enable, int color);

    void setVerticalScrollBarEnabled(boolean enabled);

    void setVerticalSmartScrollEnabled(boolean enable, Rect rect, Rect rect2, int i, int i2);

    void setView(View view);

    void setZoom(float f, float f2, float f3);

    void setZoomAnimationListener(SpenZoomAnimationListener spenZoomAnimationListener);

    void setZoomDistance(int distance);

    void setZoomable(boolean enable);

    void setZoomListener(SpenZoomListener spenZoomListener);

    /**
     * The zoom pad setters take the same types as the matching getters above: a float height and
     * PointF positions.
     */
    void setZoomPadBoxHeight(float height);

    void setZoomPadBoxHeightEnabled(boolean enable);

    void setZoomPadBoxPosition(PointF pointF);

    void setZoomPadButtonEnabled(boolean z, boolean z2, boolean z3, boolean z4, boolean z5);

    void setZoomPadListener(SpenZoomPadListener spenZoomPadListener);

    void setZoomPadPosition(PointF pointF);

    void startReplay();

    void startTemporaryStroke();

    void startZoomPad();

    void stopAnimation();

    void stopReplay();

    void stopTemporaryStroke();

    void stopTouch(boolean z);

    void stopZoomPad();

    /**
     * The surface methods take an android.view.Surface directly, not a SurfaceHolder. Only
     * surfaceChanged also receives the new width and height.
     */
    boolean surfaceChanged(Surface surface, int width, int height);

    boolean surfaceCreated(Surface surface);

    void surfaceDestroyed();

    void takeStrokeFrame(Activity activity, ViewGroup viewGroup, List<SpenObjectStroke> list, SpenStrokeFrameListener spenStrokeFrameListener);

    void update();

    /**
     * updateRedo and updateUndo both take arrays of SpenPageDoc.HistoryUpdateInfo.
     */
    void updateRedo(SpenPageDoc.HistoryUpdateInfo[] historyUpdateInfoArr);

    void updateScreen();

    void updateUndo(SpenPageDoc.HistoryUpdateInfo[] historyUpdateInfoArr);

    void updateWithAnimation();

    /**
     * These four int getters and GetPageEffectWorking start with a capital letter, and
     * implementers must match that spelling exactly.
     */
    int GetScreenStartX();

    int GetScreenStartY();

    int GetScreenWidth();

    int GetScreenHeight();

    boolean GetPageEffectWorking();
}
