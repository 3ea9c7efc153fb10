/*
 * Produces demo meter data for the provider. generateDemoData reads the request code from the
 * intent and passes the intent extras to one generator per request type. It then hands the
 * resulting ContentValues rows, with the matching content URI, to
 * MeterDataProvider.handleCallback. Aggregation rows come from the inner GeneratorEngine, which
 * walks from the start to the end timestamp in month, week, day or hour steps. It derives energy
 * and costs from a randomized annual consumption, a fixed monthly distribution and fixed tariff
 * prices. Forecast rows are built from a fresh set of aggregation rows, while the CO2 factor,
 * maximum power and savings-goal answers are single records.
 */
package com.bravara.isz.androidcockpit.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.CO2Factor;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.Forecast;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.MaxPowerCurrentMonth;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.MeterData;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.SparzielState;
import com.bravara.isz.androidcockpit.util.GermanCalendar;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Erzeugt interne Demodaten
 */
public class DemoDataGenerator {

    /**
     * Logtag
     */
    private static final String LOG_TAG = "DemoDataGenerator";
    /**
     * Engine zum Generieren der Messwerte
     */
    private GeneratorEngine mGenerator;
    /**
     * Der MeterDataProvider
     */
    private MeterDataProvider mMeterDataProvider;

    /**
     * Konstruktor
     *
     * @param aMeterDataProvider MeterDataProvider
     */
    public DemoDataGenerator(MeterDataProvider aMeterDataProvider) {
        super();
        mMeterDataProvider = aMeterDataProvider;
        // The engine draws its annual consumption once, in its field initializer, so every request
        // through this generator shares that yearly total while the per-interval noise is drawn
        // anew each time.
        mGenerator = new GeneratorEngine();
    }

    /**
     * Erzeugt Demodaten zum Request des Intents
     *
     * @param context          Der Context
     * @param aCallbackAdapter Der Adapter
     * @param aIntent          Der Intent
     */
    public void generateDemoData(final Context context,
                                 final CallbackAdapter aCallbackAdapter, final Intent aIntent) {

        // Filled by exactly one generator below; stays empty for unsupported or missing request
        // codes.
        List<ContentValues> demoData = new ArrayList<ContentValues>();
        // Stays null unless a supported request code is matched, which is what suppresses the
        // callback further down.
        Uri callbackUri = null;
        // -1 is the fallback when the intent carries no "requestCode" extra and routes to the
        // "unknown request" branch.
        int requestCode = aIntent.getIntExtra("requestCode", -1);
        if (requestCode != -1) {

            // The request codes are the resource ids R.string.req_*, used here as int identifiers;
            // each case pairs one generator with the content URI of the table its rows belong to.
            switch (requestCode) {
                case R.string.req_getCO2Factor:
                    demoData.addAll(generateCo2Factor(aIntent.getExtras()));
                    callbackUri = CO2Factor.CONTENT_URI;
                    break;
                case R.string.req_getAggregationsDates:
                    // Aggregation rows go to the MeterData URI; generateForecast below reuses this
                    // same generator for its input.
                    demoData.addAll(generateAggregationsDates(aIntent.getExtras()));
                    callbackUri = MeterData.CONTENT_URI;
                    break;
                case R.string.req_getForecast:
                    demoData.addAll(generateForecast(aIntent.getExtras()));
                    callbackUri = Forecast.CONTENT_URI;
                    break;
                case R.string.req_getMaxPowerCurrentMonth:
                    demoData.addAll(generateMaxPowerCurrentMonth(aIntent.getExtras()));
                    callbackUri = MaxPowerCurrentMonth.CONTENT_URI;
                    break;
                case R.string.req_getSparzielState:
                    demoData.addAll(generateSparzielState(aIntent.getExtras()));
                    callbackUri = SparzielState.CONTENT_URI;
                    break;
                default:
                    // Unsupported codes only log; callbackUri remains null, so no callback is
                    // made.
                    Log.w(LOG_TAG, "Request " + requestCode + " wird im Demomodus nicht unterst\u00fctzt");
            }
        } else {
            Log.w(LOG_TAG, "Unbekannter Request - Es werden keine Demodaten erzeugt");
        }

        // A supported request always triggers the callback, even when its generator returned no
        // rows, e.g. an aggregation range lying entirely in the future.
        if (callbackUri != null) {
            // Called once per request with the complete row list; the provider receives the target
            // URI and all rows together.
            mMeterDataProvider.handleCallback(callbackUri, demoData);
        }
    }

    /**
     * Generiert Daten zum Sparziel
     *
     * @param aBundle Die Parameter
     * @return Die Sparzieldaten
     */
    private List<ContentValues> generateSparzielState(final Bundle aBundle) {

        // Definiere Start ("von") und Ende ("bis") des Zeitraums

        Calendar aktuellesDatum = GermanCalendar.getNewInstance();
        // The period starts 100 days before now; adding one year then puts its end 265 days after
        // now (in a non-leap span), so "now" lies inside the period.
        aktuellesDatum.add(Calendar.DAY_OF_MONTH, -100);
        Date von = aktuellesDatum.getTime();
        aktuellesDatum.add(Calendar.YEAR, 1);
        Date bis = aktuellesDatum.getTime();


        List<ContentValues> demoData = new ArrayList<ContentValues>();

        ContentValues sparziel = new ContentValues();
        // Fixed demo figures: 1250 consumed so far, 3300 projected for the whole period and 3400
        // as the goal, so the projection stays below the goal.
        sparziel.put(SparzielState.ENERGY_ACCUMULATED, 1250);
        sparziel.put(SparzielState.ENERGY_ESTIMATED, 3300);
        sparziel.put(SparzielState.ENERGY_SPARZIEL, 3400);
        // Both period bounds are stored as epoch milliseconds (long), matching the NUMBER columns
        // of the sparziel table.
        sparziel.put(SparzielState.FROM, von.getTime());
        sparziel.put(SparzielState.UNTIL, bis.getTime());

        demoData.add(sparziel);


        return demoData;
    }

    /**
     * Generiert Forecast-Daten aus den Aggregationsdaten
     *
     * @param aBundle Die Parameter
     * @return Die Forecast-Daten
     */
    private List<ContentValues> generateForecast(final Bundle aBundle) {
        // Runs the aggregation generator with the same extras, so the forecast covers the same
        // intervals but with fresh random noise, not the values of an earlier meter-data request.
        List<ContentValues> meterData = generateAggregationsDates(aBundle);
        List<ContentValues> demoData = new ArrayList<ContentValues>();

        for (ContentValues mdaten : meterData) {
            ContentValues forecastData = new ContentValues();
            forecastData.put(Forecast.VERTRAG, mdaten.getAsString(MeterData.VERTRAG));
            // The meter row's measurement timestamp, which is the start of its interval, becomes
            // the forecast interval start.
            forecastData.put(Forecast.INTERVAL_START_TIME, mdaten.getAsLong(MeterData.TIME_OF_MEASUREMENT));
            forecastData.put(Forecast.AGGREGATION_LEVEL, mdaten.getAsString(MeterData.AGGREGATION_LEVEL));
            // All three cent components are summed and scaled to euros, e.g. 1000 HT + 300 NT +
            // 1495 base price = 2795 ct → 27.95 €.
            float costInEuro = (mdaten.getAsFloat(MeterData.HT_COST_IN_CENTS) + mdaten.getAsFloat(MeterData.NT_COST_IN_CENTS) + mdaten.getAsFloat(
                    MeterData.GP_COST_IN_CENTS)) / 100f;
            // Forecast energy is the plain sum of high- and low-tariff energy; the tariff split is
            // dropped.
            float energyInKwh = mdaten.getAsFloat(MeterData.HT_ENERGY_IN_KWH) + mdaten.getAsFloat(MeterData.NT_ENERGY_IN_KWH);
            forecastData.put(Forecast.COST_IN_EURO, costInEuro);
            forecastData.put(Forecast.ENERGY_IN_KWH, energyInKwh);
            demoData.add(forecastData);
        }

        return demoData;
    }

    /**
     * Generiert die Daten fuer die maxpowercurrentmonth-Abfrage
     *
     * @param aBundle Die Parameter
     * @return Die Daten
     */
    private List<ContentValues> generateMaxPowerCurrentMonth(final Bundle aBundle) {

        Calendar aktuellesDatum = GermanCalendar.getNewInstance();
        // Math.random() is in [0,1), so the cast gives 0..9436; the loop redraws until the value
        // is at least 1000, leaving a uniform value in 1000..9436 watts.
        long demoValue = (long) (Math.random() * 9437d);
        while (demoValue < 1000) {
            demoValue = (long) (Math.random() * 9437d);
        }
        List<ContentValues> demoData = new ArrayList<ContentValues>();

        ContentValues maxPower = new ContentValues();
        // The peak is always stamped with the current time.
        maxPower.put(MaxPowerCurrentMonth.TIME_OF_MEASUREMENT, aktuellesDatum.getTimeInMillis());
        maxPower.put(MaxPowerCurrentMonth.VALUE_IN_WATT, demoValue);

        demoData.add(maxPower);
        return demoData;
    }

    /**
     * Generiert CO2-Daten fuer das aktuelle Jahr
     *
     * @param aBundle Der Parameter
     * @return Die Daten zum CO2-Faktor
     */
    private List<ContentValues> generateCo2Factor(final Bundle aBundle) {


        List<ContentValues> demoData = new ArrayList<ContentValues>();

        ContentValues co2Factor = new ContentValues();
        // Fixed factor of 235 g CO2 per kWh, stored as a string.
        co2Factor.put(CO2Factor.CO2_GRAMM_JE_KWH, "235");

        Calendar cal = GermanCalendar.getNewInstance();
        int year = cal.get(Calendar.YEAR);
        // clear() resets every field, so after set() the calendar holds midnight on January 1 of
        // the current year in the calendar returned by GermanCalendar.getNewInstance().
        cal.clear();
        cal.set(year, Calendar.JANUARY, 1);
        String fromMillis = Long.toString(cal.getTime().getTime());
        // Adding one year gives midnight on January 1 of the next year, so UNTIL is the first
        // instant after the covered year.
        cal.add(Calendar.YEAR, 1);
        String untilMillis = Long.toString(cal.getTime().getTime());
        // Both bounds are stored as decimal strings of epoch milliseconds.
        co2Factor.put(CO2Factor.FROM, fromMillis);
        co2Factor.put(CO2Factor.UNTIL, untilMillis);
        demoData.add(co2Factor);
        return demoData;
    }

    /**
     * Generiert Aggregationsdaten
     *
     * @param aBundle Die Parameter
     * @return Demodaten
     */
    private List<ContentValues> generateAggregationsDates(final Bundle aBundle) {

        // Parameter auslesen
        String aggregationLevel = aBundle.getString("@@aggregationLevel@@");
        // Both bounds must be decimal epoch-millisecond strings; the log call below parses them
        // with Long.valueOf, which throws NumberFormatException on null or non-numeric values
        // before any row is built.
        String startDate = aBundle.getString("@@startDate@@");
        String endDate = aBundle.getString("@@endDate@@");

        // Loggen
        Log.i(LOG_TAG, MessageFormat.format("Generiere Demo-{0}-Aggregationsdaten von {1,date,dd.MM.yyyy HH:mm:ss} bis {2,date,dd.MM.yyyy HH:mm:ss}",
                                            aggregationLevel,
                                            new Date(Long.valueOf(startDate).longValue()),
                                            new Date(Long.valueOf(endDate).longValue())
        ));

        // Datensätze erzeugen
        List<ContentValues> demoData = new ArrayList<ContentValues>();

        // Bestimme Intervall
        List<GeneratorEngine.GeneratedData> gList = new ArrayList<GeneratorEngine.GeneratedData>();
        // Matching ignores case; any other level, including "Y" or null, leaves gList empty and
        // the method returns no rows.
        if ("M".equalsIgnoreCase(aggregationLevel)) {
            gList.addAll(mGenerator.gen(Long.valueOf(startDate), Long.valueOf(endDate), Calendar.MONTH));
        } else if ("W".equalsIgnoreCase(aggregationLevel)) {
            // The week level steps with WEEK_OF_MONTH, which the engine uses both to select its
            // week formula and as the unit for Calendar.add.
            gList.addAll(mGenerator.gen(Long.valueOf(startDate), Long.valueOf(endDate), Calendar.WEEK_OF_MONTH));
        } else if ("D".equalsIgnoreCase(aggregationLevel)) {
            gList.addAll(mGenerator.gen(Long.valueOf(startDate), Long.valueOf(endDate), Calendar.DAY_OF_MONTH));
        } else if ("H".equalsIgnoreCase(aggregationLevel)) {
            gList.addAll(mGenerator.gen(Long.valueOf(startDate), Long.valueOf(endDate), Calendar.HOUR_OF_DAY));
        }


        // Daten sammeln

        for (GeneratorEngine.GeneratedData g : gList) {

            ContentValues meterData = new ContentValues();

            // Every demo row belongs to the same fixed contract name.
            meterData.put(MeterData.VERTRAG, "demoVertrag");
            meterData.put(MeterData.TIME_OF_MEASUREMENT, g.mTimeOfMeasurement);
            // The level is stored exactly as requested, so a lower-case "m" is kept as "m" even
            // though it matched "M".
            meterData.put(MeterData.AGGREGATION_LEVEL, aggregationLevel);
            meterData.put(MeterData.HT_COST_IN_CENTS, g.mHtCostInCents);
            meterData.put(MeterData.HT_ENERGY_IN_KWH, g.mHtEnergyInKwh);
            meterData.put(MeterData.NT_COST_IN_CENTS, g.mNtCostInCents);
            meterData.put(MeterData.NT_ENERGY_IN_KWH, g.mNtEnergyInKwh);
            meterData.put(MeterData.GP_COST_IN_CENTS, g.mGpCostInCents);

            demoData.add(meterData);

        }

        return demoData;

    }

    /**
     * Grundklasse zum Generieren von Messwerten
     */
    private class GeneratorEngine {
        /**
         * Zufällig generierter Jahresverbrauch zwischen 3438,32 und 4438,32
         */
        private final float JAHRESVERBRAUCH_IN_KWH = 3438.32f + ((float) Math.random() * 1000f);
        /**
         * Faktor für den Tarif "Hochtarif" - also 60% des Jahresverbrauchs
         */
        private final float HT_FACTOR = 0.6f;
        /**
         * Faktor für den Tarif "Niedrigtarif" also 40% des Jahresverbrauchs
         */
        private final float NT_FACTOR = 0.4f;
        /**
         * In ct. skaliert
         * Kosten für 1 kwh im HT-Tarif
         */
        private final float HT_CENTS_JE_KWH = 24.73f;
        /**
         * In ct. skaliert
         * Kosten für 1 kwh im NT-Tarif
         */
        private final float NT_CENTS_JE_KWH = 21.73f;
        /**
         * In ct. skaliert
         * Grundpreise je Monat
         */
        private final float GP_CENTS_JE_MONTH = 1495f;
        /**
         * Verteilungsarray für die gesamten 1000 KWh-Ratio auf die einzelnen Monate
         */
        private final float[] monatlicheLastverteilung1000KWh = new float[]{
                95f,            // January
                92.1375f,       // February
                88.1205f,       // March
                84.8835f,       // April
                80.0790f,       // May
                77f,            // June
                74.5110f,       // July
                76.0110f,       // August
                77.0835f,       // September
                81f,            // October
                82.6410f,       // November
                91.5330f        // December
        };

        /**
         * Generator
         * <p/>
         * Achtung: timestamp am Anfang des Zeitabschnitts
         *
         * @param von  Von
         * @param bis  Bis
         * @param flag Intervall
         * @return Inhalte
         */
        private List<GeneratedData> gen(final long von, final long bis, final int flag) {
            // Starts at the current time; the reference values are read from it before it is moved
            // to the start timestamp.
            Calendar aktuellesDatum = GermanCalendar.getNewInstance();
            // Holds the end timestamp; its day-of-month and day-of-week decide whether the month
            // and week cases apply a partial factor.
            Calendar toDatum = GermanCalendar.getNewInstance();
            // Datum aus long in Calendar konvertieren
            toDatum.setTimeInMillis(bis); // Referenzdatum für die Aggregation (jeweiliger Monat, Woche...)
            // Referenzwerte des aktuellen Zeitpunkts
            long jetzt = aktuellesDatum.getTimeInMillis();
            // These three values describe today and are applied to every generated interval, not
            // just the one containing today.
            int sdom = aktuellesDatum.get(Calendar.DAY_OF_MONTH);
            int sdow = aktuellesDatum.get(Calendar.DAY_OF_WEEK);
            int shod = aktuellesDatum.get(Calendar.HOUR_OF_DAY);

            // ggf nochmal zurueck, um beim start loslegen zu koennen
            aktuellesDatum.setTimeInMillis(von);

            // Tu zwischenspeichern, zwar Arbeitsspeicher intensiv, aber was solls.
            List<GeneratedData> gList = new ArrayList<GeneratedData>();

            // generate!
            Random r = new Random();
            // Each generated timestamp is the start of its interval, and all later ones are
            // offsets from the start timestamp, e.g. month steps from the 15th stay on the 15th.
            long akuellesIntervall = aktuellesDatum.getTimeInMillis();
            // Generation stops at whichever of the end timestamp or now comes first, both
            // inclusive; a start later than either yields an empty list.
            while (akuellesIntervall <= bis &&
                    // Nicht generieren, was in der Zukunft liegt
                    akuellesIntervall <= jetzt) {

                GeneratedData g = new GeneratedData();
                g.mTimeOfMeasurement = akuellesIntervall;

                // Reassigned in every implemented case; only the default case leaves the row's
                // energy and cost fields at 0.
                float mEnergyInKwh = 0f;
                // Wieviel Anteil des jahreskWh ist in diesem Monat enthalten?
                final float mLastVerteilungIntervallAktuell = this.monatlicheLastverteilung1000KWh[aktuellesDatum.get(Calendar.MONTH)] / 1000f;
                // The twelve monthly weights sum to exactly 1000, so the monthly shares add up to
                // the annual consumption, e.g. January: 95/1000 × 4000 kWh = 380 kWh.
                float mIntervallVerbrauch = JAHRESVERBRAUCH_IN_KWH * mLastVerteilungIntervallAktuell;
                // Length of the month in which the current interval starts, e.g. 28 for February
                // in a non-leap year; used to turn monthly values into weekly, daily or hourly
                // ones.
                int maximumIntervall = aktuellesDatum.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Wieviel im Verhältnis zum Referenzdatum (bis) wurde in diesem Monat hochgerechnet?

                float mZeitFaktor = 1;
                switch (flag) {
                    case Calendar.MONTH:
                        // A full month is used only when the end lies in the past and its
                        // day-of-month reaches the interval month's length; otherwise today's
                        // day-of-month ratio applies.
                        if (bis <= jetzt &&
                                toDatum.get(Calendar.DAY_OF_MONTH) >= maximumIntervall) {
                            mZeitFaktor = 1;
                        } else {
                            // Example: on the 10th, a 31-day interval month gets 10/31 ≈ 0.32 of
                            // its consumption and of its base price.
                            mZeitFaktor = sdom / (float) maximumIntervall;
                        }
                        mEnergyInKwh = mIntervallVerbrauch * mZeitFaktor;
                        g.mHtEnergyInKwh = mEnergyInKwh * HT_FACTOR;
                        g.mNtEnergyInKwh = mEnergyInKwh * NT_FACTOR;
                        g.mHtCostInCents = g.mHtEnergyInKwh * HT_CENTS_JE_KWH;
                        g.mNtCostInCents = g.mNtEnergyInKwh * NT_CENTS_JE_KWH;
                        // The monthly base price is scaled by the same factor as the energy.
                        g.mGpCostInCents = GP_CENTS_JE_MONTH * mZeitFaktor;
                        break;
                    case Calendar.WEEK_OF_MONTH:
                        int tageJeWoche = 7;

                        // The factor is 1 only when the end is not in the future and falls on
                        // Sunday (DAY_OF_WEEK 1); every other case uses the current weekday.
                        if (bis > jetzt ||
                                toDatum.get(Calendar.DAY_OF_WEEK) > 1 &&
                                        toDatum.get(Calendar.DAY_OF_WEEK) < 8) {
                            // Example: on Wednesday (DAY_OF_WEEK 4) the factor is 3/7 ≈ 0.43; on
                            // Sunday it is 0, which zeroes the week's energy and costs.
                            mZeitFaktor = (sdow - 1) / 7.0f;
                        } else {
                            mZeitFaktor = 1;
                        }

                        // A week's share of the month, e.g. 7/30 ≈ 0.233 of the month's
                        // consumption and base price.
                        float wochenAnteil = tageJeWoche / (float) maximumIntervall;

                        mEnergyInKwh = mIntervallVerbrauch * wochenAnteil * mZeitFaktor;
                        g.mHtEnergyInKwh = mEnergyInKwh * HT_FACTOR;
                        g.mNtEnergyInKwh = mEnergyInKwh * NT_FACTOR;
                        g.mHtCostInCents = g.mHtEnergyInKwh * HT_CENTS_JE_KWH;
                        g.mNtCostInCents = g.mNtEnergyInKwh * NT_CENTS_JE_KWH;
                        g.mGpCostInCents = wochenAnteil * GP_CENTS_JE_MONTH * mZeitFaktor;
                        break;

                    case Calendar.DAY_OF_MONTH:
                        // When the end lies in the future, every day in the range, not just today,
                        // is scaled by the hours elapsed today.
                        if (bis > jetzt) {
                            // Example: at 18 o'clock the factor is 18/24 = 0.75; at midnight it is
                            // 0.
                            mZeitFaktor = shod / 24f;
                        } else {
                            mZeitFaktor = 1;
                        }

                        // Kleine Abweichungen hinzufuegen, soll ja nicht alles 100% gleich sein
                        mEnergyInKwh = (mIntervallVerbrauch / maximumIntervall) + (r.nextFloat() * 3);
                        // Before scaling, the value is the month's consumption per day plus 0 to
                        // below 3 kWh of noise, e.g. 380 kWh / 31 ≈ 12.26 kWh plus noise.
                        mEnergyInKwh = mEnergyInKwh * mZeitFaktor;
                        // Anteil an der Gesamtenergie in diesem Monat
                        float mAnteilGesamtEnergieInMonat = mEnergyInKwh / mIntervallVerbrauch;
                        // Weekday split: 60% high tariff here, 40% low tariff in the else branch
                        // below.
                        g.mHtEnergyInKwh = mEnergyInKwh * HT_FACTOR;
                        // Saturday and Sunday override the split and book the whole day in the low
                        // tariff.
                        if (aktuellesDatum.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
                                aktuellesDatum.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                            // Wochenende -> Alles im NT
                            g.mHtEnergyInKwh = 0;
                            g.mNtEnergyInKwh = mEnergyInKwh;
                        } else {
                            g.mNtEnergyInKwh = mEnergyInKwh * NT_FACTOR;
                        }
                        g.mHtCostInCents = g.mHtEnergyInKwh * HT_CENTS_JE_KWH;
                        g.mNtCostInCents = g.mNtEnergyInKwh * NT_CENTS_JE_KWH;
                        // The base price is allocated by the day's share of the monthly energy,
                        // e.g. 12 kWh of 380 kWh ≈ 3.16% of 1495 ct ≈ 47.2 ct.
                        g.mGpCostInCents = GP_CENTS_JE_MONTH * mAnteilGesamtEnergieInMonat;
                        break;

                    // An hour gets the month's consumption divided by its hours plus 0 to below
                    // 1.5 kWh of noise, e.g. 380 / (31 × 24) ≈ 0.51 kWh.
                    case Calendar.HOUR_OF_DAY:
                        // Kleine Abweichungen hinzufuegen, soll ja nicht alles 100% gleich sein
                        mEnergyInKwh = (mIntervallVerbrauch / (maximumIntervall * 24)) + (r.nextFloat() * 1.5f);
                        // Anteil an der Gesamtenergie in diesem Monat
                        mAnteilGesamtEnergieInMonat = mEnergyInKwh / mIntervallVerbrauch;

                        // Hours 21 to 7 go fully into NT, hours 8 to 20 inclusive fully into HT. No
                        // partial-hour factor is applied here.
                        if (aktuellesDatum.get(Calendar.HOUR_OF_DAY) > 20 || aktuellesDatum.get(Calendar.HOUR_OF_DAY) < 8) {
                            // HT zwischen 8 und 20 Uhr, sonst NT
                            g.mHtEnergyInKwh = 0;
                            g.mNtEnergyInKwh = mEnergyInKwh;
                        } else {
                            g.mHtEnergyInKwh = mEnergyInKwh;
                            g.mNtEnergyInKwh = 0;
                        }
                        g.mHtCostInCents = g.mHtEnergyInKwh * HT_CENTS_JE_KWH;
                        g.mNtCostInCents = g.mNtEnergyInKwh * NT_CENTS_JE_KWH;
                        // As in the day case, the base price follows the hour's share of the
                        // month's energy.
                        g.mGpCostInCents = GP_CENTS_JE_MONTH * mAnteilGesamtEnergieInMonat;
                        break;
                    default:
                        // An unknown flag still adds a row that has only its timestamp set, and
                        // the loop advances by that flag.
                        Log.w(LOG_TAG, "Unbekannter Intervaltyp bei Demodatenerzeugung aufgetreten");
                }


                // zwischen speichern, einsammeln
                gList.add(g);

                // naechsten Zeitraum
                aktuellesDatum.add(flag, 1);
                // Calendar.add moves by one unit of the flag: one month, one week, one day or one
                // hour.
                akuellesIntervall = aktuellesDatum.getTimeInMillis();
            }
            // Rows are in ascending time order, as the walk produced them.
            return gList;
        }

        /**
         * Container einer generierten Reihe
         */
        class GeneratedData {
            /**
             * Energy/Zeitraum
             */
            float mHtEnergyInKwh;
            /**
             * Cost/Zeitraum
             */
            float mHtCostInCents;
            /**
             * Energy/Zeitraum
             */
            float mNtEnergyInKwh;
            /**
             * Cost/Zeitraum
             */
            float mNtCostInCents;
            /**
             * Cost/Zeitraum
             */
            float mGpCostInCents;
            /**
             * Gibt an, wann der Wert zu finden ist
             */
            long mTimeOfMeasurement;
        }
    }


}
