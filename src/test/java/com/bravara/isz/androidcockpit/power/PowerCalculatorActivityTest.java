/*
 * Opens PowerCalculatorActivity with watts and duration extras in the form the power screen sends
 * them, then changes its preferences through their dialogs. After each change it checks the title
 * of the sum preference. The helpers click, ok, enter and choose open a preference, confirm a
 * dialog, type into an edit-text preference and pick a list item. Each helper idles the main
 * looper so the activity's listeners have run before assertSum reads the result. Expected sums are
 * written as hours times kilowatts times euro per kilowatt-hour, multiplied by count and period
 * factors where they apply.
 */
package com.bravara.isz.androidcockpit.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.TextView;

import com.bravara.isz.androidcockpit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.MessageFormat;

@RunWith(RobolectricTestRunner.class)
public class PowerCalculatorActivityTest {

    /**
     * The activity under test, set by each test before any helper is used.
     */
    private PowerCalculatorActivity calc;

    private Preference pref(String key) {
        return calc.findPreference(key);
    }

    /**
     * A DialogPreference keeps its own dialog; for any other preference, the most recently shown
     * AlertDialog is returned instead.
     */
    private AlertDialog click(String key) {
        pref(key).performClick(calc.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        Preference p = pref(key);
        return (AlertDialog) (p instanceof DialogPreference ? ((DialogPreference) p).getDialog() : ShadowAlertDialog.getLatestAlertDialog());
    }

    private void ok(Dialog d) {
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click, so summaries and the sum are updated before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enter(String key, String value) {
        AlertDialog d = click(key);
        ((EditTextPreference) pref(key)).getEditText().setText(value);
        ok(d);
    }

    private void choose(String key, int index) {
        // Clicks a row of the list dialog's ListView, with position and id both set to the index.
        click(key).getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSum(double euro) {
        // Formats with two decimals in the default locale; e.g. 0.042477 shows as 0.04 with that
        // locale's decimal separator.
        assertEquals(MessageFormat.format("{0,number,0.00} €", euro), pref("sumPref").getTitle().toString());
    }

    /** Cost per month/year from the measured watts and time, duration, count, interval, tariff and Sparstrom. */
    @Test
    public void costCalculator() {
        Intent fromPower = new Intent(RuntimeEnvironment.getApplication(), PowerCalculatorActivity.class)
                .putExtra("intex_leistung", "166").putExtra("intex_dauer", "1:2:5");
        calc = Robolectric.buildActivity(PowerCalculatorActivity.class, fromPower).setup().get();
        assertEquals("166 Watt", pref("leistungPref").getSummary().toString());
        assertEquals("1:2:5", pref("dauerPref").getSummary().toString());
        assertSum(3725 / 3600.0 * 0.166 * 0.2473);

        // duration dialog: three pickers, steps wrap around at the ends
        AlertDialog dauer = click("dauerPref");
        // Each picker has its own input field; the three start from the duration extra, with
        // minutes and seconds padded to two digits.
        TextView h = dauer.findViewById(R.id.hourPicker).findViewById(R.id.timepicker_input);
        TextView m = dauer.findViewById(R.id.minutePicker).findViewById(R.id.timepicker_input);
        TextView s = dauer.findViewById(R.id.secondPicker).findViewById(R.id.timepicker_input);
        assertEquals("1 02 05", h.getText() + " " + m.getText() + " " + s.getText());
        // The hour goes from 1 to 2; minutes set to 0 wrap to 59 on decrement and back to 0 on
        // increment; seconds set to 0 give 2:00:00.
        dauer.findViewById(R.id.hourPicker).findViewById(R.id.increment).performClick();
        m.setText("0");
        dauer.findViewById(R.id.minutePicker).findViewById(R.id.decrement).performClick();
        assertEquals("59", m.getText().toString());
        dauer.findViewById(R.id.minutePicker).findViewById(R.id.increment).performClick();
        s.setText("0");
        ok(dauer);
        assertEquals("2:00:00", pref("dauerPref").getSummary().toString());
        assertSum(2 * 0.166 * 0.2473);

        // 1000 W is 1 kW, so 2 h at 0.2473 € gives 0.4946 €.
        enter("leistungPref", "1000");
        assertEquals("1000 Watt", pref("leistungPref").getSummary().toString());
        assertSum(2 * 0.2473);
        enter("nutzungAnzahlPref", "3");
        assertEquals("3 x im Zeitraum", pref("nutzungAnzahlPref").getSummary().toString());
        assertSum(3 * 2 * 0.2473);
        choose("nutzungIntervallPref", 2); // Woche
        assertEquals("Woche", pref("nutzungIntervallPref").getSummary().toString());
        // Weekly use projected per month uses the factor 4.336309524, and per year (item 1 of
        // hochrechnungPref) the factor 52.14285714.
        assertSum(3 * 4.336309524 * 2 * 0.2473);
        choose("hochrechnungPref", 1); // Jahr
        assertSum(3 * 52.14285714 * 2 * 0.2473);
        // The click switches the sum from the 24.73 Cent rate to the Sparstrom rate of 21.73 Cent.
        click("tarifSparstromPref");
        assertSum(3 * 52.14285714 * 2 * 0.2173);

        // tariff dialog: empty and above 500 are refused, the tariffs stay
        AlertDialog tarif = click("tarifPref");
        EditText ht = tarif.findViewById(R.id.tarifEditHT);
        // The error appears while typing, before OK; confirming then shows a toast and the
        // dialog's values are not taken.
        ht.setText("");
        assertEquals("Bitte einen Wert angeben", ht.getError().toString());
        ok(tarif);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bitte geben Sie g"));
        tarif = click("tarifPref");
        ht = tarif.findViewById(R.id.tarifEditHT);
        // Above 500 the field shows "Wert zu hoch", and OK leaves the sum as it was.
        ht.setText("501");
        assertEquals("Wert zu hoch", ht.getError().toString());
        ok(tarif);
        assertSum(3 * 52.14285714 * 2 * 0.2173);
        // a new dialog starts from the valid tariffs: a change of the other field alone is taken
        tarif = click("tarifPref");
        ((EditText) tarif.findViewById(R.id.tarifEditNT)).setText("20");
        ok(tarif);
        assertEquals(MessageFormat.format("Normalstrom {0} Cent - Sparstrom {1} Cent", 24.73, 20.0), pref("tarifPref").getSummary().toString());
        assertSum(3 * 52.14285714 * 2 * 0.20);

        // continuous use: count and duration do not apply
        choose("nutzungIntervallPref", 0);
        assertFalse(pref("nutzungAnzahlPref").isEnabled() || pref("dauerPref").isEnabled());
        assertSum(1.0 * 8766 * 0.20);
        // Per month, the expected hours are 728.5000000800001, which gives about 145.70 €.
        choose("hochrechnungPref", 0);
        assertSum(1.0 * 728.5000000800001 * 0.20);
    }

    /** A lone "." in a tariff field and an empty watt or count entry are refused; the values and the sum stay. */
    @Test
    public void incompleteNumbersAreRefused() {
        calc = Robolectric.buildActivity(PowerCalculatorActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PowerCalculatorActivity.class).putExtra("intex_leistung", "166").putExtra("intex_dauer", "1:2:5")).setup().get();
        AlertDialog tarif = click("tarifPref");
        EditText ht = tarif.findViewById(R.id.tarifEditHT);
        // A lone "." gets the same error as an empty field.
        ht.setText(".");
        assertEquals("Bitte einen Wert angeben", ht.getError().toString());
        ok(tarif);
        // Empty entries for watts and count are refused, so both summaries and the sum keep the
        // values from the extras and the count of 1.
        enter("leistungPref", "");
        enter("nutzungAnzahlPref", "");
        assertEquals("166 Watt 1 x im Zeitraum", pref("leistungPref").getSummary() + " " + pref("nutzungAnzahlPref").getSummary());
        assertSum(3725 / 3600.0 * 0.166 * 0.2473);
    }
}
