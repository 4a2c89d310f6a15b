// Stand-in for the signature engine's stroke: a list of touch points.
package com.samsung.recognitionengine;

import java.util.ArrayList;

public class Stroke {
    private final ArrayList<TouchPoint> mPoints = new ArrayList<TouchPoint>();

    public void add(TouchPoint point) {
        mPoints.add(point);
    }
}
