/*
 * A calligraphy pen plugin that hands almost every SpenPenInterface call to a native pen object,
 * identified by a handle that the constructor obtains. Each public method goes through a private
 * Native_ wrapper, which picks the long or int overload of a static native method. The choice
 * rests on whether Spen.osType() reports 32; on 32-bit the stored long handle is cast back to int.
 * Setters and drawing calls that get false back from native code throw an unchecked exception
 * built from SpenError.getError(). On the Java side only the target bitmap is kept, and draw and
 * redrawPen do nothing until setBitmap has supplied a bitmap that is not recycled.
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
 * Apart from the bitmap reference and the word-size flag, all pen state (size, color, curve,
 * eraser, advanced settings) lives behind the native handle, and the getters read it back from
 * there.
 */
public class MontblancCalligraphyPen implements SpenPenInterface {
    /**
     * True whenever Spen.osType() returns anything other than 32, so a value of 64 selects the
     * long overloads; every Native_ wrapper reads it, including Native_init.
     */
    private boolean mIs64 = false;
    /**
     * The canvas bitmap last passed to setBitmap. A null value makes draw and redrawPen return at
     * once; it is reset to null on unload and whenever a draw call finds it recycled.
     */
    private Bitmap mBitmap;
    /**
     * Held as a long for both word sizes: on 32-bit the int from native_init widens into it, and
     * the (int) casts in the wrappers give back the same value.
     */
    public final long nativeMontblancCalligraphyPen;

    public MontblancCalligraphyPen() {
        // Must run before the next line, because Native_init branches on mIs64; if the two were
        // swapped, the field would still be false and the 32-bit initializer would always be used.
        mIs64 = 32 != Spen.osType();
        nativeMontblancCalligraphyPen = Native_init();
    }

    /**
     * Builds the native object behind the handle created in the constructor, as a separate step
     * from Java construction.
     */
    public void construct() {
        Native_construct(nativeMontblancCalligraphyPen);
    }

    @Override
    public void onLoad(Context context) {
        // The Context is not passed on; native code receives only the handle.
        Native_onLoad(nativeMontblancCalligraphyPen);
    }

    @Override
    public void onUnload() {
        // The bitmap reference is dropped before the native unload, so draw or redrawPen calls
        // made afterwards are no-ops until setBitmap is called again.
        mBitmap = null;
        Native_onUnload(nativeMontblancCalligraphyPen);
    }

    @Override
    public void setProperty(Bundle value) {
        // The Bundle is passed unchanged to native code; getProperty below passes the caller's
        // Bundle the same way, so native code can fill it in place.
        Native_setProperty(nativeMontblancCalligraphyPen, value);
    }

    @Override
    public void getProperty(Bundle value) {
        Native_getProperty(nativeMontblancCalligraphyPen, value);
    }

    @Override
    public boolean unlock(String key) {
        // Accepts any key, including null, and reports success without checking it;
        // getPrivateKeyHint likewise offers no hint.
        return true;
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    @Override
    public long getNativeHandle() {
        // Returns the same value as the public field, which is a long even on 32-bit systems.
        return nativeMontblancCalligraphyPen;
    }

    @Override
    public void draw(MotionEvent event, RectF rect) {
        // Drawing needs a target bitmap; without one the event is ignored and nothing is thrown.
        if (mBitmap != null) {
            // A recycled bitmap is forgotten and this event is dropped, so later events skip
            // straight through the null check until setBitmap supplies a new bitmap.
            if (mBitmap.isRecycled()) {
                mBitmap = null;
                return;
            }

            // Writes 0, fully transparent black, to the top-left pixel before every native draw.
            // Bitmap.setPixel throws IllegalStateException on an immutable bitmap, so the bitmap
            // given to setBitmap must be mutable.
            mBitmap.setPixel(0, 0, 0);

            // The tool type of pointer index 0 (for example finger or stylus) is passed as the
            // penName argument; a false result becomes an unchecked exception carrying the current
            // SpenError code and this object's toString.
            if (!Native_draw(nativeMontblancCalligraphyPen, event, rect, event.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override
    public void redrawPen(MotionEvent event, RectF rect) {
        // Same guards and pixel write as draw; the difference is that the event goes to
        // native_redraw rather than native_draw.
        if (mBitmap != null) {
            if (mBitmap.isRecycled()) {
                mBitmap = null;
                return;
            }

            mBitmap.setPixel(0, 0, 0);

            if (!Native_redraw(nativeMontblancCalligraphyPen, event, rect, event.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The field is assigned before the null check, so passing null clears the bitmap and
        // disables drawing without any native call.
        mBitmap = bitmap;
        if (bitmap == null) {
            return;
        }

        // Only a non-null bitmap reaches native code; if native code rejects it, the Java field
        // still holds it, so later draw calls will use it.
        if (!Native_setBitmap(nativeMontblancCalligraphyPen, bitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void setSize(float size) {
        // The size goes to native code unchanged and is not checked here; getMinSettingValue and
        // getMaxSettingValue below report the bounds that native code gives.
        if (!Native_setSize(nativeMontblancCalligraphyPen, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public float getSize() {
        return Native_getSize(nativeMontblancCalligraphyPen);
    }

    @Override
    public float getMinSettingValue() {
        return Native_getMinSettingValue(nativeMontblancCalligraphyPen);
    }

    @Override
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(nativeMontblancCalligraphyPen);
    }

    @Override
    public void setColor(int color) {
        // The Android ARGB color int goes to native code unchanged; getColor reads back whatever
        // native code holds.
        if (!Native_setColor(nativeMontblancCalligraphyPen, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public int getColor() {
        return Native_getColor(nativeMontblancCalligraphyPen);
    }

    @Override
    public void setCurveEnabled(boolean enabled) {
        // Curve and eraser flags are stored only natively; the matching is- getters ask native
        // code rather than caching the value.
        if (!Native_setCurveEnabled(nativeMontblancCalligraphyPen, enabled)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativeMontblancCalligraphyPen);
    }

    @Override
    public void setEraserEnabled(boolean enabled) {
        if (!Native_setEraserEnabled(nativeMontblancCalligraphyPen, enabled)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativeMontblancCalligraphyPen);
    }

    @Override
    public void setScreenResolution(int screenWidth, int screenHeight) {
        // Screen width and height go to native code unchanged; a false result throws like the
        // other setters.
        if (!Native_setScreenResolution(nativeMontblancCalligraphyPen, screenWidth, screenHeight)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public void setAdvancedSetting(String xmlAdvs) {
        // The advanced-setting string is handed over unparsed; getAdvancedSetting returns whatever
        // string native code produces.
        if (!Native_setAdvancedSetting(nativeMontblancCalligraphyPen, xmlAdvs)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(nativeMontblancCalligraphyPen);
    }

    /**
     * This method, setReferenceBitmap, showAdvancedSetting and hideAdvancedSetting have empty
     * bodies: the argument is not stored and nothing is sent to native code.
     */
    @Override
    public void setDepthMapBitmap(Bitmap depthMapBitmap) {
    }

    @Override
    public void setReferenceBitmap(Bitmap referenceBitmap) {
    }

    @Override
    public void showAdvancedSetting(Context context, ChangeListener changeListener, ViewGroup viewGroup) {
    }

    @Override
    public void hideAdvancedSetting() {
    }

    @Override
    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] timeStamps, float satScale, boolean isFirstStroke, String isPhoneMode) {
        // The point, pressure and timestamp arrays and the other arguments are passed straight
        // through; the bounding RectF is computed and returned by native code.
        return Native_getStrokeRect(nativeMontblancCalligraphyPen, points, pressures, timeStamps, satScale, isFirstStroke, isPhoneMode);
    }

    @Override
    public boolean getPenAttribute(int type) {
        // The attribute query is answered natively for the given type code, with no Java-side
        // lookup.
        return Native_getPenAttribute(nativeMontblancCalligraphyPen, type);
    }

    /**
     * native_init_64 has its own name because Java overloads cannot differ by return type alone,
     * so the 64-bit initializer cannot be a second native_init.
     */
    private long Native_init() {
        if (mIs64) {
            return native_init_64();
        } else {
            return native_init();
        }
    }

    private boolean Native_construct(long handle) {
        if (mIs64) {
            return native_construct(handle);
        } else {
            // On 32-bit the handle came from native_init as an int, so narrowing the long loses
            // nothing; every wrapper below repeats this branch-and-cast pattern.
            return native_construct((int) handle);
        }
    }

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

    private boolean Native_setProperty(long handle, Bundle value) {
        if (mIs64) {
            return native_setProperty(handle, value);
        } else {
            return native_setProperty((int) handle, value);
        }
    }

    private boolean Native_getProperty(long handle, Bundle value) {
        if (mIs64) {
            return native_getProperty(handle, value);
        } else {
            return native_getProperty((int) handle, value);
        }
    }

    /**
     * penName here carries the MotionEvent tool type chosen in draw, not a name string.
     */
    private boolean Native_draw(long handle, MotionEvent event, RectF rect, int penName) {
        if (mIs64) {
            return native_draw(handle, event, rect, penName);
        } else {
            return native_draw((int) handle, event, rect, penName);
        }
    }

    /**
     * Mirrors Native_draw, differing only in calling native_redraw.
     */
    private boolean Native_redraw(long handle, MotionEvent event, RectF rect, int penName) {
        if (mIs64) {
            return native_redraw(handle, event, rect, penName);
        } else {
            return native_redraw((int) handle, event, rect, penName);
        }
    }

    /**
     * Reached only from setBitmap, which has already filtered out null.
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

    /**
     * Getters dispatch the same way as setters but pass the native value straight back with no
     * error check.
     */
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

    private boolean Native_setScreenResolution(long handle, int screenWidth, int screenHeight) {
        if (mIs64) {
            return native_setScreenResolution(handle, screenWidth, screenHeight);
        } else {
            return native_setScreenResolution((int) handle, screenWidth, screenHeight);
        }
    }

    private boolean Native_setAdvancedSetting(long handle, String xmlAdvs) {
        if (mIs64) {
            return native_setAdvancedSetting(handle, xmlAdvs);
        } else {
            return native_setAdvancedSetting((int) handle, xmlAdvs);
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
     * The same seven arguments are forwarded in the same order to whichever overload matches the
     * word size.
     */
    private RectF Native_getStrokeRect(long handle, PointF[] points, float[] pressures, int[] timeStamps, float satScale, boolean isFirstStroke, String isPhoneMode) {
        if (mIs64) {
            return native_getStrokeRect(handle, points, pressures, timeStamps, satScale, isFirstStroke, isPhoneMode);
        } else {
            return native_getStrokeRect((int) handle, points, pressures, timeStamps, satScale, isFirstStroke, isPhoneMode);
        }
    }

    /**
     * eventPenType is the type code received by getPenAttribute.
     */
    private boolean Native_getPenAttribute(long handle, int eventPenType) {
        if (mIs64) {
            return native_getPenAttribute(handle, eventPenType);
        } else {
            return native_getPenAttribute((int) handle, eventPenType);
        }
    }

    /**
     * The native methods are static and take the handle explicitly. Apart from the two
     * initializers, each comes as a long and an int overload, chosen by mIs64 in the wrappers.
     */
    private static native long native_init_64();

    private static native int native_init();

    private static native boolean native_construct(long handle);

    private static native boolean native_construct(int handle);

    private static native void native_onLoad(long handle);

    private static native void native_onLoad(int handle);

    private static native void native_onUnload(long handle);

    private static native void native_onUnload(int handle);

    private static native boolean native_setProperty(long handle, Bundle value);

    private static native boolean native_setProperty(int handle, Bundle value);

    private static native boolean native_getProperty(long handle, Bundle value);

    private static native boolean native_getProperty(int handle, Bundle value);

    private static native boolean native_start(long handle, MotionEvent event, RectF rect, int penName);

    private static native boolean native_start(int handle, MotionEvent event, RectF rect, int penName);

    private static native boolean native_move(long handle, MotionEvent event, RectF rect, int penName);

    private static native boolean native_move(int handle, MotionEvent event, RectF rect, int penName);

    private static native boolean native_end(long handle, MotionEvent event, RectF rect, int penName);

    private static native boolean native_end(int handle, MotionEvent event, RectF rect, int penName);

    /**
     * Returns false on failure, which draw turns into an unchecked exception.
     */
    private static native boolean native_draw(long handle, MotionEvent event, RectF rect, int penName);

    private static native boolean native_draw(int handle, MotionEvent event, RectF rect, int penName);

    private static native boolean native_redraw(long handle, MotionEvent event, RectF rect, int penName);

    private static native boolean native_redraw(int handle, MotionEvent event, RectF rect, int penName);

    /**
     * Receives only non-null bitmaps through setBitmap.
     */
    private static native boolean native_setBitmap(long handle, Bitmap bitmap);

    private static native boolean native_setBitmap(int handle, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long handle, Bitmap depthMapBitmap);

    private static native boolean native_setDepthMapBitmap(int handle, Bitmap depthMapBitmap);

    private static native boolean native_setReferenceBitmap(long handle, Bitmap referenceBitmap);

    private static native boolean native_setReferenceBitmap(int handle, Bitmap referenceBitmap);

    private static native boolean native_setSize(long handle, float size);

    private static native boolean native_setSize(int handle, float size);

    private static native float native_getSize(long handle);

    private static native float native_getSize(int handle);

    private static native float native_getMinSettingValue(long handle);

    private static native float native_getMinSettingValue(int handle);

    private static native float native_getMaxSettingValue(long handle);

    private static native float native_getMaxSettingValue(int handle);

    private static native boolean native_setColor(long handle, int color);

    private static native boolean native_setColor(int handle, int color);

    private static native int native_getColor(long handle);

    private static native int native_getColor(int handle);

    private static native boolean native_setCurveEnabled(long handle, boolean enabled);

    private static native boolean native_setCurveEnabled(int handle, boolean enabled);

    private static native boolean native_isCurveEnabled(long handle);

    private static native boolean native_isCurveEnabled(int handle);

    private static native boolean native_setEraserEnabled(long handle, boolean enabled);

    private static native boolean native_setEraserEnabled(int handle, boolean enabled);

    private static native boolean native_isEraserEnabled(long handle);

    private static native boolean native_isEraserEnabled(int handle);

    private static native boolean native_setScreenResolution(long handle, int screenWidth, int screenHeight);

    private static native boolean native_setScreenResolution(int handle, int screenWidth, int screenHeight);

    private static native boolean native_setAdvancedSetting(long handle, String xmlAdvs);

    private static native boolean native_setAdvancedSetting(int handle, String xmlAdvs);

    private static native String native_getAdvancedSetting(long handle);

    private static native String native_getAdvancedSetting(int handle);

    private static native void native_finalize(long handle);

    private static native void native_finalize(int handle);

    /**
     * Takes a command code and a list of properties and returns a list, both as untyped Object
     * lists.
     */
    private static native ArrayList<Object> native_command(long handle, int command, ArrayList<Object> properties);

    private static native ArrayList<Object> native_command(int handle, int command, ArrayList<Object> properties);

    /**
     * Returns the stroke's bounding rectangle as computed on the native side.
     */
    private static native RectF native_getStrokeRect(long handle, PointF[] points, float[] pressures, int[] timeStamps, float satScale, boolean isFirstStroke, String isPhoneMode);

    private static native RectF native_getStrokeRect(int handle, PointF[] points, float[] pressures, int[] timeStamps, float satScale, boolean isFirstStroke, String isPhoneMode);

    /**
     * The boolean answer is returned unchanged by getPenAttribute.
     */
    private static native boolean native_getPenAttribute(long handle, int eventPenType);

    private static native boolean native_getPenAttribute(int handle, int eventPenType);
}
