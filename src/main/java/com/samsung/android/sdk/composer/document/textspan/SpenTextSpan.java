package com.samsung.android.sdk.composer.document.textspan;

import android.graphics.Color;
import android.util.Log;

import com.samsung.android.sdk.pen.util.SpenError;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This class represents information of text span.<br>
 * Users can specify font size, hyperlink, date-time and so on in a range.
 */
public class SpenTextSpan {

    /**
     * Expansion modes are stored as 0..3, and init and setExpansion reject anything outside that
     * range.
     */
    public static final int SPAN_INCLUSIVE_EXCLUSIVE = 0;
    /**
     * This span type is calculated at both end-points of span.
     */
    public static final int SPAN_INCLUSIVE_INCLUSIVE = 1;

    public static final int SPAN_EXCLUSIVE_EXCLUSIVE = 2;
    /**
     * This span type is calculated outside of span.
     */
    public static final int SPAN_EXCLUSIVE_INCLUSIVE = 3;
    /**
     * Type of text span.
     */
    public static final int TYPE_NONE = 0;
    /**
     * Valid span types are the contiguous range 11..18; init rejects TYPE_NONE and any value
     * outside that range.
     */
    public static final int TYPE_BOLD = 11;
    public static final int TYPE_ITALIC = 12;
    public static final int TYPE_UNDERLINE = 13;
    public static final int TYPE_FOREGROUND_COLOR = 14;
    public static final int TYPE_FONT_SIZE = 15;
    public static final int TYPE_HYPERTEXT = 16;
    public static final int TYPE_BACKGROUND_COLOR = 17;
    public static final int TYPE_COMPOSING = 18;


    /* Type of hypertext */
    public static final int HYPERTEXT_TYPE_NONE = 0;
    public static final int HYPERTEXT_TYPE_URL = 1;
    public static final int HYPERTEXT_TYPE_EMAIL = 2;
    public static final int HYPERTEXT_TYPE_PHONE = 3;
    public static final int HYPERTEXT_TYPE_ADDRESS = 4;
    public static final int HYPERTEXT_TYPE_DATETIME = 5;
    /* English Type 1. date */
    public static final int DATETIME_TYPE_NONE = 0;
    public static final int DATETIME_TYPE_STANDARD_DATE = 1;
    public static final int DATETIME_TYPE_STANDARD_TIME = 2;
    public static final int DATETIME_TYPE_STANDARD_DATE_TIME = 3;
    public static final int DATETIME_TYPE_STANDARD_TIME_DATE = 4;
    /* English Type 2. mm/dd/yyyy */
    public static final int DATETIME_TYPE_ENGLISH_DATE = 5;
    public static final int DATETIME_TYPE_ENGLISH_TIME = 6;
    public static final int DATETIME_TYPE_ENGLISH_DATE_TIME = 7;
    public static final int DATETIME_TYPE_ENGLISH_TIME_DATE = 8;
    public static final int DATETIME_TYPE_ENGLISH_KEYWORD_DATE = 9;
    public static final int DATETIME_TYPE_ENGLISH_KEYWORD_TIME = 10;
    /* Korean Type */
    public static final int DATETIME_TYPE_KOREAN_DATE = 11;
    public static final int DATETIME_TYPE_KOREAN_TIME = 12;
    public static final int DATETIME_TYPE_KOREAN_DATE_TIME = 13;
    public static final int DATETIME_TYPE_KOREAN_TIME_DATE = 14;
    public static final int DATETIME_TYPE_KOREAN_KEYWORD_DATE = 15;
    public static final int DATETIME_TYPE_KOREAN_KEYWORD_TIME = 16;
    /* Western Type */
    public static final int DATETIME_TYPE_WESTERN_DATE = 17;
    public static final int DATETIME_TYPE_WESTERN_DATE_TIME = 18;
    public static final int DATETIME_TYPE_WESTERN_TIME_DATE = 19;
    public static final int DATETIME_TYPE_WESTERN_KEYWORD_DATE = 20;
    public static final int DATETIME_TYPE_WESTERN_KEYWORD_TIME = 21;
    /**
     * Written into every serialized span; readBinary reads it but ignores the value.
     */
    private static final int SPAN_VERSION = 1;
    private int mType;
    private int mStart;
    private int mEnd;
    private int mExpansion; // Detail setting about text span expansion
    // mArg1 & mArg2 use according to mType
    private int mArg1;
    private int mArg2;
    // Additional data.
    private HashMap<Integer, String> mCustomData;
    /**
     * Used only by TYPE_FONT_SIZE spans; for that type it replaces mArg1 in the binary layout.
     */
    private float mFontSize;

    /**
     * The constructor of {@link SpenTextSpan} used to set text span information and automatically calculate start and
     * end position data when the text has been changed.
     *
     * @param type the span type to set. The type in text box must be one of the following.<br>
     * <ul>
     * <li>{@link SpenTextSpan#TYPE_BOLD}</li>
     * <li>{@link SpenTextSpan#TYPE_ITALIC}</li>
     * <li>{@link SpenTextSpan#TYPE_UNDERLINE}</li>
     * <li>{@link SpenTextSpan#TYPE_FOREGROUND_COLOR}</li>
     * <li>{@link SpenTextSpan#TYPE_FONT_SIZE}</li>
     * <li>{@link SpenTextSpan#TYPE_HYPERTEXT}</li>
     * <li>{@link SpenTextSpan#TYPE_BACKGROUND_COLOR}</li>
     * </ul>
     */
    public SpenTextSpan(int type) {
        // Defaults are set before init so the object is fully initialized even if init throws on a
        // bad type.
        mType = TYPE_NONE;
        mStart = 0;
        mEnd = 0;
        mExpansion = SPAN_EXCLUSIVE_INCLUSIVE;
        mArg1 = 0;
        mArg2 = 0;
        mCustomData = new HashMap<Integer, String>();
        mFontSize = 0;

        // A span made this way starts empty at 0..0 and uses exclusive-inclusive expansion.
        init(type, 0, 0, SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * The constructor of {@link SpenTextSpan} used to set text span information with a user-defined position.
     *
     * @param type The span type same as {@link SpenTextSpan#SpenTextSpan(int)}.
     * @param start Start point of range when calculating the text.
     * @param end End point of range when calculating the text.
     * @param spanType The calculation type as method of expansion of the text length. The available values are as
     * follows.
     * <ul>
     * <li>{@link SpenTextSpan#SPAN_INCLUSIVE_EXCLUSIVE}</li>
     * <li>{@link SpenTextSpan#SPAN_INCLUSIVE_INCLUSIVE}</li>
     * <li>{@link SpenTextSpan#SPAN_EXCLUSIVE_EXCLUSIVE}</li>
     * <li>{@link SpenTextSpan#SPAN_EXCLUSIVE_INCLUSIVE}</li>
     * </ul>
     */
    public SpenTextSpan(int type, int start, int end, int spanType) {
        mType = TYPE_NONE;
        mStart = 0;
        mEnd = 0;
        mExpansion = SPAN_EXCLUSIVE_INCLUSIVE;
        mArg1 = 0;
        mArg2 = 0;
        mCustomData = new HashMap<Integer, String>();
        mFontSize = 0;

        init(type, start, end, spanType);
    }

    /**
     * Unlike setPosition, this does not check that start <= end, so a constructor can create a
     * reversed range.
     */
    private void init(int type, int start, int end, int expansion) {
        // Only 11..18 is accepted; TYPE_NONE (0) is returned by getType only for spans that were
        // never initialized.
        if (type < TYPE_BOLD || type > TYPE_COMPOSING) {
            SpenError.ThrowUncheckedException(3);
        }
        if (expansion < 0 || expansion > SPAN_EXCLUSIVE_INCLUSIVE) {
            SpenError.ThrowUncheckedException(3);
        }

        mType = type;
        mStart = start;
        mEnd = end;
        mExpansion = expansion;

        // Toggle-style spans start enabled, so a new bold span applies bold without a further
        // call.
        if (type == TYPE_BOLD || type == TYPE_ITALIC || type == TYPE_UNDERLINE || type == TYPE_COMPOSING) {
            mArg1 = 1;
        }
    }

    /**
     * Gets the type of the text span.<br>
     * The text span type is one of the following:
     * <ul>
     * <li>{@link SpenTextSpan#TYPE_NONE}</li>
     * <li>{@link SpenTextSpan#TYPE_BOLD}</li>
     * <li>{@link SpenTextSpan#TYPE_ITALIC}</li>
     * <li>{@link SpenTextSpan#TYPE_UNDERLINE}</li>
     * <li>{@link SpenTextSpan#TYPE_FOREGROUND_COLOR}</li>
     * <li>{@link SpenTextSpan#TYPE_FONT_SIZE}</li>
     * <li>{@link SpenTextSpan#TYPE_HYPERTEXT}</li>
     * <li>{@link SpenTextSpan#TYPE_BACKGROUND_COLOR}</li>
     * </ul>
     *
     * @return The text span type of {@link SpenTextSpan}.
     */
    public int getType() {
        return mType;
    }

    /**
     * Sets the span range as start and end position values.<br>
     * If the start position value is higher than end position value, an error is thrown.
     *
     * @param start Start position.
     * @param end End position.
     */
    public void setPosition(int start, int end) {
        // Equal start and end is allowed, which gives an empty range.
        if (start > end) {
            SpenError.ThrowUncheckedException(3);
        }
        this.mStart = start;
        this.mEnd = end;
    }

    /**
     * Gets the start position data.
     *
     * @return The start position.
     */
    public int getStart() {
        return mStart;
    }

    /**
     * Gets the end position data.
     *
     * @return The end position.
     */
    public int getEnd() {
        return mEnd;
    }

    /**
     * Sets the text expansion value.
     *
     * @param expansion The expansion.
     * <ul>
     * <li>{@link SpenTextSpan#SPAN_INCLUSIVE_EXCLUSIVE}: Text length is calculated inside of span start and end position.
     * </li>
     * <li>{@link SpenTextSpan#SPAN_INCLUSIVE_INCLUSIVE}: Text length is calculated on both start and end position. </li>
     * <li>{@link SpenTextSpan#SPAN_EXCLUSIVE_EXCLUSIVE}: Text length is calculated outside of span start and end position.
     * </li>
     * <li>{@link SpenTextSpan#SPAN_EXCLUSIVE_INCLUSIVE}: Text length is calculated outside of span start position. </li>
     * </ul>
     */
    public void setExpansion(int expansion) {
        if (expansion < 0 || expansion > SPAN_EXCLUSIVE_INCLUSIVE) {
            SpenError.ThrowUncheckedException(3);
        }
        this.mExpansion = expansion;
    }

    /**
     * Gets the expansion value.
     *
     * @return The expansion value of the text.
     */
    public int getExpansion() {
        return mExpansion;
    }

    /**
     * Sets the custom data for the text span. This data can be used for saving an arbitrary string.
     *
     * @param id The ID value for user data.
     * @param data The custom data to save.
     */
    public void setCustomData(int id, String data) {
        // A null data value is stored as-is, and a repeated id overwrites the earlier value.
        mCustomData.put(id, data);
    }

    /**
     * Checks if a custom data is set.
     *
     * @param id The ID value for user data.
     * @return {@code TRUE} if the data is exist, {@code FALSE} otherwise.
     */
    public boolean hasCustomData(int id) {
        return mCustomData.containsKey(id);
    }

    /**
     * Gets a custom data.
     *
     * @param id The ID value for user data.
     * @return The custom data.
     */
    public String getCustomData(int id) {
        return mCustomData.get(id);
    }

    /**
     * Sets the text color.
     *
     * @param color The color of the text.
     */
    public void setForegroundColor(int color) {
        // Ignored silently for other span types, so the call never fails on a mismatched type.
        if (mType == TYPE_FOREGROUND_COLOR) {
            mArg1 = color;
        }
    }

    /**
     * Gets the text color.
     *
     * @return The foreground color (text color) of the text.
     */
    public int getForegroundColor() {
        // Non-color spans report black, not their stored mArg1.
        if (mType != TYPE_FOREGROUND_COLOR) {
            return Color.BLACK;
        }
        return mArg1;
    }

    /**
     * Sets the text size.
     *
     * @param fontSize The size of the text. The value must be greater than 0, or an error occurs.
     */
    public void setFontSize(float fontSize) {
        // Zero and negative sizes throw even when the span is not a font-size span, where a valid
        // size is then ignored.
        if (fontSize > 0) {
            if (mType == TYPE_FONT_SIZE) {
                mFontSize = fontSize;
            }
        } else {
            SpenError.ThrowUncheckedException(3);
        }
    }

    /**
     * Gets the text size.
     *
     * @return The size of the text.
     */
    public float getFontSize() {
        if (mType != TYPE_FONT_SIZE) {
            return 0;
        }
        return mFontSize;
    }

    /**
     * Sets if the text is as hyperlink or not. The hyperlink type is specified with hypertext type.
     * <p>
     * To set data-time type, {@link SpenTextSpan#setDateTimeType(int)} must be called.
     *
     * @param hypertext The hypertext type as below.
     * <ul>
     * <li>{@link SpenTextSpan#HYPERTEXT_TYPE_NONE}: Text has no hyperlink.</li>
     * <li>{@link SpenTextSpan#HYPERTEXT_TYPE_URL}: Hyperlink of text is URL link.</li>
     * <li>{@link SpenTextSpan#HYPERTEXT_TYPE_EMAIL}: Hyperlink of text is an e-mail address link.</li>
     * <li>{@link SpenTextSpan#HYPERTEXT_TYPE_PHONE}: Hyperlink of text is phone number link.</li>
     * <li>{@link SpenTextSpan#HYPERTEXT_TYPE_ADDRESS}: Hyperlink of text is address link.</li>
     * <li>{@link SpenTextSpan#HYPERTEXT_TYPE_DATETIME}: Hyperlink of text is date-time link.</li>
     * </ul>
     */
    public void setHypertextType(int hypertext) {
        // The range is checked before the type, so an out-of-range value throws on any span type.
        if (hypertext < 0 || hypertext > HYPERTEXT_TYPE_DATETIME) {
            SpenError.ThrowUncheckedException(3);
        }
        if (mType == TYPE_HYPERTEXT) {
            mArg1 = hypertext;
        }
    }

    /**
     * Gets the hypertext type.
     *
     * @return The hypertext used, the following values are available.
     * <ul>
     * <li>{@link SpenTextSpan#HYPERTEXT_TYPE_NONE}: Text is not as hyperlink.</li>
     * <li>{@link SpenTextSpan#HYPERTEXT_TYPE_URL}: Hyperlink of text is URL link.</li>
     * <li>{@link SpenTextSpan#HYPERTEXT_TYPE_EMAIL}: Hyperlink of text is an e-mail address link.</li>
     * <li>{@link SpenTextSpan#HYPERTEXT_TYPE_PHONE}: Hyperlink of text is phone number link.</li>
     * <li>{@link SpenTextSpan#HYPERTEXT_TYPE_ADDRESS}: Hyperlink of text is address link.</li>
     * <li>{@link SpenTextSpan#HYPERTEXT_TYPE_DATETIME}: Hyperlink of text is date-time link.</li>
     * </ul>
     */
    public int getHypertextType() {
        if (mType != TYPE_HYPERTEXT) {
            return HYPERTEXT_TYPE_NONE;
        }
        return mArg1;
    }

    /**
     * Sets the date-time formats used if hypertext type of {@link SpenTextSpan} is
     * {@link SpenTextSpan#HYPERTEXT_TYPE_DATETIME}. And, the value of dateTime is specified as a hypertext type of
     * {@link SpenTextSpan}.
     *
     * @param dateTime The date-time format type. Depending on the language type to use, the following values are
     * available.<br>
     * </p>
     * For English formats:
     * <ul>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_NONE}: The date-time format is not used.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_STANDARD_DATE}: The date format is used for extracting date-related strings;
     * such as date, month and year. For example, <b>Sep 13, 2020</b>, <b>2020/09/20</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_STANDARD_TIME}: The time format is used for extracting time-related strings;
     * such as hours, minutes and AM/PM. For example, <b>1 pm</b>, <b>1:10 am</b>, <b>13:15 pm</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_STANDARD_DATE_TIME}: The date-time format is used for extracting date-time
     * strings; date and time information must be sequential. For example, <b>2020/09/20, 1 pm</b>, <b>Mar 07, 2020,
     * 13:11 am</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_WESTERN_KEYWORD_DATE}: Date format including the day of the week for extracting strings.<br>
     * These strings must have a keyword which is related to the date information. For example, <b>Today</b>,
     * <b>Yesterday</b></li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_WESTERN_KEYWORD_TIME}:Time format including AM/PM for extracting strings.<br>
     * These strings must have a keyword related with time.<br>
     * For example, <b>This morning 1:05</b>, <b>Noon</b>.</li>
     * </ul>
     * </p>
     * <p>
     * For American formats:
     * <ul>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_ENGLISH_DATE}: English date format used in USA or UK. For example,
     * <b>09/20/2020</b> for USA.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_ENGLISH_TIME}: American time format. For example, <b>7 pm</b> or <b>21 pm</b>
     * .</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_ENGLISH_DATE_TIME}: American date-time format. For example, <b>Sep 09, 2020,
     * 7:25 pm</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_ENGLISH_TIME_DATE}: American time-date format. For example, <b>7:25 pm, Sep
     * 09, 2020</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_ENGLISH_KEYWORD_DATE}: English date format used. These strings must have a
     * keyword.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_ENGLISH_KEYWORD_TIME}: English time format used. These strings must have a
     * keyword.</li>
     * </ul>
     * </p>
     * <p>
     * For Korean formats:
     * <ul>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_KOREAN_DATE}: Korean date format. For example, <b>2020/09/20</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_KOREAN_TIME}: Korean time format. For example, <b>1</b>,<b> 13:11</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_KOREAN_DATE_TIME}: Korean date-time format. For example, <b>1:07 am, Aug
     * 22</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_KOREAN_TIME_DATE}: Korean time-date format. For example, <b>Mar 07 13:10</b>.
     * </li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_KOREAN_KEYWORD_DATE}: Korean date format. These strings must have a keyword.
     * </li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_KOREAN_KEYWORD_TIME}: Korean time format. These strings must have a keyword.
     * </li>
     * </ul>
     * </p>
     * <p>
     * For Western formats:
     * <ul>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_WESTERN_DATE}: Western date format. For example, <b>2020/09/20</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_WESTERN_DATE_TIME}: Western date-time format.
     * For example, <b>2020/09/20, 7:25 pm</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_WESTERN_TIME_DATE}: Western time-date format.
     * For example, <b>7:25 pm, 2020/09/20</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_WESTERN_KEYWORD_DATE}: ER Western date format. These strings must have
     * a keyword. For example, <b>Today</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_WESTERN_KEYWORD_TIME}: ER Western time format. These strings must have
     * a keyword. For example, <b>Night 1:05 am</b>.</li>
     * </ul>
     * </p>
     */
    public void setDateTimeType(int dateTime) {
        if (dateTime < 0 || dateTime > DATETIME_TYPE_WESTERN_KEYWORD_TIME) {
            SpenError.ThrowUncheckedException(3);
        }
        // The hypertext type must be set to DATETIME first; otherwise the value is dropped.
        if (mType == TYPE_HYPERTEXT && mArg1 == HYPERTEXT_TYPE_DATETIME) {
            mArg2 = dateTime;
        }
    }

    /**
     * Gets the date-time type used in {@link SpenTextSpan}.
     *
     * @return The date-time format type. Depending on the language type to use, the following values are available.<br>
     * </p>
     * For English formats:
     * <ul>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_NONE}: Date-time format is not used.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_STANDARD_DATE}: Date format is used for extracting date-related strings;
     * such as date, month and year. For example, <b>Sep 13, 2020</b>, <b>2020/09/20</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_STANDARD_TIME}: Time format is used for extracting time-related strings;
     * such as hours, minutes and AM/PM. For example, <b>1 pm</b>, <b>1:10 am</b>, <b>13:15 pm</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_STANDARD_DATE_TIME}: Date-time format is used for extracting date-time
     * strings; date and time information must be sequential. For example, <b>2020/09/20, 1 pm</b>, <b>Mar 07, 2020,
     * 13:11 am</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_WESTERN_KEYWORD_DATE}: Date format including the day of the week for
     * extracting strings. These strings must have a keyword which is related to the date information. For example,
     * <b>Today</b>, <b>Yesterday</b></li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_WESTERN_KEYWORD_TIME}: Time format including AM/PM for extracting strings.
     * These strings must have a keyword related with time. For example, <b>This morning 1:05</b>, <b>Noon</b>.</li>
     * </ul>
     * </p>
     * <p>
     * For American formats:
     * <ul>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_ENGLISH_DATE}: English date format used in USA or UK. For example,
     * <b>09/20/2020</b> for USA.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_ENGLISH_TIME}: American time format. For example, <b>7 pm</b>
     * or <b>21 pm</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_ENGLISH_DATE_TIME}: American date-time format. For example, <b>Sep 09, 2020,
     * 7:25 pm</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_ENGLISH_TIME_DATE}: American time-date format. For example, <b>7:25 pm, Sep
     * 09, 2020</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_ENGLISH_KEYWORD_DATE}: English date format used. These strings must have a
     * keyword.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_ENGLISH_KEYWORD_TIME}: English time format used. These strings must have a
     * keyword.</li>
     * </ul>
     * </p>
     * <p>
     * For Korean formats:
     * <ul>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_KOREAN_DATE}: Korean date format. For example, <b>2020/09/20</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_KOREAN_TIME}: Korean time format. For example, <b>1</b>,<b> 13:11</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_KOREAN_DATE_TIME}: Korean date-time format. For example, <b>1:07 am, Aug
     * 22</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_KOREAN_TIME_DATE}: Korean time-date format. For example, <b>Mar 07 13:10</b>.
     * </li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_KOREAN_KEYWORD_DATE}: Korean date format. These strings must have a
     * keyword.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_KOREAN_KEYWORD_TIME}: Korean time format. These strings must have a
     * keyword.</li>
     * </ul>
     * </p>
     * <p>
     * For Western formats:
     * <ul>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_WESTERN_DATE}: Western date format. For example, <b>2020/09/20</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_WESTERN_DATE_TIME}: Western date-time format.
     * For example, <b>2020/09/20, 7:25 pm</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_WESTERN_TIME_DATE}: Western time-date format.
     * For example, <b>7:25 pm, 2020/09/20</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_WESTERN_KEYWORD_DATE}: ER Western date format. These strings must have
     * a keyword. For example, <b>Today</b>.</li>
     * <li>{@link SpenTextSpan#DATETIME_TYPE_WESTERN_KEYWORD_TIME}: ER Western time format. These strings must have
     * a keyword. For example, <b>Night 1:05 am</b>.</li>
     * </ul>
     * </p>
     */
    public int getDateTimeType() {
        if (mType != TYPE_HYPERTEXT || mArg1 != HYPERTEXT_TYPE_DATETIME) {
            return DATETIME_TYPE_NONE;
        }
        return mArg2;
    }

    /**
     * Sets a text span for the style types except Hypertext.<br>
     * Since some style type has styles, it can be allowed / forbidden.
     *
     * @param enable If {@code true}, it is allowed, otherwise, it is forbidden.
     */
    public void setProrpertyEnabled(boolean enable) {
        // Other types ignore this call; isPropertyEnabled then reports true for them.
        if (mType == TYPE_BOLD || mType == TYPE_ITALIC || mType == TYPE_UNDERLINE || mType == TYPE_COMPOSING) {
            mArg1 = enable ? 1 : 0;
        }
    }

    /**
     * Checks whether the text is set or not.<br>
     * Since some style type has styles, it can be true / false.
     *
     * @return The true if the text is set, or false otherwise.
     */
    public boolean isPropertyEnabled() {
        if (mType == TYPE_BOLD || mType == TYPE_ITALIC || mType == TYPE_UNDERLINE || mType == TYPE_COMPOSING) {
            // Any nonzero mArg1 counts as enabled, including values read from a file.
            return (mArg1 == 0) ? false : true;
        }
        return true;
    }

    /**
     * Sets the background color of the text.
     *
     * @param color The background color of the text.
     */
    public void setBackgroundColor(int color) {
        if (mType == TYPE_BACKGROUND_COLOR) {
            mArg1 = color;
        }
    }

    /**
     * Get the background color of the text.
     *
     * @return The background color of the text.
     */
    public int getBackgroundColor() {
        if (mType != TYPE_BACKGROUND_COLOR) {
            return Color.BLACK;
        }
        return mArg1;
    }

    /**
     * Compares type, range, expansion and only the attribute that matters for the type; custom
     * data is not compared.
     */
    public boolean isSame(SpenTextSpan span) {
        if (span == null) {
            return false;
        }

        if (span.getType() != getType() || span.getStart() != getStart() || span.getEnd() != getEnd()
                || span.getExpansion() != getExpansion()) {
            return false;
        }

        // Each case returns true only when its attribute matches; a mismatch falls through to
        // false.
        switch (span.getType()) {

            case TYPE_BOLD:
            case TYPE_ITALIC:
            case TYPE_UNDERLINE:
            case TYPE_COMPOSING:
                if (span.isPropertyEnabled() == isPropertyEnabled()) {
                    return true;
                }
                break;

            case TYPE_FOREGROUND_COLOR:
                if (span.getForegroundColor() == getForegroundColor()) {
                    return true;
                }
                break;

            case TYPE_FONT_SIZE:
                if (span.getFontSize() == getFontSize()) {
                    return true;
                }
                break;

            case TYPE_HYPERTEXT:
                // For non-date-time hypertext, both getDateTimeType calls return NONE, so mArg2 is
                // effectively ignored.
                if (span.getHypertextType() == getHypertextType() && span.getDateTimeType() == getDateTimeType()) {
                    return true;
                }
                break;

            case TYPE_BACKGROUND_COLOR:
                if (span.getBackgroundColor() == getBackgroundColor()) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Copies only when the types match, since the attribute slots mean different things per type.
     * Custom data is not copied.
     */
    public boolean copy(SpenTextSpan span) {
        if (span == null || span.getType() != getType()) {
            return false;
        }

        // This can throw if the source span holds start > end, which a constructor allows.
        setPosition(span.getStart(), span.getEnd());
        setExpansion(span.getExpansion());
        switch (span.getType()) {
            case TYPE_BOLD:
            case TYPE_ITALIC:
            case TYPE_UNDERLINE:
            case TYPE_COMPOSING:
                setProrpertyEnabled(span.isPropertyEnabled());
                break;

            case TYPE_FOREGROUND_COLOR:
                setForegroundColor(span.getForegroundColor());
                break;

            case TYPE_FONT_SIZE:
                // setFontSize throws on 0, so copying a font-size span whose size was never set
                // fails here.
                setFontSize(span.getFontSize());
                break;

            case TYPE_HYPERTEXT:
                // The hypertext type must be copied before the date-time type, because
                // setDateTimeType checks mArg1.
                setHypertextType(span.getHypertextType());
                setDateTimeType(span.getDateTimeType());
                break;

            case TYPE_BACKGROUND_COLOR:
                setBackgroundColor(span.getBackgroundColor());
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Each entry adds a 4-byte key, a 4-byte length and 2 bytes per UTF-16 char; for example,
     * "abc" adds 4 + 4 + 6 = 14 bytes.
     */
    public int getBinarySize() {
        int totalSize = 36;
        Set set = mCustomData.keySet();
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            int key = (Integer) iter.next();
            String data = mCustomData.get(key);
            totalSize += 4;
            // length() counts UTF-16 units, which matches writeChars writing 2 bytes per unit. A
            // null value is written as a count only.
            totalSize += 4 + (data == null ? 0 : data.length() * 2);
        }
        return totalSize;
    }

    /**
     * The byte order here must match readBinary exactly: type, start, end, expansion, version,
     * arg1 or font size, arg2, count, then entries.
     */
    public boolean writeBinary(RandomAccessFile out) throws IOException {
        out.writeInt(mType);
        out.writeInt(mStart);
        out.writeInt(mEnd);
        out.writeInt(mExpansion);
        out.writeInt(SPAN_VERSION);
        Log.d("SpenTextSpan", "writeBinary() type : " + mType + " / start : " + mStart + " / end : "
                + mEnd + " / extension : " + mExpansion);
        // Font-size spans store the float in the same 4-byte slot that other types use for mArg1.
        if (mType == TYPE_FONT_SIZE) {
            out.writeFloat(mFontSize);
        } else {
            out.writeInt(mArg1);
        }
        out.writeInt(mArg2);
        Log.d("SpenTextSpan", "writeBinary() mFontSize : " + mFontSize + " / mArg1 : " + mArg1 + " / mArg2 : " + mArg2);

        int customSize = 0;
        if (mCustomData != null && mCustomData.size() > 0) {
            customSize = mCustomData.size();
        }
        Log.d("SpenTextSpan", "writeBinary() customSize: " + customSize);
        // The count is always written, even as 0, so the reader can always read a count field.
        out.writeInt(customSize);
        if (mCustomData != null && mCustomData.size() > 0) {
            Set cSet = mCustomData.keySet();
            Iterator cIter = cSet.iterator();
            while (cIter.hasNext()) {
                int key = (Integer) cIter.next();
                String value = mCustomData.get(key);
                // Entries are written in HashMap iteration order, so the byte order of entries is
                // not stable, but reading them back does not depend on it.
                out.writeInt(key);
                writeString(out, value);
            }
        }
        return true;
    }

    /**
     * The type int is not read here; mType must already hold the stored type, because it decides
     * whether the slot is read as a float or an int.
     */
    public boolean readBinary(RandomAccessFile in) throws IOException {
        mStart = in.readInt();
        mEnd = in.readInt();
        mExpansion = in.readInt();
        Log.d("SpenTextSpan", "readBinary() type : " + mType + " / start : " + mStart + " / end : "
                + mEnd + " / extension : " + mExpansion);
        // The version field is read only to advance past it; its value does not change how the
        // rest is parsed.
        in.readInt(); // span version, not used
        if (mType == TYPE_FONT_SIZE) {
            mFontSize = in.readFloat();
        } else {
            mArg1 = in.readInt();
        }
        mArg2 = in.readInt();
        Log.d("SpenTextSpan", "readBinary() FontSize : " + mFontSize + " / mArg1 : " + mArg1 + " / mArg2 : " + mArg2);
        int customSize = in.readInt();
        // When the count is 0 or negative, existing custom data is kept rather than cleared.
        if (customSize > 0) {
            if (mCustomData == null) {
                mCustomData = new HashMap<Integer, String>();
            }
            mCustomData.clear();
            Log.d("SpenTextSpan", "readBinary() customSize : " + customSize);
            for (int index = 0; index < customSize; index++) {
                int key = in.readInt();
                String value = readString(in);

                mCustomData.put(key, value);
            }
        }
        return true;
    }

    /**
     * Null and empty strings are both written as a count of 0, so both read back as null.
     */
    private void writeString(RandomAccessFile out, String str) throws IOException {
        int count = 0;
        if (str != null && str.length() > 0) {
            count = str.length();
        }

        out.writeInt(count);
        if (count > 0) {
            // writeChars emits each UTF-16 unit as 2 big-endian bytes, which readString decodes as
            // UTF_16BE.
            String temp = str.substring(0, str.length());
            out.writeChars(temp);
        }
    }

    private String readString(RandomAccessFile in) throws IOException {
        String str = null;
        int count = in.readInt();
        if (count > 0) {
            // The length is checked against the bytes left in the file before allocating, so a
            // corrupt count fails fast. The long cast stops count * 2 from overflowing.
            if ((long) count * 2 > in.length() - in.getFilePointer()) {
                throw new EOFException("readString() length exceeds remaining data : " + count);
            }
            // The buffer is 1024 bytes for a chunk plus 2 for a possible trailing low surrogate.
            byte[] byteBuf = new byte[1026];
            StringBuilder sb = new StringBuilder(count);
            int nTotalSize = count * 2;
            int nSize = 0;
            int nRealReadSize = 0;
            // Strings are read in 512-char chunks; for example, a 600-char string is read as 1024
            // bytes, then the remaining 176.
            while (nTotalSize > 1024) {
                nSize = 1024;
                nRealReadSize = in.read(byteBuf, 0, nSize);
                if (nRealReadSize < 0) {
                    throw new EOFException();
                }
                nTotalSize -= nSize;

                // If the last char of the chunk is a high surrogate, read its low surrogate too so the pair is not split.
                int nTail = (byteBuf[1022] & 0xFF) >> 2;
                // The extra char is read only when at least one more char remains, so a stray high
                // surrogate at the very end is left alone.
                if (nTail == 54 && nTotalSize >= 2) {
                    nSize = 2;
                    int nRead = in.read(byteBuf, 1024, nSize);
                    if (nRead < 0) {
                        throw new EOFException();
                    }
                    nTotalSize -= nRead;
                    nRealReadSize += nRead;
                }
                sb.append(new String(byteBuf, 0, nRealReadSize, StandardCharsets.UTF_16BE));
            }
            // The remainder is at most 1024 bytes, so it fits in the buffer.
            if (nTotalSize > 0) {
                nSize = nTotalSize;
                nRealReadSize = in.read(byteBuf, 0, nSize);
                if (nRealReadSize < 0) {
                    throw new EOFException();
                }
                sb.append(new String(byteBuf, 0, nRealReadSize, StandardCharsets.UTF_16BE));
            }
            str = sb.toString();
        }
        // Returns null when the count is 0 or negative, never an empty string.
        return str;
    }
}
