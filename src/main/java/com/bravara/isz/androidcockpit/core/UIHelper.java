/*
 * Static helpers that wire up the main options menu of any activity and keep a busy indicator per
 * activity class. initMenu inflates the menu and attaches a click listener to each item. Terms,
 * privacy and imprint go to the given InformationProvider. The about item builds a version dialog
 * whose text depends on IszApplication's production level. Refresh works only for a
 * RefreshableActivity outside demo mode, and info loads an HTML help page named after the activity
 * class. showProgressIndicator and hideProgressIndicator are meant to be called in pairs, sharing
 * a counter map keyed by activity class name.
 */
package com.bravara.isz.androidcockpit.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.isz.androidcockpit.R;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stellt Routinen bereit, um häufig verwendete Dialoge anzuzeigen und generische Komponenten bereit zu stellen
 * (bspw. Einrichten des mainmenu)
 */
public final class UIHelper {
    private static final String LOG_TAG = "UIHelper";
    private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);
    private static final boolean LOGE = Log.isLoggable(LOG_TAG, Log.ERROR);

    /** Zählt die vorhandenen Ladeprozesse, bis der Ladeindikator ausgeblendet werden darf. */
    private static HashMap<String, AtomicInteger> mWaitingTaskMap = new HashMap<String, AtomicInteger>();

    /**
     * Konfiguriert das mainmenu.
     *
     * @param menu menu-Objekt in der Activity
     * @param callingActivity derzeitige Activity, in der {@link Activity#onCreateOptionsMenu} aufgerufen wird.
     * @param informationProvider Provider, welcher für die Anzeige der AGB, Datenschutzbestimmungen und des Impressums zuständig ist.
     * @return immer true
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    public static boolean initMenu(Menu menu, final Activity callingActivity,
            InformationProvider informationProvider) {

        // The menu must be inflated before the configure calls, because each of them looks up its
        // item with findItem, which returns null for an item that is not in the menu.
        MenuInflater inflater = new MenuInflater(callingActivity);
        inflater.inflate(R.menu.mainmenu, menu);

        configureAGB(menu, informationProvider);

        configureDatenschutz(menu, informationProvider);

        configureAbout(menu, callingActivity);

        configureImpressum(menu, informationProvider);

        configureRefresh(menu, callingActivity);

        configureInfo(menu, callingActivity);
        // onCreateOptionsMenu shows the menu only when it returns true, so this result is passed
        // straight back to the activity.
        return true;
    }

    private static void configureImpressum(Menu menu, final InformationProvider informationProvider) {
        final MenuItem impressumItem = menu.findItem(R.id.menu_item_impressum);
        // Returning true from a listener marks the click as consumed, so it is not passed on to
        // the activity's onOptionsItemSelected.
        impressumItem.setOnMenuItemClickListener((item) -> {
            informationProvider.showImpressum();
            return true;
        });
    }

    private static void configureAGB(Menu menu, final InformationProvider informationProvider) {
        final MenuItem agbMenuItem = menu.findItem(R.id.menu_item_agb);
        agbMenuItem.setOnMenuItemClickListener((item) -> {
            informationProvider.showNutzungsbedingungen();
            return true;
        });
    }

    private static void configureDatenschutz(Menu menu, final InformationProvider informationProvider) {
        final MenuItem datenschutzItem = menu.findItem(R.id.menu_item_datenschutz);
        datenschutzItem.setOnMenuItemClickListener((MenuItem item) -> {
            informationProvider.showDatenschutz();
            return true;
        });
    }

    private static void configureAbout(Menu menu, final Activity callingActivity) {
        final MenuItem aboutItem = menu.findItem(R.id.menu_about);
        aboutItem.setOnMenuItemClickListener((item) -> {

            PackageManager pm = callingActivity.getPackageManager();
            // Fallbacks used if the package lookup fails: version "0" and the unformatted pattern
            // " Rev {0}" as the revision suffix.
            String version = "0";
            String rev = " Rev {0}";
            try {
                PackageInfo info = pm.getPackageInfo(callingActivity.getPackageName(), 0);
                version = info.versionName;
                // Example: versionCode 42 gives " Rev 42". It is appended to the version only for
                // development and acceptance levels.
                rev = MessageFormat.format(" Rev {0}", info.versionCode);
            } catch (PackageManager.NameNotFoundException nnfe) {
                if (LOGE) {
                    Log.e(LOG_TAG, "Version kann nicht ausgelesen werden", nnfe);
                }
            }

            String extVersionTitle = "";
            // Example with versionName 1.3 and versionCode 42: level 5 shows "1.3 Rev 42" plus an
            // "Abnahmeversion" line, and level 2 shows "1.3" with no extra text. An unknown level
            // such as 3 shows "PROD_LEVEL=3" and adds no revision.
            switch (IszApplication.getProdLevel()) {
                case 2:
                    // Produktiv, nichts anpassen
                    break;

                case 1:
                    extVersionTitle += "\n\nEntwicklungsversion";
                    // Revision anhängen, wenn Entwicklerversion
                    version += rev;
                    break;

                case 5:
                    extVersionTitle += "\n\nAbnahmeversion";
                    // Revision anhängen, wenn Abnahmeversion
                    version += rev;
                    break;

                default:
                    extVersionTitle += "\n\nPROD_LEVEL=" + IszApplication.getProdLevel();
            }

            LayoutInflater inflater = callingActivity.getLayoutInflater();
            View view = inflater.inflate(R.layout.menu_dialog, null);

            TextView dialogText = (TextView) view.findViewById(R.id.dialogText);
            // The string resource is a MessageFormat pattern: argument 0 receives the version and
            // argument 1 the extra level text, which is empty in production.
            dialogText.setText(MessageFormat.format(
                    callingActivity.getResources().getString(R.string.about_dialog_text),
                    version, extVersionTitle));

            // Turns web addresses in the formatted text into clickable links.
            Linkify.addLinks(dialogText, Linkify.WEB_URLS);

            AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity);
            builder.setView(view);
            builder.setCancelable(true);
            builder.setTitle(R.string.about_dialog_headline);
            builder.setIcon(android.R.drawable.ic_menu_help);
            builder.setNeutralButton(R.string.button_close, (dialog, which) -> dialog.dismiss());

            AlertDialog dialog = builder.create();
            dialog.show();

            return true;
        });

    }

    private static void configureRefresh(Menu menu, final Activity callingActivity) {
        final MenuItem refreshMenuItem = menu.findItem(R.id.menu_item_refresh);
        //wenn DemoModus aktiviert ist, dann ist der Refreshbutton auch nicht aktiviert, sonst ist er noch verfügbar.
        if (SessionCache.isDemoModeActive() || !(callingActivity instanceof RefreshableActivity)) {
            // Disabled in demo mode and for activities that cannot reload data. The demo state is
            // read only when the menu is configured, so a later change takes effect only when this
            // runs again.
            refreshMenuItem.setEnabled(false);
        } else {

            refreshMenuItem.setEnabled(true);
            if (callingActivity instanceof RefreshableActivity) {
                refreshMenuItem.setOnMenuItemClickListener((item) -> {
                    ((RefreshableActivity) callingActivity).refreshData(true);
                    return true;
                });
            }
        }
    }

    private static void configureInfo(Menu menu, final Activity callingActivity) {
        // Infos zur aktuellen Activity
        final MenuItem infoItem = menu.findItem(R.id.menu_info);
        infoItem.setOnMenuItemClickListener((item) -> {
            LayoutInflater factory = callingActivity.getLayoutInflater();
            View view = factory.inflate(R.layout.menu_info_dialog, null);
            WebView web = (WebView) view.findViewById(R.id.webview);
            // Fully transparent, so the dialog's own background shows behind the page.
            web.setBackgroundColor(0x00000000);
            WebViewClient client = new HelpWebClient();
            web.setWebViewClient(client);
            // Example: an activity class named MeterActivity loads www/MeterActivity.html from the
            // assets. A page that fails to load is replaced by HelpWebClient.
            String filename = callingActivity.getClass().getSimpleName();
            web.loadUrl("file:///android_asset/www/" + filename + ".html");

            AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity);
            builder.setView(view);
            builder.setCancelable(true);
            builder.setTitle(R.string.mainmenu_hilfe);
            builder.setIcon(android.R.drawable.ic_menu_info_details);
            builder.setNeutralButton(R.string.button_close, (dialog, which) -> dialog.dismiss());

            AlertDialog dialog = builder.create();
            dialog.show();

            return true;
        });
    }

    /**
     * Zeigt Infos nur im Entwicklungslevel an.
     * @param context betroffene Activity
     * @param msg anzuzeigende Nachricht
     */
    public static void showDevToast(Context context, String msg) {
        // The toast appears only at level 1; production, acceptance and any other level show
        // nothing.
        if (IszApplication.getProdLevel() == 1) {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void showProgressIndicator(Activity callingActivity) {
        String className = callingActivity.getClass().getName();
        // Keyed by class name, so two instances of the same activity class share one counter.
        if (!mWaitingTaskMap.containsKey(className)) {
            mWaitingTaskMap.put(className, new AtomicInteger(0));
        }
        AtomicInteger waitingTaskCount = mWaitingTaskMap.get(className);
        // Each call adds one outstanding task. The indicator is switched on every time, even if it
        // is already visible.
        waitingTaskCount.getAndIncrement();

        // Ladeanzeige wird bei jedem Aufruf eingeblendet
        callingActivity.setProgressBarIndeterminateVisibility(true);
    }

    public static void hideProgressIndicator(Activity callingActivity) {
        String className = callingActivity.getClass().getName();
        // A hide without a matching show creates a counter at 0, which the decrement takes to -1.
        // That still satisfies the <= 0 check, so the indicator is hidden and the entry removed.
        if (!mWaitingTaskMap.containsKey(className)) {
            mWaitingTaskMap.put(className, new AtomicInteger(0));
        }
        AtomicInteger waitingTaskCount = mWaitingTaskMap.get(className);
        waitingTaskCount.getAndDecrement();

        // Wenn keine Anfragen mehr stehen, Progressbar ausblenden
        if (waitingTaskCount.get() <= 0) {
            // Example: two show calls bring the counter to 2. The first hide leaves 1 and keeps
            // the indicator; the second reaches 0, hides it and removes the entry, so the next
            // show starts again from 0.
            callingActivity.setProgressBarIndeterminateVisibility(false);
            // und HashMap bereinigen
            mWaitingTaskMap.remove(className);
            if (LOGD) {
                Log.d(LOG_TAG, "ProgressIndikator wird f\u00fcr Activity <" + className
                        + "> ausgeblendet");
            }
        } else {
            if (LOGD) {
                Log.d(LOG_TAG, MessageFormat.format(
                        "ProgressIndikator kann f\u00fcr Activity <{0}> nicht ausgeblendet werden, da noch <{1}> Tasks ausstehen",
                        className, mWaitingTaskMap.get(className).get()));
            }
        }

    }

    /**
     * Replaces a help page that fails to load with the bundled not-found page from the same asset
     * folder.
     */
    private static class HelpWebClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (LOGD) {
                Log.d(LOG_TAG, MessageFormat.format(
                        "Hilfeseite verursacht Fehler: Code <{0}>, Description <{1}>, FailedURL <{2}> ",
                        errorCode, description, failingUrl));
            }
            view.loadUrl("file:///android_asset/www/NotFound.html");
        }
    }
}
