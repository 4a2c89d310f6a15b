package com.samsung.android.sdk.composer.document;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.util.SpenError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handwriting content, type TYPE_HANDWRITING. It owns an optional SpenNoteDoc, thumbnails and
 * action link data.
 */
public class SpenContentHandWriting extends SpenContentBase {

    /**
     * Action link data of the content.
     */
    public static class ActionLinkData {
        /**
         * Link type number for phone number.
         */
        public static final int ACTIONLINK_TYPE_PHONE   = 0;

        /**
         * Link type number for url.
         */
        public static final int ACTIONLINK_TYPE_URL     = 1;

        /**
         * Link type number for email.
         */
        public static final int ACTIONLINK_TYPE_EMAIL   = 2;

        /**
         * Link type number for formula.
         */
        public static final int ACTIONLINK_TYPE_FORMULA   = 3;

        /**
         * The recognized text of the link, such as a phone number, URL, email address or formula.
         */
        public String linkStr;
        /**
         * second area rect. It contains drawing objects for recognized string (url, phone,...).
         * 
         */
        public Rect   strokeRect;
        /**
         * first character rect to determine location of link text within the paragraph.
         */
        public Rect   firstCharRect;
        /**
         * last character rect to determine location of link text within the paragraph.
         */
        public Rect   lastCharRect;
        /**
         * paragraph width.
         * 
         */
        public int    pageWidth;
        /**
         * link type.
         * 
         * 
         * @see #ACTIONLINK_TYPE_EMAIL
         * @see #ACTIONLINK_TYPE_PHONE
         * @see #ACTIONLINK_TYPE_URL
         * @see #ACTIONLINK_TYPE_FORMULA
         */
        public int    linkType;
        /**
         * stroke handle list.
         * 
         */
        public ArrayList<Integer> handleList;
        
        /**
         * Optional extra data keyed by integer. It is null by default, so callers must check
         * before reading.
         */
        public HashMap<Integer, String> customData = null;
    }

    /**
     * The background pattern is no pattern.
     */
    public static final int BACKGROUND_PATTERN_NONE = 0;

    /**
     * The background patten is with a first line spacing.
     */
    public static final int BACKGROUND_PATTERN_LINE_SPACING_1 = 1;

    /**
     * The background patten is with a second line spacing.
     */
    public static final int BACKGROUND_PATTERN_LINE_SPACING_2 = 2;

    /**
     * The background patten is with a third line spacing.
     */
    public static final int BACKGROUND_PATTERN_LINE_SPACING_3 = 3;

    /**
     * The background patten is with a fourth line spacing.
     */
    public static final int BACKGROUND_PATTERN_LINE_SPACING_4 = 4;

    /**
     * A check pattern 1.
     */
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_1 = 11;
    /**
     * A check pattern 2.
     */
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_2 = 12;
    /**
     * A check pattern 3.
     */
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_3 = 13;
    /**
     * A check pattern 4.
     */
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_4 = 14;

    /**
     * The canvas is unbounded.
     */
    public static final int CANVAS_TYPE_INFINITE = 0;
    /**
     * The canvas is fixed to the boundary.
     */
    public static final int CANVAS_TYPE_FINITE = 1;

    /**
     * Error 19 produces a message that names SpenContentHandWriting.
     */
    private void throwUncheckedException(int errValue) {
        // 19: the native resource is already closed
        if (errValue == 19) {
            throw new SpenAlreadyClosedException("SpenContentHandWriting(" + this + ") is already closed");
        }
        SpenError.ThrowUncheckedException(errValue);
    }

    /**
     *  Constructor of SpenContentHandWriting
     */
    public SpenContentHandWriting() {
        // The no-argument form skips the native init. The int form calls init2 with a canvas type.
        super(SpenContentBase.TYPE_HANDWRITING);
    }

    private native          boolean                                 ContentHandWriting_init();

    /**
     *  Constructor of SpenContentHandWriting
     *
     * @param type See {@link #CANVAS_TYPE_INFINITE} or {@link #CANVAS_TYPE_FINITE}.
     */
    public SpenContentHandWriting(int type) {
        super(SpenContentBase.TYPE_HANDWRITING);

        // The canvas type must be CANVAS_TYPE_INFINITE or CANVAS_TYPE_FINITE. Native code reports
        // invalid values through the error code.
        if (ContentHandWriting_init2(type) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentHandWriting_init2(int type);

    /**
     *  Sets the object rectangle.
     *  @param rect Object rectangle
     */
    public          void                                    setObjectRect(RectF rect) {
        if (ContentHandWriting_setObjectRect(rect) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentHandWriting_setObjectRect(RectF rect);

    /**
     *  Gets the object rectangle.
     *
     * @return Object rectangle
     */
    public          RectF                                   getObjectRect() {
        return ContentHandWriting_getObjectRect();
    }

    private native          RectF                                   ContentHandWriting_getObjectRect();

    /**
     *  Attaches a SPD file.
     *
     *  @param path Path of the SPD file
     */
    public          void                                    attachFile(String path) {
        if (ContentHandWriting_attachFile(path) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentHandWriting_attachFile(String path);

    /**
     *  Sets the thumbnail paths.
     *
     *  @param pathList List of the paths
     */
    public          void                                    setThumbnailPathList(ArrayList<String> pathList) {
        // Replaces the whole list. The indexed overload changes one entry.
        if (ContentHandWriting_setThumbnailPathList(pathList) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentHandWriting_setThumbnailPathList(ArrayList<String> pathList);

    /**
     *  Sets the thumbnail path at a specific page.
     *
     *  @param index Zero-based index to set
     *  @param path Thumbnail path
     */
    public          void                                    setThumbnailPathList(int index, String path) {
        // Despite sharing a name with the list setter, this sets only the path at the given
        // zero-based index.
        if (ContentHandWriting_setThumbnailPath(index, path) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentHandWriting_setThumbnailPath(int index, String path);

    /**
     *  Gets the thumbnail paths.
     *
     * @return List of the paths
     */
    public          ArrayList<String>                       getThumbnailPathList() {
        return ContentHandWriting_getThumbnailPathList();
    }

    private native          ArrayList<String>                       ContentHandWriting_getThumbnailPathList();

    /**
     *  Copies the specified content.
     *
     *  @param src {@link SpenContentBase} content
     */
    public          void                                    copy(SpenContentBase src) {
        // 7: illegal method parameter
        if (src == null || src.getType() != SpenContentBase.TYPE_HANDWRITING) {
            SpenError.ThrowUncheckedException(7);
        }

        if (ContentHandWriting_copy(src) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentHandWriting_copy(SpenContentBase srcContent);

    /**
     *  Gets the path of the SPD file.
     *
     * @return Path of the SPD file
     */
    public          String                                  getAttachedFile() {
        return ContentHandWriting_getAttachedFile();
    }

    private native          String                                  ContentHandWriting_getAttachedFile();

    /**
     *  Get canvas type.
     *
     * @return Canvas type, See {@link #CANVAS_TYPE_INFINITE} or {@link #CANVAS_TYPE_FINITE}.
     */
    public          int                                     getCanvasType() {
        return ContentHandWriting_getCanvasType();
    }

    private native          int                                     ContentHandWriting_getCanvasType();

    /**
     * Sets the background pattern.
     *
     * @param pattern Type of the background pattern to set<br>
     *                {@link #BACKGROUND_PATTERN_NONE}<br>
     *                {@link #BACKGROUND_PATTERN_LINE_SPACING_1}<br>
     *                {@link #BACKGROUND_PATTERN_LINE_SPACING_2}<br>
     *                {@link #BACKGROUND_PATTERN_LINE_SPACING_3}<br>
     *                {@link #BACKGROUND_PATTERN_LINE_SPACING_4}<br>
     *                {@link #BACKGROUND_PATTERN_CHECK_DENSITY_1}<br>
     *                {@link #BACKGROUND_PATTERN_CHECK_DENSITY_2}<br>
     *                {@link #BACKGROUND_PATTERN_CHECK_DENSITY_3}<br>
     *                {@link #BACKGROUND_PATTERN_CHECK_DENSITY_4}<br> 
     *
     */
    public          void                                    setBackgroundPattern(int pattern) {
        if (ContentHandWriting_setBackgroundPattern(pattern) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentHandWriting_setBackgroundPattern(int pattern);

    /**
     * Gets the background pattern.
     * 
     * @return Type of the are as follows<br>
     *         {@link #BACKGROUND_PATTERN_NONE}<br>
     *         {@link #BACKGROUND_PATTERN_LINE_SPACING_1}<br>
     *         {@link #BACKGROUND_PATTERN_LINE_SPACING_2}<br>
     *         {@link #BACKGROUND_PATTERN_LINE_SPACING_3}<br>
     *         {@link #BACKGROUND_PATTERN_LINE_SPACING_4}<br>
     *         {@link #BACKGROUND_PATTERN_CHECK_DENSITY_1}<br>
     *         {@link #BACKGROUND_PATTERN_CHECK_DENSITY_2}<br>
     *         {@link #BACKGROUND_PATTERN_CHECK_DENSITY_3}<br>
     *         {@link #BACKGROUND_PATTERN_CHECK_DENSITY_4}<br> 
     *         
     */
    public          int                                     getBackgroundPattern() {
        return ContentHandWriting_getBackgroundPattern();
    }

    private native          int                                     ContentHandWriting_getBackgroundPattern();

    /**
     *  Creates a NoteDocument of the composer object to use {@link SpenNoteDoc}.
     *
     *  @param context Application's context
     *  @param width Width of pixel of the canvas.
     *  @param height Height of pixel of the canvas.
     *
     * @return SpenNoteDoc NoteDocument instance
     */
    public          SpenNoteDoc                             createNoteDoc(Context context, int width, int height)
        throws IOException {
            // The note document root is the app's internal files directory. The context must be
            // non-null.
            SpenNoteDoc nDoc = ContentHandWriting_createNoteDoc(context.getFilesDir().getAbsolutePath(), 
                    width, height);
            // A null result means failure, and the error code picks the exception type.
            if (nDoc == null) {
                int errCode = SpenError.getError();

                switch (errCode) {
                // Codes 5, 7 and 8 are passed to SpenError as unchecked exceptions.
                case 5:
                case 7:
                case 8:
                    SpenError.ThrowUncheckedException(SpenError.getError());
                    break;
                // Error 11 is a file-open failure and surfaces as the declared IOException.
                case 11:
                    throw new IOException();
                case 19:
                    throw new SpenAlreadyClosedException("SpenNoteDoc(" + this + ") is already closed.");
                }
            }

            // If the error code is not one of the listed cases, the switch falls through and this
            // returns null, so callers must handle a null result.
            return nDoc;
    }

    private native          SpenNoteDoc                             ContentHandWriting_createNoteDoc(String rootPath, int width, int height);

    /**
     *  Gets the NoteDocument instance of the ComposerObejct. If NoteDocument isn't created yet, return null.
     *
     * @return SpenNoteDoc NoteDocument instance
     */
    public          SpenNoteDoc                             getNoteDoc() {
        // Returns null until createNoteDoc() has succeeded.
        return ContentHandWriting_getNoteDoc();
    }

    private native          SpenNoteDoc                             ContentHandWriting_getNoteDoc();

    /**
     *  Deletes the NoteDocument instance of the ComposerObejct.
     */
    public          void                                    deleteNoteDoc() {
        if (ContentHandWriting_deleteNoteDoc() == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentHandWriting_deleteNoteDoc();

    public          boolean                                 isImageIncluded() {
        return ContentHandWriting_isImageIncluded();
    }

    private native          boolean                                 ContentHandWriting_isImageIncluded();
    
    public          void                                    setThumbnailCount(int count) {
        if (ContentHandWriting_setThumbnailCount(count) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentHandWriting_setThumbnailCount(int count);
    
    public          int                                     getThumbnailCount() {
        return ContentHandWriting_getThumbnailCount();
    }

    private native          int                                     ContentHandWriting_getThumbnailCount();
    
    /**
     * sets action link data to be saved together with composer data.
     * 
     * 
     * @param actionLinkDataList list of action link data
     */
    public void setActionLinkData(ArrayList<ActionLinkData> actionLinkDataList) {
        // A false return from native code produces an exception. The list is passed to native code
        // as it is.
        if (ContentHandWriting_setActionLinkData(actionLinkDataList) == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    private native boolean ContentHandWriting_setActionLinkData(ArrayList<ActionLinkData> actionLinkDataList);

    /**
     * gets action link data contained in the composer data.
     * 
     * 
     * @return actionLinkData
     */
    public ArrayList<ActionLinkData> getActionLinkData() {
        return ContentHandWriting_getActionLinkData();
    }

    private native ArrayList<ActionLinkData> ContentHandWriting_getActionLinkData();

    /**
     * sets action link data state to be saved together with composer data.
     * 
     * 
     * @param actionLinkDataState action link data state
     */
    public void setActionLinkDataState(int actionLinkDataState) {
        if (ContentHandWriting_setActionLinkDataState(actionLinkDataState) == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    private native boolean ContentHandWriting_setActionLinkDataState(int actionLinkDataState);

    /**
     * gets action link data state contained in the composer data.
     * 
     * 
     * @return actionLinkDataState
     */
    public int getActionLinkDataState() {
        return ContentHandWriting_getActionLinkDataState();
    }

    private native int ContentHandWriting_getActionLinkDataState();

}
