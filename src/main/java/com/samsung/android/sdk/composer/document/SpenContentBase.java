package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

import java.util.ArrayList;

/**
 * Java side of a content item held by the native layer. Each accessor forwards to a native method,
 * and most setters turn a false return into an unchecked exception using the error code from
 * SpenError.getError().
 */
public class SpenContentBase {

    /**
     * Identifies the native counterpart. It starts at -1 and is never assigned in this class, so
     * any other value must be written from native code. equals() and hashCode() use only this field.
     */
    private int mHandle;

    /**
     *  Content type value. This type is same as a composer object type.
     * <ul>
     * <li>{@link #TYPE_NONE}</li>
     * <li>{@link #TYPE_TEXT}</li>
     * <li>{@link #TYPE_IMAGE}</li>
     * <li>{@link #TYPE_HANDWRITING}</li>
     * <li>{@link #TYPE_DRAWING}</li>
     * <li>{@link #TYPE_WEB}</li>
     * <li>{@link #TYPE_MAP}</li>
     * <li>{@link #TYPE_VOICE}</li>
     * <li>{@link #TYPE_PDF}</li>
     * <li>{@link #TYPE_VIDEO}</li>
     * </ul>
     */
    private final int mType;
    
    /**
     *  Undefined type. This value isn't valid, only guard state.
     */
    public static final int TYPE_NONE = 0;

    /**
     * Text type. It is composed of {@link SpenContentText}
     */
    public static final int TYPE_TEXT = 1;

    /**
     * Image type. It is composed of {@link SpenContentImage}
     */
    public static final int TYPE_IMAGE = 2;

    /**
     * HandWriting type. It is composed of {@link SpenContentHandWriting}
     */
    public static final int TYPE_HANDWRITING = 3;

    /**
     * Drawing type. It is composed of {@link SpenContentDrawing}
     */
    public static final int TYPE_DRAWING = 4;

    /**
     * Web type. It is composed of {@link SpenContentWeb}
     */
    public static final int TYPE_WEB = 5;

    /**
     * Map type. It is composed of {@link SpenContentMap}
     */
    public static final int TYPE_MAP = 6;

    /**
     * Voice type. It is composed of {@link SpenContentVoice}
     */
    public static final int TYPE_VOICE = 7;

    /**
     * Pdf type. It is composed of {@link SpenContentPdf}
     */
    public static final int TYPE_PDF = 8;

    /**
     * Video type. It is composed of {@link SpenContentVideo}
     */
    public static final int TYPE_VIDEO = 9;

    /**
     * Task id for general text
     */
    public static final int TASK_NONE	= 0;

    /**
     * Task id for todo list.
     */
    public static final int TASK_TODO	= 1;

    /**
     * Task id for done list.
     */
    public static final int TASK_DONE	= 2;

    /**
     * Task id for bullet list.
     */
    public static final int TASK_BULLET	= 3;

    /**
     * Task id for number list.
     */
    public static final int TASK_NUMBER = 4;

    /**
     * Initial state.
     */
    public static final int STATE_NONE		= 0;

    /**
     * Pre process.
     */
    public static final int STATE_INIT		= 1;

    /**
     * Ready state.
     */
    public static final int STATE_READY		= 2;

    /**
     * Running state.
     */
    public static final int STATE_RUNNING	= 3;

    /**
     * Done state.
     */
    public static final int STATE_DONE		= 4;

    /**
     * Error state.
     */
    public static final int STATE_FAIL		= 5;

    /**
     * Error state for Exception.
     */
    public static final int STATE_EXCEPTION	= 6;

    /**
     * Canceled state.
     */
    public static final int STATE_CANCELED	= 7;

    /**
     * Stores the content type for subclasses. The handle starts at -1, meaning no native object is
     * attached yet.
     */
    protected SpenContentBase(int type) {
        mType = type;
        mHandle = -1;
    }
    

    private native          void                    ContentBase_finalize();

    /**
     * Releases the native side first. super.finalize() runs in the finally block so it still runs
     * if the native call throws.
     */
    @Override
        protected void finalize() throws Throwable
        {
            try {
                ContentBase_finalize();
            } finally {
                super.finalize();
            }
            // Resets the handle to -1 only after both calls return normally. If either call
            // throws, the handle keeps its old value.
            mHandle = -1;

        }

    /**
     * Maps error 19 to SpenAlreadyClosedException, which names this object in its message. Every
     * other code goes to SpenError, which chooses the exception type.
     */
    private void throwUncheckedException(int errValue) {
        // 19: the native resource is already closed
        if (errValue == 19) {
            throw new SpenAlreadyClosedException("SpenContentBase(" + this + ") is already closed");
        }
        SpenError.ThrowUncheckedException(errValue);
    }

    /**
     * The base version does nothing. Each subclass overrides it to check the source type and then
     * copy through native code.
     */
    public void copy(SpenContentBase src) {
    	return;
    }

    /**
     *  Gets the type of the content.
     *
     * @return Type of the content<br>
     *         {@link #TYPE_TEXT}, {@link #TYPE_IMAGE}, {@link #TYPE_MAP}, {@link #TYPE_WEB}, {@link #TYPE_HANDWRITING}, {@link #TYPE_DRAWING}, {@link #TYPE_VOICE}, {@link #TYPE_PDF} or {@link #TYPE_VIDEO}
     */
    public          int                                             getType() {
        // The type comes from the native object, not from mType. Subclass copy() checks rely on
        // this native value.
        return ContentBase_getType();
    }

    private native          int                                             ContentBase_getType();

    /**
     *  Sets the path of the thumbnail image file which is used for composer work book.
     *  @param path Path of the thumbnail image file including file name.
     *  @throws IllegalArgumentException if the file can not be opened.
     */
    public          void                                    setThumbnailPath(String path) {
        // A false return means failure, and the cause is read from SpenError right after the call.
        if (ContentBase_setThumbnailPath(path) == false) {
            // 11: the file can not be opened
            if (SpenError.getError() == 11) {
                throw new IllegalArgumentException("E_FILE_CAN_NOT_OPEN");
            } else {
                throwUncheckedException(SpenError.getError());
            }
        }

        return;
    }

    private native          boolean                                 ContentBase_setThumbnailPath(String path);

    /**
     *  Gets the path of the thumbnail image file which is used for composer work book.
     *
     * @return Path of the thumbnail image file
     */
    public          String                                  getThumbnailPath() {
        return ContentBase_getThumbnailPath();
    }

    private native          String                                  ContentBase_getThumbnailPath();

    /**
     *  Sets the task ID.
     * @param taskId Task ID. Possible values as follows :
     * 						<ul>
     *							<li>{@link #TASK_NONE}</li>
     *							<li>{@link #TASK_TODO}</li>
     *							<li>{@link #TASK_DONE}</li>
     *							<li>{@link #TASK_BULLET}</li>
     *							<li>{@link #TASK_NUMBER}</li>
     *						</ul>
     */
    public          void                                    setTaskId(int taskId) {
        // Values outside the TASK_* range are not checked here; only a false return from native
        // code produces an exception.
        if (ContentBase_setTaskId(taskId) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentBase_setTaskId(int taskId);

    /**
     *  Gets the task ID.
     * @return containing task ID. Possible values as follows :
     * 						<ul>
     *							<li>{@link #TASK_NONE}</li>
     *							<li>{@link #TASK_TODO}</li>
     *							<li>{@link #TASK_DONE}</li>
     *							<li>{@link #TASK_BULLET}</li>
     *							<li>{@link #TASK_NUMBER}</li>
     *						</ul>
     */
    public          int                                             getTaskId() {
        return ContentBase_getTaskId();
    }

    private native          int                                             ContentBase_getTaskId();

    /**
     *  Sets the task number in the number list to allow to set the second digit of the number list.
     * @param taskNumber taskNumber to need be set.
     */
    public          void                                    setTaskNumber(int taskNumber) {
        // No range check is done in Java. Validation, if any, happens in native code.
        if (ContentBase_setTaskNumber(taskNumber) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentBase_setTaskNumber(int taskNumber);

    /**
     *  Gets the task number in the number list.
     *
     * @return a task number
     */
    public          int                                             getTaskNumber() {
        return ContentBase_getTaskNumber();
    }

    private native          int                                             ContentBase_getTaskNumber();

    /**
     *  Sets the task style.
     * @param taskStyle taskStyle to be set.
     */
    public          void                                    setTaskStyle(int taskStyle) {
        if (ContentBase_setTaskStyle(taskStyle) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentBase_setTaskStyle(int taskStyle);

    /**
     *  Gets the task style.
     *
     * @return a task style.
     */
    public          int                                             getTaskStyle() {
        return ContentBase_getTaskStyle();
    }

    private native          int                                             ContentBase_getTaskStyle();

    /**
     * Takes one of the STATE_* values. Java does not check the range.
     */
    public          void                                    setState(int state) {
        if (ContentBase_setState(state) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentBase_setState(int state);

    public          int                                             getState() {
        return ContentBase_getState();
    }

    private native          int                                             ContentBase_getState();

    /**
     * Changing the text may affect span indexes. getLength() reports the native text length.
     */
    public          void                                    setText(String text) {
        if (ContentBase_setText(text) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentBase_setText(String text);

    public          String                                  getText() {
        return ContentBase_getText();
    }

    private native          String                                  ContentBase_getText();

    /**
     *  Sets the height of the spenObject.
     *  @param height this value is set by composer view.
     */
    public          void                                    setItemHeight(int height) {
        // This value is written by the composer view and stored in the native object.
        if (ContentBase_setItemHeight(height) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    private native          boolean                                 ContentBase_setItemHeight(int height);

    public          int                                             getItemHeight() {
        return ContentBase_getItemHeight();
    }

    private native          int                                             ContentBase_getItemHeight();

    /**
     * This method overrides {@link java.lang.Object#equals(Object)}.
     */
    @Override
        public boolean equals(Object o) {
            // Two instances are equal when their native handles match. Note that two unattached
            // objects both have handle -1 and so also compare equal.
            if (o instanceof SpenContentBase)
                return mHandle == ((SpenContentBase)o).mHandle;
            return false;
        }

    /**
     * This method overrides {@link java.lang.Object#hashCode()}, matching equals().
     */
    @Override
        public int hashCode() {
            return mHandle;
        }
    
    /**
     * Replaces the span list in native code. A false return becomes an exception.
     */
    public          void                                    setSpan(ArrayList<SpenTextSpan> spanList) {
        if (ContentBase_setSpan(spanList) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    public          ArrayList<SpenTextSpan>                 getSpan() {
        return ContentBase_getSpan();
    }

    /**
     * Returns the spans that overlap the range from startIndex to endIndex, as defined by the
     * native layer. No bounds check is done here.
     */
    public          ArrayList<SpenTextSpan>                 findSpan(int startIndex, int endIndex) {
        return ContentBase_findSpan(startIndex, endIndex);
    }

    public          void                                    removeSpan(SpenTextSpan span) {
        if (ContentBase_removeSpan(span) == false) {
            throwUncheckedException(SpenError.getError());
        }
        return;
    }

    public          void                                    appendSpan(SpenTextSpan span) {
        if (ContentBase_appendSpan(span) == false) {
            throwUncheckedException(SpenError.getError());
        }

        return;
    }

    /**
     * Reports the native dirty flag. clearChangedFlag() resets it, for example after saving.
     */
    public          boolean                                 isChanged() {
        return ContentBase_isChanged();
    }

    public          void                                    clearChangedFlag() {
        ContentBase_clearChangedFlag();
    }

    /**
     *  Returns the text length
     * @return text length
     */
    public          int                                     getLength() {
        return ContentBase_getLength();
    }

    private native          boolean                                 ContentBase_setSpan(ArrayList<SpenTextSpan> spanList);

    private native          ArrayList<SpenTextSpan>                 ContentBase_getSpan();

    private native          ArrayList<SpenTextSpan>                 ContentBase_findSpan(int startIndex, int endIndex);

    private native          boolean                                 ContentBase_removeSpan(SpenTextSpan span);

    private native          boolean                                 ContentBase_appendSpan(SpenTextSpan span);

    private native          boolean                                 ContentBase_isChanged();

    private native          void                                    ContentBase_clearChangedFlag();

    private native          int                                     ContentBase_getLength();
}
