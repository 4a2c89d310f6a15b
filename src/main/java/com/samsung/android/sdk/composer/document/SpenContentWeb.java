/*
 * Java face of a web content item whose title, body, URI and image type id are held in native
 * code. Each setter forwards to its native method and, on a false result, reads the code from
 * SpenError.getError() and throws through throwUncheckedException. Getters return native values
 * without error checks. The constructor registers type 5, and copy compares its source against the
 * same value.
 */
package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

public class SpenContentWeb extends SpenContentBase {
    private native boolean ContentWeb_copy(SpenContentBase contentBase);

    private native String ContentWeb_getBody();

    private native int ContentWeb_getImageTypeId();

    private native String ContentWeb_getTitle();

    private native String ContentWeb_getUri();

    private native boolean ContentWeb_init();

    private native boolean ContentWeb_setBody(String body);

    private native boolean ContentWeb_setImageTypeId(int imageTypeId);

    private native boolean ContentWeb_setTitle(String title);

    private native boolean ContentWeb_setUri(String uri);


    /**
     * Code 19 becomes SpenAlreadyClosedException naming this instance, and all other codes go to
     * SpenError.ThrowUncheckedException.
     */
    private void throwUncheckedException(int errorType) {
        if (errorType == 19) {
            throw new SpenAlreadyClosedException("SpenContentWeb(" + this + ") is already closed");
        } else {
            SpenError.ThrowUncheckedException(errorType);
        }
    }

    public SpenContentWeb() {
        super(5);
    }

    public void setTitle(String title) {
        if (!this.ContentWeb_setTitle(title)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public String getTitle() {
        return this.ContentWeb_getTitle();
    }

    public void setBody(String body) {
        if (!this.ContentWeb_setBody(body)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public String getBody() {
        return this.ContentWeb_getBody();
    }

    public void setUri(String uri) {
        if (!this.ContentWeb_setUri(uri)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public String getUri() {
        return this.ContentWeb_getUri();
    }

    /**
     * imageTypeId is forwarded as a plain int, with no range check on the Java side.
     */
    public void setImageTypeId(int imageTypeId) {
        if (!this.ContentWeb_setImageTypeId(imageTypeId)) {
            this.throwUncheckedException(SpenError.getError());
        }

    }

    public int getImageTypeId() {
        return this.ContentWeb_getImageTypeId();
    }

    @Override
    public void copy(SpenContentBase contentBase) {
        // A source that is null, or whose getType() is not 5, is handed to
        // SpenError.ThrowUncheckedException with code 7 before copying.
        if (contentBase == null || contentBase.getType() != 5) {
            SpenError.ThrowUncheckedException(7);
        }
        if (!this.ContentWeb_copy(contentBase)) {
            this.throwUncheckedException(SpenError.getError());
        }
    }
}
