// Stand-in for the pen SDK's exception for a note file locked by a password.
package com.samsung.android.sdk.pen.document;

public class SpenInvalidPasswordException extends Exception {
    public SpenInvalidPasswordException(String message) {
        super(message);
    }
}
