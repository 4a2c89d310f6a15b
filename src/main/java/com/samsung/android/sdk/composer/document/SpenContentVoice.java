/*
 * Java face of a voice content item whose attached file, play time, hash code and bookmark ID
 * strings are held in native code. Each setter forwards to its native method and converts a false
 * result into an exception from the current SpenError code, with code 19 becoming
 * SpenAlreadyClosedException. Getters return native values without error checks. The constructor
 * registers type 7, the same value copy requires of its source.
 */
package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

public class SpenContentVoice extends SpenContentBase {
    private native boolean ContentVoice_attachFile(String path);

    private native boolean ContentVoice_copy(SpenContentBase contentBase);

    private native String ContentVoice_getAttachedFile();

    private native String ContentVoice_getBookmarkID();

    private native String ContentVoice_getHashCode();

    private native String ContentVoice_getPlayTime();

    private native boolean ContentVoice_init();

    private native boolean ContentVoice_setBookmarkID(String bookmark);

    private native boolean ContentVoice_setHashCode(String hashCode);

    private native boolean ContentVoice_setPlayTime(String time);

    private void throwUncheckedException(int errorType) {
        if (errorType == 19) {
            throw new SpenAlreadyClosedException("SpenContentVoice(" + this + ") is already closed");
        } else {
            SpenError.ThrowUncheckedException(errorType);
        }
    }

    public SpenContentVoice() {
        super(7);
    }

    /**
     * The play time is a string passed through as given, and the Java side checks no format.
     */
    public void setPlayTime(String time) {
        if (!this.ContentVoice_setPlayTime(time)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public String getPlayTime() {
        return this.ContentVoice_getPlayTime();
    }

    public void setHashCode(String hashCode) {
        if (!this.ContentVoice_setHashCode(hashCode)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public String getHashCode() {
        return this.ContentVoice_getHashCode();
    }

    public void setBookmarkID(String bookmark) {
        if (!this.ContentVoice_setBookmarkID(bookmark)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public String getBookmarkID() {
        return this.ContentVoice_getBookmarkID();
    }

    public void attachFile(String path) {
        if (!this.ContentVoice_attachFile(path)) {
            // Error 11 is singled out and raised as IllegalArgumentException; any other code is
            // read again from SpenError and mapped by throwUncheckedException.
            if (SpenError.getError() == 11) {
                throw new IllegalArgumentException("E_FILE_CAN_NOT_OPEN");
            }

            this.throwUncheckedException(SpenError.getError());
        }

    }

    public String getAttachedFile() {
        return this.ContentVoice_getAttachedFile();
    }

    @Override
    public void copy(SpenContentBase contentBase) {
        // Null sources and sources whose getType() is not 7 are passed with code 7 to
        // SpenError.ThrowUncheckedException before the native copy.
        if (contentBase == null || contentBase.getType() != 7) {
            SpenError.ThrowUncheckedException(7);
        }
        if (!this.ContentVoice_copy(contentBase)) {
            this.throwUncheckedException(SpenError.getError());
        }
    }
}
