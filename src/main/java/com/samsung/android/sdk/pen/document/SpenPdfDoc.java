/*
 * Wraps a native PDF document engine through JNI. Each public method forwards to a private native
 * method, and when that method reports failure (false or null) the code reads the last error code
 * from SpenError and turns it into a Java exception. A document is built either blank from a width
 * and height, or from an existing file path and page index. Both constructors pass the app's files
 * directory to native code as a temporary path. close and discard end the document and set mHandle
 * to -1, so later calls to either return early.
 */
package com.samsung.android.sdk.pen.document;

import android.content.Context;

import com.samsung.android.sdk.pen.util.SpenError;

import java.io.IOException;

public class SpenPdfDoc {
    private static final String TAG = "SpenPdfDoc";
    private static final int MODE_READ_ONLY = 0;
    private static final int MODE_WRITABLE = 1;
    /**
     * A value of -1 marks the document as already closed or discarded. close and discard test it
     * first, so a second call returns without reaching native code.
     */
    private long mHandle = 0;

    /**
     * Held from construction and set to null once close or discard succeeds.
     */
    private Context mContext = null;

    /**
     * Blocks construction without a Context.
     */
    private SpenPdfDoc() {
    }

    /**
     * Creates a blank document of width by height. Its errors map the same way as in the path
     * constructor.
     */
    public SpenPdfDoc(Context context, int width, int height) throws IOException {
        mContext = context;
        if (!PdfDoc_construct1(context.getFilesDir().getAbsolutePath(), width, height)) {
            int error = SpenError.getError();
            // Code 11 becomes a checked IOException and 19 a SpenAlreadyClosedException. Any other
            // code is handed to SpenError.ThrowUncheckedException.
            if (error == 11) {
                throw new IOException();
            } else if (error == 19) {
                throw new SpenAlreadyClosedException("SpenPaintingDoc("
                        + this + ") is already closed.");
            } else {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    /**
     * Opens the file at path, passing pageIndex and the literal mode 1, which equals
     * MODE_WRITABLE.
     */
    public SpenPdfDoc(Context context, String path, int pageIndex)
            throws IOException, SpenUnsupportedTypeException, SpenInvalidPasswordException,
            SpenUnsupportedVersionException {
        mContext = context;
        if (!PdfDoc_construct2(context.getFilesDir().getAbsolutePath(), path, pageIndex, 1)) {
            int error = SpenError.getError();
            if (error == 11) {
                throw new IOException();
            } else if (error == 19) {
                throw new SpenAlreadyClosedException("SpenPaintingDoc("
                        + this + ") is already closed.");
            } else {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    /**
     * Ends the document through PdfDoc_discard rather than PdfDoc_close, with the same error
     * mapping as close.
     */
    public void discard() throws IOException {
        if (mHandle == -1) {
            return;
        }
        if (!PdfDoc_discard()) {
            int error = SpenError.getError();
            if (error == 11) {
                throw new IOException();
            } else if (error == 19) {
                throw new SpenAlreadyClosedException("SpenPaintingDoc("
                        + this + ") is already closed.");
            } else {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
        // This runs only after the native call and its error branch, so a call that fails with an
        // exception leaves the document unmarked and a retry reaches native code again.
        mHandle = -1;
        mContext = null;
    }

    public void close() throws IOException {
        if (mHandle == -1) {
            return;
        }
        // Passes false for the native parameter named save.
        if (!PdfDoc_close(false)) {
            int error = SpenError.getError();
            if (error == 11) {
                throw new IOException();
            } else if (error == 19) {
                throw new SpenAlreadyClosedException("SpenPaintingDoc("
                        + this + ") is already closed.");
            } else {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
        mHandle = -1;
        mContext = null;
    }

    /**
     * Width and height are read straight from native code with no error check.
     */
    public int getWidth() {
        return PdfDoc_getWidth();
    }

    public int getHeight() {
        return PdfDoc_getHeight();
    }

    /**
     * A null native result is turned into an exception through throwUncheckedException.
     */
    public SpenPageDoc getBlankPage(int width, int height) {
        SpenPageDoc result = PdfDoc_getBlankPage(width, height);
        if (result == null) {
            throwUncheckedException(SpenError.getError());
            return null;
        }
        return result;
    }

    public void bindBlankPage(int index) {
        if (!PdfDoc_bindBlankPage(index)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public void removeBlankPage() {
        if (!PdfDoc_removeBlankPage()) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Returns whatever native code gives, with no null check or error lookup.
     */
    public SpenPageDoc getPage(int index) {
        return PdfDoc_getPage(index);
    }

    public void removePage(int index) {
        if (!PdfDoc_removePage(index)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getLastEditedPageIndex() {
        return PdfDoc_getLastEditedPageIndex();
    }

    /**
     * Answered by native code, with no error check.
     */
    public boolean isChanged() {
        return PdfDoc_isChanged();
    }

    /**
     * Same mapping as the constructors: 11 gives IOException and 19 gives
     * SpenAlreadyClosedException.
     */
    public void save(String path) throws IOException {
        if (!PdfDoc_save(path)) {
            int error = SpenError.getError();
            if (error == 11) {
                throw new IOException();
            } else if (error == 19) {
                throw new SpenAlreadyClosedException("SpenPdfDoc(" + this + ") is already closed.");
            } else {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    private native void PdfDoc_finalize();
    private native SpenPageDoc PdfDoc_getBlankPage(int width, int height);
    private native boolean PdfDoc_bindBlankPage(int index);
    private native boolean PdfDoc_close(boolean save);
    private native boolean PdfDoc_discard();
    private native boolean PdfDoc_removeBlankPage();
    private native boolean PdfDoc_construct1(String tempPath, int width, int height);
    private native boolean PdfDoc_construct2(String tempPath, String path, int pageIndex, int mode);
    private native SpenPageDoc PdfDoc_getPage(int pageIndex);
    private native int PdfDoc_getWidth();
    private native int PdfDoc_getHeight();
    private native boolean PdfDoc_removePage(int index);
    private native int PdfDoc_getLastEditedPageIndex();
    private native boolean PdfDoc_isChanged();
    private native int PdfDoc_getRotation();
    private native boolean PdfDoc_save(String path);

    /**
     * Shared by the methods that declare no checked exception. Code 19 becomes
     * SpenAlreadyClosedException, and every other code, 11 included, goes to
     * SpenError.ThrowUncheckedException rather than IOException.
     */
    private void throwUncheckedException(int error) {
        if (error == 19) {
            throw new SpenAlreadyClosedException("SpenPdfDoc(" + this + ") is already closed");
        } else {
            SpenError.ThrowUncheckedException(error);
        }
    }
}
