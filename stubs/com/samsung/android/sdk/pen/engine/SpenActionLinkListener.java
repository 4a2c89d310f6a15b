// Stand-in for the pen SDK's listener for taps on an action link.
package com.samsung.android.sdk.pen.engine;

public interface SpenActionLinkListener {
    void onHyperTextClicked(String text, int hyperTextType, int dateTime);
}
