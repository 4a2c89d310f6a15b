/*
 * Callback that BlockingOnUIRunnable invokes on the view's thread before it releases the waiting
 * caller.
 */
package com.samsung.android.sdk.composer.writing;

public interface BlockingOnUIRunnableListener {
    void onRunOnUIThread();
}
