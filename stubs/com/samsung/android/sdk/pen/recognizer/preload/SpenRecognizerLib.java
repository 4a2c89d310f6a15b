// Stand-in for the pen SDK's JNI bridge to the native recognizer engine.
package com.samsung.android.sdk.pen.recognizer.preload;

public class SpenRecognizerLib {
    public final static native String SPenRecognizerResultContextInterface_GetEntityString(long result);

    public final static native int SPenRecognizerResultContextInterface_GetEntityType(long result);

    public final static native int[] SPenRecognizerResultContextInterface_GetEntityStrokeList(long result);
}
