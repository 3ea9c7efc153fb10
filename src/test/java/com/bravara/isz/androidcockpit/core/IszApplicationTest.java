/*
 * Tests that IszApplication's production level selects the backend URIs, the about dialog's label
 * and whether developer toasts show. The level is a static field, forced here by reflection per
 * case and put back to 2 after each test because a static outlives the test.
 */
package com.bravara.isz.androidcockpit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bravara.isz.androidcockpit.dashboard.DashboardActivity;
import com.bravara.isz.androidcockpit.service.IszUris;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;

@RunWith(RobolectricTestRunner.class)
public class IszApplicationTest {

    /** Stands for PROD_LEVEL of /sdcard/android-cockpit.prop, which a test cannot write. */
    private static void prodLevel(int level) throws Exception {
        // Reflection on the private static field. The target is null because the field is static.
        Field f = IszApplication.class.getDeclaredField("prodLevel");
        f.setAccessible(true);
        f.setInt(null, level);
    }

    /** Sets the level and checks the backend it picks. */
    private static void picks(int level, URI service, URI loginServlet) throws Exception {
        prodLevel(level);
        // assertSame, not assertEquals: the getters must hand out the very constants of that
        // level.
        assertSame(service, IszUris.getAndroidCockpitServiceURI());
        assertSame(loginServlet, IszUris.getIIszLoginServletURI());
    }

    @Before
    public void setUp() throws Exception {
        BaseActivityTest.freshSession();
    }

    @After
    public void tearDown() throws Exception {
        // Restores level 2, which the test shows is the value without a property file, so later
        // tests run at that level.
        prodLevel(2);
    }

    /** Without the property file production; the level picks backend, about label and dev toasts. */
    @Test
    public void prodLevelPicksBackendAndLabel() throws Exception {
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        BaseActivityTest.reminder(); // the account check's dialog, before the menu's
        assertEquals(2, IszApplication.getProdLevel());
        picks(2, IszUris.ANDROIDCOCKPITSERVICE_2, IszUris.IISZ_LOGIN_SERVLET_2);
        UIHelper.showDevToast(d, "dev");
        // At level 2 the developer toast is suppressed.
        assertFalse(ShadowToast.showedToast("dev"));

        picks(1, IszUris.ANDROIDCOCKPITSERVICE_1, IszUris.IISZ_LOGIN_SERVLET_1);
        assertTrue(UIHelperTest.aboutText(d).startsWith("Android Cockpit\nVersion 1.1.5 Rev 1\n\nEntwicklungsversion\n"));
        UIHelper.showDevToast(d, "dev");
        assertTrue(ShadowToast.showedToast("dev"));

        picks(5, IszUris.ANDROIDCOCKPITSERVICE_5, IszUris.IISZ_LOGIN_SERVLET_5);
        assertTrue(UIHelperTest.aboutText(d).startsWith("Android Cockpit\nVersion 1.1.5 Rev 1\n\nAbnahmeversion\n"));

        // Level 3 has no URIs of its own and gets the level-2 ones. The about text shows the raw
        // level and has no Rev part.
        picks(3, IszUris.ANDROIDCOCKPITSERVICE_2, IszUris.IISZ_LOGIN_SERVLET_2);
        assertTrue(UIHelperTest.aboutText(d).startsWith("Android Cockpit\nVersion 1.1.5\n\nPROD_LEVEL=3\n"));
    }
}
