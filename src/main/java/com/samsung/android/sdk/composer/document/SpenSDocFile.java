/*
 * Static helpers that read or change a saved document file given only its path. Most calls go to a
 * native function that signals failure with a sentinel: 0 for times, -1 for type, version and
 * size, null for titles, spans and reminders, and false for setters. After a failure, the code
 * from SpenError.getError() is mapped by throwUncheckedException into IOException, one of the two
 * unsupported-file exceptions, or an unchecked error. lock and unlock work in Java: they parse the
 * file's end tag with EndTagUtil, check and flip the document type, write the tag back, and
 * encrypt or decrypt through LockUtil. Cache helpers take the app's files directory from a Context
 * and pass it to native code.
 */
package com.samsung.android.sdk.composer.document;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.composer.document.exception.SpenSDocInvalidPasswordException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.composer.document.util.EndTagUtil;
import com.samsung.android.sdk.composer.document.util.LockUtil;
import com.samsung.android.sdk.composer.document.util.LogUtil;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SpenSDocFile {
    private static final String TAG = "SpenSDocFile";
    private static final int DEFAULT_CACHE_LIMIT_SIZE = 524288000;

    private static native boolean SDocFile_checkValidity(String fullPath);

    private static native boolean SDocFile_deleteCacheDirectory(String filesDir, String fileFullPath);

    private static native long SDocFile_getCreatedTime(String fullPath, boolean includeHidden);

    private static native int SDocFile_getDocumentType(String fullPath);

    private static native int SDocFile_getFormatVersion(String fullPath);

    private static native long SDocFile_getModifiedTime(String fullPath, boolean includeHidden);

    private static native ArrayList<SpenSDoc.ReminderData> SDocFile_getReminderData(String fullPath);

    private static native String SDocFile_getTitle(String fullPath, boolean includeHidden);

    private static native ArrayList<SpenTextSpan> SDocFile_getTitleSpan(String fullPath, boolean includeHidden);

    private static native long SDocFile_getUncompressedSize(String fullPath);

    private static native boolean SDocFile_hasUnsavedData(String dirPath, String fileFullPath);

    private static native boolean SDocFile_isCacheAvailable(String filesDir, String fileName, int type);

    private static native boolean SDocFile_isEncrypted(String fileFullPath);

    private static native boolean SDocFile_isFavorite(String fullPath);

    private static native boolean SDocFile_isLocked(String fileFullPath);

    private static native boolean SDocFile_setFavorite(String fullPath, boolean favorite);

    private static native boolean SDocFile_setReminderData(String fullPath, ArrayList<SpenSDoc.ReminderData> reminderDataArrayList);

    private static native boolean SDocFile_trimCache(String dirPath, int maxSize);

    /**
     * Translates a native error code: 19 gives SpenAlreadyClosedException, 11 gives IOException,
     * 12 gives SpenSDocUnsupportedVersionException, 13 gives SpenSDocUnsupportedFileException, and
     * any other code goes to SpenError.ThrowUncheckedException.
     */
    private static void throwUncheckedException(int errorType) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        if (errorType == 19) {
            throw new SpenAlreadyClosedException("SpenSDocFile is already closed");
        } else {
            switch (errorType) {
                case 11:
                    throw new IOException();
                case 12:
                    throw new SpenSDocUnsupportedVersionException("E_UNSUPPORTED_VERSION : code version can note support this file");
                case 13:
                    throw new SpenSDocUnsupportedFileException("E_UNSUPPORTED_TYPE : It does not correspond to the SDoc file format");
                default:
                    SpenError.ThrowUncheckedException(errorType);
            }
        }
    }

    /**
     * Same as the two-argument form with includeHidden set to true; a result of 0 is read as
     * failure and triggers the error mapping.
     */
    public static long getModifiedTime(String fullPath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        long modifiedTime = SDocFile_getModifiedTime(fullPath, true);
        if (modifiedTime == 0L) {
            throwUncheckedException(SpenError.getError());
        }

        return modifiedTime;
    }

    public static long getModifiedTime(String fullPath, boolean includeHidden) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        long modifiedTime = SDocFile_getModifiedTime(fullPath, includeHidden);
        if (modifiedTime == 0L) {
            throwUncheckedException(SpenError.getError());
        }

        return modifiedTime;
    }

    /**
     * Follows the getModifiedTime pattern: includeHidden defaults to true, and 0 means failure.
     */
    public static long getCreatedTime(String fullPath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        long createdTime = SDocFile_getCreatedTime(fullPath, true);
        if (createdTime == 0L) {
            throwUncheckedException(SpenError.getError());
        }

        return createdTime;
    }

    public static long getCreatedTime(String fullPath, boolean includeHidden) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        long createdTime = SDocFile_getCreatedTime(fullPath, includeHidden);
        if (createdTime == 0L) {
            throwUncheckedException(SpenError.getError());
        }

        return createdTime;
    }

    /**
     * Returns normally only when native validation succeeds; otherwise the code is mapped, so for
     * example code 13 becomes SpenSDocUnsupportedFileException.
     */
    public static void checkValidity(String fullPath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        if (!SDocFile_checkValidity(fullPath)) {
            throwUncheckedException(SpenError.getError());
        }

    }

    /**
     * Failures bypass the local mapper and go straight to SpenError.ThrowUncheckedException, so
     * this method throws no checked exception.
     */
    public static void trimCache(Context context, int maxSize) {
        String dirPath = context.getFilesDir().getAbsolutePath();
        if (!SDocFile_trimCache(dirPath, maxSize)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }

    }

    /**
     * The steps run in order: the file must exist, the parsed end tag must report document type 0,
     * the type is then set to 1, update writes the tag, and only after that is the file encrypted
     * with password. A file whose type is already nonzero raises IllegalStateException.
     */
    public static void lock(String fileFullPath, String password) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        Log.d("SpenSDocFile", "lock()");
        if (!new File(fileFullPath).exists()) {
            throw new IOException("lock() - the file isn't exist.[" + LogUtil.logPath(fileFullPath) + "]");
        } else {
            EndTagUtil tagUtil = new EndTagUtil(null);
            tagUtil.parse(fileFullPath, true);
            if (tagUtil.getDocumentType() != 0) {
                throw new IllegalStateException("lock() - the file[" + LogUtil.logPath(fileFullPath) + "] is locked already.");
            } else {
                tagUtil.setDocumentType(1);
                // The parsed created and modified times are fed back through their setters before
                // update writes the tag.
                tagUtil.setCreatedTime(tagUtil.getCreatedTime());
                tagUtil.setModifiedTime(tagUtil.getModifiedTime());
                tagUtil.update(fileFullPath);
                LockUtil.encrypt(fileFullPath, password);
            }
        }
    }

    /**
     * Mirror of lock: the tag must report type 1, or IllegalStateException is thrown. Decryption
     * runs only when the tag says the file is encrypted, so an unencrypted file is unlocked
     * without using password. The encryption info is then removed, the type reset to 0, the times
     * set again, resetStartPosition called with the path, and update writes the tag.
     */
    public static void unlock(String fileFullPath, String password) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException, SpenSDocInvalidPasswordException {
        Log.d("SpenSDocFile", "unlock()");
        if (!new File(fileFullPath).exists()) {
            throw new IOException("unlock() - the file isn't exist.[" + LogUtil.logPath(fileFullPath) + "]");
        } else {
            EndTagUtil tagUtil = new EndTagUtil(null);
            tagUtil.parse(fileFullPath, true);
            if (tagUtil.getDocumentType() != 1) {
                throw new IllegalStateException("unlock() - the file[" + LogUtil.logPath(fileFullPath) + "] is not locked.");
            } else {
                if (tagUtil.isEncrypted()) {
                    LockUtil.decrypt(fileFullPath, password);
                }

                tagUtil.removeEncryptionInfo();
                tagUtil.setDocumentType(0);
                tagUtil.setCreatedTime(tagUtil.getCreatedTime());
                tagUtil.setModifiedTime(tagUtil.getModifiedTime());
                tagUtil.resetStartPosition(fileFullPath);
                tagUtil.update(fileFullPath);
            }
        }
    }

    public static boolean isEncrypted(String fileFullPath) {
        return SDocFile_isEncrypted(fileFullPath);
    }

    public static boolean isLocked(String fileFullPath) {
        return SDocFile_isLocked(fileFullPath);
    }

    /**
     * Takes the app's files directory from context and passes it with the file path to native
     * code; the boolean comes back without error translation.
     */
    public static boolean hasUnsavedData(Context context, String fileFullPath) {
        String dirPath = context.getFilesDir().getAbsolutePath();
        return SDocFile_hasUnsavedData(dirPath, fileFullPath);
    }

    /**
     * -1 is the failure sentinel. lock expects type 0 and writes 1, and unlock expects 1 and
     * writes 0, though both read the type through EndTagUtil rather than through this call.
     */
    public static int getDocumentType(String fullPath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        int documentType = SDocFile_getDocumentType(fullPath);
        if (documentType == -1) {
            throwUncheckedException(SpenError.getError());
        }

        return documentType;
    }

    /**
     * includeHidden defaults to true; a null title is treated as failure and sent through the
     * error mapping.
     */
    public static String getTitle(String fullPath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        return getTitle(fullPath, true);
    }

    public static String getTitle(String fullPath, boolean includeHidden) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        String title = SDocFile_getTitle(fullPath, includeHidden);
        if (title == null) {
            throwUncheckedException(SpenError.getError());
        }

        return title;
    }

    public static ArrayList<SpenTextSpan> getTitleSpan(String fullPath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        return getTitleSpan(fullPath, true);
    }

    /**
     * A null list signals failure, while an empty list is a valid result and is returned as is.
     */
    public static ArrayList<SpenTextSpan> getTitleSpan(String fullPath, boolean includeHidden) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        ArrayList<SpenTextSpan> spans = SDocFile_getTitleSpan(fullPath, includeHidden);
        if (spans == null) {
            throwUncheckedException(SpenError.getError());
        }

        return spans;
    }

    /**
     * The whole list goes to native code in one call, and false triggers the error mapping.
     */
    public static void setReminderData(String fullPath, ArrayList<SpenSDoc.ReminderData> reminderDataArrayList) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        if (!SDocFile_setReminderData(fullPath, reminderDataArrayList)) {
            throwUncheckedException(SpenError.getError());
        }

    }

    /**
     * null signals failure; an empty list is returned unchanged.
     */
    public static ArrayList<SpenSDoc.ReminderData> getReminderData(String fullPath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        ArrayList<SpenSDoc.ReminderData> reminderList = SDocFile_getReminderData(fullPath);
        if (reminderList == null) {
            throwUncheckedException(SpenError.getError());
        }

        return reminderList;
    }

    public static void setFavorite(String fullPath, boolean favorite) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        if (!SDocFile_setFavorite(fullPath, favorite)) {
            throwUncheckedException(SpenError.getError());
        }

    }

    public static boolean isFavorite(String fullPath) {
        return SDocFile_isFavorite(fullPath);
    }

    /**
     * -1 is the failure sentinel; for example, error code 12 becomes
     * SpenSDocUnsupportedVersionException.
     */
    public static int getFormatVersion(String fullPath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        int formatVersion = SDocFile_getFormatVersion(fullPath);
        if (formatVersion == -1) {
            throwUncheckedException(SpenError.getError());
        }

        return formatVersion;
    }

    /**
     * Only -1L counts as failure, so a size of 0 is returned normally.
     */
    public static long getUncompressedSize(String fullPath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        long unCompressedSize = SDocFile_getUncompressedSize(fullPath);
        if (unCompressedSize == -1L) {
            throwUncheckedException(SpenError.getError());
        }

        return unCompressedSize;
    }

    /**
     * Error 11 is handled here and raised as IOException, matching the throws clause; every other
     * code goes to SpenError.ThrowUncheckedException.
     */
    public static boolean deleteCacheDirectory(Context context, String fileFullPath) throws IOException {
        String filesDir = context.getFilesDir().getAbsolutePath();
        boolean result = SDocFile_deleteCacheDirectory(filesDir, fileFullPath);
        if (!result) {
            int errorType = SpenError.getError();
            if (errorType == 11) {
                throw new IOException();
            }

            SpenError.ThrowUncheckedException(errorType);
        }

        return result;
    }

    /**
     * type is forwarded unchanged with the files directory and file name, and the native answer is
     * returned without error checks.
     */
    public static boolean isCacheAvailable(Context context, String fileName, int type) {
        String filesDir = context.getFilesDir().getAbsolutePath();
        return SDocFile_isCacheAvailable(filesDir, fileName, type);
    }
}
