// Stand-in for the platform text recognizer's exception for a recognizer used out of order.
package com.samsung.android.handwriting.text;

public class SemIncorrectUsageException extends Exception {
    public SemIncorrectUsageException(String message) {
        super(message);
    }
}
