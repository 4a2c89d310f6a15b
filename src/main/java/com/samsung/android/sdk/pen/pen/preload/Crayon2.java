/*
 * Adapts a native pen engine to the SpenPenInterface plugin contract, forwarding every call
 * through the handle that the constructor obtains from native code. The constructor sets mIs64
 * once. Each private Native_ helper then uses it to choose between the int-handle and long-handle
 * overloads of the same static native method. Drawing runs only while a live, non-recycled bitmap
 * is attached through setBitmap. Setters and draw calls that get false back from native code turn
 * it into an unchecked exception through SpenError. The expected order is constructor, then
 * construct and onLoad, then setBitmap before draw or redrawPen, with onUnload detaching the
 * bitmap.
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

public class Crayon2 implements SpenPenInterface {
	/**
	 * Chooses the overload family for every native call; it is written only in the constructor,
	 * before the handle is created.
	 */
	private boolean mIs64 = false;
	
    /**
     * Opaque handle to the native object, passed as the first argument of every native call. On
     * 32-bit it holds an int widened to long and is narrowed back with an (int) cast at each call.
     */
    public final long nativeCrayon2;
    /**
     * Serves as the gate for draw and redrawPen: while null they do nothing.
     */
    private Bitmap mBitmap;

    public Crayon2() {
    	// Only an osType of exactly 32 selects the int overloads; any other value, 64 included,
    	// selects the long ones.
    	if (Spen.osType() != 32) {
			mIs64 = true;
		} else {
			mIs64 = false;
		}
        // This must run after mIs64 is assigned, because Native_init reads it to choose between
        // native_init and native_init_64.
        nativeCrayon2 = Native_init();
    }

    public void construct() {
    	// The boolean from native_construct is not passed on, so this call never throws.
    	Native_construct(nativeCrayon2);
    }
    
	@Override
    public void onLoad(Context context) {
    	
		// Only the handle crosses to native code; the Context argument is not forwarded.
		Native_onLoad(nativeCrayon2);
    }

	@Override
    public void onUnload() {
		// Dropping the reference first turns later draw and redrawPen calls into no-ops until
		// setBitmap attaches a new bitmap.
		mBitmap = null;
		Native_onUnload(nativeCrayon2);
    }

	@Override
    public void setProperty(Bundle value) {
		// Unlike setSize or setColor, the native result is discarded here, so a failed setProperty
		// or getProperty raises nothing.
		Native_setProperty(nativeCrayon2, value);
    }
	
	@Override
	public void getProperty(Bundle value) {
		Native_getProperty(nativeCrayon2, value);
	}

	@Override
	public long getNativeHandle() {
		// On 32-bit this is the int handle sign-extended to long, so callers see the same value
		// the native side returned.
		return nativeCrayon2;
	}
	
	@Override
	public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup container) {
		// Do nothing
	}
	
	@Override
	public void hideAdvancedSetting() {
		// Do nothing
	}
	
	@Override
	public void draw(MotionEvent event, RectF boundRect) {
		// A null bitmap makes the call return silently; no native drawing and no error.
		if (mBitmap != null) {
			// The bitmap is checked for recycling before setPixel, because writing a pixel on a
			// recycled Bitmap throws IllegalStateException. The stale reference is cleared, so
			// later calls take the null path.
			if (mBitmap.isRecycled()) {
				mBitmap = null;
				return;
			}
			// Writes 0, fully transparent black, into the top-left pixel before every native draw.
			// The attached bitmap must therefore be mutable, or Android throws
			// IllegalStateException here.
			mBitmap.setPixel(0, 0, 0);
			// Only pointer index 0's tool type is passed. A false result becomes an unchecked
			// exception built from the last SpenError code and this object's toString.
			if (!Native_draw(nativeCrayon2, event, boundRect, event.getToolType(0))) {
    			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
    		}
		}
	}
	
	@Override
	public void redrawPen(MotionEvent event, RectF boundRect) {
		// Follows the same guard sequence as draw (null, then recycled, then pixel write), but
		// ends in native_redraw instead of native_draw.
		if (mBitmap != null) {
			if (mBitmap.isRecycled()) {
				mBitmap = null;
				return;
			}
			mBitmap.setPixel(0, 0, 0);
			if (!Native_redraw(nativeCrayon2, event, boundRect, event.getToolType(0))) {
    			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
    		}
		}
	}
	
	@Override
	public void setBitmap(Bitmap bitmap) {
		// The reference is stored before the native call, so it stays attached even if
		// Native_setBitmap fails and an exception follows.
		mBitmap = bitmap;
		// Passing null detaches the bitmap on the Java side only. No native call is made, and draw
		// and redrawPen become no-ops.
		if (bitmap == null) {
			return;
		}
		
		if (!Native_setBitmap(nativeCrayon2, bitmap)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}
	
	@Override
	public Bitmap getBitmap() {
		// Returns the stored reference as is. It may be a recycled bitmap that draw has not yet
		// detected.
		return mBitmap;
	}
	
	@Override
	public void setReferenceBitmap(Bitmap set) {
		// Native code is called directly rather than through a Native_ helper, and the boolean
		// result is dropped, so this never throws.
		if (mIs64) {
			native_setReferenceBitmap(nativeCrayon2, set);
		} else {
			native_setReferenceBitmap((int)nativeCrayon2, set);
		}
	}
	
	@Override
	public void setDepthMapBitmap(Bitmap set) {
		// Uses the same direct dispatch as setReferenceBitmap; the native result is ignored.
		if (mIs64) {
			native_setDepthMapBitmap(nativeCrayon2, set);
		} else {
			native_setDepthMapBitmap((int)nativeCrayon2, set);
		}

	}
	
	@Override
	public void setSize(float size) {
		// Setters share one pattern: native code reports success as a boolean, and false is
		// converted into an unchecked SpenError exception. The getters below return native values
		// with no error check.
		if (!Native_setSize(nativeCrayon2, size)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public float getSize() {
		return Native_getSize(nativeCrayon2);
	}
	
	@Override
	public float getMinSettingValue() {
		return Native_getMinSettingValue(nativeCrayon2);
	}
	
	@Override
	public float getMaxSettingValue() {
		return Native_getMaxSettingValue(nativeCrayon2);
	}
	
	@Override
	public void setColor(int color) {
		if (!Native_setColor(nativeCrayon2, color)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public int getColor() {
		return Native_getColor(nativeCrayon2);
	}

	@Override
	public void setCurveEnabled(boolean set) {
		if (!Native_setCurveEnabled(nativeCrayon2, set)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public boolean isCurveEnabled() {
		return Native_isCurveEnabled(nativeCrayon2);
	}

	@Override
	public void setEraserEnabled(boolean set) {
		if (!Native_setEraserEnabled(nativeCrayon2, set)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}

	@Override
	public boolean isEraserEnabled() {
		return Native_isEraserEnabled(nativeCrayon2);
	}
	
	@Override
	public void setScreenResolution(int width, int height) {
		// Width and height go through unchanged; no range check is made on the Java side.
		if (!Native_setScreenResolution(nativeCrayon2, width, height)) {
			SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
		}
	}
	
	@Override
	public void setAdvancedSetting(String advancedData) {
		// A null or empty string skips the native call entirely, leaving the native advanced
		// setting untouched instead of clearing it.
		if (advancedData != null && !advancedData.isEmpty()) {
			if (!Native_setAdvancedSetting(nativeCrayon2, advancedData)) {
				SpenError.ThrowUncheckedException(SpenError.getError(), this.toString());
			}
		}
	}

	@Override
	public String getAdvancedSetting() {
		return Native_getAdvancedSetting(nativeCrayon2);
	}
	
	@Override
	public RectF getStrokeRect(PointF[] pointsList, float[] pressureList, int[] timestampList, float maxPressure, boolean isCurveEnabled, String advancedData) {
		// The arrays and the advancedData string are passed straight through, with no Java-side
		// length or null check. The returned RectF comes from native code.
		return Native_getStrokeRect(nativeCrayon2, pointsList, pressureList, timestampList, maxPressure, isCurveEnabled, advancedData);
	}
	
	@Override
	public boolean getPenAttribute(int type) {
		// The meaning of each type code is decided in native code; Java only relays the boolean.
		return Native_getPenAttribute(nativeCrayon2, type);
	}
	
	@Override
	public String getPrivateKeyHint() {
		// With no hint returned and unlock always returning true, no key is ever required; any
		// key, null included, unlocks.
		return null;
	}
	
	@Override
	public boolean unlock(String key) {
		return true;
	}
	

	// Native functions
	private long Native_init() {
    	// On 32-bit the int result is widened to long. Narrowing with (int) later restores the
    	// exact original bits, e.g. int 0x80001000 becomes long 0xFFFFFFFF80001000, which casts
    	// back to 0x80001000.
    	if (mIs64) {
			return native_init_64();
		} else {
			return native_init();
		}
    }
    
	private boolean Native_construct(long lNativeHandle) {
    	// Each Native_ helper from here down has the same shape. Java overload resolution on int
    	// versus long selects the native entry point, and the int cast keeps the low 32 bits of
    	// the stored handle.
    	if (mIs64) {
			return native_construct(lNativeHandle);
		} else {
			return native_construct((int)lNativeHandle);
		}
    }

	private void Native_onLoad(long lNativeHandle) {
    	// The void natives, onLoad and onUnload, give no status, so their wrappers return nothing
    	// to check.
    	if (mIs64) {
			native_onLoad(lNativeHandle);
		} else {
			native_onLoad((int)lNativeHandle);
		}
    }

	private void Native_onUnload(long lNativeHandle) {
    	if (mIs64) {
			native_onUnload(lNativeHandle);
		} else {
			native_onUnload((int)lNativeHandle);
		}
    }

	private boolean Native_setProperty(long lNativeHandle, Bundle value) {
    	if (mIs64) {
			return native_setProperty(lNativeHandle, value);
		} else {
			return native_setProperty((int)lNativeHandle, value);
		}
    }
	
	private boolean Native_getProperty(long lNativeHandle, Bundle value) {
		if (mIs64) {
			return native_getProperty(lNativeHandle, value);
		} else {
			return native_getProperty((int)lNativeHandle, value);
		}
	}

	private boolean Native_draw(long lNativeHandle, MotionEvent event, RectF boundRect, int toolType) {
    	// Draw and redraw wrappers pass the MotionEvent and RectF objects themselves to native
    	// code; the rectangle parameter is named dirtyRect there.
    	if (mIs64) {
			return native_draw(lNativeHandle, event, boundRect, toolType);
		} else {
			return native_draw((int)lNativeHandle, event, boundRect, toolType);
		}
    }

	private boolean Native_redraw(long lNativeHandle, MotionEvent event, RectF boundRect, int toolType) {
    	if (mIs64) {
			return native_redraw(lNativeHandle, event, boundRect, toolType);
		} else {
			return native_redraw((int)lNativeHandle, event, boundRect, toolType);
		}
    }

	private boolean Native_setBitmap(long lNativeHandle, Bitmap bitmap) {
    	if (mIs64) {
			return native_setBitmap(lNativeHandle, bitmap);
		} else {
			return native_setBitmap((int)lNativeHandle, bitmap);
		}
    }
	
	private boolean Native_setSize(long lNativeHandle, float size) {
		if (mIs64) {
			return native_setSize(lNativeHandle, size);
		} else {
			return native_setSize((int)lNativeHandle, size);
		}
    }
	
	private float Native_getSize(long lNativeHandle) {
		if (mIs64) {
			return native_getSize(lNativeHandle);
		} else {
			return native_getSize((int)lNativeHandle);
		}
    }
	
	private float Native_getMinSettingValue(long lNativeHandle) {
		if (mIs64) {
			return native_getMinSettingValue(lNativeHandle);
		} else {
			return native_getMinSettingValue((int)lNativeHandle);
		}
    }
	
	private float Native_getMaxSettingValue(long lNativeHandle) {
		if (mIs64) {
			return native_getMaxSettingValue(lNativeHandle);
		} else {
			return native_getMaxSettingValue((int)lNativeHandle);
		}
    }

	private boolean Native_setColor(long lNativeHandle, int color) {
		if (mIs64) {
			return native_setColor(lNativeHandle, color);
		} else {
			return native_setColor((int)lNativeHandle, color);
		}
    }

	private int Native_getColor(long lNativeHandle) {
		if (mIs64) {
			return native_getColor(lNativeHandle);
		} else {
			return native_getColor((int)lNativeHandle);
		}
    }

	private boolean Native_setCurveEnabled(long lNativeHandle, boolean set) {
		if (mIs64) {
			return native_setCurveEnabled(lNativeHandle, set);
		} else {
			return native_setCurveEnabled((int)lNativeHandle, set);
		}
    }

	private boolean Native_isCurveEnabled(long lNativeHandle) {
		if (mIs64) {
			return native_isCurveEnabled(lNativeHandle);
		} else {
			return native_isCurveEnabled((int)lNativeHandle);
		}
    }

	private boolean Native_setEraserEnabled(long lNativeHandle, boolean set) {
		if (mIs64) {
			return native_setEraserEnabled(lNativeHandle, set);
		} else {
			return native_setEraserEnabled((int)lNativeHandle, set);
		}
    }

	private boolean Native_isEraserEnabled(long lNativeHandle) {
		if (mIs64) {
			return native_isEraserEnabled(lNativeHandle);
		} else {
			return native_isEraserEnabled((int)lNativeHandle);
		}
    }
	
	private boolean Native_setScreenResolution(long lNativeHandle, int width, int heightByte) {
		if (mIs64) {
			return native_setScreenResolution(lNativeHandle, width, heightByte);
		} else {
			return native_setScreenResolution((int)lNativeHandle, width, heightByte);
		}
    }
	
	private boolean Native_setAdvancedSetting(long lNativeHandle, String advancedData) {
		if (mIs64) {
			return native_setAdvancedSetting(lNativeHandle, advancedData);
		} else {
			return native_setAdvancedSetting((int)lNativeHandle, advancedData);
		}
    }
	
	private String Native_getAdvancedSetting(long lNativeHandle) {
		if (mIs64) {
			return native_getAdvancedSetting(lNativeHandle);
		} else {
			return native_getAdvancedSetting((int)lNativeHandle);
		}
    }
	
	private RectF Native_getStrokeRect(long lNativeHandle, PointF[] pointsList, float[] pressureList, int[] timestampList, float maxPressure, boolean isCurveEnabled, String advancedData) {
		// Picks the overload for the stroke-rectangle query; all seven arguments are forwarded in
		// the same order.
		if (mIs64) {
			return native_getStrokeRect(lNativeHandle, pointsList, pressureList, timestampList, maxPressure, isCurveEnabled, advancedData);
		} else {
			return native_getStrokeRect((int)lNativeHandle, pointsList, pressureList, timestampList, maxPressure, isCurveEnabled, advancedData);
		}
	}
	
	private boolean Native_getPenAttribute(long lNativeHandle, int type) {
		if (mIs64) {
			return native_getPenAttribute(lNativeHandle, type);
		} else {
			return native_getPenAttribute((int)lNativeHandle, type);
		}
	}
	

    // Native functions
    private static native int native_init();
    /**
     * Static natives taking int handles serve the 32-bit path selected when mIs64 is false. Each
     * takes the handle from native_init as its first argument.
     */
    private static native boolean native_construct(int nativeObjectPluginClass);
    private static native void native_finalize(int nativeObjectPluginClass);
    private static native void native_onLoad(int nativeObjectPluginClass);
    private static native void native_onUnload(int nativeObjectPluginClass);
    private static native boolean native_setProperty(int nativeObjectPluginClass, Bundle value);
    private static native boolean native_getProperty(int nativeObjectPluginClass, Bundle value);

    private static native boolean native_setBitmap(int nativeObjectPluginClass, Bitmap bitmapSrc);
    private static native boolean native_start(int nativeObjectPluginClass, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_move(int nativeObjectPluginClass, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_end(int nativeObjectPluginClass, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_draw(int nativeObjectPluginClass, MotionEvent event, RectF dirtyRect, int toolType);
    private static native boolean native_redraw(int nativeObjectPluginClass, MotionEvent event, RectF dirtyRect, int toolType);

    private static native boolean native_setSize(int nativeObjectPluginClass, float size);
    private static native float native_getSize(int nativeObjectPluginClass);
    private static native float native_getMinSettingValue(int nativeObjectPluginClass);
    private static native float native_getMaxSettingValue(int nativeObjectPluginClass);
    private static native boolean native_setColor(int nativeObjectPluginClass, int color);
    private static native int native_getColor(int nativeObjectPluginClass);
    private static native boolean native_setCurveEnabled(int nativeObjectPluginClass, boolean set);
    private static native boolean native_isCurveEnabled(int nativeObjectPluginClass);
    private static native boolean native_setEraserEnabled(int nativeObjectPluginClass, boolean set);
    private static native boolean native_isEraserEnabled(int nativeObjectPluginClass);
    private static native boolean native_setScreenResolution(int nativeObjectPluginClass, int width, int heightByte);
    private static native boolean native_setAdvancedSetting(int nativeObjectPluginClass, String advancedData);
    private static native String native_getAdvancedSetting(int nativeObjectPluginClass);
    private static native RectF native_getStrokeRect(int nativeObjectPluginClass, PointF[] pointsList, float[] pressureList, int[] timestampList, float maxPressure, boolean isCurveEnabled, String advancedData);
    private static native boolean native_getPenAttribute(int nativeObjectPluginClass, int type);
    
    /**
     * Called directly with a narrowed handle by setReferenceBitmap and setDepthMapBitmap on the
     * 32-bit path.
     */
    private static native boolean native_setReferenceBitmap(int nativePenManager, Bitmap bitmap);
    private static native boolean native_setDepthMapBitmap(int nativePenManager, Bitmap bitmap);
    
	/**
	 * Long-handle counterparts used when mIs64 is true. native_init_64 produces the long handle
	 * they receive.
	 */
	private static native long native_init_64();
	private static native boolean native_construct(long objectAddr);
	private static native void native_finalize(long objectAddr);
	private static native void native_onLoad(long objectAddr);
	private static native void native_onUnload(long objectAddr);
	private static native boolean native_setProperty(long objectAddr, Bundle value);
	private static native boolean native_getProperty(long objectAddr, Bundle value);

	private static native boolean native_setBitmap(long objectAddr, Bitmap bitmapSrc);
	private static native boolean native_start(long objectAddr, MotionEvent event, RectF dirtyRect, int toolType);
	private static native boolean native_move(long objectAddr, MotionEvent event, RectF dirtyRect, int toolType);
	private static native boolean native_end(long objectAddr, MotionEvent event, RectF dirtyRect, int toolType);
	private static native boolean native_draw(long objectAddr, MotionEvent event, RectF dirtyRect, int toolType);
	private static native boolean native_redraw(long objectAddr, MotionEvent event, RectF dirtyRect, int toolType);

	private static native boolean native_setSize(long objectAddr, float size);
	private static native float native_getSize(long objectAddr);
	private static native float native_getMinSettingValue(long objectAddr);
	private static native float native_getMaxSettingValue(long objectAddr);
	private static native boolean native_setColor(long objectAddr, int color);
	private static native int native_getColor(long objectAddr);
	private static native boolean native_setCurveEnabled(long objectAddr, boolean set);
	private static native boolean native_isCurveEnabled(long objectAddr);
	private static native boolean native_setEraserEnabled(long objectAddr, boolean set);
	private static native boolean native_isEraserEnabled(long objectAddr);
	private static native boolean native_setScreenResolution(long objectAddr, int width, int heightByte);
	private static native boolean native_setAdvancedSetting(long objectAddr, String advancedData);
	private static native String native_getAdvancedSetting(long objectAddr);
	private static native RectF native_getStrokeRect(long objectAddr, PointF[] pointsList, float[] pressureList, int[] timestampList, float maxPressure, boolean isCurveEnabled, String advancedData);
	private static native boolean native_getPenAttribute(long objectAddr, int type);
	
    /**
     * These are the 64-bit variants that setReferenceBitmap and setDepthMapBitmap call with the
     * unnarrowed handle.
     */
    private static native boolean native_setReferenceBitmap(long nativePenManager, Bitmap bitmap);
    private static native boolean native_setDepthMapBitmap(long nativePenManager, Bitmap bitmap);
    
    /**
     * Takes a command id and a list of parameter objects, and returns an object list. It follows
     * the same int and long handle overload split as the other natives.
     */
    private static native ArrayList<Object> native_command(int objectAddr, int cmdId, ArrayList<Object> params);
    private static native ArrayList<Object> native_command(long objectAddr, int cmdId, ArrayList<Object> params);
}
