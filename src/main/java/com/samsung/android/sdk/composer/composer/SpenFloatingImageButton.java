/*
 * An image button that removes itself from its parent after a short idle time. Attaching it to a
 * window schedules removal in 1000 ms. Each non-mouse hover pushes removal to 200 ms after that
 * event. A mouse hover cancels the timer and drops the handler, so the button then stays until
 * close is called or it is attached again. Both touch and hover return false, so the events also
 * reach the views beneath.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.lang.ref.WeakReference;

public class SpenFloatingImageButton extends ImageButton {
    private static final String TAG = "SpenFloatingImageButton";
    private RemoveHandler mRemoveHandler;

    public SpenFloatingImageButton(Context context) { super(context); }
    
    /**
     * Safe to call more than once: a second call finds no parent and no handler. It is also what
     * the timer itself calls.
     */
    public void close() {
        Log.d(TAG,"close()");
        ViewGroup parent = (ViewGroup)this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (mRemoveHandler != null) {
            mRemoveHandler.removeCallbacks(mRemoveHandler);
            mRemoveHandler = null;
        }
    }
    
    /**
     * The handler is made here, on the UI thread, so its Runnable runs on that thread's Looper.
     * Any earlier post is removed first, so re-attaching restarts the 1000 ms countdown and never
     * stacks two removals.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG,"onAttachedToWindow()");
        if (mRemoveHandler == null) {
            mRemoveHandler = new RemoveHandler(this);
        }
        mRemoveHandler.removeCallbacks(mRemoveHandler);
        mRemoveHandler.postAtTime(mRemoveHandler, SystemClock.uptimeMillis() + 1000);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        super.onHoverEvent(event);
        // Only the first pointer's tool type decides between cancelling and postponing removal.
        int nToolType = event.getToolType(0);
        Log.d(TAG,"onHoverEvent() : toolType : " + nToolType + ", action : " + event.getAction() );
        if ( nToolType == MotionEvent.TOOL_TYPE_MOUSE ) {
            if (mRemoveHandler != null) {
                mRemoveHandler.removeCallbacks(mRemoveHandler);
                mRemoveHandler = null;
            }
        } else if (mRemoveHandler != null) {
            mRemoveHandler.removeCallbacks(mRemoveHandler);
            mRemoveHandler.postAtTime(mRemoveHandler, SystemClock.uptimeMillis() + 200);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return false;
    }

    /**
     * Acts as both the Handler and the Runnable it posts. The button is held only weakly, so a
     * pending removal does not keep a discarded button alive; if the button has been collected,
     * run does nothing.
     */
    private static class RemoveHandler extends Handler implements Runnable {
        private final WeakReference<SpenFloatingImageButton> mImageButton;
        RemoveHandler(SpenFloatingImageButton view) {
            mImageButton = new WeakReference<SpenFloatingImageButton>(view);
        }
        @Override
        public void run() {
            Log.d(TAG,"RemoveHandler run!!");
            if (mImageButton == null) {
                return;
            }
            SpenFloatingImageButton imageButton = mImageButton.get();
            if (imageButton == null) {
                return;
            }
            imageButton.close();
            removeCallbacks(this);
        }
    }
};
