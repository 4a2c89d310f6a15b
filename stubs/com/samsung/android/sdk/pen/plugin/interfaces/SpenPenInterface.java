// Stand-in for the pen SDK's pen plugin interface (the methods the pen plugins implement).
package com.samsung.android.sdk.pen.plugin.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

public interface SpenPenInterface {
    interface ChangeListener {
    }

    void onLoad(Context context);

    void onUnload();

    boolean unlock(String key);

    String getPrivateKeyHint();

    long getNativeHandle();

    void setProperty(Bundle bundle);

    void getProperty(Bundle bundle);

    void draw(MotionEvent event, RectF dirtyRect);

    void redrawPen(MotionEvent event, RectF dirtyRect);

    void setBitmap(Bitmap bitmap);

    Bitmap getBitmap();

    void setDepthMapBitmap(Bitmap bitmap);

    void setReferenceBitmap(Bitmap bitmap);

    void setSize(float size);

    float getSize();

    float getMinSettingValue();

    float getMaxSettingValue();

    void setColor(int color);

    int getColor();

    void setCurveEnabled(boolean enabled);

    boolean isCurveEnabled();

    void setEraserEnabled(boolean enabled);

    boolean isEraserEnabled();

    void setScreenResolution(int width, int height);

    void setAdvancedSetting(String advancedSetting);

    String getAdvancedSetting();

    void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup parent);

    void hideAdvancedSetting();

    RectF getStrokeRect(PointF[] points, float[] pressures, int[] keyDownCounts, float strokeWidth, boolean isPortrait, String advancedSetting);

    boolean getPenAttribute(int attribute);
}
