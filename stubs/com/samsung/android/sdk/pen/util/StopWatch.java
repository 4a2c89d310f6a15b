// Stand-in for the pen SDK's stop watch: times one function call.
package com.samsung.android.sdk.pen.util;

public class StopWatch {
    private final String mFunctionName;
    private final long mStart = System.currentTimeMillis();

    public StopWatch(String functionName) {
        mFunctionName = functionName;
    }

    public String getFunctionName() {
        return mFunctionName;
    }

    public long getEllapsedTime() {
        return System.currentTimeMillis() - mStart;
    }

    public StopWatch stop() {
        return this;
    }
}
