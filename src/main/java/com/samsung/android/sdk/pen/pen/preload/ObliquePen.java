/*
 * Wraps a native pen engine behind SpenPenInterface. The constructor gets a native handle once,
 * and each public method that reaches native code passes that handle, with its arguments, to a
 * native function through a private Native_* helper. Each helper calls either the long overload
 * or, on a 32-bit OS, the int overload with the handle narrowed, so callers never see the
 * word-size split. Drawing only proceeds once setBitmap has supplied a live bitmap, and onUnload
 * clears it again. Most setters and both drawing calls check the native boolean result and raise
 * an unchecked Spen error on false, while getters return the native value as is.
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

public class ObliquePen implements SpenPenInterface
{
    /**
     * Decides which native overload set every Native_* helper calls; the constructor overwrites
     * this false default before any native call is made.
     */
    private boolean mIs64 = false;
    private Bitmap  mBitmap;

    /**
     * Opaque handle to the native pen object, fixed for the life of this instance and passed as
     * the first argument of every native call; on 32-bit it holds an int widened to long.
     */
    public final long nativeObliquePen;

    public ObliquePen()
    {
        // Must run before Native_init, which reads mIs64 to choose between native_init_64 and
        // native_init; any osType result other than 32 is treated as 64-bit.
        mIs64 = (Spen.osType() != 32);
        nativeObliquePen = Native_init();
    }

    /**
     * The native boolean result is discarded, so a failed construction raises nothing here.
     */
    public void construct()                               { Native_construct(nativeObliquePen); }

    public void setDepthMapBitmap(Bitmap bitmap) {        }

    public void setReferenceBitmap(Bitmap bitmap){ }

    public String getPrivateKeyHint() {
        return null;
    }

    public boolean unlock(String s) {
        return true;
    }

    @Override
    public void showAdvancedSetting(Context context, ChangeListener changeListener, ViewGroup viewGroup) {

    }

    @Override
    public void hideAdvancedSetting() {

    }

    public void onLoad(Context context)                   { Native_onLoad(nativeObliquePen); }

    /**
     * Clearing mBitmap first turns later draw and redrawPen calls into no-ops until setBitmap
     * supplies a new bitmap.
     */
    public void onUnload()                                { mBitmap = null; Native_onUnload(nativeObliquePen); }

    /**
     * Both Bundle calls drop the native boolean result, so a failure is not reported to the
     * caller.
     */
    public void setProperty(Bundle bundle)                { Native_setProperty(nativeObliquePen, bundle); }

    public void getProperty(Bundle bundle)                { Native_getProperty(nativeObliquePen, bundle); }

    /**
     * Returns the handle as a long on both word sizes; on 32-bit only its low 32 bits carry the
     * value.
     */
    public long getNativeHandle()                         { return nativeObliquePen; }

    /**
     * Draws only when a bitmap is set. A null bitmap returns silently, and a recycled one is
     * dropped and the call returns without drawing; otherwise the native draw runs with the tool
     * type of the event's first pointer.
     */
    public void draw(MotionEvent event, RectF rectF)
    {
        if (mBitmap != null)
        {
            // Checked before setPixel because Android throws when writing to a recycled bitmap;
            // dropping the reference sends the next call straight to the null path.
            if (mBitmap.isRecycled())
            {
                mBitmap = null;
                return;
            }
            // Writes 0 into the top-left pixel before every native draw; Android also throws here
            // if the bitmap is immutable, so setBitmap needs a mutable bitmap for drawing to work.
            mBitmap.setPixel(0, 0, 0);
            // getToolType(0) reports only the first pointer's tool; a false result becomes an
            // unchecked exception carrying SpenError.getError() and this pen's toString().
            if (Native_draw(nativeObliquePen, event, rectF, event.getToolType(0)) == false)
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * Same guard sequence as draw, including the recycled check and the pixel write, but ends in
     * the native redraw entry instead.
     */
    public void redrawPen(MotionEvent event, RectF rectF)
    {
        if (mBitmap != null)
        {
            if (mBitmap.isRecycled())
            {
                mBitmap = null;
                return;
            }
            mBitmap.setPixel(0, 0, 0);
            if (Native_redraw(nativeObliquePen, event, rectF, event.getToolType(0)) == false)
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * The Java reference is updated even for null, but a null bitmap is never passed to native
     * code, so native code is not told of the change while draw and redrawPen stop at their null
     * check.
     */
    public void setBitmap(Bitmap bitmap)
    {
        mBitmap = bitmap;
        if (bitmap == null)
            return;
        // If this native call fails, mBitmap already holds the new bitmap when the exception is
        // raised, so later draw calls will still try to use it.
        if (Native_setBitmap(nativeObliquePen, bitmap) == false)
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    /**
     * The limits reported by getMinSettingValue and getMaxSettingValue are not checked here; an
     * out-of-range width surfaces only if native code returns false.
     */
    public void setSize(float width)
    {
        if (Native_setSize(nativeObliquePen, width) == false)
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    /**
     * Getters forward the native value without any error check.
     */
    public float getSize()
    {
        return Native_getSize(nativeObliquePen);
    }

    public float getMinSettingValue()
    {
        return Native_getMinSettingValue(nativeObliquePen);
    }

    public float getMaxSettingValue()
    {
        return Native_getMaxSettingValue(nativeObliquePen);
    }

    public void setColor(int color)
    {
        if (Native_setColor(nativeObliquePen, color) == false)
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    public int getColor()
    {
        return Native_getColor(nativeObliquePen);
    }

    public void setCurveEnabled(boolean enable)
    {
        if (Native_setCurveEnabled(nativeObliquePen, enable) == false)
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    public boolean isCurveEnabled()
    {
        return Native_isCurveEnabled(nativeObliquePen);
    }

    public void setEraserEnabled(boolean enable)
    {
        if (Native_setEraserEnabled(nativeObliquePen, enable) == false)
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    public boolean isEraserEnabled()
    {
        return Native_isEraserEnabled(nativeObliquePen);
    }

    /**
     * Both densities go to native code unchanged; a false result becomes an unchecked exception.
     */
    public void setScreenResolution(int xPpi, int yPpi)
    {
        if (Native_setScreenResolution(nativeObliquePen, xPpi, yPpi) == false)
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    public void setAdvancedSetting(String xmlString)
    {
        // The XML string is handed over untouched, including null; a false native result raises an
        // unchecked exception.
        if (Native_setAdvancedSetting(nativeObliquePen, xmlString) == false)
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }

    public String getAdvancedSetting()
    {
        return Native_getAdvancedSetting(nativeObliquePen);
    }

    /**
     * Computes bounds in native code from parallel per-point arrays of positions, pressures and
     * time stamps; their lengths are not checked against each other on the Java side.
     */
    public RectF getStrokeRect(PointF[] pts, float[] pressure, int[] timeStamp, float width, boolean isContinuous, String xmlString)
    {
        return Native_getStrokeRect(nativeObliquePen, pts, pressure, timeStamp, width, isContinuous, xmlString);
    }

    /**
     * attrID goes to native code unchanged, and the boolean result is not error-checked.
     */
    public boolean getPenAttribute(int attrID)
    {
        return Native_getPenAttribute(nativeObliquePen, attrID);
    }

    // Native methods.
    private native static int native_init();
    /**
     * Int-handle overloads, used when mIs64 is false; native_init has to differ by name from
     * native_init_64 because Java cannot overload on return type alone.
     */
    private native static void native_finalize(int nativeObliquePen);
    private native static boolean native_construct(int nativeObliquePen);
    private native static void native_onLoad(int nativeObliquePen);
    private native static void native_onUnload(int nativeObliquePen);
    private native static boolean native_setProperty(int nativeObliquePen, Bundle bundle);
    private native static boolean native_getProperty(int nativeObliquePen, Bundle bundle);
    private native static boolean native_start(int nativeObliquePen, MotionEvent event, RectF rectF, int toolType);
    private native static boolean native_move(int nativeObliquePen, MotionEvent event, RectF rectF, int toolType);
    private native static boolean native_end(int nativeObliquePen, MotionEvent event, RectF rectF, int toolType);
    private native static boolean native_draw(int nativeObliquePen, MotionEvent event, RectF rectF, int toolType);
    private native static boolean native_redraw(int nativeObliquePen, MotionEvent event, RectF rectF, int toolType);
    private native static boolean native_setBitmap(int nativeObliquePen, Bitmap bitmap);
    private native static boolean native_setDepthMapBitmap(int nativeObliquePen, Bitmap bitmap);
    private native static boolean native_setReferenceBitmap(int nativeObliquePen, Bitmap bitmap);
    private native static boolean native_setSize(int nativeObliquePen, float width);
    private native static float native_getSize(int nativeObliquePen);
    private native static float native_getMinSettingValue(int nativeObliquePen);
    private native static float native_getMaxSettingValue(int nativeObliquePen);
    private native static boolean native_setColor(int nativeObliquePen, int color);
    private native static int native_getColor(int nativeObliquePen);
    private native static boolean native_setCurveEnabled(int nativeObliquePen, boolean enable);
    private native static boolean native_isCurveEnabled(int nativeObliquePen);
    private native static boolean native_setEraserEnabled(int nativeObliquePen, boolean enable);
    private native static boolean native_isEraserEnabled(int nativeObliquePen);
    private native static boolean native_setScreenResolution(int nativeObliquePen, int xPpi, int yPpi);
    private native static boolean native_setAdvancedSetting(int nativeObliquePen, String xmlString);
    private native static String native_getAdvancedSetting(int nativeObliquePen);
    private native static RectF native_getStrokeRect(int nativeObliquePen, PointF[] pts, float[] pressure, int[] timeStamp, float width, boolean isContinuous, String xmlString);
    private native static boolean native_getPenAttribute(int nativeObliquePen, int attrID);

    /**
     * Long-handle overloads, used when mIs64 is true; apart from init, each shares its name with
     * an int overload, and the compiler picks between them by the handle's static type.
     */
    private native static long native_init_64();
    private native static void native_finalize(long nativeObliquePen);
    private native static boolean native_construct(long nativeObliquePen);
    private native static void native_onLoad(long nativeObliquePen);
    private native static void native_onUnload(long nativeObliquePen);
    private native static boolean native_setProperty(long nativeObliquePen, Bundle bundle);
    private native static boolean native_getProperty(long nativeObliquePen, Bundle bundle);
    private native static boolean native_start(long nativeObliquePen, MotionEvent event, RectF rectF, int toolType);
    private native static boolean native_move(long nativeObliquePen, MotionEvent event, RectF rectF, int toolType);
    private native static boolean native_end(long nativeObliquePen, MotionEvent event, RectF rectF, int toolType);
    private native static boolean native_draw(long nativeObliquePen, MotionEvent event, RectF rectF, int toolType);
    private native static boolean native_redraw(long nativeObliquePen, MotionEvent event, RectF rectF, int toolType);
    private native static boolean native_setBitmap(long nativeObliquePen, Bitmap bitmap);
    private native static boolean native_setDepthMapBitmap(long nativeObliquePen, Bitmap bitmap);
    private native static boolean native_setReferenceBitmap(long nativeObliquePen, Bitmap bitmap);
    private native static boolean native_setSize(long nativeObliquePen, float width);
    private native static float native_getSize(long nativeObliquePen);
    private native static float native_getMinSettingValue(long nativeObliquePen);
    private native static float native_getMaxSettingValue(long nativeObliquePen);
    private native static boolean native_setColor(long nativeObliquePen, int color);
    private native static int native_getColor(long nativeObliquePen);
    private native static boolean native_setCurveEnabled(long nativeObliquePen, boolean enable);
    private native static boolean native_isCurveEnabled(long nativeObliquePen);
    private native static boolean native_setEraserEnabled(long nativeObliquePen, boolean enable);
    private native static boolean native_isEraserEnabled(long nativeObliquePen);
    private native static boolean native_setScreenResolution(long nativeObliquePen, int xPpi, int yPpi);
    private native static boolean native_setAdvancedSetting(long nativeObliquePen, String xmlString);
    private native static String native_getAdvancedSetting(long nativeObliquePen);
    private native static RectF native_getStrokeRect(long nativeObliquePen, PointF[] pts, float[] pressure, int[] timeStamp, float width, boolean isContinuous, String xmlString);
    private native static boolean native_getPenAttribute(long nativeObliquePen, int attrID);

    /**
     * Command entry declared for both handle widths, taking and returning an untyped list.
     */
    private native static ArrayList<Object> native_command(int nativeObliquePen, int commandID, ArrayList<Object> commandArg);
    private native static ArrayList<Object> native_command(long nativeObliquePen, int commandID, ArrayList<Object> commandArg);

    /**
     * Runs during construction, so mIs64 must already be set. On 32-bit the int result is
     * sign-extended into the long field, and the (int) casts below undo that exactly: an int of
     * -2147483648 becomes long -2147483648 and narrows back to the same int.
     */
    private long Native_init()                                                                       { return mIs64 ? native_init_64() : native_init(); }

    /**
     * Every helper follows this pattern: on 64-bit the long handle goes through as is; otherwise
     * it is narrowed to its low 32 bits, which loses nothing because it came from an int.
     */
    private boolean Native_construct(long nativeObliquePen)                                          { return mIs64 ? native_construct(nativeObliquePen) : native_construct((int)nativeObliquePen); }

    /**
     * Void natives use if/else rather than the conditional operator, since a conditional
     * expression cannot yield void.
     */
    private void Native_onLoad(long nativeObliquePen)                                                { if (mIs64) native_onLoad(nativeObliquePen); else native_onLoad((int)nativeObliquePen); }

    private void Native_onUnload(long nativeObliquePen)                                              { if (mIs64) native_onUnload(nativeObliquePen); else native_onUnload((int)nativeObliquePen); }

    private boolean Native_setProperty(long nativeObliquePen, Bundle bundle)                         { return mIs64 ? native_setProperty(nativeObliquePen, bundle) : native_setProperty((int)nativeObliquePen, bundle); }

    private boolean Native_getProperty(long nativeObliquePen, Bundle bundle)                         { return mIs64 ? native_getProperty(nativeObliquePen, bundle) : native_getProperty((int)nativeObliquePen, bundle); }

    /**
     * toolType is passed through unchanged; draw and redrawPen take it from the event's first
     * pointer.
     */
    private boolean Native_draw(long nativeObliquePen, MotionEvent event, RectF rectF, int toolType) { return mIs64 ? native_draw(nativeObliquePen, event, rectF, toolType) : native_draw((int)nativeObliquePen, event, rectF, toolType); }

    /**
     * Same dispatch as Native_draw, but used only by redrawPen after its bitmap guards.
     */
    private boolean Native_redraw(long nativeObliquePen, MotionEvent event, RectF rectF, int toolType){ return mIs64 ? native_redraw(nativeObliquePen, event, rectF, toolType) : native_redraw((int)nativeObliquePen, event, rectF, toolType); }

    /**
     * setBitmap calls this only with a non-null bitmap, so native code never receives null through
     * this path.
     */
    private boolean Native_setBitmap(long nativeObliquePen, Bitmap bitmap)                           { return mIs64 ? native_setBitmap(nativeObliquePen, bitmap) : native_setBitmap((int)nativeObliquePen, bitmap); }

    /**
     * Returns the native success flag that setSize turns into an exception on false.
     */
    private boolean Native_setSize(long nativeObliquePen, float width)                               { return mIs64 ? native_setSize(nativeObliquePen, width) : native_setSize((int)nativeObliquePen, width); }

    private float   Native_getSize(long nativeObliquePen)                                            { return mIs64 ? native_getSize(nativeObliquePen) : native_getSize((int)nativeObliquePen); }

    private float   Native_getMinSettingValue(long nativeObliquePen)                                 { return mIs64 ? native_getMinSettingValue(nativeObliquePen) : native_getMinSettingValue((int)nativeObliquePen); }

    private float   Native_getMaxSettingValue(long nativeObliquePen)                                 { return mIs64 ? native_getMaxSettingValue(nativeObliquePen) : native_getMaxSettingValue((int)nativeObliquePen); }

    /**
     * The color int is passed through unchanged on both word sizes; only the handle is narrowed.
     */
    private boolean Native_setColor(long nativeObliquePen, int color)                                { return mIs64 ? native_setColor(nativeObliquePen, color) : native_setColor((int)nativeObliquePen, color); }

    private int     Native_getColor(long nativeObliquePen)                                           { return mIs64 ? native_getColor(nativeObliquePen) : native_getColor((int)nativeObliquePen); }

    private boolean Native_setCurveEnabled(long nativeObliquePen, boolean enable)                    { return mIs64 ? native_setCurveEnabled(nativeObliquePen, enable) : native_setCurveEnabled((int)nativeObliquePen, enable); }

    private boolean Native_isCurveEnabled(long nativeObliquePen)                                     { return mIs64 ? native_isCurveEnabled(nativeObliquePen) : native_isCurveEnabled((int)nativeObliquePen); }

    private boolean Native_setEraserEnabled(long nativeObliquePen, boolean enable)                   { return mIs64 ? native_setEraserEnabled(nativeObliquePen, enable) : native_setEraserEnabled((int)nativeObliquePen, enable); }

    private boolean Native_isEraserEnabled(long nativeObliquePen)                                    { return mIs64 ? native_isEraserEnabled(nativeObliquePen) : native_isEraserEnabled((int)nativeObliquePen); }

    private boolean Native_setScreenResolution(long nativeObliquePen, int xPpi, int yPpi)            { return mIs64 ? native_setScreenResolution(nativeObliquePen, xPpi, yPpi) : native_setScreenResolution((int)nativeObliquePen, xPpi, yPpi); }

    /**
     * The string reference is passed as is to whichever overload applies.
     */
    private boolean Native_setAdvancedSetting(long nativeObliquePen, String xmlString)               { return mIs64 ? native_setAdvancedSetting(nativeObliquePen, xmlString) : native_setAdvancedSetting((int)nativeObliquePen, xmlString); }

    private String  Native_getAdvancedSetting(long nativeObliquePen)                                 { return mIs64 ? native_getAdvancedSetting(nativeObliquePen) : native_getAdvancedSetting((int)nativeObliquePen); }

    /**
     * The arrays and the XML string are passed by reference to native code, with no copy made on
     * the Java side.
     */
    private RectF   Native_getStrokeRect(long nativeObliquePen, PointF[] pts, float[] pressure, int[] timeStamp, float width, boolean isContinuous, String xmlString) { return mIs64 ? native_getStrokeRect(nativeObliquePen, pts, pressure, timeStamp, width, isContinuous, xmlString) : native_getStrokeRect((int)nativeObliquePen, pts, pressure, timeStamp, width, isContinuous, xmlString); }

    /**
     * Same dispatch pattern; attrID is never narrowed or altered, only the handle.
     */
    private boolean Native_getPenAttribute(long nativeObliquePen, int attrID)                        { return mIs64 ? native_getPenAttribute(nativeObliquePen, attrID) : native_getPenAttribute((int)nativeObliquePen, attrID); }
}
