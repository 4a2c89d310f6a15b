/*
 * Tests two pen-SDK helpers under Robolectric. The first checks that CustomLinkify turns an email
 * address and a web address in plain text into hypertext spans with the right types and bounds.
 * The second checks that the pen list from SettingViewInfoManager keeps only the pens that are
 * present.
 */
package com.samsung.android.sdk.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.composer.writing.SettingViewInfoManager;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.engine.hyperlink.CustomLinkify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ComposerTest {

    @Test
    public void linksInTextBecomeComposerHypertextSpans() {
        String text = "mail ann@example.com or see www.example.com";
        ArrayList<SpenTextSpan> spans = new ArrayList<>();
        // Spans are returned by filling the given list, in order of position in the text; the
        // boolean result reports that links were found.
        assertTrue(CustomLinkify.addLinks(new SpannableStringBuilder(text), 11, spans));
        assertEquals(2, spans.size());
        assertEquals(SpenTextSpan.HYPERTEXT_TYPE_EMAIL, spans.get(0).getHypertextType());
        // The email span starts at the address itself, not at the word before it, and the URL span
        // runs to the end of the text.
        assertEquals(text.indexOf("ann"), spans.get(0).getStart());
        assertEquals(SpenTextSpan.HYPERTEXT_TYPE_URL, spans.get(1).getHypertextType());
        assertEquals(text.length(), spans.get(1).getEnd());
    }

    @Test
    public void savedPensNotInstalledAreDropped() {
        ArrayList<String> names = new ArrayList<>();
        for (SpenSettingPenInfo info : new SettingViewInfoManager(RuntimeEnvironment.getApplication()).getSettingPenInfoList()) {
            // Only the part after the last dot of each class name is kept, so the comparison does
            // not depend on package names.
            names.add(info.name.substring(info.name.lastIndexOf('.') + 1));
        }
        // the default InkPen and Marker are not among the preload pens
        assertEquals("[BrushPen, FountainPen, ObliquePen, Pencil2]", names.toString());
    }
}
