/*
 * Java face of a video content item that keeps one attached file name in native code. attachFile
 * forwards to native code and turns a false result into an exception through
 * throwUncheckedException, where code 19 becomes SpenAlreadyClosedException. getAttachedFile
 * returns the native value unchecked. The constructor registers type 9, and copy accepts only
 * sources of that type.
 */
package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

public class SpenContentVideo extends SpenContentBase {
    private native boolean ContentVideo_attachFile(String fileName);

    private native boolean ContentVideo_copy(SpenContentBase contentBase);

    private native String ContentVideo_getAttachedFile();

    private native boolean ContentVideo_init();

    private void throwUncheckedException(int exceptionNumber) {
        if (exceptionNumber == 19) {
            throw new SpenAlreadyClosedException("SpenContentVideo(" + this + ") is already closed");
        } else {
            SpenError.ThrowUncheckedException(exceptionNumber);
        }
    }

    public SpenContentVideo() {
        super(9);
    }

    @Override
    public void copy(SpenContentBase contentBase) {
        // A null source, or one whose getType() is not 9, goes to
        // SpenError.ThrowUncheckedException with code 7 before the native copy runs.
        if (contentBase == null || contentBase.getType() != 9) {
            SpenError.ThrowUncheckedException(7);
        }
        if (!this.ContentVideo_copy(contentBase)) {
            this.throwUncheckedException(SpenError.getError());
        }
    }

    public void attachFile(String fileName) {
        if (!this.ContentVideo_attachFile(fileName)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public String getAttachedFile() {
        return this.ContentVideo_getAttachedFile();
    }
}
