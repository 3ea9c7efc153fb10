package com.bravara.isz.androidcockpit.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;

/**
 * Vertrag des MeterDataProviders.
 */
public class MeterDataContract {

    /**
     * Authority des Providers
     */
    public static final String AUTHORITY = "com.bravara.isz.meterdataprovider";
    /**
     * Basis-Uri
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * Path fuer die Verbrauchsdaten
     */
    public static final String PATH_METERDATA = "meterdata";
    /**
     * Path fuer die CO2-Daten
     */

    public static final String PATH_CO2 = "co2factor";
    /**
     * Path fuer die Forecast-Daten
     */
    public static final String PATH_FORECAST = "forecast";
    /**
     * Path fuer das MaxPowerCurrentMonth
     */
    public static final String PATH_MAXPOWERCURRENTMONTH = "maxpowercurrentmonth";
    /**
     * Path fuer das SparzielState
     */
    public static final String PATH_SPARZIELSTATE = "sparzielstate";

    /**
     * DDL für die Spalte last_update
     */
    private static final String LAST_UPDATE_DDL = SyncColumns.LAST_UPDATE
            + " DATETIME NOT NULL " + "DEFAULT ("
            + "strftime('%Y-%m-%dT%H:%M:%fZ', 'now','localtime')" + ") ";

    /**
     * Enthält die Names der verwendeten Tabellen.
     */
    public interface Tables {
        /**
         * These names are also listed in ALL_TABLES, so a new table needs an entry there too.
         */
        public static final String METER_DATA = "meter_data";
        public static final String MAX_POWER = "max_power";
        public static final String CO2_FACTOR = "co2_factor";
        public static final String FORECAST = "forecast";
        public static final String SPARZIEL_STATE = "sparziel_state";

        /**
         * Only contract, time and level are required, while energy and cost columns may be null.
         * Nothing in the table prevents two rows with the same contract, time and level. SQLite
         * fills last_update from LAST_UPDATE_DDL whenever an insert omits it.
         */
        public static final String CREATE_TABLE_METER_DATA = "CREATE TABLE "
                + METER_DATA + " (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MeterData.VERTRAG
                + " TEXT NOT NULL, " + MeterData.TIME_OF_MEASUREMENT
                + " NUMBER NOT NULL, "
                + MeterData.TIME_OF_MEASUREMENT_LOCALTIME
                + " DATETIME NULL, " + MeterData.AGGREGATION_LEVEL
                + " TEXT NOT NULL, " + MeterData.HT_ENERGY_IN_KWH
                + " NUMBER, " + MeterData.NT_ENERGY_IN_KWH + " NUMBER, "
                + MeterData.HT_COST_IN_CENTS + " NUMBER, "
                + MeterData.NT_COST_IN_CENTS + " NUMBER, "
                + MeterData.GP_COST_IN_CENTS + " NUMBER, " + LAST_UPDATE_DDL
                + ")";
        /**
         * All three values are required. Numeric strings such as "235" are stored as numbers
         * because of NUMERIC affinity. FROM and UNTIL map to from_time and until_time, since a
         * bare from is an SQL keyword.
         */
        public static final String CREATE_TABLE_CO2_FACTOR = "CREATE TABLE "
                + CO2_FACTOR + " (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CO2Factor.CO2_GRAMM_JE_KWH + " NUMBER NOT NULL, "
                + CO2Factor.FROM + " NUMBER NOT NULL, " + CO2Factor.UNTIL
                + " NUMBER NOT NULL, " + LAST_UPDATE_DDL + ")";
        /**
         * Cost is kept in euro here, while meter_data keeps cents, so converting between the two
         * divides by 100.
         */
        public static final String CREATE_TABLE_FORECAST = "CREATE TABLE "
                + FORECAST + " (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Forecast.VERTRAG + " TEXT NOT NULL, "
                + Forecast.INTERVAL_START_TIME + " NUMBER NOT NULL, "
                + Forecast.AGGREGATION_LEVEL + " TEXT NOT NULL, "
                + Forecast.COST_IN_EURO + " NUMBER, "
                + Forecast.ENERGY_IN_KWH + " NUMBER, "
                + LAST_UPDATE_DDL + ")";
        /**
         * Both the time and the wattage are required for every row.
         */
        public static final String CREATE_TABLE_MAX_POWER = "CREATE TABLE "
                + MAX_POWER + " (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MaxPowerCurrentMonth.TIME_OF_MEASUREMENT + " NUMBER NOT NULL, "
                + MaxPowerCurrentMonth.VALUE_IN_WATT + " NUMBER NOT NULL, " + LAST_UPDATE_DDL + ")";
        /**
         * Only the period bounds are required, and the three energy values may be null. The bound
         * columns share their names with co2_factor.
         */
        public static final String CREATE_TABLE_SPARZIEL_STATE = "CREATE TABLE "
                + SPARZIEL_STATE + " (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SparzielState.FROM + " NUMBER NOT NULL, "
                + SparzielState.UNTIL + " NUMBER NOT NULL, "
                + SparzielState.ENERGY_SPARZIEL + " NUMBER, "
                + SparzielState.ENERGY_ACCUMULATED + " NUMBER, "
                + SparzielState.ENERGY_ESTIMATED + " NUMBER, "
                + LAST_UPDATE_DDL + ")";
    }

    /**
     * Namen aller Tabellen.
     */
    public static final String[] ALL_TABLES = {Tables.METER_DATA,
            Tables.CO2_FACTOR, Tables.FORECAST, Tables.MAX_POWER,
            Tables.SPARZIEL_STATE};

    /**
     * Interface mit allen Spalten der MeterData-Tabelle
     */
    interface MeterDataColumns {
        /**
         * Vertragsname
         */
        String VERTRAG = "vertrag";
        /**
         * Zeitpunkt der Behobachtung nach UNIX long
         */
        String TIME_OF_MEASUREMENT = "time_of_measurement";
        /**
         * lokaler Messzeitpunkt zur Sommerzeitkontrolle
         */
        @SuppressWarnings("unused")
        String TIME_OF_MEASUREMENT_LOCALTIME = "time_of_measurement_locatime";
        /**
         * Typ der Aggregation (H,D,W,M,Y)
         */
        String AGGREGATION_LEVEL = "aggregation_level";
        /**
         * Kostenanteil Hochpreistarif in Cent pro Zeitinterall
         */
        String HT_COST_IN_CENTS = "ht_cost_in_cents";
        /**
         * Energie Hochpreistarif in KWh pro Zeitinterall
         */
        String HT_ENERGY_IN_KWH = "ht_energy_in_kwh";
        /**
         * Kostenanteil Niederpreistarif in Cent pro Zeitinterall
         */
        String NT_COST_IN_CENTS = "nt_cost_in_cents";
        /**
         * Energie Niederpreistarif in KWh pro Zeitinterall
         */
        String NT_ENERGY_IN_KWH = "nt_energy_in_kwh";
        /**
         * Grundpreis Anteil in Cent pro Zeitinterall
         */
        String GP_COST_IN_CENTS = "gp_cost_in_cents";
    }

    /**
     * Gesammte Tabellenbeschreibung der Messdaten
     */
    public static class MeterData
            implements MeterDataColumns, BaseColumns, SyncColumns {

        /**
         * MIME type for lists of meter data.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.enbw.isz.meterdata";
        /**
         * Content-Uri
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_METERDATA).build();

        /**
         * Default sort order of meter data.
         */
        public static final String DEFAULT_SORT_ORDER = MeterData.TIME_OF_MEASUREMENT + " ASC";

        /**
         * Placeholders bind in the order level, start, end, and both time bounds are inclusive.
         * Bound strings compare as numbers because the NUMBER column has NUMERIC affinity in
         * SQLite. Text equality on the level is case-sensitive, so it must match the stored
         * spelling.
         */
        public static final String SELECT_AGGREGATION_COLLECTION = MeterData.AGGREGATION_LEVEL + " = ? AND "
                + MeterData.TIME_OF_MEASUREMENT + " >= ? and "
                + MeterData.TIME_OF_MEASUREMENT + " <= ?";

        /**
         * Erzeugt ein Set von Argumenten. Diese sind:
         * <ol>
         * <li>Aggregationstype als String (H,D,W,M,Y)</li>
         * <li>Starttimestamp als Date UNIX-long</li>
         * <li>Endtimestamp als Date UNIX-long (kann NULL sein, dann now)</li>
         * </ol>
         *
         * @param aggregationLevel Der angeforderte Aggregationslevel
         * @param start            UNIX-Timestamp des Starts
         * @param end              UNIX-Timestamp des Endes (oder NULL)
         * @return Ein Array an Selektionsargumenten
         */
        public static String[] createSelectionArgs(String aggregationLevel, String start, String end) {
            // A null end becomes the current time in milliseconds at call time, so the range ends
            // now. The array order must match the placeholders of SELECT_AGGREGATION_COLLECTION.
            return new String[]{aggregationLevel, start, end == null ? String.valueOf(new Date().getTime()) : end};
        }

        /**
         * Mögliche Aggregationslevel
         */
        @SuppressWarnings("unused")
        public static enum AggregationLevel {

            /**
             * Alles pro Stunde (Hour)
             */
            H,

            /**
             * Alles pro Tag (Day)
             */
            D,

            /**
             * Alles pro Woche (Week)
             */
            W,

            /**
             * Alles pro Monat (Month)
             */
            M,

            /**
             * Alles pro Jahr (Year)
             */
            Y
        }

    }

    /**
     * Spaltenschema der Forecast-Daten
     */
    interface ForecastColumns {
        /**
         * Vertragsname
         */
        String VERTRAG = "vertrag";
        /**
         * Zeitpunkt für den der Forecast ist (Beginn)
         */
        String INTERVAL_START_TIME = "interval_start_time";

        /**
         * Typ der Aggregation (H,D,W,M,Y)
         */
        String AGGREGATION_LEVEL = "aggregation_level";

        /**
         * Kosten pro Zeitinterall (geschätzt)
         */
        String COST_IN_EURO = "cost_in_euro";
        /**
         * Energiemenge in KWh (geschätzt) pro Zeitinterall
         */
        String ENERGY_IN_KWH = "energy_in_kwh";
    }

    /**
     * Spaltenaufbau der CO2Faktoren
     */
    interface CO2FactorColumns {
        /**
         * WErte in der Datenbank: <code>value: 235</code>
         */
        String CO2_GRAMM_JE_KWH = "co2_gramm_je_kwh";
        /**
         * WErte in der Datenbank bsp <code>from: 1425160800000</code>
         */
        String FROM = "from_time";
        /**
         * WErte in der Datenbank bsp <code>until: 1456696799999</code>
         */
        String UNTIL = "until_time";
    }

    /**
     * Vertrag der CO2Fakotren
     */
    public static final class CO2Factor
            implements BaseColumns, CO2FactorColumns, SyncColumns {

        /**
         * MIME type for a single entry.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.enbw.isz.powerdata";
        /**
         * Content-Uri
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CO2).build();
    }

    /**
     * Spaltenaufbau der MaxPowerValue des aktuellen Monats
     */
    interface MaxPowerCurrentMonthColumns {
        /**
         * Zeitpunkt des Auftretens
         */
        String TIME_OF_MEASUREMENT = "time_of_measurement";
        /**
         * Wert in Watt
         */
        String VALUE_IN_WATT = "value_in_watt";
    }

    /**
     * Vertrag der MaxPowerValue des aktuellen Monats
     */
    public static final class MaxPowerCurrentMonth
            implements BaseColumns, MaxPowerCurrentMonthColumns, SyncColumns {

        /**
         * MIME type for a single entry.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.enbw.isz.powerdata";
        /**
         * Content-Uri
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MAXPOWERCURRENTMONTH).build();
    }

    /**
     * Spaltenaufbau des aktuellen Sparkontostands
     */
    interface SparzielStateColumns {
        /**
         * WErte in der Datenbank bsp <code>from: 1425160800000</code>
         */
        String FROM = "from_time";
        /**
         * WErte in der Datenbank bsp <code>until: 1456696799999</code>
         */
        String UNTIL = "until_time";
        /**
         * Das Sparziel
         */
        String ENERGY_SPARZIEL = "energy_sparziel";
        /**
         * Bisher angesammelter Energieverbrauch
         */
        String ENERGY_ACCUMULATED = "energy_accumulated";
        /**
         * Energieverbrauch bis zum Ende des Zeitraums gemäß Vorhersage
         */
        String ENERGY_ESTIMATED = "energy_estimated";
    }

    /**
     * Vertrag des aktuellen Sparkontostands
     */
    public static final class SparzielState
            implements BaseColumns, SparzielStateColumns, SyncColumns {

        /**
         * MIME type for lists of entries.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.enbw.isz.sparzieldata";
        /**
         * Content-Uri
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SPARZIELSTATE).build();
    }

    /**
     * Vertrag einer Forecastkollektion
     */
    public static final class Forecast
            implements BaseColumns, ForecastColumns, SyncColumns {

        /**
         * MIME type for a single entry.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.enbw.isz.powerdata";
        /**
         * Content-Uri
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FORECAST).build();
        /**
         * Default sort order of forecasts.
         */
        public static final String DEFAULT_SORT_ORDER = INTERVAL_START_TIME + " ASC";
        /**
         * The same pattern applies on interval_start_time, with both bounds inclusive and the
         * level, start and end bound in that order.
         */
        public static final String SELECT_FORECAST_COLLECTION = AGGREGATION_LEVEL + " = ? AND "
                + INTERVAL_START_TIME + " >= ? and "
                + INTERVAL_START_TIME + " <= ?";

        /**
         * Erzeugt ein Set von Argumenten. Diese sind:
         * <ol>
         * <li>Aggregationstype als String (H,D,W,M,Y)</li>
         * <li>Starttimestamp als Date UNIX-long</li>
         * <li>Endtimestamp als Date UNIX-long (kann NULL sein, dann now)</li>
         * </ol>
         *
         * @param aggregationLevel Der angeforderte Aggregationslevel
         * @param start            UNIX-Timestamp des Starts
         * @param end              UNIX-Timestamp des Endes (oder NULL)
         * @return Ein Array an Selektionsargumenten
         */
        public static String[] createSelectionArgs(String aggregationLevel, String start, String end) {
            // A null end becomes the current time in milliseconds at call time, and the order must
            // match SELECT_FORECAST_COLLECTION.
            return new String[]{aggregationLevel, start, end == null ? String.valueOf(new Date().getTime()) : end};
        }

        /**
         * Mögliche Aggregationslevel
         */
        @SuppressWarnings("unused")
        public static enum AggregationLevel {

            /**
             * Alles pro Stunde (Hour)
             */
            H,

            /**
             * Alles pro Tag (Day)
             */
            D,

            /**
             * Alles pro Woche (Week)
             */
            W,

            /**
             * Alles pro Monat (Month)
             */
            M,

            /**
             * Alles pro Jahr (Year)
             */
            Y
        }
    }

    /**
     * Synchroninsationsspalten
     */
    interface SyncColumns {
        /**
         * Spalte soll das Aktualisierungsdatum enthalten
         */
        String LAST_UPDATE = "last_update";
    }

}
