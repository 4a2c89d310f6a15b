/*
 * Checked exception that carries only a caller-supplied message.
 */
package com.samsung.android.sdk.pen.recognizer;

public class SpenIncorrectUsageException extends Exception {
    public SpenIncorrectUsageException(final String message) {
        super(message);
    }
}
