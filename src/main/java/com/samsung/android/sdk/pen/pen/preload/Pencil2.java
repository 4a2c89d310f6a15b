/*
 * Wraps a native pencil brush as a SpenPenInterface plugin, with nearly all the work done in
 * native code through a handle created when the object is built. Each public method calls a
 * private Native_ wrapper, which picks the long or int overload of the matching native method
 * depending on whether Spen reports a 32-bit OS; on 32-bit the stored long handle is narrowed back
 * to int. Setters check the native boolean result and turn a false into an unchecked exception
 * through SpenError. Drawing works only while a bitmap is held: setBitmap stores it and hands it
 * to native code, draw and redrawPen skip when none is held, and onUnload drops it.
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
 * Implements the plugin pen contract by delegation. Apart from the bitmap reference and the
 * word-size flag, state such as size, color, curve and eraser flags lives on the native side and
 * is read back through the getters.
 */
public class Pencil2 implements SpenPenInterface {

    /**
     * Selects which native overload every wrapper calls. It is set in the constructor before
     * Native_init runs, because Native_init reads it to choose between native_init and
     * native_init_64.
     */
    private boolean mIs64 = false;
    /**
     * Target bitmap last given to setBitmap; null makes draw and redrawPen return without doing
     * anything.
     */
    private Bitmap mBitmap;
    /**
     * Handle of the native pencil, kept as a long for both word sizes. On 32-bit it holds a
     * sign-extended int, so the (int) casts in the wrappers give back the exact value native_init
     * returned.
     */
    public final long nativePencil2;

    public Pencil2()
    {
        // Any value other than 32 counts as 64-bit, so osType 64 sets mIs64 to true and only
        // exactly 32 keeps the int overloads.
        if(Spen.osType() != 32) {
            mIs64 = true;
        } else {
            mIs64 = false;
        }

        // Must come after the mIs64 branch above, since the field initializer alone would always
        // pick the 32-bit native_init.
        nativePencil2 = Native_init();
    }

    public void construct() {
        // The boolean from Native_construct is discarded, so a failed construct raises no error
        // here, unlike the setters below.
        Native_construct(nativePencil2);
    }

    @Override
    public void onLoad(Context context) {
        // The context argument is not passed on; only the handle reaches native code.
        Native_onLoad(nativePencil2);
    }

    @Override
    public void onUnload() {
        // Clearing the reference first means any draw or redrawPen call after unloading does
        // nothing instead of reaching native code with a bitmap.
        mBitmap = null;
        Native_onUnload(nativePencil2);
    }

    @Override
    public String getPrivateKeyHint() {
        // No key hint is offered, and unlock below accepts any key, including null.
        return null;
    }

    @Override
    public boolean unlock(String privateKey) {
        return true;
    }

    @Override
    public void setProperty(Bundle b) {
        // The Bundle is filled or read entirely in native code; the native boolean result is
        // ignored for both setProperty and getProperty.
        Native_setProperty(nativePencil2, b);
    }

    @Override
    public void getProperty(Bundle b) {
        Native_getProperty(nativePencil2, b);
    }

    @Override
    public long getNativeHandle() {
        return nativePencil2;
    }

    @Override
    public void draw(MotionEvent event, RectF dirtyRect) {
        // With no bitmap held, the call returns silently and dirtyRect is left as passed in.
        if (mBitmap != null) {
            // A recycled bitmap is dropped rather than drawn into; later calls then take the null
            // path until setBitmap supplies a new one.
            if (mBitmap.isRecycled()) {
                mBitmap = null;
                return;
            }
            // Writes 0 to pixel (0,0) before the native draw. On Android, setPixel on an immutable
            // bitmap throws IllegalStateException, so such a bitmap fails here in Java before
            // native code runs.
            mBitmap.setPixel(0, 0, 0);
            // Only the tool type of pointer index 0 is passed along. A false result raises an
            // unchecked exception carrying the current SpenError code and this object's toString.
            if (!Native_draw(nativePencil2, event, dirtyRect, event.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override
    public void redrawPen(MotionEvent event, RectF dirtyRect) {
        // Same guards and pixel write as draw, but this path calls native_redraw, so a recycled
        // bitmap is cleared here too.
        if (mBitmap != null) {
            if (mBitmap.isRecycled()) {
                mBitmap = null;
                return;
            }
            mBitmap.setPixel(0, 0, 0);
            // Failure is reported the same way as in draw, with the error code taken from
            // SpenError after the native call.
            if (!Native_redraw(nativePencil2, event, dirtyRect, event.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The field is set before the null check, so passing null clears the stored bitmap without
        // calling native code; draw and redrawPen then become no-ops.
        mBitmap = bitmap;
        if (bitmap == null) {
            return;
        }
        // If native setup fails, the exception is thrown after mBitmap was already replaced, so
        // getBitmap returns the new bitmap even though native code rejected it.
        if (!Native_setBitmap(nativePencil2, bitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void setSize(float size) {
        // The size goes to native code unchecked here; any limit check happens there and shows up
        // only as a false result and the exception.
        if (!Native_setSize(nativePencil2, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public float getSize() {
        return Native_getSize(nativePencil2);
    }

    @Override
    public float getMinSettingValue() {
        // The minimum and maximum come straight from native code and are not compared with getSize
        // in Java.
        return Native_getMinSettingValue(nativePencil2);
    }

    @Override
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(nativePencil2);
    }

    @Override
    public void setColor(int color) {
        // The int color is forwarded unchanged; getColor reads it back from native code instead of
        // from a Java field.
        if (!Native_setColor(nativePencil2, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public int getColor() {
        return Native_getColor(nativePencil2);
    }

    @Override
    public void setCurveEnabled(boolean enable) {
        // Curve and eraser flags follow the same rule: set through native code, with a false
        // result turned into an exception, and read back from native code.
        if (!Native_setCurveEnabled(nativePencil2, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(nativePencil2);
    }

    @Override
    public void setEraserEnabled(boolean enable) {
        if (!Native_setEraserEnabled(nativePencil2, enable)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(nativePencil2);
    }

    @Override
    public void setScreenResolution(int width, int height) {
        // Width and height go to native code as given, and a false result throws like the other
        // setters.
        if (!Native_setScreenResolution(nativePencil2, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public void setAdvancedSetting(String name) {
        // A null or empty name is a no-op with no native call and no error; for example ""
        // short-circuits at isEmpty and returns.
        if (name != null && !name.isEmpty() && !Native_setAdvancedSetting(nativePencil2, name)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override
    public String getAdvancedSetting() {
        // Returns whatever string native code reports, which may differ from the last name passed
        // in if that name was skipped as empty.
        return Native_getAdvancedSetting(nativePencil2);
    }

    @Override
    public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup vg) {
    }

    @Override
    public void hideAdvancedSetting() {
    }

    @Override
    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] toolTypes, float range, boolean softPen, String contextName) {
        // The arrays and parameters are passed through without length or null checks; the bounding
        // rectangle is built in native code and returned as received.
        return Native_getStrokeRect(nativePencil2,
                points, pressures, toolTypes, range, softPen, contextName);
    }

    @Override
    public boolean getPenAttribute(int attribute) {
        // The attribute code is passed through, and its meaning is defined on the native side.
        return Native_getPenAttribute(nativePencil2, attribute);
    }

    @Override
    public void setReferenceBitmap(Bitmap bitmap) {
    }

    @Override
    public void setDepthMapBitmap(Bitmap bitmap) {
    }

    /** Native Function Wrapper */
    private long Native_init(){
        // On 32-bit the int result of native_init is widened to long with sign extension, so a
        // negative handle such as -8 stays -8 after the later (int) cast.
        if(mIs64){
            return native_init_64();
        }else{
            return native_init();
        }
    }

    private boolean Native_construct(long nativeObj){
        if(mIs64){
            return native_construct(nativeObj);
        }else{
            // Narrowing keeps the low 32 bits; since a 32-bit handle started as an int, this
            // matches the original value, which every wrapper below relies on.
            return native_construct((int)nativeObj);
        }
    }

    private void Native_onLoad(long nativeObj){
        if(mIs64){
            native_onLoad(nativeObj);
        }else{
            native_onLoad((int)nativeObj);
        }
    }

    private void Native_onUnload(long nativeObj){
        if(mIs64){
            native_onUnload(nativeObj);
        }else{
            native_onUnload((int)nativeObj);
        }
    }

    private boolean Native_setProperty(long nativeObj, Bundle b){
        if(mIs64){
            return native_setProperty(nativeObj, b);
        }else{
            return native_setProperty((int)nativeObj, b);
        }
    }

    /**
     * The Bundle is passed by reference, so native code can write properties into the caller's
     * object.
     */
    private boolean Native_getProperty(long nativeObj, Bundle b){
        if(mIs64){
            return native_getProperty(nativeObj, b);
        }else{
            return native_getProperty((int)nativeObj, b);
        }
    }

    /**
     * The same dispatch covers draw and redraw; the tool type has already been taken from the
     * event by the caller.
     */
    private boolean Native_draw(long nativeObj, MotionEvent event, RectF dirtyRect, int toolType){
        if(mIs64){
            return native_draw(nativeObj, event, dirtyRect, toolType);
        }else{
            return native_draw((int)nativeObj, event, dirtyRect, toolType);
        }
    }

    private boolean Native_redraw(long nativeObj, MotionEvent event, RectF dirtyRect, int toolType){
        if(mIs64){
            return native_redraw(nativeObj, event, dirtyRect, toolType);
        }else{
            return native_redraw((int)nativeObj, event, dirtyRect, toolType);
        }
    }

    /**
     * Receives a non-null bitmap only, because setBitmap returns early on null before reaching
     * this wrapper.
     */
    private boolean Native_setBitmap(long nativeObj, Bitmap bit){
        if(mIs64){
            return native_setBitmap(nativeObj, bit);
        }else{
            return native_setBitmap((int)nativeObj, bit);
        }
    }

    private boolean Native_setSize(long nativeObj, float size){
        if(mIs64){
            return native_setSize(nativeObj, size);
        }else{
            return native_setSize((int)nativeObj, size);
        }
    }

    private float Native_getSize(long nativeObj){
        if(mIs64){
            return native_getSize(nativeObj);
        }else{
            return native_getSize((int)nativeObj);
        }
    }

    private float Native_getMinSettingValue(long nativeObj){
        if(mIs64){
            return native_getMinSettingValue(nativeObj);
        }else{
            return native_getMinSettingValue((int)nativeObj);
        }
    }

    private float Native_getMaxSettingValue(long nativeObj){
        if(mIs64){
            return native_getMaxSettingValue(nativeObj);
        }else{
            return native_getMaxSettingValue((int)nativeObj);
        }
    }

    private boolean Native_setColor(long nativeObj, int color){
        if(mIs64){
            return native_setColor(nativeObj, color);
        }else{
            return native_setColor((int)nativeObj, color);
        }
    }

    private int Native_getColor(long nativeObj){
        if(mIs64){
            return native_getColor(nativeObj);
        }else{
            return native_getColor((int)nativeObj);
        }
    }

    private boolean Native_setCurveEnabled(long nativeObj, boolean enable){
        if(mIs64){
            return native_setCurveEnabled(nativeObj, enable);
        }else{
            return native_setCurveEnabled((int)nativeObj, enable);
        }
    }

    private boolean Native_isCurveEnabled(long nativeObj){
        if(mIs64){
            return native_isCurveEnabled(nativeObj);
        }else{
            return native_isCurveEnabled((int)nativeObj);
        }
    }

    private boolean Native_setEraserEnabled(long nativeObj, boolean enable){
        if(mIs64){
            return native_setEraserEnabled(nativeObj, enable);
        }else{
            return native_setEraserEnabled((int)nativeObj, enable);
        }
    }

    private boolean Native_isEraserEnabled(long nativeObj){
        if(mIs64){
            return native_isEraserEnabled(nativeObj);
        }else{
            return native_isEraserEnabled((int)nativeObj);
        }
    }

    private boolean Native_setScreenResolution(long nativeObj, int width, int height){
        if(mIs64){
            return native_setScreenResolution(nativeObj, width, height);
        }else{
            return native_setScreenResolution((int)nativeObj, width, height);
        }
    }

    /**
     * Receives only a non-empty option, since setAdvancedSetting filters out null and "" before
     * calling.
     */
    private boolean Native_setAdvancedSetting(long nativeObj, String option){
        if(mIs64){
            return native_setAdvancedSetting(nativeObj, option);
        }else{
            return native_setAdvancedSetting((int)nativeObj, option);
        }
    }

    private String Native_getAdvancedSetting(long nativeObj){
        if(mIs64){
            return native_getAdvancedSetting(nativeObj);
        }else{
            return native_getAdvancedSetting((int)nativeObj);
        }
    }

    /**
     * The seven arguments are forwarded unchanged on both paths; only the handle type differs.
     */
    private RectF Native_getStrokeRect(long nativeObj,
                                 PointF[] points, float[] pressures, int[] toolTypes, float range, boolean softPen, String contextName){
        if(mIs64){
            return native_getStrokeRect(nativeObj,
                    points, pressures, toolTypes, range, softPen, contextName);
        }else{
            return native_getStrokeRect((int)nativeObj,
                    points, pressures, toolTypes, range, softPen, contextName);
        }
    }

    private boolean Native_getPenAttribute(long nativeObj, int attribute){
        if(mIs64){
            return native_getPenAttribute(nativeObj, attribute);
        }else{
            return native_getPenAttribute((int)nativeObj, attribute);
        }
    }

    /**
     * Native methods come in pairs overloaded on the handle type. The Java compiler picks int or
     * long from the static type of the first argument, which is why the wrappers must cast to int
     * on the 32-bit path.
     */
    private native static int native_init();
    private native static long native_init_64();
    private native static boolean native_construct(int nativeObj);
    private native static boolean native_construct(long nativeObj);
    private native static void native_finalize(int nativeObj);
    private native static void native_finalize(long nativeObj);
    private native static void native_onLoad(int nativeObj);
    private native static void native_onLoad(long nativeObj);
    private native static void native_onUnload(int nativeObj);
    private native static void native_onUnload(long nativeObj);
    private native static boolean native_setProperty(int nativeObj, Bundle b);
    private native static boolean native_setProperty(long nativeObj, Bundle b);
    private native static boolean native_getProperty(int nativeObj, Bundle b);
    private native static boolean native_getProperty(long nativeObj, Bundle b);
    private native static boolean native_start(int nativeObj, MotionEvent event, RectF dirtyRect, int toolType);
    private native static boolean native_start(long nativeObj, MotionEvent event, RectF dirtyRect, int toolType);
    private native static boolean native_move(int nativeObj, MotionEvent event, RectF dirtyRect, int toolType);
    private native static boolean native_move(long nativeObj, MotionEvent event, RectF dirtyRect, int toolType);
    private native static boolean native_draw(int nativeObj, MotionEvent event, RectF dirtyRect, int toolType);
    private native static boolean native_draw(long nativeObj, MotionEvent event, RectF dirtyRect, int toolType);
    private native static boolean native_redraw(int nativeObj, MotionEvent event, RectF dirtyRect, int toolType);
    private native static boolean native_redraw(long nativeObj, MotionEvent event, RectF dirtyRect, int toolType);
    private native static boolean native_end(int nativeObj, MotionEvent event, RectF dirtyRect, int toolType);
    private native static boolean native_end(long nativeObj, MotionEvent event, RectF dirtyRect, int toolType);
    private native static boolean native_setBitmap(int nativeObj, Bitmap bit);
    private native static boolean native_setBitmap(long nativeObj, Bitmap bit);
    private native static boolean native_setSize(int nativeObj, float size);
    private native static boolean native_setSize(long nativeObj, float size);
    private native static float native_getSize(int nativeObj);
    private native static float native_getSize(long nativeObj);
    private native static float native_getMinSettingValue(int nativeObj);
    private native static float native_getMinSettingValue(long nativeObj);
    private native static float native_getMaxSettingValue(int nativeObj);
    private native static float native_getMaxSettingValue(long nativeObj);
    private native static boolean native_setColor(int nativeObj, int color);
    private native static boolean native_setColor(long nativeObj, int color);
    private native static int native_getColor(int nativeObj);
    private native static int native_getColor(long nativeObj);
    private native static boolean native_setCurveEnabled(int nativeObj, boolean enable);
    private native static boolean native_setCurveEnabled(long nativeObj, boolean enable);
    private native static boolean native_isCurveEnabled(int nativeObj);
    private native static boolean native_isCurveEnabled(long nativeObj);
    private native static boolean native_setEraserEnabled(int nativeObj, boolean enable);
    private native static boolean native_setEraserEnabled(long nativeObj, boolean enable);
    private native static boolean native_isEraserEnabled(int nativeObj);
    private native static boolean native_isEraserEnabled(long nativeObj);
    private native static boolean native_setScreenResolution(int nativeObj, int width, int height);
    private native static boolean native_setScreenResolution(long nativeObj, int width, int height);
    private native static boolean native_setAdvancedSetting(int nativeObj, String option);
    private native static boolean native_setAdvancedSetting(long nativeObj, String option);
    private native static String native_getAdvancedSetting(int nativeObj);
    private native static String native_getAdvancedSetting(long nativeObj);
    private native static boolean native_setReferenceBitmap(int nativeObj, Bitmap bit);
    private native static boolean native_setReferenceBitmap(long nativeObj, Bitmap bit);
    private native static boolean native_setDepthMapBitmap(int nativeObj, Bitmap bit);
    private native static boolean native_setDepthMapBitmap(long nativeObj, Bitmap bit);
    private native static ArrayList<Object> native_command(int nativeObj, int id, ArrayList<Object> obj);
    private native static ArrayList<Object> native_command(long nativeObj, int id, ArrayList<Object> obj);
    /**
     * Both overloads return a RectF built by native code, which reaches the caller of
     * getStrokeRect through Native_getStrokeRect without change.
     */
    private native static RectF native_getStrokeRect(int nativeObj,
                                              PointF[] points, float[] pressures, int[] toolTypes, float range, boolean softPen, String contextName);
    private native static RectF native_getStrokeRect(long nativeObj,
                                              PointF[] points, float[] pressures, int[] toolTypes, float range, boolean softPen, String contextName);
    /**
     * Returns the native answer for the given attribute code on either word size.
     */
    private native static boolean native_getPenAttribute(int nativeObj, int attribute);
    private native static boolean native_getPenAttribute(long nativeObj, int attribute);
}
