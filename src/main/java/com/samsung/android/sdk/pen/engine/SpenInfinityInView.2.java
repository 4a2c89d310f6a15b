package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;

class SpenInfinityInView implements SpenInViewHWUIInterface,
        ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private Context mContext = null;
    private Resources mSdkResources = null;
    private SpenControlBase mControl = null;
    private ContextMenu mContextMenu = null;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private int mScreenOrientation;
    private long mNativeHwuiFunctor = 0L;
    private SpenHwuiHandler mHwuiHandler = null;
    private Activity mActivity = null;
    private boolean mIsMemoryTrimed = false;
    private SpenNotePad mNotePad;
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    private ViewGroup mParentLayout = null;
    private SpenControlListener mControlListener = null;
    private SpenSettingPenInfo mPenInfo = null;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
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
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private SpenHapticSound mSpenHapticSound = null;
    private OrientationEventListener mOrientationListener = null;
    private SpenSettingTextInfo mTextSettingInfo = null;
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
    private SpenHyperTextSpan mHoverSpan;
    ArrayList<SpenObjectBase> mSelectObjectList = null;
    private DetachReceiver mDetachReceiver = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenZoomAnimation mSpenZoomAnimation;
    private SpenGLImageAnimation mImageAnimation;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler;

    private boolean mDottedLineEnable;
    private float mRatio;
    private float mDeltaY;
    private float mDeltaX;
    private Paint mBlackPaint;
    private View mView;
    private long mThreadId;

    private SpenAutoRecognizer mAutoRecognizer;
    private Toast mRemoverToastMessage;
    private Handler mUpdateHandler;
    private Handler mSetPageDocHandler;

    private long nativeCanvas;

    @Override
    public void close() {
        Log.d("SpenInfinityInView", " close()");

        // After close() has cleared mContext, later calls return here, so running close twice does
        // no harm.
        if (mContext == null) return;

        if (mContext != null && mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }

        // Both callback registrations are undone, so the Application no longer holds a reference
        // to this view after close.
        if (mActivity != null) {
            mActivity.unregisterComponentCallbacks(this);
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        closeControl();
        // Replay is stopped only while the native canvas still exists; calling into native code
        // with a zero handle is avoided throughout this class.
        if (nativeCanvas != 0 && getReplayState() != 0) {
            stopReplay();
        }

        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(null);
            mUpdateHandler = null;
        }

        if (mSelectObjectList != null) {
            if (!mSelectObjectList.isEmpty()) {
                mSelectObjectList.clear();
            }
            mSelectObjectList = null;
        }

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }

        // The scroll bar is taken off the parent layout only when it is still attached and the
        // layout is known, and then closed.
        if (mScroll != null) {
            if (mScroll.getParent() != null && mParentLayout != null) {
                mParentLayout.removeView(mScroll);
            }
            mScroll.close();
            mScroll = null;
        }

        mHoverPointer = null;
        if (mPageDragHandler != null) {
            mPageDragHandler.close();
            mPageDragHandler = null;
        }

        if (mGestureDetector != null) {
            mGestureDetector.setOnDoubleTapListener(null);
            mGestureDetector = null;
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.close();
            mSmartScaleGestureDetector = null;
        }

        if (mRemoverToastMessage != null) {
            mRemoverToastMessage.cancel();
            mRemoverToastMessage = null;
        }


        if (mImageAnimation != null) {
            mImageAnimation.close();
            mImageAnimation = null;
        }

        if (mSpenZoomAnimation != null) {
            mSpenZoomAnimation.close();
            mSpenZoomAnimation = null;
        }
        if (mMorphingAnimationHandler != null) {
            mMorphingAnimationHandler.close();
            mMorphingAnimationHandler = null;
        }

        mPenInfo = null;
        mBlackPaint = null;
        mTextSettingInfo = null;
        mHighlightInfoList = null;
        mControlListener = null;
        mEraserChangeListener = null;
        mRemoverChangeListener = null;
        mColorPickerListener = null;
        mPreDrawListener = null;
        mPostDrawListener = null;
        mFlickListener = null;
        mHoverListener = null;
        mPageEffectListener = null;
        mHyperTextListener = null;
        mLongPressListener = null;
        mPenChangeListener = null;
        mReplayListener = null;
        mLayeredReplayListener = null;
        mPenDetachmentListener = null;
        mTextChangeListener = null;
        mTextScrollListener = null;
        mSelectionChangeListener = null;
        mShapeChangeListener = null;
        mThisStrokeFrameListener = null;
        mUpdateStrokeFrameListener = null;
        mTouchListener = null;
        mPreTouchListener = null;
        mZoomListener = null;
        mZoomPadListener = null;
        mImageAnimationListener = null;
        mZoomAnimationListener = null;
        mBackgroundColorChangeListener = null;

        if (mSetPageDocHandler != null) {
            mSetPageDocHandler.removeCallbacks(null);
            mSetPageDocHandler = null;
        }

        // The zoom pad is stopped before the notepad is closed, because stopping it may still use
        // the notepad.
        if (mNotePad != null) {
            stopZoomPad();
            mNotePad.close();
            mNotePad = null;
        }

        mContext = null;
        mSdkResources = null;
        mControl = null;
        mContextMenu = null;
        mPageDoc = null;
        mPrevPageDoc = null;
        mNextPageDoc = null;
        mParentLayout = null;

        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }
        mHoverSpan = null;
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        if (mAutoRecognizer != null) {
            mAutoRecognizer.close();
            mAutoRecognizer = null;
        }

        // When the view is already off its window, onDetachedFromWindow will not run again, so
        // native teardown is triggered here; otherwise it waits for that callback.
        if (mView != null) {
            if (!mView.isAttachedToWindow()) {
                finalizeOnHwuiThread();
            }

            mView = null;
        }
    }

    /**
     * Passes the pen insert/remove state from the broadcast to the detachment listener. A missing
     * "penInsert" extra is read as false.
     */
    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isInsert = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenInfinityInView", "intent=" + intent.getAction() + " penInsert=" + isInsert);
            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(isInsert);
            }
        }
    }

    /**
     * Native canvas and functor are released together and only once: both handles are zeroed right
     * after posting, so a second call from close() or onDetachedFromWindow() does nothing.
     */
    private void finalizeOnHwuiThread() {
        Log.d("SpenInfinityInView", "finalizeOnHwuiThread() - Start");
        if (nativeCanvas != 0 && mNativeHwuiFunctor != 0) {
            postFinalizeOnHwuiThread(nativeCanvas, mNativeHwuiFunctor);
            nativeCanvas = 0;
            mNativeHwuiFunctor = 0;
        }
    }

    /**
     * The native finalize runs on the main looper, not the caller's thread, and receives the
     * handle values captured before the fields were zeroed.
     */
    private boolean postFinalizeOnHwuiThread(long nativeCanvas, long nativeFunctor) {
        Log.d("SpenInfinityInView", "postFinalizeOnHwuiThread() start");
        return new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Native_finalizeOnHwuiThread(nativeCanvas, nativeFunctor);
                // The HWUI handler is closed only after the native finalize has run, on the same
                // main-looper turn.
                if (mHwuiHandler != null) {
                    mHwuiHandler.close();
                    mHwuiHandler = null;
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d("SpenInfinityInView", "onWindowFocusChanged() - Start");
        if (hasWindowFocus) {
            Log.d("SpenInfinityInView", "onWindowFocusChanged() - hasWindowFocus : true");
            if (mSpenHapticSound != null)
                mSpenHapticSound.registerPensoundSolution();
        } else {
            Log.d("SpenInfinityInView", "onWindowFocusChanged() - hasWindowFocus : false");
            if (mSpenHapticSound != null)
                mSpenHapticSound.unregisterPensoundSolution();
        }
        Log.d("SpenInfinityInView", "onWindowFocusChanged() - End");
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public synchronized void onLayout(boolean changed, int l, int t, int r, int b) {

        if (nativeCanvas == 0) {
            return;
        }

        // A zero-sized layout, or one equal to the current screen size, is ignored, so native
        // resizing happens only on a real size change.
        int view_w = r - l;
        int view_h = b - t;
        if (view_w == 0 || view_h == 0 || (view_w == mScreenWidth && view_h == mScreenHeight)) {
            return;
        }

        Log.d("SpenInfinityInView", "onLayout(" + changed + ", " + l + ", " + t + ", " + r + ", " + b + ")");

        // The size is stored before constructDisplay() and the scroll bar update, so both see the
        // new dimensions.
        mScreenWidth = view_w;
        mScreenHeight = view_h;        // set view layout size
        if (mContext != null) {
            mScreenOrientation = SpenEngineUtil.getScreenOrientation(mContext);
            constructDisplay();
        }

        if (mScroll != null)
            mScroll.setScreenSize(view_w, view_h);

        // A page drag still in progress is finished before the native screen size changes, so it
        // does not continue with the old geometry.
        if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
            mPageDragHandler.finish(true);
        }

        Native_setScreenSize(nativeCanvas, view_w, view_h);
    }

    /**
     * Prev/next canvas bitmaps are rebuilt only when width, height or layer count differs from the
     * page currently held; otherwise the existing bitmaps are reused. A null document leaves its
     * side untouched.
     */
    private void createBitmap(SpenPageDoc doc1, SpenPageDoc doc2) {
        if (nativeCanvas == 0) {
            return;
        }

        int layerID;
        int currWidth;
        int currHeight;

        if (doc1 != null) {
            currWidth = doc1.getWidth();
            currHeight = doc1.getHeight();
            int layerCount = doc1.getLayerCount();
            if (mPrevPageDoc == null || mPrevPageDoc.getWidth() != currWidth ||
                    mPrevPageDoc.getHeight() != currHeight || mPrevPageDoc.getLayerCount() != layerCount) {
                // Old bitmaps are removed before new ones are added per layer, so the native side
                // holds exactly one bitmap per layer of the new page.
                Native_removePrevCanvasBitmap(nativeCanvas);

                for (int i = 0; i < layerCount; i++) {
                    layerID = doc1.getLayerIdByIndex(i);
                    Native_setPrevCanvasBitmap(nativeCanvas, layerID, currWidth, currHeight);
                }
            }
        }

        if (doc2 != null) {
            currWidth = doc2.getWidth();
            currHeight = doc2.getHeight();
            int layerCount = doc2.getLayerCount();
            if (mNextPageDoc == null || mNextPageDoc.getWidth() != currWidth ||
                    mNextPageDoc.getHeight() != currHeight || mNextPageDoc.getLayerCount() != layerCount) {
                Native_removeNextCanvasBitmap(nativeCanvas);

                for (int j = 0; j < layerCount; j++) {
                    layerID = doc2.getLayerIdByIndex(j);
                    Native_setNextCanvasBitmap(nativeCanvas, layerID, currWidth, currHeight);
                }
            }
        }
    }

    private void updateDottedLine() {
        if (mDottedLineEnable && nativeCanvas != 0) {
            Native_updateDottedLine(nativeCanvas);
        }
    }

    private void updateHighlight() {
        if (mHighlightInfoList == null || nativeCanvas == 0) {
            return;
        }

        int size = mHighlightInfoList.size();
        SpenHighlightInfo info;
        RectF rectF = new RectF();
        for (int i = 0; i < size; i++) {
            info = mHighlightInfoList.get(i);
            // Page coordinates become screen coordinates by subtracting the pan offset and scaling
            // by the zoom ratio, e.g. left 150, delta 50, ratio 2 gives 200.
            rectF.left = (info.rect.left - mDeltaX) * mRatio;
            rectF.top = (info.rect.top - mDeltaY) * mRatio;
            rectF.right = (info.rect.right - mDeltaX) * mRatio;
            rectF.bottom = (info.rect.bottom - mDeltaY) * mRatio;
            // The rectangle is clipped to the visible bitmap area, moved by the screen start
            // offset, then clipped again to the view bounds.
            rectF.intersect(0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
            rectF.offset(mScreenStartX, mScreenStartY);
            rectF.intersect(0, 0, mScreenWidth, mScreenHeight);
            Native_updateHighLight(nativeCanvas, i, info.rect, info.size, info.color);
        }
    }

    /**
     * Walks the ContextWrapper chain, because a view's context may wrap the Activity rather than
     * be one. Returns null if none is found.
     */
    private Activity getActivity() {
        Context context = mContext;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Log.d("SpenInfinityInView", "getActivity - Activity found");
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        Log.d("SpenInfinityInView", "getActivity - Activity NOT found");
        return null;
    }

    @Override
    public void onAttachedToWindow() {
        Log.d("SpenInfinityInView", " onAttachedToWindow() nativeCanvas=" + nativeCanvas);
    }

    /**
     * Teardown here happens only after close() has cleared mView; while the view is still in use,
     * a detach alone leaves the native canvas alive.
     */
    @Override
    public void onDetachedFromWindow() {
        Log.d("SpenInfinityInView", " onDetachedFromWindow() nativeCanvas=" + nativeCanvas);
        if (mView == null) {
            finalizeOnHwuiThread();
        }
    }

    /**
     * Native GL resources are restored only for the owning activity, and only once after a
     * complete trim; the flag is reset so later resumes skip the call.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == mActivity && mIsMemoryTrimed && nativeCanvas != 0) {
            Log.d("SpenInfinityInView", "onResume. Restore GL resources");
            Native_onResume(nativeCanvas);
            mIsMemoryTrimed = false;
        }
    }

    /**
     * Only TRIM_MEMORY_COMPLETE releases native GL resources; lower trim levels are ignored. The
     * flag tells onActivityResumed to restore them.
     */
    @Override
    public void onTrimMemory(int arg0) {

        if (arg0 == ComponentCallbacks2.TRIM_MEMORY_COMPLETE && nativeCanvas != 0) {
            Log.d("SpenInfinityInView", "onTrimMemory. Force to clear gl resourced");
            Native_onTrimMemory(nativeCanvas);
            mIsMemoryTrimed = true;
        }
    }

    private void onPageAnimationEnd() {
        if (nativeCanvas == 0) {
            return;
        }

        // The finish work is posted through the update handler and checks nativeCanvas again
        // inside the Runnable, because the canvas may be finalized before it runs.
        if (mView != null && mUpdateHandler != null) {
            mUpdateHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (nativeCanvas == 0) {
                        Log.w("SpenInfinityInView", "in animation mUpdateHandler.post() nativeCanvas == 0");
                        return;
                    }

                    if (mPageEffectListener != null) {
                        mPageEffectListener.onFinish();
                    }
                    // The native animation stop comes first, then the notepad update, and only
                    // then the screen redraw, so the redraw shows the post-animation state.
                    Native_onPageAnimationStop(nativeCanvas);
                    updateNotepad();
                    Native_updateScreen(nativeCanvas);
                    Log.i("SpenInfinityInView", "animation onFinish page turn call");
                }
            });
        }
    }

    private void onUpdateCanvas(RectF rect, boolean isQuick) {
        if (nativeCanvas == 0 || mView == null) {
            return;
        }

        // With a page open, the native screen update is skipped while a native animation or drag
        // animation draws the frame. With no page, the screen is always updated.
        if (mPageDoc != null) {
            if (Native_isWorkingAnimation(nativeCanvas)) {
                Log.i("SpenInfinityInView", "thread animation running...");
            } else {
                if (mPageDragHandler != null && mPageDragHandler.isWorking() && !mPageDragHandler.isTap()) {
                    mPageDragHandler.drawAnimation(null);
                } else if (mImageAnimation != null && mImageAnimation.isWorking()) {
                    mImageAnimation.drawAnimation();
                    return;
                } else {
                    Native_updateScreen(nativeCanvas);
                    if (mScroll != null && mScroll.isScroll()) {
                        mScroll.invalidate();
                    }
                }
            }
        } else {
            Native_updateScreen(nativeCanvas);
        }

        // Direct invalidate() is used only on the thread whose id is stored in mThreadId; from any
        // other thread postInvalidate() is used, since View.invalidate must run on the UI thread.
        if (mThreadId == Thread.currentThread().getId() && mView != null) {
            mView.invalidate();
        } else {
            mView.postInvalidate();
        }
    }
}
