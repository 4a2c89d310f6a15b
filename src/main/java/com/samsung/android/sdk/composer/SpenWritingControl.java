package com.samsung.android.sdk.composer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.composer.writing.WritingManager;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.util.SpenError;

/**
 * Facade over a WritingManager; after close() every method turns into a no-op or returns null,
 * false or 0 instead of failing, except setWritingControlListener, which dereferences the manager
 * unguarded.
 */
public class SpenWritingControl {

    private WritingManager mWritingManager;

    /**
     * The manager is not checked for null here; a null manager makes this control behave as if
     * already closed.
     */
    protected SpenWritingControl(WritingManager manager) {
        mWritingManager = manager;
    }

    /**
     * Drops the manager reference so later calls fall through their null checks; calling close()
     * twice is harmless.
     */
    protected void close() {
        mWritingManager = null;
    }

    /**
     * The int values are never read in this class; command() switches on the enum constants
     * themselves, so reordering or renumbering does not change dispatch.
     */
    public enum CommandType {
        isPenMode(1),
        setPenMode(2),
        getCurrentPenType(3),
        setPenType(4),
        getCurrentPenColor(5),
        setPenColor(6),
        isSelectionMode(7),
        setSelectionMode(8),
        setSelectionType(9),
        getSelectionType(10),
        isSelectionModePossible(11),
        openSelectionSetting(12),
        closeSelectionSetting(13),
        isSelectionSettingOpened(14),
        isEraserMode(15),
        setEraserMode(16),
        isEraserPossible(17),
        getEraserType(18),
        setEraserType(19),
        deleteAll(20),
        getMaxPenSizeLevel(21),
        getMinPenSizeLevel(22),
        getCurrentPenSizeLevel(23),
        setPenSizeLevel(24),
        openPenSetting(25),
        closePenSetting(26),
        isPenSettingOpened(27),
        openEraserSetting(28),
        closeEraserSetting(29),
        isEraserSettingOpened(30),
        openColorPicker(31),
        closeColorPicker(32),
        isColorPickerOpened(33),
        openSpuit(34),
        closeSpuit(35),
        isSpuitOpened(36),
        selectRecentColorPickerColor(37),
        hasRecentColorPickerColor(38),
        getCurrentColorPickerColor(39),
        getNewColorPickerColor(40),
        openEasyWritingPad(41),
        closeEasyWritingPad(42),
        isEasyWritingPadOpened(43),
        isUndoPossible(44),
        undo(45),
        isRedoPossible(46),
        redo(47);
        
        /**
         * Private and unused by the shown code, so it carries no meaning for command() callers.
         */
        final private int value;

        CommandType(int value) {
            this.value = value;
        }
    }

    /**
     * Values run contiguously from 0x01 to 0x20; executeBixby ignores them and returns null.
     */
    public enum BixbyType {
        HwPen(0x00000001),
        HwPenType(0x00000002),
        HwBroadPen(0x00000003),
        HwFinePen(0x00000004),
        HwPenColor(0x00000005),
        HwEraser(0x00000006),
        HwStrokeEraser(0x00000007),
        HwSelectionEraser(0x00000008),
        HwDeleteAll(0x00000009),
        HwSelectionMode(0x0000000A),
        HwFreeSelectionMode(0x0000000B),
        HwRectSelectionMode(0x0000000C),
        HwUndo(0x0000000D),
        HwRedo(0x0000000E),
        HwPageExpand(0x0000000F),
        HwOpenPenSetting(0x00000010),
        HwClosePenSetting(0x00000011),
        HwOpenEraserSetting(0x00000012),
        HwCloseEraserSetting(0x00000013),
        HwOpenSelectionSetting(0x00000014),
        HwCloseSelectionSetting(0x00000015),
        HwOpenColorPicker(0x00000016),
        HwCloseColorPicker(0x00000017),
        HwSpuitToolOn(0x00000018),
        HwSpuitToolOff(0x00000019),
        HwRecentColor(0x0000001A),
        HwSelectedRecentColor(0x0000001B),
        HwPenMaxSize(0x0000001C),
        HwPenMinSize(0x0000001D),
        HwPenStep(0x0000001E),
        HwOpenEasyWritingPad(0x0000001F),
        HwCloseEasyWritingPad(0x00000020);

        final public int value;

        BixbyType(int value) {
            this.value = value;
        }
    }

    /**
     * Plain mutable holder; only type is set by the constructor, the other fields stay null or
     * false until assigned.
     */
    public static class BixbyResult {
        public BixbyType type;  // The enumeration  of the Bixby type.
        public String stateId;
        public String parameterName;
        public String parameterValue;
        public String parameterAttribute;
        public boolean response;


        public BixbyResult(BixbyType bixbyType){
            type = bixbyType;
        }
    }

    /**
     * Unlike the other public methods this one has no null check, so calling it after close()
     * throws NullPointerException.
     */
    public void setWritingControlListener(SpenWritingControlListener listener) {
        mWritingManager.setActionListener(listener);
    }

    /**
     * Closes the <i>Setting View Control</i>.
     *
     * @see #updateCanvas()
     */
    public void closeControl() {
        if (mWritingManager != null) {
            mWritingManager.getSettingViewManager().closeControl();
        }
    }

    /**
     * Updates the current view content.
     *
     * @see #closeControl()
     * @see #getThumbnail()
     */
    public void updateCanvas() {
        if (mWritingManager != null) {
            mWritingManager.updateCanvas();
        }
    }

    /**
     * Gets the location of the paste operation.
     *
     * @return The location coordinates (x, y) where paste occurs.
     */
    public PointF getPasteLocation() {
        if (mWritingManager == null) {
            return null;
        }

        return mWritingManager.getPasteLocation();
    }

    /**
     * Gets the thumbnail image of the selected data.
     *
     * @return The thumbnail of the selected data.
     * @see #getDrawnRect()
     */
    public Bitmap getThumbnail() {
        if (mWritingManager == null) {
            return null;
        }

        // Assumes getSelectedData() never returns null while the manager is live; only the manager
        // itself is null-checked.
        return mWritingManager.getSelectedData().thumbnail;
    }

    /**
     * Appends text to the text box.
     *
     * @param text The text that needs to be appended.
     */
    public void appendText(String text) {
        // Null text is rejected before the closed-state check, so a null argument fails even on a
        // closed control.
        if (text == null) {
            // Error code 7 is shared by every null-argument check in this class; the return after
            // it only matters if the call does not throw.
            SpenError.ThrowUncheckedException(7);
            return;
        }
        
        if (mWritingManager != null) {
            mWritingManager.appendText(text);
        }
    }

    /**
     * Removes text that is selected in the text box.
     */
    public void removeText() {
        if (mWritingManager != null) {
            mWritingManager.removeText();
        }
    }

    /**
     * Gets selected text of text box.
     *
     * @return The content of selected text area.
     */
    public String getSelectedText() {
        if (mWritingManager == null) {
            return null;
        }

        return mWritingManager.getSelectedText();
    }

    /**
     * Selects all text area of the current text box workspace.
     * 
     * @see #canSelectAllText()
     */
    public void selectAllText() {
        if (mWritingManager != null) {
            mWritingManager.selectAllText();
        }
    }

    /**
     * Checks whether it is possible to select all text area.
     *
     * @return Whether it is possible to select all text area.
     * @see #selectAllText()
     */
    public boolean canSelectAllText() {
        if (mWritingManager == null) {
            return false;
        }
        return mWritingManager.canSelectAllText();
    }

    /**
     * Applies changed text settings.
     *
     * @param textInfo Text setting information that has been changed.
     * @param type The type of text setting that has been changed.
     */
    public void updateTextSettingInfo(SpenSettingTextInfo textInfo,
                                      TextSpanType type) {
        if (mWritingManager != null) {
            mWritingManager.setTextSettingInfo(textInfo, type);
        }
    }

    /**
     * Gets the drawn rectangle.
     *
     * @return The drawn rectangle.
     * @see #getThumbnail()
     */
    public RectF getDrawnRect() {
        if (mWritingManager == null) {
            return null;
        }
        return mWritingManager.getDrawnRect();
    }

    /**
     * Plays inserted video.
     *
     * @param base The video object that needs to be played.
     * @return The video play status of the video object specified.
     */
    public boolean playVideo(SpenObjectBase base) {
        if (mWritingManager == null) {
            return false;
        }

        return mWritingManager.playVideo(base);

    }

    /**
     * Stops the action mode in progress.
     */
    public void stopActionMode() {
        if (mWritingManager != null) {
            mWritingManager.stopActionMode();
        }
    }

    /**
     * Appends an <i>Text</i> object to the <i>Drawing Area</i>.
     *
     * @param filePath The value passed for the Text object.
     */
    public void appendTextObject(String filePath) {
        // Same ordering as appendText: argument validation runs first, then the manager check.
        if (filePath == null) {
            SpenError.ThrowUncheckedException(7);
            return;
        }

        if (mWritingManager != null) {
            mWritingManager.appendTextObject(filePath);
        }
    }

    /**
     * Appends an <i>Image</i> object to the <i>Drawing Area</i>.
     *
     * @param filePath The file path of the image that needs to be inserted.
     */
    public void appendImageObject(String filePath) {
        // A non-null but empty or missing path is passed through unchecked; only null is rejected
        // here.
        if (filePath == null) {
            SpenError.ThrowUncheckedException(7);
            return;
        }

        if (mWritingManager != null) {
            mWritingManager.appendImageObject(filePath);
        }
    }

    /**
     * Shows the <i>Tool Bar</i>.
     */
    public void showToolbar() {
        if (mWritingManager != null) {
            mWritingManager.setToolbarVisible(true);
        }
    }

    /**
     * Hides the <i>Tool Bar</i>.
     */
    public void hideToolbar() {
        if (mWritingManager != null) {
            mWritingManager.setToolbarVisible(false);
        }
    }

    /**
     * Undoes the most recently performed action that can be canceled.
     */
    public void undo() {
        if (mWritingManager != null) {
            mWritingManager.undo();
        }
    }

    /**
     * Redoes the most recent canceled action.
     */
    public void redo() {
        if (mWritingManager != null) {
            mWritingManager.redo();
        }
    }

    /**
     * Checks whether to undo the current state.
     *
     * @return Whether to undo.
     * @see #isRedoable()
     */
    public boolean isUndoable() {
        if (mWritingManager == null) {
            return false;
        }

        return mWritingManager.isUndoable();
    }

    /**
     * Checks whether to redo the current state.
     *
     * @return Whether to redo.
     * @see #isUndoable()
     */
    public boolean isRedoable() {
        if (mWritingManager == null) {
            return false;
        }

        return mWritingManager.isRedoable();
    }

    /**
     * Cancels the calculation for the given view tag.
     *
     * @param viewTag The tag associated with the view that is triggered.
     * @see #applyToCalculation(int)
     */
    public void cancelToCalculation(int viewTag) {
        if (mWritingManager != null) {
            mWritingManager.cancelToCalculation(viewTag);
        }
    }

    /**
     * Applies the calculation for the given view tag.
     *
     * @param viewTag The tag associated with the view that is triggered.
     * @see #cancelToCalculation(int)
     */
    public void applyToCalculation(int viewTag) {
        if (mWritingManager != null) {
            mWritingManager.applyToCalculation(viewTag);
        }
    }

    /**
     * Requests a shape recognition operation.
     */
    public void requestShapeRecognition() {
        if (mWritingManager != null) {
            mWritingManager.requestShapeRecognition();
        }
    }

    /**
     * Hides the Color Picker Popup that is shown.
     */
    public void hideColorPickerPopup() {
        if (mWritingManager != null) {
            mWritingManager.getSettingViewManager().hideColorPickerPopup();
        }
    }

    /**
     * Checks whether the Color Picker Popup is shown.
     *
     * @return Whether the <i>Color Picker Popup</i> is shown.
     */
    public boolean isColorPickerPopupVisible() {
        if (mWritingManager == null) {
            return false;
        }

        return mWritingManager.getSettingViewManager().isColorPickerPopupShown();
    }

    /**
     * Sends a command to <i>Writing Control</i>.
     *
     * @param commandType A command to use with <i>Writing Control</i>.
     * @param arg Input parameters according to commands.
     * @return The result of the command, or <code>null</code> if it has none.
     */
    public Object command(CommandType commandType, Object arg) {
        // A closed control returns null for every command, including the boolean queries, so
        // callers unboxing the result must check for null first.
        if (mWritingManager == null) {
            return null;
        }

        switch (commandType) {
            case isPenMode:
                return mWritingManager.isPenMode();
            case isEraserMode:
                return mWritingManager.isEraserMode();
            case isSelectionMode:
                return mWritingManager.isSelectionMode();
            case setPenMode:
                mWritingManager.setPenMode();
                break;
            case setEraserMode:
                mWritingManager.setEraserMode();
                break;
            case setSelectionMode:
                mWritingManager.setSelectionMode();
                break;
            case getCurrentPenType:
                return mWritingManager.getSettingViewManager().currentPenType();
            case setPenType:
                // arg is cast without a check; a wrong type throws ClassCastException, and a null
                // arg passes the cast and goes on unchanged.
                mWritingManager.getSettingViewManager().setPenType((String) arg);
                break;
            case getCurrentPenColor:
                return mWritingManager.getSettingViewManager().currentPenColor();
            case setPenColor:
                // A null arg throws NullPointerException when the Integer is unboxed for the call;
                // other types throw ClassCastException.
                mWritingManager.getSettingViewManager().setPenColor((Integer) arg);
                break;
            case setSelectionType:
                mWritingManager.getSettingViewManager().setSelectionType((Integer) arg);
                break;
            case getSelectionType:
                return mWritingManager.getSettingViewManager().getSelectionType();
            case isEraserPossible:
                return mWritingManager.isEraserPossible();
            case getEraserType:
                return mWritingManager.getSettingViewManager().getEraserType();
            case setEraserType:
                mWritingManager.getSettingViewManager().setEraserType((Integer) arg);
                break;
            case isSelectionModePossible:
                return mWritingManager.isSelectionPossible();
            case deleteAll:
                mWritingManager.deleteAll();
                break;
            case getMaxPenSizeLevel:
                return mWritingManager.getSettingViewManager().getMaxPenSizeLevel();
            case getMinPenSizeLevel:
                return mWritingManager.getSettingViewManager().getMinPenSizeLevel();
            case getCurrentPenSizeLevel:
                return mWritingManager.getSettingViewManager().getCurrentPenSizeLevel();
            case setPenSizeLevel:
                mWritingManager.getSettingViewManager().setPenSizeLevel((Integer) arg);
                break;
            case openPenSetting:
                mWritingManager.openPenSetting();
                break;
            case closePenSetting:
                // closePenSetting, closeEraserSetting, closeSelectionSetting and closeSpuit all
                // call the same closeSetting(), so whichever setting view is open gets closed
                // regardless of which command was sent.
                mWritingManager.closeSetting();
                break;
            case isPenSettingOpened:
                return mWritingManager.getSettingViewManager().isPenSettingViewShown();
            case openEraserSetting:
                mWritingManager.openEraserSetting();
                break;
            case closeEraserSetting:
                mWritingManager.closeSetting();
                break;
            case isEraserSettingOpened:
                return mWritingManager.getSettingViewManager().isRemoverSettingViewShown();
            case openSelectionSetting:
                mWritingManager.openSelectionSetting();
                break;
            case closeSelectionSetting:
                mWritingManager.closeSetting();
                break;
            case isSelectionSettingOpened:
                return mWritingManager.getSettingViewManager().isSelectionSettingViewShown();
            case openColorPicker:
                mWritingManager.openColorPicker();
                break;
            case closeColorPicker:
                // The colour picked in the picker is committed to the pen before the view is
                // closed; reversing the order would close without applying the new colour.
                mWritingManager.getSettingViewManager().setPenColor(
                        mWritingManager.getSettingViewManager().getNewColorPickerColor());
                mWritingManager.closeSetting();
                break;
            case isColorPickerOpened:
                return mWritingManager.getSettingViewManager().isColorPickerPopupShown();
            case openSpuit:
                mWritingManager.openSpuit();
                break;
            case closeSpuit:
                mWritingManager.closeSetting();
                break;
            case isSpuitOpened:
                return mWritingManager.getSettingViewManager().isColorSpuitShown();
            case selectRecentColorPickerColor:
                mWritingManager.getSettingViewManager()
                        .selectRecentColorPickerColor((Integer) arg);
                break;
            case hasRecentColorPickerColor:
                return mWritingManager.getSettingViewManager()
                        .hasRecentColorPickerColor((Integer) arg);
            case getCurrentColorPickerColor:
                return mWritingManager.getSettingViewManager().getCurrentColorPickerColor();
            case getNewColorPickerColor:
                return mWritingManager.getSettingViewManager().getNewColorPickerColor();
            case openEasyWritingPad:
                mWritingManager.openEasyWritingPad();
                break;
            case closeEasyWritingPad:
                mWritingManager.closeEasyWritingPad();
                break;
            case isEasyWritingPadOpened:
                return mWritingManager.isEasyWritingPadOpened();
            case isUndoPossible:
                return mWritingManager.isUndoable();
            case undo:
                mWritingManager.undo();
                break;
            case isRedoPossible:
                return mWritingManager.isRedoable();
            case redo:
                mWritingManager.redo();
                break;
            // Unhandled constants fall through to return null, the same result as the set and
            // action commands.
            default:
                break;
        }

        // Every command that changes state returns null; only query commands return a boxed value.
        return null;
    }

    /**
     * Executes a Bixby action. Not supported; always returns <code>null</code>.
     *
     * @param type The Bixby type.
     * @param stateId The state id.
     * @param parameterAttribute The parameter of the action.
     * @param isViewMode Whether the view mode is on.
     *
     * @return Bixby Result.
     *
     * @see com.samsung.android.sdk.composer.SpenWritingControl.BixbyResult
     */
    public BixbyResult executeBixby(BixbyType type,
                                    String stateId,
                                    Object parameterAttribute,
                                    boolean isViewMode) {
        // All arguments are ignored.
        return null;
    }


    /**
     * Gets the total number of Image Objects.
     *
     * @return Number of Image Objects.
     */
    public int getImageObjectCount() {
        // Returns 0 after close(), which cannot be told apart from a document with no image
        // objects.
        return (mWritingManager != null) ? mWritingManager.getImageObjectCount() : 0;
    }


    /**
     * Stops or resumes touch handling.
     */
    public void stopTouch(boolean isStop) {
        // true stops touch handling and false resumes it; the call does nothing once closed.
        if (mWritingManager != null) {
            mWritingManager.stopTouch(isStop);
        }
    }

    /**
     * nativeInt is public and handed on with updateTextSettingInfo; renumbering changes the value
     * the receiving side sees.
     */
    public enum TextSpanType {
        TYPE_NONE(0),
        TYPE_FONT_COLOR(1),
        TYPE_FONT_SIZE(2),
        TYPE_FONT_NAME(3),
        TYPE_FONT_STYLE_BOLD(4),
        TYPE_FONT_STYLE_ITALIC(5),
        TYPE_FONT_STYLE_UNDERLINE(6),
        TYPE_PARAGRAPH_ALIGN(7),
        TYPE_PARAGRAPH_LINE_SPACING(8),
        TYPE_PARAGRAPH_LINE_INDENT(9),
        TYPE_PARAGRAPH_BULLET(10);

        final public int nativeInt;

        TextSpanType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }
}
