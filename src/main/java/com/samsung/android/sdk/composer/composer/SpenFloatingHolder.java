/*
 * Keeps the state for one floating view that stands for a native content holder: the native
 * handle, its content, the Android view and layout shown for it, and its last size. The manager
 * sets the view, and updatePosition feeds sizes through setSize. A sticky flag records whether the
 * size really changed, and it stays set until clearSizeChanged is called after a frame capture.
 * close drops the handle and content, then detaches and tears down the view and layout it owns.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.document.SpenContentBase;

public class SpenFloatingHolder {
    private SpenContentBase mContent = null;
    private long mNativeHolder = 0;
    private View mView = null;
    private RelativeLayout mLayout = null;
    private Rect mSize = new Rect();
    private boolean mIsSizeChanged = false;
    private boolean mIsPageFinished = false;
    /**
     * A nativeHolder of 0 is used elsewhere to mean "already closed", and close resets it to that
     * value.
     */
    public SpenFloatingHolder(long nativeHolder, SpenContentBase content) {
        mNativeHolder = nativeHolder;
        mContent = content;
    }
    public long getHolder() {
        return mNativeHolder;
    }
    public void setView(View v) {
        mView = v;
    }
    public View getView() {
        return mView;
    }
    public void setLayout(RelativeLayout layout) {
        mLayout = layout;
    }
    public RelativeLayout getLayout() {
        return mLayout;
    }
    
    /**
     * Once set, the flag stays true until cleared, even if later calls restore the old size. From
     * 100x50, setSize(100, 50) leaves the flag as it was, while setSize(120, 50) sets it.
     */
    public void setSize(int width, int height) {
        if (!mIsSizeChanged) {
            mIsSizeChanged = (mSize.width() != width || mSize.height() != height);
        }
        mSize.set(0, 0, width, height);
    }
    /**
     * Same sticky rule as the int overload, comparing only width and height, so a pure move with
     * the same size never sets the flag.
     */
    public void setSize(Rect size) {
        if (!mIsSizeChanged) {
            mIsSizeChanged = (mSize.width() != size.width() || mSize.height() != size.height());
        }
        mSize.set(size);
    }
    /**
     * Returns the internal Rect itself, so a caller that changes it bypasses the size-changed
     * tracking.
     */
    public Rect getSize() {
        return mSize;
    }
    public int getWidth() {
        return mSize.width();
    }
    public int getHeight() {
        return mSize.height();
    }

    public boolean isSizeChanged() {
        return mIsSizeChanged;
    }
    
    public void clearSizeChanged() {
        mIsSizeChanged = false;
    }
    
    public void onPageFinished() {
        mIsPageFinished = true;
    }
    
    public boolean isPageFinished() {
        return mIsPageFinished;
    }
    
    /**
     * Removes the view from whatever parent holds it before destroying it, since a WebView should
     * not be destroyed while still attached. Calling it again is harmless because each part is
     * null-checked.
     */
    public void close() {
        mNativeHolder = 0;
        mContent = null;
        if (mView != null) {
            ViewGroup vg = ((ViewGroup) mView.getParent());
            if (vg != null) {
                vg.removeView(mView);
            }
            if (mView instanceof WebView) {
                ((WebView) mView).destroy();
            }
            mView = null;
        }
        if (mLayout != null) {
            ViewGroup vg = ((ViewGroup) mLayout.getParent());
            if (vg != null) {
                vg.removeView(mLayout);
            }
            // Detaches the layout's children as well, so none of them stay linked to a layout that
            // is being dropped.
            mLayout.removeAllViews();
            mLayout = null;
        }
    }
}
