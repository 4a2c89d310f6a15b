/*
 * Static helpers for an editor that do four jobs: device checks, keyboard height, word bounds and
 * search highlighting. Image view sizing is a fifth job. Several lookups use reflection and cache
 * their result in static fields on the first success: SEM_INT, mIsWifiOnlyModel,
 * HOVERING_SPENICON_CURSOR and the reflected keyboard method. Highlighting runs from
 * setHighlightText to createSearchHightlightPattern and then to highlightMessage. For each match
 * that holds a combining-script character, highlightRegional and getPrefixCharForSpan widen the
 * span to whole character clusters, sharing the static startHighlightingFrom offset, which is
 * reset on each highlightMessage call. getImageViewSize and calculateDefaultRatioOnScreen call
 * each other only when the ratio is negative, so the recursion stops after one level.
 */
package com.samsung.android.sdk.composer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.os.SemSystemProperties;
import android.os.StatFs;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.sdk.composer.document.SpenContentText;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.BreakIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComposerUtil {
    private static final String TAG = "ComposerUtil";

    /**
     * Stays null unless the platform's Build.VERSION has a SEM_INT field; a non-null value makes
     * isSemDevice true.
     */
    private static Integer SEM_INT = null;
    /**
     * -1 means not yet checked, 0 means telephony is present and 1 means Wi-Fi only; it stays -1
     * when there is no package manager, so the check runs again on the next call.
     */
    private static int mIsWifiOnlyModel = -1;
    /**
     * Stays -1 until the reflective read succeeds, so a failed lookup is retried on every call.
     */
    private static int HOVERING_SPENICON_CURSOR = -1;

    /**
     * Filled by initMethod; it stays null if the lookup fails.
     */
    private static Method getInputMethodWindowVisibleHeight = null;

    /**
     * Text offset just past the last span placed by highlightRegional; 0 means none has been
     * placed yet in the current highlightMessage call.
     */
    private static int startHighlightingFrom = 0;

    /**
     * Height above which calculateDefaultRatioOnScreen recomputes the ratio.
     */
    private static int MAX_TEXTURE_SIZE = 8192;

    /**
     * Multiplied by density to give the smallest width allowed when the ratio is recomputed for a
     * tall image.
     */
    private static int IMAGE_RESIZE_MIN_WIDTH = 180;

    /**
     * Base view width, multiplied by density before use.
     */
    private static int IMAGE_MIN_SIZE = 74;

    /**
     * Multiplies the ratio in getImageViewSize and divides it in
     * calculateEditedResizeRatioOnScreen when the shrink flag is set.
     */
    private static float TASK_STATUS_DONE_RATIO = 0.7F;

    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Both values are long, so the product of blocks and block size cannot overflow int.
        return availableBlocks * blockSize;
    }

    /**
     * following(position) moves to the first boundary after position, previous() steps back to the
     * boundary at or before it, and next() returns to the later one; for "hello world" at position
     * 2 the result is [0, 5].
     */
    public static int[] getWord(SpenContentText text, int position) {
        int[] ret = new int[2];
        // ICU's BreakIterator exists only from API 24, so older releases use java.text.
        if (Build.VERSION.SDK_INT < 24) {
            BreakIterator iterator = BreakIterator.getWordInstance();
            iterator.setText(text.getText());
            iterator.following(position);
            int end = iterator.previous();
            ret[0] = end;
            ret[1] = iterator.next();
        } else {
            android.icu.text.BreakIterator iterator = android.icu.text.BreakIterator.getWordInstance();
            iterator.setText(text.getText());
            iterator.following(position);
            int end = iterator.previous();
            ret[0] = end;
            ret[1] = iterator.next();
        }

        return ret;
    }

    private static String toLowerCase(String s) {
        return s.toLowerCase();
    }

    public static final boolean isSemDevice() {
        return SEM_INT != null;
    }

    static {
        try {
            // A missing field leaves SEM_INT null, so the device counts as non-SEM.
            SEM_INT = Build.VERSION.class.getField("SEM_INT").getInt(Build.VERSION.class);
        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {
        }
    }

    public static boolean isWifiOnlyModel(Context context) {
        // The context is used only until one check succeeds; after that the cached answer is
        // returned.
        if (mIsWifiOnlyModel == -1) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                mIsWifiOnlyModel = pm.hasSystemFeature("android.hardware.telephony") == true ? 0 : 1;
            }
        }

        return mIsWifiOnlyModel == 1;
    }

    public static int getTextIconType() {
        // Only a successful reflective read is cached; on ClassNotFound, NoSuchField or
        // IllegalAccess the fixed value 20002 is returned.
        if (HOVERING_SPENICON_CURSOR != -1)
            return HOVERING_SPENICON_CURSOR;
        try {
            Class<?> pointClass = Class.forName("android.view.PointerIcon");
            HOVERING_SPENICON_CURSOR = pointClass.getField("HOVERING_SPENICON_CURSOR").getInt(pointClass);
            return HOVERING_SPENICON_CURSOR;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return 20002;
    }

    /**
     * Returns 0 for a null context or on any failure; if initMethod found nothing, the field stays
     * null and invoke throws a NullPointerException, which is caught here, as is a null result
     * being unboxed.
     */
    public static int getInputMethodWindowVisibleHeight(Context context) {
        if (context == null) {
            return 0;
        }

        if (getInputMethodWindowVisibleHeight == null) {
            initMethod(context);
        }
        int result = 0;
        try {
            Object InputMethodManagerObject =
                            context.getSystemService(Context.INPUT_METHOD_SERVICE);
            result =
                            (Integer) getInputMethodWindowVisibleHeight.invoke(
                                            InputMethodManagerObject, new Object[0]);
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Looks up a public no-argument method by name on the runtime class of the input method
     * service; on NoSuchMethodException it only logs.
     */
    private static void initMethod(Context context) {

        Log.d(TAG, "initMethod");

        try {
            Object InputMethodManagerObject =
                            context.getSystemService(Context.INPUT_METHOD_SERVICE);
            Class<?> InputMethodManagerClass = InputMethodManagerObject.getClass();

            getInputMethodWindowVisibleHeight =
                            InputMethodManagerClass
                                            .getMethod("getInputMethodWindowVisibleHeight");


        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());

        }
    }


    /**
     * Non-SEM devices return false before any SEM-only class is touched; otherwise the floating
     * feature flag decides, and if it is off, the sales code must equal one of three codes.
     */
    static boolean isLDUModel() {
        if (!isSemDevice()) {
            return false;
        }
        boolean isLduOrPap = false;
        if (SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_UNPACK")) {
            isLduOrPap = true;
        } else {
            String salesCode = SemSystemProperties.getSalesCode();
            if (!TextUtils.isEmpty(salesCode)) {
                String COUNTRY_PAP = "PAP";
                String COUNTRY_FOP = "FOP";
                String COUNTRY_LDU = "LDU";

                if (COUNTRY_PAP.equals(salesCode) || COUNTRY_FOP.equals(salesCode) || COUNTRY_LDU.equals(salesCode)) {
                    isLduOrPap = true;
                }
            }
        }
        return isLduOrPap;
    }

    static boolean isShopDemo(Context mContext) {
        // The secure setting defaults to 0 when absent; only the exact value 1 counts.
        return Settings.Secure.getInt(mContext.getContentResolver(), "shopdemo", 0) == 1;
    }

    /**
     * Is the device used for shop demo purpose?
     */
    public static boolean isShopDemoDevice(Context context) {
        // Either check alone marks a demo device; the LDU check runs first.
        boolean isShopDemo = isLDUModel() || isShopDemo(context);
        Log.d(TAG, "isShopDemoDevice : " + isShopDemo);
        return isShopDemo;
    }


    /**
     * Highlights in yellow and returns a mask as long as the text, with 1 where a yellow span
     * covers a character; for "abc" and query "b" the mask is [0,1,0].
     */
    private static int[] setHighlightText(String text, String query, float[] widthsOfChars) {
        SpannableString spanText = new SpannableString(text);
        spanText = setHighlightText(spanText, query, new TextPaint(), Color.YELLOW, widthsOfChars);
        //get color span information
        BackgroundColorSpan[] spans = spanText.getSpans(0, spanText.length(), BackgroundColorSpan.class);
        int[] highlights = new int[text.length()];
        for (BackgroundColorSpan span : spans) {

            if (span.getBackgroundColor() == Color.YELLOW) {
                for (int start = spanText.getSpanStart(span), end = spanText.getSpanEnd(span); start < end; start++) {
                    highlights[start] = 1;
                }
            }
        }

        return highlights;
    }

    /*
     * widthsOfChars guides the span calculation for combined (e.g. Indian) characters.
     * */
    public static SpannableString setHighlightText(SpannableString spannableText, String query, TextPaint paint, int bgColor, float[] widthsOfChars) {
        // An empty or null query returns the same object unchanged; otherwise spans are added to a
        // copied builder.
        if (TextUtils.isEmpty(query)) {
            return spannableText;
        }
        // With zero-length overlap arrays, the overlap loop in highlightMessage never runs, so no
        // match is skipped.
        int[] overLappingStarts = new int[0];
        int[] overLappingEnds = new int[0];

        Pattern pattern = createSearchHightlightPattern(query);
        SpannableStringBuilder html = new SpannableStringBuilder();
        html.append(spannableText);

        html = highlightMessage(pattern, overLappingStarts, overLappingEnds, html, bgColor, paint, widthsOfChars);

        SpannableString spannableString = SpannableString.valueOf(html);

        return spannableString;
    }

    private static Pattern createSearchHightlightPattern(String stringToUse) {

        if (TextUtils.isEmpty(stringToUse)) {
            return null;
        }
        // Only ' ' is removed; other whitespace in the query stays.
        String useStr = stringToUse.trim().replaceAll(" ", "");
        int length = useStr.length();

        // A one-character query gets no whitespace gaps.
        boolean spaceOff = length == 1;

        // Characters in this class get a backslash so they match literally.
        Pattern specialCharacters = Pattern.compile("[$*()+|<>?{}\\[\\]\\{\\}\\^\\\\\\.]", 0);

        StringBuilder pattern = new StringBuilder(useStr);
        Matcher m;

        // Walking from the end means inserts at i never shift the characters still to be
        // processed; "a.b" becomes "a[\s]{0,}\.[\s]{0,}b", which matches "A . b"
        // case-insensitively.
        for (int i = length - 1; i >= 0; i--) {
            m = specialCharacters.matcher(useStr.subSequence(i, i + 1));
            if (m.find()) {
                pattern.insert(i, "\\");
            }

            // No gap is placed before a low surrogate, so a surrogate pair is not split.
            if (!spaceOff && !Character.isLowSurrogate(useStr.charAt(i))) {
                if (i != 0) {
                    pattern.insert(i, "[\\s]{0,}");
                }
            }
        }

        return Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE);
    }

    private static SpannableStringBuilder highlightMessage(Pattern pattern, int[] overLappingStarts, int[] overLappingEnds, SpannableStringBuilder content, int bgColor, TextPaint paint, float widthsOfChars[]) {

        // Any null argument returns content as it is, with no spans added.
        if (pattern == null || overLappingStarts == null || overLappingEnds == null || content == null) return content;

        try {
            String str = content.toString();
            Matcher m = pattern.matcher(str);

            // Reset so that regional spans from an earlier call do not limit this one.
            startHighlightingFrom = 0;
            while (m.find()) {
                int len = overLappingStarts.length;
                boolean isSpannable = false;
                for (int i = 0; i < len; i++) {
                    // A pair of zeros marks the end of the used overlap ranges.
                    if (overLappingStarts[i] != 0 || overLappingEnds[i] != 0) {
                        // A match is skipped when it starts or ends inside a listed range.
                        if (m.start() >= overLappingStarts[i] && m.start() < overLappingEnds[i]) {
                            isSpannable = true;
                        } else if (m.end() > overLappingStarts[i] && m.end() <= overLappingEnds[i]) {
                            isSpannable = true;
                        }
                    } else {
                        break;
                    }
                }

                if (!isSpannable) {
                    int end = m.end();
                    // Clamps the end so setSpan stays inside content.
                    if (content.length() < end) {
                        end = content.length();
                        Log.v(TAG, "highligh end=" + end);
                    }

                    char[] prefixForSpan = getPrefixCharForSpan(str, m.start(), m
                                            .group().toCharArray(), widthsOfChars);

                    // When the match holds a combining character, the end becomes the match start
                    // plus the length of the run.
                    if (prefixForSpan != null) {
                        // Extend the end over the whole combined-character word.
                        end = m.start() + prefixForSpan.length;
                    }
                    if (!highlightRegional(content, str, m, false, paint, bgColor, widthsOfChars)) {
                        // Once highlightRegional has placed a span in this call, plain spans are
                        // no longer added.
                        if (startHighlightingFrom <= 0) {
                            content.setSpan(new BackgroundColorSpan(bgColor),
                                                    m.start() + 0, end,
                                                    0);
                        }
                    }
                }
            }

        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from setSpan stops the loop; spans placed before it are
            // kept.
            Log.e(TAG, "IllegalArgumentException");
        }

        return content;
    }


    /**
     * Returns false only when the match has no combining character or no word-start occurrence, so
     * the caller places a plain span. Otherwise it spans the first occurrence of the widened run
     * at or after startHighlightingFrom and moves that offset to the run's end. It returns true
     * even when nothing is found, which suppresses the plain span.
     */
    private static boolean highlightRegional(SpannableStringBuilder content, String str, Matcher m,
                                             boolean truncated, TextPaint paint, int bgColor, float widthsOfChars[]) {
        char[] prefixForSpan = null;
        if (startHighlightingFrom <= 0) {
            prefixForSpan = getPrefixCharForSpan(str, 0, m
                    .group().toCharArray(), widthsOfChars);
        } else {
            prefixForSpan = getPrefixCharForSpan(str, startHighlightingFrom, m
                    .group().toCharArray(), widthsOfChars);
        }

        if (prefixForSpan == null)
            return false;

        Pattern pattern = createSearchHightlightPattern(new String(prefixForSpan));

        if (pattern == null)
            return true;

        Matcher ma = pattern.matcher(str);

        boolean found = false;
        while (ma.find()) {
            if (ma.start() >= startHighlightingFrom) {
                found = true;
                break;
            }
        }
        if (!found)
            return true;
        int word_start = ma.start();
        int word_end = ma.end();
        // Callers here always pass false; true would clamp the end to the content length.
        if (truncated) {
            content.setSpan(new BackgroundColorSpan(bgColor),
                    word_start, Math.min(
                            content.length(), word_end),
                    0);
        } else {
            content.setSpan(new BackgroundColorSpan(bgColor),
                    word_start, word_end,
                    0);
        }

        startHighlightingFrom = word_end;
        return true;
    }


    /**
     * Returns null when searchStr has no combining character. Otherwise it finds searchStr at a
     * word position in the text from startIndex, extends left over halant-joined pairs or
     * zero-width characters, and extends right over zero-width or post-halant characters.
     * widthsOfChars must be non-null and indexed like messageStr.
     */
    private static char[] getPrefixCharForSpan(CharSequence messageComp, int startIndex, char[] searchStr, float[] widthsOfChars) {
        if (startIndex < 0) {
            startIndex = 0;
        }
        int messageLength = messageComp.length() - startIndex;
        int strLength = searchStr.length;

        int i = 0;

        for (; i < strLength; i++) {

            if (isCombinedCode(searchStr[i])) {
                break;
            }
        }

        // The loop ran to the end, so there is no combining character and no widening.
        if (i == strLength)
            return null;

        char[] messageStr = new char[messageLength];
        TextUtils.getChars(messageComp, startIndex, startIndex + messageLength, messageStr, 0);

        int startIndexPrefix = indexOfWordPrefix(messageStr, searchStr);

        if (startIndexPrefix < 0 || startIndexPrefix >= messageLength) {
            return null;
        }

        int j = startIndexPrefix;

        if (isIndianChar(searchStr[i])) {
            // Steps back two characters per halant; for U+0915 U+094D U+0937 with the match at
            // U+0937, j moves from 2 to 0, so the run starts at U+0915.
            for (j = startIndexPrefix; j > 0 && isHalant(messageStr[j - 1]); j -= 2) ; // indian  character

            // j can become -1 when an odd start is preceded by a halant at index 0.
            if (j < 0)
                return null;
        } else {
            for (; startIndexPrefix > 0 && widthsOfChars[startIndexPrefix] == 0.0F; startIndexPrefix--) {
            }
            j = startIndexPrefix;
        }

        int toIndex = j;

        int k = startIndexPrefix + strLength;
        for (; k < messageLength; ++k) {

            // Stops at the first character with nonzero width that does not follow a halant.
            if (widthsOfChars[k] != 0.0F && !isHalant(messageStr[k - 1]))
                break;
        }

        char[] prefixForSpan = new char[k - toIndex];
        for (i = 0; i < prefixForSpan.length; i++)
            prefixForSpan[i] = messageStr[toIndex + i];
        return prefixForSpan;
    }

    public static boolean isCombinedCode(char c) {
        // Surrogate halves count as well as the listed script ranges.
        return isSurrogate(c) || isIndianChar(c) || isThaiChar(c) || isKhmerChar(c) || isMyanmarChar(c) || isLaoChar(c);
    }

    /**
     * Tries matches only at characters that are alphabetic or space characters and skips any
     * others first; for "!ab" and prefix "ab" it returns 1. It returns -1 if the prefix cannot fit
     * in the text that remains.
     */
    private static int indexOfWordPrefix(char[] cs, char[] prefix) {
        int cl = cs.length;
        int pl = prefix.length;
        if (cl < pl)
            return -1;
        int m, i;

        for (m = 0, i = 0; i < cl; i++) {
            while (true) {
                if (!(i < cl && !Character.isAlphabetic(cs[i]) && !Character.isSpaceChar(cs[i])))
                    break;

                i++;
            }
            if (i + pl > cl)
                return -1;
            // match the prefix at position i
            for (m = 0; m < pl && cs[i + m] == prefix[m]; ++m)
                ;

            if (m == pl)
                return i;

        }
        return -1;
    }

    /**
     * Width starts at IMAGE_MIN_SIZE times density, grows by the aspect ratio for landscape
     * images, then moves toward layoutBoundsWidth by sizeRatio, and height keeps the aspect. For
     * density 2, a 400x200 image, ratio 0.5 and bounds 1000: 148, then 296, plus
     * (int)(704*0.5)=352, giving 648x324.
     */
    public static RectF getImageViewSize(int screenWidth, float displayDensity, int originalWidth, int originalHeight, float sizeRatio_, int layoutBoundsWidth, boolean isShrinkDone) {
        Log.d(TAG, "getImageViewSize screenWidthPixel:" + screenWidth
                                + ",density:" + displayDensity
                                + "bitmap W:" + originalWidth
                                + ",H:" + originalHeight
                                + ", resizeRatio:" + sizeRatio_
                                + ", maxWidth:" + layoutBoundsWidth
                                + ", done?" + isShrinkDone);
        float sizeRatio = sizeRatio_;
        float imageWidthLarge = IMAGE_MIN_SIZE * displayDensity;
        int imageWidth = (int) imageWidthLarge;

        // A negative ratio requests the default; that call passes a non-negative ratio back, so
        // the recursion ends there.
        if (sizeRatio < 0) {
            sizeRatio = calculateDefaultRatioOnScreen(displayDensity, screenWidth,
                                                  originalWidth, originalHeight);
        }

        if (sizeRatio > 1) {
            sizeRatio = 1;
        }

        if (originalWidth > originalHeight) {
            // The compound assignment truncates the float product back to int.
            imageWidth *= (float) originalWidth / originalHeight;
        }

        RectF resultRect = new RectF();
        // A zero width gives height 0 instead of a division by zero.
        float sizeFactor = originalWidth != 0 ? (float) originalHeight/(float)originalWidth : 0.0f;

        if (isShrinkDone) sizeRatio = sizeRatio * TASK_STATUS_DONE_RATIO;

        // A base width already at or above the bounds is left unchanged.
        if (imageWidth < layoutBoundsWidth) {
            imageWidth += (int)((layoutBoundsWidth - imageWidth) * sizeRatio);
        }

        int imageHeight = (int)((float)imageWidth * sizeFactor);

        resultRect.set(0, 0, imageWidth, imageHeight);

        Log.d(TAG, "getImageViewSize result - W:" + imageWidth
                                + ",H:" + imageHeight);

        return resultRect;
    }

    /**
     * Returns 1 for non-positive dimensions or screen width. It derives the ratio from the
     * original width, caps it at 0.7 for portrait images, and sizes the view. If the height
     * exceeds MAX_TEXTURE_SIZE, it recomputes the ratio from the width that would give exactly
     * that height.
     */
    private static float calculateDefaultRatioOnScreen(float displayDensity, int screenWidthPixel,
                                                       int originalWidth, int originalHeight) {

        if (originalWidth <= 0 || originalHeight <= 0)
            return 1.0f;

        float sizeRatio = 1.0f;

        float scaleFactor = (float) originalHeight / originalWidth;
        if (screenWidthPixel <= 0) {
            return 1.0f;
        }

        sizeRatio = calculateEditedResizeRatioOnScreen(displayDensity, originalWidth, scaleFactor,
                                                       screenWidthPixel, false);

        if (originalHeight > originalWidth && sizeRatio > 0.7f) {
            sizeRatio = 0.7f;
        }

        RectF sizeResult = getImageViewSize(screenWidthPixel, displayDensity, originalWidth, originalHeight,
                                            sizeRatio, screenWidthPixel, false);

        if (sizeResult.height() > MAX_TEXTURE_SIZE) {
            int minLinearWidth = (int) (IMAGE_RESIZE_MIN_WIDTH * displayDensity);

            if (sizeResult.width() > minLinearWidth) {

                // For a 1000x20000 image this gives 1000*8192/20000 = 409.6, truncated to 409,
                // before the minimum floor.
                int newLinearWidth = (int) ((float) originalWidth * MAX_TEXTURE_SIZE / (float) originalHeight);
                newLinearWidth = newLinearWidth >= minLinearWidth ? newLinearWidth
                                                                  : minLinearWidth;
                sizeRatio = calculateEditedResizeRatioOnScreen(displayDensity, newLinearWidth, scaleFactor, screenWidthPixel, false);
            }
        }

        Log.d(TAG, "calculateDefaultRatioOnScreen result - resizeRatio:" + sizeRatio);

        return sizeRatio;
    }

    /**
     * Maps the width linearly: minimumSize gives 0 and maxWidth gives 1. For density 2, width 600,
     * scaleFactor 1 and maxWidth 1000, the ratio is (600-148)/(1000-148) ≈ 0.53.
     */
    private static float calculateEditedResizeRatioOnScreen(float displayDensity, int originalWidth, float scaleFactor, int maxWidth, boolean isShrinkDone) {
        float ratio = 1.0f;
        int minimumSize = (int) (IMAGE_MIN_SIZE * displayDensity);
        if (scaleFactor < 1.0f) {
            // A landscape scale factor raises the minimum, in line with the aspect widening in
            // getImageViewSize.
            minimumSize = (int) (minimumSize / scaleFactor);
        }

        if (minimumSize > maxWidth) minimumSize = maxWidth;

        if (maxWidth <= originalWidth) {
            ratio = 1.0f;
        } else if (originalWidth <= minimumSize) {
            // avoid a negative ratio
            ratio = 0;
        } else {
            // Reached only when minimumSize < originalWidth < maxWidth, so the divisor is
            // positive.
            ratio = ((float) (originalWidth - minimumSize) / (float) (maxWidth - minimumSize));
        }

        // Dividing by 0.7 can push the ratio above 1; the next check clamps it.
        if (isShrinkDone) ratio = ratio / TASK_STATUS_DONE_RATIO;

        if (ratio > 1.0f)
            ratio = 1.0f;

        Log.d(TAG, "calculateEditedResizeRatioOnScreen result - ratio:" + ratio);

        return ratio;
    }

    private static boolean isHalant(char c) {
        // True only for the ten signs listed, one per script.
        if (c == '\u094d'    // DEVANAGARI
                || c == '\u09cd'    // BENGALI
                || c == '\u0a4d'    // GURMUKHI
                || c == '\u0acd'    // GUJARATI
                || c == '\u0bcd'    // TAMIL
                || c == '\u0c4d'    // TELUGU
                || c == '\u0ccd'    // KANNADA
                || c == '\u0d4d'    // MALAYALAM
                || c == '\u0ddf'    // SINHALA
                || c == '\u0b4d'    // ORIYA
        )
            return true;
        else
            return false;
    }

    // 0x0900 ~ 0x0DFE
    private static boolean isIndianChar(char c) {
        return c >= '\u0900' && c < '\u0dff';
    }

    // 0x0E01 ~ 0x0E5A
    private static boolean isThaiChar(char c) {
        return c >= '\u0e01' && c < '\u0e5b';
    }

    // 0x1780 ~ 0x17F9
    private static boolean isKhmerChar(char c) {
        return c >= '\u1780' && c <= '\u17f9';
    }

    // 0x1000 ~ 0x1097
    private static boolean isMyanmarChar(char c) {
        return c >= '\u1000' && c <= '\u1097';
    }

    // 0x0E81 ~ 0x0EDD or 0xE001 ~ 0xE018 (PUA)
    private static boolean isLaoChar(char c) {
        return (c >= '\u0e81' && c <= '\u0edd') || (c >= '\ue001' && c <= '\ue018');
    }

    private static boolean isSurrogate(char c) {
        // The mask keeps the top six bits, so only U+D800 to U+DBFF (high surrogates) match.
        return (c & 0xFC00) == 0xD800;
    }

}
