package com.samsung.android.sdk.composer.document.exception;

/**
 * This class is thrown when loading the invalid or broken sdoc file.
 */
public class SpenSDocUnsupportedFileException extends Exception {
    /**
     * Fixed serial ID keeps serialized instances compatible; changing it breaks deserialization of
     * stored instances.
     */
    private static final long serialVersionUID = -5996087632821815294L;

    public SpenSDocUnsupportedFileException(String msg) {
        super(msg);
    }
}
