// Stand-in for the pen SDK's off-screen canvas core that asks its view for redraws through a listener; here the hardware-drawing core (SpenInfinityInView) does the work and redraws its parent itself.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

class SpenInView extends SpenInfinityInView {
    interface UpdateCanvasListener {
        void onUpdateCanvas(RectF rect, boolean isScreenFramebuffer);
    }

    SpenInView(Context context, UpdateCanvasListener listener, boolean isHardwareAccelerated, View parent) {
        super(context, parent);
    }
}
