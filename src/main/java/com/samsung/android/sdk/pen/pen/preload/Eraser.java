/*
 * Java side of a pen plugin that keeps its eraser state in a native object and reaches it through
 * a handle created once in the constructor. Most interface methods call a private Native_ helper,
 * which picks the long or int overload of the matching JNI method from the mIs64 flag fixed at
 * construction. Setters and draw calls turn a false native result into a call to
 * SpenError.ThrowUncheckedException, while getters return the native value unchecked. The
 * Java-held bitmap is the one piece of state shared between calls: draw and redrawPen reach native
 * code only while a non-recycled bitmap is set, so setBitmap must come first, and onUnload clears
 * it.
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

public class Eraser implements SpenPenInterface {
    /**
     * Canvas bitmap last passed to setBitmap; when null, draw and redrawPen return without
     * touching native code, and it is reset to null once found recycled.
     */
    private Bitmap mBitmap;
    /**
     * Chooses between the long and int overloads of every native call; set once in the constructor
     * and never changed, so the handle width stays consistent for the object's lifetime.
     */
    private boolean mIs64 = false;
    /**
     * Native handle from Native_init, kept as a long even on the 32-bit path so all helpers share
     * one signature; final, so one Eraser always maps to the same native object.
     */
    public final long nativeEraser;

    /**
     * Each native method is declared twice, once taking an int handle and once a long handle; the
     * Native_ helpers below pick one of the pair per call.
     */
    private static native ArrayList<Object> native_command(int handle, int command, ArrayList<Object> arrayList);

    private static native ArrayList<Object> native_command(long handle, int command, ArrayList<Object> arrayList);

    private static native boolean native_construct(int handle);

    private static native boolean native_construct(long handle);

    private static native boolean native_draw(int handle, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_draw(long handle, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_end(int handle, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_end(long handle, MotionEvent motionEvent, RectF rectF, int toolType);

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

    private static native boolean native_getProperty(int handle, Bundle bundle);

    private static native boolean native_getProperty(long handle, Bundle bundle);

    private static native float native_getSize(int handle);

    private static native float native_getSize(long handle);

    private static native RectF native_getStrokeRect(int handle, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advancedSetting);

    private static native RectF native_getStrokeRect(long handle, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advancedSetting);

    /**
     * 32-bit handle creator; its int result is widened to long in Native_init and narrowed back
     * with (int) in every helper.
     */
    private static native int native_init();

    /**
     * 64-bit handle creator, used when mIs64 is true.
     */
    private static native long native_init_64();

    private static native boolean native_isCurveEnabled(int handle);

    private static native boolean native_isCurveEnabled(long handle);

    private static native boolean native_isEraserEnabled(int handle);

    private static native boolean native_isEraserEnabled(long handle);

    private static native boolean native_move(int handle, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_move(long handle, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native void native_onLoad(int handle);

    private static native void native_onLoad(long handle);

    private static native void native_onUnload(int handle);

    private static native void native_onUnload(long handle);

    private static native boolean native_redraw(int handle, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_redraw(long handle, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_setAdvancedSetting(int handle, String setting);

    private static native boolean native_setAdvancedSetting(long handle, String setting);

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

    private static native boolean native_setProperty(int handle, Bundle bundle);

    private static native boolean native_setProperty(long handle, Bundle bundle);

    private static native boolean native_setReferenceBitmap(int handle, Bitmap bitmap);

    private static native boolean native_setReferenceBitmap(long handle, Bitmap bitmap);

    private static native boolean native_setScreenResolution(int handle, int width, int height);

    private static native boolean native_setScreenResolution(long handle, int width, int height);

    private static native boolean native_setSize(int handle, float size);

    private static native boolean native_setSize(long handle, float size);

    private static native boolean native_start(int handle, MotionEvent motionEvent, RectF rectF, int toolType);

    private static native boolean native_start(long handle, MotionEvent motionEvent, RectF rectF, int toolType);

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public String getPrivateKeyHint() {
        return null;
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public boolean unlock(String key) {
        return true;
    }

    /**
     * mIs64 must be set before Native_init runs, because Native_init reads it to choose which
     * creator to call; swapping these two lines would always take the 32-bit path.
     */
    public Eraser() {
        // Any osType value other than 32 selects the 64-bit overloads.
        this.mIs64 = Spen.osType() != 32;
        this.nativeEraser = Native_init();
    }

    /**
     * Separate from the constructor and not part of the interface, so callers invoke it themselves
     * after creating the object; unlike the setters, its boolean result is discarded.
     */
    public void construct() {
        Native_construct(this.nativeEraser);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void onLoad(Context context) {
        Native_onLoad(this.nativeEraser);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void onUnload() {
        this.mBitmap = null;
        Native_onUnload(this.nativeEraser);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setProperty(Bundle bundle) {
        Native_setProperty(this.nativeEraser, bundle);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void getProperty(Bundle bundle) {
        Native_getProperty(this.nativeEraser, bundle);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public long getNativeHandle() {
        return this.nativeEraser;
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void draw(MotionEvent motionEvent, RectF rectF) {
        Bitmap bitmap = this.mBitmap;
        if (bitmap != null) {
            // Checked before setPixel, because writing to a recycled bitmap would fail on the Java
            // side.
            if (bitmap.isRecycled()) {
                this.mBitmap = null;
                return;
            }
            // Writes transparent black to pixel (0, 0) on every draw; Bitmap.setPixel needs a
            // mutable bitmap, so an immutable one fails here before native code runs.
            this.mBitmap.setPixel(0, 0, 0);
            // The tool type comes from pointer index 0 only, so a multi-pointer event is drawn
            // with the first pointer's tool type.
            if (!Native_draw(this.nativeEraser, motionEvent, rectF, motionEvent.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void redrawPen(MotionEvent motionEvent, RectF rectF) {
        Bitmap bitmap = this.mBitmap;
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                this.mBitmap = null;
                return;
            }
            this.mBitmap.setPixel(0, 0, 0);
            if (!Native_redraw(this.nativeEraser, motionEvent, rectF, motionEvent.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        // Passing null skips the native call and only clears the field, which makes draw and
        // redrawPen no-ops.
        if (bitmap != null && !Native_setBitmap(this.nativeEraser, bitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setSize(float size) {
        if (!Native_setSize(this.nativeEraser, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public float getSize() {
        return Native_getSize(this.nativeEraser);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public float getMinSettingValue() {
        return Native_getMinSettingValue(this.nativeEraser);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public float getMaxSettingValue() {
        return Native_getMaxSettingValue(this.nativeEraser);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setColor(int color) {
        if (!Native_setColor(this.nativeEraser, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public int getColor() {
        return Native_getColor(this.nativeEraser);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setCurveEnabled(boolean enabled) {
        if (!Native_setCurveEnabled(this.nativeEraser, enabled)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public boolean isCurveEnabled() {
        return Native_isCurveEnabled(this.nativeEraser);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setEraserEnabled(boolean enabled) {
        if (!Native_setEraserEnabled(this.nativeEraser, enabled)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public boolean isEraserEnabled() {
        return Native_isEraserEnabled(this.nativeEraser);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setScreenResolution(int width, int height) {
        if (!Native_setScreenResolution(this.nativeEraser, width, height)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setReferenceBitmap(Bitmap bitmap) {
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setDepthMapBitmap(Bitmap bitmap) {
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void setAdvancedSetting(String setting) {
        if (!Native_setAdvancedSetting(this.nativeEraser, setting)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public String getAdvancedSetting() {
        return Native_getAdvancedSetting(this.nativeEraser);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public RectF getStrokeRect(PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advancedSetting) {
        return Native_getStrokeRect(this.nativeEraser, points, pressures, timestamps, size, isCurvable, advancedSetting);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public boolean getPenAttribute(int attribute) {
        return Native_getPenAttribute(this.nativeEraser, attribute);
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void hideAdvancedSetting() {
    }

    @Override // com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface
    public void showAdvancedSetting(Context context, SpenPenInterface.ChangeListener changeListener, ViewGroup viewGroup) {
    }

    private long Native_init() {
        // On the 32-bit path the int handle is sign-extended to long, for example -5 becomes -5L,
        // and the later (int) casts give back exactly -5, so no handle bits are lost.
        return this.mIs64 ? native_init_64() : (long) native_init();
    }

    private boolean Native_construct(long handle) {
        // Every helper below follows this pattern: on 64-bit the long handle is passed whole, on
        // 32-bit it is cast back to the int it came from.
        return this.mIs64 ? native_construct(handle) : native_construct((int) handle);
    }

    private void Native_onLoad(long handle) {
        // Void native calls need an if/else instead of the conditional expression the
        // value-returning helpers use.
        if (this.mIs64) {
            native_onLoad(handle);
        } else {
            native_onLoad((int) handle);
        }
    }

    private void Native_onUnload(long handle) {
        if (this.mIs64) {
            native_onUnload(handle);
        } else {
            native_onUnload((int) handle);
        }
    }

    private boolean Native_setProperty(long handle, Bundle bundle) {
        return this.mIs64 ? native_setProperty(handle, bundle) : native_setProperty((int) handle, bundle);
    }

    private boolean Native_getProperty(long handle, Bundle bundle) {
        return this.mIs64 ? native_getProperty(handle, bundle) : native_getProperty((int) handle, bundle);
    }

    private boolean Native_draw(long handle, MotionEvent motionEvent, RectF rectF, int toolType) {
        // The tool type is passed through untouched, so the native side sees the same pointer-0
        // tool type chosen in draw.
        return this.mIs64 ? native_draw(handle, motionEvent, rectF, toolType) : native_draw((int) handle, motionEvent, rectF, toolType);
    }

    private boolean Native_redraw(long handle, MotionEvent motionEvent, RectF rectF, int toolType) {
        return this.mIs64 ? native_redraw(handle, motionEvent, rectF, toolType) : native_redraw((int) handle, motionEvent, rectF, toolType);
    }

    private boolean Native_setBitmap(long handle, Bitmap bitmap) {
        // Called only with a non-null bitmap, because setBitmap handles null without reaching
        // native code.
        return this.mIs64 ? native_setBitmap(handle, bitmap) : native_setBitmap((int) handle, bitmap);
    }

    private boolean Native_setSize(long handle, float size) {
        return this.mIs64 ? native_setSize(handle, size) : native_setSize((int) handle, size);
    }

    private float Native_getSize(long handle) {
        // Getters such as this one have no error channel; whatever native returns, including a
        // default on failure, goes straight to the caller.
        return this.mIs64 ? native_getSize(handle) : native_getSize((int) handle);
    }

    private float Native_getMinSettingValue(long handle) {
        return this.mIs64 ? native_getMinSettingValue(handle) : native_getMinSettingValue((int) handle);
    }

    private float Native_getMaxSettingValue(long handle) {
        return this.mIs64 ? native_getMaxSettingValue(handle) : native_getMaxSettingValue((int) handle);
    }

    private boolean Native_setColor(long handle, int color) {
        return this.mIs64 ? native_setColor(handle, color) : native_setColor((int) handle, color);
    }

    private int Native_getColor(long handle) {
        return this.mIs64 ? native_getColor(handle) : native_getColor((int) handle);
    }

    private boolean Native_setCurveEnabled(long handle, boolean enabled) {
        return this.mIs64 ? native_setCurveEnabled(handle, enabled) : native_setCurveEnabled((int) handle, enabled);
    }

    private boolean Native_isCurveEnabled(long handle) {
        return this.mIs64 ? native_isCurveEnabled(handle) : native_isCurveEnabled((int) handle);
    }

    private boolean Native_setEraserEnabled(long handle, boolean enabled) {
        return this.mIs64 ? native_setEraserEnabled(handle, enabled) : native_setEraserEnabled((int) handle, enabled);
    }

    private boolean Native_isEraserEnabled(long handle) {
        return this.mIs64 ? native_isEraserEnabled(handle) : native_isEraserEnabled((int) handle);
    }

    private boolean Native_setScreenResolution(long handle, int width, int height) {
        return this.mIs64 ? native_setScreenResolution(handle, width, height) : native_setScreenResolution((int) handle, width, height);
    }

    private boolean Native_setAdvancedSetting(long handle, String setting) {
        // The setting string is not checked on the Java side, so null or malformed text is left to
        // native code, which reports it through the false result.
        return this.mIs64 ? native_setAdvancedSetting(handle, setting) : native_setAdvancedSetting((int) handle, setting);
    }

    private String Native_getAdvancedSetting(long handle) {
        return this.mIs64 ? native_getAdvancedSetting(handle) : native_getAdvancedSetting((int) handle);
    }

    private RectF Native_getStrokeRect(long handle, PointF[] points, float[] pressures, int[] timestamps, float size, boolean isCurvable, String advancedSetting) {
        // Same dispatch with seven arguments; only the handle is narrowed on the 32-bit path,
        // while the arrays, size, flag and string pass through unchanged.
        return this.mIs64 ? native_getStrokeRect(handle, points, pressures, timestamps, size, isCurvable, advancedSetting) : native_getStrokeRect((int) handle, points, pressures, timestamps, size, isCurvable, advancedSetting);
    }

    private boolean Native_getPenAttribute(long handle, int attribute) {
        // Final helper in the set; like the others it reads mIs64 on every call rather than
        // caching a chosen overload.
        return this.mIs64 ? native_getPenAttribute(handle, attribute) : native_getPenAttribute((int) handle, attribute);
    }
}
