/*
 * Adapts a natively implemented brush to the SpenPenInterface plugin contract, forwarding every
 * interface call to native code that owns the brush state. The constructor creates a native object
 * once and keeps its handle in nativeOilBrush2; every later call passes that handle back through a
 * private Native_* wrapper. Each wrapper picks the int or long overload of the static native
 * method according to mIs64, which is fixed before the handle is created. The only Java-side state
 * besides the handle is the target Bitmap, which gates draw and redrawPen. Setters and draw calls
 * turn a false native result into an unchecked exception through SpenError.
 */
package com.samsung.android.sdk.pen.pen.preload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.sdk.pen.util.SpenError;

import java.util.ArrayList;

/**
 * Holds no brush settings in Java; size, color, curve, eraser and advanced-setting values are read
 * back from the native side on every getter call rather than cached.
 */
public class OilBrush2 implements SpenPenInterface {

    /**
     * Opaque native handle shared by every wrapper below. On the 32-bit path it holds an int
     * widened to long, so the later (int) casts recover the same value; for example, an int handle
     * of 0x1234 becomes 0x1234L and casts back to 0x1234.
     */
    public final long nativeOilBrush2;
    /**
     * Chosen once in the constructor and never changed; it decides which overload family, int or
     * long handle, every Native_* wrapper calls.
     */
    private boolean mIs64 = false;
    /**
     * Drawing target. While it is null, draw and redrawPen do nothing, so setBitmap must be called
     * with a bitmap before strokes are rendered.
     */
    private Bitmap mBitmap;

    public OilBrush2() {
        // Must run before the next line, because Native_init reads mIs64 to choose between
        // native_init and native_init_64. Only an osType of exactly 32 selects the 32-bit path;
        // any other value, such as 64, sets mIs64 to true.
        mIs64 = (Spen.osType() == 32) ? false : true;
        nativeOilBrush2 = Native_init();
    }

    /**
     * Second native setup step on the handle made in the constructor; callers run it after
     * construction and before using the brush.
     */
    public void construct() {
        Native_construct(nativeOilBrush2);
    }

    @Override
    public void onLoad(Context context) {
        // The Context argument is not forwarded; only the handle reaches the native load step.
        Native_onLoad(nativeOilBrush2);
    }

    @Override
    public void onUnload() {
        // The reference is cleared before the native unload, so any draw or redrawPen that follows
        // returns without touching native code until setBitmap supplies a new bitmap.
        mBitmap = null;
        Native_onUnload(nativeOilBrush2);
    }

    @Override
    public void setProperty(Bundle args) {
        // The caller's Bundle is passed to the native side as is; the boolean result of the
        // wrapper is not checked here.
        Native_setProperty(nativeOilBrush2, args);
    }

    @Override
    public void getProperty(Bundle args) {
        Native_getProperty(nativeOilBrush2, args);
    }

    @Override
    public long getNativeHandle() {
        // Returns the same value created in the constructor, widened to long even on the 32-bit
        // path.
        return nativeOilBrush2;
    }

    @Override
    public void draw(MotionEvent event, RectF dirtyRect) {
        // Skipped entirely when no bitmap is set. A recycled bitmap is detected here, and the
        // reference is dropped so later calls also skip until setBitmap is called again.
        if (mBitmap != null) {
            if (mBitmap.isRecycled()) {
                mBitmap = null;
                return;
            } else {
                // Writes a transparent pixel at (0, 0) of the Java bitmap before handing control
                // to native drawing; this runs only for a bitmap that is not recycled.
                mBitmap.setPixel(0, 0, Color.TRANSPARENT);
            }
            // Only the tool type of pointer index 0 is passed, so a multi-pointer event is
            // classified by its first pointer. The dirtyRect object goes to native code along with
            // the event.
            boolean ret = Native_draw(nativeOilBrush2, event, dirtyRect, event.getToolType(0));
            if (!ret) {
                // A false native result becomes an unchecked exception built from
                // SpenError.getError() and this object's toString().
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override
    public void redrawPen(MotionEvent event, RectF dirtyRect) {
        // Follows the same bitmap checks and error path as draw, but calls the native redraw entry
        // instead of the draw entry.
        if (mBitmap != null) {
            if (mBitmap.isRecycled()) {
                mBitmap = null;
                return;
            } else {
                mBitmap.setPixel(0, 0, Color.TRANSPARENT);
            }
            boolean ret = Native_redraw(nativeOilBrush2, event, dirtyRect, event.getToolType(0));
            if (!ret) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        boolean ret;
        // The field is assigned before the null check, so passing null clears the Java-side target
        // and disables drawing without informing native code.
        mBitmap = bitmap;
        if (bitmap == null) {
            return;
        }
        // Only a non-null bitmap reaches native code; a false result throws through SpenError like
        // the other setters.
        ret = Native_setBitmap(nativeOilBrush2, bitmap);
        if (!ret) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void setSize(float size) {
        boolean ret;
        // The native side may refuse the size; a refusal surfaces as an unchecked exception rather
        // than a return value.
        ret = Native_setSize(nativeOilBrush2, size);
        if (!ret) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public float getSize() {
        // Read back from native state each time, so it reflects whatever the native side accepted
        // in setSize.
        return Native_getSize(nativeOilBrush2);
    }

    @Override
    public float getMinSettingValue() {
        // Both bounds come from the native brush; Java does not clamp values passed to setSize
        // against them.
        return Native_getMinSettingValue(nativeOilBrush2);
    }

    @Override
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(nativeOilBrush2);
    }

    @Override
    public void setColor(int color) {
        boolean ret;
        // The packed Android color int is forwarded unchanged; a false result throws through
        // SpenError.
        ret = Native_setColor(nativeOilBrush2, color);
        if (!ret) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public int getColor() {
        return Native_getColor(nativeOilBrush2);
    }

    @Override
    public void setCurveEnabled(boolean enable) {
        // Curve mode lives only in native state; isCurveEnabled reads it back from there.
        boolean ret = Native_setCurveEnabled(nativeOilBrush2, enable);
        if (!ret) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativeOilBrush2);
    }

    @Override
    public void setEraserEnabled(boolean enable) {
        // Eraser mode is stored natively, and a false result from native code throws like the
        // other setters.
        boolean ret = Native_setEraserEnabled(nativeOilBrush2, enable);
        if (!ret) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativeOilBrush2);
    }

    @Override
    public void setReferenceBitmap(Bitmap bitmap) {

    }

    @Override
    public void setScreenResolution(int canvasWidth, int canvasHeight) {
        boolean ret;
        // Canvas width and height go to native code unchanged, with no range check on the Java
        // side.
        ret = Native_setScreenResolution(nativeOilBrush2, canvasWidth, canvasHeight);
        if (!ret) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }

    }

    @Override
    public void setDepthMapBitmap(Bitmap bitmap) {

    }

    @Override
    public void setAdvancedSetting(String settingInfo) {
        boolean ret;
        // The setting string is passed through unparsed; getAdvancedSetting returns whatever
        // string the native side reports.
        ret = Native_setAdvancedSetting(nativeOilBrush2, settingInfo);
        if (!ret) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup parent) {

    }

    @Override
    public void hideAdvancedSetting() {

    }

    @Override
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(nativeOilBrush2);
    }

    @Override
    public RectF getStrokeRect(PointF[] pointArray, float[] pressureArray, int[] timeArray,
            float penSize, boolean isCurve, String settingInfo) {

        // Computes bounds from the given point, pressure and time arrays and the given size, curve
        // flag and setting string, not from the brush's current state or bitmap. The RectF is
        // whatever native code returns.
        return Native_getStrokeRect(nativeOilBrush2, pointArray, pressureArray, timeArray, penSize, isCurve,
                settingInfo);
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    @Override
    public boolean unlock(String privateKey) {
        return true;
    }

    @Override
    public boolean getPenAttribute(int attr) {

        // Attribute codes are interpreted natively; the int is forwarded as given.
        return Native_getPenAttribute(nativeOilBrush2, attr);
    }

    /**
     * Called from the constructor only after mIs64 is set. The 32-bit native_init returns an int
     * that is widened to long when stored.
     */
    private long Native_init() {
        if (mIs64)
            return native_init_64();
        else
            return native_init();
    }

    /**
     * Every wrapper from here on follows this pattern: the long handle goes straight to the 64-bit
     * overload, or is cast to int for the 32-bit overload, and the result is returned unchanged.
     */
    private boolean Native_construct(long nativeHandle) {
        if (mIs64)
            return native_construct(nativeHandle);
        else
            return native_construct((int) nativeHandle);
    }

    private void Native_onLoad(long nativeHandle) {
        if (mIs64)
            native_onLoad(nativeHandle);
        else
            native_onLoad((int) nativeHandle);
    }

    private void Native_onUnload(long nativeHandle) {
        if (mIs64)
            native_onUnload(nativeHandle);
        else
            native_onUnload((int) nativeHandle);
    }

    private boolean Native_setProperty(long nativeHandle, Bundle args) {
        if (mIs64)
            return native_setProperty(nativeHandle, args);
        else
            return native_setProperty((int) nativeHandle, args);
    }

    private boolean Native_getProperty(long nativeHandle, Bundle args) {
        if (mIs64)
            return native_getProperty(nativeHandle, args);
        else
            return native_getProperty((int) nativeHandle, args);
    }

    /**
     * The tool type is passed as a separate argument even though the event carries it, because the
     * caller reads it from pointer index 0 first.
     */
    private boolean Native_draw(long nativeHandle, MotionEvent event, RectF dirtyRect, int sToolType) {
        if (mIs64)
            return native_draw(nativeHandle, event, dirtyRect, sToolType);
        else
            return native_draw((int) nativeHandle, event, dirtyRect, sToolType);
    }

    private boolean Native_redraw(long nativeHandle, MotionEvent event, RectF dirtyRect, int sToolType) {
        if (mIs64)
            return native_redraw(nativeHandle, event, dirtyRect, sToolType);
        else
            return native_redraw((int) nativeHandle, event, dirtyRect, sToolType);
    }

    private boolean Native_setBitmap(long nativeHandle, Bitmap bitmap) {
        if (mIs64)
            return native_setBitmap(nativeHandle, bitmap);
        else
            return native_setBitmap((int) nativeHandle, bitmap);
    }

    private boolean Native_setSize(long nativeHandle, float size) {
        if (mIs64)
            return native_setSize(nativeHandle, size);
        else
            return native_setSize((int) nativeHandle, size);
    }

    private float Native_getSize(long nativeHandle) {
        if (mIs64)
            return native_getSize(nativeHandle);
        else
            return native_getSize((int) nativeHandle);
    }

    private float Native_getMinSettingValue(long nativeHandle) {
        if (mIs64)
            return native_getMinSettingValue(nativeHandle);
        else
            return native_getMinSettingValue((int) nativeHandle);
    }

    private float Native_getMaxSettingValue(long nativeHandle) {
        if (mIs64)
            return native_getMaxSettingValue(nativeHandle);
        else
            return native_getMaxSettingValue((int) nativeHandle);
    }

    private boolean Native_setColor(long nativeHandle, int color) {
        if (mIs64)
            return native_setColor(nativeHandle, color);
        else
            return native_setColor((int) nativeHandle, color);
    }

    private int Native_getColor(long nativeHandle) {
        if (mIs64)
            return native_getColor(nativeHandle);
        else
            return native_getColor((int) nativeHandle);
    }

    private boolean Native_setCurveEnabled(long nativeHandle, boolean enable) {
        if (mIs64)
            return native_setCurveEnabled(nativeHandle, enable);
        else
            return native_setCurveEnabled((int) nativeHandle, enable);
    }

    private boolean Native_isCurveEnabled(long nativeHandle) {
        if (mIs64)
            return native_isCurveEnabled(nativeHandle);
        else
            return native_isCurveEnabled((int) nativeHandle);
    }

    private boolean Native_setEraserEnabled(long nativeHandle, boolean enable) {
        if (mIs64)
            return native_setEraserEnabled(nativeHandle, enable);
        else
            return native_setEraserEnabled((int) nativeHandle, enable);
    }

    private boolean Native_isEraserEnabled(long nativeHandle) {
        if (mIs64)
            return native_isEraserEnabled(nativeHandle);
        else
            return native_isEraserEnabled((int) nativeHandle);
    }

    private boolean Native_setScreenResolution(long nativeHandle, int canvasWidth, int canvasHeight) {
        if (mIs64)
            return native_setScreenResolution(nativeHandle, canvasWidth, canvasHeight);
        else
            return native_setScreenResolution((int) nativeHandle, canvasWidth, canvasHeight);
    }

    private boolean Native_setAdvancedSetting(long nativeHandle, String settingInfo) {
        if (mIs64)
            return native_setAdvancedSetting(nativeHandle, settingInfo);
        else
            return native_setAdvancedSetting((int) nativeHandle, settingInfo);
    }

    private String Native_getAdvancedSetting(long nativeHandle) {
        if (mIs64)
            return native_getAdvancedSetting(nativeHandle);
        else
            return native_getAdvancedSetting((int) nativeHandle);
    }

    /**
     * Same dispatch as the other wrappers, with all six stroke arguments passed through untouched
     * to either overload.
     */
    private RectF Native_getStrokeRect(long nativeHandle, PointF[] pointArray, float[] pressureArray,
            int[] timeArray, float penSize, boolean isCurve, String settingInfo) {
        if (mIs64)
            return native_getStrokeRect(nativeHandle, pointArray, pressureArray, timeArray, penSize, isCurve,
                    settingInfo);
        else
            return native_getStrokeRect((int) nativeHandle, pointArray, pressureArray, timeArray, penSize, isCurve,
                    settingInfo);
    }

    private boolean Native_getPenAttribute(long nativeHandle, int attr) {
        if (mIs64)
            return native_getPenAttribute(nativeHandle, attr);
        else
            return native_getPenAttribute((int) nativeHandle, attr);
    }

    /**
     * Each native entry point is declared twice, once with an int handle for the 32-bit path and
     * once with a long handle for the 64-bit path. Overload resolution on the handle type, chosen
     * by the casts in the Native_* wrappers, picks which one runs.
     */
    private static native int native_init();

    private static native long native_init_64();

    private static native boolean native_construct(int nativeHandle);

    private static native boolean native_construct(long nativeHandle);

    private static native void native_finalize(int nativeHandle);

    private static native void native_finalize(long nativeHandle);

    private static native void native_onLoad(int nativeHandle);

    private static native void native_onLoad(long nativeHandle);

    private static native void native_onUnload(int nativeHandle);

    private static native void native_onUnload(long nativeHandle);

    private static native boolean native_setProperty(int nativeHandle, Bundle args);

    private static native boolean native_setProperty(long nativeHandle, Bundle args);

    private static native boolean native_getProperty(int nativeHandle, Bundle args);

    private static native boolean native_getProperty(long nativeHandle, Bundle args);

    private static native boolean native_start(int nativeHandle, MotionEvent event, RectF dirtyRect, int sToolType);

    private static native boolean native_start(long nativeHandle, MotionEvent event, RectF dirtyRect, int sToolType);

    private static native boolean native_move(int nativeHandle, MotionEvent event, RectF dirtyRect, int sToolType);

    private static native boolean native_move(long nativeHandle, MotionEvent event, RectF dirtyRect, int sToolType);

    private static native boolean native_draw(int nativeHandle, MotionEvent event, RectF dirtyRect, int sToolType);

    private static native boolean native_draw(long nativeHandle, MotionEvent event, RectF dirtyRect, int sToolType);

    private static native boolean native_end(int nativeHandle, MotionEvent event, RectF dirtyRect, int sToolType);

    private static native boolean native_end(long nativeHandle, MotionEvent event, RectF dirtyRect, int sToolType);

    private static native boolean native_redraw(int nativeHandle, MotionEvent event, RectF dirtyRect, int sToolType);

    private static native boolean native_redraw(long nativeHandle, MotionEvent event, RectF dirtyRect, int sToolType);

    private static native boolean native_setBitmap(int nativeHandle, Bitmap bitmap);

    private static native boolean native_setBitmap(long nativeHandle, Bitmap bitmap);

    private static native boolean native_setSize(int nativeHandle, float size);

    private static native boolean native_setSize(long nativeHandle, float size);

    private static native float native_getSize(int nativeHandle);

    private static native float native_getSize(long nativeHandle);

    private static native float native_getMinSettingValue(int nativeHandle);

    private static native float native_getMinSettingValue(long nativeHandle);

    private static native float native_getMaxSettingValue(int nativeHandle);

    private static native float native_getMaxSettingValue(long nativeHandle);

    private static native boolean native_setColor(int nativeHandle, int color);

    private static native boolean native_setColor(long nativeHandle, int color);

    private static native int native_getColor(int nativeHandle);

    private static native int native_getColor(long nativeHandle);

    private static native boolean native_setCurveEnabled(int nativeHandle, boolean enable);

    private static native boolean native_setCurveEnabled(long nativeHandle, boolean enable);

    private static native boolean native_isCurveEnabled(int nativeHandle);

    private static native boolean native_isCurveEnabled(long nativeHandle);

    private static native boolean native_setEraserEnabled(int nativeHandle, boolean enable);

    private static native boolean native_setEraserEnabled(long nativeHandle, boolean enable);

    private static native boolean native_isEraserEnabled(int nativeHandle);

    private static native boolean native_isEraserEnabled(long nativeHandle);

    private static native boolean native_setReferenceBitmap(int nativeHandle, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long nativeHandle, Bitmap bitmap);

    private static native boolean native_setScreenResolution(int nativeHandle, int canvasWidth, int canvasHeight);

    private static native boolean native_setScreenResolution(long nativeHandle, int canvasWidth, int canvasHeight);

    private static native boolean native_setDepthMapBitmap(int nativeHandle, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long nativeHandle, Bitmap bitmap);

    private static native boolean native_setAdvancedSetting(int nativeHandle, String settingInfo);

    private static native boolean native_setAdvancedSetting(long nativeHandle, String settingInfo);

    private static native String native_getAdvancedSetting(int nativeHandle);

    private static native String native_getAdvancedSetting(long nativeHandle);

    private static native RectF native_getStrokeRect(int nativeHandle, PointF[] pointArray, float[] pressureArray,
            int[] timeArray, float penSize, boolean isCurve, String settingInfo);

    private static native RectF native_getStrokeRect(long nativeHandle, PointF[] pointArray, float[] pressureArray,
            int[] timeArray, float penSize, boolean isCurve, String settingInfo);

    private static native boolean native_getPenAttribute(int nativeHandle, int attr);

    private static native boolean native_getPenAttribute(long nativeHandle, int attr);

    private static native ArrayList<Object> native_command(int nativeHandle, int i, ArrayList<Object> command);

    private static native ArrayList<Object> native_command(long nativeHandle, int i, ArrayList<Object> command);
}
