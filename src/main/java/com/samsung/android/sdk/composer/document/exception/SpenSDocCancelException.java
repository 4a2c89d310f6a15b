package com.samsung.android.sdk.composer.document.exception;

/**
 * This class is thrown when loading the sdoc file was canceled.
 */
public class SpenSDocCancelException extends Exception {
    /**
     * Fixed serial ID keeps serialized instances compatible as long as the class shape stays the
     * same.
     */
    private static final long serialVersionUID = 1780550082598180841L;

    public SpenSDocCancelException(String msg) {
        super(msg);
    }
}
