/*
 * Finds web URLs and email addresses in a Spannable and returns them as hypertext spans in a list
 * instead of attaching them to the text. addLinks strips existing URLSpan objects from the text.
 * It has gatherLinks collect a LinkSpec for each pattern match of the requested kinds, lets
 * pruneOverlaps settle conflicts between overlapping matches, and appends one SpenTextSpan per
 * surviving link to the caller's list.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

import android.text.Spannable;
import android.util.Patterns;
import android.text.style.URLSpan;
import android.webkit.WebView;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomLinkify {

    /**
     *  Bit field indicating that web URLs should be matched
     *  in methods that take an options mask
     */
    public static final int WEB_URLS = 0x01;

    /**
     *  Bit field indicating that email addresses should be
     *  matched in methods that take an option mask
     */
    public static final int EMAIL_ADDRESSES = 0x02;

    /**
     *  Bit field indicating that phone numbers should be
     *  matched in methods that take an options mask
     */
    public static final int PHONE_NUMBERS = 0x04;

    /**
     * Bit field indicating that map addresses should be
     * matched in methods that take an options mask.
     */
    public static final int MAP_ADDRESSES = 0x08;

    /**
     *  Bit mask indicating that all available patterns should be matched
     *  in methods that take an options mask
     */
    public static final int ALL = WEB_URLS | EMAIL_ADDRESSES | PHONE_NUMBERS | MAP_ADDRESSES;

    public static interface MatchFilter {
        boolean acceptMatch(CharSequence s, int start, int end);
    }

    public static interface TransformFilter {
        String transformUrl(final Matcher match, String url);
    }

    public static final MatchFilter sUrlMatchFilter = new MatchFilter() {
        public final boolean acceptMatch(CharSequence s, int start, int end) {
            if (start == 0) {
                return true;
            }

            if (s.charAt(start - 1) == '@') {
                return false;
            }
            return true;
        }
    };

    /**
     * Returns false without touching the text when mask is 0, and also when no link survives
     * pruning, though existing URLSpans have already been removed by then. New spans are only
     * appended, so entries already in spenTextSpanList stay.
     */
    public static final boolean addLinks(Spannable text, int mask, ArrayList<SpenTextSpan> spenTextSpanList) {
        if (mask == 0) {
            return false;
        }

        URLSpan[] old = text.getSpans(0, text.length(), URLSpan.class);

        for (int i = old.length - 1; i >= 0; i--) {
            text.removeSpan(old[i]);
        }

        ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();

        if ((mask & WEB_URLS) != 0) {
            gatherLinks(links, text, Patterns.WEB_URL, sUrlMatchFilter, SpenTextSpan.HYPERTEXT_TYPE_URL);

        }

        if ((mask & EMAIL_ADDRESSES) != 0) {
            gatherLinks(links, text, android.util.Patterns.EMAIL_ADDRESS, null, SpenTextSpan.HYPERTEXT_TYPE_EMAIL);
        }

        pruneOverlaps(links);

        if (links.size() == 0) {
            return false;
        }

        for (LinkSpec link: links) {
            // Each link becomes an exclusive-exclusive hypertext span from start to end, and its
            // hypertext type records which pattern found it.
            SpenTextSpan temp = new SpenTextSpan(SpenTextSpan.TYPE_HYPERTEXT, link.start, link.end, SpenTextSpan.SPAN_EXCLUSIVE_EXCLUSIVE);
            temp.setHypertextType(link.type);
            spenTextSpanList.add(temp);
        }
        return true;
    }

    private static final void gatherLinks(ArrayList<LinkSpec> links, Spannable s, Pattern pattern, MatchFilter filter, int hypertextType) {
        Matcher m = pattern.matcher(s);

        while (m.find()) {
            int start = m.start();
            int end = m.end();

            if (filter != null && !filter.acceptMatch(s, start, end)) {
                continue;
            }

            LinkSpec spec = new LinkSpec();
            spec.type = hypertextType;
            spec.start = start;
            spec.end = end;

            links.add(spec);
        }
    }

    private static final int PHONE_NUMBER_MINIMUM_DIGITS = 5;
    /**
     * Accepts a match only if it holds at least PHONE_NUMBER_MINIMUM_DIGITS digits, returning as
     * soon as the fifth is seen; 12-34 has four and is rejected.
     */
    public static final MatchFilter sPhoneNumberMatchFilter = new MatchFilter() {
        public final boolean acceptMatch(CharSequence s, int start, int end) {
            int digitCount = 0;

            for (int i = start; i < end; i++) {
                if (Character.isDigit(s.charAt(i))) {
                    digitCount++;
                    if (digitCount >= PHONE_NUMBER_MINIMUM_DIGITS) {
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Replaces the matched text with just its digits and plus signs, ignoring the url argument.
     */
    public static final TransformFilter sPhoneNumberTransformFilter = new TransformFilter() {
        public final String transformUrl(final Matcher match, String url) {
            return android.util.Patterns.digitsAndPlusOnly(match);
        }
    };

    /**
     * WebView.findAddress yields the first address in the remaining string, and base is that
     * string's offset in the original. Example: an address of length 4 at 3 gives [3,7) and base
     * 7. The string is cut after it, so a next address of length 5 at 4 in the rest maps to
     * [11,16).
     */
    private static final void gatherMapLinks(ArrayList<LinkSpec> links, Spannable s) {
        String string = s.toString();
        String address;
        int base = 0;

        try {
            while ((address = WebView.findAddress(string)) != null) {
                int start = string.indexOf(address);
                if (start < 0) {
                    break;
                }

                LinkSpec spec = new LinkSpec();
                int length = address.length();
                int end = start + length;

                spec.start = base + start;
                base += end;
                spec.end = base;

                string = string.substring(end);

                spec.type = SpenTextSpan.HYPERTEXT_TYPE_ADDRESS;
                links.add(spec);
            }
        } catch (Exception e) {
        } 
    }

    private static final void pruneOverlaps(ArrayList<LinkSpec> links) {
        // Sorts by start ascending and, for equal starts, by end descending, so the longer of two
        // links starting together comes first.
        Collections.sort(links, new Comparator<LinkSpec>() {
            public final int compare(LinkSpec a, LinkSpec b) {
                if (a.start < b.start) {
                    return -1;
                }

                if (a.start > b.start) {
                    return 1;
                }

                if (a.end < b.end) {
                    return 1;
                }

                if (a.end > b.end) {
                    return -1;
                }

                return 0;
            }
        });

        int len = links.size();
        int i = 0;

        // Compares neighbours only. After a removal i stays put, so the link that slid into place
        // is checked against its new neighbour. A contained link is dropped, otherwise the shorter
        // one: [0,10) and [5,12) drop [5,12), while [0,4) and [2,12) drop [0,4). Overlaps of equal
        // length with different starts both stay.
        while (i < len - 1) {
            LinkSpec a = links.get(i);
            LinkSpec b = links.get(i + 1);
            int remove = -1;

            if (a.start <= b.start && a.end > b.start) {
                if (b.end <= a.end) {
                    remove = i + 1;
                } else if ((a.end - a.start) > (b.end - b.start)) {
                    remove = i + 1;
                } else if ((a.end - a.start) < (b.end - b.start)) {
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
