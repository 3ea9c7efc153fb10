/*
 * Keeps the user away from the dashboard until the privacy terms have been accepted once, with the
 * acceptance stored through PrivacyChecker in the private preferences file named below. On create,
 * an earlier acceptance sends the user straight to DashboardActivity and finishes this screen.
 * Otherwise the accept button records the acceptance and does the same. Two words in the
 * explanation text are made clickable and open the privacy and terms pages.
 */
package com.bravara.isz.androidcockpit.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.dashboard.DashboardActivity;

/**
 * Activity, welche angezeigt wird, bevor sie die Dashboard angezeigt wird.
 * Beim ersten Start der App wird die WelcomeActivity angezeigt und muss beendet werden,
 * bevor die Dashboard angezeigt wird.
 *
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {
	
	private static final String PREFERENCES_NAME = "droidCockpitData";
	
	private PrivacyChecker privacyChecker;

	private TextView explanationText;
	
	private static final String DATENSCHUTZ = "Datenschutzinformationen";
	private static final String NUTZUNGSBEDINGUNGEN = "Nutzungsbedingungen";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.welcome_activity);
		
		privacyChecker = new PrivacyChecker(getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE));
		// finish() does not end this method, so the layout and listeners below are still set up
		// before the activity closes.
		if (privacyChecker.hasPrivacyAccepted()) {
			startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
			finish();
		}

		final Button acceptButton = (Button) findViewById(R.id.accept_button);
		acceptButton.setOnClickListener(this);

		explanationText = (TextView) findViewById(R.id.welcome_explanation);
		setExplanationText();

	}



	/**
	 * Only the accept button registers this listener, so any click means acceptance, and it is
	 * stored before the dashboard starts.
	 */
	@Override
	public void onClick(final View v) {
		privacyChecker.setPrivacyAccepted();
		
		final Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
		startActivity(intent);
		finish();		
	}
	
	/**
	 * Setzt den Text für die Erklärung der WelcomeActivity.
	 */
	private void setExplanationText() {
		SpannableString spanU = new SpannableString(getString(R.string.welcome_explanation));
		highlightText(spanU, DATENSCHUTZ, this::onShowDatenschutz);
		highlightText(spanU, NUTZUNGSBEDINGUNGEN, this::onShowAgb);
		explanationText.setText(spanU);
		// LinkMovementMethod is what lets the ClickableSpans react to taps.
		explanationText.setMovementMethod(LinkMovementMethod.getInstance());
	}
   
    private void highlightText(SpannableString s, String wordToSpan, Runnable onClickHandler) {
		// Only the first occurrence is linked, and the word must appear in the string resource,
		// since indexOf returns -1 otherwise and setSpan rejects that range.
		int start = s.toString().indexOf(wordToSpan);
		int end = start + wordToSpan.length();

		s.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				onClickHandler.run();
			}
		}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		
	}

	private void onShowAgb() {
		startActivity(new Intent(getApplicationContext(), AGBActivity.class));
	}
    
    private void onShowDatenschutz() {
		startActivity(new Intent(getApplicationContext(), DatenschutzActivity.class));
	}

}
