/*
 * A fully transparent View that sits between the soft keyboard and a SpenObjectShape text object,
 * keeping an Android Editable as a mirror of the object's text and selection. Keyboard and IME
 * input edit the Editable, and a ChangeWatcher span attached to it replays each text change,
 * selection move, composing region and background span onto the shape object, then asks the native
 * view behind the mNativeTextView handle to refresh. Formatting requests arriving through
 * setTextSettingInfo become new spans over the selection, or paragraph entries addressed by line
 * index counted from newlines, appended to the object. setObjectText must run before input works,
 * since it builds the Editable, key listener, input connection and watcher in that order. close()
 * unwinds that state and releases the native handle last.
 */
package com.samsung.android.sdk.composer.writing;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.text.style.BackgroundColorSpan;
import android.text.style.SuggestionSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.samsung.android.sdk.composer.SpenWritingControl;
import com.samsung.android.sdk.composer.composer.SpenContext;
import com.samsung.android.sdk.composer.input.SpenInputConnection;
import com.samsung.android.sdk.composer.input.SpenInputFilter;
import com.samsung.android.sdk.composer.util.ComposerUtil;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenBackgroundColorSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenBoldSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenBulletParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenComposingSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenFontNameSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenFontSizeSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenForegroundColorSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenItalicSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenLineSpacingParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenTextParagraphBase;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.document.textspan.SpenUnderlineSpan;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.BreakIterator;
import java.util.ArrayList;

public class WritingTextBox extends View {

    private static final String TAG = "WritingTextBox";
    /**
     * Compared with the system's default input method setting after every text change; only on a
     * match is the delete popup offered for the range that change just inserted.
     */
    private static final String VOICE_INPUT_METHOD_ID = "com.google.android.googlequicksearchbox/com.google.android.voicesearch.ime.VoiceInputMethodService";
    /**
     * Length argument handed to the single SpenInputFilter that initEditable installs on the
     * Editable.
     */
    private static final int TEXT_INPUT_LIMITED = 5000;
    /**
     * True only when Build.TYPE is "eng"; it gates the extra debug logging in the key, style and
     * paragraph methods.
     */
    private static final boolean DBG = "eng".equals(Build.TYPE);
    /**
     * Filled by init from a system property read through reflection; any value above 0 enables
     * printLog output and the span dump in onDeleteSurroundingText.
     */
    private Integer mDebugLevel = 0;
    /**
     * The object holding the real text, spans and paragraphs; mEditable is only a mirror whose
     * changes are replayed onto it.
     */
    private SpenObjectShape mObjectText = null;
    /**
     * Spans captured by onDeleteSurroundingText and re-appended, stretched, by the
     * insertTextAtCursor branch of onTextChanged, which then clears and nulls this list.
     */
    private ArrayList<SpenTextSpanBase> mBackupSpanList = null;
    /**
     * Handle to the native view; 0 means it was never created or has been finalized, and every
     * Native_ call is skipped while it is 0. getSelectionStart and getSelectionEnd return -1 in
     * that state.
     */
    private long mNativeTextView = 0L;
    /**
     * Re-entrancy guard set while onTextChanged itself rewrites mEditable from the object's text,
     * so the nested onTextChanged returns early instead of replaying that rewrite onto the object.
     */
    private boolean isRemoveOnlyBullet = false;
    /**
     * Kept between onKeyDown and onKeyUp so that META_SHIFT_ON is forced into the meta state
     * handed to the native key handler for any key pressed while shift is held.
     */
    private boolean mIsShiftKeyPressed = false;
    /**
     * Created once by initEditable and reused when a later object is set; its contents are
     * replaced each time.
     */
    private Editable mEditable = null;
    private ChangeWatcher mChangeWatcher = null;
    /**
     * A TextKeyListener picked by initEditable from the object's last character; it is also
     * attached to the Editable as a span and passed to the input connection.
     */
    private KeyListener mKeyListener = null;
    /**
     * Created once in initInputConnection; until setObjectText runs it is null and
     * onCreateInputConnection hands null to the framework.
     */
    private SpenInputConnection mInputConnection;
    /**
     * Built in onAttachedToWindow only when the view has a parent, because the popup is hosted in
     * that parent.
     */
    private WritingTextBoxDeletePopup mDeleteTextPopup = null;
    /**
     * Debouncer that refreshes the setting info once typing pauses; cleared by close and stopped
     * on detach.
     */
    private Typing mTyping;
    private AccessibilityManager mAccessibilityManager = null;
    private TextBoxActionListener mTextBoxActionListener = null;
    private ContextMenuListener mContextMenuListener = null;
    private SoftInputListener mSoftInputListener = null;


    /**
     * Every constructor ends in init(), which creates the native view, the Typing handler and the
     * layout listener before any object text is set.
     */
    public WritingTextBox(Context context) {
        super(context);
        init();
    }

    public WritingTextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WritingTextBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public WritingTextBox(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    /**
     * Host callbacks: onUpdateSettingInfo receives the formatting at the current selection, and
     * onCloseControl is called when back is pressed with no selection and no keyboard visible.
     */
    interface TextBoxActionListener {
        void onUpdateSettingInfo(SpenSettingTextInfo settingInfo);

        void onCloseControl();
    }

    public void setActionListener(TextBoxActionListener listener) {
        Log.i(TAG, "setActionListener()");
        mTextBoxActionListener = listener;
    }

    /**
     * The overload taking a ContextMenu is called from onCreateContextMenu; the boolean overload
     * asks the host to show or hide its own menu around a rectangle relative to the text.
     */
    interface ContextMenuListener {
        void onRequestShowContextMenu(ContextMenu menu);

        void onRequestShowContextMenu(boolean show, RectF boundRect);

        boolean isContextMenuShown();
    }

    public void setContextMenuListener(ContextMenuListener listener) {
        Log.i(TAG, "setContextMenuListener()");
        mContextMenuListener = listener;
    }

    /**
     * Requests this view forwards to the host: IME context-menu actions, keyboard show or hide,
     * the clipboard key, and key shortcuts.
     */
    interface SoftInputListener {
        boolean onPerformContextMenuAction(int id);

        boolean onShowSoftInput(boolean show);

        boolean onShowClipboard(boolean show);

        boolean onKeyShortcut(int keyCode, KeyEvent event);

    }

    public void setSoftInputListener(SoftInputListener listener) {
        Log.i(TAG, "setSoftInputListener()");
        mSoftInputListener = listener;
    }

    /**
     * Teardown order matters: spans are stripped from the object while it is still reachable, the
     * view leaves its parent, the watcher is detached so later edits are not mirrored, the input
     * connection is finished and closed, and the native view is finalized last.
     */
    public void close() {
        Log.i(TAG, "close()");

        removeOnLayoutChangeListener(mLayoutChangeListener);

        // Removes every object span whose type code is 15 or 16, the same spans onSpanAdded
        // creates from Editable spans.
        removeBackgroundSpans();
        removeComposingSpans();


        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // Detaching every ChangeWatcher first means nothing done to mEditable afterwards reaches
        // the object.
        if (mEditable != null) {
            ChangeWatcher[] array = mEditable.getSpans(0, mEditable.length(), ChangeWatcher.class);
            for (ChangeWatcher w : array) {
                mEditable.removeSpan(w);
            }

            InputFilter[] inputFilters = mEditable.getFilters();
            if (inputFilters != null) {
                // initEditable installs exactly one filter, a SpenInputFilter, so the first entry
                // is closed here.
                SpenInputFilter spenInputFilter = (SpenInputFilter) inputFilters[0];
                spenInputFilter.close();
            }
        }
        mKeyListener = null;


        mTextBoxActionListener = null;
        mContextMenuListener = null;
        mSoftInputListener = null;
        // Finishing the composing text before close commits any pending IME composition into the
        // Editable while the watcher is gone.
        if (mInputConnection != null) {
            mInputConnection.finishComposingText();
            mInputConnection.close();
            mInputConnection = null;
        }


        if (mTyping != null) {
            mTyping.stopInput();
            mTyping = null;
        }


        // Setting the handle back to 0 makes a second close() skip Native_finalize and turns
        // getSelectionStart/End into -1.
        if (mNativeTextView != 0L) {
            Native_finalize(mNativeTextView);
            mNativeTextView = 0L;
        }
    }

    /**
     * A null object is logged and ignored, leaving the previous object and Editable in place.
     */
    public void setObjectText(SpenObjectShape textObj) {
        Log.i(TAG, "setObjectText()");
        if (textObj == null) {
            Log.e(TAG, "textObj can not be null.");
            return;
        }
        mObjectText = textObj;
        // Rebuilds the Editable, key listener, input connection and watcher around the new object.
        initEditable();
    }

    public void showSoftInput() {
        Log.i(TAG, "showSoftInput()");
        if (mSoftInputListener != null) {
            mSoftInputListener.onShowSoftInput(true);
        }
    }

    public void hideSoftInput() {
        Log.i(TAG, "hideSoftInput()");
        if (mSoftInputListener != null) {
            mSoftInputListener.onShowSoftInput(false);
        }
    }

    /**
     * Reads span and paragraph formatting over the current selection and hands it to the action
     * listener. After close the selection getters return -1, so the range passed is (-1, -1).
     */
    public void onUpdateSettingInfo() {
        Log.i(TAG, "onUpdateSettingInfo()");
        SpenSettingTextInfo settingInfo = getSettingInfo(getSelectionStart(), getSelectionEnd());
        if (mTextBoxActionListener != null) {
            mTextBoxActionListener.onUpdateSettingInfo(settingInfo);
        }
    }

    /**
     * The native refresh runs before the setting info is recomputed; both steps are skipped or
     * harmless when the handle is 0.
     */
    public void update() {
        if (mNativeTextView != 0L) {
            Native_update(mNativeTextView);
        }
        onUpdateSettingInfo();
    }

    /**
     * Replaces the selection, or inserts at the cursor when it is collapsed, with the given text;
     * the watcher mirrors the replace onto the object.
     */
    public void appendText(String text) {
        Log.i(TAG, "appendText()");
        int selStart = Selection.getSelectionStart(mEditable);
        int selEnd = Selection.getSelectionEnd(mEditable);
        // Selection anchors may be reversed, as after a backward drag; ordering them keeps
        // replace() given a valid start and end.
        if (selStart > selEnd) {
            int tmp = selStart;
            selStart = selEnd;
            selEnd = tmp;
        }
        mEditable.replace(selStart, selEnd, text);
        // The selection end is read again after the replace, and the selection collapses there
        // before update() refreshes the native view and the setting info.
        selStart = Selection.getSelectionEnd(mEditable);
        setSelection(selStart, selStart);
        update();
    }

    /**
     * Acts like a backspace: a selection is deleted and the cursor placed at its lower end,
     * otherwise one character, or one surrogate pair, before the cursor is removed.
     */
    public void removeText() {
        Log.i(TAG, "removeText()");
        int selStart = Selection.getSelectionStart(mEditable);
        int selEnd = Selection.getSelectionEnd(mEditable);
        if (mInputConnection != null) {
            // beginDelete and endDelete bracket the deletion so the input connection knows the
            // following text change is a deletion.
            mInputConnection.beginDelete();
        }
        if (selStart != selEnd) {
            if (selStart < selEnd) {
                int index = selStart;
                mEditable.delete(selStart, selEnd);
                setSelection(index, index);
            } else {
                int index = selEnd;
                mEditable.delete(selEnd, selStart);
                setSelection(index, index);
            }
        } else {
            // Nothing happens when the cursor is already at 0.
            if (selStart > 0) {
                int delLen = 1;
                if (selStart > 1) {
                    String str = mObjectText.getText();
                    // Looks at the object's text two chars back: with "a" plus an emoji (length 3)
                    // and the cursor at 3, charAt(1) is a high surrogate, so delLen is 2 and chars
                    // 1..3 are deleted together.
                    if (isHighSurrogateByte(str.charAt(selStart - 2))) {
                        delLen = 2;
                    }
                }
                mEditable.delete(selStart - delLen, selStart);
            }
        }

        if (mInputConnection != null) {
            mInputConnection.endDelete();
        }
    }

    /**
     * Returns null before any object is set; with onlySelected the anchors are ordered so a
     * reversed selection still gives the selected text.
     */
    public String getText(boolean onlySelected) {
        if (mEditable != null) {
            if (onlySelected) {
                int selStart = Selection.getSelectionStart(mEditable);
                int selEnd = Selection.getSelectionEnd(mEditable);
                return mEditable.toString().substring(Math.min(selStart, selEnd), Math.max(selStart, selEnd));
            } else {
                return mEditable.toString();
            }
        }
        return null;
    }

    /**
     * Returns -1 and logs when there is no Editable or the native view is gone, so callers must
     * handle a negative index.
     */
    public int getSelectionStart() {
        if (mEditable == null || mNativeTextView == 0L) {
            Log.e(TAG, "invalid state");
            return -1;
        }
        return Selection.getSelectionStart(mEditable);
    }

    public int getSelectionEnd() {
        if (mEditable == null || mNativeTextView == 0L) {
            Log.e(TAG, "invalid state");
            return -1;
        }
        return Selection.getSelectionEnd(mEditable);
    }

    /**
     * Both return -1 when there is no Editable; BaseInputConnection also reports -1 when no
     * composing region exists.
     */
    public int getComposingSpanStart() {
        return mEditable == null ? -1 : BaseInputConnection.getComposingSpanStart(mEditable);
    }

    public int getComposingSpanEnd() {
        return mEditable == null ? -1 : BaseInputConnection.getComposingSpanEnd(mEditable);
    }

    /**
     * Returns {start, end} of the word around offset in the object's text, or {offset, offset}
     * when there is no object, no text, or offset is at the very end.
     */
    public int[] getWord(int offset) {
        int wordStart = offset;
        int wordEnd = offset;
        if (mEditable == null || mObjectText == null) {
            return new int[]{wordStart, wordEnd};
        }

        String object = mObjectText.getText();
        if (object == null || object.length() == offset) {
            return new int[]{wordStart, wordEnd};
        }

        // The iterator walk ends on the boundary pair around offset. For "hello world" with offset
        // 2: following gives 5, previous 0, next 5, then previous sets wordStart 0 and next sets
        // wordEnd 5.
        BreakIterator iterator = BreakIterator.getWordInstance();
        iterator.setText(mObjectText.getText());
        iterator.following(offset);
        iterator.previous();
        iterator.next();
        wordStart = iterator.previous();
        wordEnd = iterator.next();

        return new int[]{wordStart, wordEnd};
    }

    /**
     * Negative indices, a missing Editable or object, or indices beyond the Editable length leave
     * everything unchanged.
     */
    public void setSelection(int start, int end) {
        Log.i(TAG, "setSelection(" + start + ", " + end + ")");
        if (start < 0 || end < 0 || mEditable == null || mObjectText == null) {
            return;
        }
        int editableLen = mEditable.length();
        if (editableLen < start || editableLen < end) {
            Log.e(TAG, "setSelection() index out of bounds.." +
                    "editable length = " + editableLen + ", start = " + start + ", end = " + end);
            return;
        }

        if (mEditable != null) {
            // Setting the Editable selection fires the watcher's onSpanChanged, which may already
            // move the object's cursor to a collapsed position.
            Selection.setSelection(mEditable, start, end);
        }

        // Reports the new selection to the input method before the object is touched, so the IME
        // stays in step even if the object check below bails out.
        updateSelection();


        // The object text can lag behind the Editable; if it is shorter than the indices the
        // object cursor is not moved.
        String objectText = mObjectText.getText();
        if (objectText != null) {
            int length = objectText.length();
            if (length < start || length < end) {
                Log.e(TAG, "setSelection() index out of bounds.." +
                        "object length = " + length + ", start = " + start + ", end = " + end);
                return;
            }
        }

        // The object keeps only a cursor, which follows the selection end.
        mObjectText.setCursorPosition(end);
    }

    /**
     * Builds a span or paragraph for the chosen attribute and applies it to the current selection;
     * the native view is refreshed but the setting info is not re-sent here.
     */
    public void setTextSettingInfo(SpenSettingTextInfo settingInfo, SpenWritingControl.TextSpanType type) {
        Log.i(TAG, "setTextSettingInfo() type : " + type);
        if (type == SpenWritingControl.TextSpanType.TYPE_FONT_COLOR) {
            SpenForegroundColorSpan foregroundColorSpan = new SpenForegroundColorSpan();
            foregroundColorSpan.setColor(settingInfo.color);
            setTextFont(foregroundColorSpan);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_FONT_SIZE) {
            SpenFontSizeSpan fontSizeSpan = new SpenFontSizeSpan();
            fontSizeSpan.setSize(settingInfo.size);
            setTextFont(fontSizeSpan);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_FONT_NAME) {
            SpenFontNameSpan fontNameSpan = new SpenFontNameSpan();
            fontNameSpan.setName(settingInfo.font);
            setTextFont(fontNameSpan);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_FONT_STYLE_BOLD) {
            // Style bits are 1, 2 and 4 here, matching the codes setTextStyle dispatches to bold,
            // italic and underline; each type tests only its own bit of settingInfo.style.
            boolean enabled = ((settingInfo.style & 1) == 1);
            setTextStyle(1, enabled);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_FONT_STYLE_ITALIC) {
            boolean enabled = ((settingInfo.style & 2) == 2);
            setTextStyle(2, enabled);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_FONT_STYLE_UNDERLINE) {
            boolean enabled = ((settingInfo.style & 4) == 4);
            setTextStyle(4, enabled);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_PARAGRAPH_ALIGN) {
            // Paragraph settings go through setParagraph, which turns the selection into a line
            // range; the font attributes above go through setTextFont, which uses the raw
            // selection.
            SpenAlignmentParagraph alignParagraph = new SpenAlignmentParagraph();
            alignParagraph.setAlignment((char) settingInfo.align);
            setParagraph(alignParagraph);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_PARAGRAPH_LINE_SPACING) {
            SpenLineSpacingParagraph lineSpacingParagraph = new SpenLineSpacingParagraph();
            lineSpacingParagraph.setLineSpacingType(settingInfo.lineSpacingType);
            lineSpacingParagraph.setLineSpacing(settingInfo.lineSpacing);
            setParagraph(lineSpacingParagraph);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_PARAGRAPH_BULLET) {
            SpenBulletParagraph bulletParagraph = new SpenBulletParagraph();
            bulletParagraph.setBulletType(settingInfo.bulletType);
            setParagraph(bulletParagraph);
        }

        if (mNativeTextView != 0L) {
            Native_update(mNativeTextView);
        }
    }

    /**
     * Selects the whole text when it is not empty, then asks the host to show the context menu
     * over the selected area if the native view reports a non-empty rectangle for it.
     */
    public void selectAll() {
        Log.i(TAG, "selectAll()");
        if (mEditable == null) {
            Log.e(TAG, "mEditable can not be null.");
            return;
        }
        final int length = mEditable.length();
        if (length != 0) {
            setSelection(0, length);
        }


        if (mNativeTextView != 0L) {
            RectF rect = new RectF();
            boolean result = Native_getRelativeSelectedRect(mNativeTextView, rect);
            if (result && !rect.isEmpty()) {
                requestShowContextMenu(true, rect);
            }
        }
    }

    /**
     * False for empty text or when the selection already spans 0 to the full length in either
     * direction, so the menu can hide a redundant action.
     */
    public boolean canSelectAllText() {
        if (mEditable != null) {
            final int length = mEditable.length();
            if (length == 0) {
                return false;
            }
            int selStart = Selection.getSelectionStart(mEditable);
            int selEnd = Selection.getSelectionEnd(mEditable);
            return selStart != 0 || selEnd != length;
        }
        return false;
    }

    /**
     * Null when the native view is gone, reports failure, or gives an empty rectangle; otherwise
     * the rectangle is relative to the text view.
     */
    public RectF getSelectedRect() {
        if (mNativeTextView != 0L) {
            RectF rect = new RectF();
            boolean result = Native_getRelativeSelectedRect(mNativeTextView, rect);
            if (result && !rect.isEmpty()) {
                return rect;
            }
        }
        return null;
    }

    public void requestShowContextMenu(boolean show, RectF boundRect) {
        Log.i(TAG, "requestShowContextMenu() visible : " + show);
        if (show) {
            Log.d(TAG, "requestShowContextMenu() rect : " + boundRect);
        }
        if (mContextMenuListener != null) {
            mContextMenuListener.onRequestShowContextMenu(show, boundRect);
        }
    }

    /**
     * Without a context menu listener it requests a layout pass and reports false.
     */
    public boolean isContextMenuShowing() {
        Log.i(TAG, "isContextMenuShowing()");
        if (mContextMenuListener != null) {
            return mContextMenuListener.isContextMenuShown();
        } else {
            requestLayout();
            return false;
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Handles back before the IME sees it: a selection is collapsed to its upper end and the
        // context menu hidden, consuming the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            int selStart = getSelectionStart();
            int selEnd = getSelectionEnd();
            if (selStart > selEnd) {
                int tmp = selStart;
                selStart = selEnd;
                selEnd = tmp;
            }
            // texts selection
            if (selStart != selEnd) {
                setSelection(selEnd, selEnd);
                // 1. close context menu
                if (mContextMenuListener != null) {
                    mContextMenuListener.onRequestShowContextMenu(false, null);
                }
                return true;
            } else {
                // 2. close writing control
                int hsize = ComposerUtil.getInputMethodWindowVisibleHeight(getContext());
                if (hsize <= 0) {
                    if (mTextBoxActionListener != null) {
                        mTextBoxActionListener.onCloseControl();
                        return true;
                    }
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Converts the cursor to a line index and reports whether any bullet paragraph with a nonzero
     * bullet type covers that line, with start inclusive and end exclusive.
     */
    private boolean isBullet(int cursorPos) {
        if (mObjectText == null) {
            return false;
        }
        ArrayList<SpenTextParagraphBase> paragraphList = mObjectText.getTextParagraph();
        if (paragraphList != null) {
            int cursor = getEnterCount(cursorPos, true);
            int bulletType;
            for (SpenTextParagraphBase para : paragraphList) {
                if (para != null && para instanceof SpenBulletParagraph) {
                    bulletType = ((SpenBulletParagraph) para).getBulletType();
                    if (bulletType != 0 &&
                            para.getStart() <= cursor && cursor < para.getEnd()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        printLog(TAG, "onKeyDown() " + keyCode);

        // Shift keys latch mIsShiftKeyPressed, and the latched state adds META_SHIFT_ON to the
        // meta state sent to the native handler below.
        int metaState = event.getMetaState();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
                || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            mIsShiftKeyPressed = true;
        }

        if (mIsShiftKeyPressed) {
            metaState |= KeyEvent.META_SHIFT_ON;
        }

        // For the delete keys the input connection is told a deletion is starting; endDelete is
        // called after the key listener has run.
        if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
            if (mInputConnection != null) {
                mInputConnection.beginDelete();
            }

            boolean isBulletEmpty = false;

            if (mEditable != null) {
                int selectionStart = Selection.getSelectionStart(mEditable);
                int selectionEnd = Selection.getSelectionEnd(mEditable);
                // Pressing delete with the cursor at 0 on a bulleted first line removes the bullet
                // instead of text: a type 0 bullet is set on line range [0, 1), and isBullet
                // treats type 0 as no bullet.
                if (selectionStart == 0 && selectionEnd == 0 &&
                        isBullet(selectionStart)) {
                    isBulletEmpty = true;
                }
            } else {
                // With no Editable there is no cursor to test, so the bullet reset is applied
                // anyway.
                isBulletEmpty = true;
            }

            if (isBulletEmpty) {
                setParagraphBullet(0, 0, 1);
                onUpdateSettingInfo();
                if (mNativeTextView != 0L) {
                    Native_update(mNativeTextView);
                }
            }
        } else if (keyCode == 1009) {
            // device key that opens the clipboard
            if (mSoftInputListener != null) {
                mSoftInputListener.onShowClipboard(true);
            }
        }

        // The key listener edits mEditable inside a batch edit, so updateSelection holds back IME
        // selection reports until the whole key's edit finishes.
        KeyListener input = mKeyListener;
        if (input != null && mEditable != null) {
            if (mInputConnection != null) {
                mInputConnection.beginBatchEdit();
            }

            boolean handled = input.onKeyDown(this, mEditable, keyCode, event);

            if (mInputConnection != null) {
                mInputConnection.endBatchEdit();
            }

            if (mInputConnection != null) {
                mInputConnection.endDelete();
            }
            if (handled) {
                return true;
            }
        }


        // Keys the listener did not handle go to the native view with the adjusted meta state;
        // super runs only when neither consumed the key.
        if (mNativeTextView != 0L &&
                Native_onKeyEvent(mNativeTextView,
                        event.getAction(), keyCode, event.getDownTime(), event.getEventTime(),
                        event.getRepeatCount(), metaState, event.getFlags())) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (DBG) {
            Log.d(TAG, "onKeyUp() " + keyCode);
        }

        // Releasing shift clears the latch, yet this up event itself still carries META_SHIFT_ON
        // so the native side sees a matching shift state.
        int metaState = event.getMetaState();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT ||
                keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            mIsShiftKeyPressed = false;
            metaState |= KeyEvent.META_SHIFT_ON;
        }

        if (mIsShiftKeyPressed) {
            metaState |= KeyEvent.META_SHIFT_ON;
        }

        // Unlike onKeyDown there is no batch edit here, and mEditable is passed even when it is
        // null.
        KeyListener input = mKeyListener;
        if (input != null) {
            boolean handled = input.onKeyUp(this, mEditable, keyCode, event);
            if (handled) {
                return true;
            }
        }


        if (mNativeTextView != 0L &&
                Native_onKeyEvent(mNativeTextView,
                        event.getAction(), keyCode, event.getDownTime(), event.getEventTime(),
                        event.getRepeatCount(), metaState, event.getFlags())) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * The host is told of every shortcut, but its result is ignored and the framework's answer is
     * returned.
     */
    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        if (mSoftInputListener != null) {
            mSoftInputListener.onKeyShortcut(keyCode, event);
        }
        return super.onKeyShortcut(keyCode, event);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.i(TAG, "onCreateInputConnection()");
        // The object's action and input type codes are mapped to EditorInfo values; any code not
        // listed, including 1 for both, falls to the default branch.
        int actionType = mObjectText.getIMEActionType();
        int inputType = mObjectText.getTextInputType();

        int imeType;
        switch (actionType) {
            case 0:
                imeType = EditorInfo.IME_ACTION_UNSPECIFIED;
                break;
            case 2:
                imeType = EditorInfo.IME_ACTION_GO;
                break;
            case 3:
                imeType = EditorInfo.IME_ACTION_SEARCH;
                break;
            case 4:
                imeType = EditorInfo.IME_ACTION_DONE;
                break;
            case 5:
                imeType = EditorInfo.IME_ACTION_SEND;
                break;
            case 6:
                imeType = EditorInfo.IME_ACTION_NEXT;
                break;
            default:
                imeType = EditorInfo.IME_ACTION_NONE;
                break;
        }

        int inputTypeClsClass;
        switch (inputType) {
            case 0:
                inputTypeClsClass = EditorInfo.TYPE_NULL;
                break;
            case 2:
                inputTypeClsClass = EditorInfo.TYPE_CLASS_NUMBER;
                break;
            case 3:
                inputTypeClsClass = EditorInfo.TYPE_CLASS_PHONE;
                break;
            case 4:
                inputTypeClsClass = EditorInfo.TYPE_CLASS_DATETIME;
                break;
            default:
                inputTypeClsClass = EditorInfo.TYPE_CLASS_TEXT;
                break;
        }

        outAttrs.actionLabel = null;
        outAttrs.label = "SPenSDK";
        // The chosen action and IME_FLAG_NO_EXTRACT_UI are ORed into whatever imeOptions the
        // framework already set, so existing flags survive.
        outAttrs.imeOptions = imeType | EditorInfo.IME_FLAG_NO_EXTRACT_UI | outAttrs.imeOptions;
        // Sentence capitalization is requested for every input class, including TYPE_NULL.
        outAttrs.inputType = inputTypeClsClass | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES;
        // Private option string passed to the IME as is.
        outAttrs.privateImeOptions = "disableImage=true";

        if (mInputConnection == null) {
            Log.e(TAG, "mInputConnection can not be null.");
        }

        // Initial selection comes from the Editable, which setSelection keeps in step with the
        // object's cursor.
        outAttrs.initialSelStart = Selection.getSelectionStart(mEditable);
        outAttrs.initialSelEnd = Selection.getSelectionEnd(mEditable);
        Log.d(TAG, "onCreateInputConnection() initialSelStart = " + outAttrs.initialSelStart
                + ", initialSelEnd = " + outAttrs.initialSelEnd);

        return mInputConnection;
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        Log.i(TAG, "onPopulateAccessibilityEvent()");
        super.onPopulateAccessibilityEvent(event);
        // Accessibility sees the mirrored Editable text, not the object's text directly.
        final CharSequence text = mEditable;
        event.getText().add(text);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        Log.i(TAG, "onCreateContextMenu()");
        super.onCreateContextMenu(menu);
        if (mContextMenuListener != null) {
            mContextMenuListener.onRequestShowContextMenu(menu);
        }
    }

    /**
     * Hover is passed to the base class but never reported as consumed.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        super.onHoverEvent(event);
        return false;
    }

    /**
     * Updated in place by onTouchEvent and returned by reference, so callers see later touches
     * through the same PointF.
     */
    private PointF mDexPopupPos = new PointF();

    public PointF getDexPopupPos() {
        return mDexPopupPos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Only a secondary-button press while SpenContext.isDesktopMode() is true is consumed,
        // with its view-relative position stored; every other touch returns false so other views
        // get it.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && event.getButtonState() == MotionEvent.BUTTON_SECONDARY
                && SpenContext.isDesktopMode()) {
            mDexPopupPos.x = event.getX();
            mDexPopupPos.y = event.getY();
            return true;
        }


        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The delete popup needs the parent, which exists only once attached; the host also
        // receives the setting info for the current selection here.
        initDeleteTextPopup();
        onUpdateSettingInfo();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.i(TAG, "onDetachedFromWindow()");
        // Cancels a pending Typing refresh so it does not fire after detach; mTyping is null after
        // close(), so close must not precede a detach.
        mTyping.stopInput();

        super.onDetachedFromWindow();
    }

    /**
     * Refreshes the native view and setting info when the right or bottom edge changes, which
     * includes any change of width or height.
     */
    private View.OnLayoutChangeListener mLayoutChangeListener = new OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (right != oldRight || bottom != oldBottom) {
                update();
            }
        }

    };

    /**
     * Debounces typing: each text change cancels the pending message and schedules a new one, so
     * onUpdateSettingInfo runs once, 500 ms after the last change.
     */
    private static class Typing extends Handler {

        private static final int INPUT_DELAY = 500;

        private static final int INPUT_END_MESSAGE = 1;

        /**
         * A weak reference lets a queued message outlive the view without keeping it alive;
         * handleMessage then finds null and does nothing.
         */
        private final WeakReference<WritingTextBox> mTextBox;


        Typing(WritingTextBox textBox) {
            mTextBox = new WeakReference<>(textBox);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mTextBox == null) {
                return;
            }
            final WritingTextBox textBox = mTextBox.get();
            if (textBox == null) {
                return;
            }
            if (msg.what == INPUT_END_MESSAGE) {
                textBox.onUpdateSettingInfo();
            }
            super.handleMessage(msg);
        }

        /**
         * Removing before sending keeps at most one INPUT_END_MESSAGE queued.
         */
        public void startInput() {
            removeMessages(INPUT_END_MESSAGE);
            sendEmptyMessageDelayed(INPUT_END_MESSAGE, INPUT_DELAY);
        }

        public void stopInput() {
            removeMessages(INPUT_END_MESSAGE);
        }
    }

    /**
     * Attached as a span over the whole Editable, it receives text and span callbacks and replays
     * them onto mObjectText; it is the only path by which typing reaches the object.
     */
    private class ChangeWatcher implements TextWatcher, SpanWatcher {

        /**
         * Text captured before a change, kept only while accessibility is enabled, for the
         * text-changed event sent afterwards.
         */
        private CharSequence mBeforeText;

        ChangeWatcher() {
        }


        /**
         * Each change restarts the Typing debounce before the change is applied.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mTyping != null) {
                mTyping.startInput();
            }
            if (mAccessibilityManager.isEnabled()) {
                mBeforeText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // The accessibility event is sent only while the view is focused, or selected and
                // shown, and uses the text captured in beforeTextChanged.
                if (mAccessibilityManager.isEnabled() &&
                        (isFocused() || (isSelected() && isShown()))) {
                    sendAccessibilityEventTypeViewTextChanged(mBeforeText, start, before, count);
                    mBeforeText = null;
                }

                if (mObjectText == null || mInputConnection == null) {
                    return;
                }

                // Set only while this method rewrites mEditable below; the nested callback returns
                // here so the rewrite is not replayed onto the object.
                if (isRemoveOnlyBullet) {
                    return;
                }

                // surroundingTextLength is a count kept by the input connection for IME
                // surrounding-text edits; when it is nonzero it decides how many object chars a
                // following insert replaces instead of before.
                int surroundingTextLength = mInputConnection.getSurroundingTextLength();
                String str = s.subSequence(start, start + count).toString();
                printLog(TAG, "onTextChanged surroundingTextLength : " + surroundingTextLength + "str : " + str);
                // before != 0 means chars were removed, and str holds whatever replaced them,
                // empty for a pure deletion.
                if (before != 0) {
                    if (mObjectText.getText() == null) {
                        return;
                    }
                    if (str.length() < 1) {
                        // When the input connection reports a real change, the removal is applied
                        // to the object; otherwise the removed length is added to the pending
                        // surrounding count for a later replace.
                        if (mInputConnection.isTextChanged()) {
                            printLog(TAG, "onTextChanged removeText(" + start + ", " + before + ")");
                            int currentPos = mObjectText.getCursorPosition();

                            mObjectText.removeText(start, before);
                            // If removing text did not move the object's cursor, the Editable is
                            // rebuilt from the object's text under the guard and the cursor
                            // restored, bringing the two back into step.
                            if (currentPos == mObjectText.getCursorPosition()) {
                                isRemoveOnlyBullet = true;
                                mEditable.replace(0, mEditable.length(), mObjectText.getText());
                                isRemoveOnlyBullet = false;
                                setSelection(currentPos, currentPos);
                            }
                        } else {
                            mInputConnection.setSurroundingTextLength(surroundingTextLength + before);
                        }
                    } else {
                        // A replacement uses before as the replaced length unless a surrounding
                        // count is pending, which then wins and is reset to 0.
                        if (surroundingTextLength == 0) {
                            printLog(TAG, "onTextChanged replaceText(" + start + ", " + before + "), str : " + str);
                            mObjectText.replaceText(str, start, before);
                        } else {
                            printLog(TAG, "onTextChanged replaceText(" + start + ", " + surroundingTextLength + "), str : " + str);
                            mObjectText.replaceText(str, start, surroundingTextLength);
                            mInputConnection.setSurroundingTextLength(0);
                        }
                    }
                } else {
                    // before == 0 is a pure insertion; a positive deleted-surrounding count no
                    // larger than the inserted text means the IME deleted text and is re-inserting
                    // it.
                    int deletedSurroundingTextLength = mInputConnection.getDeletedSurroundingTextLength();
                    printLog(TAG, "onTextChanged surroundingTextLength : " + surroundingTextLength
                            + ", deletedSurroundingLength : " + deletedSurroundingTextLength
                            + ", str.length() : " + str.length());
                    if (mInputConnection.getSurroundingTextLength() == 0) {  // Text input
                        // Normal typing inserts at the change offset. Example: typing "a" at 3
                        // gives start 3, count 1, and deleted count 0, so insertText("a", 3).
                        if (deletedSurroundingTextLength <= 0 || deletedSurroundingTextLength > str.length()) {
                            printLog(TAG, "onTextChanged insertText at (" + start + "), str : " + str);
                            mObjectText.insertText(str, start);
                        } else {
                            printLog(TAG, "onTextChanged"
                                    + " insertTextAtCursor(), cursor : " + mObjectText.getCursorPosition()
                                    + ",str : " + str.substring(0, deletedSurroundingTextLength));
                            // The re-insert goes to the object's cursor, then the spans saved in
                            // onDeleteSurroundingText are re-added with their end extended by the
                            // extra length. Example: deleted 3, re-inserted "cats" (4), so each
                            // saved span's end grows by 1.
                            mObjectText.insertTextAtCursor(str);
                            if (mBackupSpanList != null && !mBackupSpanList.isEmpty()) {
                                int insertedLength = str.length() - deletedSurroundingTextLength;
                                for (SpenTextSpanBase span : mBackupSpanList) {
                                    span.setPosition(span.getStart(), span.getEnd() + insertedLength);
                                    mObjectText.appendTextSpan(span);
                                    printLog(TAG, "onTextChanged backup span. type : " + span.getType()
                                            + ", start : " + span.getStart() + ", end : " + span.getEnd());
                                }
                                mBackupSpanList.clear();
                                mBackupSpanList = null;
                            }
                            mInputConnection.setDeletedSurroundingTextLength(0);
                        }
                    } else {
                        printLog(TAG, "onTextChanged replaceText(" + start + ", " + surroundingTextLength + "), str = " + str);
                        mObjectText.replaceText(str, start, surroundingTextLength);
                        mInputConnection.setSurroundingTextLength(0);
                    }
                }

                // The IME is told of the new selection only when chars were inserted; pure
                // deletions skip this report.
                if (count != 0) {
                    updateSelection();
                }

                if (mNativeTextView != 0L) {
                    Native_update(mNativeTextView);
                }
                printLog(TAG, "onTextChanged editable : " + mEditable.toString()
                        + ", object : " + mObjectText.getText());
            } catch (SpenAlreadyClosedException e) {
                e.printStackTrace();
            }

            // The default input method is read on every change; only when it matches
            // VOICE_INPUT_METHOD_ID, and the native view exists, is the popup offered for the
            // range [start, start + count) just inserted.
            String current_ime;
            current_ime = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);

            if (mNativeTextView != 0L && VOICE_INPUT_METHOD_ID.equals(current_ime)) {
                if (mDeleteTextPopup != null) {
                    mDeleteTextPopup.setStartIndexInput(start);
                    mDeleteTextPopup.setEndIndexInput(start + count);

                    if (mNativeTextView != 0L) {
                        RectF rect = new RectF();
                        boolean result = Native_getRelativeCursorRect(mNativeTextView, rect);
                        if (result && !rect.isEmpty()) {
                            Log.d(TAG, "start = " + start + "  after = " + count + "   rect = " + rect);
                            // The popup is positioned at the native cursor rectangle and shown
                            // only when that rectangle is non-empty.
                            mDeleteTextPopup.show(rect);
                        }
                    }
                }
            } else {
                // Any other input method hides the popup, so it disappears on the next change.
                if (mDeleteTextPopup != null) {
                    mDeleteTextPopup.hide();
                }
            }
        }

        @Override
        public void onSpanChanged(Spannable text,
                                  Object what, int ostart, int oend, int nstart, int nend) {
            Log.i(TAG, "onSpanChanged() oldStart : " + ostart + ", oldEnd : " + oend
                    + ", newStart : " + nstart + ", newEnd : " + nend);
            boolean selectionChanged = false;
            int newSelStart = -1;
            int newSelEnd = -1;

            // A single callback may report either selection anchor; the other one is read from the
            // text below.
            if (what == Selection.SELECTION_END) {
                Log.d(TAG, "onSpanChanged() Selection.SELECTION_END");
                selectionChanged = true;
                newSelEnd = nstart;
            }

            if (what == Selection.SELECTION_START) {
                Log.d(TAG, "onSpanChanged() Selection.SELECTION_START");
                selectionChanged = true;
                newSelStart = nstart;
            }

            // Spans flagged SPAN_INTERMEDIATE are steps of a multi-part change, so the object is
            // synced only on the final step.
            if (selectionChanged && (text.getSpanFlags(what) & Spannable.SPAN_INTERMEDIATE) == 0) {
                if (newSelStart < 0) {
                    newSelStart = Selection.getSelectionStart(text);
                }
                if (newSelEnd < 0) {
                    newSelEnd = Selection.getSelectionEnd(text);
                }

                if (mObjectText == null) {
                    return;
                }
                int cursorPos = mObjectText.getCursorPosition();
                Log.d(TAG, "onSpanChanged() newSelStart : " + newSelStart
                        + ", newSelEnd : " + newSelEnd + ", cursorPos : " + cursorPos);
                // Only a collapsed selection at a new position moves the object's cursor; ranged
                // selections leave the object untouched.
                if (newSelStart == newSelEnd && newSelStart != cursorPos) {
                    mObjectText.setCursorPosition(newSelStart);
                    update();
                }
            }
        }

        @Override
        public void onSpanAdded(Spannable spannable, Object what, int start, int end) {
            Log.i(TAG, "onSpanAdded() start : " + start + ", end : " + end);
            if (what != null) {
                Log.i(TAG, "onSpanAdded() " + what.getClass().getSimpleName());
                // Underline or suggestion spans added by the IME are turned into a
                // SpenComposingSpan over the current composing region, and nothing is added when
                // there is no composing region.
                if (what instanceof UnderlineSpan || what instanceof SuggestionSpan) {
                    int candStart = getComposingSpanStart();
                    int candEnd = getComposingSpanEnd();
                    if (candStart == -1 && candEnd == -1) {
                        return;
                    }

                    SpenComposingSpan composingSpan = new SpenComposingSpan();
                    composingSpan.setPosition(candStart, candEnd);
                    composingSpan.setExpansion(3);
                    composingSpan.setComposingStyleEnabled(true);

                    mObjectText.appendTextSpan(composingSpan);
                    update();
                } else if (what instanceof BackgroundColorSpan) {
                    SpenBackgroundColorSpan spenSpan = new SpenBackgroundColorSpan();
                    spenSpan.setColor(((BackgroundColorSpan) what).getBackgroundColor());
                    spenSpan.setPosition(start, end);
                    mObjectText.appendTextSpan(spenSpan);
                    update();
                }
            }
        }

        @Override
        public void onSpanRemoved(Spannable spannable, Object what, int start, int end) {
            Log.i(TAG, "onSpanRemoved() start : " + start + ", end : " + end);
            if (what != null) {
                Log.d(TAG, "onSpanRemoved() " + what.getClass().getSimpleName());
                // Removing one such span clears all spans of the matching kind from the object,
                // not just the one at this range.
                if (what instanceof UnderlineSpan || what instanceof SuggestionSpan) {
                    removeComposingSpans();
                } else if (what instanceof BackgroundColorSpan) {
                    removeBackgroundSpans();
                }
                // The native view is refreshed for any removed span, including types this watcher
                // does not mirror.
                update();
            }
        }

        /**
         * Not used; all mirroring happens in onTextChanged.
         */
        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Runs in every constructor: reads the debug level, creates and constructs the native view,
     * then sets up typing, accessibility and layout tracking.
     */
    private void init() {
        Log.i(TAG, "init()");
        try {
            // SystemProperties is reached by reflection; any failure leaves the debug level 0,
            // which keeps printLog silent.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            mDebugLevel = (Integer) get.invoke(c, "persist.sys.composer.debug", 0);
        } catch (Exception e) {
            e.printStackTrace();
            mDebugLevel = 0;
        }

        // Native_construct runs only when Native_init returned a nonzero handle; otherwise every
        // native call stays skipped.
        mNativeTextView = Native_init();
        if (mNativeTextView != 0L) {
            Native_construct(mNativeTextView, getContext(), this);
        }
        mTyping = new Typing(this);
        mAccessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Alpha 0 hides the view while it still takes focus, keys and IME input; the native view
        // does the drawing.
        setAlpha(0f);

        addOnLayoutChangeListener(mLayoutChangeListener);
    }

    /**
     * Must run after mObjectText is set; rebuilds the mirror from the object and rewires the input
     * connection and watcher, in that order.
     */
    private void initEditable() {
        Log.i(TAG, "initEditable()");
        String preStr = null;
        String postStr = null;
        String objectText = "";

        mChangeWatcher = new ChangeWatcher();
        // The Editable and its single filter are created only on the first call; later objects
        // reuse them.
        if (mEditable == null) {
            mEditable = Editable.Factory.getInstance().newEditable(objectText);
            Selection.setSelection(mEditable, 0);

            InputFilter[] inputFilters = new InputFilter[1];
            inputFilters[0] = new SpenInputFilter(getContext(), TEXT_INPUT_LIMITED);
            mEditable.setFilters(inputFilters);
        }

        if (mObjectText == null || mEditable == null) {
            Log.e(TAG, "mObjectText/mEditable can not be null.");
            return;
        }

        // A reused input connection is reset and its composition committed before the Editable is
        // refilled.
        if (mInputConnection != null) {
            mInputConnection.initialize();
            mInputConnection.finishComposingText();
        }

        String str = mObjectText.getText();
        TextKeyListener.clear(mEditable);
        // Capitalization follows the object's last char: empty text or a trailing newline starts a
        // new sentence, any other ending does not.
        if (str == null || str.length() <= 0) {
            mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES);
        } else if (str.charAt(str.length() - 1) != '\n') {
            mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.NONE);
        } else {
            mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES);
        }

        // The cursor is clamped to the text length and written back, then the text is split at it
        // so the selection can be placed there after the refill.
        objectText = mObjectText.getText();
        if (objectText != null) {
            int pos = mObjectText.getCursorPosition();
            if (pos > objectText.length()) {
                pos = objectText.length();
                mObjectText.setCursorPosition(pos);
            }
            preStr = objectText.substring(0, pos);
            postStr = objectText.substring(pos, objectText.length());
        }

        // preStr plus postStr is the whole object text again; the split only records where the
        // cursor goes.
        objectText = "";
        if (preStr != null && preStr.length() > 0) {
            objectText = preStr;
        }
        if (postStr != null && postStr.length() > 0) {
            objectText += postStr;
        }

        // The old watcher is detached first so the reset below is not mirrored into the object.
        ChangeWatcher[] oldWatchers = mEditable.getSpans(0, mEditable.length(), ChangeWatcher.class);
        for (ChangeWatcher w : oldWatchers) {
            mEditable.removeSpan(w);
        }

        // Non-empty text replaces the Editable contents and puts the cursor at the split point;
        // empty text clears it and puts the cursor at 0.
        if (objectText.length() > 0) {
            mEditable.replace(0, mEditable.length(), objectText);
            if (preStr != null && mEditable.length() >= preStr.length()) {
                Selection.setSelection(mEditable, preStr.length());
            }
        } else {
            mEditable.clear();
            Selection.setSelection(mEditable, 0);
        }

        // Makes the view able to take focus from touch, which is what brings up keyboard input.
        setFocusableInTouchMode(true);

        // The input connection must receive the refilled Editable and new key listener before the
        // watcher is reattached.
        initInputConnection();
        setChangeWatcher();
    }

    /**
     * The connection is created once; its Editable and key listener are refreshed on every call.
     */
    private void initInputConnection() {
        Log.i(TAG, "initInputConnection()");
        if (mInputConnection == null) {
            mInputConnection = new SpenInputConnection(this,
                    new SpenInputConnection.TextComposingListener() {
                        @Override
                        public void onDeleteSurroundingText(int before, int after) {
                            if (mObjectText != null) {
                                mBackupSpanList = mObjectText.getTextSpan();
                            } else {
                                mBackupSpanList = null;
                            }

                            // When after exceeds before, only spans starting exactly at after are
                            // kept. Example: before 0, after 3 keeps spans whose start is 3; in
                            // other cases the full list is kept.
                            if ((after - before > 0) && (mBackupSpanList != null)) {
                                ArrayList<SpenTextSpanBase> deleteSpanList = new ArrayList<>();
                                for (SpenTextSpanBase span : mBackupSpanList) {
                                    if (span != null && span.getStart() != after) {
                                        deleteSpanList.add(span);
                                    }
                                }

                                mBackupSpanList.removeAll(deleteSpanList);

                                if (mDebugLevel > 0) {
                                    Log.d(TAG, "deleteSurroundingText() backupSpanList size = " + mBackupSpanList.size());
                                    for (SpenTextSpanBase span : mBackupSpanList) {
                                        if (span != null) {
                                            Log.d(TAG, "deleteSurroundingText() backupSpanList start = " + span.getStart() +
                                                    ", end = " + span.getEnd() + ", spanType = " + span.getType());
                                        }
                                    }
                                }

                                deleteSpanList.clear();
                            }
                        }

                        @Override
                        public void onUpdateSelection() {
                            updateSelection();
                        }

                        @Override
                        public boolean onPerformContextMenuAction(int id) {
                            Log.i(TAG, "onPerformContextMenuAction() : " + id);
                            return mSoftInputListener != null ? mSoftInputListener.onPerformContextMenuAction(id) : false;
                        }

                        // Always declines to divide text.
                        @Override
                        public boolean onRequestDivideText() {
                            return false;
                        }

                        @Override
                        public void onCommitText() {

                        }

                        @Override
                        public void onComposingText() {

                        }
                    }
            );
        }
        // Keeps the connection working on the current Editable and listener after each
        // initEditable.
        mInputConnection.setEditable(mEditable);
        mInputConnection.setKeyListener(mKeyListener);
    }

    /**
     * Does nothing when unattached, leaving mDeleteTextPopup null so onTextChanged skips the
     * popup.
     */
    private void initDeleteTextPopup() {
        if (getParent() == null) {
            return;
        }
        mDeleteTextPopup = new WritingTextBoxDeletePopup(getContext(), (ViewGroup) getParent());
        mDeleteTextPopup.setListener(new WritingTextBoxDeletePopup.DeletePopupListener() {
            @Override
            public void onDeleteLastSpeechInput(int startIndex, int endIndex) {
                if (mInputConnection != null) {
                    mInputConnection.beginDelete();
                }
                // The deletion is bracketed like removeText so the watcher mirrors it onto the
                // object, and the cursor returns to where the removed input began.
                mEditable.delete(startIndex, endIndex);
                if (mInputConnection != null) {
                    mInputConnection.endDelete();
                }
                setSelection(startIndex, startIndex);
            }
        });
    }

    /**
     * Ensures exactly one ChangeWatcher is on the Editable, then attaches it and the key listener
     * over the whole text.
     */
    private void setChangeWatcher() {
        Log.i(TAG, "setChangeWatcher()");
        if (mEditable == null) {
            return;
        }
        final int textLength = mEditable.length();
        Spannable spanText = mEditable;

        // Removing existing watchers first prevents the same change being replayed twice onto the
        // object.
        ChangeWatcher[] array = mEditable.getSpans(0, mEditable.length(), ChangeWatcher.class);
        for (ChangeWatcher w : array) {
            mEditable.removeSpan(w);
        }

        if (mChangeWatcher == null) {
            mChangeWatcher = new ChangeWatcher();
        }
        // INCLUSIVE_INCLUSIVE lets the watcher span grow with text inserted at either edge, so it
        // keeps covering the whole text; the priority bits order it among the Editable's other
        // spans.
        spanText.setSpan(mChangeWatcher, 0, textLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE | (100 << Spannable.SPAN_PRIORITY_SHIFT));
        // TextKeyListener implements SpanWatcher, so attaching it lets it track changes on this
        // Editable.
        if (mKeyListener != null) {
            spanText.setSpan(mKeyListener, 0, textLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Reports the selection and composing range to the IME only when it is active for this view
     * and no batch edit is open; nested edits defer the report.
     */
    private void updateSelection() {
        Log.i(TAG, "updateSelection()");
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive(this)) {
            int batchEditNesting = 0;
            if (mInputConnection != null) {
                batchEditNesting = mInputConnection.getBatchEditNesting();
            }
            if (mInputConnection == null || batchEditNesting > 0) {
                return;
            }

            int start = Selection.getSelectionStart(mEditable);
            int end = Selection.getSelectionEnd(mEditable);
            int candStart = -1;
            int candEnd = -1;
            // An empty Editable reports -1 for the composing range.
            if (mEditable.length() > 0) {
                candStart = BaseInputConnection.getComposingSpanStart(mEditable);
                candEnd = BaseInputConnection.getComposingSpanEnd(mEditable);
            }

            Log.d(TAG, "updateSelection() selStart : " + start
                    + ", selEnd : " + end + ", candStart : " + candStart + ", candEnd : " + candEnd);

            imm.updateSelection(this, start, end, candStart, candEnd);
        }
    }

    /**
     * Builds a TYPE_VIEW_TEXT_CHANGED event from the change offsets and the text captured before
     * the change, then sends it without the usual enabled check.
     */
    private void sendAccessibilityEventTypeViewTextChanged(CharSequence beforeText,
                                                           int fromIndex, int removedCount, int addedCount) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        event.setFromIndex(fromIndex);
        event.setRemovedCount(removedCount);
        event.setAddedCount(addedCount);
        event.setBeforeText(beforeText);
        sendAccessibilityEventUnchecked(event);
    }

    /**
     * True for UTF-16 high surrogates, 0xD800 to 0xDBFF, the first char of a surrogate pair.
     */
    private boolean isHighSurrogateByte(int b) {
        if (DBG) {
            Log.d(TAG, "isHighSurrogateByte()");
        }
        return (b & 0xfc00) == 0xd800;
    }

    /**
     * Summarizes span and paragraph formatting over [start, end] into a SpenSettingTextInfo;
     * returns null when no object is set. Size starts at 36 and align at -1 when nothing covers
     * the range.
     */
    private SpenSettingTextInfo getSettingInfo(int start, int end) {
        Log.i(TAG, "getSettingInfo(" + start + ", " + end + ")");
        if (mObjectText == null) {
            return null;
        }

        int sizeCount = 0;
        int colorCount = 0;
        int fontCount = 0;
        boolean sizeCheck = false;
        boolean colorCheck = false;
        boolean fontCheck = false;

        SpenSettingTextInfo settingInfo = new SpenSettingTextInfo();
        settingInfo.size = 36;
        settingInfo.align = -1;
        ArrayList<SpenTextSpanBase> spanlist = mObjectText.findTextSpan(start, end);
        if (spanlist != null) {
            // Spans are visited from the end of the list; a covering span, or a zero-length one at
            // a collapsed cursor, locks that attribute so spans visited later cannot change it.
            for (int i = spanlist.size() - 1; i >= 0; --i) {
                SpenTextSpanBase span = spanlist.get(i);
                printLog(TAG, "span type = " + span.getType()
                        + ", start = " + span.getStart() + ", end = " + span.getEnd());
                if (span instanceof SpenFontSizeSpan && sizeCheck == false) {
                    // For a collapsed cursor a non-empty span sets the value without locking
                    // unless it starts exactly at the cursor, so a span that begins at the cursor
                    // does not decide its format (except at position 0).
                    if (start == end) {
                        if (span.getStart() == span.getEnd()) {
                            settingInfo.size = ((SpenFontSizeSpan) span).getSize();
                            sizeCheck = true;
                        } else if (span.getStart() != end || end == 0) {
                            settingInfo.size = ((SpenFontSizeSpan) span).getSize();
                        }
                    } else {
                        // For a range, a span covering all of it locks the value; partial spans
                        // set it first, then any partial span with a different size resets it to
                        // 0. Example: range 0..10, sizes 30 on 5..10 and 20 on 0..5 gives 0.
                        if (span.getStart() <= start && span.getEnd() >= end) {
                            settingInfo.size = ((SpenFontSizeSpan) span).getSize();
                            sizeCheck = true;
                        } else if (sizeCount != 0) {
                            if (settingInfo.size != ((SpenFontSizeSpan) span).getSize()) {
                                settingInfo.size = 0;
                            }
                        } else {
                            settingInfo.size = ((SpenFontSizeSpan) span).getSize();
                        }
                    }
                    sizeCount++;
                } else if (span instanceof SpenForegroundColorSpan && colorCheck == false) {
                    if (start == end) {
                        if (span.getStart() == span.getEnd()) {
                            settingInfo.color = ((SpenForegroundColorSpan) span).getColor();
                            colorCheck = true;
                        } else if (span.getStart() != end || end == 0) {
                            settingInfo.color = ((SpenForegroundColorSpan) span).getColor();
                        }
                    } else {
                        if (span.getStart() <= start && span.getEnd() >= end) {
                            settingInfo.color = ((SpenForegroundColorSpan) span).getColor();
                            colorCheck = true;
                        } else if (colorCount != 0) {
                            if (settingInfo.color != ((SpenForegroundColorSpan) span).getColor()) {
                                settingInfo.color = 0;
                            }
                        } else {
                            settingInfo.color = ((SpenForegroundColorSpan) span).getColor();
                        }
                    }
                    colorCount++;
                } else if (span instanceof SpenFontNameSpan && fontCheck == false) {
                    if (start == end) {
                        if (span.getStart() == span.getEnd()) {
                            settingInfo.font = ((SpenFontNameSpan) span).getName();
                            fontCheck = true;
                        } else if (span.getStart() != end || end == 0) {
                            settingInfo.font = ((SpenFontNameSpan) span).getName();
                        }
                    } else {
                        if (span.getStart() <= start && span.getEnd() >= end) {
                            settingInfo.font = ((SpenFontNameSpan) span).getName();
                            fontCheck = true;
                        } else if (fontCount != 0) {
                            // Differing font names among partial spans reset the name to an empty
                            // string, as size and color fall to 0.
                            if (settingInfo.font.compareTo(((SpenFontNameSpan) span).getName()) != 0) {
                                settingInfo.font = "";
                            }
                        } else {
                            settingInfo.font = ((SpenFontNameSpan) span).getName();
                        }
                    }
                    fontCount++;
                } else if (span instanceof SpenBoldSpan) {
                    // A style bit is set only by an enabled span enclosing the whole range; a
                    // non-empty span starting exactly at end is skipped unless end is 0.
                    if (span.getStart() != end || span.getEnd() == span.getStart() || end == 0) {
                        if (((SpenBoldSpan) span).isBoldStyleEnabled()) {
                            if (start >= span.getStart() && end <= span.getEnd()) {
                                settingInfo.style |= 1;
                            }
                        }
                    }
                } else if (span instanceof SpenItalicSpan) {
                    if (span.getStart() != end || span.getEnd() == span.getStart() || end == 0) {
                        if (((SpenItalicSpan) span).isItalicStyleEnabled()) {
                            if (start >= span.getStart() && end <= span.getEnd()) {
                                settingInfo.style |= 2;
                            }
                        }
                    }
                } else if (span instanceof SpenUnderlineSpan) {
                    if (span.getStart() != end || span.getEnd() == span.getStart() || end == 0) {
                        if (((SpenUnderlineSpan) span).isUnderlineStyleEnabled()) {
                            if (start >= span.getStart() && end <= span.getEnd()) {
                                settingInfo.style |= 4;
                            }
                        }
                    }
                }
            }
        }

        // Paragraph entries are addressed by line index, so the range ends are converted to
        // newline counts before comparing.
        int startCount = getEnterCount(start, true);
        int endCount = getEnterCount(end, true);
        // para setting info
        ArrayList<SpenTextParagraphBase> paragraphList = mObjectText.getTextParagraph();
        if (paragraphList != null) {
            int align;
            int lineSpacingType;
            float lineSpacing;
            int bulletType;
            for (SpenTextParagraphBase para : paragraphList) {
                int type = para.getType();
                // Entries with type 3 are read as alignment and type 4 as line spacing; a value is
                // taken when the line range lies within [para start, para end), and later matching
                // entries overwrite earlier ones.
                if (type == 3) {
                    align = ((SpenAlignmentParagraph) para).getAlignment();
                    printLog(TAG, "align type = " + align + ", start = " + para.getStart() + ", end = " + para.getEnd());
                    if (startCount >= para.getStart() &&
                            endCount < para.getEnd()) {
                        settingInfo.align = align;
                    }
                } else if (type == 4) {
                    lineSpacingType = ((SpenLineSpacingParagraph) para).getLineSpacingType();
                    lineSpacing = ((SpenLineSpacingParagraph) para).getLineSpacing();
                    printLog(TAG, "linespacing type = " + lineSpacingType + ", start = " + para.getStart() + ", end = " + para.getEnd());
                    if (startCount >= para.getStart() &&
                            endCount < para.getEnd()) {
                        settingInfo.lineSpacingType = lineSpacingType;
                        settingInfo.lineSpacing = lineSpacing;
                    }
                } else if (para instanceof SpenBulletParagraph) {
                    bulletType = ((SpenBulletParagraph) para).getBulletType();
                    printLog(TAG, "bullet type = " + bulletType + ", start = " + para.getStart() + ", end = " + para.getEnd());
                    if (startCount >= para.getStart() &&
                            endCount < para.getEnd()) {
                        settingInfo.bulletType = bulletType;
                    }
                }
            }
        }
        printLog(TAG, "getSettingInfo() color : " + settingInfo.color + ", style : "
                + settingInfo.style + ", size : " + settingInfo.size + ", align : " + settingInfo.align
                + ", bulletType : " + settingInfo.bulletType);
        return settingInfo;
    }

    /**
     * With isBefore it returns the number of newline or carriage-return chars before pos, clamped
     * to the text length; otherwise it returns 1 if any such char is at or after pos, else 0.
     * Example: "ab\ncd\nef" with pos 4 gives 1.
     */
    private int getEnterCount(int pos, boolean isBefore) {
        int enterCount = 0;
        String str = mObjectText.getText();
        if (str == null) {
            return 0;
        }

        int length = str.length();
        if (isBefore) {
            // A pos at or past the end counts every newline; a null text gives 0 for both modes.
            if (pos >= length) {
                Log.d(TAG, "getEnterCount() invalid pos : " + pos);
                pos = length;
            }
            for (int i = 0; i < pos; ++i) {
                char c = str.charAt(i);
                if (c == '\n' || c == '\r') {
                    enterCount++;
                }
            }
            return enterCount;
        }

        for (int i = pos; i < length; ++i) {
            char c = str.charAt(i);
            if (c == '\n' || c == '\r') {
                return 1;
            }
        }
        return enterCount;
    }

    /**
     * Applies a color, size or font-name span over the ordered selection; unlike style and
     * paragraph changes it does not switch to the whole text when the view is unfocused.
     */
    private void setTextFont(SpenTextSpanBase fontSpan) {
        Log.i(TAG, "setTextFont()");
        int start = Selection.getSelectionStart(mEditable);
        int end = Selection.getSelectionEnd(mEditable);
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }

        if (fontSpan instanceof SpenForegroundColorSpan) {
            setTextFontColor(((SpenForegroundColorSpan) fontSpan).getColor(), start, end);
        } else if (fontSpan instanceof SpenFontSizeSpan) {
            setTextFontSize(((SpenFontSizeSpan) fontSpan).getSize(), start, end);
        } else if (fontSpan instanceof SpenFontNameSpan) {
            setTextFontName(((SpenFontNameSpan) fontSpan).getName(), start, end);
        }
    }

    /**
     * Applies a style bit to the selection, or to the whole object text when the view lacks focus;
     * codes other than 1, 2 and 4 do nothing.
     */
    private void setTextStyle(int style, boolean on) {
        if (DBG) {
            Log.d(TAG, "setTextStyle()");
        }
        int start = Selection.getSelectionStart(mEditable);
        int end = Selection.getSelectionEnd(mEditable);

        if (!isFocused()) {
            String str = mObjectText.getText();
            if (str != null) {
                start = 0;
                end = str.length();
            } else {
                start = 0;
                end = 0;
            }
        }

        if (style == 1) {
            setTextBold(on, start, end);
        } else if (style == 2) {
            setTextItalic(on, start, end);
        } else if (style == 4) {
            setTextUnderline(on, start, end);
        }
    }

    /**
     * Each setter appends a new span over [start, end] rather than editing existing ones;
     * getSettingInfo resolves overlaps when reading them back.
     */
    private void setTextFontSize(float size, int start, int end) {
        Log.i(TAG, "setTextFontSize( " + start + ", " + end + " ) size = " + size);
        if (mObjectText == null) {
            return;
        }
        SpenFontSizeSpan fontSpan = new SpenFontSizeSpan();
        fontSpan.setPosition(start, end);
        fontSpan.setExpansion(3);
        fontSpan.setSize(size);
        mObjectText.appendTextSpan(fontSpan);
    }

    private void setTextFontColor(int color, int start, int end) {
        Log.i(TAG, "setTextFontColor( " + start + ", " + end + " ) color = " + color);
        if (mObjectText == null) {
            return;
        }
        SpenForegroundColorSpan fontSpan = new SpenForegroundColorSpan();
        fontSpan.setPosition(start, end);
        fontSpan.setExpansion(3);
        fontSpan.setColor(color);
        mObjectText.appendTextSpan(fontSpan);
    }

    private void setTextFontName(String name, int start, int end) {
        Log.i(TAG, "setTextFontName( " + start + ", " + end + " ) font = " + name);
        if (mObjectText == null) {
            return;
        }
        SpenFontNameSpan fontSpan = new SpenFontNameSpan();
        fontSpan.setPosition(start, end);
        fontSpan.setExpansion(3);
        fontSpan.setName(name);
        mObjectText.appendTextSpan(fontSpan);
    }

    private void setTextBold(boolean boldOn, int start, int end) {
        Log.i(TAG, "setTextBold( " + start + ", " + end + " ) " + (boldOn ? "on" : "off"));
        if (mObjectText == null) {
            return;
        }
        SpenBoldSpan fontSpan = new SpenBoldSpan();
        fontSpan.setPosition(start, end);
        fontSpan.setExpansion(3);
        fontSpan.setBoldStyleEnabled(boldOn);
        mObjectText.appendTextSpan(fontSpan);
    }

    private void setTextItalic(boolean italicOn, int start, int end) {
        Log.i(TAG, "setTextItalic( " + start + ", " + end + " ) " + (italicOn ? "on" : "off"));
        if (mObjectText == null) {
            return;
        }
        SpenItalicSpan fontSpan = new SpenItalicSpan();
        fontSpan.setPosition(start, end);
        fontSpan.setExpansion(3);
        fontSpan.setItalicStyleEnabled(italicOn);
        mObjectText.appendTextSpan(fontSpan);
    }

    private void setTextUnderline(boolean underlineOn, int start, int end) {
        Log.i(TAG, "setTextUnderline( " + start + ", " + end + " ) " + (underlineOn ? "on" : "off"));
        if (mObjectText == null) {
            return;
        }
        SpenUnderlineSpan fontSpan = new SpenUnderlineSpan();
        fontSpan.setPosition(start, end);
        fontSpan.setExpansion(3);
        fontSpan.setUnderlineStyleEnabled(underlineOn);
        mObjectText.appendTextSpan(fontSpan);
    }

    /**
     * Converts the selection, or the whole text when unfocused, to a range of line indices and
     * appends the matching paragraph entry.
     */
    private void setParagraph(SpenTextParagraphBase paragraph) {
        Log.i(TAG, "setParagraph()");
        if (paragraph == null) {
            return;
        }
        int start = Selection.getSelectionStart(mEditable);
        int end = Selection.getSelectionEnd(mEditable);

        if (!isFocused()) {
            String str = mObjectText.getText();
            if (str != null) {
                start = 0;
                end = str.length();
            } else {
                start = 0;
                end = 0;
            }
        }

        int startCount = 0;
        int endCount = 0;

        // A collapsed cursor affects just its own line: with "ab\ncd" and the cursor at 4, the
        // range is [1, 2).
        if (start == end) {
            startCount = getEnterCount(start, true);
            endCount = startCount + 1;
        } else {
            // A range covers every line from start's line through end's line inclusive. Example:
            // "ab\ncd\nef" selected 1..7 gives [0, 3).
            startCount = getEnterCount(start, true);
            endCount = getEnterCount(end, true) + 1;
        }

        if (paragraph instanceof SpenAlignmentParagraph) {
            setParagraphAlign(((SpenAlignmentParagraph) paragraph).getAlignment(),
                    startCount, endCount);
        } else if (paragraph instanceof SpenLineSpacingParagraph) {
            setParagraphSpacing(((SpenLineSpacingParagraph) paragraph).getLineSpacingType(),
                    startCount, endCount,
                    ((SpenLineSpacingParagraph) paragraph).getLineSpacing());
        } else if (paragraph instanceof SpenBulletParagraph) {
            setParagraphBullet(((SpenBulletParagraph) paragraph).getBulletType(),
                    startCount, endCount);
        }
    }

    private void setParagraphAlign(int type, int start, int end) {
        if (DBG) {
            Log.d(TAG, "setParagraphAlign()\nalign = " + type
                    + ", start = " + start + ", end = " + end);
        }
        if (mObjectText == null) {
            return;
        }

        SpenAlignmentParagraph para = new SpenAlignmentParagraph();
        para.setPosition(start, end);
        para.setAlignment(type);
        mObjectText.appendTextParagraph(para);
    }

    private void setParagraphSpacing(int type, int start, int end, float spacing) {
        if (DBG) {
            Log.d(TAG, "setParagraphSpacing()\n type = " + type
                    + ", start = " + start + ", end = " + end
                    + ", spacing = " + spacing);
        }
        if (mObjectText == null) {
            return;
        }

        SpenLineSpacingParagraph para = new SpenLineSpacingParagraph();
        para.setPosition(start, end);
        para.setLineSpacingType(type);
        para.setLineSpacing(spacing);
        mObjectText.appendTextParagraph(para);
    }

    /**
     * Appends a bullet paragraph over the line range; onKeyDown uses type 0 on [0, 1) to clear the
     * first line's bullet.
     */
    private void setParagraphBullet(int type, int start, int end) {
        if (DBG) {
            Log.d(TAG, "setParagraphBullet()\n"
                    + "type = " + type + ", start = " + start + ", end = " + end);
        }
        if (mObjectText == null) {
            return;
        }

        SpenBulletParagraph para = new SpenBulletParagraph();
        para.setPosition(start, end);
        para.setBulletType(type);
        mObjectText.appendTextParagraph(para);
    }

    /**
     * Removes from the object every span whose type code is 16.
     */
    private void removeComposingSpans() {
        Log.i(TAG, "removeComposingSpans()");

        if (mObjectText == null) {
            return;
        }
        ArrayList<SpenTextSpanBase> spanList = mObjectText.getTextSpan();
        if (spanList != null && spanList.size() > 0) {
            for (SpenTextSpanBase span : spanList) {
                if (span.getType() == 16) {
                    mObjectText.removeTextSpan(span);
                }
            }
        }
    }

    /**
     * Removes from the object every span whose type code is 15.
     */
    private void removeBackgroundSpans() {
        Log.i(TAG, "removeBackgroundSpans()");

        if (mObjectText == null) {
            return;
        }
        ArrayList<SpenTextSpanBase> spanList = mObjectText.getTextSpan();
        if (spanList != null && spanList.size() > 0) {
            for (SpenTextSpanBase span : spanList) {
                if (span.getType() == 15) {
                    mObjectText.removeTextSpan(span);
                }
            }
        }
    }

    /**
     * Debug output controlled by mDebugLevel, not by DBG.
     */
    private void printLog(String tag, String log) {
        if (mDebugLevel > 0) {
            Log.d(tag, log);
        }
    }

    /**
     * Returns the handle stored in mNativeTextView, with 0 taken as failure by every caller.
     */
    private static native long Native_init();

    /**
     * Binds the native view to this Java view and its context right after creation in init.
     */
    private static native boolean Native_construct(long nTextView, Context context, WritingTextBox view);

    /**
     * Called once from close(), after which the handle is reset to 0.
     */
    private static native void Native_finalize(long nTextView);

    /**
     * Fills rect with the cursor rectangle and returns success; used to place the delete popup.
     */
    private static native boolean Native_getRelativeCursorRect(long nTextView, RectF rect);

    private static native void Native_update(long nTextView);

    /**
     * Gives the native view the key's action, code, times, repeat count, adjusted meta state and
     * flags; true means it consumed the key.
     */
    private static native boolean Native_onKeyEvent(long nTextView, int action, int keyCode, long downTime, long eventTime, int repeatCount, int metaState, int flags);

    /**
     * Fills rect with the selection's bounds relative to the view and returns success; used by
     * selectAll and getSelectedRect.
     */
    private static native boolean Native_getRelativeSelectedRect(long nTextView, RectF rect);
}
