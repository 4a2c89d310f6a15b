/*
 * Creates and drives the WebViews that float over a host view, keyed by native holder handle.
 * Native-side requests arrive at addFloatingView as an action code and are sent to add, remove,
 * updatePosition, show or hide. Each new holder's WebView is created hidden and attached to the
 * host view's parent. On hide, the current page is rendered to a bitmap and passed to the
 * listener, so the content can still be shown as a still frame after the live view is gone. close
 * tears down every cached holder and drops all references.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentWeb;

import java.util.HashMap;
import java.util.Map;

public class SpenFloatingHolderManager {
    private static final String TAG = "FloatingHolderManager";
    /**
     * Always true, so every hide first captures a frame.
     */
    private final boolean IsNextFrameEnabled = true;
    private HashMap<Long, SpenFloatingHolder> mCacheMap = new HashMap<Long, SpenFloatingHolder>();
    private Context mContext;
    private View mView;
    /**
     * These action codes must match the integers the caller passes to addFloatingView; any other
     * value is ignored.
     */
    final int ACTION_ADD = 0;
    final int ACTION_REMOVE =  1;
    final int ACTION_SHOW =  2;
    final int ACTION_HIDE=  3;
    final int ACTION_UPDATE_POSITION =  4;
    private SpenFloatingHolderListener mListener;
    
    public SpenFloatingHolderManager(Context context, View view) {
        mContext = context;
        mView = view;
    }
    
    /**
     * Each holder is closed before the map is cleared, so its views leave the hierarchy and
     * WebViews are destroyed.
     */
    public void close() {
        for (Map.Entry<Long, SpenFloatingHolder> entry:mCacheMap.entrySet()) {
            SpenFloatingHolder holder = entry.getValue();
            holder.close();
        }
        mCacheMap.clear();
        mCacheMap = null;
        mListener = null;
        mContext = null;
        mView = null;
    }
    
    /**
     * size is read only for ACTION_UPDATE_POSITION, and content only for add and remove. An
     * unknown handle makes get return null, which updatePosition, show and hide all treat as a
     * no-op.
     */
    public void addFloatingView(long nativeHolder, SpenContentBase content, int action, RectF size) {
        Log.d(TAG,"addFloatingView : " + action);
        switch (action) {
            case ACTION_ADD:
                add(nativeHolder, content);
                break;
            case ACTION_REMOVE:
                remove(nativeHolder, content);
                break;
            case ACTION_UPDATE_POSITION:
                SpenFloatingHolder holder = mCacheMap.get(nativeHolder);                
                updatePosition(holder, size);
                break;
            case ACTION_SHOW:
                show(mCacheMap.get(nativeHolder));
                break;
            case ACTION_HIDE:
                hide(mCacheMap.get(nativeHolder));
                break;
        }
    }
    
    public void setListener(SpenFloatingHolderListener listener) {
        mListener = listener;
    }

    /**
     * Only content type 5 (web) creates a holder. For any other type the result is null and
     * nothing is cached, so later actions on that handle do nothing.
     */
    private SpenFloatingHolder add(long nativeHolder, SpenContentBase content) {
        SpenFloatingHolder ch = null;
        switch (content.getType()) {
            case 5: // web content
                ch = addWebView(nativeHolder, (SpenContentWeb) content);
                break;
        }
        if (ch != null){
            mCacheMap.put(nativeHolder, ch);
        }
        return ch;
    }
    
    /**
     * The WebView is sized to the parent's current size and added to the host view's parent as a
     * sibling, not as a child. It stays GONE until ACTION_SHOW, so the page loads unseen.
     * updatePosition later replaces these layout params with the real bounds.
     */
    private SpenFloatingHolder addWebView(long nativeHolder, SpenContentWeb content) {
        SpenFloatingHolder ch = new SpenFloatingHolder(nativeHolder, content);
        ViewGroup parent = (ViewGroup) mView.getParent();
        FloatingWebView webView = new FloatingWebView(mContext);
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets draw() render the whole page rather than only the visible part, which the frame
        // capture relies on.
        FloatingWebView.enableSlowWholeDocumentDraw();

        ViewGroup.LayoutParams viewParams = new RelativeLayout.LayoutParams(parent.getWidth(), parent.getHeight());
        webView.setLayoutParams(viewParams);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG,"addFloatingView addWebView shouldOverrideUrlLoading: " + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG,"addFloatingView addWebView onPageStarted: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG,"addFloatingView addWebView onPageFinished: " + url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d(TAG,"addFloatingView addWebView onReceivedError: " + error.toString());
            }

        });
        webView.loadUrl(content.getUri());
        webView.setVisibility(View.GONE);
        parent.addView(webView);
        ch.setView(webView);
        return ch;
    }
    
    /**
     * Returns false from onTouchEvent, so the floating page never consumes touches and they go on
     * to the views beneath.
     */
    private class FloatingWebView extends WebView {
        public FloatingWebView(Context context) {
            super(context);
        }
        @Override
        public boolean onTouchEvent(MotionEvent event){
            Log.d(TAG,"FloatingWebView onTouchEvent :" + event.getAction());
            return false;
        }
    };

    /**
     * The bitmap is recycled right after the callback, so a listener must copy or upload it before
     * returning. A closed holder (handle 0) or a view with no size yields no callback, but the
     * size-changed flag is still cleared.
     */
    private void requestSetNextFrame(SpenFloatingHolder holder) {
        WebView webView = (WebView) holder.getView();
        Bitmap bitmap = getCaptureBitmap(webView);
        if (holder.getHolder() != 0 && bitmap != null) {
            mListener.onRequestSetNextFrame(holder.getHolder(), bitmap);
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        holder.clearSizeChanged();
    }
    
    /**
     * Draws the view into a new ARGB_8888 bitmap (4 bytes per pixel), so a 300x200 view costs
     * 240,000 bytes. It returns null when either dimension is 0, for example before the first
     * layout.
     */
    private static Bitmap getCaptureBitmap(WebView webview) {
        int width = webview.getWidth();
        int height = webview.getHeight();

        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas threadCanvas = new Canvas(bitmap);
            webview.draw(threadCanvas);
            return bitmap;
        }
        return null;
    }

    /**
     * Finds a holder by identity of its view with a linear scan over the cache; it returns null
     * when none matches or the manager is closed.
     */
    private SpenFloatingHolder getFloaingHolderView(WebView view) {
        if (mCacheMap != null) {
            for (Map.Entry<Long, SpenFloatingHolder> entry:mCacheMap.entrySet()) {
                SpenFloatingHolder ch = entry.getValue();
                if (ch.getView().equals(view)) {
                    return ch;
                }
            }
        }
        return null;
    }
    
    /**
     * A handle that is not cached is ignored. The holder leaves the map before it is closed.
     */
    private void remove(long nativeHolder, SpenContentBase content) {
        SpenFloatingHolder holder = mCacheMap.get(nativeHolder);
        if ( holder != null) {
            mCacheMap.remove(nativeHolder);
            holder.close();
        }
    }
    
    /**
     * The holder's size is updated first so the size-changed flag tracks the new bounds. Floats
     * are truncated, except the top, which is rounded up. For left 10.7, top 20.3, width 300.5,
     * height 200.9 this gives leftMargin 10, topMargin 21, width 300, height 200, rightMargin -300
     * and bottomMargin -200.
     */
    private void updatePosition(SpenFloatingHolder holder, RectF size) {
        if ( holder == null || size == null) {
            return;
        }
        FloatingWebView webview = (FloatingWebView)holder.getView();
        if ( webview == null) {
            return;
        }
        ViewGroup parent = (ViewGroup)webview.getParent();
        if ( parent == null) {
            return;
        }
        // Views that are not yet attached are skipped before this point, so the size is only
        // recorded when it is actually applied.
        holder.setSize( (int) size.width(), (int) size.height());
        
        RelativeLayout.LayoutParams retVal = new RelativeLayout.LayoutParams((int) size.width(), (int) size.height());
        retVal.leftMargin = (int) size.left;
        retVal.topMargin = (int) Math.ceil(size.top);
        retVal.rightMargin = (int) (-size.width() );
        retVal.bottomMargin = (int) (-size.height());
        webview.setLayoutParams(retVal);
        Log.d(TAG,"FloatingWebView updatePosition h["+size.height()+"]");
    }
    
    /**
     * Only changes visibility; position and size come from earlier updatePosition calls.
     */
    private void show(SpenFloatingHolder holder) {
        if (holder == null) {
            return;
        }
        FloatingWebView webview = (FloatingWebView)holder.getView();
        if ( webview != null) {
            webview.setVisibility(View.VISIBLE);
        }
    }
    
    private void hide(SpenFloatingHolder holder) {
        if (holder == null) {
            return;
        }
        FloatingWebView webview = (FloatingWebView)holder.getView();
        if ( webview != null) {
            // The capture runs before the view is set GONE, so the frame shows the page as it was
            // last displayed.
            if (IsNextFrameEnabled) {
                requestSetNextFrame(holder);
            }
            webview.setVisibility(View.GONE);
        }
    }
}
