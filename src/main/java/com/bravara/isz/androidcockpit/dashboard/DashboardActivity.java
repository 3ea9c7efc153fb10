/*
 * Runs the dashboard screen: four icons for consumption, cost, CO2 and local power meters, plus a
 * savings goal (Sparziel) timeline. onCreate wires clicks and builds the meter-count text pattern.
 * refreshData picks a discovery strategy, starts local meter discovery and launches two
 * FetchDataTask runs. Each run gets its own binder; the binder builds a provider cursor in
 * getCursor and writes icons or the timeline in bindData. Found meters come back through
 * onMeterDiscovered and replace the power icon's text, colour and click target. A successful
 * return from SparzielPreferences reloads only the goal panel.
 */
package com.bravara.isz.androidcockpit.dashboard;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.co2.CO2Activity;
import com.bravara.isz.androidcockpit.consumption.VerbrauchActivity;
import com.bravara.isz.androidcockpit.core.BaseActivity;
import com.bravara.isz.androidcockpit.core.ErrorHandlingDataBinder;
import com.bravara.isz.androidcockpit.core.FetchDataTask;
import com.bravara.isz.androidcockpit.core.IszApplication;
import com.bravara.isz.androidcockpit.core.RefreshableActivity;
import com.bravara.isz.androidcockpit.core.SessionCache;
import com.bravara.isz.androidcockpit.core.UIHelper;
import com.bravara.isz.androidcockpit.cost.KostenActivity;
import com.bravara.isz.androidcockpit.localmeter.LocalMeterDiscovery;
import com.bravara.isz.androidcockpit.localmeter.LocalMeterReceiver;
import com.bravara.isz.androidcockpit.localmeter.ZaehlerAdapterInterface;
import com.bravara.isz.androidcockpit.power.PowerActivity;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.CO2Factor;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.MeterData;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.SparzielState;
import com.bravara.isz.androidcockpit.sparziel.SparzielPreferences;
import com.bravara.isz.androidcockpit.util.GermanCalendar;
import com.bravara.isz.androidcockpit.util.GermanDateFormat;
import com.bravara.isz.androidcockpit.view.dashboardicon.DashboardIconView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DashboardActivity extends BaseActivity implements RefreshableActivity, LocalMeterReceiver {
  private static final String   LOG_TAG    = "DashboardActivity";
  /**
   * Pattern "0" prints no decimals and rounds, so 12.6 kWh shows as "13"; the symbols come from
   * the app's locale.
   */
  private static final DecimalFormat df    = new DecimalFormat("0", new DecimalFormatSymbols(IszApplication
                                               .getIszLocale()));
  /**
   * Shared formatters: the first prints the goal's end date, the second the refresh time in the
   * status line.
   */
  private static final DateFormat    sdf        = GermanDateFormat.getNewSimpleDateFormat("dd.MM.yyyy");
  private static final DateFormat    sdfFull    = GermanDateFormat.getNewSimpleDateFormat("dd.MM.yyyy HH:mm:ss");
  /**
   * Read once when the class loads, so changing the log level later has no effect until the
   * process restarts.
   */
  private static final boolean LOGD          = Log.isLoggable(LOG_TAG, Log.DEBUG);
  /**
   * Used both by the "create goal" button and by a click on the filled timeline; onActivityResult
   * matches on it.
   */
  static private final int      REQUEST_SPARZIEL = 1;

  private DashboardIconView     mLeistungIcon;
  private DashboardIconView     mVerbrauchIcon;
  private DashboardIconView     mKostenIcon;
  private DashboardIconView     mUmweltIcon;
  /**
   * Filled exactly once in onCreate and then reused as a MessageFormat pattern for every meter
   * count shown.
   */
  private StringBuilder         mFormatPattern = new StringBuilder();

  private LocalMeterDiscovery   mLocalMeterDiscovery;

  /**
   * Inner-class binders, so their bindData can reach this activity's views and fields directly.
   */
  private final SparzielStateBinder sparzielStateBinder        = new SparzielStateBinder();
  private final VerbrauchUndKostenBinder verbrauchUndKostenBinder = new VerbrauchUndKostenBinder();
  private RelativeLayout                sparzielLayoutLoading;
  private LinearLayout                  sparzielLayoutNone;
  private LinearLayout                  sparzielLayout;
  private Button                        sparzielLayoutNoneButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.dashboard_activity);

    Resources resources = getResources();
    // The choice format maps the meter count to text: 0, 1, 2 and 3 use the four resource strings,
    // and "3<" catches anything above 3. There the nested {0,number,integer} prints the digit, so
    // a count of 5 gives "5 " plus the meter word. The resource strings go into the pattern
    // unescaped, so an apostrophe or brace in them is parsed as pattern syntax.
    mFormatPattern.append("{0,choice,0#");
    mFormatPattern.append(resources.getString(R.string.dashboard_leistung_kein));
    mFormatPattern.append("|1#");
    mFormatPattern.append(resources.getString(R.string.dashboard_leistung_ein));
    mFormatPattern.append("|2#");
    mFormatPattern.append(resources.getString(R.string.dashboard_leistung_zwei));
    mFormatPattern.append("|3#");
    mFormatPattern.append(resources.getString(R.string.dashboard_leistung_drei));
    mFormatPattern.append("|3<{0,number,integer}");
    mFormatPattern.append("} ");
    mFormatPattern.append(resources.getString(R.string.dashboard_leistung_meter));

    mVerbrauchIcon = (DashboardIconView) findViewById(R.id.icon_verbrauch);
    mVerbrauchIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), VerbrauchActivity.class);
        startActivity(intent);
      }
    });

    mKostenIcon = (DashboardIconView) findViewById(R.id.icon_kosten);
    mKostenIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), KostenActivity.class);
        startActivity(intent);
      }
    });

    // The power icon's initial text, colour and click action are set by initLeistungsIcon, which
    // is also used to reset it.
    mLeistungIcon = (DashboardIconView) findViewById(R.id.icon_leistung);
    initLeistungsIcon();

    mUmweltIcon = (DashboardIconView) findViewById(R.id.icon_klima);
    mUmweltIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), CO2Activity.class);
        startActivity(intent);
      }
    });

    sparzielLayout = (LinearLayout) findViewById(R.id.sparziel_layout_data);
    sparzielLayoutNone = (LinearLayout) findViewById(R.id.sparziel_layout_none);
    sparzielLayoutNoneButton = (Button)findViewById(R.id.sparziel_layout_none_button);
    sparzielLayoutNoneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(DashboardActivity.this, SparzielPreferences.class);
        // The result arrives in onActivityResult and triggers a reload of the goal panel only.
        startActivityForResult(intent, REQUEST_SPARZIEL); 
      }
    });
    
    ((TextView) findViewById(R.id.sparziel_layout_none_text)).setText(Html.fromHtml(getResources().getString(R.string.sparziel_create_text)));
    sparzielLayoutLoading = (RelativeLayout) findViewById(R.id.sparziel_layout_loading);
    // Orientation is derived from the raw display size rather than from the configuration:
    // landscape only when height is smaller than width, so a square display counts as portrait.
    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    int dispHeight = display.getHeight();
    int dispWidth = display.getWidth();
    int currentOrientation;
    if(dispHeight < dispWidth)
        currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
    else
        currentOrientation = Configuration.ORIENTATION_PORTRAIT;

    boolean isOrientationLandscape = (currentOrientation != Configuration.ORIENTATION_PORTRAIT); 

    // Sparziel bei zu geringer Displayhoehe ausblenden
    if((!isOrientationLandscape && dispHeight < 800) || (isOrientationLandscape && dispHeight < 480)){
        findViewById(R.id.sparziel_layout).setVisibility(View.GONE);
    }
  }

  /**
   * Puts the power icon back to "no meters": count 0 text, red state, drawable level 0. The click
   * then starts a fresh discovery, creating the discovery object if needed. onMeterDiscovered
   * later replaces both text and click target.
   */
  private void initLeistungsIcon() {
    mLeistungIcon.setValue(MessageFormat.format(mFormatPattern.toString(), 0), DashboardIconView.STATE_RED);
    mLeistungIcon.setButtonDrawableLevel(0);
    mLeistungIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getLocalMeterDiscovery().startNewMeterDiscovery();
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    // Menu building is delegated to UIHelper, with this activity passed both as context and as the
    // refreshable target.
    return UIHelper.initMenu(menu, this, this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     super.onActivityResult(requestCode, resultCode, data);
     // A cancelled or failed return leaves the panel as it is; only RESULT_OK for the goal request
     // hides both goal layouts, shows the loading panel and refetches with forceReload true.
     if(resultCode == RESULT_OK){
        if (requestCode == REQUEST_SPARZIEL) {
           if(LOGD) Log.d(LOG_TAG, "Sparziel aktualisieren");
           sparzielLayout.setVisibility(View.INVISIBLE);
           sparzielLayoutNone.setVisibility(View.INVISIBLE);
           sparzielLayoutLoading.setVisibility(View.VISIBLE);
           new FetchDataTask(sparzielStateBinder, DashboardActivity.this, true).execute();
        }
     }
  }

  @Override
  public void onDeactivateDemonstrationMode() {
    // Clears the three data icons and resets the power icon to its zero-meter state before the
    // base class handles the mode switch, so no demo values stay on screen.
    mKostenIcon.setValue("", DashboardIconView.STATE_NONE);
    mVerbrauchIcon.setValue("", DashboardIconView.STATE_NONE);
    mUmweltIcon.setValue("", DashboardIconView.STATE_NONE);
    initLeistungsIcon();
    super.onDeactivateDemonstrationMode();
  }

  //
  // local meter discovery 
  //
  @Override
  protected void onResume() {
    super.onResume();
    if (mLocalMeterDiscovery != null) {
      mLocalMeterDiscovery.onResume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mLocalMeterDiscovery != null) {
      mLocalMeterDiscovery.onPause();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mLocalMeterDiscovery != null) {
      mLocalMeterDiscovery.onSaveInstanceState(outState);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    getLocalMeterDiscovery().onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Created lazily on first use. Until then, the pause, resume and save callbacks above skip it; a restore creates it.
   */
  private LocalMeterDiscovery getLocalMeterDiscovery() {
    if (mLocalMeterDiscovery == null) {
      mLocalMeterDiscovery = new LocalMeterDiscovery();
      // Attached exactly once, right after construction and before any strategy or discovery call
      // made through this getter.
      mLocalMeterDiscovery.onAttach(this);
    }
    return mLocalMeterDiscovery;
  }


  @Override
  public void refreshData(boolean forceReload) {
    if(LOGD) Log.d(LOG_TAG, "refreshData f\u00fcr Vertrag: " + SessionCache.getIszProduct());
    // The strategy is chosen again on every refresh, so a switch into or out of demo mode takes
    // effect on the next refresh.
    if (SessionCache.isDemoModeActive()) {
      getLocalMeterDiscovery().setDemoStrategy();
    } else {
      getLocalMeterDiscovery().setUPnPStrategy();
    }
    // A forced reload starts a new discovery, while a normal refresh calls startMeterDiscovery.
    if (forceReload) {
      getLocalMeterDiscovery().startNewMeterDiscovery();
    } else {
    getLocalMeterDiscovery().startMeterDiscovery();
    }

    // The icon data and the goal data are fetched by two separate tasks, each with its own binder,
    // so either may finish first.
    new FetchDataTask(verbrauchUndKostenBinder, this, forceReload).execute();

    // Both goal layouts are hidden and the loading panel shown until SparzielStateBinder.bindData
    // or handleError hides it again.
    sparzielLayout.setVisibility(View.INVISIBLE);
    sparzielLayoutNone.setVisibility(View.INVISIBLE);
    sparzielLayoutLoading.setVisibility(View.VISIBLE);
    new FetchDataTask(sparzielStateBinder, this, forceReload).execute();
  
    TextView status = ((TextView) findViewById(R.id.dashboard_status_zeit));
    // The stamp records when the refresh was requested, not when data arrived, in the form
    // dd.MM.yyyy HH:mm:ss followed by " Uhr".
    status.setText(sdfFull.format(new Date())+ " Uhr");
  }


  /*******************************************************************************
   * Von Device gefunden
   ******************************************************************************/
  @Override
  public void onMeterDiscovered(final ZaehlerAdapterInterface learnedMeter) {
    // The thread name is only used for the debug log.
    final String currentThreadName = Thread.currentThread().getName();
    if (LOGD) {
      Log.d(LOG_TAG, "Z\u00e4hler gefunden in Thread " + currentThreadName);
    }
    UIHelper.showDevToast(this, MessageFormat.format("Lokalen Z\ufffdhler gefunden:\n{0}", learnedMeter));

    // ersten und weitere gefundene lokale Leistungsmesser in Liste kumulieren
    LocalMeterDiscovery meterDiscovery = getLocalMeterDiscovery();
    // The count and the list come from the discovery's full meter list, not just learnedMeter. The
    // list is copied at callback time and captured by the click listener below, so meters found
    // later show up only when the next callback replaces the listener.
    final ArrayList<ZaehlerAdapterInterface> zaehlerAdapters = new ArrayList<ZaehlerAdapterInterface>(
        meterDiscovery.getMeters());
    // Green once at least one meter is known, red otherwise; drawable level 1 marks the found
    // state, versus 0 in initLeistungsIcon.
    mLeistungIcon.setValue(MessageFormat.format(mFormatPattern.toString(), zaehlerAdapters.size()),
        (zaehlerAdapters.size() > 0) ? DashboardIconView.STATE_GREEN : DashboardIconView.STATE_RED);
    mLeistungIcon.setButtonDrawableLevel(1);
    mLeistungIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), PowerActivity.class);
        // putParcelableArrayListExtra requires Parcelable elements, so ZaehlerAdapterInterface
        // must extend Parcelable for this to compile.
        intent.putParcelableArrayListExtra("zaehler_adapter", zaehlerAdapters);
        startActivity(intent);
      }
    });
  }

  /*******************************************************************************
   * Anbindung an den Content Provider
   ******************************************************************************/

  /** Anfrage an den Content Provider nach den maximalen Leistungswerten (W) */
  interface MaxPowerValueQuery {
    /**
     * Each index constant is the position of its column in PROJECTION; reordering the array
     * without the constants breaks every cursor read.
     */
    int      ID = 0;
    int      TIME_OF_MEASUREMENT = 1;
    int      VALUE_IN_WATT       = 2;
    int      LAST_UPDATE         = 3;

    String[] PROJECTION          = { BaseColumns._ID, "time_of_measurement", "value_in_watt",
                                     "last_update"                          };
  }

  /** Anfrage an den Content Provider nach dem Status des Sparziels */
  interface SparzielStateQuery {
    /**
     * FROM, UNTIL and the three energy indexes are read by SparzielStateBinder.bindData and must
     * stay aligned with PROJECTION.
     */
    int      ID                = 0;
    int      FROM              = 1;
    int      UNTIL             = 2;
    int      ENERGY_SPARZIEL   = 3;
    int      ENERGY_ACCUMULATED= 4;
    int      ENERGY_ESTIMATED  = 5;
    int      LAST_UPDATE       = 6;

    String[] PROJECTION        = { BaseColumns._ID, "from_time", "until_time",
                                   "energy_sparziel", "energy_accumulated",
                                   "energy_estimated", "last_update" };
  }

  /** Anfrage an den Content Provider nach den aktuellen CO2-Faktoren */
  interface CO2FactorQuery {
    /**
     * These indexes apply to the CO2 rows of the merged cursor, which follow the month rows and
     * have a different column layout.
     */
    int      ID                = 0;
    int      CO2_GRAMM_JE_KWH  = 1;
    int      FROM              = 2;
    int      UNTIL             = 3;
    int      LAST_UPDATE       = 4;

    String[] PROJECTION        = { BaseColumns._ID, "co2_gramm_je_kwh", "from_time",
                                   "until_time", "last_update" };
  }

  /** Anfrage an den Content Provider nach Abfragedaten */
  interface MeterDataQuery {
    /**
     * Indexes for the month rows of the merged cursor; the sums in VerbrauchUndKostenBinder read
     * HT, NT and GP columns through them.
     */
    int      ID                  = 0;
    int      TIME_OF_MEASUREMENT = 1;
    int      HT_ENERGY_IN_KWH    = 2;
    int      NT_ENERGY_IN_KWH    = 3;
    int      HT_COST_IN_CENTS    = 4;
    int      NT_COST_IN_CENTS    = 5;
    int      GP_COST_IN_CENTS    = 6;
    int      AGGREGATION_LEVEL   = 7;
    int      LAST_UPDATE         = 8;

    String[] PROJECTION          = { BaseColumns._ID, "time_of_measurement", "ht_energy_in_kwh",
                                     "nt_energy_in_kwh", "ht_cost_in_cents",
                                     "nt_cost_in_cents", "gp_cost_in_cents",
                                     "aggregation_level", "last_update"         };
  }

  /** Ermittlung der Daten für Verbrauch, Kosten und Umwelt */  
  private class VerbrauchUndKostenBinder extends ErrorHandlingDataBinder {
    // Month rows of the last query; the CO2 factor rows follow them in the merged cursor.
    private int mMonthRows;

    @Override
    public Cursor getCursor(boolean forceReload) {
    // Hole aktuellen Monat und den letzten Monat
    Calendar gc = GermanCalendar.getNewInstance();
    // Moves to the first day of the current month at 00:00:00.000; clearing the time fields keeps
    // the bound on an exact month start.
    gc.set(Calendar.DATE, 1);
    gc.set(Calendar.HOUR_OF_DAY, 0);
    gc.set(Calendar.MINUTE, 0);
    gc.set(Calendar.SECOND, 0);
    gc.set(Calendar.MILLISECOND, 0);
        
    // One month back, so "from" is the start of last month in epoch milliseconds; on any day of a
    // month M it covers M-1 and M.
    gc.add(Calendar.MONTH, -1);
    String from = String.valueOf(gc.getTime().getTime());
    String where = "aggregation_level = ? AND time_of_measurement >= ? and time_of_measurement <= ?";
    
    // Only a lower time bound is passed; the month aggregation level fills the first placeholder.
    String[] args = MeterData.createSelectionArgs(MeterData.AggregationLevel.M.name(), 
                                                  from,
                                                  null);
    // Ascending order puts last month before the current month, which bindData depends on when it
    // reads the rows.
    Cursor meterDataCursor = mMeterDataProvider.query(MeterData.CONTENT_URI, 
                                                      MeterDataQuery.PROJECTION,
                                                      where, 
                                                      args,
                                                      "time_of_measurement ASC",
                                                      forceReload);
    
    // Every CO2 factor row is returned unfiltered and unordered; bindData reads only the first of
    // them.
    Cursor co2FactorCursor = mMeterDataProvider.query(CO2Factor.CONTENT_URI, 
                                                      CO2FactorQuery.PROJECTION, 
                                                      null,
                                                      null,
                                                      null,
                                                      forceReload);
    
    // The count is taken before merging because bindData needs it to know how many leading rows
    // are month rows; getCursor must therefore run before bindData on the same binder.
    mMonthRows = meterDataCursor.getCount();
    MergeCursor mergeCursor = new MergeCursor(new Cursor[] { meterDataCursor, co2FactorCursor });
    return mergeCursor;
    }
    
    /**
     * Total energy of the current row is high-tariff plus low-tariff kWh.
     */
    private double sumEnergyInKwh(Cursor cursor) {
        return cursor.getDouble(MeterDataQuery.HT_ENERGY_IN_KWH) +
               cursor.getDouble(MeterDataQuery.NT_ENERGY_IN_KWH);
    }
    
    /**
     * Adds the three cost columns in cents and converts to euro, for example 2500 + 800 + 1200
     * cents gives 45.0.
     */
    private double sumCostsInEuro(Cursor cursor) {
        return (cursor.getDouble(MeterDataQuery.HT_COST_IN_CENTS) +
                cursor.getDouble(MeterDataQuery.NT_COST_IN_CENTS) +
                cursor.getDouble(MeterDataQuery.GP_COST_IN_CENTS)
               ) / 100;        
    }
    
    // true, wenn der anteilige Wert des Vormonats über dem aktuellen Wert liegt oder kein Vormonatswert vorliegt
    private boolean rateValueOnLastMonthsValue(double lastMonthValue, double currentValue) {
        // -1 marks "no previous month", so any value above -1, including 0, counts as present.
        if(lastMonthValue > -1) {
            Calendar gc = GermanCalendar.getNewInstance();
            double dayOfMonth = gc.get(Calendar.DAY_OF_MONTH);
            double daysInMonth = gc.getActualMaximum(Calendar.DATE);
            // Prorates last month by today's share of the current month: on day 15 of a 30-day
            // month with 300 kWh last month the bar is 150, so 120 is green and 160 is yellow. The
            // day comes from the current date, not from the data.
            return dayOfMonth / daysInMonth * lastMonthValue > currentValue;
        }
        return true;
    }

    @Override
    public void bindData(Cursor cursor) {
      // An empty cursor updates nothing, so the icons keep whatever they showed before.
      if (cursor.moveToFirst()) {
        double currentEnergySum = sumEnergyInKwh(cursor);
        double currentCostsSum = sumCostsInEuro(cursor);
        double lastMonthEnergySum = -1;
        double lastMonthCostsSum = -1;
        // The merged cursor holds the month rows in ascending time, then the CO2 rows. With two
        // month rows, the first row is last month and the second is the current month. With one,
        // it is taken as the current month and no previous value exists.
        if (mMonthRows > 1) {
          // Es wurden Daten für letzten Monat gefunden
          if(cursor.moveToNext()) {
              // Daten vorhanden
              lastMonthEnergySum = currentEnergySum;
              // The first row read becomes the previous month and the second row the current
              // month.
              lastMonthCostsSum = currentCostsSum;
              currentEnergySum = sumEnergyInKwh(cursor);
              currentCostsSum = sumCostsInEuro(cursor);
          } else {
              // keine Daten mehr vorhanden
              currentEnergySum = -1;
              currentCostsSum = -1;
          }
        }
        
        // Values are rounded by df, so 123.4 kWh shows as "123 kWh"; green means below the
        // prorated previous month, yellow otherwise.
        mVerbrauchIcon.setValue(MessageFormat.format("{0} kWh", df.format(currentEnergySum)),
            rateValueOnLastMonthsValue(lastMonthEnergySum, currentEnergySum)
                ? DashboardIconView.STATE_GREEN
                : DashboardIconView.STATE_YELLOW);
        mKostenIcon.setValue(MessageFormat.format("{0} \u20AC", df.format(currentCostsSum)), 
                                rateValueOnLastMonthsValue(lastMonthCostsSum, currentCostsSum)
                 ? DashboardIconView.STATE_GREEN
                 : DashboardIconView.STATE_YELLOW);
        
        // nächste Zeile mit den CO2-Faktoren
        if (cursor.moveToNext()) {
          // Read as an int and used as grams per kWh, for example 350 kWh at 500 g/kWh gives 175
          // kg after dividing by 1000.
          double co2Factor = cursor.getInt(CO2FactorQuery.CO2_GRAMM_JE_KWH);
          // CO2-Faktor ist in Gramm / kWh => Umrechnung in kg
          double currentCo2Sum = (currentEnergySum * co2Factor) / 1000;
          // The -1 marker of a missing last month is passed on unscaled.
          mUmweltIcon.setValue(MessageFormat.format("{0} kg", df.format(currentCo2Sum)),
              rateValueOnLastMonthsValue(lastMonthEnergySum > -1 ? (lastMonthEnergySum * co2Factor) / 1000 : -1, currentCo2Sum)
                  ? DashboardIconView.STATE_GREEN
                  : DashboardIconView.STATE_YELLOW);
        }
      }
    }
  }

  /** Anfrage an den Content Provider nach SparzielState */
  private class SparzielStateBinder extends ErrorHandlingDataBinder {

    @Override
    public Cursor getCursor(boolean forceReload) {
      // No selection or sort; bindData uses only the first row.
      return mMeterDataProvider.query(SparzielState.CONTENT_URI, SparzielStateQuery.PROJECTION, null, null, null, forceReload);
    }

    @Override
    public void bindData(Cursor cursor) {
      // Both placeholder panels are hidden first; the data layout becomes visible only when a goal
      // row exists, otherwise the "none" panel is shown.
      sparzielLayoutLoading.setVisibility(View.GONE);
      sparzielLayoutNone.setVisibility(View.GONE);
      if (cursor.moveToFirst()) {
        // Beginn des Sparziel-Zeitraums
        final long from = cursor.getLong(SparzielStateQuery.FROM);
        // Ende des Sparziel-Zeitraums
        final long until = cursor.getLong(SparzielStateQuery.UNTIL);
        // Verbrauch bei Abfragezeitpunkt
        final double energy_accumulated = cursor.getDouble(SparzielStateQuery.ENERGY_ACCUMULATED);
        // Sparziel
        final double energy_sparziel = cursor.getDouble(SparzielStateQuery.ENERGY_SPARZIEL);
        // Erwarteter Verbrauch bis Sparziel erreicht wird
        final double energy_estimated = cursor.getDouble(SparzielStateQuery.ENERGY_ESTIMATED);
        // gegebene Layoutdaten
        
        int workingWidth = findViewById(R.id.sparziel_timeline).getWidth();
        // pixelstoscale is the percentage of the width left after reserving 90 px, and factor is
        // kWh per pixel that puts the goal at width - 90. For width 450 and a goal of 3000 kWh:
        // 360/450*100 = 80, factor = 3000/80*100/450 = 8.33, so the goal maps to 360 px.
        double pixelstoscale=((double)workingWidth-90)/(double)workingWidth*100;
        double factor=energy_sparziel/pixelstoscale*100.0/(double)workingWidth;


        ((TextView) findViewById(R.id.sparziel_headline))
            .setText(Html.fromHtml(MessageFormat.format(getResources().getString(R.string.dashboard_sparziel_status),
                df.format(energy_sparziel), sdf.format(until))));


          // Position der Laufschrift im Sparziel auf aktuellen Verbrauch setzen, stauchen wenn ueber 
          // Bildbereich
          int value_accumulated=(int)(energy_accumulated/factor);
          int pad=0;
          // Marker offsets between 6 and the width move 6 px left, above the width they clamp to
          // width - 18, below 6 they stay as they are. With width 450 and factor 8.33, 1500 kWh
          // gives 180 and then 174, while 4200 kWh gives 504, clamped to 432.
          if ((value_accumulated >= 6) && (value_accumulated <= workingWidth)) {
            value_accumulated -= 6;
          } else if (value_accumulated > workingWidth) {
            value_accumulated = workingWidth-18;
          }
          ImageView marker_heute = ((ImageView) findViewById(R.id.sparziel_marker_heute));
          // The left padding positions the marker; top, right and bottom padding are set to 0,
          // replacing any layout padding.
          marker_heute.setPadding(value_accumulated, 0, pad, 0);
          ((TextView) findViewById(R.id.sparziel_text_heute)).setText(df.format(energy_accumulated) + " kWh");
          

          // Position der Laufschrift im Sparziel auf berechnete Prognose setzen, stauchen wenn ueber 
          // Bildbereich
          int value_estimated=(int)(energy_estimated/factor);
          // Same shift and clamp rule as for today's marker, applied to the forecast.
          if ((value_estimated >= 6) && (value_estimated <= workingWidth)) {
            value_estimated -= 6;
          } else if (value_estimated > workingWidth) {
            value_estimated = workingWidth-18;
          }
          ImageView marker_prognose = ((ImageView) findViewById(R.id.sparziel_marker_prognose));
          marker_prognose.setPadding(value_estimated, 0, pad, 0);
          ((TextView) findViewById(R.id.sparziel_text_prognose)).setText(df.format(energy_estimated) + " kWh");

          // Position des Sparziels setzen
          int value_ziel=(int)(energy_sparziel/factor)-15;
          ImageView marker_ziel = ((ImageView) findViewById(R.id.sparziel_marker_ziel));
          marker_ziel.setPadding(value_ziel, marker_ziel.getPaddingTop(), marker_ziel.getPaddingRight(), marker_ziel.getPaddingBottom());
          
          sparzielLayout.setVisibility(View.VISIBLE);
          // The listener captures this row's from, until and goal values; in demo mode a click
          // only shows a toast instead of opening the editor.
          sparzielLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
               if(SessionCache.isDemoModeActive()) {
                 Toast.makeText(DashboardActivity.this,R.string.sparziel_edit_not_possible,Toast.LENGTH_SHORT).show();
               } else {
                 Intent intent = new Intent(DashboardActivity.this, SparzielPreferences.class);
                 intent.putExtra("intex_from", from);
                 intent.putExtra("intex_until", until);
                 intent.putExtra("intex_ziel", energy_sparziel);
                 startActivityForResult(intent, REQUEST_SPARZIEL); 
               }
            }
          });

        } else {
          // es war kein Sparziel vorhanden
          if(LOGD) Log.d(LOG_TAG, "cursor war leer");
          sparzielLayoutNone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleError(Activity activity, int errorId) {
      NotificationManager notificationManager = (NotificationManager) activity
          .getSystemService(NOTIFICATION_SERVICE);

      // The loading panel is hidden for every error, and the data layout stays invisible as
      // refreshData left it.
      activity.findViewById(R.id.sparziel_layout_loading).setVisibility(View.GONE);
      // Only the "no goal configured" error shows the create panel and posts a notification; any
      // other error goes to the base handler.
      if (errorId == R.id.err_KeinSparzielKonfiguriert) {
        activity.findViewById(R.id.sparziel_layout_none).setVisibility(View.VISIBLE);

        Notification notification = new Notification(R.drawable.ic_launcher, getResources().getString(
            R.string.dashboard_sparziel_not_found), System.currentTimeMillis());
        notification.setLatestEventInfo(
            activity,
            getResources().getString(R.string.dashboard_sparziel_not_found),
            "Klicken Sie hier um jetzt ein Sparziel einzurichten",
            PendingIntent.getActivity(activity, 0 /* no requestCode */, new Intent(activity,
                SparzielPreferences.class), 0 /* no flags */));
        // A fixed id means a repeated error replaces the earlier notification instead of adding
        // one. A tap opens SparzielPreferences through a PendingIntent, which returns no result to
        // onActivityResult.
        notificationManager.notify(R.id.notify_KeinSparzielEingerichtet, notification);
      } else {
        super.handleError(activity, errorId);
      }
    }
  }

}
