// Stand-in for the pen SDK's recognition plugin interface (shape recognition plugins).
package com.samsung.android.sdk.pen.plugin.interfaces;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.List;

public interface SpenRecognitionInterface {
    interface ResultListener {
        void onResult(List<SpenObjectBase> input, List<SpenObjectBase> output);
    }

    void onLoad(Context context) throws Exception;

    void onUnload();

    boolean unlock(String key);

    String getPrivateKeyHint();

    long getNativeHandle();

    void setProperty(Bundle property);

    void getProperty(Bundle property);

    void request(List<SpenObjectBase> input) throws Exception;

    void setResultListener(ResultListener listener) throws Exception;
}
