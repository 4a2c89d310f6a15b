/*
 * Wraps a native watercolor brush engine behind the SpenPenInterface pen-plugin contract,
 * forwarding nearly every call to native code through one handle. The constructor decides whether
 * the platform is 32-bit or 64-bit and creates the native object. Each public method then goes
 * through a private Native_ wrapper that picks the int or long overload of the native method.
 * Drawing depends on a target bitmap supplied through setBitmap: draw and redraw do nothing while
 * it is null or recycled, and onUnload clears it. Setters that get false from native code raise
 * the current SpenError as an unchecked exception, while getters return native values unchecked.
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

public class WaterColorBrush implements SpenPenInterface {
    /**
     * Native object handle, assigned once in the constructor and passed to every native call. It
     * is stored as long even on 32-bit systems and narrowed back to int there.
     */
    public final long nativeWaterColorBrush;

    // Selects the native overloads: the handle is passed as int on 32-bit systems
    private boolean mIs64 = false;
    /**
     * Target bitmap last passed to setBitmap. Draw and redraw skip all native work while it is
     * null, and it is reset to null once found recycled or on onUnload.
     */
    private Bitmap mBitmap;

    public WaterColorBrush() {
        // Only an osType of exactly 32 selects the int-handle overloads. Any other value, for
        // example 64, sets mIs64 to true, so native_init_64 and the long overloads are used.
        if (Spen.osType() == 32) {
            mIs64 = false;
        } else {
            mIs64 = true;
        }
        // mIs64 must already be set here because Native_init reads it to choose between
        // native_init and native_init_64.
        nativeWaterColorBrush = Native_init();
    }

    public void construct() {
        // Runs the native construct step on the handle made by the constructor; the boolean it
        // returns is discarded, so nothing is thrown from here.
        Native_construct(nativeWaterColorBrush);
    }

    @Override
    public void onLoad(Context context) {
        // The Context is not passed on; native code receives only the handle.
        Native_onLoad(nativeWaterColorBrush);
    }

    @Override
    public void onUnload() {
        // The Java reference is dropped before the native unload, so later draw and redraw calls
        // return early until setBitmap supplies a new bitmap.
        mBitmap = null;
        Native_onUnload(nativeWaterColorBrush);
    }

    @Override
    public boolean unlock(String key) {
        // Returns true for every key, including null.
        return true;
    }

    @Override
    public void setProperty(Bundle property) {
        // The native boolean result is dropped here, so a rejected property raises no exception,
        // unlike setSize or setColor.
        Native_setProperty(nativeWaterColorBrush, property);
    }

    @Override
    public void getProperty(Bundle property) {
        // The caller's Bundle goes to native code, and since nothing is returned, any values come
        // back only through that Bundle.
        Native_getProperty(nativeWaterColorBrush, property);
    }

    @Override
    public long getNativeHandle() {
        // Returns the same value passed to every native call, as a long even when the 32-bit
        // overloads are in use.
        return nativeWaterColorBrush;
    }

    @Override
    public void draw(MotionEvent event, RectF updateRect) {
        // Three cases: no bitmap means nothing is drawn; a recycled bitmap is forgotten and the
        // call returns, so later calls also skip; otherwise the stroke goes to native code.
        if (mBitmap != null) {
            if (mBitmap.isRecycled()) {
                mBitmap = null;
                return;
            }

            // Writes 0, a fully transparent pixel, at the top-left corner before the native draw;
            // Bitmap.setPixel throws IllegalStateException on an immutable bitmap, so such a
            // target fails here first.
            mBitmap.setPixel(0, 0, 0);
            // The tool type comes from pointer index 0 of the event, so the event must hold at
            // least one pointer. A false result turns the last native error code into an unchecked
            // exception with this object's toString as the message.
            if (Native_draw(nativeWaterColorBrush, event, updateRect, event.getToolType(0)) == false) {
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            }
        }
    }

    @Override
    public void redrawPen(MotionEvent event, RectF updateRect) {
        // Same bitmap guard and pixel write as draw; only the native entry point differs.
        if (mBitmap != null) {
            if (mBitmap.isRecycled()) {
                mBitmap = null;
                return;
            }

            mBitmap.setPixel(0, 0, 0);
            if (Native_redraw(nativeWaterColorBrush, event, updateRect, event.getToolType(0)) == false) {
                SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The reference is stored before the null check, so setBitmap(null) disables drawing on
        // the Java side without telling native code.
        mBitmap = bitmap;
        if (bitmap == null) {
            return;
        }

        // mBitmap already holds the new bitmap even if native code rejects it and the exception
        // below is thrown.
        if (Native_setBitmap(nativeWaterColorBrush, bitmap) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void setDepthMapBitmap(Bitmap bitmap) {
    }

    @Override
    public void setReferenceBitmap(Bitmap bitmap) {
    }

    @Override
    public void setSize(float size) {
        // No range check happens in Java; whether a size is valid is decided by native code, and a
        // false result becomes an unchecked exception.
        if (Native_setSize(nativeWaterColorBrush, size) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public float getSize() {
        // Returned straight from native code without any error check.
        return Native_getSize(nativeWaterColorBrush);
    }

    @Override
    public float getMinSettingValue() {
        // Lower bound reported by native code; it is not used to clamp setSize on the Java side.
        return Native_getMinSettingValue(nativeWaterColorBrush);
    }

    @Override
    public float getMaxSettingValue() {
        // Upper bound reported by native code; like the minimum, it is not applied by any Java
        // code.
        return Native_getMaxSettingValue(nativeWaterColorBrush);
    }

    @Override
    public void setColor(int color) {
        // The packed int color is forwarded unchanged; a false native result raises the last
        // SpenError.
        if (Native_setColor(nativeWaterColorBrush, color) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public int getColor() {
        return Native_getColor(nativeWaterColorBrush);
    }

    @Override
    public void setCurveEnabled(boolean enabled) {
        // A false native result raises the last SpenError; the flag is not cached in Java, so
        // isCurveEnabled asks native code again.
        if (Native_setCurveEnabled(nativeWaterColorBrush, enabled) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativeWaterColorBrush);
    }

    @Override
    public void setEraserEnabled(boolean enabled) {
        // Same pattern as the curve flag: forwarded, checked, and not kept on the Java side.
        if (Native_setEraserEnabled(nativeWaterColorBrush, enabled) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativeWaterColorBrush);
    }

    @Override
    public void setScreenResolution(int width, int height) {
        // Width and height go to native code unchanged; zero or negative values are not filtered
        // here.
        if (Native_setScreenResolution(nativeWaterColorBrush, width, height) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public void setAdvancedSetting(String setting) {
        // The string, possibly null, is forwarded unchanged; a false result raises the last
        // SpenError.
        if (Native_setAdvancedSetting(nativeWaterColorBrush, setting) == false) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(nativeWaterColorBrush);
    }

    @Override
    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] timestamps, float size,
            boolean isCurvable, String advancedSetting) {
        // The three arrays are passed as they are, and lengths are not compared in Java, so
        // matching points, pressures and timestamps is left to native code. The returned rectangle
        // is whatever the native method yields.
        return Native_getStrokeRect(nativeWaterColorBrush, points, pressures, timestamps, size, isCurvable, advancedSetting);
    }

    @Override
    public boolean getPenAttribute(int attribute) {
        // The attribute code is interpreted only by native code.
        return Native_getPenAttribute(nativeWaterColorBrush, attribute);
    }

    @Override
    public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup parent) {
    }

    @Override
    public void hideAdvancedSetting() {
    }

    @Override
    public String getPrivateKeyHint() {
        // Always null for this brush.
        return null;
    }

    /**
     * Each Native_ wrapper below uses mIs64 to pick an overload. On 32-bit the handle was an int
     * widened to long, so the (int) cast gives it back exactly; for example, a handle of -5 is
     * stored as -5L and cast back to -5.
     */
    private long Native_init() {
        if (mIs64) {
            return native_init_64();
        } else {
            return native_init();
        }
    }

    /**
     * The boolean is returned to construct, which ignores it.
     */
    private boolean Native_construct(long handle) {
        if (mIs64) {
            return native_construct(handle);
        } else {
            return native_construct((int) handle);
        }
    }

    /**
     * No result is returned, so load failures cannot be reported through this path.
     */
    private void Native_onLoad(long handle) {
        if (mIs64) {
            native_onLoad(handle);
        } else {
            native_onLoad((int) handle);
        }
    }

    private void Native_onUnload(long handle) {
        if (mIs64) {
            native_onUnload(handle);
        } else {
            native_onUnload((int) handle);
        }
    }

    /**
     * The boolean returned here is discarded by setProperty.
     */
    private boolean Native_setProperty(long handle, Bundle property) {
        if (mIs64) {
            return native_setProperty(handle, property);
        } else {
            return native_setProperty((int) handle, property);
        }
    }

    private boolean Native_getProperty(long handle, Bundle property) {
        if (mIs64) {
            return native_getProperty(handle, property);
        } else {
            return native_getProperty((int) handle, property);
        }
    }

    /**
     * Returns the native success flag that draw checks before raising SpenError.
     */
    private boolean Native_draw(long handle, MotionEvent event, RectF updateRect, int toolType) {
        if (mIs64) {
            return native_draw(handle, event, updateRect, toolType);
        } else {
            return native_draw((int) handle, event, updateRect, toolType);
        }
    }

    /**
     * Same dispatch as Native_draw but calls the redraw entry point used by redrawPen.
     */
    private boolean Native_redraw(long handle, MotionEvent event, RectF updateRect, int toolType) {
        if (mIs64) {
            return native_redraw(handle, event, updateRect, toolType);
        } else {
            return native_redraw((int) handle, event, updateRect, toolType);
        }
    }

    /**
     * Returns the flag that setBitmap checks; only called with a non-null bitmap.
     */
    private boolean Native_setBitmap(long handle, Bitmap bitmap) {
        if (mIs64) {
            return native_setBitmap(handle, bitmap);
        } else {
            return native_setBitmap((int) handle, bitmap);
        }
    }

    private boolean Native_setSize(long handle, float size) {
        if (mIs64) {
            return native_setSize(handle, size);
        } else {
            return native_setSize((int) handle, size);
        }
    }

    private float Native_getSize(long handle) {
        if (mIs64) {
            return native_getSize(handle);
        } else {
            return native_getSize((int) handle);
        }
    }

    private float Native_getMinSettingValue(long handle) {
        if (mIs64) {
            return native_getMinSettingValue(handle);
        } else {
            return native_getMinSettingValue((int) handle);
        }
    }

    private float Native_getMaxSettingValue(long handle) {
        if (mIs64) {
            return native_getMaxSettingValue(handle);
        } else {
            return native_getMaxSettingValue((int) handle);
        }
    }

    /**
     * The color int is passed unchanged to either overload.
     */
    private boolean Native_setColor(long handle, int color) {
        if (mIs64) {
            return native_setColor(handle, color);
        } else {
            return native_setColor((int) handle, color);
        }
    }

    private int Native_getColor(long handle) {
        if (mIs64) {
            return native_getColor(handle);
        } else {
            return native_getColor((int) handle);
        }
    }

    private boolean Native_setCurveEnabled(long handle, boolean enabled) {
        if (mIs64) {
            return native_setCurveEnabled(handle, enabled);
        } else {
            return native_setCurveEnabled((int) handle, enabled);
        }
    }

    private boolean Native_isCurveEnabled(long handle) {
        if (mIs64) {
            return native_isCurveEnabled(handle);
        } else {
            return native_isCurveEnabled((int) handle);
        }
    }

    private boolean Native_setEraserEnabled(long handle, boolean enabled) {
        if (mIs64) {
            return native_setEraserEnabled(handle, enabled);
        } else {
            return native_setEraserEnabled((int) handle, enabled);
        }
    }

    private boolean Native_isEraserEnabled(long handle) {
        if (mIs64) {
            return native_isEraserEnabled(handle);
        } else {
            return native_isEraserEnabled((int) handle);
        }
    }

    private boolean Native_setScreenResolution(long handle, int width, int height) {
        if (mIs64) {
            return native_setScreenResolution(handle, width, height);
        } else {
            return native_setScreenResolution((int) handle, width, height);
        }
    }

    /**
     * The setting string, null or not, goes to either overload unchanged.
     */
    private boolean Native_setAdvancedSetting(long handle, String setting) {
        if (mIs64) {
            return native_setAdvancedSetting(handle, setting);
        } else {
            return native_setAdvancedSetting((int) handle, setting);
        }
    }

    private String Native_getAdvancedSetting(long handle) {
        if (mIs64) {
            return native_getAdvancedSetting(handle);
        } else {
            return native_getAdvancedSetting((int) handle);
        }
    }

    /**
     * Dispatches with all arguments unchanged; only the handle's width differs between the two
     * branches.
     */
    private RectF Native_getStrokeRect(long handle, PointF[] points, float[] pressures, int[] timestamps,
            float size, boolean isCurvable, String advancedSetting) {
        if (mIs64) {
            return native_getStrokeRect(handle, points, pressures, timestamps, size, isCurvable, advancedSetting);
        } else {
            return native_getStrokeRect((int) handle, points, pressures, timestamps, size, isCurvable, advancedSetting);
        }
    }

    private boolean Native_getPenAttribute(long handle, int attribute) {
        if (mIs64) {
            return native_getPenAttribute(handle, attribute);
        } else {
            return native_getPenAttribute((int) handle, attribute);
        }
    }

    /**
     * Native methods come in pairs that differ only in the handle type, int for 32-bit and long
     * for 64-bit. All are static, so the handle argument alone selects the native brush instance.
     */
    private static native ArrayList<Object> native_command(int handle, int command, ArrayList<Object> args);

    private static native ArrayList<Object> native_command(long handle, int command, ArrayList<Object> args);

    private static native boolean native_setBitmap(int handle, Bitmap bitmap);

    private static native boolean native_setBitmap(long handle, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(int handle, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long handle, Bitmap bitmap);

    private static native boolean native_draw(int handle, MotionEvent event, RectF updateRect, int toolType);

    private static native boolean native_draw(long handle, MotionEvent event, RectF updateRect, int toolType);

    private static native boolean native_start(int handle, MotionEvent event, RectF updateRect, int toolType);

    private static native boolean native_start(long handle, MotionEvent event, RectF updateRect, int toolType);

    private static native boolean native_move(int handle, MotionEvent event, RectF updateRect, int toolType);

    private static native boolean native_move(long handle, MotionEvent event, RectF updateRect, int toolType);

    private static native boolean native_end(int handle, MotionEvent event, RectF updateRect, int toolType);

    private static native boolean native_end(long handle, MotionEvent event, RectF updateRect, int toolType);

    private static native boolean native_setSize(int handle, float size);

    private static native boolean native_setSize(long handle, float size);

    private static native float native_getSize(int handle);

    private static native float native_getSize(long handle);

    private static native float native_getMinSettingValue(int handle);

    private static native float native_getMinSettingValue(long handle);

    private static native float native_getMaxSettingValue(int handle);

    private static native float native_getMaxSettingValue(long handle);

    private static native boolean native_setColor(int handle, int color);

    private static native boolean native_setColor(long handle, int color);

    private static native int native_getColor(int handle);

    private static native int native_getColor(long handle);

    private static native boolean native_setCurveEnabled(int handle, boolean enabled);

    private static native boolean native_setCurveEnabled(long handle, boolean enabled);

    private static native boolean native_isCurveEnabled(int handle);

    private static native boolean native_isCurveEnabled(long handle);

    private static native boolean native_setEraserEnabled(int handle, boolean enabled);

    private static native boolean native_setEraserEnabled(long handle, boolean enabled);

    private static native boolean native_isEraserEnabled(int handle);

    private static native boolean native_isEraserEnabled(long handle);

    private static native boolean native_setScreenResolution(int handle, int width, int height);

    private static native boolean native_setScreenResolution(long handle, int width, int height);

    private static native boolean native_setProperty(int handle, Bundle property);

    private static native boolean native_setProperty(long handle, Bundle property);

    private static native boolean native_getProperty(int handle, Bundle property);

    private static native boolean native_getProperty(long handle, Bundle property);

    private static native boolean native_setAdvancedSetting(int handle, String setting);

    private static native boolean native_setAdvancedSetting(long handle, String setting);

    private static native String native_getAdvancedSetting(int handle);

    private static native String native_getAdvancedSetting(long handle);

    private static native RectF native_getStrokeRect(int handle, PointF[] points, float[] pressures,
            int[] timestamps, float size, boolean isCurvable, String advancedSetting);

    private static native RectF native_getStrokeRect(long handle, PointF[] points, float[] pressures,
            int[] timestamps, float size, boolean isCurvable, String advancedSetting);

    private static native boolean native_getPenAttribute(int handle, int attribute);

    private static native boolean native_getPenAttribute(long handle, int attribute);

    private static native boolean native_setDepthMapBitmap(int handle, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long handle, Bitmap bitmap);

    /**
     * The 32-bit creator returns an int handle, which Native_init widens to long.
     */
    private static native int native_init();

    /**
     * The 64-bit creator returns the full long handle used directly by the long overloads.
     */
    private static native long native_init_64();

    private static native boolean native_construct(int handle);

    private static native boolean native_construct(long handle);

    private static native void native_finalize(int handle);

    private static native void native_finalize(long handle);

    private static native void native_onLoad(int handle);

    private static native void native_onLoad(long handle);

    /**
     * Redraw entry point, paired by handle type like the others and reached only through
     * Native_redraw.
     */
    private static native boolean native_redraw(int handle, MotionEvent event, RectF updateRect, int toolType);

    private static native boolean native_redraw(long handle, MotionEvent event, RectF updateRect, int toolType);

    private static native void native_onUnload(int handle);

    private static native void native_onUnload(long handle);
}
