// Stand-in for the handwriting SDK's exception for an engine that is not initialized.
package com.samsung.android.sdk.handwriting;

public class UninitializedException extends RuntimeException {
    public UninitializedException(String message) {
        super(message);
    }
}
