// Stand-in for the pen SDK's signature verification plugin interface.
package com.samsung.android.sdk.pen.plugin.interfaces;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import java.util.List;

public interface SpenSignatureVerificationInterface {
    interface ResultListener {
        void onResult(List<SpenObjectStroke> input, boolean result);
    }

    void onLoad(Context context);

    void onUnload();

    boolean unlock(String key);

    String getPrivateKeyHint();

    long getNativeHandle();

    void setProperty(Bundle property);

    void getProperty(Bundle property);

    void register(List<SpenObjectStroke> strokes);

    void request(List<SpenObjectStroke> strokes);

    int getMinimumRequiredCount();

    int getRegisteredCount();

    void unregisterAll();

    void setResultListener(ResultListener listener) throws Exception;

    void prepareRegistration(List<SpenObjectStroke> strokes);

    void completeRegistration() throws Exception;

    boolean isRegistrationCompleted();

    boolean isRegistrationPrepared();
}
