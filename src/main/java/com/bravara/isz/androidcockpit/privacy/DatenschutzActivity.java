package com.bravara.isz.androidcockpit.privacy;

import com.bravara.isz.androidcockpit.commons.WebviewActivity;

/**
 * Activity, in welcher die DatenschutzInformationen als webview angezeigt werden
 *
 */
public class DatenschutzActivity extends WebviewActivity {

	/**
	 * File name handed to WebviewActivity through getFileName() for this screen.
	 */
	private static final String DATENSCHUTZ_FILENAME = "Datenschutz.html";

	@Override
	protected String getFileName() {
		return DATENSCHUTZ_FILENAME;
	}

}
