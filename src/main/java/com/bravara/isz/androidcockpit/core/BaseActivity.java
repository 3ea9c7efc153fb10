/*
 * Base class for the app's activities. On every resume it starts an account check whose callbacks
 * choose between real data, demo mode and a credentials prompt. When an account is found, demo
 * mode is switched off and its data cleared, the first account is stored in SessionCache, and a
 * RefreshableActivity subclass is refreshed. When none is found, demo mode posts a notification
 * and refreshes; otherwise the session is invalidated and a reminder dialog offers the account
 * screen or demo mode. Every title passes through handleTitle, so the demo marker follows the demo
 * flag.
 */
package com.bravara.isz.androidcockpit.core;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.authentication.AccountActivity;
import com.bravara.isz.androidcockpit.dashboard.DashboardActivity;
import com.bravara.isz.androidcockpit.privacy.AGBActivity;
import com.bravara.isz.androidcockpit.privacy.DatenschutzActivity;
import com.bravara.isz.androidcockpit.privacy.ImpressumActivity;
import com.bravara.isz.androidcockpit.provider.MeterDataProvider;
import com.bravara.isz.androidcockpit.service.WebbackendAdapter;

/**
 * <p>
 * Basisklasse fuer gemeinsame Funktionen der Activities, z.B. Accountueberpruefung und
 * Demomodus.
 * </p>
 * 
 * 
 */
public class BaseActivity extends Activity implements InformationProvider {

	/**
	 * Static, so it is shared by all subclasses and reassigned from the application in every
	 * onCreate.
	 */
	protected static MeterDataProvider mMeterDataProvider;

	private Dialog mCredentialsReminderDialog;

	private AlertDialog notLoggedInDialog;

	protected IszApplication getIszApplication() {
		return ((IszApplication) getApplication());
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both dialogs must exist before onResume starts the account check, whose callbacks may
		// show them.
		notLoggedInDialog = createNotLoggedInDialog();
		mCredentialsReminderDialog = prepareCredentialsReminderDialog();
		mMeterDataProvider = getIszApplication().getMeterDataProvider();
		// Works only because subclasses call setContentView after super.onCreate;
		// requestWindowFeature fails once content has been set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the account callbacks and the refreshes they trigger repeat
		// each time the activity returns.
		new CheckAccountTask2(BaseActivity.this).execute();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing would leak its window and keep this activity.
		mCredentialsReminderDialog.dismiss();
		notLoggedInDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		final Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		// Both title paths go through handleTitle, so the demo marker is added or removed however
		// the title is set.
		super.onTitleChanged(handleTitle(title.toString()), color);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(handleTitle(title.toString()));
	}

	/**
	 * Wird vom <code>CheckAccountTask</code> aufgerufen, sofern er mindestens ein EnBW Konto
	 * vorfindet.
	 * 
	 * @param accounts
	 */
	public void onAccountsAvailable(Account[] accounts) {

		// Passed as forceUpdate. It is true only when demo mode was just left and its data
		// truncated, so fresh data is fetched.
		boolean demoModeDeactivated = false;

		// EnBW-Konto vorhanden, alle gegebenfalls vorhandenen Notifications ausblenden
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the no-account notification that onAccountsUnavailable posts under the same id.
		notificationManager.cancel(R.id.notify_KeinKontoEingerichtet);

		if (SessionCache.isDemoModeActive()) {
			onDeactivateDemonstrationMode();
			demoModeDeactivated = true;
		}

		// Requires a non-empty array, which CheckAccountTask2 guarantees; with several accounts
		// only accounts[0] is stored.
		if (accounts.length > 1) {
			SessionCache.setAccount(accounts[0]);
		}
		else {
			SessionCache.setAccount(accounts[0]);
		}

		if (this instanceof RefreshableActivity) {
			RefreshableActivity ra = ((RefreshableActivity) this);
			ra.refreshData(demoModeDeactivated);
		}
	}

	/**
	 * OK opens the account screen, the demo button switches on demo mode, and cancelling, e.g.
	 * with back, finishes this activity.
	 */
	private Dialog prepareCredentialsReminderDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View layout =
				inflater.inflate(R.layout.menu_dialog,
						null);
		((TextView) layout.findViewById(R.id.dialogText)).setText(R.string.credentials_reminder_text);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setTitle(R.string.credentials_reminder_title);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setCancelable(true);

		builder.setPositiveButton(R.string.credentials_reminder_button_ok_label,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														startActivity(new Intent(BaseActivity.this, AccountActivity.class));
													}
												}
						);

		builder.setNegativeButton(R.string.credentials_reminder_button_demo_label,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														onActivateDemonstrationMode();
														dialog.dismiss();
													}
												}
						);

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		return builder.create();
	}

	/**
	 * Wird vom CheckAccountTask aufgerufen, sofern er kein EnBW-Konto finden konnte.
	 */
	public void onAccountsUnavailable() {
		// In demo mode a missing account only triggers a notification and a normal refresh; no
		// dialog is shown.
		if (SessionCache.isDemoModeActive()) {
			// Informiere den User darueber, dass kein Konto
			// eingerichtet ist.
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notification =
					new Notification(R.drawable.ic_launcher,
							getResources()
									.getString(R.string.account_notification_noaccount_headline),
							System.currentTimeMillis());
			notification
					.setLatestEventInfo(
							this,
							getResources()
									.getString(R.string.account_notification_noaccount_headline),
							getResources()
									.getString(R.string.account_notification_noaccount_text),
							PendingIntent.getActivity(this,
									0,
									new Intent(this, AccountActivity.class),
									0));
			// Using a fixed id means repeated calls replace one notification instead of stacking
			// new ones.
			notificationManager.notify(R.id.notify_KeinKontoEingerichtet, notification);

			if (this instanceof RefreshableActivity) {
				RefreshableActivity ra = ((RefreshableActivity) this);
				ra.refreshData(false);
			}
		}
		else {
			// Outside demo mode the session is dropped. The isShowing guard stops repeated resumes
			// from showing the dialog twice.
			WebbackendAdapter.invalidateSession();

			if (!mCredentialsReminderDialog.isShowing()) {
				mCredentialsReminderDialog.show();
			}
		}
	}

	/**
	 * Wird aufgerufen, wenn der Demomodus deaktiviert wird.
	 */
	public void onDeactivateDemonstrationMode() {
		// Schalte das globale Flag zur Beeinflussung des Verhaltens
		SessionCache.deactivateDemoMode();
		// Re-applies handleTitle with the flag now off, which strips the demo marker from the
		// current title.
		setTitle(getTitle());
		// Loesche Daten aus dem Demo Modus:
		getIszApplication().getMeterDataProvider().truncateAll();
		// Gehe zurueck in die DashboardActivity
		if (!(this instanceof DashboardActivity)) {
			// Leaves for the dashboard unless this already is the dashboard.
			startActivity(new Intent(BaseActivity.this, DashboardActivity.class));
		}
	}

	/**
	 * Wird aufgerufen, wenn der Demomodus aktiviert wird.
	 */
	public void onActivateDemonstrationMode() {
		// Schalte das globale Flag zur Beeinflussung des
		// Verhaltens
		SessionCache.activateDemoMode();
		// Re-applies handleTitle with the flag now on, which appends the demo marker.
		setTitle(getTitle());
		// Loesche Daten aus dem regulaeren Modus:
		getIszApplication().getMeterDataProvider().truncateAll();
		if (this instanceof RefreshableActivity) {
			RefreshableActivity ra = ((RefreshableActivity) this);
			// Forces a fetch because the provider was just truncated.
			ra.refreshData(true);
		}
	}

	/**
	 * Wird aufgerufen, wenn eine Session ungueltig ist; zeigt einen Hinweis-Dialog an.
	 */
	public void handleNotLoggedIn() {
		// The guard keeps several failing tasks from stacking the same dialog.
		if (!notLoggedInDialog.isShowing()) {
			notLoggedInDialog.show();
		}
	}

	/**
	 * @return Einen Dialog, der bei Aufruf von {@link BaseActivity#handleNotLoggedIn()} angezeigt
	 *         wird.
	 */
	private AlertDialog createNotLoggedInDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("Sitzung abgelaufen");
		builder.setMessage("Ihre Sitzung wurde aus Sicherheitsgr\ufffdnden beendet.");
		builder.setNeutralButton("Aktualisieren",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										// The dialog's button retries with a normal, unforced
										// refresh when the activity can refresh.
										if (BaseActivity.this instanceof RefreshableActivity) {
											RefreshableActivity ra = ((RefreshableActivity) BaseActivity.this);
											ra.refreshData(false);
										}
									}
								}
						);

		return builder.create();
	}

	@Override
	public void showDatenschutz() {
		startActivity(new Intent(getApplicationContext(), DatenschutzActivity.class));
	}

	@Override
	public void showNutzungsbedingungen() {
		startActivity(new Intent(getApplicationContext(), AGBActivity.class));
	}

	@Override
	public void showImpressum() {
		startActivity(new Intent(getApplicationContext(), ImpressumActivity.class));
	}

	/**
	 * Example with marker M: with demo on, Verbrauch becomes VerbrauchM, and a title that already
	 * contains M stays as it is. With demo off, VerbrauchM x is cut at the first M to Verbrauch.
	 */
	private String handleTitle(String title) {

		final String demoModeIndicator = getResources().getString(R.string.demo_mode);

		if (SessionCache.isDemoModeActive()) {
			if (title.indexOf(demoModeIndicator) == -1) {
				title += demoModeIndicator;
			}
		}
		else {
			if (title.indexOf(demoModeIndicator) != -1) {
				title = title.subSequence(0, title.indexOf(demoModeIndicator)).toString();
			}
		}
		return title;
	}

}
