// Stand-in for the handwriting SDK's exception for a recognizer used out of order.
package com.samsung.android.sdk.handwriting.text;

public class IncorrectUsageException extends Exception {
    public IncorrectUsageException(String message) {
        super(message);
    }
}
