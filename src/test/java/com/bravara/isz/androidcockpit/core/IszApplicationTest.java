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

@RunWith(RobolectricTestRunner.class)
public class IszApplicationTest {

    /** Stands for PROD_LEVEL of /sdcard/android-cockpit.prop, which a test cannot write. */
    private static void prodLevel(int level) throws Exception {
        Field f = IszApplication.class.getDeclaredField("prodLevel");
        f.setAccessible(true);
        f.setInt(null, level);
    }

    @Before
    public void setUp() throws Exception {
        BaseActivityTest.freshSession();
    }

    @After
    public void tearDown() throws Exception {
        prodLevel(2);
    }

    /** Job 18: without the property file production; the level picks backend, about label and dev toasts. */
    @Test
    public void prodLevelPicksBackendAndLabel() throws Exception {
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        BaseActivityTest.reminder(); // the account check's dialog, before the menu's
        assertEquals(2, IszApplication.getProdLevel());
        assertSame(IszUris.ANDROIDCOCKPITSERVICE_2, IszUris.getAndroidCockpitServiceURI());
        assertSame(IszUris.IISZ_LOGIN_SERVLET_2, IszUris.getIIszLoginServletURI());
        UIHelper.showDevToast(d, "dev");
        assertFalse(ShadowToast.showedToast("dev"));

        prodLevel(1);
        assertTrue(UIHelperTest.aboutText(d).startsWith("Android Cockpit\nVersion 1.1.5 Rev 1\n\nEntwicklungsversion\n"));
        assertSame(IszUris.ANDROIDCOCKPITSERVICE_1, IszUris.getAndroidCockpitServiceURI());
        assertSame(IszUris.IISZ_LOGIN_SERVLET_1, IszUris.getIIszLoginServletURI());
        UIHelper.showDevToast(d, "dev");
        assertTrue(ShadowToast.showedToast("dev"));

        prodLevel(5);
        assertTrue(UIHelperTest.aboutText(d).startsWith("Android Cockpit\nVersion 1.1.5 Rev 1\n\nAbnahmeversion\n"));
        assertSame(IszUris.ANDROIDCOCKPITSERVICE_5, IszUris.getAndroidCockpitServiceURI());
        assertSame(IszUris.IISZ_LOGIN_SERVLET_5, IszUris.getIIszLoginServletURI());

        prodLevel(3);
        assertTrue(UIHelperTest.aboutText(d).startsWith("Android Cockpit\nVersion 1.1.5\n\nPROD_LEVEL=3\n"));
        assertSame(IszUris.ANDROIDCOCKPITSERVICE_2, IszUris.getAndroidCockpitServiceURI());
    }
}
