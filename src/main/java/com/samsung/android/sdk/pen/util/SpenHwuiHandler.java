/*
 * Hooks a native GL draw functor into Android's hardware UI renderer by reflecting on hidden
 * framework classes. isHWUISupported resolves the canvas callback method, View.getViewRootImpl and
 * ViewRootImpl.invokeFunctor into static fields shared by all instances. construct then records
 * the view, its thread and the functor handle, and tries to grab a ViewRootImpl. During a hardware
 * draw, setGLDrawCallback hands the functor to the canvas and draw requests a redraw. invoke runs
 * the functor at once: through ViewRootImpl.invokeFunctor on API 21 and above, or below that by
 * attaching, invoking and detaching it on the renderer's GLES20Canvas.
 */
package com.samsung.android.sdk.pen.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SpenHwuiHandler {
    private static final String TAG = "SpenHwuiHandler";
    private long mNativeDrawGLFunctor = 0L;
    private Object mViewRootImpl = null;
    private View mView = null;
    private long mThreadId = 0L;
    /**
     * Candidate canvas class and method pairs, tried in this order by isHWUISupported; the first
     * pair whose callback lookup succeeds ends the search.
     */
    private static final String[][] mReflectionMap = {{"android.view.DisplayListCanvas", "callDrawGLFunction2"}, {"android.view.GLES20Canvas", "callDrawGLFunction"}, {"android.view.GLES20Canvas", "callDrawGLFunction2"}};
    private static final String VIEW_ROOT_IMPL_CLASS = "android.view.ViewRootImpl";
    private static final String WINDOW_MANAGER_GLOBAL_CLASS = "android.view.WindowManagerGlobal";
    /**
     * These static reflection handles are shared across instances and filled lazily;
     * mCallDrawGLFunctionMethod and mGetViewRootImplMethod are only set through isHWUISupported,
     * so it must run before setGLDrawCallback or canInvoke can succeed.
     */
    private static Method mCallDrawGLFunctionMethod = null;
    private static Method mGetViewRootImplMethod = null;
    private static Method mInvokeFunctor = null;
    private static Field mAttachInfoField = null;
    private static Field mHardwareRendererField = null;
    private static Field mCanvasField = null;
    private static Method mAttachFunctor = null;
    private static Method mInvokeFunctors = null;
    private static Method mDetachFunctor = null;

    public boolean construct(View view, long nativeDrawGLFunctor) {
        this.mView = view;
        // The creating thread's id lets draw choose between invalidate and postInvalidate.
        this.mThreadId = Thread.currentThread().getId();
        this.mNativeDrawGLFunctor = nativeDrawGLFunctor;
        // createInvoke returns true on every path, so construct returns true even when the
        // ViewRootImpl lookup failed.
        if (!createInvoke()) {
            return false;
        }
        return true;
    }

    public boolean setGLDrawCallback(Canvas canvas) {
        try {
            // Below API 21 the callback takes an int, so the handle is narrowed to its low 32
            // bits; from 21 on it is passed as a long, matching the signature
            // findHWUICallbackMethods chose for the same API level.
            if (Build.VERSION.SDK_INT < 21) {
                mCallDrawGLFunctionMethod.invoke(canvas, Integer.valueOf((int) this.mNativeDrawGLFunctor));
            } else {
                mCallDrawGLFunctionMethod.invoke(canvas, Long.valueOf(this.mNativeDrawGLFunctor));
            }
        } catch (Exception e) {
            // A failed registration, including a null method handle, is only logged and the method
            // still returns true.
            Log.e(TAG, e.toString());
        }
        // The view is being drawn here and so should be attached, which lets canInvoke resolve a
        // root that construct could not find.
        if (this.mViewRootImpl == null) {
            Log.d(TAG, "mViewRootImpl = null. Force to initialize mViewRootImpl");
            if (!canInvoke()) {
                Log.e(TAG, "Something wrong. ViewRootImpl should be already accessible");
            }
        }
        return true;
    }

    public void draw(RectF rectF) {
        // invalidate runs only on the thread that created the handler; other threads post the
        // request instead. The rect argument is not used.
        if (this.mThreadId == Thread.currentThread().getId()) {
            this.mView.invalidate();
        } else {
            this.mView.postInvalidate();
        }
    }

    /**
     * Resolves the ViewRootImpl from the view once and caches it per instance; below API 21 it
     * also caches static handles to AttachInfo, the renderer's canvas and the GLES20Canvas functor
     * methods. It returns false for a null view or a null root, and turns any reflection failure,
     * including an unset mGetViewRootImplMethod, into a RuntimeException.
     */
    public boolean canInvoke() {
        if (this.mView == null) {
            return false;
        }
        try {
            if (this.mViewRootImpl == null) {
                this.mViewRootImpl = mGetViewRootImplMethod.invoke(this.mView);
            }
            if (this.mViewRootImpl == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= 21) {
                return true;
            }
            // Below L the functor is driven through the renderer's GLES20Canvas
            if (mAttachInfoField == null) {
                Class viewRootImplClass = Class.forName(VIEW_ROOT_IMPL_CLASS);
                Field attachInfoField = viewRootImplClass.getDeclaredField("mAttachInfo");
                mAttachInfoField = attachInfoField;
                attachInfoField.setAccessible(true);
            }
            if (mHardwareRendererField == null) {
                Class attachInfoClass = Class.forName("android.view.View$AttachInfo");
                Field hardwareRendererField = attachInfoClass.getDeclaredField("mHardwareRenderer");
                mHardwareRendererField = hardwareRendererField;
                hardwareRendererField.setAccessible(true);
            }
            if (mCanvasField == null) {
                Class glRendererClass = Class.forName("android.view.HardwareRenderer$GlRenderer");
                Field canvasField = glRendererClass.getDeclaredField("mCanvas");
                mCanvasField = canvasField;
                canvasField.setAccessible(true);
            }
            Class gles20CanvasClass = Class.forName("android.view.GLES20Canvas");
            if (mAttachFunctor == null) {
                mAttachFunctor = gles20CanvasClass.getMethod("attachFunctor", Integer.TYPE);
            }
            if (mInvokeFunctors == null) {
                mInvokeFunctors = gles20CanvasClass.getMethod("invokeFunctors", Rect.class);
            }
            if (mDetachFunctor == null) {
                mDetachFunctor = gles20CanvasClass.getMethod("detachFunctor", Integer.TYPE);
            }
            // Each handle was either set above or an exception was thrown, so this is true
            // whenever it is reached.
            return mAttachInfoField != null && mHardwareRendererField != null && mCanvasField != null && mAttachFunctor != null && mInvokeFunctors != null && mDetachFunctor != null;
        } catch (Exception e) {
            throw new RuntimeException("Invalid reflection", e);
        }
    }

    public boolean invoke() {
        Log.i(TAG, "invoke()");
        if (Build.VERSION.SDK_INT < 21) {
            try {
                if (!canInvoke()) {
                    Log.e(TAG, "failed to Invoke hwuiFunctor under L");
                    return false;
                }
                // Walks ViewRootImpl.mAttachInfo, then its mHardwareRenderer, then that renderer's
                // mCanvas.
                Object attachInfo = mAttachInfoField.get(this.mViewRootImpl);
                if (attachInfo == null) {
                    Log.e(TAG, "failed to Invoke hwuiFunctor: hardwareRenderer == null");
                    return false;
                }
                Object hardwareRenderer = mHardwareRendererField.get(attachInfo);
                Canvas canvas = (Canvas) mCanvasField.get(hardwareRenderer);
                // Attach, invoke with an empty Rect, then detach, so the functor runs once and is
                // not left registered on the renderer's canvas.
                mAttachFunctor.invoke(canvas, (int) this.mNativeDrawGLFunctor);
                mInvokeFunctors.invoke(canvas, new Rect());
                mDetachFunctor.invoke(canvas, (int) this.mNativeDrawGLFunctor);
                return true;
            } catch (Exception e) {
                throw new RuntimeException("Invalid reflection", e);
            }
        }
        try {
            if (!canInvoke()) {
                Log.e(TAG, "failed to Invoke hwuiFunctor: viewRootImpl == null");
                return false;
            }
            // The boolean argument is always true; reflection failures here are rethrown unchecked
            // rather than returned as false.
            mInvokeFunctor.invoke(this.mViewRootImpl, Long.valueOf(this.mNativeDrawGLFunctor), true);
            return true;
        } catch (Exception e) {
            throw new RuntimeException("Invalid reflection", e);
        }
    }

    /**
     * Reads WindowManagerGlobal's private mRoots list and takes its first entry, which may belong
     * to a window other than mView's. An empty list leaves mViewRootImpl null, and canInvoke later
     * fills it from the view.
     */
    private boolean createInvoke() {
        try {
            // Take the first registered ViewRootImpl from the global window manager
            Class windowManagerGlobalClass = Class.forName(WINDOW_MANAGER_GLOBAL_CLASS);
            Method getInstanceMethod = windowManagerGlobalClass.getMethod("getInstance", new Class[0]);
            Field rootsField = windowManagerGlobalClass.getDeclaredField("mRoots");
            rootsField.setAccessible(true);
            // getInstance is static, so it is invoked with a null target.
            ArrayList roots = (ArrayList) rootsField.get(getInstanceMethod.invoke(null, new Object[0]));
            if (!roots.isEmpty()) {
                this.mViewRootImpl = roots.get(0);
            }
            if (this.mViewRootImpl == null) {
                Log.w(TAG, "ViewRootImpl is not initialized yet. Calls to invoke() before first draw is dangerous!!!.");
            }
            return true;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "createImvoke - ClassNotFoundException");
            e.printStackTrace();
            return true;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "createImvoke - NoSuchMethodException");
            e.printStackTrace();
            return true;
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "createImvoke - NoSuchFieldException");
            e.printStackTrace();
            return true;
        } catch (InvocationTargetException e) {
            Log.e(TAG, "createImvoke - InvocationTargetException");
            e.printStackTrace();
            return true;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "createImvoke - IllegalAccessException");
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Resolves the callback with the parameter type for the running API level, then
     * View.getViewRootImpl and ViewRootImpl.invokeFunctor. Missing classes and methods are only
     * logged. The result reflects only the callback handle, so true can come back even when a
     * later lookup threw.
     */
    private static boolean findHWUICallbackMethods(String className, String methodName) {
        try {
            Class canvasClass = Class.forName(className);
            if (Build.VERSION.SDK_INT < 21) {
                mCallDrawGLFunctionMethod = canvasClass.getMethod(methodName, Integer.TYPE);
            } else {
                mCallDrawGLFunctionMethod = canvasClass.getMethod(methodName, Long.TYPE);
            }
            Class viewRootImplClass = Class.forName(VIEW_ROOT_IMPL_CLASS);
            mGetViewRootImplMethod = View.class.getMethod("getViewRootImpl", new Class[0]);
            mInvokeFunctor = viewRootImplClass.getMethod("invokeFunctor", Long.TYPE, Boolean.TYPE);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException; couldn't find class: " + className);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException; in " + className + "there is no method: " + methodName);
        }
        return mCallDrawGLFunctionMethod != null;
    }

    /**
     * The search runs only while either required handle is null, so after one success later calls
     * skip it. For example, if the first pair's class is missing, ClassNotFoundException is
     * logged, the callback handle stays null and the loop moves on to the second pair.
     */
    public static boolean isHWUISupported() {
        if (mGetViewRootImplMethod == null || mCallDrawGLFunctionMethod == null) {
            int i = 0;
            while (true) {
                String[][] reflectionMap = mReflectionMap;
                if (i >= reflectionMap.length) {
                    break;
                }
                Log.d(TAG, "hwui check: " + reflectionMap[i][0] + "::" + reflectionMap[i][1]);
                if (findHWUICallbackMethods(reflectionMap[i][0], reflectionMap[i][1])) {
                    Log.i(TAG, "FINDED hwui: " + reflectionMap[i][0] + "::" + reflectionMap[i][1]);
                    break;
                }
                i++;
            }
        }
        // Support requires both handles; mInvokeFunctor is not checked here.
        return (mGetViewRootImplMethod == null || mCallDrawGLFunctionMethod == null) ? false : true;
    }

    /**
     * After close, canInvoke returns false; the functor handle and thread id are kept.
     */
    public void close() {
        Log.d(TAG, "close");
        this.mView = null;
        if (this.mViewRootImpl != null) {
            this.mViewRootImpl = null;
        }
    }
}
