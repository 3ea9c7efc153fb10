/*
 * Drives the SparzielPreferences screen through its real dialogs under Robolectric. goal types a
 * value into the EditTextPreference dialog and confirms it; date sets and confirms a
 * DatePickerDialog. Both helpers idle the main looper afterwards, so the screen's handlers have
 * run before the assertions read summaries, toasts and the Save button.
 */
package com.bravara.isz.androidcockpit.sparziel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.ViewGroup;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.util.GermanCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SparzielPreferencesTest {

    /**
     * Reassigned for each activity built; every helper reads from the current one.
     */
    private SparzielPreferences prefs;

    private String summary(String key) {
        // String.valueOf turns a null summary into "null", so an asserted "" means the summary was
        // set to an empty string.
        return String.valueOf(prefs.findPreference(key).getSummary());
    }

    private boolean saveEnabled() {
        return prefs.findViewById(R.id.sparziel_save).isEnabled();
    }

    private void goal(String kwh) {
        EditTextPreference p = (EditTextPreference) prefs.findPreference("sparzielValuePref");
        // The click opens the preference's dialog; getDialog returns it only after that.
        p.performClick(prefs.getPreferenceScreen());
        p.getEditText().setText(kwh);
        ((AlertDialog) p.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void date(String key, int year, int month, int day) {
        prefs.findPreference(key).performClick(prefs.getPreferenceScreen());
        // Relies on the click having just shown the picker as the latest dialog.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is zero-based, as in Calendar: 0 is January and 11 is December.
        d.updateDate(year, month, day);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * clear removes all time fields, so the result is midnight in the GermanCalendar zone;
     * berlin(2026, 2, 1) is shown as 01.03.2026.
     */
    private static long berlin(int year, int month, int day) {
        Calendar c = GermanCalendar.getNewInstance();
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }

    /** Up to Save: goal at most 100000, start before end, Save only when complete, Cancel. */
    @Test
    public void editGoal() {
        prefs = Robolectric.buildActivity(SparzielPreferences.class).setup().get();
        assertFalse(saveEnabled());
        // One more than the limit of 100000: the screen shows a toast and leaves the summary
        // empty.
        goal("100001");
        assertEquals(prefs.getString(R.string.sparziel_pref_sparziel_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("", summary("sparzielValuePref"));
        goal("2500");
        assertEquals("2500 kWh", summary("sparzielValuePref"));
        date("sparzielStartPref", 2026, 0, 1);
        assertEquals("01.01.2026", summary("sparzielStartPref"));
        assertFalse(saveEnabled());
        // An end on the same day as the start is refused.
        date("sparzielEndePref", 2026, 0, 1);
        assertEquals(prefs.getString(R.string.sparziel_pref_enddate_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("", summary("sparzielEndePref"));
        assertFalse(saveEnabled());
        date("sparzielEndePref", 2026, 11, 31);
        assertEquals("31.12.2026", summary("sparzielEndePref"));
        assertTrue(saveEnabled());
        // A start after the end is refused, and the earlier start stays.
        date("sparzielStartPref", 2027, 0, 1);
        assertEquals(prefs.getString(R.string.sparziel_pref_startdate_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("01.01.2026", summary("sparzielStartPref"));

        ViewGroup buttons = (ViewGroup) prefs.findViewById(R.id.sparziel_save).getParent();
        // The second child of the Save button's container is the Cancel button clicked here.
        buttons.getChildAt(1).performClick();
        assertTrue(prefs.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(prefs).getResultCode());

        // editing the dashboard's goal: its values are shown and Save is ready
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), SparzielPreferences.class)
                .putExtra("intex_from", berlin(2026, 2, 1)).putExtra("intex_until", berlin(2027, 1, 28)).putExtra("intex_ziel", 3400.0);
        prefs = Robolectric.buildActivity(SparzielPreferences.class, edit).setup().get();
        assertEquals("3400 kWh 01.03.2026 28.02.2027", summary("sparzielValuePref") + " " + summary("sparzielStartPref")
                + " " + summary("sparzielEndePref"));
        assertTrue(saveEnabled());
    }
}
