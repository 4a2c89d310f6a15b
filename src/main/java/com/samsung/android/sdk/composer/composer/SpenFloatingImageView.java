/*
 * An image view bound to a native holder that draws only while its listener reports it on screen.
 * Each draw asks the listener about the view's top margin, and an off-screen result hides the view
 * instead of drawing it. The background becomes transparent when the view is GONE and opaque light
 * grey otherwise. close clears the listener and handle, so any later draw returns early.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SpenFloatingImageView extends ImageView {
    private static final String TAG = "SpenFloatingTextView";
    private SpenImageFloatingViewListener mListener = null;
    private long mNativeHolder = 0;

    public SpenFloatingImageView(Context context, long nativeHolder) {
        super(context);
        mNativeHolder = nativeHolder;
    }
    
    public void close() {
        Log.d(TAG,"close()");
        mListener = null;
        mNativeHolder = 0;
        ViewGroup parent = (ViewGroup)this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * The background is changed before the visibility itself, so a view made visible again already
     * has its opaque fill.
     */
    @Override
    public void setVisibility(int visibility) {
        Log.d(TAG,"setVisibility :" + visibility + ", " + this);
        if (visibility == View.GONE) {
            this.setBackgroundColor(Color.TRANSPARENT);
        } else {
            this.setBackgroundColor(0xFFFAFAFA);
        }
        super.setVisibility(visibility);
    }

    /**
     * Casts the layout params to RelativeLayout.LayoutParams, so the view must sit in a
     * RelativeLayout. Without a listener or with handle 0, nothing is drawn at all, not even the
     * image.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mListener == null || mNativeHolder == 0) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
        boolean isInScreen = mListener.isInScreen(mNativeHolder, params.topMargin);
        Log.d(TAG,"onDraw :" + this.getVisibility() + ", " + isInScreen + "," + this);
        if (isInScreen) {
            super.onDraw(canvas);
        } else {
            // Hiding from within onDraw means the view stays GONE until some caller makes it
            // visible again.
            this.setVisibility(View.GONE);
        }
    }
    
    public void setListner(SpenImageFloatingViewListener listener) {
        mListener = listener;
    }
    
    public void setHolder(long holder) {
        mNativeHolder = holder;
    }

};
