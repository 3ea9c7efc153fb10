package com.bravara.isz.androidcockpit.privacy;

import com.bravara.isz.androidcockpit.commons.WebviewActivity;

/**
 * Activity, in welcher das Impressum als webview angezeigt wird
 *
 */
public class ImpressumActivity extends WebviewActivity {

	/**
	 * File name handed to WebviewActivity through getFileName() for this screen.
	 */
	private static final String IMPRESSUM_FILENAME = "Impressum.html";

	@Override
	protected String getFileName() {
		return IMPRESSUM_FILENAME;
	}
}
