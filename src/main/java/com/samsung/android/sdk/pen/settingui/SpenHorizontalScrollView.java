/*
 * A HorizontalScrollView that, on API 26 and later, restyles its left and right overscroll glows
 * whenever overscroll is enabled. setOverScrollMode drives the chain. setEffect uses getEdgeEffect
 * to read each named private EdgeEffect field of HorizontalScrollView through reflection, then
 * passes it to applySamsungEffect, which changes that effect's private paint and flag fields. Each
 * caught reflective failure is logged and turned into a null or false return instead of
 * propagating.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EdgeEffect;
import android.widget.HorizontalScrollView;

import java.lang.reflect.Field;

class SpenHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = "SpenHorizontalScrollView";
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    public SpenHorizontalScrollView(Context context) {
        super(context);
    }

    public SpenHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpenHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SpenHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The superclass call always runs first. With OVER_SCROLL_NEVER, or below API 26, no glow is
     * touched, and the results of setEffect are ignored.
     */
    public void setOverScrollMode (int overScrollMode) {
        super.setOverScrollMode(overScrollMode);
        if (SDK_VERSION >= 26) {
            if (overScrollMode != OVER_SCROLL_NEVER) {
                setEffect("mEdgeGlowLeft");
                setEffect("mEdgeGlowRight");
            }
        }
    }

    /**
     * Returns false when the field could not be read or holds null; otherwise returns
     * applySamsungEffect's result.
     */
    private boolean setEffect(String name) {
        EdgeEffect edgeEffect = getEdgeEffect(name);
        if (edgeEffect != null) {
            return applySamsungEffect(edgeEffect);
        }

        return false;
    }

    /**
     * The lookup goes to HorizontalScrollView itself because getDeclaredField sees only fields
     * declared by the named class, not by this subclass. setAccessible is needed because the field
     * is private. Returns null on any caught failure.
     */
    private EdgeEffect getEdgeEffect(String name) {
        EdgeEffect edgeEffect = null;
        try {
            Class<?> clazz = Class.forName("android.widget.HorizontalScrollView");
            Field edgEffectFld = clazz.getDeclaredField(name);
            edgEffectFld.setAccessible(true);
            edgeEffect = (EdgeEffect) edgEffectFld.get(this);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "Can't getEdgeEffect() name:" + name);
        } catch (NoSuchFieldException e2) {
            Log.d(TAG, "Can't getEdgeEffect() name:" + name);
        } catch (IllegalAccessException e3) {
            Log.d(TAG, "Can't getEdgeEffect() name:" + name);
        } catch (IllegalArgumentException e4) {
            Log.d(TAG, "Can't getEdgeEffect() name:" + name);
        }

        return edgeEffect;
    }

    /**
     * Makes two changes on the given effect: mPaint gets SRC_OVER blending, and the boolean
     * mIsDeviceDefault is set to true. If the second field is missing, the paint has already been
     * changed but false is returned.
     */
    private boolean applySamsungEffect(EdgeEffect edgeEffect) {
        try {
            Class<?> clazz = Class.forName("android.widget.EdgeEffect");
            Field paintFld = clazz.getDeclaredField("mPaint");
            paintFld.setAccessible(true);
            Paint paint = (Paint) paintFld.get(edgeEffect);
            paint.setXfermode (new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            Field samsungEdgeEffectFld = clazz.getDeclaredField("mIsDeviceDefault");
            samsungEdgeEffectFld.setAccessible(true);
            samsungEdgeEffectFld.setBoolean(edgeEffect, true);
            Log.d(TAG, "SUCCESS applyEffect()");
            return true;
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "FAILURE applyEffect()");
        } catch (NoSuchFieldException e2) {
            Log.d(TAG, "FAILURE applyEffect()");
        } catch (IllegalAccessException e3) {
            Log.d(TAG, "FAILURE applyEffect()");
        } catch (IllegalArgumentException e4) {
            Log.d(TAG, "FAILURE applyEffect()");
        }

        return false;
    }
}
