// Stand-in for the pen SDK's exception for a closed document or object.
package com.samsung.android.sdk.pen.document;

public class SpenAlreadyClosedException extends IllegalStateException {
    public SpenAlreadyClosedException(String msg) {
        super(msg);
    }
}
