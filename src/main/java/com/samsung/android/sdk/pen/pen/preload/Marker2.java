/*
 * Marker2 is a pen plugin that keeps its stroke state in a native object and forwards each
 * SpenPenInterface call to that object through a handle. The constructor decides once, from
 * Spen.osType(), whether to use the 32-bit or 64-bit native entry points. Every private Native_
 * helper branches on that flag, and those that take a handle narrow it to int on the 32-bit path.
 * Drawing goes through a Java-held target bitmap: setBitmap registers it natively, and draw and
 * redrawPen run only while that bitmap is set and not recycled. Failed draw, bitmap and setter
 * calls, reported as false by native code, are handed to SpenError as unchecked errors.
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

public class Marker2 implements SpenPenInterface {
    /**
     * Handle returned by Native_init. On a 32-bit OS it holds an int widened to long, so the later
     * (int) casts recover the exact value.
     */
    public final long nativeMarker2;
    /**
     * Target bitmap for draw and redrawPen; null means both skip drawing. It is cleared by
     * onUnload, by setBitmap(null), or when draw or redrawPen find it recycled.
     */
    private Bitmap mBitmap;
    /**
     * True for any osType other than 32, so an unrecognised OS value also takes the 64-bit path.
     */
    private boolean mIs64 = false;

    public Marker2() {
        // The flag must be set before Native_init runs, because Native_init reads it to choose
        // native_init_64 or native_init; with the field's default of false, every device would get
        // a 32-bit handle.
        this.mIs64 = Spen.osType() != 32;
        this.nativeMarker2 = Native_init();
    }

    public void construct() {
        // The boolean returned by the native construct call is dropped, so a failure here raises
        // no error.
        Native_construct(this.nativeMarker2);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void onLoad(Context context) {
        // The Context argument is not passed on; only the handle reaches native code.
        Native_onLoad(this.nativeMarker2);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void onUnload() {
        // Drops the bitmap first, so later draw and redrawPen calls do nothing until a new bitmap
        // is set.
        this.mBitmap = null;
        Native_onUnload(this.nativeMarker2);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setProperty(Bundle bundle) {
        // The native boolean result is ignored here, unlike the setters below, which raise an
        // error on false.
        Native_setProperty(this.nativeMarker2, bundle);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void getProperty(Bundle bundle) {
        // Native code writes into the caller's Bundle; the boolean it returns is ignored.
        Native_getProperty(this.nativeMarker2, bundle);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public long getNativeHandle() {
        return this.nativeMarker2;
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void draw(MotionEvent event, RectF rect) {
        // With no bitmap set, the call returns silently, drawing nothing and raising no error.
        if (this.mBitmap != null) {
            // A recycled bitmap is forgotten rather than passed to native code, and this event is
            // dropped; drawing stays off until setBitmap is called again.
            if (this.mBitmap.isRecycled()) {
                this.mBitmap = null;
                return;
            }
            // Writes 0, fully transparent black, to the top-left pixel before native drawing;
            // Bitmap.setPixel throws IllegalStateException on an immutable bitmap, so such a
            // bitmap fails here before native code runs.
            this.mBitmap.setPixel(0, 0, 0);
            // Only the tool type of pointer index 0 is passed, so in a multi-pointer event the
            // other pointers' tool types are not seen. A false result hands SpenError.getError()
            // and this object's toString() to SpenError.ThrowUncheckedException.
            if (!Native_draw(this.nativeMarker2, event, rect, event.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            }
        }
    }

    @Override 
    public void redrawPen(MotionEvent event, RectF rect) {
        // Same guards as draw: with no bitmap nothing happens, and a recycled one is dropped so
        // this redraw is skipped.
        if (this.mBitmap != null) {
            if (this.mBitmap.isRecycled()) {
                this.mBitmap = null;
                return;
            }
            // Same top-left pixel write as in draw, with the same IllegalStateException for an
            // immutable bitmap.
            this.mBitmap.setPixel(0, 0, 0);
            // Uses the native redraw entry with the same arguments draw sends, including the first
            // pointer's tool type.
            if (!Native_redraw(this.nativeMarker2, event, rect, event.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            }
        }
    }

    @Override 
    public void setBitmap(Bitmap bitmap) {
        // Stored before the null check, so passing null clears the target without telling native
        // code.
        this.mBitmap = bitmap;
        if (bitmap == null) return;
        // Only a non-null bitmap reaches native code, and the field keeps the new bitmap even when
        // the native call returns false.
        if (!Native_setBitmap(this.nativeMarker2, bitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    @Override
    public void setSize(float size) {
        // Any validation of the size happens on the native side; Java passes the float unchanged
        // and turns a false result into an unchecked error.
        if (!Native_setSize(this.nativeMarker2, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public float getSize() {
        // Read from native state on each call; nothing is cached in Java.
        return Native_getSize(this.nativeMarker2);
    }

    @Override
    public float getMinSettingValue() {
        // Both setting bounds come from native code on each call, so they follow whatever state
        // the native object holds.
        return Native_getMinSettingValue(this.nativeMarker2);
    }

    @Override
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(this.nativeMarker2);
    }

    @Override
    public void setColor(int color) {
        // The int is handed to native code unchanged; no channel conversion or alpha handling
        // happens in Java.
        if (!Native_setColor(this.nativeMarker2, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override 
    public int getColor() {
        // Returns the value native code holds, which need not equal the last argument to setColor
        // if native code adjusted it.
        return Native_getColor(this.nativeMarker2);
    }

    @Override 
    public void setCurveEnabled(boolean flag) {
        // A false result from native code becomes an unchecked error, the same as the other
        // setters.
        if (!Native_setCurveEnabled(this.nativeMarker2, flag)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override 
    public boolean isCurveEnabled() {
        // The flag is read back from native state, not from a Java field.
        return Native_isCurveEnabled(this.nativeMarker2);
    }

    @Override 
    public void setEraserEnabled(boolean flag) {
        // Same error path as the other setters when native code returns false.
        if (!Native_setEraserEnabled(this.nativeMarker2, flag)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override 
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(this.nativeMarker2);
    }

    @Override 
    public void setScreenResolution(int width, int height) {
        // Width and height go to native code unchanged; Java does not check for zero or negative
        // values.
        if (!Native_setScreenResolution(this.nativeMarker2, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override 
    public void setAdvancedSetting(String setting) {
        // The setting string is passed through unparsed, and a null string also reaches native
        // code.
        if (!Native_setAdvancedSetting(this.nativeMarker2, setting)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override 
    public String getAdvancedSetting() {
        // Returns whatever string native code produces, possibly null; there is no Java-side
        // default.
        return Native_getAdvancedSetting(this.nativeMarker2);
    }

    @Override 
    public RectF getStrokeRect(PointF[] pointArray, float[] floatArray, int[] intArray, float penSize, boolean isErase, String setting) {
        // Computes bounds from the given arrays without using the target bitmap. The float and int
        // arrays become the native widthArray and colorArray parameters, and penSize, isErase and
        // the setting string are forwarded as they are.
        return Native_getStrokeRect(this.nativeMarker2, pointArray, floatArray, intArray, penSize, isErase, setting);
    }

    @Override 
    public boolean getPenAttribute(int attribute) {
        // The attribute code is interpreted natively; Java adds no mapping or range check.
        return Native_getPenAttribute(this.nativeMarker2, attribute);
    }

    private static native boolean native_construct(long handle);
    private static native boolean native_construct(int handle);

    private static native void native_finalize(long handle);
    private static native void native_finalize(int handle);

    /**
     * Called once, from the constructor; it returns the new handle, widening an int handle to long
     * on 32-bit.
     */
    private long Native_init() {
        if (this.mIs64) {
            return native_init_64();
        }
        return native_init();
    }

    private static native int native_init();
    private static native long native_init_64();

    /**
     * Pattern shared by the Native_ wrappers below: on 64-bit the long handle is passed as it is,
     * and on 32-bit it is narrowed with (int). The narrowing loses nothing, because on that path
     * the value came from native_init as an int.
     */
    private boolean Native_construct(long handle) {
        if (this.mIs64) {
            return native_construct(handle);
        }
        return native_construct((int) handle);
    }

    private static native void native_onLoad(long handle);
    private static native void native_onLoad(int handle);

    /**
     * Same dispatch as Native_construct, with no result to return.
     */
    private void Native_onLoad(long handle) {
        if (this.mIs64) {
            native_onLoad(handle);
        } else {
            native_onLoad((int) handle);
        }
    }

    private static native void native_onUnload(long handle);
    private static native void native_onUnload(int handle);

    /**
     * Same dispatch; called from onUnload after the Java bitmap reference has already been
     * cleared.
     */
    private void Native_onUnload(long handle) {
        if (this.mIs64) {
            native_onUnload(handle);
        } else {
            native_onUnload((int) handle);
        }
    }

    private static native boolean native_setProperty(long handle, Bundle bundle);
    private static native boolean native_setProperty(int handle, Bundle bundle);

    private boolean Native_setProperty(long handle, Bundle bundle) {
        if (this.mIs64) {
            return native_setProperty(handle, bundle);
        }
        return native_setProperty((int) handle, bundle);
    }

    private static native boolean native_getProperty(long handle, Bundle bundle);
    private static native boolean native_getProperty(int handle, Bundle bundle);

    private boolean Native_getProperty(long handle, Bundle bundle) {
        if (this.mIs64) {
            return native_getProperty(handle, bundle);
        }
        return native_getProperty((int) handle, bundle);
    }

    private static native boolean native_start(long handle, MotionEvent event, RectF rect, int toolType);
    private static native boolean native_start(int handle, MotionEvent event, RectF rect, int toolType);

    private static native ArrayList<Object> native_command(int handle, int command, ArrayList<Object> arguments);
    private static native ArrayList<Object> native_command(long handle, int command, ArrayList<Object> arguments);

    private static native boolean native_move(long handle, MotionEvent event, RectF rect, int toolType);
    private static native boolean native_move(int handle, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_end(long handle, MotionEvent event, RectF rect, int toolType);
    private static native boolean native_end(int handle, MotionEvent event, RectF rect, int toolType);

    private static native boolean native_draw(long handle, MotionEvent event, RectF rect, int toolType);
    private static native boolean native_draw(int handle, MotionEvent event, RectF rect, int toolType);

    /**
     * Dispatch for draw; the event, rect and tool type are forwarded unchanged on both paths.
     */
    private boolean Native_draw(long handle, MotionEvent event, RectF rect, int toolType) {
        if (this.mIs64) {
            return native_draw(handle, event, rect, toolType);
        }
        return native_draw((int) handle, event, rect, toolType);
    }

    private static native boolean native_redraw(long handle, MotionEvent event, RectF rect, int toolType);
    private static native boolean native_redraw(int handle, MotionEvent event, RectF rect, int toolType);

    /**
     * Mirrors Native_draw but targets the native redraw entry points.
     */
    private boolean Native_redraw(long handle, MotionEvent event, RectF rect, int toolType) {
        if (this.mIs64) {
            return native_redraw(handle, event, rect, toolType);
        }
        return native_redraw((int) handle, event, rect, toolType);
    }

    private static native boolean native_setBitmap(long handle, Bitmap bitmap);
    private static native boolean native_setBitmap(int handle, Bitmap bitmap);

    /**
     * The bitmap object itself is passed to native code on both paths.
     */
    private boolean Native_setBitmap(long handle, Bitmap bitmap) {
        if (this.mIs64) {
            return native_setBitmap(handle, bitmap);
        }
        return native_setBitmap((int) handle, bitmap);
    }

    private static native boolean native_setReferenceBitmap(long handle, Bitmap bitmap);
    private static native boolean native_setReferenceBitmap(int handle, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long handle, Bitmap bitmap);
    private static native boolean native_setDepthMapBitmap(int handle, Bitmap bitmap);

    private static native boolean native_setSize(long handle, float size);
    private static native boolean native_setSize(int handle, float size);

    private boolean Native_setSize(long handle, float size) {
        if (this.mIs64) {
            return native_setSize(handle, size);
        }
        return native_setSize((int) handle, size);
    }

    private static native float native_getSize(long handle);
    private static native float native_getSize(int handle);

    /**
     * Returns the native float unchanged; no rounding or clamping happens in Java.
     */
    private float Native_getSize(long handle) {
        if (this.mIs64) {
            return native_getSize(handle);
        }
        return native_getSize((int) handle);
    }

    private static native float native_getMinSettingValue(long handle);
    private static native float native_getMinSettingValue(int handle);

    private float Native_getMinSettingValue(long handle) {
        if (this.mIs64) {
            return native_getMinSettingValue(handle);
        }
        return native_getMinSettingValue((int) handle);
    }

    private static native float native_getMaxSettingValue(long handle);
    private static native float native_getMaxSettingValue(int handle);

    private float Native_getMaxSettingValue(long handle) {
        if (this.mIs64) {
            return native_getMaxSettingValue(handle);
        }
        return native_getMaxSettingValue((int) handle);
    }

    private static native boolean native_setColor(long handle, int color);
    private static native boolean native_setColor(int handle, int color);

    private boolean Native_setColor(long handle, int color) {
        if (this.mIs64) {
            return native_setColor(handle, color);
        }
        return native_setColor((int) handle, color);
    }

    private static native int native_getColor(long handle);
    private static native int native_getColor(int handle);

    private int Native_getColor(long handle) {
        if (this.mIs64) {
            return native_getColor(handle);
        }
        return native_getColor((int) handle);
    }

    private static native boolean native_setCurveEnabled(long handle, boolean enabled);
    private static native boolean native_setCurveEnabled(int handle, boolean enabled);

    private boolean Native_setCurveEnabled(long handle, boolean enabled) {
        if (this.mIs64) {
            return native_setCurveEnabled(handle, enabled);
        }
        return native_setCurveEnabled((int) handle, enabled);
    }

    private static native boolean native_isCurveEnabled(long handle);
    private static native boolean native_isCurveEnabled(int handle);

    private boolean Native_isCurveEnabled(long handle) {
        if (this.mIs64) {
            return native_isCurveEnabled(handle);
        }
        return native_isCurveEnabled((int) handle);
    }

    private static native boolean native_setEraserEnabled(long handle, boolean enabled);
    private static native boolean native_setEraserEnabled(int handle, boolean enabled);

    private boolean Native_setEraserEnabled(long handle, boolean enabled) {
        if (this.mIs64) {
            return native_setEraserEnabled(handle, enabled);
        }
        return native_setEraserEnabled((int) handle, enabled);
    }

    private static native boolean native_isEraserEnabled(long handle);
    private static native boolean native_isEraserEnabled(int handle);

    private boolean Native_isEraserEnabled(long handle) {
        if (this.mIs64) {
            return native_isEraserEnabled(handle);
        }
        return native_isEraserEnabled((int) handle);
    }

    private static native boolean native_setScreenResolution(long handle, int width, int height);
    private static native boolean native_setScreenResolution(int handle, int width, int height);

    private boolean Native_setScreenResolution(long handle, int width, int height) {
        if (this.mIs64) {
            return native_setScreenResolution(handle, width, height);
        }
        return native_setScreenResolution((int) handle, width, height);
    }

    private static native boolean native_setAdvancedSetting(long handle, String setting);
    private static native boolean native_setAdvancedSetting(int handle, String setting);
    private boolean Native_setAdvancedSetting(long handle, String setting) {
        if (this.mIs64) {
            return native_setAdvancedSetting(handle, setting);
        }
        return native_setAdvancedSetting((int) handle, setting);
    }

    private static native String native_getAdvancedSetting(long handle);
    private static native String native_getAdvancedSetting(int handle);

    private String Native_getAdvancedSetting(long handle) {
        if (this.mIs64) {
            return native_getAdvancedSetting(handle);
        }
        return native_getAdvancedSetting((int) handle);
    }

    private static native RectF native_getStrokeRect(long handle, PointF[] pointArray, float[] widthArray, int[] colorArray, float penSize, boolean isErase, String advancedSetting);
    private static native RectF native_getStrokeRect(int handle, PointF[] pointArray, float[] widthArray, int[] colorArray, float penSize, boolean isErase, String advancedSetting);

    /**
     * Forwards all seven arguments in order; only the handle's width differs between the two
     * paths.
     */
    private RectF Native_getStrokeRect(long handle, PointF[] pointArray, float[] widthArray, int[] colorArray, float penSize, boolean isErase, String advancedSetting) {
        if (this.mIs64) {
            return native_getStrokeRect(handle, pointArray, widthArray, colorArray, penSize, isErase, advancedSetting);
        }
        return native_getStrokeRect((int) handle, pointArray, widthArray, colorArray, penSize, isErase, advancedSetting);
    }

    private static native boolean native_getPenAttribute(long handle, int attribute);
    private static native boolean native_getPenAttribute(int handle, int attribute);

    private boolean Native_getPenAttribute(long handle, int attribute) {
        if (this.mIs64) {
            return native_getPenAttribute(handle, attribute);
        }
        return native_getPenAttribute((int) handle, attribute);
    }

    @Override 
    public boolean unlock(String key) {
        // Accepts any key, null included, and always reports success.
        return true;
    }

    @Override 
    public String getPrivateKeyHint() {
        // No key hint is provided; callers always receive null.
        return null;
    }

    @Override 
    public void setDepthMapBitmap(Bitmap bitmap) {
    }

    @Override 
    public void setReferenceBitmap(Bitmap bitmap) {
    }

    @Override 
    public void showAdvancedSetting(Context context, ChangeListener changeListener, ViewGroup viewGroup) {
        //Advanced settings not supported.
    }

    @Override 
    public void hideAdvancedSetting() {
        //Advanced settings not supported.
    }
}
