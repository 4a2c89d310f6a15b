// Stand-in for the signature engine's signature: a list of strokes, with no native copy.
package com.samsung.recognitionengine;

import java.util.ArrayList;

public class Signature {
    private final ArrayList<Stroke> mStrokes = new ArrayList<Stroke>();

    public void add(Stroke stroke) {
        mStrokes.add(stroke);
    }

    protected static long getCPtr(Signature obj) {
        return 0;
    }
}
