// Stand-in for the pen SDK composer's in-place video player; no video renderer here, so a video never starts.
package com.samsung.android.sdk.composer.writing;

import android.content.Context;
import android.graphics.PointF;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

public class WritingObjectRuntimeVideo {
    public interface ActionListener {
        void onUpdate();

        void onCloseControl();

        void onCompleted();
    }

    private ActionListener mListener;

    public WritingObjectRuntimeVideo(Context context, ViewGroup parent) {
    }

    public void setPosition(PointF pan, float zoomRatio, PointF startPos) {
    }

    public void setActionListener(ActionListener listener) {
        mListener = listener;
    }

    public boolean start(SpenObjectBase object) {
        return false;
    }

    public boolean isPlay() {
        return false;
    }

    public void stop() {
    }

    public void updateRect() {
    }

    public void close() {
        mListener = null;
    }
}
