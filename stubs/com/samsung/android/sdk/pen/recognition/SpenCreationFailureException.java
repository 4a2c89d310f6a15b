// Stand-in for the pen SDK's exception for a recognizer that could not be created.
package com.samsung.android.sdk.pen.recognition;

public class SpenCreationFailureException extends Exception {
    public SpenCreationFailureException(String message) {
        super(message);
    }
}
