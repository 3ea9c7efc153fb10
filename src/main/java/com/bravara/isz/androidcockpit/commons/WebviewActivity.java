/*
 * Abstract activity that shows one bundled HTML asset in a WebView; subclasses supply only the
 * file name, and the page is loaded again on every resume.
 */
package com.bravara.isz.androidcockpit.commons;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.bravara.isz.androidcockpit.R;

/**
 * Standard-Activity zur Darstellung von HTML-Seiten aus den Assets.
 * 
 */
public abstract class WebviewActivity extends Activity {
	private WebView privacyWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		privacyWebView = (WebView) findViewById(R.id.privacy_webview);

	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		privacyWebView.loadUrl(getFileURI());
	}

	private String getFileURI() {
		return String.format("file:///android_asset/www/%s", getFileName());
	}

	protected abstract String getFileName();

}
