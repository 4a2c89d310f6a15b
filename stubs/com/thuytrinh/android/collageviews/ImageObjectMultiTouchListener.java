// Stands in for collageviews' ImageObjectMultiTouchListener: drags, pinch-scales and rotates the touched view.
package com.thuytrinh.android.collageviews;

import android.view.MotionEvent;
import android.view.View;

public class ImageObjectMultiTouchListener implements View.OnTouchListener {

    private float lastX = Float.NaN, lastY;
    private float lastSpan, lastAngle;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event), angle = angle(event);
                    if (lastSpan > 0) {
                        view.setScaleX(view.getScaleX() * span / lastSpan);
                        view.setScaleY(view.getScaleY() * span / lastSpan);
                    }
                    view.setRotation(view.getRotation() + angle - lastAngle);
                    lastSpan = span;
                    lastAngle = angle;
                } else if (!Float.isNaN(lastX)) {
                    // raw coordinates, which do not move with the view
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the drag starts again from the next move of the finger left
                lastX = Float.NaN;
                return true;
        }
        lastX = event.getPointerCount() > 1 ? Float.NaN : event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
