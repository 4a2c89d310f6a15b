package com.samsung.android.sdk.composer.writing;

/**
 * Represents handwriting setting view default data.
 */
public class SettingViewDefaultInfo {
    /**
     * String array of pen class names.
     */
    public static final String[] penName = {
            "com.samsung.android.sdk.pen.pen.preload.FountainPen",
            "com.samsung.android.sdk.pen.pen.preload.ObliquePen",
            "com.samsung.android.sdk.pen.pen.preload.InkPen",
            "com.samsung.android.sdk.pen.pen.preload.Pencil2",
            "com.samsung.android.sdk.pen.pen.preload.Marker",
            "com.samsung.android.sdk.pen.pen.preload.BrushPen"
    };

    /**
     * String array of pen drawable name.
     */
    public static final String[] penDrawableName = {
            "note_handwriting_toolbar_ic_fountain_pen",
            "note_handwriting_toolbar_ic_calligraphy_pen",
            "note_handwriting_toolbar_ic_pen",
            "note_handwriting_toolbar_ic_pencil",
            "note_handwriting_toolbar_ic_marker_pen",
            "note_handwriting_toolbar_ic_calligraphy_brush"
    };

    /**
     * Integer array of pen color.
     */

    public final int[] penColor = {
            -16566064,
            -14342875,
            -14342875,
            -14342875,
            2133140773,
            -14342875
    };

    /**
     * Float array of pen size.
     */
    public final float[] penSize = {
            40.0f,
            16.0f,
            10.0f,
            10.0f,
            40.0f,
            20.0f,
    };

    /**
     * Integer array of pen size level. (used in the case of variable
     * strokeWidth)
     */
    public final int[] penSizeLevel = {
            50,
            25,
            50,
            50,
            1,
            50
    };

    /**
     * True if the strokeWidth of the pen can be changed. (curvable)
     */
    public static final boolean penIsCurvable = true;

    /**
     * Pen advanced setting data.
     */
    public static final String penAdvancedSetting = "";

    /**
     * Float value to present remover size.
     */
    public static final float removerSize = 0.0f;

    /**
     * Index of selected pen
     */
    public static final int penSelectedIndex = 0;

    /**
     * Default remover selected index.
     */
    public static final int removerSelectedIndex = 1;

    /**
     * Default selection type.
     */
    public static final int selectionType = 0;

    /**
     * Pen info size.
     */
    public static final int penInfoSize = 6;

}
