package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Trace;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.Surface;
import android.view.View;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.hyperlink.CustomLinkify;
import com.samsung.android.sdk.pen.engine.hyperlink.DateTimeLinkify;
import com.samsung.android.sdk.pen.engine.hyperlink.Patterns;
import com.samsung.android.sdk.pen.engine.hyperlink.SpenTextSpan;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenTextureInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Java half of a native infinity-canvas view; nativeCanvas holds the native handle, and most entry
 * points return early while it is 0 so no native call gets a null handle.
 */
class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * Handle returned by Native_init; 0 means no native canvas exists, and the guarded methods
     * then return null, false or nothing instead of calling native code.
     */
    private long nativeCanvas;
    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    private boolean mIsStrokeDrawing;
    private boolean mIsSkipTouch;
    private boolean mbAutoRecogniztion;
    private boolean mEnableHapticSound;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener;
    private SpenAutoRecognizer mAutoRecognizer;
    private SpenSetPageDocListener mSpenSetPageDocListener = null;
    private SpenActionLinkListener mActionLinkListener = null;
    private SpenActionLink mActionLink;
    private SpenScrollBar mScroll = null;
    private Runnable mActionLinkRunnable;
    private Handler mActionLinkHandler;

    private static native boolean Native_isSupported();
    private static native long Native_init();
    private static native boolean Native_construct(long canvas, Context context, SpenInfinityInView inView, SpenHwuiHandler handler);
    private static native long Native_createHwuiFunctor(long canvas);
    private static native void Native_finalizeOnHwuiThread(long canvas, long functor);

    /**
     * Holds the view only weakly, so a queued message does not keep a dropped view alive; messages
     * that arrive after the view is collected are ignored.
     */
    private static class SetPageDocHandler extends Handler {
        private final WeakReference<SpenInfinityInView> mSpenInfinityView;

        SetPageDocHandler(SpenInfinityInView spenInfinityView) {
            mSpenInfinityView = new WeakReference<SpenInfinityInView>(spenInfinityView);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenInfinityInView spenInfinityView = mSpenInfinityView.get();
            if(spenInfinityView == null) return;
            Log.d("SpenInfinityInView", "SetPageDocHandler");
            // The canvas is redrawn with a null region first, and only then is the notepad state
            // updated from the new page document.
            spenInfinityView.onUpdateCanvas(null, false);
            spenInfinityView.updateNotepad();
        }
    }

    /**
     * Both the HWUI path and the native library must report support; the native check is never
     * reached when HWUI is unavailable.
     */
    public static boolean isSupported() {
        return SpenHwuiHandler.isHWUISupported() && Native_isSupported();
    }

    /**
     * Called with the id of the finished document; nId is not used, and the listener receives the
     * current mPageDoc.
     */
    private void onPageDocCompleted(int nId) {
        Log.d("SpenInfinityInView", "onPageDocCompleted");

        if (mSpenSetPageDocListener != null) {
            mSpenSetPageDocListener.onCompleted(mPageDoc);
        }
    }

    /**
     * Nothing is drawn when both lists are null, or when both are non-null and empty. A null list
     * paired with an empty one still reaches native code.
     */
    private void drawTemporaryObject(final ArrayList<SpenObjectBase> arrInsertedObjectList,
                                     final ArrayList<SpenObjectBase> arrErasedObjectList, int nType) {
        if(arrInsertedObjectList == null && arrErasedObjectList == null) {
            return;
        }

        if (arrInsertedObjectList != null && arrInsertedObjectList.size() == 0 && arrErasedObjectList != null && arrErasedObjectList.size() == 0) {
            return;
        }

        // Touch handling is flagged as skipped for the length of the native draw. The flag is
        // reset only if the native call returns normally.
        mIsSkipTouch = true;
        Native_drawTemporaryObject(nativeCanvas, arrInsertedObjectList, arrErasedObjectList, nType);
        mIsSkipTouch = false;
    }

    /**
     * The recognizer only receives MOVE events, and only while auto recognition is on; it is given
     * the current zoom ratio before each event. The result is always false, so the event is never
     * consumed here.
     */
    private boolean onTouchAutoRecognition(MotionEvent event, int touchAction) {
        if (mAutoRecognizer != null && touchAction == MotionEvent.ACTION_MOVE && mbAutoRecogniztion == true) {
            mAutoRecognizer.setZoomRatio(getZoomRatio());
            mAutoRecognizer.onTouch(event, touchAction);
        }

        return false;
    }

    @Override
    public void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener listener) {
        mAutoReconitionListener = listener;
    }

    @Override
    public void setUnderline(boolean bUnderline) {
        if(nativeCanvas == 0) return;

        Native_setUnderline(nativeCanvas, bUnderline);
    }

    @Override
    public void stopTouch(boolean bStop) {
        if(nativeCanvas == 0) return;

        Native_stopTouch(nativeCanvas, bStop);
    }

    @Override
    public void enableHapticSound(boolean enable) {
        mEnableHapticSound = enable;
    }

    /**
     * Trace sections exist only from API 18. Each sample becomes an empty begin/end pair whose
     * name carries the coordinates, so positions appear in a system trace.
     */
    private void printTrace(MotionEvent event) {
        if(SDK_VERSION >= 18) {
            int historySize = event.getHistorySize();
            // Historical samples are emitted oldest first, before the current position.
            for(int i = 0; i < historySize; i++) {
                Trace.beginSection("SPenSDK InputPosition historicalX : " + event.getHistoricalX(i)
                        + " , historicalY : " + event.getHistoricalY(i));
                Trace.endSection();
            }
            Trace.beginSection("SPenSDK InputPosition X : " + event.getX() + " , Y : " + event.getY());
            Trace.endSection();
            Trace.beginSection("SPenSDK InputPosition rawX : " + event.getRawX() + " , rawY : " + event.getRawY());
            Trace.endSection();
        }
    }

    /**
     * The Handler is bound to the looper of the calling thread, so this must be called on a thread
     * that has a looper. The handle is read again when the runnable runs, because the canvas may
     * be gone by then.
     */
    public void invokeUiThread() {
        Log.d("SpenInfinityInView", "InvokeUiThread");

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(nativeCanvas == 0) return;
                Native_progressUiThread(nativeCanvas);
            }
        };
        handler.post(runnable);
    }

    /**
     * A second report for the link that is already open is ignored; any other id closes the
     * current link before the new one is shown.
     */
    private void onActionLink(int id, ArrayList<SpenObjectBase> objects, String hyperText, int type, int hyperTextType) {
        Log.d("SpenInfinityInView", "onActionLink, id:" + id + ", type:" + type + ", hyperText:" + hyperText);

        if (mActionLink!= null) {
            if (mActionLink.getmActionLinkId() == id) {
                Log.d("SpenInfinityInView", "ActionLink is already enabled");
                return;
            }
        }

        closeActionLink();

        SpenActionLink actionLink = new SpenActionLink(mContext, mPageDoc);
        actionLink.setObject(objects);
        actionLink.setActionLinkInfo(id, type, hyperText, hyperTextType);
        actionLink.setActionLinkListener(mActionLinkListener);
        actionLink.setActionLinkSelectListener(new ActionLinkSelectListener());

        setActionLink(actionLink);

        // The close timer of the previous link is cancelled so it cannot close the new link early.
        if (mActionLinkHandler != null) {
            mActionLinkHandler.removeCallbacks(mActionLinkRunnable);
        }

        mActionLinkRunnable = new Runnable() {
            @Override
            public void run() {
                closeActionLink();
            }
        };

        // A new Handler is made on every call, bound to the looper of the calling thread; the link
        // closes itself 3000 ms after it opens.
        mActionLinkHandler = new Handler();
        mActionLinkHandler.postDelayed(mActionLinkRunnable, 3000); // the action link closes after 3 seconds
    }

    @Override
    public void semSetPointerIcon(int nType, PointerIcon icon) {
        if (mScroll != null) {
            mScroll.semSetPointerIcon(nType, icon);
        }
    }

    @Override
    public Bitmap captureOnBackground() {
        return null;
    }

    @Override
    public boolean getPageDocTransparency() {
        return false;
    }

    private static native void Native_update(long canvas);
    private static native void Native_updateScreen(long canvas);
    private static native void Native_updateWithAnimation(long canvas);

    private static native void Native_progressUiThread(long canvas);
    private static native void Native_cancelStroke(long canvas);
    private static native int Native_getSelectionType(long canvas);
    private static native void Native_setSelectionType(long canvas, int nType);
    private static native float Native_getPenSize(long canvas);
    private static native void Native_setPenSize(long canvas, float fWidth);
    private static native void Native_setPenColor(long canvas, int color);
    private static native int Native_getPenColor(long canvas);
    private static native String Native_getPenStyle(long canvas);
    private static native boolean Native_setPenStyle(long canvas, String strPenName);
    private static native float Native_getEraserSize(long canvas);
    private static native void Native_setEraserSize(long canvas, float fSize);
    private static native int Native_getRemoverType(long canvas);
    private static native void Native_setRemoverType(long canvas, int Type);
    private static native float Native_getRemoverSize(long canvas);
    private static native void Native_setRemoverSize(long canvas, float fWidth);
    private static native void Native_updateDragRects(long canvas, RectF rectOut, RectF rectIn, RectF rectDst, RectF rectSrc, RectF rectBitmap);
    private static native void Native_resetExternalTexture(long canvas, int Type);
    private static native boolean Native_setExternalTexture(long canvas, int Type, SpenTextureInfo[] textureInfos);
    private static native SpenTextureInfo[] Native_getCurrentTexture(long canvas, int Type);

    @Override
    public void resetExternalTexture(int Type) {
        if(nativeCanvas == 0) return;

        Native_resetExternalTexture(nativeCanvas, Type);
    }

    @Override
    public boolean setExternalTexture(int Type, SpenTextureInfo[] textureInfos) {
        if(nativeCanvas == 0) return false;

        return Native_setExternalTexture(nativeCanvas, Type, textureInfos);
    }

    @Override
    public SpenTextureInfo[] getCurrentTexture(int Type) {
        if(nativeCanvas == 0) return null;

        return Native_getCurrentTexture(nativeCanvas, Type);
    }

    private static native String Native_getCanvasCacheFilePath(long canvas, int nPageNum);
    @Override
    public String getCanvasCacheFilePath(int nPageNum) {
        if(nativeCanvas == 0) return null;

        return Native_getCanvasCacheFilePath(nativeCanvas, nPageNum);
    }
    private static native int Native_getCanvasPixel(long canvas, int x, int y);

    private native static void Native_setZoom(long canvas, float fZoomRatio, float px, float py);

    private native static void Native_setZoomDistance(long canvas, int nNumber);

    private native static float Native_getZoomRatio(long canvas);

    private native static void Native_setMaxHeight(long viewHandle, int maxHeight);
    /**
     * After the native maximum height changes, the zoom state is recomputed to match. This call
     * does not check nativeCanvas for 0.
     */
    @Override
    public void setMaxHeight(int maxHeight) {
        Native_setMaxHeight(nativeCanvas, maxHeight);
        deltaZoomSizeChanged();
    }

    private native static int Native_getMaxHeight(long viewHandle);
    /**
     * Reads straight from native code with no check for a 0 handle.
     */
    @Override
    public int getMaxHeight() {
        return Native_getMaxHeight(nativeCanvas);
    }

    /**
     * Returns the hypertext type only when exactly one span is found, and writes that span's start
     * and end into range (x = start, y = end). It returns 0 for null or empty text, for no match,
     * and for several matches; range is left unchanged in those cases.
     */
    private int checkHyperText(String text, Point range) {
        if(text != null && !text.isEmpty()) {
            Log.d("SpenInfinityInView", "checkHyperText :" + text);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ArrayList<SpenTextSpan> spanList = new ArrayList<SpenTextSpan>();
            CustomLinkify.addLinks(builder, 15, spanList);

            // CustomLinkify leaves URLSpans in the builder. They are removed so the phone scan
            // below sees only its own spans; removal runs from the end of the array.
            URLSpan[] urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
            for(int i = urlSpans.length - 1; i >= 0; i--) {
                builder.removeSpan(urlSpans[i]);
            }

            // phone numbers are accepted only when longer than 6 characters
            Linkify.MatchFilter phoneFilter = new Linkify.MatchFilter() {
                @Override
                public boolean acceptMatch(CharSequence sequence, int start, int end) {
                    return end > start + 6;
                }
            };
            Linkify.addLinks(builder, Patterns.PHONE, "tel:", phoneFilter, null);
            // Every URLSpan left at this point comes from the phone pass. Each one is recorded
            // with hypertext type 3.
            for(URLSpan urlSpan : builder.getSpans(0, builder.length(), URLSpan.class)) {
                int spanStart = builder.getSpanStart(urlSpan);
                int spanEnd = builder.getSpanEnd(urlSpan);
                SpenTextSpan phoneSpan = new SpenTextSpan(16, spanStart, spanEnd, 2);
                phoneSpan.setHypertextType(3);
                spanList.add(phoneSpan);
            }

            // Date and time matches are added last; all three passes feed the single-match rule
            // below.
            DateTimeLinkify.addLinks(builder, 16, mContext, spanList);
            for(SpenTextSpan textSpan : spanList) {
                Log.d("SpenInfinityInView", "hyperType:" + textSpan.getHypertextType() + ", dateType:" + textSpan.getDateTimeType()
                        + ", [" + textSpan.getStart() + "~" + textSpan.getEnd() + "]");
            }

            // For example, text with one phone number and one date gives two spans, so the result
            // is 0 and nothing is linked.
            if(spanList.size() == 1) {
                SpenTextSpan textSpan = spanList.get(0);
                range.x = textSpan.getStart();
                range.y = textSpan.getEnd();
                return textSpan.getHypertextType();
            }
        }
        return 0;
    }

    /**
     * Native code calls these around each stroke, so mIsStrokeDrawing is true only while a stroke
     * is in progress.
     */
    private void onStartDrawStroke() {
        Log.d("SpenInfinityInView", "onStartDrawStroke - mIsStrokeDrawing:true");
        mIsStrokeDrawing = true;
    }

    private void onEndDrawStroke() {
        Log.d("SpenInfinityInView", "onEndDrawStroke - mIsStrokeDrawing:false");
        mIsStrokeDrawing = false;
    }

    private native static void Native_setScreenSize(long viewHandle, int nWidth, int nHeight);

    private native static void Native_setScreenStartPointY(long viewHandle, int nStartY);

    private native static void Native_inVisibleUpdate(long canvas, int nWidth, boolean bIsWidth, boolean bOneTime);

    private native static int Native_getReplayState(long canvas);

    private static native void Native_setDensity(long canvas, float density);

    private static native void Native_setScreenFrameBuffer(long viewHandle, Bitmap bitmap);

    private native static boolean Native_startReplay(long canvas);
    private native static boolean Native_pauseReplay(long canvas);
    private native static boolean Native_resumeReplay(long canvas);
    private native static boolean Native_stopReplay(long canvas);
    private native static boolean Native_setReplayPosition(long canvas, int position);
    private native static boolean Native_setReplaySpeed(long canvas, int position);

    private static native boolean Native_setPageDoc(long canvas, SpenPageDoc pageDoc, boolean bHWUIOnly);

    private static native boolean Native_setActionLink(long canvas, boolean enable);
    private static native boolean Native_isActionLinkEnabled(long canvas);
    private static native boolean Native_onActionLinkSelected(long canvas, int nLinkId);
    private static native void Native_setObjectHighlight(long canvas, ArrayList<SpenObjectBase> objectBaseList);

    private static native boolean Native_drawObjectList(long canvas, Bitmap bitmap, ArrayList<SpenObjectBase> list, int nStartPage);
    private static native void Native_drawTemporaryObject(long canvas, ArrayList<SpenObjectBase> arrInsertedObjectList, ArrayList<SpenObjectBase> arrErasedObjectList, int nType);
    private static native void Native_drawObjectPreview(long canvas, SpenObjectBase objectBase);
    private static native void Native_startTemporaryStroke(long canvas);
    private static native void Native_stopTemporaryStroke(long canvas);
    private static native void Native_getTemporaryStroke(long canvas, ArrayList<SpenObjectStroke> resultList);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onLowMemory() {
    }

    private static native void Native_onTrimMemory(long canvas);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    private static native void Native_onResume(long canvas);

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
    }

    private static native boolean Native_isWorkingAnimation(long canvas);

    @Override
    public void setMouseWheelZoomEnabled(boolean bEnable) {
    }

    @Override
    public void surfaceDestroyed() {
    }

    @Override
    public boolean surfaceCreated(Surface surface) {
        return false;
    }

    @Override
    public boolean surfaceChanged(Surface surface, int format, int ratio) {
        return false;
    }

    /**
     * Passes the chosen link id back to native code. nativeCanvas is not checked for 0 here.
     */
    private class ActionLinkSelectListener implements SpenActionLink.SelectListener {
        @Override
        public void onSelect(int nLinkId) {
            Native_onActionLinkSelected(nativeCanvas, nLinkId);
        }
    } // end of ActionLinkSelectListener

    /**
     * Holds a link id but always closes whatever link is open, whatever that id is.
     */
    private class actionLinkRunnable implements Runnable {
        private int mId;

        actionLinkRunnable(int id) {
            mId = id;
        }

        @Override
        public void run() {
            closeActionLink();
        }
    }

    private static native void Native_startAnimation(long canvas, int Direction);
    private static native void Native_setAnimationType(long canvas, int Type);
    private static native void Native_getBackgroundBitmap(long canvas, Bitmap bitmapResource);

    private static native void Native_enableZoom(long canvas, boolean enableZoom);

    private static native void Native_loadCachePageDoc(long canvas, int nPageIndex);

    private static native void Native_onPageAnimationStop(long canvas);
    private static native void Native_removePrevCanvasBitmap(long canvas);
    private static native void Native_removeNextCanvasBitmap(long canvas);
    private static native void Native_removeCanvasBitmap(long canvas);
    private static native void Native_setPrevCanvasBitmap(long canvas, int width, int height, int id);
    private static native void Native_setNextCanvasBitmap(long canvas, int width, int height, int id);
    private static native boolean Native_saveScreenshotForAnimation(long canvas, boolean onBitmapClear);

    private static native void Native_enablePreDraw(long canvas, boolean enable);
    private static native void Native_enablePostDraw(long canvas, boolean enable);

    private static native void Native_setDottedLineEnabled(long canvas, boolean enable, int nColor, int nWidth, int nPenSize, float[] resultList, int nLength, float fZoomFactor);
    private static native void Native_updateDottedLine(long canvas);

    private static native void Native_enablePenCurve(long canvas, boolean enable);
    private static native boolean Native_isPenCurve(long canvas);
    private static native void Native_enableShapeFill(long canvas, boolean enable);
    private static native boolean Native_isShapeFillEnabled(long canvas);
    private static native void Native_setShapeFillColor(long canvas, int color);
    private static native int Native_getShapeFillColor(long canvas);
    private static native void Native_setShapeFillAlpha(long canvas, int alpha);
    private static native int Native_getShapeFillAlpha(long canvas);
    private static native void Native_enableShapeLineStroke(long canvas, boolean enable);
    private static native boolean Native_isShapeLineStroke(long canvas);
    private static native void Native_setShapeLineColor(long canvas, int color);
    private static native int Native_getShapeLineColor(long canvas);
    private static native void Native_setShapeLineSize(long canvas, float size);
    private static native float Native_getShapeLineSize(long canvas);
    private static native void Native_setShapeLineAlpha(long canvas, int alpha);
    private static native int Native_getShapeLineAlpha(long canvas);

    private static native boolean Native_isZoomable(long canvas);
    private static native void Native_setPan(long canvas, float x, float y, boolean bFlag);
    private static native void Native_getPan(long canvas, PointF pointF);
    private static native float Native_getMinZoomRatio(long canvas);
    private static native boolean Native_setMinZoomRatio(long canvas, float minZoomRatio);
    private static native float Native_getMaxZoomRatio(long canvas);
    private static native boolean Native_setMaxZoomRatio(long canvas, float maxZoomRatio);

    private static native void Native_setNotePadState(long canvas, boolean bState);
    private static native void Native_setPageDocDrag(long canvas, SpenPageDoc pageDoc, SpenPageDoc selectedPageDoc);
    private static native void Native_setDragState(long canvas, int dragState);

    private static native void Native_setBlankColor(long canvas, int nColor);

    private static native void Native_setBitmapSize(long canvas, int nWidth, int nHeight);
    private static native void Native_setCanvasBitmap(long canvas, int nWidth, int nHeight, int nId);
    private static native boolean Native_onHover(long canvas, MotionEvent event, int action);
    private static native boolean Native_onLongPress(long canvas, MotionEvent event, int action);
    private static native boolean Native_onSingleTapUp(long canvas, MotionEvent event, int action);
    private static native void Native_updateImgAniParams(long canvas, RectF rectf, float scale);

    private static native void Native_setAdvancedSetting(long canvas, String strSetting);
    private static native String Native_getAdvancedSetting(long canvas);
    private static native void Native_setEraserType(long canvas, int eraserType);
    private static native int Native_getEraserType(long canvas);

    private static native ArrayList<Object> Native_command(long canvas, int command, ArrayList<Object> newAtrributeList, int flags);
    private static native void Native_setScreenOrientation(long canvas, int orientation);
    private static native void Native_updateHighLight(long canvas, int nType, RectF rect, float nTickness, int nColor);
    private static native void Native_setHighLight(long canvas, RectF rect, float nTickness, int nColor);
    private static native void Native_clearHighLight(long canvas);

    private static native void Native_setHyperTextViewEnabled(long canvas,  boolean enable);

    private static native void Native_setImgAniState(long canvas, int imgAniState);

    private static native void Native_setUnderline(long canvas, boolean bUnderline);
    private static native void Native_stopTouch(long canvas, boolean bStop);

    private static native boolean Native_onTouch(long canvas, MotionEvent event, int action);

    private static native boolean Native_updateUndo(long canvas, SpenPageDoc.HistoryUpdateInfo[] arrUpdateInfo, int nPageIndex);

    private static native boolean Native_updateRedo(long canvas, SpenPageDoc.HistoryUpdateInfo[] arrUpdateInfo, int nPageIndex);

    private static native void Native_setToolTypeAction(long canvas, int toolType, int action);
    private static native int Native_getToolTypeAction(long canvas, int toolType);

    private static native boolean Native_setTransparentBackgroundColor(long canvas, boolean setBackground, int backgroundColor);
    private static native boolean Native_setTransparentBackgroundImage(long canvas, Bitmap backgroundImage, int backgroundImageMode, int offsetX, int offsetY, boolean showDefault);

}
