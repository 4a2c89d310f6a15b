package com.samsung.android.sdk.pen.engine;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import java.util.ArrayList;

/**
 * Java-side wrapper around a native canvas handle. Nearly every public method first checks
 * nativeCanvas and quietly does nothing, or returns false, null or 0, while the handle is 0, so
 * calls made with no native canvas never reach native code.
 */
class SpenGLInView implements SpenInViewInterface {

    private long nativeCanvas;

    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;

    private int mScreenStartX = 0, mScreenStartY = 0;

    private float mDeltaX, mDeltaY;
    private float mMaxDeltaX, mMaxDeltaY;
    private float mRatio;

    private boolean mIsToolTip = false;

    private View mView;
    private SpenScrollBar mScroll = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenControlBase mControl;
    private SpenStrokeFrame mStrokeFrame;
    private ViewGroup mParentLayout;
    private SpenPageDoc mPageDoc = null;
    private ArrayList<Bitmap> mZoomPadLayer = null;
    private SpenNotePad mNotePad;

    private boolean mIsHyperText;
    private boolean mIsControlSelect;
    private boolean mDottedLineEnable;
    private boolean mIsTemporaryStroking;
    private boolean mIsEraserDrawing;

    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;

    private boolean mDisableDoubleTapTextSelection;

    /*
     * Updates smart scale enabled state.
     */
    @Override
    public void setSmartScaleEnabled(boolean enable, Rect margin, int minZoomRatio, int maxZoomRatio, float initialZoomRatio) {
        if (nativeCanvas == 0) {
            return;
        }
        // A null margin throws error 7 only once a native canvas exists; with no canvas, the
        // method returns first.
        if (margin == null) {
            SpenError.ThrowUncheckedException(
                    7,
                    " region instance must not be null");
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableSmartScale(enable, margin, minZoomRatio, maxZoomRatio, initialZoomRatio);
        }
    }

    /*
     * Returns whether smart scale is enabled or not.
     */
    @Override
    public boolean isSmartScaleEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isSmartScaleEnabled();
        } else {
            return false;
        }
    }

    /*
     * Updates horizontal smart scrolling enabled state.
     */
    @Override
    public void setHorizontalSmartScrollEnabled(boolean enable, Rect viewPosition,
            Rect viewMargin, int leftLimit, int rightLimit) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enable, viewPosition,
                    viewMargin, leftLimit, rightLimit);
        }
    }

    /*
     * Returns whether horizontal smart scrolling is enabled or not.
     */
    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
        } else {
            return false;
        }
    }

    /*
     * Updates vertical smart scrolling enabled state.
     */
    @Override
    public void setVerticalSmartScrollEnabled(boolean enable, Rect viewPosition, Rect viewMargin,
            int leftLimit, int rightLimit) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enable, viewPosition, viewMargin,
                    leftLimit, rightLimit);
        }
    }

    /*
     * Returns whether vertical smart scrolling is enabled or not.
     */
    @Override
    public boolean isVerticalSmartScrollEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
	    if (mSmartScaleGestureDetector != null) {
			return mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
		} else {
			return false;
		}
    }

    /**
     * Updates hyper text view enabled state.
     */
    @Override
    public void setHyperTextViewEnabled(boolean flag) {
        if (nativeCanvas == 0) {
            return;
        }
        mIsHyperText = flag;
        Native_setHyperTextViewEnabled(nativeCanvas, flag);
    }

    /**
     * Returns hyper text view enabled state.
     */
    @Override
    public boolean isHyperTextViewEnabled() {
        // The cached flag is returned without checking nativeCanvas, so it can be read after the
        // handle is 0.
        return mIsHyperText;
    }

    @Override
    public void setToolTipEnabled(boolean enable) {
        Log.d("SpenGLInView","setToolTipEnabled=" + enable);
        // The flag is kept even with no notepad, so isToolTipEnabled reflects the last request
        // either way.
        mIsToolTip = enable;
        if (mNotePad != null)
            mNotePad.setToolTipEnabled(enable);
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
    public void setParent(ViewGroup parent) {
        // The scroll bar is added to the new parent only if it is not already attached elsewhere,
        // because a view can have just one parent.
        if (mScroll != null && mScroll.getParent() == null && parent != null) {
            parent.addView(mScroll);
        }
        mParentLayout = parent;
    }

    /**
     * Sets a control which can move, scale, and rotate the selected object. The previously set
     * control is closed.
     *
     * @param ctrl
     *            An instance of {@link SpenControlBase}.
     */
    @Override
    public void setControl(SpenControlBase ctrl) {
        if (nativeCanvas == 0) {
            return;
        }
        if (ctrl == null) {
            SpenError.ThrowUncheckedException(7,
                    " control instance must not be null");
        }

        // The previous control is closed and dropped before the new one is installed, so at most
        // one control is active and added to the parent.
        if (mControl != null) {
            mControl.close();
            mControl = null;
        }

        Log.d("SpenGLInView", "setControl");

        // Stop zoom pad
        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }
        mIsControlSelect = true;

        mControl = ctrl;
        mControl.setListener(new BaseControlListener());

        // The control is fitted before it is added to the parent layout. When no parent has been
        // set yet, the control is kept but not attached.
        mControl.fit();
        // Text boxes and shapes both get the text action listener and the current double-tap
        // selection setting.
        if (ctrl instanceof SpenControlTextBox) {
            SpenControlTextBox control = (SpenControlTextBox) ctrl;
            control.setActionListener(new OnTextActionListener());
            control.setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);

        } else if (ctrl instanceof SpenControlShape) {
            SpenControlShape control = (SpenControlShape) ctrl;
            control.setActionListener(new OnTextActionListener());
            control.setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        }
        if (mParentLayout != null) {
            mParentLayout.addView(mControl);
        }
    }

    /**
     * Gets a control which can scale and rotate the selected object. This method returns null if no
     * control is set.
     *
     * @return A {@link SpenControlBase} object.
     */
    @Override
    public SpenControlBase getControl() {
        if (nativeCanvas == 0) {
            return null;
        }
        return mControl;
    }

    /**
     * Closes a control.
     *
     * @see #setControl(SpenControlBase)
     * @see #getControl()
     */
    @Override
    public synchronized void closeControl() {
        if (nativeCanvas == 0) {
            return;
        }
        // A control's close may throw IllegalArgumentException. It is only logged, so a failing
        // close never aborts callers such as startReplay or startZoomPad.
        if (mControl != null) {
            try {
                mControl.close();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the replay. Any open control is closed first.
     */
    @Override
    public void startReplay() {
        // The control is closed before the handle check, so a control can be closed even when
        // there is no native canvas.
        closeControl();
        if (nativeCanvas == 0) {
            return;
        }
        // A false result from the native replay calls becomes an unchecked exception carrying the
        // last SpenError code.
        if (Native_startReplay(nativeCanvas) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    /**
     * Stops the replay.
     */
    @Override
    public void stopReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (Native_stopReplay(nativeCanvas) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    /**
     * Pauses the replay.
     *
     * @see #resumeReplay()
     */
    @Override
    public void pauseReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (Native_pauseReplay(nativeCanvas) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    /**
     * Resumes the replay.
     *
     * @see #pauseReplay()
     */
    @Override
    public void resumeReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (Native_resumeReplay(nativeCanvas) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    /**
     * Returns the current state of replay.
     *
     * @return The replay state reported by the native canvas, or 0 if there is no native canvas.
     */
    @Override
    public int getReplayState() {
        if (nativeCanvas == 0) {
            return 0;
        }
        return Native_getReplayState(nativeCanvas);
    }

    /**
     * Sets the replay speed.
     *
     * @param speed
     *            The replay speed.
     */
    @Override
    public void setReplaySpeed(int speed) {
        if (nativeCanvas == 0) {
            return;
        }
        if (Native_setReplaySpeed(nativeCanvas, speed) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    /**
     * Updates the replay position.
     *
     * @param position
     *            The replay position.
     */
    @Override
    public void setReplayPosition(int position) {
        if (nativeCanvas == 0) {
            return;
        }
        if (Native_setReplayPosition(nativeCanvas, position) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    /**
     * Enables or disables the dotted line drawn by the native canvas.
     *
     * @param dottedLineEnabled
     *            True to enable the dotted line, false to disable it.
     * @param ellipseWidth
     *            The X-axis diameter of an arc used to round the corners of a rectangle.
     * @param ellipseHeight
     *            The Y-axis diameter of an arc used to round the corners of a rectangle.
     * @param thickness
     *            The width of the rectangle outline.
     * @param pattern
     *            The dash pattern; its length is passed along with it.
     * @param dottedLineWidth
     *            The line width.
     */
    @Override
    public void setDottedLineEnabled(boolean dottedLineEnabled, int ellipseWidth,
            int ellipseHeight, int thickness, float[] pattern, float dottedLineWidth) {
        if (nativeCanvas == 0) {
            return;
        }
        // pattern must not be null, because its length is read here. The cached flag is updated
        // only after the native call returns.
        Native_setDottedLineEnabled(nativeCanvas, dottedLineEnabled, ellipseWidth, ellipseHeight,
                thickness, pattern, pattern.length, dottedLineWidth);
        mDottedLineEnable = dottedLineEnabled;
    }

    /**
     * Checks whether the dotted line is enabled.
     *
     * @return True if enabled, false if not.
     */
    @Override
    public boolean isDottedLineEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        return mDottedLineEnable;
    }

    /**
     * Highlights the location on the screen to emphasize stroke information. Marks the locations
     * with the given rectangle information.
     *
     * @param highlightInfoList
     *            A list of {@link SpenHighlightInfo} objects.
     */
    @Override
    public void setHighlight(ArrayList<SpenHighlightInfo> highlightInfoList) {
        if (nativeCanvas == 0) {
            return;
        }

        // Old highlights are cleared first, so each call replaces the whole set instead of adding
        // to it. A null list leaves the screen with no highlights.
        clearHighlight();
        mHighlightInfoList = highlightInfoList;
        if (mHighlightInfoList != null) {
            int size = mHighlightInfoList.size();
            for (int i = 0; i < size; i++) {
                SpenHighlightInfo info = mHighlightInfoList.get(i);
                Native_setHighLight(nativeCanvas, info.rect, info.size, info.color);
            }
        }
    }

    /**
     * Removes all the highlights set on the screen.
     *
     * @see #setHighlight(ArrayList)
     */
    @Override
    public void clearHighlight() {
        if (nativeCanvas == 0) {
            return;
        }
        // The native clear is skipped when no list is held, so a second clear in a row makes no
        // native call.
        if (mHighlightInfoList != null) {
            mHighlightInfoList = null;
            Native_clearHighLight(nativeCanvas);
        }
    }

    /**
     * Starts temporary stroke mode. The zoom pad is stopped first if it is enabled.
     */
    @Override
    public void startTemporaryStroke() {
        if (nativeCanvas == 0) {
            return;
        }
        // Stop zoom pad
        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        mIsTemporaryStroking = true;
        Native_startTemporaryStroke(nativeCanvas);
    }

    /**
     * Stops temporary stroke mode.
     *
     * @see #startTemporaryStroke()
     */
    @Override
    public void stopTemporaryStroke() {
        if (nativeCanvas == 0) {
            return;
        }
        // After temporary stroking stops, the notepad is refreshed so it shows the strokes just
        // finished.
        mIsTemporaryStroking = false;
        Native_stopTemporaryStroke(nativeCanvas);
        updateNotepad();
    }

    /**
     * Gets a list of the temporary strokes.
     *
     * @return A list of {@link SpenObjectStroke} objects.
     * @see #startTemporaryStroke()
     * @see #stopTemporaryStroke()
     */
    @Override
    public ArrayList<SpenObjectStroke> getTemporaryStroke() {
        if (nativeCanvas == 0) {
            return null;
        }
        // A fresh list is filled by native code on each call. It is null only when there is no
        // native canvas.
        ArrayList<SpenObjectStroke> resultList = new ArrayList<SpenObjectStroke>();
        Native_getTemporaryStroke(nativeCanvas, resultList);
        return resultList;
    }

    /**
     * Enables or disables the scroll bar.
     *
     * @param enabled
     *            True to enable scroll, false to disable scroll.
     */
    @Override
    public void setScrollBarEnabled(boolean enabled) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableScroll(enabled);
        }
    }

    /**
     * Checks whether scrolling of the window is enabled.
     *
     * @return The whether scroll state. True if enabled, false if not.
     * @see #setScrollBarEnabled(boolean)
     */
    @Override
    public boolean isScrollBarEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        return mScroll != null ? mScroll.isScroll() : false;
    }

    /**
     * Enables or disables the horizontal scroll bar.
     *
     * @param enabled
     *            True to enable scroll, false to disable scroll.
     */
    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableHorizontalScroll(enabled);
        }
    }

    /**
     * Checks whether horizontal scrolling of the window is enabled.
     *
     * @return The whether scroll state. True if enabled, false if not.
     * @see #setHorizontalScrollBarEnabled(boolean)
     */
    @Override
    public boolean isHorizontalScrollBarEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        return mScroll != null ? mScroll.isHorizontalScroll() : false;
    }

    /**
     * Enables or disables the vertical scroll bar.
     *
     * @param enabled
     *            True to enable scroll, false to disable scroll.
     */
    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableVerticalScroll(enabled);
        }
    }

    /**
     * Checks whether vertical scrolling of the window is enabled.
     *
     * @return The whether scroll state. True if enabled, false if not.
     * @see #setVerticalScrollBarEnabled(boolean)
     */
    @Override
    public boolean isVerticalScrollBarEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        return mScroll != null ? mScroll.isVerticalScroll() : false;
    }

    @Override
    public boolean isEditableTextBox() {
        // True only for a control that implements SpenTextBoxInterface and is currently editable.
        if (mControl != null) {
            if (mControl instanceof SpenTextBoxInterface) {
                if (((SpenTextBoxInterface) mControl).isEditable()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public RectF getZoomPadBoxRect() {
        if (nativeCanvas != 0 && mNotePad != null) {
            return mNotePad.getStrokeBoxRectF();
        } else {
            return null;
        }
    }

    @Override
    public RectF getZoomPadRect() {
        if (nativeCanvas != 0 && mNotePad != null) {
            Log.d("ZoomPad", "getZoomPadRect [" + mNotePad.getPadRectF().left + ", "
                    + mNotePad.getPadRectF().top + "]");
            return mNotePad.getPadRectF();
        } else {
            return null;
        }
    }

    @Override
    public boolean isZoomPadDrawing() {
        if (nativeCanvas != 0 && mNotePad != null) {
            return mNotePad.isStroking();
        } else {
            return false;
        }
    }

    @Override
    public void setZoomPadBoxHeight(float height) {
        if (nativeCanvas != 0 && mNotePad != null) {
            Log.d("ZoomPad", "setZoomPadBoxHeight [" + height + "]");
            mNotePad.setBoxHeight(height);
        }
    }

    @Override
    public float getZoomPadBoxHeight() {
        if (nativeCanvas != 0 && mNotePad != null) {
            return mNotePad.getBoxHeight();
        } else {
            return 0;
        }
    }

    @Override
    public void setZoomPadBoxPosition(PointF boxPoint) {
        if (nativeCanvas != 0 && boxPoint != null && mNotePad != null) {
            Log.d("ZoomPad", "setZoomPadBoxPosition [" + boxPoint.x + ", " + boxPoint.y + "]");
            mNotePad.setBoxPosition(boxPoint.x, boxPoint.y);
        }
    }

    @Override
    public PointF getZoomPadBoxPosition() {
        // The box position is the top-left corner of the notepad's stroke box rect.
        if (nativeCanvas != 0 && mNotePad != null) {
            PointF boxPoint = new PointF(0, 0);
            boxPoint.x = mNotePad.getStrokeBoxRectF().left;
            boxPoint.y = mNotePad.getStrokeBoxRectF().top;
            Log.d("ZoomPad", "getZoomPadBoxPosition [" + boxPoint.x + ", " + boxPoint.y + "]");
            return boxPoint;
        } else {
            return null;
        }
    }

    @Override
    public void setZoomPadPosition(PointF point) {
        if (nativeCanvas != 0 && point != null && mNotePad != null) {
            Log.d("ZoomPad", "setZoomPadPosition [" + point.x + ", " + point.y + "]");
            mNotePad.setPadPosition(point.x, point.y);
        }
    }

    @Override
    public PointF getZoomPadPosition() {
        if (nativeCanvas != 0 && mNotePad != null) {
            PointF point = new PointF(0, 0);
            point.x = mNotePad.getPadRectF().left;
            point.y = mNotePad.getPadRectF().top;
            Log.d("ZoomPad", "getZoomPadPosition [" + point.x + ", " + point.y + "]");
            return point;
        } else {
            return null;
        }
    }

    private void resetEraserInfo() {
        // Only the eraser drawing flag is cleared; no other eraser state is touched here.
        if (mIsEraserDrawing) {
            mIsEraserDrawing = false;
        }
    }

    @Override
    public void startZoomPad() {
        Log.d("SpenGLInView", "startZoomPad() called");
        if (nativeCanvas == 0 || mNotePad == null || mParentLayout == null || mPageDoc == null) {
            return;
        }
        if (mNotePad.isEnabled()) {
            return;
        }
        closeControl();

        // The zoom pad will not start while a stroke frame exists. closeControl() has already run
        // by this point, so an open control is closed even when the method returns here.
        if (mStrokeFrame != null)
            return;

        // Eraser, temporary stroke and in-progress stroke state are cleared before the notepad
        // takes over input, so none of them stays pending under it.
        resetEraserInfo();

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        cancelStroke();

        mParentLayout.addView(mNotePad);
        Bitmap backgroundImage = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        Native_getBackgroundBitmap(nativeCanvas, backgroundImage);

        // Bitmaps left from an earlier zoom pad session are recycled and dropped before new ones
        // are made, so each start holds exactly one bitmap per page layer. The list must already
        // exist; a null mZoomPadLayer throws here.
        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap b : mZoomPadLayer) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            mZoomPadLayer.clear();
        }
        // One full-size ARGB_8888 bitmap is made per page layer, each 4 bytes per pixel. A
        // 1080x1920 page with 3 layers takes about 3 x 8.3 MB, plus the background bitmap.
        for (int i = 0; i < mPageDoc.getLayerCount(); i++) {
            Bitmap layerImg = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            mZoomPadLayer.add(layerImg);
        }
        // Only the first layer bitmap is filled from the native layer here; the others stay blank
        // at this point. A page with zero layers leaves the list empty, and get(0) throws
        // IndexOutOfBoundsException.
        drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));

        // Screen start and pan/zoom state go to the notepad before start(), so it begins at the
        // canvas's current view rather than at the origin.
        mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
        mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
        mNotePad.setLayer(mZoomPadLayer);
        mNotePad.start(mParentLayout, mBitmapWidth, mBitmapHeight);
        mNotePad.setReference(backgroundImage);
        // The native canvas is told about the notepad only after the notepad has been started and
        // given its reference image.
        Native_setNotePadState(nativeCanvas, true);
    }

    @Override
    public void stopZoomPad() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        // The notepad is stopped before its layer bitmaps are recycled, so it is no longer using
        // them when they are released.
        mNotePad.stop();

        // The same recycle-and-clear as in startZoomPad, so layer memory is freed right away and a
        // later start rebuilds the list.
        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap b : mZoomPadLayer) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            mZoomPadLayer.clear();
        }
    }

    @Override
    public boolean isZoomPadEnabled() {
        if (nativeCanvas != 0 && mNotePad != null) {
            return mNotePad.isEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void setZoomPadBoxHeightEnabled(boolean isEnabled) {
        if (nativeCanvas != 0 && mNotePad != null) {
            mNotePad.setBoxHeightEnabled(isEnabled);
        }
    }

    @Override
    public void setZoomPadButtonEnabled(boolean isEnabled, boolean pen, boolean eraser, boolean extension, boolean exit) {
        if (nativeCanvas != 0 && mNotePad != null) {
            mNotePad.setButtonEnabled(isEnabled, pen, eraser, extension, exit);
        }
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList) {
        return drawObjectList(objectList, 0);
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int backgroundColor) {
        if (objectList == null || objectList.size() == 0) {
            return null;
        }

        // The output size is the union of every object's drawn rect. Width and height are
        // truncated to int, so a 10.7 x 4.2 union gives a 10 x 4 bitmap. An empty union makes
        // createBitmap throw, and that is reported as error 2.
        RectF rect = new RectF();
        for (SpenObjectBase object : objectList) {
            SpenEngineUtil.joinRect(rect, object.getDrawnRect());
        }

        try {
            Bitmap objectBitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
            // When the native draw fails, the bitmap made above is not returned and null is
            // returned instead.
            if (Native_drawObjectList(nativeCanvas, objectBitmap, objectList, objectList.size())) {
                // A background colour of 0 keeps the transparent object bitmap. Any other value
                // fills a second bitmap with that colour, draws the objects over it, and recycles
                // the first bitmap.
                if (backgroundColor != 0) {
                    Bitmap finalBitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(finalBitmap);
                    canvas.drawColor(backgroundColor);
                    canvas.drawBitmap(objectBitmap, 0f, 0f, new Paint());
                    objectBitmap.recycle();
                    return finalBitmap;
                } else {
                    return objectBitmap;
                }
            }
        } catch (Exception e) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2);
        }
        return null;
    }
}
