/*
 * Wraps a native oil-brush pen engine behind SpenPenInterface so the pen framework can drive it
 * from Java. The constructor decides between the 32-bit and 64-bit native entry points and creates
 * the native object. Most public methods then forward to a private Native_ helper, which passes
 * the handle to either the int or the long overload of the matching native method. Two pieces of
 * state are shared by the methods: the native handle and the Java-held bitmap. Drawing does
 * nothing until a live bitmap has been set. When a checked native call reports failure, its error
 * code goes to SpenError.ThrowUncheckedException.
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

public class OilBrush3 implements SpenPenInterface {
    /**
     * Handle to the native brush object, assigned once in the constructor. It is kept as a long on
     * both platforms. On 32-bit, the value comes from native_init as an int and is widened, so the
     * later (int) casts give back exactly the original value.
     */
    public final long nativeOilBrush3;
    /**
     * Target that draw and redrawPen check before touching native code. A null value makes both
     * methods return without drawing. It is reset to null when it is found recycled and in
     * onUnload.
     */
    private Bitmap mBitmap;
    // On 32-bit systems the native handle is passed as an int
    private boolean mIs64 = false;

    public OilBrush3() {
        // Any osType other than 32 takes the 64-bit path. This assignment must come before
        // Native_init, because Native_init reads mIs64. If the order were swapped, the field would
        // still hold false and the 32-bit init would always run.
        this.mIs64 = Spen.osType() != 32;
        this.nativeOilBrush3 = Native_init();
    }

    /**
     * The boolean from Native_construct is not checked here, so a failed construct raises no
     * exception.
     */
    public void construct() {
        Native_construct(this.nativeOilBrush3);
    }

    @Override
    public void onLoad(Context context) {
        // The Context is not passed to native code; only the handle is.
        Native_onLoad(this.nativeOilBrush3);
    }

    @Override
    public void onUnload() {
        // The bitmap is dropped before the native unload. Any draw or redrawPen that follows
        // returns early instead of reaching the unloaded native object.
        this.mBitmap = null;
        Native_onUnload(this.nativeOilBrush3);
    }

    @Override
    public void setProperty(Bundle bundle) {
        // The native result is discarded, so setProperty raises nothing on failure.
        Native_setProperty(this.nativeOilBrush3, bundle);
    }

    @Override
    public void getProperty(Bundle bundle) {
        // The same bundle is handed to native code. The native result is discarded.
        Native_getProperty(this.nativeOilBrush3, bundle);
    }

    @Override
    public long getNativeHandle() {
        // On 32-bit this is the int handle widened to long, not a separate 64-bit value.
        return this.nativeOilBrush3;
    }

    @Override
    public void draw(MotionEvent event, RectF dirtyRect) {
        // A local copy is checked, so the null and recycled tests act on one reference. A recycled
        // bitmap is forgotten and never reaches native code, so the next call returns at the null
        // check.
        Bitmap bitmap = this.mBitmap;
        if (bitmap == null) {
            return;
        }
        if (bitmap.isRecycled()) {
            this.mBitmap = null;
            return;
        }
        // Writes 0 (fully transparent) into pixel (0,0) before each native draw. Android's
        // Bitmap.setPixel throws IllegalStateException on an immutable bitmap, so such a bitmap
        // fails here before native code runs.
        this.mBitmap.setPixel(0, 0, 0);
        // Only the tool type of pointer index 0 is passed along. On a false return, the error code
        // from SpenError.getError is handed with this object's toString() to
        // SpenError.ThrowUncheckedException.
        if (!Native_draw(this.nativeOilBrush3, event, dirtyRect, event.getToolType(0))) {
            int error = SpenError.getError();
            SpenError.ThrowUncheckedException(error, toString());
        }
    }

    @Override
    public void redrawPen(MotionEvent event, RectF dirtyRect) {
        // Same guards as draw: null returns, and recycled clears the field and returns, before
        // Native_redraw is called.
        Bitmap bitmap = this.mBitmap;
        if (bitmap == null) {
            return;
        }
        if (bitmap.isRecycled()) {
            this.mBitmap = null;
            return;
        }
        // The same pixel (0,0) write as in draw, done before the native redraw.
        this.mBitmap.setPixel(0, 0, 0);
        if (!Native_redraw(this.nativeOilBrush3, event, dirtyRect, event.getToolType(0))) {
            int error = SpenError.getError();
            SpenError.ThrowUncheckedException(error, toString());
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The field is stored before the null test, so passing null turns off draw and redrawPen
        // without calling native code.
        this.mBitmap = bitmap;
        if (bitmap == null) {
            return;
        }
        // Only a non-null bitmap reaches native code. A false result raises an unchecked exception
        // after mBitmap has already been updated.
        if (!Native_setBitmap(this.nativeOilBrush3, bitmap)) {
            int error = SpenError.getError();
            SpenError.ThrowUncheckedException(error, toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    /**
     * Does nothing: the reference bitmap is neither stored nor passed to native code.
     */
    @Override
    public void setReferenceBitmap(Bitmap bitmap) {
    }

    @Override
    public void setDepthMapBitmap(Bitmap bitmap) {
        // Makes its own 32/64-bit choice instead of going through a Native_ helper. The boolean
        // result is ignored.
        if (this.mIs64) {
            native_setDepthMapBitmap(this.nativeOilBrush3, bitmap);
        } else {
            native_setDepthMapBitmap((int) this.nativeOilBrush3, bitmap);
        }
    }

    @Override
    public void setSize(float size) {
        // The size is passed unchanged. Any range limit is enforced natively, and breaking it
        // surfaces here as an unchecked exception.
        if (!Native_setSize(this.nativeOilBrush3, size)) {
            int error = SpenError.getError();
            SpenError.ThrowUncheckedException(error, toString());
        }
    }

    @Override
    public float getSize() {
        return Native_getSize(this.nativeOilBrush3);
    }

    @Override
    public float getMinSettingValue() {
        return Native_getMinSettingValue(this.nativeOilBrush3);
    }

    @Override
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(this.nativeOilBrush3);
    }

    @Override
    public void setColor(int color) {
        // The color int is passed through unchanged. A native refusal becomes an unchecked
        // exception.
        if (!Native_setColor(this.nativeOilBrush3, color)) {
            int error = SpenError.getError();
            SpenError.ThrowUncheckedException(error, toString());
        }
    }

    @Override
    public int getColor() {
        return Native_getColor(this.nativeOilBrush3);
    }

    @Override
    public void setCurveEnabled(boolean enable) {
        // Toggles curve smoothing in the native brush. A false result raises an unchecked
        // exception through SpenError.
        if (!Native_setCurveEnabled(this.nativeOilBrush3, enable)) {
            int error = SpenError.getError();
            SpenError.ThrowUncheckedException(error, toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(this.nativeOilBrush3);
    }

    @Override
    public void setEraserEnabled(boolean enable) {
        // Same failure handling as the other checked setters.
        if (!Native_setEraserEnabled(this.nativeOilBrush3, enable)) {
            int error = SpenError.getError();
            SpenError.ThrowUncheckedException(error, toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(this.nativeOilBrush3);
    }

    @Override
    public void setScreenResolution(int canvasWidth, int canvasHeight) {
        // Canvas width and height are passed as given; no check is made here for zero or negative
        // values.
        if (!Native_setScreenResolution(this.nativeOilBrush3, canvasWidth, canvasHeight)) {
            int error = SpenError.getError();
            SpenError.ThrowUncheckedException(error, toString());
        }
    }

    @Override
    public void setAdvancedSetting(String settingInfo) {
        // The settings string is passed through as is; native code decides whether it is accepted.
        if (!Native_setAdvancedSetting(this.nativeOilBrush3, settingInfo)) {
            int error = SpenError.getError();
            SpenError.ThrowUncheckedException(error, toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(this.nativeOilBrush3);
    }

    @Override
    public RectF getStrokeRect(PointF[] pointArray, float[] pressureArray, int[] timeArray, float penSize, boolean isCurve, String settingInfo) {
        // Native code computes the rectangle from the parallel point, pressure and time arrays. No
        // length or null checks are made on the Java side, and no SpenError check is done on the
        // result.
        return Native_getStrokeRect(this.nativeOilBrush3, pointArray, pressureArray, timeArray, penSize, isCurve, settingInfo);
    }

    @Override
    public boolean getPenAttribute(int attr) {
        // Asks native code whether attribute attr applies to this brush. The answer is returned
        // without any error check.
        return Native_getPenAttribute(this.nativeOilBrush3, attr);
    }

    private long Native_init() {
        // The two init functions differ by name, not by overload, because they take no handle
        // whose type could select one. The int result is widened to long for the final field.
        return this.mIs64 ? native_init_64() : native_init();
    }

    private boolean Native_construct(long nativeHandle) {
        // Narrowing with (int) keeps the low 32 bits. Since a 32-bit handle started as an int, the
        // round trip is exact: -5 widens to -5L and casts back to -5.
        return this.mIs64 ? native_construct(nativeHandle) : native_construct((int) nativeHandle);
    }

    /**
     * Same 32/64-bit branch as the return-valued helpers, written as an if-statement because the
     * native call returns void.
     */
    private void Native_onLoad(long nativeHandle) {
        if (this.mIs64) {
            native_onLoad(nativeHandle);
        } else {
            native_onLoad((int) nativeHandle);
        }
    }

    private void Native_onUnload(long nativeHandle) {
        if (this.mIs64) {
            native_onUnload(nativeHandle);
        } else {
            native_onUnload((int) nativeHandle);
        }
    }

    private boolean Native_setProperty(long nativeHandle, Bundle bundle) {
        // Returns the native boolean, although setProperty does not use it.
        return this.mIs64 ? native_setProperty(nativeHandle, bundle) : native_setProperty((int) nativeHandle, bundle);
    }

    private boolean Native_getProperty(long nativeHandle, Bundle bundle) {
        return this.mIs64 ? native_getProperty(nativeHandle, bundle) : native_getProperty((int) nativeHandle, bundle);
    }

    private boolean Native_draw(long nativeHandle, MotionEvent event, RectF dirtyRect, int toolType) {
        // draw and redraw share this shape. The toolType is read by the caller from the event, so
        // the same event object goes to native code along with the dirty rectangle.
        return this.mIs64 ? native_draw(nativeHandle, event, dirtyRect, toolType) : native_draw((int) nativeHandle, event, dirtyRect, toolType);
    }

    private boolean Native_redraw(long nativeHandle, MotionEvent event, RectF dirtyRect, int toolType) {
        return this.mIs64 ? native_redraw(nativeHandle, event, dirtyRect, toolType) : native_redraw((int) nativeHandle, event, dirtyRect, toolType);
    }

    private boolean Native_setBitmap(long nativeHandle, Bitmap bitmap) {
        return this.mIs64 ? native_setBitmap(nativeHandle, bitmap) : native_setBitmap((int) nativeHandle, bitmap);
    }

    private boolean Native_setSize(long nativeHandle, float size) {
        return this.mIs64 ? native_setSize(nativeHandle, size) : native_setSize((int) nativeHandle, size);
    }

    private float Native_getSize(long nativeHandle) {
        return this.mIs64 ? native_getSize(nativeHandle) : native_getSize((int) nativeHandle);
    }

    private float Native_getMinSettingValue(long nativeHandle) {
        return this.mIs64 ? native_getMinSettingValue(nativeHandle) : native_getMinSettingValue((int) nativeHandle);
    }

    private float Native_getMaxSettingValue(long nativeHandle) {
        return this.mIs64 ? native_getMaxSettingValue(nativeHandle) : native_getMaxSettingValue((int) nativeHandle);
    }

    private boolean Native_setColor(long nativeHandle, int color) {
        return this.mIs64 ? native_setColor(nativeHandle, color) : native_setColor((int) nativeHandle, color);
    }

    private int Native_getColor(long nativeHandle) {
        return this.mIs64 ? native_getColor(nativeHandle) : native_getColor((int) nativeHandle);
    }

    private boolean Native_setCurveEnabled(long nativeHandle, boolean enable) {
        return this.mIs64 ? native_setCurveEnabled(nativeHandle, enable) : native_setCurveEnabled((int) nativeHandle, enable);
    }

    private boolean Native_isCurveEnabled(long nativeHandle) {
        return this.mIs64 ? native_isCurveEnabled(nativeHandle) : native_isCurveEnabled((int) nativeHandle);
    }

    private boolean Native_setEraserEnabled(long nativeHandle, boolean enable) {
        return this.mIs64 ? native_setEraserEnabled(nativeHandle, enable) : native_setEraserEnabled((int) nativeHandle, enable);
    }

    private boolean Native_isEraserEnabled(long nativeHandle) {
        return this.mIs64 ? native_isEraserEnabled(nativeHandle) : native_isEraserEnabled((int) nativeHandle);
    }

    private boolean Native_setScreenResolution(long nativeHandle, int canvasWidth, int canvasHeight) {
        return this.mIs64 ? native_setScreenResolution(nativeHandle, canvasWidth, canvasHeight) : native_setScreenResolution((int) nativeHandle, canvasWidth, canvasHeight);
    }

    private boolean Native_setAdvancedSetting(long nativeHandle, String settingInfo) {
        return this.mIs64 ? native_setAdvancedSetting(nativeHandle, settingInfo) : native_setAdvancedSetting((int) nativeHandle, settingInfo);
    }

    private String Native_getAdvancedSetting(long nativeHandle) {
        return this.mIs64 ? native_getAdvancedSetting(nativeHandle) : native_getAdvancedSetting((int) nativeHandle);
    }

    private RectF Native_getStrokeRect(long nativeHandle, PointF[] pointArray, float[] pressureArray, int[] timeArray, float penSize, boolean isCurve, String settingInfo) {
        // The arguments pass through unchanged on both branches. Only the handle's type differs
        // between them.
        return this.mIs64 ? native_getStrokeRect(nativeHandle, pointArray, pressureArray, timeArray, penSize, isCurve, settingInfo) : native_getStrokeRect((int) nativeHandle, pointArray, pressureArray, timeArray, penSize, isCurve, settingInfo);
    }

    private boolean Native_getPenAttribute(long nativeHandle, int attr) {
        return this.mIs64 ? native_getPenAttribute(nativeHandle, attr) : native_getPenAttribute((int) nativeHandle, attr);
    }

    private static native ArrayList<Object> native_command(int nativeHandle, int i, ArrayList<Object> arrayList);

    private static native ArrayList<Object> native_command(long nativeHandle, int i, ArrayList<Object> arrayList);

    /**
     * From here on, native methods are static and take the handle explicitly. Each comes as an int
     * and long overload pair, so the Java argument type picks which native symbol is bound.
     */
    private static native boolean native_construct(int nativeHandle);

    private static native boolean native_construct(long nativeHandle);

    private static native boolean native_draw(int nativeHandle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_draw(long nativeHandle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_end(int nativeHandle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_end(long nativeHandle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native void native_finalize(int nativeHandle);

    private static native void native_finalize(long nativeHandle);

    private static native String native_getAdvancedSetting(int nativeHandle);

    private static native String native_getAdvancedSetting(long nativeHandle);

    private static native int native_getColor(int nativeHandle);

    private static native int native_getColor(long nativeHandle);

    private static native float native_getMaxSettingValue(int nativeHandle);

    private static native float native_getMaxSettingValue(long nativeHandle);

    private static native float native_getMinSettingValue(int nativeHandle);

    private static native float native_getMinSettingValue(long nativeHandle);

    private static native boolean native_getPenAttribute(int nativeHandle, int attr);

    private static native boolean native_getPenAttribute(long nativeHandle, int attr);

    private static native boolean native_getProperty(int nativeHandle, Bundle bundle);

    private static native boolean native_getProperty(long nativeHandle, Bundle bundle);

    private static native float native_getSize(int nativeHandle);

    private static native float native_getSize(long nativeHandle);

    private static native RectF native_getStrokeRect(int nativeHandle, PointF[] pointArray, float[] pressureArray, int[] timeArray, float penSize, boolean isCurve, String settingInfo);

    private static native RectF native_getStrokeRect(long nativeHandle, PointF[] pointArray, float[] pressureArray, int[] timeArray, float penSize, boolean isCurve, String settingInfo);

    /**
     * Returns a 32-bit handle; used only when mIs64 is false.
     */
    private static native int native_init();

    /**
     * Returns a 64-bit handle; used when osType is anything other than 32.
     */
    private static native long native_init_64();

    private static native boolean native_isCurveEnabled(int nativeHandle);

    private static native boolean native_isCurveEnabled(long nativeHandle);

    private static native boolean native_isEraserEnabled(int nativeHandle);

    private static native boolean native_isEraserEnabled(long nativeHandle);

    private static native boolean native_move(int nativeHandle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_move(long nativeHandle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native void native_onLoad(int nativeHandle);

    private static native void native_onLoad(long nativeHandle);

    private static native void native_onUnload(int nativeHandle);

    private static native void native_onUnload(long nativeHandle);

    private static native boolean native_redraw(int nativeHandle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_redraw(long nativeHandle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_setAdvancedSetting(int nativeHandle, String settingInfo);

    private static native boolean native_setAdvancedSetting(long nativeHandle, String settingInfo);

    private static native boolean native_setBitmap(int nativeHandle, Bitmap bitmap);

    private static native boolean native_setBitmap(long nativeHandle, Bitmap bitmap);

    private static native boolean native_setColor(int nativeHandle, int color);

    private static native boolean native_setColor(long nativeHandle, int color);

    private static native boolean native_setCurveEnabled(int nativeHandle, boolean enable);

    private static native boolean native_setCurveEnabled(long nativeHandle, boolean enable);

    private static native boolean native_setDepthMapBitmap(int nativeHandle, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long nativeHandle, Bitmap bitmap);

    private static native boolean native_setEraserEnabled(int nativeHandle, boolean enable);

    private static native boolean native_setEraserEnabled(long nativeHandle, boolean enable);

    private static native boolean native_setProperty(int nativeHandle, Bundle bundle);

    private static native boolean native_setProperty(long nativeHandle, Bundle bundle);

    private static native boolean native_setReferenceBitmap(int nativeHandle, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long nativeHandle, Bitmap bitmap);

    private static native boolean native_setScreenResolution(int nativeHandle, int canvasWidth, int canvasHeight);

    private static native boolean native_setScreenResolution(long nativeHandle, int canvasWidth, int canvasHeight);

    private static native boolean native_setSize(int nativeHandle, float size);

    private static native boolean native_setSize(long nativeHandle, float size);

    private static native boolean native_start(int nativeHandle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_start(long nativeHandle, MotionEvent event, RectF dirtyRect, int toolType);

    /**
     * Does nothing, because this brush has no advanced-setting panel to hide.
     */
    @Override
    public void hideAdvancedSetting() {
    }

    /**
     * Shows no UI; the context, listener and parent view are ignored.
     */
    @Override
    public void showAdvancedSetting(Context context, SpenPenInterface.ChangeListener changeListener, ViewGroup viewGroup) {
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    @Override
    public boolean unlock(String privateKey) {
        return true;
    }
}
