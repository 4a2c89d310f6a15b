/*
 * Message-only checked exception; extending Exception forces callers to catch or declare it.
 */
package com.samsung.android.sdk.composer.document.exception;

public class SpenExceedTextLimitException extends Exception {
    private static final long serialVersionUID = -9210695309691208462L;

    public SpenExceedTextLimitException(String msg) {
        super(msg);
    }
}
