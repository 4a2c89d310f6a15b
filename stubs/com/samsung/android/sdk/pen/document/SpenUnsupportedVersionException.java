// Stand-in for the pen SDK's exception for a note file of another format version.
package com.samsung.android.sdk.pen.document;

public class SpenUnsupportedVersionException extends Exception {
    public SpenUnsupportedVersionException(String message) {
        super(message);
    }
}
