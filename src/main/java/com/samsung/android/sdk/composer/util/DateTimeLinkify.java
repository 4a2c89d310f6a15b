/*
 * Finds date and time expressions in a Spannable with regular expressions and records each one as
 * a hypertext SpenTextSpan in a list supplied by the caller. addLinks is the entry point. When the
 * device language differs from the cached one, it rebuilds the locale-dependent patterns from
 * string resources. It then runs every applicable pattern through gatherLinks to collect candidate
 * ranges, each tagged with a type code, and resolves overlapping ranges with pruneOverlaps.
 * Finally it deletes existing hypertext spans that collide with the ranges it kept and appends the
 * new spans. The localized strings, the patterns built from them and the cached language code are
 * static fields shared by all calls.
 */
package com.samsung.android.sdk.composer.util;

import android.content.Context;
import android.text.Spannable;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.spen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static. The WESTERN_* fields and KOREAN_DATE_KEYWORD_* fields stay null until
 * the first addLinks call fills them, so the patterns they hold can only be used after that call.
 */
public class DateTimeLinkify {

    /**
     * Text with date or time information.
     * <p><b>Examples:</b><br /></p>
     * <p>11/22/2015</p>
     * <p>11:00</p>
     * <p>11:00 AM</p>
     * <p>Tomorrow 11:00 AM</p>
     * <p>etc.</p>
     */
    public static final int DATE_TIME = 0x10;

    /**
     * Two-digit alternatives come before single digits because Java tries alternatives in order
     * and keeps the first that fits. "25" is taken whole by [1-2][0-9], and the day never stops
     * after "2". Accepted days are 1 to 31, with or without a leading zero.
     */
    private static final String STANDARD_DAY_FORMAT = "([1-2][0-9]|[3][0-1]|[1-9]|[0][1-9])";
    /**
     * Accepts months 1 to 12, with an optional leading zero; 10 to 12 are tried first for the same
     * reason as the day format.
     */
    private static final String STANDARD_MONTH_FORMAT = "([1][0-2]|[1-9]|[0][1-9])";
    /**
     * Four-digit years from 1800 to 2199 only.
     */
    private static final String STANDARD_YEAR_FORMAT = "(18|19|20|21)\\d{2}";
    /**
     * The first branch takes 24-hour times from 13:00 to 24:59, e.g. "18:05". The second takes an
     * hour plus am or pm with an optional space, e.g. "9am" or "11 PM". The third takes h:mm with
     * an optional am/pm, e.g. "10:30 PM" or "09:15". Minutes are 00 to 59 or a bare digit 1 to 9.
     */
    private static final String STANDARD_TIME_FORMAT = "(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))" // 24h format
            + "|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?))"; // 12h format
    /**
     * One space or comma, then an optional space, so both "2015/11/22 11:00" and "2015/11/22,
     * 11:00" connect.
     */
    private static final String SEPERATOR_FORMAT = "[ \\,][ ]?";
    /**
     * Each of the two separator positions is matched on its own, so mixed forms such as
     * "2015/11-22" are also accepted.
     */
    private static final String DATE_SEPERATOR = "(\\/|\\-|\\.)";

    /**
     * Tries year-month-day, then month-day-year, then day-month-year. An ambiguous "11/12/2015" is
     * taken by the month-day-year branch. Only the matched range is recorded, not which number is
     * the month, so the ambiguity does not affect the result.
     */
    public static final Pattern STANDARD_ONLY_DATE_PATTERN = Pattern.compile("((" + STANDARD_YEAR_FORMAT + DATE_SEPERATOR + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_DAY_FORMAT + ")"
        + "|(" + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_DAY_FORMAT + DATE_SEPERATOR + STANDARD_YEAR_FORMAT + ")"
        + "|(" + STANDARD_DAY_FORMAT + DATE_SEPERATOR + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_YEAR_FORMAT + "))");

    public static final Pattern STANDARD_ONLY_TIME_PATTERN =
        Pattern.compile(STANDARD_TIME_FORMAT);

    /**
     * A date followed by a time. Its matches also cover whatever the date-only and time-only
     * patterns find inside them, and pruneOverlaps keeps this longer combined range.
     */
    public static final Pattern STANDARD_DATE_TIME_PATTERN = Pattern.compile("((" + STANDARD_YEAR_FORMAT + DATE_SEPERATOR + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_DAY_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT
        + ")|(" + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_DAY_FORMAT + DATE_SEPERATOR + STANDARD_YEAR_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT
        + ")|(" + STANDARD_DAY_FORMAT + DATE_SEPERATOR + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_YEAR_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + "))");

    /**
     * The mirror of the date-time pattern: the time comes first, then the separator, then a date
     * in any of the three orders.
     */
    public static final Pattern STANDARD_TIME_DATE_PATTERN = Pattern.compile("((" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + STANDARD_YEAR_FORMAT + DATE_SEPERATOR + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_DAY_FORMAT
        + ")|(" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_DAY_FORMAT + DATE_SEPERATOR + STANDARD_YEAR_FORMAT
        + ")|(" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + STANDARD_DAY_FORMAT + DATE_SEPERATOR + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_YEAR_FORMAT + "))");

    /**
     * Built from localized month names in setWesternDateTimeFormat; null until then.
     */
    private static String WESTERN_MONTH_DAY_FORMAT; // January 01
    private static String WESTERN_DAY_MONTH_FORMAT; // 01 January
    private static String WESTERN_DATE_KEYWORD_FORMAT;

    /**
     * Each period word allows only its own hour range: morning 6 to 11, afternoon 1 to 5 or 12,
     * evening 6 to 10, night 8 to 12. "Evening 07:23" matches, but "Evening 11:00" does not. Only
     * the first letter of the period word may be in either case.
     */
    private static final String ENGLISH_TIME_KEYWORD_FORMAT = "((([mM]orning) ([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9]))" // Morning 08:23
            + "|(([aA]fternoon) ([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9]))" // Afternoon 01:23
            + "|(([eE]vening) ([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9]))" // Evening 07:23
            + "|(([nN]ight) ([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9])))";

    /**
     * These four formats are filled at run time: the Korean ones in ResourceString.init, the
     * western ones in setWesternDateTimeFormat.
     */
    private static String KOREAN_DAY_KEYWORD_FORMAT;
    private static String KOREAN_TIME_KEYWORD_FORMAT;
    private static String WESTERN_TIME_KEYWORD_FORMAT;
    private static String WESTERN_DAY_KEYWORD_FORMAT;

    /**
     * A day-month or month-day phrase, a single space, then a four-digit year, e.g. "November 22
     * 2015" or "22nd Nov. 2015". A comma directly after the day does not match, because only a
     * space may come before the year.
     */
    public static final Pattern ENGLISH_ONLY_DATE_PATTERN = Pattern.compile("((" + DateTimeLinkify.ENGLISH_MONTH_DAY_FORMAT + "|" + DateTimeLinkify.ENGLISH_DAY_MONTH_FORMAT + ")" +
            " (18|19|20|21)\\d{2})");

    public static final Pattern ENGLISH_DATE_TIME_PATTERN = Pattern.compile("((" + DateTimeLinkify.ENGLISH_MONTH_DAY_FORMAT + "|" + DateTimeLinkify.ENGLISH_DAY_MONTH_FORMAT + ")" +
            " (18|19|20|21)\\d{2}" + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")");

    public static final Pattern ENGLISH_TIME_DATE_PATTERN = Pattern.compile("(" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + "(" + DateTimeLinkify.ENGLISH_MONTH_DAY_FORMAT + "|" + DateTimeLinkify.ENGLISH_DAY_MONTH_FORMAT + ")" +
            " (18|19|20|21)\\d{2})");

    /**
     * Today, Tonight or Tomorrow alone, or followed by a separator and a standard time, e.g.
     * "Tomorrow 11:00 AM".
     */
    public static final Pattern ENGLISH_DATE_KEYWORD_PATTERN = Pattern.compile("(" + DateTimeLinkify.ENGLISH_DATE_KEYWORD_FORMAT + "(" + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")?)");

    /**
     * A weekday name must be followed by either a standard time or an English time-of-day keyword,
     * e.g. "Friday Morning 08:23".
     */
    public static final Pattern ENGLISH_TIME_KEYWORD_PATTERN = Pattern.compile("(" + DateTimeLinkify.ENGLISH_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + "(" + STANDARD_TIME_FORMAT + "|" + ENGLISH_TIME_KEYWORD_FORMAT + "))");

    public static Pattern WESTERN_TIME_KEYWORD_PATTERN;
    public static Pattern WESTERN_DATE_KEYWORD_PATTERN;
    public static Pattern WESTERN_ONLY_DATE_PATTERN;
    public static Pattern WESTERN_DATE_TIME_PATTERN;
    public static Pattern WESTERN_TIME_DATE_PATTERN;

    /**
     * Days are grouped by month length: 31-day months accept up to 31, 30-day months up to 30, and
     * February up to 28. Any day may carry an ordinal suffix such as "1st" or "30th". A 29th of
     * February must be followed by a leap year. The first year branch accepts century years
     * divisible by 400, such as 2000, and the second accepts other years whose last two digits
     * divide by 4: "2016" matches through the digits 1 and 6.
     */
    private static final String ENGLISH_DAY_MONTH_FORMAT = "((0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?)) ((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?))|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?) ((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?))|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?)) (February|Feb[\\.\\,]?)|29(th)? (February|Feb[\\.\\,]?) ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))";
    /**
     * Uses the same day and month grouping and the same leap-year rule as the day-month format,
     * with the month name placed before the day.
     */
    private static final String ENGLISH_MONTH_DAY_FORMAT = "(((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?)) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?))|((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?)) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?)|(February|Feb[\\.\\,]?) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))|(February|Feb[\\.\\,]?)29(th)? ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))";
    /**
     * Only the first letter may be either case, so "today" and "Today" match but "TODAY" does not.
     */
    private static final String ENGLISH_DATE_KEYWORD_FORMAT = "([tT](onight|oday|omorrow))";
    private static final String ENGLISH_DAY_KEYWORD_FORMAT = "(([sS](unday|aturday))|([mM]onday)|([tT](uesday|hursday))|([wW]ednesday)|([fF]riday))";

    /**
     * Year, month and day, each followed by its Korean marker and separated by single spaces. The
     * numeric ranges are the same as in the standard day, month and year formats.
     */
    private static final String KOREAN_DATE_FORMAT = "(18|19|20|21)\\d{2}년 ([1][0-2]|[1-9]|[0][1-9])월 ([1-2][0-9]|[3][0-1]|[1-9]|[0][1-9])일";

    /**
     * An hour from 0 to 24 with the hour marker, then optionally a space and minutes with the
     * minute marker. For "23시" the single-digit alternative first takes "2" and fails at "3"; the
     * engine then backtracks to [2][0-4] and takes "23".
     */
    private static final String KOREAN_TIME_FORMAT = "((([0-1][0-9]|[1-9]|([2][0-4]))시)[ ]?(([0-5][0-9]|[1-9])분)?)";
    private static String KOREAN_DATE_KEYWORD_FORMAT;

    public static Pattern KOREAN_DATE_KEYWORD_PATTERN;
    public static final Pattern KOREAN_ONLY_DATE_PATTERN = Pattern.compile("("+ KOREAN_DATE_FORMAT + ")");

    /**
     * After the Korean date, the time may be written in either Korean or standard form.
     */
    public static final Pattern KOREAN_DATE_TIME_PATTERN = Pattern.compile("(" + KOREAN_DATE_FORMAT + SEPERATOR_FORMAT
            + "(" + KOREAN_TIME_FORMAT + "|" + STANDARD_TIME_FORMAT + ")" + ")");

    public static final Pattern KOREAN_TIME_DATE_PATTERN = Pattern.compile("(" + "(" + KOREAN_TIME_FORMAT + "|" + STANDARD_TIME_FORMAT + ")"
            + SEPERATOR_FORMAT + KOREAN_DATE_FORMAT + ")");

    public static Pattern KOREAN_TIME_KEYWORD_PATTERN = Pattern.compile("((" + KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")"
            +"|((" + KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + ")?" + KOREAN_TIME_KEYWORD_FORMAT + ")|(" + KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + KOREAN_TIME_FORMAT + "))");

    public static final Pattern KOREAN_ONLY_TIME_PATTERN = Pattern.compile("(" + KOREAN_TIME_FORMAT + ")");

    /**
     * The language code the locale-dependent patterns were last built for. Null forces a build on
     * the first addLinks call.
     */
    private static String mLanguage = null;

    /**
     * Loads the localized strings, then inserts them into the same regex structure the English
     * formats use and compiles the five WESTERN patterns. The resources are resolved against the
     * context's current locale, so calling this again after a language change replaces every
     * pattern it sets.
     */
    private static void setWesternDateTimeFormat(Context context) {
        // Must run first: every format below reads the fields that init assigns. init also
        // rebuilds the Korean keyword pattern.
        ResourceString.init(context);
        // Localized names are inserted as raw regex text, so any character in a translation is
        // read as regular expression syntax.
        WESTERN_MONTH_DAY_FORMAT = "(((" + ResourceString.mMonth01 + "|" + ResourceString.mMonth07 + "|" + ResourceString.mMonth03 + "|" + ResourceString.mMonth05 + "|" + ResourceString.mMonth08 + "|" + ResourceString.mMonth10 + "|" + ResourceString.mMonth12
                + ")|((" + ResourceString.mMonth01_abb + "|" + ResourceString.mMonth07_abb + "|" + ResourceString.mMonth03_abb + "|" + ResourceString.mMonth05_abb + "|" + ResourceString.mMonth08_abb + "|" + ResourceString.mMonth10_abb + "|" + ResourceString.mMonth12_abb + ")[\\.\\,]?))" + " (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?))" +
                "|((" + ResourceString.mMonth04 + "|" + ResourceString.mMonth06 +"|" + ResourceString.mMonth09 + "|" + ResourceString.mMonth11 + ")|((" + ResourceString.mMonth04_abb + "|" + ResourceString.mMonth06_abb + "|" + ResourceString.mMonth09_abb + "|" + ResourceString.mMonth11_abb +
                ")[\\.\\,]?)) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?)" +
                "|(" + ResourceString.mMonth02 + "|"  + ResourceString.mMonth02_abb + "[\\.\\,]?) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))"
                + "|(" + ResourceString.mMonth02 + "|"  + ResourceString.mMonth02_abb + "[\\.\\,]?)29(th)? ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))";

        WESTERN_DAY_MONTH_FORMAT =  "((0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?)) (" +
                "(" + ResourceString.mMonth01 + "|" + ResourceString.mMonth07 + "|" + ResourceString.mMonth03 + "|" + ResourceString.mMonth05 + "|" + ResourceString.mMonth08 + "|" + ResourceString.mMonth10 + "|" + ResourceString.mMonth12
                + ")|((" + ResourceString.mMonth01_abb + "|" + ResourceString.mMonth07_abb + "|" + ResourceString.mMonth03_abb + "|" + ResourceString.mMonth05_abb + "|" + ResourceString.mMonth08_abb + "|" + ResourceString.mMonth10_abb + "|" + ResourceString.mMonth12_abb + ")[\\.\\,]?))" +
                "|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?) (" +
                "(" + ResourceString.mMonth04 + "|" + ResourceString.mMonth06 +"|" + ResourceString.mMonth09 + "|" + ResourceString.mMonth11 + ")|((" + ResourceString.mMonth04_abb + "|" + ResourceString.mMonth06_abb + "|" + ResourceString.mMonth09_abb + "|" + ResourceString.mMonth11_abb +
                ")[\\.\\,]?))" +
                "|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?)) (" + ResourceString.mMonth02 + "|"  + ResourceString.mMonth02_abb + "[\\.\\,]?)"
                + "|29(th)? (" + ResourceString.mMonth02 + "|"  + ResourceString.mMonth02_abb + "[\\.\\,]?) ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))";

        // Each keyword appears both as the resource gives it and lowercased with Locale.US.
        // Locale.US avoids locale-specific case rules such as the Turkish dotted i, which could
        // otherwise change the letters produced.
        WESTERN_DATE_KEYWORD_FORMAT = "((" + ResourceString.mTonight + "|" + ResourceString.mToday  + "|" + ResourceString.mTomorrow + "|" + ResourceString.mTonight.toLowerCase(Locale.US) + "|" + ResourceString.mToday.toLowerCase(Locale.US)  + "|" + ResourceString.mTomorrow.toLowerCase(Locale.US)
                + "))";

        // The seven weekday names are used only as the resources spell them; no lowercase variant
        // is added here.
        WESTERN_DAY_KEYWORD_FORMAT = "((" +  ResourceString.mDay01 + "|" + ResourceString.mDay02 + "|" + ResourceString.mDay03 + "|" + ResourceString.mDay04 + "|" + ResourceString.mDay05 + "|" + ResourceString.mDay06 + "|" + ResourceString.mDay07 + ")" + ")";

        // Uses the same per-period hour ranges as the English time keyword format, with the
        // localized period words in both their given and lowercase forms.
        WESTERN_TIME_KEYWORD_FORMAT = "(((" + ResourceString.mMorning + "|" + ResourceString.mMorning.toLowerCase(Locale.US) + ") ([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9]))" // Morning 08:23
                + "|((" + ResourceString.mAfternoon + "|" + ResourceString.mAfternoon.toLowerCase(Locale.US) + ") ([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9]))" // Afternoon 01:23
                + "|((" + ResourceString.mEvening + "|" + ResourceString.mEvening.toLowerCase(Locale.US) +
                ") ([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9])" + ")" // Evening 07:23
                + "|((" + ResourceString.mNight + "|" + ResourceString.mNight.toLowerCase(Locale.US) + ") ([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9])))";

        WESTERN_ONLY_DATE_PATTERN = Pattern.compile("((" + WESTERN_MONTH_DAY_FORMAT + "|" + WESTERN_DAY_MONTH_FORMAT + ")" + " (18|19|20|21)\\d{2}" + ")");

        WESTERN_DATE_TIME_PATTERN = Pattern.compile("((" + WESTERN_MONTH_DAY_FORMAT + "|" + WESTERN_DAY_MONTH_FORMAT + ")" + " (18|19|20|21)\\d{2}"
                + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")");

        WESTERN_TIME_DATE_PATTERN = Pattern.compile("(" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + "(" + WESTERN_MONTH_DAY_FORMAT + "|" + WESTERN_DAY_MONTH_FORMAT + ")" + " (18|19|20|21)\\d{2}" + ")");

        // The time after the date keyword is optional, as in the English keyword pattern.
        WESTERN_DATE_KEYWORD_PATTERN = Pattern.compile("(" + WESTERN_DATE_KEYWORD_FORMAT + "(" + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")?" + ")");
        WESTERN_TIME_KEYWORD_PATTERN = Pattern.compile("(" + WESTERN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + "(" + STANDARD_TIME_FORMAT + "|"  + WESTERN_TIME_KEYWORD_FORMAT + ")" + ")");

    }

    /**
     * Holds localized strings loaded from the composer's resources. Besides assigning them, init
     * builds the Korean keyword formats and KOREAN_DATE_KEYWORD_PATTERN as a side effect.
     */
    static class ResourceString {
        static String mMonth01;
        static String mMonth02;
        static String mMonth03;
        static String mMonth04;
        static String mMonth05;
        static String mMonth06;
        static String mMonth07;
        static String mMonth08;
        static String mMonth09;
        static String mMonth10;
        static String mMonth11;
        static String mMonth12;

        static String mMonth01_abb;
        static String mMonth02_abb;
        static String mMonth03_abb;
        static String mMonth04_abb;
        static String mMonth05_abb;
        static String mMonth06_abb;
        static String mMonth07_abb;
        static String mMonth08_abb;
        static String mMonth09_abb;
        static String mMonth10_abb;
        static String mMonth11_abb;
        static String mMonth12_abb;

        static String mDay01;
        static String mDay02;
        static String mDay03;
        static String mDay04;
        static String mDay05;
        static String mDay06;
        static String mDay07;

        static String mDay01_abb;
        static String mDay02_abb;
        static String mDay03_abb;
        static String mDay04_abb;
        static String mDay05_abb;
        static String mDay06_abb;
        static String mDay07_abb;

        static String mTomorrow;
        static String mToday;
        static String mTonight;

        static String mMorning;
        static String mAfternoon;
        static String mEvening;
        static String mNight;

        static String mHour;
        static String mMinute;
        static String mKrMorning2;
        static String mKrMorning3;
        static String mTimePm;
        static String mDayFormat;

        /**
         * Each value comes from the context's resources, so the strings follow the locale that
         * context currently uses.
         */
        public static void init(Context context) {
            mMonth01 = context.getString(R.string.composer_date_month_01);
            mMonth02 = context.getString(R.string.composer_date_month_02);
            mMonth03 = context.getString(R.string.composer_date_month_03);
            mMonth04 = context.getString(R.string.composer_date_month_04);
            mMonth05 = context.getString(R.string.composer_date_month_05);
            mMonth06 = context.getString(R.string.composer_date_month_06);
            mMonth07 = context.getString(R.string.composer_date_month_07);
            mMonth08 = context.getString(R.string.composer_date_month_08);
            mMonth09 = context.getString(R.string.composer_date_month_09);
            mMonth10 = context.getString(R.string.composer_date_month_10);
            mMonth11 = context.getString(R.string.composer_date_month_11);
            mMonth12 = context.getString(R.string.composer_date_month_12);

            mMonth01_abb = context.getString(R.string.month01_abb);
            mMonth02_abb = context.getString(R.string.month02_abb);
            mMonth03_abb = context.getString(R.string.month03_abb);
            mMonth04_abb = context.getString(R.string.month04_abb);
            mMonth05_abb = context.getString(R.string.month05_abb);
            mMonth06_abb = context.getString(R.string.month06_abb);
            mMonth07_abb = context.getString(R.string.month07_abb);
            mMonth08_abb = context.getString(R.string.month08_abb);
            mMonth09_abb = context.getString(R.string.month09_abb);
            mMonth10_abb = context.getString(R.string.month10_abb);
            mMonth11_abb = context.getString(R.string.month11_abb);
            mMonth12_abb = context.getString(R.string.month12_abb);

            mDay01 = context.getString(R.string.day01);
            mDay02 = context.getString(R.string.day02);
            mDay03 = context.getString(R.string.day03);
            mDay04 = context.getString(R.string.day04);
            mDay05 = context.getString(R.string.day05);
            mDay06 = context.getString(R.string.day06);
            mDay07 = context.getString(R.string.day07);

            mTonight = context.getString(R.string.tonight);
            mToday = context.getString(R.string.today);
            mTomorrow = context.getString(R.string.tomorrow);

            mMorning = context.getString(R.string.morining);
            mAfternoon = context.getString(R.string.afternoon);
            mEvening = context.getString(R.string.evening);
            mNight = context.getString(R.string.night);

            // mHour and mMinute serve as the hour and minute markers inside the Korean time
            // keyword format built below.
            mHour = context.getString(R.string.kr_hour);
            mMinute = context.getString(R.string.kr_minute);
            mKrMorning2 = context.getString(R.string.kr_morning2);
            mKrMorning3 = context.getString(R.string.time_am);
            mDayFormat = context.getString(R.string.kr_day_format);
            mTimePm = context.getString(R.string.time_pm);


            KOREAN_DAY_KEYWORD_FORMAT = "(" + mDayFormat + ")";
            // Six period alternatives, each allowing its own hour range. Each takes either the
            // hour marker, with an optional space and minutes plus the minute marker, or an h:mm
            // time. The ranges are 1 to 5 for mKrMorning2, 6 to 11 for mMorning and mKrMorning3, 1
            // to 5 or 12 for mTimePm, 6 to 10 for mEvening, and 8 to 12 for mTonight.
            KOREAN_TIME_KEYWORD_FORMAT = "(((" // Morning 01:23
                    + mKrMorning2 + ") (([0][1-5]|[1-5])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?" + "|([0][1-5]|[1-5])(\\:)([0-5][0-9]|[1-9])))" // [1-5] : 1,2,3,4,5
                    + "|((" + mMorning + ") (([0][6-9]|[1][0-1]|[6-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?" + "|([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9])))" // Morning 08:23
                    + "|((" + mKrMorning3 + ") (([0][6-9]|[1][0-1]|[6-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?" + "|([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9])))" // Morning 08:23
                    + "|((" + mTimePm + ") (([0][1-5]|[1][2]|[1-5])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?" + "|([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9])))" // Afternoon 01:23
                    + "|((" + mEvening + ") (([0][6-9]|[1][0]|[6-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?" + "|([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9])))" // Evening 07:23
                    + "|((" + mTonight + ") (([0][8-9]|[1][0-2]|[8-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?"  + "|([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9]))))";


            // In this format, today or tomorrow must be followed by a time, either Korean or
            // standard.
            KOREAN_DATE_KEYWORD_FORMAT = "((" + mToday + "|" + mTomorrow + ")[ \\,][ ]?(" + KOREAN_TIME_FORMAT + "|" + STANDARD_TIME_FORMAT + "))";

            // Allows a second separator and time after the required one.
            KOREAN_DATE_KEYWORD_PATTERN = Pattern.compile("(" + KOREAN_DATE_KEYWORD_FORMAT + "(" + SEPERATOR_FORMAT + "(" + KOREAN_TIME_FORMAT + "|" + STANDARD_TIME_FORMAT + "))?" + ")");
        }
    }

    /**
     * Returns false when the mask is 0 or when no range survives. It returns true once at least
     * one span has been appended. Only the DATE_TIME bit selects patterns, so a non-zero mask
     * without that bit still refreshes the language cache but finds nothing.
     */
    public static final boolean addLinks(Spannable text, int mask, Context context, ArrayList<SpenTextSpan> spanList) {
        if (mask == 0) {
            return false;
        }

        // The first call, or any call after the device language changes, rebuilds the
        // resource-based patterns and records the new language code.
        if (mLanguage == null || !mLanguage.equals(context.getResources().getConfiguration().locale.getLanguage())) {
            setWesternDateTimeFormat(context);
            mLanguage = context.getResources().getConfiguration().locale.getLanguage();
        }

        ArrayList<DateLinkSpec> dateTimeLinks = new ArrayList<DateLinkSpec>();
        if ((mask & DATE_TIME) != 0) {
            // The final argument is the type code later stored with setDateTimeType. Gather order
            // matters only when two patterns match exactly the same range. The sort is stable and
            // pruning then drops the second of two equal ranges, so the pattern gathered first
            // keeps its code.
            gatherLinks(dateTimeLinks, text, STANDARD_ONLY_DATE_PATTERN, 1);
            gatherLinks(dateTimeLinks, text, STANDARD_ONLY_TIME_PATTERN, 2);
            gatherLinks(dateTimeLinks, text, STANDARD_DATE_TIME_PATTERN, 3);
            gatherLinks(dateTimeLinks, text, STANDARD_TIME_DATE_PATTERN, 4);

            gatherLinks(dateTimeLinks, text, ENGLISH_ONLY_DATE_PATTERN, 5);
            gatherLinks(dateTimeLinks, text, ENGLISH_DATE_TIME_PATTERN, 6);
            gatherLinks(dateTimeLinks, text, ENGLISH_TIME_DATE_PATTERN, 5);

            gatherLinks(dateTimeLinks, text, ENGLISH_DATE_KEYWORD_PATTERN, 9);
            gatherLinks(dateTimeLinks, text, ENGLISH_TIME_KEYWORD_PATTERN, 10);

            // Only French adds the WESTERN patterns, and only Korean adds the Korean ones. The
            // other listed languages, and any language not listed, use only the standard and
            // English patterns gathered above.
            if ("cs".equals(mLanguage) || "da".equals(mLanguage) || "de".equals(mLanguage) || "es".equals(mLanguage)) {
            } else if ("fr".equals(mLanguage)) {
                gatherLinks(dateTimeLinks, text, WESTERN_ONLY_DATE_PATTERN, 17);
                gatherLinks(dateTimeLinks, text, WESTERN_DATE_TIME_PATTERN, 18);
                gatherLinks(dateTimeLinks, text, WESTERN_TIME_DATE_PATTERN, 19);

                gatherLinks(dateTimeLinks, text, WESTERN_DATE_KEYWORD_PATTERN, 20);
                gatherLinks(dateTimeLinks, text, WESTERN_TIME_KEYWORD_PATTERN, 21);
            } else if ("hr".equals(mLanguage) || "it".equals(mLanguage) || "lv".equals(mLanguage) || "lt".equals(mLanguage) || "hu".equals(mLanguage) ||
                    "nl".equals(mLanguage) || "pl".equals(mLanguage) || "pt".equals(mLanguage) || "ro".equals(mLanguage) || "sk".equals(mLanguage) || "sl".equals(mLanguage) ||
                    "fi".equals(mLanguage) || "sv".equals(mLanguage) || "tr".equals(mLanguage) || "el".equals(mLanguage) || "bg".equals(mLanguage) || "ru".equals(mLanguage) ||
                    "sr".equals(mLanguage) || "uk".equals(mLanguage)) {
            } else if (mLanguage.equals(Locale.KOREAN.getLanguage())) {
                // Korean time-only matches are gathered last, so a time range identical to one
                // already found keeps the earlier type code.
                gatherLinks(dateTimeLinks, text, KOREAN_ONLY_DATE_PATTERN, 11);
                gatherLinks(dateTimeLinks, text, KOREAN_DATE_TIME_PATTERN, 13);
                gatherLinks(dateTimeLinks, text, KOREAN_TIME_DATE_PATTERN, 14);
                gatherLinks(dateTimeLinks, text, KOREAN_DATE_KEYWORD_PATTERN, 15);
                gatherLinks(dateTimeLinks, text, KOREAN_ONLY_TIME_PATTERN, 12);
            }
        }

        // Must run before any span is touched, so that each range written below is free of
        // overlaps with the others.
        pruneOverlaps(dateTimeLinks);
        if (dateTimeLinks.size() == 0) {
            return false;
        }

        // Clears existing hypertext spans that collide with each kept range. Spans created by an
        // earlier call have hypertext type 5, which shares a bit with mask 3, so rerunning over
        // the same text replaces them instead of duplicating them.
        for (DateLinkSpec dateLinkSpec : dateTimeLinks) {
            int start = dateLinkSpec.mStart;
            int end = dateLinkSpec.mEnd;

            ArrayList<SpenTextSpan> existingSpans = getHyperSpans
                (start, end, 3, spanList);
            // The first test removes spans that lie inside the new range. The second removes spans
            // that start at or before the new start and reach it. A span that starts inside the
            // range and runs past its end is selected but passes neither test, so it stays: new
            // [5,10) and existing [7,12) give 7<=5 false and 12<=10 false.
            for (int i = existingSpans.size() - 1; i >= 0; i--) {
                int spanStart = existingSpans.get(i).getStart();
                int spanEnd = existingSpans.get(i).getEnd();

                if (start <= spanStart && spanEnd <= end) {
                    spanList.remove(existingSpans.get(i));
                } else if (spanStart <= start && start <= spanEnd) {
                    spanList.remove(existingSpans.get(i));
                }
            }
        }

        for (DateLinkSpec dateLinkSpec : dateTimeLinks) {
            // Creates one span per surviving range and records its type code, so later code can
            // tell which pattern produced it.
            SpenTextSpan spanInfo = new SpenTextSpan(16, dateLinkSpec.mStart, dateLinkSpec.mEnd, 2);
            // Because 5 & 3 is non-zero, getHyperSpans selects these spans in later calls.
            spanInfo.setHypertextType(5);
            spanInfo.setDateTimeType(dateLinkSpec.mType);
            spanList.add(spanInfo);
        }
        return true;
    }

    /**
     * Selects spans whose type shares a bit with the mask and whose start or end falls within the
     * closed range [start, end]. A span that encloses the whole range, such as [2,12) around
     * [5,10), is not selected. A span ending exactly at start, such as [0,5) for [5,10), is
     * selected, and addLinks then removes it.
     */
    private static ArrayList<SpenTextSpan> getHyperSpans(int start, int end, int hypertextMask, ArrayList<SpenTextSpan> spanList) {
        ArrayList<SpenTextSpan> tempList = new ArrayList<SpenTextSpan>();
        for (SpenTextSpan spanInfo : spanList) {
            if ((spanInfo.getHypertextType() & hypertextMask) == 0) {
                continue;
            }
            int spanStart = spanInfo.getStart();
            int spanEnd = spanInfo.getEnd();
            if ((start <= spanStart && spanStart <= end)) {
                tempList.add(spanInfo);
            } else if ((start <= spanEnd && spanEnd <= end)) {
                tempList.add(spanInfo);
            }
        }
        return tempList;
    }

    /**
     * find resumes after the previous match, so one pattern yields only non-overlapping ranges,
     * ordered left to right. Overlaps come only from different patterns.
     */
    private static final void gatherLinks(ArrayList<DateLinkSpec> links, Spannable text, Pattern pattern, int hypertextType) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            DateLinkSpec spec = new DateLinkSpec();
            spec.mType = hypertextType;
            spec.mStart = start;
            spec.mEnd = end;

            links.add(spec);
        }
    }

    /**
     * After sorting, neighbouring pairs are compared and one of each overlapping pair is dropped.
     * Take "2015/11/22 11:00": the candidates are date-time [0,16), date [0,10) and time [11,16).
     * Both inner ranges end at or before 16, so each is removed in turn and only the type 3 range
     * remains.
     */
    private static final void pruneOverlaps(ArrayList<DateLinkSpec> links) {
        Collections.sort(links, new Comparator<DateLinkSpec>() {
            @Override
            public final int compare(DateLinkSpec a, DateLinkSpec b) {
                if (a.mStart < b.mStart) {
                    return -1;
                }

                if (a.mStart > b.mStart) {
                    return 1;
                }

                // Two spans start at the same point; the one ending later sorts first.
                if (a.mEnd < b.mEnd) {
                    return 1;
                }

                if (a.mEnd > b.mEnd) {
                    return -1;
                }

                return 0;
            }
        });

        // len is decremented on each removal so that the loop bound tracks the list.
        int len = links.size();
        int i = 0;

        // After a removal, i stays put (continue), so the survivor is compared with the next
        // element. Ranges are only ever compared with their current neighbour.
        while (i < len - 1) {
            DateLinkSpec a = links.get(i);
            DateLinkSpec b = links.get(i + 1);
            int remove = -1;

            // The sort guarantees a.mStart <= b.mStart. Ranges that only touch, where a.mEnd
            // equals b.mStart, do not count as overlapping and both are kept.
            if ((a.mStart <= b.mStart) && (a.mEnd > b.mStart)) {
                if (b.mEnd <= a.mEnd) {
                    remove = i + 1;
                } else if ((a.mEnd - a.mStart) > (b.mEnd - b.mStart)) {
                    remove = i + 1;
                } else if ((a.mEnd - a.mStart) < (b.mEnd - b.mStart)) {
                    // Removing a shifts b into position i, so b is then compared with the
                    // following range.
                    remove = i;
                }

                if (remove != -1) {
                    links.remove(remove);
                    len--;
                    continue;
                }
            }

            i++;
        }
    }
}
