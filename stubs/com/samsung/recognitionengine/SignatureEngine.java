// Stand-in for the native signature engine: keeps the registered samples; no trainer or verifier here.
package com.samsung.recognitionengine;

import java.util.ArrayList;

public class SignatureEngine {
    private final ArrayList<Signature> mRegistered = new ArrayList<Signature>();

    public void initRegister() {
        mRegistered.clear();
    }

    public int getRegisteredCount() {
        return mRegistered.size();
    }

    public boolean signatureRegister(Signature signature) {
        return mRegistered.add(signature);
    }

    public String getModel() {
        return null;
    }

    public boolean verify(String model, Signature signature) {
        return false;
    }
}
