package com.samsung.android.sdk.composer.document.exception;

/**
 * This class is thrown when loading the encrypted sdoc file of invalid password.
 */
public class SpenSDocInvalidPasswordException extends Exception {
    /**
     * Fixed serial ID keeps serialized instances compatible; changing it breaks deserialization of
     * stored instances.
     */
    private static final long serialVersionUID = -346985965204362615L;

    public SpenSDocInvalidPasswordException(String msg) {
        super(msg);
    }
}
