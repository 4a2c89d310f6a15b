/*
 * Holds string constants for parameter names and yes/no attribute values, plus two static
 * converters: one turns lowercase underscore pen names into entries of
 * SettingViewDefaultInfo.penName, the other turns color names into packed ARGB ints. All members
 * are static, and the class has only an empty package-private constructor.
 */
package com.samsung.android.sdk.composer.writing;

/*package*/class WritingNLG {

    // NLG parameters
    static final String NLG_PREFIX = "SamsungNotes_";
    static final String PARAM_ATTR_ALREADY = "Already";
    static final String PARAM_ATTR_POSSIBLE = "Possible";
    static final String PARAM_ATTR_VALID = "Valid";
    static final String PARAM_ATTR_EXIST = "Exist";
    static final String PARAM_ATTR_ALREADY_ON = "AlreadyOn";
    static final String PARAM_ATTR_ALREADY_OFF = "AlreadyOff";
    public static final String PARAM_ATTR_VAL_YES = "yes";
    public static final String PARAM_ATTR_VAL_NO = "no";
    static final String PARAM_ATTR_STATE = "State";
    static final String PARAM_ATTR_MODE_ALREADY = "ModeAlready";
    static final String PARAM_ATTR_SIZEMAX = "Max";
    static final String PARAM_ATTR_SIZEMIN = "Min";

    static final String PARAM_NAME_PENSIZE = "PenSize";
    static final String PARAM_NAME_PEN_COLOR = "PenColor";
    /**
     * Differs from PARAM_NAME_PEN_COLOR only in the case of one letter; as Java strings the two
     * are distinct values.
     */
    static final String PARAM_NAME_PEN_COLOR2 = "Pencolor";
    static final String PARAM_NAME_UNDO = "Undo";
    static final String PARAM_NAME_REDO = "Redo";

    static final String PARAM_NAME_PEN_MODE = "Penmode";
    static final String PARAM_NAME_ERASE = "Erase";
    static final String PARAM_NAME_ERASE_MODE = "Erasemode";
    static final String PARAM_NAME_SELECTION_MODE = "Selectionmode";
    static final String PARAM_NAME_SPUIT = "EyedropperTool";
    static final String PARAM_NAME_PEN_SETTING_OPEN = "PenSettings_open";
    static final String PARAM_NAME_ERASER_SETTING_OPEN = "EraserSettings_open";
    static final String PARAM_NAME_SELECTION_MODE_OPEN = "SelectionMode_open";
    static final String PARAM_NAME_PEN_COLOPICKER = "PencolorPicker";
    /**
     * Differs from PARAM_NAME_PENSIZE only in letter case, so the two are distinct string values.
     */
    static final String PARAM_NAME_PEN_SIZE = "Pensize";
    static final String PARAM_NAME_RECENT_COLOR_INDEX = "RecentColorIndex";
    static final String PARAM_NAME_RECENTLY_USED_COLOR = "RecentlyUsedColor";
    static final String PARAM_NAME_ERASE_TOUCHEDAREA = "Eraser_touchedarea";
    static final String PARAM_NAME_ERASE_LINEBYLINE = "Eraser_linebyline";
    static final String PARAM_NAME_EASY_WRITING_PAD = "Open_EasyWritingPad";
    static final String PARAM_NAME_RECTANGLE_SELECTION_MODE = "RectangleSelectionmode";
    static final String PARAM_NAME_LASSO_SELECTION_MODE = "LassoSelectionMode";


    static final String HANDWRITING = "HandWriting";

    // Strings used in convertPenName()
    private static final String PEN_NAME_FOUNTAIN = "fountain_pen";
    private static final String PEN_NAME_CALLIGRAPHY = "calligraphy_pen";
    private static final String PEN_NAME_PEN = "pen";
    private static final String PEN_NAME_PENCIL = "pencil";
    private static final String PEN_NAME_HIGHLIGHT = "highlighter_pen";
    private static final String PEN_NAME_CALLIGRAPHY_BRUSH = "calligraphy_brush";

    // Strings used in convertPenColor()
    private static final String PEN_COLOR_RED = "red";
    private static final String PEN_COLOR_ORANGE = "orange";
    private static final String PEN_COLOR_YELLOW = "yellow";
    private static final String PEN_COLOR_LIGHTGREEN = "light_green";
    private static final String PEN_COLOR_LIGHTBLUE = "light_blue";
    private static final String PEN_COLOR_BLUE = "blue";
    private static final String PEN_COLOR_PURPLE = "purple";
    private static final String PEN_COLOR_GREY = "grey";
    private static final String PEN_COLOR_BLACK = "black";

    /**
     * Convert String used in Pen setting to String used in SettingViewDefaultInfo.
     *
     * @param name String name to convert
     * @return converted Pen name
     */
    static String convertPenName(String name) {
        // Matching is exact and case-sensitive, because compareTo returns 0 only for identical
        // strings. The six names map in order to indices 0 to 5 of penName; for example, "pencil"
        // gives penName[3]. An unmatched name returns null, and a null name throws
        // NullPointerException.
        if (name.compareTo(PEN_NAME_FOUNTAIN) == 0) {
            return SettingViewDefaultInfo.penName[0];
        }
        if (name.compareTo(PEN_NAME_CALLIGRAPHY) == 0) {
            return SettingViewDefaultInfo.penName[1];
        }
        if (name.compareTo(PEN_NAME_PEN) == 0) {
            return SettingViewDefaultInfo.penName[2];
        }
        if (name.compareTo(PEN_NAME_PENCIL) == 0) {
            return SettingViewDefaultInfo.penName[3];
        }

        if (name.compareTo(PEN_NAME_HIGHLIGHT) == 0) {
            return SettingViewDefaultInfo.penName[4];
        }

        if (name.compareTo(PEN_NAME_CALLIGRAPHY_BRUSH) == 0) {
            return SettingViewDefaultInfo.penName[5];
        }
        return null;
    }

    // case-sensitive color name = "red", "orange", "yellow", "light_green", etc...; 0 if unknown
    public static int convertPenColor(String color) {
        // Every matched name gives a fully opaque color with alpha byte 0xFF; for example, "grey"
        // returns 0xFFA5A5A5. A null argument throws NullPointerException, since compareTo is
        // called on it.
        if (color.compareTo(PEN_COLOR_RED) == 0) {
            return 0xFFF44336;
        } else if (color.compareTo(PEN_COLOR_ORANGE) == 0) {
            return 0xFFFF9800;
        } else if (color.compareTo(PEN_COLOR_YELLOW) == 0) {
            return 0xFFFFEB3B;
        } else if (color.compareTo(PEN_COLOR_LIGHTGREEN) == 0) {
            return 0xFF8BC34A;
        } else if (color.compareTo(PEN_COLOR_LIGHTBLUE) == 0) {
            return 0xFF03A9F4;
        } else if (color.compareTo(PEN_COLOR_BLUE) == 0) {
            return 0xFF0338D0;
        } else if (color.compareTo(PEN_COLOR_PURPLE) == 0) {
            return 0xFFA703D0;
        } else if (color.compareTo(PEN_COLOR_GREY) == 0) {
            return 0xFFA5A5A5;
        } else if (color.compareTo(PEN_COLOR_BLACK) == 0) {
            return 0xFF252525;
        } else {
            // Zero has alpha 0 and differs from every matched result, so a caller can test for it
            // to detect an unknown name.
            return 0x00000000;
        }
    }

    /**
     * These hold the same values convertPenColor returns, written in lowercase hex; each one
     * matches the color name with the same word.
     */
    private static final int COLOR_RED = 0xfff44336;
    private static final int COLOR_ORANGE = 0xffff9800;
    private static final int COLOR_YELLOW = 0xffffeb3b;
    private static final int COLOR_LIGHT_GREEN = 0xff8bc34a;
    private static final int COLOR_LIGHT_BLUE = 0xff03a9f4;
    private static final int COLOR_BLUE = 0xff0338d0;
    private static final int COLOR_PURPLE = 0xffa703d0;
    private static final int COLOR_GREY = 0xffa5a5a5;
    private static final int COLOR_BLACK = 0xff252525;

    /**
     * Has no state to set up, since every member is static.
     */
    WritingNLG() {
    }
}
