// Stand-in for the pen SDK's page turn effect: no animation is drawn, a started effect finishes at once.
package com.samsung.android.sdk.pen.engine;

import android.graphics.Canvas;
import android.graphics.Paint;

public class SpenPageEffectManager {
    private final SpenPageEffectHandler.Listener mListener;
    private Paint mPaint;
    private int mType;

    public SpenPageEffectManager(SpenPageEffectHandler.Listener listener) {
        mListener = listener;
    }

    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setScreenResolution(int width, int height) {
    }

    public void setCanvasInformation(int x, int y, int width, int height) {
    }

    public void saveScreenshot() {
    }

    /**
     * Unlike the SDK, no turn is animated before onFinish.
     */
    public void startAnimation(int direction) {
        mListener.onFinish();
    }

    public boolean isWorking() {
        return false;
    }

    public void drawAnimation(Canvas canvas) {
    }

    public void close() {
    }
}
