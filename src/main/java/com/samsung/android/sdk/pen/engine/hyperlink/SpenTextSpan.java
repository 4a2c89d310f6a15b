/*
 * Describes one styled or linked range of text: a span kind, start and end offsets, an expansion
 * mode and a per-kind payload. mArg1 is shared by the kinds. It holds the on/off flag for bold,
 * italic and underline, the color for foreground color, or the hypertext type for hypertext, while
 * mArg2 holds a date-time type and mFontSize the size. Payload setters do nothing on a span of
 * another kind and getters return a default, so the kind set at construction decides which
 * accessors take effect.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

import com.samsung.android.sdk.pen.util.SpenError;

import java.util.HashMap;

public class SpenTextSpan {

    public static final int SPAN_EXCLUSIVE_EXCLUSIVE = 2;

    public static final int SPAN_INCLUSIVE_EXCLUSIVE = 0;

    public static final int SPAN_EXCLUSIVE_INCLUSIVE = 3;

    public static final int SPAN_INCLUSIVE_INCLUSIVE = 1;

    //===============================================
    public static final int TYPE_NONE = 0;

    public static final int TYPE_BOLD = 11;

    public static final int TYPE_ITALIC = 12;

    public static final int TYPE_UNDERLINE = 13;

    public static final int TYPE_FOREGROUND_COLOR = 14;

    public static final int TYPE_FONT_SIZE = 15;

    public static final int TYPE_HYPERTEXT = 16;

    //===============================================

    public static final int HYPERTEXT_TYPE_NONE = 0;

    public static final int HYPERTEXT_TYPE_URL = 1;

    public static final int HYPERTEXT_TYPE_EMAIL = 2;

    public static final int HYPERTEXT_TYPE_PHONE = 3;

    public static final int HYPERTEXT_TYPE_ADDRESS = 4;

    public static final int HYPERTEXT_TYPE_DATETIME = 5;

    //===============================================

    public static final int DATETIME_TYPE_NONE = 0;

    public static final int DATETIME_TYPE_STANDARD_DATE = 1;

    public static final int DATETIME_TYPE_STANDARD_TIME = 2;

    public static final int DATETIME_TYPE_STANDARD_DATE_TIME = 3;

    public static final int DATETIME_TYPE_STANDARD_TIME_DATE = 4;

    public static final int DATETIME_TYPE_ENGLISH_DATE = 5;

    public static final int DATETIME_TYPE_ENGLISH_TIME = 6;

    public static final int DATETIME_TYPE_ENGLISH_DATE_TIME = 7;

    public static final int DATETIME_TYPE_ENGLISH_TIME_DATE = 8;

    public static final int DATETIME_TYPE_ENGLISH_KEYWORD_DATE = 9;

    public static final int DATETIME_TYPE_ENGLISH_KEYWORD_TIME = 10;

    public static final int DATETIME_TYPE_KOREAN_DATE = 11;

    public static final int DATETIME_TYPE_KOREAN_TIME = 12;

    public static final int DATETIME_TYPE_KOREAN_DATE_TIME = 13;

    public static final int DATETIME_TYPE_KOREAN_TIME_DATE = 14;

    public static final int DATETIME_TYPE_KOREAN_KEYWORD_DATE = 15;

    public static final int DATETIME_TYPE_KOREAN_KEYWORD_TIME = 16;

    public static final int DATETIME_TYPE_WESTERN_DATE = 17;

    public static final int DATETIME_TYPE_WESTERN_DATE_TIME = 18;

    public static final int DATETIME_TYPE_WESTERN_TIME_DATE = 19;

    public static final int DATETIME_TYPE_WESTERN_KEYWORD_DATE = 20;

    public static final int DATETIME_TYPE_WESTERN_KEYWORD_TIME = 21;

    private int mType = TYPE_NONE;
    private int mStart = 0;
    private int mEnd = 0;
    private int mExpansion = SPAN_EXCLUSIVE_INCLUSIVE;
    private int mArg1 = 0;
    private int mArg2 = 0;
    /**
     * Free-form strings keyed by int, kept apart from the per-kind payload; putting a repeated key
     * replaces the earlier string.
     */
    private HashMap<Integer, String> mCustomData = new HashMap<Integer, String>();
    private float mFontSize = 0.0f;


    //===============================================
    public SpenTextSpan(int type, int start, int end, int expansion) {
        init(type, start, end, expansion);
    }

    //===============================================
    public SpenTextSpan(int type) {
        init(type, 0, 0, SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * The two flags can never both be true, so they are equal only when type is none of the six
     * supported kinds, e.g. TYPE_NONE (0), which is passed to SpenError with code 3. Property
     * kinds start enabled with mArg1 = 1.
     */
    private void init(int type, int start, int end, int expansion) {

        boolean isPropertyType = (type == TYPE_BOLD) | (type == TYPE_ITALIC) | (type == TYPE_UNDERLINE);
        boolean isValueType = (type == TYPE_FOREGROUND_COLOR) | (type == TYPE_FONT_SIZE) | (type == TYPE_HYPERTEXT);
        if (isPropertyType == isValueType) {
            SpenError.ThrowUncheckedException(3);
        }

        mType = type;
        mStart = start;
        mEnd = end;
        mExpansion = expansion;

        if ((type == TYPE_BOLD) || (type == TYPE_ITALIC) || (type == TYPE_UNDERLINE)) {
            mArg1 = 1;
        }
    }

    public int getType() {
        return mType;
    }

    /**
     * start equal to end is allowed and gives an empty range; only start > end is reported.
     */
    public void setPosition(final int start, final int end) {
        if (start > end) {
            SpenError.ThrowUncheckedException(3);
        }

        mStart = start;
        mEnd = end;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    /**
     * The four expansion constants are 0 to 3, so SPAN_INCLUSIVE_EXCLUSIVE and
     * SPAN_EXCLUSIVE_INCLUSIVE serve as the lower and upper bounds of the accepted range.
     */
    public void setExpansion(int expansion) {
        if (expansion < SPAN_INCLUSIVE_EXCLUSIVE || expansion > SPAN_EXCLUSIVE_INCLUSIVE) {
            SpenError.ThrowUncheckedException(3);
        }

        mExpansion = expansion;
    }

    public int getExpansion() {
        return mExpansion;
    }

    public void setCustomData(final int key, final String data) {
        mCustomData.put(key, data);
    }

    public boolean hasCustomData(final int key) {
        return mCustomData.containsKey(key);
    }

    /**
     * Returns null for a key never set; hasCustomData tells that apart from a key stored with a
     * null string, which HashMap allows.
     */
    public String getCustomData(final int key) {
        return mCustomData.get(key);
    }

    public void setForegroundColor(int color) {
        if (mType != TYPE_FOREGROUND_COLOR) {
            return;
        }

        mArg1 = color;
    }

    public int getForegroundColor() {
        if (mType != TYPE_FOREGROUND_COLOR) {
            // Spans of other kinds report an ARGB value with full alpha and zero color channels,
            // not their mArg1, which holds another kind's data.
            return 0xff000000;
        }

        return mArg1;
    }

    public void setFontSize(final float size) {
        if (mType != TYPE_FONT_SIZE) {
            return;
        }
        mFontSize = size;
    }

    public float getFontSize() {
        if (mType != TYPE_FONT_SIZE) {
            return 0;
        }
        return mFontSize;
    }

    public void setHypertextType(int type) {
        if (mType != TYPE_HYPERTEXT) {
            return;
        }
        mArg1 = type;
    }

    public int getHypertextType() {
        if (mType != TYPE_HYPERTEXT) {
            return 0;
        }
        return mArg1;
    }

    /**
     * Takes effect only after setHypertextType(HYPERTEXT_TYPE_DATETIME), since mArg1 must already
     * name the date-time type. Otherwise the call is dropped, and getDateTimeType keeps returning
     * DATETIME_TYPE_NONE.
     */
    public void setDateTimeType(int type) {
        if (mType != TYPE_HYPERTEXT || mArg1 != HYPERTEXT_TYPE_DATETIME) {
            return;
        }

        mArg2 = type;
    }

    public int getDateTimeType() {
        if (mType != TYPE_HYPERTEXT || mArg1 != HYPERTEXT_TYPE_DATETIME) {
            return DATETIME_TYPE_NONE;
        }

        return mArg2;
    }

    public void setProrpertyEnabled(boolean enabled) {
        if (mType == TYPE_BOLD || mType == TYPE_ITALIC || mType == TYPE_UNDERLINE) {
            mArg1 = enabled ? 1 : 0;
        }
    }

    public boolean isPropertyEnabled() {
        // Spans of other kinds report true.
        if (mType != TYPE_BOLD && mType != TYPE_ITALIC && mType != TYPE_UNDERLINE) {
            return true;
        }
        return mArg1 != 0 ? true : false;
    }
}
