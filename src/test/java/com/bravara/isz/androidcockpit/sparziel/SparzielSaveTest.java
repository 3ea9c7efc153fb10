/*
 * Saves a savings goal for a new customer through the real dashboard and editor. The user is added
 * on StandIns.backend, the dashboard is started and waited on with until, and the editor is built
 * from the intent the dashboard starts. After Save, the test reads the goal back with answer and
 * attr and hands the result to the dashboard. It then expires the sessions and checks that a
 * failed save shows a toast and keeps the editor open.
 */
package com.bravara.isz.androidcockpit.sparziel;

import static com.bravara.isz.androidcockpit.core.BaseActivityTest.until;
import static com.bravara.isz.androidcockpit.provider.MeterDataProviderTest.answer;
import static com.bravara.isz.androidcockpit.provider.MeterDataProviderTest.attr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.TextView;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.dashboard.DashboardActivity;
import com.bravara.isz.androidcockpit.dashboard.DashboardBackendTest;
import com.bravara.isz.androidcockpit.service.WebbackendAdapter;
import com.bravara.isz.androidcockpit.start.StandIns;
import com.bravara.isz.androidcockpit.util.GermanCalendar;
import com.bravara.isz.androidcockpit.util.GermanDateFormat;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The savings goal editor saves through req_setSparzielConfiguration on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-hdpi")
public class SparzielSaveTest {

    @After
    public void tearDown() {
        // Drops the session, so other test classes start with a fresh login.
        WebbackendAdapter.invalidateSession();
    }

    @Test
    public void savesTheGoalAndTellsAFailure() throws Exception {
        // a customer of its own, without a goal
        String user = "sparer" + System.nanoTime();
        StandIns.start(RuntimeEnvironment.getApplication());
        StandIns.backend.addUser(user, "geheim", "EKP");
        DashboardActivity d = DashboardBackendTest.start(user, "geheim");
        until(() -> d.findViewById(R.id.sparziel_layout_none).getVisibility() == View.VISIBLE);
        NotificationManager nm = (NotificationManager) d.getSystemService(Context.NOTIFICATION_SERVICE);
        d.findViewById(R.id.sparziel_layout_none_button).performClick();
        // Robolectric only records the started intent; the editor is built from it by hand below.
        Intent create = shadowOf(d).getNextStartedActivityForResult().intent;
        SparzielPreferences p = Robolectric.buildActivity(SparzielPreferences.class, create).setup().get();
        View save = p.findViewById(R.id.sparziel_save);
        assertFalse(save.isEnabled());

        EditTextPreference value = (EditTextPreference) p.findPreference("sparzielValuePref");
        value.performClick(p.getPreferenceScreen());
        value.getEditText().setText("2500");
        ((AlertDialog) value.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the dates as the pickers give them (their dialogs: SparzielPreferencesTest)
        Calendar from = GermanCalendar.getNewInstance();
        // The start is the first of the current month at midnight, and the end is the same day one
        // year later, for example 1 March to 1 March of the next year.
        from.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), 1, 0, 0, 0);
        from.set(Calendar.MILLISECOND, 0);
        Calendar until = (Calendar) from.clone();
        until.add(Calendar.YEAR, 1);
        // The listeners are called directly with day 1, without the dialogs. The view argument is
        // null because only the date values are used.
        p.mStartDateSetListener.onDateSet(null, from.get(Calendar.YEAR), from.get(Calendar.MONTH), 1);
        assertFalse(save.isEnabled());
        p.mEndDateSetListener.onDateSet(null, until.get(Calendar.YEAR), until.get(Calendar.MONTH), 1);
        assertTrue(save.isEnabled());

        // success: the stand-in keeps the goal, the editor closes, the reminder goes, the dashboard shows it
        assertNotNull(shadowOf(nm).getNotification(R.id.notify_KeinSparzielEingerichtet));
        save.performClick();
        until(p::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertNull(shadowOf(nm).getNotification(R.id.notify_KeinSparzielEingerichtet));
        String state = answer(user, "geheim", "getSparzielState", "");
        assertEquals(2500, attr(state, "s", 0), 0);
        // The "f" and "u" attributes hold start and end in milliseconds and must equal the chosen
        // dates exactly.
        assertEquals(from.getTimeInMillis(), (long) attr(state, "f", 0));
        assertEquals(until.getTimeInMillis(), (long) attr(state, "u", 0));
        // Hands RESULT_OK back to the dashboard the way the system would after the editor closes.
        shadowOf(d).receiveResult(create, Activity.RESULT_OK, null);
        until(() -> d.findViewById(R.id.sparziel_layout_data).getVisibility() == View.VISIBLE);
        // The headline uses the end date in dd.MM.yyyy.
        assertEquals("Sparziel: 2500 kWh bis " + GermanDateFormat.getNewSimpleDateFormat("dd.MM.yyyy").format(until.getTime()),
                ((TextView) d.findViewById(R.id.sparziel_headline)).getText().toString());

        // editing the goal: when the backend refuses (the session ended), the failure is told and the editor stays
        d.findViewById(R.id.sparziel_layout_data).performClick();
        // Tapping the goal area starts the editor again, now with the saved goal, so Save is
        // enabled at once.
        SparzielPreferences edit = Robolectric.buildActivity(SparzielPreferences.class,
                shadowOf(d).getNextStartedActivityForResult().intent).setup().get();
        // Expires the sessions on the backend, so the next save is refused.
        StandIns.backend.expireSessions();
        edit.findViewById(R.id.sparziel_save).performClick();
        until(() -> edit.getString(R.string.sparziel_err_not_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
    }
}
