package com.samsung.android.sdk.composer.document;

import android.content.Context;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.document.SpenPdfDoc;
import com.samsung.android.sdk.pen.util.SpenError;

import java.io.IOException;
import java.util.ArrayList;

/**
 * PDF content, type TYPE_PDF. It keeps both a PDF file and an SPD file and may own a SpenPdfDoc.
 */
public class SpenContentPdf extends SpenContentBase {

    public SpenContentPdf() {
        super(SpenContentBase.TYPE_PDF);

        // This is the only content class shown that initializes its native side in the
        // constructor. A failure here throws, so no instance is returned.
        if (ContentPdf_init() == false) {
            throwUncheckedException(SpenError.getError());
        }
        return;
    }

    private native          boolean                                 ContentPdf_init();

    /**
     *  Sets the object rectangle in this content.
     *  @param rect Object rectangle
     */
    public          void                                    setObjectRect(RectF rect) {
        if (ContentPdf_setObjectRect(rect) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentPdf_setObjectRect(RectF rect);

    /**
     * Gets the object rectangle in this content.
     *
     * @return Object rectangle
     */
    public          RectF                                   getObjectRect() {
        return ContentPdf_getObjectRect();
    }

    private native          RectF                                   ContentPdf_getObjectRect();

    /**
     * Attaches the PDF file.
     *
     * @param path Path of the PDF file
     */
    public          void                                    attachPdfFile(String path) {
        if (ContentPdf_attachPdfFile(path) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentPdf_attachPdfFile(String path);

    /**
     *  Gets the path of the PDF file.
     *
     * @return Path of the PDF file.
     */
    public          String                                  getAttachedPdfFile() {
        return ContentPdf_getAttachedPdfFile();
    }

    private native          String                                  ContentPdf_getAttachedPdfFile();

    /**
     * Attaches the SPD file.
     *
     * @param path Path of the SPD file
     */
    public          void                                    attachSpdFile(String path) {
        if (ContentPdf_attachSpdFile(path) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentPdf_attachSpdFile(String path);

    /**
     *  Gets the path of the SPD file.
     *
     * @return Path of the SPD file
     */
    public          String                                  getAttachedSpdFile() {
        return ContentPdf_getAttachedSpdFile();
    }

    private native          String                                  ContentPdf_getAttachedSpdFile();

    /**
     * Sets the page count of the PDF file.
     *
     * @param pageCount Page count
     */
    public          void                                    setPdfPageCount(int pageCount) {
        // The page count is stored as given. It is not read from the attached file here.
        if (ContentPdf_setPdfPageCount(pageCount) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentPdf_setPdfPageCount(int pageCount);

    /**
     * Gets the page count of the PDF file.
     *
     * @return Page count
     */
    public          int                                     getPdfPageCount() {
        return ContentPdf_getPdfPageCount();
    }

    private native          int                                     ContentPdf_getPdfPageCount();

    /**
     *  Adds a page marker.
     *
     * @param pageNumber Page number
     */
    public          void                                    addBookmark(int pageNumber) {
        // Whether duplicate or out-of-range page numbers are allowed is decided in native code.
        if (ContentPdf_addBookmark(pageNumber) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentPdf_addBookmark(int pageNumber);

    /**
     *  Removes a page marker.
     *
     * @param pageNumber Page number
     */
    public          void                                    removeBookmark(int pageNumber) {
        if (ContentPdf_removeBookmark(pageNumber) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentPdf_removeBookmark(int pageNumber);

    /**
     *  Removes all page markers.
     */
    public          void                                    removeAllBookmark() {
        if (ContentPdf_removeAllBookmark() == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentPdf_removeAllBookmark();

    /**
     *  Gets the list of the page markers contained in the PDF file.
     *
     * @return Page number list.
     */
    public          ArrayList<Integer>              getBookmarkList() {
        return ContentPdf_getBookmarkList();
    }

    private native          ArrayList<Integer>      ContentPdf_getBookmarkList();

    /**
     *  Checks if there is a page marker.
     *
     * @param pageNumber Page number
     *
     * @return Whether a bookmark exists on the specified page
     * <ul>
     * <li><b>true</b> A bookmark exists on the specified page.</li>
     * <li><b>false</b> No bookmark exists on the specified page.</li>
     * </ul>
     */
    public          boolean                                 hasBookmark(int pageNumber) {
        return ContentPdf_hasBookmark(pageNumber);
    }

    private native          boolean                                 ContentPdf_hasBookmark(int pageNumber);

    /**
     * Copies the specified content.
     *
     * @param src {@link SpenContentBase} content
     */
    public          void                                    copy(SpenContentBase src) {
        // 7: illegal method parameter
        if (src == null || src.getType() != SpenContentBase.TYPE_PDF) {
            SpenError.ThrowUncheckedException(7);
        }

        if (ContentPdf_copy(src) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentPdf_copy(SpenContentBase srcContent);

    /**
     * Creates a PdfDocument of the composer object to use {@link SpenPdfDoc}.
     *
     *  @param context Application's context
     *  @param width Width of pixel of the canvas.
     *  @param height Height of pixel of the canvas.
     *
     * @return SpenPdfDoc PdfDocument instance
     */
    public          SpenPdfDoc                              createPdfDoc(Context context, int width, int height)
        throws IOException
        {
            // The PDF document root is the app's internal files directory.
            SpenPdfDoc pDoc = ContentPdf_createPdfDoc(context.getFilesDir().getAbsolutePath(),
                    width, height);

            // The error mapping matches createNoteDoc. Codes that are not listed fall through and
            // null is returned.
            if (pDoc == null) {
                int errCode = SpenError.getError();

                switch (errCode) {
                    case 5:
                    case 7:
                    case 8:
                        SpenError.ThrowUncheckedException(SpenError.getError());
                        break;
                    case 11:
                        throw new IOException();
                    case 19:
                        throw new SpenAlreadyClosedException("SpenPdfDoc(" + this + ") is already closed.");
                }
            }

            return pDoc;
        }

    private native          SpenPdfDoc                              ContentPdf_createPdfDoc(String rootPath, int width, int height);

    /**
     * Gets the PdfDocument instance of the ComposerObejct. If PdfDocument isn't created yet, return null.
     *
     * @return SpenPdfDoc PdfDocument instance
     */
    public          SpenPdfDoc                              getPdfDoc() {
        return ContentPdf_getPdfDoc();
    }

    private native          SpenPdfDoc                              ContentPdf_getPdfDoc();

    /**
     * Deletes the PdfDocument instance of the ComposerObejct.
     */
    public          void                                    deletePdfDoc() {
        if (ContentPdf_deletePdfDoc() == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentPdf_deletePdfDoc();

    /**
     * Closes the PdfDocument that is used by the ComposerObejct.
     *
     * @throws IOException If a file open related error occurs.
     */
    public          void                                    closePdfDoc()
        throws IOException {
            // Passes isDirect=false. Error 11 becomes an IOException and error 19 marks the
            // document as closed.
            if (ContentPdf_closePdfDoc(false) == false) {
                int errCode = SpenError.getError();

                if (errCode == 11) {
                    throw new IOException();
                } else {
                    if (errCode == 19) {
                        throw new SpenAlreadyClosedException("PdfDoc(" + this + ") is already closed.");
                    } else {
                        SpenError.ThrowUncheckedException(SpenError.getError());
                    }
                }
            }

            return;
        }

    private native          boolean                                 ContentPdf_closePdfDoc(boolean isDirect);

    /**
     *  Discards all changes.
     *
     * @throws IOException If a file open related error occurs.
     */
    public          void                                    discardPdfDoc()
        throws IOException
        {
            // Uses the same error mapping as closePdfDoc().
            if (ContentPdf_discardPdfDoc() == false) {
                int errCode = SpenError.getError();

                if (errCode == 11) {
                    throw new IOException();
                } else {
                    if (errCode == 19) {
                        throw new SpenAlreadyClosedException("PdfDoc(" + this + ") is already closed.");
                    } else {
                        SpenError.ThrowUncheckedException(SpenError.getError());
                    }
                }
            }

            return;
        }

    private native          boolean                                 ContentPdf_discardPdfDoc();

    /**
     * Error 19 produces a message that names SpenContentPdf.
     */
    private void throwUncheckedException(int errValue) {
        // 19: the native resource is already closed
        if (errValue == 19) {
            throw new SpenAlreadyClosedException("SpenContentPdf(" + this + ") is already closed");
        }
        SpenError.ThrowUncheckedException(errValue);
    }
}
