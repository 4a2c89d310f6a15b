/*
 * A ScrollView that, on API level 26 and above, uses reflection to reach the framework's private
 * top and bottom edge-glow objects whenever over-scroll is enabled. On each of them it switches
 * the glow paint to SRC_OVER and sets the private mIsDeviceDefault flag to true. setOverScrollMode
 * drives the chain through setEffect and getEdgeEffect, and each reflection failure becomes a
 * logged false or null rather than an exception. canScrollVertically also reports downward
 * scrollability from the scroll offset and range.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import java.lang.reflect.Field;

class SpenScrollView extends ScrollView
{

    private static final String TAG = "SpenScrollView";
    private static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;



    public SpenScrollView(Context context)
    {
        super(context);
    }


    public SpenScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public SpenScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }


    public SpenScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOverScrollMode(int mode)
    {
        Log.d(TAG, "setOverScrollMode() mode=" + mode);
        super.setOverScrollMode(mode);
        // OVER_SCROLL_NEVER patches nothing, and both boolean results are ignored, so a missing
        // field just leaves the stock glow.
        if (SDK_VERSION >= 26 &&
            mode != OVER_SCROLL_NEVER) {
            setEffect("mEdgeGlowTop");
            setEffect("mEdgeGlowBottom");
        }
    }

    private boolean setEffect(String name)
    {
        EdgeEffect edgeEffect = getEdgeEffect(name);
        if (edgeEffect != null) {
            return applySamsungEffect(edgeEffect);
        }
        return false;
    }

    private EdgeEffect getEdgeEffect(String name)
    {
        try {
            // The lookup uses ScrollView rather than getClass() because getDeclaredField only sees
            // fields declared by that exact class; reading it from this works because this object
            // is a ScrollView.
            Class<?> classView = Class.forName("android.widget.ScrollView");
            Field field = classView.getDeclaredField(name);
            field.setAccessible(true);
            return (EdgeEffect)field.get(this);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "Can't getEdgeEffect() name:" + name);
        } catch (NoSuchFieldException e) {
            Log.d(TAG, "Can't getEdgeEffect() name:" + name);
        } catch (IllegalAccessException e) {
            Log.d(TAG, "Can't getEdgeEffect() name:" + name);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Can't getEdgeEffect() name:" + name);
        }
        return null;
    }

    private boolean applySamsungEffect(EdgeEffect edgeEffect)
    {
        try {
            // If the paint change succeeds but the flag field is absent, false is returned with
            // the paint already altered.
            Class<?> classEdge = Class.forName("android.widget.EdgeEffect");
            Field field = classEdge.getDeclaredField("mPaint");
            field.setAccessible(true);
            Paint paint = (Paint)field.get(edgeEffect);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));


            field = classEdge.getDeclaredField("mIsDeviceDefault");
            field.setAccessible(true);
            field.setBoolean(edgeEffect, true);

            Log.d(TAG, "SUCCESS applyEffect()");
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "FAILURE applyEffect()");
            return false;
        } catch (NoSuchFieldException e) {
            Log.d(TAG, "FAILURE applyEffect()");
            return false;
        } catch (IllegalAccessException e) {
            Log.d(TAG, "FAILURE applyEffect()");
            return false;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "FAILURE applyEffect()");
            return false;
        }
        return true;
    }

    @Override
    public boolean canScrollVertically(int direction) {

        boolean ret = super.canScrollVertically(direction);

        // Only a downward query (direction zero or positive) that super rejected is rechecked;
        // every other answer passes through unchanged.
        if ((ret == false)&&(direction >= 0)) {
            final int offset = computeVerticalScrollOffset();
            // For example, 2000 px of content in an 800 px view gives a range of 1200: an offset
            // of 1100 reports true and 1200 reports false, while content that fits (range 0) never
            // scrolls.
            final int range = computeVerticalScrollRange() - computeVerticalScrollExtent();

            if (range == 0) {
                ret =  false;
            } else {
                if (offset < range) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        }
        return ret;
    }
}
