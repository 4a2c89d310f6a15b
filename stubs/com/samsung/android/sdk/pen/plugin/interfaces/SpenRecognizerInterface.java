// Stand-in for the pen SDK's recognizer plugin interface (the type recognizer plugins are loaded as).
package com.samsung.android.sdk.pen.plugin.interfaces;

public interface SpenRecognizerInterface {
}
