/*
 * Wraps a native brush engine so it can be driven through SpenPenInterface. The constructor checks
 * Spen.osType() to choose between the 64-bit and 32-bit JNI entry points, then creates a native
 * object whose handle is kept in nativeBrushPen. Each public method passes that handle to a
 * private Native_ dispatcher, which calls the long or the int overload of the matching static
 * native method. Setters that get false back from native report it through SpenError. draw and
 * redrawPen do nothing until setBitmap has supplied a live bitmap, and onUnload drops that bitmap
 * again.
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

public class BrushPen implements SpenPenInterface {
    /**
     * Assigned once, in the constructor, from native_init_64 or native_init. On 32-bit the int
     * handle is widened to long here, and each dispatcher narrows it back before calling native.
     */
    public final long nativeBrushPen;

    /**
     * Selects which native overload each dispatcher calls. The constructor sets it before calling
     * Native_init, which reads it, and it does not change afterwards.
     */
    private boolean mIs64;

    /**
     * Target bitmap for drawing. A null value makes draw and redrawPen return without doing
     * anything.
     */
    private Bitmap mBitmap;

    public BrushPen() {
        mIs64 = false;

        // Any osType other than 32 is treated as 64-bit. A value of 64 gives true, and so does any
        // other value except 32.
        if (Spen.osType() != 32) {
            mIs64 = true;
        }
        // This must come after mIs64 is settled, because Native_init branches on it to choose
        // which init entry point to use.
        nativeBrushPen = Native_init();
    }

    public void construct() {
        Native_construct(nativeBrushPen);
    }

    public boolean unlock(String privateKey) {
        return true;
    }

    public void onLoad(Context context) {
        Native_onLoad(nativeBrushPen);
    }

    public void onUnload() {
        // Clearing the reference first means that any draw or redrawPen call after unloading stops
        // at the null check until setBitmap is called again.
        mBitmap = null;
        Native_onUnload(nativeBrushPen);
    }

    public void setProperty(Bundle bundle) {
        Native_setProperty(nativeBrushPen, bundle);
    }

    public void getProperty(Bundle bundle) {
        Native_getProperty(nativeBrushPen, bundle);
    }

    public void setReferenceBitmap(Bitmap referenceBmp) {
    }

    public void setDepthMapBitmap(Bitmap depthMapBmp) {
    }

    public long getNativeHandle() {
        return nativeBrushPen;
    }

    /**
     * Draws the event into the current bitmap by checking that the bitmap is still usable,
     * touching one pixel on the Java side, and then handing the event to native_draw. The pointer
     * index 0 tool type is passed along with it.
     */
    public void draw(MotionEvent event, RectF bitmapBoundary) {
        // The checks below run against a local copy of the field.
        Bitmap bi = mBitmap;
        if (bi == null) {
            return;
        }
        // A recycled bitmap is forgotten, so later calls stop at the cheaper null check instead of
        // testing isRecycled again.
        if (bi.isRecycled()) {
            mBitmap = null;
            return;
        }

        // Writes 0 into pixel (0, 0) before the native call. Android's Bitmap.setPixel throws
        // IllegalStateException on an immutable bitmap, so such a bitmap fails here before native
        // is reached.
        mBitmap.setPixel(0, 0, 0);

        // Only the tool type of pointer index 0 is sent, so every pointer in a multi-touch event
        // is treated with that one tool type. On a false result, the code from
        // SpenError.getError() and this object's toString() go to ThrowUncheckedException.
        if (!Native_draw(nativeBrushPen, event, bitmapBoundary, event.getToolType(0)))
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    /**
     * Follows the same steps as draw, including the null and recycled checks and the pixel write,
     * but ends in native_redraw.
     */
    public void redrawPen(MotionEvent event, RectF bitmapBoundary) {
        Bitmap bi = mBitmap;
        if (bi == null) {
            return;
        }
        if (bi.isRecycled()) {
            mBitmap = null;
            return;
        }

        mBitmap.setPixel(0, 0, 0);

        if (!Native_redraw(nativeBrushPen, event, bitmapBoundary, event.getToolType(0)))
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    /**
     * The field is updated even when the argument is null. That makes setBitmap(null) the way to
     * stop draw and redrawPen from the Java side.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;

        // A null bitmap stops here, so native is not told about it.
        if (mBitmap == null) {
            return;
        }

        if (!Native_setBitmap(nativeBrushPen, bitmap))
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * The size goes to native unchanged. Nothing on the Java side checks it against
     * getMinSettingValue or getMaxSettingValue.
     */
    public void setSize(float size) {
        if (!Native_setSize(nativeBrushPen, size))
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    public float getSize() {
        return Native_getSize(nativeBrushPen);
    }

    /**
     * The setting range comes straight from native on every call and is not cached in Java.
     */
    public float getMinSettingValue() {
        return Native_getMinSettingValue(nativeBrushPen);
    }

    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(nativeBrushPen);
    }

    /**
     * The color int is forwarded as given. Whatever packing it uses is interpreted by native, not
     * here.
     */
    public void setColor(int color) {
        if (!Native_setColor(nativeBrushPen, color))
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    public int getColor() {
        return Native_getColor(nativeBrushPen);
    }

    public void setCurveEnabled(boolean enable) {
        if (!Native_setCurveEnabled(nativeBrushPen, enable))
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativeBrushPen);
    }

    public void setEraserEnabled(boolean enable) {
        if (!Native_setEraserEnabled(nativeBrushPen, enable))
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativeBrushPen);
    }

    /**
     * Both resolutions are forwarded unchanged, and a false result is reported through SpenError.
     */
    public void setScreenResolution(int xResolution, int yResolution) {
        if (!Native_setScreenResolution(nativeBrushPen, xResolution, yResolution))
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    public String getPrivateKeyHint() {
        return null;
    }

    public void showAdvancedSetting(Context context, ChangeListener changeListerner,
            ViewGroup settingLayout) {
    }

    public void hideAdvancedSetting() {
    }

    /**
     * Null or empty input returns before reaching native, so an empty string cannot be used to
     * reset the advanced setting.
     */
    public void setAdvancedSetting(String xml) {
        if (xml == null || xml.isEmpty()) {
            return;
        }

        if (!Native_setAdvancedSetting(nativeBrushPen, xml))
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    /**
     * Returns the native string as is. No null or empty check is done on the Java side.
     */
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(nativeBrushPen);
    }

    /**
     * The point, pressure and tool arrays are passed to native as given, with no length check in
     * Java. The RectF is returned exactly as native builds it.
     */
    public RectF getStrokeRect(PointF[] pts, float[] pressure, int[] tool, float scaleX,
            boolean finishStroke, String p) {
        RectF boundary = Native_getStrokeRect(nativeBrushPen, pts, pressure, tool, scaleX,
                finishStroke, p);
        return boundary;
    }

    /**
     * The meaning of the attribute code is defined by native. The Java side only forwards it and
     * returns the boolean.
     */
    public boolean getPenAttribute(int attribute) {
        return Native_getPenAttribute(nativeBrushPen, attribute);
    }

    /**
     * In the 32-bit branch the int result of native_init is widened to long on return. For
     * example, 4660 becomes 4660L.
     */
    private long Native_init() {
        if (mIs64) {
            return native_init_64();
        } else {
            return native_init();
        }
    }

    /**
     * Every dispatcher below follows this shape. Narrowing with (int) loses nothing on 32-bit,
     * because the handle started as an int. For example, an int handle of 4660 is stored as 4660L
     * and cast back to 4660.
     */
    private boolean Native_construct(long nativeHandle) {
        if (mIs64) {
            return native_construct(nativeHandle);
        } else {
            return native_construct((int) nativeHandle);
        }
    }

    private void Native_onLoad(long nativeHandle) {
        if (mIs64) {
            native_onLoad(nativeHandle);
        } else {
            native_onLoad((int) nativeHandle);
        }
    }

    /**
     * Runs after onUnload has already cleared mBitmap on the Java side.
     */
    private void Native_onUnload(long nativeHandle) {
        if (mIs64) {
            native_onUnload(nativeHandle);
        } else {
            native_onUnload((int) nativeHandle);
        }
    }

    private boolean Native_setProperty(long nativeHandle, Bundle input) {
        if (mIs64) {
            return native_setProperty(nativeHandle, input);
        } else {
            return native_setProperty((int) nativeHandle, input);
        }
    }

    private boolean Native_getProperty(long nativeHandle, Bundle output) {
        if (mIs64) {
            return native_getProperty(nativeHandle, output);
        } else {
            return native_getProperty((int) nativeHandle, output);
        }
    }

    /**
     * Receives the tool type that draw took from pointer index 0, with no change.
     */
    private boolean Native_draw(long nativeHandle, MotionEvent event, RectF bitmapBoundary,
            int toolType) {
        if (mIs64) {
            return native_draw(nativeHandle, event, bitmapBoundary, toolType);
        } else {
            return native_draw((int) nativeHandle, event, bitmapBoundary, toolType);
        }
    }

    private boolean Native_redraw(long nativeHandle, MotionEvent event, RectF bitmapBoundary,
            int toolType) {
        if (mIs64) {
            return native_redraw(nativeHandle, event, bitmapBoundary, toolType);
        } else {
            return native_redraw((int) nativeHandle, event, bitmapBoundary, toolType);
        }
    }

    /**
     * Only reached with a non-null bitmap, because setBitmap returns early on null.
     */
    private boolean Native_setBitmap(long nativeHandle, Bitmap srcBitmap) {
        if (mIs64) {
            return native_setBitmap(nativeHandle, srcBitmap);
        } else {
            return native_setBitmap((int) nativeHandle, srcBitmap);
        }
    }

    private boolean Native_setSize(long nativeHandle, float width) {
        if (mIs64) {
            return native_setSize(nativeHandle, width);
        } else {
            return native_setSize((int) nativeHandle, width);
        }
    }

    private float Native_getSize(long nativeHandle) {
        if (mIs64) {
            return native_getSize(nativeHandle);
        } else {
            return native_getSize((int) nativeHandle);
        }
    }

    private float Native_getMinSettingValue(long nativeHandle) {
        if (mIs64) {
            return native_getMinSettingValue(nativeHandle);
        } else {
            return native_getMinSettingValue((int) nativeHandle);
        }
    }

    private float Native_getMaxSettingValue(long nativeHandle) {
        if (mIs64) {
            return native_getMaxSettingValue(nativeHandle);
        } else {
            return native_getMaxSettingValue((int) nativeHandle);
        }
    }

    private boolean Native_setColor(long nativeHandle, int color) {
        if (mIs64) {
            return native_setColor(nativeHandle, color);
        } else {
            return native_setColor((int) nativeHandle, color);
        }
    }

    private int Native_getColor(long nativeHandle) {
        if (mIs64) {
            return native_getColor(nativeHandle);
        } else {
            return native_getColor((int) nativeHandle);
        }
    }

    private boolean Native_setCurveEnabled(long nativeHandle, boolean curveEnable) {
        if (mIs64) {
            return native_setCurveEnabled(nativeHandle, curveEnable);
        } else {
            return native_setCurveEnabled((int) nativeHandle, curveEnable);
        }
    }

    private boolean Native_isCurveEnabled(long nativeHandle) {
        if (mIs64) {
            return native_isCurveEnabled(nativeHandle);
        } else {
            return native_isCurveEnabled((int) nativeHandle);
        }
    }

    private boolean Native_setEraserEnabled(long nativeHandle, boolean eraserEnable) {
        if (mIs64) {
            return native_setEraserEnabled(nativeHandle, eraserEnable);
        } else {
            return native_setEraserEnabled((int) nativeHandle, eraserEnable);
        }
    }

    private boolean Native_isEraserEnabled(long nativeHandle) {
        if (mIs64) {
            return native_isEraserEnabled(nativeHandle);
        } else {
            return native_isEraserEnabled((int) nativeHandle);
        }
    }

    private boolean Native_setScreenResolution(long nativeHandle,
            int xResolution, int yResolution) {
        if (mIs64) {
            return native_setScreenResolution(nativeHandle, xResolution, yResolution);
        } else {
            return native_setScreenResolution((int) nativeHandle, xResolution, yResolution);
        }
    }

    private boolean Native_setAdvancedSetting(long nativeHandle, String xml) {
        if (mIs64) {
            return native_setAdvancedSetting(nativeHandle, xml);
        } else {
            return native_setAdvancedSetting((int) nativeHandle, xml);
        }
    }

    private String Native_getAdvancedSetting(long nativeHandle) {
        if (mIs64) {
            return native_getAdvancedSetting(nativeHandle);
        } else {
            return native_getAdvancedSetting((int) nativeHandle);
        }
    }

    /**
     * All seven arguments are forwarded in the same order to whichever overload mIs64 selects.
     */
    private RectF Native_getStrokeRect(long nativeHandle, PointF[] pts, float[] pressure,
            int[] tool, float scaleX, boolean finishStroke, String p) {
        if (mIs64) {
            return native_getStrokeRect(nativeHandle, pts, pressure, tool, scaleX, finishStroke, p);
        } else {
            return native_getStrokeRect((int) nativeHandle, pts, pressure, tool, scaleX,
                    finishStroke, p);
        }
    }

    private boolean Native_getPenAttribute(long nativeHandle, int attribute) {
        if (mIs64) {
            return native_getPenAttribute(nativeHandle, attribute);
        } else {
            return native_getPenAttribute((int) nativeHandle, attribute);
        }
    }

    /**
     * Each native entry point is declared twice, once with a long handle and once with an int
     * handle, to match the two dispatcher branches. Because the methods are static, the handle is
     * the only link to the native object's state.
     */
    private static native ArrayList<Object> native_command(long handle, int command, ArrayList<Object> args);

    private static native ArrayList<Object> native_command(int handle, int command, ArrayList<Object> args);

    private static native boolean native_construct(long handle);

    private static native boolean native_construct(int handle);

    private static native void native_onLoad(long handle);

    private static native void native_onLoad(int handle);

    private static native void native_onUnload(long handle);

    private static native void native_onUnload(int handle);

    private static native boolean native_setProperty(long handle, Bundle input);

    private static native boolean native_setProperty(int handle, Bundle input);

    private static native boolean native_getProperty(long handle, Bundle output);

    private static native boolean native_getProperty(int handle, Bundle output);

    private static native boolean native_setReferenceBitmap(long handle, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(int handle, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(long handle, Bitmap bitmap);

    private static native boolean native_setDepthMapBitmap(int handle, Bitmap bitmap);

    private static native boolean native_start(long handle, MotionEvent event, RectF boundary, int toolType);

    private static native boolean native_start(int handle, MotionEvent event, RectF boundary, int toolType);

    private static native boolean native_move(long handle, MotionEvent event, RectF boundary, int toolType);

    private static native boolean native_move(int handle, MotionEvent event, RectF boundary, int toolType);

    private static native boolean native_draw(long handle, MotionEvent event, RectF bitmapBoundary, int toolType);

    private static native boolean native_draw(int handle, MotionEvent event, RectF bitmapBoundary, int toolType);

    private static native boolean native_redraw(long handle, MotionEvent event, RectF bitmapBoundary, int toolType);

    private static native boolean native_redraw(int handle, MotionEvent event, RectF bitmapBoundary, int toolType);

    private static native boolean native_end(long handle, MotionEvent event, RectF boundary, int toolType);

    private static native boolean native_end(int handle, MotionEvent event, RectF boundary, int toolType);

    /**
     * The bitmap handed to native here is the same one draw and redrawPen later check and modify
     * on the Java side.
     */
    private static native boolean native_setBitmap(long handle, Bitmap srcBitmap);

    private static native boolean native_setBitmap(int handle, Bitmap srcBitmap);

    private static native boolean native_setSize(long handle, float width);

    private static native boolean native_setSize(int handle, float width);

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

    private static native boolean native_setCurveEnabled(long handle, boolean b);

    private static native boolean native_setCurveEnabled(int handle, boolean b);

    private static native boolean native_isCurveEnabled(long handle);

    private static native boolean native_isCurveEnabled(int handle);

    private static native boolean native_setEraserEnabled(long handle, boolean b);

    private static native boolean native_setEraserEnabled(int handle, boolean b);

    private static native boolean native_isEraserEnabled(long handle);

    private static native boolean native_isEraserEnabled(int handle);

    private static native boolean native_setScreenResolution(long handle, int xResolution, int yResolution);

    private static native boolean native_setScreenResolution(int handle, int xResolution, int yResolution);

    private static native boolean native_setAdvancedSetting(long handle, String xml);

    private static native boolean native_setAdvancedSetting(int handle, String xml);

    private static native String native_getAdvancedSetting(long handle);

    private static native String native_getAdvancedSetting(int handle);

    /**
     * Declared with the same parameter list as its int twin below, apart from the handle type.
     */
    private static native RectF native_getStrokeRect(long handle, PointF[] pts,
            float[] pressure, int[] tool, float scaleX, boolean finishStroke, String p);

    private static native RectF native_getStrokeRect(int handle, PointF[] pts, float[] pressure,
            int[] tool, float scaleX, boolean finishStroke, String p);

    private static native boolean native_getPenAttribute(long handle, int attribute);

    private static native boolean native_getPenAttribute(int handle, int attribute);

    private static native void native_finalize(long handle);

    private static native void native_finalize(int handle);

    /**
     * Paired with native_init below. These two are the only declarations in the class whose return
     * type differs between the 64-bit and 32-bit forms, and that difference is why nativeBrushPen
     * is a long.
     */
    private static native long native_init_64();

    /**
     * Its int result becomes nativeBrushPen through widening in Native_init, and every 32-bit
     * dispatcher casts it back to int.
     */
    private static native int native_init();
}
