/*
 * Forwards editing operations on a SpenSDoc to native code through a handle. The constructor gets
 * the handle from Native_init, setDocument attaches a document, and the other public methods each
 * pass the handle and their arguments to one native. The insert methods return false at once for a
 * null list, and the others return the native's boolean as is. close and finalize release the
 * handle by calling Native_finalize and zeroing it, so a second release does nothing; other
 * methods pass mHandle on unchecked, so they belong between construction and close.
 */
package com.samsung.android.sdk.composer.document.util;

import android.os.Build;
import android.util.Log;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenSDoc;

import java.util.ArrayList;

public class SpenSDocUtil {

    /**
     * Computed once at class load; true only on builds whose Build.TYPE is eng.
     */
    private static final boolean mIsEngineerMode = "eng".equals(Build.TYPE);
    private static final String STR_USER_MODE = "[##### User mode]";
    private static final String TAG = "SpenSDocUtil";

    /**
     * Returns the given file path only on engineer builds; otherwise a placeholder
     * is returned so that file paths are kept out of the log.
     */
    public static String logPath(String filePath) {
        return mIsEngineerMode ? filePath : STR_USER_MODE;
    }
    // Declare here the pointer to natives
    private long mHandle = 0;

    // Native initialization of fields
    static private native long Native_init();

    static private native void Native_finalize(long handle);

    static private native void Native_setDocument(long handle, SpenSDoc doc);

    /**
     * The pos argument receives list.size() from the public insert methods, not an index chosen by
     * the caller.
     */
    static private native boolean Native_insertContents(long handle, ArrayList<SpenContentBase> list,
            int pos);

    static private native boolean Native_insertContentUnit(long handle,
            ArrayList<SpenContentBase> list, int pos);

    static private native boolean Native_insertContentUnitNext(long handle,
            ArrayList<SpenContentBase> list, int pos);

    static private native boolean Native_insertContentUnitEnd(long handle);

    static private native boolean Native_removeContents(long handle, int start, int sIndex, int end,
            int eIndex);

    static private native boolean Native_setTaskStyle(long handle, int style);

    static private native boolean Native_setBold(long handle, boolean bold, int start, int sIndex,
            int end, int eIndex);

    static private native boolean Native_setItalic(long handle, boolean italic, int start,
            int sIndex, int end, int eIndex);

    static private native boolean Native_setUnderline(long handle, boolean underline, int start,
            int sIndex, int end, int eIndex);

    static private native boolean Native_setTextColor(long handle, int color, int start, int sIndex,
            int end, int eIndex);

    static private native boolean Native_DivideTextContentByEnter(long handle, int index, int offset);

    static private native boolean Native_DivideTaskStyleByEnter(long handle);

    /**
     * Releasing and zeroing here makes later close calls, and finalize, do nothing.
     */
    public void close() {
        if (mHandle != 0) {
            Native_finalize(mHandle);
            mHandle = 0;
        }
    }

    /**
     * Releases the handle only if close was never called.
     */
    @Override
    protected void finalize() throws Throwable {
        if (mHandle != 0) {
            Native_finalize(mHandle);
            mHandle = 0;
        }
        super.finalize();
    }

    public SpenSDocUtil() {
        mHandle = Native_init();
    }

    /**
     * A null document throws IllegalArgumentException before any native call.
     */
    public void setDocument(SpenSDoc doc) {
        Log.d(TAG, "setDocument()");
        if (doc == null) {
            throw new IllegalArgumentException("doc can not be null.");
        }
        Native_setDocument(mHandle, doc);
    }

    /**
     * A null list returns false without a native call; otherwise the list and its size go to the
     * native.
     */
    public boolean insertContents(ArrayList<SpenContentBase> list) {
        Log.d(TAG, "insertContents()");
        if (list == null) {
            return false;
        }
        return Native_insertContents(mHandle, list, list.size());
    }

    public boolean insertContentUnit(ArrayList<SpenContentBase> list) {
        Log.d(TAG, "insertContentUnit()");
        if (list == null) {
            return false;
        }
        return Native_insertContentUnit(mHandle, list, list.size());
    }

    public boolean insertContentUnitNext(ArrayList<SpenContentBase> list) {
        Log.d(TAG, "insertContentUnitNext()");
        if (list == null) {
            return false;
        }
        return Native_insertContentUnitNext(mHandle, list, list.size());
    }

    public boolean insertContentUnitEnd() {
        Log.d(TAG, "insertContentUnitEnd()");
        return Native_insertContentUnitEnd(mHandle);
    }

    /**
     * The range is a start index with offset and an end index with offset, passed in that order as
     * the native's start, sIndex, end and eIndex.
     */
    public boolean removeContents(int startIndex, int startOffset, int endIndex,
            int endOffset) {
        return Native_removeContents(mHandle, startIndex, startOffset, endIndex, endOffset);
    }

    public boolean setTaskStyle(int parameter) {
        return Native_setTaskStyle(mHandle, parameter);
    }

    /**
     * Same range order as removeContents, with the style flag before it; setItalic and
     * setUnderline follow the same pattern.
     */
    public boolean setBold(boolean isBold, int startIndex, int startOffset, int endIndex,
            int endOffset) {
        return Native_setBold(mHandle, isBold, startIndex, startOffset, endIndex, endOffset);
    }

    public boolean setItalic(boolean isItalic, int startIndex, int startOffset, int endIndex,
            int endOffset) {
        return Native_setItalic(mHandle, isItalic, startIndex, startOffset, endIndex, endOffset);
    }

    public boolean setUnderline(boolean isUnderline, int startIndex, int startOffset, int endIndex,
            int endOffset) {
        return Native_setUnderline(mHandle, isUnderline, startIndex, startOffset, endIndex,
                endOffset);
    }

    /**
     * The color value goes to native code unchanged, ahead of the same four range arguments.
     */
    public boolean setTextColor(int textColor, int startIndex, int startOffset, int endIndex,
            int endOffset) {
        return Native_setTextColor(mHandle, textColor, startIndex, startOffset, endIndex,
                endOffset);
    }

    /**
     * index and offset pass straight through as the position handed to the native.
     */
    public boolean divideTextContentByEnter(int index, int offset) {
        Log.d(TAG, "divideTextContentByEnter()");
        return Native_DivideTextContentByEnter(mHandle, index, offset);
    }

    public boolean divideTaskStyleByEnter() {
        Log.d(TAG, "divideTaskStyleByEnter()");
        return Native_DivideTaskStyleByEnter(mHandle);
    }

}
