/*
 * Wraps a natively implemented airbrush pen behind SpenPenInterface, holding only a handle to the
 * native instance plus the target bitmap. The constructor decides once whether the process is
 * 64-bit and asks native code for a new instance. Each native call then passes that handle through
 * a private Native_* wrapper, which picks the long or int overload of the matching static native
 * method. Callers are expected to call construct after creating the object and setBitmap before
 * draw or redrawPen, since drawing does nothing while no bitmap is set. Most setters and both
 * drawing calls turn a false native result into an unchecked exception built by SpenError.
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

public class AirBrushPen implements SpenPenInterface {

    /**
     * True when Spen.osType() reports anything other than 32. It selects which native overload set
     * each wrapper calls.
     */
    private boolean mIs64 = false;

    /**
     * The bitmap last passed to setBitmap, kept so draw and redrawPen can skip work while it is
     * null and notice when it has been recycled.
     */
    private Bitmap mBitmap;

    /**
     * Handle returned by native_init or native_init_64; on 32-bit systems it holds an int widened
     * to long. Being final, it ties one Java object to one native instance for its whole life, and
     * getNativeHandle hands it to other code.
     */
    public final long nativeAirbrush;

    public AirBrushPen() {
        // Order matters: Native_init reads mIs64, so the flag must be assigned before the handle
        // is created. Otherwise the default false would send a 64-bit system to the 32-bit
        // native_init.
        this.mIs64 = Spen.osType() != 32 ? true : false;
        this.nativeAirbrush = this.Native_init();
    }

    public void construct() {
        this.Native_construct(this.nativeAirbrush);
    }

    @Override
    public void onLoad(Context context) {
        this.Native_onLoad(this.nativeAirbrush);
    }

    @Override
    public void onUnload() {
        // The bitmap reference is dropped before native unloading. Any later draw or redrawPen
        // then returns without calling native code until setBitmap supplies a new bitmap.
        this.mBitmap = null;

        this.Native_onUnload(this.nativeAirbrush);
    }

    @Override
    public boolean unlock(String key) {
        return true;
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    @Override
    public void setProperty(Bundle settings) {
        this.Native_setProperty(this.nativeAirbrush, settings);
    }

    @Override
    public void getProperty(Bundle settings) {
        this.Native_getProperty(this.nativeAirbrush, settings);
    }

    @Override
    public long getNativeHandle() {
        return this.nativeAirbrush;
    }

    @Override
    public void draw(MotionEvent motionEvent, RectF nativeCanvasRect) {
        // With no bitmap the call does nothing. A recycled bitmap is forgotten and the call
        // returns without drawing, so later calls also skip until setBitmap is called again.
        if (this.mBitmap != null) {
            if (this.mBitmap.isRecycled()) {
                this.mBitmap = null;
                return;
            }
            // Clears pixel (0, 0) to fully transparent before native drawing. This must come after
            // the recycle check because Bitmap.setPixel throws on a recycled bitmap. It also
            // throws on an immutable bitmap, so the bitmap passed to setBitmap must be mutable.
            this.mBitmap.setPixel(0, 0, 0);
            // Only the tool type of pointer index 0 is passed along with the whole event. A false
            // result becomes an unchecked exception carrying SpenError's current error and this
            // pen's toString text.
            if (!this.Native_draw(this.nativeAirbrush, motionEvent, nativeCanvasRect,
                    motionEvent.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            }
        }
    }

    @Override
    public void redrawPen(MotionEvent motionEvent, RectF nativeCanvasRect) {
        // Same guard sequence as draw, including the pixel write, but forwards to the native
        // redraw entry point.
        if (this.mBitmap != null) {
            if (this.mBitmap.isRecycled()) {
                this.mBitmap = null;
                return;
            }
            this.mBitmap.setPixel(0, 0, 0);
            if (!this.Native_redraw(this.nativeAirbrush, motionEvent, nativeCanvasRect,
                    motionEvent.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The reference is stored before the null check. Passing null therefore clears it, which
        // disables draw and redrawPen, and skips the native call entirely.
        this.mBitmap = bitmap;
        if (this.mBitmap == null) {
            return;
        }

        // A native failure throws only after mBitmap has already been updated to the new bitmap.
        if (!this.Native_setBitmap(this.nativeAirbrush, bitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    @Override
    public void setReferenceBitmap(Bitmap bitmap) {
    }

    @Override
    public void setDepthMapBitmap(Bitmap bitmap) {
    }

    @Override
    public void setSize(float size) {
        // No range check against getMinSettingValue or getMaxSettingValue is done here; a false
        // native result throws.
        if (!this.Native_setSize(this.nativeAirbrush, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public float getSize() {
        // Getters return the native value directly with no error check, unlike the setters.
        return this.Native_getSize(this.nativeAirbrush);
    }

    @Override
    public float getMinSettingValue() {
        return this.Native_getMinSettingValue(this.nativeAirbrush);
    }

    @Override
    public float getMaxSettingValue() {
        return this.Native_getMaxSettingValue(this.nativeAirbrush);
    }

    @Override
    public void setColor(int color) {
        if (!this.Native_setColor(this.nativeAirbrush, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public int getColor() {
        return this.Native_getColor(this.nativeAirbrush);
    }

    @Override
    public void setCurveEnabled(boolean enable) {
        if (!this.Native_setCurveEnabled(this.nativeAirbrush, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return this.Native_isCurveEnabled(this.nativeAirbrush);
    }

    @Override
    public void setEraserEnabled(boolean enable) {
        if (!this.Native_setEraserEnabled(this.nativeAirbrush, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return this.Native_isEraserEnabled(this.nativeAirbrush);
    }

    @Override
    public void setScreenResolution(int width, int height) {
        if (!this.Native_setScreenResolution(this.nativeAirbrush, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public void setAdvancedSetting(String setXML) {
        // The XML string is forwarded as is, with no parsing on the Java side.
        if (!this.Native_setAdvancedSetting(this.nativeAirbrush, setXML)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        return this.Native_getAdvancedSetting(this.nativeAirbrush);
    }

    @Override
    public void showAdvancedSetting(Context context,
            SpenPenInterface.ChangeListener listener, ViewGroup viewGroup) {

    }

    @Override
    public void hideAdvancedSetting() {

    }

    @Override
    public RectF getStrokeRect(PointF[] penPoint, float[] pressure, int[] pointType, float size,
            boolean isShapeEnabled, String advancedSetting) {
        // Computes a bounding rectangle for a stroke described by the given arrays, size, shape
        // flag and settings string, without touching mBitmap. The RectF comes straight from native
        // code.
        return this.Native_getStrokeRect(this.nativeAirbrush, penPoint, pressure, pointType,
                size, isShapeEnabled, advancedSetting);
    }

    @Override
    public boolean getPenAttribute(int attribute) {
        return this.Native_getPenAttribute(this.nativeAirbrush, attribute);
    }

    /**
     * On 64-bit the handle comes from native_init_64 as a long. On 32-bit native_init returns an
     * int that is widened here, keeping its sign.
     */
    private long Native_init() {
        if (this.mIs64) {
            return native_init_64();
        } else {
            return native_init();
        }
    }

    /**
     * Each wrapper from here on has this shape: the 64-bit path passes the long unchanged, and the
     * 32-bit path narrows it back to int. The narrowing is exact because the long was widened from
     * an int in Native_init. For example, int 0x80000000 widens to long -2147483648 and casts back
     * to 0x80000000.
     */
    private boolean Native_construct(long nativeAirbrush) {
        if (this.mIs64) {
            return native_construct(nativeAirbrush);
        } else {
            return native_construct((int) nativeAirbrush);
        }
    }

    private void Native_onLoad(long nativeAirbrush) {
        if (this.mIs64) {
            native_onLoad(nativeAirbrush);
        } else {
            native_onLoad((int) nativeAirbrush);
        }
    }

    private void Native_onUnload(long nativeAirbrush) {
        if (this.mIs64) {
            native_onUnload(nativeAirbrush);
        } else {
            native_onUnload((int) nativeAirbrush);
        }
    }

    private boolean Native_setProperty(long nativeAirbrush, Bundle properties) {
        if (this.mIs64) {
            return native_setProperty(nativeAirbrush, properties);
        } else {
            return native_setProperty((int) nativeAirbrush, properties);
        }
    }

    private boolean Native_getProperty(long nativeAirbrush, Bundle properties) {
        if (this.mIs64) {
            return native_getProperty(nativeAirbrush, properties);
        } else {
            return native_getProperty((int) nativeAirbrush, properties);
        }
    }

    /**
     * draw and redrawPen use separate native entry points with identical arguments, so a signature
     * change to one must be mirrored in both overload pairs of each.
     */
    private boolean Native_draw(long nativeAirbrush, MotionEvent motionEvent,
            RectF nativeCanvasRect, int toolType) {
        if (this.mIs64) {
            return native_draw(nativeAirbrush, motionEvent, nativeCanvasRect,
                    toolType);
        } else {
            return native_draw((int) nativeAirbrush, motionEvent, nativeCanvasRect,
                    toolType);
        }
    }

    private boolean Native_redraw(long nativeAirbrush, MotionEvent motionEvent,
            RectF nativeCanvasRect, int toolType) {
        if (this.mIs64) {
            return native_redraw(nativeAirbrush, motionEvent, nativeCanvasRect,
                    toolType);
        } else {
            return native_redraw((int) nativeAirbrush, motionEvent, nativeCanvasRect,
                    toolType);
        }
    }

    private boolean Native_setBitmap(long nativeAirbrush, Bitmap bitmap) {
        if (this.mIs64) {
            return native_setBitmap(nativeAirbrush, bitmap);
        } else {
            return native_setBitmap((int) nativeAirbrush, bitmap);
        }
    }

    private boolean Native_setSize(long nativeAirbrush, float size) {
        if (this.mIs64) {
            return native_setSize(nativeAirbrush, size);
        } else {
            return native_setSize((int) nativeAirbrush, size);
        }
    }

    private float Native_getSize(long nativeAirbrush) {
        if (this.mIs64) {
            return native_getSize(nativeAirbrush);
        } else {
            return native_getSize((int) nativeAirbrush);
        }
    }

    private float Native_getMinSettingValue(long nativeAirbrush) {
        if (this.mIs64) {
            return native_getMinSettingValue(nativeAirbrush);
        } else {
            return native_getMinSettingValue((int) nativeAirbrush);
        }
    }

    private float Native_getMaxSettingValue(long nativeAirbrush) {
        if (this.mIs64) {
            return native_getMaxSettingValue(nativeAirbrush);
        } else {
            return native_getMaxSettingValue((int) nativeAirbrush);
        }
    }

    private boolean Native_setColor(long nativeAirbrush, int color) {
        if (this.mIs64) {
            return native_setColor(nativeAirbrush, color);
        } else {
            return native_setColor((int) nativeAirbrush, color);
        }
    }

    private int Native_getColor(long nativeAirbrush) {
        if (this.mIs64) {
            return native_getColor(nativeAirbrush);
        } else {
            return native_getColor((int) nativeAirbrush);
        }
    }

    private boolean Native_setCurveEnabled(long nativeAirbrush, boolean enable) {
        if (this.mIs64) {
            return native_setCurveEnabled(nativeAirbrush, enable);
        } else {
            return native_setCurveEnabled((int) nativeAirbrush, enable);
        }
    }

    private boolean Native_isCurveEnabled(long nativeAirbrush) {
        if (this.mIs64) {
            return native_isCurveEnabled(nativeAirbrush);
        } else {
            return native_isCurveEnabled((int) nativeAirbrush);
        }
    }

    private boolean Native_setEraserEnabled(long nativeAirbrush, boolean enable) {
        if (this.mIs64) {
            return native_setEraserEnabled(nativeAirbrush, enable);
        } else {
            return native_setEraserEnabled((int) nativeAirbrush, enable);
        }
    }

    private boolean Native_isEraserEnabled(long nativeAirbrush) {
        if (this.mIs64) {
            return native_isEraserEnabled(nativeAirbrush);
        } else {
            return native_isEraserEnabled((int) nativeAirbrush);
        }
    }

    private boolean Native_setScreenResolution(long nativeAirbrush, int width, int height) {
        if (this.mIs64) {
            return native_setScreenResolution(nativeAirbrush, width, height);
        } else {
            return native_setScreenResolution((int) nativeAirbrush, width, height);
        }
    }

    private boolean Native_setAdvancedSetting(long nativeAirbrush, String setXML) {
        if (this.mIs64) {
            return native_setAdvancedSetting(nativeAirbrush, setXML);
        } else {
            return native_setAdvancedSetting((int) nativeAirbrush, setXML);
        }
    }

    private String Native_getAdvancedSetting(long nativeAirbrush) {
        if (this.mIs64) {
            return native_getAdvancedSetting(nativeAirbrush);
        } else {
            return native_getAdvancedSetting((int) nativeAirbrush);
        }
    }

    /**
     * The arrays and settings string reach native code unchanged; only the handle width differs
     * between the two paths.
     */
    private RectF Native_getStrokeRect(long nativeAirbrush, PointF[] penPoint, float[] pressure,
            int[] pointType, float size, boolean isShapeEnabled, String advancedSetting) {
        if (this.mIs64) {
            return native_getStrokeRect(nativeAirbrush, penPoint, pressure, pointType,
                    size, isShapeEnabled, advancedSetting);
        } else {
            return native_getStrokeRect((int) nativeAirbrush, penPoint, pressure,
                    pointType, size, isShapeEnabled, advancedSetting);
        }
    }

    private boolean Native_getPenAttribute(long nativeAirbrush, int attribute) {
        if (this.mIs64) {
            return native_getPenAttribute(nativeAirbrush, attribute);
        } else {
            return native_getPenAttribute((int) nativeAirbrush, attribute);
        }
    }

    private static native int native_init();

    /**
     * A separate name is needed because both init functions take no arguments, and Java cannot
     * overload on return type alone.
     */
    private static native long native_init_64();

    /**
     * From here on each native function is declared twice, taking the handle as int or as long.
     * Java picks the overload from the static type of the first argument, so the (int) casts in
     * the wrappers are what route 32-bit calls to the int versions.
     */
    private static native void native_onLoad(int nativeInstance);

    private static native void native_onLoad(long nativeInstance);

    private static native void native_onUnload(int nativeInstance);

    private static native void native_onUnload(long nativeInstance);

    /**
     * Returns false on failure, which draw converts into an exception; the native_redraw pair
     * below has the same contract.
     */
    private static native boolean native_draw(int nativeInstance, MotionEvent motionEvent,
            RectF nativeCanvasRect, int toolType);

    private static native boolean native_draw(long nativeInstance, MotionEvent motionEvent,
            RectF nativeCanvasRect, int toolType);

    private static native boolean native_redraw(int nativeInstance, MotionEvent motionEvent,
            RectF nativeCanvasRect, int toolType);

    private static native boolean native_redraw(long nativeInstance, MotionEvent motionEvent,
            RectF nativeCanvasRect, int toolType);

    private static native boolean native_move(int nativeInstance, MotionEvent motionEvent,
            RectF nativeCanvasRect, int toolType);

    private static native boolean native_move(long nativeInstance, MotionEvent motionEvent,
            RectF nativeCanvasRect, int toolType);

    private static native boolean native_setProperty(int nativeInstance, Bundle settings);

    private static native boolean native_setProperty(long nativeInstance, Bundle settings);

    private static native boolean native_getProperty(int nativeInstance, Bundle settings);

    private static native boolean native_getProperty(long nativeInstance, Bundle settings);

    private static native float native_getSize(int nativeInstance);

    private static native float native_getSize(long nativeInstance);

    private static native float native_getMinSettingValue(int nativeInstance);

    private static native float native_getMinSettingValue(long nativeInstance);

    private static native float native_getMaxSettingValue(int nativeInstance);

    private static native float native_getMaxSettingValue(long nativeInstance);

    private static native boolean native_setSize(int nativeInstance, float size);

    private static native boolean native_setSize(long nativeInstance, float size);

    private static native int native_getColor(int nativeInstance);

    private static native int native_getColor(long nativeInstance);

    private static native boolean native_setColor(int nativeInstance, int color);

    private static native boolean native_setColor(long nativeInstance, int color);

    private static native boolean native_setBitmap(int nativeInstance, Bitmap bitmap);

    private static native boolean native_setBitmap(long nativeInstance, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(int nativeInstance, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long nativeInstance, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(int nativeInstance, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long nativeInstance, Bitmap bitmap);

    private static native boolean native_setCurveEnabled(int nativeInstance, boolean enable);

    private static native boolean native_setCurveEnabled(long nativeInstance, boolean enable);

    private static native boolean native_isCurveEnabled(int nativeInstance);

    private static native boolean native_isCurveEnabled(long nativeInstance);

    private static native boolean native_setEraserEnabled(int nativeInstance, boolean enable);

    private static native boolean native_setEraserEnabled(long nativeInstance, boolean enable);

    private static native boolean native_isEraserEnabled(int nativeInstance);

    private static native boolean native_isEraserEnabled(long nativeInstance);

    private static native boolean native_setScreenResolution(int nativeInstance, int width,
            int height);

    private static native boolean native_setScreenResolution(long nativeInstance, int width,
            int height);

    private static native boolean native_start(int nativeInstance, MotionEvent motionEvent,
            RectF nativeCanvasRect, int toolType);

    private static native boolean native_start(long nativeInstance, MotionEvent motionEvent,
            RectF nativeCanvasRect, int toolType);

    private static native boolean native_end(int nativeInstance, MotionEvent motionEvent,
            RectF nativeCanvasRect, int toolType);

    private static native boolean native_end(long nativeInstance, MotionEvent motionEvent,
            RectF nativeCanvasRect, int toolType);

    /**
     * Called only by construct, through Native_construct.
     */
    private static native boolean native_construct(int nativeInstance);

    private static native boolean native_construct(long nativeInstance);

    private static native void native_finalize(int nativeInstance);

    private static native void native_finalize(long nativeInstance);

    private static native ArrayList<Object> native_command(int nativeInstance, int paramInt,
            ArrayList<Object> list);

    private static native ArrayList<Object> native_command(long nativeInstance, int paramInt,
            ArrayList<Object> list);

    /**
     * setAdvancedSetting throws when this returns false.
     */
    private static native boolean native_setAdvancedSetting(int nativeInstance, String setXML);

    private static native boolean native_setAdvancedSetting(long nativeInstance, String setXML);

    private static native String native_getAdvancedSetting(int nativeInstance);

    private static native String native_getAdvancedSetting(long nativeInstance);

    /**
     * The boolean parameter receives the isShapeEnabled value from getStrokeRect.
     */
    private static native RectF native_getStrokeRect(int nativeInstance, PointF[] penPoint,
            float[] pressure, int[] pointType, float size, boolean bl, String advancedSetting);

    private static native RectF native_getStrokeRect(long nativeInstance, PointF[] penPoint,
            float[] pressure, int[] pointType, float size, boolean bl, String advancedSetting);

    /**
     * attrId receives the attribute passed to getPenAttribute, and the answer is returned
     * unchanged.
     */
    private static native boolean native_getPenAttribute(int nativeInstance, int attrId);

    private static native boolean native_getPenAttribute(long nativeInstance, int attrId);

}
