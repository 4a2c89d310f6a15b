/*
 * Connects an input method to an Editable and KeyListener supplied by the owner, passing commit,
 * composing and selection requests to BaseInputConnection and handling surrounding-text deletion
 * itself. Flags record which kind of edit is running, so code reached during that edit can ask
 * isTextChanged. A TextComposingListener is told before each commit or composition, before a
 * deletion before the cursor, when the outermost batch edit ends, and when committed text contains
 * a line feed. requestDisallowInputText blocks commits, compositions and deletions. close drops
 * the view, listener and key listener, after which getExtractedText returns null and
 * clearMetaKeyStates skips the key listener.
 */
package com.samsung.android.sdk.composer.input;

import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import java.lang.reflect.Method;

public class SpenInputConnection extends BaseInputConnection {

    private static final String TAG = "SpenInputConnection";

    private Editable mEditable;
    private View mTextView;

    private KeyListener mKeyListener;

    /**
     * Read in the constructor from a system property; it stays 0 if the lookup fails, and printLog
     * only writes when it is above 0.
     */
    private Integer mDebugLevel = 0;

    /**
     * Batch depth, read and written under the lock on this; beginBatchEdit raises it, endBatchEdit
     * lowers it, clearBatchEdit sets it to 0.
     */
    private int mBatchEditNesting = 0;

    private boolean mDisallowInputText;
    /**
     * Each of these three flags is true only while its edit is running, so isTextChanged reports
     * true only to code reached from inside that edit.
     */
    private boolean mIsCommitText = false;
    private boolean mIsDeletedText = false;
    private boolean mIsComposingText = false;
    /**
     * Set by commitText when the committed text has a newline and the listener accepts dividing;
     * the next setSelection clears it and moves the selection to 0,0.
     */
    private boolean mHasLinefeed = false;

    private int mSurroundingTextLength = 0;
    /**
     * Characters actually removed before the cursor by the last deleteSurroundingText, after
     * clamping at the start of the text.
     */
    private int mDeletedSurroundingTextLength = 0;

    private TextComposingListener mListener = null;

    public SpenInputConnection(View targetView, TextComposingListener listener) {
        // The true argument puts the base class in full-editor mode.
        super(targetView, true);

        mTextView = targetView;

        if (listener != null)
            mListener = listener;

        mDisallowInputText = false;

        try {
            // android.os.SystemProperties is not in the public SDK, so getInt is found and called
            // by reflection; any failure is printed and the level stays 0.
            Class SystemPropertiesProxy = Class.forName("android.os.SystemProperties");
            Method showAction = SystemPropertiesProxy.getMethod("getInt", new Class[]{
                    String.class, int.class
            });
            // getInt is static, so the receiver passed to invoke is ignored.
            mDebugLevel = (Integer) showAction.invoke(SystemPropertiesProxy, "persist.sys.composer.debug", mDebugLevel);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        mTextView = null;
        mListener = null;
        mKeyListener = null;
    }

    public void requestDisallowInputText(boolean disallow) {
        // Turning input back on finishes any composition left over from the blocked period.
        if (disallow == false && mDisallowInputText)
            finishComposingText();
        mDisallowInputText = disallow;
    }

    public boolean canInputText() {
        return !mDisallowInputText;
    }

    /**
     * A null argument is ignored and the previous Editable is kept; the same holds for
     * setKeyListener.
     */
    public void setEditable(Editable editable) {
        if (editable != null) {
            mEditable = editable;
        }
    }

    public Editable getEditable() {
        return mEditable;
    }

    public void setKeyListener(KeyListener keyListener) {
        if (keyListener != null) {
            mKeyListener = keyListener;
        }
    }

    public int getBatchEditNesting() {
        synchronized(this) {
            return mBatchEditNesting;
        }
    }

    @Override
    public boolean beginBatchEdit() {

        Log.i(TAG, "beginBatchEdit() mBatchEditNesting : " + mBatchEditNesting);

        synchronized(this) {
            // Refused only for a negative depth, which no method here produces.
            if (mBatchEditNesting >= 0) {
                mBatchEditNesting++;
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean endBatchEdit() {

        Log.i(TAG, "endBatchEdit() mBatchEditNesting : " + mBatchEditNesting);

        synchronized(this) {
            // An end with no open batch is refused, so the counter never goes negative. The listener is
            // told about the selection only when the outermost batch closes, not at each nested
            // end.
            if (mBatchEditNesting > 0) {
                mBatchEditNesting--;
                if (mBatchEditNesting == 0) {
                    if (mListener != null)
                        mListener.onUpdateSelection();
                }
                return true;
            }
            return false;
        }
    }

    public void clearBatchEdit() {

        Log.i(TAG, "clearBatchEdit() mBatchEditNesting : " + mBatchEditNesting);

        synchronized(this) {
            // Resets the depth without telling the listener, unlike a closing endBatchEdit.
            mBatchEditNesting = 0;
        }
    }

    @Override
    public boolean clearMetaKeyStates(int states) {

        Log.i(TAG, "clearMetaKeyStates()");

        final Editable content = getEditable();
        if (content == null) return false;
        if (mKeyListener != null) {
            // After close there is no view to pass, so it reports success without clearing meta
            // state.
            if (mTextView == null) return true;

            try {
                mKeyListener.clearMetaKeyState(mTextView, content, states);
            } catch (AbstractMethodError e) {
                // This is an old listener that doesn't implement the
                // new method.
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {

        Log.i(TAG, "deleteSurroundingText() beforeLength : " + beforeLength + ", afterLength : " + afterLength);

        if (mDisallowInputText)
            return false;

        final Editable content = getEditable();
        if (content == null) return false;

        int a = Selection.getSelectionStart(content);
        int b = Selection.getSelectionEnd(content);

        // Without a selection in the Editable nothing can be placed, so the request is refused.
        if (a < 0 || b < 0) {
            Log.e(TAG, "deleteSurroundingText() invalid cursor position. start : " + a + ", end : " + b);
            return false;
        }

        if (a > b) {
            int tmp = a;
            a = b;
            b = tmp;
        }

        Log.d(TAG, "deleteSurroundingText() a : " + a + ", b : " + b);

        if ((beforeLength + afterLength) > 0) {
            // At the start of the text, a request that mostly deletes backward is sent as a DEL
            // key press instead of editing the Editable, and the listener is not told.
            if (a == 0 && beforeLength > afterLength) {
                Log.d(TAG, "deleteSurroundingText() call sendKeyEvent(KeyEvent.KEYCODE_DEL)!!");
                sendKeyEvent(KeyEvent.KEYCODE_DEL);
                return true;
            }
            // The delete flag is set only when something is to be deleted; endDelete below clears
            // it in every case.
            beginDelete();
        }

        int n = getComposingSpanStart(content);
        int m = getComposingSpanEnd(content);
        int tmpN = n;
        int tmpM = m;
        if (tmpM < tmpN) {
            int tmp = n;
            n = m;
            m = tmp;
        }
        // The range grows to cover the composing span; for example, cursor 5 inside span 3..5
        // makes a 3, so the before-deletion starts from the composing start.
        if (n != -1 && m != -1) {
            if (n < a) a = n;
            if (m > b) b = m;
        }

        beginBatchEdit();

        // Number of characters removed before the cursor, used to shift the end offset
        int deletedLength = 0;

        if (beforeLength > 0) {
            // Example: a is 3 and beforeLength is 5, so start is clamped to 0 and 3 characters are
            // recorded as deleted.
            int start = a - beforeLength;
            if (start < 0)
                start = 0;
            mDeletedSurroundingTextLength = a - start;

            if (mListener != null)
                mListener.onDeleteSurroundingText(start, a);
            printLog(TAG, "deleteSurroundingText() " + start + " ~ " + a);
            content.delete(start, a);
            deletedLength = mDeletedSurroundingTextLength;
        }

        if (afterLength > 0) {
            // Text after the cursor moved left by the characters deleted before it; for example,
            // with a 4, b 6, beforeLength 2 and afterLength 1, range 2..4 is removed, then 4..5.
            int start = b - deletedLength;
            int end = start + afterLength;
            if (end > content.length())
                end = content.length();
            printLog(TAG, "deleteSurroundingText() " + start + " ~ " + end);
            content.delete(start, end);
        }
        endBatchEdit();

        endDelete();

        return true;
    }

    @Override
    public boolean finishComposingText() {

        Log.i(TAG, "finishComposingText()");

        return super.finishComposingText();
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {

        printLog(TAG, "commitText() : " + text + ", newCursorPosition : " + newCursorPosition);

        if (mDisallowInputText)
            return false;

        beginCommit();
        super.commitText(text, newCursorPosition);
        endCommit();

        // Checked after the commit, so the setSelection that follows can see the line-feed flag.
        hasLineFeed(text);
        return true;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {

        printLog(TAG, "setComposingText() : " + text + ", newCursorPosition : " + newCursorPosition);

        if (mDisallowInputText)
            return false;

        beginComposing();
        super.setComposingText(text, newCursorPosition);
        endComposing();

        return true;
    }

    @Override
    public boolean setSelection(int start, int end) {

        Log.i(TAG, "setSelection() start : " + start + ", end : " + end);

        // Example: after committing "a\nb" with dividing accepted, setSelection(5,5) becomes
        // setSelection(0,0), once.
        if (mHasLinefeed) {
            mHasLinefeed = false;
            start = 0;
            end = 0;
        }

        return super.setSelection(start, end);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {

        // Null when the view has been closed or no Editable is set; empty content gives text ""
        // with the selection at 0.
        ExtractedText extractedText = null;
        if (mTextView != null) {
            extractedText = new ExtractedText();

            extractedText.flags = 0;
            extractedText.partialStartOffset = -1;
            extractedText.partialEndOffset = -1;

            extractedText.startOffset = 0;
            extractedText.text = "";
            extractedText.selectionStart = 0;
            extractedText.selectionEnd = 0;

            final Editable content = getEditable();
            if (content == null)
                return null;

            String str = content.toString();
            if (str.length() != 0) {
                extractedText.text = str;
                extractedText.selectionStart = Selection.getSelectionStart(content);
                extractedText.selectionEnd = Selection.getSelectionEnd(content);
            }
        }

        return extractedText;
    }

    @Override
    public boolean performContextMenuAction(int id) {
        // The listener's boolean result is ignored; the base class result is returned.
        if (mListener != null)
            mListener.onPerformContextMenuAction(id);
        return super.performContextMenuAction(id);
    }

    /**
     * Clears the edit flags and both lengths, but not the batch depth or the line-feed flag.
     */
    public void initialize() {
        Log.i(TAG, "initialize()");
        mIsCommitText = false;
        mIsDeletedText = false;
        mIsComposingText = false;
        mSurroundingTextLength = 0;
        mDeletedSurroundingTextLength = 0;
    }

    public boolean isTextChanged() {
        // True while any of a commit, a composition or a deletion is running.
        return mIsCommitText | mIsComposingText | mIsDeletedText;
    }

    private void beginCommit() {
        if (mListener != null)
            mListener.onCommitText();
        mIsDeletedText = false;
        mIsCommitText = true;
    }

    private void endCommit() {
        mIsCommitText = false;
    }

    private void beginComposing() {
        if (mListener != null)
            mListener.onComposingText();
        mIsDeletedText = false;
        mIsComposingText = true;
    }

    private void endComposing() {
        mIsComposingText = false;
    }

    public void beginDelete() {
        mIsDeletedText = true;
    }

    public void endDelete() {
        mIsDeletedText = false;
    }

    public int getSurroundingTextLength() {
        return mSurroundingTextLength;
    }

    public void setSurroundingTextLength(int length) {
        mSurroundingTextLength = length;
    }

    public int getDeletedSurroundingTextLength() {
        return mDeletedSurroundingTextLength;
    }

    public void setDeletedSurroundingTextLength(int length) {
        mDeletedSurroundingTextLength = length;
    }

    /**
     * Text without a newline clears the flag; null text leaves it unchanged.
     */
    private void hasLineFeed(CharSequence text) {
        if (text != null) {
            String str = text.toString();
            mHasLinefeed = str.contains("\n");
            if (mHasLinefeed && mListener != null && mListener.onRequestDivideText() == false)
                mHasLinefeed = false;
        }
    }

    /**
     * Sends a key down and a key up that share the same down time, both flagged as from the soft
     * keyboard.
     */
    private void sendKeyEvent(int keyCode) {
        final long eventTime = SystemClock.uptimeMillis();
        sendKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
        sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), eventTime, KeyEvent.ACTION_UP, keyCode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
    }

    private void printLog(String tag, String s) {
        if (mDebugLevel > 0)
            Log.d(tag, s);
    }

    /**
     * Callbacks the owner gets around edits; onRequestDivideText returning false cancels the
     * line-feed selection reset.
     */
    public interface TextComposingListener {
        void onCommitText();
        void onComposingText();
        void onDeleteSurroundingText(int start, int end);
        boolean onPerformContextMenuAction(int id);
        void onUpdateSelection();
        boolean onRequestDivideText();
    }
}
