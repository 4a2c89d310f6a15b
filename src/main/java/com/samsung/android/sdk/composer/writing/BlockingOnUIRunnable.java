/*
 * Runs a listener callback on the thread that owns a View and blocks the caller until it finishes
 * or 10 seconds pass. The posted Runnable also serves as the monitor: startOnUiAndWait holds its
 * lock while posting and waiting, and the Runnable notifies on it after calling the listener.
 */
package com.samsung.android.sdk.composer.writing;

import android.util.Log;
import android.view.View;

public class BlockingOnUIRunnable {

    private static final String CLASS_NAME = "BlockingOnUIRunnable";
    private View view;
    private BlockingOnUIRunnableListener listener;
    private Runnable uiRunnable;

    public BlockingOnUIRunnable(View view, BlockingOnUIRunnableListener listener) {
        this.view = view;
        this.listener = listener;
        this.uiRunnable = new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onRunOnUIThread();
                }
                // Here this is the anonymous Runnable, the same object startOnUiAndWait waits on.
                synchronized (this) {
                    this.notify();
                }
            }
        };
    }

    public void startOnUiAndWait() {
        // Posting while holding the lock means run cannot reach notify before wait releases the
        // lock, so the wakeup is not lost. With a null view nothing is posted and the call returns
        // at once; after a timeout or interrupt it returns whether or not the listener has
        // finished.
        synchronized (uiRunnable) {
            if (this.view != null) {
                this.view.post(uiRunnable);

                try {
                    Log.d(CLASS_NAME, "startOnUiAndWait, Wait until runnable finished.");
                    uiRunnable.wait(10000);
                } catch (InterruptedException e) {
                    Log.d(CLASS_NAME, "startOnUiAndWait, Interrupted.");
                }
            }
        }
    }
}
