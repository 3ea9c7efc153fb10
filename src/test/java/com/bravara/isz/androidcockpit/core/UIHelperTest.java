/*
 * Tests the main menu shared by the screens, through helpers that build the options menu by hand
 * and pick items from it. mainMenu checks that refresh turns off once demo mode is chosen and that
 * help loads the screen's own asset page, falling back to NotFound.html on a load error. It also
 * checks the exact about text and that the three legal items start their page activities.
 * IszApplicationTest reuses aboutText.
 */
package com.bravara.isz.androidcockpit.core;

import static com.bravara.isz.androidcockpit.core.BaseActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.co2.CO2Activity;
import com.bravara.isz.androidcockpit.consumption.VerbrauchActivity;
import com.bravara.isz.androidcockpit.dashboard.DashboardActivity;
import com.bravara.isz.androidcockpit.power.PowerActivity;
import com.bravara.isz.androidcockpit.privacy.AGBActivity;
import com.bravara.isz.androidcockpit.privacy.DatenschutzActivity;
import com.bravara.isz.androidcockpit.privacy.ImpressumActivity;
import com.bravara.isz.androidcockpit.privacy.WelcomeActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UIHelperTest {

    /** The options menu as the window has the activity fill it. */
    static Menu menu(Activity a) {
        // A PopupMenu anchored on the decor view supplies an empty Menu for the activity's
        // onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        // A false return would mean no menu is shown, so the test fails here.
        assertTrue(a.onCreateOptionsMenu(menu));
        return menu;
    }

    /** Picks a menu item and returns the dialog it shows. */
    static AlertDialog pick(Activity a, int item) {
        // Each pick builds a new menu, so item states reflect the activity at that moment.
        menu(a).performIdentifierAction(item, 0);
        // Idling lets the dialog posted by the item show before the latest dialog is read. If the
        // item shows none, an earlier dialog comes back, and the title check in aboutText catches
        // that.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String aboutText(Activity a) {
        AlertDialog about = pick(a, R.id.menu_about);
        assertEquals("Über Android Cockpit", shadowOf(about).getTitle().toString());
        // The about dialog carries its text in the dialogText view of its layout.
        return ((TextView) about.findViewById(R.id.dialogText)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        BaseActivityTest.freshSession();
    }

    /** Refresh (off in demo mode), help page of the screen with NotFound fallback, about, legal pages. */
    @Test
    public void mainMenu() throws Exception {
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Before the reminder is answered, the refresh item is enabled.
        assertTrue(menu(d).findItem(R.id.menu_item_refresh).isEnabled());
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The reminder's negative button chooses demo mode, after which refresh must be disabled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SessionCache.isDemoModeActive());
        assertFalse(menu(d).findItem(R.id.menu_item_refresh).isEnabled());

        AlertDialog help = pick(d, R.id.menu_info);
        assertEquals("Hilfe", shadowOf(help).getTitle().toString());
        WebView web = help.findViewById(R.id.webview);
        assertEquals("file:///android_asset/www/DashboardActivity.html", shadowOf(web).getLastLoadedUrl());
        for (Class<?> screen : new Class<?>[] {DashboardActivity.class, VerbrauchActivity.class, CO2Activity.class, PowerActivity.class}) {
            // Opening each screen's help page proves the asset exists, because open throws if it
            // does not.
            d.getAssets().open("www/" + screen.getSimpleName() + ".html").close();
        }
        // Simulates a failed load. The client must switch to the NotFound page, whose asset is
        // then checked to exist.
        shadowOf(web).getWebViewClient().onReceivedError(web, -1, "not found", shadowOf(web).getLastLoadedUrl());
        assertEquals("file:///android_asset/www/NotFound.html", shadowOf(web).getLastLoadedUrl());
        d.getAssets().open("www/NotFound.html").close();

        // At the default level 2 the about text has neither a Rev part nor a version label.
        assertEquals("Android Cockpit\nVersion 1.1.5\n\nIhr Energieverbrauch im Überblick.", aboutText(d));

        // The legal items start activities rather than dialogs, so each is checked through the
        // next started intent.
        menu(d).performIdentifierAction(R.id.menu_item_agb, 0);
        WelcomeActivityTest.assertPage(shadowOf(d).getNextStartedActivity(), AGBActivity.class, "AGB.html");
        menu(d).performIdentifierAction(R.id.menu_item_datenschutz, 0);
        WelcomeActivityTest.assertPage(shadowOf(d).getNextStartedActivity(), DatenschutzActivity.class, "Datenschutz.html");
        menu(d).performIdentifierAction(R.id.menu_item_impressum, 0);
        WelcomeActivityTest.assertPage(shadowOf(d).getNextStartedActivity(), ImpressumActivity.class, "Impressum.html");
    }
}
