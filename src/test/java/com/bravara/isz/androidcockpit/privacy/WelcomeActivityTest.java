/*
 * Builds WelcomeActivity and follows its two text links, its Accept button and a second start,
 * checking which activity each one starts. The links are ClickableSpans in the explanation text.
 * assertPage builds the started legal page and checks that its WebView loaded the matching asset
 * from www, which must contain a heading. Accepting leads to DashboardActivity, and a later
 * WelcomeActivity built in the same test goes straight on to it.
 */
package com.bravara.isz.androidcockpit.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** Links to the legal pages, Accept opens the dashboard, later starts skip the welcome. */
    @Test
    public void welcomeLinksAcceptAndLaterStart() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // On a first start, nothing is started before the user decides.
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
        TextView text = welcome.findViewById(R.id.welcome_explanation);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            // The linked word decides which page and asset to expect: Datenschutzinformationen
            // means the privacy page, and any other word means the AGB page.
            String word = spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString();
            // Calling onClick directly, with the TextView as the widget, starts the page as a tap
            // would.
            link.onClick(text);
            Class<? extends Activity> page = word.equals("Datenschutzinformationen") ? DatenschutzActivity.class : AGBActivity.class;
            assertPage(shadowOf(welcome).getNextStartedActivity(), page, word.equals("Datenschutzinformationen")
                    ? "Datenschutz.html" : "AGB.html");
        }

        // Accept both starts the dashboard and finishes the welcome screen.
        welcome.findViewById(R.id.accept_button).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The acceptance above persists, so a new welcome screen forwards to the dashboard during
        // setup and finishes at once.
        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    /** Starts the page activity and checks it shows its asset from assets/www, which must exist. */
    public static void assertPage(Intent intent, Class<? extends Activity> page, String file) throws Exception {
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // The started intent is reused, so the page gets the same extras as it would from the
        // link.
        Activity a = Robolectric.buildActivity(page, intent).setup().get();
        WebView web = a.findViewById(R.id.privacy_webview);
        assertEquals("file:///android_asset/www/" + file, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = a.getAssets().open("www/" + file)) {
            // The \A delimiter makes next() return the whole stream, which must hold an h1 tag;
            // open throws if the asset is missing.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>"));
        }
    }
}
