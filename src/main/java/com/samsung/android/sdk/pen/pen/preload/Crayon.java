/*
 * Wraps a native crayon pen engine behind the SDK's pen plugin interface, forwarding each call to
 * a native object identified by a handle created in the constructor. Every public operation goes
 * through a private Native_ helper that picks the int-handle or long-handle overload of the
 * matching native method, based on whether Spen reports a 32-bit OS. The Java side keeps only the
 * target bitmap, the bitness flag and the handle; size, color, curve, eraser and advanced settings
 * live in native state and are read back from it. Drawing does nothing until a live bitmap has
 * been set, and setters that the native code rejects raise an unchecked exception through
 * SpenError.
 */
package com.samsung.android.sdk.pen.pen.preload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.sdk.pen.util.SpenError;

import java.util.ArrayList;

public class Crayon implements SpenPenInterface {
    /**
     * Target bitmap for drawing, kept only on the Java side so draw and redrawPen can check it
     * before calling native code; null means no drawing happens.
     */
    private Bitmap mBitmap;
    /**
     * Chooses which native overload every Native_ helper calls: true uses the long-handle
     * variants, false casts the handle to int. It must be set before the handle is created,
     * because Native_init reads it.
     */
    private boolean mIs64 = false;
    /**
     * Handle of the native crayon object, assigned once in the constructor and passed to every
     * native call. On a 32-bit OS it holds an int widened to long.
     */
    public final long nativeCrayon;

    /**
     * Each native entry point below is declared twice, once taking an int handle and once a long
     * handle. The private Native_ wrappers pick one by mIs64, so callers never deal with the
     * handle width.
     */
    private static native boolean native_construct(int handle);

    private static native boolean native_construct(long handle);

    private static native ArrayList<Object> native_command(int handle, int id, ArrayList<Object> data);

    private static native ArrayList<Object> native_command(long handle, int id, ArrayList<Object> data);

    private static native void native_finalize(int handle);

    private static native void native_finalize(long handle);

    private static native int native_init();

    private static native long native_init_64();

    private static native boolean native_setProperty(int handle, Bundle property);

    private static native boolean native_setProperty(long handle, Bundle property);

    private static native boolean native_getProperty(int handle, Bundle property);

    private static native boolean native_getProperty(long handle, Bundle property);

    private static native boolean native_draw(int handle, MotionEvent event, RectF bound, int toolType);

    private static native boolean native_draw(long handle, MotionEvent event, RectF bound, int toolType);

    private static native void native_onLoad(int handle);

    private static native void native_onLoad(long handle);

    private static native void native_onUnload(int handle);

    private static native void native_onUnload(long handle);

    private static native boolean native_redraw(int handle, MotionEvent event, RectF bound, int toolType);

    private static native boolean native_redraw(long handle, MotionEvent event, RectF bound, int toolType);

    private static native String native_getAdvancedSetting(int handle);

    private static native String native_getAdvancedSetting(long handle);

    private static native boolean native_setScreenResolution(int handle, int width, int height);

    private static native boolean native_setScreenResolution(long handle, int width, int height);

    private static native boolean native_getPenAttribute(int handle, int attribute);

    private static native boolean native_getPenAttribute(long handle, int attribute);

    private static native RectF native_getStrokeRect(int handle, PointF[] point, float[] pressure, int[] flags, float size, boolean fatFinger, String name);

    private static native RectF native_getStrokeRect(long handle, PointF[] points, float[] pressure, int[] flags, float size, boolean fatFinger, String name);

    private static native boolean native_setAdvancedSetting(int handle, String setting);

    private static native boolean native_setAdvancedSetting(long handle, String setting);

    private static native boolean native_setBitmap(int handle, Bitmap bitmap);

    private static native boolean native_setBitmap(long handle, Bitmap bitmap);

    private static native boolean native_setColor(int handle, int color);

    private static native boolean native_setColor(long handle, int color);

    private static native boolean native_setCurveEnabled(int handle, boolean enable);

    private static native boolean native_setCurveEnabled(long handle, boolean enable);

    private static native boolean native_setSize(int handle, float size);

    private static native boolean native_setSize(long handle, float size);

    private static native boolean native_setEraserEnabled(int handle, boolean enable);

    private static native boolean native_setEraserEnabled(long handle, boolean enable);

    private static native boolean native_setReferenceBitmap(int handle, Bitmap canvas);

    private static native boolean native_setReferenceBitmap(long handle, Bitmap canvas);

    private static native boolean native_setDepthMapBitmap(int handle, Bitmap depthMap);

    private static native boolean native_setDepthMapBitmap(long handle, Bitmap depthMap);

    private static native boolean native_start(int handle, MotionEvent event, RectF drawingRect, int toolType);

    private static native boolean native_start(long handle, MotionEvent event, RectF drawingRect, int toolType);

    private static native boolean native_move(int handle, MotionEvent event, RectF drawingRect, int toolType);

    private static native boolean native_move(long handle, MotionEvent event, RectF drawingRect, int toolType);

    private static native boolean native_end(int handle, MotionEvent event, RectF drawingRect, int toolType);

    private static native boolean native_end(long handle, MotionEvent event, RectF drawingRect, int toolType);

    private static native int native_getColor(int handle);

    private static native int native_getColor(long handle);

    private static native float native_getMaxSettingValue(int handle);

    private static native float native_getMaxSettingValue(long handle);

    private static native float native_getMinSettingValue(int handle);

    private static native float native_getMinSettingValue(long handle);

    private static native float native_getSize(int handle);

    private static native float native_getSize(long handle);

    private static native boolean native_isCurveEnabled(int handle);

    private static native boolean native_isCurveEnabled(long handle);

    private static native boolean native_isEraserEnabled(int handle);

    private static native boolean native_isEraserEnabled(long handle);

    /**
     * Detects the OS bitness first and only then creates the native object. The order matters:
     * Native_init branches on mIs64, so assigning it afterwards would make a 64-bit device take
     * the int path.
     */
    public Crayon() {
        boolean is64 = true;
        // Only an osType of exactly 32 selects the int-handle path; any other reported value is
        // treated as 64-bit.
        if(Spen.osType() == 32) {
            is64 = false;
        }

        this.mIs64 = is64;
        this.nativeCrayon = this.Native_init();
    }

    /**
     * Calls the native construct step on the handle made by the constructor. It is a separate
     * public call rather than part of the constructor, and its boolean result is not checked here.
     */
    public void construct() {
        this.Native_construct(this.nativeCrayon);
    }

    @Override
    public void draw(MotionEvent event, RectF targetRect) {
        if(this.mBitmap != null) {
            if(this.mBitmap.isRecycled()) {
                this.mBitmap = null;
            }
            else {
                // Sets the top-left pixel to 0, which is fully transparent black, before each
                // native draw.
                this.mBitmap.setPixel(0, 0, 0);
                // The tool type is read from pointer index 0 only, so for a multi-touch event the
                // first pointer decides whether the input counts as finger, stylus or another
                // tool.
                if(!this.Native_draw(this.nativeCrayon, event, targetRect, event.getToolType(0))) {
                    SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
                }
            }
        }
    }

    /**
     * Creates the native object with the init variant that matches mIs64. On a 32-bit OS the int
     * result is widened to long; for example, an int handle of -5 becomes -5L, and the later (int)
     * casts in the other helpers recover -5 exactly.
     */
    private long Native_init() {
        long ret;
        if(this.mIs64) {
            ret = this.native_init_64();
        }
        else {
            ret = ((long)this.native_init());
        }

        return ret;
    }

    /**
     * Passes the handle to the native construct call, narrowing it back to int on a 32-bit OS. The
     * narrowing is exact because the value came from native_init as an int.
     */
    private boolean Native_construct(long nativeCrayon) {
        boolean ret;
        if(this.mIs64) {
            ret = this.native_construct(nativeCrayon);
        }
        else {
            ret = this.native_construct(((int)nativeCrayon));
        }

        return ret;
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    @Override
    public void onLoad(Context context) {
        this.Native_onLoad(this.nativeCrayon);
    }

    /**
     * Clears the Java bitmap reference before releasing native resources, so any draw or redrawPen
     * that arrives after unloading becomes a no-op.
     */
    @Override
    public void onUnload() {
        this.mBitmap = null;
        this.Native_onUnload(this.nativeCrayon);
    }

    @Override
    public void setProperty(Bundle property) {
        this.Native_setProperty(this.nativeCrayon, property);
    }

    private boolean Native_setProperty(long nativeCrayon, Bundle bundle) {
        boolean ret;
        if(this.mIs64) {
            ret = this.native_setProperty(nativeCrayon, bundle);
        }
        else {
            ret = this.native_setProperty(((int)nativeCrayon), bundle);
        }

        return ret;
    }

    @Override
    public void getProperty(Bundle property) {
        this.Native_getProperty(this.nativeCrayon, property);
    }

    private boolean Native_getProperty(long nativeCrayon, Bundle property) {
        boolean ret;
        if(this.mIs64) {
            ret = this.native_getProperty(nativeCrayon, property);
        }
        else {
            ret = this.native_getProperty(((int)nativeCrayon), property);
        }

        return ret;
    }

    private boolean Native_draw(long nativeCrayon, MotionEvent event, RectF targetRect, int toolType) {
        boolean ret;
        if(this.mIs64) {
            ret = this.native_draw(nativeCrayon, event, targetRect, toolType);
        }
        else {
            ret = this.native_draw(((int)nativeCrayon), event, targetRect, toolType);
        }

        return ret;
    }

    private void Native_onLoad(long nativeCrayon) {
        if(this.mIs64) {
            this.native_onLoad(nativeCrayon);
        }
        else {
            this.native_onLoad(((int)nativeCrayon));
        }
    }

    private void Native_onUnload(long nativeCrayon) {
        if(this.mIs64) {
            this.native_onUnload(nativeCrayon);
        }
        else {
            this.native_onUnload(((int)nativeCrayon));
        }
    }

    @Override
    public long getNativeHandle() {
        return this.nativeCrayon;
    }

    @Override
    public void redrawPen(MotionEvent event, RectF targetRect) {
        if(this.mBitmap != null) {
            if(this.mBitmap.isRecycled()) {
                this.mBitmap = null;
            }
            else {
                this.mBitmap.setPixel(0, 0, 0);
                if(!this.Native_redraw(this.nativeCrayon, event, targetRect, event.getToolType(0))) {
                    SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
                }
            }
        }
    }

    private boolean Native_redraw(long nativeCrayon, MotionEvent event, RectF targetRect, int toolType) {
        boolean ret;
        if(this.mIs64) {
            ret = this.native_redraw(nativeCrayon, event, targetRect, toolType);
        }
        else {
            ret = this.native_redraw(((int)nativeCrayon), event, targetRect, toolType);
        }

        return ret;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        if(this.mBitmap == null) {
            return;
        }

        if(!this.Native_setBitmap(this.nativeCrayon, this.mBitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    @Override
    public void setSize(float size) {
        if(!this.Native_setSize(this.nativeCrayon, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public float getSize() {
        return this.Native_getSize(this.nativeCrayon);
    }

    @Override
    public float getMinSettingValue() {
        return this.Native_getMinSettingValue(this.nativeCrayon);
    }

    @Override
    public float getMaxSettingValue() {
        return this.Native_getMaxSettingValue(this.nativeCrayon);
    }

    @Override
    public void setColor(int color) {
        if(!this.Native_setColor(this.nativeCrayon, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public int getColor() {
        return this.Native_getColor(this.nativeCrayon);
    }

    @Override
    public void setCurveEnabled(boolean enableCurve) {
        if(!this.Native_setCurveEnabled(this.nativeCrayon, enableCurve)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return this.Native_isCurveEnabled(this.nativeCrayon);
    }

    @Override
    public void setEraserEnabled(boolean enable) {
        if(!this.Native_setEraserEnabled(this.nativeCrayon, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return this.Native_isEraserEnabled(this.nativeCrayon);
    }

    @Override
    public void setScreenResolution(int width, int height) {
        if(!this.Native_setScreenResolution(this.nativeCrayon, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    private boolean Native_setScreenResolution(long nativeCrayon, int width, int height) {
        boolean ret;
        if(this.mIs64) {
            ret = this.native_setScreenResolution(nativeCrayon, width, height);
        }
        else {
            ret = this.native_setScreenResolution(((int)nativeCrayon), width, height);
        }

        return ret;
    }

    @Override
    public void setAdvancedSetting(String settingString) {
        if(!this.Native_setAdvancedSetting(this.nativeCrayon, settingString)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        return this.Native_getAdvancedSetting(this.nativeCrayon);
    }

    @Override
    public RectF getStrokeRect(PointF[] points, float[] pressure, int[] timeStamp, float size, boolean fatFinger, String serviceId) {
        return this.Native_getStrokeRect(this.nativeCrayon, points, pressure, timeStamp, size, fatFinger, serviceId);
    }

    private RectF Native_getStrokeRect(long nativeInstance, PointF[] points, float[] pressure, int[] timeStamp, float size, boolean fatFinger, String serviceId) {
        RectF ret;
        if(this.mIs64) {
            ret = this.native_getStrokeRect(nativeInstance, points, pressure, timeStamp, size, fatFinger, serviceId);
        }
        else {
            ret = this.native_getStrokeRect(((int)nativeInstance), points, pressure, timeStamp, size, fatFinger, serviceId);
        }

        return ret;
    }

    @Override
    public void showAdvancedSetting(Context context, ChangeListener changeListener, ViewGroup parent) {
    }

    @Override
    public void hideAdvancedSetting() {
    }

    @Override
    public boolean getPenAttribute(int attribute) {
        return this.Native_getPenAttribute(this.nativeCrayon, attribute);
    }

    private boolean Native_getPenAttribute(long nativeCrayon, int attribute) {
        boolean ret;
        if(this.mIs64) {
            ret = this.native_getPenAttribute(nativeCrayon, attribute);
        }
        else {
            ret = this.native_getPenAttribute(((int)nativeCrayon), attribute);
        }

        return ret;
    }

    @Override
    public boolean unlock(String key) {
        return true;
    }

    private boolean Native_setAdvancedSetting(long nativeCrayon, String setting) {
        boolean ret;
        if(this.mIs64) {
            ret = this.native_setAdvancedSetting(nativeCrayon, setting);
        }
        else {
            ret = this.native_setAdvancedSetting(((int)nativeCrayon), setting);
        }

        return ret;
    }

    private String Native_getAdvancedSetting(long nativeCrayon) {
        String ret;
        if(this.mIs64) {
            ret = this.native_getAdvancedSetting(nativeCrayon);
        }
        else {
            ret = this.native_getAdvancedSetting(((int)nativeCrayon));
        }

        return ret;
    }

    private boolean Native_setColor(long nativeCrayon, int color) {
        boolean ret;
        if(this.mIs64) {
            ret = this.native_setColor(nativeCrayon, color);
        }
        else {
            ret = this.native_setColor(((int)nativeCrayon), color);
        }

        return ret;
    }

    private int Native_getColor(long nativeCrayon) {
        int ret;
        if(this.mIs64) {
            ret = this.native_getColor(nativeCrayon);
        }
        else {
            ret = this.native_getColor(((int)nativeCrayon));
        }

        return ret;
    }

    private boolean Native_setCurveEnabled(long nativeCrayon, boolean enable) {
        boolean ret;
        if(this.mIs64) {
            ret = this.native_setCurveEnabled(nativeCrayon, enable);
        }
        else {
            ret = this.native_setCurveEnabled(((int)nativeCrayon), enable);
        }

        return ret;
    }

    private boolean Native_isCurveEnabled(long nativeCrayon) {
        boolean ret;
        if(this.mIs64) {
            ret = this.native_isCurveEnabled(nativeCrayon);
        }
        else {
            ret = this.native_isCurveEnabled(((int)nativeCrayon));
        }

        return ret;
    }

    private boolean Native_setEraserEnabled(long nativeCrayon, boolean enable) {
        boolean ret;
        if(this.mIs64) {
            ret = this.native_setEraserEnabled(nativeCrayon, enable);
        }
        else {
            ret = this.native_setEraserEnabled(((int)nativeCrayon), enable);
        }

        return ret;
    }

    private boolean Native_isEraserEnabled(long nativeCrayon) {
        boolean ret;
        if(this.mIs64) {
            ret = this.native_isEraserEnabled(nativeCrayon);
        }
        else {
            ret = this.native_isEraserEnabled(((int)nativeCrayon));
        }

        return ret;
    }

    private float Native_getMinSettingValue(long nativeCrayon) {
        float ret;
        if(this.mIs64) {
            ret = this.native_getMinSettingValue(nativeCrayon);
        }
        else {
            ret = this.native_getMinSettingValue(((int)nativeCrayon));
        }

        return ret;
    }

    private float Native_getMaxSettingValue(long nativeCrayon) {
        float ret;
        if(this.mIs64) {
            ret = this.native_getMaxSettingValue(nativeCrayon);
        }
        else {
            ret = this.native_getMaxSettingValue(((int)nativeCrayon));
        }

        return ret;
    }

    private float Native_getSize(long nativeCrayon) {
        float ret;
        if(this.mIs64) {
            ret = this.native_getSize(nativeCrayon);
        }
        else {
            ret = this.native_getSize(((int)nativeCrayon));
        }

        return ret;
    }

    private boolean Native_setSize(long nativeCrayon, float size) {
        boolean ret;
        if(this.mIs64) {
            ret = this.native_setSize(nativeCrayon, size);
        }
        else {
            ret = this.native_setSize(((int)nativeCrayon), size);
        }

        return ret;
    }

    private boolean Native_setBitmap(long nativeCrayon, Bitmap canvas) {
        boolean ret;
        if(this.mIs64) {
            ret = this.native_setBitmap(nativeCrayon, canvas);
        }
        else {
            ret = this.native_setBitmap(((int)nativeCrayon), canvas);
        }

        return ret;
    }

    @Override
    public void setReferenceBitmap(Bitmap canvas) {
    }

    @Override
    public void setDepthMapBitmap(Bitmap depthMap) {
    }
}
