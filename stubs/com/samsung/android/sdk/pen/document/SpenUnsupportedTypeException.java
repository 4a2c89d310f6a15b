// Stand-in for the pen SDK's exception for a file that is not a note file.
package com.samsung.android.sdk.pen.document;

public class SpenUnsupportedTypeException extends Exception {
    public SpenUnsupportedTypeException(String message) {
        super(message);
    }
}
