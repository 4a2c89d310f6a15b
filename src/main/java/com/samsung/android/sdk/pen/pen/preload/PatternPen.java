/*
 * Wraps a native pattern-pen object so that it can be used as a pen plugin. The constructor
 * creates the native object and keeps its handle, and almost every public method forwards to a
 * private Native_ wrapper. Each wrapper uses mIs64 to pick the long or int overload of the native
 * call. Setters whose native call returns false raise an unchecked exception built from
 * SpenError.getError(). draw and redrawPen reach native code only after setBitmap has stored a
 * bitmap that has not been recycled, so a bitmap must be supplied before any stroke is drawn.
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
 * This class provides pattern pen.
 */
public class PatternPen implements SpenPenInterface {

    /**
     * Fixed value for pattern size
     */
    public static final int PROPERTY_SIZE = 0;

    /**
     * Rotation value for pattern image
     */
    public static final int PROPERTY_ROTATION = 1;

    /**
     * Spacing value between two patterns
     */
    public static final int PROPERTY_PATTERN_SPACING = 2;

    /**
     * Hardness value for pen tip
     */
    public static final int PROPERTY_HARDNESS = 3;

    /**
     * Opacity value for pen tip.
     */
    public static final int PROPERTY_OPACITY = 4;

    /**
     * Jitter value for the pattern.
     */
    public static final int PROPERTY_JITTER = 5;

    /**
     * @hide
     */
    public static final int DRAWING_ROTATION_FOLLOW = 6;

    /**
     * @hide
     */
    public static final int DRAWING_ROTATION_INTERVAL_RANDOM = 7;

    /**
     * @hide
     */
    public static final int DRAWING_ROTATION_RANDOM = 8;

    /**
     * @hide
     */
    public static final int DRAWING_SIZE_FIXED = 9;

    /**
     * @hide
     */
    public static final int DRAWING_SIZE_RANDOM = 10;

    /**
     * @hide
     */
    public static final int DRAWING_SIZE_PRESSURE_POSITIVE = 11;

    /**
     * @hide
     */
    public static final int DRAWING_SIZE_PRESSURE_NEGATIVE = 12;

    /**
     * @hide
     */
    public static final int DRAWING_COLOR_FIXED = 13;

    /**
     * @hide
     */
    public static final int DRAWING_COLOR_RANDOM = 14;

    /**
     * Handle returned by Native_init in the constructor and never reassigned. It is stored as a
     * long on every platform; the 32-bit wrappers narrow it back to int on each call.
     */
    public final long nativePatternPen;

    /**
     * Target bitmap last passed to setBitmap. While it is null, draw and redrawPen do nothing.
     * onUnload clears it, and so does draw or redrawPen when they find it recycled.
     */
    private Bitmap mBitmap;
    /**
     * Set once in the constructor. It decides, for every native call, whether the long or the int
     * overload is used.
     */
    private boolean mIs64;

    /**
     * Initializes this class.
     */
    public PatternPen() {
        // Must be assigned before Native_init runs on the next line, because Native_init reads it
        // to pick native_init_64 or native_init. Any osType other than 32 is treated as 64-bit.
        mIs64 = Spen.osType() != 32;
        nativePatternPen = Native_init();
    }

    /**
     * Constructs the native pen.
     */
    public void construct() {
        // The boolean result of the native construct call is dropped, so a failure here raises no
        // exception.
        Native_construct(nativePatternPen);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoad(final Context context) {
        // The Context argument is not passed on; only the handle reaches native code.
        Native_onLoad(nativePatternPen);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUnload() {
        // The Java reference is cleared before the native unload. After this, draw and redrawPen
        // return at once until setBitmap is called again.
        mBitmap = null;
        Native_onUnload(this.nativePatternPen);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setProperty(Bundle config) {
        // Unlike setSize or setColor, a false result from the native call is ignored here and
        // nothing is thrown.
        Native_setProperty(nativePatternPen, config);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getProperty(Bundle config) {
        // The same Bundle is handed to native code, and the boolean result is discarded.
        Native_getProperty(nativePatternPen, config);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getNativeHandle() {
        return nativePatternPen;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(MotionEvent event, RectF rect) {
        // With no bitmap set, the stroke is silently skipped and no native call is made.
        if (null != mBitmap) {
            // A recycled bitmap is dropped rather than drawn to. This call returns without
            // drawing, and later calls skip as well until a new bitmap is set.
            if (mBitmap.isRecycled()) {
                mBitmap = null;
                return;
            }
            // Writes a fully transparent value to pixel (0,0) before the native draw.
            // Bitmap.setPixel throws if the bitmap is immutable, and the recycled check above
            // keeps it from running on a recycled bitmap.
            mBitmap.setPixel(0, 0, 0);
            // The tool type comes from pointer index 0 only. A false result becomes an unchecked
            // exception carrying the current SpenError code and this object's toString text.
            if (!Native_draw(nativePatternPen, event, rect, event.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void redrawPen(MotionEvent event, RectF rect) {
        // Same guard as draw: no bitmap means nothing is redrawn.
        if (null != mBitmap) {
            // A recycled bitmap is forgotten here too, so redraw stays off until setBitmap
            // supplies a new one.
            if (mBitmap.isRecycled()) {
                mBitmap = null;
                return;
            }
            // Same transparent write to pixel (0,0) as in draw, done before the native redraw.
            mBitmap.setPixel(0, 0, 0);
            // Uses the first pointer's tool type, like draw. A false result from native_redraw is
            // turned into an unchecked exception.
            if (!Native_redraw(nativePatternPen, event, rect, event.getToolType(0))) {
                SpenError.ThrowUncheckedException(SpenError.getError(), toString());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        // The field is assigned before the null check. So setBitmap(null) turns off drawing
        // without any native call, and a bitmap the native side rejects is still kept here after
        // the exception.
        mBitmap = bitmap;
        if (mBitmap == null) {
            return;
        }
        // Only non-null bitmaps reach native code. A false result throws with the current
        // SpenError code.
        if (!Native_setBitmap(nativePatternPen, bitmap)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bitmap getBitmap() {
        // Returns the Java-side reference, which is null after onUnload, after setBitmap(null), or
        // once a recycled bitmap was found.
        return mBitmap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSize(float size) {
        // The size is passed through unchecked. The native side decides whether it is accepted,
        // and a refusal throws.
        if (!Native_setSize(nativePatternPen, size)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getSize() {
        // Read back from the native object, not from any Java field.
        return Native_getSize(nativePatternPen);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getMinSettingValue() {
        // Lower bound reported by the native pen for its setting value.
        return Native_getMinSettingValue(nativePatternPen);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getMaxSettingValue() {
        // Upper bound reported by the native pen, paired with getMinSettingValue.
        return Native_getMaxSettingValue(nativePatternPen);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setColor(int color) {
        // The color int goes to native code unchanged. A false result throws.
        if (!Native_setColor(nativePatternPen, color)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColor() {
        // The color is held only on the native side, so this returns whatever native code reports.
        return Native_getColor(nativePatternPen);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCurveEnabled(boolean enabled) {
        // A false result from native code raises an unchecked exception.
        if (!Native_setCurveEnabled(nativePatternPen, enabled)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCurveEnabled() {
        // Read from native state.
        return Native_isCurveEnabled(nativePatternPen);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEraserEnabled(boolean enabled) {
        // A refusal from native code raises an unchecked exception.
        if (!Native_setEraserEnabled(nativePatternPen, enabled)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEraserEnabled() {
        // Read from native state.
        return Native_isEraserEnabled(nativePatternPen);
    }

    /**
     * {@inheritDoc}
    */
    @Override
    public void setScreenResolution(int dpi, int zoomPercent) {
        // dpi and zoom percent are forwarded as given. A false result throws with the SpenError
        // code.
        if (!Native_setScreenResolution(nativePatternPen, dpi, zoomPercent))
            SpenError.ThrowUncheckedException(
                    SpenError.getError(), this.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAdvancedSetting(String xmlString) {
        // The string is passed to native code as is. A false result raises an unchecked exception.
        if (!Native_setAdvancedSetting(nativePatternPen, xmlString)) {
            SpenError.ThrowUncheckedException(SpenError.getError(), toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAdvancedSetting() {
        // Returns the native side's current advanced-setting string.
        return Native_getAdvancedSetting(nativePatternPen);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RectF getStrokeRect(final PointF[] points, final float[] pressures,
                               final int[] penSelections,
                               final float penSelectionRatio,
                               final boolean aliasOption, final String tool) {
        // All arrays and options go straight to native code, and the rectangle it returns is
        // handed back directly.
        return Native_getStrokeRect(nativePatternPen, points, pressures,
                penSelections, penSelectionRatio, aliasOption, tool);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDepthMapBitmap(final Bitmap bitmap) {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setReferenceBitmap(final Bitmap bitmap) {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean unlock(final String privateKey) {
        // Returns true for any key, including null.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPrivateKeyHint() {
        // No hint is offered for this pen.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showAdvancedSetting(Context context, ChangeListener listener, ViewGroup settingViewGroup) {
        // Do Nothing.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void hideAdvancedSetting() {
        // Do Nothing.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getPenAttribute(int buttonAction) {
        // The button action is forwarded, and the native answer is returned unchanged.
        return Native_getPenAttribute(nativePatternPen, buttonAction);
    }
    /**
     * Native entry points come in int/long pairs. Each instance calls only one member of a pair,
     * chosen by mIs64.
     */
    private native static int native_init();
    private native static long native_init_64();
    private native static void native_finalize(int nativePatternPen);
    private native static void native_finalize(long nativePatternPen);
    private native static boolean native_construct(int nativePatternPen);
    private native static boolean native_construct(long nativePatternPen);
    private native static void native_onLoad(int nativePatternPen);
    private native static void native_onLoad(long nativePatternPen);
    private native static void native_onUnload(int nativePatternPen);
    private native static void native_onUnload(long nativePatternPen);
    private native static boolean native_setProperty(int nativePatternPen, Bundle config);
    private native static boolean native_setProperty(long nativePatternPen, Bundle config);
    private native static boolean native_getProperty(int nativePatternPen, Bundle config);
    private native static boolean native_getProperty(long nativePatternPen, Bundle config);
    private native static boolean native_start(int nativePatternPen, MotionEvent event, RectF rect, int toolType);
    private native static boolean native_start(long nativePatternPen, MotionEvent event, RectF rect, int toolType);
    private native static boolean native_move(int nativePatternPen, MotionEvent event, RectF rect, int toolType);
    private native static boolean native_move(long nativePatternPen, MotionEvent event, RectF rect, int toolType);
    private native static boolean native_draw(int nativePatternPen, MotionEvent event, RectF rect, int toolType);
    private native static boolean native_draw(long nativePatternPen, MotionEvent event, RectF rect, int toolType);
    private native static boolean native_end(int nativePatternPen, MotionEvent event, RectF rect, int toolType);
    private native static boolean native_end(long nativePatternPen, MotionEvent event, RectF rect, int toolType);
    private native static boolean native_setReferenceBitmap(int nativePatternPen, Bitmap bitmap);
    private native static boolean native_setReferenceBitmap(long nativePatternPen, Bitmap bitmap);
    private native static boolean native_setDepthMapBitmap(int nativePatternPen, Bitmap bitmap);
    private native static boolean native_setDepthMapBitmap(long nativePatternPen, Bitmap bitmap);
    private native static boolean native_redraw(int nativePatternPen, MotionEvent event, RectF rect, int toolType);
    private native static boolean native_redraw(long nativePatternPen, MotionEvent event, RectF rect, int toolType);
    private native static boolean native_setBitmap(int nativePatternPen, Bitmap bitmap);
    private native static boolean native_setBitmap(long nativePatternPen, Bitmap bitmap);
    private native static float native_getSize(int nativePatternPen);
    private native static float native_getSize(long nativePatternPen);
    private native static boolean native_setSize(int nativePatternPen, float size);
    private native static boolean native_setSize(long nativePatternPen, float size);
    private native static float native_getMinSettingValue(int nativePatternPen);
    private native static float native_getMinSettingValue(long nativePatternPen);
    private native static float native_getMaxSettingValue(int nativePatternPen);
    private native static float native_getMaxSettingValue(long nativePatternPen);
    private native static int native_getColor(int nativePatternPen);
    private native static int native_getColor(long nativePatternPen);
    private native static boolean native_setColor(int nativePatternPen, int color);
    private native static boolean native_setColor(long nativePatternPen, int color);
    private native static boolean native_isCurveEnabled(int nativePatternPen);
    private native static boolean native_isCurveEnabled(long nativePatternPen);
    private native static boolean native_setCurveEnabled(int nativePatternPen, boolean enable);
    private native static boolean native_setCurveEnabled(long nativePatternPen, boolean enable);
    private native static boolean native_isEraserEnabled(int nativePatternPen);
    private native static boolean native_isEraserEnabled(long nativePatternPen);
    private native static boolean native_setEraserEnabled(int nativePatternPen, boolean enable);
    private native static boolean native_setEraserEnabled(long nativePatternPen, boolean enable);
    private native static boolean native_setScreenResolution(int nativePatternPen, int dpi, int zoomPercent);
    private native static boolean native_setScreenResolution(long nativePatternPen, int dpi, int zoomPercent);
    private native static boolean native_setAdvancedSetting(int nativePatternPen, String xmlString);
    private native static boolean native_setAdvancedSetting(long nativePatternPen, String xmlString);
    private native static String native_getAdvancedSetting(int nativePatternPen);
    private native static String native_getAdvancedSetting(long nativePatternPen);
    private native static RectF native_getStrokeRect(int nativePatternPen, PointF[] points, float[] pressure, int[] penSelection, float penSelectionRatio, boolean aliasOption, String tool);
    private native static RectF native_getStrokeRect(long nativePatternPen, PointF[] points, float[] pressure, int[] penSelection, float penSelectionRatio, boolean aliasOption, String tool);
    private native static boolean native_getPenAttribute(int nativePatternPen, int buttonAction);
    private native static boolean native_getPenAttribute(long nativePatternPen, int buttonAction);
    private native static ArrayList<Object> native_command(int nativePatternPen, int cmd, ArrayList<Object> reqObj);
    private native static ArrayList<Object> native_command(long nativePatternPen, int cmd, ArrayList<Object> reqObj);

    /**
     * On 32-bit, the int handle from native_init is widened to long, so the (int) casts in the
     * other wrappers give back the same value.
     */
    private long Native_init() {
        return mIs64?native_init_64():native_init();
    }

    private boolean Native_construct(long nativePatternPen) {
        // The construct result is returned to the caller, but construct() itself ignores it.
        return mIs64?native_construct(nativePatternPen):native_construct((int)nativePatternPen);
    }

    private void Native_onLoad(long nativePatternPen) {
        // Picks the 64-bit overload when mIs64 is set. Otherwise the handle is narrowed to int.
        if (mIs64) {
            native_onLoad(nativePatternPen);
        } else {
            native_onLoad((int)nativePatternPen);
        }
    }

    private  void Native_onUnload(long nativePatternPen) {
        // Same dispatch as onLoad. It is called only after mBitmap has been cleared.
        if (mIs64) {
            native_onUnload(nativePatternPen);
        } else {
            native_onUnload((int)nativePatternPen);
        }
    }

    private boolean Native_setProperty(long nativePatternPen, Bundle config) {
        // Returns the native success flag, which setProperty does not check.
        return mIs64?native_setProperty(nativePatternPen, config):native_setProperty((int) nativePatternPen, config);
    }

    private boolean Native_getProperty(long nativePatternPen, Bundle config) {
        // Same width dispatch as setProperty.
        return mIs64?native_getProperty(nativePatternPen, config):native_getProperty((int) nativePatternPen, config);
    }

    private boolean Native_draw(long nativePatternPen, MotionEvent event, RectF rect, int toolType) {
        // Called only from draw, after the bitmap checks have passed.
        return mIs64?native_draw(nativePatternPen, event, rect, toolType):native_draw((int) nativePatternPen, event, rect, toolType);
    }

    private boolean Native_redraw(long nativePatternPen, MotionEvent event, RectF rect, int toolType) {
        // Called only from redrawPen, after the same bitmap checks as draw.
        return mIs64?native_redraw(nativePatternPen, event, rect, toolType):native_redraw((int) nativePatternPen, event, rect, toolType);
    }

    private boolean Native_setBitmap(long nativePatternPen, Bitmap bitmap) {
        // Reached only for a non-null bitmap.
        return mIs64?native_setBitmap(nativePatternPen, bitmap):native_setBitmap((int) nativePatternPen, bitmap);
    }

    private boolean Native_setSize(long nativePatternPen, float size) {
        // The size value is not changed by the dispatch; only the handle width differs.
        return mIs64?native_setSize(nativePatternPen, size):native_setSize((int) nativePatternPen, size);
    }

    private float Native_getSize(long nativePatternPen) {
        // Float result returned as the native side gives it.
        return mIs64?native_getSize(nativePatternPen):native_getSize((int) nativePatternPen);
    }

    private float Native_getMinSettingValue(long nativePatternPen) {
        // Dispatch by handle width. The result becomes getMinSettingValue's return value.
        return mIs64?native_getMinSettingValue(nativePatternPen):native_getMinSettingValue((int) nativePatternPen);
    }

    private float Native_getMaxSettingValue(long nativePatternPen) {
        // Dispatch by handle width. The result becomes getMaxSettingValue's return value.
        return mIs64?native_getMaxSettingValue(nativePatternPen):native_getMaxSettingValue((int) nativePatternPen);
    }

    private boolean Native_setColor(long nativePatternPen, int color) {
        // The color is forwarded unchanged to the overload that matches the handle width.
        return mIs64?native_setColor(nativePatternPen, color):native_setColor((int) nativePatternPen, color);
    }

    private int Native_getColor(long nativePatternPen) {
        // The native color int is returned as is.
        return mIs64?native_getColor(nativePatternPen):native_getColor((int) nativePatternPen);
    }

    private boolean Native_setCurveEnabled(long nativePatternPen, boolean enable) {
        // The flag is forwarded as given, and the success result goes back to setCurveEnabled.
        return mIs64?native_setCurveEnabled(nativePatternPen, enable):native_setCurveEnabled((int) nativePatternPen, enable);
    }

    private boolean Native_isCurveEnabled(long nativePatternPen) {
        // Dispatch by handle width for the curve flag.
        return mIs64?native_isCurveEnabled(nativePatternPen):native_isCurveEnabled((int) nativePatternPen);
    }

    private boolean Native_setEraserEnabled(long nativePatternPen, boolean enable) {
        // The flag is forwarded as given, and the success result goes back to setEraserEnabled.
        return mIs64?native_setEraserEnabled(nativePatternPen, enable):native_setEraserEnabled((int) nativePatternPen, enable);
    }

    private  boolean Native_isEraserEnabled(long nativePatternPen) {
        // Dispatch by handle width for the eraser flag.
        return mIs64?native_isEraserEnabled(nativePatternPen):native_isEraserEnabled((int) nativePatternPen);
    }

    private boolean Native_setScreenResolution(long nativePatternPen, int dpi, int zoomPercent) {
        // Both dpi and zoomPercent pass through unchanged.
        return mIs64?native_setScreenResolution(nativePatternPen, dpi, zoomPercent):native_setScreenResolution((int) nativePatternPen, dpi, zoomPercent);
    }

    private boolean Native_setAdvancedSetting(long nativePatternPen, String xmlString) {
        // The string is passed by reference to native code.
        return mIs64?native_setAdvancedSetting(nativePatternPen, xmlString):native_setAdvancedSetting((int) nativePatternPen, xmlString);
    }

    private String Native_getAdvancedSetting(long nativePatternPen) {
        // Returns the native string directly.
        return mIs64?native_getAdvancedSetting(nativePatternPen):native_getAdvancedSetting((int) nativePatternPen);
    }

    private RectF Native_getStrokeRect(long nativePatternPen, PointF[] points, float[] pressure, int[] penSelection, float penSelectionRatio, boolean aliasOption, String tool) {
        // Every array and option is forwarded as given; only the handle's type differs between the
        // two branches.
        return mIs64?native_getStrokeRect(nativePatternPen, points, pressure, penSelection, penSelectionRatio, aliasOption, tool):native_getStrokeRect((int) nativePatternPen, points, pressure, penSelection, penSelectionRatio, aliasOption, tool);
    }

    private boolean Native_getPenAttribute(long nativePatternPen, int buttonAction) {
        // The button action is forwarded, and the native boolean is returned unchanged.
        return mIs64?native_getPenAttribute(nativePatternPen, buttonAction):native_getPenAttribute((int) nativePatternPen, buttonAction);
    }
}
