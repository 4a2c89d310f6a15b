/*
 * Exposes a brush implemented in native code through the SpenPenInterface methods. It keeps one
 * native object whose handle is created in the constructor and reused by every later native call.
 * Each public operation that touches native state goes through a private Native_ wrapper, which
 * picks the long or int overload of the matching static native method from the bitness flag fixed
 * at construction. draw and redrawPen do nothing until setBitmap stores a non-null bitmap, and
 * they drop it once they find it recycled. Setters and draw calls that get false from native code
 * hand the SpenError code to SpenError.ThrowUncheckedException.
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
 * The only Java-side drawing state is the target bitmap; size, color, curve, eraser and advanced
 * settings live only in the native object and are read back from it by the getters.
 */
public class PaletteBrush implements SpenPenInterface {
   /**
    * Target bitmap last given to setBitmap; null makes draw and redrawPen return without calling
    * native code. It is cleared by onUnload and when draw or redrawPen finds it recycled.
    */
   private Bitmap mBitmap;
   /**
    * True when Spen.osType() reports anything other than 32. It is only assigned in the
    * constructor, so it fixes the choice between the long and int native overloads for the life of
    * the object.
    */
   private boolean mIs64;
   /**
    * Handle returned by native init, stored as a long on both bitnesses. On 32-bit it holds an int
    * widened to long, so casting back with (int) restores it exactly; for example -8 becomes -8L
    * and then -8 again.
    */
   public final long nativePaletteBrush;

   public PaletteBrush() {
      this.mIs64 = false;
      // On 32-bit systems the native handle is passed to native code as an int.
      this.mIs64 = Spen.osType() != 32;
      // This must follow the mIs64 assignment, because Native_init reads the flag. With the
      // default false, a 64-bit system would call native_init and get an int handle.
      this.nativePaletteBrush = this.Native_init();
   }

   private RectF Native_getStrokeRect(long nativeObj, PointF[] points, float[] pressures, int[] tiltData, float penSize, boolean isCurve, String advancedSetting) {
      // Stroke data is passed unchanged; only the width of the handle argument depends on mIs64.
      return this.mIs64 ? this.native_getStrokeRect(nativeObj, points, pressures, tiltData, penSize, isCurve, advancedSetting) : this.native_getStrokeRect((int)nativeObj, points, pressures, tiltData, penSize, isCurve, advancedSetting);
   }

   private long Native_init() {
      // Both branches yield a long; the int result of native_init is sign-extended to fit.
      return this.mIs64 ? this.native_init_64() : this.native_init();
   }

   private static native long native_init_64();

   private static native int native_init();

   private boolean Native_construct(long nativeObj) {
      // Same dispatch as each Native_ wrapper that follows: the handle is passed as is when mIs64
      // is true, otherwise it is narrowed with (int), which keeps only its low 32 bits.
      return this.mIs64 ? native_construct(nativeObj) : native_construct((int) nativeObj);
   }

   private void Native_onLoad(long nativeObj) {
      if (this.mIs64) {
         native_onLoad(nativeObj);
      } else {
         native_onLoad((int) nativeObj);
      }

   }

   private void Native_onUnload(long nativeObj) {
      if (this.mIs64) {
         native_onUnload(nativeObj);
      } else {
         native_onUnload((int) nativeObj);
      }

   }

   /**
    * The Bundle goes straight to native code; setProperty and getProperty both ignore the boolean
    * this returns.
    */
   private boolean Native_setProperty(long nativeObj, Bundle type) {
      return this.mIs64 ? native_setProperty(nativeObj, type) : native_setProperty((int)nativeObj, type);
   }

   private boolean Native_getProperty(long nativeObj, Bundle type) {
      return this.mIs64 ? native_getProperty(nativeObj, type) : native_getProperty((int)nativeObj, type);
   }

   /**
    * The int argument carries the MotionEvent tool type of pointer index 0, as supplied by draw
    * and redrawPen.
    */
   private boolean Native_draw(long nativeObj, MotionEvent event, RectF dirtyRect, int settingValue) {
      return this.mIs64 ? native_draw(nativeObj, event, dirtyRect, settingValue) : native_draw((int)nativeObj, event, dirtyRect, settingValue);
   }

   private boolean Native_redraw(long nativeObj, MotionEvent event, RectF dirtyRect, int settingValue) {
      return this.mIs64 ? native_redraw(nativeObj, event, dirtyRect, settingValue) : native_redraw((int)nativeObj, event, dirtyRect, settingValue);
   }

   private boolean Native_setBitmap(long nativeObj, Bitmap bitmap) {
      return this.mIs64 ? native_setBitmap(nativeObj, bitmap) : native_setBitmap((int)nativeObj, bitmap);
   }

   private boolean Native_setSize(long nativeObj, float settingValue) {
      return this.mIs64 ? native_setSize(nativeObj, settingValue) : native_setSize((int)nativeObj, settingValue);
   }

   private float Native_getSize(long nativeObj) {
      return this.mIs64 ? native_getSize(nativeObj) : native_getSize((int)nativeObj);
   }

   private float Native_getMinSettingValue(long nativeObj) {
      return this.mIs64 ? native_getMinSettingValue(nativeObj) : native_getMinSettingValue((int)nativeObj);
   }

   private float Native_getMaxSettingValue(long nativeObj) {
      return this.mIs64 ? native_getMaxSettingValue(nativeObj) : native_getMaxSettingValue((int)nativeObj);
   }

   private boolean Native_setColor(long nativeObj, int settingValue) {
      return this.mIs64 ? native_setColor(nativeObj, settingValue) : native_setColor((int)nativeObj, settingValue);
   }

   private int Native_getColor(long nativeObj) {
      return this.mIs64 ? native_getColor(nativeObj) : native_getColor((int)nativeObj);
   }

   private boolean Native_setCurveEnabled(long nativeObj, boolean settingValue) {
      return this.mIs64 ? native_setCurveEnabled(nativeObj, settingValue) : native_setCurveEnabled((int)nativeObj, settingValue);
   }

   private boolean Native_isCurveEnabled(long nativeObj) {
      return this.mIs64 ? native_isCurveEnabled(nativeObj) : native_isCurveEnabled((int)nativeObj);
   }

   private boolean Native_setEraserEnabled(long nativeObj, boolean settingValue) {
      return this.mIs64 ? native_setEraserEnabled(nativeObj, settingValue) : native_setEraserEnabled((int)nativeObj, settingValue);
   }

   private boolean Native_isEraserEnabled(long nativeObj) {
      return this.mIs64 ? native_isEraserEnabled(nativeObj) : native_isEraserEnabled((int)nativeObj);
   }

   private boolean Native_setScreenResolution(long nativeObj, int width, int height) {
      return this.mIs64 ? native_setScreenResolution(nativeObj, width, height) : native_setScreenResolution((int)nativeObj, width, height);
   }

   private boolean Native_setAdvancedSetting(long nativeObj, String settingValue) {
      return this.mIs64 ? native_setAdvancedSetting(nativeObj, settingValue) : native_setAdvancedSetting((int)nativeObj, settingValue);
   }

   private String Native_getAdvancedSetting(long nativeObj) {
      return this.mIs64 ? native_getAdvancedSetting(nativeObj) : native_getAdvancedSetting((int)nativeObj);
   }

   private boolean Native_getPenAttribute(long nativeObj, int type) {
      return this.mIs64 ? native_getPenAttribute(nativeObj, type) : native_getPenAttribute((int)nativeObj, type);
   }

   private static native void native_finalize(long nativeObj);

   private static native void native_finalize(int nativeObj);

   private static native boolean native_construct(long nativeObj);

   private static native boolean native_construct(int nativeObj);

   private static native void native_onLoad(long nativeObj);

   private static native void native_onLoad(int nativeObj);

   private static native void native_onUnload(long nativeObj);

   private static native void native_onUnload(int nativeObj);

   private static native boolean native_start(long nativeObj, MotionEvent event, RectF dirtyRect, int toolType);

   private static native boolean native_start(int nativeObj, MotionEvent event, RectF dirtyRect, int toolType);

   private static native boolean native_move(long nativeObj, MotionEvent event, RectF dirtyRect, int toolType);

   private static native boolean native_move(int nativeObj, MotionEvent event, RectF dirtyRect, int toolType);

   private static native boolean native_end(long nativeObj, MotionEvent event, RectF dirtyRect, int toolType);

   private static native boolean native_end(int nativeObj, MotionEvent event, RectF dirtyRect, int toolType);

   private static native boolean native_setDepthMapBitmap(long nativeObj, Bitmap bitmap);

   private static native boolean native_setDepthMapBitmap(int nativeObj, Bitmap bitmap);

   private static native boolean native_setReferenceBitmap(long nativeObj, Bitmap bitmap);

   private static native boolean native_setReferenceBitmap(int nativeObj, Bitmap bitmap);

   private static native boolean native_setProperty(long nativeObj, Bundle property);

   private static native boolean native_setProperty(int nativeObj, Bundle property);

   private static native boolean native_getProperty(long nativeObj, Bundle property);

   private static native boolean native_getProperty(int nativeObj, Bundle property);

   private static native boolean native_draw(long nativeObj, MotionEvent event, RectF dirtyRect, int toolType);

   private static native boolean native_draw(int nativeObj, MotionEvent event, RectF dirtyRect, int toolType);

   private static native boolean native_redraw(long nativeObj, MotionEvent event, RectF dirtyRect, int toolType);

   private static native boolean native_redraw(int nativeObj, MotionEvent event, RectF dirtyRect, int toolType);

   private static native boolean native_setBitmap(long nativeObj, Bitmap bitmap);

   private static native boolean native_setBitmap(int nativeObj, Bitmap bitmap);

   private static native boolean native_setSize(long nativeObj, float size);

   private static native boolean native_setSize(int nativeObj, float size);

   private static native float native_getSize(long nativeObj);

   private static native float native_getSize(int nativeObj);

   private static native float native_getMinSettingValue(long nativeObj);

   private static native float native_getMinSettingValue(int nativeObj);

   private static native float native_getMaxSettingValue(long nativeObj);

   private static native float native_getMaxSettingValue(int nativeObj);

   private static native boolean native_setColor(long nativeObj, int color);

   private static native boolean native_setColor(int nativeObj, int color);

   private static native int native_getColor(long nativeObj);

   private static native int native_getColor(int nativeObj);

   private static native boolean native_setCurveEnabled(long nativeObj, boolean isEnabled);

   private static native boolean native_setCurveEnabled(int nativeObj, boolean isEnabled);

   private static native boolean native_isCurveEnabled(long nativeObj);

   private static native boolean native_isCurveEnabled(int nativeObj);

   private static native boolean native_setEraserEnabled(long nativeObj, boolean isEnabled);

   private static native boolean native_setEraserEnabled(int nativeObj, boolean isEnabled);

   private static native boolean native_isEraserEnabled(long nativeObj);

   private static native boolean native_isEraserEnabled(int nativeObj);

   private static native boolean native_setScreenResolution(long nativeObj, int width, int height);

   private static native boolean native_setScreenResolution(int nativeObj, int width, int height);

   private static native boolean native_setAdvancedSetting(long nativeObj, String advancedSetting);

   private static native boolean native_setAdvancedSetting(int nativeObj, String advancedSetting);

   private static native String native_getAdvancedSetting(long nativeObj);

   private static native String native_getAdvancedSetting(int nativeObj);

   private static native boolean native_getPenAttribute(long nativeObj, int type);

   private static native boolean native_getPenAttribute(int nativeObj, int type);

   private static native RectF native_getStrokeRect(long nativeObj, PointF[] points, float[] pressures, int[] settingValues, float penSize, boolean isCurve, String advancedSetting);

   private static native RectF native_getStrokeRect(int nativeObj, PointF[] points, float[] pressures, int[] settingValues, float penSize, boolean isCurve, String advancedSetting);

   private static native ArrayList<Object> native_command(long nativeObj, int command, ArrayList<Object> args);

   private static native ArrayList<Object> native_command(int nativeObj, int command, ArrayList<Object> args);

   /**
    * The boolean from native construct is discarded, so no error is raised here even when native
    * construction reports failure.
    */
   public void construct() {
      this.Native_construct(this.nativePaletteBrush);
   }

   /**
    * The Context argument is not used; loading is done entirely by native code for the stored
    * handle.
    */
   public void onLoad(Context context) {
      this.Native_onLoad(this.nativePaletteBrush);
   }

   /**
    * The bitmap reference is dropped before native unload, so any draw or redrawPen after this
    * returns early until setBitmap supplies a bitmap again.
    */
   public void onUnload() {
      this.mBitmap = null;
      this.Native_onUnload(this.nativePaletteBrush);
   }

   public void setDepthMapBitmap(Bitmap bitmap) {
   }

   public void setReferenceBitmap(Bitmap bitmap) {
   }

   public void setProperty(Bundle property) {
      this.Native_setProperty(this.nativePaletteBrush, property);
   }

   public void getProperty(Bundle property) {
      this.Native_getProperty(this.nativePaletteBrush, property);
   }

   /**
    * Returns the same value used for every native call, as a long on both 32-bit and 64-bit
    * systems.
    */
   public long getNativeHandle() {
      return this.nativePaletteBrush;
   }

   public boolean unlock(String passwordStr) {
      return true;
   }

   public String getPrivateKeyHint() {
      return null;
   }

   /**
    * Needs a mutable, non-recycled bitmap from setBitmap and an event with at least one pointer,
    * because getToolType(0) reads pointer index 0.
    */
   public void draw(MotionEvent event, RectF dirtyRect) {
      if (this.mBitmap != null) {
         // A recycled bitmap is forgotten and the stroke skipped; calling setPixel on it would
         // throw IllegalStateException.
         if (this.mBitmap.isRecycled()) {
            this.mBitmap = null;
            return;
         }

         // Writes a fully transparent pixel at the origin before native drawing. Bitmap.setPixel
         // throws for an immutable bitmap, so such a bitmap fails here instead of reaching native
         // code.
         this.mBitmap.setPixel(0, 0, 0);
         // A false return becomes a call to SpenError.ThrowUncheckedException with the last native
         // error code and this object's toString.
         if (!this.Native_draw(this.nativePaletteBrush, event, dirtyRect, event.getToolType(0))) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
         }
      }

   }

   /**
    * Same checks and order as draw, except that the native redraw entry point is called.
    */
   public void redrawPen(MotionEvent event, RectF dirtyRect) {
      if (this.mBitmap != null) {
         if (this.mBitmap.isRecycled()) {
            this.mBitmap = null;
            return;
         }
         this.mBitmap.setPixel(0, 0, 0);
         if (!this.Native_redraw(this.nativePaletteBrush, event, dirtyRect, event.getToolType(0))) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
         }
      }

   }

   /**
    * The reference is stored even when null, which disables draw and redrawPen. Only a non-null
    * bitmap is forwarded to native code, so passing null makes no native call.
    */
   public void setBitmap(Bitmap bitmap) {
      this.mBitmap = bitmap;
      if (this.mBitmap != null) {
         if (!this.Native_setBitmap(this.nativePaletteBrush, bitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
         }

      }
   }

   /**
    * Returns the stored reference, which is null after onUnload or after draw or redrawPen found
    * the bitmap recycled.
    */
   public Bitmap getBitmap() {
      return this.mBitmap;
   }

   /**
    * Size is validated only by native code; a false return is reported through SpenError as an
    * unchecked exception.
    */
   public void setSize(float size) {
      if (!this.Native_setSize(this.nativePaletteBrush, size)) {
         SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
      }

   }

   /**
    * Read back from the native object rather than cached, so it reflects whatever native code
    * accepted.
    */
   public float getSize() {
      return this.Native_getSize(this.nativePaletteBrush);
   }

   /**
    * Both bounds come from native code for the current handle; nothing in this class clamps
    * setSize or other values to them.
    */
   public float getMinSettingValue() {
      return this.Native_getMinSettingValue(this.nativePaletteBrush);
   }

   public float getMaxSettingValue() {
      return this.Native_getMaxSettingValue(this.nativePaletteBrush);
   }

   /**
    * The packed int color is passed unchanged, and getColor reads it back from native code rather
    * than from a Java field.
    */
   public void setColor(int color) {
      if (!this.Native_setColor(this.nativePaletteBrush, color)) {
         SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
      }

   }

   public int getColor() {
      return this.Native_getColor(this.nativePaletteBrush);
   }

   /**
    * Curve state lives only in native code. getStrokeRect receives its own isCurve argument
    * instead of reading this setting in Java.
    */
   public void setCurveEnabled(boolean isEnabled) {
      if (!this.Native_setCurveEnabled(this.nativePaletteBrush, isEnabled)) {
         SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
      }

   }

   public boolean isCurveEnabled() {
      return this.Native_isCurveEnabled(this.nativePaletteBrush);
   }

   /**
    * Eraser mode is toggled in native code only; a false result raises through SpenError just like
    * the other setters.
    */
   public void setEraserEnabled(boolean isEnabled) {
      if (!this.Native_setEraserEnabled(this.nativePaletteBrush, isEnabled)) {
         SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
      }

   }

   public boolean isEraserEnabled() {
      return this.Native_isEraserEnabled(this.nativePaletteBrush);
   }

   /**
    * Width and height go to native code as given; zero or negative values are not checked on the
    * Java side.
    */
   public void setScreenResolution(int width, int height) {
      if (!this.Native_setScreenResolution(this.nativePaletteBrush, width, height)) {
         SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
      }

   }

   public void showAdvancedSetting(Context context, ChangeListener changeListener, ViewGroup rootView) {
   }

   public void hideAdvancedSetting() {
   }

   /**
    * The string is passed as is, null included, and getAdvancedSetting returns whatever value
    * native code currently holds.
    */
   public void setAdvancedSetting(String advancedSetting) {
      if (!this.Native_setAdvancedSetting(this.nativePaletteBrush, advancedSetting)) {
         SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
      }

   }

   public String getAdvancedSetting() {
      return this.Native_getAdvancedSetting(this.nativePaletteBrush);
   }

   /**
    * The meaning of type is interpreted by native code; the boolean is returned without further
    * checks.
    */
   public boolean getPenAttribute(int type) {
      return this.Native_getPenAttribute(this.nativePaletteBrush, type);
   }

   /**
    * Stroke bounds come from the given arrays and arguments rather than from stored settings.
    * mBitmap is not checked, so this can be called before setBitmap.
    */
   public RectF getStrokeRect(PointF[] pointsArray, float[] pressuresArray, int[] settingValuesArray, float penSize, boolean isCurve, String advancedSetting) {
      return this.Native_getStrokeRect(this.nativePaletteBrush, pointsArray, pressuresArray, settingValuesArray, penSize, isCurve, advancedSetting);
   }
}
