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
 * One contract for an in-view drawing engine. The public view passes its lifecycle callbacks,
 * input events and settings calls through it, so each member mirrors a view or surface hook.
 */
interface SpenInViewInterface extends SpenSettingViewInterface, SpenSettingViewPenInterface, SpenSettingViewEraserInterface, SpenSettingViewRemoverInterface, SpenSettingViewTextInterface, SpenSettingViewShapeInterface, SpenSettingViewSelectionInterface {
    void UpdateCanvas(Canvas canvas, RectF rectF, boolean z);

    boolean cancelPageDrag();

    void cancelStroke();

    void cancelStrokeFrame();

    Bitmap captureCurrentView(boolean z);

    Bitmap captureOnBackground();

    Bitmap capturePage(float f);

    Bitmap capturePage(float f, int i);

    Bitmap capturePage(float f, boolean z);

    void changeStrokeFrame(SpenObjectContainer spenObjectContainer);

    void clearHighlight();

    void close();

    void doAutoRecognition();

    Bitmap drawObjectList(ArrayList<SpenObjectBase> arrayList);

    Bitmap drawObjectList(ArrayList<SpenObjectBase> arrayList, int i);

    void enableHapticSound(boolean z);

    ArrayList<SpenObjectBase> findObjectInRect(int i, RectF rectF, boolean z);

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
     * Called from the host view's own layout, touch, hover, size and visibility callbacks. The
     * engine should get each event once, in the order the framework delivers it.
     */
    void onLayout(boolean z, int i, int i2, int i3, int i4);

    boolean onGenericMotionEvent(MotionEvent motionEvent);

    boolean onHoverEvent(MotionEvent motionEvent);

    void onSizeChanged(int i, int i2, int i3, int i4);

    boolean onTouchEvent(MotionEvent motionEvent);

    void onVisibilityChanged(View view, int i);

    void onWindowFocusChanged(boolean z);

    void pauseReplay();

    void resumeReplay();

    void retakeStrokeFrame(Activity activity, ViewGroup viewGroup, SpenObjectContainer spenObjectContainer, SpenStrokeFrameListener spenStrokeFrameListener);

    void semSetPointerIcon(int i, PointerIcon pointerIcon);

    void setAutoRecognition(boolean z);

    void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener autoRecognitionListener);

    void setBlankColor(int i);

    void setColorPickerListener(SpenColorPickerListener spenColorPickerListener);

    void setControl(SpenControlBase spenControlBase);

    void setControlListener(SpenControlListener spenControlListener);

    void setDottedLineEnabled(boolean z, int i, int i2, int i3, float[] fArr, float f);

    void setDoubleTapZoomable(boolean z);

    void setEraserChangeListener(SpenEraserChangeListener spenEraserChangeListener);

    void setFlickListener(SpenFlickListener spenFlickListener);

    /**
     * Returns a boolean so the caller can tell whether the forced size was applied.
     */
    boolean setForceStretchView(boolean z, int i, int i2);

    void setHighlight(ArrayList<SpenHighlightInfo> arrayList);

    void setHorizontalSmartScrollEnabled(boolean z, Rect rect, Rect rect2, int i, int i2);

    void setHorizontalScrollBarEnabled(boolean z);

    void setHoverListener(SpenHoverListener spenHoverListener);

    void setHyperTextListener(SpenHyperTextListener spenHyperTextListener);

    void setHyperTextViewEnabled(boolean z);

    void setImageAnimationListener(SpenImageAnimationListener spenImageAnimationListener);

    boolean setLongPressEnabled(boolean z);

    void setLongPressListener(SpenLongPressListener spenLongPressListener);

    void setMouseWheelZoomEnabled(boolean z);

    /**
     * Returns false when the ratio is not accepted, so the zoom bounds stay as they were.
     */
    boolean setMaxZoomRatio(float f);

    boolean setMinZoomRatio(float f);

    /**
     * Each setPageDoc overload returns whether the page was attached. A false result leaves the
     * engine without that page.
     */
    boolean setPageDoc(SpenPageDoc spenPageDoc, int i, int i2, float f);

    boolean setPageDoc(SpenPageDoc spenPageDoc, boolean z);

    boolean setPageDocDrag(SpenPageDoc spenPageDoc, int i);

    /**
     * Takes three pages at once for a page drag. Each may be a different document page.
     */
    boolean setPageDocDrag(SpenPageDoc spenPageDoc, SpenPageDoc spenPageDoc2, SpenPageDoc spenPageDoc3, boolean z);

    void setPageDragListener(SpenPageDragListener spenPageDragListener);

    void setPageEffectListener(SpenPageEffectListener spenPageEffectListener);

    void setPan(PointF pointF);

    void setParent(ViewGroup viewGroup);

    void setPenChangeListener(SpenPenChangeListener spenPenChangeListener);

    void setPenDetachmentListener(SpenPenDetachmentListener spenPenDetachmentListener);

    void setPenTooltipImage(String str, Drawable drawable);

    void setPostDrawListener(SpenDrawListener spenDrawListener);

    void setPreDrawListener(SpenDrawListener spenDrawListener);

    void setPreTouchListener(SpenTouchListener spenTouchListener);

    void setRemoverChangeListener(SpenRemoverChangeListener spenRemoverChangeListener);

    void setReplayListener(SpenLayeredReplayListener spenLayeredReplayListener);

    void setReplayListener(SpenReplayListener spenReplayListener);

    void setReplayPosition(int i);

    void setReplaySpeed(int i);

    void setScrollBarEnabled(boolean z);

    void setSelectionChangeListener(SpenSelectionChangeListener spenSelectionChangeListener);

    void setSetPageDocListener(SpenSetPageDocListener spenSetPageDocListener);

    void setShapeChangeListener(SpenShapeChangeListener spenShapeChangeListener);

    void setSmartScaleEnabled(boolean z, Rect rect, int i, int i2, float f);

    boolean setTextCursorEnabled(boolean z);

    void setTextChangeListener(SpenTextChangeListener spenTextChangeListener);

    void setTextScrollListener(SpenTextScrollListener spenTextScrollListener);

    void setToolTipEnabled(boolean z);

    void setTouchListener(SpenTouchListener spenTouchListener);

    void setUnderline(boolean z);

    boolean setTransparentBackgroundImage(Bitmap bitmap, int i, int i2, int i3, boolean z);

    boolean setTransparentBackgroundColor(boolean z, int i);

    void setVerticalScrollBarEnabled(boolean z);

    void setVerticalSmartScrollEnabled(boolean z, Rect rect, Rect rect2, int i, int i2);

    void setView(View view);

    void setZoom(float f, float f2, float f3);

    void setZoomAnimationListener(SpenZoomAnimationListener spenZoomAnimationListener);

    void setZoomDistance(int i);

    void setZoomable(boolean z);

    void setZoomListener(SpenZoomListener spenZoomListener);

    void setZoomPadBoxHeight(float f);

    void setZoomPadBoxHeightEnabled(boolean z);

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
     * Surface lifecycle, mirroring the SurfaceHolder callbacks: created, then changed with the new
     * size, then destroyed. Drawing is only possible between created and destroyed.
     */
    boolean surfaceChanged(Surface surface, int i, int i2);

    boolean surfaceCreated(Surface surface);

    void surfaceDestroyed();

    /**
     * Builds a stroke frame from the given strokes and reports the result through the listener.
     * retakeStrokeFrame redoes this for an existing container.
     */
    void takeStrokeFrame(Activity activity, ViewGroup viewGroup, List<SpenObjectStroke> list, SpenStrokeFrameListener spenStrokeFrameListener);

    void update();

    /**
     * Applies undo or redo history records to the screen after the page document has changed.
     */
    void updateRedo(SpenPageDoc.HistoryUpdateInfo[] historyUpdateInfoArr);

    void updateScreen();

    void updateUndo(SpenPageDoc.HistoryUpdateInfo[] historyUpdateInfoArr);

    void updateWithAnimation();

    /**
     * Screen origin and size in view pixels, used when mapping the page to the display.
     */
    int GetScreenStartX();

    int GetScreenStartY();

    int GetScreenWidth();

    int GetScreenHeight();

    boolean GetPageEffectWorking();
}
