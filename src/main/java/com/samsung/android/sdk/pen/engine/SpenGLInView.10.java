package com.samsung.android.sdk.pen.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Trace;
import android.util.Log;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;

class SpenGLInView implements SpenInViewInterface {
    /**
     * Cached once per class load and used to gate calls that need a newer API level.
     */
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    //Local screen information
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;

    //Resources, context and listeners
    private Context mContext = null;
    private Resources mSdkResources = null;
    private SpenPageDoc mPageDoc = null;
    private SpenControlListener mControlListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenDrawListener mPreDrawListener = null;
    private SpenDrawListener mPostDrawListener = null;
    private SpenFlickListener mFlickListener = null;
    private SpenHoverListener mHoverListener = null;
    private SpenPageEffectListener mPageEffectListener = null;
    private SpenHyperTextListener mHyperTextListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenReplayListener mReplayListener = null;
    private SpenLayeredReplayListener mLayeredReplayListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenTextScrollListener mTextScrollListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
    private SpenPageDragListener mPageDragListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private SpenSetPageDocListener mSpenSetPageDocListener = null;

    private DetachReceiver mDetachReceiver = null;

    private SpenScrollBar mScroll = null;

    private SpenHapticSound mSpenHapticSound;

    private SpenToolTip mToolTip = null;

    /**
     * Handle to the native canvas. Zero means not constructed or already released, and most
     * methods return early when it is zero.
     */
    private long nativeCanvas;

    private boolean mIsSkipTouch;

    private boolean mDoubleTapZoomable;

    private Toast mRemoverToastMessage;

    private boolean mIsStrokeDrawing;
    private boolean mEnableHapticSound;

    private boolean mbAutoRecogniztion;
    private SpenAutoRecognizer mAutoRecognizer;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener;

    private boolean mMouseWheelZoomEnabled;

    /**
     * Clears the stroke-drawing flag and cancels any haptic feedback before the native stroke is
     * dropped.
     */
    public void cancelStroke() {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mIsStrokeDrawing = false;
        if ( mSpenHapticSound != null ) {
            mSpenHapticSound.cancelStroke();
        }
        Native_cancelStroke(nativeCanvas);
    }

    /**
     * Like most setters here, this does nothing until a native canvas exists, so a listener set
     * before construction is lost. The page effect and set-page-doc listener setters do not have
     * this guard.
     */
    public void setPreTouchListener(SpenTouchListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mPreTouchListener = listener;
    }

    public void setTouchListener(SpenTouchListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mTouchListener = listener;
    }

    public void setHoverListener(SpenHoverListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mHoverListener = listener;
    }

    public void setLongPressListener(SpenLongPressListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mLongPressListener = listener;
    }

    public void setReplayListener(SpenReplayListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mReplayListener = listener;
    }

    public void setReplayListener(SpenLayeredReplayListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mLayeredReplayListener = listener;
    }

    public void setColorPickerListener(SpenColorPickerListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mColorPickerListener = listener;
    }

    public void setZoomListener(SpenZoomListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mZoomListener = listener;
    }

    public void setPageEffectListener(SpenPageEffectListener listener) {
        mPageEffectListener = listener;
    }

    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mPenDetachmentListener = listener;
        // The receiver is registered at most once. Setting another listener later reuses the
        // existing receiver, and clearing the listener leaves the receiver registered, so it must
        // be unregistered somewhere else.
        if ( mPenDetachmentListener != null && mContext != null && mDetachReceiver == null ) {
            // The same action is added twice, once in the constructor and once through addAction.
            // An IntentFilter keeps duplicate actions, but matching is unchanged.
            IntentFilter intentFilter = new IntentFilter("com.samsung.pen.INSERT");
            intentFilter.addAction("com.samsung.pen.INSERT");

            mDetachReceiver = new DetachReceiver();
            mContext.registerReceiver(mDetachReceiver, intentFilter);
        }
    }

    public void setPenChangeListener(SpenPenChangeListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mPenChangeListener = listener;
    }

    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mEraserChangeListener = listener;
    }

    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mRemoverChangeListener = listener;
    }

    public void setTextChangeListener(SpenTextChangeListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mTextChangeListener = listener;
    }

    public void setTextScrollListener(SpenTextScrollListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mTextScrollListener = listener;
    }

    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mSelectionChangeListener = listener;
    }

    public void setShapeChangeListener(SpenShapeChangeListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mShapeChangeListener = listener;
    }

    public void setControlListener(SpenControlListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mControlListener = listener;
    }

    public void setFlickListener(SpenFlickListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mFlickListener = listener;
    }

    /**
     * Along with storing the listener, this turns the native pre-draw callback on or off, so the
     * native side only calls back while a listener is present.
     */
    public void setPreDrawListener(SpenDrawListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        Log.d("SpenGLInView", "Register setPreDrawListener");
        mPreDrawListener = listener;
        if ( listener == null ) {
            Native_enablePreDraw(nativeCanvas, false);
        } else {
            Native_enablePreDraw(nativeCanvas, true);
        }
    }

    /**
     * Same pairing as the pre-draw listener: the native post-draw callback is enabled exactly when
     * a listener is set.
     */
    public void setPostDrawListener(SpenDrawListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        Log.d("SpenGLInView", "Register setPostDrawListener");
        mPostDrawListener = listener;
        if ( listener == null ) {
            Native_enablePostDraw(nativeCanvas, false);
        } else {
            Native_enablePostDraw(nativeCanvas, true);
        }
    }

    public void setHyperTextListener(SpenHyperTextListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mHyperTextListener = listener;
    }

    public void setZoomPadListener(SpenZoomPadListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mZoomPadListener = listener;
    }

    public void setPageDragListener(SpenPageDragListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mPageDragListener = listener;
    }

    public void setImageAnimationListener(SpenImageAnimationListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mImageAnimationListener = listener;
    }

    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mZoomAnimationListener = listener;
    }

    public void setDoubleTapZoomable(boolean enabled) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        mDoubleTapZoomable = enabled;
    }

    // For tooltip
    public void setPenTooltipImage(String toolType, Drawable image) {
        if ( mToolTip == null ) {
            return;
        }

        mToolTip.setPenTooltipImage(toolType, image);
    }

    /**
     * Maps a rectangle given in view pixels into page coordinates before searching the page
     * document. The rectangle passed in is changed in place. Returns null when no page document is
     * set.
     */
    public ArrayList<SpenObjectBase> findObjectInRect( int type, RectF rect, boolean includeLine ) {
        if ( mPageDoc != null ) {
            Log.d("SpenGLInView", "findObjectInRect " + rect.toString());
            // Coordinate Converting
            float ratio = 1.f / getZoomRatio();
            PointF pan = getPan();
            PointF pos = getFrameStartPosition();
            // If pan or frame start is unavailable, the rectangle goes to the search without
            // conversion.
            if (pan != null && pos != null) {
                // The matrix steps run in this order: subtract the frame start, then scale, then
                // add the pan. For example, with frame start (10, 20), zoom 2 and pan (100, 50),
                // the view point (30, 40) becomes ((30-10)*0.5+100, (40-20)*0.5+50), which is
                // (110, 60).
                Matrix m = new Matrix();
                m.setScale(ratio, ratio);
                m.postTranslate(pan.x, pan.y);
                // Start position of image zoom border is (0, 0) + start position.
                m.preTranslate(-pos.x, -pos.y);
                m.mapRect(rect);
            }
            return mPageDoc.findObjectInRect( type, rect, includeLine );
        }
        return null;
    }

    /**
     * Reports false when no native canvas exists instead of asking the native side.
     */
    public boolean GetPageEffectWorking() {
        if(nativeCanvas == 0) {
            return false;
        }
        return Native_isWorkingAnimation(nativeCanvas);
    }

    public int GetScreenStartX() {
        return  mScreenStartX;
    }

    public int GetScreenStartY() {
        return  mScreenStartY;
    }

    public int GetScreenWidth() {
        return  mScreenWidth;
    }

    public int GetScreenHeight() {
        return  mScreenHeight;
    }

    public int GetRtoBmpItstScrWidth() {
        return mRtoBmpItstScrWidth;
    }

    public int GetRtoBmpItstScrHeight() {
        return mRtoBmpItstScrHeight;
    }

    /**
     * Holds a bitmap and its target rectangle, passed to native code as a command argument.
     */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public float ratioX;
        public float ratioY;
        public RectF rect;
    }

    /**
     * Wraps the bitmap and rectangle in a one-element list for the generic native command channel.
     * The list size is passed as the last argument.
     */
    private void drawPartOfNativeLayer(Bitmap bmp, RectF rect) {
        if ( nativeCanvas == 0 ) {
            return;
        }
        BitmapInfo info = new BitmapInfo();
        info.bitmap = bmp;
        info.rect = rect;
        ArrayList<Object> arrayList = new ArrayList<Object>();
        arrayList.add(info);
        Native_command(nativeCanvas, 0x0D, arrayList, arrayList.size());
    }

    /**
     * Forwards pen insert and detach broadcasts to the current detachment listener. A missing
     * "penInsert" extra is read as false. Because the listener field is read again on each
     * broadcast, a listener that has been cleared just stops receiving calls.
     */
    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean penInsert = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenGLInView", "intent=" + intent.getAction() + " penInsert=" + penInsert);
            if ( mPenDetachmentListener != null ) {
                mPenDetachmentListener.onDetached(penInsert);
            }
        }
    }

    /**
     * Looks the name up in the SDK package's resources. Returns null when no resources are set or
     * the name does not exist.
     */
    private String getResourceString(String name) {
        String string = null;
        if ( mSdkResources != null ) {
            int id = mSdkResources.getIdentifier(name, "string", Spen.getSpenPackageName());
            if ( id == 0 ) {
                return null;
            }
            string = mSdkResources.getString(id);
        }
        return string;
    }

    /**
     * Same lookup as getResourceString, but for drawables.
     */
    private Drawable getResourceDrawable(String name) {
        Drawable drawable = null;
        if ( mSdkResources != null ) {
            int id = mSdkResources.getIdentifier(name, "drawable", Spen.getSpenPackageName());
            if ( id == 0 ) {
                return null;
            }
            drawable = mSdkResources.getDrawable(id);
        }
        return drawable;
    }

    /**
     * The previous toast is cancelled before a new one is shown, so repeated removal attempts do
     * not stack messages. This expects a toast to already exist in the field.
     */
    private void onShowRemoverMessage() {
        Log.d("SpenGLInView", "onShowRemoverMessage");
        mRemoverToastMessage.cancel();
        mRemoverToastMessage = Toast.makeText(mContext,
                getResourceString("pen_string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT);
        mRemoverToastMessage.show();
	}

    /**
     * Unlike the other native wrappers, this does not check for a missing native canvas.
     */
    public void setZoomDistance(int distance) {
        Native_setZoomDistance(nativeCanvas, distance);
    }

    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        mSpenSetPageDocListener = listener;
    }

    /**
     * Static, so support can be checked before any native canvas is created.
     */
    public static boolean isSupported() {
        return Native_isSupported();
    }

    /**
     * Called with the canvas argument, which is not used here. It reports the page document
     * currently held to the listener, if one is set.
     */
    private void onPageDocCompleted( int canvas ) {
        Log.d("SpenGLInView", "onPageDocCompleted");
        if ( mSpenSetPageDocListener != null ) {
            mSpenSetPageDocListener.onCompleted(mPageDoc);
        }
    }

    private void drawTemporaryObject( ArrayList<SpenObjectBase> addedObjectList, ArrayList<SpenObjectBase> deletedObjectList, int canvas) {
        if ( addedObjectList == null && deletedObjectList == null ) {
            return;
        }
        // Drawing is skipped only when no list is given, or when both lists are given and both are
        // empty. A single empty list paired with a null list still reaches the native call.
        if ( addedObjectList != null && addedObjectList.size() == 0 && deletedObjectList != null && deletedObjectList.size() == 0 ) {
            return;
        }
        // Touch handling is flagged as skipped for as long as the native draw call runs, and the
        // flag is cleared again once it returns.
        mIsSkipTouch = true;
        Native_drawTemporaryObject(nativeCanvas, addedObjectList, deletedObjectList, canvas);
        mIsSkipTouch = false;
    }

    /**
     * Passes stylus events to the auto recognizer only while recognition is enabled. The zoom
     * ratio is refreshed on every event so the recognizer sees the current scale. This method
     * always returns false, so the event is never treated as consumed here.
     */
    private boolean onTouchAutoRecognition(MotionEvent event, int toolType) {
        if ( mAutoRecognizer != null && toolType == MotionEvent.TOOL_TYPE_STYLUS && mbAutoRecogniztion ) {
            mAutoRecognizer.setZoomRatio(getZoomRatio());
            mAutoRecognizer.onTouch(event, toolType);
        }
        return false;
    }

    public void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener l) {
        mAutoReconitionListener = l;
    }

    public void setUnderline(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        Native_setUnderline(nativeCanvas, enable);
    }

    public void stopTouch(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        Native_stopTouch(nativeCanvas, enable);
    }

    public void enableHapticSound(boolean enable) {
        mEnableHapticSound = enable;
    }

    public void setMouseWheelZoomEnabled(boolean enable) {
        mMouseWheelZoomEnabled = enable;
    }

    /**
     * Writes the historical, current and raw positions of the event as trace sections. Android
     * Trace is only available from JELLY_BEAN_MR2 onward, so on older versions this does nothing.
     */
    private void printTrace( MotionEvent event ) {
        if ( SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
            int SIZE_MAX = event.getHistorySize();
            // Historical samples come first, in the order they arrived, and the current position
            // follows.
            for( int i = 0; i < SIZE_MAX; i++ ) {
                Trace.beginSection( "SPenSDK InputPosition historicalX : " + event.getHistoricalX(i)
                        + " , historicalY : " + event.getHistoricalY(i));
                Trace.endSection();
            }
            Trace.beginSection( "SPenSDK InputPosition X : " + event.getX()
                    + " , Y : " + event.getY());
            Trace.endSection();
            Trace.beginSection( "SPenSDK InputPosition rawX : " + event.getRawX()
                    + " , rawY : " + event.getRawY());
            Trace.endSection();
        }
    }

    public void semSetPointerIcon ( int curtype, PointerIcon pointerIcon ) {
        if ( mScroll != null ) {
            mScroll.semSetPointerIcon( curtype, pointerIcon );
        }
    }

    // Native methods
    private static native boolean Native_isSupported();

    private static native long Native_init();

    private static native void Native_finalize(long nativeCanvas);

    private static native boolean Native_construct(long nativeCanvas, Context sdkContext, SpenGLInView inView);

    /**
     * Generic command entry point. The last argument receives the size of the argument list.
     */
    private static native ArrayList<Object> Native_command(long nativeCanvas, int cmd, ArrayList<Object> arrayList, int width);

    private static native void Native_setBitmapSize(long nativeCanvas, int width, int height);

    private static native boolean Native_saveScreenshotForAnimation(long nativeCanvas, boolean isNeedAnimation);

    private static native boolean Native_onHover(long nativeCanvas, MotionEvent event, int toolType);

    private static native boolean Native_onTouch(long nativeCanvas, MotionEvent event, int toolType);

    private static native boolean Native_onLongPress(long nativeCanvas, MotionEvent event, int toolType);

    private static native boolean Native_onSingleTapUp(long nativeCanvas, MotionEvent event, int toolType);

    private static native int Native_getToolTypeAction(long nativeCanvas, int toolType);

    private static native void Native_onPageAnimationStop(long nativeCanvas);

    private static native void Native_setCanvasBitmap(long nativeCanvas, int index, int level, int recycle);

    private static native void Native_setBlankColor(long nativeCanvas, int color);

    private static native void Native_inVisibleUpdate(long nativeCanvas, int level, boolean bPagetDoc, boolean bReplay);

    private static native int Native_getCanvasPixel(long nativeCanvas, int transX, int transY);

    private static native void Native_loadCachePageDoc(long nativeCanvas, int isPageDoc);

    private static native boolean Native_pauseReplay(long nativeCanvas);

    private static native boolean Native_resumeReplay(long nativeCanvas);

    private static native int Native_getReplayState(long nativeCanvas);

    private static native void Native_cancelStroke(long nativeCanvas);

    private static native void Native_enablePreDraw(long nativeCanvas, boolean enable);

    private static native void Native_enablePostDraw(long nativeCanvas, boolean enable);

    private static native void Native_enableShapeFill(long nativeCanvas, boolean enable);

    private static native void Native_enableShapeLineStroke(long nativeCanvas, boolean enable);

    private static native void Native_enableZoom(long nativeCanvas, boolean enable);

    private static native float Native_getEraserSize(long nativeCanvas);

    private static native int Native_getEraserType(long nativeCanvas);

    private static native float Native_getPenSize(long nativeCanvas);

    private static native int Native_getPenColor(long nativeCanvas);

    private static native String Native_getPenStyle(long nativeCanvas);

    private static native int Native_getShapeLineColor(long nativeCanvas);

    private static native float Native_getShapeLineSize(long nativeCanvas);

    private static native int Native_getSelectionType(long nativeCanvas);

    private static native void Native_getTemporaryStroke(long nativeCanvas, ArrayList<SpenObjectStroke> strokeList);

    private static native String Native_getAdvancedSetting(long nativeCanvas);

    private static native void Native_setAdvancedSetting(long nativeCanvas, String info);

    private static native void Native_setAnimationType(long nativeCanvas, int type);

    private static native float Native_getZoomRatio(long nativeCanvas);

    private static native float Native_getMaxZoomRatio(long nativeCanvas);

    private static native float Native_getMinZoomRatio(long nativeCanvas);

    private static native int Native_getRemoverType(long nativeCanvas);

    private static native float Native_getRemoverSize(long nativeCanvas);

    private static native boolean Native_isShapeLineStroke(long nativeCanvas);

    private static native boolean Native_isShapeFillEnabled(long nativeCanvas);

    private static native int Native_getShapeFillColor(long nativeCanvas);

    private static native void Native_getPan(long nativeCanvas, PointF pt);

    private static native void Native_getBackgroundBitmap(long nativeCanvas, Bitmap bitmap);

    private static native int Native_getShapeLineAlpha(long nativeCanvas);

    private static native int Native_getShapeFillAlpha(long nativeCanvas);

    private static native void Native_removeNextCanvasBitmap(long nativeCanvas);

    private static native void Native_removePrevCanvasBitmap(long nativeCanvas);

    private static native void Native_removeCanvasBitmap(long nativeCanvas);

    private static native void Native_clearHighLight(long nativeCanvas);

    private static native boolean Native_drawObjectList(long nativeCanvas, Bitmap bitmap, ArrayList<SpenObjectBase> arrayList, int clip);

    private static native void Native_drawObjectPreview(long nativeCanvas, SpenObjectBase spenObjectBase);

    private static native void Native_drawTemporaryObject(long nativeCanvas, ArrayList<SpenObjectBase> addedObjectList, ArrayList<SpenObjectBase> deletedObjectList, int point);

    private static native boolean Native_isZoomable(long nativeCanvas);

    private static native boolean Native_isPenCurve(long nativeCanvas);

    private static native void Native_enablePenCurve(long nativeCanvas, boolean enable);

    private static native boolean Native_isWorkingAnimation(long nativeCanvas);
}
