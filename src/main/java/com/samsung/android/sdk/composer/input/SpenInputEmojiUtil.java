/*
 * Detects and measures emoji in text for the input layer. A regular expression, built once from
 * every code in SpenInputEmojiList's map after conversion to UTF-16, backs the search methods that
 * report whether and where an emoji occurs. getColorEmojiLength walks code points by hand to find
 * how many chars a multi-part emoji sequence spans. checkEmoji combines length arithmetic with
 * that measurement, so text cut to fit a limit never ends inside a measured sequence. The pattern
 * lives in one static field built by whichever search method runs first; the other helpers keep no
 * state.
 */
package com.samsung.android.sdk.composer.input;

import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SpenInputEmojiUtil {
    /**
     * Inclusive code point bounds for isEnclosedAlphanumSuppplement; the next pair bounds isEmoji
     * the same way.
     */
    private static final int alphanumSupStartCodePoint = 0x1F100;
    private static final int alphanumSupEndCodePoint = 0x1F1FF;
    private static final int emojiStartCodePoint = 0x1F300;
    private static final int emojiEndCodePoint = 0x1F6FF;
    /**
     * Stays null until the first search call compiles it from the emoticon map; after that, every
     * search method reuses the same compiled pattern.
     */
    private static Pattern EMOJI_PATTERN = null;

    /**
     * True when any map entry occurs anywhere in source; an IllegalStateException from matching is
     * reported as false instead of propagating.
     */
    static public boolean hasEmojiString(CharSequence source) {
        try {
            if (EMOJI_PATTERN == null)
                EMOJI_PATTERN = getPattern();
            if (EMOJI_PATTERN != null) {
                Matcher m = EMOJI_PATTERN.matcher(source);
                return m.find();
            }
        } catch (IllegalStateException e) {
            return false;
        }
        return false;
    }

    /**
     * Returns the index where the first match at or after start begins, or -1 when there is none.
     * start must lie between 0 and the length of source, because Matcher.find(int) throws
     * IndexOutOfBoundsException outside that range and only IllegalStateException is caught here.
     */
    static public int startEmojiString(CharSequence source, int start) {
        try {
            if (EMOJI_PATTERN == null)
                EMOJI_PATTERN = getPattern();
            if (EMOJI_PATTERN != null) {
                Matcher m = EMOJI_PATTERN.matcher(source);
                if (m.find(start))
                    return m.start();
            }
        } catch (IllegalStateException e) {
            return -1;
        }
        return -1;
    }

    /**
     * The end argument is where the search starts: the first match at or after it is found and the
     * index just past that match is returned, or -1. The argument has the same bounds as in the
     * two-argument startEmojiString.
     */
    static public int endEmojiString(CharSequence source, int end) {
        try {
            if (EMOJI_PATTERN == null)
                EMOJI_PATTERN = getPattern();
            if (EMOJI_PATTERN != null) {
                Matcher m = EMOJI_PATTERN.matcher(source);
                if (m.find(end))
                    return m.end();
            }
        } catch (IllegalStateException e) {
            return -1;
        }
        return -1;
    }

    /**
     * Searches the whole sequence; endEmojiString(CharSequence) runs the identical search, so the
     * two together give the start and end of the same first match.
     */
    static public int startEmojiString(CharSequence source) {
        try {
            if (EMOJI_PATTERN == null)
                EMOJI_PATTERN = getPattern();
            if (EMOJI_PATTERN != null) {
                Matcher m = EMOJI_PATTERN.matcher(source);
                if (m.find()) {
                    return m.start();
                }
            }
        } catch (IllegalStateException e) {
            return -1;
        }
        return -1;
    }

    static public int endEmojiString(CharSequence source) {
        try {
            if (EMOJI_PATTERN == null)
                EMOJI_PATTERN = getPattern();
            if (EMOJI_PATTERN != null) {
                Matcher m = EMOJI_PATTERN.matcher(source);
                if (m.find()) {
                    return m.end();
                }
            }
        } catch (IllegalStateException e) {
            return -1;
        }
        return -1;
    }

    /**
     * Builds one alternation group: two map entries A and B give (A|B), with each alternative
     * quoted so its chars match literally. Java tries alternatives from left to right, so when one
     * entry is a prefix of another, the one earlier in the map decides how much a match covers.
     */
    static public Pattern getPattern() {
        // The capacity is only a starting guess of two chars per entry; the builder grows as
        // needed.
        StringBuilder buf = new StringBuilder(SpenInputEmojiList.getEmoticonMap().length * 2);
        SpenInputEmojiInfo[] emoticonMap = SpenInputEmojiList.getEmoticonMap();

        buf.append('(');

        for (int i = 0; i < emoticonMap.length; i++) {
            buf.append(Pattern.quote(unicodeToUTF16(emoticonMap[i].getEmoticonCode())));
            buf.append('|');
        }
        // Overwrites the trailing '|' left by the loop with the closing parenthesis.
        buf.replace(buf.length() - 1, buf.length(), ")");

        return Pattern.compile(buf.toString());
    }

    /**
     * Follows the InputFilter contract: returns "" to reject the insertion, null to accept source
     * unchanged, or the prefix of source from srcStart that fits. Room is the limit minus what
     * stays of dest outside the replaced range. For example, limit 10, dest length 8 and an empty
     * replaced range give result 2, so a three-char source is cut to its first two chars, unless
     * an emoji starting at index 0 or 1 reaches past index 2; the cut then moves back to that
     * emoji's start.
     */
    static public CharSequence checkEmoji(int limit, CharSequence source, int srcStart, int srcEnd,
                                             Spanned dest, int dstart, int dend) {
        int result = limit - (dest.length() - (dend - dstart));
        int start = srcStart;

        if (result <= 0)
            return "";

        if (result >= srcEnd - srcStart)
            return null;

        int tempEnd = srcStart + result;

        // Each position below the cut is measured against the rest of the source, so a sequence
        // that starts before the cut but ends after it is dropped whole; the first such sequence
        // found decides the cut.
        for (int i = start; i < tempEnd; i++) {
            int length = getColorEmojiLength(source.subSequence(i, srcEnd));

            if (length > 0 && (i + length) > tempEnd)
                return source.subSequence(srcStart, i);
        }

        return source.subSequence(srcStart, tempEnd);
    }

    /**
     * Converts a numeric string accepted by Integer.decode into chars. When the code has more than
     * four chars after an assumed two-char prefix, UTF-16 arithmetic splits it into a surrogate
     * pair. For 0x1F600 the low unit is 0xDC00 | 0x200 = 0xDE00; the plane bits (1 - 1) << 6 give
     * 0 and the next six bits give 0x3D, so the high unit is 0xD83D. Shorter codes are cast
     * straight to one char.
     */
    public static String unicodeToUTF16(String emojiCode) {
        int emoticonCode = Integer.decode(emojiCode);
        if (emojiCode.length() - 2 > 4) {
            String lowSurrogate = "0x" + Integer.toHexString(0xDC00 | (emoticonCode) & 0x03FF);
            // Subtraction binds tighter than the shift, so the plane number minus one is what
            // moves into bits 6 to 9.
            String highSurrogate = "0x" + Integer.toHexString(0xD800 | ((((emoticonCode) >> 16) & 0x1F) - 1 << 6) | (((emoticonCode) >> 10) & 0x003F));

            return String.valueOf((char) Integer.decode(highSurrogate).intValue()) + (char) Integer.decode(lowSurrogate).intValue();
        } else {
            return String.valueOf((char) emoticonCode);
        }
    }

    /**
     * Removes a lone high surrogate at the end and a lone low surrogate at the start, the halves
     * left when a cut lands inside a pair. Null or empty input yields "". A string holding only
     * one high surrogate becomes "" through the second emptiness check, which also keeps charAt(0)
     * from running on an empty string.
     */
    static public String removeBrokenEmojiChar(String inputStr) {
        if(TextUtils.isEmpty(inputStr))
            return "";

        String result = inputStr;
        int length = result.length();

        if(Character.isHighSurrogate(result.charAt(length - 1)))
            result = result.substring(0,length - 1);

        if(TextUtils.isEmpty(result))
            return "";

        if(Character.isLowSurrogate(result.charAt(0)))
            result = result.substring(1);

        return result;
    }

    /**
     * Combines the two values only when high and low, each cast to char, are a high and a low
     * surrogate; otherwise high is returned unchanged. In this file the arguments come from
     * String.codePointAt, which already yields a whole supplementary code point, so high usually
     * passes straight through: 0x1F600 cast to char is 0xF600, which is not a surrogate.
     */
    private static int getUnicode(int high, int low){
        if ((isHighSurrogate((char)high)) && (isLowSurrogate((char)low))) {
            return (char) ((high << 10) + low - 56613888);
        }
        return high;
    }

    private static boolean isHighSurrogate(int ch)
    {
        // Masking off the low ten bits leaves exactly 0xD800 for any value in 0xD800..0xDBFF; the
        // low-surrogate test below compares with 0xDC00 the same way.
        return (ch & 0xFC00) == Character.MIN_HIGH_SURROGATE;
    }

    private static boolean isLowSurrogate(int ch){
        return (ch & 0xFC00) == Character.MIN_LOW_SURROGATE;
    }

    /**
     * Tests a whole code point, such as String.codePointAt returns; a single surrogate half never
     * falls inside this range or the one isEmoji checks.
     */
    public static boolean isEnclosedAlphanumSuppplement(int unicode) {
        if (unicode >= alphanumSupStartCodePoint && unicode <= alphanumSupEndCodePoint)
            return true;
       else
            return false;
    }

    public static boolean isEmoji(int unicode) {
        if (unicode >= emojiStartCodePoint && unicode <= emojiEndCodePoint)
            return true;
        else
            return false;
    }

    /**
     * Returns how many chars the emoji sequence at the start of currentEmoji spans, or 0 when the
     * text there is not counted as one. The first code point picks a branch: '#', '*' and digit
     * sequences, a paired range, or a table of single emoji, some of whose bases are matched
     * further against joined sequences. Afterwards 65038, 65039 or skin tones that follow may
     * change the size. An IndexOutOfBoundsException while reading yields 0.
     */
    private static int getColorEmojiLength(CharSequence currentEmoji) {
        if(null == currentEmoji)
            return 0;

        // Pads short input with spaces to 15 chars, so the fixed-offset lookups below, which reach
        // index 13, read a space instead of failing; input of 15 chars or more is left as it is.
        if (currentEmoji.length() < 15) {
            CharSequence buffer = currentEmoji;
            int gap = 15 - currentEmoji.length();

            for (int i = 0; i < gap; i++)
                buffer = buffer.toString() + " ";

            currentEmoji = buffer;
        }

        try {
            // sum is the first code point; size starts as its char count, 2 for values above 65535
            // and 1 otherwise.
            int sum = getUnicode(currentEmoji.toString().codePointAt(0), currentEmoji.toString().codePointAt(1));
            int size = (sum > 65535) ? 2 : 1;
            boolean isFunctionChar = false;
            // Holds for '#' (35), '*' (42) or a digit 48..57 when 65039 sits at index 1.
            boolean needDecompose = (isFunctionChar = (sum == 35) || (sum == 42) || (48 <= sum && sum <= 57)) && ((currentEmoji.toString().codePointAt(0) == 8419) || ((currentEmoji.toString().codePointAt(1) == 65039)));

            // #, * 문자열
            if (needDecompose) {
                // Three chars when 8419 follows, as in '#', 65039, 8419; otherwise only the char
                // and 65039.
                if (currentEmoji.toString().codePointAt(2) == 8419)
                    return 3;
                else {
                    return 2;
                }
            }

            // Alnum Supplement
            if ((sum >= 127462) && (sum <= 127487)) {
                // Two consecutive values in 127462..127487 count as one 4-char unit; a lone one
                // counts as 2.
                int sum2 = getUnicode(currentEmoji.toString().codePointAt(2), currentEmoji.toString().codePointAt(3));
                size = ((127462<= sum2) && (sum2 <= 127487)) ? 4 : 2;
            }
            // function chars
            else {
                // Table of recognised single emoji, mixing exact values and inclusive ranges. A
                // first code point outside it, and outside the branches above, still returns size
                // 2 when it is supplementary, but a lone BMP char gives 0 unless something after
                // it extends the size.
                isFunctionChar = ((sum == 8265) || (sum == 8419) || (sum == 8505) || (sum == 8617) || (sum == 8618) || (sum == 8986)
                        || (sum == 8987) || (sum == 9000) || (sum == 9167) || (sum == 9410) || (sum == 9643) || (sum == 9654) || (sum == 9664)
                        || (sum == 9728) || (sum == 9827) || (sum == 9829) || (sum == 9830) || (sum == 9832) || (sum == 9986) || (sum == 9989)
                        || (sum == 9992) || (sum == 9999) || (sum == 10002) || (sum == 10004) || (sum == 10006) || (sum == 10017) || (sum == 10024)
                        || (sum == 10035) || (sum == 10036) || (sum == 10052) || (sum == 10055) || (sum == 10060) || (sum == 10062) || (sum == 10067)
                        || (sum == 10068) || (sum == 10069) || (sum == 10071) || (sum == 10083) || (sum == 10084) || (sum == 10133) || (sum == 10134)
                        || (sum == 10135) || (sum == 10145) || (sum == 10160) || (sum == 10175) || (sum == 10548) || (sum == 10549) || (sum == 11013)
                        || (sum == 11014) || (sum == 11015) || (sum == 11035) || (sum == 11036) || (sum == 11088) || (sum == 11093) || (sum == 12336)
                        || (sum == 12349) || (sum == 12951) || (sum == 12953) || ((8596 <= sum) && (sum <= 8601)) || ((9193<= sum) && (sum <= 9203))
                        || ((9208<= sum) && (sum <= 9210)) || ((9723<= sum) && (sum <= 9726)) || ((9729<= sum) && (sum <= 9732)) || ((9735<= sum) && (sum <= 9746))
                        || ((9748<= sum) && (sum <= 9769)) || ((9771<= sum) && (sum <= 9824)) || ((9833<= sum) && (sum <= 9983)) || ((9993<= sum) && (sum <= 9997))
                        || ((sum == 126980) || (sum == 127183) || (sum == 127374) || (sum == 127514) || (sum == 127535) || (sum == 128365)
                        || (sum == 128391) || (sum == 128424) || (sum == 128444) || (sum == 128481) || (sum == 128483) || (sum == 128488)
                        || (sum == 128495) || (sum == 128499) || (sum == 128745) || (sum == 128752) || (sum == 129472)) || ((127344<= sum) && (sum <= 127345))
                        || ((127358<= sum) && (sum <= 127359)) || ((127377<= sum) && (sum <= 127386)) || ((127489<= sum) && (sum <= 127490)) || ((127538<= sum)
                        && (sum <= 127546)) || ((127568<= sum) && (sum <= 127569)) || ((127744<= sum) && (sum <= 127777)) || ((127779<= sum) && (sum <= 127883))
                        || ((127885<= sum) && (sum <= 127891)) || ((127894<= sum) && (sum <= 127895)) || ((127897<= sum) && (sum <= 127899)) || ((127902<= sum)
                        && (sum <= 127984)) || ((127987<= sum) && (sum <= 127989)) || ((127991<= sum) && (sum <= 128184)) || ((128186<= sum) && (sum <= 128253)) || ((128255<= sum)
                        && (sum <= 128317)) || ((128320<= sum) && (sum <= 128324)) || ((128326<= sum) && (sum <= 128327)) || ((128329<= sum) && (sum <= 128334))
                        || ((128336<= sum) && (sum <= 128362)) || ((128367<= sum) && (sum <= 128368)) || ((128371<= sum) && (sum <= 128378)) || ((128394<= sum)
                        && (sum <= 128398)) || ((128400<= sum) && (sum <= 128403)) || ((128405<= sum) && (sum <= 128406)) || ((128420<= sum) && (sum <= 128421))
                        || ((128433<= sum) && (sum <= 128434)) || ((128450<= sum) && (sum <= 128452)) || ((128465<= sum) && (sum <= 128467)) || ((128476<= sum) && (sum <= 128478))
                        || ((128506<= sum) && (sum <= 128509)) || ((128511<= sum) && (sum <= 128591)) || ((128640<= sum) && (sum <= 128711)) || ((128715<= sum) && (sum <= 128722))
                        || ((128736<= sum) && (sum <= 128741)) || ((128747<= sum) && (sum <= 128748)) || ((128755<= sum) && (sum <= 128758)) || ((129296<= sum) && (sum <= 129311))
                        || ((129312<= sum) && (sum <= 129319)) || ((129328<= sum) && (sum <= 129338)) || ((129340<= sum) && (sum <= 129342)) || ((129344<= sum) && (sum <= 129349))
                        || ((129351<= sum) && (sum <= 129355)) || ((129360<= sum) && (sum <= 129374)) || ((129408<= sum) && (sum <= 129425)) || ((129489<= sum) && (sum <= 129503))
                        || ((1041637<= sum) && (sum <= 1041646)) );
                int sum2;

                if (isFunctionChar) {
                    // From here isFunctionChar stays true only for BMP entries, so a one-char
                    // match survives the final size <= 1 test; supplementary entries already have
                    // size 2.
                    isFunctionChar = sum < 65535;

                    // 128104 : 남자, 128105 : 여자
                    if ((128104 == sum) || (128105 == sum)) {
                        // With the joiner 8205 at index 2, the value at index 3 selects the
                        // length; for example base, joiner and 9794 give 2 + 1 + 1 = 4 chars.
                        if (currentEmoji.toString().codePointAt(2) == 8205) {
                            switch (getUnicode(currentEmoji.toString().codePointAt(3), currentEmoji.toString().codePointAt(4))) {
                                case 9792:
                                case 9794:
                                case 9877:
                                case 9878:
                                case 9992:
                                    size = 4;
                                    break;
                                // 10084 must be followed by 65039 and a joiner, then 128104 or
                                // 128105 at 6..7 for 8 chars, or 128139, a joiner and one of those
                                // two at 9..10 for 11 chars. Any other tail leaves size at 2.
                                case 10084:
                                    if ((currentEmoji.toString().codePointAt(4) == 65039) && ((currentEmoji.toString().codePointAt(5) == 8205))) {
                                        int sum3 = getUnicode(currentEmoji.toString().codePointAt(6), currentEmoji.toString().codePointAt(7));
                                        if ((sum3 == 128104) || (sum3 == 128105)) {
                                            size = 8;
                                        } else if (sum3 == 128139) {
                                            if (currentEmoji.toString().codePointAt(8) == 8205) {
                                                sum3 = getUnicode(currentEmoji.toString().codePointAt(9), currentEmoji.toString().codePointAt(10));
                                                if ((sum3 == 128104) || (sum3 == 128105))
                                                    size = 11;
                                            }
                                        }
                                    }
                                    break;
                                // Each of these is a supplementary value after the joiner, so
                                // base, joiner and value make 2 + 1 + 2 = 5 chars.
                                case 127806:
                                case 127859:
                                case 127891:
                                case 127908:
                                case 127912:
                                case 127979:
                                case 127981:
                                case 128187:
                                case 128188:
                                case 128295:
                                case 128300:
                                case 128640:
                                case 128658:
                                    size = 5;
                                    break;
                                // Family-style runs: base, joiner and a member at 3..4 give 5
                                // chars. A further joiner at 5 with 128102 or 128103 at 6..7 gives
                                // 8, and another joiner at 8 with one of those at 9..10 gives 11.
                                case 128102:
                                case 128103:
                                case 128104:
                                case 128105:
                                    sum2 = getUnicode(currentEmoji.toString().codePointAt(6), currentEmoji.toString().codePointAt(7));

                                    if ((currentEmoji.toString().codePointAt(5) == 8205) && ((sum2 == 128102) || (sum2 == 128103))) {
                                        int sum3 = getUnicode(currentEmoji.toString().codePointAt(9), currentEmoji.toString().codePointAt(10));

                                        if ((currentEmoji.toString().codePointAt(8) == 8205) && ((sum3 == 128102) || (sum3 == 128103)))
                                            size = 11;
                                        else
                                            size = 8;
                                    } else
                                        size = 5;
                                    break;
                            }
                        }
                        // skin tone followed by a joiner
                        else if (currentEmoji.toString().codePointAt(4) == 8205) {
                            // A skin tone at 2..3 and the joiner at 4 shift the same lookup two
                            // chars along, so each length is two more than its counterpart above;
                            // any other value after the joiner gives 5.
                            sum2 = getUnicode(currentEmoji.toString().codePointAt(2), currentEmoji.toString().codePointAt(3));
                            if ((127995 <= sum2) && (sum2 <= 127999)) {
                                switch (getUnicode(currentEmoji.toString().codePointAt(5), currentEmoji.toString().codePointAt(6))) {
                                    case 9792:
                                    case 9794:
                                    case 9877:
                                    case 9878:
                                    case 9992:
                                        size = 6;
                                        break;
                                    case 127806:
                                    case 127859:
                                    case 127891:
                                    case 127908:
                                    case 127912:
                                    case 127979:
                                    case 127981:
                                    case 128187:
                                    case 128188:
                                    case 128295:
                                    case 128300:
                                    case 128640:
                                    case 128658:
                                        size = 7;
                                        break;
                                    default:
                                        size = 5;
                                        break;
                                }
                            }
                        }
                    }
                    // 👁
                    else if (sum == 128065) {
                        // Accepts 128488 either right after a joiner at index 2 (5 chars) or one
                        // char later, with the joiner at 3 (6 chars); index 2 itself is not
                        // checked in the second form.
                        if ((currentEmoji.toString().codePointAt(2) == 8205)
                                && (getUnicode(currentEmoji.toString().codePointAt(3), currentEmoji.toString().codePointAt(4)) == 128488))
                            size = 5;
                        else if ((currentEmoji.toString().codePointAt(3) == 8205)
                                && (getUnicode(currentEmoji.toString().codePointAt(4), currentEmoji.toString().codePointAt(5)) == 128488))
                            size = 6;
                    }
                    // 🏳️‍🌈
                    else if (sum == 127987) {
                        // Needs 65039 at index 2, the joiner at 3 and 127752 at 4..5 for a 6-char
                        // result; otherwise size stays 2.
                        sum2 = getUnicode(currentEmoji.toString().codePointAt(4), currentEmoji.toString().codePointAt(5));
                        if ((currentEmoji.toString().codePointAt(2) == 65039) && (currentEmoji.toString().codePointAt(3) == 8205)
                                && (sum2 == 127752)) {
                            size = 6;
                        }
                    }
                    // 🏴 followed by a tag sequence
                    else if (sum == 127988) {
                        // Walks char units 2 through 13: each even position must hold the same
                        // fixed high unit, and each odd position one of a few allowed low units.
                        // The first mismatch breaks out and leaves size at 2. Only a full match
                        // ending in the required unit at 13 returns 14 directly, which skips the
                        // adjustments after this branch.
                        for (int i = 2; i < 14; i++) {
                            if (i % 2 == 0) {
                                if (currentEmoji.charAt(i) != '\udb40')
                                    break;
                            } else if (i == 3) {
                                if (currentEmoji.charAt(i) != '\udc67')
                                    break;
                            } else if (i == 5) {
                                if (currentEmoji.charAt(i) != '\udc62')
                                    break;
                            } else if (i == 7) {
                                if ((currentEmoji.charAt(i) != '\udc65') && (currentEmoji.charAt(i) != '\udc73')
                                        && (currentEmoji.charAt(i) != '\udc77'))
                                    break;
                            } else if (i == 9) {
                                if ((currentEmoji.charAt(i) != '\udc63') && (currentEmoji.charAt(i) != '\udc6c')
                                        && (currentEmoji.charAt(i) != '\udc6e'))
                                    break;
                            } else if (i == 11) {
                                if ((currentEmoji.charAt(i) != '\udc67') && (currentEmoji.charAt(i) != '\udc73')
                                        && (currentEmoji.charAt(i) != '\udc74'))
                                    break;
                            } else if ((i == 13) && (currentEmoji.charAt(i) == '\udc7f')) {
                                return 14;
                            }
                        }
                    }
                    // people and gestures that may carry a gender sign
                    else if ((128110 == sum) || (128113 == sum) || (128115 == sum) || (128119 == sum) || (128130 == sum)
                            || (128373 == sum) || (9977 == sum) || (127939 == sum) || (127940 == sum) || (127946 == sum)
                            || (127947 == sum) || (127948 == sum) || (128111 == sum) || (128134 == sum) || (128135 == sum)
                            || (128675 == sum) || (128692 == sum) || (128693 == sum) || (128694 == sum) || (129336 == sum)
                            || (129337 == sum) || (129340 == sum) || (129341 == sum) || (129342 == sum) || (128129 == sum)
                            || (128581 == sum) || (128582 == sum) || (128583 == sum) || (128587 == sum) || (128589 == sum)
                            || (128590 == sum) || (129318 == sum) || (129335 == sum) || ((129494 <= sum) && (sum <= 129503))) {
                        // sum2 is the code point right after the base, at index 2 for a
                        // supplementary base and at index 1 for a BMP one. Every offset below
                        // shifts by one the same way, which is why each pair of sizes differs by
                        // one.
                        sum2 = (sum > 65535) ? getUnicode(currentEmoji.toString().codePointAt(2), currentEmoji.toString().codePointAt(3))
                                : getUnicode(currentEmoji.toString().codePointAt(1), currentEmoji.toString().codePointAt(2));

                        // Base, joiner, then 9792 or 9794: a supplementary base gives 2 + 1 + 1 =
                        // 4 chars.
                        if (sum2 == 8205) {
                            if ((currentEmoji.toString().codePointAt((sum > 65535) ? 3 : 2) == 9792)
                                    || (currentEmoji.toString().codePointAt((sum > 65535) ? 3 : 2) == 9794)) {
                                if(sum > 65535)
                                    size = 4;
                                else
                                    size = 3;
                            }
                        } else if (((127995 <= sum2) && (sum2 <= 127999)) && (currentEmoji.toString().codePointAt((sum > 65535) ? 4 : 3) == 8205)) {
                            // Base, skin tone, joiner and sign give 2 + 2 + 1 + 1 = 6 for a
                            // supplementary base, and 5 for a BMP one.
                            if (((currentEmoji.toString().codePointAt((sum > 65535) ? 5 : 4) == 9792))
                                    || (currentEmoji.toString().codePointAt(((sum > 65535) ? 5 : 4)) == 9794)) {
                                if (sum > 65535)
                                    size = 6;
                                else
                                    size = 5;
                            }
                        } else if (sum2 == 65039) {
                            // Base, 65039, joiner and sign give 5 or 4 chars; without the sign
                            // none of these branches changes size, which keeps the base length.
                            if (currentEmoji.toString().codePointAt((sum > 65535) ? 3 : 2) == 8205) {
                                if (((currentEmoji.toString().codePointAt((sum > 65535) ? 4 : 3) == 9792))
                                        || (currentEmoji.toString().codePointAt(((sum > 65535) ? 4 : 3)) == 9794)) {
                                    if(sum > 65535)
                                        size = 5;
                                    else
                                        size = 4;
                                }
                            }
                        }
                    }
                }
            }

            // The char after the measured sequence can adjust it: 65038 cuts the result back to
            // the bare first code point and drops any joined tail found above, while 65039 is
            // taken in as one more char.
            if (currentEmoji.toString().codePointAt(size) == 65038)
                size = (sum > 65535) ? 2 : 1;
            else if (currentEmoji.toString().codePointAt(size) == 65039)
                size = size + 1;

            // A skin tone right after the sequence adds two chars.
            int sum2 = getUnicode(currentEmoji.toString().codePointAt(size), currentEmoji.toString().codePointAt(size + 1));

            if ((127995 <= sum2) && (sum2 <= 127999)) {
                size = size + 2;

                // second skin tone modifier
                sum2 = getUnicode(currentEmoji.toString().codePointAt(4), currentEmoji.toString().codePointAt(5));
                // The second tone is read at the fixed indices 4..5, not relative to size, so it
                // is found only where a first tone sat at 2..3 after a 2-char base.
                if ((127995 <= sum2) && (sum2 <= 127999))
                    size = size + 2;
            }

            // Returns size, except that a BMP char outside the table that measures only 1 yields
            // 0. For example '#' alone gives 0, while '#' followed by 65039 already returned 2
            // above.
            return (!isFunctionChar && size <= 1) ? 0 : size;
        } catch(IndexOutOfBoundsException e){
            return 0;
        }
    }

}
