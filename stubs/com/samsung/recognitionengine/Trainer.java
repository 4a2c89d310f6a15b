// Stand-in for the signature engine's trainer: collects signatures; training a model needs the native engine.
package com.samsung.recognitionengine;

import java.util.ArrayList;

public class Trainer {
    public enum EResult {
        RES_OK
    }

    public enum SimplicityLevel {
        SimplicityLevel_Medium
    }

    private final ArrayList<Signature> mSignatures = new ArrayList<Signature>();

    public void setValidateNextSignature(boolean validate) {
    }

    public void setSimplicityChecking(boolean checking) {
    }

    public void setSimplicityLevel(SimplicityLevel level) {
    }

    public EResult addSignature(Signature signature) {
        mSignatures.add(signature);
        return EResult.RES_OK;
    }

    public long getSignaturesNumber() {
        return mSignatures.size();
    }

    // No native engine to train with
    public UserModel trainModel() {
        return null;
    }
}
