// Stand-in for the pen SDK's exception for an unsupported device or SDK.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
}
