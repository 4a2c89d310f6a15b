/*
 * A text view that removes itself from its parent after a short idle time. Attaching it schedules
 * removal in 1000 ms. Every hover event, whatever the tool, pushes removal to 200 ms after that
 * event, so the text goes away shortly after the pointer leaves. Hover returns false, so the event
 * still reaches other handlers, and the draw and focus overrides only log.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class SpenFloatingTextView extends TextView {
    private static final String TAG = "SpenFloatingTextView";
    private RemoveHandler mRemoveHandler;

    public SpenFloatingTextView(Context context) { super(context); }
    
    /**
     * Safe to call more than once, and it is also the target of the timed removal. Dropping the
     * handler means later hovers no longer reschedule anything.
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
     * Cancels any earlier post before posting, so re-attaching restarts the 1000 ms countdown
     * rather than adding a second removal.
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG,"onDraw()");
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        Log.d(TAG,"onFocusChanged() " + focused);
    }

    /**
     * Unlike the image button, a mouse hover does not cancel the timer here; it only delays it by
     * 200 ms.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        super.onHoverEvent(event);
        Log.d(TAG,"onHoverEvent() : " + event.getAction() );
        if (mRemoveHandler != null) {
            mRemoveHandler.removeCallbacks(mRemoveHandler);
            mRemoveHandler.postAtTime(mRemoveHandler, SystemClock.uptimeMillis() + 200);
        }
        return false;
    }

    /**
     * Is both the Handler and the Runnable it posts, holding the view only through a weak
     * reference. Once the view has been collected, run returns without doing anything.
     */
    private static class RemoveHandler extends Handler implements Runnable {
        private final WeakReference<SpenFloatingTextView> mTextView;
        RemoveHandler(SpenFloatingTextView view) {
            mTextView = new WeakReference<SpenFloatingTextView>(view);
        }
        @Override
        public void run() {
            Log.d(TAG,"RemoveHandler run!!");
            if (mTextView == null) {
                return;
            }
            SpenFloatingTextView textView = mTextView.get();
            if (textView == null) {
                return;
            }
            textView.close();
            removeCallbacks(this);
        }
    }
};
