// Stand-in for the pen SDK's recognizer result interface.
package com.samsung.android.sdk.pen.recognizer.interfaces;

public interface SpenRecognizerResultInterface {
    enum ResultType {
        CONTEXT
    }

    ResultType getResultType();
}
