/*
 * Bridges a pen plugin interface to a native drawing engine: each public method forwards to a
 * private Native_ wrapper, which calls either the int-handle or the long-handle static native
 * method depending on whether Spen.osType() reported a 32-bit system. The constructor picks that
 * width and obtains the native handle, which every later call passes back. construct, onLoad,
 * setBitmap and the setters configure the native object. draw and redrawPen only reach native code
 * while a live bitmap is held. The drawing calls and the setters other than setProperty turn a
 * false native result into an unchecked exception built from SpenError.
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

/**
 * Keeps only two pieces of Java-side state, the handle and the current bitmap; size, color, curve,
 * eraser and advanced settings are read back from native code on each getter call rather than
 * cached here.
 */
public class FountainPen implements SpenPenInterface {

    /**
     * Handle from Native_init, passed unchanged to every native call. On a 32-bit system it is the
     * int handle widened to long, and the wrappers cast it back to int before use.
     */
    public final long nativeFountainPen;
    /**
     * Bitmap that draw and redrawPen work on; null makes both return without touching native code.
     * Set by setBitmap and cleared by onUnload or when draw or redrawPen find it recycled.
     */
    private Bitmap mBitmap;
    /**
     * Selects the native overload family in every Native_ wrapper. It is assigned in the
     * constructor before Native_init runs, because Native_init reads it to choose between
     * native_init_64 and native_init.
     */
    private boolean mIs64 = false;

    /**
     * Native construction is a separate step from the Java constructor, which only obtains the
     * handle; callers must invoke this themselves. The boolean from Native_construct is not
     * examined.
     */
    public void construct() {
        Native_construct(this.nativeFountainPen);
    }

    public FountainPen() {
        // Any value other than 32 selects the long-handle family: osType 64 gives true, osType 32
        // gives false. This must precede Native_init on the next line, which branches on mIs64.
        this.mIs64 = Spen.osType() != 32;
        this.nativeFountainPen = Native_init();
    }

    @Override
    public void onLoad(Context context) {
        // The Context argument is not forwarded; only the handle reaches native code.
        Native_onLoad(this.nativeFountainPen);
    }

    @Override
    public void onUnload() {
        // Dropping the bitmap before the native unload means draw and redrawPen return early from
        // here on, until setBitmap supplies a new bitmap.
        this.mBitmap = null;
        Native_onUnload(this.nativeFountainPen);
    }

    @Override
    public void setProperty(Bundle properties) {
        // Forwards the Bundle as is. Unlike the setters below, the boolean from the wrapper is
        // ignored, so a native failure raises no exception here.
        Native_setProperty(this.nativeFountainPen, properties);
    }

    @Override
    public void getProperty(Bundle properties) {
        // The Bundle is handed to native code to work on directly; this method returns nothing of
        // its own, and the wrapper's boolean is ignored.
        Native_getProperty(this.nativeFountainPen, properties);
    }

    @Override
    public boolean unlock(String privateKey) {
        // Reports success for any argument, null included, without calling native code.
        return true;
    }

    @Override
    public long getNativeHandle() {
        return this.nativeFountainPen;
    }

    @Override
    public void draw(MotionEvent event, RectF boundary) {
        // With no bitmap there is nothing to draw into, so the event is dropped without error.
        if (this.mBitmap == null) {
            return;
        }

        // A recycled bitmap is forgotten so later calls stop at the null check above; drawing
        // resumes only after setBitmap is called with a new bitmap.
        if (this.mBitmap.isRecycled()) {
            this.mBitmap = null;
            return;
        }

        // Writes a zero pixel at the origin before native drawing. Bitmap.setPixel throws
        // IllegalStateException on an immutable bitmap, so such a bitmap fails here before native
        // code runs.
        this.mBitmap.setPixel(0, 0, 0);
        // Only the tool type of pointer index 0 is passed, whatever the pointer count. A false
        // result makes SpenError.ThrowUncheckedException receive the current SpenError.getError()
        // code and this object's toString().
        if (!Native_draw(this.nativeFountainPen, event, boundary, event.getToolType(0))) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Same guards, pixel write and error handling as draw, but forwards to the native redraw entry
     * point.
     */
    @Override
    public void redrawPen(MotionEvent event, RectF boundary) {
        if (this.mBitmap == null) {
            return;
        }

        if (this.mBitmap.isRecycled()) {
            this.mBitmap = null;
            return;
        }

        this.mBitmap.setPixel(0, 0, 0);
        if (!Native_redraw(this.nativeFountainPen, event, boundary, event.getToolType(0))) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The field is assigned before the null check, so passing null clears the Java-side bitmap
        // without any native call. A non-null bitmap stays stored even if the native call below
        // fails.
        this.mBitmap = bitmap;
        if (this.mBitmap == null) {
            return;
        }

        // A false result from native code becomes an unchecked exception, after mBitmap has
        // already been replaced.
        if (!Native_setBitmap(this.nativeFountainPen, this.mBitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public void setDepthMapBitmap(Bitmap depthMap) {
        // Not support. Do nothing.
    }

    @Override
    public void setReferenceBitmap(Bitmap refBitmap) {
        // Not support. Do nothing.
    }

    @Override
    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    @Override
    public void setSize(float size) {
        // Any check on size happens in native code; a false return is converted into an unchecked
        // exception via SpenError.
        if (!Native_setSize(this.nativeFountainPen, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public float getSize() {
        // Value comes straight from the native object on every call, so it reflects the last
        // successful setSize or setProperty there.
        return Native_getSize(this.nativeFountainPen);
    }

    @Override
    public float getMinSettingValue() {
        return Native_getMinSettingValue(this.nativeFountainPen);
    }

    @Override
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(this.nativeFountainPen);
    }

    @Override
    public void setColor(int color) {
        // The int color is passed unchanged; native rejection surfaces as an unchecked exception.
        if (!Native_setColor(this.nativeFountainPen, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public int getColor() {
        return Native_getColor(this.nativeFountainPen);
    }

    @Override
    public void setCurveEnabled(boolean enable) {
        // Same pattern as setSize: native returns false on rejection, which is raised through
        // SpenError.
        if (!Native_setCurveEnabled(this.nativeFountainPen, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(this.nativeFountainPen);
    }

    @Override
    public void setEraserEnabled(boolean enable) {
        // Eraser mode is held only on the native side; isEraserEnabled reads it back from there.
        if (!Native_setEraserEnabled(this.nativeFountainPen, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(this.nativeFountainPen);
    }

    @Override
    public void setScreenResolution(int width, int height) {
        // Width and height go to native code as given, with no Java-side check for zero or
        // negative values.
        if (!Native_setScreenResolution(this.nativeFountainPen, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public void setAdvancedSetting(String advancedSetting) {
        // The string is passed as is, null included; whether it is accepted is decided by native
        // code, and a false result becomes an unchecked exception.
        if (!Native_setAdvancedSetting(this.nativeFountainPen, advancedSetting)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(this.nativeFountainPen);
    }

    @Override
    public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup parent) {
        // Do nothing.
    }

    @Override
    public void hideAdvancedSetting() {
        // Do nothing.
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    @Override
    public RectF getStrokeRect(PointF[] pt, float[] pr, int[] tt, float width, boolean stylus, String advancedSettingInfo) {
        // Arguments map by position: the interface's tt and stylus land in the wrapper parameters
        // stylusType and isUseZoom. The returned RectF comes from native code as is.
        return Native_getStrokeRect(this.nativeFountainPen, pt, pr, tt, width, stylus, advancedSettingInfo);
    }

    @Override
    public boolean getPenAttribute(int attribute) {
        // The boolean is the attribute answer itself, so no SpenError check follows.
        return Native_getPenAttribute(nativeFountainPen, attribute);
    }

    /**
     * Each Native_ wrapper has the same shape: on a 64-bit system it passes the long handle to the
     * long overload, otherwise it narrows the handle with an int cast and calls the int overload.
     */
    private long Native_init() {
        if (this.mIs64) {
            return native_init_64();
        } else {
            // Widening keeps the bit pattern recoverable: an int handle of 0x80000000 becomes the
            // long 0xFFFFFFFF80000000 after sign extension, and the later (int) cast in the other
            // wrappers yields 0x80000000 again.
            return (long) native_init();
        }
    }

    private boolean Native_construct(long nativeHandle) {
        if (this.mIs64) {
            return native_construct(nativeHandle);
        } else {
            // The cast keeps only the low 32 bits, which loses nothing here because on this path
            // the handle came from native_init as an int.
            return native_construct((int) nativeHandle);
        }
    }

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

    private boolean Native_setProperty(long nativeHandle, Bundle properties) {
        if (this.mIs64) {
            return native_setProperty(nativeHandle, properties);
        } else {
            return native_setProperty((int) nativeHandle, properties);
        }
    }

    private boolean Native_getProperty(long nativeHandle, Bundle properties) {
        if (this.mIs64) {
            return native_getProperty(nativeHandle, properties);
        } else {
            return native_getProperty((int) nativeHandle, properties);
        }
    }

    private boolean Native_draw(long nativeHandle, MotionEvent event, RectF boundary, int toolType) {
        // Same dispatch as the other wrappers; the tool type computed by draw travels unchanged to
        // either overload.
        if (this.mIs64) {
            return native_draw(nativeHandle, event, boundary, toolType);
        } else {
            return native_draw((int) nativeHandle, event, boundary, toolType);
        }
    }

    private boolean Native_redraw(long nativeHandle, MotionEvent event, RectF boundary, int toolType) {
        if (this.mIs64) {
            return native_redraw(nativeHandle, event, boundary, toolType);
        } else {
            return native_redraw((int) nativeHandle, event, boundary, toolType);
        }
    }

    private boolean Native_setBitmap(long nativeHandle, Bitmap bitmap) {
        if (this.mIs64) {
            return native_setBitmap(nativeHandle, bitmap);
        } else {
            return native_setBitmap((int) nativeHandle, bitmap);
        }
    }

    private boolean Native_setSize(long nativeHandle, float size) {
        if (this.mIs64) {
            return native_setSize(nativeHandle, size);
        } else {
            return native_setSize((int) nativeHandle, size);
        }
    }

    private float Native_getSize(long nativeHandle) {
        if (this.mIs64) {
            return native_getSize(nativeHandle);
        } else {
            return native_getSize((int) nativeHandle);
        }
    }

    private float Native_getMinSettingValue(long nativeHandle) {
        if (this.mIs64) {
            return native_getMinSettingValue(nativeHandle);
        } else {
            return native_getMinSettingValue((int) nativeHandle);
        }
    }

    private float Native_getMaxSettingValue(long nativeHandle) {
        if (this.mIs64) {
            return native_getMaxSettingValue(nativeHandle);
        } else {
            return native_getMaxSettingValue((int) nativeHandle);
        }
    }

    private boolean Native_setColor(long nativeHandle, int color) {
        if (this.mIs64) {
            return native_setColor(nativeHandle, color);
        } else {
            return native_setColor((int) nativeHandle, color);
        }
    }

    private int Native_getColor(long nativeHandle) {
        if (this.mIs64) {
            return native_getColor(nativeHandle);
        } else {
            return native_getColor((int) nativeHandle);
        }
    }

    private boolean Native_setCurveEnabled(long nativeHandle, boolean enable) {
        if (this.mIs64) {
            return native_setCurveEnabled(nativeHandle, enable);
        } else {
            return native_setCurveEnabled((int) nativeHandle, enable);
        }
    }

    private boolean Native_isCurveEnabled(long nativeHandle) {
        if (this.mIs64) {
            return native_isCurveEnabled(nativeHandle);
        } else {
            return native_isCurveEnabled((int) nativeHandle);
        }
    }

    private boolean Native_setEraserEnabled(long nativeHandle, boolean enable) {
        if (this.mIs64) {
            return native_setEraserEnabled(nativeHandle, enable);
        } else {
            return native_setEraserEnabled((int) nativeHandle, enable);
        }
    }

    private boolean Native_isEraserEnabled(long nativeHandle) {
        if (this.mIs64) {
            return native_isEraserEnabled(nativeHandle);
        } else {
            return native_isEraserEnabled((int) nativeHandle);
        }
    }

    private boolean Native_setScreenResolution(long nativeHandle, int width, int height) {
        if (this.mIs64) {
            return native_setScreenResolution(nativeHandle, width, height);
        } else {
            return native_setScreenResolution((int) nativeHandle, width, height);
        }
    }

    private boolean Native_setAdvancedSetting(long nativeHandle, String advancedSetting) {
        if (this.mIs64) {
            return native_setAdvancedSetting(nativeHandle, advancedSetting);
        } else {
            return native_setAdvancedSetting((int) nativeHandle, advancedSetting);
        }
    }

    private String Native_getAdvancedSetting(long nativeHandle) {
        if (this.mIs64) {
            return native_getAdvancedSetting(nativeHandle);
        } else {
            return native_getAdvancedSetting((int) nativeHandle);
        }
    }

    private RectF Native_getStrokeRect(long nativeHandle, PointF[] pt, float[] pr, int[] stylusType, float width, boolean isUseZoom, String advancedSettingInfo) {
        // Parameter names here follow the native declarations; draw-time state such as the current
        // bitmap is not involved.
        if (this.mIs64) {
            return native_getStrokeRect(nativeHandle, pt, pr, stylusType, width, isUseZoom, advancedSettingInfo);
        } else {
            return native_getStrokeRect((int) nativeHandle, pt, pr, stylusType, width, isUseZoom, advancedSettingInfo);
        }
    }

    private boolean Native_getPenAttribute(long nativeHandle, int attribute) {
        if (this.mIs64) {
            return native_getPenAttribute(nativeHandle, attribute);
        } else {
            return native_getPenAttribute((int) nativeHandle, attribute);
        }
    }

    /**
     * Int-handle declarations, used when mIs64 is false; each is reached through a Native_ wrapper
     * that casts the stored long down to int.
     */
    private static native int native_init();

    private static native void native_finalize(int nativeHandle);

    private static native boolean native_construct(int nativeHandle);

    private static native void native_onLoad(int nativeHandle);

    private static native void native_onUnload(int nativeHandle);

    private static native boolean native_setProperty(int nativeHandle, Bundle properties);

    private static native boolean native_getProperty(int nativeHandle, Bundle properties);

    private static native boolean native_setBitmap(int nativeHandle, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(int nativeHandle, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(int nativeHandle, Bitmap bitmap);

    private static native float native_getSize(int nativeHandle);

    private static native float native_getMinSettingValue(int nativeHandle);

    private static native float native_getMaxSettingValue(int nativeHandle);

    private static native boolean native_setSize(int nativeHandle, float size);

    private static native int native_getColor(int nativeHandle);

    private static native boolean native_setColor(int nativeHandle, int color);

    private static native boolean native_setCurveEnabled(int nativeHandle, boolean enable);

    private static native boolean native_isCurveEnabled(int nativeHandle);

    private static native boolean native_setEraserEnabled(int nativeHandle, boolean enable);

    private static native boolean native_isEraserEnabled(int nativeHandle);

    private static native boolean native_setScreenResolution(int nativeHandle, int width, int height);

    private static native boolean native_setAdvancedSetting(int nativeHandle, String advancedSetting);

    private static native String native_getAdvancedSetting(int nativeHandle);

    private static native boolean native_getPenAttribute(int nativeHandle, int attribute);

    private static native boolean native_start(int nativeHandle, MotionEvent event, RectF boundary, int toolType);

    private static native boolean native_draw(int nativeHandle, MotionEvent event, RectF boundary, int toolType);

    private static native boolean native_move(int nativeHandle, MotionEvent event, RectF boundary, int toolType);

    private static native boolean native_end(int nativeHandle, MotionEvent event, RectF boundary, int toolType);

    private static native boolean native_redraw(int nativeHandle, MotionEvent event, RectF boundary, int toolType);

    private static native RectF native_getStrokeRect(int nativeHandle, PointF[] pt, float[] pr, int[] stylusType, float width, boolean isUseZoom, String advancedSettingInfo);

    private static native ArrayList<Object> native_command(int nativeHandle, int command, ArrayList<Object> args);

    /**
     * Long-handle counterparts of the declarations above, used when mIs64 is true so the full
     * 64-bit handle reaches native code.
     */
    private static native long native_init_64();

    private static native void native_finalize(long nativeHandle);

    private static native boolean native_construct(long nativeHandle);

    private static native void native_onLoad(long nativeHandle);

    private static native void native_onUnload(long nativeHandle);

    private static native boolean native_setProperty(long nativeHandle, Bundle properties);

    private static native boolean native_getProperty(long nativeHandle, Bundle properties);

    private static native boolean native_setBitmap(long nativeHandle, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long nativeHandle, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long nativeHandle, Bitmap bitmap);

    private static native float native_getSize(long nativeHandle);

    private static native float native_getMinSettingValue(long nativeHandle);

    private static native float native_getMaxSettingValue(long nativeHandle);

    private static native boolean native_setSize(long nativeHandle, float size);

    private static native int native_getColor(long nativeHandle);

    private static native boolean native_setColor(long nativeHandle, int color);

    private static native boolean native_setCurveEnabled(long nativeHandle, boolean enable);

    private static native boolean native_isCurveEnabled(long nativeHandle);

    private static native boolean native_setEraserEnabled(long nativeHandle, boolean enable);

    private static native boolean native_isEraserEnabled(long nativeHandle);

    private static native boolean native_setScreenResolution(long nativeHandle, int width, int height);

    private static native boolean native_setAdvancedSetting(long nativeHandle, String advancedSetting);

    private static native String native_getAdvancedSetting(long nativeHandle);

    private static native boolean native_getPenAttribute(long nativeHandle, int attribute);

    private static native boolean native_start(long nativeHandle, MotionEvent event, RectF boundary, int toolType);

    private static native boolean native_draw(long nativeHandle, MotionEvent event, RectF boundary, int toolType);

    private static native boolean native_move(long nativeHandle, MotionEvent event, RectF boundary, int toolType);

    private static native boolean native_end(long nativeHandle, MotionEvent event, RectF boundary, int toolType);

    private static native boolean native_redraw(long nativeHandle, MotionEvent event, RectF boundary, int toolType);

    private static native RectF native_getStrokeRect(long nativeHandle, PointF[] pt, float[] pr, int[] stylusType, float width, boolean isUseZoom, String advancedSettingInfo);

    private static native ArrayList<Object> native_command(long nativeHandle, int command, ArrayList<Object> args);

}
