package com.samsung.android.sdk.composer.document.exception;

/**
 * This class is thrown when loading the sdoc file of an unsupported version.
 */
public class SpenSDocUnsupportedVersionException extends Exception {
    /**
     * Fixed serial ID keeps serialized instances compatible; changing it breaks deserialization of
     * stored instances.
     */
    private static final long serialVersionUID = -4374260566724890928L;

    public SpenSDocUnsupportedVersionException(String msg) {
        super(msg);
    }
}
