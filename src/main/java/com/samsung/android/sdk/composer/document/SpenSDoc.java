package com.samsung.android.sdk.composer.document;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.samsung.android.sdk.composer.document.exception.SpenExceedImageLimitException;
import com.samsung.android.sdk.composer.document.exception.SpenExceedTextLimitException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocCancelException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocInvalidPasswordException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;
import com.samsung.android.sdk.composer.document.util.EndTagUtil;
import com.samsung.android.sdk.composer.document.util.LockUtil;
import com.samsung.android.sdk.composer.document.util.LogUtil;
import com.samsung.android.sdk.composer.document.util.SpenSDocUtil;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class that represents a document of S Note.
 * Provides functions for managing content list.
 */
public class SpenSDoc {
    /**
     * Represents the text changed event listener.
     */
    public interface ContentTextChangedListener {

        /**
         * Called when the text length of the title exceeds the limit while documents are being edited.
         * @param doc An object representing the SDoc file where the event has occurred.
         * @param text A SpenContentText object representing the title.
         * @param limitTitleNumOfText Indicates the maximum number of strings that can be stored in the title.
         */
        public void onExceedSDocTitleLimit(SpenSDoc doc, SpenContentText text, boolean limitTitleNumOfText);

        /**
         * Called when the text length of the body exceeds the limit while documents are being edited.
         * @param doc An object representing the SDoc file where the event has occurred.
         * @param text A SpenContentText object representing the body.
         * @param limitBodyNumOfText Indicates the maximum number of strings that can be stored in the body.
         */
        public void onExceedSDocTextLimit(SpenSDoc doc, SpenContentText text, boolean limitBodyNumOfText);
    }

    /**
     * Represents the content event listener.
     */
    public interface ContentEventListener {
        /**
         * Event type for changes of the content.
         */
        public final int CHANGED_CONTENT = 0;

        /**
         * Event type for changes of a task.
         */
        public final int CHANGED_TASK = 1;

        /**
         * Event type for changes of the text.
         */
        public final int CHANGED_TEXT = 2;

        /**
         * Called when the objects is added to the contentlist.
         * @param doc An object representing the SDoc file where the event has occurred.
         * @param contents An ArrayList object containing the content added to the contentlist.
         * @param indexs An ArrayList object containing the indexes in the contentlist where the content is added.
         */
        public void onContentAdded(SpenSDoc doc, ArrayList<SpenContentBase> contents, ArrayList<Integer> indexs);

        /**
         * Called when the objects is removed from the contentlist.
         * @param doc An object representing the SDoc file where the event has occurred.
         * @param contents An ArrayList object containing the content removed from the contentlist.
         * @param indexs An ArrayList object containing the indexes in the contentlist where the content is removed.
         */
        public void onContentRemoved(SpenSDoc doc, ArrayList<SpenContentBase> contents, ArrayList<Integer> indexs);

        /**
         * Called when the contents has changed.
         * @param doc An object representing the SDoc file where the event has occurred.
         * @param contents An ArrayList object containing the changed content.
         * @param indexs An ArrayList object containing the indexes in the contentlist where contents has changed.
         * @param changedTypes An ArrayList object containing information about where the content has changed.
         * These are possibly {@code CHANGED_CONTENT}, {@code CHANGED_TEXT} and {@code CHANGED_TASK}.
         * @param changedPositions An ArrayList object containing the positions in text where contents has changed.
         */
        public void onContentChanged(SpenSDoc doc, ArrayList<SpenContentBase> contents, ArrayList<Integer> indexs, ArrayList<Integer> changedTypes, ArrayList<Integer> changedPositions);

        /**
         * Called when thumbnail is addable.
         * @param doc An object representing the SDoc file where the event has occurred.
         * @param thumbnailAddable Indicates whether the thumbnail contentlist can be added.
         */
        public void onThumbnailAddable(SpenSDoc doc, boolean thumbnailAddable);
    }

    /**
     * Holds the cursor location as a content index plus a position within that content. The
     * no-argument constructor leaves both at 0.
     */
    public static class CursorInfo {
        /** Indicates the index of the content where the cursor is located. */
        public int index;
        /** Indicates the position where the cursor is located. */
        public int pos;
        /** Creates a CursorInfo with default index and position. */
        public CursorInfo() {
            super();
        }

        /** Initializes the index and position of the cursor. */
        public CursorInfo(int i, int p) {
            super();
            index = i;
            pos = p;
        }
    }

    /**
     * The Class SearchData.
     * @exclude
     */
    public static class SearchData {
        /**
         * A field indicating the type of information user wants to collect for a contentbox.
         * Possible values are CONTENT_TYPE_TEXTBOX and CONTENT_TYPE_STROKE.
         */
        public static final int CONTENT_TYPE = 0;

        /**
         * Key for the text box content type.
         */
        public static final String CONTENT_TYPE_TEXTBOX = "textbox";

        /**
         * Key for the stroke content type.
         */
        public static final String CONTENT_TYPE_STROKE = "stroke";

        /** The text. */
        public String text;

        /** The rectangle. */
        public Rect rect;

        /** The file path. */
        public String filePath;

        /** indicates whether this is visual cue. */
        public boolean hasVisualCue;

        /** indicates width of sdoc. */
        public int pageWidth;

        /** custom data. */
        public HashMap<Integer, String> customData;

        /** Instantiates a new SearchData object. */
        public SearchData() {
            text = null;
            rect = null;
            filePath = null;
            hasVisualCue = false;
            pageWidth = 0;
            customData = null;
        }
    }

    /**
     * The Class ReminderData.
     * @exclude
     */
    public static class ReminderData {
        /** The reminder uuid. */
        public String reminderUUID;

        /** The time. */
        public long time;

        /** Instantiates a new ReminderData object. */
        public ReminderData() {
            reminderUUID = null;
            time = 0;
        }
    }

    /**
     * A locked file opens only when confirm equals this value.
     */
    private static final String EXTRA_VALUE_LOCK_CONFIRMED = "CONFIRMED_PASSWORD";
    private static final String TAG = "SpenSDoc";
    /**
     * Document type values. Only LOCKED_SDOC is compared in this class.
     */
    private static final int UNLOCKED_SDOC = 0;
    private static final int LOCKED_SDOC = 1;
    private static final int LOCKED_SPD = 2;
    private static final int LOCKED_SNB = 3;
    private static final int LOCKED_TMEMO = 4;
    /**
     * -1 after close, discard or finalize. close and discard return early when they see it.
     */
    private int mHandle = 0;
    /**
     * The temp directory is appended to the app files directory. Decrypted copies are written
     * there when a locked file is opened.
     */
    private final String SDOC_TEMP_PATH = "/SPenSDK30/SdocTemp";
    private String mTempFilePath = null;
    private String mTempDirPath = null;

    /** @exclude */
    private void addExtraZipFileList(ArrayList<String> paths) throws IOException, IllegalArgumentException {
    }

    /** @exclude */
    private void clearExtraZipFileList() {
    }

    /**
     * 
     * Updates the entire document using the file in the specified path.
     * 
     * @param context The context used to locate the application files directory.
     * @param fileFullPath A String value representing the full path of the S Note file, including the file name and extension.
     * @param docPassword The password used to decrypt an encrypted locked document.
     * @param mode The access mode.
     * @throws SpenSDocUnsupportedFileException SpenSDocUnsupportedFileException
     * @throws SpenSDocInvalidPasswordException SpenSDocInvalidPasswordException
     * @throws IOException IOException
     * @throws SpenSDocUnsupportedVersionException SpenSDocUnsupportedVersionException
     * @see #SpenSDoc(Context, String, String, String)
     * @see #close()
     * @see #isClosed()
     * @see #quickSave()
     * @see #save(String, String)
     * @see #save(String, String, boolean)
     * @see #save(String, String, long, long)
     * @see #save(String, String, boolean, long, long)
     */
    public SpenSDoc(Context context, String fileFullPath, String docPassword, int mode) throws SpenSDocUnsupportedFileException, SpenSDocInvalidPasswordException, SpenSDocUnsupportedVersionException, IOException {
        // This constructor always supplies the lock confirmation itself, so locked files open with
        // only the password.
        Log.d(TAG, "SpenSDoc5() - fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath) + "], mode = [" + mode + "]");
        init(context, fileFullPath, EXTRA_VALUE_LOCK_CONFIRMED, docPassword, false, mode);
    }

    /**
     *
     * Updates the document using the file in the specified path.
     *
     * @param fileFullPath A String value representing the full path of the S Note file, including the file name and extension.
     *        If the file does not exist, a new document is created.
     * @param confirm The confirmation phrase required to open a locked document.
     * @param docPassword The password used to decrypt an encrypted locked document.
     * @throws IOException IOException
     * @throws SpenSDocUnsupportedFileException SpenSDocUnsupportedFileException
     * @throws SpenSDocInvalidPasswordException SpenSDocInvalidPasswordException
     * @throws SpenSDocUnsupportedVersionException SpenSDocUnsupportedVersionException
     * @see #SpenSDoc(Context, String, String, String, boolean)
     * @see #close()
     * @see #isClosed()
     * @see #quickSave()
     * @see #save(String, String)
     * @see #save(String, String, boolean)
     * @see #save(String, String, long, long)
     * @see #save(String, String, boolean, long, long)
     */
    public SpenSDoc(Context context, String fileFullPath, String confirm, String docPassword) throws IOException, SpenSDocUnsupportedFileException, SpenSDocInvalidPasswordException, SpenSDocUnsupportedVersionException {
        Log.d(TAG, "SpenSDoc2() - fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath) + "], [" + (confirm != null) + "]");
        init(context, fileFullPath, confirm, docPassword, false, 0);
    }

    /**
     *
     * Updates the document using the file in the specified path.
     *
     * @param fileFullPath A String value representing the full path of the S Note file, including the file name and extension.
     *        If the file does not exist, a new document is created.
     * @param confirm The confirmation phrase required to open a locked document.
     * @param docPassword The password used to decrypt an encrypted locked document.
     * @param restoreUnsavedData Whether to restore a document that is not yet saved.
     * @throws SpenSDocInvalidPasswordException SpenSDocInvalidPasswordException
     * @throws SpenSDocUnsupportedFileException SpenSDocUnsupportedFileException
     * @throws SpenSDocUnsupportedVersionException SpenSDocUnsupportedVersionException
     * @throws IOException IOException
     * @see #SpenSDoc(Context, String, String, String)
     * @see #SpenSDoc(Context, String, String, String, int)
     * @see #close()
     * @see #isClosed()
     * @see #quickSave()
     * @see #save(String, String)
     * @see #save(String, String, boolean)
     * @see #save(String, String, long, long)
     * @see #save(String, String, boolean, long, long)
     */
    public SpenSDoc(Context context, String fileFullPath, String confirm, String docPassword, boolean restoreUnsavedData) throws SpenSDocUnsupportedFileException, SpenSDocInvalidPasswordException, SpenSDocUnsupportedVersionException, IOException {
        Log.d(TAG, "SpenSDoc3() - fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath) + "], [" + (confirm != null) + "], restoreUnsavedData = [" + restoreUnsavedData + "]");
        init(context, fileFullPath, confirm, docPassword, restoreUnsavedData, 0);
    }

    /**
     *
     * Updates the entire document using the file in the specified path.
     *
     * @param fileFullPath A String value representing the full path of the S Note file, including the file name and extension.
     *        If the file does not exist, a new document is created.
     * @param confirm The confirmation phrase required to open a locked document.
     * @param docPassword The password used to decrypt an encrypted locked document.
     * @param mode The access mode.
     * @throws SpenSDocInvalidPasswordException SpenSDocInvalidPasswordException
     * @throws SpenSDocUnsupportedFileException SpenSDocUnsupportedFileException
     * @throws SpenSDocUnsupportedVersionException SpenSDocUnsupportedVersionException
     * @throws IOException IOException
     * @see #SpenSDoc(Context, String, String, String)
     * @see #SpenSDoc(Context, String, String, String, boolean)
     * @see #close()
     * @see #isClosed()
     * @see #quickSave()
     * @see #save(String, String)
     * @see #save(String, String, boolean)
     * @see #save(String, String, long, long)
     * @see #save(String, String, boolean, long, long)
     */
    public SpenSDoc(Context context, String fileFullPath, String confirm, String docPassword, int mode) throws SpenSDocUnsupportedFileException, SpenSDocInvalidPasswordException, SpenSDocUnsupportedVersionException, IOException {
        Log.d(TAG, "SpenSDoc4() - fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath) + "], [" + (confirm != null) + "], mode = [" + mode + "]");
        init(context, fileFullPath, confirm, docPassword, false, mode);
    }

    /** @exclude */
    private SpenSDoc() {
    }
    
    /** @exclude */
    @SuppressWarnings("unused")
    private SpenSDoc(Context context) throws IOException {
        Log.d(TAG, "SpenSDoc1()");
    }

    /** @exclude */
    private SpenSDoc(Context context, String fileFullPath, String confirm, boolean restoreUnsavedData, int mode) {
        Log.d(TAG, "SpenSDoc0() start!, fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath) + "], [" + (confirm != null) + "], restoreUnsavedData = [" + restoreUnsavedData + "] mode = [" + mode + "]");
        if (!SDoc_init(context.getFilesDir().getAbsolutePath(), fileFullPath, confirm, restoreUnsavedData, mode)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    private void init(Context context, String fileFullPath, String confirm, String docPassword, boolean restoreUnsavedData, int mode) throws SpenSDocUnsupportedFileException, SpenSDocInvalidPasswordException, SpenSDocUnsupportedVersionException, IOException {
        Log.d(TAG, "init() - fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath) + "], [" + (confirm != null) + "], mode = [" + mode + "]");
        // This must be set before preConstruct, which writes the decrypted copy here. The save
        // methods also create this directory again later.
        mTempDirPath = context.getFilesDir().getAbsolutePath() + SDOC_TEMP_PATH;
        preConstruct(fileFullPath, confirm, docPassword);
        // When preConstruct decrypted a locked file, the native layer opens the plain temp copy
        // instead of the encrypted original.
        String openFilePath = mTempFilePath != null ? mTempFilePath : fileFullPath;
        // mode is 0 for the constructors that take no mode argument.
        boolean returnValue = SDoc_init(context.getFilesDir().getAbsolutePath(), openFilePath, confirm, restoreUnsavedData, mode);
        // This runs before the result is checked, so the decrypted temp copy is deleted whether or
        // not the native open succeeded.
        postConstruct();

        if (!returnValue) {
            int errorCode = SpenError.getError();
            // Code 19 is checked first so that a closed document is always reported as
            // SpenAlreadyClosedException.
            if (errorCode == 19) {
                throw new SpenAlreadyClosedException("SpenSDoc(" + this + ") is already closed");
            }

            // Only codes 11, 12 and 13 map to checked exceptions. Any other code goes to SpenError
            // as an unchecked exception.
            switch (errorCode) {
                case 11:
                    throw new IOException();
                case 12:
                    throw new SpenSDocUnsupportedVersionException("E_UNSUPPORTED_VERSION : It can not support SDoc version");
                case 13:
                    throw new SpenSDocUnsupportedFileException("E_UNSUPPORTED_TYPE : It does not correspond to the SDoc file format");
                default:
                    SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    /**
     * Prepares a locked, encrypted file for opening by decrypting it to a temp file and setting
     * mTempFilePath. It leaves mTempFilePath null for new files, unlocked files, and locked files
     * that are not encrypted.
     */
    private void preConstruct(String filePath, String confirm, String docPassword) throws IOException, SpenSDocUnsupportedVersionException, SpenSDocUnsupportedFileException, SpenSDocInvalidPasswordException {
        Log.d(TAG, "preConstruct()");
        // A missing file means a new document, so there is no type, confirmation or password
        // check.
        if (!new File(filePath).exists()) {
            Log.d(TAG, "preConstruct() - new");
            return;
        }
        // Reads the document type, the format version and the encryption flag from the file before
        // the native layer opens it.
        EndTagUtil et = new EndTagUtil(null);
        et.parse(filePath, true);
        Log.d(TAG, "preConstruct() - ct = " + et.getCreatedTime() + ", mt = " + et.getModifiedTime());
        // Only type LOCKED_SDOC needs confirmation and decryption. Every other type, including the
        // other LOCKED_ constants, opens directly.
        if (et.getDocumentType() != LOCKED_SDOC) {
            Log.d(TAG, "preConstruct() - normal");
            return;
        }
        Log.d(TAG, "preConstruct() - Locked file [" + et.getDocumentType() + "], [" + et.getCurrentFormatVersion() + "], [" + et.isEncrypted() + "]");
        // A locked file opens only when confirm equals EXTRA_VALUE_LOCK_CONFIRMED. The constructor
        // taking (context, path, password, mode) always passes that value itself.
        if (confirm == null || !confirm.equals(EXTRA_VALUE_LOCK_CONFIRMED)) {
            throw new SpenSDocInvalidPasswordException("preConstruct() - open locked file without confirmation");
        }
        
        if (et.isEncrypted()) {
            // Both a null password and an empty password are rejected before any decryption is
            // attempted.
            if (docPassword == null || docPassword.isEmpty()) {
                throw new SpenSDocInvalidPasswordException("preConstruct() - open locked file with no password");
            }
            
            File dir = new File(mTempDirPath);
            // Only the last directory level is created, so the files directory must already exist.
            if (!dir.exists() && !dir.mkdir()) {
                throw new IOException("preConstruct() - fail to create temp directory");
            }
            
            // The temp name is the base file name between the last '/' and the last '.', plus a
            // timestamp. For example "/x/note.sdoc" at millis 1000 becomes mTempDirPath +
            // "/note_1000.tmp". The path must contain a '/' followed later by a '.'. Otherwise
            // substring throws StringIndexOutOfBoundsException.
            mTempFilePath = mTempDirPath + filePath.substring(filePath.lastIndexOf("/"), filePath.lastIndexOf(".")) + "_" + System.currentTimeMillis() + ".tmp"; 
            LockUtil.decrypt(filePath, mTempFilePath, docPassword);
            File tempFile = new File(mTempFilePath);
            // Decryption success is judged by the output file. If the file is missing, or has an
            // end tag that cannot be parsed, the password is treated as invalid.
            if (tempFile.exists()) {
                EndTagUtil tempEt = new EndTagUtil(null);
                try {
                    tempEt.parse(mTempFilePath, true);
                } catch (SpenSDocUnsupportedFileException e) {
                    // Removes the bad decrypted output so no leftover temp file remains after a
                    // wrong password.
                    if (!tempFile.delete()) {
                        Log.d(TAG, "preConstruct() - fail to delete temporary file.");
                    }
                    throw new SpenSDocInvalidPasswordException("preConstruct() - decrypt fail. [" + et.getCurrentFormatVersion() +"]");
                }
            } else {
                throw new SpenSDocInvalidPasswordException("preConstruct() - fail to unlock file");
            }
        }
    }

    /**
     * Deletes the decrypted temp copy once the native layer has opened it, and clears the field so
     * a later call does nothing. A failed delete is only logged.
     */
    private void postConstruct() {
        if (mTempFilePath != null) {
            File tempFile = new File(mTempFilePath);
            if (tempFile.exists()) {
                if (!tempFile.delete()) {
                    Log.d(TAG, "load() - fail to delete temporary file.");
                }
            }
            mTempFilePath = null;
        }
    }

    /** @exclude */
    @Override
    protected void finalize() throws Throwable {
        try {
            SDoc_finalize();
        } finally {
            super.finalize();
        }
        // Runs after super.finalize, and only if neither call threw.
        mHandle = -1;
    }

    /**
     * Terminates the access to the S Note document object.
     * Closing the object releases the resources in use.
     * Calling this method when the object is already closed does nothing.
     * @throws IOException IOException
     * @see #isClosed()
     * @see #discard()
     */
    public void close() throws IOException {
        // A handle of -1 marks this object as closed or discarded, so a repeated call returns
        // without touching the native layer.
        if (mHandle == -1) {
            return;
        }

        // On failure the handle is left unchanged, so close can be retried.
        if (!SDoc_close()) {
            int errorCode = SpenError.getError();
            if (errorCode == 11) {
                throw new IOException();
            } else if (errorCode == 19) {
                throw new SpenAlreadyClosedException("SpenSDoc(" + this + ") is already closed.");
            } else {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }

        // The handle is set to -1 only after a successful native close.
        mHandle = -1;
        return;
    }

    /**
     * Verifies that the document object has been terminated.
     * @return {@code true} if this S Note document object has been closed; {@code false} otherwise.
     * @see #close()
     * @see #discard()
     */
    public boolean isClosed() {
        return SDoc_isClosed();
    }

    /**
     * Terminates S Note document object without saving as a file.
     * @see #isClosed()
     * @see #close()
     */
    public void discard() {
        // This uses the same -1 handle guard as close, so discard after close, or close after
        // discard, does nothing.
        if (mHandle == -1) {
            return;
        }

        if (!SDoc_discard()) {
            int errorCode = SpenError.getError();
            if (errorCode == 19) {
                throw new SpenAlreadyClosedException("SpenSDoc(" + this + ") is already closed.");
            } else {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }

        mHandle = -1;
        return;
    }

    /**
     * Sets {@code discard()} method reserved.
     * @param reserve Indicates whether to reserve.
     */
    public void reserveDiscard(boolean reserve) {
        if (!SDoc_reserveDiscard(reserve)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
    * Gets the title of the current SDoc file object.
    * @return A SpenContentText object representing the title of the current SDocfile object.
    */
    public SpenContentText getTitle() {
        return SDoc_getTitle();
    }

    /**
    * Sets whether the current SDoc file is a favorite.
    * @param favorite If you set this to {@code TRUE}, the file is a favorite.
    */
    public void setFavorite(boolean favorite) {
        if (!SDoc_setFavorite(favorite)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
    * Gets whether the current SDoc file is a favorite.
    * @return A value of {@code TRUE} indicates that the file is a favorite.
    */
    public boolean isFavorite() {
        return SDoc_isFavorite();
    }

    /**
    * Selects a region of contents.
    * The region is defined by a pair of cursor information (i.e. index and position) of consisting contents.
    * @param begin Cursor information of the start index.
    * @param end Cursor information of the end index.
    */
    public void selectRegion(CursorInfo begin, CursorInfo end) {
        if (begin == null || end == null) {
            // A null begin or end is rejected with code 7 before the native call. If that throw
            // did not happen, the native call would still run.
            SpenError.ThrowUncheckedException(7);
        }

        if (!SDoc_SelectRegion(begin, end)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
    * Returns the begin(i.e. start index) cursor object of the selected region.
    * @return Cursor information of the begin index.
    */
    public CursorInfo getSelectedRegionBegin() {
        return SDoc_getSelectedRegionBegin();
    }

    /**
    * Returns the end cursor object of the selected region.
    * @return Cursor information of the end index.
    */
    public CursorInfo getSelectedRegionEnd() {
        return SDoc_getSelectedRegionEnd();
    }

    /**
     * Checks selected region.
     *
     * @return True if a region is selected. False otherwise.
     * @see #selectRegion(CursorInfo, CursorInfo)
     * @see #clearSelection()
     */
    public boolean isSelected() {
        return SDoc_isSelected();
    }

    /**
    * Sets the cursor object at the requested index and position.
    * @param cursorInfo Cursor information of the start index.
    */
    public void setCursorPosition(CursorInfo cursorInfo) {
        if (!SDoc_setCursorPosition(cursorInfo)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
    * Clears the cursor information previously set using the {@code setCursorPosition(CursorInfo)} method.
    */
    public void clearCursorPosition() {
        if (!SDoc_clearCursorInfo()) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
    * Clears the selected region.
    */
    public void clearSelection() {
        if (!SDoc_clearSelection()) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Gets the cursor object of the current SDoc file.
     *
     * @return Cursor information.
     * @see #setCursorPosition(CursorInfo)
     * @see #clearCursorPosition()
     */
    public CursorInfo getCursorPosition() {
        return SDoc_getCursorPosition();
    }

    /**
     * Gets the cache path.
     *
     * @return The cache path.
     */
    public String getCachePath() {
        return SDoc_getCachePath();
    }

    /**
    * Gets the time (in milliseconds) when the current SDoc file was last changed.
    * @return The time when the SDoc file was last changed.
    */
    public long getModifiedTime() {
        return SDoc_getModifiedTime();
    }

    /**
    * Gets the time (in milliseconds) when the current SDoc file was created
    * @return The time when the SDoc file was created.
    * @see #setDocumentType(int)
    * @see #lock()
    */
    public long getCreatedTime() {
        return SDoc_getCreatedTime();
    }

    /**
    * Sets document lock type.
    * @param type The type of the document lock.
    */
    public void setDocumentType(int type) {
        if (!SDoc_setDocumentType(type)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
    * Gets document lock type.
    * @return Returns the document lock type.
    */
    public int getDocumentType() {
        return SDoc_getDocumentType();
    }

    /**
    * Checks whether the current document is locked.
    * @return A value of {@code TRUE} indicates that the file is locked.
    * @see #unlock()
    */
    public boolean isLocked() {
        Log.d(TAG, "isLocked");
        return SDoc_isLocked();
    }

    /**
    * Locks the current document.
    */
    public void lock() {
        Log.d(TAG, "lock");
        if (!SDoc_lock()) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Unlocks the current document.
     */
    public void unlock() {
        Log.d(TAG, "unlock");
        if (!SDoc_unlock()) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Append a new content to the content list.
     *
     * @param content A new content object.
     * @throws SpenExceedImageLimitException SpenExceedImageLimitException
     * @throws SpenExceedTextLimitException SpenExceedTextLimitException
     * @see #insertContent(SpenContentBase, int)
     * @see #removeContent(SpenContentBase)
     * @see #removeAllContent()
     * @see #getContentCount()
     * @see #getContentIndex(SpenContentBase)
     */
    public void appendContent(SpenContentBase content) throws SpenExceedImageLimitException, SpenExceedTextLimitException {
        if (!SDoc_appendContent(content)) {
            int errorCode = SpenError.getError();
            if (errorCode == 20) {
                throw new SpenExceedImageLimitException("Exceed image limit");
            } else if (errorCode == 21) {
                throw new SpenExceedTextLimitException("Exceed text limit");
            } else {
                throwUncheckedException(SpenError.getError());
            }
        }
    }

    /**
     * Inserts a new content to the content list at the specified index.
     *
     * @param content A new content object.
     * @param index The location at which the new content is inserted.
     * @throws SpenExceedImageLimitException SpenExceedImageLimitException
     * @throws SpenExceedTextLimitException SpenExceedTextLimitException
     * @see #appendContent(SpenContentBase)
     * @see #removeContent(SpenContentBase)
     * @see #removeAllContent()
     * @see #getContentCount()
     * @see #getContentIndex(SpenContentBase)
     */
    public void insertContent(SpenContentBase content, int index) throws SpenExceedImageLimitException, SpenExceedTextLimitException {
        if (!SDoc_insertContent(content, index)) {
            int errorCode = SpenError.getError();
            if (errorCode == 20) {
                throw new SpenExceedImageLimitException("Exceed image limit");
            } else if (errorCode == 21) {
                throw new SpenExceedTextLimitException("Exceed text limit");
            } else {
                throwUncheckedException(SpenError.getError());
            }
        }
    }

    /**
     * Removes the given content from the content list.
     *
     * @param content Object to remove from the content list.
     * @see #appendContent(SpenContentBase)
     * @see #insertContent(SpenContentBase, int)
     * @see #removeAllContent()
     * @see #getContentCount()
     * @see #getContentIndex(SpenContentBase)
     */
    public void removeContent(SpenContentBase content) {
        if (!SDoc_removeContent(content)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Removes all content from the content list.
     *
     * @see #appendContent(SpenContentBase)
     * @see #insertContent(SpenContentBase, int)
     * @see #removeContent(SpenContentBase)
     * @see #getContentCount()
     * @see #getContentIndex(SpenContentBase)
     */
    public void removeAllContent() {
        if (!SDoc_removeAllContent()) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Gets the total number of content of the content list.
     *
     * @return The total number of content of the content list.
     * @see #getContent(int)
     * @see #getContentList()
     * @see #appendContent(SpenContentBase)
     * @see #insertContent(SpenContentBase, int)
     * @see #removeContent(SpenContentBase)
     * @see #removeAllContent()
     * @see #getContentIndex(SpenContentBase)
     * @see #isContentChanged()
     * @see #clearChangedFlag()
     */
    public int getContentCount() {
        return SDoc_getContentCount();
    }

    /**
     * Gets the content object for the specified location.
     *
     * @param index The content location for which the function obtains the content.
     * @return The content located at the index value.
     * @see #getContentCount()
     * @see #getContentList()
     * @see #appendContent(SpenContentBase)
     * @see #insertContent(SpenContentBase, int)
     * @see #removeContent(SpenContentBase)
     * @see #removeAllContent()
     * @see #getContentIndex(SpenContentBase)
     */
    public SpenContentBase getContent(int index) {
        SpenContentBase content = SDoc_getContent(index);
        // A null result always means failure, for example an index out of range, and is turned
        // into an exception here.
        if (content == null) {
            throwUncheckedException(SpenError.getError());
        }
        return content;
    }

    /**
     * Gets the content list object.
     *
     * @return The object that contains the SpenContent objects.
     * @see #getContentCount()
     * @see #getContent(int)
     * @see #appendContent(SpenContentBase)
     * @see #insertContent(SpenContentBase, int)
     * @see #removeContent(SpenContentBase)
     * @see #removeAllContent()
     * @see #getContentIndex(SpenContentBase)
     */
    public ArrayList<SpenContentBase> getContentList() {
        ArrayList<SpenContentBase> ret = SDoc_getContentList();
        if (ret == null) {
            throwUncheckedException(SpenError.getError());
        }
        return ret;
    }

    /**
     * Sets the content event listener.
     *
     * @param eventType The content event type. Possible values are CHANGED_CONTENT, CHANGED_TASK and CHANGED_TEXT.
     * @param listener The content event listener.
     * @see #unregistContentListener(int)
     * @see #setContentTextChangedListener(ContentTextChangedListener)
     */
    public void registContentListener(int eventType, ContentEventListener listener) {
        if (!SDoc_registContentEventListener(eventType, listener)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Unsets the content event listener.
     * @param eventType The content event type. Possible values are CHANGED_CONTENT, CHANGED_TASK, and CHANGED_TEXT.
     * @see #registContentListener(int, ContentEventListener)
     */
    public void unregistContentListener(int eventType) {
        if (!SDoc_unregistContentEventListener(eventType)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Sets the text changed event listener.
     *
     * @param listener Indicates the {@code ContentTextChangedListener} class.
     * @see #registContentListener(int, ContentEventListener)
     * @see #unregistContentListener(int)
     */
    public void setContentTextChangedListener(ContentTextChangedListener listener) {
        if (!SDoc_setContentTextChangedListener(listener)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Gets the index of the specified content in the current content list.
     *
     * @param content The content to lookup in the content list.
     * @return The index in this content list of the specified element.
     *         Returns -2 if the parameter is {@code null}.
     * @see #getContentCount()
     * @see #getContent(int)
     * @see #getContentList()
     * @see #appendContent(SpenContentBase)
     * @see #insertContent(SpenContentBase, int)
     * @see #removeContent(SpenContentBase)
     * @see #removeAllContent()
     */
    public int getContentIndex(SpenContentBase content) {
        // A null content never reaches the native layer. It returns -2 so callers can tell it
        // apart from any value the native lookup returns.
        if (content == null) {
            Log.i(TAG, "content is null");
            return -2;
        }
        return SDoc_getContentIndex(content);
    }

    /**
     * Check the state of the content list on this SDocfile object.
     *
     * @return {@code true} if the content list and/or its internal objects are changed; {@code false} otherwise.
     * @see #clearChangedFlag()
     */
    public boolean isContentChanged() {
        return SDoc_isContentChanged();
    }

    public boolean isContentChangedByApp() {
        return SDoc_isContentChangedByApp();
    }

    /**
     * Clears the changed flag for the S Note document and all the content in the content list.
     *
     * @see #isContentChanged()
     * @see #getContentCount()
     * @see #getContentIndex(SpenContentBase)
     */
    public boolean clearChangedFlag() {
        return SDoc_clearChangedFlag();
    }

    /**
     * Sets the maximum number of thumbnails to be saved.
     *
     * @param count Indicates the maximum number of thumbnails.
     * @see #getThumbnailMaxCount()
     * @see #getThumbnailCount()
     * @see #setTextMaxCount(int)
     * @see #getTextMaxCount()
     */
    public void setThumbnailMaxCount(int count) {
        if (!SDoc_setThumbnailMaxCount(count)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Gets the maximum number of thumbnails that can be saved.
     *
     * @return the maximum number of thumbnails that can be saved on this SDocfile object.
     * @see #setThumbnailMaxCount(int)
     * @see #getThumbnailCount()
     * @see #setTextMaxCount(int)
     * @see #getTextMaxCount()
     */
    public int getThumbnailMaxCount() {
        return SDoc_getThumbnailMaxCount();
    }

    /**
     * Gets the total number of thumbnails of the current SDocfile object.
     *
     * @return The total number of thumbnails in the content list.
     * @see #setThumbnailMaxCount(int)
     * @see #getThumbnailMaxCount()
     * @see #getTextMaxCount()
     */
    public int getThumbnailCount() {
        return SDoc_getThumbnailCount();
    }

    /**
     * Sets the maximum number of strings that can be saved for the body.
     *
     * @param count Indicates the maximum number of text objects.
     * @see #getTextMaxCount()
     * @see #setThumbnailMaxCount(int)
     * @see #getThumbnailCount()
     * @see #getThumbnailMaxCount()
     */
    public void setTextMaxCount(int count) {
        if (!SDoc_setTextMaxCount(count)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Gets the maximum number of text objects for the body.
     *
     * @return The maximum number of strings.
     * @see #setTextMaxCount(int)
     * @see #setThumbnailMaxCount(int)
     * @see #getThumbnailCount()
     * @see #getThumbnailMaxCount()
     */
    public int getTextMaxCount() {
        return SDoc_getTextMaxCount();
    }

    /**
     * Binds the file object being used or added to a specified file in the specified path.
     *
     * @param filePath The path of the file to bind.
     * @return The ID of the bound file.
     * @throws IOException IOException
     * @see #releaseFile(String)
     * @see #releaseFile(int)
     * @see #clearAllBoundFiles()
     * @see #getBoundFilePath(int)
     */
    public int bindFile(String filePath) throws IOException {
        int ret = SDoc_bindFile1(filePath);
        // -1 is the failure value. Code 11 becomes IOException, and other codes become unchecked
        // exceptions.
        if (ret == -1) {
            int errorCode = SpenError.getError();
            if (errorCode == 11) {
                throw new IOException();
            } else
                throwUncheckedException(errorCode);
        }
        return ret;
    }
    public int bindFile(int fd) {
        int ret = SDoc_bindFile2(fd);
        // The descriptor variant has no IOException mapping, so every failure is unchecked.
        if (ret == -1) {
            throwUncheckedException(SpenError.getError());
        }
        return ret;
    }

    /**
     * Releases the file bound at the specified path.
     *
     * @param path The path to release.
     * @throws IOException IOException
     * @see #bindFile(String)
     * @see #bindFile(int)
     * @see #clearAllBoundFiles()
     * @see #getBoundFilePath(int)
     */
    public void releaseFile(String path) throws IOException {
        if (!SDoc_releaseFile1(path)) {
            int errorCode = SpenError.getError();
            if (errorCode == 11) {
                throw new IOException();
            } else
                throwUncheckedException(errorCode);
        }
    }
    public void releaseFile(int fd) {
        if (!SDoc_releaseFile2(fd)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Clears all the binding files and directories of the current SDocfile object.
     */
    public void clearAllBoundFiles() {
        if (!SDoc_clearAllBoundFiles()) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Gets the binding file path of the specified file.
     *
     * @param index The ID of the binding file.
     * @return The binding file path of the specified file.
     * @see #bindFile(String)
     * @see #bindFile(int)
     * @see #releaseFile(String)
     * @see #releaseFile(int)
     * @see #clearAllBoundFiles()
     */
    public String getBoundFilePath(int index) {
        String bindFilePath = SDoc_getBoundFilePath(index);
        // A null path means the id is not bound or the lookup failed, and is always reported as an
        // exception.
        if (bindFilePath == null) {
            throwUncheckedException(SpenError.getError());
        }
        return bindFilePath;
    }

    public void quickSave() throws IOException {
        if (!SDoc_quickSave()) {
            int errorCode = SpenError.getError();
            // Code 11 becomes IOException, and every other failure code becomes an unchecked
            // exception.
            if (errorCode == 11) {
                throw new IOException();
            }
            throwUncheckedException(errorCode);
        }

        return;
    }

    /**
     * Saves the current SDoc file to the specified path.
     * A locked document is first saved to a temporary file, encrypted and then moved over the existing file.
     *
     * @param path The path of the save file.
     * @param docPassword The password used to encrypt a locked document.
     * @throws IOException IOException
     * @see #SpenSDoc(Context, String, String, String)
     * @see #SpenSDoc(Context, String, String, String, boolean)
     * @see #save(String, String, boolean)
     * @see #save(String, String, long, long)
     * @see #save(String, String, boolean, long, long)
     */
    public void save(String path, String docPassword) throws IOException {
        save(path, docPassword, false);
    }

    /**
     * Saves the current SDoc file to the specified path.
     * A locked document is first saved to a temporary file, encrypted and then moved over the existing file.
     * 
     * @param path The path of the save file.
     * @param docPassword The password used to encrypt a locked document.
     * @param restoreUnsavedData Flag passed to the native save.
     * @throws IOException IOException
     * @see #save(String, String)
     * @see #save(String, String, long, long)
     * @see #save(String, String, boolean, long, long)
     * @see #SpenSDoc(Context, String, String, String)
     * @see #SpenSDoc(Context, String, String, String, boolean)
     */
    public void save(String path, String docPassword, boolean restoreUnsavedData) throws IOException {
        Log.d(TAG, "save2() - [" + SpenSDocUtil.logPath(path) + "]");
        // Only LOCKED_SDOC documents take the temp-file, encrypt and rename path. All other types
        // are saved directly to path.
        if (SDoc_getDocumentType() == LOCKED_SDOC) {
            // A locked save needs a password to encrypt with. Null is rejected, but an empty
            // string is passed on.
            if (docPassword == null) {
                throw new IllegalArgumentException("save2() - invalid argument");
            }
            File dir = new File(mTempDirPath);
            if (!dir.exists() && !dir.mkdir()) {
                throw new IOException("save2() - fail to create temp directory");
            }
            
            // The temp file sits next to the target, for example "/x/note.sdoc_1000.tmp", so the
            // final rename stays within one directory.
            String tempFilePath = path + "_" + System.currentTimeMillis() + ".tmp";
            if (!SDoc_save2(tempFilePath, restoreUnsavedData)) {
                int errorCode = SpenError.getError();
                if (errorCode == 11) {
                    throw new IOException();
                }
                throwUncheckedException(errorCode);
            }
            // The native save wrote plain data into the temp file, which is encrypted in place
            // here before it replaces the target.
            try {
                LockUtil.encrypt(tempFilePath, docPassword);
            } catch (Exception e) {
                File tempFile = new File(tempFilePath);
                // The temp file is removed on encryption failure. The existing target has not been
                // touched at this point.
                if (tempFile.exists()) {
                    deleteFile(tempFile);
                }
                throw new IOException("save2() - Fail to lock file");
            }
            
            // The target is replaced only after encryption succeeded, so a failure before this
            // point leaves the old file intact.
            forceRenameTo(tempFilePath, path);
        } else {
            if (!SDoc_save2(path, restoreUnsavedData)) {
                int errorCode = SpenError.getError();
                if (errorCode == 11) {
                    throw new IOException();
                }
                throwUncheckedException(errorCode);
            }
        }
    }

    /**
     * Saves the current SDoc file to the specified path.
     * A locked document is first saved to a temporary file, encrypted and then moved over the existing file.
     * @param filePath The path of the save file.
     * @param docPassword The password used to encrypt a locked document.
     * @param startTime Determines the start time when the animated image is saved as partial.
     * @param endTime Determines the end time when the image is saved as partial.
     */
    public void save(String filePath, String docPassword, long startTime, long endTime) throws IOException, IllegalArgumentException {
        save(filePath, docPassword, false, startTime, endTime);
    }

    /**
     * Saves the current SDoc file to the specified path.
     * A locked document is first saved to a temporary file, encrypted and then moved over the existing file.
     * @param filePath The path of the save file.
     * @param docPassword The password used to encrypt a locked document.
     * @param startTime Determines the start time when the animated image is saved as partial.
     * @param endTime Determines the end time when the image is saved as partial.
     * @param restoreUnsavedData Flag passed to the native save.
     */
    public void save(String filePath, String docPassword, boolean restoreUnsavedData, long startTime, long endTime) throws IOException, IllegalArgumentException {
        Log.d(TAG, "save4() - [" + SpenSDocUtil.logPath(filePath) + "]");
        // Same flow as save(String, String, boolean), but through SDoc_save4 with the partial-save
        // time range.
        if (SDoc_getDocumentType() == LOCKED_SDOC) {
            if (docPassword == null) {
                throw new IllegalArgumentException("save4() - invalid argument");
            }
            File dir = new File(mTempDirPath);
            if (!dir.exists() && !dir.mkdir()) {
                throw new IOException("save4() - fail to create temp directory");
            }
            
            // For example "/x/note.sdoc" at millis 1000 gives "/x/note.sdoc_1000.tmp".
            String tempFilePath = filePath + "_" + System.currentTimeMillis() + ".tmp";
            if (!SDoc_save4(tempFilePath, restoreUnsavedData, startTime, endTime)) {
                int errorCode = SpenError.getError();
                if (errorCode == 11) {
                    throw new IOException();
                }
                throwUncheckedException(errorCode);
            }
            try {
                LockUtil.encrypt(tempFilePath, docPassword);
            } catch (Exception e) {
                File tempFile = new File(tempFilePath);
                if (tempFile.exists()) {
                    deleteFile(tempFile);
                }
                throw new IOException("save4() - Fail to lock file");
            }
            
            forceRenameTo(tempFilePath, filePath);
        } else {
            if (!SDoc_save4(filePath, restoreUnsavedData, startTime, endTime)) {
                int errorCode = SpenError.getError();
                if (errorCode == 11) {
                    throw new IOException();
                }
                throwUncheckedException(errorCode);
            }
        }
    }

    /** @exclude */
    public void saveEx(String filePath, String docPassword, boolean restoreUnsavedData, long startTime, long endTime) throws IOException, IllegalArgumentException, SpenSDocCancelException {
        Log.d(TAG, "saveEx() - [" + SpenSDocUtil.logPath(filePath) + "]");
        // Same flow as the locked save above, except that code 22 is reported as
        // SpenSDocCancelException. This lets stopSave cancel a save in progress.
        if (SDoc_getDocumentType() == LOCKED_SDOC) {
            File dir = new File(mTempDirPath);
            if (!dir.exists() && !dir.mkdir()) {
                throw new IOException("saveEx() - fail to create temp directory");
            }
            
            // The temp path is built from filePath and the current time, as in the other save
            // methods.
            String tempFilePath = filePath + "_" + System.currentTimeMillis() + ".tmp";
            if (!SDoc_save4(tempFilePath, restoreUnsavedData, startTime, endTime)) {
                int errorCode = SpenError.getError();
                if (errorCode == 11) {
                    throw new IOException();
                } else if (errorCode == 22) {
                    throw new SpenSDocCancelException("Save cancel.");
                }
                throwUncheckedException(errorCode);
            }
            try {
                LockUtil.encrypt(tempFilePath, docPassword);
            } catch (Exception e) {
                File tempFile = new File(tempFilePath);
                if (tempFile.exists()) {
                    deleteFile(tempFile);
                }
                throw new IOException("saveEx() - Fail to lock file");
            }
            
            forceRenameTo(tempFilePath, filePath);
        } else {
            if (!SDoc_save4(filePath, restoreUnsavedData, startTime, endTime)) {
                int errorCode = SpenError.getError();
                if (errorCode == 11) {
                    throw new IOException();
                } else if (errorCode == 22) {
                    throw new SpenSDocCancelException("Save cancel.");
                }
                throwUncheckedException(errorCode);
            }
        }
    }


    public void stopSave() {
        if (!SDoc_stopSave()) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Backs up the current contentlist.
     *
     * @param contentList The current contentlist to back up.
     * @param path The path for saving backup files.
     * @throws IOException IOException
     * @see #restoreContentList(String)
     * @see #setExtraDataByteArray(String, byte[])
     */
    public void backupContentList(ArrayList<SpenContentBase> contentList, String path) throws IOException {
        if (!SDoc_backupContentList(contentList, path)) {
            int errorCode = SpenError.getError();
            if (errorCode == 11) {
                throw new IOException();
            } else
                throwUncheckedException(errorCode);
        }
    }

    /**
     * Restores the contentlist from the previously saved backup files.
     *
     * @param path The path that prevously saved backup files.
     * @return The restored content list.
     * @throws IOException IOException
     * @see #backupContentList(ArrayList, String)
     * @see #setExtraDataByteArray(String, byte[])
     * @see #getExtraDataByteArray(String)
     * @see #hasExtraDataByteArray(String)
     * @see #removeExtraDataByteArray(String)
     */
    public ArrayList<SpenContentBase> restoreContentList(String path) throws IOException {
        ArrayList<SpenContentBase> contentList = SDoc_restoreContentList(path);
        // A null list means failure. Code 11 is an I/O problem, and any other code is unchecked.
        if (contentList == null) {
            int errorCode = SpenError.getError();
            if (errorCode == 11) {
                throw new IOException();
            } else
                throwUncheckedException(errorCode);
        }
        return contentList;
    }

    /**
     * Sets the specified integer-type data to extra data.
     *
     * @param key The key value representing the extra data to store.
     * @param intData The integer data to store.
     * @see #getExtraDataInt(String)
     * @see #hasExtraDataInt(String)
     * @see #removeExtraDataInt(String)
     * @see #setExtraDataString(String, String)
     * @see #setExtraDataByteArray(String, byte[])
     */
    public void setExtraDataInt(String key, int intData) {
        if (!SDoc_setExtraDataInt(key, intData)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Sets the specified string-type data to extra data.
     *
     * @param key The key value representing the extra data to store.
     * @param stringData The string-type data to be stored.
     * @see #getExtraDataString(String)
     * @see #hasExtraDataString(String)
     * @see #removeExtraDataString(String)
     * @see #setExtraDataInt(String, int)
     * @see #setExtraDataByteArray(String, byte[])
     */
    public void setExtraDataString(String key, String stringData) {
        if (!SDoc_setExtraDataString(key, stringData)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Sets the specified byte-type data to extra data.
     *
     * @param key The key value representing the extra data to be saved.
     * @param byteData The byte-type data to save.
     * @see #getExtraDataByteArray(String)
     * @see #hasExtraDataByteArray(String)
     * @see #removeExtraDataByteArray(String)
     * @see #setExtraDataInt(String, int)
     * @see #setExtraDataString(String, String)
     */
    public void setExtraDataByteArray(String key, byte[] byteData) {
        // A null array is passed with size 0. Otherwise the full array length is passed.
        if (byteData != null) {
            if (!SDoc_setExtraDataByteArray(key, byteData, byteData.length)) {
                throwUncheckedException(SpenError.getError());
            }
        } else if (!SDoc_setExtraDataByteArray(key, byteData, 0)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Gets the integer-type data of the extra data.
     *
     * @param key Key that represents the extra data to find.
     * @return The integer-type data associated with the specified key.
     * @see #setExtraDataInt(String, int)
     * @see #hasExtraDataInt(String)
     * @see #removeExtraDataInt(String)
     */
    public int getExtraDataInt(String key) {
        return SDoc_getExtraDataInt(key);
    }

    /**
     * Gets the string-type data of the extra data.
     *
     * @param key Key that represents the extra data to find.
     * @return The string-type data associated with the specified key.
     * @see #setExtraDataString(String, String)
     * @see #hasExtraDataString(String)
     * @see #removeExtraDataString(String)
     */
    public String getExtraDataString(String key) {
        return SDoc_getExtraDataString(key);
    }

    /**
     * Gets the byte-type data of the extra data.
     *
     * @param key Key that represents the extra data to find.
     * @return The byte[]-type data associated with the specified key.
     * @see #setExtraDataByteArray(String, byte[])
     * @see #hasExtraDataByteArray(String)
     * @see #removeExtraDataByteArray(String)
     */
    public byte[] getExtraDataByteArray(String key) {
        return SDoc_getExtraDataByteArray(key);
    }

    /**
     * Verifies whether the extra data exists and returns the result.
     *
     * @param key Key that represents the extra data to find.
     * @return {@code true} if the key exists; {@code false} otherwise.
     * @see #setExtraDataInt(String, int)
     * @see #getExtraDataInt(String)
     * @see #removeExtraDataInt(String)
     * @see #hasExtraDataString(String)
     * @see #hasExtraDataByteArray(String)
     */
    public boolean hasExtraDataInt(String key) {
        return SDoc_hasExtraDataInt(key);
    }

    /**
     * Verifies whether the extra data exists and returns the result.
     *
     * @param key Key that represents the extra data to find.
     * @return {@code true} if the key exists; {@code false} otherwise.
     * @see #setExtraDataString(String, String)
     * @see #getExtraDataString(String)
     * @see #removeExtraDataString(String)
     * @see #hasExtraDataInt(String)
     * @see #hasExtraDataByteArray(String)
     */
    public boolean hasExtraDataString(String key) {
        return SDoc_hasExtraDataString(key);
    }

    /**
     * Verifies whether the extra data exists and returns the result.
     *
     * @param key The key that represents the extra data to find.
     * @return {@code true} if the key exists; {@code false} otherwise.
     * @see #setExtraDataByteArray(String, byte[])
     * @see #getExtraDataByteArray(String)
     * @see #removeExtraDataByteArray(String)
     * @see #hasExtraDataInt(String)
     * @see #hasExtraDataString(String)
     */
    public boolean hasExtraDataByteArray(String key) {
        return SDoc_hasExtraDataByteArray(key);
    }

    /**
     * Removes the integer-type data of the extra data.
     *
     * @param key The key that represents the extra data to delete.
     * @see #setExtraDataInt(String, int)
     * @see #getExtraDataInt(String)
     * @see #hasExtraDataInt(String)
     * @see #removeExtraDataString(String)
     * @see #removeExtraDataByteArray(String)
     */
    public void removeExtraDataInt(String key) {
        if (!SDoc_removeExtraDataInt(key)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Removes the string-type data of the extra data.
     *
     * @param key The key that represents the extra data to delete.
     * @see #setExtraDataString(String, String)
     * @see #getExtraDataString(String)
     * @see #hasExtraDataString(String)
     * @see #removeExtraDataInt(String)
     * @see #removeExtraDataByteArray(String)
     */
    public void removeExtraDataString(String key) {
        if (!SDoc_removeExtraDataString(key)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Removes the byte-type data of the extra data.
     *
     * @param key The key that represents the extra data to delete.
     * @see #setExtraDataByteArray(String, byte[])
     * @see #getExtraDataByteArray(String)
     * @see #hasExtraDataByteArray(String)
     * @see #removeExtraDataInt(String)
     * @see #removeExtraDataString(String)
     */
    public void removeExtraDataByteArray(String key) {
        if (!SDoc_removeExtraDataByteArray(key)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Sets the search data.
     *
     * @param searchData A list of search data to be saved.
     * @see #getSearchData()
     * @see #setSearchData(String, ArrayList)
     * @see #getSearchData(String)
     * @see SearchData
     */
    public void setSearchData(ArrayList<SearchData> searchData) {
        if (!SDoc_setSearchData(searchData)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
    * Gets the search data.
    * @return ArrayList<SearchData> The search data.
    * @see #setSearchData(ArrayList)
    * @see #getSearchData(String)
    * @see SearchData
    */
    public ArrayList<SearchData> getSearchData() {
        return SDoc_getSearchData();
    }

    /**
    * Set the search data with a key value.
    * You can save different types of search information for a single SDoc file.
    * @param key The key value of the search data.
    * @param searchData The search data to be saved.
    * @see #getSearchData(String)
    * @see SearchData
    */
    public void setSearchData(String key, ArrayList<SearchData> searchData) {
        if (!SDoc_setSearchData2(key, searchData)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
    * Get the search data with a key value.
    * @param key The key value of the search data.
    * @return ArrayList<SearchData> The search data.
    * @see #getSearchData()
    * @see #setSearchData(ArrayList)
    * @see #setSearchData(String, ArrayList)
    */
    public ArrayList<SearchData> getSearchData(String key) {
        return SDoc_getSearchData2(key);
    }

    /** @exclude */
    public void setReminderData(ArrayList<ReminderData> reminderData) {
        if (!SDoc_setReminderData(reminderData)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /** @exclude */
    public ArrayList<ReminderData> getReminderData() {
        return SDoc_getReminderData();
    }

    /**
     * Gets a new voice name which is not used yet.
     *
     * @param extension The extension of voice file.
     * @return The voice name.
     * @see #findVoiceName(String)
     */
    public String getNewVoiceName(String extension) {
        String voiceName = SDoc_getNewVoiceName(extension);
        // A null name is a failure, so callers never receive null.
        if (voiceName == null) {
            throwUncheckedException(SpenError.getError());
        }
        return voiceName;
    }

    /**
     * Checks whether the receiving voice name exists in the current content list.
     *
     * @param voiceName The voice name to lookup.
     * @return {@code true} if the equivalent voice name exists in the content list; {@code false} otherwise.
     * @see #getNewVoiceName(String)
     */
    public boolean findVoiceName(String voiceName) {
        return SDoc_findVoiceName(voiceName);
    }

    /** @exclude */
    public int getTextLength() {
        return SDoc_getTextLength();
    }

    // ///////// Local functions

    /** @exclude */
    private void throwUncheckedException(int errorCode) {
        // Every error path goes through here so that code 19 always becomes
        // SpenAlreadyClosedException.
        if (errorCode == 19) {
            throw new SpenAlreadyClosedException("SpenSDoc(" + this + ") is already closed");
        }

        SpenError.ThrowUncheckedException(errorCode);
    }

    /**
     * Deletes a file, or a directory tree depth-first, because a directory can only be deleted
     * once it is empty. Throws on the first entry that cannot be deleted.
     */
    private static void deleteFile(File f) throws IOException {
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            // listFiles returns null on an I/O error. In that case the children are skipped, and
            // the directory delete below then fails.
            if (files != null) { 
                for (File child : files) {
                    deleteFile(child);
                }
            }
        }
        if (!f.delete()) {
            throw new IOException("Fail to delete [" + LogUtil.logPath(f.getPath()) + "]");
        }
    }

    /**
     * Replaces dest with cur. First the existing dest is moved aside to a timestamped name. Then
     * cur is renamed to dest. Finally the moved-aside copy is deleted.
     */
    private static void forceRenameTo(String cur, String dest) throws IOException {
        // Null paths are only logged. The method returns without renaming and without throwing.
        if (cur == null || dest == null) {
            Log.e(TAG, "forceRenameTo() - Invalid argument.");
            return;
        }
        
        // Identical paths need no move. Renaming onto itself would first move the file aside and
        // then find cur missing.
        if (cur.equals(dest)) {
            Log.i(TAG, "forceRenameTo() - cur path is same as new path. [" + LogUtil.logPath(cur) + "]");
            return;
        }
        
        File f = new File(cur);
        if (!f.exists()) {
            throw new IOException("forceRenameTo() - Fail to get current path File. [" + LogUtil.logPath(cur) + "]");
        }
        
        // For example dest "/x/a.sdoc" at millis 1000 gives backup "/x/a.sdoc_1000.tmp".
        String deletePath = dest + "_" + System.currentTimeMillis() + ".tmp";
        File d = new File(deletePath);
        
        f = new File(dest);
        // The existing target must be moved out of the way first, because File.renameTo may not
        // overwrite an existing file.
        if (f.exists() && !f.renameTo(d)) {
            throw new IOException("forceRenameTo() - Cannot rename origin dest file [" + LogUtil.logPath(dest) + "] to [" + LogUtil.logPath(deletePath) + "]");
        }

        f = new File(cur);
        // If this rename fails, the old content stays at deletePath and dest no longer exists.
        if (!f.renameTo(new File(dest))) {
            throw new IOException("forceRenameTo() - Cannot rename temp file [" + LogUtil.logPath(cur) + "] to [" + LogUtil.logPath(dest) + "]");
        }
        // The old copy is removed only after the new file is in place. A failed delete throws even
        // though dest is already updated.
        if (d.exists()) {
            deleteFile(d);
        }
    }

    /**
     * Returns whether a transaction is in progress.
     * 
     * @return {@code true} if a transaction is in progress;
     *         {@code false} otherwise.
     * @see #close()
     * @see #save(String, String)
     */
    public boolean isTransaction() {
        return SDoc_isTransaction();
    }

    private native boolean SDoc_appendContent(SpenContentBase content);

    private native boolean SDoc_backupContentList(ArrayList<SpenContentBase> contentList, String path);

    private native int SDoc_bindFile1(String filePath);

    private native int SDoc_bindFile2(int fd);

    private native boolean SDoc_clearAllBoundFiles();

    private native boolean SDoc_clearChangedFlag();

    private native boolean SDoc_clearCursorInfo();

    private native boolean SDoc_clearSelection();

    private native boolean SDoc_close();

    private native boolean SDoc_discard();

    private native void SDoc_finalize();

    private native boolean SDoc_findVoiceName(String voiceName);

    private native String SDoc_getBoundFilePath(int index);

    private native String SDoc_getCachePath();

    private native SpenContentBase SDoc_getContent(int index);

    private native int SDoc_getContentCount();

    private native int SDoc_getContentIndex(SpenContentBase content);

    private native ArrayList<SpenContentBase> SDoc_getContentList();

    private native long SDoc_getCreatedTime();

    private native CursorInfo SDoc_getCursorPosition();

    private native int SDoc_getDocumentType();

    private native byte[] SDoc_getExtraDataByteArray(String key);

    private native int SDoc_getExtraDataInt(String key);

    private native String SDoc_getExtraDataString(String key);

    private native long SDoc_getModifiedTime();

    private native String SDoc_getNewVoiceName(String extension);

    private native ArrayList<ReminderData> SDoc_getReminderData();

    private native ArrayList<SearchData> SDoc_getSearchData();

    private native ArrayList<SearchData> SDoc_getSearchData2(String key);

    private native CursorInfo SDoc_getSelectedRegionBegin();

    private native CursorInfo SDoc_getSelectedRegionEnd();

    private native int SDoc_getTextLength();

    private native int SDoc_getTextMaxCount();

    private native int SDoc_getThumbnailCount();

    private native int SDoc_getThumbnailMaxCount();

    private native SpenContentText SDoc_getTitle();

    private native boolean SDoc_hasExtraDataByteArray(String key);

    private native boolean SDoc_hasExtraDataInt(String key);

    private native boolean SDoc_hasExtraDataString(String key);

    /** @exclude */
    private native boolean SDoc_init(String rootDir, String filePath, String confirm, boolean restoreUnsavedData, int mode);

    private native boolean SDoc_insertContent(SpenContentBase content, int index);

    private native boolean SDoc_isClosed();

    private native boolean SDoc_isContentChanged();

    private native boolean SDoc_isContentChangedByApp();

    private native boolean SDoc_isFavorite();

    private native boolean SDoc_isLocked();

    private native boolean SDoc_isSelected();

    private native boolean SDoc_isTransaction();
    
    private native boolean SDoc_lock();

    private native boolean SDoc_quickSave();

    private native boolean SDoc_registContentEventListener(int eventType, ContentEventListener listener);

    private native boolean SDoc_releaseFile1(String path);

    private native boolean SDoc_releaseFile2(int fd);

    private native boolean SDoc_removeAllContent();

    private native boolean SDoc_removeContent(SpenContentBase content);

    private native boolean SDoc_removeExtraDataByteArray(String key);

    private native boolean SDoc_removeExtraDataInt(String key);

    private native boolean SDoc_removeExtraDataString(String key);

    private native boolean SDoc_reserveDiscard(boolean reserve);

    private native ArrayList<SpenContentBase> SDoc_restoreContentList(String path);

    private native boolean SDoc_save1(String path);

    private native boolean SDoc_save2(String path, boolean restoreUnsavedData);

    private native boolean SDoc_save3(String path, long startTime, long endTime);

    private native boolean SDoc_save4(String path, boolean restoreUnsavedData, long startTime, long endTime);

    private native boolean SDoc_SelectRegion(CursorInfo cursorInfoStart, CursorInfo cursorInfoEnd);

    private native boolean SDoc_setContentTextChangedListener(ContentTextChangedListener listener);

    private native boolean SDoc_setCursorPosition(CursorInfo cursorInfo);

    private native boolean SDoc_setDocumentType(int type);

    private native boolean SDoc_setExtraDataByteArray(String key, byte[] byteData, int size);

    private native boolean SDoc_setExtraDataInt(String key, int intData);

    private native boolean SDoc_setExtraDataString(String key, String stringData);

    private native boolean SDoc_setFavorite(boolean favorite);

    private native boolean SDoc_setReminderData(ArrayList<ReminderData> reminderDataList);

    private native boolean SDoc_setSearchData(ArrayList<SearchData> searchDataList);

    private native boolean SDoc_setSearchData2(String key, ArrayList<SearchData> searchDataList);

    private native boolean SDoc_setTextMaxCount(int count);

    private native boolean SDoc_setThumbnailMaxCount(int count);

    private native boolean SDoc_stopSave();

    private native boolean SDoc_unlock();

    private native boolean SDoc_unregistContentEventListener(int eventType);

}
