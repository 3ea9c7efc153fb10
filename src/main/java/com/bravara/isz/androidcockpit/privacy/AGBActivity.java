package com.bravara.isz.androidcockpit.privacy;

import com.bravara.isz.androidcockpit.commons.WebviewActivity;

/**
 * Activity, in welcher die AGB als webview angzeigt werden
 *
 */
public class AGBActivity extends WebviewActivity {
	
	/**
	 * File name handed to WebviewActivity through getFileName().
	 */
	private static final String FILENAME = "AGB.html";

	@Override
	protected String getFileName() {
		return FILENAME;
	}
}
