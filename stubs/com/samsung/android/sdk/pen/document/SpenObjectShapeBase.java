// Stand-in for the pen SDK's base of shape and line objects: type, line effects, connection mode.
package com.samsung.android.sdk.pen.document;

import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineColorEffect;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;

public class SpenObjectShapeBase extends SpenObjectBase {
    private int mConnectionMode;
    private SpenLineColorEffect mLineColorEffect;
    private SpenLineStyleEffect mLineStyleEffect;

    SpenObjectShapeBase(int type) {
        super(type);
    }

    public void setConnectionMode(int connectionMode) {
        mConnectionMode = connectionMode;
    }

    public void setLineColorEffect(SpenLineColorEffect lineColorEffect) {
        mLineColorEffect = lineColorEffect;
    }

    public void setLineStyleEffect(SpenLineStyleEffect lineStyleEffect) {
        mLineStyleEffect = lineStyleEffect;
    }

    // copies the line style into the given effect
    public void getLineStyleEffect(SpenLineStyleEffect effect) {
        if (mLineStyleEffect != null) {
            effect.setWidth(mLineStyleEffect.getWidth());
        }
    }

    // no magnetic connection points without the native shape engine
    public int getMagneticConnectionPointCount() {
        return 0;
    }
}
