package com.samsung.android.sdk.pen.engine;

import android.graphics.RectF;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectShape;

/**
 * The interface for Spen SDK internal text object.
 */
interface SpenTextBoxInterface {

    /**
     * Callbacks a text box sends to its host about selection, cursor, focus, settings and the more
     * button.
     */
    interface ActionListener {
        /**
         * Called when the selection area changes.
         *
         * @param start The position of the starting character among the selected characters.
         * @param end The position of the ending character among the selected characters.
         */
        boolean onSelectionChanged(int start, int end);

        /**
         * Called when the object's cursor handle location is updated.
         *
         * @param cursorRect  The object's cursor handle location.
         */
        void onUpdateCursorRect(RectF cursorRect);

        /**
         * Called when the text editable focus changes.
         *
         * @param hasFocus The new focus state.
         */
        void onFocusChanged(boolean hasFocus);

        /**
         * Called when the text setting info changes.
         *
         * @param settingInfo The text setting info.
         */
        void onSettingTextInfoChanged(SpenSettingTextInfo settingInfo);

        /**
         * Called when the more button is pressed.
         *
         * @param object The object with the button action.
         */
        void onMoreButtonDown(SpenObjectShape object);
    }

    /**
     * A text limit value meaning no limit on input length.
     */
    static final int TEXT_INPUT_UNLIMITED = -1;
    /**
     * Default left margin used for the text box border.
     */
    static final int DEFAULT_BORDER_LEFT_MARGIN = 3;

    /**
     * Sets whether the text object is editable.
     *
     * @param editable Set the editable of text object. TRUE to enable the text editable or FALSE to disable.
     */
    void setEditable(boolean editable);

    /**
     * Checks whether the text object is editable.
     *
     * @return TRUE if the text object is editable and FALSE otherwise.
     */
    boolean isEditable();

    /**
     * Sets the text cursor position.
     *
     * @param index The position for cursor.
     */
    void setTextCursorPosition(int index);

    /**
     * @return The text cursor position
     */
    int getTextCursorPosition();

    /**
     * @param start The start index of the selection
     * @param end The end index of the selection
     */
    void setSelection(int start, int end);

    /**
     * Selects all text.
     */
    void selectAllText();

    /**
     * Returns the cursor handle location on the parent layout in the workspace.
     *
     * @return The cursor handle location on the parent layout
     */
    RectF getCursorRect();

    /**
     * Returns the string value in the text object.
     *
     * @param printable Sets whether the mentions are included in the returned string.
     *                  TRUE to include, FALSE to not include the mentions
     * @return The string value
     */
    String getText(boolean printable);

    /**
     * @param text The appended text
     */
    void appendText(String text);

    /**
     * @param text The text to set
     */
    void setText(String text);

    /**
     * Removes the text.
     */
    void removeText();

    /**
     * @param limit The number of text input limit
     */
    void setTextLimit(int limit);

    /**
     * @return The number of text input limit
     */
    int getTextLimit();

    /**
     * Shows soft input.
     */
    void showSoftInput();

    /**
     * Hides soft input.
     */
    void hideSoftInput();

    /**
     * Sets whether the text object fits according to the size of the text input.
     *
     * @param fit Set if TRUE to fit the text object's size to the text input
     *            if FALSE to not fit the size.
     */
    void fit(boolean fit);

    /**
     * Sets the contextMenu for text selection.
     *
     * @param contextMenu The text contextMenu.
     */
    void setTextSelectionContextMenu(SpenContextMenu contextMenu);

    /**
     * Checks whether the text object is selected on the key input.
     *
     * @return TRUE if selected by key input.
     */
    boolean isSelectByKey();

    /**
     * Sets the text's setting information.
     *
     * @param settingInfo The text setting information
     */
    void setTextSettingInfo(SpenSettingTextInfo settingInfo);

    /**
     * Gets the text's setting information.
     *
     * @return The text's setting information
     */
    SpenSettingTextInfo getTextSettingInfo();

    /**
     * Sets the external margin of the text object.
     *
     * @param left The left margin
     * @param top The top margin
     * @param right The right margin
     * @param bottom The bottom margin
     */
    void setMargin(int left, int top, int right, int bottom);
}
