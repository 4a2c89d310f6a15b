// Stand-in for the pen SDK's page effect handler (only its listener type is used).
package com.samsung.android.sdk.pen.engine;

import android.graphics.Canvas;

public class SpenPageEffectHandler {
    public interface Listener {
        void onUpdate();

        void onFinish();

        void onUpdateCanvasLayer(Canvas canvas);

        void onUpdateCanvasLayer2(Canvas canvas);
    }
}
