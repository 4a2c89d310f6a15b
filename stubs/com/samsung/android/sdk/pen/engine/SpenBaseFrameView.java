// Stand-in for the pen SDK's camera preview of a frame object: no camera is opened here.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

public class SpenBaseFrameView extends View {
    public interface OnPreviewCallback {
        void OnPreview();
    }

    public interface OnSpenBaseFrameViewListener {
        void onOrientationChanged();
    }

    private int mCameraType;
    private int mZoom;
    private Rect mFocus;
    private OnPreviewCallback mOnPreviewCallback;
    private OnSpenBaseFrameViewListener mListener;

    public SpenBaseFrameView(Context context, int cameraType) {
        super(context);
        mCameraType = cameraType;
    }

    // no front camera is present
    public static boolean isFrontCamera() {
        return false;
    }

    /**
     * Always null here, unlike the SDK view, which returns the camera behind its preview.
     */
    public Camera getCamera() {
        return null;
    }

    public int getCameraDegree() {
        return 0;
    }

    public void setCameraType(int cameraType) {
        mCameraType = cameraType;
    }

    public int getCameraType() {
        return mCameraType;
    }

    public void setZoom(int zoom) {
        mZoom = zoom;
    }

    public void setFocus(Rect focus) {
        mFocus = focus;
    }

    public void setOnPreviewCallback(OnPreviewCallback callback) {
        mOnPreviewCallback = callback;
    }

    public void setOnSpenBaseFrameViewListener(OnSpenBaseFrameViewListener listener) {
        mListener = listener;
    }

    public void setZOrderMediaOverlay(boolean onTop) {
    }

    public void cancelAutoFocus() {
    }

    public void takePicture() {
    }

    public void stop() {
    }
}
