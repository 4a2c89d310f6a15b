/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package com.samsung.android.sdk.composer.document.exception;

public class SpenExceedImageLimitException extends Exception {
    private static final long serialVersionUID = 2287809762776788844L;

    public SpenExceedImageLimitException(String msg) {
        super(msg);
    }
}
