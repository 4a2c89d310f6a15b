/*
 * Runs a native event loop on an AsyncTask worker thread, which is named BitmapLoader and set
 * below normal background priority.
 */
package com.samsung.android.sdk.composer.composer;

import android.os.AsyncTask;
import android.os.Process;

public class SpenBitmapLoader extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_LESS_FAVORABLE);
        Thread.currentThread().setName("BitmapLoader");
        // This call blocks the worker for as long as the native loop runs, so the task completes
        // only when the loop returns.
        Native_startEventLoop();
        return null;
    }

    private static native void Native_startEventLoop();
}
