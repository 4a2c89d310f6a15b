// Stand-in for the pen SDK's direct canvas view (only its listener type is used).
package com.samsung.android.sdk.pen.engine;

public class SpenDirectView {
    public interface AutoRecognitionListener {
        void onRecognized(int type);
    }
}
