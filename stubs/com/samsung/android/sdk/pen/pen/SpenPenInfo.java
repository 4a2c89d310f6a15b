// Stand-in for the pen SDK's entry of an installed pen: the pen's class name.
package com.samsung.android.sdk.pen.pen;

public class SpenPenInfo {
    public String className;
}
