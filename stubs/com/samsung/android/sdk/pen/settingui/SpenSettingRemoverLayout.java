// Stand-in for the pen SDK's remover setting panel: keeps the remover info, passes it to its canvas view, has a clear-all button.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;

public class SpenSettingRemoverLayout extends LinearLayout {
    private SpenSettingRemoverInfo mInfo = new SpenSettingRemoverInfo();
    private SpenSettingViewRemoverInterface mCanvasView;
    private EventListener mListener;

    public interface EventListener {
        void onClearAll();
    }

    public SpenSettingRemoverLayout(Context context, String customImagePath, RelativeLayout relativeLayout) {
        super(context);
        Button clearAll = new Button(context);
        clearAll.setText("Clear all");
        clearAll.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClearAll();
            }
        });
        addView(clearAll);
    }

    public void setCanvasView(SpenSettingViewInterface canvasView) {
        mCanvasView = (SpenSettingViewRemoverInterface) canvasView;
    }

    public void setInfo(SpenSettingRemoverInfo info) {
        mInfo = info;
        if (mCanvasView != null) {
            mCanvasView.setRemoverSettingInfo(info);
        }
    }

    public SpenSettingRemoverInfo getInfo() {
        return mInfo;
    }

    public void setRemoverListener(EventListener listener) {
        mListener = listener;
    }

    public void close() {
        mCanvasView = null;
    }

    // Members the composer calls: its logging and visibility listeners.
    private GSIMLoggingListener mGSIMLoggingListener;
    private ViewListener mViewListener;

    public interface GSIMLoggingListener {
        void onSeekbarChanged(int size);

        void onClosed();
    }

    public interface ViewListener {
        void onVisibilityChanged(int visibility);
    }

    public void setGSIMLoggingListener(GSIMLoggingListener listener) {
        mGSIMLoggingListener = listener;
    }

    public void setVisibilityChangedListener(ViewListener listener) {
        mViewListener = listener;
    }

    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && mViewListener != null) {
            mViewListener.onVisibilityChanged(visibility);
        }
    }
}
