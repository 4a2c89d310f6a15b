package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.recognition.SPenRecognitionWorker;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private SpenHwuiHandler mHwuiHandler = null;

    // Engine info
    private long nativeCanvas;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;

    // Common
    private Context mContext = null;
    private Resources mSdkResources = null;
    private SpenPageDoc mPageDoc = null;
    private SpenStrokeFrame mStrokeFrame;

    private boolean mIsEraserDrawing;

    // Zoom
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;
    private float mMaxDeltaX;
    private float mMaxDeltaY;
    
    // View
    private ViewGroup mParentLayout;
    
    // Zoom Pad
    private SpenNotePad mNotePad;
    private ArrayList<Bitmap> mZoomPadLayer = null;

    // Animation
    private SpenGLImageAnimation mImageAnimation;
    
    // Listener
    private SpenControlListener mControlListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenDrawListener  mPreDrawListener = null;
    private SpenDrawListener  mPostDrawListener = null;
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
    private SpenActionLinkListener mActionLinkListener = null;

    // Pen Detach
    private DetachReceiver mDetachReceiver = null;

    // MultiView
    private SpenGLPageDragHandler mPageDragHandler = null;

    // Tool tip
    private SpenToolTip mToolTip = null;

    // Haptic feedback
    private SpenHapticSound mSpenHapticSound;

    private Toast mRemoverToastMessage;
    private boolean mIsStrokeDrawing;
    private boolean mIsTemporaryStroking;
    private boolean mDoubleTapZoomable;

    @Override
    public PointF getZoomPadBoxPosition() {
        // All zoom pad accessors return null or do nothing before a native canvas exists.
        if (nativeCanvas == 0) {
            return null;
        }

        if (null == mNotePad) {
            return null;
        }

        PointF position = new PointF(0, 0);

        // The box position is the top-left corner of the pad's stroke box, separate from the pad's
        // own rectangle.
        position.x = mNotePad.getStrokeBoxRectF().left;
        position.y = mNotePad.getStrokeBoxRectF().top;

        Log.d("ZoomPad", "getZoomPadBoxPosition [" + position.x + ", " + position.y + "]");

        return position;
    }
    @Override
    public void setZoomPadPosition(PointF position) {
        if (nativeCanvas == 0) {
            return;
        }
        if (position == null || mNotePad == null) {
            return;
        }
        Log.d("ZoomPad", "setZoomPadPosition [" + position.x + ", " + position.y + "]");
        mNotePad.setPadPosition(position.x, position.y);
    }

    @Override
    public PointF getZoomPadPosition() {
        if (nativeCanvas == 0) {
            return null;
        }

        if (null == mNotePad) {
            return null;
        }

        PointF position = new PointF(0, 0);

        position.x = mNotePad.getPadRectF().left;
        position.y = mNotePad.getPadRectF().top;
        Log.d("ZoomPad", "getZoomPadPosition [" + position.x + ", " + position.y + "]");

        return position;

    }

    /**
     * Clears only the eraser flag; native eraser state is not touched.
     */
    private void resetEraserInfo() {
        if (mIsEraserDrawing) {
            mIsEraserDrawing = false;
        }
    }

    @Override
    public void startZoomPad() {
        Log.d("SpenInfinityInView", "startZoomPad() called");

        if (nativeCanvas == 0 || mNotePad == null || mParentLayout == null || mPageDoc == null) {
            return;
        }

        if (mNotePad.isEnabled()) {
            return;
        }

        // closeControl runs before the stroke-frame check, so an open control is closed even when
        // the zoom pad then declines to start.
        closeControl();

        // The zoom pad does not start while a stroke frame is active.
        if (mStrokeFrame != null) {
            return;
        }

        resetEraserInfo();

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        // Any stroke in progress is cancelled before the pad is attached, so it is not split
        // between the canvas and the pad.
        cancelStroke();

        mParentLayout.addView(mNotePad);

        // The preview and every layer bitmap are sized to the full bitmap, not the screen; a page
        // with 3 layers at 1000x1000 allocates four 4 MB ARGB_8888 bitmaps here.
        Bitmap bmpPreview = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        Native_getBackgroundBitmap(nativeCanvas, bmpPreview);

        // Layer bitmaps from an earlier session are recycled before new ones are made, so a
        // restart without stopZoomPad does not keep the old ones alive.
        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap prevlayer : mZoomPadLayer) {
                if (prevlayer != null && !prevlayer.isRecycled()) {
                    prevlayer.recycle();
                }
            }
            mZoomPadLayer.clear();
        }

        // One bitmap per page layer is added, but only the first is filled from the native layer
        // below; the rest start blank. With a layer count of zero, get(0) below throws.
        for (int i = 0; i < mPageDoc.getLayerCount(); i += 1) {
            Bitmap layer = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            mZoomPadLayer.add(layer);
        }

        drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth,
                mBitmapHeight));

        // Screen origin and pan/zoom are handed over before start, so the pad opens at the current
        // view position.
        mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
        mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
        mNotePad.setLayer(mZoomPadLayer);
        mNotePad.start(mParentLayout, mBitmapWidth, mBitmapHeight);
        mNotePad.setReference(bmpPreview);
        // The native side is told that the pad is active only after the Java pad is fully set up.
        Native_setNotePadState(nativeCanvas, true);
    }

    @Override
    public void stopZoomPad() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        mNotePad.stop();

        // The layer bitmaps are recycled after the pad stops, so the pad is not left pointing at
        // recycled bitmaps while it is still running.
        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap prevlayer : mZoomPadLayer) {
                if (prevlayer != null && !prevlayer.isRecycled()) {
                    prevlayer.recycle();
                }
            }
            mZoomPadLayer.clear();
        }
    }

    @Override
    public boolean isZoomPadEnabled() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return false;
        }

        return mNotePad.isEnabled();
    }

    @Override
    public void setZoomPadBoxHeightEnabled(boolean enable) {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        mNotePad.setBoxHeightEnabled(enable);

    }

    @Override
    public void setZoomPadButtonEnabled(boolean increase, boolean decrease,
                                        boolean move, boolean start, boolean stop) {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        mNotePad.setButtonEnabled(increase, decrease, move, start, stop);
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objList) {
        return drawObjectList(objList, Color.TRANSPARENT);
    }
    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objList, int backgroundColor) {
        if (objList == null || objList.size() == 0) {
            return null;
        }

        RectF rect = new RectF();
        Bitmap result = null;

        for (SpenObjectBase objBase : objList) {
            // The output size is the union of all drawn rects, so the objects are drawn relative
            // to that joined rect.
            SpenEngineUtil.joinRect(rect, objBase.getDrawnRect());
        }
        // Any failure while creating or drawing the bitmap is turned into an unchecked SDK error,
        // so callers never see a null return for this case.
        try {
            // Casting to int truncates the size; a union of 10.7 x 4.2 gives a 10 x 4 bitmap.
            Bitmap bitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
            // If the native draw fails, null is returned and the allocated bitmap is not returned
            // to the caller.
            if (Native_drawObjectList(nativeCanvas, bitmap, objList, objList.size())) {
                // With a non-transparent background the drawn objects are composited onto a fresh
                // filled bitmap, and the intermediate one is recycled.
                if (backgroundColor != Color.TRANSPARENT) {
                    result = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    canvas.drawColor(backgroundColor);
                    canvas.drawBitmap(bitmap, 0, 0, new Paint());

                    bitmap.recycle();
                } else {
                    result = bitmap;
                }
            }
        } catch (Exception e) {
            Log.e("SpenInfinityInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2);
        }
        return result;
    }

    @Override
    public void cancelStroke() {

        Log.d("SpenInfinityInView", "cancelStroke");

        if (nativeCanvas == 0) {
            return;
        }

        // The stroke flag and the haptic state are reset before the native cancel, so both stay in
        // step with it.
        mIsStrokeDrawing = false;
        if (mSpenHapticSound != null) {
            mSpenHapticSound.cancelStroke();
        }
        Native_cancelStroke(nativeCanvas);
    }
    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
        if (nativeCanvas == 0) {
            return;
        }

        mPreTouchListener = listener;
    }
    @Override
    public void setTouchListener(SpenTouchListener listener)
    {
        if (nativeCanvas == 0) return;

        mTouchListener = listener;
    }
    @Override
    public void setHoverListener(SpenHoverListener listener)
    {
        if (nativeCanvas == 0) return;

        mHoverListener = listener;
    }
    @Override
    public void setLongPressListener(SpenLongPressListener listener)
    {
        if (nativeCanvas == 0) return;

        mLongPressListener = listener;
    }
    @Override
    public void setReplayListener(SpenReplayListener listener)
    {
        if (nativeCanvas == 0) return;

        mReplayListener = listener;
    }
    @Override
    public void setReplayListener(SpenLayeredReplayListener listener)
    {
        if (nativeCanvas == 0) return;

        mLayeredReplayListener = listener;
    }

    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
        if (nativeCanvas == 0) return;

        mColorPickerListener = listener;
    }

    @Override
    public void setZoomListener(SpenZoomListener listener)
    {
        if (nativeCanvas == 0) return;

        mZoomListener = listener;
    }
    @Override
    public void setPageEffectListener(SpenPageEffectListener listener)
    {
        mPageEffectListener = listener;
    }
    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener)
    {
        if (nativeCanvas == 0) return;

        mPenDetachmentListener = listener;

        if(mPenDetachmentListener != null) {
            // The receiver is registered only once; clearing the listener later leaves it
            // registered and it then ignores broadcasts.
            if (mContext != null && mDetachReceiver == null) {
                // The same action is given twice, once in the constructor and once through
                // addAction.
                IntentFilter intentFilter = new IntentFilter("com.samsung.pen.INSERT");
                intentFilter.addAction("com.samsung.pen.INSERT");
                mDetachReceiver = new DetachReceiver();
                mContext.registerReceiver(mDetachReceiver, intentFilter);
            }
        }
    }

    @Override
    public void setPenChangeListener(SpenPenChangeListener listener)
    {
        if (nativeCanvas == 0) return;

        mPenChangeListener = listener;
    }
    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (nativeCanvas == 0) return;

        mEraserChangeListener = listener;
    }
    @Override
    public void setRemoverChangeListener(SpenRemoverChangeListener listener)
    {
        if (nativeCanvas == 0) return;

        mRemoverChangeListener = listener;
    }
    @Override
    public void setTextChangeListener(SpenTextChangeListener listener)
    {
        if (nativeCanvas == 0) return;

        mTextChangeListener = listener;
    }
    @Override
    public void setTextScrollListener(SpenTextScrollListener listener)
    {
        if (nativeCanvas == 0) return;

        mTextScrollListener = listener;
    }
    @Override
    public void setSelectionChangeListener(SpenSelectionChangeListener listener)
    {
        if (nativeCanvas == 0) return;

        mSelectionChangeListener = listener;
    }
    @Override
    public void setShapeChangeListener(SpenShapeChangeListener listener)
    {
        if (nativeCanvas == 0) return;

        mShapeChangeListener = listener;
    }
    @Override
    public void setControlListener(SpenControlListener listener)
    {
        if (nativeCanvas == 0) return;

        mControlListener = listener;
    }
    @Override
    public void setFlickListener(SpenFlickListener listener)
    {
        if (nativeCanvas == 0) return;

        mFlickListener = listener;
    }
    @Override
    public void setPreDrawListener(SpenDrawListener listener)
    {
        if (nativeCanvas == 0) return;

        Log.d("SpenInfinityInView", "Register setPreDrawListener");
        mPreDrawListener = listener;
    }
    @Override
    public void setPostDrawListener(SpenDrawListener listener)
    {
        if (nativeCanvas == 0) return;

        Log.d("SpenInfinityInView", "Register setPostDrawListener");
        mPostDrawListener = listener;
    }

    @Override
    public boolean isActionLinkEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_isActionLinkEnabled(nativeCanvas);
    }
    @Override
    public boolean setActionLinkEnabled(boolean active) {
        if (nativeCanvas == 0) {
            return false;
        }

        // Recognition is initialized on every call, including when the action link is being
        // disabled.
        SPenRecognitionWorker.initializeSelf(mContext);

        return Native_setActionLink(nativeCanvas, active);
    }

    @Override
    public void setActionLinkListener(SpenActionLinkListener listener) {
        if (nativeCanvas == 0) {
            return;
        }

        mActionLinkListener = listener;
    }

    @Override
    public void setHyperTextListener(SpenHyperTextListener listener)
    {
        if (nativeCanvas == 0) return;

        mHyperTextListener = listener;
    }
    @Override
    public void setZoomPadListener(SpenZoomPadListener listener)
    {
        if (nativeCanvas == 0) return;

        mZoomPadListener = listener;
    }
    @Override
    public void setPageDragListener(SpenPageDragListener listener)
    {
        if (nativeCanvas == 0) return;

        mPageDragListener = listener;
    }
    @Override
    public void setImageAnimationListener(SpenImageAnimationListener listener)
    {
        if (nativeCanvas == 0) return;

        mImageAnimationListener = listener;
    }

    @Override
    public void setZoomAnimationListener(SpenZoomAnimationListener listener)
    {
        if (nativeCanvas == 0) return;

        mZoomAnimationListener = listener;
    }

    @Override
    public void setDoubleTapZoomable(boolean enabled)
    {
        if (nativeCanvas == 0) return;
        mDoubleTapZoomable = enabled;
    }

    @Override
    public void setPenTooltipImage(String toolType, Drawable drawable) {
        if (mToolTip == null) {
            return;
        }
        mToolTip.setPenTooltipImage(toolType, drawable);
    }

    @Override
    public ArrayList<SpenObjectBase> findObjectInRect(int type, RectF rect, boolean fullOut) {
        if (mPageDoc == null){
            return null;
        }
        Log.d("SpenInfinityInView", "findObjectInRect " + rect.toString());
        // Maps the view rect into document space: subtract the frame start, scale by 1/zoom, then
        // add the pan. With zoom 2, pan (100,50) and start (0,0), the view point (40,20) maps to
        // (120,60).
        float zoom = 1/getZoomRatio();
        PointF pan = getPan();
        PointF frameStartPos = getFrameStartPosition();
        // Without a pan or frame start, the rect is passed on unchanged in view coordinates.
        if (pan != null) {
            if(frameStartPos != null) {
                Matrix m = new Matrix();
                m.setScale(zoom, zoom);
                m.postTranslate(pan.x, pan.y);
                // preTranslate makes this subtraction apply first, before the scale and pan.
                m.preTranslate(-frameStartPos.x, -frameStartPos.y);
                m.mapRect(rect);
            }
        }

        return mPageDoc.findObjectInRect(type, rect, fullOut);
    }

    @Override
    public boolean GetPageEffectWorking() {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_isWorkingAnimation(nativeCanvas);
    }

    // Get coordinate of top left
    @Override
    public int GetScreenStartX() { return mScreenStartX; }
    @Override
    public int GetScreenStartY() { return mScreenStartY; }


    @Override
    public int GetScreenWidth() { return mScreenWidth; }
    @Override
    public int GetScreenHeight() { return mScreenHeight; }
    @Override
    public int GetRtoBmpItstScrWidth() { return mRtoBmpItstScrWidth; }
    @Override
    public int GetRtoBmpItstScrHeight() { return mRtoBmpItstScrHeight; }


    private void drawPartOfNativeLayer(Bitmap bitmap, RectF rect) {
        if(nativeCanvas == 0) return;
        BitmapInfo bitmapinfo = new BitmapInfo();
        bitmapinfo.bitmap = bitmap;
        bitmapinfo.rect = rect;
        
        ArrayList<Object> objectList = new ArrayList<Object>();
        objectList.add(bitmapinfo);
        
        // Command 13 draws part of the native layer into the given bitmap
        Native_command(nativeCanvas, 13, objectList, objectList.size());
    }

    /**
     * Carries a target bitmap and region across the native command interface; the ratio fields are
     * not set by this class.
     */
    static public class BitmapInfo
    {
        public Bitmap bitmap;
        public float ratioX;
        public float ratioY;
        public RectF rect;
    }
    
    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra is reported as not inserted.
            boolean penInsert = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenInfinityInView", "intent=" + intent.getAction() + " penInsert=" + penInsert);
            // The listener is checked on each broadcast, because it can be set to null after
            // registration.
            if(mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(penInsert);
            }
        }
    }
    
    private String getResourceString(String name) {
        // Load SDK resources
        if(mSdkResources != null) {
            String packageName = Spen.getSpenPackageName();
            int srcNum = mSdkResources.getIdentifier(name, "string", packageName);
            // getIdentifier returns 0 for an unknown name, which is returned here as null rather
            // than looked up.
            if(srcNum == 0) {
                return null;
            }
            
            return mSdkResources.getString(srcNum);
        }
        
        return null;
    }
    
    private Drawable getResourceDrawable(String name) {
        // Load SDK resources
        if(mSdkResources != null) {
            String packageName = Spen.getSpenPackageName();
            int dstNum = mSdkResources.getIdentifier(name, "drawable", packageName);
            if(dstNum == 0) {
                return null;
            }
            
            return mSdkResources.getDrawable(dstNum);
            
        }
        
        return null;
    }
    
    
    /**
     * ================================ Removal message method ================================
     */
    private void onShowRemoverMessage() {
        Log.d("SpenInfinityInView", "onShowRemoverMessage");
        // The previous toast is cancelled first, so repeated removals show a single message
        // instead of a queue.
        mRemoverToastMessage.cancel();
        // If the string resource is missing, the toast is built with null text.
        mRemoverToastMessage = Toast.makeText(mContext, getResourceString("pen_string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT);
        mRemoverToastMessage.show();
    }

    @Override
    public void setZoomDistance(int distance) {
        // Unlike other native calls, this one is made without checking the native handle for zero.
        Native_setZoomDistance(nativeCanvas, distance);
    }

    @Override
    public void UpdateCanvas(Canvas canvas, RectF rect, boolean invalid) {
        if (nativeCanvas == 0) {
            return;
        }
        Log.d("SpenInfinityInView", "UpdateCanvas() called");
        // The GL draw callback is handed the canvas even when the post-draw listener is skipped.
        mHwuiHandler.setGLDrawCallback(canvas);

        // Post-draw callbacks run only when no native animation, page drag, tap or image animation
        // is in progress, and only if a drag handler exists.
        if (!Native_isWorkingAnimation(nativeCanvas)) {
            if (mPageDragHandler == null) {
                return;
            }
            // Stop drawing if page is being dragged.
            if (mPageDragHandler.isWorking() || mPageDragHandler.isTap()) {
                return;
            }

            if (mImageAnimation != null) {
                if (!mImageAnimation.isWorking()) {
                    if (mPostDrawListener != null) {
                        mPostDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, rect);
                    }
                }
            }
        }
    }

    @Override
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        mSpenSetPageDocListener = listener;
    }
}
