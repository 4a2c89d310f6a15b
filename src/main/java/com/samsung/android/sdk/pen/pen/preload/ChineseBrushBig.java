/*
 * Wraps a native brush engine behind the pen plugin interface, forwarding nearly every operation
 * to one native object identified by a handle created in the constructor. Each private Native_
 * helper chooses the int or long overload of its native call from mIs64, narrowing the handle to
 * int on 32-bit systems. The expected order is the constructor, then construct() and onLoad(),
 * then setBitmap() with a non-null bitmap before draw() or redrawPen() do any work. Setters turn a
 * false native result into an unchecked exception through SpenError, while getters return the
 * native value unchecked.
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
 * Holds no drawing state of its own apart from the target bitmap; size, color, curve, eraser and
 * advanced settings all live in the native object and are read back from it.
 */
public class ChineseBrushBig implements SpenPenInterface {

    /**
     * Each native entry point is declared twice, taking an int or a long handle; init alone needs
     * two names because Java overloads cannot differ only by return type.
     */
    private native static int native_init();
    private native static long native_init_64();
    private native static boolean native_construct(int nativeHandle);
    private native static boolean native_construct(long nativeHandle);
    private native static void native_finalize(int nativeHandle);
    private native static void native_finalize(long nativeHandle);
    private native static boolean native_start(int nativeHandle, MotionEvent motionEvent, RectF dirtyRectF, int toolType);
    private native static boolean native_start(long nativeHandle, MotionEvent motionEvent, RectF dirtyRectF, int toolType);
    private native static boolean native_move(int nativeHandle, MotionEvent motionEvent, RectF dirtyRectF, int toolType);
    private native static boolean native_move(long nativeHandle, MotionEvent motionEvent, RectF dirtyRectF, int toolType);
    private native static boolean native_end(int nativeHandle, MotionEvent motionEvent, RectF dirtyRectF, int toolType);
    private native static boolean native_end(long nativeHandle, MotionEvent motionEvent, RectF dirtyRectF, int toolType);
    private native static boolean native_setReferenceBitmap(int nativeHandle, Bitmap referenceBitmap);
    private native static boolean native_setReferenceBitmap(long nativeHandle, Bitmap referenceBitmap);
    private native static boolean native_setDepthMapBitmap(int nativeHandle, Bitmap depthMapBitmap);
    private native static boolean native_setDepthMapBitmap(long nativeHandle, Bitmap depthMapBitmap);
    private native static void native_onLoad(int nativeHandle);
    private native static void native_onLoad(long nativeHandle);
    private native static void native_onUnload(int nativeHandle);
    private native static void native_onUnload(long nativeHandle);
    private native static boolean native_setProperty(int nativeHandle, Bundle bundle);
    private native static boolean native_setProperty(long nativeHandle, Bundle bundle);
    private native static boolean native_getProperty(int nativeHandle, Bundle bundle);
    private native static boolean native_getProperty(long nativeHandle, Bundle bundle);
    private native static boolean native_draw(int nativeHandle, MotionEvent motionEvent, RectF dirtyRectF, int toolType);
    private native static boolean native_draw(long nativeHandle, MotionEvent motionEvent, RectF dirtyRectF, int toolType);
    private native static boolean native_redraw(int nativeHandle, MotionEvent motionEvent, RectF dirtyRectF, int toolType);
    private native static boolean native_redraw(long nativeHandle, MotionEvent motionEvent, RectF dirtyRectF, int toolType);
    private native static boolean native_setBitmap(int nativeHandle, Bitmap bitmap);
    private native static boolean native_setBitmap(long nativeHandle, Bitmap bitmap);
    private native static boolean native_setSize(int nativeHandle, float size);
    private native static boolean native_setSize(long nativeHandle, float size);
    private native static float native_getSize(int nativeHandle);
    private native static float native_getSize(long nativeHandle);
    private native static float native_getMinSettingValue(int nativeHandle);
    private native static float native_getMinSettingValue(long nativeHandle);
    private native static float native_getMaxSettingValue(int nativeHandle);
    private native static float native_getMaxSettingValue(long nativeHandle);
    private native static boolean native_setColor(int nativeHandle, int color);
    private native static boolean native_setColor(long nativeHandle, int color);
    private native static int native_getColor(int nativeHandle);
    private native static int native_getColor(long nativeHandle);
    private native static boolean native_setCurveEnabled(int nativeHandle, boolean enable);
    private native static boolean native_setCurveEnabled(long nativeHandle, boolean enable);
    private native static boolean native_isCurveEnabled(int nativeHandle);
    private native static boolean native_isCurveEnabled(long nativeHandle);
    private native static boolean native_setEraserEnabled(int nativeHandle, boolean enable);
    private native static boolean native_setEraserEnabled(long nativeHandle, boolean enable);
    private native static boolean native_isEraserEnabled(int nativeHandle);
    private native static boolean native_isEraserEnabled(long nativeHandle);
    private native static boolean native_setScreenResolution(int nativeHandle, int width, int height);
    private native static boolean native_setScreenResolution(long nativeHandle, int width, int height);
    private native static boolean native_setAdvancedSetting(int nativeHandle, String advancedSetting);
    private native static boolean native_setAdvancedSetting(long nativeHandle, String advancedSetting);
    private native static String native_getAdvancedSetting(int nativeHandle);
    private native static String native_getAdvancedSetting(long nativeHandle);
    private native static RectF native_getStrokeRect(int nativeHandle, PointF[] pointF, float[] pressure, int[] timeStamp, float screenRatio,
            boolean isPage, String advancedSetting);
    private native static RectF native_getStrokeRect(long nativeHandle, PointF[] pointF, float[] pressure, int[] timeStamp, float screenRatio,
            boolean isPage, String advancedSetting);
    private native static boolean native_getPenAttribute(int nativeHandle, int penAttribute);
    private native static boolean native_getPenAttribute(long nativeHandle, int penAttribute);
    
    private native static ArrayList<Object> native_command(int nativeHandle, int arg0, ArrayList<Object> argObj);
    private native static ArrayList<Object> native_command(long nativeHandle, int arg0, ArrayList<Object> argObj);

    /**
     * Always yields a long, so the handle field has one type on both architectures; on 32-bit
     * systems the int result is sign-extended, for example -5 becomes -5L, and the (int) casts in
     * the other helpers recover the same 32 bits.
     */
    private long Native_init() {
        if(mIs64) {
            return native_init_64();
        } else {
            return native_init();
        }
    }

    /**
     * Like every helper below, this relies on mIs64 having been set before the handle was created,
     * so the handle width and the overload used always match.
     */
    private boolean Native_construct(long nativeHandle) {
        if (mIs64) {
            return native_construct(nativeHandle);
        }
        return native_construct((int) nativeHandle);
    }

    /**
     * No result is returned, so a failed native load is not reported to the caller.
     */
    private void Native_onLoad(long nativeHandle) {
        if (mIs64) {
            native_onLoad(nativeHandle);
        } else {
            native_onLoad((int) nativeHandle);
        }
    }

    private void Native_onUnload(long nativeHandle) {
        if (mIs64) {
            native_onUnload(nativeHandle);
        } else {
            native_onUnload((int) nativeHandle);
        }
    }

    /**
     * The Bundle is passed straight through; which keys are read is decided natively.
     */
    private boolean Native_setProperty(long nativeHandle, Bundle setting) {
        if (mIs64) {
            return native_setProperty(nativeHandle, setting);
        }
        return native_setProperty((int) nativeHandle, setting);
    }

    /**
     * The caller's Bundle is filled in place by native code, and the boolean result is dropped by
     * getProperty.
     */
    private boolean Native_getProperty(long nativeHandle, Bundle setting) {
        if (mIs64) {
            return native_getProperty(nativeHandle, setting);
        }
        return native_getProperty((int) nativeHandle, setting);
    }

    /**
     * The tool type is passed separately because native code receives it alongside the event
     * rather than reading it from the event itself.
     */
    private boolean Native_draw(long nativeHandle, MotionEvent motionEvent, RectF dirtyRectF, int toolType) {
        if (mIs64) {
            return native_draw(nativeHandle, motionEvent, dirtyRectF, toolType);
        }
        return native_draw((int) nativeHandle, motionEvent, dirtyRectF, toolType);
    }

    private boolean Native_redraw(long nativeHandle, MotionEvent motionEvent, RectF dirtyRectF, int toolType) {
        if (mIs64) {
            return native_redraw(nativeHandle, motionEvent, dirtyRectF, toolType);
        }
        return native_redraw((int) nativeHandle, motionEvent, dirtyRectF, toolType);
    }

    private boolean Native_setBitmap(long nativeHandle, Bitmap bitmap) {
        if (mIs64) {
            return native_setBitmap(nativeHandle, bitmap);
        }
        return native_setBitmap((int) nativeHandle, bitmap);
    }

    private boolean Native_setSize(long nativeHandle, float size) {
        if (mIs64) {
            return native_setSize(nativeHandle, size);
        }
        return native_setSize((int) nativeHandle, size);
    }

    private float Native_getSize(long nativeHandle) {
        if (mIs64) {
            return native_getSize(nativeHandle);
        }
        return native_getSize((int) nativeHandle);
    }

    private float Native_getMinSettingValue(long nativeHandle) {
        if (mIs64) {
            return native_getMinSettingValue(nativeHandle);
        }
        return native_getMinSettingValue((int) nativeHandle);
    }

    private float Native_getMaxSettingValue(long nativeHandle) {
        if (mIs64) {
            return native_getMaxSettingValue(nativeHandle);
        }
        return native_getMaxSettingValue((int) nativeHandle);
    }

    private boolean Native_setColor(long nativeHandle, int color) {
        if (mIs64) {
            return native_setColor(nativeHandle, color);
        }
        return native_setColor((int) nativeHandle, color);
    }

    private int Native_getColor(long nativeHandle) {
        if (mIs64) {
            return native_getColor(nativeHandle);
        }
        return native_getColor((int) nativeHandle);
    }

    private boolean Native_setCurveEnabled(long nativeHandle, boolean enable) {
        if (mIs64) {
            return native_setCurveEnabled(nativeHandle, enable);
        }
        return native_setCurveEnabled((int) nativeHandle, enable);
    }

    private boolean Native_isCurveEnabled(long nativeHandle) {
        if (mIs64) {
            return native_isCurveEnabled(nativeHandle);
        }
        return native_isCurveEnabled((int) nativeHandle);
    }

    private boolean Native_setEraserEnabled(long nativeHandle, boolean enable) {
        if (mIs64) {
            return native_setEraserEnabled(nativeHandle, enable);
        }
        return native_setEraserEnabled((int) nativeHandle, enable);
    }

    private boolean Native_isEraserEnabled(long nativeHandle) {
        if (mIs64) {
            return native_isEraserEnabled(nativeHandle);
        }
        return native_isEraserEnabled((int) nativeHandle);
    }

    private boolean Native_setScreenResolution(long nativeHandle, int width, int height) {
        if (mIs64) {
            return native_setScreenResolution(nativeHandle, width, height);
        }
        return native_setScreenResolution((int) nativeHandle, width, height);
    }

    private boolean Native_setAdvancedSetting(long nativeHandle, String advancedSetting) {
        if (mIs64) {
            return native_setAdvancedSetting(nativeHandle, advancedSetting);
        }
        return native_setAdvancedSetting((int) nativeHandle, advancedSetting);
    }

    private String Native_getAdvancedSetting(long nativeHandle) {
        if (mIs64) {
            return native_getAdvancedSetting(nativeHandle);
        }
        return native_getAdvancedSetting((int) nativeHandle);
    }

    /**
     * Arrays are forwarded without length or null checks; any agreement between points, pressures
     * and timestamps is left to native code.
     */
    private RectF Native_getStrokeRect(long nativeHandle, PointF[] pointF, float[] pressure, int[] timeStamp, float screenRatio,
            boolean isPage, String advancedSetting) {
        if (mIs64) {
            return native_getStrokeRect(nativeHandle, pointF, pressure, timeStamp, screenRatio, isPage, advancedSetting);
        }
        return native_getStrokeRect((int) nativeHandle, pointF, pressure, timeStamp, screenRatio, isPage, advancedSetting);
    }

    private boolean Native_getPenAttribute(long nativeHandle, int penAttribute) {
        if (mIs64) {
            return native_getPenAttribute(nativeHandle, penAttribute);
        }
        return native_getPenAttribute((int) nativeHandle, penAttribute);
    }

    /**
     * Assigned once in the constructor and exposed through getNativeHandle, so other code can
     * address the same native object.
     */
    public final long nativeChineseBrushBig;
    /**
     * Current drawing target; draw and redrawPen are no-ops while it is null, and it is reset to
     * null by onUnload or when found recycled.
     */
    private Bitmap mBitmap;
    /**
     * The false default is overwritten in the constructor before any native call reads it.
     */
    private boolean mIs64 = false;

    /**
     * The two statements must stay in this order, because Native_init reads mIs64 to choose
     * between the 32-bit and 64-bit init calls.
     */
    public ChineseBrushBig() {
        // Any OS type other than 32, not just 64, is treated as 64-bit.
        mIs64 = (Spen.osType() != 32);
        nativeChineseBrushBig = Native_init();
    }

    /**
     * Unlike the setters, a false result here is ignored and raises no exception.
     */
    public void construct() {
        Native_construct(nativeChineseBrushBig);
    }

    @Override
    public void onLoad(Context context) {
        // The Context is not used; only the native load is triggered.
        Native_onLoad(nativeChineseBrushBig);
    }

    @Override
    public void onUnload() {
        // Dropping the bitmap first means later draw or redraw calls return early rather than
        // reaching native code after unload.
        mBitmap = null;
        Native_onUnload(nativeChineseBrushBig);
    }

    /**
     * The native boolean result is discarded, so a rejected setting fails silently.
     */
    @Override
    public void setProperty(Bundle settings) {
        Native_setProperty(nativeChineseBrushBig, settings);
    }

    @Override
    public void getProperty(Bundle settings) {
        Native_getProperty(nativeChineseBrushBig, settings);
    }

    /**
     * Returns the same value for the object's whole lifetime, since the field is final.
     */
    @Override
    public long getNativeHandle() {
        return nativeChineseBrushBig;
    }

    @Override
    public void draw(MotionEvent motionEvent, RectF dirtyRectF) {
        // With no bitmap set this does nothing and reports nothing, so events sent before
        // setBitmap are dropped.
        if(mBitmap != null) {
            // A recycled bitmap is released and the stroke is skipped without error; the check
            // also prevents setPixel below from throwing on a recycled bitmap.
            if(mBitmap.isRecycled() == true) {
                mBitmap = null;
                return;
            }
            // Writes a fully transparent pixel at the top-left corner before native drawing;
            // Bitmap.setPixel throws IllegalStateException on an immutable bitmap, so the bitmap
            // handed to setBitmap must be mutable for drawing to proceed.
            mBitmap.setPixel(0, 0, 0);
            // Only the tool type of pointer index 0 is sent, so in a multi-touch event the first
            // pointer decides the tool; a null event fails here with a NullPointerException.
            if (!Native_draw(nativeChineseBrushBig, motionEvent, dirtyRectF, motionEvent.getToolType(0))) {
                // The error code is read from SpenError after the native failure, and toString()
                // identifies this pen instance in the exception.
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    /**
     * Mirrors draw step for step, including the recycled check and pixel write, but calls the
     * native redraw path instead.
     */
    @Override
    public void redrawPen(MotionEvent motionEvent, RectF dirtyRectF) {
        if(mBitmap != null) {
            if(mBitmap.isRecycled() == true) {
                mBitmap = null;
                return;
            }
            mBitmap.setPixel(0, 0, 0);
            if (!Native_redraw(nativeChineseBrushBig, motionEvent, dirtyRectF, motionEvent.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Stored before the null check, so setBitmap(null) clears the target and disables drawing
        // without making any native call.
        mBitmap = bitmap;
        if(bitmap == null) return;
        // A non-null bitmap stays stored even when native rejects it, so a later draw will still
        // attempt to use it.
        if (!Native_setBitmap(nativeChineseBrushBig, bitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Accepted sizes are decided natively; a rejected value raises an unchecked exception instead
     * of returning false.
     */
    @Override
    public void setSize(float size) {
        if (!Native_setSize(nativeChineseBrushBig, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public float getSize() {
        return Native_getSize(nativeChineseBrushBig);
    }

    /**
     * Together with getMaxSettingValue, this gives the range reported by native code, which the
     * Java side neither caches nor enforces on setSize.
     */
    @Override
    public float getMinSettingValue() {
        return Native_getMinSettingValue(nativeChineseBrushBig);
    }

    @Override
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(nativeChineseBrushBig);
    }

    /**
     * Color is passed as a packed int unchanged; any channel handling happens natively.
     */
    @Override
    public void setColor(int color) {
        if (!Native_setColor(nativeChineseBrushBig, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public int getColor() {
        return Native_getColor(nativeChineseBrushBig);
    }

    /**
     * Like the other setters, a native refusal surfaces as an unchecked exception carrying the
     * current SpenError code.
     */
    @Override
    public void setCurveEnabled(boolean enable) {
        if (!Native_setCurveEnabled(nativeChineseBrushBig, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativeChineseBrushBig);
    }

    @Override
    public void setEraserEnabled(boolean enable) {
        if (!Native_setEraserEnabled(nativeChineseBrushBig, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativeChineseBrushBig);
    }

    /**
     * Width and height go to native code unvalidated here; zero or negative values are accepted or
     * rejected only by the native result.
     */
    @Override
    public void setScreenResolution(int width, int height) {
        if (!Native_setScreenResolution(nativeChineseBrushBig, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * A null string is passed through as is, and its handling depends on native code.
     */
    @Override
    public void setAdvancedSetting(String advancedSetting) {
        if (!Native_setAdvancedSetting(nativeChineseBrushBig, advancedSetting)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(nativeChineseBrushBig);
    }

    /**
     * screenRatio, isPage and the advanced setting string are forwarded unchanged, so this can
     * compute a rectangle for settings other than the pen's current ones.
     */
    @Override
    public RectF getStrokeRect(PointF[] pointF, float[] pressure, int[] timeStamp, float screenRatio, boolean isPage, String advancedSetting) {
        return Native_getStrokeRect(nativeChineseBrushBig, pointF, pressure, timeStamp, screenRatio, isPage, advancedSetting);
    }

    /**
     * The meaning of each attribute number is defined natively; this only relays the boolean
     * answer.
     */
    @Override
    public boolean getPenAttribute(int penAttribute) {
        return Native_getPenAttribute(nativeChineseBrushBig, penAttribute);
    }

    /**
     * Always returns null.
     */
    @Override
    public String getPrivateKeyHint() {
        return null;
    }

    /**
     * Has no effect; no advanced setting UI is created or held by this class.
     */
    @Override
    public void hideAdvancedSetting() {
    }

    /**
     * The bitmap is neither stored nor passed to native code.
     */
    @Override
    public void setReferenceBitmap(Bitmap referenceBitmap) {
    }

    /**
     * Likewise, the depth map bitmap is ignored.
     */
    @Override
    public void setDepthMapBitmap(Bitmap depthMapBitmap) {
    }

    /**
     * Has no effect, so changeListener is never called and zoomControlLayout is not touched.
     */
    @Override
    public void showAdvancedSetting(Context context, ChangeListener changeListener, ViewGroup zoomControlLayout) {
    }

    /**
     * Returns true for any key, including null, without consulting native code.
     */
    @Override
    public boolean unlock(String key) {
        return true;
    }
}
