/*
 * Lets the user set a savings goal as a start date, an end date and a kWh amount, optionally
 * prefilled from the launching intent. The two date pickers and the amount preference each update
 * a field and then call checkSaveButtonState, which enables saving only once all three fields are
 * set. Saving posts the values through a PostDataTask. On success it cancels a notification and
 * finishes with RESULT_OK; on failure it only shows a toast and the screen stays open.
 */
package com.bravara.isz.androidcockpit.sparziel;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.core.PostDataTask;
import com.bravara.isz.androidcockpit.util.GermanCalendar;
import com.bravara.isz.androidcockpit.util.GermanDateFormat;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

public class SparzielPreferences extends PreferenceActivity {

    /**
     * Extras read in onCreate: FROM and UNTIL as long millisecond timestamps, ZIEL as a double.
     */
    public static final String INTENT_EXTRA_FROM = "intex_from";

    public static final String INTENT_EXTRA_UNTIL = "intex_until";

    public static final String INTENT_EXTRA_ZIEL = "intex_ziel";

    private static final String LOG_TAG = "SparzielPreferences";

    private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

    private Preference startPref;

    private Preference endPref;

    private EditTextPreference valuePref;

    private Date startDate;

    private Date endDate;

    /**
     * Goal amount as text; it stays null until set and becomes "0" when the user clears the field.
     */
    private String valueInKwh;

    private Button saveButton;

    /**
     * Formats the date summaries as day, month and four-digit year separated by dots.
     */
    private static final DateFormat sdf = GermanDateFormat.getNewSimpleDateFormat("dd.MM.yyyy");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.sparziel_preferences);
        setContentView(R.layout.sparziel_preferences);

        // Intent und evtl. mitgegebene Daten lesen
        Intent intent = getIntent();
        // If the intent has any extras, all three values are read. A missing timestamp defaults to
        // 0 and still yields a non-null Date, and the goal is truncated, e.g. 1234.9 becomes
        // "1234".
        if (intent.getExtras() != null) {
            startDate = new Date(intent.getLongExtra(INTENT_EXTRA_FROM, 0));
            endDate = new Date(intent.getLongExtra(INTENT_EXTRA_UNTIL, 0));
            valueInKwh = String.valueOf((int) intent.getDoubleExtra(INTENT_EXTRA_ZIEL, 0));
            if (LOGD)
                Log.d(LOG_TAG, "IntentValues: " + startDate + "; " + endDate + "; " + valueInKwh);
        }

        // Ziel
        valuePref = (EditTextPreference) findPreference("sparzielValuePref");
        valuePref.setSummary(valueInKwh != null ? valueInKwh + " kWh" : "");
        valuePref.setText(valueInKwh);
        valuePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Amounts above 100000 are refused, and returning false leaves the stored text and
                // summary unchanged. An empty entry is allowed and becomes "0", so a cleared field
                // still counts as a set amount for the save button.
                if (!"".equals(newValue.toString()) && Double.valueOf(newValue.toString()) > 100000) {
                    Toast.makeText(SparzielPreferences.this, R.string.sparziel_pref_sparziel_invalid, Toast.LENGTH_SHORT)
                            .show();
                    return false;
                }
                valueInKwh = "".equals(newValue.toString()) ? "0" : newValue.toString();
                valuePref.setSummary(valueInKwh + " kWh");
                checkSaveButtonState();
                return true;
            }
        });

        // Start
        startPref = findPreference("sparzielStartPref");
        startPref.setSummary(startDate != null ? sdf.format(startDate) : "");
        startPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Dialog initialisieren
                Calendar toDisplay = GermanCalendar.getNewInstance();
                // Opens on the stored start day, or on the day a fresh GermanCalendar holds when
                // no start is set yet.
                if (startDate != null) {
                    toDisplay.setTime(startDate);
                }
                DatePickerDialog datePicker = new DatePickerDialog(SparzielPreferences.this, mStartDateSetListener,
                        toDisplay.get(Calendar.YEAR), toDisplay.get(Calendar.MONTH), toDisplay.get(Calendar.DAY_OF_MONTH));
                datePicker.setCancelable(true);
                datePicker.setTitle("Startzeitpunkt");

                datePicker.show();
                return true;
            }
        });

        // Ende
        endPref = findPreference("sparzielEndePref");
        endPref.setSummary(endDate != null ? sdf.format(endDate) : "");
        endPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                Calendar toDisplay = GermanCalendar.getNewInstance();

                // Without a stored end date the picker suggests a day one year later than a fresh
                // GermanCalendar.
                if (endDate != null) {
                    toDisplay.setTime(endDate);
                } else {
                    toDisplay.add(Calendar.YEAR, 1);
                }
                DatePickerDialog datePicker = new DatePickerDialog(SparzielPreferences.this, mEndDateSetListener,
                        toDisplay.get(Calendar.YEAR), toDisplay.get(Calendar.MONTH), toDisplay.get(Calendar.DAY_OF_MONTH));
                datePicker.setCancelable(true);
                datePicker.setTitle("Endzeitpunkt");
                datePicker.show();
                return true;
            }
        });

        // Button
        saveButton = (Button) findViewById(R.id.sparziel_save);
        checkSaveButtonState();
    }

    protected DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = GermanCalendar.getNewInstance();
            // Clearing first removes every time field, so each chosen date falls at midnight and
            // dates compare by day alone.
            cal.clear();
            cal.set(year, monthOfYear, dayOfMonth);

            if (LOGD)
                Log.d(LOG_TAG, MessageFormat.format("Startdatum <{0,date,dd.MM.yyyy}>", cal.getTime()));

            // Plausibilität checken
            if (endDate != null && cal.getTime().getTime() >= endDate.getTime()) {
                Toast.makeText(SparzielPreferences.this, R.string.sparziel_pref_startdate_invalid, Toast.LENGTH_SHORT)
                        .show();
            } else {
                startDate = cal.getTime();
                startPref.setSummary(sdf.format(startDate));
            }

            // Speichern-Button checken
            checkSaveButtonState();
        }
    };

    protected DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = GermanCalendar.getNewInstance();
            cal.clear();
            cal.set(year, monthOfYear, dayOfMonth);

            if (LOGD)
                Log.d(LOG_TAG, MessageFormat.format("Enddatum <{0,date,dd.MM.yyyy}>", cal.getTime()));

            // Plausibilität checken
            if (startDate != null && cal.getTime().getTime() <= startDate.getTime()) {
                Toast.makeText(SparzielPreferences.this, R.string.sparziel_pref_enddate_invalid, Toast.LENGTH_SHORT)
                        .show();
            } else {
                endDate = cal.getTime();
                endPref.setSummary(sdf.format(endDate));
            }

            // Speichern-Button checken
            checkSaveButtonState();
        }
    };

    /**
     * Shows the same message whatever status code is passed.
     */
    private void onSaveFailed(int statusCode) {
        Toast.makeText(this, getResources().getString(R.string.sparziel_err_not_saved), Toast.LENGTH_SHORT).show();
    }

    /**
     * Dereferences both dates, so this method depends on being reached only while
     * checkSaveButtonState has found every field set. The extras carry the request code and the
     * three values as strings, with the dates as millisecond counts, under the keys as given.
     */
    public void save(View view) {
        Intent intent = new Intent();
        intent.putExtra("requestCode", R.string.req_setSparzielConfiguration);
        intent.putExtra("@@valueInKwh@@", valueInKwh);
        intent.putExtra("@@startDate@@", String.valueOf(startDate.getTime()));
        intent.putExtra("@@endDate@@", String.valueOf(endDate.getTime()));

        (new PostDataTask(this, intent, new PostDataTask.PostDataCallback() {

            @Override
            public void onSuccess() {
                // Removes the notification posted under the notify_KeinSparzielEingerichtet ID
                // before closing with RESULT_OK.
                cancelSparzielNotification();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int statusCode) {
                onSaveFailed(statusCode);
            }

        })).execute();
    }

    public void cancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Must run only after saveButton is assigned, which is why onCreate calls it last. Each
     * listener calls it again even when it rejected the input.
     */
    private void checkSaveButtonState() {
        if ((startDate == null || endDate == null || valueInKwh == null)) {
            if (LOGD)
                Log.d(LOG_TAG, "Speichern-Button nicht anzeigen");
            saveButton.setEnabled(false);
        } else {
            if (LOGD)
                Log.d(LOG_TAG, "Zeige Speichern-Button");
            saveButton.setEnabled(true);
        }
    }

    private void cancelSparzielNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(R.id.notify_KeinSparzielEingerichtet);
    }
}
