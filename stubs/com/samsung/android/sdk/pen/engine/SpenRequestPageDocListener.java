// Stand-in for the pen SDK's listener for page requests (setting one is not supported by the view).
package com.samsung.android.sdk.pen.engine;

public interface SpenRequestPageDocListener {
}
