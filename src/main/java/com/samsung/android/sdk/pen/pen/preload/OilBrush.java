/*
 * Wraps a native oil-brush stroke engine behind SpenPenInterface. The constructor picks 32- or
 * 64-bit mode from Spen.osType() and creates a native handle. Every public method then forwards
 * through a private Native_ helper, which calls the int or long overload of the matching native
 * routine. The bitmap from setBitmap is the state that setBitmap, draw, redrawPen and onUnload
 * share, so drawing does nothing until a usable bitmap has been supplied. Most setters check the
 * native boolean result and report a false result through SpenError.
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

public class OilBrush
  implements SpenPenInterface
{
  /**
   * Drawing target shared by setBitmap, draw, redrawPen and onUnload. While it is null, draw and
   * redrawPen return without doing anything. If it has been recycled, the next draw or redrawPen
   * resets it to null.
   */
  private Bitmap mBitmap;
  // Native handles are passed as int on 32-bit platforms and as long otherwise.
  private boolean mIs64;
  /**
   * Created once in the constructor and passed to every native call. On 32-bit platforms it holds
   * an int handle widened to long, which the Native_ helpers narrow back with a cast.
   */
  public final long nativeOilBrush;
  
  /**
   * mIs64 must be assigned before Native_init runs, because that helper reads it to choose the
   * init routine. Any osType value other than 32 counts as 64-bit.
   */
  public OilBrush()
  {
    this.mIs64 = false;
    this.mIs64 = Spen.osType() != 32;
    this.nativeOilBrush = Native_init();
  }
  
  /**
   * Each native routine is declared twice, once taking an int handle and once a long handle. The
   * private Native_ helpers choose between them using mIs64.
   */
  private static native ArrayList<Object> native_command(int handle, int command, ArrayList<Object> args);
  
  private static native ArrayList<Object> native_command(long handle, int command, ArrayList<Object> args);
  
  private static native boolean native_construct(int handle);
  
  private static native boolean native_construct(long handle);
  
  private static native boolean native_draw(int handle, MotionEvent event, RectF rect, int toolType);
  
  private static native boolean native_draw(long handle, MotionEvent event, RectF rect, int toolType);
  
  private static native boolean native_end(int handle, MotionEvent event, RectF rect, int toolType);
  
  private static native boolean native_end(long handle, MotionEvent event, RectF rect, int toolType);
  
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
  
  private static native RectF native_getStrokeRect(int handle, PointF[] points, float[] pressures, int[] timestamps, float size, boolean curveEnabled, String advancedSetting);
  
  private static native RectF native_getStrokeRect(long handle, PointF[] points, float[] pressures, int[] timestamps, float size, boolean curveEnabled, String advancedSetting);
  
  private static native int native_init();
  
  private static native long native_init_64();
  
  private static native boolean native_isCurveEnabled(int handle);
  
  private static native boolean native_isCurveEnabled(long handle);
  
  private static native boolean native_isEraserEnabled(int handle);
  
  private static native boolean native_isEraserEnabled(long handle);
  
  private static native boolean native_move(int handle, MotionEvent event, RectF rect, int toolType);
  
  private static native boolean native_move(long handle, MotionEvent event, RectF rect, int toolType);
  
  private static native void native_onLoad(int handle);
  
  private static native void native_onLoad(long handle);
  
  private static native void native_onUnload(int handle);
  
  private static native void native_onUnload(long handle);
  
  private static native boolean native_redraw(int handle, MotionEvent event, RectF rect, int toolType);
  
  private static native boolean native_redraw(long handle, MotionEvent event, RectF rect, int toolType);
  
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
  
  private static native boolean native_start(int handle, MotionEvent event, RectF rect, int toolType);
  
  private static native boolean native_start(long handle, MotionEvent event, RectF rect, int toolType);
  
  /**
   * The boolean returned by the native construct call is discarded, so unlike the setters a
   * failure here raises nothing.
   */
  public void construct()
  {
    Native_construct(this.nativeOilBrush);
  }
  
  /**
   * Renders into the bitmap given to setBitmap. With no bitmap it returns at once. With a recycled
   * bitmap it drops the reference and returns, so every later call also skips until setBitmap
   * supplies a new one. Otherwise it passes the tool type of pointer index 0 to the native draw,
   * and a false result is reported with SpenError's current error code and this object's toString.
   */
  public void draw(MotionEvent event, RectF rect)
  {
    if (this.mBitmap != null)
    {
      if (this.mBitmap.isRecycled())
      {
        this.mBitmap = null;
        return;
      }
      // Writes the value 0 to pixel (0, 0) before every native draw, so that pixel never keeps
      // stroke content. setPixel rejects an immutable bitmap, so the bitmap must be mutable.
      this.mBitmap.setPixel(0, 0, 0);
      if (!Native_draw(this.nativeOilBrush, event, rect, event.getToolType(0))) {
        SpenError.ThrowUncheckedException(SpenError.getError(), toString());
      }
    }
  }
  
  public String getAdvancedSetting()
  {
    return Native_getAdvancedSetting(this.nativeOilBrush);
  }
  
  public Bitmap getBitmap()
  {
    return this.mBitmap;
  }
  
  public int getColor()
  {
    return Native_getColor(this.nativeOilBrush);
  }
  
  public float getMaxSettingValue()
  {
    return Native_getMaxSettingValue(this.nativeOilBrush);
  }
  
  public float getMinSettingValue()
  {
    return Native_getMinSettingValue(this.nativeOilBrush);
  }
  
  /**
   * On 32-bit platforms this is the int handle sign-extended to long; for example, an int of
   * 0x80000000 comes back as -2147483648L.
   */
  public long getNativeHandle()
  {
    return this.nativeOilBrush;
  }
  
  public boolean getPenAttribute(int attribute)
  {
    return Native_getPenAttribute(this.nativeOilBrush, attribute);
  }
  
  /**
   * Together with unlock, which accepts any key, this means the brush needs no key and offers no
   * hint.
   */
  public String getPrivateKeyHint()
  {
    return null;
  }
  
  /**
   * The native side writes the brush properties into the caller's bundle. Its boolean result is
   * discarded, so nothing is raised on failure.
   */
  public void getProperty(Bundle bundle)
  {
    Native_getProperty(this.nativeOilBrush, bundle);
  }
  
  public float getSize()
  {
    return Native_getSize(this.nativeOilBrush);
  }
  
  /**
   * The caller passes the stroke samples and the size, curve flag and advanced setting explicitly.
   * The native side computes the rectangle from those values for the stroke being measured.
   */
  public RectF getStrokeRect(PointF[] points, float[] pressures, int[] timestamps, float size, boolean curveEnabled, String advancedSetting)
  {
    return Native_getStrokeRect(this.nativeOilBrush, points, pressures, timestamps, size, curveEnabled, advancedSetting);
  }
  
  /**
   * Empty, like showAdvancedSetting, so this brush shows no settings UI of its own.
   */
  public void hideAdvancedSetting() {}
  
  public boolean isCurveEnabled()
  {
    return Native_isCurveEnabled(this.nativeOilBrush);
  }
  
  public boolean isEraserEnabled()
  {
    return Native_isEraserEnabled(this.nativeOilBrush);
  }
  
  /**
   * The context is not passed on; only the native load hook runs.
   */
  public void onLoad(Context context)
  {
    Native_onLoad(this.nativeOilBrush);
  }
  
  /**
   * The bitmap is cleared before the native unload. Any draw or redrawPen after unloading
   * therefore does nothing until setBitmap is called again.
   */
  public void onUnload()
  {
    this.mBitmap = null;
    Native_onUnload(this.nativeOilBrush);
  }
  
  /**
   * Applies the same null and recycled guards and the same pixel write as draw, but calls the
   * native redraw path.
   */
  public void redrawPen(MotionEvent event, RectF rect)
  {
    if (this.mBitmap != null)
    {
      if (this.mBitmap.isRecycled())
      {
        this.mBitmap = null;
        return;
      }
      this.mBitmap.setPixel(0, 0, 0);
      if (!Native_redraw(this.nativeOilBrush, event, rect, event.getToolType(0))) {
        SpenError.ThrowUncheckedException(SpenError.getError(), toString());
      }
    }
  }
  
  /**
   * Like the other checked setters, it reports a false native result through SpenError with the
   * current error code.
   */
  public void setAdvancedSetting(String setting)
  {
    if (!Native_setAdvancedSetting(this.nativeOilBrush, setting)) {
      SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }
  }
  
  /**
   * The field is assigned before the null check. Passing null therefore clears the drawing target
   * without telling the native side. A non-null bitmap stays stored even if the native call
   * rejects it and the failure is reported.
   */
  public void setBitmap(Bitmap bitmap)
  {
    this.mBitmap = bitmap;
    if (this.mBitmap == null) {
      return;
    }
    if (!Native_setBitmap(this.nativeOilBrush, bitmap)) {
      SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }
  }
  
  public void setColor(int color)
  {
    if (!Native_setColor(this.nativeOilBrush, color)) {
      SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }
  }
  
  public void setCurveEnabled(boolean enabled)
  {
    if (!Native_setCurveEnabled(this.nativeOilBrush, enabled)) {
      SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }
  }
  
  /**
   * Accepts and discards the bitmap without any native call; setReferenceBitmap behaves the same
   * way.
   */
  public void setDepthMapBitmap(Bitmap bitmap) {}
  
  public void setEraserEnabled(boolean enabled)
  {
    if (!Native_setEraserEnabled(this.nativeOilBrush, enabled)) {
      SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }
  }
  
  /**
   * Hands the bundle to the native side. The boolean result is discarded, as in getProperty.
   */
  public void setProperty(Bundle bundle)
  {
    Native_setProperty(this.nativeOilBrush, bundle);
  }
  
  public void setReferenceBitmap(Bitmap bitmap) {}
  
  /**
   * Passes the width and height straight to the native side. A false result is reported through
   * SpenError.
   */
  public void setScreenResolution(int width, int height)
  {
    if (!Native_setScreenResolution(this.nativeOilBrush, width, height)) {
      SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }
  }
  
  /**
   * The native side decides which sizes are valid. A false result is reported through SpenError,
   * and getSize then reflects whatever the native side kept.
   */
  public void setSize(float size)
  {
    if (!Native_setSize(this.nativeOilBrush, size)) {
      SpenError.ThrowUncheckedException(SpenError.getError(), toString());
    }
  }
  
  public void showAdvancedSetting(Context context, SpenPenInterface.ChangeListener listener, ViewGroup group) {}
  
  /**
   * Returns true whatever key is given, including null.
   */
  public boolean unlock(String key)
  {
    return true;
  }
  
  /**
   * On 32-bit platforms the int handle is widened to long. For example, a native_init result of
   * 305419896 is stored as 305419896L and later cast back to the same int.
   */
  private long Native_init()
  {
    if (this.mIs64) {
      return native_init_64();
    }
    return native_init();
  }
  
  /**
   * The cast to int cannot lose bits on the 32-bit path, because the handle was an int widened in
   * Native_init. The remaining helpers use the same pattern.
   */
  private boolean Native_construct(long handle)
  {
    if (this.mIs64) {
      return native_construct(handle);
    }
    return native_construct((int) handle);
  }
  
  /**
   * Returns nothing, so a native load failure cannot be detected from Java here.
   */
  private void Native_onLoad(long handle)
  {
    if (this.mIs64) {
      native_onLoad(handle);
    } else {
      native_onLoad((int) handle);
    }
  }
  
  private void Native_onUnload(long handle)
  {
    if (this.mIs64) {
      native_onUnload(handle);
    } else {
      native_onUnload((int) handle);
    }
  }
  
  private boolean Native_setProperty(long handle, Bundle bundle)
  {
    if (this.mIs64) {
      return native_setProperty(handle, bundle);
    }
    return native_setProperty((int) handle, bundle);
  }
  
  private boolean Native_getProperty(long handle, Bundle bundle)
  {
    if (this.mIs64) {
      return native_getProperty(handle, bundle);
    }
    return native_getProperty((int) handle, bundle);
  }
  
  /**
   * Receives the tool type already extracted by draw, so the native side never reads it from the
   * event itself.
   */
  private boolean Native_draw(long handle, MotionEvent event, RectF rect, int toolType)
  {
    if (this.mIs64) {
      return native_draw(handle, event, rect, toolType);
    }
    return native_draw((int) handle, event, rect, toolType);
  }
  
  private boolean Native_redraw(long handle, MotionEvent event, RectF rect, int toolType)
  {
    if (this.mIs64) {
      return native_redraw(handle, event, rect, toolType);
    }
    return native_redraw((int) handle, event, rect, toolType);
  }
  
  /**
   * Only reached with a non-null bitmap, because setBitmap returns early on null.
   */
  private boolean Native_setBitmap(long handle, Bitmap bitmap)
  {
    if (this.mIs64) {
      return native_setBitmap(handle, bitmap);
    }
    return native_setBitmap((int) handle, bitmap);
  }
  
  private boolean Native_setSize(long handle, float size)
  {
    if (this.mIs64) {
      return native_setSize(handle, size);
    }
    return native_setSize((int) handle, size);
  }
  
  private float Native_getSize(long handle)
  {
    if (this.mIs64) {
      return native_getSize(handle);
    }
    return native_getSize((int) handle);
  }
  
  /**
   * Together with getMaxSettingValue, this reports the range the native brush uses for its
   * setting; the Java side does not enforce it.
   */
  private float Native_getMinSettingValue(long handle)
  {
    if (this.mIs64) {
      return native_getMinSettingValue(handle);
    }
    return native_getMinSettingValue((int) handle);
  }
  
  private float Native_getMaxSettingValue(long handle)
  {
    if (this.mIs64) {
      return native_getMaxSettingValue(handle);
    }
    return native_getMaxSettingValue((int) handle);
  }
  
  private boolean Native_setColor(long handle, int color)
  {
    if (this.mIs64) {
      return native_setColor(handle, color);
    }
    return native_setColor((int) handle, color);
  }
  
  /**
   * Returns whatever colour value the native side holds, which setColor updates only when the
   * native call returns true.
   */
  private int Native_getColor(long handle)
  {
    if (this.mIs64) {
      return native_getColor(handle);
    }
    return native_getColor((int) handle);
  }
  
  private boolean Native_setCurveEnabled(long handle, boolean enabled)
  {
    if (this.mIs64) {
      return native_setCurveEnabled(handle, enabled);
    }
    return native_setCurveEnabled((int) handle, enabled);
  }
  
  private boolean Native_isCurveEnabled(long handle)
  {
    if (this.mIs64) {
      return native_isCurveEnabled(handle);
    }
    return native_isCurveEnabled((int) handle);
  }
  
  private boolean Native_setEraserEnabled(long handle, boolean enabled)
  {
    if (this.mIs64) {
      return native_setEraserEnabled(handle, enabled);
    }
    return native_setEraserEnabled((int) handle, enabled);
  }
  
  private boolean Native_isEraserEnabled(long handle)
  {
    if (this.mIs64) {
      return native_isEraserEnabled(handle);
    }
    return native_isEraserEnabled((int) handle);
  }
  
  private boolean Native_setScreenResolution(long handle, int width, int height)
  {
    if (this.mIs64) {
      return native_setScreenResolution(handle, width, height);
    }
    return native_setScreenResolution((int) handle, width, height);
  }
  
  /**
   * The string is passed unchanged. Its format is checked, if at all, on the native side, and
   * rejection shows up as false.
   */
  private boolean Native_setAdvancedSetting(long handle, String setting)
  {
    if (this.mIs64) {
      return native_setAdvancedSetting(handle, setting);
    }
    return native_setAdvancedSetting((int) handle, setting);
  }
  
  private String Native_getAdvancedSetting(long handle)
  {
    if (this.mIs64) {
      return native_getAdvancedSetting(handle);
    }
    return native_getAdvancedSetting((int) handle);
  }
  
  /**
   * Forwards every argument unchanged. The returned rectangle comes straight from native code, and
   * the Java side does no null or bounds check on it.
   */
  private RectF Native_getStrokeRect(long handle, PointF[] points, float[] pressures, int[] timestamps, float size, boolean curveEnabled, String advancedSetting)
  {
    if (this.mIs64) {
      return native_getStrokeRect(handle, points, pressures, timestamps, size, curveEnabled, advancedSetting);
    }
    return native_getStrokeRect((int) handle, points, pressures, timestamps, size, curveEnabled, advancedSetting);
  }
  
  /**
   * The attribute id is passed through unchanged, and the native side decides what each id means.
   */
  private boolean Native_getPenAttribute(long handle, int attribute)
  {
    if (this.mIs64) {
      return native_getPenAttribute(handle, attribute);
    }
    return native_getPenAttribute((int) handle, attribute);
  }
}
