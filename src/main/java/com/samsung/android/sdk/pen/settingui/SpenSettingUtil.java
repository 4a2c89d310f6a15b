/*
 * Builds frame-by-frame morphing animations for image views, copies a touch event with new
 * orientation and tilt values, and offers small device and color checks for the pen setting UI.
 * setMorphingAnimation fills the nested CallbackAnimationDrawable with numbered drawable frames.
 * It relies on that class's selectDrawable override to learn when the last frame is shown, and
 * then swaps the view's background to a final static drawable. The other static methods are
 * independent and keep no state.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.samsung.android.spen.R;
import com.samsung.android.spr.drawable.Spr;

class SpenSettingUtil {
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    private static final int SMALLEST_WIDTH_TABLET = 768;

    /**
     * Plays a one-shot background animation on imageView, forward or reversed, and then leaves the
     * drawable endResId as its background. Returns without touching the view when context is null,
     * because the frame lookup needs its resources.
     */
    public static void setMorphingAnimation(ImageView imageView, boolean forward, int endResId, String prefix, int frameCount, int frameDuration, Context context) {
        if (context == null) {
            return;
        }
        CallbackAnimationDrawable callbackAnimationDrawable = new CallbackAnimationDrawable();
        StringBuilder frameName = new StringBuilder();
        if (forward) {
            for (int frame = 1; frame <= frameCount; frame++) {
                frameName.delete(0, frameName.length());
                // Frame numbers below 10 get a leading zero: with prefix "p_", frame 3 looks up
                // "p_03" and frame 12 looks up "p_12". A missing name yields identifier 0 and that
                // frame is skipped.
                if (frame < 10) {
                    frameName.append(prefix);
                    frameName.append("0");
                    frameName.append(Integer.toString(frame));
                } else {
                    frameName.append(prefix);
                    frameName.append(Integer.toString(frame));
                }
                int identifier = context.getResources().getIdentifier(frameName.toString(), "drawable", context.getPackageName());
                if (identifier != 0) {
                    callbackAnimationDrawable.addFrame(Spr.getDrawable(context.getResources(), identifier, null), frameDuration);
                }
            }
        } else {
            for (int frame = frameCount; frame >= 1; frame--) {
                frameName.delete(0, frameName.length());
                if (frame < 10) {
                    frameName.append(prefix);
                    frameName.append("0");
                    frameName.append(Integer.toString(frame));
                } else {
                    frameName.append(prefix);
                    frameName.append(Integer.toString(frame));
                }
                int identifier = context.getResources().getIdentifier(frameName.toString(), "drawable", context.getPackageName());
                if (identifier != 0) {
                    callbackAnimationDrawable.addFrame(Spr.getDrawable(context.getResources(), identifier, null), frameDuration);
                }
            }
        }
        // Runs once, when the last frame is first selected, and replaces the animation drawable
        // with endResId as the view's background.
        callbackAnimationDrawable.setAnimationFinishListener(new CallbackAnimationDrawable.IAnimationFinishListener() {
            @Override
            public void onAnimationFinished() {
                imageView.setBackground(Spr.getDrawable(context.getResources(), endResId, null));
            }
        });
        imageView.setBackground(callbackAnimationDrawable);
        // One-shot mode stops on the last frame instead of looping, so the finish callback is
        // reached at the end of a single pass.
        callbackAnimationDrawable.setOneShot(true);
        callbackAnimationDrawable.start();
    }

    /**
     * Returns a new single-pointer event. It copies the source's timing, action, meta and button
     * state, precision, device, edge flags, source and flags. It also copies the first pointer's
     * tool type, x, y and pressure, and sets orientation and tilt to the given values. Other
     * pointers and axes are not carried over. The event comes from MotionEvent.obtain, so the
     * caller owns it and should recycle it.
     */
    public static MotionEvent createEvent(MotionEvent motionEvent, float orientation, float tilt) {
        long downTime = motionEvent.getDownTime();
        long eventTime = motionEvent.getEventTime();
        int action = motionEvent.getAction();
        int metaState = motionEvent.getMetaState();
        int buttonState = motionEvent.getButtonState();
        float xPrecision = motionEvent.getXPrecision();
        float yPrecision = motionEvent.getYPrecision();
        int deviceId = motionEvent.getDeviceId();
        int edgeFlags = motionEvent.getEdgeFlags();
        int source = motionEvent.getSource();
        int flags = motionEvent.getFlags();
        int toolType = motionEvent.getToolType(0);
        MotionEvent.PointerProperties[] pointerPropertiesArr = {new MotionEvent.PointerProperties()};
        pointerPropertiesArr[0].toolType = toolType;
        MotionEvent.PointerCoords[] pointerCoordsArr = {new MotionEvent.PointerCoords()};
        // Axis 8 is orientation, axis 25 is tilt
        pointerCoordsArr[0].setAxisValue(8, orientation);
        pointerCoordsArr[0].setAxisValue(25, tilt);
        pointerCoordsArr[0].x = motionEvent.getX();
        pointerCoordsArr[0].y = motionEvent.getY();
        pointerCoordsArr[0].pressure = motionEvent.getPressure();
        return MotionEvent.obtain(downTime, eventTime, action, 1, pointerPropertiesArr, pointerCoordsArr, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
    }

    public static Drawable setRippleSelected(Context context, int resId) {
        return ResourcesCompat.getDrawable(context.getResources(), resId, context.getTheme());
    }

    /**
     * A model string containing "SM-P" or "SM-T" counts as a tablet without reading resources;
     * otherwise the resource integer common_device_type must equal 1.
     */
    public static boolean isTablet(Context context) {
        if (Build.MODEL.contains("SM-P") || Build.MODEL.contains("SM-T")) {
            return true;
        }
        return context.getResources().getInteger(R.integer.common_device_type) == 1;
    }

    /**
     * True for light, weakly saturated colors. White gives s=0 and v=1, so it passes. Gray
     * 0xE0E0E0 has v=224/255≈0.878 and fails, while 0xE1E1E1 has v≈0.882 and passes.
     */
    public static boolean isAdaptiveColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[1] < 0.3f && hsv[2] >= 0.88f;
    }

    /**
     * AnimationDrawable that reports once when its last frame is first shown; the finished flag
     * keeps the callback from firing again on later selections.
     */
    private static class CallbackAnimationDrawable extends AnimationDrawable {
        private IAnimationFinishListener animationFinishListener;
        private boolean finished;

        public interface IAnimationFinishListener {
            void onAnimationFinished();
        }

        private CallbackAnimationDrawable() {
            this.finished = false;
        }

        public IAnimationFinishListener getAnimationFinishListener() {
            return this.animationFinishListener;
        }

        public void setAnimationFinishListener(IAnimationFinishListener iAnimationFinishListener) {
            this.animationFinishListener = iAnimationFinishListener;
        }

        @Override
        public boolean selectDrawable(int index) {
            boolean selectDrawable = super.selectDrawable(index);
            // Frames advance through selectDrawable, so the check is made here after the super
            // call has shown the frame. With 5 frames the callback fires when index 4 is selected.
            // Index 0 is excluded, so a one-frame animation, whose last index is 0, never reports.
            if (index != 0 && index == getNumberOfFrames() - 1 && !this.finished) {
                this.finished = true;
                IAnimationFinishListener iAnimationFinishListener = this.animationFinishListener;
                if (iAnimationFinishListener != null) {
                    iAnimationFinishListener.onAnimationFinished();
                }
            }
            return selectDrawable;
        }
    }
}
