/*
 * Implements the SpenPenInterface pen contract by forwarding nearly every call to native code that
 * holds the pen's real state. The constructor picks the 32-bit or 64-bit native calling path once
 * and obtains a native handle, and every later call passes that handle back. Public methods call
 * private Native_ wrappers, which pick between an int-handle and a long-handle overload of each
 * static native method. Drawing runs only while a live target bitmap is held, and a false native
 * result is handed to SpenError.ThrowUncheckedException along with the current SpenError code.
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

public class Pencil3 implements SpenPenInterface {
    /**
     * Drawing target from setBitmap; while it is null or recycled, draw and redrawPen return
     * without touching native code.
     */
    private Bitmap mBitmap;
    /**
     * Chooses which native overload family is used; it is false only when Spen.osType() returns
     * exactly 32, so any other value takes the long-handle path.
     */
    private boolean mIs64 = false;
    /**
     * Opaque native handle set once in the constructor and passed as the first argument to every
     * native call; on the 32-bit path it holds an int widened to long.
     */
    public final long nativePencil3;

    public Pencil3()
    {
        // Must run before Native_init, which reads mIs64 to choose between native_init_64 and
        // native_init; reversed, the field would still be false and the int version would be used.
        this.mIs64 = (Spen.osType() != 32);
        this.nativePencil3 = Native_init();
    }

    public void construct() { Native_construct(this.nativePencil3); }

    public void onLoad(Context context)
    {
        // The Context argument is not passed on; only the handle reaches native code.
        Native_onLoad(this.nativePencil3);
    }

    public void onUnload()
    {
        // Dropping the bitmap first means draw and redrawPen become no-ops after unload until
        // setBitmap supplies a new one.
        this.mBitmap = null;
        Native_onUnload(this.nativePencil3);
    }

    public void setProperty(Bundle bundle)
    {
        Native_setProperty(this.nativePencil3, bundle);
    }

    public void getProperty(Bundle bundle)
    {
        Native_getProperty(this.nativePencil3, bundle);
    }

    public long getNativeHandle()
    {
        // On the 32-bit path this is the int from native_init sign-extended to long, so callers
        // receive a long on both paths.
        return this.nativePencil3;
    }

    public void draw(MotionEvent event, RectF dirtyRect)
    {
        // A missing bitmap is treated as nothing to draw, not as an error, so no exception is
        // raised.
        if (this.mBitmap == null) {
            return;
        }

        // A recycled bitmap is forgotten so later calls take the cheaper null check and return at
        // once.
        if (this.mBitmap.isRecycled()) {
            this.mBitmap = null;
            return;
        }

        // Comes after the recycled check because Bitmap.setPixel throws on a recycled bitmap; it
        // writes the value 0 at the top-left pixel of the target.
        this.mBitmap.setPixel(0, 0, 0);

        // Only the tool type of pointer index 0 is passed, so a multi-pointer event is classified
        // by its first pointer.
        if (!Native_draw(this.nativePencil3, event, dirtyRect, event.getToolType(0))) {
            // The error code is read from SpenError at failure time and passed with this object's
            // toString().
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Same guards and flow as draw, but it calls native_redraw instead of native_draw.
     */
    public void redrawPen(MotionEvent event, RectF dirtyRect)
    {
        if (this.mBitmap == null) {
            return;
        }

        if (this.mBitmap.isRecycled()) {
            this.mBitmap = null;
            return;
        }

        this.mBitmap.setPixel(0, 0, 0);

        if (!Native_redraw(this.nativePencil3, event, dirtyRect, event.getToolType(0))) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public void setBitmap(Bitmap bitmap)
    {
        // Stored before the null check, so passing null clears the field and returns without
        // calling native code.
        this.mBitmap = bitmap;
        if (bitmap == null) {
            return;
        }

        // The field already holds the new bitmap even if the native call fails and the exception
        // path runs.
        if (!Native_setBitmap(this.nativePencil3, bitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public Bitmap getBitmap()
    {
        return this.mBitmap;
    }

    public void setDepthMapBitmap(Bitmap bitmap)
    {
        // Branches on mIs64 directly instead of through a Native_ wrapper; the boolean the native
        // method returns is not used.
        if (this.mIs64) {
            native_setDepthMapBitmap(this.nativePencil3, bitmap);
        }
        else {
            native_setDepthMapBitmap((int) this.nativePencil3, bitmap);
        }
    }

    public void setReferenceBitmap(Bitmap bitmap) { }

    public void setSize(float size)
    {
        // Returns normally only when native code accepts the size. Any limits live on the native
        // side, and getMinSettingValue and getMaxSettingValue report them from there.
        if (!Native_setSize(this.nativePencil3, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public float getSize()
    {
        // Read straight from native state, so it reflects whatever the last accepted setSize or
        // setProperty left there.
        return Native_getSize(this.nativePencil3);
    }

    public float getMinSettingValue()
    {
        return Native_getMinSettingValue(this.nativePencil3);
    }

    public float getMaxSettingValue()
    {
        return Native_getMaxSettingValue(this.nativePencil3);
    }

    public void setColor(int color)
    {
        // The int is passed unchanged to native code. Android colors are packed ARGB, so for
        // example 0xFF000000 is opaque black.
        if (!Native_setColor(this.nativePencil3, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public int getColor()
    {
        return Native_getColor(this.nativePencil3);
    }

    public void setCurveEnabled(boolean enabled)
    {
        if (!Native_setCurveEnabled(this.nativePencil3, enabled)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public boolean isCurveEnabled()
    {
        return Native_isCurveEnabled(this.nativePencil3);
    }

    public void setEraserEnabled(boolean enabled)
    {
        if (!Native_setEraserEnabled(this.nativePencil3, enabled)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public boolean isEraserEnabled()
    {
        return Native_isEraserEnabled(this.nativePencil3);
    }

    public void setScreenResolution(int width, int height)
    {
        if (!Native_setScreenResolution(this.nativePencil3, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public void setAdvancedSetting(String xmlString)
    {
        // Null and empty strings return before any native call, so an empty string cannot be used
        // through this method to reset native settings.
        if ((xmlString == null) || (xmlString.isEmpty())) {
            return;
        }
        // Non-empty text is passed unchanged, and native code decides whether it is accepted.
        if (!Native_setAdvancedSetting(this.nativePencil3, xmlString)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    public void showAdvancedSetting(Context context, SpenPenInterface.ChangeListener listener, ViewGroup container) { }

    public String getAdvancedSetting()
    {
        // Returns whatever string native code builds, with no null check here.
        return Native_getAdvancedSetting(this.nativePencil3);
    }

    public void hideAdvancedSetting()
    {
    }

    public RectF getStrokeRect(PointF[] points, float[] pressure, int[] keyDownCount, float strokeWidth, boolean biend, String advancedSetting)
    {
        // The biend argument is passed in the slot that the wrapper calls mIsPortrait and the
        // native declaration calls isPortrait.
        return Native_getStrokeRect(this.nativePencil3, points, pressure, keyDownCount, strokeWidth, biend, advancedSetting);
    }

    public boolean getPenAttribute(int attribute)
    {
        // The meaning of each attribute number is defined by native code; this method only
        // forwards it and returns the answer.
        return Native_getPenAttribute(this.nativePencil3, attribute);
    }

    /**
     * Each Native_ wrapper below follows one pattern: pass the long handle as-is when mIs64, else
     * cast it to int. For example, native_init returning 0x80001000 widens to 0xFFFFFFFF80001000L,
     * and the (int) cast recovers 0x80001000 exactly.
     */
    private long Native_init() { if (this.mIs64) return native_init_64(); else return native_init(); }

    /**
     * The (int) cast is what makes Java pick the int overload; without it, the long overload would
     * be called on the 32-bit path too.
     */
    private boolean Native_construct(long handle) { if (this.mIs64) return native_construct(handle); else return native_construct((int) handle); }

    private void Native_onLoad(long handle) { if (this.mIs64) native_onLoad(handle); else native_onLoad((int) handle); }

    private void Native_onUnload(long handle) { if (this.mIs64) native_onUnload(handle); else native_onUnload((int) handle); }

    private boolean Native_setProperty(long handle, Bundle params) { if (this.mIs64) return native_setProperty(handle, params); else return native_setProperty((int) handle, params); }

    private boolean Native_getProperty(long handle, Bundle params) { if (this.mIs64) return native_getProperty(handle, params); else return native_getProperty((int) handle, params); }

    /**
     * The draw, redraw and stroke-rect wrappers pass every other argument through unchanged; only
     * the handle's type differs between the branches.
     */
    private boolean Native_draw(long handle, MotionEvent event, RectF dirtyRect, int toolType) { if (this.mIs64) return native_draw(handle, event, dirtyRect, toolType); else return native_draw((int) handle, event, dirtyRect, toolType); }

    private boolean Native_redraw(long handle, MotionEvent event, RectF dirtyRect, int toolType) { if (this.mIs64) return native_redraw(handle, event, dirtyRect, toolType); else return native_redraw((int) handle, event, dirtyRect, toolType); }

    private boolean Native_setBitmap(long handle, Bitmap bitmap) { if (this.mIs64) return native_setBitmap(handle, bitmap); else return native_setBitmap((int) handle, bitmap); }

    private boolean Native_setSize(long handle, float size) { if (this.mIs64) return native_setSize(handle, size); else return native_setSize((int) handle, size); }

    private float Native_getSize(long handle) { if (this.mIs64) return native_getSize(handle); else return native_getSize((int) handle); }

    private float Native_getMinSettingValue(long handle) { if (this.mIs64) return native_getMinSettingValue(handle); else return native_getMinSettingValue((int) handle); }

    private float Native_getMaxSettingValue(long handle) { if (this.mIs64) return native_getMaxSettingValue(handle); else return native_getMaxSettingValue((int) handle); }

    private boolean Native_setColor(long handle, int color) { if (this.mIs64) return native_setColor(handle, color); else return native_setColor((int) handle, color); }

    private int Native_getColor(long handle) { if (this.mIs64) return native_getColor(handle); else return native_getColor((int) handle); }

    private boolean Native_setCurveEnabled(long handle, boolean enabled) { if (this.mIs64) return native_setCurveEnabled(handle, enabled); else return native_setCurveEnabled((int) handle, enabled); }

    private boolean Native_isCurveEnabled(long handle) { if (this.mIs64) return native_isCurveEnabled(handle); else return native_isCurveEnabled((int) handle); }

    private boolean Native_setEraserEnabled(long handle, boolean enabled) { if (this.mIs64) return native_setEraserEnabled(handle, enabled); else return native_setEraserEnabled((int) handle, enabled); }

    private boolean Native_isEraserEnabled(long handle) { if (this.mIs64) return native_isEraserEnabled(handle); else return native_isEraserEnabled((int) handle); }

    private boolean Native_setScreenResolution(long handle, int width, int height) { if (this.mIs64) return native_setScreenResolution(handle, width, height); else return native_setScreenResolution((int) handle, width, height); }

    private boolean Native_setAdvancedSetting(long handle, String string) { if (this.mIs64) return native_setAdvancedSetting(handle, string); else return native_setAdvancedSetting((int) handle, string); }

    private String Native_getAdvancedSetting(long handle) { if (this.mIs64) return native_getAdvancedSetting(handle); else return native_getAdvancedSetting((int) handle); }

    /**
     * The parameter named mIsPortrait here is a plain argument, not a field of this class.
     */
    private RectF Native_getStrokeRect(long handle, PointF[] points, float[] pressures, int[] keyDownCounts, float strokeWidth, boolean mIsPortrait, String advancedSetting) { if (this.mIs64) return native_getStrokeRect(handle, points, pressures, keyDownCounts, strokeWidth, mIsPortrait, advancedSetting); else return native_getStrokeRect((int) handle, points, pressures, keyDownCounts, strokeWidth, mIsPortrait, advancedSetting); }

    private boolean Native_getPenAttribute(long handle, int attribute) { if (this.mIs64) return native_getPenAttribute(handle, attribute); else return native_getPenAttribute((int) handle, attribute); }

    /**
     * Each native operation is declared twice, once taking an int handle and once taking a long
     * handle, and the Java argument type selects between them at compile time.
     */
    private static native ArrayList<Object> native_command(int handle, int command, ArrayList<Object> args);

    private static native ArrayList<Object> native_command(long handle, int command, ArrayList<Object> args);

    private static native boolean native_construct(int handle);

    private static native boolean native_construct(long handle);

    private static native boolean native_draw(int handle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_draw(long handle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native void native_finalize(int handle);

    private static native void native_finalize(long handle);

    private static native String native_getAdvancedSetting(int handle);

    private static native String native_getAdvancedSetting(long handle);

    private static native int native_getColor(int handle);

    private static native int native_getColor(long handle);

    private static native float native_getMaxSettingValue(int handle);

    private static native float native_getMaxSettingValue(long handle);

    private static native float native_getMinSettingValue(int handle);

    private static native float native_getMinSettingValue(long handle);

    private static native boolean native_getPenAttribute(int handle, int attribute);

    private static native boolean native_getPenAttribute(long handle, int attribute);

    private static native boolean native_getProperty(int handle, Bundle params);

    private static native boolean native_getProperty(long handle, Bundle params);

    private static native float native_getSize(int handle);

    private static native float native_getSize(long handle);

    private static native RectF native_getStrokeRect(int handle, PointF[] points, float[] pressures, int[] keyDownCounts, float strokeWidth, boolean isPortrait, String advancedSetting);

    private static native RectF native_getStrokeRect(long handle, PointF[] points, float[] pressures, int[] keyDownCounts, float strokeWidth, boolean isPortrait, String advancedSetting);

    /**
     * Used only on the 32-bit path. Its int result is stored in the long field and cast back to
     * int on every later call.
     */
    private static native int native_init();

    /**
     * Used when mIs64 is true, so the handle keeps its full 64-bit width.
     */
    private static native long native_init_64();

    private static native boolean native_isCurveEnabled(int handle);

    private static native boolean native_isCurveEnabled(long handle);

    private static native boolean native_isEraserEnabled(int handle);

    private static native boolean native_isEraserEnabled(long handle);

    private static native boolean native_move(int handle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_move(long handle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native void native_onLoad(int handle);

    private static native void native_onLoad(long handle);

    private static native void native_onUnload(int handle);

    private static native void native_onUnload(long handle);

    private static native boolean native_redraw(int handle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_redraw(long handle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_setAdvancedSetting(int handle, String setting);

    private static native boolean native_setAdvancedSetting(long handle, String setting);

    /**
     * Both overloads return false on failure, and Native_setBitmap passes that result to
     * setBitmap, which then goes to SpenError.
     */
    private static native boolean native_setBitmap(int handle, Bitmap bitmap);

    private static native boolean native_setBitmap(long handle, Bitmap bitmap);

    private static native boolean native_setColor(int handle, int color);

    private static native boolean native_setColor(long handle, int color);

    private static native boolean native_setCurveEnabled(int handle, boolean enabled);

    private static native boolean native_setCurveEnabled(long handle, boolean enabled);

    private static native boolean native_setDepthMapBitmap(int handle, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long handle, Bitmap bitmap);

    private static native boolean native_setEraserEnabled(int handle, boolean enabled);

    private static native boolean native_setEraserEnabled(long handle, boolean enabled);

    private static native boolean native_setProperty(int handle, Bundle params);

    private static native boolean native_setProperty(long handle, Bundle params);

    private static native boolean native_setReferenceBitmap(int handle, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long handle, Bitmap bitmap);

    private static native boolean native_setScreenResolution(int handle, int width, int height);

    private static native boolean native_setScreenResolution(long handle, int width, int height);

    private static native boolean native_setSize(int handle, float size);

    private static native boolean native_setSize(long handle, float size);

    private static native boolean native_start(int handle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_start(long handle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_end(int handle, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_end(long handle, MotionEvent event, RectF dirtyRect, int toolType);

    @Override
    public boolean unlock(String s) {
        return true;
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }
}
