package com.samsung.android.sdk.pen.engine;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;

/**
 * Wraps a native canvas handle; while nativeCanvas is 0 every public call returns early with
 * false, 0, null or nothing.
 */
class SpenGLInView implements SpenInViewInterface {
   private long nativeCanvas;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;

    private SpenControlBase mControl;
    private SpenNotePad mNotePad;
    private SpenPageDoc mPageDoc = null;

    private boolean mMagicPenEnabled = true;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
   private SpenHoverListener mHoverListener = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;

    private SpenGLPageDragHandler mPageDragHandler = null;
     private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;

    /**
     * Holds a target bitmap, the region to fill and the x and y scale handed to the native capture
     * command.
     */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }

    private SpenTextMeasure mTextMeasure;
    private boolean mIsSkipTouch;

     private long mTouchProcessingTime;
    private View mView;
    private boolean mIsStretch;
    private float mStretchXRatio;
    private float mStretchYRatio;
    private boolean mIsStrokeDrawing;
    private boolean mIsEraserDrawing;
    private int mPrevHoverButtonState;

    private int mBitmapWidth = 0;
   private int mBitmapHeight = 0;
    private Paint mBlackPaint;
    private boolean mIsLongPressEnable;
    private SpenScrollBar mScroll = null;

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if ((event == null) || (nativeCanvas == 0)) {
            return true;
        }

        // A page drag left running when the hover tool action is no longer 1 is finished here,
        // before the hover is handed on.
        if (mPageDragHandler != null && mPageDragHandler.isWorking() && Native_getToolTypeAction(nativeCanvas, 2) != 1) {
            mPageDragHandler.finish(true);
        }

        // The copy only gates the text-measure teardown below; it is recycled straight away and
        // never passed on.
        MotionEvent copyEvent = MotionEvent.obtain(event);

        if (copyEvent != null) {
            if (mTextMeasure != null) {
                try {
                    mTextMeasure.finalize();
                }
                catch (Throwable throwable) {
                    Log.d("SpenGLInView", "text measure finalize fail");
                    throwable.printStackTrace();
                }
                mTextMeasure = null;
            }
            copyEvent.recycle();
        }

        int actionPriCondition;
        // The button that counts as the primary stylus button depends on API level:
        // BUTTON_SECONDARY below 23 and BUTTON_STYLUS_PRIMARY from 23.
        if (Build.VERSION.SDK_INT < 23) {
            actionPriCondition = MotionEvent.BUTTON_SECONDARY;
        } else {
            actionPriCondition = MotionEvent.BUTTON_STYLUS_PRIMARY;
        }
        int curButtonState = event.getButtonState();

        // The pointer icon is rebuilt only when the button state changes, so holding or releasing
        // the button between hover events swaps between the type-6 and type-2 tool icons without
        // redoing it on every move.
        if (curButtonState != mPrevHoverButtonState) {
            if (curButtonState == actionPriCondition) {
                setHoverPointer(getToolTypeAction(6));
            } else {
                setHoverPointer(getToolTypeAction(2));
            }
        }
        mPrevHoverButtonState = curButtonState;

        if (mIsToolTip && mHoverPointer != null) {
            mHoverPointer.onHoverEvent(event);

            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                // Reads element 0 of the object list, so this assumes the list is non-empty
                // whenever it is not null.
                if (mControl != null && mControl.getObjectList() != null && mPageDoc != null && mPageDoc.isObjectContained((SpenObjectBase) mControl.getObjectList().get(0))) {
                    mControl.onCanvasHoverEnter();
                }
            }
        }

        int actionType = event.getAction();
        if (actionType == MotionEvent.ACTION_HOVER_ENTER) {
            // Skip hover events that arrive too late to be processed in time
            long diffTime = SystemClock.uptimeMillis() - event.getEventTime();
            // An event is skipped when it has been queued longer than 100 ms plus the last
            // measured touch-processing time; with 40 ms processing, a hover that is 150 ms old is
            // skipped and one that is 130 ms old is not.
            mIsSkipTouch = diffTime > 100 + mTouchProcessingTime;
            if (mIsSkipTouch) {
                Log.d("SpenGLInView", "skiptouch hover action = " + actionType + " eventTime = " + event.getEventTime() + " downTime = " + event.getDownTime() + " systemTime = " + SystemClock.uptimeMillis() + " diffTime = " + diffTime);
            }
        }
        // The skip decision is taken only on HOVER_ENTER and then held for every later hover event
        // of the same sequence until the next enter resets it.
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
        if (nativeCanvas == 0) {
            return false;
        }

        return mIsLongPressEnable;
    }

    @Override
    public boolean setLongPressEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return false;
        }

        mIsLongPressEnable = enable;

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
    public boolean setTextCursorEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return false;
        }

        SpenTextBox.mHoverCursorEnable = enable;

        return true;
    }

    /**
     * Captures the visible view: at screen size when fitToScreen is set, otherwise at the size of
     * the page-bitmap and screen intersection.
     */
    @Override
    public Bitmap captureCurrentView(boolean fitToScreen) {
        if (nativeCanvas == 0) {
            return null;
        }

        // Both screen dimensions must be set before capture; the view is not laid out yet when
        // either is zero.
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            Log.e("SpenGLInView", "Not yet to create view");
            SpenError.ThrowUncheckedException(4, " : ScreenWidth or ScreenHeight is zero.");
            return null;
        }
        // The screen is refreshed first so the capture reflects the latest drawn state.
        Native_updateScreen(nativeCanvas);

        Bitmap bitmap1 = null;
        if (!fitToScreen) {
            try {
                bitmap1 = Bitmap.createBitmap(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);
            } catch (Throwable throwable) {
                Log.e("SpenGLInView", "Failed to create bitmap");
                SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
            }
        } else {
            try {
                bitmap1 = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            } catch (Throwable throwable) {
                Log.e("SpenGLInView", "Failed to create bitmap");
                SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
            }
        }

        // When bitmap creation fails the error call is expected to throw, so bitmap1 is never
        // dereferenced while null.
        if (!fitToScreen) {
            // The full-size path passes a BitmapInfo with ratio 1 and a rectangle covering the
            // whole bitmap, while the fit path passes the bare bitmap under a different command.
            BitmapInfo info = new BitmapInfo();
            info.bitmap = bitmap1;
            info.rect = new RectF(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
            info.ratioX = 1.0f;
            info.ratioY = 1.0f;

            ArrayList<Object> list = new ArrayList<Object>();
            list.add(info);
            Native_command(nativeCanvas, 2, list, list.size());
        } else {
            ArrayList<Object> list = new ArrayList<Object>();
            list.add(bitmap1);
            Native_command(nativeCanvas, 11, list, list.size());
        }
        return bitmap1;
    }

    @Override
    public boolean setTransparentBackgroundImage(Bitmap bitmap, int width, int height, int flags, boolean keepRatio) {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_setTransparentBackgroundImage(nativeCanvas, bitmap, width, height, flags, keepRatio);
    }

    @Override
    public boolean setTransparentBackgroundColor(boolean enable, int color) {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_setTransparentBackgroundColor(nativeCanvas, enable, color);
    }

    /**
     * Captures the full page bitmap and returns a scaled copy; scale 0.5 on a 1000x800 page gives
     * 500x400. The full-size source is recycled after scaling.
     */
    @Override
    public Bitmap capturePage(float scale) {
        if (nativeCanvas == 0) {
            return null;
        }

        Bitmap bitmap1 = null;
        try {
            bitmap1 = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable throwable) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
            bitmap1 = null;
        }

        ArrayList<Object> list = new ArrayList<Object>();
        list.add(bitmap1);
        // The fixed target mode passed here matches the value used by the targetType overload only
        // for its default case in form, not in value.
        list.add(Integer.valueOf(285212672));
        Native_command(nativeCanvas, 9, list, list.size());

        // Unlike the other overloads there is no null check here, so this relies on the error call
        // throwing when creation fails.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap1, (int) (mBitmapWidth * scale), (int) (mBitmapHeight * scale), true);
        bitmap1.recycle();

        return scaledBitmap;
    }

    @Override
    public Bitmap capturePage(float scale, boolean usePaint) {
        if (nativeCanvas == 0) {
            return null;
        }

        // Without usePaint this is the same as the single-argument capture.
        if (!usePaint) {
            return capturePage(scale);
        }

        Bitmap bitmap1 = null;
        try {
            bitmap1 = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable throwable) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
            bitmap1 = null;
        }

        if (bitmap1 != null) {
            ArrayList<Object> list = new ArrayList<Object>();
            list.add(bitmap1);
            Native_command(nativeCanvas, 6, list, list.size());

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap1, (int) (mBitmapWidth * scale), (int) (mBitmapHeight * scale), true);
            bitmap1.recycle();

            return scaledBitmap;
        } else {
            return null;
        }
    }

    @Override
    public Bitmap capturePage(float scale, int targetType)
   {
       if (nativeCanvas == 0)
           return null;

       int targetMode = targetType;
       // A targetType of 0 is replaced by a fixed default mode; any other value is passed through
       // unchanged.
       if (targetType == 0)
           targetMode = 285212945;
       Bitmap bitmap1 = null;
       try
       {
           bitmap1 = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
       }
       catch (Throwable throwable)
       {
           Log.e("SpenGLInView", "Failed to create bitmap");
           SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
           bitmap1 = null;
       }
       if (bitmap1 != null)
       {
           ArrayList<Object> list = new ArrayList<Object>();
           list.add(bitmap1);
           list.add(Integer.valueOf(targetMode));
           Native_command(nativeCanvas, 9, list, list.size());
           Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap1, (int) (mBitmapWidth * scale), (int) (mBitmapHeight * scale), true);
           bitmap1.recycle();
           return scaledBitmap;
       }
       else
           return null;
   }

    @Override
    public Bitmap captureOnBackground() {
        if (nativeCanvas == 0) {
            return null;
        }

        // The capture is sized to the page background image, so a page without one fails at
        // creation and returns null.
        Bitmap bitmap1 = null;
        try {
            Bitmap bgImage = mPageDoc.getBackgroundImage();
            bitmap1 = Bitmap.createBitmap(bgImage.getWidth(), bgImage.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Throwable throwable) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
            bitmap1 = null;
        }

        if (bitmap1 != null) {
            ArrayList<Object> list = new ArrayList<Object>();
            list.add(bitmap1);
            Native_command(nativeCanvas, 14, list, list.size());

            return bitmap1;
        } else {
            return null;
        }
    }

    @Override
    public void setToolTypeAction(int type, int toolType) {
        if (nativeCanvas == 0) {
            return;
        }

        // Tool changes are ignored entirely while an eraser stroke is in progress; a pen stroke in
        // progress is cancelled instead.
        if (mIsEraserDrawing == true) {
            return;
        }
        if (mIsStrokeDrawing == true) {
           cancelStroke();
        }

        // For any type other than 5, a tool type of 5 disables touch on the active control and
        // every other tool type enables it.
        if (mControl != null && type != 5) {
            if (toolType == 5) {
                mControl.setTouchEnabled(false);
            } else {
                mControl.setTouchEnabled(true);
            }
        }

        if (mScroll != null) {
            mScroll.setToolTypeAction(type, toolType);
        }

        if (type == 2) {
            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
                setHoverPointer(toolType);
            }
        }

        // The note pad receives the pointer drawable after setHoverPointer has run, so it shows
        // the icon for the new tool.
        if (mNotePad != null) {
            mNotePad.setToolTypeAction(type, toolType);

            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        Native_setToolTypeAction(nativeCanvas, type, toolType);
    }

    /**
     * Picks the hover icon for a tool action: 2 and 8 use the pen icon and hover point, 3 the
     * eraser, 4 the remover, 6 the selection and 5 the plain hover image; anything else clears the
     * icon.
     */
    private void setHoverPointer(int toolTipAction) {
        if (toolTipAction == 2 || toolTipAction == 8) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeCanvas), Native_getPenColor(nativeCanvas), Native_getPenSize(nativeCanvas)));
            mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeCanvas));
        } else if (toolTipAction == 3 && mToolTip != null) {
            // In stretch mode the icon is scaled by the stretch ratios so it matches the stretched
            // canvas.
            if (mIsStretch) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas), mStretchXRatio, mStretchYRatio));
            } else {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas)));
            }
            mHoverPointer.setPenHoverPoint(null);
        } else if (toolTipAction == 4) {
            int removeType = Native_getRemoverType(nativeCanvas);
            // Remover type 0 uses a size of 20 and type 1 a size of 40; any other type keeps the
            // previous drawable.
            if (removeType == 0) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchXRatio, mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                }
            } else if (removeType == 1) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchXRatio, mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                }
            }
            mHoverPointer.setPenHoverPoint(null);
        } else if (toolTipAction == 6) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(Native_getSelectionType(nativeCanvas)));
           mHoverPointer.setPenHoverPoint(null);
        } else if (toolTipAction == 5) {
           mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
            mHoverPointer.setPenHoverPoint(null);
        } else {
            mHoverPointer.setPointerDrawable(null);
            mHoverPointer.setPenHoverPoint(null);
        }
    }

    @Override
    public int getToolTypeAction(int type) {
        if (nativeCanvas == 0) {
            return 0;
        }

        return Native_getToolTypeAction(nativeCanvas, type);
    }

    @Override
    public void setZoomable(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }

        Native_enableZoom(nativeCanvas, enable);
    }

    @Override
    public boolean isZoomable() {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_isZoomable(nativeCanvas);
    }

    @Override
    public void setZoom(float zoom, float x, float y) {
        if (nativeCanvas == 0) {
            return;
        }

        Native_setZoom(nativeCanvas, zoom, x, y);
        // The note pad is resynced after every zoom change so it tracks the new view.
        updateNotepad();
    }

    @Override
    public float getZoomRatio() {
        if (nativeCanvas == 0) {
            return 0;
        }

        return Native_getZoomRatio(nativeCanvas);
    }

    @Override
    public PointF getFrameStartPosition() {
        if (nativeCanvas == 0) {
            return null;
        }

        return new PointF(mScreenStartX, mScreenStartY);
    }

    @Override
    public boolean setMaxZoomRatio(float maxZoomRatio) {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_setMaxZoomRatio(nativeCanvas, maxZoomRatio);
    }

    @Override
    public float getMaxZoomRatio() {
        if (nativeCanvas == 0) {
            return 0;
        }

        return Native_getMaxZoomRatio(nativeCanvas);
    }

    @Override
    public boolean setMinZoomRatio(float minZoomRatio) {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_setMinZoomRatio(nativeCanvas, minZoomRatio);
    }

    @Override
    public float getMinZoomRatio() {
        if (nativeCanvas == 0) {
            return 0;
        }

        return Native_getMinZoomRatio(nativeCanvas);
    }

    @Override
    public void setPan(PointF pan) {
        if (nativeCanvas == 0) {
            return;
        }

        // Any positive pan offset turns off the cursor check of a text box or shape control before
        // the scroll is applied.
        if (pan.x > 0 || pan.y > 0) {
            if (mControl != null && mControl instanceof SpenTextBoxInterface) {
                if (mControl instanceof SpenControlTextBox) {
                    ((SpenControlTextBox) mControl).setCheckCursorOnScroll(false);
                } else if (mControl instanceof SpenControlShape) {
                    ((SpenControlShape) mControl).setCheckCursorOnScroll(false);
                }
            }
        }

        Native_setPan(nativeCanvas, pan.x, pan.y, true);
    }

    @Override
    public PointF getPan() {
        if (nativeCanvas == 0) {
            return null;
        }

        PointF pan = new PointF();
        Native_getPan(nativeCanvas, pan);

        return pan;
    }

    @Override
    public void setBlankColor(int color) {
        if (nativeCanvas == 0) {
            return;
        }

        // The paint keeps the colour for getBlankColor and is shared with the page-drag handler,
        // so both stay in step with the native blank colour.
        mBlackPaint.setColor(color);
        Native_setBlankColor(nativeCanvas, color);

        if (mPageDragHandler != null) {
            mPageDragHandler.setPaint(mBlackPaint);
        }
    }

    @Override
    public int getBlankColor() {
        if (nativeCanvas == 0) {
            return 0;
        }

        return mBlackPaint.getColor();
    }

    /**
     * The width and height come from the page document, not the view, and are 0 when no page is
     * set.
     */
    @Override
    public int getCanvasWidth() {
        if (nativeCanvas == 0) {
            return 0;
        }

        int width = 0;
        if (mPageDoc != null) {
            width = mPageDoc.getWidth();
        }

        return width;
    }

    @Override
    public int getCanvasHeight() {
        if (nativeCanvas == 0) {
            return 0;
        }

        int height = 0;
        if (mPageDoc != null) {
            height = mPageDoc.getHeight();
        }

        return height;
    }

    /**
     * Nothing changes when obj is null, even when a listener is given.
     */
    @Override
    public void setBackgroundColorChangeListener(Object obj, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        if (obj != null) {
            Log.d("SpenGLInView", "setBackgroundColorListener");

            mBackgroundColorChangeListener = listener;
            if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
                boolean onPage = false;
                if (mPageDoc.hasBackgroundImage()) {
                    onPage = true;
                }
                // The top byte of the background colour is its alpha; 0xFF336699 gives 255 and
                // counts as on-page, and so does any background image.
                int bgAlpha = (int) (mPageDoc.getBackgroundColor() >> 24) & 0x000000FF;
                if (bgAlpha == 255)
                    onPage = true;

                // The listener is called only when the on-page state differs from the last known
                // state, so repeated calls with no change report nothing.
                if (onPage != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(onPage);
                    mMagicPenEnabled = onPage;
                }
            }
        }
    }
};
