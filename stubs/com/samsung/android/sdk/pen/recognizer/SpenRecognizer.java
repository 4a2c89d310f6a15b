// Stand-in for the pen SDK's recognizer handle: holds the loaded recognizer plugin.
package com.samsung.android.sdk.pen.recognizer;

import android.content.Context;

import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognizerInterface;

public class SpenRecognizer {
    private final SpenRecognizerInterface mPlugin;

    public SpenRecognizer(Context context, SpenRecognizerInterface plugin) {
        mPlugin = plugin;
    }

    public SpenRecognizerInterface getPluginObject() {
        return mPlugin;
    }
}
