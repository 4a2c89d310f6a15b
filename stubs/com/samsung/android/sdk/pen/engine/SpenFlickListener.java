// Stand-in for the pen SDK's listener for flicks.
package com.samsung.android.sdk.pen.engine;

public interface SpenFlickListener {
    boolean onFlick(int direction);
}
