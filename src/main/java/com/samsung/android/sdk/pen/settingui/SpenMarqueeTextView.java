/*
 * A TextView that always reports itself focused so its marquee keeps scrolling. It forwards only
 * focus gains, for both view and window focus, to the superclass, so a loss of focus never reaches
 * TextView's handling.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

class SpenMarqueeTextView extends TextView {
    public SpenMarqueeTextView(Context context) {
        super(context);
    }

    public SpenMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged (boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

    @Override
    public boolean isFocused() {
        return true; // for Marquee effect of TextView
    }
}
