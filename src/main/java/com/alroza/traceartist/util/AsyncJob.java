/*
 * Runs a job either on the main thread, through one shared Handler, or on a new thread. Nothing is
 * returned to the caller, and the caller does not wait for either kind of job.
 */
package com.alroza.traceartist.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs jobs on the main thread or on a background thread.
 */
public class AsyncJob {

    private static Handler uiHandler;

    public static void doOnMainThread(final OnMainThreadJob job) {
        // The handler is created on first use and replaced if it is not bound to the main looper.
        // After that, every post from any thread goes through the same handler.
        if (uiHandler == null || uiHandler.getLooper() != Looper.getMainLooper())
            uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                job.doInUIThread();
            }
        });
    }

    public static void doInBackground(final OnBackgroundJob job) {
        // Each call starts its own unpooled thread. Anything the job throws stays on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                job.doOnBackground();
            }
        }).start();
    }

    public interface OnMainThreadJob {
        void doInUIThread();
    }

    public interface OnBackgroundJob {
        void doOnBackground();
    }
}
