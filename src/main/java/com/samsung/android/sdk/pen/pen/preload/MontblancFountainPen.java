/*
 * Wraps a natively implemented pen behind SpenPenInterface, and the Java side only routes calls
 * and guards the target bitmap. The constructor gets a native handle once, and every later call
 * passes that handle through a private Native_ helper that picks the int or long overload of the
 * matching static native method according to mIs64. mBitmap is the one piece of Java state that
 * gates drawing: draw and redrawPen do nothing until setBitmap has supplied a non-null bitmap, and
 * they drop the reference when they find it recycled. Setters whose native call returns false
 * raise an unchecked error through SpenError, while getters return the native value unchanged.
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

public class MontblancFountainPen implements SpenPenInterface {
	/**
	 * Handle to the native pen, set once in the constructor and passed to every native call; on
	 * 32-bit systems it holds the int from native_init widened to long.
	 */
	public final long nativeMontblancFountainPen;
	/**
	 * Decides which native overload each Native_ helper calls; it must be set before Native_init
	 * runs, because the constructor reads it there.
	 */
	private boolean mIs64 = false;
	/**
	 * Target bitmap given by setBitmap; draw and redrawPen act only while it is non-null and not
	 * recycled, and onUnload or a detected recycle sets it back to null.
	 */
	private Bitmap mBitmap;

	public MontblancFountainPen() {
		// Native handles are passed as int on 32-bit systems and as long otherwise
		this.mIs64 = Spen.osType() != 32;
		// Must come after mIs64 is assigned: if the two lines were swapped, Native_init would see
		// the default false and always call the 32-bit native_init.
		this.nativeMontblancFountainPen = Native_init();
	}

	/**
	 * The boolean from Native_construct is discarded, so a native failure here raises no
	 * exception, unlike the setters.
	 */
	public void construct() {
		Native_construct(this.nativeMontblancFountainPen);
	}

	public void onLoad(Context context) {
		Native_onLoad(this.nativeMontblancFountainPen);
	}

	/**
	 * Clearing the reference first means any draw or redrawPen call after unloading returns
	 * without reaching native code.
	 */
	public void onUnload() {
		this.mBitmap = null;
		Native_onUnload(this.nativeMontblancFountainPen);
	}

	public void setProperty(Bundle info) {
		Native_setProperty(this.nativeMontblancFountainPen, info);
	}

	public void getProperty(Bundle info) {
		Native_getProperty(this.nativeMontblancFountainPen, info);
	}

	/**
	 * Draws the event into the current bitmap through native code; with no bitmap the call is a
	 * silent no-op, and dirtyRect is handed to native code together with the event.
	 */
	public void draw(MotionEvent event, RectF dirtyRect) {
		if (this.mBitmap != null) {
			// A recycled bitmap is forgotten and the call returns without drawing, so every later
			// call also skips until setBitmap supplies a new bitmap.
			if (this.mBitmap.isRecycled()) {

				this.mBitmap = null;
				return;
			}
			// Bitmap.setPixel throws IllegalStateException on an immutable bitmap, so such a
			// bitmap fails here in Java before native code touches it; on a mutable one, pixel
			// (0,0) is overwritten with 0 on every call.
			this.mBitmap.setPixel(0, 0, 0);

			// Only the tool type of pointer index 0 is passed; when native drawing reports false,
			// the last code from SpenError.getError() and this object's toString() go to
			// SpenError.ThrowUncheckedException.
			if (!Native_draw(this.nativeMontblancFountainPen, event,
					dirtyRect, event.getToolType(0)))
				SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}

	/**
	 * Returns true for any argument, including null, without looking at it.
	 */
	public boolean unlock(String pettyKey) {
		return true;
	}

	/**
	 * On 32-bit systems the value is the widened int handle, so callers that need the int form
	 * must cast it back with (int).
	 */
	public long getNativeHandle() {
		return this.nativeMontblancFountainPen;
	}

	/**
	 * Uses the same bitmap guards as draw (null, recycled, setPixel), but calls Native_redraw
	 * instead of Native_draw.
	 */
	public void redrawPen(MotionEvent event, RectF dirtyRect) {


		if (this.mBitmap != null) {
			if (this.mBitmap.isRecycled()) {

				this.mBitmap = null;
				return;
			}
			this.mBitmap.setPixel(0, 0, 0);

			if (!Native_redraw(this.nativeMontblancFountainPen, event,
					dirtyRect, event.getToolType(0)))
				SpenError.ThrowUncheckedException(SpenError.getError(), toString());
		}
	}

	/**
	 * The field is assigned before the null check, so passing null disables drawing without
	 * telling native code, and a non-null bitmap stays stored even when the native call then
	 * fails.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;

		if (bitmap == null) {
			return;
		}

		if (!Native_setBitmap(this.nativeMontblancFountainPen, bitmap))
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}

	public void setReferenceBitmap(Bitmap bitmap) {
	}

	public void setDepthMapBitmap(Bitmap bitmap) {
	}

	/**
	 * Returns whatever setBitmap last stored, or null after onUnload, after a recycle was
	 * detected, or before any bitmap was set.
	 */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * A false result from native code, meaning the size was not accepted, becomes an unchecked
	 * error; getSize reads the value back from native code rather than from a Java field.
	 */
	public void setSize(float size) {
		if (!Native_setSize(this.nativeMontblancFountainPen, size))
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}

	public float getSize() {
		return Native_getSize(this.nativeMontblancFountainPen);
	}

	/**
	 * Both bounds are asked of native code on each call and are not cached in Java.
	 */
	public float getMinSettingValue() {
		return Native_getMinSettingValue(this.nativeMontblancFountainPen);
	}

	public float getMaxSettingValue() {
		return Native_getMaxSettingValue(this.nativeMontblancFountainPen);
	}

	/**
	 * The colour int goes to native code unchanged; getColor reads it back from the same native
	 * state.
	 */
	public void setColor(int color) {
		if (!Native_setColor(this.nativeMontblancFountainPen, color))
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}

	public int getColor() {
		return Native_getColor(this.nativeMontblancFountainPen);
	}

	/**
	 * Same pattern as the other setters: a false native result is turned into an unchecked error
	 * carrying SpenError.getError().
	 */
	public void setCurveEnabled(boolean enable) {
		if (!Native_setCurveEnabled(this.nativeMontblancFountainPen, enable))
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}

	public boolean isCurveEnabled() {
		return Native_isCurveEnabled(this.nativeMontblancFountainPen);
	}

	/**
	 * Switches the native pen's eraser mode; isEraserEnabled queries native state instead of a
	 * Java flag.
	 */
	@Override
	public void setEraserEnabled(boolean enable) {
		if (!Native_setEraserEnabled(this.nativeMontblancFountainPen, enable))
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}

	public boolean isEraserEnabled() {
		return Native_isEraserEnabled(this.nativeMontblancFountainPen);
	}

	/**
	 * Width and height go to native code without any check in Java, so zero or negative values
	 * reach it as given.
	 */
	public void setScreenResolution(int width, int height) {
		if (!Native_setScreenResolution(this.nativeMontblancFountainPen, width, height))
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}

	/**
	 * The string is passed through unparsed; whether it is accepted is decided only by the native
	 * boolean result.
	 */
	public void setAdvancedSetting(String info) {
		if (!Native_setAdvancedSetting(this.nativeMontblancFountainPen, info))
			SpenError.ThrowUncheckedException(SpenError.getError(), toString());
	}

	public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup layout) {
	}

	public void hideAdvancedSetting() {
	}

	/**
	 * Returns the native side's current advanced-setting string, not a copy of the last one passed
	 * to setAdvancedSetting.
	 */
	public String getAdvancedSetting() {
		return Native_getAdvancedSetting(this.nativeMontblancFountainPen);
	}

	/**
	 * The point, pressure and time arrays are expected to be parallel, but their lengths are not
	 * compared in Java; the bounding rectangle comes straight from native code and is not checked
	 * for null.
	 */
	public RectF getStrokeRect(PointF[] pointArray, float[] pressureArray, int[] timeArray, float size, boolean isLast,
							   String setting) {
		return Native_getStrokeRect(this.nativeMontblancFountainPen, pointArray, pressureArray, timeArray, size,
				isLast, setting);
	}

	/**
	 * The meaning of attr is interpreted entirely by native code.
	 */
	public boolean getPenAttribute(int attr) {
		return Native_getPenAttribute(this.nativeMontblancFountainPen, attr);
	}

	/**
	 * Two differently named natives are needed here because Java overloads cannot differ only in
	 * return type. The int from native_init is sign-extended, for example -2 becomes -2L, and the
	 * (int) casts in the other helpers turn it back into -2.
	 */
	private long Native_init() {
		if (this.mIs64) {
			return native_init_64();
		}
		return native_init();
	}

	/**
	 * The (int) cast keeps the low 32 bits, which exactly undoes the widening done in Native_init,
	 * so the 32-bit native code receives the handle it returned.
	 */
	private boolean Native_construct(long nativeMontblancFountainPen) {
		if (this.mIs64) {
			return native_construct(nativeMontblancFountainPen);
		}
		return native_construct((int) nativeMontblancFountainPen);
	}

	/**
	 * No result to check; the onLoad Context argument is not passed on to native code.
	 */
	private void Native_onLoad(long nativeMontblancFountainPen) {
		if (this.mIs64) {
			native_onLoad(nativeMontblancFountainPen);
			return;
		}
		native_onLoad((int) nativeMontblancFountainPen);
	}

	private void Native_onUnload(long nativeMontblancFountainPen) {
		if (this.mIs64) {
			native_onUnload(nativeMontblancFountainPen);
			return;
		}
		native_onUnload((int) nativeMontblancFountainPen);
	}

	/**
	 * Returns the native boolean, but setProperty and getProperty ignore it, so property failures
	 * raise no exception.
	 */
	private boolean Native_setProperty(long nativeMontblancFountainPen, Bundle param) {
		if (this.mIs64) {
			return native_setProperty(nativeMontblancFountainPen, param);
		}
		return native_setProperty((int) nativeMontblancFountainPen, param);
	}

	private boolean Native_getProperty(long nativeMontblancFountainPen, Bundle param) {
		if (this.mIs64) {
			return native_getProperty(nativeMontblancFountainPen, param);
		}
		return native_getProperty((int) nativeMontblancFountainPen, param);
	}

	/**
	 * The tool type is read by the caller so that native code receives it as a plain int next to
	 * the event.
	 */
	private boolean Native_draw(long nativeMontblancFountainPen, MotionEvent event, RectF dirtyRect, int toolType) {
		if (this.mIs64) {
			return native_draw(nativeMontblancFountainPen, event, dirtyRect, toolType);
		}
		return native_draw((int) nativeMontblancFountainPen, event, dirtyRect, toolType);
	}

	private boolean Native_redraw(long nativeMontblancFountainPen, MotionEvent event, RectF dirtyRect,
								  int toolType) {
		if (this.mIs64) {
			return native_redraw(nativeMontblancFountainPen, event, dirtyRect, toolType);
		}
		return native_redraw((int) nativeMontblancFountainPen, event, dirtyRect, toolType);
	}

	/**
	 * Only reached with a non-null bitmap, because setBitmap returns early on null.
	 */
	private boolean Native_setBitmap(long nativeMontblancFountainPen, Bitmap bitmap) {
		if (this.mIs64) {
			return native_setBitmap(nativeMontblancFountainPen, bitmap);
		}
		return native_setBitmap((int) nativeMontblancFountainPen, bitmap);
	}

	private boolean Native_setSize(long nativeMontblancFountainPen, float size) {
		if (this.mIs64) {
			return native_setSize(nativeMontblancFountainPen, size);
		}
		return native_setSize((int) nativeMontblancFountainPen, size);
	}

	private float Native_getSize(long nativeMontblancFountainPen) {
		if (this.mIs64) {
			return native_getSize(nativeMontblancFountainPen);
		}
		return native_getSize((int) nativeMontblancFountainPen);
	}

	private float Native_getMinSettingValue(long nativeMontblancFountainPen) {
		if (this.mIs64) {
			return native_getMinSettingValue(nativeMontblancFountainPen);
		}
		return native_getMinSettingValue((int) nativeMontblancFountainPen);
	}

	private float Native_getMaxSettingValue(long nativeMontblancFountainPen) {
		if (this.mIs64) {
			return native_getMaxSettingValue(nativeMontblancFountainPen);
		}
		return native_getMaxSettingValue((int) nativeMontblancFountainPen);
	}

	private boolean Native_setColor(long nativeMontblancFountainPen, int color) {
		if (this.mIs64) {
			return native_setColor(nativeMontblancFountainPen, color);
		}
		return native_setColor((int) nativeMontblancFountainPen, color);
	}

	private int Native_getColor(long nativeMontblancFountainPen) {
		if (this.mIs64) {
			return native_getColor(nativeMontblancFountainPen);
		}
		return native_getColor((int) nativeMontblancFountainPen);
	}

	/**
	 * Same int or long dispatch as every helper; the Java parameter name set differs from the
	 * public enable but carries the same value.
	 */
	private boolean Native_setCurveEnabled(long nativeMontblancFountainPen, boolean set) {
		if (this.mIs64) {
			return native_setCurveEnabled(nativeMontblancFountainPen, set);
		}
		return native_setCurveEnabled((int) nativeMontblancFountainPen, set);
	}

	private boolean Native_isCurveEnabled(long nativeMontblancFountainPen) {
		if (this.mIs64) {
			return native_isCurveEnabled(nativeMontblancFountainPen);
		}
		return native_isCurveEnabled((int) nativeMontblancFountainPen);
	}

	private boolean Native_setEraserEnabled(long nativeMontblancFountainPen, boolean set) {
		if (this.mIs64) {
			return native_setEraserEnabled(nativeMontblancFountainPen, set);
		}
		return native_setEraserEnabled((int) nativeMontblancFountainPen, set);
	}

	private boolean Native_isEraserEnabled(long nativeMontblancFountainPen) {
		if (this.mIs64) {
			return native_isEraserEnabled(nativeMontblancFountainPen);
		}
		return native_isEraserEnabled((int) nativeMontblancFountainPen);
	}

	private boolean Native_setScreenResolution(long nativeMontblancFountainPen, int width, int height) {
		if (this.mIs64) {
			return native_setScreenResolution(nativeMontblancFountainPen, width, height);
		}
		return native_setScreenResolution((int) nativeMontblancFountainPen, width, height);
	}

	private boolean Native_setAdvancedSetting(long nativeMontblancFountainPen, String info) {
		if (this.mIs64) {
			return native_setAdvancedSetting(nativeMontblancFountainPen, info);
		}
		return native_setAdvancedSetting((int) nativeMontblancFountainPen, info);
	}

	private String Native_getAdvancedSetting(long nativeMontblancFountainPen) {
		if (this.mIs64) {
			return native_getAdvancedSetting(nativeMontblancFountainPen);
		}
		return native_getAdvancedSetting((int) nativeMontblancFountainPen);
	}

	/**
	 * All stroke arguments are forwarded in the same order in both branches, and only the handle's
	 * type differs.
	 */
	private RectF Native_getStrokeRect(long nativeMontblancFountainPen, PointF[] pointArray,
									   float[] pressureArray, int[] timeArray, float size, boolean isLast,
									   String setting) {
		if (this.mIs64) {
			return native_getStrokeRect(nativeMontblancFountainPen,pointArray, pressureArray, timeArray,
					size, isLast, setting);
		}
		return native_getStrokeRect((int) nativeMontblancFountainPen, pointArray,
				pressureArray, timeArray, size, isLast, setting);
	}

	/**
	 * Returns the native answer directly; no caching or default is applied in Java.
	 */
	private boolean Native_getPenAttribute(long nativeMontblancFountainPen, int attr) {
		if (this.mIs64) {
			return native_getPenAttribute(nativeMontblancFountainPen, attr);
		}
		return native_getPenAttribute((int) nativeMontblancFountainPen, attr);
	}

	/**
	 * Each native method below is declared twice, with an int and a long handle; Java picks the
	 * overload from the argument's static type, which is why the helpers cast explicitly instead
	 * of passing the long on 32-bit systems.
	 */
	private static native ArrayList<Object> native_command(int nativePeninstance, int commandNumber, ArrayList<Object> objectList);

	private static native ArrayList<Object> native_command(long nativePeninstance, int commandNumber, ArrayList<Object> objectList);

	private static native boolean native_construct(int nativePeninstance);

	private static native boolean native_construct(long nativePeninstance);

	private static native boolean native_draw(int nativePeninstance, MotionEvent event, RectF dirtrect, int type);

	private static native boolean native_draw(long nativePeninstance, MotionEvent event, RectF dirtrect, int type);

	private static native boolean native_end(int nativePeninstance, MotionEvent event, RectF dirtrect, int type);

	private static native boolean native_end(long nativePeninstance, MotionEvent event, RectF dirtrect, int type);

	private static native void native_finalize(int nativePeninstance);

	private static native void native_finalize(long nativePeninstance);

	private static native String native_getAdvancedSetting(int nativePeninstance);

	private static native String native_getAdvancedSetting(long nativePeninstance);

	private static native int native_getColor(int nativePeninstance);

	private static native int native_getColor(long nativePeninstance);

	private static native float native_getMaxSettingValue(int nativePeninstance);

	private static native float native_getMaxSettingValue(long nativePeninstance);

	private static native float native_getMinSettingValue(int nativePeninstance);

	private static native float native_getMinSettingValue(long nativePeninstance);

	private static native boolean native_getPenAttribute(int nativePeninstance, int attr);

	private static native boolean native_getPenAttribute(long nativePeninstance, int attr);

	private static native boolean native_getProperty(int nativePeninstance, Bundle param);

	private static native boolean native_getProperty(long nativePeninstance, Bundle param);

	private static native float native_getSize(int nativePeninstance);

	private static native float native_getSize(long nativePeninstance);

	private static native RectF native_getStrokeRect(int nativePeninstance, PointF[] pointArray,
													 float[] pressureArray, int[] timeArray, float size, boolean isLast,
													 String setting);

	private static native RectF native_getStrokeRect(long nativePeninstance, PointF[] pointArray,
													 float[] pressureArray, int[] timeArray, float size, boolean isLast,
													 String setting);

	/**
	 * Returns the 32-bit handle as int; Native_init widens it to long for storage.
	 */
	private static native int native_init();

	/**
	 * Separate name from native_init because the two differ only in return type, which Java cannot
	 * overload on.
	 */
	private static native long native_init_64();

	private static native boolean native_isCurveEnabled(int nativePeninstance);

	private static native boolean native_isCurveEnabled(long nativePeninstance);

	private static native boolean native_isEraserEnabled(int nativePeninstance);

	private static native boolean native_isEraserEnabled(long nativePeninstance);

	private static native boolean native_move(int nativePeninstance, MotionEvent event, RectF dirtrect, int type);

	private static native boolean native_move(long nativePeninstance, MotionEvent event, RectF dirtrect, int type);

	private static native void native_onLoad(int nativePeninstance);

	private static native void native_onLoad(long nativePeninstance);

	private static native void native_onUnload(int nativePeninstance);

	private static native void native_onUnload(long nativePeninstance);

	private static native boolean native_redraw(int nativePeninstance, MotionEvent event, RectF dirtrect, int type);

	private static native boolean native_redraw(long nativePeninstance, MotionEvent event, RectF dirtrect, int type);

	private static native boolean native_setAdvancedSetting(int nativePeninstance, String info);

	private static native boolean native_setAdvancedSetting(long nativePeninstance, String info);

	private static native boolean native_setBitmap(int nativePeninstance, Bitmap bitmap);

	private static native boolean native_setBitmap(long nativePeninstance, Bitmap bitmap);

	private static native boolean native_setColor(int nativePeninstance, int color);

	private static native boolean native_setColor(long nativePeninstance, int color);

	private static native boolean native_setCurveEnabled(int nativePeninstance, boolean set);

	private static native boolean native_setCurveEnabled(long nativePeninstance, boolean set);

	private static native boolean native_setDepthMapBitmap(int nativePeninstance, Bitmap bitmap);

	private static native boolean native_setDepthMapBitmap(long nativePeninstance, Bitmap bitmap);

	private static native boolean native_setEraserEnabled(int nativePeninstance, boolean set);

	private static native boolean native_setEraserEnabled(long nativePeninstance, boolean set);

	private static native boolean native_setProperty(int nativePeninstance, Bundle property);

	private static native boolean native_setProperty(long nativePeninstance, Bundle property);

	private static native boolean native_setReferenceBitmap(int nativePeninstance, Bitmap bitmap);

	private static native boolean native_setReferenceBitmap(long nativePeninstance, Bitmap bitmap);

	private static native boolean native_setScreenResolution(int nativePeninstance, int width, int height);

	private static native boolean native_setScreenResolution(long nativePeninstance, int width, int height);

	private static native boolean native_setSize(int nativePeninstance, float size);

	private static native boolean native_setSize(long nativePeninstance, float size);

	private static native boolean native_start(int nativePeninstance, MotionEvent event, RectF dirtrect, int type);

	private static native boolean native_start(long nativePeninstance, MotionEvent event, RectF dirtrect, int type);

	/**
	 * Always returns null here; no key hint is provided by this pen.
	 */
	@Override
	public String getPrivateKeyHint() {
		return null;
	}
}
