/*
 * Connects an Android view's input method and hardware keys to one text content of a document. A
 * private Editable mirrors the current SpenContentText. initEditable loads it from the content,
 * then attaches a ChangeWatcher span that turns each edit of the Editable into insert, remove or
 * replace calls on the content, moves the document cursor, and records IME composing and
 * background spans as content spans. setDocument supplies the document whose length limits shape
 * the input filters, setContent picks the content and rebuilds the Editable, and
 * onCreateInputConnection hands the IME a SpenInputConnection bound to that same Editable and key
 * listener. Three Handler subclasses defer IME restarts and selection reports, time delete-key
 * long presses and briefly block selection syncing, and close() tears everything down.
 */
package com.samsung.android.sdk.composer.input;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.text.style.BackgroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.SuggestionSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.composer.document.SpenSDoc.CursorInfo;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.composer.document.util.SpenSDocUtil;
import com.samsung.android.sdk.composer.util.ComposerUtil;
import com.samsung.android.spen.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The instance's hashCode is the key under which setDocument registers its content listener, so
 * setDocument and close unregister with that same key.
 */
public class SpenInputManager {

    /**
    @brief It is a event listener when action is occurred in a content text.
    @see SpenInputManager#setActionListener(TextBoxActionListener actionListener)
    */
    public interface TextBoxActionListener {
        /** It is called when the fist composing text is committed/finished.
        */
        void onComposingText();
        /** It is called when text is committed/finished.
        */
        void onCommitText();
        /** It is called when the context menu should be shown.
        */
        void onContextMenuShow();

        /** It is called when performed an action of the context menu is occurred.
         * @param actionID It is the ID that indicates the kind of selected item in the context menu.
         * @return true if the action is processed by the listener. false otherwise.
        */
        boolean onPerformContextMenuAction(int actionID);

        
        /** It is called when a content is removed.
        */
        void onContentRemoved();
    }

    /**
     * Log tag shared by the outer class and all nested handlers and watchers.
     */
    private static final String TAG = "SpenInputManager";
    /**
     * True only on builds whose Build.TYPE is "eng"; it gates the per-key logging in the key
     * callbacks.
     */
    private static final boolean DBG = "eng".equals(android.os.Build.TYPE);

    /**
     * Maximum title length: it is the title filter's limit and the count shown in title toasts,
     * and checkInputFilter and the IllegalStateException path also compare against it.
     */
    private static final int TITLE_INPUT_LIMITED = 50;
    /**
     * Only used as the number shown in body-text toasts; the body filter's actual limit is derived
     * from the document's getTextMaxCount in setInputFilter.
     */
    private static final int TEXT_INPUT_LIMITED = 30000;

    /**
     * Used by the length filter to test whether the incoming source text contains a space.
     */
    private static final Pattern PATTERN_FIND_SPACE = Pattern.compile(" ");

    /**
     * Repeat count at which a held DPAD_CENTER key counts as a long press in doKeyDown; the
     * selection action fires at exactly this count, and later repeats are only consumed.
     */
    private static final int KEY_LONG_PRESS_THRESHOLD = 5;

    /**
     * Bottom margin in dp, scaled by screen density in showToast and added on top of the visible
     * IME height.
     */
    private static final int TOAST_MARGIN_BOTTOM = 64;

    /**
     * Created lazily by onCreateInputConnection or initInputConnection and then reused, so the
     * same instance is handed to the IME across restarts until close().
     */
    private SpenInputConnection mInputConnection;
    private View mView;
    private Context mContext;
    /**
     * Content currently mirrored by mEditable; null means no content is being edited and the
     * Editable stays empty.
     */
    private SpenContentText mObjectText = null;

    /**
     * Ends the selection block started by blockUpdateSelection after a fixed delay.
     */
    private BlockHandler mBlockHandler;
    /**
     * Tracks whether delete or back key events are arriving in quick succession; setContent reads
     * it to avoid restarting the IME while such a key is held.
     */
    private KeyLongPressDetector mDelKeyLongPressDetector;
    /**
     * Posts IME restart and selection-update requests; it is null after close(), which also makes
     * initEditable return at once.
     */
    private InputManagerHandler mInputManager;

    /** Backup SpenTextSpanList during deleteSurroundingText. */
    private ArrayList<SpenTextSpan> mBackupSpanList = null;
    /**
     * Checked in ChangeWatcher so before-text snapshots and text-changed accessibility events are
     * only produced while accessibility is enabled.
     */
    private AccessibilityManager mAccessibilityManager = null;
    /**
     * A single Toast reused by showToast, so repeated limit messages update one toast instead of
     * creating new ones.
     */
    private Toast mToastMessage;
    /**
     * Read once in the constructor; values above zero turn on printLog output and the extra span
     * dump in onDeleteSurroundingText.
     */
    private Integer mDebugLevel = 0;

    /**
     * Created once by initEditable and afterwards cleared and refilled rather than replaced, with
     * the watcher and key listener spans reattached on each reload; set to null by close().
     */
    private Editable mEditable = null;
    private SpenSDoc mSdoc;
    /**
     * While true, ChangeWatcher.onSpanChanged does not push Editable selection changes to the
     * document; set by blockUpdateSelection and cleared when BlockHandler's timeout runs.
     */
    private boolean mIsBlockSelection = false;
    /**
     * Selects title behaviour: the fixed title length limit, the NEXT IME action and the
     * image-disable private option.
     */
    private boolean mIsTitleFocused;

    /**
     * Chosen in initEditable from the content's last character, passed to the input connection and
     * attached to the Editable as a span; onKeyDown and onKeyUp forward hardware keys to it.
     */
    private KeyListener mKeyListener = null;
    private TextBoxActionListener mTextBoxActionListener = null;
    /**
     * Given to every SpenInputConnection this class creates; it relays composing and commit events
     * to the action listener and lets the connection request selection reports and enter-key task
     * splitting.
     */
    private SpenInputConnection.TextComposingListener mTextComposingListener = new SpenInputConnection.TextComposingListener() {

        @Override
        public void onComposingText() {
            Log.i(TAG, "onComposingText()");
            if (mTextBoxActionListener != null) {
                mTextBoxActionListener.onComposingText();
            }

            // Diagnostic only: logs every background color span left in the Editable when
            // composing begins.
            if (mEditable != null) {
                Editable editable = mEditable;
                int length = mEditable.length();
                for (BackgroundColorSpan span : editable.getSpans(0, length, BackgroundColorSpan.class)) {
                    Log.i(TAG, "BG Span start : " + mEditable.getSpanStart(span) + ", end : " + mEditable.getSpanEnd(span) +
                            " color : " + span.getBackgroundColor());
                }
            }
        }

        @Override
        public void onCommitText() {
            Log.i(TAG, "onCommitText()");
            if (mTextBoxActionListener != null) {
                mTextBoxActionListener.onCommitText();
            }
        }

        @Override
        public void onDeleteSurroundingText(int beforeLength, int afterLength) {
            Log.d(TAG, "onDeleteSurroundingText(" + beforeLength + ", " + afterLength + ")");

            // Backs up the content spans that findSpan returns for these two lengths, so
            // onTextChanged can re-append them once the replacement text is inserted. When
            // afterLength is larger than beforeLength, any backed-up span ending past afterLength
            // is clipped to end there; for example with 2 and 5, a span 3..8 becomes 3..5, and
            // onTextChanged later extends its end by the length difference of the reinserted text.
            if (mObjectText != null) {
                mBackupSpanList = mObjectText.findSpan(beforeLength, afterLength);

                if (afterLength - beforeLength > 0 && mBackupSpanList != null) {
                    // Modify start, end position
                    for (SpenTextSpan span : mBackupSpanList) {
                        if (span != null && span.getEnd() > afterLength) {
                            span.setPosition(span.getStart(), afterLength);
                        }
                    }
                    Log.d(TAG, "onDeleteSurroundingText() " + "backupSpanList size = " + mBackupSpanList.size());
                    if (mDebugLevel > 0) {
                        for (SpenTextSpan span : mBackupSpanList) {
                            if (span != null) {
                                Log.d(TAG, "onDeleteSurroundingText() " + "backupSpanList start = " + span.getStart() +
                                        ", end = " + span.getEnd() + ", spanType = " + span.getType());
                            }
                        }
                    }
                }

            } else {
                // Initialize backup spans.
                mBackupSpanList = null;
            }
        }

        @Override
        public void onUpdateSelection() {
            Log.i(TAG, "onUpdateSelection()");
            // Reports the selection directly instead of through the delayed handler;
            // updateSelection itself does nothing while a batch edit is open.
            updateSelection();
        }

        @Override
        public boolean onPerformContextMenuAction(int id) {
            Log.i(TAG, "onPerformContextMenuAction() : " + id);

            if (mTextBoxActionListener != null) {
                mTextBoxActionListener.onPerformContextMenuAction(id);
            }
            return false;
        }

        @Override
        public boolean onRequestDivideText() {
            Log.i(TAG, "onRequestDivideText() : ");
            // Returns false without touching the document unless an open document and a content
            // with a nonzero task style exist; otherwise it delegates the split to SpenSDocUtil on
            // the current document and returns true.
            if (mSdoc == null || mSdoc.isClosed() || mObjectText == null
                    || mObjectText.getTaskStyle() == 0) {
                return false;
            }

            SpenSDocUtil util = new SpenSDocUtil();
            util.setDocument(mSdoc);
            util.divideTaskStyleByEnter();
            return true;
        }
    };

    /**
     * Constructor of SpenInputManager.
     *
     * @param view The view which will be input text.
     */
    public SpenInputManager(View view) {
        // The handlers are created here with no explicit Looper, so the constructor has to run on
        // a thread that has one; their delayed messages, and the selection and restart calls they
        // make, run on that thread.
        Log.i(TAG, "SpenInputManager()");
        mView = view;
        mContext = view.getContext();
        mBlockHandler = new BlockHandler(this);
        mDelKeyLongPressDetector = new KeyLongPressDetector(this);
        mInputManager = new InputManagerHandler(this);
        mAccessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);

        // Reads an integer system property through reflection; any failure, including the class or
        // method being absent, leaves the debug level at zero.
        try {
            Class cl = Class.forName("android.os.SystemProperties");
            mDebugLevel = (Integer)cl.getMethod("getInt", String.class, int.class).invoke(cl, "persist.sys.composer.debug", 0);
        } catch (Exception e) {
            e.printStackTrace();
            mDebugLevel = 0;
        }
    }

    /**
     * Closes the input manager.<br>
     */
    public void close() {
        // Order matters here: the content listener is unregistered and the ChangeWatcher removed
        // before the Editable is cleared, so the clear does not flow back as a deletion of the
        // content's text, and the filters are dropped so they cannot alter the clear. Afterwards
        // the instance holds no view, context or handlers, and initEditable returns early because
        // mInputManager is null.
        Log.i(TAG, "close()");
        if (mSdoc != null) {
            mSdoc.unregistContentListener(this.hashCode());
        }

        if (mEditable != null) {
            removeChangeWatcher();
            mEditable.setFilters(new InputFilter[0]);
            mEditable.clear();
            mEditable = null;
        }

        if (mBlockHandler != null) {
            mBlockHandler.stopBlock();
            mBlockHandler = null;
        }

        if (mDelKeyLongPressDetector != null) {
            mDelKeyLongPressDetector.close();
            mDelKeyLongPressDetector = null;
        }

        if (mInputManager != null) {
            mInputManager.close();
            mInputManager = null;
        }
        mView = null;
        mContext = null;

        mKeyListener = null;
        mTextBoxActionListener = null;

        // Any pending composition is finished before the connection is closed and released.
        if (mInputConnection != null) {
            mInputConnection.finishComposingText();
            mInputConnection.close();
            mInputConnection = null;
        }
    }

    /**
    @brief It sets a document for use.
    @param sdoc    The document will be set.
    */
    public void setDocument(SpenSDoc sdoc) {
        Log.i(TAG, "setDocument()");

        // The previous document's listener is removed by the same hashCode key before the new one
        // is registered.
        if (mSdoc != null) {
            mSdoc.unregistContentListener(this.hashCode());
        }

        mSdoc = sdoc;

        if (mSdoc != null) {
            // Only onContentChanged and onContentRemoved act; additions and thumbnail changes are
            // ignored.
            mSdoc.registContentListener(this.hashCode(), new SpenSDoc.ContentEventListener() {
                @Override
                public void onContentAdded(SpenSDoc sdoc, ArrayList<SpenContentBase> content, ArrayList<Integer> pageIndex) {
                    Log.i(TAG, "onContentAdded()");
                }

                @Override
                public void onContentChanged(SpenSDoc sdoc, ArrayList<SpenContentBase> content, ArrayList<Integer> pageIndex,
                                             ArrayList<Integer> actionID, ArrayList<Integer> changedID) {

                    if (content == null) {
                        return;
                    }
                    // For each changed entry whose content type is 1 and whose action ID is 2, the
                    // current content's text is compared with the Editable. Edits made through the
                    // ChangeWatcher leave both texts equal, so a reload happens only when they
                    // differ, for example after the content was changed without going through the
                    // Editable.
                    for (int i = 0; i < content.size(); i++) {
                        SpenContentBase contentData = content.get(i);
                        if (contentData.getType() == 1 &&
                                actionID.get(i) == 2) {
                            Log.i(TAG, "onSDocTextChanged()");
                            // A null document ends the loop for the whole event, not just this
                            // entry.
                            if (sdoc == null) {
                                Log.e(TAG, "onTextChanged() invalid argument");
                                return;
                            }

                            if (mObjectText != null && contentData.equals(mObjectText)) {
                                String newText = mObjectText.getText();
                                if (newText != null && mEditable.toString().compareTo(newText) != 0) {
                                    // Content text differs from the editable. Reload the editable.
                                    initEditable();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onContentRemoved(SpenSDoc sdoc, ArrayList<SpenContentBase> content,ArrayList<Integer> pageIndex) {
                    Log.i(TAG, "onContentRemoved()");

                    // Forwarded without checking which content was removed.
                    if (mTextBoxActionListener != null) {
                        mTextBoxActionListener.onContentRemoved();
                    }
                }

                @Override
                public void onThumbnailAddable(SpenSDoc sdoc, boolean addable) {

                }
            });

            // Init change listener when SDoc is set.
            mSdoc.setContentTextChangedListener(new SpenSDoc.ContentTextChangedListener() {
                @Override
                public void onExceedSDocTextLimit(SpenSDoc sdoc, SpenContentText changedText, boolean isExceed) {
                    Log.i(TAG, "onExceedSDocTextLimit() isExceed : " + isExceed);

                    // Both limit callbacks act only when the limit is exceeded; checkInputFilter
                    // then resyncs the caret and posts a toast with the title or body count.
                    if (isExceed) {
                        checkInputFilter(sdoc, changedText);
                    }
                }

                @Override
                public void onExceedSDocTitleLimit(SpenSDoc sdoc, SpenContentText changedText, boolean isExceed) {
                    Log.i(TAG, "onExceedSDocTitleLimit() isExceed : " + isExceed);

                    if (isExceed) {
                        checkInputFilter(sdoc, changedText);
                    }
                }
            });
        }
    }

    /**
    @brief It sets the action listener to listen to when the custom editor action is occurred.
    @param actionListener  The action listener will be set.
    */
    public void setActionListener(TextBoxActionListener actionListener) {
        Log.i(TAG, "setActionListener()");

        mTextBoxActionListener = actionListener;
    }

    /**
    @brief It gets a content text that is set.
    @return The content
    */
    public SpenContentText getContent() {
        return mObjectText;
    }

    /**
    @brief It sets a content text.
    @param content The content to set
    @param isTitle the type of text input: true if a title otherwise body.
    */
    public void setContent(SpenContentText content, boolean isTitle) {
        // There are three outcomes. A null content strips composing and background spans from the
        // previous content, empties the Editable and restarts input only if a content was set
        // before. The same content returns without work unless its text now differs from the
        // Editable, in which case the Editable is reloaded but input is not restarted. A different
        // content replaces mObjectText and reloads the Editable, and input restarts unless there
        // was no previous content and this is a body text, or the delete key is being held.
        Log.i(TAG, "setContent() isTitle = " + isTitle);

        // Computed before mIsTitleFocused is overwritten; it is only logged.
        boolean isTitleChanged = (mIsTitleFocused != isTitle);
        boolean isContentChanged;
        boolean restartInput = true;
        Log.d(TAG, "setContent() isTitleChanged = " + isTitleChanged);

        mIsTitleFocused = isTitle;

        if (content == null) {
            Log.d(TAG, "setContent() invalid argument");
            if (mObjectText != null) {
                // The composing and background spans sit on the old content, so they are removed
                // before it is dropped.
                removeComposingSpans();
                removeBackgroundSpans();
            } else {
                restartInput = false;
            }
            mObjectText = null;

            initEditable();

            // Restart input only if a content was set before.
            if (restartInput && mInputManager != null) {
                mInputManager.restartInput();
            }
            return;
        }

        isContentChanged = !content.equals(mObjectText);
        Log.d(TAG, "setContent() isContentChanged = " + isContentChanged);

        // The old content's IME spans are removed before switching so none are left on it.
        if (isContentChanged) {
            removeComposingSpans();
            removeBackgroundSpans();
        }

        // For the same content, a null text or an Editable that already matches means there is
        // nothing to reload.
        if (isContentChanged == false) {
            if (mObjectText.getText() == null) {
                return;
            }

            if (mEditable == null || mEditable.toString().compareTo(mObjectText.getText()) == 0) {
                return;
            }
        }

        // Restart is suppressed while the delete-key detector reports a long press, so a held
        // delete key does not cause IME restarts; it is also suppressed when there was no previous
        // content and the new one is a body text.
        if (mObjectText != null || isTitle == true) {
            if (mDelKeyLongPressDetector != null && mDelKeyLongPressDetector.isLongPress() == true) {
                restartInput = false;
            }
        } else {
            restartInput = false;
        }

        // A reload of the same content never restarts input.
        boolean needToRestartInput = restartInput && isContentChanged;
        mObjectText = content;
        // initEditable also finishes composition on the connection and rebinds the connection to
        // the Editable.
        initEditable(); // initEditable() resets an inputConnection

        if (needToRestartInput && mInputManager != null) {
            // With a composing range in the Editable the restart is sent on the next loop pass;
            // otherwise it waits 100 ms and is coalesced with other pending restarts.
            if (getComposingSpanStart() > 0 || getComposingSpanEnd() > 0) {
                // Call forceRestartInput to update a typing word even if it doesn't change the caret and the candidate position.
                mInputManager.forceRestartInput();
            } else {
                mInputManager.restartInput();
            }
        }
    }

    /**
    @brief It gets an internal editable text that is connected each other with a content text.
    @return The editable text
    */
    public Editable getEditable() {
        return mEditable;
    }

    /**
    @brief It sets the editing buffer selection new start and end position for cursor or selected text.
    @param start   The cursor position to set
    @param end     The cursor position to set. if it is same with start that means only start position moves.
    */
    public void setSelection(int start, int end) {
        // Negative positions, or a missing Editable or content, are ignored. Only end is written
        // to the content cursor, and only when it is within the content length; this happens
        // before the Editable bounds check below. Example: setSelection(2, 6) on a 10-character
        // content sets its cursor to 6 and selects 2..6 in the Editable.
        Log.i(TAG, "setSelection() start : " + start + ", end : " + end);

        if (start < 0 || end < 0 || mEditable == null || mObjectText == null) {
            return;
        }

        if (mObjectText.getLength() >= end) {
            mObjectText.setCursorPosition(end);
        }

        int length = mEditable.length();
        if (length < start || length < end) {
            Log.e(TAG, "setSelection() " + "index out of bounds.." + "length = " +
                    length + ", start = " + start + ", end = " + end);
            return;
        }

        // Changing the Editable selection triggers ChangeWatcher.onSpanChanged, which moves the
        // document cursor when the result is a caret that differs from the content cursor.
        Selection.setSelection(mEditable, start, end);

        if (mInputManager != null) {
            // The IME hears about the new selection 100 ms later, with rapid calls coalesced into
            // one report.
            mInputManager.updateSelection();
        }
    }

    /**
    @brief It controls an input of new text for input methods.
    @param disallowInputText   It decides whether a new text input is allowed or not.
    */
    public void requestDisallowInputText(boolean disallowInputText) {
        // Has no effect until an input connection exists.
        if (mInputConnection != null) {
            mInputConnection.requestDisallowInputText(disallowInputText);
        }
    }

    /**
    @brief It check whether a text can be input for input methods.
    @return true if the text can be input, false otherwise
    */
    public boolean canInputText() {
        return mInputConnection != null && mInputConnection.canInputText();
    }

    /**
    @brief It removes the all composing spans that is set from IME.
    */
    public void removeComposingSpans() {
        // Removes content spans of type 18, the type onSpanAdded creates for IME underline and
        // suggestion spans.
        Log.i(TAG, "removeComposingSpans()");
        if (mObjectText != null) {
            ArrayList<SpenTextSpan> spans = mObjectText.getSpan();
            if (spans != null && spans.size() > 0) {
                for (SpenTextSpan span : spans) {
                    if (span.getType() == 18) {
                        Log.d(TAG, "start : " + span.getStart() + ", end : " + span.getEnd());
                        mObjectText.removeSpan(span);
                    }
                }
            }
        }
    }

    /**
     * @hide
     * removes all background spans that is set from IME.
     */
    public void removeBackgroundSpans() {
        // Removes content spans of type 17, the type onSpanAdded creates for IME background color
        // spans.
        Log.i(TAG, "removeBackgroundSpans()");
        if (mObjectText != null) {
            ArrayList<SpenTextSpan> spans = mObjectText.getSpan();
            if (spans != null && spans.size() > 0) {
                for (SpenTextSpan span : spans) {
                    if (span.getType() == 17) {
                        Log.d(TAG, "start : " + span.getStart() + ", end : " + span.getEnd());
                        mObjectText.removeSpan(span);
                    }
                }
            }
        }
    }

    /**
     * callback for onKeyPreDown.
     *
     * @param keyCode A key code that represents the button pressed, from
     *            KeyEvent
     * @param event The KeyEvent object that defines the button action
     * @return To consume an event it should return true, otherwise false.
     */
    public boolean onPreKeyDown(int keyCode, KeyEvent event) {
        // Keys other than delete go to doKeyDown, which only consumes a held DPAD_CENTER. Delete
        // only refreshes the long-press detector and returns false, leaving the event unconsumed.
        if (DBG) {
            Log.i(TAG, "onPreKeyDown()" + " keyCode : " + keyCode +
                    ", action : " + event.getAction());
        }

        if (keyCode != KeyEvent.KEYCODE_DEL) {
            return doKeyDown(keyCode, event);
        }

        if (mDelKeyLongPressDetector != null) {
            mDelKeyLongPressDetector.onKeyEvent();
        }

        return false;
    }

    /**
     * Callback for onKeyDown.
     *
     * @param keyCode A key code that represents the button pressed, from
     *            KeyEvent
     * @param event The KeyEvent object that defines the button action
     *
     * @return To consume this event return true, otherwise false
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (DBG) {
            Log.i(TAG, "onKeyDown() " + keyCode);
        }

        // When the connection disallows text input, every key is left unconsumed.
        if (mInputConnection != null &&
                mInputConnection.canInputText() == false) {
            return false;
        }

        // Ignored keys still go to the key listener; the flag only suppresses the onComposingText
        // notification.
        boolean doIgnoreKey = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_UNKNOWN:
        case KeyEvent.KEYCODE_SOFT_LEFT:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_NUMPAD_DOT:
            doIgnoreKey = true;
            break;

        // Tab is returned unconsumed before the key listener runs, so it never edits the Editable
        // here.
        case KeyEvent.KEYCODE_TAB:
            return false;

        // beginDelete is matched by the endDelete call after the key listener runs.
        case KeyEvent.KEYCODE_DEL:
        case KeyEvent.KEYCODE_FORWARD_DEL:
            if (mInputConnection != null) {
                mInputConnection.beginDelete();
            }
            break;

        // Back refreshes the same detector that delete uses.
        case KeyEvent.KEYCODE_BACK:
            if (mDelKeyLongPressDetector != null) {
                mDelKeyLongPressDetector.onKeyEvent();
            }

            doIgnoreKey = true;
            break;

        default:
            break;
        }

        // System keys and modifier keys such as shift never count as composing input.
        if (event.isSystem() || KeyEvent.isModifierKey(keyCode)) {
            doIgnoreKey = true;
        }

        // Without a key listener, Editable or view the key is left unconsumed.
        if (mKeyListener == null || mEditable == null || mView == null) {
            return false;
        }

        // The batch edit brackets the listener's edit so updateSelection, which skips while the
        // nesting count is above zero, does not report intermediate states.
        if (mInputConnection != null) {
            // Keyboard (hardware keyboard such as Bluetooth, USB keyboard)
            mInputConnection.beginBatchEdit();
        }

        // A key without ctrl, shift or alt that is not ignored is treated as the start of
        // composing input.
        if (event.isCtrlPressed() == false && event.isShiftPressed() == false &&
                event.isAltPressed() == false && doIgnoreKey == false) {
            // Called when a first composing key input is occurred.
            if (mTextBoxActionListener != null) {
                mTextBoxActionListener.onComposingText();
            }
        }

        // The TextKeyListener edits mEditable directly; the ChangeWatcher then copies the change
        // into the content.
        boolean ret = mKeyListener.onKeyDown(mView, mEditable, keyCode, event);

        if (mInputConnection != null) {
            // Keyboard (hardware keyboard such as Bluetooth, USB keyboard)
            mInputConnection.endBatchEdit();
        }

        if (mInputConnection != null) {
            mInputConnection.endDelete();
        }

        if (ret == true) {
            return true;
        }

        return false;
    }

    /**
     * callback for onPreKeyUp.
     *
     * @param keyCode A key code that represents the button pressed, from
     *            KeyEvent
     * @param event The KeyEvent object that defines the button action
     * @return To consume an event it should return true, otherwise false.
     */
    public boolean onPreKeyUp(int keyCode, KeyEvent event) {
        // Every key up is consumed here; delete also refreshes the long-press detector, so key
        // down and key up each restart its 200 ms window.
        if (DBG) {
            Log.i(TAG, "onPreKeyUp()" + " keyCode : " + keyCode +
                    ", action : " + event.getAction());
        }

        if (keyCode != KeyEvent.KEYCODE_DEL) {
            return true;
        }

        if (mDelKeyLongPressDetector != null) {
            mDelKeyLongPressDetector.onKeyEvent();
        }

        return true;
    }

    /**
     * Callback for onKeyUp.
     *
     * @param keyCode A key code that represents the button pressed, from
     *            KeyEvent
     * @param event The KeyEvent object that defines the button action
     *
     * @return To consume this event return true, otherwise false
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Delete and tab are consumed without reaching the key listener; other keys are consumed
        // only when the key listener handles them.
        if (DBG) {
            Log.i(TAG, "onKeyUp() " + keyCode);
        }

        boolean ret;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DEL:
            if (mDelKeyLongPressDetector != null) {
                mDelKeyLongPressDetector.onKeyEvent();
            }
            // Consume the key event.
            return true;

        case KeyEvent.KEYCODE_TAB:
            // Intentionally do nothing here for all cases.
            return true;

        default:
            if (mKeyListener != null && mView != null) {
               ret = mKeyListener.onKeyUp(mView, mEditable, keyCode, event);
                if (ret == true) {
                    return true;
                }
            }
            break;
        }
        return false;
    }

    /**
     * Called by the framework in response to a request to begin a new input method session.
     * Here we fills out the following EditorInfo.<br>
     * 1. IME Action type<br>
     * 2. IME Option<br>
     * 3. InputType<br>
     *
     * @param outAttrs A fill-in object for information regarding the target
     *            of the input connection.
     * @param newSession Set to true if the creation of this input connection
     *            is a new session.
     * @return An input connection created with SpenInputConnection
     */
    public InputConnection onCreateInputConnection(EditorInfo outAttrs, boolean newSession) {
        // Fills in the editor attributes and returns the shared connection, with the initial
        // selection taken from the Editable that the connection edits.
        Log.i(TAG, "onCreateInputConnection()");
        // Set as this not to display [Enter] key as the action label.
        outAttrs.actionLabel = null;

        // Set editor's label to represent which editor is active.
        outAttrs.label = "SPenSDK";

        Log.d(TAG, "onCreateInputConnection() isTitle = " + mIsTitleFocused);
        // Title and body sessions differ: titles get the image-disable private option and the NEXT
        // action, bodies get no action.
        if (mIsTitleFocused) {
            // Disable a emoticon button for title input field
            outAttrs.privateImeOptions = "disableImage=true";
        }
        // Set the action by the focused field and disable the extract UI.
        outAttrs.imeOptions |= ((mIsTitleFocused ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_NONE) | 
                EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        
        // Only a new session asks for sentence capitalisation; the key listener separately decides
        // capitalisation from the content's last character in initEditable.
        if (newSession) {    // Set input type as text with capitalized sentences.
            outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES;
        } else {
            // Set input type as default input. value 0 is for default input.
            outAttrs.inputType = 0;
        }

        // Create the InputConnection only if it does not exist yet.
        if (mInputConnection == null) {
            // A connection first created here has no Editable bound until initEditable runs
            // initInputConnection.
            mInputConnection = new SpenInputConnection(mView, mTextComposingListener);
        } else {
            // Reuse the existing connection.
            mInputConnection.clearBatchEdit();
        }
        outAttrs.initialSelStart = Selection.getSelectionStart(mEditable);
        outAttrs.initialSelEnd = Selection.getSelectionEnd(mEditable);
        Log.d(TAG, "onCreateInputConnection() initialSelStart = " + outAttrs.initialSelStart +
                ", initialSelEnd = " + outAttrs.initialSelEnd);
        return mInputConnection;
    }

    /**
    @brief It restarts an inputConnection.
    */
    public void restartInput() {
        // Delayed by 100 ms and coalesced with other pending restarts; does nothing after close().
        Log.i(TAG, "restartInput()");
        if (mInputManager != null) {
            mInputManager.restartInput();
        }
    }

    /**
     * Get title input MODE.
     *
     * @return It returns true if a title editor is focused.
     *         It returns false otherwise.
     */
    public boolean isTitleFocused() {
        return mIsTitleFocused;
    }

    /**
     * Rebuilds the Editable from the content. An existing Editable is detached from the watcher,
     * its caret moved to 0 and reported, and its filters removed before it is cleared, so the
     * clear is neither written back to the content nor altered. With no content the method stops
     * after picking a sentence-capitalising key listener. Otherwise it resets the connection,
     * loads the text with the caret at the clamped content cursor, and only then binds the
     * connection, attaches the watcher and installs the filters, so loading neither echoes into
     * the content nor gets cut by the length filter.
     */
    private void initEditable() {
        Log.i(TAG, "initEditable()");

        if (mInputManager == null) {
            Log.e(TAG, "mInputManager can not be null.");
            return;
        }

        if (mEditable == null) {
            mEditable = Editable.Factory.getInstance().newEditable("");
        } else {
            removeChangeWatcher();
            Selection.setSelection(mEditable, 0);

            if (getComposingSpanStart() > 0 || getComposingSpanEnd() > 0) {
                // Call forceUpdateSelection to update a typing word even if it doesn't change the caret and the candidate position.
                mInputManager.forceUpdateSelection();
            } else {
                mInputManager.updateSelection();
            }

            // Filters are removed so the clear is not rejected or altered by the length and emoji
            // filters; setInputFilter reinstalls them at the end.
            mEditable.setFilters(new InputFilter[0]);
            mEditable.clear();
        }

        // With no content the method returns before the connection is reinitialised, leaving the
        // Editable empty.
        if (mObjectText == null || mEditable == null) {
            Log.e(TAG, "mObjectText/mEditable can not be null.");
            mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES);
            return;
        }

        // Resets connection state and finishes any composition before the new text arrives.
        if (mInputConnection != null) {
            mInputConnection.initialize();
            mInputConnection.finishComposingText();
        }

        String str = mObjectText.getText();
        // Clears the key listener's meta state, such as a pending shift, which it keeps as spans
        // in the Editable.
        TextKeyListener.clear(mEditable);

        // Set TextKeyListener to Editable.
        if (str != null && str.length() > 0) {
            // Example: text "ab\n" ends in a newline, so sentences are capitalised; text "ab" gets
            // Capitalize.NONE; an empty or null text also gets sentence capitalisation.
            char lastChat = str.charAt(str.length() - 1);
            if (lastChat != '\n') {
                // Capitalize only at the start of a new line.
                mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.NONE);
            } else {
                mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES);
            }
        } else {
            mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES);
        }

        // Set text to Editable.
        str = mObjectText.getText();

        String prevText = null;
        String nextText = null;
        if (str != null) {
            // The cursor is clamped to the text length and written back to the content, so a stale
            // cursor of 12 on a 9-character text becomes 9.
            int cursor = mObjectText.getCursorPosition();
            if (cursor > str.length()) {
                cursor = str.length();
                mObjectText.setCursorPosition(cursor);
            }

            // Example: text "ab\ncd" with cursor 3 splits into "ab\n" and "cd"; the Editable gets
            // "ab\ncd" and the caret lands at 3.
            prevText = str.substring(0, cursor);
            nextText = str.substring(cursor, str.length());
        }
        str = "";
        if (prevText != null && prevText.length() > 0) {
            str = prevText;
        }
        if (nextText != null && nextText.length() > 0) {
            str += nextText;
        }
        // A single replace loads the whole text; the ChangeWatcher is not attached yet, so the
        // load does not reach the content.
        if (str.length() > 0) {
            mEditable.replace(0, mEditable.length(), str);
            if (prevText != null && mEditable.length() >= prevText.length()) {
                Selection.setSelection(mEditable, prevText.length());
            }
        } else {
            mEditable.clear();
            Selection.setSelection(mEditable, 0);
        }

        // Makes the view focusable in touch mode once there is content to edit.
        if (mView != null) {
            mView.setFocusableInTouchMode(true);
        }

        initInputConnection();
        setChangeWatcher();
        setInputFilter();
    }

    /**
     * Binds the connection to the current Editable and key listener; it runs on each reload so the
     * connection sees the newly chosen listener.
     */
    private void initInputConnection() {
        Log.i(TAG, "initInputConnection()");
        // Create InputConnection if it does not exist yet.
        if (mInputConnection == null) {
            mInputConnection = new SpenInputConnection(mView, mTextComposingListener);
        }

        mInputConnection.setEditable(mEditable);
        mInputConnection.setKeyListener(mKeyListener);
    }

    /**
     * -1 means there is no Editable or no composing span in it; callers test whether start or end
     * is above 0.
     */
    private int getComposingSpanStart() {
        if (mEditable != null) {
            return BaseInputConnection.getComposingSpanStart(mEditable);
        }
        return -1;
    }

    private int getComposingSpanEnd() {
        if (mEditable != null) {
            return BaseInputConnection.getComposingSpanEnd(mEditable);
        }
        return -1;
    }

    /**
     * Replaces any existing ChangeWatcher so exactly one is attached. INCLUSIVE_INCLUSIVE over the
     * whole text keeps the span covering text inserted at either end, and the raised priority
     * sorts it ahead of default-priority spans when watchers are looked up. The key listener, a
     * TextKeyListener that also watches spans, is attached over the same range.
     */
    private void setChangeWatcher() {
        Log.i(TAG, "setChangeWatcher()");

        if (mEditable == null) {
            return;
        }

        int length = mEditable.length();

        removeChangeWatcher();

        mEditable.setSpan(new ChangeWatcher(), 0, length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE |
                        (100 << Spanned.SPAN_PRIORITY_SHIFT));

        if (mKeyListener != null) {
            mEditable.setSpan(mKeyListener, 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Removes every ChangeWatcher span, not just the latest one.
     */
    private void removeChangeWatcher() {
        if (mEditable != null) {
            ChangeWatcher[] changeWatchers = mEditable.getSpans(0, mEditable.length(), ChangeWatcher.class);
            for (ChangeWatcher changeWatcher : changeWatchers) {
                mEditable.removeSpan(changeWatcher);
            }
        }
    }

    /**
     * Installs two filters on the Editable, emoji first and length second, and installs none
     * without a document. For a body the length limit is the content's own length plus the room
     * left in the document: with a maximum of 30000, a document total of 29900 and a content of
     * 400 characters the limit is 500. It is computed once here, while the emoji filter recomputes
     * its limit on every call.
     */
    private void setInputFilter() {
        Log.i(TAG, "setInputFilter()");

        if (mSdoc == null) {
            return;
        }

        int contentLength = 0;
        if (mObjectText != null) {
            contentLength = mObjectText.getLength();
        }
        int sdocInputLimited = mSdoc.getTextMaxCount();

        int maxLength = 0;
        if (mIsTitleFocused) {
            maxLength = TITLE_INPUT_LIMITED;
        } else {
            maxLength = sdocInputLimited - mSdoc.getTextLength() + contentLength;
        }

        Log.d(TAG, "setInputFilter() maxLength : " + maxLength +
                ", sdocLength : " + mSdoc.getTextLength() + ", contentLength : " + contentLength +
                ", sdocInputLimited : " + sdocInputLimited);

        // Extends the standard length filter, which returns null to accept an edit and a shortened
        // source otherwise. A toast is posted whenever the source was cut, and also when an
        // accepted source ends exactly at the limit and has no space: with a limit of 50,
        // inserting 50 letters at once into an empty text still shows the toast.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength) {
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {

                CharSequence filteredText = super.filter(source, start, end, dest, dstart, dend);

                // Also notify when exactly the maximum count of characters without a space is input.
                if (filteredText != null ||
                        end == getMax() && !PATTERN_FIND_SPACE.matcher(source).find()) {
                    // The toast is posted to the main looper rather than shown inside the filter;
                    // the post checks for a null context because close() clears it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) {
                                return;
                            }
                            // The number in the message is the fixed constant, not the computed
                            // limit.
                            showToast(mIsTitleFocused ? TITLE_INPUT_LIMITED : TEXT_INPUT_LIMITED);
                        }
                    });

                }

                return filteredText;
            }
        };

        // Recomputes the limit from the document on each call and passes it with the edit to
        // SpenInputEmojiUtil.checkEmoji; a non-null result replaces the source and shows a toast
        // at once. Without an open document or a content it returns null, which accepts the input
        // unchanged.
        InputFilter emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {

                if (mSdoc == null || mSdoc.isClosed() || mObjectText == null) {
                    Log.e(TAG, "inputFilter() invalid argument");
                    return null;
                }

                int contentLength = mObjectText.getLength();
                int sdocInputLimited = mSdoc.getTextMaxCount();

                int maxLength =
                        (mIsTitleFocused ? TITLE_INPUT_LIMITED
                                            : sdocInputLimited - mSdoc.getTextLength() + contentLength);

                CharSequence filteredText =
                        SpenInputEmojiUtil.checkEmoji(maxLength, source, start, end, dest, dstart, dend);

                if (filteredText != null) {
                    showToast(mIsTitleFocused ?  TITLE_INPUT_LIMITED : TEXT_INPUT_LIMITED);
                }

                return filteredText;
            }
        };

        // Filters run in array order, so the length filter sees the emoji filter's result.
        mEditable.setFilters(new InputFilter[] {emojiFilter, lengthFilter});
    }

    /**
     * Sets the block flag and re-arms the 1500 ms timeout, so repeated calls extend the block from
     * the latest call.
     */
    private void blockUpdateSelection() {
        Log.i(TAG, "blockUpdateSelection()");

        // Block setSelection() for over edit selection.
        mIsBlockSelection = true;
        if(mBlockHandler != null) {
            mBlockHandler.startBlock();
        }
    }

    /**
     * Reports the Editable's selection and composing range to the input method, but only when a
     * view, context and Editable exist, the input method is active for this view and no batch edit
     * is open.
     */
    private void updateSelection() {
        Log.i(TAG, "updateSelection()");

        InputMethodManager imm = null;
        if (mView == null || mContext == null || mEditable == null) {
            return;
        }

        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        if (imm.isActive(mView) == false) {
            return;
        }

        if (mInputConnection == null ||
                mInputConnection.getBatchEditNesting() > 0) {
            // Do not call updateSelection during beginBatchEdit-endBatchEdit.
            return;
        }

        int selStart = Selection.getSelectionStart(mEditable);
        int selEnd = Selection.getSelectionEnd(mEditable);

        // An empty Editable reports -1 for both candidate ends.
        int candStart = -1;
        int candEnd = -1;
        if (mEditable.length() > 0) {
            candStart = SpenInputConnection.getComposingSpanStart(mEditable);
            candEnd = SpenInputConnection.getComposingSpanEnd(mEditable);
        }
        Log.d(TAG, "updateSelection() " + "selStart : " + selStart + ", selEnd : " + selEnd +
                ", candStart : " + candStart + ", candEnd : " + candEnd);

        // If there is no composing span, then candidate spans are set to -1, -1(CANDIDATES_CANCEL constant).
        imm.updateSelection(mView, selStart, selEnd, candStart, candEnd);
    }

    /**
     * Picks the toast count from where the content sits: an index of -1 in the document is treated
     * as the title. If the content is the one being edited, its cursor is first reapplied to the
     * Editable, then the toast is posted to the main looper.
     */
    private void checkInputFilter(SpenSDoc sdoc, SpenContentText content) {
        Log.i(TAG, "checkInputFilter()");
        if (sdoc == null || content == null) {
            Log.e(TAG, "checkInputFilter() invalid argument");
            return;
        }

        int maxCount;
        if (sdoc.getContentIndex(content) == -1) {
            // Show toast when title's length exceeds 50.
            maxCount = TITLE_INPUT_LIMITED;
        } else {
            maxCount = TEXT_INPUT_LIMITED;
        }

        // setSelection also writes the cursor back to the content and schedules a selection
        // report.
        if (content.equals(mObjectText) == true) {
            int cursor = content.getCursorPosition();
            setSelection(cursor, cursor);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }

                showToast(maxCount);
            }
        });
    }

    /**
     * Builds a TYPE_VIEW_TEXT_CHANGED event from the snapshot taken in beforeTextChanged and the
     * change range, and sends it through the view without further accessibility checks.
     */
    private void sendAccessibilityEventTypeViewTextChanged(CharSequence beforeText, int fromIndex, int removedCount, int addedCount) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        event.setFromIndex(fromIndex);
        event.setRemovedCount(removedCount);
        event.setAddedCount(addedCount);
        event.setBeforeText(beforeText);
        mView.sendAccessibilityEventUnchecked(event);
    }

    /**
     * Formats the limit message with maxCount, styles it with the default typeface and reuses
     * mToastMessage. It sits above the input method: with density 2.0 and a visible IME height of
     * 700 px, the bottom offset is 64 × 2 + 700 = 828 px; with no visible IME a fixed 150 px
     * offset is used.
     */
    private void showToast(int maxCount) {
        Log.i(TAG, "showToast() " + maxCount);
        if (mContext == null) {
            return;
        }

        String message = String.format(mContext.getResources().getString(R.string.pen_string_reached_maximum_input), maxCount);
        Log.d(TAG, "showToast() : " + message);

        SpannableString styledText = new SpannableString(message);
        styledText.setSpan(new CustomTypefaceSpan(Typeface.DEFAULT),
                0, styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (mToastMessage == null) {
            mToastMessage = Toast.makeText(mContext, styledText, Toast.LENGTH_SHORT);
        } else {
            mToastMessage.setText(styledText);
            mToastMessage.setDuration(Toast.LENGTH_SHORT);
        }

        float density = mContext.getApplicationContext()
                .getResources().getDisplayMetrics().density;

        int imeHeight = ComposerUtil.getInputMethodWindowVisibleHeight(mContext);
        if (imeHeight <= 0) {
            // Default offset value
            mToastMessage.setGravity(Gravity.BOTTOM, 0, 150);
        } else {
            int yOffset = (int) (TOAST_MARGIN_BOTTOM * density) + imeHeight;
            mToastMessage.setGravity(Gravity.BOTTOM, 0, yOffset);
        }

        mToastMessage.show();
    }

    /**
     * Handles only a DPAD_CENTER held for at least five repeats. At exactly the fifth repeat it
     * selects the word around the content cursor, or places the document cursor there when getWord
     * gives a negative bound, and asks the listener to show the context menu; later repeats are
     * consumed without action. Any other key returns false.
     */
    private boolean doKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER &&
                event.getRepeatCount() >= KEY_LONG_PRESS_THRESHOLD) {
            if (event.getRepeatCount() == KEY_LONG_PRESS_THRESHOLD) {
                if (mObjectText == null || mObjectText.getText() == null) {
                    return false;
                }

                // Auto text selection
                int[] wordBound = ComposerUtil.getWord(mObjectText, mObjectText.getCursorPosition());

                if (wordBound[0] >= 0 && wordBound[1] >= 0) {
                    CursorInfo beginInfo = new CursorInfo();
                    // Both cursor infos use the content's index in the document, so the selection
                    // stays within this content.
                    beginInfo.index = mSdoc.getContentIndex(mObjectText);
                    beginInfo.pos = wordBound[0];
                    CursorInfo endInfo = new CursorInfo();
                    endInfo.index = beginInfo.index;
                    endInfo.pos = wordBound[1];

                    mSdoc.selectRegion(beginInfo, endInfo);
                } else {
                    CursorInfo cursorInfo = new CursorInfo();
                    cursorInfo.index = mSdoc.getContentIndex(mObjectText);
                    cursorInfo.pos = mObjectText.getCursorPosition();
                    mSdoc.setCursorPosition(cursorInfo);
                }

                if (mTextBoxActionListener != null) {
                    mTextBoxActionListener.onContextMenuShow();
                }
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Reports a long press while key events keep arriving less than 200 ms apart: each event sets
     * the flag and re-arms a timeout message that clears it. The manager is held weakly so a
     * pending message does not keep it alive.
     */
    private static class KeyLongPressDetector extends Handler {

        private static final int LONGPRESS_TIMEOUT = 1;
        private static final int LONGPRESS_DURATION = 200;

        private final WeakReference<SpenInputManager> mManager;

        private boolean mIsLongPress = false;

        KeyLongPressDetector(SpenInputManager manager) {
            mManager = new WeakReference<SpenInputManager>(manager);
        }

        /**
         * Drops the pending timeout; the flag keeps its current value.
         */
        public void close() {
            removeMessages(LONGPRESS_TIMEOUT);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenInputManager manager = mManager.get();
            if (manager == null) {
                return;
            }

            if (msg.what == LONGPRESS_TIMEOUT) {
                mIsLongPress = false;
            }
            super.handleMessage(msg);
        }

        /**
         * Example: events at 0, 150 and 300 ms keep the flag true until 500 ms, when the last
         * timeout clears it.
         */
        void onKeyEvent() {
            Log.i(TAG, "onKeyEvent()");

            mIsLongPress = true;
            removeMessages(LONGPRESS_TIMEOUT);
            sendEmptyMessageDelayed(LONGPRESS_TIMEOUT, LONGPRESS_DURATION);
        }

        boolean isLongPress() {
            Log.i(TAG, "DelKey LongPress : " + mIsLongPress);
            return mIsLongPress;
        }
    }
    /**
     * Holds off selection syncing for 1500 ms after startBlock and, when that time runs out,
     * copies the document's selection or cursor back into the Editable.
     */
    private static class BlockHandler extends Handler {
        private static final int BLOCK_TIMEOUT = 1;
        // Do not allow cursor changed during BLOCK_DURATION if a key event is occurred.
        private static final int BLOCK_DURATION = 1500;

        private final WeakReference<SpenInputManager> mManager;

        BlockHandler(SpenInputManager manager) {
            mManager = new WeakReference<SpenInputManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenInputManager manager = mManager.get();
            if (manager == null) {
                return;
            }

            // Cleared before setSelection below so the resulting span changes are synced to the
            // document again.
            if (msg.what == BLOCK_TIMEOUT) {
                // Allow cursor move when the block duration is finished.
                manager.mIsBlockSelection = false;

                if (manager.mSdoc.isSelected()) {
                    CursorInfo beginCursorInfo = manager.mSdoc.getSelectedRegionBegin();
                    CursorInfo endCursorInfo = manager.mSdoc.getSelectedRegionEnd();

                    Log.d(TAG, "BLOCK_TIMEOUT() " + "begin(" + beginCursorInfo.index + ", " + beginCursorInfo.pos + ")" +
                            ", end(" + endCursorInfo.index + ", " + endCursorInfo.pos + ")");
                    // Within one content the whole range is applied; a selection spanning contents
                    // collapses to a caret at the end position.
                    if (beginCursorInfo.index == endCursorInfo.index) {
                        manager.setSelection(beginCursorInfo.pos, endCursorInfo.pos);
                    } else {
                        manager.setSelection(endCursorInfo.pos, endCursorInfo.pos);
                    }
                } else {
                    CursorInfo cursorInfo = manager.mSdoc.getCursorPosition();
                    Log.d(TAG, "BLOCK_TIMEOUT() " + "cursor pos = " + cursorInfo.pos);
                    manager.setSelection(cursorInfo.pos, cursorInfo.pos);
                }
            }
            super.handleMessage(msg);
        }

        /**
         * Re-arming means the block lasts 1500 ms from the latest call.
         */
        void startBlock() {
            Log.i(TAG, "startBlock()");

            removeMessages(BLOCK_TIMEOUT);
            sendEmptyMessageDelayed(BLOCK_TIMEOUT, BLOCK_DURATION);
        }

        void stopBlock() {
            Log.i(TAG, "stopBlock()");

            removeMessages(BLOCK_TIMEOUT);
        }
    }

    /**
     * Coalesces requests: each public method removes any pending message of its kind before
     * sending, so bursts collapse into one restart or selection report. The plain variants wait
     * 100 ms, the force variants run on the next loop pass.
     */
    private static class InputManagerHandler extends Handler {
        private static final int RESTART_INPUT_MESSAGE  = 1;
        private static final int UPDATE_SELECTION_MESSAGE = 2;

        private static final int RESTART_DELAY = 100;
        private static final int SELECTION_DELAY = 100;

        private final WeakReference<SpenInputManager> mManager;

        InputManagerHandler(SpenInputManager manager) {
            mManager = new WeakReference<SpenInputManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenInputManager manager = mManager.get();
            if (manager == null) {
                return;
            }

            switch (msg.what) {
                case RESTART_INPUT_MESSAGE:
                    // Restarts the input method for the manager's view, reading the manager's
                    // context and view when the message runs.
                    InputMethodManager imm2 = (InputMethodManager) manager.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.restartInput(manager.mView);
                    break;

                case UPDATE_SELECTION_MESSAGE:
                    manager.updateSelection();
                    break;
            }
            super.handleMessage(msg);
        }

        public void restartInput() {
            Log.i(TAG, "restartInput()");
            removeMessages(RESTART_INPUT_MESSAGE);
            sendEmptyMessageDelayed(RESTART_INPUT_MESSAGE, RESTART_DELAY);
        }

        public void forceRestartInput() {
            Log.i(TAG, "forceRestartInput()");
            removeMessages(RESTART_INPUT_MESSAGE);
            sendEmptyMessage(RESTART_INPUT_MESSAGE);
        }

        public void updateSelection() {
            Log.i(TAG, "updateSelection()");
            removeMessages(UPDATE_SELECTION_MESSAGE);
            sendEmptyMessageDelayed(UPDATE_SELECTION_MESSAGE, SELECTION_DELAY);
        }

        public void forceUpdateSelection() {
            Log.i(TAG, "forceUpdateSelection()");
            removeMessages(UPDATE_SELECTION_MESSAGE);
            sendEmptyMessage(UPDATE_SELECTION_MESSAGE);
        }

        /**
         * Drops pending restarts and selection reports; called by close().
         */
        public void close() {
            removeMessages(RESTART_INPUT_MESSAGE);
            removeMessages(UPDATE_SELECTION_MESSAGE);
        }
    }

    /**
     * Attached to the Editable as a span, it receives both text and span callbacks. Text changes
     * become edits of mObjectText, IME underline, suggestion and background spans become content
     * spans, and final selection moves become document cursor moves.
     */
    private class ChangeWatcher implements TextWatcher, SpanWatcher {
        private CharSequence mBeforeText;

        @Override
        public void afterTextChanged(Editable s) {
        }

        /**
         * The full text is copied only when accessibility is enabled, for the event sent in
         * onTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mAccessibilityManager.isEnabled() == true) {
                mBeforeText = s.toString();
            }
        }

        /**
         * Mirrors the edit into the content, choosing among remove, replace and insert by the
         * removed count (before), the inserted text, and the surrounding and deleted lengths the
         * connection keeps around deleteSurroundingText. Afterwards the IME selection and the
         * document cursor follow the content cursor. Exceptions are caught so an edit rejected by
         * the content does not propagate out of the Editable's change dispatch.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            try {
                if (mAccessibilityManager.isEnabled() == true) {
                    sendAccessibilityEventTypeViewTextChanged(mBeforeText, start, before, count);
                    mBeforeText = null;
                }

                if (mObjectText == null || mInputConnection == null) {
                    return;
                }

                int surroundingTextLength = mInputConnection.getSurroundingTextLength();
                // The inserted text: the count characters now at start.
                String str = s.subSequence(start, start + count).toString();
                printLog(TAG, "onTextChanged surroundingTextLength : " + surroundingTextLength + ", str : " + str);

                // A nonzero before means characters were removed, with or without new ones.
                if (before != 0) {
                    if (mObjectText.getText() == null) {
                        return;
                    }

                    if (str.length() < 1) {
                        // While the connection reports no text change, the removal is not applied;
                        // its length is added to the pending surrounding length, which a later
                        // replace uses as the number of content characters to replace.
                        if (mInputConnection.isTextChanged() == false) {
                            mInputConnection.setSurroundingTextLength(surroundingTextLength + before);
                        } else {
                            int strLength = mObjectText.getLength();
                            Log.d(TAG, "onTextChanged " + "strLength: " + strLength + ", removeText(" + start + ", " + before + ")");
                            // The removal is clamped to the content's length: with 5 characters,
                            // start 3 and before 4, it removes 2.
                            if (strLength < (start + before)) {
                                Log.d(TAG, "onTextChanged " + "strLength: " + strLength + ", removeText(" + start + ", " + before + ")");
                                mObjectText.removeText(start, strLength - start);
                            } else {
                                Log.d(TAG, "onTextChanged " + "strLength: " + strLength + ", removeText(" + start + ", " + before + ")");
                                mObjectText.removeText(start, before);
                            }
                        }
                    } else {
                        // With nothing pending, before characters are replaced; otherwise the
                        // pending surrounding length is used and then reset to 0.
                        if (surroundingTextLength == 0) {
                            printLog(TAG, "onTextChanged " + "replaceText(" + start + ", " + before + "), str : " + str);
                            mObjectText.replaceText(str, start, before);
                        } else {
                            printLog(TAG, "onTextChanged " + "replaceText(" + start + ", " + surroundingTextLength + "), str : " + str);
                            mObjectText.replaceText(str, start, surroundingTextLength);
                            mInputConnection.setSurroundingTextLength(0);
                        }
                    }
                } else {
                    // A before of zero means pure insertion.
                    int deletedSurroundingTextLength = mInputConnection.getDeletedSurroundingTextLength();
                    printLog(TAG, "onTextChanged " + "surroundingTextLength : " + surroundingTextLength + ", deletedSurroundingLength : " +
                            deletedSurroundingTextLength + ", str.length() : " + str.length());
                    if (mInputConnection.getSurroundingTextLength() == 0) {
                        // A pending deleted length from deleteSurroundingText that fits in the new
                        // text means the text is inserted at the content cursor and the spans
                        // backed up in onDeleteSurroundingText are re-appended, each end shifted
                        // by the length difference: after deleting 3 and inserting "hello", a span
                        // 0..3 becomes 0..5. The backup and the deleted length are then cleared.
                        if (deletedSurroundingTextLength > 0 && deletedSurroundingTextLength <= str.length()) {
                            printLog(TAG, "onTextChanged " + "insertTextAtCursor()" + ", cursor : " + mObjectText.getCursorPosition() +
                                    ",str : " + str.substring(0, deletedSurroundingTextLength));
                            mObjectText.insertTextAtCursor(str);

                            if (mBackupSpanList != null && mBackupSpanList.isEmpty() == false) {
                                int gapStrLength = str.length() - deletedSurroundingTextLength;
                                for (SpenTextSpan span : mBackupSpanList) {
                                    span.setPosition(span.getStart(), span.getEnd() + gapStrLength);
                                    mObjectText.appendSpan(span);
                                    printLog(TAG, "onTextChanged backup span. type : " +
                                            span.getType() + ", start : " + span.getStart() + ", end : " + span.getEnd());
                                }
                                mBackupSpanList.clear();
                                mBackupSpanList = null;

                            }

                            mInputConnection.setDeletedSurroundingTextLength(0);
                        } else {
                            // Otherwise the text is inserted at the Editable's change position.
                            printLog(TAG, "onTextChanged " + "insertText at (" + start + "), " + "str : " + str);
                            mObjectText.insertText(str, start);
                        }
                    } else {
                        // A pending surrounding length turns the insertion into a replace of that
                        // many content characters.
                        printLog(TAG, "onTextChanged " + "replaceText(" + start + ", " + surroundingTextLength + "), str = " + str);
                        mObjectText.replaceText(str, start, surroundingTextLength);

                        // Reset the surrounding text length after replacing.
                        mInputConnection.setSurroundingTextLength(0);
                    }
                }

                // Reported directly; updateSelection skips while the connection's batch edit is
                // open.
                updateSelection();

                // The document cursor is moved to the content cursor after every handled edit.
                CursorInfo cursorInfo = new CursorInfo(mSdoc.getContentIndex(mObjectText), mObjectText.getCursorPosition());
                mSdoc.setCursorPosition(cursorInfo);
                printLog(TAG, "onTextChanged " + "editable : " + mEditable.toString() + ", object : " + mObjectText.getText());

            } catch (IllegalStateException ex) {

                // When the content throws IllegalStateException and either the title (index -1)
                // has 50 or more characters or the document total has reached its maximum,
                // checkInputFilter resyncs the caret and shows the toast.
                if (mSdoc != null && mObjectText != null) {
                    Log.d(TAG, "onTextChanged IllegalStateException!!");
                    if (mSdoc.getContentIndex(mObjectText) == -1) {
                        Log.d(TAG, "onTextChanged content type = title, total text length = " + mObjectText.getLength());
                        if (mObjectText.getLength() >= TITLE_INPUT_LIMITED) {
                            checkInputFilter(mSdoc, mObjectText);
                        }
                    } else {
                        Log.d(TAG, "onTextChanged content type = normal text, total text length = " + mSdoc.getTextLength());
                        if (mSdoc.getTextLength() >= mSdoc.getTextMaxCount()) {
                            checkInputFilter(mSdoc, mObjectText);
                        }
                    }
                }
                ex.printStackTrace();

            } catch (Exception ex) {
                // Any other exception is printed and the edit is not retried.
                ex.printStackTrace();
            }
        }

        /**
         * Underline and suggestion spans become one type 18 content span over the Editable's
         * current composing range rather than the span's own range, and nothing is added when
         * there is no composing range. Background color spans become a type 17 content span over
         * their own range with their color. Nothing is recorded without an open document and a
         * content.
         */
        @Override
        public void onSpanAdded(Spannable text, Object what, int start, int end) {
            Log.i(TAG, "onSpanAdded() " + "start : " + start + ", end : " + end);

            if (mSdoc == null || mSdoc.isClosed() || mObjectText == null || what == null) {
                return;
            }
            Log.d(TAG, "onSpanAdded() " + what.getClass().getSimpleName());

            if (what instanceof UnderlineSpan || what instanceof SuggestionSpan) {
                int spanStart = getComposingSpanStart();
                int spanEnd = getComposingSpanEnd();
                if (spanStart == -1 && spanEnd == -1) {
                    return;
                }
                SpenTextSpan spanInfo = new SpenTextSpan(18, spanStart, spanEnd, 3);
                spanInfo.setProrpertyEnabled(true);
                mObjectText.appendSpan(spanInfo);
            } else if (what instanceof BackgroundColorSpan) {
                SpenTextSpan spanInfo = new SpenTextSpan(17, start, end, 3);
                spanInfo.setProrpertyEnabled(true);
                spanInfo.setBackgroundColor(((BackgroundColorSpan) what).getBackgroundColor());
                mObjectText.appendSpan(spanInfo);
            }
        }

        /**
         * Removing any underline or suggestion span clears every type 18 span from the content,
         * and removing any background span clears every type 17 span; the removed span's range is
         * not used.
         */
        @Override
        public void onSpanRemoved(Spannable text, Object what, int start, int end) {
            Log.i(TAG, "onSpanRemoved() " + "start : " + start + ", end : " + end);
            if (what == null) {
                return;
            }
            Log.d(TAG, "onSpanRemoved() " + what.getClass().getSimpleName());

            if (what instanceof UnderlineSpan || what instanceof SuggestionSpan) {
                removeComposingSpans();
            } else if (what instanceof BackgroundColorSpan) {
                removeBackgroundSpans();
            }
        }

        /**
         * Reacts only to moves of the selection start or end spans that are not flagged
         * SPAN_INTERMEDIATE, that is, the final change of a selection update. The side that did
         * not move is read from the Editable.
         */
        @Override
        public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
            Log.i(TAG, "onSpanChanged() " + "oldStart : " + ostart + ", oldEnd : " + oend +
                    ", newStart : " + nstart + ", newEnd : " + nend);
            if (mSdoc == null || mSdoc.isClosed() || mObjectText == null) {
                return;
            }

            int newSelStart = -1;
            int newSelEnd = -1;
            boolean needUpdateRegion = false;

            if (what == Selection.SELECTION_END) {
                needUpdateRegion = true;
                newSelEnd = nstart;
                Log.d(TAG, "onSpanChanged() " + "Selection.SELECTION_END");
            }

            if (what == Selection.SELECTION_START) {
                needUpdateRegion = true;
                newSelStart = nstart;
                Log.d(TAG, "onSpanChanged() " + "Selection.SELECTION_START");
            }

            if (needUpdateRegion && (text.getSpanFlags(what) & Spanned.SPAN_INTERMEDIATE) == 0) {
                // Cursor position update logic using key input process in hardware keyboard.
                if (newSelStart < 0) {
                    newSelStart = Selection.getSelectionStart(text);
                }
                if (newSelEnd < 0) {
                    newSelEnd = Selection.getSelectionEnd(text);
                }

                // While blocked, selection changes stay in the Editable only; BlockHandler copies
                // the document's state back when the block ends.
                if (mIsBlockSelection == true) {
                    Log.d(TAG, "onSpanChanged() " + "Disable sync selection.");
                    return;
                }

                // Only a collapsed caret that differs from the content cursor moves the document
                // cursor, and a non-empty selection is not pushed. Example: an arrow key moves the
                // caret from 4 to 7, so start and end are both 7, which differs from 4, and the
                // document cursor becomes 7.
                CursorInfo cursorInfo = new CursorInfo();
                cursorInfo.index = mSdoc.getContentIndex(mObjectText);
                cursorInfo.pos = mObjectText.getCursorPosition();
                Log.d(TAG, "onSpanChanged() " + "newSelStart : " + newSelStart +
                        ", newSelEnd : " + newSelEnd + ", cursorPos : " + cursorInfo.pos);
                // Check selected or not.
                if (newSelStart == newSelEnd && newSelStart != cursorInfo.pos) {
                    // Selection is canceled.
                    cursorInfo.pos = newSelStart;
                    mSdoc.setCursorPosition(cursorInfo);
                }
            }
        }
    }

    /**
     * Applies one typeface, plus subpixel text positioning, to both measuring and drawing, so the
     * toast text is laid out and drawn with the same font.
     */
    private static class CustomTypefaceSpan extends MetricAffectingSpan {
        private Typeface mTypeface;

        CustomTypefaceSpan(Typeface typeface) {
            mTypeface = typeface;
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(mTypeface);

            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(mTypeface);

            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    /**
     * Debug logging that prints only when the system property read in the constructor is above
     * zero.
     */
    private void printLog(String tag, String message) {
        if (mDebugLevel > 0) {
            Log.d(tag, message);
        }
    }
}
