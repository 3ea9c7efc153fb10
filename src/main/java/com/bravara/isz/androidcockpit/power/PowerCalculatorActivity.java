/*
 * Computes electricity cost in euros from a device's wattage, the length of one use, the number of
 * uses per interval and a tariff in cent, and shows the result as the title of the sum preference.
 * onCreate loads the preference screen, seeds values from the launching intent or from defaults,
 * and attaches listeners. Each listener updates its own preference and then calls recalcResult,
 * which reads every current value and passes it to calculate. Duration and both tariffs live in
 * fields that only the two dialogs change. The save and restore callbacks copy texts, summaries,
 * enabled flags and those fields through the Bundle.
 */
package com.bravara.isz.androidcockpit.power;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.util.NumberPicker;

import java.text.MessageFormat;

/**
 * Rechner zum errechnen von Stromkosten aufgrund von angegebenem Verbrauch, Tarif, Tarifart und Nutzungsintervall
 */
public class PowerCalculatorActivity extends PreferenceActivity {
    /** INTENTS ... */
    public static final String INTENT_EXTRA_LEISTUNG = "intex_leistung";
    /**
     * The value must have the form "h:m:s", because onCreate splits it on ":" and parses three
     * integers from it.
     */
    public static final String INTENT_EXTRA_DAUER = "intex_dauer";

    private static final String LOG_TAG = "KostenRechnerPrefs";
    /**
     * Evaluated once when the class loads, so changing the log level later has no effect until the
     * process restarts; recalcResult logs only when this is true.
     */
    private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG); // Flag für Debug Loggings

    /** ... für den Bundle lokal speichern */
    private static final String SAVE_LEISTUNG = "leistung";
    private static final String SAVE_NUTZ_ANZ = "nutzanz";
    private static final String SAVE_NUTZ_INTERVAL_VALUE = "nutzintervalValue";
    private static final String SAVE_HOCHRECHNUNG_VALUE = "hochrechnungValue";
    private static final String SAVE_SUMME = "summe";
    private static final String SAVE_DAUER = "dauer";
    private static final String SAVE_TARIF = "tarif";

    /**
     * The summary keys store the displayed text separately from the raw values, so the restored
     * screen shows the same labels without rebuilding them.
     */
    private static final String SAVE_LEISTUNG_SUMMARY = "leistungSummary";
    private static final String SAVE_NUTZ_ANZ_SUMMARY = "nutzanzSummary";
    private static final String SAVE_NUTZ_INTERVAL_SUMMARY = "nutzintervalSummary";
    private static final String SAVE_HOCHRECHNUNG_SUMMARY = "hochrechnungSummary";
    private static final String SAVE_TARIF_HT = "tarifht";
    private static final String SAVE_TARIF_NT = "tarifnt";
    private static final String SAVE_DAUER_H = "dauerh";
    private static final String SAVE_DAUER_M = "dauerm";
    private static final String SAVE_DAUER_S = "dauers";
    private static final String SAVE_SPARSTROM_AKTIV = "sparstromaktiv";
    private static final String SAVE_DAUER_ENABLED = "dauerenabled";
    private static final String SAVE_NUTZ_ENABLED = "nutzenabled";

    /** von Anfang an verfügbare Preferences */
    private Preference sumPref, tarifPref, dauerPref;
    /**
     * These preferences, and the fields below, are filled in onCreate and read by recalcResult and
     * by the save and restore callbacks.
     */
    private EditTextPreference leistungPref, nutzungAnzahlPref;
    private ListPreference nutzungIntervallPref, hochrechnungPref;
    private CheckBoxPreference tarifSparstromPref;
    /** Tarifwerte und Validierungsfehler */
    private double tarifHT, tarifNT;
    /**
     * Set by the tariff dialog's text watchers and read by its Save button; a true value blocks
     * saving.
     */
    private boolean validationErrorHT = false;
    private boolean validationErrorNT = false;
    /** Dauer in Stunden, Minuten, Sekunden */
    private int dauerPrefH, dauerPrefM, dauerPrefS;

    /** fuellt die Ansicht */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preference XML has to be loaded before any findPreference call below, otherwise
        // those lookups find nothing.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.power_calculator_activity);

        // Defaultwerte definieren
        String leistungPrefStart = "0"; // Watt
        String dauerPrefStart = "0:0:0"; // h, m, s
        // Tariffs are kept in cent; calculate divides by 100 to get euros.
        tarifHT = 24.73D; // Cent
        tarifNT = 21.73D; // Cent

        // Arbeitsspeicher initialisieren
        Intent launchingIntent = getIntent();
        // When the intent carries extras, both the wattage and the duration are taken from them
        // and the defaults above are replaced.
        if (launchingIntent.getExtras() != null) {
            leistungPrefStart = launchingIntent.getStringExtra(INTENT_EXTRA_LEISTUNG);
            dauerPrefStart = launchingIntent.getStringExtra(INTENT_EXTRA_DAUER);
        }
        // For example, "1:30:0" gives H=1, M=30, S=0, which recalcResult later turns into 5400
        // seconds.
        String[] dauervalues = dauerPrefStart.split(":");
        dauerPrefH = Integer.valueOf(dauervalues[0]);
        dauerPrefM = Integer.valueOf(dauervalues[1]);
        dauerPrefS = Integer.valueOf(dauervalues[2]);

        // Preferences initialisieren
        leistungPref = (EditTextPreference) findPreference("leistungPref");
        // The text is the value that recalcResult parses with Double.valueOf, so it must hold a
        // number.
        leistungPref.setText(leistungPrefStart);
        leistungPref.setDefaultValue(leistungPrefStart);
        leistungPref.setSummary(leistungPrefStart + " Watt");
        // The listener sets text and summary itself and then returns false, so the framework does
        // not apply newValue a second time.
        leistungPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // An entry without a digit (empty or a lone ".") is no number; the old value stays.
                if (!newValue.toString().matches(".*\\d.*")) {
                    return false;
                }
                leistungPref.setText(newValue.toString());
                leistungPref.setSummary(newValue.toString() + " Watt");
                recalcResult();
                return false;
            }
        });

        nutzungAnzahlPref = (EditTextPreference) findPreference("nutzungAnzahlPref");
        // One use per interval is the default.
        String nutzungAnzahlPrefStart = "1";
        nutzungAnzahlPref.setText(nutzungAnzahlPrefStart);
        nutzungAnzahlPref.setDefaultValue(nutzungAnzahlPrefStart);
        nutzungAnzahlPref.setSummary(nutzungAnzahlPrefStart + " x im Zeitraum");
        nutzungAnzahlPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same digit check as for the wattage; an entry without a digit keeps the previous
                // count.
                if (!newValue.toString().matches(".*\\d.*")) {
                    return false;
                }
                nutzungAnzahlPref.setText(newValue.toString());
                nutzungAnzahlPref.setSummary(newValue.toString() + " x im Zeitraum");
                recalcResult();
                return false;
            }
        });

        nutzungIntervallPref = (ListPreference) findPreference("nutzungIntervallPref");
        String nutzIntervallPrefStart = "M";
        // "M" makes the default interval one month, and its label is set by hand because no change
        // event has fired yet.
        nutzungIntervallPref.setValue(nutzIntervallPrefStart);
        nutzungIntervallPref.setSummary("Monat");
        nutzungIntervallPref.setDefaultValue(nutzIntervallPrefStart);
        nutzungIntervallPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                nutzungIntervallPref.setValue(newValue.toString());
                // getEntry returns the label of the value just set, so setValue must run first.
                nutzungIntervallPref.setSummary(nutzungIntervallPref.getEntry());
                // For "S", calculate treats the device as running continuously and ignores both
                // count and duration, so those two preferences are disabled.
                if (newValue.equals("S")) {
                    nutzungAnzahlPref.setEnabled(false);
                    dauerPref.setEnabled(false);
                } else {
                    nutzungAnzahlPref.setEnabled(true);
                    dauerPref.setEnabled(true);
                }
                recalcResult();
                return false;
            }
        });

        // Projection target, "M" for a month or "Y" for a year; calculate reads only these two
        // values.
        hochrechnungPref = (ListPreference) findPreference("hochrechnungPref");
        String hochRechnungPrefStart = "M";
        hochrechnungPref.setValue(hochRechnungPrefStart);
        hochrechnungPref.setSummary("Monat");
        hochrechnungPref.setDefaultValue(hochRechnungPrefStart);
        hochrechnungPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                hochrechnungPref.setValue(newValue.toString());
                hochrechnungPref.setSummary(hochrechnungPref.getEntry());
                recalcResult();
                return false;
            }
        });

        tarifPref = findPreference("tarifPref");
        // MessageFormat formats the doubles in the default locale, so the decimal separator
        // follows the device settings.
        tarifPref.setSummary(MessageFormat.format("Normalstrom {0} Cent - Sparstrom {1} Cent", tarifHT, tarifNT));
        tarifPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // A new dialog is built on each click, so it always starts from the current field
                // values.
                createTarifDialog().show();
                return true;
            }
        });

        tarifSparstromPref = (CheckBoxPreference) findPreference("tarifSparstromPref");
        // By the time this listener runs the checkbox has already toggled, so recalcResult reads
        // the new state through isChecked.
        tarifSparstromPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                recalcResult();
                return true;
            }
        });

        dauerPref = findPreference("dauerPref");
        // This shows the start string exactly as given, for example "0:0:0", whereas the duration
        // dialog later writes the summary with two-digit minutes and seconds.
        dauerPref.setSummary(dauerPrefStart);
        dauerPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                createDauerDialog().show();
                return true;
            }
        });

        // Must be looked up before the first recalcResult, because that call sets its title.
        sumPref = findPreference("sumPref");
        recalcResult();
    }

    /** berechnet das Ergebnis */
    private void recalcResult() {
        if (LOGD) {
            Log.d(LOG_TAG, MessageFormat.format(
                    "Werte: Leistung <{0}>, Anzahl <{1}>, Intervall <{2}>, Rechnung <{3}>, Dauer <{4} Stunden, {5} Minuten, {6} Sekunden>, Tarif <{7} Cents HT, {8} Cents NT>, Sparstromtarif <{9}>",
                    leistungPref.getText(), nutzungAnzahlPref.getText(), nutzungIntervallPref.getValue(), hochrechnungPref.getValue(), dauerPrefH, dauerPrefM, dauerPrefS, tarifHT, tarifNT, tarifSparstromPref.isChecked()));
        }

        // Vorbereitung fuer die Berechnung
        double leistung = Double.valueOf(leistungPref.getText());
        // Total seconds of one use; for example, 1 h 30 m 0 s gives 3600 + 1800 + 0 = 5400.
        long dauer = dauerPrefH*3600 + dauerPrefM*60 + dauerPrefS;
        int anzahl = Integer.valueOf(nutzungAnzahlPref.getText());
        String intervall = nutzungIntervallPref.getValue();
        String rechnung = hochrechnungPref.getValue();

        // The normal tariff applies unless the economy checkbox is ticked.
        double tarif = tarifHT;
        if (tarifSparstromPref.isChecked()) {
            tarif = tarifNT;
        }

        // Berechnung durchführen
        double result = calculate(leistung, dauer, anzahl, intervall, rechnung, tarif);

        // The result is shown with two decimals; for example, 1.4838 becomes "1.48 €", with the
        // decimal separator taken from the locale.
        sumPref.setTitle(MessageFormat.format("{0,number,0.00} €", result));
    }

    /** Dauer Dialog erstellen */
    private AlertDialog createDauerDialog() {
        // The view is inflated with no parent because the dialog becomes its host through setView.
        View layout = getLayoutInflater().inflate(R.layout.number_picker_dialog, null);
        final NumberPicker h = (NumberPicker) layout.findViewById(R.id.hourPicker);
        // Hours go up to 200; minutes and seconds below are limited to 0–59, so each picker stays
        // inside its unit.
        h.setRange(0, 200);
        h.setCurrent(dauerPrefH);
        final NumberPicker m = (NumberPicker) layout.findViewById(R.id.minutePicker);
        m.setRange(0, 59);
        m.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        m.setCurrent(dauerPrefM);
        final NumberPicker s = (NumberPicker) layout.findViewById(R.id.secondPicker);
        s.setRange(0, 59);
        s.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        s.setCurrent(dauerPrefS);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Dauer [h:m:s]");
        builder.setView(layout);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only Save copies the picker values into the fields; the pickers themselves are
                // thrown away with the dialog.
                dauerPrefH = h.getCurrent();
                dauerPrefM = m.getCurrent();
                dauerPrefS = s.getCurrent();
                // Formats minutes and seconds with two digits, so 1, 5, 0 is shown as "1:05:00".
                dauerPref.setSummary(MessageFormat.format("{0,number,0}:{1,number,00}:{2,number,00}", dauerPrefH, dauerPrefM, dauerPrefS));
                recalcResult();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel leaves the duration fields and the summary untouched.
                dialog.cancel();
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /** Tarif Dialog erstellen */
    private AlertDialog createTarifDialog() {
        View layout = getLayoutInflater().inflate(R.layout.power_calculator_tarif_dialog, null);
        final EditText tarifHtEdit = (EditText) layout.findViewById(R.id.tarifEditHT);
        // The start text is set before the watcher is added, so filling the field does not run
        // validation; the start values are valid, so errors of an earlier dialog are dropped.
        validationErrorHT = false;
        validationErrorNT = false;
        tarifHtEdit.setText(String.valueOf(tarifHT));
        tarifHtEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Reset on every edit, so the flag describes only the current text and not an
                // earlier error.
                validationErrorHT = false;
                // Without a digit (empty, a lone "." or "-") the text is no number yet.
                if (!s.toString().matches(".*\\d.*")) {
                    tarifHtEdit.setError("Bitte einen Wert angeben");
                    validationErrorHT = true;
                } else {
                    // The text is parsed only after the digit check, so it contains at least one
                    // digit by this point.
                    double wert = Double.valueOf(s.toString());
                    // Anything above 500 cent counts as invalid; for example, "600" sets the error
                    // and blocks Save.
                    if (wert > 500) {
                        tarifHtEdit.setError("Wert zu hoch");
                        validationErrorHT = true;
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // The economy tariff field follows the same rules as the normal one, but with its own
        // flag.
        final EditText tarifNtEdit = (EditText) layout.findViewById(R.id.tarifEditNT);
        tarifNtEdit.setText(String.valueOf(tarifNT));
        tarifNtEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                validationErrorNT = false;
                if (!s.toString().matches(".*\\d.*")) {
                    tarifNtEdit.setError("Bitte einen Wert angeben");
                    validationErrorNT = true;
                } else {
                    double wert = Double.valueOf(s.toString());
                    if (wert > 500) {
                        tarifNtEdit.setError("Wert zu hoch");
                        validationErrorNT = true;
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Tarif");
        builder.setView(layout);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Both fields must pass validation; otherwise the stored tariffs stay as they were
                // and a toast is shown.
                if (!validationErrorHT && !validationErrorNT) {
                    // The texts are parsed again here because the watchers only set flags and
                    // never store the numbers.
                    tarifHT = Double.valueOf(tarifHtEdit.getText().toString());
                    tarifNT = Double.valueOf(tarifNtEdit.getText().toString());
                    tarifPref.setSummary(MessageFormat.format("Normalstrom {0} Cent - Sparstrom {1} Cent", tarifHT, tarifNT));
                    recalcResult();
                    dialog.dismiss();
                } else {
                    Toast.makeText(PowerCalculatorActivity.this, "Bitte geben Sie g\ufffdltige Tarifwerte ein", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both the raw text and the summary are saved, because restore sets them separately and
        // does not rebuild the summary.
        outState.putString(SAVE_LEISTUNG, leistungPref.getText());
        outState.putCharSequence(SAVE_LEISTUNG_SUMMARY, leistungPref.getSummary());

        outState.putString(SAVE_NUTZ_ANZ, nutzungAnzahlPref.getText());
        outState.putCharSequence(SAVE_NUTZ_ANZ_SUMMARY, nutzungAnzahlPref.getSummary());

        outState.putString(SAVE_NUTZ_INTERVAL_VALUE, nutzungIntervallPref.getValue());
        outState.putCharSequence(SAVE_NUTZ_INTERVAL_SUMMARY, nutzungIntervallPref.getSummary());

        outState.putString(SAVE_HOCHRECHNUNG_VALUE, hochrechnungPref.getValue());
        outState.putCharSequence(SAVE_HOCHRECHNUNG_SUMMARY, hochrechnungPref.getSummary());

        // The computed sum is saved as its displayed text, so restore does not need to call
        // recalcResult.
        outState.putCharSequence(SAVE_SUMME, sumPref.getTitle());

        outState.putCharSequence(SAVE_DAUER, dauerPref.getSummary());
        // Duration and tariffs exist only as fields, so they must be saved explicitly or they
        // would revert to their onCreate values.
        outState.putInt(SAVE_DAUER_H, dauerPrefH);
        outState.putInt(SAVE_DAUER_M, dauerPrefM);
        outState.putInt(SAVE_DAUER_S, dauerPrefS);

        outState.putCharSequence(SAVE_TARIF, tarifPref.getSummary());
        outState.putDouble(SAVE_TARIF_HT, tarifHT);
        outState.putDouble(SAVE_TARIF_NT, tarifNT);

        outState.putBoolean(SAVE_SPARSTROM_AKTIV, tarifSparstromPref.isChecked());

        // The enabled states come only from the interval listener, so they are saved explicitly
        // and not derived again.
        outState.putBoolean(SAVE_DAUER_ENABLED, dauerPref.isEnabled());
        outState.putBoolean(SAVE_NUTZ_ENABLED, nutzungAnzahlPref.isEnabled());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so the values saved here replace the intent or default values
        // set there.
        super.onRestoreInstanceState(savedInstanceState);

        // No listeners fire during restore, which is why each summary is set from its own saved
        // entry.
        leistungPref.setText(savedInstanceState.getString(SAVE_LEISTUNG));
        leistungPref.setSummary(savedInstanceState.getCharSequence(SAVE_LEISTUNG_SUMMARY));

        nutzungAnzahlPref.setText( savedInstanceState.getString(SAVE_NUTZ_ANZ));
        nutzungAnzahlPref.setSummary( savedInstanceState.getCharSequence(SAVE_NUTZ_ANZ_SUMMARY));
        nutzungAnzahlPref.setEnabled( savedInstanceState.getBoolean(SAVE_NUTZ_ENABLED));

        nutzungIntervallPref.setValue( savedInstanceState.getString(SAVE_NUTZ_INTERVAL_VALUE));
        nutzungIntervallPref.setSummary( savedInstanceState.getCharSequence(SAVE_NUTZ_INTERVAL_SUMMARY));

        hochrechnungPref.setValue( savedInstanceState.getString(SAVE_HOCHRECHNUNG_VALUE));
        hochrechnungPref.setSummary( savedInstanceState.getCharSequence(SAVE_HOCHRECHNUNG_SUMMARY));

        // The sum title is restored as text; it matches the restored inputs because it was saved
        // together with them.
        sumPref.setTitle( savedInstanceState.getCharSequence(SAVE_SUMME));

        dauerPref.setSummary( savedInstanceState.getCharSequence(SAVE_DAUER));
        dauerPref.setEnabled( savedInstanceState.getBoolean(SAVE_DAUER_ENABLED));
        // The fields are restored so that the next dialog and the next recalcResult use the saved
        // duration.
        dauerPrefH = savedInstanceState.getInt(SAVE_DAUER_H);
        dauerPrefM = savedInstanceState.getInt(SAVE_DAUER_M);
        dauerPrefS = savedInstanceState.getInt(SAVE_DAUER_S);

        tarifPref.setSummary( savedInstanceState.getCharSequence(SAVE_TARIF));
        // Restored tariffs feed the next recalcResult and the next tariff dialog.
        tarifHT = savedInstanceState.getDouble(SAVE_TARIF_HT);
        tarifNT = savedInstanceState.getDouble(SAVE_TARIF_NT);

        tarifSparstromPref.setChecked( savedInstanceState.getBoolean(SAVE_SPARSTROM_AKTIV));
    }

    /**
     * Kostenberechnung ...
     * @param leistung Verbrauch in Watt
     * @param dauer Dauer einer Nutzung in Sekunden
     * @param anzahl Anzahl der Nutzungen pro definiertem Intervall (wird nur
     *  angesetzt, wenn Intervall ungleich S(ekunden))
     * @param intervall Definiertes Intervall der Verbrauchsnutzung, kann <b>S</b>ekunden, <b>D</b>ay,
     * <b>W</b>eek, <b>M</b>onth oder <b>Y</b>ear betragen.
     * @param hochrechnung Hochrechnung auf <b>M</b>onat oder <b>Y</b>ear.
     * @param tarifCent Tarifpreis in Cent.
     * @return Kosten in Euro
     */
    private double calculate(double leistung, long dauer, int anzahl, String intervall, String hochrechnung, double tarifCent) {
        // Stays 0 when the interval and projection pair matches none of the branches below.
        double result = 0;
        // Verbrauch einer Nutzung in kWh
        double kwhPerUse = dauer / 3600.0 * leistung / 1000.0;
        // Converts cent to euros, so 24.73 becomes 0.2473.
        double tarifEUR = tarifCent / 100;

        // Sekunden
        if ("M".equals(hochrechnung) && "S".equals(intervall)) {
            // Continuous operation over 30.35416667 × 24 hours; for example, 100 W at 24.73 ct
            // gives 0.1 × 728.5 × 0.2473 ≈ 18.02 €.
            result = (leistung/1000) * (30.35416667 * 24) * tarifEUR;
        } else if ("Y".equals(hochrechnung) && "S".equals(intervall)) {
            // 8766 hours are 365.25 days of 24 hours, the same year length the day-per-year branch
            // uses.
            result = (leistung/1000) * 8766.0 * tarifEUR;
        }

        // Tag
        else if ("M".equals(hochrechnung) && "D".equals(intervall)) {
            // Daily uses are scaled by 30.35416667 days per month.
            result = anzahl * 30.35416667 * kwhPerUse * tarifEUR;
        } else if ("Y".equals(hochrechnung) && "D".equals(intervall)) {
            // Daily uses are scaled by 365.25 days per year.
            result = anzahl * (365.25) * kwhPerUse * tarifEUR;
        }

        // Woche
        else if ("M".equals(hochrechnung) && "W".equals(intervall)) {
            // Weekly uses are scaled by this count of weeks per month.
            result = anzahl * 4.336309524 * kwhPerUse * tarifEUR;
        } else if ("Y".equals(hochrechnung) && "W".equals(intervall)) {
            // Weekly uses are scaled by this count of weeks per year.
            result = anzahl * 52.14285714 * kwhPerUse * tarifEUR;
        }

        // Monat
        else if ("M".equals(hochrechnung) && "M".equals(intervall)) {
            // The interval already matches the projection; for example, 4 uses × 1.5 kWh × 0.2473
            // € gives 1.4838 €.
            result = anzahl * kwhPerUse * tarifEUR;
        } else if ("Y".equals(hochrechnung) && "M".equals(intervall)) {
            // Monthly cost times 12 gives the yearly projection.
            result = anzahl * 12.0 * kwhPerUse * tarifEUR;
        }

        // Jahr
        else if ("M".equals(hochrechnung) && "Y".equals(intervall)) {
            // Yearly uses are spread evenly over 12 months.
            result = anzahl * kwhPerUse * tarifEUR / 12;
        } else if ("Y".equals(hochrechnung) && "Y".equals(intervall)) {
            // The interval and projection are both a year, so no scaling is needed.
            result = anzahl * kwhPerUse * tarifEUR;
        }
        return result;
    }
}
