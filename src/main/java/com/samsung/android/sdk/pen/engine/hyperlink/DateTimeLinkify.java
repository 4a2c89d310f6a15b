/*
 * Finds date and time phrases in a Spannable with regular expressions and records each one as a
 * date-time SpenTextSpan in a list the caller owns. It also has helpers that rewrite a
 * scheme-prefixed phrase into a "year/month/day time" string and parse that string into a Date.
 * addLinks sends each enabled pattern through gatherLinks into one list of typed ranges.
 * pruneOverlaps then keeps one range per overlapping cluster, and the survivors replace any
 * hypertext spans they overlap. The localized Western and Korean patterns are rebuilt from string
 * resources whenever the locale language changes. All state is static and shared: the context, the
 * last language and the base instant used for relative words.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

import android.content.Context;
import android.os.Parcel;
import android.provider.Settings;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.format.Time;
import android.text.style.ClickableSpan;
import android.view.View;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.spen.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTimeLinkify {

    /**
     * Four-digit years from 1800 through 2199. The century prefix is a capture group, so every
     * pattern that embeds this gains groups; gatherLinks reads only the match start and end, so
     * the groups go unused.
     */
    private static final String STANDARD_YEAR_FORMAT = "(18|19|20|21)\\d{2}";
    /**
     * Months 1 to 12, with or without a leading zero, e.g. "7" or "07".
     */
    private static final String STANDARD_MONTH_FORMAT = "([1][0-2]|[1-9]|[0][1-9])";
    /**
     * Days 1 to 31, with or without a leading zero. Unlike the English month-name patterns, the
     * numeric patterns do not tie the day to the month.
     */
    private static final String STANDARD_DAY_FORMAT = "([1-2][0-9]|[3][0-1]|[1-9]|[0][1-9])";
    /**
     * Three clock forms. The first is a 24-hour time from 13 to 24 with colon minutes ("17:36").
     * The second is an hour with am/pm and an optional space ("5pm", "5 PM"). The third is
     * hour:minute with an optional am/pm ("5:30", "05:30 am"). Minutes accept 00 to 59 or a lone 1
     * to 9.
     */
    private static final String STANDARD_TIME_FORMAT = "(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))"
                                                        + "|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])"
                                                        + "|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?))";

    /**
     * One space or comma, optionally followed by one space. "5pm 10/25/2014", "5pm,10/25/2014" and
     * "5pm, 10/25/2014" all match; a third separator character does not.
     */
    private static final String SEPERATOR_FORMAT = "[ \\,][ ]?";
    /**
     * Localized regex fragments, null until setWesternDateTimeFormat fills them from string
     * resources. Every pattern built from them has to be compiled after that assignment.
     */
    private static String WESTERN_MONTH_DAY_FORMAT = null;
    private static String WESTERN_DAY_MONTH_FORMAT = null;
    private static String WESTERN_DATE_KEYWORD_FORMAT = null;
    private static String WESTERN_DAY_KEYWORD_FORMAT = null;
    private static String WESTERN_TIME_KEYWORD_FORMAT = null;
    /**
     * The Korean fragments are filled by ResourceString.init, which setWesternDateTimeFormat calls
     * before building its own fragments.
     */
    private static String KOREAN_DAY_KEYWORD_FORMAT = null;
    private static String KOREAN_TIME_KEYWORD_FORMAT = null;
    private static String KOREAN_DATE_KEYWORD_FORMAT = null;

    /**
     * Mask bit that addLinks tests to enable date detection. It is also the first argument of
     * every SpenTextSpan that addLinks creates.
     */
    public static final int DATE_TIME = 0x0010;

    /**
     * Turns mModifiedTime into the "yyyy/MM/dd" date prefix of converted strings. toDate parses
     * the same layout back, with "HH:mm" added.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Gives the default-locale short weekday name of mModifiedTime. The weekday helpers look for
     * an mArrDayOfWeek entry that starts with it in lowercase. The base day is therefore found
     * only when that short name is a prefix of an English name, as "fri" is of "friday".
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");

    /**
     * Context from the last addLinks call. applyLink hands it to each new span, and toDate reads
     * the system date-format setting through it when day and month are ambiguous.
     */
    private static Context mContext;
    /**
     * Language code seen at the last localized rebuild. addLinks compares it with the current
     * locale to decide on a rebuild, and uses it to pick which pattern families run.
     */
    private static String mLanguage = null;
    /**
     * Base instant in epoch milliseconds for phrases without a full date. The tomorrow and weekday
     * branches add whole days to it in place (86400000 ms each), so the shift carries into every
     * later conversion.
     */
    private static long mModifiedTime;
    /**
     * Lowercase English weekday names, indexed 0 for Sunday through 6 for Saturday.
     * getEnglishWeekDay returns these entries, and the weekday helpers subtract their indices.
     */
    static String[] mArrDayOfWeek = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    /**
     * Prefixes that applyLink tests with startsWith; each prefix selects how the text after it is
     * rearranged. Judged by those rewrites, standard 1 is a date alone, 2 a time alone, 3 a date
     * then a time, and 4 a time then a date.
     */
    private static final String STANDARD_DATE_TIME_1_SCHEME = "standard_date_time_1://";
    private static final String STANDARD_DATE_TIME_2_SCHEME = "standard_data_time_2://";
    private static final String STANDARD_DATE_TIME_3_SCHEME = "standard_date_time_3://";
    private static final String STANDARD_DATE_TIME_4_SCHEME = "standard_date_time_4://";

    /**
     * Western and English prefixes share one layout: 1 is a date alone, 2 a date then a time, 3 a
     * time then a date, 4 today, tonight or tomorrow with an optional time, and 5 a weekday with a
     * time.
     */
    private static final String WESTERN_DATE_TIME_1_SCHEME = "western_date_time_1://";
    private static final String WESTERN_DATE_TIME_2_SCHEME = "western_date_time_2://";
    private static final String WESTERN_DATE_TIME_3_SCHEME = "western_date_time_3://";
    private static final String WESTERN_DATE_TIME_4_SCHEME = "western_date_time_4://";
    private static final String WESTERN_DATE_TIME_5_SCHEME = "western_date_time_5://";

    private static final String ENGLISH_DATE_TIME_1_SCHEME = "english_date_time_1://";
    private static final String ENGLISH_DATE_TIME_2_SCHEME = "english_date_time_2://";
    private static final String ENGLISH_DATE_TIME_3_SCHEME = "english_date_time_3://";
    private static final String ENGLISH_DATE_TIME_4_SCHEME = "english_date_time_4://";
    private static final String ENGLISH_DATE_TIME_5_SCHEME = "english_date_time_5://";

    /**
     * Korean prefixes: 1 is a date alone, 2 a date then a time, 3 a time then a date, 4 a day
     * keyword with an optional time, 5 a weekday phrase, and 6 a time alone.
     */
    private static final String KOREAN_DATE_TIME_1_SCHEME = "korean_date_time_1://";
    private static final String KOREAN_DATE_TIME_2_SCHEME = "korean_date_time_2://";
    private static final String KOREAN_DATE_TIME_3_SCHEME = "korean_date_time_3://";
    private static final String KOREAN_DATE_TIME_4_SCHEME = "korean_date_time_4://";
    private static final String KOREAN_DATE_TIME_5_SCHEME = "korean_date_time_5://";
    private static final String KOREAN_DATE_TIME_6_SCHEME = "korean_date_time_6://";

    /**
     * Korean clock time: an hour from 0 to 24 followed by the hour marker, an optional space, then
     * optional minutes with the minute marker. Both "5시" and "5시 30분" match.
     */
    private static final String KOREAN_TIME_FORMAT = "((([0-1][0-9]|[1-9]|([2][0-4]))시)[ ]?(([0-5][0-9]|[1-9])분)?)";
    /**
     * Korean date with year, month and day markers; each marker except the last is followed by one
     * space. The numbers reuse the standard year, month and day ranges.
     */
    private static final String KOREAN_DATE_FORMAT = STANDARD_YEAR_FORMAT+"년 "+STANDARD_MONTH_FORMAT + "월 " + STANDARD_DAY_FORMAT+"일";

    /**
     * Numeric slash dates in year/month/day, month/day/year or day/month/year order. When day and
     * month are both 12 or less, "3/4/2014" fits two orders with the same range, and only toDate
     * later decides which is meant.
     */
    public static final Pattern STANDARD_ONLY_DATE_PATTERN = Pattern.compile(""
                                                            + "(("+STANDARD_YEAR_FORMAT+"\\/"+STANDARD_MONTH_FORMAT
                                                            + "\\/"+STANDARD_DAY_FORMAT+")"
                                                            + "|(" +STANDARD_MONTH_FORMAT+"\\/"+STANDARD_DAY_FORMAT
                                                            + "\\/"+STANDARD_YEAR_FORMAT+")"
                                                            + "|(" +STANDARD_DAY_FORMAT+"\\/"+STANDARD_MONTH_FORMAT
                                                            + "\\/"+STANDARD_YEAR_FORMAT+"))");

    /**
     * A STANDARD_TIME_FORMAT time on its own. Each date-time match also contains one of these
     * hits, and pruneOverlaps drops it as contained.
     */
    public static final Pattern STANDARD_ONLY_TIME_PATTERN = Pattern.compile(""
                                                            + STANDARD_TIME_FORMAT);

    /**
     * The three slash orders, each followed by a separator and a time. A match covers the
     * date-only and time-only hits at the same spot, and because it is longer it survives
     * pruneOverlaps.
     */
    public static final Pattern STANDARD_DATE_TIME_PATTERN = Pattern.compile(""
                                                            + "(("+STANDARD_YEAR_FORMAT+"\\/"+STANDARD_MONTH_FORMAT+"\\/"+STANDARD_DAY_FORMAT
                                                            + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")" //2014/10/25 17:36 pm
                                                            + "|("+STANDARD_MONTH_FORMAT+"\\/"+STANDARD_DAY_FORMAT+"\\/"+STANDARD_YEAR_FORMAT
                                                            + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")" //10/25/2014 17:36 pm
                                                            + "|("+STANDARD_DAY_FORMAT+"\\/"+STANDARD_MONTH_FORMAT+"\\/"+STANDARD_YEAR_FORMAT
                                                            + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + "))"); //25/10/2014 17:36 pm

    /**
     * Mirror of the date-time pattern with the time first, e.g. "5pm 10/25/2014".
     */
    public static final Pattern STANDARD_TIME_DATE_PATTERN = Pattern.compile(""
                                                            + "(("+STANDARD_TIME_FORMAT + SEPERATOR_FORMAT+STANDARD_YEAR_FORMAT + "\\/"+STANDARD_MONTH_FORMAT+"\\/"+STANDARD_DAY_FORMAT
                                                            + ")"
                                                            + "|("+STANDARD_TIME_FORMAT + SEPERATOR_FORMAT+STANDARD_MONTH_FORMAT+"\\/"+STANDARD_DAY_FORMAT+"\\/"+STANDARD_YEAR_FORMAT
                                                            + ")"
                                                            + "|("+STANDARD_TIME_FORMAT + SEPERATOR_FORMAT+STANDARD_DAY_FORMAT+"\\/"+STANDARD_MONTH_FORMAT+"\\/"+STANDARD_YEAR_FORMAT
                                                            + "))");

    /**
     * English month-name dates followed by a space and a year. Day limits follow the month: up to
     * 31 for the 31-day months, up to 30 for April, June, September and November, and up to 28 for
     * February. A separate February 29 branch requires a leap year: 1600 passes the century form,
     * 2024 the other form, and 1900 neither.
     */
    public static final Pattern ENGLISH_ONLY_DATE_PATTERN = Pattern.compile(""
                                                            + "(((((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?)) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?))" //January 26 /January 26th /January 6
                                                            + "|((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?)) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?)" //April 04 /April 04th /April 4
                                                            + "|(February|Feb[\\.\\,]?) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))" //February 03 February 3rd
                                                            + "|(February|Feb[\\.\\,]?)29(th)? ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))" //February 29th 1600
                                                            + "|((0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?)) ((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?))" //26 January /26th January /6 January
                                                            + "|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?) ((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?))" //04 April /04th April /4 April
                                                            + "|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?)) (February|Feb[\\.\\,]?)" //3 February /03 February /3rd February
                                                            + "|29(th)? (February|Feb[\\.\\,]?) ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))" //29th February 1600
                                                            + ") " + STANDARD_YEAR_FORMAT + ")");

    /**
     * The English month-name date and year, then a separator and a clock time, e.g. "January 26th
     * 2014 5:30 pm".
     */
    public static final Pattern ENGLISH_DATE_TIME_PATTERN = Pattern.compile(""
                                                            + "(((((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?))" //January 05 / January 5/ January 03
                                                            + " (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?))" //January 02th / January 03th
                                                            + "|((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?)) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?)" //April 04 /April 04th /April 4
                                                            + "|(February|Feb[\\.\\,]?) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))" //February 03 /February 3rd
                                                            + "|(February|Feb[\\.\\,]?)29(th)? ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))" //February 29th 1600
                                                            + "|((0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?)) ((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?))" //05 January / 5 January / 03 January
                                                            + "|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?) ((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?))" //04 April /04th April /4 April
                                                            + "|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?)) (February|Feb[\\.\\,]?)" //3 February /03 February /3rd February
                                                            + "|29(th)? (February|Feb[\\.\\,]?) ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26]))))" //29th February 1600
                                                            + " " + STANDARD_YEAR_FORMAT
                                                            + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")");

    /**
     * A clock time and a separator before the English date and year, e.g. "5pm, 26 January 2014".
     */
    public static final Pattern ENGLISH_TIME_DATE_PATTERN = Pattern.compile(""
                                                            + "(" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT
                                                            + "((((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?))" //January 05 / January 5/ January 03
                                                            + " (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?))" //January 02th / January 03th
                                                            + "|((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?)) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?)" //April 04 /April 04th /April 4
                                                            + "|(February|Feb[\\.\\,]?) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))" //February 03 /February 3rd
                                                            + "|(February|Feb[\\.\\,]?)29(th)? ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))" //February 29th 1600
                                                            + "|((0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?)) ((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?))" //05 January / 5 January / 03 January
                                                            + "|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?) ((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?))" //04 April /04th April /4 April
                                                            + "|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?)) (February|Feb[\\.\\,]?)" //3 February /03 February /3rd February
                                                            + "|29(th)? (February|Feb[\\.\\,]?) ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26]))))" //29th February 1600
                                                            + " " + STANDARD_YEAR_FORMAT + ")");


    /**
     * Localized counterparts of the English patterns, null until setWesternDateTimeFormat compiles
     * them. addLinks runs them only when the language is "fr".
     */
    public static Pattern WESTERN_ONLY_DATE_PATTERN;

    public static Pattern WESTERN_DATE_TIME_PATTERN;

    public static Pattern WESTERN_TIME_DATE_PATTERN;

    public static Pattern WESTERN_DATE_KEYWORD_PATTERN;

    public static Pattern WESTERN_TIME_KEYWORD_PATTERN;

    /**
     * English weekday names; only the first letter may be in either case.
     */
    private static final String ENGLISH_DAY_KEYWORD_FORMAT = "(([sS](unday|aturday))|([mM]onday)|([tT](uesday|hursday))|([wW]ednesday)|([fF]riday))";

    /**
     * Period words with hour limits: morning 6 to 11, afternoon 1 to 5 or 12, evening 6 to 10,
     * night 8 to 12. Each needs colon minutes, so "evening 7:30" matches but "morning 5:00" fails
     * the hour range.
     */
    private static final String ENGLISH_TIME_KEYWORD_FORMAT = "((([mM]orning) ([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9]))"
                                                            + "|(([aA]fternoon) ([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9]))"
                                                            + "|(([eE]vening) ([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9]))"
                                                            + "|(([nN]ight) ([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9])))";

    /**
     * "tonight", "today" or "tomorrow", with the first letter in either case.
     */
    private static final String ENGLISH_DATE_KEYWORD_FORMAT = "([tT](onight|oday|omorrow))";

    /**
     * A day keyword with an optional separator and clock time; the time is STANDARD_TIME_FORMAT
     * written out. Both "today" and "tomorrow 5pm" match.
     */
    public static final Pattern ENGLISH_DATE_KEYWORD_PATTERN = Pattern.compile(""
                                                            + "(" + ENGLISH_DATE_KEYWORD_FORMAT+""
                                                            + "([ \\,][ ]?(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))"
                                                            + "|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])"
                                                            + "|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?)))?)");

    /**
     * A weekday, a separator, and either a clock time or a period-word time, e.g. "Monday 5pm" or
     * "Friday, evening 7:30".
     */
    public static final Pattern ENGLISH_TIME_KEYWORD_PATTERN = Pattern.compile(""
                                                            + "("+ENGLISH_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + ""
                                                            + "("+STANDARD_TIME_FORMAT+"|" + ENGLISH_TIME_KEYWORD_FORMAT
                                                            + "))");

    public static final Pattern KOREAN_ONLY_DATE_PATTERN = Pattern.compile(""
                                                            + "("+KOREAN_DATE_FORMAT+")");

    /**
     * A Korean date, a separator, then either a Korean or a standard clock time.
     */
    public static final Pattern KOREAN_DATE_TIME_PATTERN = Pattern.compile(""
                                                            + "("+KOREAN_DATE_FORMAT
                                                            + SEPERATOR_FORMAT
                                                            + "(" + KOREAN_TIME_FORMAT+""
                                                            + "|"+STANDARD_TIME_FORMAT+")" + ")");

    /**
     * A Korean or standard clock time first, then a separator and a Korean date.
     */
    public static final Pattern KOREAN_TIME_DATE_PATTERN = Pattern.compile(""
                                                            + "((" + KOREAN_TIME_FORMAT+""
                                                            + "|"+STANDARD_TIME_FORMAT+")"
                                                            + SEPERATOR_FORMAT
                                                            + KOREAN_DATE_FORMAT
                                                        + ")");

    public static Pattern KOREAN_TIME_KEYWORD_PATTERN = Pattern.compile(
                                                            "(("+KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + ""
                                                            + STANDARD_TIME_FORMAT+")"
                                                            + "|((" + KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + ")?" + KOREAN_TIME_KEYWORD_FORMAT + ")"
                                                            + "|("+KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + ""
                                                            + KOREAN_TIME_FORMAT + ")"
                                                            + ")");

    /**
     * Compiled by ResourceString.init from the localized today and tomorrow words; null until
     * then.
     */
    public static Pattern KOREAN_DATE_KEYWORD_PATTERN;

    public static final Pattern KOREAN_ONLY_TIME_PATTERN = Pattern.compile("("+""
                                                            + ""+KOREAN_TIME_FORMAT+")");

    /**
     * Loads the resource strings and rebuilds every localized fragment and Western pattern from
     * them. addLinks calls it whenever the language changes, before gathering.
     */
    private static void setWesternDateTimeFormat() {
        // Runs first because it fills the ResourceString fields read below and builds the Korean
        // keyword pattern; mContext must already be set.
        ResourceString.init(mContext);

        String month1 = ResourceString.mMonth01;
        String month2 = ResourceString.mMonth02;
        String month3 = ResourceString.mMonth03;
        String month4 = ResourceString.mMonth04;
        String month5 = ResourceString.mMonth05;
        String month6 = ResourceString.mMonth06;
        String month7 = ResourceString.mMonth07;
        String month8 = ResourceString.mMonth08;
        String month9 = ResourceString.mMonth09;
        String month10 = ResourceString.mMonth10;
        String month11 = ResourceString.mMonth11;
        String month12 = ResourceString.mMonth12;

        String mon1_abb = ResourceString.mMonth01_abb;
        String mon2_abb = ResourceString.mMonth02_abb;
        String mon3_abb = ResourceString.mMonth03_abb;
        String mon4_abb = ResourceString.mMonth04_abb;
        String mon5_abb = ResourceString.mMonth05_abb;
        String mon6_abb = ResourceString.mMonth06_abb;
        String mon7_abb = ResourceString.mMonth07_abb;
        String mon8_abb = ResourceString.mMonth08_abb;
        String mon9_abb = ResourceString.mMonth09_abb;
        String mon10_abb = ResourceString.mMonth10_abb;
        String mon11_abb = ResourceString.mMonth11_abb;
        String mon12_abb = ResourceString.mMonth12_abb;

        // Splices the localized month names into the English month-first layout, grouped by month
        // length with the same day limits. The names go into the regex unescaped, so any regex
        // character in a translation acts as syntax.
        WESTERN_MONTH_DAY_FORMAT = "(((" + month1 + "|" + month7 + "|" + month3 + "|" + month5 + "|" + month8 + "|" + month10 + "|" + month12 + ")"
                                                            + "|((" + mon1_abb + "|" + mon7_abb + "|" + mon3_abb + "|" + mon5_abb + "|" + mon8_abb + "|" + mon10_abb + "|" +mon12_abb +")[\\.\\,]?))"
                                                            + " (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?))"
                                                            + "|" + "((" + month4 + "|" + month6 + "|" + month9 + "|" + month11 + ")"
                                                            + "|((" + mon4_abb + "|" + mon6_abb + "|" + mon9_abb + "|" + mon11_abb + ")[\\.\\,]?))"
                                                            + " (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?)"
                                                            + "|" + "(" + month2 + "|" + mon2_abb + "[\\.\\,]?)"
                                                            + " (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))"
                                                            + "|" + "(" + month2 + "|" + mon2_abb + "[\\.\\,]?)29(th)?"
                                                            + " ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))" //February 29th 1600

        ;

        //Date Format first
        WESTERN_DAY_MONTH_FORMAT = "((0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?))"
                                                            + " ((" + month1 + "|" + month7 + "|" + month3 + "|" + month5 + "|" + month8 + "|" + month10 + "|" + month12 + ")"
                                                            + "|((" + mon1_abb + "|" + mon7_abb + "|" + mon3_abb + "|" + mon5_abb + "|" + mon8_abb + "|" + mon10_abb + "|" + mon12_abb + ")[\\.\\,]?))"
                                                            + "|" + "(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?)"
                                                            + " ((" + month4 + "|" + month6 + "|" + month9 + "|" + month11 + ")"
                                                            + "|((" + mon4_abb + "|" + mon6_abb + "|" + mon9_abb + "|" + mon11_abb + ")[\\.\\,]?))"
                                                            + "|" + "(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))"
                                                            + " (" + month2 + "|" + mon2_abb + "[\\.\\,]?)"
                                                            + "|" + "29(th)?"
                                                            + " (" + month2 + "|" + mon2_abb + "[\\.\\,]?)"
                                                            + " ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))" //29th february 1600

        ;

        // Accepts each keyword both as stored and in US-locale lowercase, so a capitalized
        // resource word also matches lowercase text.
        WESTERN_DATE_KEYWORD_FORMAT = "((" + ResourceString.mTonight
                                                            + "|" + ResourceString.mToday
                                                            + "|" + ResourceString.mTomorrow
                                                            + "|" + ResourceString.mTonight.toLowerCase(Locale.US)
                                                            + "|" + ResourceString.mToday.toLowerCase(Locale.US)
                                                            + "|" + ResourceString.mTomorrow.toLowerCase(Locale.US) + "))";

        // Day names are used exactly as stored, with no lowercase variant.
        WESTERN_DAY_KEYWORD_FORMAT = "((" + ResourceString.mDay01
                                                            + "|" + ResourceString.mDay02
                                                            + "|" + ResourceString.mDay03
                                                            + "|" + ResourceString.mDay04
                                                            + "|" + ResourceString.mDay05
                                                            + "|" + ResourceString.mDay06
                                                            + "|" + ResourceString.mDay07 + "))";

        // Same hour limits as the English period words. Each localized word is accepted as stored
        // or lowercased.
        WESTERN_TIME_KEYWORD_FORMAT = "(((" + ResourceString.mMorning + "|" + ResourceString.mMorning.toLowerCase(Locale.US)
                                                            + ") ([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9]))"
                                                            + "|((" + ResourceString.mAfternoon + "|" + ResourceString.mAfternoon.toLowerCase(Locale.US)
                                                            + ") ([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9]))"
                                                            + "|((" + ResourceString.mEvening + "|" + ResourceString.mEvening.toLowerCase(Locale.US)
                                                            + ") ([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9]))"
                                                            + "|((" + ResourceString.mNight + "|" + ResourceString.mNight.toLowerCase(Locale.US)
                                                            + ") ([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9])))";

        // Localized date with day and month in either order, followed by a space and a four-digit
        // year.
        WESTERN_ONLY_DATE_PATTERN = Pattern.compile(
                                                            "(("+WESTERN_MONTH_DAY_FORMAT //January 26 /January 26th /January 6 /January 2th / January 3th
                                                            + "|"+WESTERN_DAY_MONTH_FORMAT //26 January /26th January /6 January /2th January /03th January
                                                            + ") " + STANDARD_YEAR_FORMAT + ")");
        WESTERN_DATE_TIME_PATTERN = Pattern.compile(
                                                            "(("+WESTERN_MONTH_DAY_FORMAT //January 26 /January 26th /January 6 /January 2th / January 3th
                                                            + "|"+WESTERN_DAY_MONTH_FORMAT //26 January /26th January /6 January /2th January /03th January
                                                            + ") " + STANDARD_YEAR_FORMAT
                                                            + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT
                                                            + ")");

        WESTERN_TIME_DATE_PATTERN = Pattern.compile("("+STANDARD_TIME_FORMAT
                                                            + SEPERATOR_FORMAT
                                                            + "("+WESTERN_MONTH_DAY_FORMAT
                                                            + "|"+WESTERN_DAY_MONTH_FORMAT+")"
                                                            + " " + STANDARD_YEAR_FORMAT + ")");

        // Localized day keyword with an optional separator and time; the time is
        // STANDARD_TIME_FORMAT written out.
        WESTERN_DATE_KEYWORD_PATTERN = Pattern.compile("(" + WESTERN_DATE_KEYWORD_FORMAT
                                                            + "([ \\,][ ]?(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))"
                                                            + "|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])"
                                                            + "|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?)))?)");

        // Localized weekday and separator, then either a clock time or a localized period-word
        // time.
        WESTERN_TIME_KEYWORD_PATTERN = Pattern.compile(
                                                            "(" + WESTERN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + ""
                                                            + "((((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])"
                                                            + "|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?))"
                                                            + "|"+WESTERN_TIME_KEYWORD_FORMAT+"))");
    }

    /**
     * Appends one SpenTextSpan per surviving match to textSpans, after removing the hypertext
     * spans it overlaps. Returns true only when at least one range was added. text is only read
     * for matching; every change goes into the list.
     */
    public static final boolean addLinks(Spannable text, int mask, Context context, ArrayList<SpenTextSpan> textSpans) {
        // Stored before the mask check, so the helpers see the latest context even when nothing is
        // gathered.
        mContext = context;
        if(mask == 0) return false;

        // Rebuilds on the first call or after a language change. mLanguage is updated only after
        // the rebuild succeeds, so a rebuild that throws is retried on the next call.
        if(mLanguage == null || !mLanguage.equals(mContext.getResources().getConfiguration().locale.getLanguage())){
            setWesternDateTimeFormat();
            mLanguage = mContext.getResources().getConfiguration().locale.getLanguage();
        }
        // Collects ranges from every pattern; they may overlap until pruneOverlaps runs.
        ArrayList<DateLinkSpec> links = new ArrayList<DateLinkSpec>();

        if((mask & DATE_TIME) != 0) {
            // The last argument is the type code that setDateTimeType stores on each span; the
            // standard patterns use 1 to 4.
            gatherLinks(links, text, STANDARD_ONLY_DATE_PATTERN, 1);
            gatherLinks(links, text, STANDARD_ONLY_TIME_PATTERN, 2);

            gatherLinks(links, text, STANDARD_DATE_TIME_PATTERN, 3);
            gatherLinks(links, text, STANDARD_TIME_DATE_PATTERN, 4);

            // The English month-name patterns use 5 and 6. The time-then-date pattern below is
            // also tagged 5, and the keyword patterns use 9 and 10.
            gatherLinks(links, text, ENGLISH_ONLY_DATE_PATTERN, 5);
            gatherLinks(links, text, ENGLISH_DATE_TIME_PATTERN, 6);

            gatherLinks(links, text, ENGLISH_TIME_DATE_PATTERN, 5);

            gatherLinks(links, text, ENGLISH_DATE_KEYWORD_PATTERN, 9);
            gatherLinks(links, text, ENGLISH_TIME_KEYWORD_PATTERN, 10);

            // "cs", "da", "de" and "es" add no more patterns, and "fr" adds the Western ones
            // tagged 17 to 21. The codes in the next test also stop here. Of the remaining
            // languages, only Korean adds patterns, and every other one stops after the English
            // patterns.
            if(!"cs".equals(mLanguage) && !"da".equals(mLanguage) && !"de".equals(mLanguage) && !"es".equals(mLanguage)) {
                if(("fr").equals(mLanguage)) {
                gatherLinks(links, text, WESTERN_ONLY_DATE_PATTERN, 17);
                gatherLinks(links, text, WESTERN_DATE_TIME_PATTERN, 18);
                gatherLinks(links, text, WESTERN_TIME_DATE_PATTERN, 19);
                gatherLinks(links, text, WESTERN_DATE_KEYWORD_PATTERN, 20);
                gatherLinks(links, text, WESTERN_TIME_KEYWORD_PATTERN, 21);
                } else if(!"hr".equals(mLanguage) && !"it".equals(mLanguage) && !"lv".equals(mLanguage) && !"lt".equals(mLanguage) && !"hu".equals(mLanguage)
                        && !"nl".equals(mLanguage) && !"pl".equals(mLanguage) && !"pt".equals(mLanguage) && !"ro".equals(mLanguage)
                        && !"sk".equals(mLanguage) && !"sl".equals(mLanguage) && !"fi".equals(mLanguage) && !"sv".equals(mLanguage)
                        && !"tr".equals(mLanguage) && !"el".equals(mLanguage) && !"bg".equals(mLanguage)
                        && !"ru".equals(mLanguage) && !"sr".equals(mLanguage)
                        && !"uk".equals(mLanguage)) {
                    // Korean runs its date, time-only, date-time, time-date and keyword patterns,
                    // tagged 11 to 15.
                    if(mLanguage.equals(Locale.KOREAN.getLanguage())) {
                        gatherLinks(links, text, KOREAN_ONLY_DATE_PATTERN, 11);
                        gatherLinks(links, text, KOREAN_DATE_TIME_PATTERN, 13);
                        gatherLinks(links, text, KOREAN_TIME_DATE_PATTERN, 14);
                        gatherLinks(links, text, KOREAN_DATE_KEYWORD_PATTERN, 15);
                        gatherLinks(links, text, KOREAN_ONLY_TIME_PATTERN, 12);
                    }
                }
            }
        }
        // Pruning runs once over all families, so a longer match from one family beats a shorter
        // overlap from another. An empty result returns false and leaves textSpans unchanged.
        pruneOverlaps(links);
        if (links.size() == 0) {
            return false;
        }

        for (DateLinkSpec link : links) {
            int start = link.mStart;
            int end = link.mEnd;
            // Mask 3 picks existing spans whose hypertext type shares a bit with 3. The spans
            // created below carry type 5, which shares bit 1, so a repeat run replaces its own
            // earlier overlapping spans.
            ArrayList<SpenTextSpan> tmpHyperSpen = getHyperSpans(start, end, 3, textSpans);

            // getHyperSpans also returns spans that start inside this range and run past its end.
            // The tests below remove only spans inside the range and spans covering its start. For
            // a range 10 to 20, a span 5 to 12 is removed and a span 15 to 25 is kept.
            for(int i = tmpHyperSpen.size() - 1; 0 <= i; --i) {
                int start2 = tmpHyperSpen.get(i).getStart();
                int end2 = tmpHyperSpen.get(i).getEnd();

                if ((start<=start2) && (end2<=end)) {
                    textSpans.remove(tmpHyperSpen.get(i));
                } else if ((start2<=start) && (start<=end2)) {
                    textSpans.remove(tmpHyperSpen.get(i));
                }
            }
        }

        // Spans are added only after every removal pass, so no new span can be removed in the same
        // call.
        for (DateLinkSpec link : links) {
            // Arguments are the DATE_TIME bit, the range, and 2. The hypertext type 5 and the
            // pattern's type code are set next.
            SpenTextSpan spen = new SpenTextSpan(DATE_TIME, link.mStart, link.mEnd, 2);
            spen.setHypertextType(5);
            spen.setDateTimeType(link.mType);
            textSpans.add(spen);
        }

        return true;
    }

    /**
     * Returns the spans in saveSpans whose hypertext type shares a bit with type and whose start
     * or end lies in start..end, both ends inclusive. A span enclosing the range on both sides is
     * not returned: for a range 10 to 20, a span 5 to 25 has neither end inside.
     */
    private static ArrayList<SpenTextSpan> getHyperSpans(int start, int end, int type, ArrayList<SpenTextSpan> saveSpans) {
        ArrayList<SpenTextSpan> hyperSpans = new ArrayList<SpenTextSpan>();
        Iterator<SpenTextSpan> itSpans = saveSpans.iterator();

        while(itSpans.hasNext()) {
            SpenTextSpan iSpan = itSpans.next();
            if((iSpan.getHypertextType() & type) != 0) {
                int start2 = iSpan.getStart();
                int end2 = iSpan.getEnd();

                if(start<=start2 && start2<=end) {
                    hyperSpans.add(iSpan);
                } else if(start<=end2 && end2<=end) {
                    hyperSpans.add(iSpan);
                }
            }
        }
        return hyperSpans;
    }

    /**
     * Drops both context references. Strings, patterns and mLanguage stay, so a later addLinks in
     * the same language reuses them without reloading resources.
     */
    public static void releaseObject() {
        ResourceString.releaseObject();
        mContext = null;
    }

    /**
     * Holds the span most recently built by applyLink; each call replaces it.
     */
    private static InternalURLSpan mInternalURLSpan;
    /**
     * Converts a scheme-prefixed phrase into a "year/month/day" string followed by a time in a
     * form toDate accepts. It stores the result with an all-day flag on a new InternalURLSpan over
     * start..end. A prefix that matches no branch leaves the whole url, prefix included, as the
     * time.
     */
    private static final void applyLink(String url, int start, int end, Spannable text) {
        String time = url;
        Boolean isAllDay = false;

        mInternalURLSpan = new InternalURLSpan(mContext);

        // A date alone gets midnight appended and is marked all-day.
        if (url.startsWith(STANDARD_DATE_TIME_1_SCHEME)) {
            time = url.substring(STANDARD_DATE_TIME_1_SCHEME.length()) + " 00:00";
            isAllDay = true;
        } else if (url.startsWith(STANDARD_DATE_TIME_2_SCHEME)) {
            // A time alone gets the base date from mModifiedTime in front.
            time = new StringBuffer(dateFormat.format(mModifiedTime)).append(' ')
                                                            .append(url.substring(STANDARD_DATE_TIME_2_SCHEME.length()))
                                                            .toString();
        } else if (url.startsWith(STANDARD_DATE_TIME_3_SCHEME)){
            time = url.substring(STANDARD_DATE_TIME_3_SCHEME.length());
        } else if (url.startsWith(STANDARD_DATE_TIME_4_SCHEME)){
            // Time then date, e.g. "5 PM, 10/25/2014". Lowercasing and joining am/pm give "5pm,
            // 10/25/2014", the comma becomes a space, and collapsing spaces gives "5pm
            // 10/25/2014". Swapping tokens 0 and 1 gives "10/25/2014 5pm"; the swap relies on the
            // time being a single token after the joins.
            time = url.substring(STANDARD_DATE_TIME_4_SCHEME.length());
            time = time.toLowerCase(Locale.US).replace(" am", "am").replace(" pm", "pm").replace(",", " ");

            time = time.trim().replaceAll("\\s+", " ");

            String[] temp = time.split(" ");
            time = temp[1] + " " + temp[0];
        } else if (url.startsWith(ENGLISH_DATE_TIME_1_SCHEME)) {
            String month = "";
            String day = "";

            // Date alone with an English month. For "26th Jan. 2014", removing punctuation leaves
            // "26th", "Jan" and "2014". Jan is month 1 and the other of the first two tokens is
            // the day, so the result is "2014/1/26 00:00".
            time = url.substring(ENGLISH_DATE_TIME_1_SCHEME.length());
            time = time.replace(",", "");
            time = time.replace(".", "");

            String[] temp = time.split(" ");
            for(int i = 0; i < 2; i++) {
                if(getMonth(temp[i]) > 0) {
                    month = Integer.toString(getMonth(temp[i]));
                    day = temp[Math.abs(i-1)];

                    // A day of three or more characters is taken to end in st, nd, rd or th. "2nd"
                    // becomes "2", while "26" and "03" stay whole.
                    if(day.length() >= 3) {
                        day = day.substring(0, day.length() - 2);
                    }
                    break;
                }
            }
            // When neither of the first two tokens is a month, month and day stay empty strings.
            time = temp[2] + "/" + month + "/" + day + " 00:00";
            isAllDay = true;
        } else if (url.startsWith(ENGLISH_DATE_TIME_2_SCHEME)) {
            time = englishDateTime2Scheme(url);
        }else if (url.startsWith(ENGLISH_DATE_TIME_3_SCHEME)) {
            time = englishDateTime3Scheme(url);
        } else if (url.startsWith(ENGLISH_DATE_TIME_4_SCHEME)) {
            time = url.substring(ENGLISH_DATE_TIME_4_SCHEME.length());
            String[] temp = time.split(" ");

            // "tomorrow" moves the shared base instant forward one day before it is formatted, and
            // the shift is not undone.
            if(time.toLowerCase(Locale.US).startsWith("tomorrow")) mModifiedTime += 86400000;
            if(temp.length == 1) {
                // A bare "tonight" becomes 8pm on the base date. A bare "today" or "tomorrow"
                // becomes an all-day midnight entry.
                if(time.toLowerCase(Locale.US).startsWith("tonight")) {
                    time = dateFormat.format(mModifiedTime) + " 8pm";
               } else {
                    time = dateFormat.format(mModifiedTime) + " 00:00";
                    isAllDay = true;
                }
            } else {
                // With a time, every token after the keyword is appended to the base date:
                // "tomorrow 5:30 pm" gives the next day's date plus " 5:30 pm".
                time = dateFormat.format(mModifiedTime);
                StringBuffer buf = new StringBuffer(time);
                for(int i = 1; i < temp.length; i++) {
                        buf.append(' ').append(temp[i]);
                }
                time = buf.toString();
            }
        } else if (url.startsWith(ENGLISH_DATE_TIME_5_SCHEME)) {
            time = englishDateTime5Scheme(url, dateFormat, dayFormat);
        } else if (url.startsWith(KOREAN_DATE_TIME_1_SCHEME)) {
            // "2014년 10월 25일" becomes "2014/10/25 00:00", marked all-day.
            time = url.substring(KOREAN_DATE_TIME_1_SCHEME.length());

            time = time.replace("년 ", "/");
            time = time.replace("월 ", "/");
            time = time.replace("일", "");
            time += " 00:00";
            isAllDay = true;
        } else if (url.startsWith(KOREAN_DATE_TIME_2_SCHEME)) {
            // "2014년 10월 25일 5시 30분" becomes "2014/10/25 5: 30". toDate turns the colon into a
            // space and collapses spaces, so the gap does not affect parsing.
            time = url.substring(KOREAN_DATE_TIME_2_SCHEME.length());

            time = time.replace("년 ", "/");
            time = time.replace("월 ", "/");
            time = time.replace("일 ", " ");
            time = time.replace("시", ":");
            time = time.replace("분", "");
        } else if (url.startsWith(KOREAN_DATE_TIME_3_SCHEME)) {
            // After the replacements the date still follows the time: "5시 2014년 10월 25일" becomes
            // "5: 2014/10/25 ".
            time = url.substring(KOREAN_DATE_TIME_3_SCHEME.length());

            time = time.replace("년 ", "/");
            time = time.replace("월 ", "/");
            time = time.replace("일", " ");
            time = time.replace("시", ":");
            time = time.replace("분", "");

            // The year is the four digits before the first slash, which the year pattern
            // guarantees. The date is moved to the front, followed by the time minus the one
            // separator before the year, giving "2014/10/25  5:"; toDate later completes the
            // trailing colon.
            int firstIndex = time.indexOf('/') - 4;
            time = time.substring(firstIndex, time.length()) + " " + time.substring(0, firstIndex - 1);
        } else if (url.startsWith(KOREAN_DATE_TIME_4_SCHEME)) {
            time = url.substring(KOREAN_DATE_TIME_4_SCHEME.length());
            // The hour marker with its space is replaced first, so "5시 30분" becomes "5:30". A lone
            // "5시" becomes "5:", which toDate completes with "00".
            time = time.replace("시 ", ":");
            time = time.replace("분", "");
            time = time.replace("시", ":");

            String[] temp = time.split(" ");
            // The tomorrow test compares the raw text with the resource word, without lowercasing.
            if(time.startsWith(ResourceString.mTomorrow)) mModifiedTime += 86400000;
            if(temp.length == 1) {
                time = dateFormat.format(mModifiedTime) + " 00:00";
                isAllDay = true;
            } else {
                time = dateFormat.format(mModifiedTime);

                StringBuilder sb = new StringBuilder();
                sb.append(time);
                for(int i = 1; i < temp.length; i++) {
                    sb.append(" " + temp[i]);
                }
                time = sb.toString();
            }
        } else if (url.startsWith(KOREAN_DATE_TIME_5_SCHEME)) {
            time = koreanDateTime5Scheme(url, dateFormat, dayFormat);
        } else if (url.startsWith(KOREAN_DATE_TIME_6_SCHEME)) {
            // A time alone gets the base date in front after the same marker replacements.
            time = url.substring(KOREAN_DATE_TIME_6_SCHEME.length());
            time = time.replace("시 ", ":");
            time = time.replace("분", "");
            time = time.replace("시", ":");

            time = dateFormat.format(mModifiedTime) + " " + time;
        } else if (url.startsWith(WESTERN_DATE_TIME_1_SCHEME)) {
            String month = "";
            String day = "";

            // Same steps as the English date-only branch, but with localized months and no
            // stripping of "." or ",". ResourceString.getMonth accepts an abbreviation with a
            // trailing "." or "," directly.
            time = url.substring(WESTERN_DATE_TIME_1_SCHEME.length());

            String[] temp = time.split(" ");
            for(int i = 0; i < 2; i++) {
                if(ResourceString.getMonth(temp[i]) > 0) {
                    month = Integer.toString(ResourceString.getMonth(temp[i]));
                    day = temp[Math.abs(i-1)];

                    if(day.length() >= 3) {
                        day = day.substring(0, day.length() - 2);
                    }
                    break;
                }
            }
            time = temp[2] + "/" + month + "/" + day + " 00:00";
            isAllDay = true;
        } else if (url.startsWith(WESTERN_DATE_TIME_2_SCHEME)) {
            time = westernDateTime2Scheme(url);
        } else if (url.startsWith(WESTERN_DATE_TIME_3_SCHEME)) {
            time = westernDateTime3Scheme(url);
        } else if (url.startsWith(WESTERN_DATE_TIME_4_SCHEME)) {
            time = url.substring(WESTERN_DATE_TIME_4_SCHEME.length());
            String[] temp = time.split(" ");

            // Localized keywords are compared in US lowercase on both sides. A bare tonight gives
            // 8pm, as in the English branch.
            if(time.toLowerCase(Locale.US).startsWith(ResourceString.mTomorrow.toLowerCase(Locale.US))) mModifiedTime += 86400000;
            if(temp.length == 1) {
                if(time.toLowerCase(Locale.US).startsWith(ResourceString.mTonight.toLowerCase(Locale.US))) {
                    time = dateFormat.format(mModifiedTime) + " 8pm";
                } else {
                    time = dateFormat.format(mModifiedTime) + " 00:00";
                    isAllDay = true;
                }
            } else {
                time = dateFormat.format(mModifiedTime);
                StringBuffer buf = new StringBuffer(time);
                for(int i = 1; i < temp.length; i++) {
                    buf.append(' ').append(temp[i]);
                }
                time = buf.toString();
            }
        } else if (url.startsWith(WESTERN_DATE_TIME_5_SCHEME)) {
            time = westernDateTime5Scheme(url, dateFormat, dayFormat);
        }

        mInternalURLSpan.setTimeString(time);
        mInternalURLSpan.setAllDay(isAllDay);

        // SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at either edge of the range is not covered
        // by the span.
        text.setSpan(mInternalURLSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Date then time with a localized month. The first two tokens are month and day in either
     * order, the third is the year, and the rest is the time: "January 26th 2014 5:30 pm" gives
     * "2014/1/26 5:30 pm".
     */
    private static String westernDateTime2Scheme(String url) {
        String time;
        String month = "";
        String day = "";

        time = url.substring(WESTERN_DATE_TIME_2_SCHEME.length());

        String[] temp = time.split(" ");
        for(int i = 0; i < 2; i++) {
            if(ResourceString.getMonth(temp[i]) > 0) {
                month = Integer.toString(ResourceString.getMonth(temp[i]));
                day = temp[Math.abs(i-1)];

                if(day.length() >= 3) {
                    day = day.substring(0, day.length() - 2);
                }
                break;
            }
        }

        time = temp[2] + "/" + month + "/" + day;
        StringBuffer buf = new StringBuffer(time);
        for(int i = 3; i < temp.length; i++) {
            buf.append(' ').append(temp[i]);
        }
        time = buf.toString();
        return time;
    }

    /**
     * English counterpart of westernDateTime2Scheme, using the fixed names known to getMonth.
     */
    private static String englishDateTime2Scheme(String url) {
        String time;
        String month = "";
        String day = "";

        time = url.substring(ENGLISH_DATE_TIME_2_SCHEME.length());

        String[] temp = time.split(" ");
        for(int i = 0; i < 2; i++) {
            if(getMonth(temp[i]) > 0) {
                month = Integer.toString(getMonth(temp[i]));
                day = temp[Math.abs(i-1)];

                if(day.length() >= 3) {
                    day = day.substring(0, day.length() - 2);
                }
                break;
            }
        }
        time = temp[2] + "/" + month + "/" + day;
        StringBuffer buf = new StringBuffer(time);
        for(int i = 3; i < temp.length; i++) {
            buf.append(' ').append(temp[i]);
        }
        time = buf.toString();
        return time;
    }

    /**
     * Time then date with a localized month. The month search runs from the second-to-last token
     * down to token 1, stops at the first month found, and reads the day at index length minus i.
     */
    private static String westernDateTime3Scheme(String url) {
        String time;
        String month = "";
        String day = "";

        time = url.substring(WESTERN_DATE_TIME_3_SCHEME.length());
        String[] temp = time.split(" ");

        // For "5:30 pm January 26th 2014" there are five tokens. At i = 3 the token is "26th", not
        // a month; at i = 2 it is "January", so the day is token 5 - 2 = 3, "26th", trimmed to
        // "26".
        for(int i = temp.length - 2; i > 0; i--) {
            if(ResourceString.getMonth(temp[i]) > 0) {
                // month starts as an empty string, so += appends the month number as text.
                month += ResourceString.getMonth(temp[i]);
                day = temp[Math.abs(i-temp.length)];

                if(day.length() >= 3) {
                    day = day.substring(0, day.length() - 2);
                }
                break;
            }
        }
        // The last token is the year, and the tokens before the final three are the time, giving
        // "2014/1/26 5:30 pm" for the example.
        time = temp[temp.length-1] + "/" + month + "/" + day;
        StringBuffer buf = new StringBuffer(time);
        for(int i = 0; i < temp.length - 3; i++) {
            buf.append(' ').append(temp[i]);
        }
        time = buf.toString();
        return time;
    }

    /**
     * English counterpart of westernDateTime3Scheme, with the same token layout.
     */
    private static String englishDateTime3Scheme(String url) {
        String time;
        String month = "";
        String day = "";

        time = url.substring(ENGLISH_DATE_TIME_3_SCHEME.length());
        String[] temp = time.split(" ");

        for(int i = temp.length - 2; i > 0; i--) {
            if(getMonth(temp[i]) > 0) {
                month += getMonth(temp[i]);
                day = temp[Math.abs(i-temp.length)];

                if(day.length() >= 3) {
                    day = day.substring(0, day.length() - 2);
                }
                break;
            }
        }
        time = temp[temp.length-1] + "/" + month + "/" + day;
        StringBuffer buf = new StringBuffer(time);
        for(int i = 0; i < temp.length - 3; i++) {
            buf.append(' ').append(temp[i]);
        }
        time = buf.toString();
        return time;
    }

    /**
     * Moves the base date to the next day with the named weekday, or keeps it when the weekdays
     * match, then appends the time. The first token is translated to English by getEnglishWeekDay
     * before the lookup.
     */
    private static String westernDateTime5Scheme(String url, SimpleDateFormat df, SimpleDateFormat dayf) {
        String strCurDay = dayf.format(mModifiedTime);
        String[] temp;
        String time;

        int dayIndex = 0;
        int dayIndexY = -1;
        int dayIndexT = -1;
        time = url.substring(WESTERN_DATE_TIME_5_SCHEME.length());
        temp = time.split(" ");
        temp[0] = ResourceString.getEnglishWeekDay(temp[0]);
        for(int i = 0; i < mArrDayOfWeek.length; i++) {
            if (temp[0].toLowerCase(Locale.US).equals(mArrDayOfWeek[i])) dayIndexT = i;
            if (mArrDayOfWeek[i].startsWith(strCurDay.toLowerCase(Locale.US))) dayIndexY = i;
        }
        // A negative difference wraps by adding 7. A Friday base (5) and a Monday phrase (1) give
        // -4, then 3, so three days are added to mModifiedTime; the same weekday adds nothing.
        dayIndex = dayIndexT - dayIndexY;
        if(dayIndex > 0) {
            mModifiedTime += (dayIndex * 86400000L);
        } else if(dayIndex < 0) {
            dayIndex += 7;
            mModifiedTime += (dayIndex * 86400000L);
        }
        time = df.format(mModifiedTime);
        // After the localized morning word, the time is used as written. After afternoon, evening
        // or night, "pm" is joined on, so "7:30" becomes "7:30pm". With no period word, every
        // token after the weekday is appended unchanged.
        if (temp[1].equalsIgnoreCase(ResourceString.mMorning)) {
            time = time + " " + temp[2];
        } else if (temp[1].equalsIgnoreCase(ResourceString.mAfternoon) || temp[1].equalsIgnoreCase(ResourceString.mEvening) || temp[1].equalsIgnoreCase(ResourceString.mNight)) {
            time = time + " " + temp[2] + "pm";
        } else {
            StringBuffer buf = new StringBuffer(time);
            for(int i = 1; i < temp.length; i++) {
                buf.append(' ').append(temp[i]);
            }
            time = buf.toString();
        }
        return time;
    }

    /**
     * Converts a Korean weekday or period phrase into the base date, followed by the time and,
     * where the period word requires it, " pm".
     */
    private static String koreanDateTime5Scheme(String url, SimpleDateFormat df, SimpleDateFormat dayf) {
        String strCurDay = dayf.format(mModifiedTime);
        String[] temp;
        String time;
        String strDay;

        int dayIndex = 0;
        int dayIndexY = -1;
        int dayIndexT = -1;
        time = url.substring(KOREAN_DATE_TIME_5_SCHEME.length());
        // Hour marker plus space becomes ":". Minute markers and any remaining hour markers are
        // then removed, so "5시 30분" becomes "5:30" and "5시" becomes "5".
        time = time.replace(ResourceString.mHour + " ", ":").replace(ResourceString.mMinute, "").replace(ResourceString.mHour, "");
        temp = time.split(" ");
        String englishDay = temp[0] = ResourceString.getEnglishWeekDay(temp[0]);
        if (temp[0].equals(englishDay)){
            strDay = temp[0];
        } else {
            strDay = temp[1];
            for(int i = 0; i < mArrDayOfWeek.length; i++) {
                if(temp[0].toLowerCase(Locale.US).equals(mArrDayOfWeek[i])) dayIndexT = i;
                if(mArrDayOfWeek[i].startsWith(strCurDay.toLowerCase(Locale.US))) dayIndexY = i;
            }
            dayIndex = dayIndexT - dayIndexY;
            if(dayIndex > 0) {
                mModifiedTime += (dayIndex * 86400000L);
            } else if(dayIndex < 0) {
                dayIndex += 7;
                mModifiedTime += (dayIndex * 86400000L);
            }
        }
        // The period word in strDay decides the ending. Morning forms append the remaining tokens;
        // afternoon, evening and tonight append them plus " pm". Any other word leaves just the
        // base date.
        time = df.format(mModifiedTime);
        if (strDay.equals(ResourceString.mMorning) || strDay.equals(ResourceString.mKrMorning2) || strDay.equals(ResourceString.mKrMorning3)) {
            StringBuffer buf = new StringBuffer(time);
            for(int i = 1; i < temp.length; i++) {
                buf.append(' ').append(temp[i]);
            }
            time = buf.toString();
        } else if (strDay.equals(ResourceString.mAfternoon) || strDay.equals(ResourceString.mEvening) || strDay.equals(ResourceString.mTonight)) {
            for(int i = 1; i < temp.length; i++) {
                time = time + " " + temp[i];
            }
            time = time + " pm";
        }
        return time;
    }

    /**
     * Same day arithmetic as westernDateTime5Scheme, but the weekday token is compared directly
     * after US lowercasing and the period words are English literals.
     */
    private static String englishDateTime5Scheme(String url, SimpleDateFormat df, SimpleDateFormat dayf) {
        String strCurDay = dayf.format(mModifiedTime);
        String[] temp;
        String time;
        int dayIndex = 0;
        int dayIndexY = -1;
        int dayIndexT = -1;
        time = url.substring(ENGLISH_DATE_TIME_5_SCHEME.length());
        temp = time.split(" ");
        for(int i = 0; i < mArrDayOfWeek.length; i++) {
            if(temp[0].toLowerCase(Locale.US).equals(mArrDayOfWeek[i])) dayIndexT = i;
            if(mArrDayOfWeek[i].startsWith(strCurDay.toLowerCase(Locale.US))) dayIndexY = i;
        }
        dayIndex = dayIndexT - dayIndexY;
        if(dayIndex > 0) {
            mModifiedTime += (dayIndex * 86400000L);
        } else if(dayIndex < 0) {
            dayIndex += 7;
            mModifiedTime += (dayIndex * 86400000L);
        }
        // From a Wednesday base (3), "Monday morning 9:30" gives 1 - 3 = -2, wrapped to 5 days
        // ahead, then the date plus " 9:30".
        time = df.format(mModifiedTime);
        if (temp[1].equalsIgnoreCase("morning")) {
            StringBuffer buf = new StringBuffer(time);
            time = buf.append(' ').append(temp[2]).toString();
        } else if (temp[1].equalsIgnoreCase("afternoon") || temp[1].equalsIgnoreCase("evening") || temp[1].equalsIgnoreCase("night")) {
            StringBuffer buf = new StringBuffer(time);
            time = buf.append(' ').append(temp[2]).append("pm").toString();
        } else {
            StringBuffer buf = new StringBuffer(time);
            for(int i = 1; i < temp.length; i++) {
                buf.append(' ').append(temp[i]);
            }
            time = buf.toString();
        }
        return time;
    }

    /**
     * Builds a new default-locale SimpleDateFormat on each call, so toDate does not share the
     * static formatters.
     */
    private static DateFormat getDateFormat(String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df;
    }

    /**
     * Clickable span carrying the converted time string, an all-day flag and an optional
     * description, read back through getTime and getAllDay.
     */
    public static class InternalURLSpan extends ClickableSpan implements ParcelableSpan {
        String mTime;
        String mDesc;
        boolean mIsAllDay;

        Context mContext;

        public InternalURLSpan(Context context) {super();mContext = context;}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public void writeToParcelInternal(Parcel dest, int flags) {
        }

        public void setTimeString(String time) {mTime = time;}
        public void setDescription(String description) {mDesc = description;}
        public void setAllDay(boolean isAllDay) {mIsAllDay = isAllDay;}

        /**
         * Prefixes the stored string with "time:", e.g. "time:2014/10/25 5pm". A span never given
         * a time yields "time:null".
         */
        public String getTime() {return "time:" + mTime;}
        public boolean getAllDay() {return mIsAllDay;}

        @Override
        public void onClick(View view) {
        }

        @Override
        public int getSpanTypeId() {
            return 0;
        }

        @Override
        public int getSpanTypeIdInternal() {
            return 0;
        }

        /**
         * Keeps ClickableSpan's default drawing.
         */
        public void updateDrawState(TextPaint tp) {
            super.updateDrawState(tp);
        }
    }

    /**
     * Parses a string produced by applyLink into a Date. It accepts "year/month/day", or two
     * numbers followed by the year, then an optional hour and minutes and am or pm. Null or
     * unparseable text returns the current time. Non-numeric date tokens raise
     * NumberFormatException, a subclass of the declared IllegalArgumentException.
     */
    public static Date toDate(String aMask) throws IllegalArgumentException
    {
        Date dDate=new Date();
        if(aMask==null) return dDate;
        DateFormat formatter;
        boolean   pm = false;

          aMask = aMask.toLowerCase(Locale.US);

          // pm is recorded as a flag and removed; am is only removed. Both checks use contains, so
          // the letters count anywhere in the string.
          if (aMask.contains("pm")) {
            aMask = aMask.replace("pm","");
            pm = true;
          } else if (aMask.contains("am")) {
            aMask = aMask.replace("am","");
          }

          // Slashes become spaces so that date and time split into separate tokens below.
          String datetimeAgreed = aMask.trim().replace('/', ' ');

          // No colon means a bare hour such as "5" from "5pm", so ":00" supplies the minutes. A
          // trailing colon such as "5:" from the Korean branches gets "00".
          if (!datetimeAgreed.contains(":")) {
            datetimeAgreed = datetimeAgreed + ":00";
          }
          else if (datetimeAgreed.endsWith(":")) {
              datetimeAgreed = datetimeAgreed + "00";
          }
          datetimeAgreed = datetimeAgreed.replace(':',' ');
          datetimeAgreed = datetimeAgreed.replace(',',' ');
          datetimeAgreed = datetimeAgreed.trim().replaceAll("\\s+", " ");
          // For "10/25/2014 5:30 pm" the tokens are now "10", "25", "2014", "5" and "30".
          String agree[] = datetimeAgreed.split(" ");
          // The five slots hold year, month, day, hour and minute, in that order.
          String agree2[] = new String[5];

          // Copying agree.length entries means more than five tokens throws
          // ArrayIndexOutOfBoundsException.
          System.arraycopy(agree, 0,agree2, 0, agree.length);

          // A first token shorter than four characters means the year is third, so month and day
          // still need ordering. In the example 25 is over 12, so "10" is the month and "25" the
          // day.
          if (agree[0].length() < 4) {
              agree2[0] = agree[2]; // year

              // If the date is European then switch day and month
              if (Integer.parseInt(agree[1]) > 12) { // month first
                  agree2[1] = agree[0]; //month
                  agree2[2] = agree[1]; //day
              }
              else if (Integer.parseInt(agree[0]) > 12) {
                  agree2[1] = agree[1];
                  agree2[2] = agree[0];
              }
              else {
                  // When both are 12 or less, month comes first by default. The order switches to
                  // day first only when the system date-format setting is exactly "dd-MM-yyyy".
                  agree2[1] = agree[0];
                  agree2[2] = agree[1];

                  String dateFormat = Settings.System.getString(mContext.getContentResolver(), Settings.System.DATE_FORMAT);
                  if (dateFormat != null && dateFormat.equals("dd-MM-yyyy")) {
                      agree2[1] = agree[1];
                      agree2[2] = agree[0];
                  }
              }
          }

          // Pads month, day, hour and minute to two digits, e.g. "5" to "05".
          for (int inc = 1; inc<5; inc++) {
              if (agree2[inc].length() == 1) { // fix single digit entry
                  agree2[inc]="0" + agree2[inc];
              }
          }

          // pm adds 12 to the hour, so "05" becomes "17".
          if (pm) {
              agree2[3] = "" + (Integer.parseInt(agree2[3]) + 12);
          }
          // The example gives "2014/10/25 17:30", matching the "yyyy/MM/dd HH:mm" layout parsed
          // below.
          datetimeAgreed = agree2[0] + "/" + agree2[1] + "/"  + agree2[2] + " " + agree2[3] + ":" + agree2[4];
          datetimeAgreed = datetimeAgreed.trim();

          formatter= getDateFormat("yyyy/MM/dd HH:mm");
          try {
              dDate= formatter.parse(datetimeAgreed);

              if("Asia/Shanghai".equals(Time.getCurrentTimezone())) {
                  return dDate;
              }

          } catch (ParseException e) {
              // Unparseable text returns the current-time Date created at the start.
              return dDate;
          }
        return(dDate);
    }

    private static final String makeUrl(String url, String[] prefixes) {
        boolean hasPrefix = false;

        for (int i = 0; i < prefixes.length; i++) {
            if (url.regionMatches(true, 0, prefixes[i], 0,
                                  prefixes[i].length())) {
                hasPrefix = true;

                if (!url.regionMatches(false, 0, prefixes[i], 0,
                                       prefixes[i].length())) {
                    url = prefixes[i] + url.substring(prefixes[i].length());
                }
                break;
            }
        }

        if (!hasPrefix) {
            url = prefixes[0] + url;
        }

        return url;
    }

    /**
     * Adds one DateLinkSpec per match of pattern in s, tagged with type. Matches from one pattern
     * never overlap because find resumes after the previous match, but ranges from different calls
     * can.
     */
    private static final void gatherLinks(ArrayList<DateLinkSpec> links,
                                      Spannable s, Pattern pattern,
                                      int type) {
        Matcher m = pattern.matcher(s);

        while (m.find()) {
            int start = m.start();
            int end = m.end();
            DateLinkSpec spec = new DateLinkSpec();
            spec.mType = type;
            spec.mStart = start;
            spec.mEnd = end;

            links.add(spec);
        }
    }

    /**
     * Sorts ranges by start, with longer ranges first when starts are equal. It then walks
     * neighbouring pairs so that each overlapping pair keeps one range.
     */
    private static final void pruneOverlaps(ArrayList<DateLinkSpec> links) {
        Collections.sort(links, new Comparator<DateLinkSpec>() {
            public final int compare(DateLinkSpec a, DateLinkSpec b) {
                if (a.mStart < b.mStart) {
                    return -1;
                }

                if (a.mStart > b.mStart) {
                    return 1;
                }

                // The larger end sorts first, so at the same start the longer range precedes the
                // shorter one it contains.
                if (a.mEnd < b.mEnd) {
                    return 1;
                }

                if (a.mEnd > b.mEnd) {
                    return -1;
                }

                return 0;
            }
        });

        int len = links.size();
        int i = 0;

        while (i < len - 1) {
            DateLinkSpec a = links.get(i);
            DateLinkSpec b = links.get(i + 1);
            int remove = -1;

            // b overlaps a only when it starts before a ends; touching ranges such as 0..10 and
            // 10..15 both stay.
            if ((a.mStart <= b.mStart) && (a.mEnd > b.mStart)) {
                // A contained b is dropped. Otherwise the shorter range of a partial overlap goes,
                // and equal lengths keep both. For a 0..10 and b 5..20, a is dropped because b is
                // 15 long.
                if (b.mEnd <= a.mEnd) {
                    remove = i + 1;
                } else if ((a.mEnd - a.mStart) > (b.mEnd - b.mStart)) {
                    remove = i + 1;
                } else if ((a.mEnd - a.mStart) < (b.mEnd - b.mStart)) {
                    remove = i;
                }

                if (remove != -1) {
                    links.remove(remove);
                    len--;
                    // i is not advanced after a removal, so the range now at i is checked against
                    // its new neighbour.
                    continue;
                }
            }

            i++;
        }
    }

    /**
     * Maps an exact, case-sensitive English month name to 1 to 12. Each month also accepts its
     * three-letter abbreviation, plain or ending in "." or ","; "May" has just one form. Anything
     * else returns -1.
     */
    static int getMonth(String s) {
        if (s.equals("January") || s.equals("Jan") || s.equals("Jan.") || s.equals("Jan,")) {
            return 1;
        } else if (s.equals("February") || s.equals("Feb") || s.equals("Feb.") || s.equals("Feb,")) {
            return 2;
        } else if (s.equals("March") || s.equals("Mar") || s.equals("Mar.") || s.equals("Mar,")) {
            return 3;
        } else if (s.equals("April") || s.equals("Apr") || s.equals("Apr.") || s.equals("Apr,")) {
            return 4;
        } else if (s.equals("May")) {
            return 5;
        } else if (s.equals("June") || s.equals("Jun") || s.equals("Jun.") || s.equals("Jun,")) {
            return 6;
        } else if (s.equals("July") || s.equals("Jul") || s.equals("Jul.") || s.equals("Jul,")) {
            return 7;
        } else if (s.equals("August") || s.equals("Aug") || s.equals("Aug.") || s.equals("Aug,")) {
            return 8;
        } else if (s.equals("September") || s.equals("Sep") || s.equals("Sep.") || s.equals("Sep,")) {
            return 9;
        } else if (s.equals("October") || s.equals("Oct") || s.equals("Oct.") || s.equals("Oct,")) {
            return 10;
        } else if (s.equals("November") || s.equals("Nov") || s.equals("Nov.") || s.equals("Nov,")) {
            return 11;
        } else if (s.equals("December") || s.equals("Dec") || s.equals("Dec.") || s.equals("Dec,")) {
            return 12;
        }

        return -1;
    }

    /**
     * Localized words loaded from string resources, plus the Korean fragments built from them.
     * Every field starts null, so init must run before getMonth, getEnglishWeekDay or any
     * localized pattern is used.
     */
    static class ResourceString {
        static String mTonight;
        static String mToday;
        static String mTomorrow;
        static String mMorning;
        static String mAfternoon;
        static String mEvening;
        static String mNight;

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

        /**
         * Strings spliced into the Korean keyword formats; mDayFormat becomes the whole
         * day-keyword fragment.
         */
        static String mHour;
        static String mMinute;
        static String mKrMorning2;
        static String mKrMorning3;
        static String mDayFormat;
        static String mTimePm;

        static Context mContext;

        /**
         * Loads every string from context, then builds the Korean fragments and compiles
         * KOREAN_DATE_KEYWORD_PATTERN. Loading must come before building because the formats read
         * these fields.
         */
        public static void init(Context context) {
            mContext = context;
            mMonth01 = mContext.getString(R.string.composer_date_month_01);
            mMonth02 = mContext.getString(R.string.composer_date_month_02);
            mMonth03 = mContext.getString(R.string.composer_date_month_03);
            mMonth04 = mContext.getString(R.string.composer_date_month_04);
            mMonth05 = mContext.getString(R.string.composer_date_month_05);
            mMonth06 = mContext.getString(R.string.composer_date_month_06);
            mMonth07 = mContext.getString(R.string.composer_date_month_07);
            mMonth08 = mContext.getString(R.string.composer_date_month_08);
            mMonth09 = mContext.getString(R.string.composer_date_month_09);
            mMonth10 = mContext.getString(R.string.composer_date_month_10);
            mMonth11 = mContext.getString(R.string.composer_date_month_11);
            mMonth12 = mContext.getString(R.string.composer_date_month_12);

            mMonth01_abb = mContext.getString(R.string.month01_abb);
            mMonth02_abb = mContext.getString(R.string.month02_abb);
            mMonth03_abb = mContext.getString(R.string.month03_abb);
            mMonth04_abb = mContext.getString(R.string.month04_abb);
            mMonth05_abb = mContext.getString(R.string.month05_abb);
            mMonth06_abb = mContext.getString(R.string.month06_abb);
            mMonth07_abb = mContext.getString(R.string.month07_abb);
            mMonth08_abb = mContext.getString(R.string.month08_abb);
            mMonth09_abb = mContext.getString(R.string.month09_abb);
            mMonth10_abb = mContext.getString(R.string.month10_abb);
            mMonth11_abb = mContext.getString(R.string.month11_abb);
            mMonth12_abb = mContext.getString(R.string.month12_abb);

            mDay01 = mContext.getString(R.string.day01);
            mDay02 = mContext.getString(R.string.day02);
            mDay03 = mContext.getString(R.string.day03);
            mDay04 = mContext.getString(R.string.day04);
            mDay05 = mContext.getString(R.string.day05);
            mDay06 = mContext.getString(R.string.day06);
            mDay07 = mContext.getString(R.string.day07);

            mTonight = mContext.getString(R.string.tonight);
            mToday = mContext.getString(R.string.today);
            mTomorrow = mContext.getString(R.string.tomorrow);
            mMorning = mContext.getString(R.string.morining);
            mAfternoon = mContext.getString(R.string.afternoon);
            mEvening = mContext.getString(R.string.evening);
            mNight = mContext.getString(R.string.night);

            mHour = mContext.getString(R.string.kr_hour);
            mMinute = mContext.getString(R.string.kr_minute);
            mKrMorning2 = mContext.getString(R.string.kr_morning2);
            mKrMorning3 = mContext.getString(R.string.time_am);
            mDayFormat = mContext.getString(R.string.kr_day_format);
            mTimePm = mContext.getString(R.string.time_pm);

            // The resource string is used unchanged as a regex fragment.
            KOREAN_DAY_KEYWORD_FORMAT = "(" + mDayFormat + ")";

            // Six period words, each with an hour range: mKrMorning2 1 to 5, morning and
            // mKrMorning3 6 to 11, mTimePm 1 to 5 or 12, evening 6 to 10, tonight 8 to 12. The
            // hour takes either the hour marker with optional minutes and minute marker, or colon
            // minutes.
            KOREAN_TIME_KEYWORD_FORMAT =
                                                            "((("+mKrMorning2+") (([0][1-5]|[1-5])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?"
                                                            + "|([0][1-5]|[1-5])(\\:)([0-5][0-9]|[1-9])))"
                                                            + "|((" + mMorning + ") (([0][6-9]|[1][0-1]|[6-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?"
                                                            + "|([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9])))"
                                                            + "|((" + mKrMorning3 + ") (([0][6-9]|[1][0-1]|[6-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?"
                                                            + "|([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9])))"
                                                            + "|((" + mTimePm + ") (([0][1-5]|[1][2]|[1-5])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?"
                                                            + "|([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9])))"
                                                            + "|((" + mEvening + ") (([0][6-9]|[1][0]|[6-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?"
                                                            + "|([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9])))"
                                                            + "|((" + mTonight + ") (([0][8-9]|[1][0-2]|[8-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?"
                                                            + "|([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9])))"
                                                            + ")";

            // The localized today or tomorrow, then a required separator and a Korean or standard
            // clock time.
            KOREAN_DATE_KEYWORD_FORMAT = "((" + mToday + "|" + mTomorrow + ")[ \\,][ ]?(((([0-1][0-9]|[1-9]|([2][0-4]))시)[ ]?(([0-5][0-9]|[1-9])분)?)"
                                                            +"|(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])"
                                                            +"|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?))))";

            // The keyword fragment followed by an optional second separator and time.
            KOREAN_DATE_KEYWORD_PATTERN =
                                                            Pattern.compile("(" + KOREAN_DATE_KEYWORD_FORMAT
                                                            + "([ \\,][ ]?(((([0-1][0-9]|[1-9]|([2][0-4]))시)[ ]?(([0-5][0-9]|[1-9])분)?)"
                                                            +"|(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])"
                                                            +"|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?))))?)");
        }

        /**
         * Localized counterpart of the outer getMonth, comparing with the loaded full and
         * abbreviated names, plain or ending in "." or ",". The first matching month wins, so if
         * two resources share a string the lower number is returned.
         */
        public static int getMonth(String s) {
            if (s.equals(mMonth01) || s.equals(mMonth01_abb) || s.equals(mMonth01_abb + ".") || s.equals(mMonth01_abb + ",")) {
                return 1;
            } else if (s.equals(mMonth02) || s.equals(mMonth02_abb) || s.equals(mMonth02_abb + ".") || s.equals(mMonth02_abb + ",")) {
                return 2;
            } else if (s.equals(mMonth03) || s.equals(mMonth03_abb) || s.equals(mMonth03_abb + ".") || s.equals(mMonth03_abb + ",")) {
                return 3;
            } else if (s.equals(mMonth04) || s.equals(mMonth04_abb) || s.equals(mMonth04_abb + ".") || s.equals(mMonth04_abb + ",")) {
                return 4;
            } else if (s.equals(mMonth05) || s.equals(mMonth05_abb) || s.equals(mMonth05_abb + ".") || s.equals(mMonth05_abb + ",")) {
                return 5;
            } else if (s.equals(mMonth06) || s.equals(mMonth06_abb) || s.equals(mMonth06_abb + ".") || s.equals(mMonth06_abb + ",")) {
                return 6;
            } else if (s.equals(mMonth07) || s.equals(mMonth07_abb) || s.equals(mMonth07_abb + ".") || s.equals(mMonth07_abb + ",")) {
                return 7;
            } else if (s.equals(mMonth08) || s.equals(mMonth08_abb) || s.equals(mMonth08_abb + ".") || s.equals(mMonth08_abb + ",")) {
                return 8;
            } else if (s.equals(mMonth09) || s.equals(mMonth09_abb) || s.equals(mMonth09_abb + ".") || s.equals(mMonth09_abb + ",")) {
                return 9;
            } else if (s.equals(mMonth10) || s.equals(mMonth10_abb) || s.equals(mMonth10_abb + ".") || s.equals(mMonth10_abb + ",")) {
                return 10;
            } else if (s.equals(mMonth11) || s.equals(mMonth11_abb) || s.equals(mMonth11_abb + ".") || s.equals(mMonth11_abb + ",")) {
                return 11;
            } else if (s.equals(mMonth12) || s.equals(mMonth12_abb) || s.equals(mMonth12_abb + ".") || s.equals(mMonth12_abb + ",")) {
                return 12;
            }
            return -1;
        }

        /**
         * Maps mDay01 to mDay07 to mArrDayOfWeek entries 0 to 6 by position. Any other string,
         * including an English name, comes back unchanged.
         */
        static String getEnglishWeekDay(String s) {
            if(s.equals(mDay01)){
                return mArrDayOfWeek[0];
            }else if(s.equals(mDay02)){
                return mArrDayOfWeek[1];
            }else if(s.equals(mDay03)){
                return mArrDayOfWeek[2];
            }else if(s.equals(mDay04)){
                return mArrDayOfWeek[3];
            }else if(s.equals(mDay05)){
                return mArrDayOfWeek[4];
            }else if(s.equals(mDay06)){
                return mArrDayOfWeek[5];
            }else if(s.equals(mDay07)){
                return mArrDayOfWeek[6];
            }
            return s;
        }

        /**
         * Drops only the context; the loaded strings stay usable.
         */
        public static void releaseObject() {
            mContext = null;
        }
    }
}
