/*
 * Connects a native draw loop to an Android view through one of two backends chosen at
 * construction: HWUI_TYPE creates a native functor driven by SpenHwuiHandler from onDraw, while
 * SURFACE_TYPE receives the view's Surface through the SurfaceHolder callbacks. Native code calls
 * requestInvalidate to ask for redraws. close releases the native loop, and the functor is
 * destroyed on the main looper either at close, if the view is already detached, or later in
 * onViewDetachedFromWindow.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.samsung.android.sdk.pen.util.SpenHwuiHandler;

public class SpenDrawLoop implements SurfaceHolder.Callback {

    public static final int HWUI_TYPE = 0;
    public static final int SURFACE_TYPE = 1;
    private long nativeDrawLoop = 0;
    private long mNativeHwuiFunctor = 0;
    private SpenHwuiHandler mHwuiHandler = null;
    private View mParent = null;
    private final int mType;
    /**
     * Id of the thread that built the loop; requestInvalidate calls invalidate directly only from
     * this thread.
     */
    private long mThreadId = 0;

    /**
     * @hide
     */
    public SpenDrawLoop(int type, View parent) {
        mType = type;
        mParent = parent;

        init();
    }

    private void init() {
        nativeDrawLoop = Native_init(mType);
        mThreadId = Thread.currentThread().getId();

        if (mType == HWUI_TYPE) {
            // The functor and handler must exist before Native_construct, which receives the
            // handler; for SURFACE_TYPE the handler passed is null.
            mNativeHwuiFunctor = Native_createHwuiFunctor(nativeDrawLoop);
            mHwuiHandler = new SpenHwuiHandler();
            mHwuiHandler.construct(mParent, mNativeHwuiFunctor);
        }
        Native_construct(nativeDrawLoop, this, mHwuiHandler);
    }

    /**
     * Release the resource.
     */
    public void close() {
        // Native release the resource of drawloop.
        if (nativeDrawLoop != 0) {
            Native_finalize(nativeDrawLoop, mNativeHwuiFunctor);
            nativeDrawLoop = 0;
            // If the view is still attached, the functor is kept and destroyed later by
            // onViewDetachedFromWindow, which acts only after nativeDrawLoop has been zeroed here.
            if (mNativeHwuiFunctor != 0 && !mParent.isAttachedToWindow()) {
                postDestroyHwuiFunctor(mNativeHwuiFunctor);
                mNativeHwuiFunctor = 0;
            }
        }

        // Release the resource of parent.
        mParent = null;
        if (mHwuiHandler != null) {
            mHwuiHandler.close();
        }
        mHwuiHandler = null;
    }

    public void onViewDetachedFromWindow() {
        if (nativeDrawLoop == 0 && mNativeHwuiFunctor != 0) {
            postDestroyHwuiFunctor(mNativeHwuiFunctor);
            mNativeHwuiFunctor = 0;
        }
    }

    private void postDestroyHwuiFunctor(final long nativeFunctor) {
        // Runs the destruction later on the main thread; the handle is captured by value so
        // callers can zero their field at once.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Native_destroyHwuiFunctor(nativeFunctor);
            }
        });
    }

    public void onDraw(Canvas canvas) {
        // Native render the drawings according to hwui functor if hwui.
        if (mHwuiHandler != null) {
            if (nativeDrawLoop != 0) {
                Native_onDraw(nativeDrawLoop);
            }
            mHwuiHandler.setGLDrawCallback(canvas);
        }
    }

    // For Native
    @SuppressWarnings("unused")
    private void requestInvalidate(int delayMillis) {
        if (mParent == null) {
            return;
        }

        // Direct invalidate() is used only on the creating thread with zero delay; any other
        // thread or any delay goes through postInvalidateDelayed, which may be called from any
        // thread.
        if (mThreadId == Thread.currentThread().getId() && delayMillis == 0) {
            mParent.invalidate();
        } else {
            mParent.postInvalidateDelayed(delayMillis);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Native_surfaceChanged(nativeDrawLoop, holder.getSurface(), width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Native_surfaceCreated(nativeDrawLoop, holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Native_surfaceDestroyed(nativeDrawLoop);
    }

    // Native Methods
    private static native long Native_init(int type);

    private static native boolean Native_construct(long nativeDrawLoop, SpenDrawLoop javaObj,
                                                   SpenHwuiHandler hwuiHandler);

    private static native void Native_finalize(long nativeDrawLoop, long nativeFunctor);

    private static native long Native_createHwuiFunctor(long nativeDrawLoop);

    private static native void Native_destroyHwuiFunctor(long nativeFunctor);

    private static native void Native_onDraw(long nativeDrawLoop);

    private static native boolean Native_surfaceChanged(long nativeDrawLoop, Surface surface, int width,
                                                        int height);

    private static native boolean Native_surfaceCreated(long nativeDrawLoop, Surface surface);

    private static native void Native_surfaceDestroyed(long nativeDrawLoop);
}
