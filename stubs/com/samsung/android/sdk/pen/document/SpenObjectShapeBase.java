// Stand-in for the pen SDK's base of shape objects: connection mode and line style (the geometry is the native engine's part).
package com.samsung.android.sdk.pen.document;

import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;

public class SpenObjectShapeBase extends SpenObjectBase {
    int mConnectionMode;

    SpenObjectShapeBase(int type) {
        mType = type;
    }

    public void setConnectionMode(int mode) {
        mConnectionMode = mode;
    }

    // No magnetic connection points without the native shape.
    public int getMagneticConnectionPointCount() {
        return 0;
    }

    public void getLineStyleEffect(SpenLineStyleEffect effect) {
    }
}
