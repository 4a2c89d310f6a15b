// Stand-in for the pen SDK's touch handling of an object control (only its touch zone type is used).
package com.samsung.android.sdk.pen.engine;

public class ControlTouchManager {
    // A part of the control that was touched: its type.
    public static class TouchZone {
        private final int mType;

        public TouchZone(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }
}
